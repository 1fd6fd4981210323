import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas holding the shared state of the shop and card dialogs. The draw methods share one
 * protocol: nothing is drawn unless canContinue is true, the panel is painted only when
 * redrawRequested is set, and most methods clear canContinue at the end, so a panel is painted
 * once until something sets the flag again.
 */
public final class GameState extends Canvas implements Runnable {
    public String message;
    public boolean started = false;
    public int scrollOffset = 0;
    public String label = null;
    public int itemCount2;
    public int pageCount;
    public int pageSize;
    public int pageIndex;
    public byte[][] bossFrames = null;
    public byte[][] enemyFrames = null;
    public byte[][] cardNames = null;
    public byte[][] effectFrames = null;
    public byte[][] cardTextsAlt = null;
    public byte[][] extraLines = null;
    public byte[][] digitImages = null;
    public byte[][] cursorFrames = null;
    public byte[][] confirmButtons = null;
    public byte[][] buttonImages = null;
    public byte[][] costImages = null;
    public byte[][] endingFrames = null;
    public byte phase = 1;
    public int dialogStep;
    public int rightX;
    public int bottomY;
    public int leftX;
    public int centerX;
    public int centerY;
    public int anchorX;
    public int anchorY;
    public boolean canContinue = true;
    public boolean redrawRequested = false;
    public int cursor;
    public int bet;
    /**
     * Fixed table sizes bound every index used below: actors 92, players 10, tiles 61 and items
     * 25.
     */
    public CardType[] actors = new CardType[92];
    public PlayerState[] players = new PlayerState[10];
    public Slot[] tiles = new Slot[61];
    public Item[] items = new Item[25];
    public MenuScreen textPanel;
    public Actions cursorScreen;
    public RequirementChecker dealer;
    public boolean buttonsShown;
    /**
     * cardsA values index items, so they must stay below 25.
     */
    public int[] cardsA = new int[25];
    /**
     * activeSkills values also index items, so they must stay below 25.
     */
    public int[] activeSkills = new int[24];
    public int[] panelBounds = new int[4];
    public int iconIndex;
    public Painter painter;

