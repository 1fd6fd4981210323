/**
 * Setup tables and valuation for slots. capacityByIndex and priceByIndex are indexed by slot index
 * (61 entries), ownerBySite by site index. categoryByIndex has 38 entries, so only slots below 38
 * may use it.
 */
public final class Economy {

    public GameState game;

    // Initial owner per site index
    public byte[] ownerBySite = {1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8,
            8, 9, 9, 9, 9, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 101, 101, 101, 101, 101, 101, 101,
            101, 101, 101, 101, 101, 101, 101, 101, 101, 101, 101};

    // Capacity per slot index
    public byte[] capacityByIndex = {6, 15, 15, 12, 12, 12, 10, 12, 12, 10, 10, 8, 12, 12, 10, 10, 10, 15, 15, 15, 15, 15, 15, 12, 12,
            12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 10, 10, 10, 10, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6};

    // Price per slot index
    public int[] priceByIndex = {30000000, 2000000, 2000000, 1800000, 1800000, 1800000, 1500000, 1800000, 1800000, 1500000,
            1500000, 1200000, 1800000, 1800000, 1500000, 1500000, 1500000, 2000000, 2000000, 2000000, 2000000, 2000000,
            2000000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000, 1800000,
            1800000, 1500000, 1500000, 1500000, 1500000, 1500000, 1200000, 1200000, 1200000, 1200000, 1000000, 1000000,
            1000000, 1000000, 1000000, 800000, 800000, 800000, 800000, 800000, 800000, 800000, 500000, 500000, 500000,
            500000, 500000};

    // Upgrade category that receives the starting level, per slot index
    public byte[] categoryByIndex;

    public Economy() {
        this.categoryByIndex = new byte[] {
                3, 2, 2, 2, 2, 2, 3, 2, 2, 2, 3, 3, 2, 2, 3, 3, 2,
                0, 0, 0,
                2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
        };
    }

    /**
     * Slot 0 gets siteIndex 254 and owner 0. Slots 1 to 37 sit on site index-1 with the owner from
     * ownerBySite. Slots 38 and above start with no site and no owner.
     */
    public final void initSlot(int index, GameState game, Slot slot) {
        this.game = game;
        if (index == 0) {
            slot.siteIndex = 254;
            slot.owner = 0;
        } else if (index < 38) {
            slot.siteIndex = index - 1;
            slot.owner = this.ownerBySite[slot.siteIndex];
        } else {
            slot.siteIndex = -1;
            slot.owner = -1;
        }
        slot.capacity = this.capacityByIndex[index];
        slot.price = this.priceByIndex[index];

        for (int i = 0; i < 4; i++) {
            slot.upgrades[i] = 0;
        }

        if (index < 38) {
            if (index != 0) {
                slot.level = slot.capacity;
            } else {
                // Slot 0 starts 3 below its capacity: 6 - 3 = 3.
                slot.level = slot.capacity - 3;
            }
            // The starting level is placed in the single upgrade category named by categoryByIndex
            // for this slot.
            slot.upgrades[this.categoryByIndex[index]] = slot.level;
        } else {
            slot.level = 0;
        }

        slot.marker = 255;
    }

    /**
     * Frees the slot's current site and occupies moveIndex; a moveIndex of -1 only frees the site.
     * If the slot has no site, moveIndex must be a valid site index.
     */
    public final void assignSlot(int moveIndex, Slot slot) {
        if (slot.siteIndex != -1) {
            if (moveIndex == -1) {
                this.game.sites[slot.siteIndex].occupied = false;
            } else {
                this.game.sites[slot.siteIndex].occupied = false;
                slot.siteIndex = moveIndex;
                this.game.sites[slot.siteIndex].occupied = true;
            }
        } else if (slot.siteIndex == -1) {
            slot.siteIndex = moveIndex;
            this.game.sites[slot.siteIndex].occupied = true;
        }
        slot.siteIndex = moveIndex;
    }

    // Returns 0 when the slot has no site
    public final int evaluateSlot(Slot slot) {
        if (slot.siteIndex == -1) {
            return 0;
        }

        int totalOutput = 0;
        int weightedContrib = 0;

        int[] slotWeights = new int[] { 95, 80, 65, 50 };
        int[] levelMults = new int[] { 30, 25, 20, 15 };

        for (int i = 0; i < 4; i++) {
            int scaledMult = levelMults[i] * 2400;
            int perUnit = scaledMult / 450;
            int output = perUnit * 2 * slot.upgrades[i];
            totalOutput += output;
            weightedContrib += output * slotWeights[i];
        }

        int avgContrib = totalOutput != 0 ? weightedContrib / totalOutput : 0;
        int scaledOutput = totalOutput * this.game.sites[slot.siteIndex].incomeRate;

        // This raises the stored market minimum to at least 50 as a side effect of evaluating.
        if (this.game.bars[0].limit < 50) {
            this.game.bars[0].limit = 50;
        }

        int diff = avgContrib - this.game.bars[0].limit;
        int income = scaledOutput * this.game.bars[0].factors[0] / 10000;

        // Multipliers by diff: above 20 gives 1.3x, 0 to 20 leaves the value unchanged, -19 to -1
        // gives 0.8x, and -20 or less gives 0.5x. All use integer division.
        if (diff > 20) {
            income = income * 13 / 10;
        } else if (diff < 0) {
            if (diff > -20) {
                income = income * 8 / 10;
            } else {
                income = income * 5 / 10;
            }
        }

        // A final 1.5x, with integer division; for example, 101 becomes 151.
        return income + (income / 2);
    }

    /**
     * The slot's price plus each upgrade level at its category's unit price. Catalog entries 4 to
     * 7 line up with upgrade categories 0 to 3.
     */
    public final int totalPower(Slot slot) {
        int total = slot.price;
        for (int i = 0; i < 4; i++) {
            if (slot.upgrades[i] != 0) {
                total += this.game.items[4 + i].unitPrice * slot.upgrades[i];
            }
        }
        return total;
    }
}
