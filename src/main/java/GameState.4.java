import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {
    public String caption;
    public boolean busy = false;
    public int textHalfHeight = 0;
    public boolean showResult = false;
    public boolean finished = false;
    public boolean hidden = false;
    public int selectedIndex = -1;
    public String statusText = null;
    public Image picture;
    public boolean loaded = false;
    public boolean running = false;
    public int lineCount;
    public int pageCount;
    public int linesPerPage;
    public int currentPage;
    public String quantityString = null;
    public String valueString = null;
    public String deltaString = null;
    public String totalString = null;
    public byte[] namePart = null;
    public byte[] composedText = null;
    public byte[] extraPart = null;
    public byte[][] softKeyLabels = null;
    public byte[][] wrappedLines = null;
    public byte[][] tabLabels = null;
    public byte[][] goodsNames = null;
    public byte[][] unitNames = null;
    public byte[][] phrases = null;
    public byte[] spacePart = null;
    public byte[] labelPart = null;
    public byte[] separatorPart = null;
    public byte[] captionPart = null;
    public byte[] quantityPart = null;
    public byte[] unitPart = null;
    public byte[] secondSeparatorPart = null;
    public byte[] priceLabelPart = null;
    public byte[] valuePart = null;
    public byte[] tailPart = null;
    public byte[] suffixPart = null;
    public byte[] notePart = null;
    public byte[] footerPart = null;
    public byte[] closingPart = null;
    public byte state = 1;
    public int tradeMode;
    public boolean testMode;
    public boolean soundEnabled;
    public int raceView = -1;
    public int areaWidth;
    public int areaHeight;
    public int areaLeft;
    public int tabTextY;
    public int centerX;
    public int centerY;
    public int anchorX;
    public int anchorY;
    public boolean repaintNeeded = true;
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int areaTop;
    public int rightEdge;
    public boolean redraw = false;
    public Image backBuffer;
    public Graphics backGraphics;
    public int currentTab;
    public int priceIndex;
    public int quantity;
    /**
     * items[0] carries the player's rating and money.
     */
    public Item[] items = new Item[10];
    /**
     * cards[i] belongs to tab i+1. Tab 0 uses stock.
     */
    public Card[] cards = new Card[3];
    /**
     * One entry per tab. The race also uses each entry as a racer's position.
     */
    public LevelParams[] levelParams = new LevelParams[4];
    public Panel frame;
    public Trader trader;
    public Stock stock;
    /**
     * soldAmounts and bonusPercents are indexed by tab, 0 to 3.
     */
    public int[] soldAmounts = new int[4];
    public int[] bonusPercents = new int[4];
    public boolean showSteam;
    public int dealState;
    public int totalEarned;
    public int cargo;
    public int ratingTotal;
    public Painter painter;

    /**
     * With true, the wrapped lines are dropped and the soft key labels are kept. With false, the
     * reverse. Callers that draw softKeyLabels after clearing must pass true.
     */
    public final void clearTextBuffers(boolean dropWrapped) {
        namePart = null;
        quantityString = null;
        valueString = null;
        deltaString = null;
        totalString = null;
        extraPart = null;
        spacePart = null;
        labelPart = null;
        separatorPart = null;
        captionPart = null;
        quantityPart = null;
        unitPart = null;
        secondSeparatorPart = null;
        priceLabelPart = null;
        valuePart = null;
        tailPart = null;
        suffixPart = null;
        notePart = null;
        footerPart = null;
        closingPart = null;
        composedText = null;
        if (dropWrapped) {
            wrappedLines = null;
            return;
        }
        softKeyLabels = null;
    }

    private void paintTabScreen(Graphics graphics) {
        if (repaintNeeded && redraw) {
            drawTabs(graphics, currentTab, -1);
            drawHeader(graphics, true);
            drawSoftKey(graphics, 2, areaWidth - 4, areaHeight - 4, 40, 1);
            repaintNeeded = false;
            redraw = false;
        }
    }

    // highlighted == -1 draws the whole box with every tab; otherwise only that tab is redrawn
    private void drawTabs(Graphics graphics, int kind, int highlighted) {
        if (highlighted == -1) {
            Painter.fillRect(graphics, areaLeft, areaTop + 12, areaWidth, areaHeight - 12, 14606079);
            Painter.fillRect(graphics, areaLeft + 1, areaTop + 1 + 12, areaWidth - 2, areaHeight - 14, 2311594);
            Painter.fillRect(graphics, areaLeft + 2, areaTop + 2 + 12, areaWidth - 4, areaHeight - 16, 10402559);
            Painter.drawRect(graphics, areaLeft + 3, areaTop + 3 + 12, areaWidth - 6, areaHeight - 18, 14606079);
            for (int tab = 0; tab < 4; tab++) {
                graphics.setClip(areaLeft + 3 + tab * 41, areaTop, 41, 14);
                // Anchor 20 is TOP|LEFT. Each tab is 41 px wide and clipped, so only its own slice
                // of the strip shows.
                Painter.drawImage(graphics, painter.images[119], areaLeft + 3 + tab * 41, areaTop, 20);
                switch (kind) {
                    case 0:
                        painter.drawLine(graphics, goodsNames[0], areaLeft + 32, tabTextY + 3, 17, 0);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        painter.drawLine(graphics, tabLabels[tab], areaLeft + 25 + tab * 41, tabTextY + 3, 17, 0);
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Kind 0 has a single wide tab, so only the first pass of the loop runs.
                if (kind == 0) {
                    break;
                }
            }
        }
        if (highlighted >= 0) {
            if (kind == 0) {
                graphics.setClip(areaLeft + 3, areaTop, 57, 14);
                Painter.drawImage(graphics, painter.images[122], areaLeft + 3, areaTop, 20);
            } else {
                graphics.setClip(areaLeft + 3 + highlighted * 41, areaTop + 1, 44, 13);
                // images[119] holds the plain tab in its first 41 columns and the highlighted look
                // after them. Shifting the image left by 41 shows the second part inside this
                // clip.
                Painter.drawImage(graphics, painter.images[119], areaLeft + 3 + highlighted * 41 - 41, areaTop, 20);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            switch (kind) {
                case 0:
                    painter.drawLine(graphics, goodsNames[0], areaLeft + 32, tabTextY + 3, 17, 0);
                    return;
                case 1:
                case 2:
                case 3:
                    painter.drawLine(graphics, tabLabels[highlighted], areaLeft + 25 + highlighted * 41, tabTextY + 3, 17, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public final void loadText(int index, String suffix, int entry) {
        // The path is "/txt/" + index + suffix + ".mgd". Example: index 3, suffix "_a" gives
        // "/txt/3_a.mgd". The file is closed right after the one entry is read.
        painter.open(new StringBuffer("/txt/").append(index).append(suffix).append(".mgd").toString());
        painter.readEntry(entry, 0);
        painter.close();
    }

    private void paintTradeScreen(Graphics graphics) {
        // repaintNeeded is cleared at the end even when redraw is false, so nothing repaints until
        // both are set again.
        if (!repaintNeeded) {
            return;
        }
        if (redraw) {
            Painter.drawImage(graphics, backBuffer, 0, 0, 20);
            int[] origin = {anchorX - 58, anchorY - 27};
            switch (tradeMode) {
                case 0:
                    {
                        int price = levelParams[currentTab].prices[priceIndex] * (100 + bonusPercents[currentTab]) / 100;
                        // Wide areas (156 px or more) use the 182x142 frame, and only they get the
                        // message and soft keys. Narrow ones get the 154x128 frame.
                        if (areaWidth >= 156) {
                            frame.drawFrame(graphics, centerY - 71, 182, 142);
                            origin[0] = anchorX - 75;
                            origin[1] = anchorY - 27;
                        } else {
                            frame.drawFrame(graphics, centerY - 50, 154, 128);
                        }
                        if (areaWidth >= 156) {
                            if (quantity != 0 && dealState != 0) {
                                if (currentTab == 0) {
                                    namePart = goodsNames[0];
                                    spacePart = " ".getBytes();
                                    labelPart = getText(59);
                                    separatorPart = ";".getBytes();
                                    captionPart = phrases[7];
                                    quantityString = new StringBuffer().append(quantity).append(" ").toString();
                                    quantityPart = quantityString.getBytes();
                                    unitPart = unitNames[1];
                                    secondSeparatorPart = ";".getBytes();
                                    priceLabelPart = phrases[3];
                                    if (price > 0) {
                                        valueString = new StringBuffer().append(price).toString();
                                    } else {
                                        valueString = new StringBuffer().append(price).toString();
                                    }
                                    valuePart = valueString.getBytes();
                                    // join all parts into one message
                                    composedText = new byte[namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length
                                            + unitPart.length + secondSeparatorPart.length + priceLabelPart.length + valuePart.length];
                                    System.arraycopy(namePart, 0, composedText, 0, namePart.length);
                                    System.arraycopy(spacePart, 0, composedText, namePart.length, spacePart.length);
                                    System.arraycopy(labelPart, 0, composedText, namePart.length + spacePart.length, labelPart.length);
                                    System.arraycopy(separatorPart, 0, composedText, namePart.length + spacePart.length + labelPart.length, separatorPart.length);
                                    System.arraycopy(captionPart, 0, composedText, namePart.length + spacePart.length + labelPart.length + separatorPart.length, captionPart.length);
                                    System.arraycopy(quantityPart, 0, composedText, namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length,
                                            quantityPart.length);
                                    System.arraycopy(unitPart, 0, composedText,
                                            namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length, unitPart.length);
                                    System.arraycopy(secondSeparatorPart, 0, composedText,
                                            namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length,
                                            secondSeparatorPart.length);
                                    System.arraycopy(priceLabelPart, 0, composedText,
                                            namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length
                                            + secondSeparatorPart.length, priceLabelPart.length);
                                    System.arraycopy(valuePart, 0, composedText,
                                            namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length
                                            + secondSeparatorPart.length + priceLabelPart.length, valuePart.length);
                                    frame.setup(false, 130, 78, 0);
                                    textHalfHeight = linesPerPage * 12 / 2;
                                    // Lines on this page: full pages show linesPerPage, the last
                                    // page shows the remainder, or a full page when the count
                                    // divides evenly. Example: 7 lines at 3 per page gives 3, 3,
                                    // 1. linesPerPage must not be 0 on the last page, or the
                                    // modulo throws ArithmeticException.
                                    for (int line = 0; line < (currentPage != pageCount - 1 ? linesPerPage : lineCount % linesPerPage == 0 ? linesPerPage : lineCount % linesPerPage); line++) {
                                        painter.drawLine(graphics, wrappedLines[currentPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                                    }
                                    clearTextBuffers(true);
                                    // The soft keys sit 21 px inside the 182x142 frame: centerX
                                    // plus or minus 70 and centerY + 50. Anchors 36 and 40 are
                                    // BOTTOM|LEFT and BOTTOM|RIGHT.
                                    painter.drawLine(graphics, softKeyLabels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                                    painter.drawLine(graphics, softKeyLabels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                                    break;
                                }
                                namePart = goodsNames[currentTab];
                                spacePart = " ".getBytes();
                                labelPart = getText(59);
                                separatorPart = ";".getBytes();
                                captionPart = phrases[7];
                                quantityString = new StringBuffer().append(quantity).append(" ").toString();
                                quantityPart = quantityString.getBytes();
                                unitPart = unitNames[3];
                                secondSeparatorPart = ";".getBytes();
                                priceLabelPart = phrases[3];
                                if (price > 0) {
                                    // Tabs 1 to 3 show a positive price with a trailing "0", which
                                    // is the price times ten, matching the *10 in the payout.
                                    // Example: 45 shows as "450". Tab 0 shows the plain value.
                                    valueString = new StringBuffer().append(price).append("0").toString();
                                } else {
                                    valueString = new StringBuffer().append(price).toString();
                                }
                                valuePart = valueString.getBytes();
                                composedText = new byte[namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length
                                        + secondSeparatorPart.length + priceLabelPart.length + valuePart.length];
                                System.arraycopy(namePart, 0, composedText, 0, namePart.length);
                                System.arraycopy(spacePart, 0, composedText, namePart.length, spacePart.length);
                                System.arraycopy(labelPart, 0, composedText, namePart.length + spacePart.length, labelPart.length);
                                System.arraycopy(separatorPart, 0, composedText, namePart.length + spacePart.length + labelPart.length, separatorPart.length);
                                System.arraycopy(captionPart, 0, composedText, namePart.length + spacePart.length + labelPart.length + separatorPart.length, captionPart.length);
                                System.arraycopy(quantityPart, 0, composedText, namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length,
                                        quantityPart.length);
                                System.arraycopy(unitPart, 0, composedText,
                                        namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length, unitPart.length);
                                System.arraycopy(secondSeparatorPart, 0, composedText,
                                        namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length,
                                        secondSeparatorPart.length);
                                System.arraycopy(priceLabelPart, 0, composedText,
                                        namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length
                                        + secondSeparatorPart.length, priceLabelPart.length);
                                System.arraycopy(valuePart, 0, composedText,
                                        namePart.length + spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length
                                        + secondSeparatorPart.length + priceLabelPart.length, valuePart.length);
                                frame.setup(false, 130, 78, 0);
                                textHalfHeight = linesPerPage * 12 / 2;
                                for (int line = 0; line < (currentPage != pageCount - 1 ? linesPerPage : lineCount % linesPerPage == 0 ? linesPerPage : lineCount % linesPerPage); line++) {
                                    painter.drawLine(graphics, wrappedLines[currentPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                                }
                                clearTextBuffers(true);
                                painter.drawLine(graphics, softKeyLabels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                                painter.drawLine(graphics, softKeyLabels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                                break;
                            }
                            // With no quantity or no deal, a fixed text is used in place of the
                            // composed one.
                            composedText = getText(60);
                            frame.setup(false, 130, 78, 0);
                            textHalfHeight = linesPerPage * 12 / 2;
                            for (int line = 0; line < (currentPage != pageCount - 1 ? linesPerPage : lineCount % linesPerPage == 0 ? linesPerPage : lineCount % linesPerPage); line++) {
                                painter.drawLine(graphics, wrappedLines[currentPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                            }
                            clearTextBuffers(true);
                            painter.drawLine(graphics, softKeyLabels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                            painter.drawLine(graphics, softKeyLabels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                        }
                        break;
                    }
                case 1:
                    {
                        int priceSlot;
                        if (currentTab == 0) {
                            priceSlot = 0;
                        } else {
                            // Tabs 1 to 3 map to cards[0..2], and every two card levels share one
                            // price slot. Example: level 5 gives slot 2.
                            priceSlot = cards[currentTab - 1].level / 2;
                        }
                        if (dealState == 0) {
                            soldAmounts[currentTab] = 0;
                        } else {
                            soldAmounts[currentTab] = quantity;
                        }
                        int surplus = soldAmounts[currentTab] - levelParams[currentTab].demand;
                        int spare = 0;
                        if (currentTab != 0) {
                            // Integer division truncates toward zero, so on tabs 1 to 3 a
                            // shortfall of up to 9 still gives surplus 0 and a base score of 1.
                            // Example: sold 15, demand 30 gives -15/10 = -1, so -10.
                            surplus /= 10;
                        }
                        int baseScore;
                        // Base score by surplus: 4 or more gives 4, 2 to 3 gives 2, 0 to 1 gives
                        // surplus+1, -1 to -2 gives -10, below that -15.
                        if (surplus >= 4) {
                            baseScore = 4;
                        } else if (surplus >= 2) {
                            baseScore = 2;
                        } else if (surplus >= 0) {
                            baseScore = surplus + 1;
                        } else if (surplus >= -2) {
                            baseScore = -10;
                        } else {
                            baseScore = -15;
                        }
                        int ratingChange;
                        if (soldAmounts[currentTab] != 0) {
                            char quality = gradeOf(levelParams[currentTab].quality);
                            int gradeDiff;
                            if (currentTab == 0) {
                                gradeDiff = quality - gradeOf(stock.getQuality());
                            } else {
                                gradeDiff = quality - gradeOf(Trader.qualityOf(cards[currentTab - 1]));
                            }
                            // A non-negative grade gap adds 2 per step and a negative one costs 5
                            // per step. The chars subtract as ints.
                            if (gradeDiff >= 0) {
                                ratingChange = baseScore + 2 * gradeDiff;
                            } else {
                                ratingChange = baseScore + 5 * gradeDiff;
                            }
                        } else {
                            // Selling nothing costs the full 30, the same floor that line 365
                            // applies to all results.
                            ratingChange = -30;
                        }
                        if (currentTab != 0) {
                            // The purchase or money credit depends only on the amount sold, so it
                            // runs before the rating is clamped.
                            trader.buy(soldAmounts[currentTab], cards[currentTab - 1]);
                        } else {
                            stock.addMoney(90 * soldAmounts[currentTab]);
                            cargo -= soldAmounts[currentTab];
                        }
                        if (ratingChange < -30) {
                            ratingChange = -30;
                        }
                        // Uses the bonus before it is updated below, so a deal is paid at the rate
                        // that was quoted. Example: 3 sold, price 45, bonus 2 gives 45*102/100 =
                        // 45, then 3*45*10 = 1350.
                        int earnings = soldAmounts[currentTab] * (levelParams[currentTab].prices[priceSlot] * (100 + bonusPercents[currentTab]) / 100) * 10;
                        // A negative bonus is reset first, so a good deal after a penalty gives 2,
                        // not -3.
                        if (bonusPercents[currentTab] < 0) {
                            bonusPercents[currentTab] = 0;
                        }
                        // Bonus rule: a non-negative result adds 2, a small loss sets -5, a loss
                        // of 20 or more sets -10. Tab 0 always ends at 0.
                        if (ratingChange >= 0) {
                            bonusPercents[currentTab] += 2;
                        } else if (ratingChange > -20) {
                            bonusPercents[currentTab] = -5;
                        } else {
                            bonusPercents[currentTab] = -10;
                        }
                        if (currentTab == 0) {
                            bonusPercents[0] = 0;
                        }
                        if (ratingChange >= 0) {
                            levelParams[currentTab].satisfied = true;
                        } else if (-ratingChange >= items[0].rating) {
                            ratingChange = -items[0].rating;
                        }
                        items[0].rating += ratingChange;
                        items[0].money += earnings;
                        totalEarned += earnings;
                        drawStatus(backGraphics);
                        // The cap at 2000 is applied after the add and after the status drawn just
                        // above.
                        if (items[0].rating > 2000) {
                            items[0].rating = 2000;
                        }
                        // The streak grows only on a non-negative result while the rating is above
                        // 0. Otherwise it resets.
                        if (ratingChange >= 0 && items[0].rating != 0) {
                            levelParams[currentTab].streak++;
                        } else {
                            levelParams[currentTab].streak = 0;
                        }
                        ratingTotal += ratingChange;
                        if (showResult) {
                            drawStatus(graphics);
                            drawStats(backGraphics);
                            graphics.setColor(0);
                            if (areaWidth >= 156) {}
                            frame.drawFrame(graphics, centerY - 71, 182, 142);
                            spacePart = phrases[4];
                            if (earnings > 0) {
                                valueString = new StringBuffer().append(earnings).append(";;").toString();
                            } else {
                                valueString = new StringBuffer().append(earnings).append(";;").toString();
                            }
                            labelPart = valueString.getBytes();
                            separatorPart = phrases[9];
                            GameState target;
                            String text;
                            // The rating delta is " 0;" for zero, " N" when positive and " -N "
                            // when negative.
                            if (ratingChange == 0) {
                                target = this;
                                text = " 0;";
                            } else {
                                target = this;
                                text = ratingChange > 0 ? new StringBuffer(" ").append(ratingChange).toString()
                                        : new StringBuffer(" -").append(ratingChange > 0 ? ratingChange : -ratingChange).append(" ").toString();
                            }
                            target.deltaString = text;
                            captionPart = deltaString.getBytes();
                            quantityPart = "".getBytes();
                            unitPart = ";;".getBytes();
                            secondSeparatorPart = phrases[10];
                            totalString = new StringBuffer(" ").append(items[0].rating).toString();
                            priceLabelPart = totalString.getBytes();
                            composedText = new byte[spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length + secondSeparatorPart.length
                                    + priceLabelPart.length];
                            System.arraycopy(spacePart, 0, composedText, 0, spacePart.length);
                            System.arraycopy(labelPart, 0, composedText, spacePart.length, labelPart.length);
                            System.arraycopy(separatorPart, 0, composedText, spacePart.length + labelPart.length, separatorPart.length);
                            System.arraycopy(captionPart, 0, composedText, spacePart.length + labelPart.length + separatorPart.length, captionPart.length);
                            System.arraycopy(quantityPart, 0, composedText, spacePart.length + labelPart.length + separatorPart.length + captionPart.length, quantityPart.length);
                            System.arraycopy(unitPart, 0, composedText, spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length, unitPart.length);
                            System.arraycopy(secondSeparatorPart, 0, composedText, spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length,
                                    secondSeparatorPart.length);
                            System.arraycopy(priceLabelPart, 0, composedText,
                                    spacePart.length + labelPart.length + separatorPart.length + captionPart.length + quantityPart.length + unitPart.length + secondSeparatorPart.length,
                                    priceLabelPart.length);
                            currentPage = 0;
                            // The ';' and ";;" pieces joined into composedText use the character
                            // registered here before wrapping.
                            painter.setSeparator(';');
                            wrappedLines = painter.wrapText(composedText, 144, 124, painter.fonts[0], painter.fontSizes[0], 2);
                            lineCount = wrappedLines.length;
                            // One page holds every wrapped line, so the result always fits a
                            // single page.
                            linesPerPage = lineCount;
                            textHalfHeight = linesPerPage * 12 / 2;
                            pageCount = painter.countPages(linesPerPage);
                            for (int line = 0; line < (currentPage != pageCount - 1 ? linesPerPage : lineCount % linesPerPage == 0 ? linesPerPage : lineCount % linesPerPage); line++) {
                                painter.drawLine(graphics, wrappedLines[currentPage * linesPerPage + line], centerX - 91 + 21, centerY - 71 + 21 + line * 12, 20, 0);
                            }
                            clearTextBuffers(true);
                            drawSoftKey(graphics, 2, centerX, centerY + 71 - 21, 33, 1);
                            showResult = false;
                        }
                        if (testMode) {
                            // In test mode the rating is reset to 990 after every deal, after the
                            // streak and total are already counted.
                            items[0].rating = 990;
                        }
                        break;
                    }
                default:
                    break;
            }
            redraw = false;
        }
        repaintNeeded = false;
    }

    private void paintMessage(Graphics graphics) {
        if (repaintNeeded && redraw) {
            Painter.drawImage(graphics, backBuffer, 0, 0, 20);
            if (currentTab == 4) {
                frame.drawFrame(graphics, centerY - 71, 182, 142);
                for (int line = 0; line < (currentPage != pageCount - 1 ? linesPerPage : lineCount % linesPerPage == 0 ? linesPerPage : lineCount % linesPerPage); line++) {
                    // The block is centred on centerY, raised 12 px: textHalfHeight is half of
                    // linesPerPage*12.
                    painter.drawLine(graphics, wrappedLines[currentPage * linesPerPage + line], centerX, centerY - 12 - textHalfHeight + line * 12, 17, 0);
                }
                if (pageCount > 1) {
                    // Page indicator such as "2/3", shown only when there is more than one page.
                    painter.drawString(graphics, new StringBuffer().append(currentPage + 1).append("/").append(pageCount).toString(), centerX, centerY + 42, 33,
                            0, 0);
                }
                // Only one arrow shows: the next-page arrow while pages remain, otherwise the
                // previous-page arrow from a later page.
                if (currentPage + 1 < pageCount) {
                    Painter.drawImage(graphics, painter.images[4], centerX + 17, centerY + 43, 36);
                } else if (currentPage > 0) {
                    Painter.drawImage(graphics, painter.images[3], centerX - 17, centerY + 43, 40);
                }
                drawSoftKey(graphics, 2, centerX, centerY + 59, 33, 1);
            }
            redraw = false;
            repaintNeeded = false;
        }
    }

    private void paintRace(Graphics graphics) {
        // View 0 redraws all tracks into the back buffer and blits it. Other views restore only
        // the 85-px band around the racers.
        if (raceView == 0) {
            for (int track = 0; track < 3; track++) {
                drawTrack(backGraphics, track);
            }
            graphics.drawImage(backBuffer, 0, 0, 20);
            drawStatus(graphics);
            if (soundEnabled) {
                playSound(8, false);
            }
            if (showSteam) {
                Painter.drawLabel(graphics, "steam", areaLeft + 10, areaTop + 2, 20);
            }
        } else {
            restoreBackground(graphics, offsetX, this.levelParams[0].y - 45, areaWidth, 85);
        }
        // width and height of each animation frame, two frames per racer
        byte[][] frameSizes = {{40, 31}, {41, 21}, {41, 31}, {46, 21}, {46, 32}, {46, 21}, {35, 35}, {46, 21}};
        // levelParams doubles as the four racers. Even racers crawl 1 px per frame until x reaches
        // offsetX+38, odd ones until offsetX+102, then move 6 px per frame using frame 1.
        for (int racer = 0; racer < 4; racer++) {
            int column = racer % 2;
            int frame = 1;
            if (column == 0) {
                if (this.levelParams[racer].x < 38 + offsetX) {
                    this.levelParams[racer].x++;
                    frame = 0;
                } else {
                    this.levelParams[racer].x += 6;
                }
            } else if (this.levelParams[racer].x < 102 + offsetX) {
                this.levelParams[racer].x++;
                frame = 0;
            } else {
                this.levelParams[racer].x += 6;
            }
            if (this.levelParams[racer].visible) {
                // Clips to this racer's frame size, from frameSizes[racer*2+frame], centred on x
                // with the bottom at y.
                graphics.setClip(this.levelParams[racer].x - (byte) (frameSizes[racer * 2 + frame][0] / 2), this.levelParams[racer].y - frameSizes[racer * 2 + frame][1],
                        frameSizes[racer * 2 + frame][0], frameSizes[racer * 2 + frame][1]);
                // Racers 0 and 1 share images 113 and 114, racers 2 and 3 share 115 and 116. Odd
                // racers shift left by the even racer's width to show the second sprite in the
                // shared image.
                Painter.drawImage(graphics, painter.images[113 + (racer <= 1 ? 0 : 2) + (frame == 0 ? 0 : 1)],
                        this.levelParams[racer].x - (byte) (frameSizes[racer * 2 + frame][0] / 2)
                        - (racer % 2 == 1 ? frameSizes[racer * 2 + frame - 2][0] : (byte) 0), this.levelParams[racer].y, 36);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            if (this.levelParams[racer].visible) {
                Painter.drawImage(graphics, painter.images[117], this.levelParams[racer].x - 35, this.levelParams[racer].y + 1, 36);
            }
            if (this.levelParams[racer].visible) {
                graphics.setClip(this.levelParams[racer].x + 13, this.levelParams[racer].y - 41, 16, 19);
                // images[118] holds two 16-px icons. The unsatisfied one is picked by shifting the
                // image 16 px left inside the 16-px clip.
                Painter.drawImage(graphics, painter.images[118], this.levelParams[racer].x + 13 - (this.levelParams[racer].satisfied ? 0 : 16), this.levelParams[racer].y - 22, 36);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // On screens wider than 176 px, the margins beside the race band are boxed in white.
        if (screenWidth > 176) {
            Painter.drawRect(graphics, 0, this.levelParams[0].y - 35, offsetX, 56, 16777215);
            Painter.drawRect(graphics, rightEdge, this.levelParams[0].y - 35, screenWidth - rightEdge, 56, 16777215);
        }
        // The race ends once racer 0 is 35 px past the right edge of the area.
        if (this.levelParams[0].x >= areaWidth + 35 + offsetX) {
            state = 18;
            enterState(true, 0);
            redraw = true;
            return;
        }
    }
}
