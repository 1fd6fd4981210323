import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All game state lives on this canvas. The paint helpers share canContinue and redrawRequested: a
 * panel draws only when both are set, and most clear both afterwards. Player 0 is left out
 * wherever rivals are handled, and tile 0 is left out of the free-tile search.
 */
public final class GameState extends Canvas implements Runnable {
    public String label;
    public boolean paused = false;
    public int scrollOffset = 0;
    public boolean ready2 = false;
    public boolean busy2 = false;
    public int frameIndex = 0;
    public int timeLimit = 99;
    public int selectedIndex = -1;
    public String message = null;
    public int itemCount2;
    public int pageCount;
    public int pageSize;
    public int pageIndex;
    public String caption = null;
    public String amountText = null;
    public String balanceText = null;
    public String infoText = null;
    public byte[] headerBytes = null;
    public byte[] textBytes = null;
    public byte[] cacheBytes = null;
    public byte[][] bossFrames = null;
    public byte[][] enemyFrames = null;
    public byte[][] bgFrames = null;
    public byte[] firstPart = null;
    public byte[] diceText = null;
    public byte[] firstPart2 = null;
    public byte phase = 1;
    public int menuPhase;
    public int activeLane = -1;
    public int bottomY;
    public int leftX;
    public int centerX;
    public int centerY;
    public int anchorY;
    public boolean canContinue = true;
    public boolean redrawRequested = false;
    public int noticeCode;
    public int columnIndex;
    public int itemCount;
    public int[] itemIds = new int[92];
    public CardType[] actors = new CardType[92];
    public PlayerState[] players = new PlayerState[10];
    public Card[] bettors = new Card[3];
    public LevelParams[] bars = new LevelParams[4];
    public Slot[] tiles = new Slot[61];
    public Item[] items = new Item[25];
    public MenuScreen textPanel;
    public Actions cursorScreen;
    public EnemyTable date;
    public Score area;
    public Choice choice;
    public int bonusAmount;
    public boolean bonusRolling;
    public boolean bonusFound;
    public boolean steamVisible;
    public boolean refreshDue = true;
    public int[] cardsA = new int[25];
    public int[] activeSkills = new int[24];
    public int comboCount;
    /**
     * Menu phase 1 sets this from randomUpTo(9), and a later phase 0 call reads it again. Zero
     * means every bar; otherwise (bulletTimer - 1) % 3 + 1 picks one of bars 1 to 3.
     */
    public int bulletTimer;
    public int activeIndex;
    public int dialogShown;
    public int netChange;
    public byte difficulty;
    public EnemyTable clock;
    public Painter painter;
    /**
     * buildChoice reuses enemyHp for each player's average assets per tile and enemyMaxHp for the
     * rank order of player indices.
     */
    public int[] enemyHp = new int[10];
    public int[] enemyMaxHp = new int[10];
    /**
     * buildChoice fills the front of this array with free tile indices.
     */
    public int[] stageData = new int[61];
    public int[] boxRect;

