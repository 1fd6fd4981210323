import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

// 逻辑状态机：处理输入并推进游戏流程。
public final class GameState extends Canvas implements Runnable {
    public String message;
    public boolean busy = false;
    public boolean stepConfirmed = false;
    public boolean menuLocked = false;
    public int tradeFee;
    public boolean paused = false;
    public boolean redrawShopּcaler = false;
    public boolean fightCall = false;
    /**
     * Sound id waiting in the single request slot; 99 until the first request.
     */
    public int midiFree = 99;
    /**
     * Id of the last registered sound, or -1 when none; used to skip a repeated looping request.
     */
    public int lastSoundId = -1;
    public String pendingText = null;
    public boolean confirmMode = false;
    public int pageCount;
    public int pageIndex;
    public String caption = null;
    public byte[] spriteData = null;
    public byte[] paletteData = null;
    public byte[][] frameTable = null;
    public byte[][] layerTable = null;
    public byte[][] supplyTable = null;
    public byte[][] logTable = null;
    public byte[][] statusTable = null;
    public byte[][] detailTable = null;
    public byte[][] portraitTable = null;
    public byte[][] backgroundTable = null;
    public byte[][] effectTable = null;
    public byte[][] iconTable = null;
    public byte[][] textTable = null;
    public byte[][] overlayTable = null;
    /**
     * Current screen, which keyPressed dispatches on.
     */
    public byte state = 1;
    /**
     * Target state for screen 59, applied when that screen is confirmed.
     */
    public byte nextState;
    public int subStep;
    public int cMenu;
    public int hintStep;
    public int briefingStep;
    public boolean playEffects;
    public int soundVolume;
    public int textResourceId;
    /**
     * Set to -1 after an item use. Keys in state 8 stay blocked while subStep is 1 until it
     * exceeds 1.
     */
    public int specialTimer = -1;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public int roundPhase;
    /**
     * Starts true, so states that check it ignore keys until it is first cleared.
     */
    public boolean processing = true;
    public boolean pendingHint;
    public boolean fromMenu;
    public GameMidlet midlet;
    public boolean repaintNeeded = false;
    public int menuCode;
    public int menuCursor;
    public int savedCursor;
    public int section;
    public int subCursor;
    public int amount;
    public int ownedCount;
    /**
     * Card arrays have 92 entries, and state 47 sizes its free-card list to match.
     */
    public int[] cardIds = new int[92];
    public Card[] cards = new Card[92];
    public Owner[] owners = new Owner[10];
    public Unit[] currPlayers = new Unit[3];
    public Bullet[] bPath = new Bullet[7];
    public Depot[] depots = new Depot[4];
    /**
     * 61 tiles, indices 0 to 60. The map menus wrap at these bounds, and owning 61 properties
     * means owning them all.
     */
    public Tile[] tiles = new Tile[61];
    public Boss[] main_prit_bosses = new Boss[6];
    public Item[] items = new Item[25];
    public MenuManager textLabel;
    public Ledger ledger;
    public Placement placer;
    public Storage storage;
    public BattleEngine battlePrit;
    public PartyManager playersMgr;
    public Market market;
    public Stock stock;
    public SoundPlayer mphone = new SoundPlayer();
    public int[] depotLoads = new int[4];
    public int loanAmount;
    public boolean loanTaken;
    public boolean repairPending;
    public boolean keyHeld;
    public boolean showCenterMsg;
    public boolean confirmStep;
    public boolean goalReached;
    public boolean partyKeyHeld;
    public boolean hintShown = true;
    public int transferLimit;
    public int[] allocation = new int[3];
    public int[] delta_Player = new int[3];
    /**
     * Item index lists, ended by -1 or by their full length.
     */
    public int[] buyList = new int[25];
    public int[] sellList = new int[24];
    public int turnTotal;
    public int turnIncome;
    public int turnExpense;
    public int repairCard;
    public int currDay;
    public int tutorialMode;
    public int logScroll;
    /**
     * x, y, width and height of a highlight box.
     */
    public int[] highlightRect = new int[4];
    public int tileMode;
    public int currentTile;
    public ResourceLoader painter;
    public int[] stockPlan = new int[4];
    /**
     * Investment step sizes indexed by tier 0 to 7, one array per unit slot 0 to 2.
     */
    public int[] investStepsA = {2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000};
    public int[] investStepsB = {3000, 1000, 3000, 1000, 3000, 1000, 3000, 1000};
    public int[] investStepsC = {4000, 1000, 4000, 1000, 4000, 1000, 4000, 1000};
    public byte[] tileGroups;

