import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// =========================================================================
// TRẠNG THÁI CHÍNH GAME (CANVAS)
// =========================================================================
public final class GameState extends Canvas implements Runnable {
    /**
     * Values of mode select what paintState draws. Codes that appear only as literals below (10 to
     * 13, 1120, 1200 to 1220, 12200) are sub-screens. 1120 returns to its parent by dropping the
     * last two digits.
     */
    private static final int TITLE_MENU = 0;
    private static final int MAIN_MENU = 1;
    private static final int SKILL_MENU = 2;
    private static final int CONTINUE_MENU = 100;
    private static final int TINYGAME_MENU = 101;
    private static final int SEMI_START = 110;
    private static final int SEMI_TEAM = 111;
    private static final int CAPTAIN_PICK = 112;
    private static final int JOB_COOPERATE = 113;
    private static final int JOB_ARREST = 114;
    private static final int ACTION_MENU = 120;
    private static final int REFORM_MENU = 121;
    private static final int WIN_RESULT = 122;
    private static final int BOSS_MODE = 130;
    private static final int BOSS_DETAIL_MENU = 131;
    private static final int TEAM_FIGHT_DETAIL = 12201;

    /**
     * Passed to painter.setMarker before each wrapText call below.
     */
    private static final char NEWLINE = ';';

    public String label;
    public int scrollOffset = 0;
    public boolean active = false;
    public int fee;
    public int selection = -1;
    public String message = null;
    public int itemCount2;
    public int pageCount;
    public int pageSize;
    public int pageIndex;
    public byte[] textBytes = null;
    public byte[] headerBytes2 = null;
    public byte[][] bossFrames = null;
    public byte[][] enemyFrames = null;
    public byte[][] cardNames = null;
    public byte[][] effectFrames = null;
    public byte[][] cardTextsAlt = null;
    public byte[][] confirmButtons = null;
    public byte[][] actionImages = null;
    public byte[][] costImages = null;
    public byte[][] endingFrames = null;
    public byte[] firstPart = null;
    public byte[] diceText = null;
    public byte[] firstPart2 = null;
    public byte[] balanceBytes = null;
    public int bombs;
    public int activeLane = -1;
    public int screenWidth;
    public int bottomY;
    public int leftX;
    public int topY;
    public int centerX;
    public int centerY;
    public boolean canContinue = true;
    public boolean redrawRequested = false;
    public int mode;
    public int cursor;
    public int bet;
    public int itemCount;
    /**
     * Both this and actors hold 92 entries. Ids read from itemIds, memberIds and guardId index
     * actors and effectFrames directly.
     */
    public int[] itemIds = new int[92];
    public Actor[] actors = new Actor[92];
    public Player[] players = new Player[10];
    public Tile[] tiles = new Tile[61];
    public Item[] items = new Item[25];
    public TextPanel textPanel;
    public Inventory inventory;
    public EnemyTable date;
    public Score area;
    public int bonusAmount;
    public boolean jobInProgress;
    /**
     * One slot per item (25). When drawn, a -1 entry ends the list; activeSkills works the same
     * way with 24 slots.
     */
    public int[] cardsA = new int[25];
    public int[] activeSkills = new int[24];
    public int availableCount;
    public int bonusScore;
    public EnemyTable clock;
    public Painter painter;
    /**
     * Used as the four per-slot counts on TEAM_FIGHT_DETAIL.
     */
    public int[] colors = new int[4];
    public int[] palette;

