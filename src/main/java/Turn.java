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

        this.posX = board.spots[0].x - 21;
        this.posY = board.spots[0].y + 1;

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

        this.posX = this.board.mapOffsetX + 10 + (this.board.screenWidth - 120) / 10 + 8;
        this.posY = this.board.spots[3].y - 6 - 10;

        // Spends at most 90, and never more than the stamina available.
        if (this.board.stamina.available < 90) {
            target = this.board.stamina.available;
        }

        boolean dispatched = this.board.progress.gain(this.board.stamina.current(), target);
        if (dispatched) {
            this.board.score = this.board.stamina.current() + (5 * this.board.progress.level);
        }

        this.board.stamina.consume(target);
        this.board.refresh(true, true);

        // At most one award is unlocked per call, and only while experience/90 exceeds
        // unlockCount. For example, 270 experience allows up to 3 unlocks across calls.
        if (this.board.progress.experience / 90 > this.board.unlockCount) {
            this.board.unlockCount++;

            for (int i = 0; i < 7; i++) {
                if (!this.board.awards[i].unlocked) {
                    this.board.awards[i].unlocked = true;
                    this.board.awards[i].claimed[0] = false;
                    this.board.awards[i].claimed[1] = false;
                    this.board.awards[i].claimed[2] = false;
                    break;
                }
            }
        }

        this.phase = 5;
        this.subPhase = 2;
        this.board.needsRedraw = true;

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
        this.posX = this.board.spots[cursorIndex].x - 21;
        this.posY = this.board.spots[cursorIndex].y + 1;
        this.width = this.board.spots[cursorIndex].width;
        this.height = this.board.spots[cursorIndex].height;

        if (!Validator.isAvailable(this.board.spots[cursorIndex])) {
            return false;
        }

        // Strict mode demands an affordability check with 8; every turn then also needs the check
        // with 6.
        if (this.board.strictMode && !this.board.stamina.canAfford(this.thresholds[this.board.spots[cursorIndex].rank], 8)) {
            this.board.refresh(true, false);
            return false;
        }

        if (!this.board.stamina.canAfford(this.thresholds[this.board.spots[cursorIndex].rank], 6)) {
            this.board.refresh(true, false);
            return false;
        }

        this.phase = 3;
        this.subPhase = 0;
        this.board.refresh(true, false);

        if (this.board.tutorialStage == 1 && this.board.stamina.mode() == 1) {
            this.board.hintIndex = 59;
            this.board.hintTimer = 8;
        }

        return true;
    }
}
