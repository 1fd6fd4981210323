/**
 * The six worker posts of the play screen, laid out like keys 1 to 6: posts 0 to 2 in the upper
 * row, 3 to 5 below, right of the storage. The HQ's units man them (tiles[0].upgrades[g] workers
 * of grade g = rank). A worker sent out (play) walks off the right edge, stays out two days and
 * walks back with three boxes (one gauge step) for the storage, of the quality of his grade.
 * state: 0 no worker, or away while cooldown runs; 1 at the post; 2 out. cooldown counts frames,
 * one game hour each.
 */
public final class Validator {

    public GameState game;

    // Goods quality per grade: the category weights of Economy.evaluateSlot
    public int[] qualities = { 95, 80, 65, 50 };

    public static final int BOXES = 3;
    public static final int OUT_FRAMES = 48;
    public static final int AWAY_FRAMES = 240;

    /**
     * n is the grade of a new post's worker; the first three posts are manned, as the HQ starts
     * with three units of grade 3 (Economy.initSlot).
     */
    public final void init(int n, GameState game, int index, boolean first, Boss spot) {
        this.game = game;
        spot.rank = n;
        // Only posts started with first are manned; staff fits the rest on the first paint.
        spot.state = first ? 1 : 0;
        spot.visits = 0;
        spot.cooldown = 0;
        spot.goods = 0;
        spot.frame = 0;
        spot.x = spot.targetX = homeX(index);
        spot.y = spot.targetY = homeY(index);
        spot.width = 30;
        spot.height = 24;
    }

    public final void play(Boss spot) {
        int index = indexOf(spot);
        if (index < 0 || !isAvailable(spot)) {
            return;
        }
        spot.state = 2;
        // 270 raw units, which is three storage boxes.
        spot.goods = BOXES * 90;
        // cooldown covers the whole trip: walking out, OUT_FRAMES away, and walking back.
        spot.cooldown = tripLength(index);
        spot.frame = 0;
    }

    // Random event 12: the worker is away for ten days.
    public final void activate(Boss spot) {
        if (!isAvailable(spot)) {
            return;
        }
        spot.state = 0;
        // 240 frames of one hour each makes ten days of 24 hours.
        spot.cooldown = AWAY_FRAMES;
        // erased on the next paint
        spot.frame = 1;
    }

    /**
     * Runs once per paint of the play screen for each post: mans the posts from the HQ, moves an
     * errand on by one frame and counts an absence down. True when the post is to be drawn; a
     * post that has just lost its worker is drawn once more, which erases him.
     */
    public final boolean isShown(Boss spot) {
        int index = indexOf(spot);
        if (index < 0) {
            return false;
        }
        // Running staff on every paint makes a sale or purchase of HQ units show on the next
        // paint.
        staff();
        if (spot.state == 2) {
            if (spot.cooldown > 0) {
                spot.cooldown--;
            }
            // Delivery happens only when the count reaches 0: rank 0 brings 270 raw units at
            // quality 95.
            if (spot.cooldown == 0) {
                this.game.storage.gain(this.qualities[spot.rank], spot.goods);
                this.game.dirty = true;
                spot.goods = 0;
                spot.visits++;
                spot.state = 1;
            } else {
                walk(index, spot);
                return true;
            }
        }
        // An absence set by activate runs down here, and the post is manned again when it ends.
        if (spot.state == 0 && spot.cooldown > 0) {
            spot.cooldown--;
            if (spot.cooldown == 0) {
                spot.state = 1;
            }
        }
        spot.targetX = homeX(index);
        spot.targetY = homeY(index);
        if (spot.state == 1) {
            spot.frame = 0;
            return true;
        }
        // A just-vacated post reports true once, with frame reset, so that paint erases the
        // worker.
        if (spot.frame != 0) {
            spot.frame = 0;
            return true;
        }
        // Snapping to the post means a later errand starts from home.
        spot.x = spot.targetX;
        spot.y = spot.targetY;
        return false;
    }

    public static final boolean isAvailable(Boss spot) {
        return spot.state == 1 && spot.cooldown == 0;
    }

    // Back at the post from at least one errand
    public static final boolean isFinished(Boss spot) {
        return spot.state == 1 && spot.cooldown == 0 && spot.visits > 0;
    }

