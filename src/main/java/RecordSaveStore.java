import javax.microedition.rms.RecordStore;

/**
 * Copies GameState fields to and from one RMS record as a flat byte stream: ints are 4 bytes
 * big-endian, bytes are 1 byte, and booleans are 1 or 0. No field names or lengths are stored, so
 * loaders must read fields in exactly the order the matching save method wrote them.
 */
public final class RecordSaveStore {

    private RecordStore store = null;
    private int position = 0;
    private boolean writing = false;
    public GameState game = null;
    public byte[] buffer = null;

    public RecordSaveStore(GameState gameState) {
        this.game = gameState;
    }

    /**
     * Write mode deletes the old store first, so the record added in closeStore is the store's
     * only record. Read mode loads record 1 into the buffer whole. Returns false on any RMS or
     * allocation failure, and position always restarts at 0.
     */
    public final boolean openStore(String storeName, boolean writeMode) {
        this.position = 0;

        try {
            if (writeMode) {
                // A failed delete is ignored, because the store may not exist yet on a first save.
                RecordStore.deleteRecordStore(storeName);
            }
        } catch (Exception ignored) {}

        this.writing = writeMode;

        try {
            this.store = RecordStore.openRecordStore(storeName, writeMode);
        } catch (Exception ex) {
            return false;
        }

        if (writeMode) {
            try {
                // The char literal is 5000, so this is a 5000-byte buffer. The fixed part of
                // saveState is 4485 bytes, plus one byte per bonus slot id and site id. Any growth
                // past 5000 throws ArrayIndexOutOfBounds during writes.
                this.buffer = new byte['\u1388'];
            } catch (Exception ex) {
                return false;
            }
        } else {
            try {
                // In a freshly created store the first addRecord gets id 1, which is the record
                // closeStore wrote.
                this.buffer = this.store.getRecord(1);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * In write mode, only the first position bytes are stored, as one new record. The buffer is
     * dropped afterwards, so a new openStore is needed before any further read or write.
     */
    public final boolean closeStore() {
        try {
            if (this.writing) {
                this.store.addRecord(this.buffer, 0, this.position);
            }
            this.store.closeRecordStore();
            this.store = null;
        } catch (Exception ex) {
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

    /**
     * Big-endian decode. Bytes 01 02 03 04 give 0x01020304. The & 0xFF stops a negative byte such
     * as 0xFF from sign-extending into the higher bits.
     */
    private static int readIntAt(byte[] buf, int offset) {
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
        // Only a stored 1 reads as true; any other byte reads as false.
        return readByte() == 1;
    }

    // ---- Writing primitives ----

    private void writeInt(int val) {
        writeIntAt(this.buffer, this.position, val);
        this.position += 4;
    }

    /**
     * Mirror of readIntAt: the most significant byte goes to the lowest offset.
     */
    private static void writeIntAt(byte[] buf, int offset, int val) {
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
        int i;

        writeInt(this.game.calendar.year);
        writeInt(this.game.calendar.month);
        writeInt(this.game.calendar.week);
        writeInt(this.game.calendar.day);

        for (i = 0; i < 2; i++) {
            writeInt(this.game.playerTotals[i]);
            writeInt(this.game.playerCounts[i]);
        }

        for (i = 0; i < 10; i++) {
            writeInt(this.game.bonuses[i].refund);
            writeInt(this.game.bonuses[i].price);
            writeInt(this.game.bonuses[i].term);
            writeBoolean(this.game.bonuses[i].available);
            writeInt(this.game.bonuses[i].slotCount);
            writeInt(this.game.bonuses[i].siteCount);
            writeInt(this.game.bonuses[i].kind);

            int j;
            // The id lists have variable length. Their counts are written first so the loader
            // knows how many bytes to read, and the loader's id arrays must be at least that long.
            for (j = 0; j < this.game.bonuses[i].slotCount; j++) {
                writeByte(this.game.bonuses[i].slotIds[j]);
            }
            for (j = 0; j < this.game.bonuses[i].siteCount; j++) {
                writeByte(this.game.bonuses[i].siteIds[j]);
            }
        }

        writeInt(this.game.unlockCount);
        writeInt(this.game.cycleCount);

        for (i = 0; i < 4; i++) {
            writeInt(this.game.categoryTotals[i]);
        }

        writeBoolean(this.game.strictMode);
        writeBoolean(this.game.noticeShown);
        writeBoolean(this.game.reportShown);

        writeInt(this.game.tally.successes);
        writeInt(this.game.tally.failures);
        writeInt(this.game.tally.attempts);
        // mode takes a single byte, unlike the 4-byte int fields around it.
        writeByte(this.game.mode);

        for (i = 0; i < 25; i++) {
            writeInt(this.game.catalog[i].stock);
        }

        for (i = 0; i < 61; i++) {
            writeInt(this.game.slots[i].owner);
            writeInt(this.game.slots[i].siteIndex);
            writeInt(this.game.slots[i].marker);
            writeInt(this.game.slots[i].level);
            for (int j = 0; j < 4; j++) {
                writeInt(this.game.slots[i].upgrades[j]);
            }
        }

        for (i = 0; i < 6; i++) {
            writeInt(this.game.spots[i].rank);
            writeInt(this.game.spots[i].state);
            writeInt(this.game.spots[i].visits);
            writeInt(this.game.spots[i].cooldown);
            writeInt(this.game.spots[i].reward);
        }

        writeBoolean(this.game.turn.ready);
        writeBoolean(this.game.turn.locked);
        writeInt(this.game.turn.selected);

        for (i = 0; i < 3; i++) {
            writeBoolean(this.game.contracts[i].active);
            writeInt(this.game.contracts[i].startTurn);
            writeInt(this.game.contracts[i].endTurn);
            writeInt(this.game.contracts[i].target);
            writeInt(this.game.contracts[i].done);
            writeInt(this.game.contracts[i].reward);
            writeInt(this.game.contracts[i].penalty);
        }

        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                writeInt(this.game.markets[i].factors[j]);
            }
            writeBoolean(this.game.markets[i].open);
            writeInt(this.game.markets[i].trend);
        }

        for (i = 0; i < 7; i++) {
            writeBoolean(this.game.awards[i].unlocked);
            writeInt(this.game.awards[i].type);
            writeInt(this.game.awards[i].value);
            writeInt(this.game.awards[i].goal);
            writeInt(this.game.awards[i].count);
            for (int j = 0; j < 3; j++) {
                writeBoolean(this.game.awards[i].claimed[j]);
            }
        }

        writeInt(this.game.progress.level);
        writeInt(this.game.progress.points);
        writeInt(this.game.progress.experience);
        writeInt(this.game.progress.bonus);
        writeInt(this.game.stamina.base);
        writeInt(this.game.stamina.available);
        writeInt(this.game.stamina.rate);
        writeInt(this.game.stamina.base);
        writeInt(this.game.turnCount);
        writeBoolean(this.game.eventActive);
        writeBoolean(this.game.eventDone);
        writeInt(this.game.report.income);
        writeInt(this.game.report.expense);
        writeInt(this.game.report.balance);
        writeInt(this.game.report.assets);
        writeInt(this.game.peakWorth);

        for (i = 0; i < 3; i++) {
            writeInt(this.game.historyIncome[i]);
            writeInt(this.game.historyExpense[i]);
        }

        writeInt(this.game.totalExpenses);
        writeInt(this.game.totalIncome);
        writeInt(this.game.totalSpent);
        writeInt(this.game.totalFees);
        writeInt(this.game.totalBonuses);
        for (i = 0; i < 4; i++) {
            writeInt(this.game.categoryLevels[i]);
        }
        writeInt(this.game.score);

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

        this.game.calendar.year = readInt();
        this.game.calendar.month = readInt();
        this.game.calendar.week = readInt();
        this.game.calendar.day = readInt();

        for (i = 0; i < 2; i++) {
            this.game.playerTotals[i] = readInt();
            this.game.playerCounts[i] = readInt();
        }

        for (i = 0; i < 10; i++) {
            this.game.bonuses[i].refund = readInt();
            this.game.bonuses[i].price = readInt();
            this.game.bonuses[i].term = readInt();
            this.game.bonuses[i].available = readBoolean();
            this.game.bonuses[i].slotCount = readInt();
            this.game.bonuses[i].siteCount = readInt();
            this.game.bonuses[i].kind = readInt();

            int j;
            // The count just read controls how many id bytes are consumed, so a corrupt count
            // shifts every later field.
            for (j = 0; j < this.game.bonuses[i].slotCount; j++) {
                this.game.bonuses[i].slotIds[j] = readByte();
            }
            for (j = 0; j < this.game.bonuses[i].siteCount; j++) {
                this.game.bonuses[i].siteIds[j] = readByte();
            }
        }

        this.game.unlockCount = readInt();
        this.game.cycleCount = readInt();

        for (i = 0; i < 4; i++) {
            this.game.categoryTotals[i] = readInt();
        }

        this.game.strictMode = readBoolean();
        this.game.noticeShown = readBoolean();
        this.game.reportShown = readBoolean();

        this.game.tally.successes = readInt();
        this.game.tally.failures = readInt();
        this.game.tally.attempts = readInt();
        this.game.mode = readByte();

        for (i = 0; i < 25; i++) {
            this.game.catalog[i].stock = readInt();
        }

        for (i = 0; i < 61; i++) {
            this.game.slots[i].owner = readInt();
            this.game.slots[i].siteIndex = readInt();
            this.game.slots[i].marker = readInt();
            this.game.slots[i].level = readInt();
            for (int j = 0; j < 4; j++) {
                this.game.slots[i].upgrades[j] = readInt();
            }
        }

        for (i = 0; i < 6; i++) {
            this.game.spots[i].rank = readInt();
            this.game.spots[i].state = readInt();
            this.game.spots[i].visits = readInt();
            this.game.spots[i].cooldown = readInt();
            this.game.spots[i].reward = readInt();
        }

        this.game.turn.ready = readBoolean();
        this.game.turn.locked = readBoolean();
        this.game.turn.selected = readInt();

        for (i = 0; i < 3; i++) {
            this.game.contracts[i].active = readBoolean();
            this.game.contracts[i].startTurn = readInt();
            this.game.contracts[i].endTurn = readInt();
            this.game.contracts[i].target = readInt();
            this.game.contracts[i].done = readInt();
            this.game.contracts[i].reward = readInt();
            this.game.contracts[i].penalty = readInt();
        }

        for (i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                this.game.markets[i].factors[j] = readInt();
            }
            this.game.markets[i].open = readBoolean();
            this.game.markets[i].trend = readInt();
        }

        for (i = 0; i < 7; i++) {
            this.game.awards[i].unlocked = readBoolean();
            this.game.awards[i].type = readInt();
            this.game.awards[i].value = readInt();
            this.game.awards[i].goal = readInt();
            this.game.awards[i].count = readInt();
            for (int j = 0; j < 3; j++) {
                this.game.awards[i].claimed[j] = readBoolean();
            }
        }

        this.game.progress.level = readInt();
        this.game.progress.points = readInt();
        this.game.progress.experience = readInt();
        this.game.progress.bonus = readInt();
        this.game.stamina.base = readInt();
        this.game.stamina.available = readInt();
        this.game.stamina.rate = readInt();
        this.game.stamina.base = readInt();
        this.game.turnCount = readInt();
        this.game.eventActive = readBoolean();
        this.game.eventDone = readBoolean();
        this.game.report.income = readInt();
        this.game.report.expense = readInt();
        this.game.report.balance = readInt();
        this.game.report.assets = readInt();
        this.game.peakWorth = readInt();

        for (i = 0; i < 3; i++) {
            this.game.historyIncome[i] = readInt();
            this.game.historyExpense[i] = readInt();
        }

        this.game.totalExpenses = readInt();
        this.game.totalIncome = readInt();
        this.game.totalSpent = readInt();
        this.game.totalFees = readInt();
        this.game.totalBonuses = readInt();
        for (i = 0; i < 4; i++) {
            this.game.categoryLevels[i] = readInt();
        }
        this.game.score = readInt();

        for (i = 0; i < 92; i++) {
            this.game.sites[i].occupied = readBoolean();
            this.game.sites[i].upkeep = readInt();
            this.game.sites[i].owner = readInt();
            this.game.sites[i].heldTurns = readInt();
            this.game.sites[i].incomeRate = readInt();
        }
    }

    // ---- Selective save/load ----

    public final void saveCounters() {
        writeInt(this.game.playCount);
        writeInt(this.game.clearCount);
    }

    public final void loadCounters() {
        this.game.playCount = readInt();
        this.game.clearCount = readInt();
    }

    /**
     * Layout: three value/turn pairs, then one int for the best bonus price.
     */
    public final void saveProgress() {
        for (int i = 0; i < 3; i++) {
            writeInt(this.game.highScores[i].value);
            writeInt(this.game.highScores[i].turn);
        }
        // Stores the larger of the remembered best and the current price of bonus 0, and updates
        // the remembered best to match. For example, a best of 5 and a current price of 7 writes 7
        // and sets the best to 7.
        if (this.game.bestBonusPrice < this.game.bonuses[0].price) {
            writeInt(this.game.bonuses[0].price);
            this.game.bestBonusPrice = this.game.bonuses[0].price;
        } else {
            writeInt(this.game.bestBonusPrice);
        }
    }

    public final void loadProgress() {
        for (int i = 0; i < 3; i++) {
            this.game.highScores[i].value = readInt();
            this.game.highScores[i].turn = readInt();
        }
        this.game.bestBonusPrice = readInt();
    }
}