    /**
     * Picks one of three layouts. If dealer.check passes, the buy layout with buttons is drawn. If
     * player 0 cannot afford the item, text and frame 21 are drawn at the bottom. Otherwise the
     * text moves down and frame 21 is drawn at the top.
     */
    private void drawMonsterInfo(Graphics graphics) {
        if (!canContinue) {
            return;
        }
        if (redrawRequested) {
            textPanel.drawBackground(graphics);
            textPanel.drawBox(graphics, centerX - 86, centerY - 64, 168, 128);
            int cardIndex = cardsA[cursor];
            if (dealer.check(1, items[cardIndex])) {
                if (cardIndex >= 4 && cardIndex <= 7 || cardIndex == 11) {
                    // these items are bought in a chosen amount, shown with arrows
                    for (int i = 0; i < (pageIndex != pageCount - 1 ? pageSize : (itemCount2 % pageSize == 0 ? pageSize : (itemCount2 % pageSize))); i++) {
                        // Page p reads entries from p * pageSize on, so enemyFrames must hold at
                        // least itemCount2 lines.
                        painter.drawBytes(graphics, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 41 - scrollOffset + i * 12, 17, 0);
                    }
                    painter.drawText(graphics, "" + bet, centerX, centerY - 23, 17, 0, 0);
                    // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT. The left glyph ends at centerX -
                    // 10 and the right glyph starts at centerX + 20.
                    Painter.drawSafe(graphics, painter.glyphCache[3], centerX - 40 + 30, centerY - 22, 24);
                    Painter.drawSafe(graphics, painter.glyphCache[4], centerX - 40 + 60, centerY - 22, 20);
                    painter.drawBytes(graphics, costImages[3], centerX - 79, centerY, 20, 0);
                    // The total is amount times unit price, e.g. bet 3 at price 50 shows 150.
                    painter.drawText(graphics, "" + bet * items[cardIndex].price, centerX + 79, centerY, 24, 0, 0);
                    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which pins the two
                    // buttons to the lower corners.
                    painter.drawBytes(graphics, buttonImages[0], centerX - 79, centerY + 63, 36, 1);
                    painter.drawBytes(graphics, buttonImages[1], centerX + 79, centerY + 63, 40, 1);
                    // In this method buttonsShown is true only in the layouts that draw the two
                    // buttons.
                    buttonsShown = true;
                } else {
                    // number of text lines on the current page
                    int j;
                    // The last page holds the remainder, or a full page when the count divides
                    // evenly. With itemCount2 = 7 and pageSize = 3 the pages show 3, 3 and 1
                    // lines; with itemCount2 = 6 the last page shows 3. On the last page pageSize
                    // must not be zero, or % throws ArithmeticException.
                    if (pageIndex == pageCount - 1) {
                        if (itemCount2 % pageSize == 0) {
                            j = pageSize;
                        } else {
                            j = itemCount2 % pageSize;
                        }
                    } else {
                        j = pageSize;
                    }
                    for (int i = 0; i < j; i++) {
                        painter.drawBytes(graphics, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 41 - scrollOffset + i * 12, 17, 0);
                    }
                    painter.drawBytes(graphics, costImages[3], centerX - 79, centerY, 20, 0);
                    painter.drawText(graphics, "" + bet * items[cardIndex].price, centerX + 79, centerY, 24, 0, 0);
                    painter.drawBytes(graphics, buttonImages[0], centerX - 79, centerY + 63 //y
                            , 36, 1);//anchor
                    painter.drawBytes(graphics, buttonImages[1], centerX + 79, centerY + 63 //y
                            , 40, 1);//anchor
                    buttonsShown = true;
                }
            } else if (players[0].money < items[cardIndex].price) {
                int j;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        j = pageSize;
                    } else {
                        j = itemCount2 % pageSize;
                    }
                } else {
                    j = pageSize;
                }
                for (int i2 = 0; i2 < j; i2++) {
                    painter.drawBytes(graphics, enemyFrames[pageIndex * pageSize + i2], centerX, centerY - scrollOffset + i2 * 12, 17, 0);
                }
                drawFrame(graphics, 21, centerX, centerY + 63,
                        33, 1);//anchor
                buttonsShown = false;
            } else {
                int i2 = pageSize;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        i2 = pageSize;
                    } else {
                        i2 = itemCount2 % pageSize;
                    }
                } else {
                    i2 = pageSize;
                }
                for (int i = 0; i < i2; i++) {
                    painter.drawBytes(graphics, enemyFrames[pageIndex * pageSize + i], centerX, centerY + 31 - scrollOffset + i * 12, 17, 0);
                }
                drawFrame(graphics, 21, centerX, centerY - 63
                        , 33, 1);//anchor
                buttonsShown = false;
            }
        }
        canContinue = false;
    }

    private void drawCardInfo(Graphics g) {
        if (!canContinue) {
            return;
        }
        // The bounds are refreshed on every call, even when nothing is redrawn. They describe a
        // 120 x 100 area centred on anchorX and anchorY.
        panelBounds[0] = anchorX - 60;
        panelBounds[1] = anchorY - 50;
        panelBounds[2] = 120;
        panelBounds[3] = 100;
        int itemIndex = activeSkills[cursor];
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 66, centerY - 64, 128, 128);
            if (itemIndex >= 4 && itemIndex <= 7 || itemIndex == 11) {
                // these items are sold in a chosen amount, shown with arrows
                int lineCount = pageSize;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        lineCount = pageSize;
                    } else {
                        lineCount = itemCount2 % pageSize;
                    }
                } else {
                    lineCount = pageSize;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i]
                            , centerX, centerY + 16 - 49 - scrollOffset + i * 12, 17, 0);
                }
                painter.drawText(g, "" + bet, centerX, centerY - 23 + 25, 17, 0, 0);
                Painter.drawSafe(g, painter.glyphCache[3], centerX - 18, centerY + 2, 24);
                Painter.drawSafe(g, painter.glyphCache[4], centerX + 18, centerY + 2, 20);
                painter.drawBytes(g, bossFrames[3], centerX - 60, centerY + 14, 20, 0);
                // sale price is 80% of the item price
                painter.drawText(g, bet * items[itemIndex].price / 10 * 8 + "", centerX + 60, centerY + 14, 24, 0, 0);
                painter.drawBytes(g, buttonImages[0], centerX - 60, centerY + 58,
                        36, 1);//anchor
                painter.drawBytes(g, buttonImages[1], centerX + 60, centerY + 58,
                        40, 1);//anchor
                buttonsShown = true;
            } else {
                int lineCount;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        lineCount = pageSize;
                    } else {
                        lineCount = itemCount2 % pageSize;
                    }
                } else {
                    lineCount = pageSize;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i]
                            , centerX, centerY - 33 - scrollOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, bossFrames[3], centerX - 60, centerY + 14, 20, 0);
                // Division comes first, so the total drops to whole tens before taking 8. Bet 2 at
                // price 25 gives 50 / 10 * 8 = 40, but bet 1 at price 15 gives 8, not 12.
                painter.drawText(g, bet * items[itemIndex].price / 10 * 8 + "", centerX + 60, centerY + 14, 24, 0, 0);
                painter.drawBytes(g, buttonImages[0], centerX - 60, centerY + 58,
                        36, 1);//anchor
                painter.drawBytes(g, buttonImages[1], centerX + 60, centerY + 58,
                        40, 1);//anchor
                buttonsShown = true;
            }
        }
        redrawRequested = false;
        canContinue = false;
    }

    // Draws a page of text with two buttons below it
    private void drawListPanel(Graphics g) {
        if (!canContinue) return;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 66, centerY - 64, 128, 128);
            int lineCount;
            if (pageIndex == pageCount - 1) {
                lineCount = (itemCount2 % pageSize == 0) ? pageSize : (itemCount2 % pageSize);
            } else {
                lineCount = pageSize;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 14 - scrollOffset + i * 12, 17, 0);
            }
            painter.drawBytes(g, buttonImages[0], centerX - 60, centerY + 58, 36, 1);
            painter.drawBytes(g, buttonImages[1], centerX + 60, centerY + 58, 40, 1);
        }
        redrawRequested = false;
        canContinue = false;
    }

    private void drawCardStats(Graphics g) {
        if (!canContinue) return;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 66, centerY - 64, 128, 128);
            // players[0].cards[cursor] indexes actors, so it must be below 92.
            int level = actors[players[0].cards[cursor]].level;
            // Below level 6 the level, the cost and the buttons are shown. From level 6 on, only
            // one line and the buttons appear.
            if (level < 6) {
                // The upgrade cost is three times the card's value, e.g. value 40 costs 120.
                int requiredCost = actors[players[0].cards[cursor]].value * 3;
                int lineCount;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        lineCount = pageSize;
                    } else {
                        lineCount = itemCount2 % pageSize;
                    }
                } else {
                    lineCount = pageSize;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 37 - scrollOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, bossFrames[7], centerX - 60, centerY + 39, 20, 0);
                painter.drawText(g, "" + level, centerX, centerY + 39, 17, 0, 0);
                painter.drawBytes(g, costImages[0], centerX + 60, centerY + 39, 24, 0);
                painter.drawBytes(g, bossFrames[8], centerX - 60, centerY + 26, 20, 0);
                painter.drawText(g, "" + requiredCost, centerX + 60, centerY + 26, 24, 0, 0);
                painter.drawBytes(g, costImages[1], centerX, centerY + 13, 17, 0);
                painter.drawBytes(g, buttonImages[0], centerX - 60, centerY + 63, 36, 1);
                painter.drawBytes(g, buttonImages[1], centerX + 60, centerY + 63, 40, 1);
            } else {
                painter.drawBytes(g, costImages[1], centerX, centerY + 2, 17, 0);
                painter.drawBytes(g, buttonImages[0], centerX - 60, centerY + 60, 20, 1);
                painter.drawBytes(g, buttonImages[1], centerX + 60, centerY + 60, 24, 1);
            }
        }
        redrawRequested = false;
        canContinue = false;
    }

    // Draws a small text panel with a single frame above the text
    private void drawConfirmPanel(Graphics g) {
        if (!canContinue) return;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 52, centerY - 52, 100, 100);
            int lineCount;
            if (pageIndex == pageCount - 1) {
                lineCount = (itemCount2 % pageSize == 0) ? pageSize : (itemCount2 % pageSize);
            } else {
                lineCount = pageSize;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 20 - scrollOffset + i * 12, 17, 0);
            }
            drawFrame(g, 21, centerX, centerY - 50, 33, 1);
        }
        redrawRequested = false;
        canContinue = false;
    }

    /**
     * Two steps. With dialogStep 0 the offer is drawn. With dialogStep 1 the action is carried
     * out, but only if step 0 showed buttons.
     */
    private void drawPurchaseState(Graphics g) {
        if (!canContinue) return;
        switch (dialogStep) {
            case 0:
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawBox(g, centerX - 66, centerY - 66, 128, 128);
                    // An owner of -1 means the tile has no owner; any other value indexes players.
                    int slotIndex = tiles[cursor].owner;
                    if (phase == 50) {
                        // An unowned tile is bought at the tile's own price.
                        if (slotIndex == -1 && players[0].money >= tiles[cursor].price) {
                            buttonsShown = true;
                            int lineCount;
                            if (pageIndex == pageCount - 1) {
                                if (itemCount2 % pageSize == 0) {
                                    lineCount = pageSize;
                                } else {
                                    lineCount = itemCount2 % pageSize;
                                }
                            } else {
                                lineCount = pageSize;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 38 + i * 12, 17, 0);
                            }
                            painter.drawBytes(g, bossFrames[6], centerX - 53, centerY, 20, 0);
                            painter.drawText(g, "" + tiles[cursor].price, centerX + 53, centerY, 24, 0, 0);
                            painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY + 60, 36, 1);
                            painter.drawBytes(g, confirmButtons[1], centerX + 60, centerY + 60, 40, 1);
                        } else if (slotIndex != -1 && players[0].money >= players[slotIndex].price) {
                            buttonsShown = true;
                            int lineCount;
                            if (pageIndex == pageCount - 1) {
                                if (itemCount2 % pageSize == 0) {
                                    lineCount = pageSize;
                                } else {
                                    lineCount = itemCount2 % pageSize;
                                }
                            } else {
                                lineCount = pageSize;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 38 + i * 12, 17, 0);
                            }
                            painter.drawBytes(g, bossFrames[6], centerX - 53, centerY, 20, 0);
                            painter.drawText(g, "" + players[slotIndex].price, centerX + 53, centerY, 24, 0, 0);
                            painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY + 60, 36, 1);
                            painter.drawBytes(g, confirmButtons[1], centerX + 60, centerY + 60, 40, 1);
                        } else {
                            buttonsShown = false;
                            int lineCount;
                            if (pageIndex == pageCount - 1) {
                                if (itemCount2 % pageSize == 0) {
                                    lineCount = pageSize;
                                } else {
                                    lineCount = itemCount2 % pageSize;
                                }
                            } else {
                                lineCount = pageSize;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 18 + i * 12, 17, 0);
                            }
                            drawFrame(g, 21, centerX, centerY + 60, 33, 1);
                        }
                    } else {
                        buttonsShown = true;
                        int lineCount;
                        if (pageIndex == pageCount - 1) {
                            if (itemCount2 % pageSize == 0) {
                                lineCount = pageSize;
                            } else {
                                lineCount = itemCount2 % pageSize;
                            }
                        } else {
                            lineCount = pageSize;
                        }
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - 38 + i * 12, 17, 0);
                        }
                        painter.drawBytes(g, bossFrames[4], centerX - 53, centerY, 20, 0);
                        painter.drawText(g, "" + players[slotIndex].price, centerX + 53, centerY, 24, 0, 0);
                        painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY + 60, 36, 1);
                        painter.drawBytes(g, confirmButtons[1], centerX + 60, centerY + 60, 40, 1);
                    }
                    redrawRequested = false;
                }
                break;
            case 1:
                // buttonsShown carries the result of step 0. It is set only when that offer was
                // affordable.
                if (buttonsShown) {
                    if (phase == 50) {
                        textPanel.drawBackground(g);
                        textPanel.drawBox(g, centerX - 66, centerY - 66, 128, 128);
                        int slotIndex = tiles[cursor].owner;

                        if (slotIndex == -1) {
                            cursorScreen.buyCard(cursor, players[0]);
                            randomUpTo(2);
                            int i2;
                            if (pageIndex == pageCount - 1) {
                                if (itemCount2 % pageSize == 0) {
                                    i2 = pageSize;
                                } else {
                                    i2 = itemCount2 % pageSize;
                                }
                            } else {
                                i2 = pageSize;
                            }
                            for (int i3 = 0; i3 < i2; i3++) {
                                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i3], centerX, centerY - 4 - scrollOffset + i3 * 12, 17, 0);
                            }
                            drawFrame(g, 21, centerX, centerY + 60
                                    , 33, 1);
                            // The break leaves the switch, so activateBonus below runs only for
                            // owned tiles.
                            break;
                        }
                        int i2;
                        if (pageIndex == pageCount - 1) {
                            if (itemCount2 % pageSize == 0) {
                                i2 = pageSize;
                            } else {
                                i2 = itemCount2 % pageSize;
                            }
                        } else {
                            i2 = pageSize;
                        }
                        for (int i3 = 0; i3 < i2; i3++) {
                            painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i3], centerX, centerY - 4 - scrollOffset + i3 * 12, 17, 0);
                        }
                        drawFrame(g, 21, centerX, centerY + 60
                                , 33, 1);
                        cursorScreen.activateBonus(slotIndex, players[0]);
                    } else {
                        cursorScreen.sellCard(cursor, players[0]);
                        // The flags are set before switching to phase 24 so that its panel paints
                        // on the next call. The return skips the final canContinue = false, which
                        // would block that paint.
                        canContinue = true;
                        initSkills();
                        redrawRequested = true;
                        phase = 24;
                        enterState(true, 0);
                        return;
                    }
                }
                break;
        }
        canContinue = false;
    }

    private void drawItemPanel(Graphics g) {
        if (!canContinue) {
            canContinue = false;
        }

        // ownedTiles[cursor] indexes tiles. A cardType of -1 marks a tile without a card; any
        // other value indexes effectFrames and actors.
        int typeIndex = tiles[players[0].ownedTiles[cursor]].cardType;

        // the panel is taller when a card is shown with its details
        int halfHeight;
        if (cursor == 0 || typeIndex == -1) {
            halfHeight = 36;
        } else {
            halfHeight = 55;
        }

        panelBounds[0] = anchorX - 60;
        // With anchorY = 100, halfHeight 36 gives an area from 64 to 136 (72 high), and 55 gives
        // 45 to 155 (110 high).
        panelBounds[1] = anchorY - halfHeight;
        panelBounds[2] = 120;
        panelBounds[3] = halfHeight * 2;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 66, centerY - 66, 128, 128);

            // Entry 0 shows only text and frame 21, whatever the tile holds.
            if (cursor == 0) {
                int j;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        j = pageSize;
                    } else {
                        j = itemCount2 % pageSize;
                    }
                } else {
                    j = pageSize;
                }
                for (int i = 0; i < j; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i]
                            , centerX, centerY - 38 - scrollOffset + i * 12, 17, 0);
                }
                drawFrame(g, 21, centerX, centerY + 60, 33, 1);
            } else if (halfHeight == 36) {
                int j;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        j = pageSize;
                    } else {
                        j = itemCount2 % pageSize;
                    }
                } else {
                    j = pageSize;
                }
                for (int i = 0; i < j; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i]
                            , centerX, centerY - 38 + i * 12, 17, 0);
                }
                painter.drawBytes(g, bossFrames[0], centerX - 60, centerY + 60,
                        36, 1);//anchor
                painter.drawBytes(g, bossFrames[1], centerX + 60, centerY + 60,
                        40, 1);
            } else {
                // The icon is picked by the page start plus iconIndex, so endingFrames must cover
                // pageIndex * pageSize + iconIndex.
                painter.drawBytes(g, endingFrames[pageIndex * pageSize + iconIndex]
                        , centerX - 60, centerY - 54, 20, 0);
                painter.drawBytes(g, effectFrames[typeIndex]
                        , centerX + 60, centerY - 54, 24, 0);
                painter.drawBytes(g, buttonImages[5], centerX - 60, centerY - 36, 20, 0);
                painter.drawText(g, "" + actors[typeIndex].value, centerX + 60, centerY - 36, 24, 0, 0);

                int j;
                if (pageIndex == pageCount - 1) {
                    if (itemCount2 % pageSize == 0) {
                        j = pageSize;
                    } else {
                        j = itemCount2 % pageSize;
                    }
                } else {
                    j = pageSize;
                }
                for (int i = 0; i < j; i++) {
                    painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i]
                            , centerX, centerY - scrollOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, bossFrames[0], centerX - 60, centerY + 60,
                        36, 1);//anchor
                painter.drawBytes(g, bossFrames[1], centerX + 60, centerY + 60,
                        40, 1);
            }
        }
        // canContinue is left true and redrawRequested is left untouched, so the panel is painted
        // again on every call while a redraw is requested.
        canContinue = true;
    }

    private void drawAlertPanel(Graphics g) {
        if (!canContinue) {
            return;
        }
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawBox(g, centerX - 66, centerY - 60, 128, 128);
            Painter.fillRectColor(g, leftX, bottomY - 16, rightX, bottomY - 16, 0);
            // Frames 21 and 22 sit in the bottom corners, 2 pixels in from leftX, rightX and
            // bottomY.
            drawFrame(g, 21, leftX + 2, bottomY - 2,
                    36, 1);
            drawFrame(g, 22, rightX - 2, bottomY - 2,
                    40, 1);
            int lineCount;
            if (pageIndex == pageCount - 1) {
                if (itemCount2 % pageSize == 0) {
                    lineCount = pageSize;
                } else {
                    lineCount = itemCount2 % pageSize;
                }
            } else {
                lineCount = pageSize;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, enemyFrames[pageIndex * pageSize + i], centerX, centerY - scrollOffset + i * 12, 17, 0);
            }
            // The flags are cleared only after a paint. When no redraw is requested, canContinue
            // stays true and the next call checks again.
            canContinue = false;
            redrawRequested = false;
            return;
        }

    }

}
