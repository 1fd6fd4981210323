import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: holds the game state, reads the application properties, saves and loads
// the option and slot records, runs the game loop and dispatches painting by phase.
public final class GameState extends Canvas implements Runnable {
    public String label;
    public boolean dirty = false;
    public int tick = 0;
    public boolean keyLocked = false;
    public boolean backdropPending = false;
    public boolean exitFlag = false;
    public int selectedIndex;
    public boolean paused = false;
    public int waitTicks = 0;
    public Thread gameThread;
    public boolean gameOver = false;
    public boolean bgmPlaying = false;
    public int volume = 99;
    public int currentSound = -1;
    public String message = null;
    public Image backgroundImage;
    public boolean playing = false;
    public boolean resumed = false;
    public int textX;
    public int textY;
    public int textWidth;
    public int textHeight;
    public String amountText = null;
    public String balanceText = null;
    public String infoText = null;
    public String caption = null;
    public byte[] headerBytes = null, textBytes = null, cacheBytes = null, headerBytes2 = null;
    public byte[][] bossFrames = null, enemyFrames = null, cardNames = null, effectFrames = null, cardTextsAlt = null, extraLines = null, digitImages = null;
    public byte[][] cursorFrames = null, bgFrames = null, countSuffixes = null, helpLines = null, rankSuffixes = null, confirmButtons = null;
    public byte[][] stageFrames = null, costImages = null, helpFrames = null, endingFrames = null;
    public byte[] firstPart = null, diceText = null, firstPart2 = null, balanceBytes = null, endMark = null, dialogData = null, scoreData = null, labelB = null, amountBytes = null;
    public byte[] clockBytes = null, eventData = null, colBytes = null, creditData = null, hintData = null;
    public byte phase = 1;
    public byte nextPhase;
    public byte lastScene;
    public int menuPhase;
    public int lastSpecialFlag;
    public int pageIndex;
    public int pageCount;
    /**
     * Milliseconds to sleep between frames, indexed by maxFps: 0 is the slowest rate and 2 the
     * fastest.
     */
    public int[] frameDelays = {
        120, 50, 20
    };
    public int cursorRow;
    public int stage;
    public boolean[] keyHeld = new boolean[5];
    public boolean autoPlay;
    public boolean sfcEnabled;
    public boolean canOpenLink;
    public boolean bgmEnabled;
    public boolean vibrateEnabled;
    public int ready;
    public int maxFps;
    public int languageIndex;
    public int activeLane = -1;
    public int screenWidth;
    public int bottomY;
    public int rightX;
    public int clipX;
    public int topY;
    public int centerX;
    public int centerY;
    public int offsetX;
    public int offsetY;
    public int anchorX;
    public int anchorY;
    public int scrollOffset;
    public boolean canContinue = true;
    public boolean busy;
    public boolean menuOpen;
    public boolean busy2;
    public boolean[] buttonPressed = new boolean[3];
    public int clipWidth;
    public int clipHeight;
    public int leftEdge;
    public int hudY;
    public int progressX;
    public Zzayo2 midlet;
    public Graphics backGraphics = null;
    public boolean redrawRequested = false;
    public Image backBuffer;
    public Graphics backBuffer2;
    public Random random = new Random();
    public int mode;
    public int modeSnapshot;
    public int card;
    public int bet;
    public int drawIndex;
    public int columnIndex;
    public int amount;
    public int itemCount;
    public int[] itemIds = new int[92];
    public CardType[] actors = new CardType[92];
    public PlayerState[] players = new PlayerState[10];
    public Card[] bettors = new Card[3];
    public Bullet[] bullets = new Bullet[7];
    public LevelParams[] bars = new LevelParams[4];
    public Slot[] tiles = new Slot[61];
    public Boss[] bosses = new Boss[6];
    public Item[] items = new Item[25];
    public MenuScreen textPanel;
    public EnemyTable date;
    public Controller controller;
    public Economy inventory;
    public Economy2 budgetGauge;
    public Validator board;
    public EnemyTable clock;
    public Turn animator;
    public Actions cursorScreen;
    public SaveInfo currentSave;
    public RequirementChecker dealer;
    public Choice choice;
    public Score area;
    public InputState inputState = new InputState();
    public int[] bets = new int[4];
    public int[] bonusPercent = new int[4];
    public int[] selection = new int[2];
    public int[] lastSelection = new int[2];
    public int bonusAmount;
    public boolean roundStarted;
    public boolean bonusFound;
    public boolean roundEnded;
    public boolean steamVisible;
    public boolean buttonsShown;
    public boolean completed;
    public boolean showHint;
    public boolean showHelp;
    public boolean active;
    public boolean firstRun = true;
    public int turnCount;
    public int[] slotScores = new int[3];
    public int[] slotStages = new int[3];
    public int[] slotTimes = new int[3];
    public int[] itemCounts = new int[25];
    public int[] rewardTable = new int[24];
    public int selectedItem;
    public int selectedTile;
    public int targetTile;
    public int moveCount;
    public int moveStep;
    public int diceValue;
    public int turnTimer;
    public int eventTimer;
    public int animFrame;
    public int animTimer;
    public int messageTimer;
    public int scrollPos;
    public int[] levelValues = new int[4];
    public int[] menuXs = new int[3];
    public int timeLimit;
    public int fee;
    public int bonusLevel;
    public byte selectedSlot;
    public SaveInfo tempSave;
    public SaveInfo[] saveSlots = new SaveInfo[3];
    public int loopIndex;
    public int cursorIndex;
    public int centerLineY;
    public int listTop;
    public int listBottom;
    public Painter painter;
    public int[] menuIconXs = new int[3];
    public int lowerPanelY;
    public int upperPanelY;
    public int[] playerScores = new int[10];
    public int[] playerOrder = new int[10];
    public int[] tileStates = new int[61];
    public int[] boxRect;
    public int[] levelCounts = new int[4];
    public int levelCount;
    public int[] shortDurations = {
        2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000
    };
    public int[] mediumDurations = {
        3000, 1000, 3000, 1000, 3000, 1000, 3000, 1000
    };
    public int[] longDurations = {
        4000, 1000, 4000, 1000, 4000, 1000, 4000, 1000
    };
    /**
     * tileXs, tileYs and tileLevels hold one entry per tile, 61 each, matching the sizes of tiles
     * and tileStates. tileYs includes negative values.
     */
    public int[] tileXs = {
        92, 100, 111, 72, 84, 80, 39, 100, 101, 22,
        95, 84, 83, 73, 65, 94, 61, 39, 89, 40,
        92, 73, 41, 30, 40, 86, 111, 88, 62, 78,
        29, 97, 61, 82, 59, 96, 77, 85, 110, 86,
        71, 91, 92, 71, 58, 111, 62, 110, 110, 41,
        69, 54, 96, 94, 54, 69, 52, 88, 19, 112,
        29
    };
    public byte[] tileYs = {
        39, 20, 24, -4, 35, 55, 63, 10, 56, 61,
        57, 46, 2, 38, 4, 51, 53, 13, 8, 44,
        69, 46, 57, 24, 19, 26, 67, 19, 29, 67,
        73, -4, 41, 41, 1, 32, 30, 52, -4, -3,
        4, 15, 25, 16, 9, 40, 19, 9, 31, 30,
        33, 36, 44, 75, 43, 61, 56, 57, 68, 61,
        61
    };
    public byte[] tileLevels;
    public int[] playerColors;
    public int[] cardCosts;
    public byte[] cardGroups;
    public int[] cardRates;
    public boolean hintShown;
    public boolean tutorialDone;
    public boolean advancedMode;

