/**
 * Drives one turn cycle over the shared game state through phase and subPhase. initTurn parks it
 * in phase 6. startTurn picks a spot and, if the spot is available and storage passes the
 * threshold check for its rank, moves to phase 3. finishTurn spends up to 90 from storage into
 * production and moves to phase 5, subPhase 2. posX, posY, width and height follow the chosen
 * spot, offset -21 on x and +1 on y. Both entry methods run only when ready is set, in phase 6, or
 * in phase 3 once subPhase reaches 2.
 */
public final class Turn {

    public int phase;
    public int subPhase;
    public int selected;
    public int lastSelected;
    public boolean ready;
    public boolean locked;

    public GameState game;

    public int posX, posY;
    public int width, height;
    public int savedX, savedY;
    public int savedWidth, savedHeight;

    /**
     * Indexed by a spot's rank in startTurn, so ranks must be 0 to 3.
     */
    public int[] thresholds;

    public Turn() {
        this.thresholds = new int[] { 85, 70, 60, 50 };
    }

    public final void initTurn(GameState game) {
        this.phase = 6;
        this.subPhase = 0;
        this.ready = false;
        this.locked = false;
        this.game = game;

        // Same -21/+1 offset from spot 0 that startTurn applies to the chosen spot.
        this.posX = game.spots[0].x - 21;
        this.posY = game.spots[0].y + 1;

        this.width = 0; this.height = 0;
        this.savedX = this.posX; this.savedY = this.posY;
        this.savedWidth = this.width; this.savedHeight = this.height;

        this.lastSelected = 0;
        this.selected = 0;
    }

    // Returns true only when progress accepted the gain and the amount used was non-zero.
    public final boolean finishTurn() {
        // With ready false, the call is refused unless phase is 6, or phase is 3 with subPhase at
        // least 2; ready true always passes. For example, phase 3 with subPhase 1 and ready false
        // returns false.
        if (this.phase != 6 && (this.ready || this.phase != 3 || this.subPhase < 2) && !this.ready) {
            return false;
        }

        int target = 90;
        this.selected = -1;

        this.posX = this.game.leftEdge + 10 + (this.game.screenWidth - 120) / 10 + 8;
        this.posY = this.game.spots[3].y - 6 - 10;

        // Spends at most 90, and never more than the storage holds.
        if (this.game.storage.available < 90) {
            target = this.game.storage.available;
        }

        boolean dispatched = this.game.production.gain(this.game.storage.percent(), target);
        if (dispatched) {
            this.game.turnTimer = this.game.storage.percent() + (5 * this.game.production.level);
        }

        // consume runs with target even when gain returned false.
        this.game.storage.consume(target);
        this.game.setPendingFlags(true, true);

        // At most one conveyor item is unlocked per call, and only while experience/90 exceeds
        // scrollPos. For example, 270 experience allows up to 3 unlocks across calls.
        if (this.game.production.experience / 90 > this.game.scrollPos) {
            this.game.scrollPos++;

            for (int i = 0; i < 7; i++) {
                if (!this.game.conveyorItems[i].unlocked) {
                    this.game.conveyorItems[i].unlocked = true;
                    this.game.conveyorItems[i].claimed[0] = false;
                    this.game.conveyorItems[i].claimed[1] = false;
                    this.game.conveyorItems[i].claimed[2] = false;
                    break;
                }
            }
        }

        // Phase 5 fails both entry guards, so later startTurn and finishTurn calls return false
        // until ready is set or phase changes elsewhere.
        this.phase = 5;
        this.subPhase = 2;
        this.game.dirty = true;

        return dispatched && target != 0;
    }

    public final boolean startTurn(int cursorIndex) {
        // Same guard as finishTurn, plus in phase 3 the cursor must differ from the current
        // selection.
        if (this.phase != 6 && (this.ready || this.selected == cursorIndex || this.phase != 3 || this.subPhase < 2) && !this.ready) {
            return false;
        }

        // Selection and highlight move before the checks below, so a refused spot still becomes
        // selected.
        this.selected = cursorIndex;
        this.posX = this.game.spots[cursorIndex].x - 21;
        this.posY = this.game.spots[cursorIndex].y + 1;
        this.width = this.game.spots[cursorIndex].width;
        this.height = this.game.spots[cursorIndex].height;

        if (!Validator.isAvailable(this.game.spots[cursorIndex])) {
            return false;
        }

        // When steamVisible is set, the spot must pass the check with 8 as well as with 6; each
        // failure sets the first pending flag before returning false.
        if (this.game.steamVisible && !this.game.storage.canAfford(this.thresholds[this.game.spots[cursorIndex].rank], 8)) {
            this.game.setPendingFlags(true, false);
            return false;
        }

        if (!this.game.storage.canAfford(this.thresholds[this.game.spots[cursorIndex].rank], 6)) {
            this.game.setPendingFlags(true, false);
            return false;
        }

        this.phase = 3;
        this.subPhase = 0;
        this.game.setPendingFlags(true, false);

        if (this.game.eventTimer == 1 && this.game.storage.mode() == 1) {
            this.game.phase = 59;
            this.game.nextPhase = 8;
        }

        return true;
    }
}