    // Out: frames 0 to 3 of the walker; back with the goods: frames 13 to 16.
    private void walk(int index, Boss spot) {
        int steps = walkFrames(index);
        // Frames since the trip began, derived from the remaining cooldown.
        int elapsed = tripLength(index) - spot.cooldown;
        if (elapsed < 0) {
            elapsed = 0;
        }
        int x;
        if (elapsed < steps) {
            // Two pixels a frame, matching walkFrames, which halves the distance.
            x = homeX(index) + 2 * elapsed;
            // The picture changes every second frame and cycles through 0 to 3.
            spot.frame = elapsed / 2 % 4;
        } else if (elapsed < steps + OUT_FRAMES) {
            x = outX();
            spot.frame = 0;
        } else {
            x = outX() - 2 * (elapsed - steps - OUT_FRAMES);
            if (x < homeX(index)) {
                x = homeX(index);
            }
            spot.frame = 13 + elapsed / 2 % 4;
        }
        spot.targetX = x;
        spot.targetY = homeY(index);
    }

    /**
     * Fits the manned posts to the HQ's workers per grade: extra ones leave (idle ones first),
     * missing ones take the first empty posts.
     */
    private void staff() {
        Slot hq = this.game.tiles[0];
        for (int g = 0; g < 4; g++) {
            int extra = manned(g) - hq.upgrades[g];
            // Pass 0 sends off idle workers only; pass 1 also removes workers who are out or away.
            for (int pass = 0; pass < 2; pass++) {
                // Going from the last post backwards empties the lower row first.
                for (int i = 5; i >= 0 && extra > 0; i--) {
                    Boss spot = this.game.spots[i];
                    if (holds(spot) && spot.rank == g && (pass == 1 || isAvailable(spot))) {
                        spot.state = 0;
                        spot.cooldown = 0;
                        spot.goods = 0;
                        // frame 1 gets the post drawn once more, which erases the worker.
                        spot.frame = 1;
                        extra--;
                    }
                }
            }
        }
        for (int g = 0; g < 4; g++) {
            int missing = hq.upgrades[g] - manned(g);
            // Free posts are filled in order, upper row first.
            for (int i = 0; i < 6 && missing > 0; i++) {
                Boss spot = this.game.spots[i];
                if (!holds(spot)) {
                    spot.rank = g;
                    spot.state = 1;
                    spot.visits = 0;
                    spot.cooldown = 0;
                    spot.goods = 0;
                    spot.frame = 0;
                    missing--;
                }
            }
        }
    }

    private int manned(int grade) {
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (holds(this.game.spots[i]) && this.game.spots[i].rank == grade) {
                count++;
            }
        }
        return count;
    }

    private static boolean holds(Boss spot) {
        // A post on activate's absence still counts as manned, so staff does not refill it.
        return spot.state != 0 || spot.cooldown > 0;
    }

    private int indexOf(Boss spot) {
        for (int i = 0; i < 6; i++) {
            if (this.game.spots[i] == spot) {
                return i;
            }
        }
        return -1;
    }

    // Three columns between the storage (x below leftEdge + 34 + (w - 120) / 10) and the right edge
    private int homeX(int index) {
        // With leftEdge 0 and width 176, left is 34 + 56 / 10 = 39.
        int left = this.game.leftEdge + 34 + (this.game.screenWidth - 120) / 10;
        // Continuing that example, the span is 137, giving posts at 39 + 22 = 61, 39 + 68 = 107
        // and 39 + 114 = 153.
        return left + (this.game.leftEdge + this.game.screenWidth - left) * (2 * (index % 3) + 1) / 6;
    }

    // Lower row just above the progress bar at centerLineY, upper row 30 higher
    private int homeY(int index) {
        return this.game.centerLineY - 3 - (index < 3 ? 30 : 0);
    }

    private int outX() {
        return this.game.leftEdge + this.game.screenWidth + 12;
    }

    private int walkFrames(int index) {
        // This is half the distance rounded up, since the walker moves 2 pixels a frame: home 61
        // and out 188 gives 64 frames.
        return (outX() - homeX(index) + 1) / 2;
    }

    private int tripLength(int index) {
        // With the 64 frames above: 2 * 64 + 48 = 176 frames for the whole trip.
        return 2 * walkFrames(index) + OUT_FRAMES;
    }
}