    public final void hideNotify() {
    }

    /**
     * Runs when the canvas becomes visible again. It restores drawing state and moves a running
     * game into its paused page.
     */
    public final void showNotify() {
        cancelRequest();
        // Phases 25 and 61 both show textPanel's message. Clearing messageDrawn makes the message
        // draw again when the canvas returns.
        if (phase != 25 && phase != 61) {
            // a game interrupted while running comes back paused
            if (phase == 8) {
                phase = 9;
                pageIndex = 0;
                enterState(true, 0);
                playing = false;
                backdropPending = true;
                busy2 = true;
            }
        } else {
            textPanel.messageDrawn = false;
        }
        // Phases not listed here redraw the saved back buffer on the next paint before their own
        // drawing. The listed phases, and the message phases 25 and 61 handled above, do not.
        if (phase != 25 && phase != 61 && phase != 1 && phase != 3 && phase != 4 && phase != 5 && phase != 6 && phase != 7 && phase != 28 && phase != 29 && phase != 30 && phase != 31 && phase != 32 && phase != 33 && phase != 34 && phase != 35 && phase != 36 && phase != 37 && phase != 38 && phase != 39 && phase != 56 && phase != 57 && phase != 58 && phase != 62) {
            backdropPending = true;
        }
        canContinue = true;
        // Lets phase 42 paint its overlay one more time after the canvas is shown again.
        redrawRequested = true;
    }

