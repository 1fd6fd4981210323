/**
 * Turn flow and cursor state for selecting spots. phase 6 is the state set at init; 3 follows a
 * started turn and 5 a finished one.
 */
public final class Turn {

    public int phase;
    public int subPhase;
    public int selected;
    public int bonus;
    public boolean ready;
    public boolean locked;

    public GameState board;

    public int posX, posY;
    public int width, height;
    public int savedX, savedY;
    public int savedWidth, savedHeight;

    public int[] thresholds;

    public Turn() {
        this.thresholds = new int[] { 85, 70, 60, 50 };
    }

    /**
     * Places the cursor 21 left of spot 0 and 1 below it.
     */
    public final void initTurn(GameState board) {
        this.phase = 6;
        this.subPhase = 0;
        this.ready = false;
        this.locked = false;
        this.board = board;

        this.posX = board.bosses[0].x - 21;
        this.posY = board.bosses[0].y + 1;

        this.width = 0; this.height = 0;
        this.savedX = this.posX; this.savedY = this.posY;
        this.savedWidth = this.width; this.savedHeight = this.height;

        this.bonus = 0;
        this.selected = 0;
    }

    // Returns true only when progress accepted the gain and the amount used was non-zero.
    public final boolean finishTurn() {
        // Continues when phase is 6, when ready is set, or when phase is 3 with subPhase at least
        // 2.
        if (this.phase != 6 && (this.ready || this.phase != 3 || this.subPhase < 2) && !this.ready) {
            return false;
        }

        int target = 90;
        this.selected = -1;

        this.posX = this.board.leftEdge + 10 + (this.board.screenWidth - 120) / 10 + 8;
        this.posY = this.board.bosses[3].y - 6 - 10;

        // Spends at most 90, and never more than the storage (clock) holds.
        if (this.board.clock.available < 90) {
            target = this.board.clock.available;
        }

        boolean dispatched = this.board.date.gain(this.board.clock.percent(), target);
        if (dispatched) {
            this.board.turnTimer = this.board.clock.percent() + (5 * this.board.date.level);
        }

        this.board.clock.consume(target);
        this.board.setPendingFlags(true, true);

        // At most one conveyor item is unlocked per call, and only while experience/90 exceeds
        // scrollPos. For example, 270 experience allows up to 3 unlocks across calls.
        if (this.board.date.experience / 90 > this.board.scrollPos) {
            this.board.scrollPos++;

            for (int i = 0; i < 7; i++) {
                if (!this.board.bullets[i].unlocked) {
                    this.board.bullets[i].unlocked = true;
                    this.board.bullets[i].claimed[0] = false;
                    this.board.bullets[i].claimed[1] = false;
                    this.board.bullets[i].claimed[2] = false;
                    break;
                }
            }
        }

        this.phase = 5;
        this.subPhase = 2;
        this.board.dirty = true;

        return dispatched && target != 0;
    }

    public final boolean startTurn(int cursorIndex) {
        // Same gate as finishTurn, except that reselecting the current spot is also refused
        // outside phase 6 and ready.
        if (this.phase != 6 && (this.ready || this.selected == cursorIndex || this.phase != 3 || this.subPhase < 2) && !this.ready) {
            return false;
        }

        // The cursor moves to the spot even when a later check rejects the turn.
        this.selected = cursorIndex;
        this.posX = this.board.bosses[cursorIndex].x - 21;
        this.posY = this.board.bosses[cursorIndex].y + 1;
        this.width = this.board.bosses[cursorIndex].width;
        this.height = this.board.bosses[cursorIndex].height;

        if (!Validator.isAvailable(this.board.bosses[cursorIndex])) {
            return false;
        }

        // Strict mode demands an affordability check with 8; every turn then also needs the check
        // with 6.
        if (this.board.steamVisible && !this.board.clock.canAfford(this.thresholds[this.board.bosses[cursorIndex].rank], 8)) {
            this.board.setPendingFlags(true, false);
            return false;
        }

        if (!this.board.clock.canAfford(this.thresholds[this.board.bosses[cursorIndex].rank], 6)) {
            this.board.setPendingFlags(true, false);
            return false;
        }

        this.phase = 3;
        this.subPhase = 0;
        this.board.setPendingFlags(true, false);

        if (this.board.eventTimer == 1 && this.board.clock.mode() == 1) {
            this.board.phase = 59;
            this.board.nextPhase = 8;
        }

        return true;
    }
}
