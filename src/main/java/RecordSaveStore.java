/*
 * Serialises the game state into a byte buffer and stores it as record 1 of a MIDP record store,
 * or reads it back the same way. Callers open the store in write or read mode, then run a save or
 * load method, which walks the buffer from 0 with the shared position cursor. closeStore then
 * persists the first position bytes in write mode. Ints take four big-endian bytes and booleans
 * one byte, 1 for true. Each load method reads fields in the same order and widths as its save
 * method writes them, so a field added to one must be added at the same point in the other.
 */
import javax.microedition.rms.RecordStore;

/**
 * One instance serves one open store at a time: each openStore replaces the store, the buffer and
 * the position.
 */
public final class RecordSaveStore {

    private RecordStore store = null;
    /**
     * Next byte to read or write in buffer; every primitive advances it by the width it handled.
     */
    private int position = 0;
    /**
     * Set by openStore; closeStore writes a record back only when it is true.
     */
    private boolean writing = false;
    public GameState game = null;
    /**
     * Valid only between openStore and a successful closeStore, which sets it to null.
     */
    public byte[] buffer = null;

    public RecordSaveStore(GameState gameState) {
        this.game = gameState;
    }

    /**
     * Write mode keeps the old record until closeStore replaces it, so a failed save leaves the
     * previous one. Read mode loads record 1 into the buffer whole. Returns false on any RMS or
     * allocation failure, and position always restarts at 0.
     */
    public final boolean openStore(String storeName, boolean writeMode) {
        this.position = 0;
        this.writing = writeMode;

        try {
            // The second argument lets write mode create the store when it doesn't exist, while
            // read mode fails on a missing store.
            this.store = RecordStore.openRecordStore(storeName, writeMode);
        } catch (Exception ex) {
            return false;
        }

        if (writeMode) {
            try {
                // The fixed part of saveState is 4485 bytes, plus one byte per held slot id and
                // site id. Any growth past 5000 throws ArrayIndexOutOfBounds during writes.
                this.buffer = new byte[5000];
            } catch (Exception ex) {
                return false;
            }
        } else {
            try {
                // getRecord returns an array sized to the stored record, so reading past what was
                // saved throws.
                this.buffer = this.store.getRecord(1);
            } catch (Exception ex) {
                // closeStore runs here with writing false, so it only closes the store and drops
                // the buffer.
                this.closeStore();
                return false;
            }
        }
        return true;
    }

    /**
     * In write mode, only the first position bytes are stored, as record 1. The buffer is
     * dropped afterwards, so a new openStore is needed before any further read or write.
     */
    public final boolean closeStore() {
        try {
            // An existing record 1 is overwritten; a store with no records gets a new record added
            // instead.
            if (this.writing && this.store.getNumRecords() > 0) {
                this.store.setRecord(1, this.buffer, 0, this.position);
            } else if (this.writing) {
                this.store.addRecord(this.buffer, 0, this.position);
            }
            this.store.closeRecordStore();
            this.store = null;
        } catch (Exception ex) {
            // On failure the store is closed once more with any error ignored, and the buffer is
            // kept.
            try {
                this.store.closeRecordStore();
            } catch (Exception ignored) {}
            return false;
        }

        if (this.buffer != null) {
            this.buffer = null;
        }
        return true;
    }

    // ---- Reading primitives ----

    private int readInt() {
        int val = readIntAt(this.buffer, this.position);
        this.position += 4;
        return val;
    }

    private static int readIntAt(byte[] buf, int offset) {
        // Each byte is masked with 0xFF before shifting, so a negative byte doesn't spread its
        // sign into the higher bits. The bytes 00 0F 42 40 read as 1,000,000.
        return 0
                | (buf[offset + 0] & 0xFF) << 24
                | (buf[offset + 1] & 0xFF) << 16
                | (buf[offset + 2] & 0xFF) << 8
                | (buf[offset + 3] & 0xFF);
    }

    private byte readByte() {
        byte val = this.buffer[this.position];
        this.position++;
        return val;
    }

    private boolean readBoolean() {
        // Any byte other than 1 reads as false.
        return readByte() == 1;
    }

    // ---- Writing primitives ----

    private void writeInt(int val) {
        writeIntAt(this.buffer, this.position, val);
        this.position += 4;
    }