    /**
     * Makes this canvas current in full-screen mode and sizes the layout from the screen. It then
     * reads the properties and options before loading text and allocating the back buffer and
     * pages.
     */
    public GameState(Zzayo2 gamemidlet) {
        tileLevels = (new byte[] {
            3, 1, 3, 3, 3, 5, 5, 0, 2, 2,
            4, 5, 0, 0, 2, 3, 4, 0, 1, 3,
            1, 3, 5, 1, 1, 3, 4, 1, 3, 4,
            5, 3, 4, 4, 0, 3, 4, 5, 0, 0,
            0, 0, 0, 1, 2, 2, 2, 2, 3, 4,
            4, 4, 4, 4, 5, 5, 5, 5, 5, 5,
            5
        });
        // Ten entries, the size of players, playerScores and playerOrder.
        playerColors = (new int[] {
            0, 16711680, 255, 6250303, 8331263, 16719807, 16744255, 2080575, 65535, 2580311
        });
        // cardCosts, cardGroups and cardRates are parallel tables of 92 entries, the size of
        // actors and itemIds.
        cardCosts = (new int[] {
            90, 90, 70, 70, 70, 70, 90, 80, 80, 70,
            70, 90, 90, 70, 70, 70, 90, 80, 70, 90,
            80, 70, 80, 80, 80, 80, 80, 70, 70, 70,
            90, 80, 80, 90, 70, 70, 70, 150, 150, 150,
            140, 140, 140, 140, 130, 130, 130, 120, 120, 120,
            120, 110, 110, 110, 100, 100, 90, 90, 90, 80,
            80, 80, 80, 70, 70, 70, 70, 70, 70, 255,
            255, 255, 255, 255, 245, 245, 245, 240, 240, 240,
            235, 235, 235, 230, 230, 230, 230, 600, 600, 500,
            500, 500
        });
        cardGroups = (new byte[] {
            1, 1, 1, 1, 1, 1, 2, 2, 2, 2,
            2, 3, 3, 3, 3, 3, 4, 4, 4, 5,
            5, 5, 6, 6, 6, 6, 7, 7, 7, 7,
            8, 8, 8, 9, 9, 9, 9, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 100, 100, 101,
            101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
            101, 101, 101, 101, 101, 101, 101, 101, 101, 101,
            101, 101
        });
        cardRates = (new int[] {
            90, 90, 90, 90, 90, 90, 80, 80, 80, 80,
            80, 80, 70, 70, 70, 90, 90, 90, 90, 90,
            90, 80, 80, 80, 80, 80, 80, 90, 90, 90,
            90, 90, 90, 80, 80, 80, 80, 150, 150, 200,
            150, 200, 150, 150, 150, 120, 120, 120, 120, 100,
            100, 100, 100, 90, 90, 90, 90, 90, 90, 80,
            80, 80, 80, 80, 80, 70, 70, 70, 70, 250,
            250, 250, 250, 250, 230, 230, 230, 230, 150, 150,
            150, 150, 150, 130, 130, 130, 130, 10, 10, 10,
            10, 10
        });
        // setFullScreenMode comes before getWidth and getHeight, so the layout uses the
        // full-screen size.
        Display display;
        (display = Display.getDisplay(midlet = gamemidlet)).setCurrent(this);
        setFullScreenMode(true);
        clipWidth = getWidth();
        clipHeight = getHeight();
        screenWidth = clipWidth;
        bottomY = clipHeight;
        clipX = 0;
        topY = 0;
        centerX = screenWidth / 2;
        centerY = bottomY / 2;
        date = new EnemyTable();
        controller = new Controller();
        inventory = new Economy();
        budgetGauge = new Economy2();
        board = new Validator();
        clock = new EnemyTable();
        animator = new Turn();
        cursorScreen = new Actions();
        currentSave = new SaveInfo();
        dealer = new RequirementChecker();
        choice = new Choice();
        area = new Score();
        tempSave = new SaveInfo();
        painter = new Painter(this);
        textPanel = new MenuScreen(this);
        anchorX = clipWidth / 2;
        anchorY = clipHeight / 2;
        boxRect = new int[] {
            0, 24, clipWidth, 87
        };
        // anchorX is clipWidth / 2 and screenWidth equals clipWidth, so leftEdge and hudY are 0.
        // progressX is the width, or one less when the width is odd.
        leftEdge = anchorX - screenWidth / 2;
        hudY = anchorY - bottomY / 2;
        progressX = anchorX + screenWidth / 2;
        loopIndex = 1;
        // loopIndex takes 1, 3 and 5, giving the centres of three equal columns in menuXs[0..2].
        // At 176 wide, screenWidth / 6 is 29, so the centres are 29, 87 and 145. Screens 124 wide
        // or less shift them two pixels left.
        for (; loopIndex < 6; loopIndex += 2) {
            menuXs[(loopIndex - 1) / 2] = leftEdge + screenWidth / 6 * loopIndex + (screenWidth <= 124 ? -2 : 0);
        }

        loopIndex = 1;
        // The same column centres, moved right by 15 (width 124 or less), 17 (125 to 159) or 20
        // (160 and up). At 176 wide this gives 49, 107 and 165.
        for (; loopIndex < 6; loopIndex += 2) {
            menuIconXs[(loopIndex - 1) / 2] = leftEdge + screenWidth / 6 * loopIndex + (screenWidth < 160 ? screenWidth > 124 ? 17 : 15 : 20);
        }

        centerLineY = anchorY - 3;
        upperPanelY = bottomY - 89;
        lowerPanelY = bottomY - 44;
        // taller screens get a larger, lower box
        if (bottomY >= 176) {
            boxRect[3] += 50;
            boxRect[1] += 10 + (bottomY - 176) / 2;
        }
        // Must run before loadText below, which uses the languageIndex set here.
        loadAppProperties();
        painter.initRows(screenWidth, bottomY, 1, -1000);
        painter.allocRow(0, 8000, 1);
        loadText(languageIndex, "MENU_ABOUT", 0);
        // Collecting garbage first leaves the most free heap for the screen-sized back buffer.
        System.gc();
        backBuffer = Image.createImage(clipWidth, clipHeight);
        backBuffer2 = backBuffer.getGraphics();
        // Two pages are allocated before pages 0 and 1 are set below.
        painter.allocPages(2);
        resourceLength("font");
        painter.setPage(painter.createImage(0), 0, 6);
        painter.setPage(painter.createImage(1), 1, 6);
        painter.release();
    }