    private void paintPhase(Graphics graphics) {
        int lineCount;
        if (this.canContinue && this.redrawRequested) {
            switch (this.menuPhase) {
                case 0: {
                    this.netChange = 0;
                    this.steamVisible = false;
                    this.noticeCode = 1;
                    this.textPanel.drawFrame9Patch(graphics, this.anchorY - 58, 128, 116);
                    // Lines on the current page: full pages show pageSize lines, and the last page
                    // shows the remainder, or a full page when the count divides evenly. With 7
                    // lines in pages of 3, the last page shows 1. pageSize must be non-zero for
                    // the modulo.
                    lineCount = (this.pageIndex != this.pageCount - 1) ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                    for (int line = 0; line < lineCount; ++line) {
                        // Rows here are 14 pixels apart, starting 14 above centerY and shifted up
                        // by scrollOffset.
                        this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 14 - this.scrollOffset + line * 14, 17, 1);
                    }
                    this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 33, 1);
                    if (this.date.month == 3 || this.date.month == 6 || this.date.month == 9 || this.date.month == 12) {
                        this.refreshDue = true;
                    }
                    // Player 0's value is computed before this turn's card price rises, and the
                    // other players' values after them.
                    this.cursorScreen.computeValue(this.players[0]);
                    // Only whole millions count: assets of 2,500,000 give 2.
                    this.area.wealth = this.players[0].assets / 1000000;
                    for (int p = 0; p < 10; ++p) {
                        if (p < 3) {
                            // bettors holds three entries, hence the p < 3 guard.
                            this.bettors[p].score = 0;
                        }
                        if (this.players[p].active) {
                            for (int k = 0; k < this.players[p].cardCount; ++k) {
                                byte card = this.players[p].cardIds[k];
                                // A card id held by several players ages once per holder.
                                ++this.actors[card].age;
                                // Every sixth turn a held card gains value
                                if (this.actors[card].age % 6 == 0) {
                                    this.actors[card].price += 10;
                                    this.actors[card].worth += 10;
                                }
                            }
                        }
                    }
                    for (int p = 0; p < 10; ++p) {
                        if (p == 0 || !this.players[p].active) continue;
                        this.players[p].cash += this.cursorScreen.upkeepCost(this.players[p]);
                        this.cursorScreen.computeValue(this.players[p]);
                    }
                    // In January and July the levels drop, except in 2010
                    if (this.date.month == 7 || this.date.month == 1) {
                        this.noticeCode = 0;
                        if (this.date.year != 2010) {
                            if (this.bulletTimer == 0) {
                                for (int bar = 0; bar < 4; ++bar) {
                                    for (int k = 0; k < 4; ++k) {
                                        // This takes an integer tenth, so a level of 95 loses 9
                                        // and becomes 86. Levels under 10 do not drop.
                                        this.bars[bar].levels[k] -= this.bars[bar].levels[k] / 10;
                                    }
                                }
                            } else {
                                // bulletTimer from the last phase 1 picks one of bars 1 to 3, the
                                // same bar phase 1 last raised by 30 percent. Bar 0 is left alone
                                // here.
                                int bar = (this.bulletTimer - 1) % 3;
                                for (int k = 0; k < 4; ++k) {
                                    // Multiply before dividing: a level of 95 loses 95 * 3 / 10 =
                                    // 28 and becomes 67.
                                    this.bars[bar + 1].levels[k] -= this.bars[bar + 1].levels[k] * 3 / 10;
                                }
                            }
                        }
                    }
                    // Fame under 20 raises difficulty on each pass, and fame under 10 on the first
                    // such pass jumps it straight from 0 to 2. Fame of 20 or more resets it.
                    // advanceIdle starts the ending once difficulty passes 2.
                    if (this.area.fame < 20) {
                        ++this.difficulty;
                        if (this.area.fame >= 10 || this.difficulty != 1) break;
                        ++this.difficulty;
                        break;
                    }
                    this.difficulty = 0;
                    break;
                }
                case 1: {
                    ++this.noticeCode;
                    this.bulletTimer = this.randomUpTo(9);
                    this.headerBytes = this.loadBytes(14 + this.bulletTimer);
                    this.textPanel.drawFrame9Patch(graphics, this.anchorY - 58, 128, 116);
                    if (this.bulletTimer == 0) {
                        this.firstPart = ";".getBytes();
                        this.diceText = this.loadBytes(25);
                        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
                        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
                        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
                        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
                        this.pageIndex = 0;
                        // The ';' marker matches the separator placed between the header and the
                        // dice text above.
                        this.painter.setMarker(';');
                        this.enemyFrames = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);
                        this.itemCount2 = this.enemyFrames.length;
                        this.pageSize = this.itemCount2;
                        this.pageCount = this.painter.pageCount(this.pageSize);
                        // This centres the block: 5 lines give an offset of 24, so rows run from
                        // centerY - 36 to centerY + 12.
                        this.scrollOffset = (this.pageSize - 1) * 12 / 2;
                        lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                        for (int line = 0; line < lineCount; ++line) {
                            this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                        }
                        this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 17, 1);
                        for (int bar = 0; bar < 4; ++bar) {
                            for (int k = 0; k < 4; ++k) {
                                // Multiply, then divide, for a 10 percent rise: 95 becomes 1045,
                                // then 104. The multiply needs levels below Integer.MAX_VALUE / 11
                                // to stay in range.
                                this.bars[bar].levels[k] *= 11;
                                this.bars[bar].levels[k] /= 10;
                            }
                        }
                        break;
                    }
                    this.firstPart = ";".getBytes();
                    this.diceText = this.loadBytes(24);
                    // (bulletTimer - 1) % 3 maps rolls 1 to 9 onto 0, 1 and 2 in turn.
                    this.firstPart2 = this.bgFrames[(this.bulletTimer - 1) % 3];
                    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
                    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
                    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
                    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
                    this.pageIndex = 0;
                    this.painter.setMarker(';');
                    this.enemyFrames = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);
                    this.itemCount2 = this.enemyFrames.length;
                    this.pageSize = this.itemCount2;
                    this.pageCount = this.painter.pageCount(this.pageSize);
                    this.scrollOffset = (this.pageSize - 1) * 12 / 2;
                    lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                    }
                    this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 33, 1);
                    for (int k = 0; k < 4; ++k) {
                        // This uses the same bar index as firstPart2 above and as the drop in
                        // phase 0. The rise is 30 percent, so 100 becomes 130.
                        this.bars[(this.bulletTimer - 1) % 3 + 1].levels[k] *= 13;
                        this.bars[(this.bulletTimer - 1) % 3 + 1].levels[k] /= 10;
                    }
                    break;
                }
            }
            // Both flags are cleared so the panel draws once until they are set again.
            this.redrawRequested = false;
            this.canContinue = false;
        }
    }

    private void paintChoiceResult(Graphics graphics) {
        if (this.canContinue && this.redrawRequested) {
            switch (this.choice.action) {
                case 1: {
                    this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
                    int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                    }
                    this.textPanel.drawPageNav(graphics, true, 2);
                    break;
                }
                case 2: {
                    this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
                    int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                    }
                    this.textPanel.drawPageNav(graphics, true, 2);
                    break;
                }
            }
            this.canContinue = false;
            this.redrawRequested = false;
        }
    }

    private void paintIdlePanel(Graphics graphics) {
        if (!this.canContinue || !this.redrawRequested) {
            return;
        }
        this.textPanel.drawFrame9Patch(graphics, this.anchorY - 58, 128, 116);
        int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
        for (int line = 0; line < lineCount; ++line) {
            this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
        }
        this.textPanel.drawPageNav(graphics, true, 2);
        this.canContinue = false;
        // Unlike the other panels, redrawRequested stays set, so this panel draws again as soon as
        // canContinue is set.
        this.redrawRequested = true;
    }

    private void paintBonusPanel(Graphics graphics) {
        if (!this.canContinue || !this.redrawRequested) {
            return;
        }
        this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
        int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
        for (int line = 0; line < lineCount; ++line) {
            this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
        }
        this.textPanel.drawPageNav(graphics, true, 2);
        // redrawRequested is left as it is, and refreshDue is raised.
        this.refreshDue = true;
        this.canContinue = false;
    }

    /**
     * Picks a rival among players 1 to 9, which may buy a free tile, call activateBonus on another
     * player or upgrade its own tile. action stays 0 when nothing is done. It is 1 with target set
     * to the other player, or 2 with target set to the bought tile.
     */
    private Choice buildChoice() {
        Choice choice = new Choice();
        int picked = 0;
        for (int i = 0; i < 10; ++i) {
            if (i != 0 && this.players[i].active) {
                // This is the average of assets per tile, so any active rival must hold at least
                // one tile or this divides by zero. Player 0 and inactive players score 0 and rank
                // below any positive average.
                this.enemyHp[i] = this.players[i].assets / this.players[i].tileCount;
            } else {
                this.enemyHp[i] = 0;
            }
            this.enemyMaxHp[i] = i;
        }
        // Move the four highest averages to the front of the order
        for (int i = 0; i < 4; ++i) {
            for (int j = i + 1; j < 10; ++j) {
                // Only the first four positions end up sorted. Ties swap too, and positions 4 to 9
                // stay in no set order.
                if (this.enemyHp[this.enemyMaxHp[i]] > this.enemyHp[this.enemyMaxHp[j]]) continue;
                int swap = this.enemyMaxHp[j];
                this.enemyMaxHp[j] = this.enemyMaxHp[i];
                this.enemyMaxHp[i] = swap;
            }
        }
        // Weighted pick among the top four
        int roll;
        // With rolls from 0 to 9, the four ranks get 4, 3, 2 and 1 chances in ten.
        if ((roll = this.randomUpTo(9)) < 4) {
            picked = this.enemyMaxHp[0];
        } else if (roll < 7) {
            picked = this.enemyMaxHp[1];
        } else if (roll < 9) {
            picked = this.enemyMaxHp[2];
        } else {
            picked = this.enemyMaxHp[3];
        }
        choice.playerIndex = picked;
        choice.action = 0;
        // Only a zero roll goes on to act.
        if (this.randomUpTo(2) != 0) {
            return choice;
        }
        int average = this.enemyHp[picked];
        int freeCount = 0;
        // Below this average the rival does nothing.
        if (average >= 600000) {
            // Tile 0 is never offered; stageData lists the free tiles among 1 to 60 in order.
            for (int tile = 1; tile < 61; ++tile) {
                if (this.tiles[tile].owner != -1) continue;
                this.stageData[freeCount] = tile;
                ++freeCount;
            }
            if (freeCount == 0) {
                // With no free tile, the choice falls on the first other active player whose
                // assets do not exceed the rival's cash.
                for (int other = 1; other < 10; ++other) {
                    if (picked == other || !this.players[picked].active || !this.players[other].active || this.players[other].assets > this.players[picked].cash) continue;
                    this.cursorScreen.activateBonus(other, this.players[picked]);
                    choice.target = other;
                    choice.action = 1;
                    return choice;
                }
                // Upgrade the first tile that still has room, refunding its lower grades
                for (int i = 0; i < this.players[picked].tileCount; ++i) {
                    byte tile = this.players[picked].tileIds[i];
                    if (this.tiles[tile].upgrades[0] >= this.tiles[tile].capacity) continue;
                    // Each lower-grade unit refunds cost / 10 * 8, eight tenths of the cost after
                    // it is truncated to tens. A cost of 1234 refunds 984.
                    this.players[picked].cash += this.tiles[tile].upgrades[1] * this.items[5].cost / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[1];
                    this.tiles[tile].upgrades[1] = 0;
                    this.players[picked].cash += this.tiles[tile].upgrades[2] * this.items[6].cost / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[2];
                    this.tiles[tile].upgrades[2] = 0;
                    this.players[picked].cash += this.tiles[tile].upgrades[3] * this.items[7].cost / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[3];
                    this.tiles[tile].upgrades[3] = 0;
                    // This buys as many grade 0 units as the cash pays for, capped at the free
                    // capacity. Cash of 5000 at a cost of 1200 buys 4, cut to 3 if only 3 places
                    // are free.
                    int amount = this.players[picked].cash / this.items[4].cost;
                    if (amount >= this.tiles[tile].capacity - this.tiles[tile].level) {
                        amount = this.tiles[tile].capacity - this.tiles[tile].level;
                    }
                    // The byte cast keeps this count right only while the amount stays under 128.
                    this.tiles[tile].upgrades[0] += (byte) amount;
                    this.tiles[tile].level += amount;
                    this.players[picked].cash -= amount * this.items[4].cost;
                    break;
                }
                this.cursorScreen.computeValue(this.players[picked]);
                return choice;
            }
            // This indexes into the freeCount tiles gathered above. Too little cash ends the
            // choice with action 0.
            int slot = this.randomUpTo(freeCount - 1);
            if (this.tiles[this.stageData[slot]].price > this.players[picked].cash) return choice;
            this.cursorScreen.buyCard(this.stageData[slot], this.players[picked]);
            choice.target = this.stageData[slot];
            choice.action = 2;
            while (this.players[picked].cash >= this.items[3].cost && this.tiles[this.stageData[slot]].level < this.tiles[this.stageData[slot]].capacity) {
                // The grade is the first of items 4 to 7 whose cost the cash covers, or 0 when
                // none does. The loop ends once the tile reaches capacity.
                int grade = 0;
                if (this.players[picked].cash >= this.items[4].cost) {
                    grade = 0;
                } else if (this.players[picked].cash >= this.items[5].cost) {
                    grade = 1;
                } else if (this.players[picked].cash >= this.items[6].cost) {
                    grade = 2;
                } else if (this.players[picked].cash >= this.items[7].cost) {
                    grade = 3;
                }
                this.tiles[this.stageData[slot]].upgrades[grade]++;
                this.tiles[this.stageData[slot]].level++;
            }
            // The bought tile gets the listed actor with the highest worth; on ties the earlier
            // entry wins.
            if (this.itemCount > 0) {
                int best = this.itemIds[0];
                for (int i = 0; i < this.itemCount; ++i) {
                    if (this.actors[this.itemIds[i]].worth <= this.actors[best].worth) continue;
                    best = this.itemIds[i];
                }
                this.cursorScreen.addSlot(best, this.players[picked]);
                this.cursorScreen.tryAssign(best, this.stageData[slot]);
                this.updateUnlockedList();
            }
            return choice;
        }
        return choice;
    }

    private void advanceIdle() {
        if (this.difficulty <= 2) {
            this.phase = 8;
            return;
        }
        this.textPanel.startEnding();
    }

    private void paintWindow(Graphics graphics) {
        this.textPanel.drawStatusPanel(graphics);
    }

    private void paintStatsPanel(Graphics graphics) {
        int lineCount;
        if (this.canContinue && this.redrawRequested) {
            if (this.frameIndex == 4) {
                this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
                lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            } else if (this.frameIndex == 3) {
                this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
                lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            } else if (this.bars[0].ticks % 6 == 0 && this.bars[0].ticks != 0 && this.bars[1].ticks % 6 == 0 && this.bars[1].ticks != 0 && this.bars[2].ticks % 6 == 0 && this.bars[2].ticks != 0 && this.bars[3].ticks % 6 == 0 && this.bars[3].ticks != 0) {
                this.textPanel.drawFrame9Patch(graphics, this.centerY - 50, 160, 116);
                lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            }
            // The flags are cleared even when no branch drew, so this state shows nothing until
            // both are set again.
            this.canContinue = false;
            this.redrawRequested = false;
        }
    }

    private void paintSelectPanel(Graphics graphics) {
        int lineCount;
        if (!this.canContinue) {
            return;
        }
        if (this.redrawRequested) {
            this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
            lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
            for (int line = 0; line < lineCount; ++line) {
                this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
            }
            this.textPanel.drawPageNav(graphics, true, 2);
            this.canContinue = false;
            this.redrawRequested = false;
        }
    }

    private void paintSelectWide(Graphics graphics) {
        int lineCount;
        if (!this.canContinue) {
            return;
        }
        if (this.redrawRequested) {
            this.textPanel.drawFrame9Patch(graphics, this.centerY - 50, 128, 116);
            lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
            for (int line = 0; line < lineCount; ++line) {
                this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
            }
            this.textPanel.drawPageNav(graphics, true, 2);
            this.canContinue = false;
            this.redrawRequested = false;
        }
    }

    private void paintConfirm(Graphics graphics) {
        if (this.canContinue && this.redrawRequested) {
            this.textPanel.drawFrame9Patch(graphics, this.centerY - 58, 128, 116);
            if (this.bonusFound && this.activeIndex >= 0) {
                int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, false, 0);
            } else {
                int lineCount = this.pageIndex != this.pageCount - 1 ? this.pageSize : ((this.itemCount2 % this.pageSize == 0) ? this.pageSize : (this.itemCount2 % this.pageSize));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.enemyFrames[this.pageIndex * this.pageSize + line], this.centerX, this.centerY - 12 - this.scrollOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            }
            this.redrawRequested = false;
            this.canContinue = false;
        }
    }

    private int rollBonus(int stage) {
        selection: {
            if (stage == 0) {
                this.bonusRolling = true;
                this.clock.year = this.date.year;
                this.clock.month = this.date.month;
                this.clock.day = this.date.day;
                this.clock.period = this.date.period;
                this.clock.month += 3;
                int matches = 0;
                // The success chance grows with the amount paid
                int chance = 10 + ((this.bonusAmount - 900) / 100 - 1) * 5;
                this.bonusFound = false;
                byte roll;
                if ((roll = (byte) this.randomUpTo(99)) < chance) {
                    this.bonusFound = true;
                }
                // This is paid whether or not the roll succeeds; comboCount keeps the running
                // total paid.
                this.players[0].cash -= this.bonusAmount;
                this.comboCount += this.bonusAmount;
            } else {
                this.bonusRolling = false;
                if (!this.bonusFound) break selection;
                int matches = 0;
                int[] candidates = new int[92];
                for (int i = 0; i < 92; ++i) {
                    candidates[i] = -1;
                }
                for (int i = 0; i < 92; ++i) {
                    if (this.actors[i].state != 101) continue;
                    candidates[matches] = i;
                    ++matches;
                }
                // No actor is in state 101, so the found flag is withdrawn and -1 signals that
                // nothing was drawn.
                if (matches == 0) {
                    this.bonusFound = false;
                    return -1;
                }
                return candidates[this.randomUpTo(matches - 1)];
            }
        }
        // Stage 0 returns zero, and so does a later stage with no bonus found. Zero is also a
        // valid actor index, so callers must check bonusFound rather than the result.
        return 0;
    }

    /**
     * rect holds x, y, width and height. The frame sits on bottomY, while list rows count from
     * rect[1]. mode 1 draws the four-row list; 0 and other values draw a plain header using
     * bossFrames 0 or 12.
     */
    private void drawPanel(Graphics graphics, int[] rect, int mode) {
        if (this.activeLane == 0) {
            Painter.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            Painter.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            Painter.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            Painter.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 3, 14606079);
        }
        if (mode == 1) {
            Painter.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            Painter.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            Painter.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            Painter.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 2, 14606079);
            Painter.drawRectOutline(graphics, rect[0] + 59, this.bottomY - (rect[3] - 1), rect[2] - 56, rect[3] + 1, 2311594);
            this.painter.drawBytes(graphics, this.bossFrames[9], this.leftX + 65, this.bottomY - rect[3] + 15, 6, 1);
            // Read as Graphics anchors, 10 is VCENTER | RIGHT and 6 is VCENTER | LEFT, so glyph 4
            // starts 2 pixels right of where glyph 3 ends. The label width is taken as 8 pixels
            // per byte.
            Painter.drawImageSafe(graphics, this.painter.glyphCache[3], this.leftX + 65 + this.bossFrames[9].length * 8 + 10 + this.painter.glyphCache[3].getWidth(), this.bottomY - rect[3] + 15, 10);
            Painter.drawImageSafe(graphics, this.painter.glyphCache[4], this.leftX + 65 + this.bossFrames[9].length * 8 + 10 + this.painter.glyphCache[3].getWidth() + 2, this.bottomY - rect[3] + 15, 6);
        } else {
            Painter.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            Painter.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            Painter.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            Painter.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 3, 14606079);
            this.painter.drawBytes(graphics, this.bossFrames[mode == 0 ? 0 : 12], this.leftX + 11, this.bottomY - rect[3] + 15, 6, 1);
            Painter.drawImageSafe(graphics, this.painter.glyphCache[3], this.leftX + 11 + this.bossFrames[mode == 0 ? 0 : 12].length * 8 + 10 + this.painter.glyphCache[3].getWidth(), this.bottomY - rect[3] + 15, 10);
            Painter.drawImageSafe(graphics, this.painter.glyphCache[4], this.leftX + 11 + this.bossFrames[mode == 0 ? 0 : 12].length * 8 + 10 + this.painter.glyphCache[3].getWidth() + 2, this.bottomY - rect[3] + 15, 6);
        }
        if (mode == 1) {
            for (int row = 0; row < 4; ++row) {
                // Rows are 29 pixels apart. columnIndex must be 0 to 3 to match the four bgFrames
                // rows drawn here.
                Painter.drawImageSafe(graphics, this.painter.glyphCache[121], rect[0] + 3, rect[1] + 28 + 9 + row * 29, 20);
                this.painter.drawBytes(graphics, this.bgFrames[row], this.leftX + 6 + this.painter.glyphCache[121].getWidth() / 2, rect[1] + 27 + this.painter.glyphCache[121].getHeight() / 2 + 9 + row * 29, 3, 0);
            }
            // Highlight the selected row
            Painter.drawImageSafe(graphics, this.painter.glyphCache[120], rect[0] + 1, rect[1] + 27 + this.columnIndex * 29 + 9, 0);
            this.painter.drawBytes(graphics, this.bgFrames[this.columnIndex], this.leftX + 6 + this.painter.glyphCache[121].getWidth() / 2, rect[1] + 27 + this.painter.glyphCache[121].getHeight() / 2 + this.columnIndex * 29 + 9, 3, 0);
            this.dialogShown = 1;
        }
    }

    private void paintStoredLayout(Graphics graphics) {
        if (!this.canContinue) {
            return;
        }
        if (this.redrawRequested) {
            int code;
            // Reduce to the leading digit
            for (code = this.noticeCode; code >= 10; code /= 10) {
            }
            this.bossFrames = this.loadByteTable(46);
            this.drawPanel(graphics, this.boxRect, code);
            this.textPanel.drawInventory(graphics);
            this.redrawRequested = false;
        }
        // canContinue is cleared even without a redraw, unlike most panels.
        this.canContinue = false;
    }

    /**
     * Builds two lists padded with -1: cardsA from shopCount and activeSkills from ownedCount.
     * Item 0 never enters activeSkills, so 24 slots suffice there, while cardsA can take all 25.
     */
    public final void initSkills() {
        int shopCount = 0;
        int ownedCount = 0;
        for (int i = 0; i < 25; ++i) {
            this.cardsA[i] = -1;
        }
        for (int i = 0; i < 24; ++i) {
            this.activeSkills[i] = -1;
        }
        for (int i = 0; i < 25; ++i) {
            // Items 4 to 7 always enter cardsA, and they enter activeSkills when tile 0 has that
            // grade, with i - 4 giving grades 0 to 3.
            if (i >= 4 && i <= 7) {
                this.cardsA[shopCount] = i;
                ++shopCount;
                if (this.tiles[0].upgrades[i - 4] == 0) continue;
                this.activeSkills[ownedCount] = i;
                ++ownedCount;
                continue;
            }
            if (this.items[i].stock == 0) {
                this.cardsA[shopCount] = i;
                ++shopCount;
                continue;
            }
            if (i != 0 && i < 25) {
                this.activeSkills[ownedCount] = i;
                ++ownedCount;
            }
            // Item 11 also stays in cardsA while its stock is under 99.
            if (i != 11 || this.items[i].stock >= 99) continue;
            this.cardsA[shopCount] = i;
            ++shopCount;
        }
    }
}
