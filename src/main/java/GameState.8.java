import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {

    public String label;
    public boolean paused = false;
    public int scrollOffset = 0;
    public int frameIndex = 0;
    public Thread thread;
    public int timeLimit = 99;
    public String message = null;
    public int itemCount2;
    public int pageCount;
    public int pageSize;
    public int pageIndex;
    public byte[][] bossFrames = null;
    public byte[][] enemyFrames = null;
    public byte[][] extraLines = null;
    public byte[][] bgFrames = null;
    public byte[][] countSuffixes = null;
    public byte[][] helpLines = null;
    public byte[][] costImages = null;
    public byte[][] helpFrames = null;
    public byte phase = 1;
    public int screenWidth;
    public int bottomY;
    public int clipX;
    public int leftX;
    public int centerX;
    public int centerY;
    public int anchorX;
    public int anchorY;
    public boolean canContinue = true;
    public int clipWidth;
    public int clipHeight;
    public int leftEdge;
    public boolean redrawRequested = false;
    public Image backBuffer;
    public Graphics backBuffer2;
    public int mode;
    public int cursor;
    public int bet;
    public int rowIndex;
    public int columnIndex;
    public PlayerState[] players = new PlayerState[10];
    public Card[] bettors = new Card[3];
    public LevelParams[] bars = new LevelParams[4];
    public Slot[] tiles = new Slot[61];
    public Boss[] bosses = new Boss[6];
    public Item[] items = new Item[25];
    public MenuScreen textPanel;
    public Economy2 menuScreen;
    public Economy2 budgetGauge;
    public Validator board;
    public Turn animator;
    public EnemyTable date;
    public Score area;
    public int[] padCodes = new int[2];
    public int[] lowerSlots = new int[2];
    public boolean turnStarted;
    public boolean completed;
    public boolean active;
    public int[] cardsA = new int[25];
    public int[] activeSkills = new int[24];
    public int dialogShown;
    public int cursorX;
    public int cursorY;
    public byte difficulty;
    public EnemyTable clock;
    public int loopIndex;
    public int gaugeY;
    public int barWidth;
    public Painter painter;
    public int floorY;
    public int colorIndex;
    public int[] palette;
    public boolean progressShown;
    public boolean progressTrackShown;
    public boolean progressPending;

    private void drawPanel(Graphics graphics) {
        // The panel draws at most once per arming of canContinue. It returns when the flag is
        // cleared and always clears it at the end. Each mode also needs redrawRequested, which it
        // resets after drawing.
        if (!canContinue) {
            return;
        }
        int[] bounds = {this.anchorX - 60, this.anchorY - 50, 120, 100};
        switch (mode) {
            case 100:
            case 101:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawBevelBox(graphics, this.centerX - 86, this.centerY - 64, 168, 128);
                    // Mode 100 with cardsA[cursor] 0 shows the paged list. Other mode 100 entries
                    // show the cost breakdown, and mode 101 shows it from activeSkills.
                    if (mode == 100 && cardsA[cursor] == 0) {
                        // Every page but the last shows pageSize rows. The last shows the
                        // remainder of itemCount2, or a full page when it divides evenly. For
                        // example, 23 items with pageSize 10 leave 3 rows on page 2, while 20
                        // items leave 10. pageSize must not be 0.
                        int rowCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : this.itemCount2 % this.pageSize == 0 ? this.pageSize : this.itemCount2 % this.pageSize;
                        for (int row = 0; row < rowCount; row++) {
                            // The list index is pageIndex*pageSize + row, so enemyFrames needs at
                            // least itemCount2 entries. Rows step 12 pixels down from centerY-37,
                            // shifted up by scrollOffset.
                            this.painter.drawBytes(graphics, this.enemyFrames[(this.pageIndex * this.pageSize) + row], this.centerX, ((this.centerY - 37) - this.scrollOffset) + (row * 12), 17, 0);
                        }
                        this.painter.drawBytes(graphics, this.helpFrames[6], this.centerX - 38, this.centerY - 13, 20, 0);
                        this.painter.drawText(graphics, new StringBuffer().append(items[cardsA[cursor]].value).toString(), this.centerX + 2, this.centerY - 13, 20, 0, 0);
                    } else if (mode == 100) {
                        this.painter.drawBytes(graphics, this.bossFrames[0], this.centerX - 80, this.centerY - 58, 20, 0);
                        this.painter.drawBytes(graphics, this.costImages[cardsA[cursor]], this.centerX + 80, this.centerY - 58, 24, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[1], this.centerX - 80, this.centerY - 34, 20, 0);
                        this.painter.drawText(graphics, new StringBuffer().append(items[cardsA[cursor]].value).toString(), this.centerX + 80, this.centerY - 34, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[2], this.centerX - 80, this.centerY - 10, 20, 0);
                        this.painter.drawText(graphics, new StringBuffer().append(this.bet).toString(), this.centerX + 80, this.centerY - 10, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[3], this.centerX - 80, this.centerY + 14, 20, 0);
                        // The total is item value times bet, for example 250*3 = 750.
                        this.painter.drawText(graphics, new StringBuffer().append(items[cardsA[cursor]].value * this.bet).toString(), this.centerX + 80, this.centerY + 14, 24, 0, 0);
                    } else {
                        this.painter.drawBytes(graphics, this.bossFrames[0], this.centerX - 80, this.centerY - 58, 20, 0);
                        this.painter.drawBytes(graphics, this.costImages[activeSkills[cursor]], this.centerX + 80, this.centerY - 58, 24, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[1], this.centerX - 80, this.centerY - 34, 20, 0);
                        // Mode 101 shows (value/10)*8, truncating to tens before scaling. For
                        // example, value 255 shows 25*8 = 200.
                        this.painter.drawText(graphics, new StringBuffer().append((items[activeSkills[cursor]].value / 10) * 8).toString(), this.centerX + 80, this.centerY - 34, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[2], this.centerX - 80, this.centerY - 10, 20, 0);
                        this.painter.drawText(graphics, new StringBuffer().append(this.bet).toString(), this.centerX + 80, this.centerY - 10, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.bossFrames[3], this.centerX - 80, this.centerY + 14, 20, 0);
                        this.painter.drawText(graphics, new StringBuffer().append(((items[activeSkills[cursor]].value / 10) * 8) * this.bet).toString(), this.centerX + 80, this.centerY + 14, 24, 0, 0);
                    }
                    drawFrame(graphics, 21, this.centerX, this.centerY + 63, 33, 1);
                    this.redrawRequested = false;
                }
                break;
            case 113:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawBevelBox(graphics, this.centerX - 66, this.centerY - 64, 128, 128);
                    int rowCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : this.itemCount2 % this.pageSize == 0 ? this.pageSize : this.itemCount2 % this.pageSize;
                    for (int row = 0; row < rowCount; row++) {
                        this.painter.drawBytes(graphics, this.enemyFrames[(this.pageIndex * this.pageSize) + row], this.centerX, ((this.centerY - 37) - this.scrollOffset) + (row * 12), 17, 0);
                    }
                    drawFrame(graphics, 21, this.centerX, this.centerY + 63, 33, 1);
                    this.redrawRequested = false;
                }
                break;
            case 130:
            case 131:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawBevelBox(graphics, this.centerX - 64, this.centerY - 64, 128, 128);
                    Painter.fillRectColor(graphics, this.leftX, this.bottomY - 16, this.screenWidth, this.bottomY - 16, 0);
                    drawFrame(graphics, 21, this.leftX + 2, this.bottomY - 2, 36, 1);
                    this.painter.drawBytes(graphics, this.bossFrames[7], this.centerX - 60, this.centerY - 36, 20, 0);
                    // The four zeros are appended as text, not multiplied, so cursor 3 shows as
                    // 30000 and nothing can overflow.
                    this.painter.drawText(graphics, new StringBuffer().append(cursor).append("0000").toString(), this.centerX + 60, this.centerY - 36, 24, 0, 0);
                    this.painter.drawBytes(graphics, this.bossFrames[mode == 130 ? 5 : 6], this.centerX - 60, this.centerY - 10, 20, 0);
                    this.painter.drawText(graphics, new StringBuffer().append(this.bet).toString(), this.centerX + 60, this.centerY - 10, 24, 0, 0);
                    this.painter.drawBytes(graphics, this.bossFrames[8], this.centerX - 60, this.centerY + 16, 20, 0);
                    this.painter.drawText(graphics, new StringBuffer().append(this.area.points).append("0000").toString(), this.centerX + 60, this.centerY + 16, 24, 0, 0);
                    this.redrawRequested = false;
                }
                break;
            default:
                break;
        }
        this.canContinue = false;
    }

    /**
     * Draws the 61 map tiles (or only the previously highlighted one) and moves the highlight to the cursor tile.
     */
    private void drawMinimap(Graphics graphics, int originX, int originY, boolean fullRedraw, boolean onlyEmpty) {
        int color2;
        if (fullRedraw) {
            Painter.drawImageSafe(graphics, this.painter.glyphCache[123], this.centerX - 57, this.centerY - 62, 20);
            for (int i = 0; i < 61; i++) {
                int tileX = textCodes[i];
                byte tileY = this.textBytes2[i];
                // Tiles with color -1 are drawn white, and with onlyEmpty so is every nonzero
                // color. Any other color must be a valid palette index. textCodes and textBytes2
                // need 61 entries each.
                if (tiles[i].color == -1 || (onlyEmpty && tiles[i].color != 0)) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(this.palette[tiles[i].color]);
                }
                graphics.fillRect(originX + tileX, originY + tileY, 2, 2);
            }
        } else {
            // This repaints only the tile under the previous highlight. cursorX/cursorY hold that
            // highlight's outer corner, so +2 gives the tile, provided the origin is unchanged
            // since then.
            Painter.drawImageSafe(graphics, this.painter.glyphCache[123], this.centerX - 57, this.centerY - 62, 20);
            graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
            if (tiles[this.dialogShown].color == -1 || (onlyEmpty && tiles[this.dialogShown].color != 0)) {
                color2 = 16777215;
            } else {
                color2 = this.palette[tiles[this.dialogShown].color];
            }
            graphics.setColor(color2);
            graphics.fillRect(this.cursorX + 2, this.cursorY + 2, 2, 2);
        }
        int cursorTileX = textCodes[cursor];
        byte cursorTileY = this.textBytes2[cursor];
        // The yellow outline is 4x4 pixels with a 1-pixel gap around the 2x2 tile. The black one
        // is 6x6 around that.
        graphics.setColor(255, 255, 127);
        graphics.drawRect((originX + cursorTileX) - 1, (originY + cursorTileY) - 1, 3, 3);
        graphics.setColor(0);
        graphics.drawRect((originX + cursorTileX) - 2, (originY + cursorTileY) - 2, 5, 5);
        // The outer corner and cursor index are kept so the next partial redraw can erase this
        // highlight.
        this.cursorX = (originX + cursorTileX) - 2;
        this.cursorY = (originY + cursorTileY) - 2;
        this.dialogShown = cursor;
    }

    /**
     * Restores the given region from the back buffer image.
     */
    private void drawHeader(Graphics graphics, int x, int y, int w, int h) {
        // The whole back buffer is drawn under a clip, so only the region is restored. The clip is
        // reset to the full area at the end.
        Painter.setClipRect(graphics, x, y, w, h);
        Painter.drawImageSafe(graphics, this.backBuffer, 0, 0, 20);
        this.loopIndex = 0;
        // Item 8 takes priority over 9 and then 10, selecting glyphs 103, 102 or 101, or 100 when
        // none is owned.
        if (items[8].owned != 0) {
            this.loopIndex = 3;
        } else if (items[9].owned != 0) {
            this.loopIndex = 2;
        } else if (items[10].owned != 0) {
            this.loopIndex = 1;
        }
        // The overlay is redrawn only in phase 8, when the region reaches its left and upper area.
        // (screenWidth-120)/10 is 12 at width 240.
        if (phase == 8 && x < this.leftEdge + 34 + ((this.screenWidth - 120) / 10) && y < this.floorY) {
            Painter.drawImageSafe(graphics, this.painter.glyphCache[100 + this.loopIndex], ((this.leftEdge + 10) + ((this.screenWidth - 120) / 10)) - 0, this.bosses[0].y + 15, 36);
        }
        Painter.setClipRect(graphics, 0, 0, this.clipWidth, this.clipHeight);
    }

    private void drawAnimator(Graphics graphics, boolean skipHeader) {
        int dx, dy;
        int lift = 0;
        if (!skipHeader) {
            // This erases the sprite area stored by the previous call. savedY - savedHeight is its
            // top edge because it is drawn with anchor 36, which is Graphics.BOTTOM|Graphics.LEFT.
            drawHeader(graphics, animator.savedX, animator.savedY - animator.savedHeight, animator.savedWidth, animator.savedHeight);
        }
        // On a selection change, the previously selected sprite, held in bonus, is redrawn first.
        // After that, bonus follows selected. -1 means no selection.
        if (animator.selected != animator.bonus) {
            drawSprite(graphics, animator.bonus);
        }
        animator.bonus = animator.selected;
        if (animator.selected != -1) {
            drawSprite(graphics, animator.selected);
        }
        switch (animator.phase) {
            case 3:
            case 6:
                if (animator.phase == 6) {
                    animator.subPhase = 0;
                    break;
                }
                // In phase 3, subPhase counts up, and on passing 2 it moves to phase 6 and resets.
                // The turn starts only when locked and active. Phase 6 pins subPhase at 0.
                animator.subPhase++;
                if (animator.subPhase > 2) {
                    if (animator.locked && this.active) {
                        animator.phase = 6;
                        if (animator.startTurn(animator.selected)) {
                            this.board.play(this.bosses[animator.selected]);
                        }
                    } else {
                        animator.phase = 6;
                    }
                    animator.subPhase = 0;
                }
                // There is an early start at subPhase 2 when ready is also set. Only this path
                // sets turnStarted.
                if (animator.subPhase == 2 && animator.locked && animator.ready && this.active) {
                    animator.phase = 6;
                    if (animator.startTurn(animator.selected)) {
                        this.board.play(this.bosses[animator.selected]);
                    }
                    this.turnStarted = true;
                }
                break;
            case 5:
                // Phase 5 lifts the sprite for three frames and settles into phase 6 on the
                // fourth. The lift only changes the offset: 5,1 when lifted instead of 7,2.
                lift = 25;
                animator.subPhase++;
                if (animator.subPhase > 3) {
                    animator.phase = 6;
                    animator.subPhase = 0;
                    lift = 0;
                }
                break;
            default:
                break;
        }
        if (lift == 0) {
            dx = 7;
            dy = 2;
        } else {
            dx = 5;
            dy = 1;
        }
        animator.savedX = animator.posX + dx;
        animator.savedY = animator.posY + dy;
        animator.savedWidth = 17;
        animator.savedHeight = 22;
        // As set in this method, subPhase stays within 0 to 3, so the glyphs used are 84 to 87. A
        // finished selected boss always shows glyph 85.
        if (animator.locked && this.active && animator.selected != -1 && Validator.isFinished(this.bosses[animator.selected])) {
            Painter.drawImageSafe(graphics, this.painter.glyphCache[85], animator.savedX, animator.savedY, 36);
        } else {
            Painter.drawImageSafe(graphics, this.painter.glyphCache[84 + animator.subPhase], animator.savedX, animator.savedY, 36);
        }
    }

    private void paintScreen(Graphics graphics) {
        // The game ends before anything is drawn if coins are negative. It also ends at level 1
        // with tile 0 empty and coins below item 7's price.
        if ((this.players[0].level == 1 && this.tiles[0].count == 0 && this.players[0].coins < this.items[7].value) || this.players[0].coins < 0) {
            this.textPanel.startEnding();
            return;
        }
        for (int i = 0; i < 6; i++) {
            // While a turn is started, the selected boss is left to drawAnimator instead.
            if ((!this.turnStarted || animator.selected != i) && this.board.isShown(this.bosses[i])) {
                drawSprite(graphics, i);
            }
        }
        // clipX holds the last budget value shown, so the stats band is restored and redrawn only
        // when that value changes.
        if (this.clipX != this.budgetGauge.value()) {
            drawHeader(graphics, this.leftX, this.bottomY - 74, this.screenWidth, 74);
            drawStats(graphics);
            this.clipX = this.budgetGauge.value();
        }
        drawHeader(graphics, this.leftX, this.bottomY - 95, this.screenWidth, 51);
        for (int i = 0; i < 3; i++) {
            drawUnitBars(graphics, i);
        }
        // The progress bar draws once per setPendingFlags call.
        if (this.progressPending) {
            drawProgressBar(graphics, this.progressShown, this.progressTrackShown);
            this.progressPending = false;
        }
        drawAnimator(graphics, false);
        drawHeader(graphics, this.leftX, this.floorY + (-7), this.screenWidth, this.painter.glyphCache[93].getHeight());
        drawStatusIcon(graphics);
        drawBattlefield(graphics);
        for (int i = 0; i < 3; i++) {
            drawQueueBubble(i, graphics);
        }
        // Every 24 frames the in-game day advances; certain days trigger events.
        this.date.hour++;
        // Day events fire only on the tick that rolls the hour over. Every event returns at once,
        // skipping the rest of that tick.
        if (this.date.hour >= 24) {
            this.date.hour = 0;
            this.date.day++;
            switch (this.date.day) {
                case 1:
                    if (this.completed) {
                        this.textPanel.startEnding();
                        return;
                    }
                    // This fires in months 1 and 7 (month % 6 == 1), except January 2010.
                    if (this.date.month % 6 == 1 && (this.date.month != 1 || this.date.year != 2010)) {
                        this.columnIndex = 0;
                        this.rowIndex = 0;
                        this.phase = (byte) 10;
                        enterState(true, 0);
                        return;
                    }
                    return;
                case 2:
                    if (this.difficulty >= 1) {
                        this.phase = (byte) 11;
                        return;
                    }
                    return;
                case 5:
                    for (int i = 0; i < 4; i++) {
                        // The first bar whose ticks is a nonzero multiple of 6 triggers phase 40.
                        // The ticks != 0 test excludes 0, since 0 % 6 is 0.
                        if (this.bars[i].ticks != 0 && this.bars[i].ticks % 6 == 0) {
                            this.phase = (byte) 40;
                            this.frameIndex = 0;
                            enterState(true, 0);
                            this.canContinue = true;
                            this.redrawRequested = true;
                            return;
                        }
                    }
                    return;
                case 10:
                    if (this.date.year > 2013) {
                        // padCodes come from rollUpperSlots, where 0 marks an unused slot.
                        if (this.date.month == this.padCodes[0] || this.date.month == this.padCodes[1]) {
                            this.phase = (byte) 12;
                            enterState(true, 0);
                            this.canContinue = true;
                            this.redrawRequested = true;
                            return;
                        }
                        return;
                    }
                    return;
                case 20:
                    // The panel is re-armed on day 20 even when no event follows.
                    this.canContinue = true;
                    if (this.date.year == this.clock.year) {
                        if (this.date.month == this.clock.month) {
                            this.phase = (byte) 13;
                            enterState(true, 0);
                            this.redrawRequested = true;
                            this.canContinue = true;
                            return;
                        }
                        return;
                    } else if (this.date.month == this.clock.month - 12) {
                        this.phase = (byte) 13;
                        enterState(true, 0);
                        this.redrawRequested = true;
                        this.canContinue = true;
                        return;
                    } else {
                        return;
                    }
                case 25:
                    if (this.date.year > 2011) {
                        if (this.date.month == this.lowerSlots[0] || this.date.month == this.lowerSlots[1]) {
                            this.phase = (byte) 41;
                            enterState(true, 0);
                            this.canContinue = true;
                            this.redrawRequested = true;
                            return;
                        }
                        return;
                    }
                    return;
                case 31:
                    // Day is reset to 0 so the next rollover gives day 1. Month and year are not
                    // advanced here.
                    this.date.day = 0;
                    if (this.date.month == 12) {
                        if (this.date.year >= 2011) {
                            // In December, next year's slots are rolled from month 1. Lower slots
                            // start in 2011 and upper slots in 2013.
                            rollLowerSlots(1);
                        }
                        if (this.date.year >= 2013) {
                            rollUpperSlots(1);
                        }
                    }
                    System.out.println("ssssssssssssssssssssssss");
                    // One extra tile covers the partial tail. For example, width 240 with 16-pixel
                    // tiles needs 16 draws. These tiles and those below go into backBuffer2, not
                    // the frame's graphics.
                    for (int i = 0; i < (this.screenWidth / this.painter.glyphCache[99].getWidth()) + 1; i++) {
                        Painter.drawImageSafe(this.backBuffer2, this.painter.glyphCache[99], this.colorIndex + this.leftEdge + (this.painter.glyphCache[99].getWidth() * i), this.floorY - 1, 20);
                    }
                    for (int i = 0; i < 4; i++) {
                        // Glyph 98 is placed at multiples of screenWidth/5, for example 48, 96,
                        // 144 and 192 at width 240. Positions 1 and 2 get a second copy offset by
                        // the glyph width plus 2.
                        Painter.drawImageSafe(this.backBuffer2, this.painter.glyphCache[98], (this.screenWidth / 5) + (i * (this.screenWidth / 5)), (this.floorY - 1) + this.painter.glyphCache[99].getHeight(), 20);
                        if (i == 1 || i == 2) {
                            Painter.drawImageSafe(this.backBuffer2, this.painter.glyphCache[98], (this.screenWidth / 5) + (i * (this.screenWidth / 5)) + this.painter.glyphCache[98].getWidth() + 2, (this.floorY - 1) + this.painter.glyphCache[99].getHeight(), 20);
                        }
                    }
                    // loopIndex is a shared field, and any drawHeader call overwrites it.
                    this.loopIndex = 0;
                    while (this.loopIndex < 3) {
                        Painter.drawImageSafe(this.backBuffer2, this.painter.glyphCache[92], this.bettors[this.loopIndex].x, this.floorY + 5, 3);
                        drawUnitBars(this.backBuffer2, this.loopIndex);
                        this.loopIndex++;
                    }
                    // The turn flags are cleared before entering phase 14.
                    this.active = false;
                    this.turnStarted = false;
                    this.phase = (byte) 14;
                    enterState(true, 58);
                    return;
                default:
                    return;
            }
        }
    }

    private void drawStats(Graphics graphics) {
        // The values sit at x+76 and x+163, between their labels at x+33 and x+120.
        Painter.drawImageSafe(graphics, this.painter.glyphCache[107], this.leftX, this.bottomY, 36);
        this.painter.drawBytes(graphics, this.extraLines[4], this.leftX + 4, this.bottomY - 36, 6, 1);
        drawFrame(graphics, 91, this.screenWidth - 4, this.bottomY - 36, 10, 1);
        this.painter.drawBytes(graphics, this.extraLines[0], this.leftX + 33, this.bottomY - 23, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[1], this.leftX + 120, this.bottomY - 23, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[2], this.leftX + 33, this.bottomY - 8, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[3], this.leftX + 120, this.bottomY - 8, 3, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.players[0].wins).toString(), this.leftX + 76, this.bottomY - 23, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.players[0].level).toString(), this.leftX + 76 + 87, this.bottomY - 23, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.area.points).toString(), this.leftX + 76, this.bottomY - 8, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.budgetGauge.value()).toString(), this.leftX + 76 + 87, this.bottomY - 8, 3, 0, 0);
    }

    /**
     * 月份分类: 返回 0-3
     */
    private int getMonthCategory() {
        // December, January and February give 3. Any month outside 3 to 8, including values beyond
        // 1 to 12, gives 2.
        switch (this.date.month) {
            case 1:
            case 2:
            case 12:
                return 3;
            case 3:
            case 4:
            case 5:
                return 0;
            case 6:
            case 7:
            case 8:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * The flags are held until the next paintScreen draws the bar once.
     */
    public final void setPendingFlags(boolean progressShown, boolean progressTrackShown) {
        this.progressShown = progressShown;
        this.progressTrackShown = progressTrackShown;
        this.progressPending = true;
    }

    private void drawProgressBar(Graphics graphics, boolean showBar, boolean showOld) {
        if (showBar) {
            int width = this.barWidth;
            // Multiplying before dividing keeps precision, and maximum must not be 0. For example,
            // 30*80/120 = 20. The full track is drawn first so the white fill covers it.
            int filled = (this.menuScreen.current * width) / this.menuScreen.maximum;
            if (showOld) {
                Painter.fillRectColor(graphics, this.leftEdge + 15, this.gaugeY + 1, this.barWidth, 4, 7301200);
            }
            Painter.fillRectColor(graphics, this.leftEdge + 15, this.gaugeY + 1, filled, 4, 16777215);
            return;
        }
    }

    private void drawGauge(Graphics graphics, boolean visible) {
        if (visible) {
            // The budget gauge has 20 steps, and each step stacks glyph 97 one pixel higher. For
            // example, 50 of 100 gives 10 draws.
            int filled = (this.budgetGauge.current * 20) / this.budgetGauge.maximum;
            for (int i = filled; i > 0; i--) {
                Painter.drawImageSafe(graphics, this.painter.glyphCache[97], (this.leftEdge + 2) + ((this.screenWidth - 120) / 10), (this.bosses[1].y + 13) - i, 20);
            }
            return;
        }
    }

    /**
     * Picks up to two months between startMonth and December; the owned items lower the chance.
     */
    private void rollLowerSlots(int startMonth) {
        // remaining scales 200 by the share of the year after startMonth, using integer division.
        // For startMonth 1 it is 11*200/12 = 183, and monthsLeft is 11.
        int remaining = (12 - startMonth) * 200 / 12;
        int monthsLeft = 12 - startMonth;
        int count = 0;
        // The base percent of 10 drops by 5, 3 and 2 for owned items 1, 2 and 3. With all three
        // owned it reaches 0, and no slot is rolled.
        int percent = 10;
        this.lowerSlots[0] = 0;
        this.lowerSlots[1] = 0;
        if (this.items[1].owned != 0) {
            percent -= 5;
        }
        if (this.items[2].owned != 0) {
            percent -= 3;
        }
        if (this.items[3].owned != 0) {
            percent -= 2;
        }
        // Each full 100 of chance gives one certain slot, and the remainder is compared against
        // randomUpTo(100) for one more. For startMonth 1 and no items: chance 183 gives count 1
        // plus a roll against 83. With item 1 owned: 183*5/10 = 91, so count 0 and a roll against
        // 91.
        int chance = (remaining * percent) / 10;
        if (chance == 200) {
            count = 2;
            chance = 0;
        } else if (chance >= 100) {
            count = 1;
            chance -= 100;
        }
        if (randomUpTo(100) < chance) {
            count++;
        }
        if (count == 2) {
            // With two slots, the second month is offset by monthsLeft/2, plus 1 more when
            // monthsLeft is odd. This draws it from the later half of the remaining months. For
            // monthsLeft 11 the offset is 6.
            this.lowerSlots[0] = startMonth + randomUpTo(monthsLeft / 2);
            this.lowerSlots[1] = startMonth + randomUpTo(monthsLeft / 2) + (monthsLeft / 2);
            if (monthsLeft % 2 == 1) {
                this.lowerSlots[1] = this.lowerSlots[1] + 1;
                return;
            }
            return;
        } else if (count != 1) {
            return;
        } else {
            // A single slot may fall anywhere in the remaining months. The unused second slot is
            // written as 0.
            this.lowerSlots[0] = startMonth + randomUpTo(monthsLeft);
            this.lowerSlots[1] = 0;
            return;
        }
    }

    /**
     * Picks up to two months between startMonth and December; the owned items lower the chance.
     */
    private void rollUpperSlots(int startMonth) {
        int remaining = (12 - startMonth) * 200 / 12;
        int monthsLeft = 12 - startMonth;
        int count = 0;
        // The base of 100 drops by 25, 15 and 10 for items 12 to 14, and again for items 20 to 22.
        // All six owned bring it to 0. For startMonth 1, owning items 12 and 20 gives 183*50/100 =
        // 91.
        int percent = 100;
        this.padCodes[0] = 0;
        this.padCodes[1] = 0;
        if (this.items[12].owned != 0) {
            percent -= 25;
        }
        if (this.items[13].owned != 0) {
            percent -= 15;
        }
        if (this.items[14].owned != 0) {
            percent -= 10;
        }
        if (this.items[20].owned != 0) {
            percent -= 25;
        }
        if (this.items[21].owned != 0) {
            percent -= 15;
        }
        if (this.items[22].owned != 0) {
            percent -= 10;
        }
        int chance = (remaining * percent) / 100;
        if (chance == 200) {
            count = 2;
            chance = 0;
        } else if (chance >= 100) {
            count = 1;
            chance -= 100;
        }
        if (randomUpTo(100) < chance) {
            count++;
        }
        if (count == 2) {
            this.padCodes[0] = startMonth + randomUpTo(monthsLeft / 2);
            this.padCodes[1] = startMonth + randomUpTo(monthsLeft / 2) + (monthsLeft / 2);
            if (monthsLeft % 2 == 1) {
                this.padCodes[1] = this.padCodes[1] + 1;
                return;
            }
            return;
        } else if (count != 1) {
            return;
        } else {
            this.padCodes[0] = startMonth + randomUpTo(monthsLeft);
            this.padCodes[1] = 0;
            return;
        }
    }

}