    private void loadAppProperties() {
        label = midlet.getAppProperty("MIDlet-Version");
        // Each property read here must be present: the result is compared or indexed without a
        // null check.
        if (midlet.getAppProperty("Default-Sfc").equals("ON")) {
            sfcEnabled = true;
        } else {
            sfcEnabled = false;
        }
        if (midlet.getAppProperty("Default-Cheat").equals("ON")) {
            autoPlay = true;
        } else {
            autoPlay = false;
        }
        if (midlet.getAppProperty("More-Games").equals("ON")) {
            canOpenLink = true;
        } else {
            canOpenLink = false;
        }
        message = midlet.getAppProperty("More-Url");
        if (midlet.getAppProperty("Sound-BGM").equals("ON")) {
            bgmEnabled = true;
        } else {
            bgmEnabled = false;
        }
        // Force-Language must be non-empty, because charAt(0) is read directly. 'E' and 'O' both
        // select 0, and an unlisted letter keeps the current languageIndex.
        switch (midlet.getAppProperty("Force-Language").charAt(0)) {
            case 'E':
            case 'O':
                languageIndex = 0;
                break;

            case 'D':
                languageIndex = 1;
                break;

            case 'F':
                languageIndex = 2;
                break;

            case 'S':
                languageIndex = 3;
                break;

            case 'I':
                languageIndex = 4;
                break;

            case 'P':
                languageIndex = 5;
                break;
        }
        // stored options take precedence over the defaults below
        if (loadOption()) {
            return;
        }
        // Sound-Support and Max-FPS are read only when no Option record could be loaded.
        if (midlet.getAppProperty("Sound-Support").equals("ON")) {
            ready = 1;
        } else {
            ready = 0;
        }
        // A character other than 0, 1 or 2 leaves maxFps unchanged. Any value that ends up here is
        // used as an index into frameDelays.
        switch (midlet.getAppProperty("Max-FPS").charAt(0)) {
            case '0':
                maxFps = 0;
                break;

            case '1':
                maxFps = 1;
                break;

            case '2':
                maxFps = 2;
                break;
        }
    }