    private static void writeIntAt(byte[] buf, int offset, int val) {
        // The low byte goes last, matching readIntAt: 1,000,000 is written as 00 0F 42 40, and -1
        // as FF FF FF FF.
        buf[offset + 3] = (byte) (val & 0xFF);
        buf[offset + 2] = (byte) ((val >> 8) & 0xFF);
        buf[offset + 1] = (byte) ((val >> 16) & 0xFF);
        buf[offset + 0] = (byte) ((val >> 24) & 0xFF);
    }

    private void writeByte(byte val) {
        this.buffer[this.position] = val;
        this.position++;
    }

    private void writeBoolean(boolean val) {
        writeByte((byte) (val ? 1 : 0));
    }

    // ---- Save state ----

    public final void saveState() {
        // The buffer must come from openStore in write mode. Afterwards position sits just past
        // the last field, and that is how many bytes closeStore keeps.
        int i;

        writeInt(this.game.currentSave.year);
        writeInt(this.game.currentSave.month);
        writeInt(this.game.currentSave.day);
        writeInt(this.game.currentSave.hour);

        for (i = 0; i < 2; i++) {
            writeInt(this.game.selection[i]);
            writeInt(this.game.lastSelection[i]);
        }

        // Each player block is 25 fixed bytes, then slotCount slot ids and siteCount site ids at
        // one byte each. The counts come first so loadState knows how many id bytes follow.
        for (i = 0; i < 10; i++) {
            writeInt(this.game.players[i].money);
            writeInt(this.game.players[i].netWorth);
            writeInt(this.game.players[i].startWorth);
            writeBoolean(this.game.players[i].active);
            writeInt(this.game.players[i].slotCount);
            writeInt(this.game.players[i].siteCount);
            writeInt(this.game.players[i].rating);

            int j;
            for (j = 0; j < this.game.players[i].slotCount; j++) {
                writeByte(this.game.players[i].slotIds[j]);
            }
            for (j = 0; j < this.game.players[i].siteCount; j++) {
                writeByte(this.game.players[i].siteIds[j]);
            }
        }

        writeInt(this.game.scrollPos);
        writeInt(this.game.timeLimit);

        for (i = 0; i < 4; i++) {
            writeInt(this.game.soldAmounts[i]);
        }

        writeBoolean(this.game.steamVisible);
        writeBoolean(this.game.showHint);
        writeBoolean(this.game.showHelp);

        writeInt(this.game.shares.limit);
        writeInt(this.game.shares.rate);
        writeInt(this.game.shares.price);
        // selectedSlot takes a single byte, unlike the 4-byte int fields around it.
        writeByte(this.game.selectedSlot);

        for (i = 0; i < 25; i++) {
            writeInt(this.game.items[i].stock);
        }

        // Each of the 61 tiles takes 32 bytes: owner, siteIndex, marker and level, then the four
        // upgrade counts.
        for (i = 0; i < 61; i++) {
            writeInt(this.game.tiles[i].owner);
            writeInt(this.game.tiles[i].siteIndex);
            writeInt(this.game.tiles[i].marker);
            writeInt(this.game.tiles[i].level);
            for (int j = 0; j < 4; j++) {
                writeInt(this.game.tiles[i].upgrades[j]);
            }
        }

        // Six spots at 20 bytes each.
        for (i = 0; i < 6; i++) {
            writeInt(this.game.spots[i].rank);
            writeInt(this.game.spots[i].state);
            writeInt(this.game.spots[i].visits);
            writeInt(this.game.spots[i].cooldown);
            writeInt(this.game.spots[i].goods);
        }

        writeBoolean(this.game.turn.ready);
        writeBoolean(this.game.turn.locked);
        writeInt(this.game.turn.selected);

        // Three units at 25 bytes each: one flag byte and six ints.
        for (i = 0; i < 3; i++) {
            writeBoolean(this.game.units[i].active);
            writeInt(this.game.units[i].level);
            writeInt(this.game.units[i].goods);
            writeInt(this.game.units[i].room);
            writeInt(this.game.units[i].streak);
            writeInt(this.game.units[i].points);
            writeInt(this.game.units[i].penalty);
        }

        // Four bars at 21 bytes each: four factors, the enabled flag and trend.
        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                writeInt(this.game.bars[i].factors[j]);
            }
            writeBoolean(this.game.bars[i].enabled);
            writeInt(this.game.bars[i].trend);
        }

        // Seven conveyor items at 20 bytes each: unlocked, four ints and three claim flags.
        for (i = 0; i < 7; i++) {
            writeBoolean(this.game.conveyorItems[i].unlocked);
            writeInt(this.game.conveyorItems[i].type);
            writeInt(this.game.conveyorItems[i].value);
            writeInt(this.game.conveyorItems[i].goal);
            writeInt(this.game.conveyorItems[i].count);
            for (int j = 0; j < 3; j++) {
                writeBoolean(this.game.conveyorItems[i].claimed[j]);
            }
        }

        writeInt(this.game.production.level);
        writeInt(this.game.production.available);
        writeInt(this.game.production.experience);
        writeInt(this.game.production.capacity);
        writeInt(this.game.storage.level);
        writeInt(this.game.storage.available);
        writeInt(this.game.storage.experience);
        writeInt(this.game.storage.level);
        writeInt(this.game.exploreCost);
        writeBoolean(this.game.exploring);
        writeBoolean(this.game.bonusFound);
        writeInt(this.game.exploreEnd.year);
        writeInt(this.game.exploreEnd.month);
        writeInt(this.game.exploreEnd.day);
        writeInt(this.game.exploreEnd.hour);
        writeInt(this.game.diceValue);

        for (i = 0; i < 3; i++) {
            writeInt(this.game.investAmounts[i]);
            writeInt(this.game.investMonths[i]);
        }

        writeInt(this.game.upkeepTotal);
        writeInt(this.game.incomeTotal);
        writeInt(this.game.spendingTotal);
        writeInt(this.game.moveCount);
        writeInt(this.game.animTimer);
        for (i = 0; i < 4; i++) {
            writeInt(this.game.bonusPercent[i]);
        }
        writeInt(this.game.turnTimer);

        // The 92 site records come last, at 17 bytes each.
        for (i = 0; i < 92; i++) {
            writeBoolean(this.game.sites[i].occupied);
            writeInt(this.game.sites[i].upkeep);
            writeInt(this.game.sites[i].owner);
            writeInt(this.game.sites[i].heldTurns);
            writeInt(this.game.sites[i].incomeRate);
        }
    }

    // ---- Load state ----

    public final void loadState() {
        int i;

        // Fields are read in the order saveState wrote them; a buffer not written by saveState
        // puts values into the wrong fields.
        this.game.currentSave.year = readInt();
        this.game.currentSave.month = readInt();
        this.game.currentSave.day = readInt();
        this.game.currentSave.hour = readInt();

        for (i = 0; i < 2; i++) {
            this.game.selection[i] = readInt();
            this.game.lastSelection[i] = readInt();
        }

        for (i = 0; i < 10; i++) {
            this.game.players[i].money = readInt();
            this.game.players[i].netWorth = readInt();
            this.game.players[i].startWorth = readInt();
            this.game.players[i].active = readBoolean();
            // Counts are read before the ids, and only that many entries of slotIds and siteIds
            // are overwritten. Entries past the counts keep whatever they held.
            this.game.players[i].slotCount = readInt();
            this.game.players[i].siteCount = readInt();
            this.game.players[i].rating = readInt();

            int j;
            for (j = 0; j < this.game.players[i].slotCount; j++) {
                // readByte returns a signed byte; slot and site ids stay below 128, so they come
                // back unchanged.
                this.game.players[i].slotIds[j] = readByte();
            }
            for (j = 0; j < this.game.players[i].siteCount; j++) {
                this.game.players[i].siteIds[j] = readByte();
            }
        }

        this.game.scrollPos = readInt();
        this.game.timeLimit = readInt();

        for (i = 0; i < 4; i++) {
            this.game.soldAmounts[i] = readInt();
        }

        this.game.steamVisible = readBoolean();
        this.game.showHint = readBoolean();
        this.game.showHelp = readBoolean();

        this.game.shares.limit = readInt();
        this.game.shares.rate = readInt();
        this.game.shares.price = readInt();
        this.game.selectedSlot = readByte();

        for (i = 0; i < 25; i++) {
            this.game.items[i].stock = readInt();
        }

        for (i = 0; i < 61; i++) {
            this.game.tiles[i].owner = readInt();
            this.game.tiles[i].siteIndex = readInt();
            this.game.tiles[i].marker = readInt();
            this.game.tiles[i].level = readInt();
            for (int j = 0; j < 4; j++) {
                this.game.tiles[i].upgrades[j] = readInt();
            }
        }

        for (i = 0; i < 6; i++) {
            this.game.spots[i].rank = readInt();
            this.game.spots[i].state = readInt();
            this.game.spots[i].visits = readInt();
            this.game.spots[i].cooldown = readInt();
            this.game.spots[i].goods = readInt();
        }

        this.game.turn.ready = readBoolean();
        this.game.turn.locked = readBoolean();
        this.game.turn.selected = readInt();

        for (i = 0; i < 3; i++) {
            this.game.units[i].active = readBoolean();
            this.game.units[i].level = readInt();
            this.game.units[i].goods = readInt();
            this.game.units[i].room = readInt();
            this.game.units[i].streak = readInt();
            this.game.units[i].points = readInt();
            this.game.units[i].penalty = readInt();
        }

        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                this.game.bars[i].factors[j] = readInt();
            }
            this.game.bars[i].enabled = readBoolean();
            this.game.bars[i].trend = readInt();
        }

        for (i = 0; i < 7; i++) {
            this.game.conveyorItems[i].unlocked = readBoolean();
            this.game.conveyorItems[i].type = readInt();
            this.game.conveyorItems[i].value = readInt();
            this.game.conveyorItems[i].goal = readInt();
            this.game.conveyorItems[i].count = readInt();
            for (int j = 0; j < 3; j++) {
                this.game.conveyorItems[i].claimed[j] = readBoolean();
            }
        }

        this.game.production.level = readInt();
        this.game.production.available = readInt();
        this.game.production.experience = readInt();
        this.game.production.capacity = readInt();
        this.game.storage.level = readInt();
        this.game.storage.available = readInt();
        this.game.storage.experience = readInt();
        this.game.storage.level = readInt();
        this.game.exploreCost = readInt();
        this.game.exploring = readBoolean();
        this.game.bonusFound = readBoolean();
        this.game.exploreEnd.year = readInt();
        this.game.exploreEnd.month = readInt();
        this.game.exploreEnd.day = readInt();
        this.game.exploreEnd.hour = readInt();
        this.game.diceValue = readInt();

        for (i = 0; i < 3; i++) {
            this.game.investAmounts[i] = readInt();
            this.game.investMonths[i] = readInt();
        }

        this.game.upkeepTotal = readInt();
        this.game.incomeTotal = readInt();
        this.game.spendingTotal = readInt();
        this.game.moveCount = readInt();
        this.game.animTimer = readInt();
        for (i = 0; i < 4; i++) {
            this.game.bonusPercent[i] = readInt();
        }
        this.game.turnTimer = readInt();

        for (i = 0; i < 92; i++) {
            this.game.sites[i].occupied = readBoolean();
            this.game.sites[i].upkeep = readInt();
            this.game.sites[i].owner = readInt();
            this.game.sites[i].heldTurns = readInt();
            this.game.sites[i].incomeRate = readInt();
        }
    }

    // ---- Selective save/load ----

    public final void saveOptions() {
        // Options use their own 8-byte layout: soundOption, then maxFps.
        writeInt(this.game.soundOption);
        writeInt(this.game.maxFps);
    }

    public final void loadOptions() {
        // Reads the two ints in the order saveOptions wrote them.
        this.game.soundOption = readInt();
        this.game.maxFps = readInt();
    }

    /**
     * Layout: the year/month pairs of the three save slots, then one int for bestWorth.
     */
    public final void saveProgress() {
        for (int i = 0; i < 3; i++) {
            writeInt(this.game.saveSlots[i].year);
            writeInt(this.game.saveSlots[i].month);
        }
        // Stores the larger of the remembered best and the current net worth of player 0, and updates
        // the remembered best to match. For example, a best of 5 and a current price of 7 writes 7
        // and sets the best to 7.
        if (this.game.bestWorth < this.game.players[0].netWorth) {
            writeInt(this.game.players[0].netWorth);
            this.game.bestWorth = this.game.players[0].netWorth;
        } else {
            writeInt(this.game.bestWorth);
        }
    }

    public final void loadProgress() {
        // Mirrors saveProgress: three year/month pairs, then bestWorth, 28 bytes in all.
        for (int i = 0; i < 3; i++) {
            this.game.saveSlots[i].year = readInt();
            this.game.saveSlots[i].month = readInt();
        }
        this.game.bestWorth = readInt();
    }
}
