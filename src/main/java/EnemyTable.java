/**
 * A goods store counted in raw units, 90 to a box. reset(true) makes the company storage: level
 * is the average quality of its goods in percent, and goods past the capacity are refused.
 * reset(false) makes the production bar fed by Turn: available fills towards capacity,
 * and each time it gets there level rises by one and the next bar is 5 boxes longer. experience
 * counts every raw unit ever taken in.
 */
public final class EnemyTable {

    public int level;
    public int available;
    public int experience;
    public int capacity;

    private boolean storage;

    public final void reset(boolean storage) {
        this.storage = storage;
        this.experience = 0;
        if (storage) {
            // 60 boxes, 3 to a step of the 20-step gauge; a new game starts with 10 boxes at 60%.
            this.capacity = 60 * 90;
            this.available = 10 * 90;
            this.level = 60;
        } else {
            this.level = 0;
            this.available = 0;
            this.capacity = barLength();
        }
    }

    public final boolean gain(int quality, int amount) {
        if (amount <= 0) {
            return false;
        }
        if (quality < 0) {
            quality = 0;
        } else if (quality > 100) {
            quality = 100;
        }
        if (this.storage) {
            // Storage fills only up to capacity; when it is already full, gain refuses and returns
            // false.
            if (this.available + amount > this.capacity) {
                amount = this.capacity - this.available;
            }
            if (amount <= 0) {
                return false;
            }
            // This is a weighted average: 900 at 60 plus 270 at 80 gives (54000 + 21600) / 1170 =
            // 64.
            this.level = (this.level * this.available + quality * amount) / (this.available + amount);
            this.available += amount;
        } else {
            // A zero length, as before any reset, would make the loop below never end.
            if (this.capacity <= 0) {
                this.capacity = barLength();
            }
            this.available += amount;
            // This is a loop because one large gain can fill several bars, and the rest carries
            // over: 900 at level 0 fills the bar and starts the 1350 bar of level 1 at 0.
            while (this.available >= this.capacity) {
                this.available -= this.capacity;
                this.level++;
                this.capacity = barLength();
            }
        }
        this.experience += amount;
        return true;
    }

    public final int percent() {
        if (this.storage) {
            // An empty store reports 0, whatever level holds.
            return this.available > 0 ? this.level : 0;
        }
        return this.capacity > 0 ? this.available * 100 / this.capacity : 0;
    }

    // Whole boxes held
    public final int boxCount() {
        return this.available / 90;
    }

    public final void consume(int amount) {
        if (amount <= 0) {
            return;
        }
        this.available -= amount;
        if (this.available <= 0) {
            this.available = 0;
            if (this.storage) {
                // Once emptied, the storage forgets its quality, so the next gain sets it
                // outright.
                this.level = 0;
            }
        }
    }

    public final boolean canAfford(int minQuality, int boxes) {
        return percent() >= minQuality && boxCount() >= boxes;
    }

    // 0 empty (less than a box), 2 full (no room for another box), 1 otherwise
    public final int mode() {
        if (this.available < 90) {
            return 0;
        }
        // With 5400 capacity, anything over 5310 held counts as full.
        if (this.available + 90 > this.capacity) {
            return 2;
        }
        return 1;
    }

    private int barLength() {
        return (10 + 5 * this.level) * 90;
    }
}