    public final boolean loadSlot() {
        RecordSaveStore recordsavestore;
        // Returns true only when the store opens, loadProgress completes and closeStore succeeds.
        // Any exception returns false.
        if ((recordsavestore = new RecordSaveStore(this)).openStore("Slot", false)) {
            try {
                recordsavestore.loadProgress();
            } catch (Exception exception) {
                return false;
            }
            if (recordsavestore.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean saveSlot() {
        RecordSaveStore recordsavestore;
        // Same as loadSlot, but opens with the create flag true and writes the progress.
        if ((recordsavestore = new RecordSaveStore(this)).openStore("Slot", true)) {
            try {
                recordsavestore.saveProgress();
            } catch (Exception exception) {
                return false;
            }
            if (recordsavestore.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final boolean loadGame(int i) {
        RecordSaveStore recordsavestore;
        // Opens the store named "Zzayo" plus the slot number with the create flag false, then
        // closes it without reading anything. Returns true only when both steps succeed.
        if ((recordsavestore = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(i).toString(), false)) {
            if (recordsavestore.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean loadGameSlot(int slotIndex) {
        RecordSaveStore recordsavestore;
        if ((recordsavestore = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(slotIndex).toString(), false)) {
            try {
                recordsavestore.loadState();
                if (!recordsavestore.closeStore()) {
                    return false;
                }
            } catch (Exception exception) {
                return false;
            }
            // stage and cursorRow are set to 5 only after the state was read and the store closed.
            stage = 5;
            cursorRow = 5;
            return true;
        }
        return false;
    }

    private boolean saveGameSlot(int slotIndex) {
        RecordSaveStore recordsavestore;
        if ((recordsavestore = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(slotIndex).toString(), true)) {
            try {
                recordsavestore.saveState();
                if (!recordsavestore.closeStore()) {
                    return false;
                }
                // The slot summary is copied only after the state record was written and closed.
                // If saving the Slot store then fails, the in-memory summary has already changed
                // but false is returned. slotIndex must index saveSlots, so it must be 0 to 2.
                saveSlots[slotIndex].name = currentSave.name;
                saveSlots[slotIndex].count = currentSave.count;
                saveSlots[slotIndex].level = currentSave.level;
                if (saveSlot()) {
                    return true;
                }
                return false;
            } catch (Exception exception) {
                return false;
            }
        }
        return false;
    }

    public final boolean loadOption() {
        boolean loaded = false;
        RecordSaveStore recordsavestore;
        if ((recordsavestore = new RecordSaveStore(this)).openStore("Option", false)) {
            try {
                recordsavestore.loadCounters();
                if (!recordsavestore.closeStore()) {
                    // On a failed close this logs a fixed message and reports the options as not
                    // loaded, so loadAppProperties falls back to the descriptor defaults.
                    System.out.println("\uBB50\uC57C \uD074\uB85C\uC988 \uC65C \uC774\uB798");
                    return false;
                }
            } catch (Exception exception) {
                return false;
            }
            // Set only after both reading and closing succeeded.
            loaded = true;
        }
        return loaded;
    }

    public final boolean saveOption() {
        boolean saved = false;
        RecordSaveStore recordsavestore;
        if ((recordsavestore = new RecordSaveStore(this)).openStore("Option", true)) {
            try {
                recordsavestore.saveCounters();
                if (!recordsavestore.closeStore()) {
                    return false;
                }
            } catch (Exception exception) {
                return false;
            }
            saved = true;
        }
        return saved;
    }

    public final void run() {
        System.currentTimeMillis();
        // an interrupt only restarts the loop
        for (;;) {
            try {
                for (;;) {
                    flushRequest();
                    handleState();
                    repaint();
                    // serviceRepaints blocks until paint has run. So the state step and its
                    // drawing never overlap, and the sleep starts only after the frame is drawn.
                    serviceRepaints();
                    // maxFps indexes frameDelays, so it must stay within 0 to 2. The pause after
                    // each frame is 120, 50 or 20 ms, on top of the time the frame itself took.
                    Thread.sleep(frameDelays[maxFps]);
                }
            } catch (InterruptedException interruptedexception) {
            }
        }
    }

    public final void paint(Graphics g) {
        paintScene(g);
    }

    private void paintScene(Graphics g) {
        // activeLane counts paints since the last change of phase, menuPhase or mode. It starts at
        // -1 so the very first paint sees 0, and any change sets it back to 0 for that same paint.
        activeLane++;
        // the frame counter restarts whenever the phase, menu phase or mode changes
        if (phase != lastScene) {
            activeLane = 0;
            // Entering phase 6 while busy starts its menu at menuPhase 1; entering any other phase
            // starts at 0.
            if (phase == 6 && busy) {
                menuPhase = 1;
            } else {
                menuPhase = 0;
            }
            lastScene = phase;
        }
        if (menuPhase != lastSpecialFlag) {
            activeLane = 0;
            lastSpecialFlag = menuPhase;
        }
        if (mode != modeSnapshot) {
            activeLane = 0;
            modeSnapshot = mode;
        }
        if (backdropPending) {
            // Anchor 20 is TOP|LEFT, so the back buffer is drawn from the screen origin.
            Painter.drawImageSafe(g, backBuffer, 0, 0, 20);
            backdropPending = false;
        }
        switch (phase) {
            case 1:
                textPanel.paintLogo(g);
                return;

            case 2:
                return;

            case 3:
                textPanel.paintIntro(g);
                return;

            case 4:
                drawLoading(g);
                return;

            case 5:
                textPanel.paintMainMenu(g);
                return;

            case 6:
                textPanel.paintSubMenu(g);
                return;

            case 7:
                textPanel.paintOptions(g);
                return;

            case 8:
                drawPlayfield(g);
                return;

            case 9:
                drawMenuPage(g);
                return;

            case 10:
                paintWindow(g);
                return;

            // Phases 11 and 55 only advance state from the paint call and draw nothing.
            case 11:
                advance();
                return;

            case 12:
                paintSelectPanel(g);
                return;

            case 13:
                paintConfirm(g);
                return;

            case 14:
                drawScreen(g);
                return;

            case 15:
                paintRound(g);
                return;

            case 16:
                paintPager(g);
                return;

            case 17:
                paintScene2(g);
                return;

            case 18:
                paintPhase(g);
                return;

            case 19:
                paintDialog(g);
                return;

            case 20:
                paintChoiceResult(g);
                return;

            case 21:
                paintIdlePanel(g);
                return;

            case 22:
                paintBonusPanel(g);
                return;

            case 23:
                paintStoredLayout(g);
                return;

            case 24:
                paintState(g);
                return;

            case 25:
                textPanel.paintMessage(g);
                return;

            case 28:
                textPanel.paintHelp(g);
                return;

            case 29:
                return;

            case 30:
                textPanel.paintAbout(g);
                return;

            case 31:
                textPanel.paintHelpPage(g, 2);
                return;

            case 32:
                textPanel.paintHelpPage(g, 3);
                return;

            case 33:
                textPanel.paintHelpPage(g, 4);
                return;

            case 34:
                textPanel.paintHelpPage(g, 5);
                return;

            case 35:
                textPanel.paintHelpPage(g, 6);
                return;

            case 36:
                textPanel.paintHelpPage(g, 7);
                return;

            case 37:
                textPanel.paintRanking(g);
                return;

            case 38:
                textPanel.paintRecords(g);
                return;

            case 40:
                paintStatsPanel(g);
                return;

            case 41:
                paintSelectWide(g);
                return;

            case 42:
                // drawn only once per redraw request
                if (redrawRequested) {
                    textPanel.paintOverlay(g);
                    redrawRequested = false;
                    return;
                }
                break;

            case 43:
                drawMonsterInfo(g);
                return;

            case 44:
                drawCardInfo(g);
                return;

            case 45:
                drawListPanel(g);
                return;

            case 46:
                drawCardStats(g);
                return;

            case 47:
                drawItemPanel(g);
                return;

            case 48:
                drawPanel(g);
                return;

            case 49:
                drawAlertPanel(g);
                return;

            case 50:
            case 51:
                drawPurchaseState(g);
                return;

            case 52:
                drawConfirmPanel(g);
                return;

            case 53:
                textPanel.paintConfirmDialog(g);
                return;

            case 54:
                drawOptionMenu(g);
                return;

            case 55:
                advanceIdle();
                return;

            case 56:
            case 57:
                // Phase 57 shows the slot menu with argument 2, and phase 56 with argument 1.
                textPanel.paintSlotMenu(g, phase == 57 ? 2 : 1);
                return;

            case 59:
                drawPageItems(g);
                return;

            case 60:
                drawListMenu(g);
                return;

            case 61:
                textPanel.paintMessage(g);
                return;

            case 62:
                textPanel.paintExit(g);
                break;

            default:
                break;
        }
    }

    private void initSprites() {
        int[] symbolcounts = new int[] {
            80000, 220000, 120000, 60000, 100000, 60000, 40000, 20000, 420000, 320000,
            220000, 1000, 100000, 60000, 20000, 110000, 90000, 70000, 50000, 30000,
            100000, 60000, 20000, 100000, 30000
        };
        // One count per item, in items order. symbolcounts, items and this loop all cover 25
        // entries.
        for (int i = 0; i < 25; i++)
            dealer.setup(i, symbolcounts[i], this, items[i]);
    }

    /**
     * Packs the indices of actors whose kind is 100 at the front of itemIds, in ascending order,
     * and sets itemCount; the remaining entries stay -1. If only actors 37 and 40 have kind 100,
     * itemIds starts 37, 40, -1 and itemCount is 2. Every actors entry must be set, since all 92
     * are read.
     */
    public final void updateUnlockedList() {
        int i = 0;
        for (int j = 0; j < 92; j++)
            itemIds[j] = -1;
        for (int j = 0; j < 92; j++)
            if (actors[j].kind == 100) {
                // The byte cast keeps the value, because indices stay below 92.
                itemIds[i] = (byte)j;
                i++;
            }
        itemCount = i;
    }
}