    /**
     * Each state handles keys its own way. States 8, 13, 14, 16, 23, 25, 42 to 52, 61 and 62 do
     * not check processing. Key codes 35, 42 and 48 to 57 are the Canvas KEY_POUND, KEY_STAR and
     * KEY_NUM0 to KEY_NUM9.
     */
    public final void keyPressed(int keyCode) {
        dispatch: switch (state) {
            case 2:
            case 3:
                // States that check processing drop keys while it is set and set it after handling
                // one. Each key is therefore acted on once until the flag is cleared again.
                if (processing) {
                    return;
                }
                textLabel.keyStory(keyCode);
                processing = true;
                return;
            case 5:
                if (processing) {
                    return;
                }
                textLabel.keyIntro(keyCode);
                processing = true;
                return;
            case 6:
                if (processing) {
                    return;
                }
                textLabel.keyTutorial(keyCode);
                processing = true;
                return;
            case 7:
                if (processing) {
                    return;
                }
                textLabel.keyGuide(keyCode);
                processing = true;
                return;
            case 8:
                // Keys are ignored while subStep is 0, and while subStep is 1 until specialTimer
                // exceeds 1.
                if (subStep != 0 && (subStep != 1 || specialTimer > 1)) {
                    switch (keyCode) {
                        case -7:
                            // This opens pause state 60 with confirmMode set; resuming there
                            // clears it. Sound stops unless playEffects is set.
                            state = 60;
                            confirmMode = true;
                            cMenu = 0;
                            if (!playEffects) {
                                cancelRequest();
                            }
                            refreshScreen(true, 0);
                            processing = true;
                            break;
                        case -6:
                            cMenu = 0;
                            state = 9;
                            if (!playEffects) {
                                cancelRequest();
                            }
                            refreshScreen(true, 0);
                            break;
                        case -5:
                            // This uses one items[11], sets subStep to 1 and resets specialTimer
                            // to -1, which blocks keys in this state until the timer passes 1.
                            // showCenterMsg stops a second use while its message is up.
                            if (items[11].count > 0 && !showCenterMsg) {
                                items[11].count--;
                                showCenterMsg = true;
                                subStep = 1;
                                specialTimer = -1;
                            }
                            break;
                        case -4:
                            textLabel.enterGame();
                            break;
                        case -3:
                            textLabel.openMainMenu();
                            break;
                        case -2:
                            textLabel.enterShop();
                            break;
                        case -1:
                            textLabel.openSettings();
                            break;
                        case 48:
                            // With KEY_NUM0 (48), a hintStep of 1 moves to 2 before activateAll,
                            // so the tutorial check below sees the new value.
                            if (hintStep == 1) {
                                hintStep = 2;
                            }
                            if (playersMgr.activateAll()) {
                                if (playEffects) {
                                    requestScreen(6, false);
                                }
                                if (tutorialMode == 1 && hintStep == 2) {
                                    nextState = 8;
                                }
                            }
                            break;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                            {
                                partyKeyHeld = true;
                                // KEY_NUM1 to KEY_NUM6 (49 to 54) select member 0 to 5, matching
                                // the six entries of main_prit_bosses.
                                int member = keyCode - 49;
                                if (playersMgr.activate(member)) {
                                    if (playEffects) {
                                        requestScreen(5, false);
                                    }
                                    battlePrit.launch(main_prit_bosses[member]);
                                }
                                break;
                            }
                        case 55:
                        case 56:
                        case 57:
                            {
                                // KEY_NUM7 to KEY_NUM9 (55 to 57) select unit 0 to 2 in
                                // currPlayers.
                                int unit = keyCode - 55;
                                if (currPlayers[unit].isDefeat) {
                                    // Only a unit with isDefeat set acts. It takes the first of
                                    // the seven targets that is alive, not yet blocked for this
                                    // unit, and has a positive Calc.evaluate result. The break
                                    // limits this to one target per key press, and setting
                                    // showBlock stops the same target being taken again.
                                    for (int target = 0; target < 7; target++) {
                                        int gain;
                                        if (!bPath[target].showBlock[unit] && bPath[target].isAlive && (gain = Calc.evaluate(bPath[target], currDay, currPlayers[unit])) > 0) {
                                            delta_Player[unit] = gain;
                                            bPath[target].showBlock[unit] = true;
                                            currPlayers[unit].showPlayer = 1;
                                            busy = true;
                                            if (playEffects) {
                                                requestScreen(7, false);
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    processing = true;
                    return;
                }
                return;
            case 9:
                if (processing) {
                    return;
                }
                if (!menuLocked) {
                    // The cursor stays frozen while a confirm prompt is up. cMenu therefore still
                    // holds the entry (4 or 5) that opened the prompt, and that value decides
                    // below between a new game and quitting.
                    if (!confirmMode) {
                        textLabel.moveVertical(keyCode, 5, false);
                        textLabel.moveHorizontal(keyCode, 5, false);
                    }
                    switch (keyCode) {
                        case -8:
                        case -7:
                            if (confirmMode) {
                                confirmMode = false;
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (!confirmMode) {
                                switch (cMenu) {
                                    case 0:
                                        fromMenu = false;
                                        state = 8;
                                        if (!playEffects) {
                                            requestScreen(4, true);
                                        }
                                        break;
                                    case 1:
                                        fromMenu = true;
                                        processing = true;
                                        amount = 0;
                                        cMenu = 0;
                                        state = 56;
                                        break;
                                    case 2:
                                        fromMenu = true;
                                        processing = true;
                                        cMenu = 0;
                                        state = 28;
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        break;
                                    case 3:
                                        fromMenu = true;
                                        processing = true;
                                        cMenu = 0;
                                        state = 37;
                                        painter.setViewport(screenWidth, screenHeight, 1, -1000);
                                        painter.setScroll(0, 8000, 1);
                                        loadText(textResourceId, "MENU_ABOUT", 0);
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        break;
                                    case 4:
                                        confirmMode = true;
                                        refreshScreen(true, 0);
                                        break;
                                    case 5:
                                        confirmMode = true;
                                        refreshScreen(true, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // This point is reached only with confirmMode set, so cMenu is 4 or 5.
                            if (cMenu == 4) {
                                textLabel.cursor = 0;
                                textLabel.page = 0;
                                repaintNeeded = true;
                                textLabel.dirty = true;
                                cMenu = 0;
                                processing = true;
                                fromMenu = false;
                                ledger.refresh(owners[0]);
                                confirmMode = false;
                                painter.setViewport(screenWidth, screenHeight, 1, -1000);
                                painter.setScroll(0, 8000, 1);
                                loadText(textResourceId, "MENU_ABOUT", 0);
                                state = 6;
                                refreshScreen(true, 0);
                                textLabel.startNewGame();
                                break;
                            }
                            // MIDP does not call destroyApp when a MIDlet calls notifyDestroyed
                            // itself, so cleanup runs first and the platform is told afterwards.
                            midlet.destroyApp(false);
                            ((MIDlet) midlet).notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                }
                processing = true;
                return;
            case 10:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -8:
                    case 50:
                        if (section == 3) {
                            section--;
                            processing = true;
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    case -7:
                    case -5:
                        if (section < 3) {
                            if (section == 1) {
                                // If all three units are at level 7 nothing can be invested, so
                                // section 2 is skipped. Play returns to state 8 with the
                                // allocations and turn totals cleared.
                                int allMaxed = 1;
                                for (int unit = 0; unit < 3; unit++) {
                                    if (currPlayers[unit].level != 7) {
                                        allMaxed = 0;
                                        break;
                                    }
                                }
                                if (allMaxed != 0) {
                                    for (int unit = 0; unit < 3; unit++) {
                                        allocation[unit] = 0;
                                    }
                                    turnTotal = 0;
                                    turnIncome = 0;
                                    turnExpense = 0;
                                    state = 8;
                                    clearCaches();
                                    repaintNeeded = true;
                                    return;
                                }
                            }
                            section++;
                            processing = true;
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    case -4:
                    case -3:
                        if (section == 2) {
                            // tier picks the step size. It is 0 unless the unit's isDefeat is set;
                            // then it is level + 1, and a unit at level 7 cannot invest. The first
                            // step from zero is the full table value and later steps are a quarter
                            // of it. Example: level 3 gives tier 4 and investStepsA[4] = 2000, so
                            // presses add 2000, then 500 each.
                            int tier = 0;
                            if (currPlayers[subCursor].isDefeat && (tier = currPlayers[subCursor].level + 1) > 7) {
                                return;
                            }
                            int allocated = 0;
                            for (int slot = 0; slot < 3; slot++) {
                                allocated += allocation[slot];
                            }
                            int step = 0;
                            // A decrease removes a full step when the allocation equals exactly
                            // one step, and a quarter otherwise. Example: with step 2000, 2500
                            // goes to 2000 and then to 0.
                            if (keyCode == -3) {
                                switch (subCursor) {
                                    case 0:
                                        if (allocation[subCursor] == investStepsA[tier]) {
                                            step = investStepsA[tier];
                                            break;
                                        }
                                        step = investStepsA[tier] / 4;
                                        break;
                                    case 1:
                                        if (allocation[subCursor] == investStepsB[tier]) {
                                            step = investStepsB[tier];
                                            break;
                                        }
                                        step = investStepsB[tier] / 4;
                                        break;
                                    case 2:
                                        if (allocation[subCursor] == investStepsC[tier]) {
                                            step = investStepsC[tier];
                                            break;
                                        }
                                        step = investStepsC[tier] / 4;
                                        break;
                                    default:
                                        break;
                                }
                                if (allocation[subCursor] > 0) {
                                    allocation[subCursor] -= step;
                                }
                            } else {
                                switch (subCursor) {
                                    case 0:
                                        if (allocation[subCursor] == 0) {
                                            step = investStepsA[tier];
                                            break;
                                        }
                                        step = investStepsA[tier] / 4;
                                        break;
                                    case 1:
                                        if (allocation[subCursor] == 0) {
                                            step = investStepsB[tier];
                                            break;
                                        }
                                        step = investStepsB[tier] / 4;
                                        break;
                                    case 2:
                                        if (allocation[subCursor] == 0) {
                                            step = investStepsC[tier];
                                            break;
                                        }
                                        step = investStepsC[tier] / 4;
                                        break;
                                    default:
                                        break;
                                }
                                // A step is added only while the sum of all three allocations
                                // stays within the player's money.
                                if (step + allocated <= owners[0].money) {
                                    allocation[subCursor] += step;
                                }
                            }
                            repaintNeeded = true;
                            processing = true;
                            break;
                        }
                        break dispatch;
                    case -2:
                        if (section == 2) {
                            if (++subCursor > 2) {
                                subCursor = 0;
                            }
                            processing = true;
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    case -1:
                        if (section == 2) {
                            if (--subCursor < 0) {
                                subCursor = 2;
                            }
                            processing = true;
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    case 49:
                        if (section == 3) {
                            int total = 0;
                            for (int slot = 0; slot < 3; slot++) {
                                total += allocation[slot];
                            }
                            // Committing charges ten times the sum of the three allocations.
                            // Example: 2000 + 1000 + 0 deducts 30000.
                            owners[0].money -= total * 10;
                            turnTotal = 0;
                            turnIncome = 0;
                            turnExpense = 0;
                            state = 8;
                            clearCaches();
                            processing = true;
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    default:
                        break;
                }
                return;
            case 11:
                return;
            case 12:
            case 40:
            case 41:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        // Closing screen 41 marks the hint as shown.
                        if (state == 41) {
                            hintShown = true;
                        }
                        state = 8;
                        resetView(true);
                        clearCaches();
                        processing = true;
                        repaintNeeded = true;
                        return;
                    case -4:
                    case 54:
                        // Paging forward happens only with more than one page and stops at the
                        // last page; paging back stops at 0.
                        if (pageCount > 1) {
                            pageIndex++;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                        processing = true;
                        repaintNeeded = true;
                        break;
                    case -3:
                    case 52:
                        pageIndex--;
                        if (pageIndex <= 0) {
                            pageIndex = 0;
                        }
                        processing = true;
                        repaintNeeded = true;
                        return;
                    default:
                        break;
                }
                return;
            case 13:
                switch (keyCode) {
                    case -5:
                        // While a repair is offered for a valid card, confirm is ignored and only
                        // KEY_NUM1 or KEY_NUM2 answer it.
                        if (repairPending && repairCard >= 0) {
                            break;
                        }
                        if (repairPending) {
                            repairPending = false;
                        }
                        state = 8;
                        resetView(true);
                        clearCaches();
                        repaintNeeded = true;
                        break;
                    case -4:
                    case 54:
                        if (pageCount > 1) {
                            pageIndex++;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                        processing = true;
                        repaintNeeded = true;
                    default:
                        return;
                    // These keys leave the switch and reach the shared page-back code below it,
                    // while paging forward falls into the default return.
                    case -3:
                    case 52:
                        break;
                    case 49:
                        if (repairPending) {
                            repairPending = false;
                            // Accepting restores the card's durability to 100 before the card is
                            // added for owner 0.
                            cards[repairCard].durability = 100;
                            ledger.addCard(repairCard, owners[0]);
                            state = 8;
                            resetView(true);
                            clearCaches();
                            repaintNeeded = true;
                            return;
                        }
                        break dispatch;
                    case 50:
                        if (repairPending) {
                            repairPending = false;
                        }
                        state = 8;
                        resetView(true);
                        clearCaches();
                        repaintNeeded = true;
                        return;
                }
                pageIndex--;
                if (pageIndex <= 0) {
                    pageIndex = 0;
                }
                processing = true;
                repaintNeeded = true;
                return;
            case 14:
                switch (keyCode) {
                    case -7:
                    case -5:
                        // Confirm only moves subStep from 0 to 1.
                        if (subStep == 0) {
                            subStep++;
                        }
                        repaintNeeded = true;
                        return;
                    case -4:
                        pageIndex++;
                        if (pageIndex > pageCount - 1) {
                            pageIndex = pageCount - 1;
                        }
                        repaintNeeded = true;
                        break;
                    case -3:
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                        }
                        repaintNeeded = true;
                        return;
                    default:
                        break;
                }
                return;
            case 15:
                if (processing) {
                    return;
                }
                if (subStep == 0) {
                    switch (keyCode) {
                        case 49:
                            repaintNeeded = true;
                            subStep++;
                            if (subStep == 1) {
                                stepConfirmed = true;
                                refreshScreen(true, 0);
                            }
                            break;
                        case 50:
                            // KEY_NUM2 (50) confirms only when both amount and transferLimit are
                            // nonzero, and then resets amount. Otherwise it opens the amount
                            // editor in state 19.
                            if (amount != 0 && transferLimit != 0) {
                                repaintNeeded = true;
                                stepConfirmed = true;
                                refreshScreen(true, 0);
                                subStep++;
                                amount = 0;
                                break;
                            }
                            state = 19;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                            processing = true;
                            return;
                        default:
                            break;
                    }
                } else if (subStep == 1) {
                    switch (keyCode) {
                        case -5:
                            {
                                int startCursor = 0;
                                // startCursor comes from the unit of the section being left, read
                                // before section advances. Section 0 has no unit and starts at 0.
                                if (section < 3) {
                                    startCursor = currPlayers[section].level / 2;
                                }
                                // 跳到下一个开放的仓库
                                while (++section <= 3 && !depots[section].open) {}
                                if (section == 4) {
                                    state = 16;
                                    refreshScreen(true, 0);
                                    repaintNeeded = true;
                                    break;
                                }
                                depotLoads[section] = 0;
                                subCursor = startCursor;
                                // The load is capped at the smaller of the depot capacity and the
                                // capacity of unit section - 1. This pairs depots 1 to 3 with
                                // units 0 to 2.
                                amount = depots[section].capacity;
                                if (Calc.capacity(currPlayers[section - 1]) < amount) {
                                    amount = Calc.capacity(currPlayers[section - 1]);
                                }
                                repaintNeeded = true;
                                state = 19;
                                supplyTable = loadByteTable(80);
                                break;
                            }
                        default:
                            break;
                    }
                }
                processing = true;
                return;
            case 16:
                switch (keyCode) {
                    case -5:
                        // In section 4 at roundPhase 6, confirm ends the round; otherwise it moves
                        // on to state 17.
                        if (section == 4 && roundPhase == 6) {
                            textLabel.endRound();
                            return;
                        }
                        state = 17;
                        processing = true;
                        repaintNeeded = true;
                        break;
                    case -4:
                    case 54:
                        if (pageCount > 1 && pageIndex < pageCount - 1) {
                            pageIndex++;
                            repaintNeeded = true;
                            processing = true;
                            return;
                        }
                        break dispatch;
                    case -3:
                    case 52:
                        if (pageCount > 1 && pageIndex > 0) {
                            pageIndex--;
                            repaintNeeded = true;
                            processing = true;
                            return;
                        }
                        break dispatch;
                    default:
                        break;
                }
                return;
            case 18:
                if (processing) {
                    return;
                }
                if (keyCode == -5) {
                    // In section 0 confirm only sets subStep to 1; otherwise it resets section and
                    // moves on to state 20. A hint not yet shown is queued through pendingHint.
                    if (section == 0) {
                        subStep = 1;
                    } else {
                        section = 0;
                        resetView(true);
                        state = 20;
                        refreshScreen(true, 0);
                        processing = true;
                        repaintNeeded = true;
                    }
                    if (!hintShown) {
                        pendingHint = true;
                    }
                    processing = true;
                    repaintNeeded = true;
                    return;
                }
                break;
            case 19:
                {
                    if (processing) {
                        return;
                    }
                    int activeCursor;
                    // Only the row at activeCursor changes the amount: row 0 in section 0,
                    // otherwise the unit's level / 2.
                    if (section == 0) {
                        activeCursor = 0;
                    } else {
                        activeCursor = currPlayers[section - 1].level / 2;
                    }
                    switch (keyCode) {
                        case -7:
                        case -5:
                            repaintNeeded = true;
                            state = 15;
                            // Leaving the editor drops the supply table loaded when it was opened.
                            supplyTable = null;
                            refreshScreen(true, 0);
                            if (!hintShown) {
                                hintShown = true;
                            }
                            break;
                        case -4:
                            if (++subCursor > 3) {
                                subCursor = 0;
                            }
                            if (section == 0) {
                                subCursor = 0;
                            }
                            break;
                        case -3:
                            if (--subCursor < 0) {
                                subCursor = 3;
                            }
                            if (section == 0) {
                                subCursor = 0;
                            }
                            break;
                        case -2:
                            if (activeCursor != subCursor) {
                                return;
                            }
                            if (section == 0) {
                                amount--;
                                break;
                            }
                            // Outside section 0 amounts move in tens, and a decrease also rounds
                            // down to a multiple of 10. Example: 35 becomes 30, 30 becomes 20, and
                            // 0 stays 0 because -1 / 10 is 0 in Java.
                            amount = (amount - 1) / 10 * 10;
                            break;
                        case -1:
                            if (activeCursor != subCursor) {
                                return;
                            }
                            if (section == 0) {
                                amount++;
                                break;
                            }
                            amount += 10;
                            break;
                        // KEY_STAR (42) jumps to the maximum: storage.available() in section 0,
                        // the unit's capacity otherwise.
                        case 42:
                            if (section == 0) {
                                amount = storage.available();
                                break;
                            }
                            amount = Calc.capacity(currPlayers[section - 1]);
                            break;
                        default:
                            break;
                    }
                    repaintNeeded = true;
                    processing = true;
                    return;
                }
            case 20:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -5:
                    case 53:
                        resetView(true);
                        state = 21;
                        refreshScreen(true, 0);
                        processing = true;
                        repaintNeeded = true;
                        return;
                    case -4:
                    case 54:
                        if (pageCount > 1) {
                            pageIndex++;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                        processing = true;
                        repaintNeeded = true;
                        break;
                    case -3:
                    case 52:
                        pageIndex--;
                        if (pageIndex <= 0) {
                            pageIndex = 0;
                        }
                        processing = true;
                        repaintNeeded = true;
                        return;
                    default:
                        break;
                }
                return;
            case 21:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        processing = true;
                        repaintNeeded = true;
                        state = 22;
                        resetView(true);
                        refreshScreen(true, 0);
                        return;
                    case -4:
                    case 54:
                        if (pageCount > 1) {
                            pageIndex++;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                        processing = true;
                        repaintNeeded = true;
                        break;
                    case -3:
                    case 52:
                        pageIndex--;
                        if (pageIndex <= 0) {
                            pageIndex = 0;
                        }
                        processing = true;
                        repaintNeeded = true;
                        return;
                    default:
                        break;
                }
                return;
            case 22:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        processing = true;
                        repaintNeeded = true;
                        // busy is set as the sequence returns to state 8.
                        busy = true;
                        state = 8;
                        return;
                    case -4:
                    case 54:
                        if (pageCount > 1) {
                            pageIndex++;
                            if (pageIndex >= pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        }
                        processing = true;
                        repaintNeeded = true;
                        break;
                    case -3:
                    case 52:
                        pageIndex--;
                        if (pageIndex <= 0) {
                            pageIndex = 0;
                        }
                        processing = true;
                        repaintNeeded = true;
                        return;
                    default:
                        break;
                }
                return;
            case 23:
                switch (keyCode) {
                    case -7:
                        if (section < 10) {
                            logScroll = 0;
                            state = 8;
                            statusTable = null;
                            portraitTable = null;
                            supplyTable = null;
                            logTable = null;
                            statusTable = null;
                            detailTable = null;
                            repaintNeeded = false;
                            processing = true;
                            if (confirmMode) {
                                state = 60;
                                refreshScreen(true, 0);
                                return;
                            }
                            state = 8;
                            return;
                        }
                        amount = 0;
                        // Sections 0 to 2 are tabs. Confirming on tab 2 opens a sub-view coded as
                        // 20; back from it divides by ten, and tab switching is ignored while it
                        // is open.
                        section /= 10;
                        break;
                    case -5:
                        switch (section) {
                            case 2:
                                amount = 0;
                                section *= 10;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                        if (section >= 10) {
                            return;
                        }
                        amount = 0;
                        subCursor = 0;
                        if (++section > 2) {
                            section = 0;
                        }
                        break;
                    case -3:
                        if (section >= 10) {
                            return;
                        }
                        amount = 0;
                        subCursor = 0;
                        if (--section < 0) {
                            section = 2;
                        }
                        break;
                    case -2:
                        switch (section) {
                            case 1:
                                if (++subCursor > 3) {
                                    subCursor = 0;
                                }
                                break;
                            case 2:
                                // Tab 1 has four rows and tab 2 one row per property of owner 0.
                                if (++subCursor >= owners[0].propertyCount) {
                                    subCursor = 0;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    case -1:
                        switch (section) {
                            case 1:
                                if (--subCursor < 0) {
                                    subCursor = 3;
                                }
                                break;
                            case 2:
                                if (--subCursor < 0) {
                                    subCursor = owners[0].propertyCount - 1;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    default:
                        break;
                }
                repaintNeeded = true;
                processing = true;
                return;
            case 24:
                if (processing) {
                    return;
                }
                // Two labels split the exits of this menu. A break to refresh falls through to the
                // shared repaintNeeded and refreshScreen call at the end of the block; a break to
                // handled jumps past that call. Both paths then set processing.
                handled: {
                    refresh: switch (menuCode) {
                        case 0:
                        case 2:
                            switch (keyCode) {
                                case -7:
                                    // In menus 0 and 2 the menu cannot be left until the briefing
                                    // has passed step 4.
                                    if (briefingStep > 4) {
                                        // Owning all 61 tiles while holding stock.limit shares
                                        // sets goalReached. The check runs on every exit from this
                                        // menu.
                                        if (owners[0].propertyCount == 61 && stock.held == stock.limit) {
                                            goalReached = true;
                                        }
                                        fromMenu = true;
                                        processing = true;
                                        hintShown = true;
                                        repaintNeeded = true;
                                        resetView(true);
                                        clearCaches();
                                        painter.setViewport(screenWidth, screenHeight, 1, -1000);
                                        painter.setScroll(0, 8000, 1);
                                        loadText(textResourceId, "GAME_TEXT", 0);
                                        if (confirmMode) {
                                            state = 60;
                                            refreshScreen(true, 0);
                                        } else {
                                            state = 8;
                                        }
                                    }
                                    break;
                                case -5:
                                    if (menuCode == 0) {
                                        menuCode = 2;
                                        refreshScreen(true, 0);
                                        processing = true;
                                        repaintNeeded = true;
                                        break;
                                    }
                                    menuCode = 1;
                                    processing = true;
                                    refreshScreen(true, 0);
                                    repaintNeeded = true;
                                    break;
                                case -4:
                                    if (menuCode == 2) {
                                        pageIndex++;
                                        if (pageIndex > pageCount - 1) {
                                            pageIndex = pageCount - 1;
                                        }
                                        repaintNeeded = true;
                                        processing = true;
                                    }
                                    break;
                                case -3:
                                    if (menuCode == 2) {
                                        pageIndex--;
                                        if (pageIndex < 0) {
                                            pageIndex = 0;
                                        }
                                        repaintNeeded = true;
                                        processing = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        // Menu 11 gives a loan not yet taken its starting amount of 1000, then
                        // falls through into the shared list handling below.
                        case 11:
                            if (!loanTaken) {
                                loanAmount = 1000;
                            }
                        case 1:
                        case 10:
                        case 12:
                        case 13:
                            {
                                // Entry counts are 4 for menu 12, 5 for menus 1 and 11, and 3 for
                                // menus 10 and 13. menuCursor wraps within this count.
                                int optionCount = 3;
                                if (menuCode == 12) {
                                    optionCount = 4;
                                } else if (menuCode == 11 || menuCode == 1) {
                                    optionCount = 5;
                                }
                                switch (keyCode) {
                                    case -7:
                                        if (menuCode >= 10) {
                                            menuCursor = menuCode - 10;
                                            menuCode /= 10;
                                            break;
                                        }
                                        if (owners[0].propertyCount == 61 && stock.held == stock.limit) {
                                            goalReached = true;
                                        }
                                        fromMenu = true;
                                        processing = true;
                                        hintShown = true;
                                        repaintNeeded = true;
                                        resetView(true);
                                        clearCaches();
                                        painter.setViewport(screenWidth, screenHeight, 1, -1000);
                                        painter.setScroll(0, 8000, 1);
                                        loadText(textResourceId, "GAME_TEXT", 0);
                                        if (confirmMode) {
                                            state = 60;
                                            refreshScreen(true, 0);
                                            return;
                                        }
                                        state = 8;
                                        return;
                                    case -6:
                                    case -5:
                                        // During briefing steps 1 to 4, confirm in menu 1 only
                                        // advances the briefing. Once it passes step 4 the cursor
                                        // starts at 0.
                                        if (briefingStep < 5 && menuCode == 1) {
                                            briefingStep++;
                                            repaintNeeded = true;
                                            refreshScreen(true, 0);
                                            processing = true;
                                            if (briefingStep > 4) {
                                                menuCursor = 0;
                                            }
                                            return;
                                        }
                                        // The last of the optionCount entries is the exit. Inside
                                        // a submenu (code 10 or more) it climbs one level; at the
                                        // top level it leaves the menu.
                                        if (menuCursor == optionCount - 1) {
                                            menuCursor = 0;
                                            if (menuCode >= 10) {
                                                menuCursor = menuCode - 10;
                                                menuCode /= 10;
                                                break;
                                            }
                                            if (owners[0].propertyCount == 61 && stock.held == stock.limit) {
                                                goalReached = true;
                                            }
                                            fromMenu = true;
                                            processing = true;
                                            hintShown = true;
                                            repaintNeeded = true;
                                            resetView(true);
                                            clearCaches();
                                            painter.setViewport(screenWidth, screenHeight, 1, -1000);
                                            painter.setScroll(0, 8000, 1);
                                            loadText(textResourceId, "GAME_TEXT", 0);
                                            if (confirmMode) {
                                                state = 60;
                                                refreshScreen(true, 0);
                                                return;
                                            }
                                            state = 8;
                                            return;
                                        }
                                        repaintNeeded = true;
                                        processing = true;
                                        // A submenu code is the parent code with the cursor
                                        // appended as a decimal digit. Going back divides by ten
                                        // and rebuilds the cursor from the dropped digit. Example:
                                        // menu 12 with cursor 2 opens 122, and leaving 122 sets
                                        // menuCursor = 122 - 120 = 2 and menuCode = 12.
                                        menuCode *= 10;
                                        menuCode += menuCursor;
                                        menuCursor = 0;
                                        break;
                                    case -4:
                                        if (menuCode == 1 && briefingStep < 5) {
                                            pageIndex++;
                                            if (pageIndex > pageCount - 1) {
                                                pageIndex = pageCount - 1;
                                            }
                                            repaintNeeded = true;
                                            processing = true;
                                        }
                                        break handled;
                                    case -3:
                                        if (menuCode == 1 && briefingStep < 5) {
                                            pageIndex--;
                                            if (pageIndex < 0) {
                                                pageIndex = 0;
                                            }
                                            repaintNeeded = true;
                                            processing = true;
                                        }
                                        break handled;
                                    case -2:
                                        if (briefingStep > 4) {
                                            if (++menuCursor > optionCount - 1) {
                                                menuCursor = 0;
                                            }
                                            repaintNeeded = true;
                                            processing = true;
                                        }
                                        break handled;
                                    case -1:
                                        if (briefingStep > 4) {
                                            if (--menuCursor < 0) {
                                                menuCursor = optionCount - 1;
                                            }
                                            repaintNeeded = true;
                                            processing = true;
                                        }
                                        break handled;
                                    default:
                                        break handled;
                                }
                                break;
                            }
                        case 100:
                        case 101:
                            switch (keyCode) {
                                case -7:
                                    // This restores cursor 0 or 1 in menu 10.
                                    menuCursor = menuCode - 100;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    {
                                        int selected = 0;
                                        int listLength;
                                        if (menuCode == 100) {
                                            // A list runs until the first -1 or its full length
                                            // (25 to buy, 24 to sell). An empty list keeps the
                                            // player in this menu.
                                            for (listLength = 0; listLength < 25 && buyList[listLength] != -1; listLength++) {}
                                        } else {
                                            for (listLength = 0; listLength < 24 && sellList[listLength] != -1; listLength++) {}
                                        }
                                        if (listLength == 0) {
                                            repaintNeeded = true;
                                            refreshScreen(true, 0);
                                            return;
                                        }
                                        // Trade quantity starts at 1 in states 43 and 44.
                                        this.savedCursor = 1;
                                        if (menuCode == 100) {
                                            state = 43;
                                            break refresh;
                                        }
                                        state = 44;
                                        break refresh;
                                    }
                                case -2:
                                    menuCursor++;
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    menuCursor--;
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 110:
                        case 111:
                            {
                                int limit;
                                if (menuCode == 110) {
                                    limit = this.ownedCount;
                                } else {
                                    limit = owners[0].cardCount;
                                }
                                switch (keyCode) {
                                    case -7:
                                        // This restores cursor 0 or 1 in menu 11.
                                        menuCursor = menuCode - 110;
                                        menuCode /= 10;
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        break;
                                    case -6:
                                    case -5:
                                        // An empty list backs out to the parent menu instead of
                                        // opening the card screen.
                                        if (limit == 0) {
                                            menuCursor = menuCode - 110;
                                            menuCode /= 10;
                                            break refresh;
                                        }
                                        if (menuCode == 110) {
                                            state = 45;
                                        } else {
                                            state = 46;
                                        }
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        break;
                                    case -2:
                                        if (++menuCursor >= limit) {
                                            menuCursor = 0;
                                        }
                                        repaintNeeded = true;
                                        break;
                                    case -1:
                                        if (--menuCursor < 0) {
                                            menuCursor = limit - 1;
                                        }
                                        repaintNeeded = true;
                                        break;
                                    default:
                                        break;
                                }
                                break handled;
                            }
                        case 112:
                        case 12200:
                            switch (keyCode) {
                                case -7:
                                    if (menuCode == 112) {
                                        this.savedCursor = 0;
                                        // Backing out of 112 returns to menu 11 with the cursor on
                                        // entry 2.
                                        menuCursor = menuCode - 110;
                                    } else {
                                        menuCursor = this.savedCursor;
                                        this.savedCursor = 0;
                                    }
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    {
                                        if (menuCode == 112) {
                                            menuCode *= 10;
                                            this.savedCursor = menuCursor;
                                            // Entering 1120 keeps the 112 cursor in savedCursor.
                                            // The new cursor starts at 2 when tileMode is 0, and
                                            // at 0 otherwise.
                                            if (tileMode == 0) {
                                                menuCursor = 2;
                                            } else {
                                                menuCursor = 0;
                                            }
                                            repaintNeeded = true;
                                            refreshScreen(true, 0);
                                            break;
                                        }
                                        // In tileMode 0 a tile with building -1 cannot take a
                                        // card, so the menu backs out with the saved cursor
                                        // restored.
                                        if (tiles[currentTile].building == -1 && tileMode == 0) {
                                            menuCursor = this.savedCursor;
                                            this.savedCursor = 0;
                                            menuCode /= 10;
                                            repaintNeeded = true;
                                            processing = true;
                                            refreshScreen(true, 0);
                                            return;
                                        }
                                        // This swap makes menuCursor the property and savedCursor
                                        // the card choice for state 47.
                                        int swap = this.savedCursor;
                                        this.savedCursor = menuCursor;
                                        menuCursor = swap;
                                        state = 47;
                                        break refresh;
                                    }
                                case -2:
                                    menuCursor++;
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    menuCursor--;
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 113:
                            switch (keyCode) {
                                case -7:
                                    break;
                                case -5:
                                    if (!loanTaken) {
                                        return;
                                    }
                                    this.savedCursor = 0;
                                    menuCursor = menuCode - 110;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break handled;
                                case -2:
                                    // Loan amounts move in steps of 1000, never below 1000 or
                                    // above 10000, and change only before a loan is taken.
                                    if (!loanTaken && loanAmount > 1000) {
                                        loanAmount -= 1000;
                                    }
                                    repaintNeeded = true;
                                    break handled;
                                case -1:
                                    // A raise is allowed only while the current amount is at least
                                    // 1000 below the player's money, so the raised amount stays
                                    // within it. Example: with money 5500, the amount can go from
                                    // 4000 to 5000 but not past 5000.
                                    if (!loanTaken && loanAmount < 10000 && loanAmount <= owners[0].money - 1000) {
                                        loanAmount += 1000;
                                    }
                                    repaintNeeded = true;
                                    break handled;
                                case 49:
                                    // KEY_NUM1 (49) applies the loan only if the amount does not
                                    // exceed the player's money. Otherwise menuCode becomes 114,
                                    // whose confirm and back keys return to menu 11 with the
                                    // cursor on entry 3.
                                    if (!loanTaken && loanAmount <= owners[0].money) {
                                        applyLoan(0);
                                        this.savedCursor = 0;
                                        menuCursor = 0;
                                        state = 48;
                                        break refresh;
                                    }
                                    menuCode = 114;
                                    break refresh;
                                case 50:
                                    if (loanTaken) {
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        return;
                                    }
                                    break;
                                default:
                                    break handled;
                            }
                            this.savedCursor = 0;
                            menuCursor = menuCode - 110;
                            menuCode /= 10;
                            break;
                        case 114:
                            switch (keyCode) {
                                case -7:
                                case -5:
                                    this.savedCursor = 0;
                                    menuCursor = 3;
                                    menuCode = 11;
                                    // The box is given as x, y, width, height: a 150 by 150 square
                                    // centred on the screen centre.
                                    highlightRect[0] = centerX - 75;
                                    highlightRect[1] = centerY - 75;
                                    highlightRect[2] = 150;
                                    highlightRect[3] = 150;
                                    break;
                                default:
                                    break handled;
                            }
                            break;
                        case 120:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = menuCode - 120;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    menuCode *= 10;
                                    break refresh;
                                case -4:
                                    {
                                        // Left and right step through tiles 0 to 60, wrapping, to
                                        // the next or previous tile in the current tile's group.
                                        // The loop always ends, at the latest back on the starting
                                        // tile.
                                        byte group = tileGroups[menuCursor];
                                        do {
                                            if (++menuCursor > 60) {
                                                menuCursor = 0;
                                            }
                                        } while (group != tileGroups[menuCursor]);
                                        repaintNeeded = true;
                                        break;
                                    }
                                case -3:
                                    {
                                        byte group = tileGroups[menuCursor];
                                        do {
                                            if (--menuCursor < 0) {
                                                menuCursor = 60;
                                            }
                                        } while (group != tileGroups[menuCursor]);
                                        repaintNeeded = true;
                                        break;
                                    }
                                case -2:
                                    {
                                        // Up and down move to the next or previous group, wrapping
                                        // between 5 and 0. The loop ends only when it finds a tile
                                        // of that group, so tileGroups must contain every group
                                        // from 0 to 5.
                                        int group;
                                        if ((group = tileGroups[menuCursor]) == 5) {
                                            group = 0;
                                        } else {
                                            group++;
                                        }
                                        do {
                                            if (++menuCursor > 60) {
                                                menuCursor = 0;
                                            }
                                        } while (group != tileGroups[menuCursor]);
                                        repaintNeeded = true;
                                        break;
                                    }
                                case -1:
                                    {
                                        int group;
                                        if ((group = tileGroups[menuCursor]) == 0) {
                                            group = 5;
                                        } else {
                                            group--;
                                        }
                                        do {
                                            if (--menuCursor < 0) {
                                                menuCursor = 60;
                                            }
                                        } while (group != tileGroups[menuCursor]);
                                        repaintNeeded = true;
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break handled;
                        case 121:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = menuCode - 120;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -5:
                                    menuCode *= 10;
                                    break refresh;
                                case -4:
                                    // Stepping skips every tile whose owner is not 0, wrapping
                                    // between 0 and 60. The loop ends only at a tile owned by 0,
                                    // so at least one must exist.
                                    do {
                                        if (++menuCursor > 60) {
                                            menuCursor = 0;
                                        }
                                    } while (tiles[menuCursor].owner != 0);
                                    repaintNeeded = true;
                                    break;
                                case -3:
                                    do {
                                        if (--menuCursor < 0) {
                                            menuCursor = 60;
                                        }
                                    } while (tiles[menuCursor].owner != 0);
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 122:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = menuCode - 120;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    this.savedCursor = menuCursor;
                                    menuCode *= 10;
                                    break refresh;
                                case -2:
                                    menuCursor++;
                                    if (menuCursor > owners[0].propertyCount - 1) {
                                        menuCursor = 0;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    menuCursor--;
                                    if (menuCursor < 0) {
                                        menuCursor = owners[0].propertyCount - 1;
                                    }
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 130:
                        case 131:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = menuCode - 130;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    if (menuCode == 130) {
                                        stock.held += menuCursor;
                                        // The fee is one twentieth (5 %) of the trade value, using
                                        // integer division. Example: price 3 and 2 lots give a
                                        // value of 3 * 20000 = 60000 and a fee of 3000. A purchase
                                        // then costs 63000 in total and a sale nets 57000.
                                        tradeFee = stock.price * (menuCursor * 10000) / 20;
                                        owners[0].money -= stock.price * (menuCursor * 10000);
                                        turnExpense += stock.price * (menuCursor * 10000);
                                        owners[0].money -= tradeFee;
                                        turnExpense += tradeFee;
                                        // savedCursor carries the total paid to result state 48,
                                        // and closing that screen sets it back to 0.
                                        this.savedCursor = stock.price * (menuCursor * 10000) + tradeFee;
                                    } else {
                                        stock.held -= menuCursor;
                                        tradeFee = stock.price * (menuCursor * 10000) / 20;
                                        owners[0].money += stock.price * (menuCursor * 10000);
                                        turnIncome += stock.price * (menuCursor * 10000);
                                        owners[0].money -= tradeFee;
                                        turnExpense += tradeFee;
                                        this.savedCursor = stock.price * (menuCursor * 10000) - tradeFee;
                                    }
                                    ledger.refresh(owners[0]);
                                    state = 48;
                                    break refresh;
                                case -2:
                                    // The lot count cannot go below 0; a decrement at 0 is undone.
                                    menuCursor--;
                                    if (menuCursor < 0) {
                                        menuCursor++;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    menuCursor++;
                                    if (menuCode == 130) {
                                        // One more lot is allowed only if the holding stays within
                                        // stock.limit and the player's money covers the lots'
                                        // value plus the 5 % fee. All of this is int arithmetic.
                                        if (menuCursor + stock.held > stock.limit || menuCursor * stock.price * 10000 + stock.price * (menuCursor * 10000) / 20 > owners[0].money) {
                                            menuCursor--;
                                        }
                                    } else if (menuCursor > stock.held) {
                                        menuCursor--;
                                    }
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 1120:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = 0;
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    state = 47;
                                    break refresh;
                                case -2:
                                    if (++menuCursor >= owners[0].propertyCount) {
                                        menuCursor = 0;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    if (--menuCursor < 0) {
                                        menuCursor = owners[0].propertyCount - 1;
                                    }
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 1200:
                        case 1210:
                            switch (keyCode) {
                                case -7:
                                case -5:
                                    menuCode /= 10;
                                    break;
                                case -4:
                                    {
                                        int ownerIndex;
                                        // On an owned tile, left and right cycle through that
                                        // owner's properties in list order, wrapping at
                                        // propertyCount. On an unowned tile they move to the next
                                        // unowned tile instead.
                                        if ((ownerIndex = tiles[menuCursor].owner) != -1) {
                                            for (int slot = 0; slot < owners[ownerIndex].propertyCount; slot++) {
                                                if (menuCursor == owners[ownerIndex].properties[slot]) {
                                                    slot++;
                                                    if (slot >= owners[ownerIndex].propertyCount) {
                                                        slot = 0;
                                                    }
                                                    menuCursor = owners[ownerIndex].properties[slot];
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Going forward wraps to 1 rather than 0, so tile 0 is
                                            // reached only when going backward.
                                            do {
                                                if (++menuCursor >= 61) {
                                                    menuCursor = 1;
                                                }
                                            } while (tiles[menuCursor].owner != -1);
                                        }
                                        repaintNeeded = true;
                                        break handled;
                                    }
                                case -3:
                                    {
                                        int ownerIndex;
                                        if ((ownerIndex = tiles[menuCursor].owner) != -1) {
                                            for (int slot = 0; slot < owners[ownerIndex].propertyCount; slot++) {
                                                if (menuCursor == owners[ownerIndex].properties[slot]) {
                                                    if (--slot < 0) {
                                                        slot = owners[ownerIndex].propertyCount - 1;
                                                    }
                                                    menuCursor = owners[ownerIndex].properties[slot];
                                                    break;
                                                }
                                            }
                                        } else {
                                            do {
                                                if (--menuCursor < 0) {
                                                    menuCursor = 60;
                                                }
                                            } while (tiles[menuCursor].owner != -1);
                                        }
                                        repaintNeeded = true;
                                        break handled;
                                    }
                                // With KEY_POUND (35), any tile not owned by owner 0, including
                                // unowned ones with owner -1, opens state 50. An owner-0 tile
                                // other than tile 0 opens state 51, but only from menu 1210.
                                case 35:
                                    if (tiles[menuCursor].owner != 0) {
                                        state = 50;
                                        break;
                                    }
                                    if (menuCursor != 0 && menuCode == 1210) {
                                        state = 51;
                                    }
                                    break;
                                default:
                                    break handled;
                            }
                            break;
                        case 1220:
                            // Every key here first stores the property cursor in savedCursor.
                            this.savedCursor = menuCursor;
                            switch (keyCode) {
                                case -7:
                                    menuCode /= 10;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                    break;
                                case -4:
                                    menuCursor++;
                                    if (menuCursor > owners[0].propertyCount - 1) {
                                        menuCursor = 0;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -3:
                                    menuCursor--;
                                    if (menuCursor < 0) {
                                        menuCursor = owners[0].propertyCount - 1;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case 35:
                                    {
                                        menuCode = 12201;
                                        int total = 0;
                                        // KEY_POUND starts a fresh plan with all four planned
                                        // amounts at 0.
                                        for (int good = 0; good < 4; good++) {
                                            stockPlan[good] = 0;
                                        }
                                        this.savedCursor = menuCursor;
                                        menuCursor = 0;
                                        break refresh;
                                    }
                                case 42:
                                    menuCode = 12200;
                                    this.savedCursor = menuCursor;
                                    menuCursor = 0;
                                    break refresh;
                                default:
                                    break;
                            }
                            break handled;
                        case 12201:
                            switch (keyCode) {
                                case -7:
                                    menuCursor = this.savedCursor;
                                    this.savedCursor = 0;
                                    menuCode /= 10;
                                    break refresh;
                                case -6:
                                case -5:
                                    {
                                        // This swap makes menuCursor the property index and
                                        // savedCursor the goods cursor before entering state 49.
                                        int swap = this.savedCursor;
                                        this.savedCursor = menuCursor;
                                        menuCursor = swap;
                                        state = 49;
                                        repaintNeeded = true;
                                        refreshScreen(true, 0);
                                        break;
                                    }
                                case -4:
                                    {
                                        stockPlan[menuCursor]++;
                                        int cost = 0;
                                        // In this menu savedCursor holds the property index; it
                                        // was stored when leaving menu 1220.
                                        byte tileId = owners[0].properties[this.savedCursor];
                                        for (int good = 0; good < 4; good++) {
                                            int diff;
                                            // diff is current stock minus planned stock. A
                                            // shortfall is bought at full price, which makes cost
                                            // negative. A surplus is sold back at 80 %, with the
                                            // division by 10 done before the multiply. Example:
                                            // price 25 and a surplus of 3 give 75 / 10 * 8 = 56,
                                            // not 60.
                                            if ((diff = tiles[tileId].stock[good] - stockPlan[good]) < 0) {
                                                cost += items[4 + good].price * diff;
                                            } else if (diff > 0) {
                                                cost += items[4 + good].price * diff / 10 * 8;
                                            }
                                        }
                                        // The increase is undone if the whole plan would take the
                                        // player's money below zero.
                                        if (cost + owners[0].money < 0) {
                                            stockPlan[menuCursor]--;
                                        }
                                        repaintNeeded = true;
                                        break;
                                    }
                                case -3:
                                    if (stockPlan[menuCursor] > 0) {
                                        stockPlan[menuCursor]--;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -2:
                                    if (++menuCursor > 3) {
                                        menuCursor = 0;
                                    }
                                    repaintNeeded = true;
                                    break;
                                case -1:
                                    if (--menuCursor < 0) {
                                        menuCursor = 3;
                                    }
                                    repaintNeeded = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        default:
                            break handled;
                    }
                    repaintNeeded = true;
                    refreshScreen(true, 0);
                }
                processing = true;
                return;
            case 25:
                textLabel.keyCards(keyCode);
                return;
            case 28:
                if (processing) {
                    return;
                }
                textLabel.keyRecords(keyCode);
                processing = true;
                return;
            case 30:
                if (processing) {
                    return;
                }
                textLabel.keySettings(keyCode);
                processing = true;
                return;
            case 31:
                if (processing) {
                    return;
                }
                textLabel.keyLoad(keyCode);
                processing = true;
                return;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                if (processing) {
                    return;
                }
                textLabel.keyPanels(keyCode);
                processing = true;
                return;
            case 37:
                if (processing) {
                    return;
                }
                textLabel.keyHelp(keyCode);
                processing = true;
                return;
            case 38:
                if (processing) {
                    return;
                }
                textLabel.keyEvent(keyCode);
                processing = true;
                return;
            case 42:
                switch (keyCode) {
                    case -7:
                        // Back steps down one section. Below 0 it leaves for the pause menu when
                        // confirmMode is set, and for state 8 otherwise.
                        if (--section < 0) {
                            repaintNeeded = true;
                            if (confirmMode) {
                                state = 60;
                                processing = true;
                                refreshScreen(true, 0);
                                break;
                            }
                            state = 8;
                            break;
                        }
                        repaintNeeded = true;
                        break;
                    case -5:
                        if (section == 0) {
                            section++;
                            repaintNeeded = true;
                        }
                        break;
                    case -2:
                        subCursor++;
                        repaintNeeded = true;
                        break;
                    case -1:
                        subCursor--;
                        repaintNeeded = true;
                        break;
                    default:
                        break;
                }
                processing = true;
                return;
            case 43:
            case 44:
                tradeDone: {
                    switch (keyCode) {
                        case -7:
                            break;
                        case -5:
                            // With confirmStep set, confirm does nothing and only KEY_NUM1 or
                            // KEY_NUM2 decide. Without it, confirm closes the screen like the back
                            // key.
                            if (!confirmStep) {
                                break;
                            }
                            break tradeDone;
                        case -4:
                            if (state == 43) {
                                // The quantity is raised only if the market accepts it; otherwise
                                // the raise is undone.
                                if (market.canBuy(++this.savedCursor, items[buyList[menuCursor]])) {
                                    state = 43;
                                } else {
                                    this.savedCursor--;
                                }
                            } else if (market.canSell(++this.savedCursor, items[sellList[menuCursor]])) {
                                state = 44;
                            } else {
                                this.savedCursor--;
                            }
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                            break tradeDone;
                        case -3:
                            // Quantity never drops below 1.
                            if (this.savedCursor > 1) {
                                this.savedCursor--;
                                if (state == 43) {
                                    state = 43;
                                    repaintNeeded = true;
                                } else {
                                    state = 44;
                                    repaintNeeded = true;
                                }
                            }
                            break tradeDone;
                        case 49:
                            if (confirmStep) {
                                if (state == 43) {
                                    market.buy(this.savedCursor, items[buyList[menuCursor]]);
                                    repaintNeeded = true;
                                } else {
                                    market.sell(this.savedCursor, items[sellList[menuCursor]]);
                                    repaintNeeded = true;
                                }
                                state = 48;
                                refreshScreen(true, 0);
                                repaintNeeded = true;
                                hintShown = true;
                            }
                            break tradeDone;
                        case 50:
                            if (confirmStep) {
                                restoreMenu();
                                state = 24;
                                refreshScreen(true, 0);
                                repaintNeeded = true;
                            }
                            break tradeDone;
                        default:
                            break tradeDone;
                    }
                    restoreMenu();
                    state = 24;
                    repaintNeeded = true;
                    refreshScreen(true, 0);
                }
                processing = true;
                return;
            case 45:
                switch (keyCode) {
                    case 49:
                        // KEY_NUM1 takes the card, then falls through to close the screen like
                        // back and KEY_NUM2.
                        ledger.addCard(cardIds[menuCursor], owners[0]);
                        updateCards();
                    case -7:
                    case 50:
                        restoreMenu();
                        state = 24;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    default:
                        break;
                }
                processing = true;
                return;
            case 46:
                switch (keyCode) {
                    case -7:
                    case 50:
                        break;
                    case 49:
                        // A failed removal shows state 52 instead of returning to the menu.
                        if (ledger.removeCard(owners[0].cardList[menuCursor], owners[0])) {
                            updateCards();
                            break;
                        }
                        state = 52;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        processing = true;
                        return;
                    default:
                        processing = true;
                        return;
                }
                restoreMenu();
                state = 24;
                repaintNeeded = true;
                refreshScreen(true, 0);
                processing = true;
                return;
            case 47:
                switch (keyCode) {
                    case -7:
                        restoreMenu();
                        state = 24;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    case -5:
                        if (menuCursor == 0) {
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                        }
                        break;
                    case 49:
                        if (menuCursor != 0) {
                            // This rebuilds the list of unequipped cards in cardList order, and
                            // savedCursor indexes into it. Unused slots stay -1, so an index past
                            // the last unequipped card gives card id -1.
                            int freeCount = 0;
                            int cardCount = owners[0].cardCount;
                            int[] freeCards = new int[92];
                            for (int slot = 0; slot < 92; slot++) {
                                freeCards[slot] = -1;
                            }
                            // 收集尚未装备的卡
                            for (int slot = 0; slot < cardCount; slot++) {
                                if (!cards[owners[0].cardList[slot]].equipped) {
                                    freeCards[freeCount] = owners[0].cardList[slot];
                                    freeCount++;
                                }
                            }
                            byte tileId = owners[0].properties[menuCursor];
                            int cardId = freeCards[this.savedCursor];
                            placer.place(cardId, tiles[tileId]);
                            menuCode /= 10;
                            // After placing a card the menu climbs one level. Back at 1220 the
                            // property cursor is kept; anywhere else both cursors restart at 0.
                            if (menuCode != 1220) {
                                this.savedCursor = 0;
                                menuCursor = 0;
                            } else {
                                this.savedCursor = 0;
                            }
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                        }
                        break;
                    case 50:
                        if (menuCursor != 0) {
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                        }
                        break;
                    default:
                        break;
                }
                processing = true;
                return;
            case 48:
                if (keyCode != -5 && keyCode != -6) {
                    break;
                }
                restoreMenu();
                state = 24;
                this.savedCursor = 0;
                // Closing a stock result also climbs from 130 or 131 back to menu 13, with the
                // cursor on the matching entry.
                if (menuCode == 130 || menuCode == 131) {
                    menuCursor = menuCode - 130;
                    menuCode /= 10;
                }
                processing = true;
                repaintNeeded = true;
                resetView(true);
                refreshScreen(true, 0);
                return;
            case 49:
                switch (keyCode) {
                    case -7:
                        {
                            int swap = this.savedCursor;
                            this.savedCursor = menuCursor;
                            menuCursor = swap;
                            processing = true;
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                            break;
                        }
                    case -6:
                    case -5:
                        {
                            // menuCursor is the property index here because state 49 is entered
                            // after menuCursor and savedCursor are swapped. The back key swaps
                            // them back.
                            byte tileId = owners[0].properties[menuCursor];
                            int cost = 0;
                            int total = 0;
                            for (int good = 0; good < 4; good++) {
                                // Pricing matches the plan editor. Tile 0 gets no write-back in
                                // this loop: its surpluses go through market.sell here. Its
                                // shortfalls go through market.buy in the loop below, which
                                // recomputes diff from the stock this loop left unchanged.
                                int diff = tiles[tileId].stock[good] - stockPlan[good];
                                if (tileId != 0) {
                                    if (diff < 0) {
                                        cost += items[4 + good].price * diff;
                                    } else if (diff > 0) {
                                        cost += items[4 + good].price * diff / 10 * 8;
                                    }
                                    tiles[tileId].stock[good] = stockPlan[good];
                                    total += stockPlan[good];
                                } else if (diff > 0) {
                                    market.sell(diff, items[4 + good]);
                                }
                            }
                            if (tileId == 0) {
                                for (int good = 0; good < 4; good++) {
                                    int diff;
                                    if ((diff = tiles[tileId].stock[good] - stockPlan[good]) < 0) {
                                        market.buy(-diff, items[4 + good]);
                                    }
                                }
                            } else {
                                // For other tiles the plan replaces the stock directly, and
                                // stockTotal becomes the sum of the planned goods. A positive net
                                // cost is booked as income; otherwise its negation goes to
                                // expense. Example: cost -40 adds 40 to turnExpense.
                                tiles[tileId].stockTotal = total;
                                owners[0].money += cost;
                                if (cost > 0) {
                                    turnIncome += cost;
                                } else {
                                    turnExpense -= cost;
                                }
                            }
                            ledger.refresh(owners[0]);
                            menuCode /= 10;
                            this.savedCursor = 0;
                            processing = true;
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                            return;
                        }
                    default:
                        break;
                }
                return;
            case 50:
            case 51:
                switch (keyCode) {
                    case -7:
                        restoreMenu();
                        state = 24;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    case -5:
                        switch (subStep) {
                            case 0:
                                if (!confirmStep) {
                                    restoreMenu();
                                    state = 24;
                                    repaintNeeded = true;
                                    refreshScreen(true, 0);
                                }
                                processing = true;
                                return;
                            case 1:
                                restoreMenu();
                                state = 24;
                                repaintNeeded = true;
                                refreshScreen(true, 0);
                                processing = true;
                                return;
                            default:
                                processing = true;
                                return;
                        }
                    case 49:
                        subStep = 1;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    case 50:
                        if (confirmStep) {
                            restoreMenu();
                            state = 24;
                            repaintNeeded = true;
                            refreshScreen(true, 0);
                        }
                        break;
                    default:
                        break;
                }
                processing = true;
                return;
            case 52:
                switch (keyCode) {
                    case -7:
                    case -5:
                        restoreMenu();
                        state = 24;
                        processing = true;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 53:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -5:
                        if (confirmMode) {
                            state = 60;
                        } else {
                            state = 8;
                        }
                        processing = true;
                        repaintNeeded = true;
                        refreshScreen(true, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 54:
                if (processing) {
                    return;
                }
                // Without a confirm prompt, any of these keys returns to the main menu. With a
                // prompt, back opens state 56 and confirm only closes the prompt.
                if (!confirmMode) {
                    switch (keyCode) {
                        case -8:
                        case -6:
                        case -5:
                            processing = true;
                            state = 9;
                            cMenu = 0;
                            refreshScreen(true, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (keyCode) {
                    case -8:
                    case -7:
                        processing = true;
                        state = 56;
                        confirmMode = false;
                        refreshScreen(true, 0);
                        break;
                    case -6:
                    case -5:
                        processing = true;
                        confirmMode = false;
                        refreshScreen(true, 0);
                        return;
                    default:
                        break;
                }
                return;
            case 56:
            case 57:
                if (processing) {
                    return;
                }
                textLabel.keyMap(keyCode);
                processing = true;
                return;
            case 59:
                if (processing) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -2:
                        // Back keys continue only when the pending state is 24; confirm always
                        // continues.
                        if (nextState != 24) {
                            return;
                        }
                        break;
                    case -5:
                        break;
                    case -4:
                        pageIndex++;
                        if (pageIndex > pageCount - 1) {
                            pageIndex = pageCount - 1;
                        }
                        repaintNeeded = true;
                        processing = true;
                    default:
                        return;
                    case -3:
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex = 0;
                        }
                        repaintNeeded = true;
                        processing = true;
                        return;
                }
                processing = true;
                // Entering state 24 during briefing steps 1 to 4 advances the briefing by one.
                // Entering it at step 0 starts the briefing at 1.
                if (nextState == 24 && briefingStep > 0 && briefingStep < 5) {
                    state = nextState;
                    briefingStep++;
                    refreshScreen(true, 0);
                    repaintNeeded = true;
                    return;
                }
                state = nextState;
                if (state == 24 && briefingStep == 0) {
                    briefingStep++;
                }
                // At briefing step 5 a 126 by 43 box is centred horizontally and placed below
                // centre by 19 plus a quarter of the height beyond 114. Example: screenHeight 208
                // puts its top at centerY + 19 + 23.
                if (briefingStep == 5) {
                    highlightRect[0] = centerX - 63;
                    highlightRect[1] = centerY + 19 + (screenHeight - 114) / 4;
                    highlightRect[2] = 126;
                    highlightRect[3] = 43;
                }
                refreshScreen(true, 0);
                return;
            case 60:
                if (processing) {
                    return;
                }
                textLabel.moveVertical(keyCode, 4, false);
                textLabel.moveHorizontal(keyCode, 4, false);
                switch (keyCode) {
                    case -6:
                    case -5:
                        // Pause entry 0 resumes play. Entries 1 to 4 call the same actions that
                        // keys -1 to -4 call directly in state 8.
                        switch (cMenu) {
                            case 0:
                                confirmMode = false;
                                state = 8;
                                break;
                            case 1:
                                textLabel.openSettings();
                                break;
                            case 2:
                                textLabel.enterShop();
                                break;
                            case 3:
                                textLabel.openMainMenu();
                                break;
                            case 4:
                                textLabel.enterGame();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                processing = true;
                return;
            case 61:
                textLabel.keyCards(keyCode);
                return;
            case 62:
                // Keys are dropped while repaintNeeded is still set from the previous one.
                if (!repaintNeeded) {
                    textLabel.keyPopup(keyCode);
                    repaintNeeded = true;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (state) {
            // Only state 8 tracks held keys, and releasing any key clears both held flags.
            case 8:
                partyKeyHeld = false;
                keyHeld = false;
                break;
            default:
                break;
        }
    }

    // 打开 .mgd 资源文件，返回其中的条目数。
    private int resourceLength(String resourceName) {
        int fullBitmapsNum = 0;
        int fullBitmapsNum_defaultShop;
        // The path is the name with a leading slash and a .mgd suffix. Example: "map" opens
        // "/map.mgd".
        fullBitmapsNum = painter.open(new StringBuffer("/").append(resourceName).append(".mgd").toString());
        return fullBitmapsNum;
    }

    public final void loadResource(String resourceName, int offset) {
        int max = resourceLength(resourceName);
        // Entries fill painter.images from offset onward, so that array needs offset + count
        // slots. painter.release runs only after every image is created.
        for (int i = 0; i < max; i++) {
            painter.images[offset + i] = painter.createImage(i);
        }
        painter.release();
    }

    public final byte[] loadBytes(int index) {
        // This returns the first line of the parsed row as one byte array.
        painter.parseRow(index, 0);
        byte[] palettes;
        return palettes = painter.readLine(0);
    }

    public final byte[][] loadByteTable(int index) {
        painter.parseRow(index, 0);
        int length;
        // The first value of row 0 gives the row count, and each readLine fills one row. A count
        // of 0 gives an empty table.
        byte[][] results = new byte[length = painter.rowValues[0][0]][];
        for (int i = 0; i < length; i++) {
            results[i] = painter.readLine(0);
        }
        return results;
    }

    /**
     * 清空资源 byte[] 缓存。
     */
    public final void clearCaches() {
        // Only these tables are dropped. supplyTable, logTable, statusTable, detailTable and
        // portraitTable are cleared by the screens that use them.
        spriteData = null;
        paletteData = null;
        frameTable = null;
        layerTable = null;
        backgroundTable = null;
        effectTable = null;
        iconTable = null;
        textTable = null;
        overlayTable = null;
    }

    /**
     * 登记待播放的声音，由 flushRequest 实际播放；音量为 0 时忽略，循环播放中的同一声音不重复登记。
     */
    public final void requestScreen(int time, boolean flag) {
        if (soundVolume == 0) {
            return;
        }
        if (lastSoundId == time && flag) {
            return;
        }
        // Only one request is held at a time; a later call before flushRequest replaces an earlier
        // one.
        redrawShopּcaler = true;
        midiFree = time;
        fightCall = flag;
        lastSoundId = time;
    }

    /** 停止声音并清除上次播放的记录。 */
    public final void cancelRequest() {
        fightCall = false;
        // Clearing lastSoundId lets the next looping request for the same id past the repeat
        // check.
        lastSoundId = -1;
        mphone.stop();
    }

    /** 播放已登记的声音。 */
    private void flushRequest() {
        if (!redrawShopּcaler) return;
        mphone.play(midiFree, fightCall);
        // The pending flag is cleared after playing, so each request plays at most once.
        redrawShopּcaler = false;
    }

}