    // =========================================================================
    // HÀM VẼ GIAO DIỆN CHÍNH
    // =========================================================================
    private void paintState(Graphics g2D) {
        if (!canContinue) {
            return;
        }

        switch (mode) {
            // The last drawBytes/drawImageSafe arguments 3, 17, 20, 24, 33, 36 and 40 equal the
            // MIDP Graphics anchor sums HCENTER|VCENTER, HCENTER|TOP, LEFT|TOP, RIGHT|TOP,
            // HCENTER|BOTTOM, LEFT|BOTTOM and RIGHT|BOTTOM.
            case TITLE_MENU: {
                // redrawRequested is not cleared in this case, so the box and text are drawn again
                // on every pass that canContinue lets through.
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                }

                textPanel.drawBevelBox(g2D, centerX - 64, centerY - 30, 128, 60);

                int pageStart = pageIndex * pageSize;
                // Rows on the current page. Every page but the last is full. The last holds
                // itemCount2 % pageSize rows, or a full page when that remainder is 0. With
                // itemCount2 = 7 and pageSize = 3 (pageCount 3), pages 0 and 1 draw 3 rows and
                // page 2 draws 1. The same formula recurs in each case below.
                int linesOnPage = pageIndex != pageCount - 1
                    ? pageSize
                    : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                for (int i = 0; i < linesOnPage; i++) {
                    painter.drawBytes(g2D, enemyFrames[pageStart + i], centerX, centerY - scrollOffset + i * 12, 3, 1);
                }

                textPanel.drawPageNavAt(g2D, true, 21, centerX, centerY + 10, 124);
                break;
            }
            case MAIN_MENU:
            case 11: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    // Mode 11's box starts 16 px lower than MAIN_MENU's, matching its rows at topY
                    // + 18.
                    if (mode == 11) {
                        textPanel.drawBevelBox(g2D, leftX - 2, topY + 14, 128, 104);
                    } else {
                        textPanel.drawBevelBox(g2D, leftX - 2, topY - 2, 128, 104);
                    }

                    if (mode == MAIN_MENU) {
                        // The lower box of paged text shows only while bombs is under 5. From 5
                        // up, the soft-key bar is drawn instead.
                        if (mode == MAIN_MENU && bombs < 5) {
                            textPanel.drawBevelBox(g2D, centerX - 64, bottomY - 10 - 84, 128, 84);
                        }

                        if (bombs < 5) {
                            // While bombs is below 5, the highlight is forced to row bombs - 1,
                            // whatever the cursor was.
                            cursor = bombs - 1;
                        }

                        if (mode == MAIN_MENU) {
                            Painter.fillRectColor(g2D, leftX + 2, topY + 2 + cursor * 20, 124, 20, 8355711);
                            for (int i = 0; i < 5; i++) {
                                painter.drawBytes(g2D, bossFrames[i], leftX + 64, topY + 7 + i * 20, 17, 1);
                            }
                        }

                        if (mode == MAIN_MENU && bombs < 5) {
                            int pageStart = pageIndex * pageSize;
                            int linesOnPage = pageIndex != pageCount - 1
                                ? pageSize
                                : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                            for (int i = 0; i < linesOnPage; i++) {
                                painter.drawBytes(g2D, enemyFrames[pageStart + i], centerX, bottomY - 10 - 76 + i * 12, 17, 0);
                            }
                            textPanel.drawPageNavAt(g2D, true, 21, centerX, bottomY - 40, 124);
                        }

                        if (mode == MAIN_MENU && bombs > 4) {
                            Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                            drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                            drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                        }
                    } else if (mode == 11) {
                        Painter.fillRectColor(g2D, leftX + 2, topY + 18 + cursor * 20, 124, 20, 8355711);

                        for (int i = 0; i < 4; i++) {
                            painter.drawBytes(g2D, bossFrames[i + 7], leftX + 64, topY + 23 + i * 20, 17, 1);
                        }
                        drawFrame(g2D, 22, leftX + 64, topY + 23 + 80, 17, 1);
                        Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                        drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                        drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    }

                    redrawRequested = false;
                }
                break;
            }
            case SKILL_MENU: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 64, centerY - 42, 128, 84);
                }

                int pageStart = pageIndex * pageSize;
                int linesOnPage = pageIndex != pageCount - 1
                    ? pageSize
                    : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                for (int i = 0; i < linesOnPage; i++) {
                    painter.drawBytes(g2D, enemyFrames[pageStart + i], centerX, centerY - scrollOffset + i * 12, 33, 0);
                }

                textPanel.drawPageNavAt(g2D, true, 21, centerX, centerY + 20, 124);
                break;
            }
            case 10:
            case 13: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, leftX - 2, topY + 14, 128, 84);
                    // Rows start 10 px lower than in mode 11, since only two options are listed.
                    Painter.fillRectColor(g2D, leftX + 2, topY + 18 + 10 + cursor * 20, 124, 20, 8355711);
                    if (mode == 10) {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g2D, bossFrames[i + 5], leftX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    } else if (mode == 12) {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g2D, bossFrames[i + 11], leftX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    } else {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g2D, bossFrames[i + 14], leftX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    }
                    // The back entry sits on the row after the two options, 40 px being two rows
                    // of 20.
                    drawFrame(g2D, 22, leftX + 64, topY + 23 + 10 + 40, 17, 1);
                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                }
                redrawRequested = false;
                break;
            }
            case 12: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, leftX - 2, topY + 14, 128, 84);
                    Painter.fillRectColor(g2D, leftX + 2, topY + 18 + cursor * 20, 124, 20, 8355711);
                    for (int i = 0; i < 3; i++) {
                        if (i == cursor) {}
                        painter.drawBytes(g2D, bossFrames[i + 11], leftX + 64, topY + 23 + i * 20, 17, 1);
                    }
                    // The back entry follows the three options, 60 px being three rows of 20.
                    drawFrame(g2D, 22, leftX + 64, topY + 23 + 60, 17, 1);
                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    redrawRequested = false;
                }
                break;
            }
            case CONTINUE_MENU:
            case TINYGAME_MENU: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 86, centerY - 64, 168, 128);
                    Painter.drawRectOutline(g2D, centerX - 86 + 3, centerY - 64 + 3, 166, 12, 14850663);
                    Painter.drawRectOutline(g2D, centerX - 86 + 3, centerY + 11, 166, 53, 14850663);

                    if (mode == CONTINUE_MENU) {
                        painter.drawBytes(g2D, bossFrames[5], centerX, centerY - 61, 17, 0);
                    } else {
                        painter.drawBytes(g2D, bossFrames[6], centerX, centerY - 61, 17, 0);
                    }

                    int totalSlots = 0;
                    int i;
                    if (mode == CONTINUE_MENU) {
                        // Both lists are filled from the front and ended by -1. Counting stops at
                        // the first -1 or at the array end (25 cards, 24 skills).
                        for (i = 0; i < 25 && cardsA[i] != -1; i++) {
                            totalSlots++;
                        }
                    } else {
                        for (i = 0; i < 24 && activeSkills[i] != -1; i++) {
                            totalSlots++;
                        }
                    }

                    // The cursor wraps: past the end goes to slot 0, below zero to the last slot.
                    // With no slots it lands on 0.
                    if (cursor >= totalSlots) {
                        cursor = 0;
                    } else if (cursor < 0) {
                        cursor = totalSlots - 1;
                    }

                    i = 0;
                    // Two rows per page. cursor 3 puts slots 2 and 3 on screen.
                    int topIdx = cursor / 2;
                    // With no entries, the text from loadBytes(54) fills the description box
                    // instead of a list.
                    if (totalSlots == 0) {
                        textBytes = loadBytes(54);
                        textPanel.setPageItems(false, 124, 36, 3);
                        int pageStart = pageIndex * pageSize;
                        int linesOnPage = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g2D, enemyFrames[pageStart + j], centerX, centerY + 31 - scrollOffset + j * 12, 17, 0);
                        }
                    }

                    // i is the absolute slot index and i2 the row on screen. On the last page the
                    // loop ends early when only one slot remains.
                    for (int i2 = 0; i2 < 2 && (i = i2 + 2 * topIdx) < totalSlots; i2++) {
                        int selectedIndex;
                        if (mode == CONTINUE_MENU) {
                            selectedIndex = cardsA[i];
                        } else {
                            selectedIndex = activeSkills[i];
                        }

                        if (i == cursor) {
                            Painter.fillRectColor(g2D, centerX - 82, centerY - 47 + i2 * 28, 164, 14, 13421772);
                            painter.drawBytes(g2D, confirmButtons[selectedIndex], centerX - 81, centerY - 45 + i2 * 28, 20, 0);

                            String costText;
                            if (mode == CONTINUE_MENU) {
                                costText = new StringBuffer(String.valueOf(items[selectedIndex].price)).toString();
                            } else {
                                // Skills show 80% of the item price. The division comes first, so
                                // the result drops to a multiple of 8: price 125 shows 96.
                                costText = new StringBuffer(String.valueOf(items[selectedIndex].price / 10 * 8)).toString();
                            }
                            painter.drawText(g2D, costText, centerX + 79, centerY - 45 + i2 * 28, 24, 0, 0);

                            if (mode == CONTINUE_MENU) {
                                // The description for a card is loadBytes(24 + card index). It is
                                // assigned before setPageItems, and the paging fields are read
                                // right after that call. Only the highlighted row in CONTINUE_MENU
                                // loads one.
                                textBytes = loadBytes(24 + selectedIndex);
                                textPanel.setPageItems(false, 124, 36, 3);
                                int pageStart = pageIndex * pageSize;
                                int linesOnPage = pageIndex != pageCount - 1
                                    ? pageSize
                                    : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                                for (int j = 0; j < linesOnPage; j++) {
                                    painter.drawBytes(g2D, enemyFrames[pageStart + j], centerX, centerY + 31 - scrollOffset + j * 12, 17, 0);
                                }
                            }
                        } else {
                            painter.drawBytes(g2D, confirmButtons[selectedIndex], centerX - 81, centerY - 45 + i2 * 28, 20, 0);
                            String costText;
                            if (mode == CONTINUE_MENU) {
                                costText = new StringBuffer(String.valueOf(items[selectedIndex].price)).toString();
                            } else {
                                costText = new StringBuffer(String.valueOf(items[selectedIndex].price / 10 * 8)).toString();
                            }
                            painter.drawText(g2D, costText, centerX + 79, centerY - 45 + i2 * 28, 24, 0, 0);
                        }
                    }

                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX - 14, bottomY - 3, 36);
                    Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX + 14, bottomY - 3, 40);
                    redrawRequested = false;
                }
                break;
            }
            case SEMI_START:
            case SEMI_TEAM:
            case CAPTAIN_PICK:
            case 12200: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 86, centerY - 64, 168, 128);
                    Painter.drawRectOutline(g2D, centerX - 86 + 3, centerY - 64 + 3, 166, 12, 14850663);

                    int listMax;
                    if (mode == SEMI_START) {
                        listMax = itemCount;
                    } else if (mode == SEMI_TEAM) {
                        listMax = players[0].memberCount;
                    } else {
                        listMax = 92;
                    }

                    // Steps back by one only, which covers a list that shrank by a single entry
                    // since the last pass.
                    if (cursor >= listMax) {
                        cursor--;
                    }

                    int totalSlots = 0;
                    availableCount = 0;
                    // Headers for the three columns drawn per row below, at the same x offsets
                    // (-54, 0, +55).
                    painter.drawBytes(g2D, bossFrames[4], centerX - 54, centerY - 61, 17, 0);
                    painter.drawBytes(g2D, bossFrames[5], centerX, centerY - 61, 17, 0);
                    painter.drawBytes(g2D, bossFrames[6], centerX + 55, centerY - 61, 17, 0);
                    availableCount = 0;
                    // Sized like actors. It is filled with -1, then packed from the front with the
                    // ids of team members whose actor is not busy.
                    int[] teamIdx = new int[92];
                    if (mode == CAPTAIN_PICK || mode == 12200) {
                        for (int i2 = 0; i2 < 92; i2++) {
                            teamIdx[i2] = -1;
                        }
                        // Collect the team members that are not marked busy
                        for (int i2 = 0; i2 < players[0].memberCount; i2++) {
                            if (!actors[players[0].memberIds[i2]].busy) {
                                teamIdx[availableCount] = players[0].memberIds[i2];
                                availableCount++;
                            }
                        }

                        // Wraps the cursor across the free members only. When none are free, the
                        // empty-list text below is drawn instead of rows.
                        if (cursor > availableCount - 1) {
                            cursor = 0;
                        }
                        if (cursor < 0) {
                            cursor = availableCount - 1;
                        }
                    }

                    if (mode == SEMI_TEAM && players[0].memberCount == 0) {
                        int pageStart = pageIndex * pageSize;
                        int linesOnPage = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g2D, enemyFrames[pageStart + j], centerX, centerY + 7 - scrollOffset + j * 14, 17, 0);
                        }
                    } else if (mode == CAPTAIN_PICK && availableCount == 0) {
                        int pageStart = pageIndex * pageSize;
                        int linesOnPage = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g2D, enemyFrames[pageStart + j], centerX, centerY + 7 - scrollOffset + j * 14, 17, 0);
                        }
                    } else if (mode == 12200 && availableCount == 0) {
                        int pageStart = pageIndex * pageSize;
                        int linesOnPage = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g2D, enemyFrames[pageStart + j], centerX, centerY + 7 - scrollOffset + j * 14, 17, 0);
                        }
                    } else {
                        // totalSlots is the last valid index, not a count, which is why the row
                        // loop compares with <=.
                        if (mode == SEMI_TEAM) {
                            totalSlots = players[0].memberCount - 1;
                        } else if (mode == CAPTAIN_PICK || mode == 12200) {
                            totalSlots = availableCount - 1;
                        } else {
                            totalSlots = itemCount - 1;
                        }

                        int i = 0;
                        // Six rows per page. With 8 entries and cursor 7, the second page shows
                        // indices 6 and 7.
                        int topIdx = cursor / 6;
                        int topIdx2 = topIdx;
                        for (int i2 = 0; i2 < 6 && (i = i2 + 6 * topIdx2) <= totalSlots; i2++) {
                            if (i == cursor) {
                                Painter.fillRectColor(g2D, centerX - 82, centerY - 48 + 18 * i2, 164, 18, 7829367);
                            }

                            if (mode == SEMI_TEAM) {
                                painter.drawBytes(g2D, effectFrames[players[0].memberIds[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[players[0].memberIds[i]].attack)).toString(), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[players[0].memberIds[i]].defense)).toString(), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            } else if (mode == CAPTAIN_PICK || mode == 12200) {
                                painter.drawBytes(g2D, effectFrames[teamIdx[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[teamIdx[i]].attack)).toString(), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[teamIdx[i]].defense)).toString(), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            } else {
                                painter.drawBytes(g2D, effectFrames[itemIds[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[itemIds[i]].attack)).toString(), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g2D, new StringBuffer(String.valueOf(actors[itemIds[i]].defense)).toString(), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            }
                        }
                    }

                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    redrawRequested = false;
                }
                break;
            }
            case JOB_COOPERATE: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 64, 128, 128);
                    painter.drawBytes(g2D, bossFrames[1], centerX, centerY - 60, 17, 0);

                    // elapsed is the month difference, reduced once by 12 when it reaches 12. The
                    // first figure shown is 3 - elapsed, the second is elapsed itself.
                    if (jobInProgress) {
                        int elapsed = clock.month - date.month;
                        if (elapsed >= 12) {
                            elapsed -= 12;
                        }

                        int lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 36 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g2D, confirmButtons[0], centerX - 60, centerY - 2, 20, 0);
                        // The number is right-aligned just left of the unit label, whose width is
                        // taken as 6 px per byte plus 6.
                        painter.drawText(g2D, new StringBuffer(String.valueOf(3 - elapsed)).toString(), centerX + 60 - (confirmButtons[2].length * 6 + 6), centerY - 2, 24, 0, 0);
                        painter.drawBytes(g2D, confirmButtons[2], centerX + 60, centerY - 2, 24, 0);
                        painter.drawBytes(g2D, confirmButtons[1], centerX - 60, centerY + 22, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(elapsed)).toString(), centerX + 60 - (confirmButtons[2].length * 6 + 6), centerY + 22, 24, 0, 0);
                        painter.drawBytes(g2D, confirmButtons[2], centerX + 60, centerY + 22, 24, 0);
                        drawFrame(g2D, 21, centerX, centerY + 60, 33, 1);
                    } else {
                        int lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 47 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g2D, bossFrames[1], centerX - 60, centerY - 20, 20, 0);
                        // The amount is right-aligned left of the two arrow glyphs drawn next (14
                        // px apart), with 12 px to spare.
                        painter.drawText(g2D, new StringBuffer(String.valueOf(bonusAmount)).toString(), centerX + 60 - 14 - 12, centerY - 20, 24, 0, 0);
                        Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX + 60 - 14, centerY - 19, 24);
                        Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX + 60, centerY - 19, 24);
                        painter.drawBytes(g2D, bossFrames[2], centerX, centerY - 11, 17, 0);

                        lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, costImages[pageIndex * pageSize + i], centerX, centerY + 10 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g2D, actionImages[0], centerX - 60, centerY + 60, 36, 1);
                        painter.drawBytes(g2D, actionImages[1], centerX + 60, centerY + 60, 40, 1);
                    }
                }
                break;
            }
            case JOB_ARREST: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 42, centerY - 42, 80, 80);

                    int lineCount = pageIndex != pageCount - 1
                        ? pageSize
                        : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY + 20 - scrollOffset + i * 12, 17, 0);
                    }
                    drawFrame(g2D, 21, centerX, centerY + 40, 33, 1);
                }
                break;
            }
            case ACTION_MENU:
            case REFORM_MENU: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 61, centerY - 66, 118, 118);
                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);

                    if (activeLane == 0) {
                        if (mode == ACTION_MENU) {
                            drawMinimap(g2D, centerX - 57, centerY - 57, true, false);
                        } else {
                            drawMinimap(g2D, centerX - 57, centerY - 57, false, true);
                        }
                    } else if (mode == ACTION_MENU) {
                        drawMinimap(g2D, centerX - 57, centerY - 57, true, false);
                    } else {
                        drawMinimap(g2D, centerX - 57, centerY - 57, false, true);
                    }

                    // cursor is a tile index here, within the 61 tiles. The text color comes from
                    // the owner's palette entry, or grey when owner is -1.
                    int typeIdx = tiles[cursor].owner;
                    if (typeIdx != -1) {
                        g2D.setColor(palette[typeIdx]);
                    } else {
                        g2D.setColor(128, 128, 128);
                    }

                    if (tiles[cursor].owner != -1) {
                        // Builds "name (owner)" by copying the four parts end to end into one new
                        // array. Each arraycopy offset is the sum of the lengths copied before it.
                        firstPart = cardTextsAlt[cursor];
                        diceText = " (".getBytes();
                        firstPart2 = cardNames[tiles[cursor].owner];
                        balanceBytes = ")".getBytes();
                        textBytes = new byte[firstPart.length + diceText.length + firstPart2.length + balanceBytes.length];
                        System.arraycopy(firstPart, 0, textBytes, 0, firstPart.length);
                        System.arraycopy(diceText, 0, textBytes, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, textBytes, firstPart.length + diceText.length, firstPart2.length);
                        System.arraycopy(balanceBytes, 0, textBytes, firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                        textPanel.setPageItems(true, 85, 24, 0);

                        int lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY + 35 - scrollOffset + i * 12, 17, 0);
                        }
                    } else {
                        firstPart = cardTextsAlt[cursor];
                        diceText = " ".getBytes();
                        firstPart2 = bossFrames[2];
                        textBytes = new byte[firstPart.length + diceText.length + firstPart2.length];
                        System.arraycopy(firstPart, 0, textBytes, 0, firstPart.length);
                        System.arraycopy(diceText, 0, textBytes, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, textBytes, firstPart.length + diceText.length, firstPart2.length);
                        textPanel.setPageItems(true, 85, 24, 0);

                        int lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY + 35 - scrollOffset + i * 12, 17, 0);
                        }
                    }

                    redrawRequested = false;
                }
                break;
            }
            case WIN_RESULT: {
                if (redrawRequested) {
                    int optLeft = 0;
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 60, 128, 116);

                    painter.drawBytes(g2D, bossFrames[0], centerX - 32, centerY - 52, 17, 0);
                    painter.drawBytes(g2D, bossFrames[1], centerX + 32, centerY - 52, 17, 0);

                    // Four rows per page, and listSize is the last index. Java division truncates
                    // toward zero, so with tileCount 0, listPages is already 0 rather than -1.
                    int listSize = players[0].tileCount - 1;
                    int listPages = listSize / 4;
                    if (listPages < 0) {
                        listPages = 0;
                    }

                    int topIdx = cursor / 4;
                    for (int i2 = 0; i2 < 4 && (optLeft = i2 + 4 * topIdx) <= listSize; i2++) {
                        byte itemId = players[0].tileIds[optLeft];
                        if (optLeft == cursor) {
                            Painter.fillRectColor(g2D, centerX - 63, centerY - 36 + i2 * 18, 124, 18, 7829367);
                        }

                        painter.drawBytes(g2D, cardTextsAlt[itemId], centerX - 32, centerY - 32 + i2 * 18, 17, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(inventory.totalPower(tiles[itemId]))).toString(), centerX + 32, centerY - 32 + i2 * 18, 17, 0, 0);
                        drawFrame(g2D, 21, centerX, centerY + 56, 33, 1);
                    }

                    // The up arrow shows when a page lies above this one. The down arrow shows
                    // while pages remain below.
                    if (topIdx > 0) {
                        Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX - 15, centerY + 56, 24);
                    }

                    if (topIdx < listPages) {
                        Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX + 15, centerY + 56, 20);
                    }

                    redrawRequested = false;
                    canContinue = false;
                }
                break;
            }
            case BOSS_MODE:
            case BOSS_DETAIL_MENU: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 60, 128, 116);

                    if (mode == BOSS_MODE) {
                        painter.drawBytes(g2D, bossFrames[14], centerX, centerY - 55, 17, 0);
                    } else {
                        painter.drawBytes(g2D, bossFrames[15], centerX, centerY - 55, 17, 0);
                    }

                    painter.drawBytes(g2D, confirmButtons[0], centerX - 62, centerY - 35, 20, 0);
                    // Prints area.percent followed by "0000(", the same value again and "%)". A
                    // percent of 12 prints 120000(12%).
                    painter.drawText(g2D, new StringBuffer(String.valueOf(area.percent)).append("0000(").append(area.percent).append("%)").toString(), centerX + 62, centerY - 35, 24, 0, 0);
                    painter.drawBytes(g2D, confirmButtons[1], centerX - 62, centerY - 17, 20, 0);
                    painter.drawText(g2D, new StringBuffer(String.valueOf(area.price)).toString(), centerX + 62, centerY - 17, 24, 0, 0);

                    if (mode == BOSS_MODE) {
                        painter.drawBytes(g2D, confirmButtons[2], centerX - 62, centerY + 1, 20, 0);
                        // cursor is printed with four zeros appended so it reads in units of
                        // 10000. Zero is printed alone so it does not appear as 00000.
                        painter.drawText(g2D, cursor != 0 ? new StringBuffer(String.valueOf(cursor)).append("0000").toString() : new StringBuffer(String.valueOf(cursor)).toString(), centerX + 62, centerY + 1, 24, 0, 0);
                        // The arrows sit right after the label, whose width is taken as 6 px per
                        // byte plus a 4 px gap. The second arrow is shifted by the first glyph's
                        // width plus 2.
                        Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX - 62 + (confirmButtons[2].length * 6 + 4), centerY + 1, 20);
                        Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX - 62 + (confirmButtons[2].length * 6 + 4 + (painter.glyphCache[6].getWidth() + 2)), centerY + 1, 20);
                        // The fee is 5% of the traded amount. cursor counts units of 10000, so
                        // price 3 and cursor 2 give 3 * 20000 / 20 = 3000, and the total line
                        // shows 63000. This is int arithmetic, so area.price * cursor must stay
                        // under 214748 to keep the product below 2^31.
                        fee = area.price * (cursor * 10000) / 20;
                        painter.drawBytes(g2D, confirmButtons[4], centerX - 62, centerY + 19, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(fee)).toString(), centerX + 62, centerY + 19, 24, 0, 0);
                        painter.drawBytes(g2D, confirmButtons[5], centerX - 62, centerY + 37, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(area.price * (cursor * 10000) + fee)).toString(), centerX + 62, centerY + 37, 24, 0, 0);
                    } else {
                        painter.drawBytes(g2D, confirmButtons[3], centerX - 62, centerY + 1, 20, 0);
                        painter.drawText(g2D, cursor != 0 ? new StringBuffer(String.valueOf(cursor)).append("0000").toString() : new StringBuffer(String.valueOf(cursor)).toString(), centerX + 62, centerY + 1, 24, 0, 0);
                        Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX - 62 + (confirmButtons[3].length * 6 + 4), centerY + 1, 20);
                        Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX - 62 + (confirmButtons[3].length * 6 + 4 + (painter.glyphCache[6].getWidth() + 2)), centerY + 1, 20);
                        // Same 5% fee. Here the total line subtracts it, so price 3 and cursor 2
                        // show 57000.
                        fee = area.price * (cursor * 10000) / 20;
                        painter.drawBytes(g2D, confirmButtons[4], centerX - 62, centerY + 19, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(fee)).toString(), centerX + 62, centerY + 19, 24, 0, 0);
                        painter.drawBytes(g2D, confirmButtons[6], centerX - 62, centerY + 37, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(area.price * (cursor * 10000) - fee)).toString(), centerX + 62, centerY + 37, 24, 0, 0);
                    }

                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    redrawRequested = false;
                }
                break;
            }
            case 1120: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 60, 128, 116);
                    int count = 0;
                    int k = players[0].memberCount;
                    int[] teamIdx = new int[92];
                    for (int i = 0; i < 92; i++) {
                        teamIdx[i] = -1;
                    }
                    for (int i = 0; i < k; i++) {
                        if (!actors[players[0].memberIds[i]].busy) {
                            teamIdx[count] = players[0].memberIds[i];
                            count++;
                            // Collection stops once the free member at position bet is reached, so
                            // count ends at bet + 1 at most. Only count == 0, meaning no free
                            // member, is acted on below.
                            if (bet == count - 1) {
                                break;
                            }
                        }
                    }

                    if (count == 0) {
                        // Integer division drops the last two digits, so 1120 goes back to mode
                        // 11. The return skips the canContinue = false at the end of the method,
                        // so the next paint runs again for the new mode.
                        mode /= 100;
                        redrawRequested = true;
                        enterState(true, 0);
                        return;
                    }
                    int lineCount = pageIndex != pageCount - 1
                        ? pageSize
                        : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 56 + i * 12, 17, 0);
                    }
                    // Index of the last five-row page. With the same truncation, an empty tile
                    // list also gives 0.
                    int topIdx2 = (players[0].tileCount - 1) / 5;
                    if (topIdx2 < 0) {
                        topIdx2 = 0;
                    }
                    int topIdx3 = cursor / 5;
                    int idx;
                    for (int i2 = 0; i2 < 5 && (idx = i2 + 5 * topIdx3) <= players[0].tileCount - 1; i2++) {
                        if (idx == cursor) {
                            Painter.fillRectColor(g2D, centerX - 63, centerY - 26 + i2 * 18, 124, 18, 7829367);
                        }
                        painter.drawBytes(g2D, cardTextsAlt[players[0].tileIds[idx]], centerX, centerY - 22 + i2 * 18, 17, 0);
                    }

                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    // The up arrow shows whenever the list spans more than one page, even on the
                    // first. The down arrow shows only before the last page.
                    if (topIdx2 != 0) {
                        Painter.drawImageSafe(g2D, painter.glyphCache[5], centerX - 15, centerY + 56, 24);
                    }

                    if (topIdx3 < topIdx2) {
                        Painter.drawImageSafe(g2D, painter.glyphCache[6], centerX + 15, centerY + 56, 20);
                    }
                    redrawRequested = false;
                }
                break;
            }
            case 1200:
            case 1210:
            case 1220: {
                if (redrawRequested) {
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 60, 128, 116);
                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    int idx = cursor;
                    // 1220 browses the player's own tile list, so cursor is mapped to a tile id.
                    // 1200 and 1210 use cursor as the tile id itself. bonusScore keeps that id.
                    if (mode == 1220) {
                        idx = players[0].tileIds[cursor];
                    }
                    bonusScore = idx;

                    int lineCount;
                    if (tiles[idx].owner != -1) {
                        firstPart = cardTextsAlt[idx];
                        diceText = "(".getBytes();
                        firstPart2 = cardNames[tiles[idx].owner];
                        balanceBytes = ")".getBytes();
                        headerBytes2 = new byte[firstPart.length + diceText.length + firstPart2.length + balanceBytes.length];
                        System.arraycopy(firstPart, 0, headerBytes2, 0, firstPart.length);
                        System.arraycopy(diceText, 0, headerBytes2, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, headerBytes2, firstPart.length + diceText.length, firstPart2.length);
                        System.arraycopy(balanceBytes, 0, headerBytes2, firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                        textPanel.setPageItems(true, 124, 24, 0);
                        painter.setMarker(NEWLINE);
                        endingFrames = painter.wrapText(headerBytes2, 124, 24, painter.glyphWidths[0], painter.glyphHeights[0], 2);
                        itemCount2 = endingFrames.length;
                        // pageSize is set to the whole wrapped line count. scrollOffset raises the
                        // block by half its height: 3 lines on one page give (3 - 1) * 12 / 2 = 12
                        // px.
                        pageSize = itemCount2;
                        pageCount = painter.pageCount(pageSize);
                        scrollOffset = (pageSize - (pageCount > 1 ? 0 : 1)) * 12 / 2;

                        lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, endingFrames[pageIndex * pageSize + i], centerX, centerY - 49 - scrollOffset + i * 12, 17, 0);
                        }

                        painter.drawBytes(g2D, bossFrames[0], centerX - 62, centerY - 28, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].capacity)).toString(), centerX + 62, centerY - 28, 24, 0, 0);
                        painter.drawBytes(g2D, bossFrames[1], centerX - 62, centerY - 16, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].income)).toString(), centerX + 62, centerY - 16, 24, 0, 0);

                        // Tile 0 shows effectFrames[92], the entry past the 92 actor ids, as its
                        // guard. Other tiles show the guard's name, or bossFrames[5] when guardId
                        // is -1.
                        if (idx != 0) {
                            if (tiles[idx].guardId != -1) {
                                painter.drawBytes(g2D, bossFrames[2], centerX - 62, centerY - 4, 20, 0);
                                painter.drawBytes(g2D, effectFrames[tiles[idx].guardId], centerX + 62, centerY - 4, 24, 0);
                            } else {
                                painter.drawBytes(g2D, bossFrames[2], centerX - 62, centerY - 4, 20, 0);
                                painter.drawBytes(g2D, bossFrames[5], centerX + 62, centerY - 4, 24, 0);
                            }
                        } else {
                            painter.drawBytes(g2D, bossFrames[2], centerX - 62, centerY - 4, 20, 0);
                            painter.drawBytes(g2D, effectFrames[92], centerX + 62, centerY - 4, 24, 0);
                        }

                        painter.drawBytes(g2D, bossFrames[3], centerX - 62, centerY + 8, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].population)).toString(), centerX + 62, centerY + 8, 24, 0, 0);
                        painter.drawBytes(g2D, bossFrames[4], centerX - 62, centerY + 20, 20, 0);
                        // owner indexes players. This branch runs only when owner is not -1.
                        painter.drawText(g2D, new StringBuffer(String.valueOf(players[tiles[idx].owner].rating)).toString(), centerX + 62, centerY + 20, 24, 0, 0);

                        // Soft keys depend on ownership. A tile not owned by players[0] gets
                        // actionImages[0]. An own tile other than 0 gets actionImages[1] in 1210.
                        // In 1220 a second bar row is added, with only actionImages[4] on tile 0.
                        if (tiles[idx].owner != 0) {
                            painter.drawBytes(g2D, actionImages[0], centerX + 62, centerY + 55, 40, 1);
                        } else if (mode == 1210 && idx != 0) {
                            painter.drawBytes(g2D, actionImages[1], centerX + 62, centerY + 55, 40, 1);
                        } else if (!(mode == 1210 && idx == 0) && mode == 1220) {
                            if (idx == 0) {
                                Painter.fillRectColor(g2D, leftX, bottomY - 16 - 16, screenWidth, 32, 0);
                                painter.drawBytes(g2D, actionImages[4], screenWidth - 2, bottomY - 18, 40, 1);
                            } else {
                                Painter.fillRectColor(g2D, leftX, bottomY - 16 - 16, screenWidth, 32, 0);
                                drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                                painter.drawBytes(g2D, actionImages[3], leftX + 2, bottomY - 18, 36, 1);
                                painter.drawBytes(g2D, actionImages[4], screenWidth - 2, bottomY - 18, 40, 1);
                            }
                        }
                    } else {
                        firstPart = cardTextsAlt[cursor];
                        diceText = costImages[2];
                        headerBytes2 = new byte[firstPart.length + diceText.length];
                        System.arraycopy(firstPart, 0, headerBytes2, 0, firstPart.length);
                        System.arraycopy(diceText, 0, headerBytes2, firstPart.length, diceText.length);
                        textPanel.setPageItems(true, 124, 24, 0);
                        painter.setMarker(NEWLINE);
                        endingFrames = painter.wrapText(headerBytes2, 124, 24, painter.glyphWidths[0], painter.glyphHeights[0], 2);
                        itemCount2 = endingFrames.length;
                        pageSize = itemCount2;
                        pageCount = painter.pageCount(pageSize);
                        scrollOffset = (pageSize - (pageCount > 1 ? 0 : 1)) * 12 / 2;

                        lineCount = pageIndex != pageCount - 1
                            ? pageSize
                            : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g2D, endingFrames[pageIndex * pageSize + i], centerX, centerY - 49 - scrollOffset + i * 12, 17, 0);
                        }

                        painter.drawBytes(g2D, bossFrames[0], centerX - 62, centerY - 28, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[cursor].capacity)).toString(), centerX + 62, centerY - 28, 24, 0, 0);
                        painter.drawBytes(g2D, bossFrames[1], centerX - 62, centerY - 16, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[cursor].income)).toString(), centerX + 62, centerY - 16, 24, 0, 0);
                        painter.drawBytes(g2D, bossFrames[2], centerX - 62, centerY - 4, 20, 0);
                        painter.drawBytes(g2D, bossFrames[5], centerX + 62, centerY - 4, 24, 0);
                        painter.drawBytes(g2D, bossFrames[3], centerX - 62, centerY + 8, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].population)).toString(), centerX + 62, centerY + 8, 24, 0, 0);
                        painter.drawBytes(g2D, bossFrames[4], centerX - 62, centerY + 20, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].population)).toString(), centerX + 62, centerY + 20, 24, 0, 0);
                        painter.drawBytes(g2D, actionImages[2], centerX + 62, centerY + 55, 40, 1);
                    }

                    redrawRequested = false;
                }
                break;
            }
            case TEAM_FIGHT_DETAIL: {
                if (redrawRequested) {
                    // bet picks the entry in the player's tile list. idx is the tile id used for
                    // every tiles[] lookup below.
                    byte idx = players[0].tileIds[bet];
                    textPanel.drawBackground(g2D);
                    textPanel.drawBevelBox(g2D, centerX - 66, centerY - 60, 128, 128);
                    Painter.fillRectColor(g2D, leftX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g2D, 21, leftX + 2, bottomY - 2, 36, 1);
                    drawFrame(g2D, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    int lineCount = pageIndex != pageCount - 1
                        ? pageSize
                        : ((itemCount2 % pageSize) == 0 ? pageSize : (itemCount2 % pageSize));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g2D, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 53 + i * 12, 17, 0);
                    }

                    // The capacity value is placed just right of the first text line, measured at
                    // 6 px per byte.
                    painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].capacity)).toString(), centerX + enemyFrames[0].length * 6 / 2 + 6, centerY - 53, 20, 0, 0);
                    painter.drawBytes(g2D, bossFrames[0], centerX - 60, centerY - 35, 20, 0);
                    painter.drawBytes(g2D, bossFrames[1], centerX, centerY - 35, 17, 0);
                    painter.drawBytes(g2D, bossFrames[2], centerX + 60, centerY - 35, 24, 0);
                    painter.drawBytes(g2D, actionImages[5], centerX - 60, centerY - 17, 20, 0);
                    painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].units[0])).toString(), centerX, centerY - 17, 17, 0, 0);

                    for (int i = 0; i < 3; i++) {
                        painter.drawBytes(g2D, actionImages[i], centerX - 60, centerY + 1 + i * 18, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(tiles[idx].units[i + 1])).toString(), centerX, centerY + 1 + i * 18, 17, 0, 0);
                    }

                    // colors holds the four target counts edited on this screen, one per unit
                    // slot. cursor selects which of the four is changed.
                    int totalArrest = 0;
                    for (int i = 0; i < 4; i++) {
                        totalArrest += colors[i];
                    }
                    // The four counts may not exceed the tile's capacity
                    if (totalArrest > tiles[idx].capacity) {
                        // Only the entry under the cursor steps back, and by one. The sum returns
                        // within capacity only if it rose by a single step since the last pass.
                        colors[cursor]--;
                    }

                    int totalPenalty = 0;
                    for (int i = 0; i < 4; i++) {
                        int diff = tiles[idx].units[i] - colors[i];
                        if (diff < 0) {
                            // Adding units (diff < 0) counts at full item price and pulls the sum
                            // negative. Removing units (diff > 0) counts at 80%, divided before
                            // the multiply: price 50 and diff 2 give 50 * 2 / 10 * 8 = 80, while
                            // diff -1 gives -50. items 4 to 7 hold the prices of the four unit
                            // slots.
                            totalPenalty += items[4 + i].price * diff;
                        } else if (diff > 0) {
                            totalPenalty += items[4 + i].price * diff / 10 * 8;
                        }
                    }

                    for (int i = 0; i < 4; i++) {
                        if (i == cursor) {
                            Painter.fillRectColor(g2D, centerX + 26, centerY - 21 + 18 * i, 32, 18, 7829367);
                            Painter.drawImageSafe(g2D, painter.glyphCache[3], centerX + 39, centerY - 17 + 18 * i, 24);
                            Painter.drawImageSafe(g2D, painter.glyphCache[4], centerX + 46, centerY - 17 + 18 * i, 20);
                        }
                        painter.drawText(g2D, new StringBuffer(String.valueOf(colors[i])).toString(), centerX + 40, centerY - 17 + 18 * i, 20, 0, 0);
                    }

                    if (totalPenalty > 0) {
                        painter.drawBytes(g2D, bossFrames[4], centerX - 60, centerY + 51, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(totalPenalty)).toString(), centerX + 60, centerY + 51, 24, 0, 0);
                    } else {
                        painter.drawBytes(g2D, bossFrames[4], centerX - 60, centerY + 51, 20, 0);
                        painter.drawText(g2D, new StringBuffer(String.valueOf(totalPenalty)).toString(), centerX + 60, centerY + 51, 24, 0, 0);
                    }

                    redrawRequested = false;
                }
                break;
            }
        }

        // Health bars are drawn only on screens at least 128 px tall, and never on the title, main
        // or skill menus.
        if (bottomY >= 128
            && mode != TITLE_MENU
            && mode != MAIN_MENU
            && mode != SKILL_MENU) {
            drawHealthBars(g2D);
        }

        // Cleared after every full pass, so the guard at the top skips later calls until
        // canContinue is set again elsewhere. Each request draws at most once.
        canContinue = false;
    }
}
