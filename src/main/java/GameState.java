import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas. All game state lives in public fields shared with the helper classes, which
 * receive this instance in their init calls. It reads the application properties, saves and loads
 * the option and slot records, runs the game loop and dispatches painting by phase. The paint
 * helpers share canContinue and redrawRequested: most draw nothing unless canContinue is set,
 * paint their panel only when redrawRequested is set, and clear the flags afterwards.
 */
public final class GameState extends Canvas implements Runnable {
    public String label;
    public boolean dirty = false;
    public int contentOffset = 0;
    public boolean keyLocked = false;
    public boolean backdropPending = false;
    public boolean exitFlag = false;
    public int selectedIndex;
    public boolean paused = false;
    public int waitTicks = 0;
    public Thread gameThread;
    public boolean requestPending = false;
    public boolean bgmPlaying = false;
    /**
     * Sound id waiting in the single request slot; 99 until the first request.
     */
    public int requestedSound = 99;
    /**
     * Id of the last registered sound, or -1 when none; used to skip a repeated looping request.
     */
    public int currentSound = -1;
    public String moreUrl = null;
    public Image backgroundImage;
    public boolean playing = false;
    public boolean resumed = false;
    // paging of pageLines: total lines, pages, lines per page, shown page
    public int lineTotal;
    public int pageTotal;
    public int linesPerPage;
    public int shownPage;
    public String amountText = null;
    public String balanceText = null;
    public String infoText = null;
    public String caption = null;
    public byte[] headerBytes = null, textBytes = null, cacheBytes = null, headerBytes2 = null;
    public byte[][] labels = null, pageLines = null, companyNames = null, siteNames = null, tileNames = null, extraLines = null, digitImages = null;
    public byte[][] cursorFrames = null, bgFrames = null, countSuffixes = null, helpLines = null, rankSuffixes = null, confirmButtons = null;
    public byte[][] stageFrames = null, costImages = null, helpFrames = null, endingFrames = null;
    public byte[] firstPart = null, diceText = null, firstPart2 = null, balanceBytes = null, endMark = null, dialogData = null, scoreData = null, labelB = null, amountBytes = null;
    public byte[] clockBytes = null, eventData = null, colBytes = null, creditData = null, hintData = null;
    /**
     * Current screen, which keyPressed dispatches on.
     */
    public byte phase = 1;
    /**
     * Target state for screen 59, applied when that screen is confirmed.
     */
    public byte nextPhase;
    public byte lastScene;
    public int menuPhase;
    public int lastMenuPhase;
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
    public int soundOption;
    public int maxFps;
    public int languageIndex;
    /**
     * Paints since the last change of phase, menuPhase or mode (see paintScene). Set to -1 after
     * an item use; keys in state 8 are ignored while menuPhase is 0, or while it is 1 and this is
     * not above 1.
     */
    public int paintCount = -1;
    public int screenWidth;
    public int bottomY;
    public int rightX;
    public int clipX;
    public int topY;
    public int centerX;
    public int centerY;
    public int loadStep;
    public int offsetY;
    public int anchorX;
    public int anchorY;
    public int scrollOffset;
    /**
     * Starts true, so states that check it ignore keys until it is first cleared.
     */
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
    public int saleSiteCount;
    /**
     * Ids of the sites for sale, packed at the front by updateUnlockedList and ended by -1. Like
     * sites it holds 92 entries, and its ids index sites and siteNames directly.
     */
    public int[] saleSiteIds = new int[92];
    /**
     * Fixed table sizes bound every index used below: sites 92, players 10, tiles 61 and items
     * 25. The loops in handleState and resetGame use the same bounds.
     */
    public CardType[] sites = new CardType[92];
    /**
     * players[0] is the human player, 1 to 9 the rivals.
     */
    public PlayerState[] players = new PlayerState[10];
    /**
     * units[i] belongs to tab i+1. Tab 0 uses storage.
     */
    public Card[] units = new Card[3];
    public Bullet[] conveyorItems = new Bullet[7];
    /**
     * One entry per tab. The race also uses each entry as a racer's position.
     */
    public LevelParams[] bars = new LevelParams[4];
    /**
     * 61 tiles, indices 0 to 60. The map menus wrap at these bounds, and owning 61 properties
     * means owning them all.
     */
    public Slot[] tiles = new Slot[61];
    public Boss[] spots = new Boss[6];
    public Item[] items = new Item[25];
    public MenuScreen textPanel;
    public EnemyTable production;
    public Actions actions;
    public Controller unitController;
    public Economy economy;
    public ParamCalculator paramCalculator;
    public EnemyTable storage;
    public Validator animator;
    public Turn turn;
    public SaveInfo currentSave;
    public RequirementChecker dealer;
    public Score shares;
    public Choice rivalMove;
    public SoundPlayer soundPlayer = new SoundPlayer();
    /**
     * soldAmounts and bonusPercent are indexed by tab, 0 to 3.
     */
    public int[] soldAmounts = new int[4];
    public int[] bonusPercent = new int[4];
    public int[] selection = new int[2];
    public int[] lastSelection = new int[2];
    public int exploreCost;
    public boolean exploring;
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
    public int[] investAmounts = new int[3];
    /**
   * Per-unit countdowns in months, read by resolveCards. Negative values are idle, and reaching 0
   * settles the matching unit.
   */
    public int[] investMonths = new int[3];
    public int[] lastGains = new int[3];
    /**
     * Item index lists for the goods screens, ended by -1 or by their full length: shopItems (25)
     * holds the items that can be bought, ownedItems (24, item 0 never enters) those that can be
     * sold.
     */
    public int[] shopItems = new int[25];
    public int[] ownedItems = new int[24];
    public int upkeepTotal;
    public int incomeTotal;
    public int spendingTotal;
    public int moveCount;
    /**
     * Menu phase 1 sets this from randomUpTo(9), and a later phase 0 call reads it again. Zero
     * means every bar; otherwise (newsRoll - 1) % 3 + 1 picks one of bars 1 to 3.
     */
    public int newsRoll;
    public int diceValue;
    public int turnTimer;
    public int eventTimer;
    public int animFrame;
    public int animTimer;
    public int messageTimer;
    public int scrollPos;
    /**
     * x, y, width and height of a highlight box.
     */
    public int[] levelValues = new int[4];
    public int[] menuXs = new int[3];
    public int timeLimit;
    public int fee;
    public int bonusLevel;
    public byte selectedSlot;
    public SaveInfo exploreEnd;
    public SaveInfo[] saveSlots = new SaveInfo[3];
    public int loopIndex;
    public int cursorIndex;
    public int centerLineY;
    public int barLength;
    public int listBottom;
    public BitmapFont painter;
    public int[] menuIconXs = new int[3];
    public int lowerPanelY;
    public int upperPanelY;
    /**
     * buildChoice fills playerScores with each player's average assets per tile and playerOrder
     * with the rank order of player indices.
     */
    public int[] playerScores = new int[10];
    public int[] playerOrder = new int[10];
    /**
     * buildChoice fills the front of this array with free tile indices.
     */
    public int[] tileStates = new int[61];
    public int[] boxRect;
    /**
     * Used as the four per-slot counts on STOCK_PLAN.
     */
    public int[] levelCounts = new int[4];
    public int levelCount;
    /**
     * Investment step sizes indexed by tier 0 to 7, one array per unit slot 0 to 2.
     */
    public int[] investStepsA = {
        2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000
    };
    public int[] investStepsB = {
        3000, 1000, 3000, 1000, 3000, 1000, 3000, 1000
    };
    public int[] investStepsC = {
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
    public boolean progressShown;
    public boolean progressTrackShown;
    public boolean progressPending;

    public final void hideNotify() {
    }

    /**
     * Runs when the canvas becomes visible again. It restores drawing state and moves a running
     * game into its paused page.
     */
    public final void showNotify() {
        stopSound();
        // Phases 25 and 61 both show textPanel's message. Clearing its typewriter flag draws the
        // whole current page again when the canvas returns.
        if (phase != 25 && phase != 61) {
            // a game interrupted while running comes back paused
            if (phase == 8) {
                phase = 9;
                pageIndex = 0;
                enterPhase(true, 0);
                playing = false;
                backdropPending = true;
                busy2 = true;
            }
        } else {
            textPanel.typing = false;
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
        tileLevels = new byte[] {
            3, 1, 3, 3, 3, 5, 5, 0, 2, 2,
            4, 5, 0, 0, 2, 3, 4, 0, 1, 3,
            1, 3, 5, 1, 1, 3, 4, 1, 3, 4,
            5, 3, 4, 4, 0, 3, 4, 5, 0, 0,
            0, 0, 0, 1, 2, 2, 2, 2, 3, 4,
            4, 4, 4, 4, 5, 5, 5, 5, 5, 5,
            5
        };
        // Ten entries, the size of players, playerScores and playerOrder.
        playerColors = new int[] {
            0, 16711680, 255, 6250303, 8331263, 16719807, 16744255, 2080575, 65535, 2580311
        };
        // cardCosts, cardGroups and cardRates are parallel tables of 92 entries, the size of
        // sites and saleSiteIds.
        cardCosts = new int[] {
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
        };
        cardGroups = new byte[] {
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
        };
        cardRates = new int[] {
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
        };
        // setFullScreenMode comes before getWidth and getHeight, so the layout uses the
        // full-screen size.
        Display display;
        display = Display.getDisplay(midlet = gamemidlet);
        setFullScreenMode(true);
        clipWidth = getWidth();
        clipHeight = getHeight();
        screenWidth = clipWidth;
        bottomY = clipHeight;
        clipX = 0;
        topY = 0;
        centerX = screenWidth / 2;
        centerY = bottomY / 2;
        production = new EnemyTable();
        actions = new Actions();
        unitController = new Controller();
        economy = new Economy();
        paramCalculator = new ParamCalculator();
        storage = new EnemyTable();
        animator = new Validator();
        turn = new Turn();
        currentSave = new SaveInfo();
        dealer = new RequirementChecker();
        shares = new Score();
        rivalMove = new Choice();
        exploreEnd = new SaveInfo();
        painter = new BitmapFont(this);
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
        // shown only once built, so no paint reaches a half-made canvas
        display.setCurrent(this);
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
        moreUrl = midlet.getAppProperty("More-Url");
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
            soundOption = 1;
        } else {
            soundOption = 0;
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
        RecordSaveStore store;
        // Returns true only when the store opens, loadProgress completes and closeStore succeeds.
        // Any exception returns false.
        if ((store = new RecordSaveStore(this)).openStore("Slot", false)) {
            try {
                store.loadProgress();
            } catch (Exception exception) {
                store.closeStore();
                return false;
            }
            if (store.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean saveSlot() {
        RecordSaveStore store;
        // Same as loadSlot, but opens with the create flag true and writes the progress.
        if ((store = new RecordSaveStore(this)).openStore("Slot", true)) {
            try {
                store.saveProgress();
            } catch (Exception exception) {
                return false;
            }
            if (store.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final boolean hasSave(int i) {
        RecordSaveStore store;
        // Opens the store named "Zzayo" plus the slot number with the create flag false, then
        // closes it without reading anything. Returns true only when both steps succeed.
        if ((store = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(i).toString(), false)) {
            if (store.closeStore()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean loadGameSlot(int slotIndex) {
        RecordSaveStore store;
        if ((store = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(slotIndex).toString(), false)) {
            try {
                store.loadState();
                if (!store.closeStore()) {
                    return false;
                }
            } catch (Exception exception) {
                store.closeStore();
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
        RecordSaveStore store;
        if ((store = new RecordSaveStore(this)).openStore(new StringBuffer("Zzayo").append(slotIndex).toString(), true)) {
            try {
                store.saveState();
                if (!store.closeStore()) {
                    return false;
                }
                // The slot summary is copied only after the state record was written and closed.
                // If saving the Slot store then fails, the in-memory summary has already changed
                // but false is returned. slotIndex must index saveSlots, so it must be 0 to 2.
                saveSlots[slotIndex].year = currentSave.year;
                saveSlots[slotIndex].month = currentSave.month;
                saveSlots[slotIndex].day = currentSave.day;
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
        RecordSaveStore store;
        if ((store = new RecordSaveStore(this)).openStore("Option", false)) {
            try {
                store.loadOptions();
                if (!store.closeStore()) {
                    // On a failed close this logs a fixed message and reports the options as not
                    // loaded, so loadAppProperties falls back to the descriptor defaults.
                    System.out.println("\uBB50\uC57C \uD074\uB85C\uC988 \uC65C \uC774\uB798");
                    return false;
                }
            } catch (Exception exception) {
                store.closeStore();
                return false;
            }
            // Set only after both reading and closing succeeded.
            loaded = true;
        }
        return loaded;
    }

    public final boolean saveOption() {
        boolean saved = false;
        RecordSaveStore store;
        if ((store = new RecordSaveStore(this)).openStore("Option", true)) {
            try {
                store.saveOptions();
                if (!store.closeStore()) {
                    return false;
                }
            } catch (Exception exception) {
                return false;
            }
            saved = true;
        }
        return saved;
    }

    private void handleState() {
        if (phase == 1) {
            if (painter.images[0] == null) {
                textPanel.loadTitleImages();
            }
            textPanel.loadIntroImages();
        } else if (phase == 3) {
            textPanel.loadIntroImages();
        } else if (phase == 4 && loadStep == 0) {
            loadResource("game_floor", 21);
            loadResource("game_actor", 23);
            loadResource("game_anim", 84);
            loadResource("game_hud", 92);
            loadResource("game_trade", 108);
            loadResource("game_race", 113);
            loadResource("game_tab", 119);
            loadResource("game_map", 123);
            loadResource("game_scene", 132);
            loadResource("game_wall", 144);
            backgroundImage = painter.images[92];
            for (int i = 0; i < 92; i++) {
                sites[i] = new CardType();
                if (i < 61) {
                    tiles[i] = new Slot();
                }
                if (i < 25) {
                    items[i] = new Item();
                }
                if (i < 10) {
                    players[i] = new PlayerState();
                }
                if (i < 7) {
                    conveyorItems[i] = new Bullet();
                }
                if (i < 6) {
                    spots[i] = new Boss();
                }
                if (i < 4) {
                    bars[i] = new LevelParams();
                }
                if (i < 3) {
                    units[i] = new Card();
                }
            }
            painter.initRows(screenWidth, bottomY, 1, -1000);
            painter.allocRow(0, 8000, 1);
            loadText(languageIndex, "GAME_TEXT", 0);
            // company, site and tile names for the whole game
            companyNames = loadByteTable(91);
            siteNames = loadByteTable(92);
            tileNames = loadByteTable(93);
            loadLevel(confirmed, pageIndex);
        } else if (phase == 54 && !playing && canContinue) {
            saveGameSlot(amount);
        } else if ((phase == 56 || phase == 57) && lastPhase != phase) {
            textPanel.initSlots();
        } else if (phase == 39) {
            try {
                if (midlet.platformRequest(moreUrl)) {
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    return;
                }
            } catch (Exception e) {
            }
            phase = 6;
            redrawRequested = true;
            canContinue = true;
            enterPhase(true, 0);
        }
        lastPhase = phase;
    }

    // Resolves the exploration: a found site is offered with keys 1 and 2, otherwise FIRE closes.
    private void buildMessage() {
        this.diceValue = rollBonus(1);
        if (this.bonusFound && this.diceValue >= 0) {
            this.headerBytes = loadBytes(61);
            this.firstPart = ";".getBytes();
            this.diceText = this.siteNames[this.diceValue];
            this.firstPart2 = ";".getBytes();
            this.balanceBytes = loadBytes(62);
            this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length];
            System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
            System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
            System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
            System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
            System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
            this.labels = loadByteTable(82);
        } else {
            this.textBytes = loadBytes(63);
        }
        this.textPanel.layoutText(false, 106, 78, 5);
    }

    private void prepareIntro() {
        this.textBytes = loadBytes(1);
        this.textPanel.layoutText(false, 106, 78, 5);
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
            } catch (InterruptedException e) {
            }
        }
    }

    public final void paint(Graphics g) {
        paintScene(g);
    }

    private void paintScene(Graphics g) {
        // paintCount counts paints since the last change of phase, menuPhase or mode. It starts at
        // -1 so the very first paint sees 0, and any change sets it back to 0 for that same paint.
        paintCount++;
        // the frame counter restarts whenever the phase, menu phase or mode changes
        if (phase != lastScene) {
            paintCount = 0;
            // Entering phase 6 while busy starts its menu at menuPhase 1; entering any other phase
            // starts at 0.
            if (phase == 6 && busy) {
                menuPhase = 1;
            } else {
                menuPhase = 0;
            }
            lastScene = phase;
        }
        if (menuPhase != lastMenuPhase) {
            paintCount = 0;
            lastMenuPhase = menuPhase;
        }
        if (mode != modeSnapshot) {
            paintCount = 0;
            modeSnapshot = mode;
        }
        if (backdropPending) {
            // Anchor 20 is TOP|LEFT, so the back buffer is drawn from the screen origin.
            BitmapFont.drawImageSafe(g, backBuffer, 0, 0, 20);
            backdropPending = false;
        }
        switch (phase) {
            case 1:
                textPanel.drawScreen(g);
                return;

            case 2:
                return;

            case 3:
                textPanel.drawDialog(g);
                return;

            case 4:
                drawLoading(g);
                return;

            case 5:
                textPanel.drawTitleScreen(g);
                return;

            case 6:
                textPanel.drawListMenu(g);
                return;

            case 7:
                textPanel.drawTwoRowMenu(g);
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
                advanceIdle();
                return;

            case 12:
                paintSelectPanel(g);
                return;

            case 13:
                paintConfirm(g);
                return;

            case 14:
                drawTradeIntro(g);
                return;

            case 15:
                paintTradeScreen(g);
                return;

            case 16:
                paintMessage(g);
                return;

            case 17:
                paintRace(g);
                return;

            case 18:
                paintPhase(g);
                return;

            case 19:
                paintTabScreen(g);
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
                textPanel.drawScrollingText(g);
                return;

            case 28:
                textPanel.drawHelpMenu(g);
                return;

            case 29:
                return;

            case 30:
                textPanel.drawFiveRowMenu(g);
                return;

            case 31:
                textPanel.drawPagedList(g, 2);
                return;

            case 32:
                textPanel.drawPagedList(g, 3);
                return;

            case 33:
                textPanel.drawPagedList(g, 4);
                return;

            case 34:
                textPanel.drawPagedList(g, 5);
                return;

            case 35:
                textPanel.drawPagedList(g, 6);
                return;

            case 36:
                textPanel.drawPagedList(g, 7);
                return;

            case 37:
                textPanel.drawOptionsMenu(g);
                return;

            case 38:
                textPanel.drawAboutPage(g);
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
                    textPanel.drawRankedListOverlay(g);
                    redrawRequested = false;
                    return;
                }
                break;

            case 43:
                drawBuyPanel(g);
                return;

            case 44:
                drawSellPanel(g);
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
                textPanel.drawSummary(g);
                return;

            case 54:
                drawOptionMenu(g);
                return;

            case 55:
                advance();
                return;

            case 56:
            case 57:
                // Phase 57 shows the slot menu with argument 2, and phase 56 with argument 1.
                textPanel.drawSlotMenu(g, phase == 57 ? 2 : 1);
                return;

            case 59:
                drawPageItems(g);
                return;

            case 60:
                drawListMenu(g);
                return;

            case 61:
                textPanel.drawScrollingText(g);
                return;

            case 62:
                textPanel.drawFramedPanel(g);
                break;

            default:
                break;
        }
    }

    private void initItems() {
        int[] prices = new int[] {
            80000, 220000, 120000, 60000, 100000, 60000, 40000, 20000, 420000, 320000,
            220000, 1000, 100000, 60000, 20000, 110000, 90000, 70000, 50000, 30000,
            100000, 60000, 20000, 100000, 30000
        };
        // One price per item, in items order. prices, items and this loop all cover 25
        // entries.
        for (int i = 0; i < 25; i++)
            dealer.setup(i, prices[i], this, items[i]);
    }

    /**
     * Packs the indices of the sites whose owner is 100 (for sale) at the front of saleSiteIds, in
     * ascending order, and sets saleSiteCount; the remaining entries stay -1. If only sites 37 and
     * 40 have owner 100, saleSiteIds starts 37, 40, -1 and saleSiteCount is 2. Every sites entry
     * must be set, since all 92 are read.
     */
    public final void updateUnlockedList() {
        int i = 0;
        for (int j = 0; j < 92; j++)
            saleSiteIds[j] = -1;
        for (int j = 0; j < 92; j++)
            if (sites[j].owner == 100) {
                saleSiteIds[i] = j;
                i++;
            }
        saleSiteCount = i;
    }
    /**
     * Values of mode select what paintState draws. Codes that appear only as literals below (10 to
     * 13, 1120, 1200 to 1220, 12200) are sub-screens. 1120 returns to its parent by dropping the
     * last digit.
     */
    private static final int WELCOME = 0;
    private static final int MAIN_MENU = 1;
    private static final int TIP = 2;
    private static final int BUY_GOODS = 100;
    private static final int SELL_GOODS = 101;
    private static final int TAKE_CARD = 110;
    private static final int YOUR_CARDS = 111;
    private static final int PLACE_CARD = 112;
    private static final int EXPLORE = 113;
    private static final int EXPLORE_NO_MONEY = 114;
    private static final int MAP = 120;
    private static final int MY_LAND = 121;
    private static final int LAND_LIST = 122;
    private static final int BUY_SHARES = 130;
    private static final int SELL_SHARES = 131;
    private static final int STOCK_PLAN = 12201;

    /**
     * The line-break marker passed to painter.setMarker before wrapping text.
     */
    private static final char NEWLINE = ';';
    public boolean inGame;
    public boolean hasPending;
    public boolean confirmed;
    public boolean inBattleOptions;
    public int sellItem;
    public int bestWorth;
    public int lastPhase;

    private void drawLoading(Graphics g)
    {
      if (this.redrawRequested)
      {
        BitmapFont.fillRectColor(g, this.clipX, this.clipX, this.screenWidth, this.bottomY, 0);

        this.painter.drawText(g, "LOADING", this.centerX, this.centerY - 9 - this.painter.glyphHeights[1] - 5, 17, 1, 0);

        // A white 162x18 box with a black 160x16 box inside leaves a one-pixel frame.
        BitmapFont.fillRectColor(g, this.centerX - 81, this.centerY - 9, 162, 18, 16777215);
        BitmapFont.fillRectColor(g, this.centerX - 81 + 1, this.centerY - 9 + 1, 160, 16, 0);

        this.redrawRequested = false;
      }
      if (this.loadStep < 10)
      {
        // Only the first 10 steps draw a 16 px segment, which fills the 160 px inner bar. Steps 10
        // to 19 leave it full before the switch.
        g.setClip(this.centerX - 81 + 1 + this.loadStep * 16, this.centerY - 9 + 1, 16, this.painter.images[92].getHeight());

        BitmapFont.drawImageSafe(g, this.backgroundImage, this.centerX - 81 + 1 + this.loadStep * 16, this.centerY - 9 + 1, 20);
      }
      this.loadStep += 1;
      // After 20 calls the counter restarts at 0 and the phase moves to 8. The second argument to
      // requestSound is the inverse of sfcEnabled.
      if (this.loadStep >= 20)
      {
        this.loadStep = 0;
        this.phase = 8;
        if (this.sfcEnabled)
          requestSound(4, false);
        else
          requestSound(4, true);
      }
    }

    public final void drawFrame(Graphics g, int key, int x, int y, int anchor, int font)
    {
      this.painter.parseRow(key, 0);
      byte[] line = this.painter.readLine(0);
      this.painter.drawBytes(g, line, x, y, anchor, font);
    }

    /**
     * Formats a number with dot thousand-separators.
     * e.g. 1234567 → "1.234.567"
     */
    private void drawGroupedNumber(Graphics g, String text, int x, int y, int width, int glyphId)
    {
      String reversed = "";
      int counter = -1;

      for (int i = text.length() - 1; i >= 0; i--)
      {
        reversed = new StringBuffer(String.valueOf(reversed)).append(text.charAt(i)).toString();
        counter++;
        // A dot follows every third digit counted from the right, but never after the leftmost
        // one, so "123456" becomes "123.456" and not ".123.456".
        if (counter % 3 == 2 && i != 0)
          reversed = new StringBuffer(String.valueOf(reversed)).append(".").toString();
      }

      // The string was built back to front, so it is reversed once more before drawing.
      String result = "";
      for (int i = reversed.length() - 1; i >= 0; i--)
        result = new StringBuffer(String.valueOf(result)).append(reversed.charAt(i)).toString();

      this.painter.drawText(g, result, x, y, width, glyphId, 0);
    }

    public final int randomUpTo(int max)
    {
      int r = 0;
      // The unsigned shift drops the sign bit, so the remainder is never negative and the result
      // runs from 0 to max inclusive. max must be at least 0, since -1 divides by zero.
      r = (this.random.nextInt() >>> 1) % (max + 1);
      return r;
    }

    private void resetGame()
    {
      this.stage = 0;
      this.cursorRow = 0;
      for (int i = 0; i < 5; i++)
        this.keyHeld[i] = false;
      this.active = false;
      this.bonusFound = false;
      this.completed = false;
      this.firstRun = true;

      this.selection[0] = 0;
      this.lastSelection[0] = 0;
      this.selection[1] = 0;
      this.lastSelection[1] = 0;
      // Spots 0 to 2 start with a worker (true) and spots 3 to 5 without (false).
      for (int i = 0; i < 6; i++)
      {
        if (i < 3)
          this.animator.init(3, this, i, true, this.spots[i]);
          else {
            this.animator.init(3, this, i, false, this.spots[i]);
          }
      }
      this.currentSave.year = 2010;
      this.currentSave.month = 1;
      // The chained assignment sets both day and hour to 0.
      this.currentSave.hour = (this.currentSave.day = 0);
      // The first 37 sites start occupied. cardCosts, cardGroups and cardRates each need at least
      // 92 entries.
      for (int i = 0; i < 92; i++) {
        if (i < 37) {
          this.sites[i].occupied = true;
        }
        else
          this.sites[i].occupied = false;
        this.sites[i].upkeep = this.cardCosts[i];
        this.sites[i].owner = this.cardGroups[i];
        this.sites[i].incomeRate = this.cardRates[i];
        this.sites[i].heldTurns = 0;
      }
      for (int i = 0; i < 61; i++) {
        this.economy.initSlot(i, this, this.tiles[i]);
      }
      this.turn.initTurn(this);
      this.storage.reset(true);
      this.production.reset(false);
      for (int i = 0; i < 3; i++) {
        this.unitController.init(this, i, this.units[i]);
      }

      for (int i = 0; i < 7; i++) {
        this.conveyorItems[i].unlocked = false;
        this.conveyorItems[i].x = this.leftEdge;
        this.conveyorItems[i].y = 26;
      }
      this.scrollPos = 0;

      initItems();

      for (int i = 0; i < 10; i++) {
        this.actions.initPlayer(i, this, this.players[i]);
      }
      this.shares.limit = 100;
      this.shares.rate = 51;
      // This must follow the player init loop above, since it reads players[0]. The share price
      // counts the net worth in millions, so 2500000 gives 2.
      this.shares.price = this.players[0].netWorth / 1000000;
      this.steamVisible = false;
      this.timeLimit = 5;
      this.showHint = false;
      this.showHelp = false;
      this.exploring = false;
      for (int i = 0; i < 3; i++) {
        this.investAmounts[i] = 0;
        this.investMonths[i] = -1;
      }
      this.upkeepTotal = 0;
      this.incomeTotal = 0;
      this.spendingTotal = 0;
      // This runs after the site owners above are set.
      updateUnlockedList();

      // There are four thresholds per bar, and row i goes to bars[i]. Bar 0 gets 50, 60, 90, 120
      // and bar 3 gets 6, 10, 14, 18.
      int[] barFactors = { 
        50, 60, 90, 120, 
        10, 14, 18, 22, 
        8, 12, 16, 20, 
        6, 10, 14, 18 };

      for (int i = 0; i < 4; i++) {
        for (int j = 0; j < 4; j++) {
          this.bars[i].factors[j] = barFactors[(i * 4 + j)];
        }
        this.bars[i].trend = 0;
        this.bonusPercent[i] = 0;
      }
      this.selectedSlot = 0;
      this.exploreEnd.year = 0;
      this.exploreEnd.month = 0;
      this.exploreEnd.day = 0;
      this.exploreEnd.hour = 0;
    }

    private void drawPlayfield(Graphics g)
    {
      switch (this.menuPhase)
      {
      case 0:
        if (this.showHelp || this.showHint) {
          if (this.showHelp) {
            // The lower slots roll for the next month from day 25 on, the upper ones from day 10
            // on. Each pending flag is cleared so its roll happens once.
            if (this.currentSave.day >= 25)
              rollLowerSlots(this.currentSave.month + 1);
            else {
              rollLowerSlots(this.currentSave.month);
            }
            this.showHelp = false;
          }
          if (this.showHint) {
            if (this.currentSave.day >= 10)
              rollUpperSlots(this.currentSave.month + 1);
            else {
              rollUpperSlots(this.currentSave.month);
            }
            this.showHint = false;
          }
        }
        this.extraLines = loadByteTable(0);
        // State 0 runs once to roll and load the table. Later frames stay in state 1.
        this.menuPhase += 1;
        break;
      case 1:
        if (this.dirty) {
          drawGauge(g, true);

          for (int i = 0; i < 3; i++) {
            drawFactoryProgress(this.backBuffer2, i);
          }
          this.dirty = false;
        }
        if (this.paintCount == 0) {
          // broke: cannot afford the cheapest restock, or in debt
          if (this.players[0].slotCount == 1 && this.tiles[0].level == 0 && this.players[0].money < this.items[7].unitPrice || this.players[0].money < 0) {
            this.textPanel.startEnding();
            // This returns before paintScreen, so the frame draws nothing further.
            return;
          }
          if (this.clipWidth > 176) {
            g.setClip(this.leftEdge, this.hudY, this.screenWidth, this.bottomY);
          }
          // The scene is redrawn into the back buffer only when marked dirty. Stats and health
          // bars below are drawn onto it every frame.
          if (this.firstRun) {
            this.backBuffer2 = this.backBuffer.getGraphics();

            drawScene(this.backBuffer2);

            this.firstRun = false;
          }
          if (this.menuOpen) {
            this.menuOpen = false;
          }

          drawStats(this.backBuffer2);
          drawBalancePanel(this.backBuffer2);

          g.drawImage(this.backBuffer, 0, 0, 20);

          if (this.steamVisible) {
            BitmapFont.drawPng(g, "steam", this.clipX + 10, this.hudY + 2, 20);
          }

          drawActor(g, -1);
          drawHud(g);
          // The playfield blit covers any menu, so the menu is marked to repaint.
          this.canContinue = true;
        }

        paintScreen(g);
        break;
      default:
        break;
      }
    }

    private void drawPageItems(Graphics g)
    {
      if (this.canContinue) {
        switch (this.nextPhase)
        {
        case 24:
          if (this.stage == 0)
          {
            this.textPanel.drawTextPanelFrame(g, this.centerY - 58, 128, 116);
            // On the last page only lineTotal % linesPerPage rows remain, or a full page when that
            // is zero. With 23 lines at 10 per page, pages 0 and 1 show 10 rows and page 2 shows
            // 3. linesPerPage must be above zero.
            for (int y = 0; y < (this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage); y++)
            {
              this.painter.drawBytes(g, this.pageLines[(this.shownPage * this.linesPerPage + y)], this.centerX, this.centerY - 12 - this.contentOffset + y * 12, 17, 0);
            }
            this.textPanel.drawPageNav(g, true, 21);
          }
          break;
        }
        this.canContinue = false;
      }
    }

    private void drawHud(Graphics g) {
      BitmapFont.drawImageSafe(g, this.painter.images[104], this.leftEdge + 2 + 10, this.centerLineY - 2, 36);

      // bar length rounded down to a multiple of 10
      this.barLength = (this.screenWidth - 13 - 4);

      // With screenWidth 176 this is 159 minus 9, which gives 150.
      this.barLength -= this.barLength % 10;

      g.setColor(11581344);
      // The outer lines stop one pixel short of the inner ones, where the end cap at 15 +
      // barLength sits.
      g.drawLine(this.leftEdge + 15, this.centerLineY - 1, this.leftEdge + 14 + this.barLength, this.centerLineY - 1);
      g.drawLine(this.leftEdge + 15, this.centerLineY + 6, this.leftEdge + 14 + this.barLength, this.centerLineY + 6);

      g.setColor(4212560);
      g.drawLine(this.leftEdge + 15, this.centerLineY, this.leftEdge + 15 + this.barLength, this.centerLineY);
      g.drawLine(this.leftEdge + 15, this.centerLineY + 5, this.leftEdge + 15 + this.barLength, this.centerLineY + 5);

      BitmapFont.fillRectColor(g, this.leftEdge + 15, this.centerLineY + 1, this.barLength, 4, 7301200);

      BitmapFont.drawImageSafe(g, this.painter.images[105], this.leftEdge + 13, this.centerLineY, 20);
      BitmapFont.drawImageSafe(g, this.painter.images[106], this.leftEdge + 15 + this.barLength, this.centerLineY, 20);

      drawItemBadge(g);

      BitmapFont.drawImageSafe(g, this.painter.images[96], this.leftEdge + (this.screenWidth - 120) / 10, this.spots[1].y + 15, 36);

      drawProgressBar(g, true, true);
      drawGauge(g, true);
      for (int x = 0; x < 3; x++)
        drawFactoryProgress(g, x);
    }

    private void drawMenuPage(Graphics g) {
      if (this.canContinue)
      {
        // The saved back buffer is laid under the menu only once the game has started or the
        // background is marked dirty.
        if (this.backdropPending || this.busy2) {
          BitmapFont.drawImageSafe(g, this.backBuffer, this.clipX, this.topY, 20);
          this.backdropPending = false;
        }

        this.textPanel.drawTextPanelFrame(g, this.centerY - 64, 160, 128);

        BitmapFont.fillRectColor(g, this.clipX, this.clipHeight - 20, this.clipWidth, this.clipHeight, 0);

        if (!this.playing)
        {
          this.textPanel.drawKeyHint(g, 2, -6, 1);

          // Highlight rows are 18 px apart like the text rows and start 2 px above them. labels
          // needs at least 7 entries, because index 2 is skipped.
          BitmapFont.fillRectColor(g, this.centerX - 55, this.centerY - 54 + this.pageIndex * 18, 110, 16, 3342591);

          // the third menu line is skipped
          for (int y = 0; y < 6; y++)
            if (y < 2)
              this.painter.drawBytes(g, this.labels[y], this.centerX, this.centerY - 52 + y * 18, 17, 1);
            else
              this.painter.drawBytes(g, this.labels[(y + 1)], this.centerX, this.centerY - 52 + y * 18, 17, 1);
        }
        else
        {
          this.textPanel.drawKeyHint(g, 2, -6, 1);
          this.textPanel.drawKeyHint(g, 3, -7, 1);
          for (int y = 0; y < (this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage); y++)
          {
            this.painter.drawBytes(g, this.pageLines[(this.shownPage * this.linesPerPage + y)], this.centerX, this.centerY - this.contentOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
          }

        }

        this.canContinue = false;
      }
    }

    private void drawListMenu(Graphics g) {
      if (this.canContinue)
      {
        BitmapFont.drawImageSafe(g, this.backBuffer, this.clipX, this.topY, 20);

        this.textPanel.drawTextPanelFrame(g, this.centerY - 64, 160, 128);

        BitmapFont.fillRectColor(g, this.clipX, this.clipHeight - 20, this.clipWidth, this.clipHeight, 0);

        this.textPanel.drawKeyHint(g, 2, -6, 1);

        // A pageIndex from 0 to 4 lines up with the five entries, which are 20 px apart.
        BitmapFont.fillRectColor(g, this.centerX - 55, this.centerY - 50 + this.pageIndex * 20, 110, 16, 3342591);

        for (int y = 0; y < 5; y++) {
          this.painter.drawBytes(g, this.labels[y], this.centerX, this.centerY - 48 + y * 20, 17, 1);
        }
        this.canContinue = false;
      }
    }

    private void drawOptionMenu(Graphics g) {
      if (this.canContinue)
      {
        if (this.playing)
        {
          this.textPanel.drawTextPanelFrame(g, this.centerY - 64, 128, 128);

          BitmapFont.fillRectColor(g, this.clipX, this.clipHeight - 20, this.clipWidth, this.clipHeight, 0);

          this.textPanel.drawKeyHint(g, 2, -6, 1);
          this.textPanel.drawKeyHint(g, 3, -7, 1);

          for (int y = 0; y < (this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage); y++)
          {
            this.painter.drawBytes(g, this.pageLines[(this.shownPage * this.linesPerPage + y)], this.centerX, this.centerY - this.contentOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
          }
        }
        else
        {
          int hasData;
          if (hasSave(this.amount))
            hasData = 1;
          else {
            hasData = 0;
          }

          this.textPanel.drawTextPanelFrame(g, this.centerY - 64, 128, 128);

          BitmapFont.fillRectColor(g, this.clipX, this.clipHeight - 20, this.clipWidth, this.clipHeight, 0);

          this.textPanel.drawKeyHint(g, 2, -6, 1);

          // Without save data in the slot, the box is left without text.
          if (hasData != 0)
          {
            for (int y = 0; y < (this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage); y++)
            {
              this.painter.drawBytes(g, this.pageLines[(this.shownPage * this.linesPerPage + y)], this.centerX, this.centerY - this.contentOffset + y * (this.painter.glyphHeights[1] + 2), 17, 1);
            }
          }
        }

        this.canContinue = false;
      }
    }

    private void advance()
    {
      // With a game already running, the slot is loaded here and the phase set to 8. Otherwise
      // loadLevel does the load and marks the game started.
      if (this.busy2) {
        resetGame();
        if (loadGameSlot(this.amount)) {
          // A turn.selected above 0 puts the cursor beside that spot. Otherwise it takes a
          // spot set from leftEdge and spot 3.
          if (this.turn.selected > 0) {
            this.turn.posX = (this.spots[this.turn.selected].x - 15);
            this.turn.posY = (this.spots[this.turn.selected].y + 1);
          }
          else {
            this.turn.posX = (this.leftEdge + 10 + (this.screenWidth - 120) / 10);
            this.turn.posY = (this.spots[3].y - 3);
          }
          updateUnlockedList();
        }

        this.phase = 8;
      } else {
        loadLevel(true, this.amount);
      }
    }

    private void loadLevel(boolean isLoad, int slotIndex) {
      resetGame();

      if (isLoad) {
        if (loadGameSlot(slotIndex)) {
          if (this.turn.selected > 0) {
            this.turn.posX = (this.spots[this.turn.selected].x - 15);
            this.turn.posY = (this.spots[this.turn.selected].y + 1);
          }
          else {
            this.turn.posX = (this.spots[0].x - 21);
            this.turn.posY = (this.spots[0].y + 1);
          }
          updateUnlockedList();
        } else {
          // A failed load resets again, so play starts from the fresh state.
          resetGame();
        }

        this.actions.computeValue(this.players[0]);
        this.busy2 = true;
      } else {
        // Without isLoad, slotIndex is not used.
        this.actions.computeValue(this.players[0]);
      }

      this.busy = false;
      // This asks the VM to collect what loading left behind.
      System.gc();
    }

    private void drawScene(Graphics g) {
      tileFloor(g, this.leftEdge, this.hudY + 35, this.screenWidth, 191);

      switch (getMonthCategory())
      {
      case 0:
        // Each 15 px strip is clipped so only that part of image 150 shows. The <= test adds one
        // more strip to cover any remainder. Anchor 36 is BOTTOM|LEFT, 20 is TOP|LEFT and 24 is
        // TOP|RIGHT.
        for (int i = 0; i * 15 <= this.screenWidth; i++) {
          g.setClip(this.leftEdge + i * 15, this.hudY, 15, 35);
          BitmapFont.drawImageSafe(g, this.painter.images[150], this.leftEdge + i * 15, this.hudY + 35, 36);
        }

        // The clip is reset because the drawing calls below honour the current clip.
        g.setClip(0, 0, this.clipWidth, this.clipHeight);

        BitmapFont.drawImageSafe(g, this.painter.images[149], this.clipX, this.topY + 35, 36);
        BitmapFont.drawImageSafe(g, this.painter.images[149], this.leftEdge + 139, this.topY + 35, 36);

        switch (this.tiles[0].variant)
        {
        case 0:
          BitmapFont.drawPng(g, "s0", this.progressX, this.hudY + 35, 24);
          BitmapFont.drawPng(g, "s1", this.progressX, this.hudY + 35 + 10, 24);
          break;
        case 1:
          BitmapFont.drawPng(g, "s2", this.progressX, this.hudY + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.leftEdge, this.hudY + 35, this.screenWidth);
          break;
        default:
          break;
        }

        // One more image is drawn than fits whole, so a partial width at the end is covered.
        for (int i = 0; i < this.screenWidth / this.painter.images[145].getWidth() + 1; i++) {
          BitmapFont.drawImageSafe(g, this.painter.images[145], this.leftEdge + i * this.painter.images[145].getWidth(), this.hudY + 35, 36);
        }

        g.setClip(0, 0, this.clipWidth, this.clipHeight);

        break;
      case 1:
        for (int i = 0; i * 15 <= this.screenWidth; i++) {
          g.setClip(this.leftEdge + i * 15, this.hudY, 15, 35);
          BitmapFont.drawImageSafe(g, this.painter.images[150], this.leftEdge + i * 15, this.hudY + 35, 36);
        }

        g.setClip(0, 0, this.clipWidth, this.clipHeight);

        BitmapFont.drawImageSafe(g, this.painter.images[149], this.clipX, this.topY + 35, 36);
        BitmapFont.drawImageSafe(g, this.painter.images[149], this.leftEdge + 139, this.topY + 35, 36);
        BitmapFont.drawImageSafe(g, this.painter.images[146], this.leftEdge, this.hudY + 35, 36);

        switch (this.tiles[0].variant)
        {
        case 0:
          BitmapFont.drawPng(g, "su1", this.progressX, this.hudY + 35, 24);
          BitmapFont.drawPng(g, "su2", this.progressX, this.hudY + 75 + 24, 24);
          break;
        case 1:
          BitmapFont.drawPng(g, "su0", this.progressX, this.hudY + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.leftEdge, this.hudY + 35, this.screenWidth);
          break;
        default:
          break;
        }

        break;
      case 2:
        for (int i = 0; i * 15 <= this.screenWidth; i++) {
          g.setClip(this.leftEdge + i * 15, this.hudY, 15, 35);
          // Shifting left by 15 shows the second 15 px frame of image 150 in this season.
          BitmapFont.drawImageSafe(g, this.painter.images[150], this.leftEdge - 15 + i * 15, this.hudY + 35, 36);
        }

        switch (this.tiles[0].variant)
        {
        case 0:
          BitmapFont.drawPng(g, "f1", this.screenWidth, this.hudY + 35, 24);
          break;
        case 1:
          BitmapFont.drawPng(g, "f0", this.screenWidth, this.hudY + 35, 24);
          break;
        case 2:
          drawWallStrip(g, this.leftEdge, this.hudY + 35, this.screenWidth);
          break;
        default:
          break;
        }

        for (int i = 0; i * 57 <= this.screenWidth; i++) {
          g.setClip(this.leftEdge + i * 57, this.hudY, 57, 35);
          BitmapFont.drawImageSafe(g, this.painter.images[147], this.leftEdge + i * 57, this.hudY + 35, 36);
        }

        // With screenWidth 176 this clips 14 px from leftEdge + 22, and the next clip takes 29 px
        // from leftEdge + 131.
        g.setClip(this.leftEdge + this.screenWidth / 3 / 2 - 7, this.hudY, 14, 35);
        BitmapFont.drawImageSafe(g, this.painter.images[147], this.leftEdge + this.screenWidth / 3 / 2 - 7 - 57, this.hudY + 35, 36);

        g.setClip(this.leftEdge + this.screenWidth / 3 / 2 * 5 - 14, this.hudY, 29, 35);
        BitmapFont.drawImageSafe(g, this.painter.images[147], this.leftEdge + this.screenWidth / 3 / 2 * 5 - 14 - 71, this.hudY + 35, 36);

        g.setClip(0, 0, this.clipWidth, this.clipHeight);
        break;
      default:
        for (int i = 0; i * 38 <= this.screenWidth; i++) {
          g.setClip(this.leftEdge + i * 38, this.hudY, 38, 35);
          BitmapFont.drawImageSafe(g, this.painter.images[148], this.leftEdge + i * 38, this.hudY, 20);
        }

        g.setClip(0, 0, this.clipWidth, this.clipHeight);

        switch (this.tiles[0].variant)
        {
        case 0:
          drawWallStrip(g, 0, this.hudY + 35, this.screenWidth);

          BitmapFont.fillRectColor(g, this.leftEdge + 81, this.hudY + 35 + 41, this.screenWidth - 101, 110, 16777215);

          BitmapFont.fillRectColor(g, this.leftEdge, this.hudY + 160 + 35, this.screenWidth, this.bottomY - 262, 16777215);

          BitmapFont.drawPng(g, "w0", this.leftEdge, this.hudY + 35, 20);
          BitmapFont.drawPng(g, "w1", this.leftEdge, this.hudY + 35 + 41, 20);
          break;
        case 1:
          drawWallStrip(g, 0, this.hudY + 35, this.screenWidth);

          BitmapFont.drawPng(g, "w2", this.leftEdge, this.hudY + 35, 20);
          BitmapFont.drawPng(g, "w3", this.leftEdge, this.hudY + 35 + 41, 20);
          break;
        case 2:
          drawWallStrip(g, 0, this.hudY + 35, this.screenWidth);

          BitmapFont.drawPng(g, "w4", this.leftEdge, this.hudY + 35, 20);
          // Anchor 6 is VCENTER|LEFT and 10 below is VCENTER|RIGHT.
          BitmapFont.drawPng(g, "w5", this.leftEdge, this.centerY, 6);
          BitmapFont.drawPng(g, "w6", this.progressX, this.bottomY - this.painter.images[107].getHeight(), 10);
          break;
        case 255:
          BitmapFont.fillRectColor(g, this.leftEdge + 81, this.hudY + 35 + 41, this.screenWidth, this.bottomY - 109, 16777215);

          BitmapFont.drawPng(g, "w0", this.leftEdge, this.hudY + 35, 20);
          BitmapFont.drawPng(g, "w1", this.leftEdge, this.hudY + 35 + 41, 20);
          break;
        default:
          break;
        }

        g.setClip(this.progressX - 56, this.hudY, 20, 35);
        // Anchor 40 is BOTTOM|RIGHT.
        BitmapFont.drawImageSafe(g, this.painter.images[148], this.progressX - 16, this.hudY + 35, 40);

        g.setClip(0, 0, this.clipWidth, this.clipHeight);
        break;
      }

      drawFactoryLabels(g);
      drawProgressPanel(g);

      for (int i = 0; i < 3; i++) {
        BitmapFont.drawImageSafe(g, this.painter.images[96], this.menuIconXs[i], this.lowerPanelY, 33);
      }

      drawStats(g);
    }

    private void tileFloor(Graphics g, int  x, int  y, int width, int height)
    {
      // Tiles are 32 px, and the last row and column may run past the area. A height of 191 gives
      // 6 rows, covering 192 px.
      for (int i = 0; i * 32 < height; i++)
        for (int j = 0; j * 32 < width; j++)
          BitmapFont.drawImageSafe(g, this.painter.images[21], x + j * 32, y + i * 32, 20);
    }

    /** Draws a 16px-wide wall strip; the image frame is picked by the season. */
    private void drawWallStrip(Graphics g, int x, int y, int width)
    {
      for (int i = 0; i * 16 < width; i++)
      {
        switch (getMonthCategory())
        {
        case 0:
          g.setClip(x + i * 16, y, 16, 191);

          BitmapFont.drawImageSafe(g, this.painter.images[144], x + i * 16, y, 20);
          break;
        case 1:
          g.setClip(x + i * 16, y, 16, 191);

          // Offsets 0, -16 and -32 pick the first, second or third 16 px frame. Category 3 and
          // above reuse the third.
          BitmapFont.drawImageSafe(g, this.painter.images[144], x + i * 16 - 16, y, 20); break;
        case 2:
          g.setClip(x + i * 16, y, 16, 191);

          BitmapFont.drawImageSafe(g, this.painter.images[144], x + i * 16 - 32, y, 20); break;
        default:
          g.setClip(x + i * 16, y, 16, 191);

          BitmapFont.drawImageSafe(g, this.painter.images[144], x + i * 16 - 32, y, 20);
          break;
        }

        g.setClip(0, 0, this.clipWidth, this.clipHeight);
      }
    }

  private void drawFactoryAnimation(int factory, Graphics g)
  {
    if ((this.investAmounts[factory] != 0) && (this.investMonths[factory] > 0))
    {
      int phase = this.currentSave.hour / 4 % 2;
      int frame = 0;
      if (phase == 0)
        frame = 1;
      if (this.units[factory].level % 2 == 1)
      {
        restoreRegion(g, this.menuXs[factory], this.bottomY - this.painter.images[107].getHeight() - 2 - this.painter.images[(90 + frame)].getHeight(), 16, this.painter.images[(90 + frame)].getHeight());
        BitmapFont.drawImageSafe(g, this.painter.images[(90 + frame)], this.menuXs[factory], this.bottomY - this.painter.images[107].getHeight() - 2, 36);
        return;
      }
      restoreRegion(g, this.menuXs[factory] - 5, this.bottomY - this.painter.images[107].getHeight() - 2 - this.painter.images[(88 + frame)].getHeight(), 26, this.painter.images[(88 + frame)].getHeight());
      BitmapFont.drawImageSafe(g, this.painter.images[(88 + frame)], this.menuXs[factory] + (frame == 1 ? -5 : -1), this.bottomY - this.painter.images[107].getHeight() - 2, 36);
    }
  }

  private void drawFactoryProgress(Graphics g, int factory)
  {
    if (!this.units[factory].active)
      return;
    int step = (200 + (this.units[factory].level + 1) / 2 * 100) / 20;
    for (int row = (this.units[factory].goods + 5) / step; row > 0; row--)
      BitmapFont.drawImageSafe(g, this.painter.images[97], this.menuIconXs[factory] - 2, this.lowerPanelY - 3 - row, 20);
  }

  private void drawConveyor(Graphics g)
  {
    int lastLevel = 0;
    this.levelCount = (this.moveCount % 2 * -2);
    int moving = 1;
    for (int i = 0; i < this.screenWidth / this.painter.images[99].getWidth() + 1; i++)
      BitmapFont.drawImageSafe(g, this.painter.images[99], this.levelCount + this.leftEdge + i * this.painter.images[99].getWidth(), this.upperPanelY - 1, 20);
    for (int i = 0; i < 4; i++)
    {
      BitmapFont.drawImageSafe(g, this.painter.images[98], this.screenWidth / 5 + i * (this.screenWidth / 5), this.upperPanelY - 1 + this.painter.images[99].getHeight(), 20);
      if ((i == 1) || (i == 2))
        BitmapFont.drawImageSafe(g, this.painter.images[98], this.screenWidth / 5 + (i * (this.screenWidth / 5) + (this.painter.images[98].getWidth() + 2)), this.upperPanelY - 1 + this.painter.images[99].getHeight(), 20);
    }
    if ((this.clipWidth > 176) && (this.levelCount == -2))
      BitmapFont.fillRectColor(g, this.leftEdge - 2, this.upperPanelY - 1, 2, 8, 16777215);
    for (int i = 0; i < 3; i++)
    {
      this.buttonPressed[i] = false;
      if (this.units[i].flashTimer > 0)
      {
        this.units[i].flashTimer++;
        if (this.units[i].flashTimer < 4)
        {
          moving = 0;
          this.buttonPressed[i] = true;
        }
        else if (this.units[i].flashTimer == 7)
        {
          this.units[i].flashTimer = 0;
        }
      }
      lastLevel = this.units[i].level;
    }
    int speed;
    if (lastLevel < 15)
      speed = 2;
    else
      speed = 3;
    for (int i = 0; i < 3; i++)
    {
      if ((this.buttonPressed[i]) && (this.lastGains[i] >= this.units[i].room))
        BitmapFont.drawImageSafe(g, this.painter.images[94], this.units[i].x, this.upperPanelY + 5, 3);
      else
        BitmapFont.drawImageSafe(g, this.painter.images[92], this.units[i].x, this.upperPanelY + 5, 3);
      if (this.units[i].flashTimer > 0)
      {
        if (this.units[i].flashTimer < 6)
        {
          BitmapFont.drawImageSafe(g, this.painter.images[95], this.units[i].x, this.upperPanelY - 7, 33);
          if (this.lastGains[i] >= 10)
          {
            this.painter.drawText(g, String.valueOf(this.lastGains[i]), this.units[i].x, this.upperPanelY - 7 - this.painter.images[95].getHeight() / 2, 3, 0, 0);
            this.progressPending = true;
          }
          else
          {
            this.painter.drawText(g, String.valueOf(this.lastGains[i]), this.units[i].x, this.upperPanelY - 7 - this.painter.images[95].getHeight() / 2, 3, 0, 0);
            this.progressPending = true;
          }
        }
        else
        {
          this.progressPending = true;
          this.progressShown = true;
          this.progressTrackShown = true;
          this.paintCount = -1;
        }
      }
    }
    for (int i = 6; i >= 0; i--)
    {
      if (!this.conveyorItems[i].unlocked)
        continue;
      if ((this.phase == 8) && (moving != 0))
        this.conveyorItems[i].x += speed;
      if (this.conveyorItems[i].x < this.leftEdge + this.screenWidth)
      {
        for (int copy = 0; copy < 10; copy++)
          BitmapFont.drawImageSafe(g, this.painter.images[93], this.conveyorItems[i].x, this.upperPanelY + 5, 3);
        if (this.clipWidth > 176)
          BitmapFont.fillRectColor(g, this.progressX, this.upperPanelY - 1, 10, 9, 16777215);
        if (this.stage == 3)
        {
          if (this.conveyorItems[0].x > this.units[0].triggerX)
          {
            if (!this.conveyorItems[0].claimed[0])
            {
              this.nextPhase = 8;
              return;
            }
            this.stage++;
          }
          continue;
        }
        if ((this.stage == 4) && (this.conveyorItems[0].x > this.units[2].triggerX + 7))
        {
          this.nextPhase = 8;
          return;
        }
        continue;
      }
      this.conveyorItems[i].x = this.leftEdge;
      for (int f = 0; f < 3; f++)
        if (!this.conveyorItems[i].claimed[f])
          this.units[f].streak = 0;
      this.conveyorItems[i].unlocked = false;
    }
    this.moveCount++;
  }

  private void drawFactoryLabels(Graphics g)
  {
    for (int i = 0; i < 3; i++)
      if (this.units[i].active)
        this.painter.drawResourcePage(g, new StringBuffer("Factory").append(i).toString(), this.units[i].level, this.menuXs[i], this.lowerPanelY, 33);
  }

  private void drawProgressPanel(Graphics g)
  {
    this.headerBytes = loadBytes(0);
    BitmapFont.fillRectColor(g, this.screenWidth - 120, this.topY, 120, 16, 16777215);
    BitmapFont.fillRectColor(g, this.screenWidth - 119, this.topY + 1, 118, 14, 4144959);
    this.painter.drawBytes(g, this.extraLines[6], this.screenWidth - 118, this.topY + 2, 20, 1);
    this.painter.drawText(g, new StringBuffer(String.valueOf(this.currentSave.month)).append("/").append(this.currentSave.year).toString(), this.screenWidth - 3, this.topY + 2, 24, 1, 0);
  }

  private void drawItemBadge(Graphics g)
  {
    int badge = 0;
    if (this.items[8].stock != 0)
      badge = 3;
    else if (this.items[9].stock != 0)
      badge = 2;
    else if (this.items[10].stock != 0)
      badge = 1;
    BitmapFont.drawImageSafe(g, this.painter.images[(100 + badge)], this.leftEdge + 10 + (this.screenWidth - 120) / 10, this.spots[1].targetY + 15, 36);
  }

  private void drawBalancePanel(Graphics g)
  {
    if (this.phase == 24)
    {
      BitmapFont.fillRectColor(g, this.screenWidth - 160, this.topY, 160, 16, 16777215);
      BitmapFont.fillRectColor(g, this.screenWidth - 160 + 1, this.topY + 1, 158, 14, 4144959);
      drawFrame(g, 96, this.screenWidth - 160 + 2, this.topY + 2, 20, 1);
      if (this.players[0].money <= 0)
      {
        this.painter.drawText(g, String.valueOf(this.players[0].money), this.screenWidth - 2, this.topY + 2, 24, 1, 0);
        return;
      }
      drawGroupedNumber(g, String.valueOf(this.players[0].money), this.screenWidth - 2, this.topY + 2, 24, 1);
      return;
    }
    BitmapFont.fillRectColor(g, this.screenWidth - 160, this.topY + 17, 160, 16, 16777215);
    BitmapFont.fillRectColor(g, this.screenWidth - 160 + 1, this.topY + 18, 158, 14, 4144959);
    drawFrame(g, 87, this.screenWidth - 160 + 2, this.topY + 19, 20, 1);
    if (this.players[0].money <= 0)
    {
      this.painter.drawText(g, String.valueOf(this.players[0].money), this.screenWidth - 2, this.topY + 19, 24, 1, 0);
      return;
    }
    drawGroupedNumber(g, String.valueOf(this.players[0].money), this.screenWidth - 2, this.topY + 19, 24, 1);
  }

  private void drawActor(Graphics g, int index)
  {
    if (index < 0)
    {
      for (int i = 0; i < 6; i++)
        drawActor(g, i);
      return;
    }
    restoreRegion(g, this.spots[index].x - this.spots[index].width / 2, this.spots[index].y - this.spots[index].height, this.spots[index].width, this.spots[index].height);
    int variant = this.spots[index].rank;
    int width;
    int height;
    if (this.spots[index].state == 1)
    {
      width = 30;
      height = 24;
      this.cursorIndex = 0;
    }
    else
    {
      if (this.spots[index].state != 2)
        return;
      variant = 4;
      if (this.spots[index].frame > 12)
      {
        width = 15;
        height = 19;
        this.cursorIndex = -9;
      }
      else
      {
        if (this.spots[index].frame > 3)
          this.cursorIndex = -2;
        else
          this.cursorIndex = 0;
        width = 19;
        height = 22;
      }
    }
    this.spots[index].x = this.spots[index].targetX;
    this.spots[index].y = this.spots[index].targetY;
    this.spots[index].width = width;
    this.spots[index].height = height;
    BitmapFont.drawImageSafe(g, this.painter.images[(23 + variant * 13 + this.spots[index].frame + this.cursorIndex)], this.spots[index].x, this.spots[index].y, 33);
  }

  private void drawTradeIntro(Graphics g)
  {
    switch (this.menuPhase)
    {
    case 0:
      if (this.paintCount <= 0)
      {
        for (int i = 0; i < 4; i++)
          this.paramCalculator.computeParams(this, i, this.currentSave.year, this.currentSave.month, false, this.bars[i]);
      }
      if (this.screenWidth >= 142)
      {
        this.textPanel.drawTextPanelFrame(g, this.centerY - 50, 140, 100);
        for (int i = 0; i < (this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage); i++)
          this.painter.drawBytes(g, this.pageLines[(this.shownPage * this.linesPerPage + i)], this.centerX, this.centerY - 18 - this.contentOffset + i * 12, 17, 0);
        this.painter.drawText(g, new StringBuffer(String.valueOf(this.shownPage + 1)).append("/").append(this.pageTotal).toString(), this.centerX, this.centerY + 26, 33, 1, 0);
        if ((this.shownPage >= this.pageTotal - 1) && (this.shownPage > 0))
          BitmapFont.drawImageSafe(g, this.painter.images[3], this.centerX - 17, this.centerY + 26, 40);
        if ((this.shownPage <= 0) && (this.shownPage < this.pageTotal - 1))
          BitmapFont.drawImageSafe(g, this.painter.images[4], this.centerX + 17, this.centerY + 26, 36);
        drawFrame(g, 2, this.centerX + 70 - 14, this.centerY + 40, 40, 1);
        return;
      }
      break;
    case 1:
      {
        // width and height of each bars entry's clip box, two frames per entry
        byte[][] clipSizes = { { 42, 21 }, { 42, 21 }, { 46, 20 }, { 35, 28 }, { 46, 21 }, { 46, 26 }, { 46, 21 }, { 40, 28 } };
        if (this.paintCount == 0)
        {
          if (this.backBuffer != null)
            BitmapFont.drawImageSafe(g, this.backBuffer, 0, 0, 20);
          drawStats(g);
          drawBalancePanel(g);
          if (this.sfcEnabled)
            requestSound(8, false);
        }
        else
        {
          restoreRegion(g, this.leftEdge, this.bars[0].posY - 30 + 10, this.screenWidth, 67);
        }
        for (int i = 0; i < 4; i++)
        {
          int column = i % 2;
          int frame = 0;
          if (column == 0)
          {
            if (this.bars[i].posX > 48 + this.leftEdge)
            {
              this.bars[i].posX -= 6;
              if ((i == 0) && (this.bars[i].posX == 48 + this.leftEdge) && (this.sfcEnabled))
                requestSound(9, false);
            }
            else if (this.bars[i].posX > 36 + this.leftEdge)
            {
              this.bars[i].posX--;
              frame = 1;
            }
            else if (this.bars[i].posX > 33 + this.leftEdge)
            {
              this.bars[i].posX--;
            }
          }
          else if (this.bars[i].posX > 111 + this.leftEdge)
          {
            this.bars[i].posX -= 6;
            if (((this.bars[1].enabled) || (this.bars[3].enabled)) && (i == 1) && (this.bars[i].posX == 107 + this.leftEdge) && (this.sfcEnabled))
              requestSound(9, false);
          }
          else if (this.bars[i].posX > 99 + this.leftEdge)
          {
            this.bars[i].posX--;
            frame = 1;
          }
          else if (this.bars[i].posX > 96 + this.leftEdge)
          {
            this.bars[i].posX--;
          }
          if (this.bars[i].enabled)
          {
            g.setClip(this.bars[i].posX - clipSizes[(i * 2 + frame)][0] / 2, this.bars[i].posY - clipSizes[(i * 2 + frame)][1] + 10, clipSizes[(i * 2 + frame)][0], clipSizes[(i * 2 + frame)][1]);
            BitmapFont.drawImageSafe(g, this.painter.images[(108 + (i <= 1 ? 0 : 2) + (frame == 0 ? 0 : 1))], this.bars[i].posX - clipSizes[(i * 2 + frame)][0] / 2 - (i % 2 == 1 ? clipSizes[(i * 2 + frame - 2)][0] : 0), this.bars[i].posY + 10, 36);
            g.setClip(0, 0, this.clipWidth, this.clipHeight);
            if (this.bars[i].posX > this.leftEdge + 26 + 8 + (i % 2 == 1 ? 20 : 0) + 35 * column)
              BitmapFont.drawImageSafe(g, this.painter.images[112], this.bars[i].posX + 13, this.bars[i].posY + 1, 36);
          }
        }
        if (this.bars[1].posX <= 96 + this.leftEdge)
        {
          this.drawIndex = 0;
          this.columnIndex = 0;
          this.amount = this.bars[this.drawIndex].demand;
          if (this.storage.boxCount() < this.amount)
            this.amount = this.storage.boxCount();
          this.canContinue = true;
          this.phase = 19;
          enterPhase(true, 80);
          return;
        }
        if (this.clipWidth > 176)
          BitmapFont.fillRectColor(g, this.progressX, this.bars[0].posY - 20, this.clipWidth - this.progressX, 41, 16777215);
        break;
      }
    default:
      break;
    }
  }

  public static char scoreToRank(int score)
  {
    if (score >= 95)
      return '\0';
    if (score >= 85)
      return '\u0001';
    if (score >= 75)
      return '\u0002';
    if (score >= 65)
      return '\u0003';
    return '\u0004';
  }

  private void drawTradeDetails(Graphics g, boolean highlightTab)
  {
    int rowHeight = (this.bottomY - 18) / 10;
    if (highlightTab)
      drawTabs(g, this.drawIndex, this.columnIndex);
    int shownAmount = 0;
    int tier;
    if (this.drawIndex == 0)
    {
      this.turnCount = this.storage.boxCount();
      tier = 0;
    }
    else
    {
      this.turnCount = Controller.goods(this.units[(this.drawIndex - 1)]);
      tier = this.units[(this.drawIndex - 1)].level / 2;
    }
    if (tier != this.columnIndex)
    {
      this.turnCount = 0;
    }
    else
    {
      if (this.amount > this.turnCount)
        this.amount = this.turnCount;
      if (this.amount < 0)
        this.amount = 0;
      shownAmount = this.amount;
    }
    if (tier != this.columnIndex)
    {
      this.turnCount = 0;
    }
    else
    {
      if (this.amount > this.turnCount)
        this.amount = this.turnCount;
      if (this.amount < 0)
        this.amount = 0;
      shownAmount = this.amount;
      if ((this.amount == this.turnCount) && (this.turnCount != 0))
        BitmapFont.drawImageSafe(g, this.painter.images[5], this.centerX + 30, this.topY + this.painter.images[119].getHeight() + rowHeight * 6, 17);
      if ((this.amount == 0) && (this.turnCount != 0))
        BitmapFont.drawImageSafe(g, this.painter.images[6], this.centerX + 30, this.topY + this.painter.images[119].getHeight() + rowHeight * 6, 17);
      if ((this.amount > 0) && (this.amount < this.turnCount))
      {
        BitmapFont.drawImageSafe(g, this.painter.images[6], this.centerX + 30, this.topY + this.painter.images[119].getHeight() + rowHeight * 6, 24);
        BitmapFont.drawImageSafe(g, this.painter.images[5], this.centerX + 32, this.topY + this.painter.images[119].getHeight() + rowHeight * 6, 20);
      }
    }
    this.painter.drawBytes(g, this.bgFrames[this.drawIndex], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 2 / 2, 6, 1);
    this.headerBytes = this.helpLines[0];
    this.balanceText = new StringBuffer().append(this.bars[this.drawIndex].demand).append(" ").toString();
    this.firstPart = this.balanceText.getBytes();
    this.diceText = this.countSuffixes[(this.drawIndex == 0 ? 1 : 3)];
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 2, 20, 0);
    clearTextBuffers(true);
    this.headerBytes = this.helpLines[5];
    this.balanceText = " ";
    this.firstPart = this.balanceText.getBytes();
    this.diceText = this.rankSuffixes[scoreToRank(this.bars[this.drawIndex].limit)];
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 3, 20, 0);
    clearTextBuffers(true);
    int quality;
    if (this.drawIndex == 0)
    {
      if (this.turnCount == 0)
        quality = 0;
      else
        quality = this.storage.percent();
    }
    else if (this.turnCount == 0)
      quality = 0;
    else
      quality = Controller.quality(this.units[(this.drawIndex - 1)]);
    this.headerBytes = this.helpLines[1];
    this.balanceText = new StringBuffer().append(this.turnCount).append(" ").toString();
    this.firstPart = this.balanceText.getBytes();
    this.diceText = this.countSuffixes[(this.drawIndex == 0 ? 1 : 3)];
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 4, 20, 0);
    clearTextBuffers(true);
    this.headerBytes = this.helpLines[5];
    this.balanceText = " ";
    this.firstPart = this.balanceText.getBytes();
    this.diceText = this.rankSuffixes[scoreToRank(quality)];
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 5, 20, 0);
    clearTextBuffers(true);
    this.headerBytes = this.helpLines[2];
    this.balanceText = new StringBuffer().append(shownAmount).append(" ").toString();
    this.firstPart = this.balanceText.getBytes();
    this.diceText = this.countSuffixes[(this.drawIndex == 0 ? 1 : 3)];
    this.headerBytes2 = "".getBytes();
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.headerBytes2.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
    System.arraycopy(this.headerBytes2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.headerBytes2.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 6, 20, 0);
    this.painter.drawBytes(g, this.helpLines[6], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 7, 20, 0);
    clearTextBuffers(true);
    int unitPrice = this.bars[this.drawIndex].factors[this.columnIndex] * (100 + this.bonusPercent[this.drawIndex]) / 100;
    this.headerBytes = this.helpLines[3];
    this.balanceText = new StringBuffer().append(unitPrice).append("0").toString();
    this.firstPart = this.balanceText.getBytes();
    this.painter.parseRow(87, 0);
    this.headerBytes2 = this.painter.readLine(0);
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.headerBytes2.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.headerBytes2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.headerBytes2.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 8, 20, 0);
    clearTextBuffers(true);
    this.headerBytes = this.helpLines[4];
    if (shownAmount * unitPrice == 0)
      this.balanceText = new StringBuffer().append(shownAmount * unitPrice).toString();
    else
      this.balanceText = new StringBuffer().append(shownAmount * unitPrice).append("0").toString();
    this.firstPart = this.balanceText.getBytes();
    this.painter.parseRow(87, 0);
    this.headerBytes2 = this.painter.readLine(0);
    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.headerBytes2.length];
    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
    System.arraycopy(this.headerBytes2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.headerBytes2.length);
    this.shownPage = 0;
    this.textPanel.layoutText(false, 160, 10, 0);
    this.painter.drawBytes(g, this.pageLines[0], this.boxRect[0] + 5, this.topY + this.painter.images[119].getHeight() + rowHeight * 9, 20, 0);
    clearTextBuffers(true);
  }

    /**
     * With true, the wrapped lines are dropped and the soft key labels are kept. With false, the
     * reverse. Callers that draw softKeyLabels after clearing must pass true.
     */
    public final void clearTextBuffers(boolean dropWrapped) {
        headerBytes = null;
        amountText = null;
        balanceText = null;
        infoText = null;
        caption = null;
        cacheBytes = null;
        firstPart = null;
        diceText = null;
        firstPart2 = null;
        balanceBytes = null;
        endMark = null;
        dialogData = null;
        scoreData = null;
        labelB = null;
        amountBytes = null;
        clockBytes = null;
        eventData = null;
        colBytes = null;
        creditData = null;
        hintData = null;
        textBytes = null;
        if (dropWrapped) {
            pageLines = null;
            return;
        }
        labels = null;
    }

    private void paintTabScreen(Graphics graphics) {
        if (canContinue && redrawRequested) {
            drawTabs(graphics, drawIndex, -1);
            drawTradeDetails(graphics, true);
            drawFrame(graphics, 2, screenWidth - 4, bottomY - 4, 40, 1);
            canContinue = false;
            redrawRequested = false;
        }
    }

    // highlighted == -1 draws the whole box with every tab; otherwise only that tab is redrawn
    private void drawTabs(Graphics graphics, int kind, int highlighted) {
        if (highlighted == -1) {
            BitmapFont.drawRectOutline(graphics, clipX, hudY + 12, screenWidth, bottomY - 12, 14606079);
            BitmapFont.drawRectOutline(graphics, clipX + 1, hudY + 1 + 12, screenWidth - 2, bottomY - 14, 2311594);
            BitmapFont.drawRectOutline(graphics, clipX + 2, hudY + 2 + 12, screenWidth - 4, bottomY - 16, 10402559);
            BitmapFont.fillRectColor(graphics, clipX + 3, hudY + 3 + 12, screenWidth - 6, bottomY - 18, 14606079);
            for (int tab = 0; tab < 4; tab++) {
                graphics.setClip(clipX + 3 + tab * 41, hudY, 41, 14);
                // Anchor 20 is TOP|LEFT. Each tab is 41 px wide and clipped, so only its own slice
                // of the strip shows.
                BitmapFont.drawImageSafe(graphics, painter.images[119], clipX + 3 + tab * 41, hudY, 20);
                switch (kind) {
                    case 0:
                        painter.drawBytes(graphics, bgFrames[0], clipX + 32, topY + 3, 17, 0);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        painter.drawBytes(graphics, digitImages[tab], clipX + 25 + tab * 41, topY + 3, 17, 0);
                        break;
                    default:
                        break;
                }
                graphics.setClip(0, 0, clipWidth, clipHeight);
                // Kind 0 has a single wide tab, so only the first pass of the loop runs.
                if (kind == 0) {
                    break;
                }
            }
        }
        if (highlighted >= 0) {
            if (kind == 0) {
                graphics.setClip(clipX + 3, hudY, 57, 14);
                BitmapFont.drawImageSafe(graphics, painter.images[122], clipX + 3, hudY, 20);
            } else {
                graphics.setClip(clipX + 3 + highlighted * 41, hudY + 1, 44, 13);
                // images[119] holds the plain tab in its first 41 columns and the highlighted
                // look after them. Shifting the image left by 41 shows the second part inside this
                // clip.
                BitmapFont.drawImageSafe(graphics, painter.images[119], clipX + 3 + highlighted * 41 - 41, hudY, 20);
            }
            graphics.setClip(0, 0, clipWidth, clipHeight);
            switch (kind) {
                case 0:
                    painter.drawBytes(graphics, bgFrames[0], clipX + 32, topY + 3, 17, 0);
                    return;
                case 1:
                case 2:
                case 3:
                    painter.drawBytes(graphics, digitImages[highlighted], clipX + 25 + highlighted * 41, topY + 3, 17, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public final void loadText(int index, String suffix, int entry) {
        // The path is "/txt/" + index + suffix + ".mgd". Example: index 3, suffix "_a" gives
        // "/txt/3_a.mgd". The file is closed right after the one entry is read.
        painter.loadArchive(new StringBuffer("/txt/").append(index).append(suffix).append(".mgd").toString());
        painter.copyRow(entry, 0);
        painter.release();
    }

    private void paintTradeScreen(Graphics graphics) {
        // canContinue is cleared at the end even when redrawRequested is false, so nothing repaints
        // until both are set again.
        if (!canContinue) {
            return;
        }
        if (redrawRequested) {
            BitmapFont.drawImageSafe(graphics, backBuffer, 0, 0, 20);
            int[] origin = {anchorX - 58, anchorY - 27};
            switch (menuPhase) {
                case 0:
                    {
                        int price = bars[drawIndex].factors[columnIndex] * (100 + bonusPercent[drawIndex]) / 100;
                        // Wide areas (156 px or more) use the 182x142 frame, and only they get the
                        // message and soft keys. Narrow ones get the 154x128 frame.
                        if (screenWidth >= 156) {
                            textPanel.drawTextPanelFrame(graphics, centerY - 71, 182, 142);
                            origin[0] = anchorX - 75;
                            origin[1] = anchorY - 27;
                        } else {
                            textPanel.drawTextPanelFrame(graphics, centerY - 50, 154, 128);
                        }
                        if (screenWidth >= 156) {
                            if (amount != 0 && turnCount != 0) {
                                if (drawIndex == 0) {
                                    headerBytes = bgFrames[0];
                                    firstPart = " ".getBytes();
                                    diceText = loadBytes(59);
                                    firstPart2 = ";".getBytes();
                                    balanceBytes = helpLines[7];
                                    amountText = new StringBuffer().append(amount).append(" ").toString();
                                    endMark = amountText.getBytes();
                                    dialogData = countSuffixes[1];
                                    scoreData = ";".getBytes();
                                    labelB = helpLines[3];
                                    if (price > 0) {
                                        balanceText = new StringBuffer().append(price).toString();
                                    } else {
                                        balanceText = new StringBuffer().append(price).toString();
                                    }
                                    amountBytes = balanceText.getBytes();
                                    // join all parts into one message
                                    textBytes = new byte[headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length
                                            + dialogData.length + scoreData.length + labelB.length + amountBytes.length];
                                    System.arraycopy(headerBytes, 0, textBytes, 0, headerBytes.length);
                                    System.arraycopy(firstPart, 0, textBytes, headerBytes.length, firstPart.length);
                                    System.arraycopy(diceText, 0, textBytes, headerBytes.length + firstPart.length, diceText.length);
                                    System.arraycopy(firstPart2, 0, textBytes, headerBytes.length + firstPart.length + diceText.length, firstPart2.length);
                                    System.arraycopy(balanceBytes, 0, textBytes, headerBytes.length + firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                                    System.arraycopy(endMark, 0, textBytes, headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length,
                                            endMark.length);
                                    System.arraycopy(dialogData, 0, textBytes,
                                            headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length, dialogData.length);
                                    System.arraycopy(scoreData, 0, textBytes,
                                            headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length,
                                            scoreData.length);
                                    System.arraycopy(labelB, 0, textBytes,
                                            headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length
                                            + scoreData.length, labelB.length);
                                    System.arraycopy(amountBytes, 0, textBytes,
                                            headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length
                                            + scoreData.length + labelB.length, amountBytes.length);
                                    textPanel.layoutText(false, 130, 78, 0);
                                    contentOffset = linesPerPage * 12 / 2;
                                    // Lines on this page: full pages show linesPerPage, the last
                                    // page shows the remainder, or a full page when the count
                                    // divides evenly. Example: 7 lines at 3 per page gives 3, 3,
                                    // 1. linesPerPage must not be 0 on the last page, or the
                                    // modulo throws ArithmeticException.
                                    for (int line = 0; line < (shownPage != pageTotal - 1 ? linesPerPage : lineTotal % linesPerPage == 0 ? linesPerPage : lineTotal % linesPerPage); line++) {
                                        painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                                    }
                                    clearTextBuffers(true);
                                    // The soft keys sit 21 px inside the 182x142 frame: centerX
                                    // plus or minus 70 and centerY + 50. Anchors 36 and 40 are
                                    // BOTTOM|LEFT and BOTTOM|RIGHT.
                                    painter.drawBytes(graphics, labels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                                    painter.drawBytes(graphics, labels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                                    break;
                                }
                                headerBytes = bgFrames[drawIndex];
                                firstPart = " ".getBytes();
                                diceText = loadBytes(59);
                                firstPart2 = ";".getBytes();
                                balanceBytes = helpLines[7];
                                amountText = new StringBuffer().append(amount).append(" ").toString();
                                endMark = amountText.getBytes();
                                dialogData = countSuffixes[3];
                                scoreData = ";".getBytes();
                                labelB = helpLines[3];
                                if (price > 0) {
                                    // Tabs 1 to 3 show a positive price with a trailing "0", which
                                    // is the price times ten, matching the *10 in the payout.
                                    // Example: 45 shows as "450". Tab 0 shows the plain value.
                                    balanceText = new StringBuffer().append(price).append("0").toString();
                                } else {
                                    balanceText = new StringBuffer().append(price).toString();
                                }
                                amountBytes = balanceText.getBytes();
                                textBytes = new byte[headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length
                                        + scoreData.length + labelB.length + amountBytes.length];
                                System.arraycopy(headerBytes, 0, textBytes, 0, headerBytes.length);
                                System.arraycopy(firstPart, 0, textBytes, headerBytes.length, firstPart.length);
                                System.arraycopy(diceText, 0, textBytes, headerBytes.length + firstPart.length, diceText.length);
                                System.arraycopy(firstPart2, 0, textBytes, headerBytes.length + firstPart.length + diceText.length, firstPart2.length);
                                System.arraycopy(balanceBytes, 0, textBytes, headerBytes.length + firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                                System.arraycopy(endMark, 0, textBytes, headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length,
                                        endMark.length);
                                System.arraycopy(dialogData, 0, textBytes,
                                        headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length, dialogData.length);
                                System.arraycopy(scoreData, 0, textBytes,
                                        headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length,
                                        scoreData.length);
                                System.arraycopy(labelB, 0, textBytes,
                                        headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length
                                        + scoreData.length, labelB.length);
                                System.arraycopy(amountBytes, 0, textBytes,
                                        headerBytes.length + firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length
                                        + scoreData.length + labelB.length, amountBytes.length);
                                textPanel.layoutText(false, 130, 78, 0);
                                contentOffset = linesPerPage * 12 / 2;
                                for (int line = 0; line < (shownPage != pageTotal - 1 ? linesPerPage : lineTotal % linesPerPage == 0 ? linesPerPage : lineTotal % linesPerPage); line++) {
                                    painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                                }
                                clearTextBuffers(true);
                                painter.drawBytes(graphics, labels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                                painter.drawBytes(graphics, labels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                                break;
                            }
                            // With no quantity or no deal, a fixed text is used in place of the
                            // composed one.
                            textBytes = loadBytes(60);
                            textPanel.layoutText(false, 130, 78, 0);
                            contentOffset = linesPerPage * 12 / 2;
                            for (int line = 0; line < (shownPage != pageTotal - 1 ? linesPerPage : lineTotal % linesPerPage == 0 ? linesPerPage : lineTotal % linesPerPage); line++) {
                                painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + line], centerX, centerY - 71 + 21 + line * 12, 17, 0);
                            }
                            clearTextBuffers(true);
                            painter.drawBytes(graphics, labels[0], centerX - 91 + 21, centerY + 71 - 21, 36, 1);
                            painter.drawBytes(graphics, labels[1], centerX + 91 - 21, centerY + 71 - 21, 40, 1);
                        }
                        break;
                    }
                case 1:
                    {
                        int priceSlot;
                        if (drawIndex == 0) {
                            priceSlot = 0;
                        } else {
                            // Tabs 1 to 3 map to units[0..2], and every two card levels share one
                            // price slot. Example: level 5 gives slot 2.
                            priceSlot = units[drawIndex - 1].level / 2;
                        }
                        if (turnCount == 0) {
                            soldAmounts[drawIndex] = 0;
                        } else {
                            soldAmounts[drawIndex] = amount;
                        }
                        int surplus = soldAmounts[drawIndex] - bars[drawIndex].demand;
                        int spare = 0;
                        if (drawIndex != 0) {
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
                        if (soldAmounts[drawIndex] != 0) {
                            char quality = scoreToRank(bars[drawIndex].limit);
                            int gradeDiff;
                            if (drawIndex == 0) {
                                gradeDiff = quality - scoreToRank(storage.percent());
                            } else {
                                gradeDiff = quality - scoreToRank(Controller.quality(units[drawIndex - 1]));
                            }
                            // A non-negative grade gap adds 2 per step and a negative one costs 5
                            // per step. The chars subtract as ints.
                            if (gradeDiff >= 0) {
                                ratingChange = baseScore + 2 * gradeDiff;
                            } else {
                                ratingChange = baseScore + 5 * gradeDiff;
                            }
                        } else {
                            // Selling nothing costs the full 30, the same floor that is applied
                            // to all results below.
                            ratingChange = -30;
                        }
                        if (drawIndex != 0) {
                            // The purchase or money credit depends only on the amount sold, so it
                            // runs before the rating is clamped.
                            unitController.buy(soldAmounts[drawIndex], units[drawIndex - 1]);
                        } else {
                            storage.consume(90 * soldAmounts[drawIndex]);
                            moveCount -= soldAmounts[drawIndex];
                        }
                        if (ratingChange < -30) {
                            ratingChange = -30;
                        }
                        // Uses the bonus before it is updated below, so a deal is paid at the rate
                        // that was quoted. Example: 3 sold, price 45, bonus 2 gives 45*102/100 =
                        // 45, then 3*45*10 = 1350.
                        int earnings = soldAmounts[drawIndex] * (bars[drawIndex].factors[priceSlot] * (100 + bonusPercent[drawIndex]) / 100) * 10;
                        // A negative bonus is reset first, so a good deal after a penalty gives 2,
                        // not -3.
                        if (bonusPercent[drawIndex] < 0) {
                            bonusPercent[drawIndex] = 0;
                        }
                        // Bonus rule: a non-negative result adds 2, a small loss sets -5, a loss
                        // of 20 or more sets -10. Tab 0 always ends at 0.
                        if (ratingChange >= 0) {
                            bonusPercent[drawIndex] += 2;
                        } else if (ratingChange > -20) {
                            bonusPercent[drawIndex] = -5;
                        } else {
                            bonusPercent[drawIndex] = -10;
                        }
                        if (drawIndex == 0) {
                            bonusPercent[0] = 0;
                        }
                        if (ratingChange >= 0) {
                            bars[drawIndex].cleared = true;
                        } else if (-ratingChange >= players[0].rating) {
                            ratingChange = -players[0].rating;
                        }
                        players[0].rating += ratingChange;
                        players[0].money += earnings;
                        incomeTotal += earnings;
                        drawBalancePanel(backBuffer2);
                        // The cap at 2000 is applied after the add and after the status drawn just
                        // above.
                        if (players[0].rating > 2000) {
                            players[0].rating = 2000;
                        }
                        // The streak grows only on a non-negative result while the rating is above
                        // 0. Otherwise it resets.
                        if (ratingChange >= 0 && players[0].rating != 0) {
                            bars[drawIndex].trend++;
                        } else {
                            bars[drawIndex].trend = 0;
                        }
                        messageTimer += ratingChange;
                        if (keyLocked) {
                            drawBalancePanel(graphics);
                            drawStats(backBuffer2);
                            graphics.setColor(0);
                            if (screenWidth >= 156) {}
                            textPanel.drawTextPanelFrame(graphics, centerY - 71, 182, 142);
                            firstPart = helpLines[4];
                            if (earnings > 0) {
                                balanceText = new StringBuffer().append(earnings).append(";;").toString();
                            } else {
                                balanceText = new StringBuffer().append(earnings).append(";;").toString();
                            }
                            diceText = balanceText.getBytes();
                            firstPart2 = helpLines[9];
                            // The rating delta is " 0;" for zero, " N" when positive and " -N "
                            // when negative.
                            if (ratingChange == 0) {
                                infoText = " 0;";
                            } else {
                                infoText = ratingChange > 0 ? new StringBuffer(" ").append(ratingChange).toString()
                                        : new StringBuffer(" -").append(ratingChange > 0 ? ratingChange : -ratingChange).append(" ").toString();
                            }
                            balanceBytes = infoText.getBytes();
                            endMark = "".getBytes();
                            dialogData = ";;".getBytes();
                            scoreData = helpLines[10];
                            caption = new StringBuffer(" ").append(players[0].rating).toString();
                            labelB = caption.getBytes();
                            textBytes = new byte[firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length + scoreData.length
                                    + labelB.length];
                            System.arraycopy(firstPart, 0, textBytes, 0, firstPart.length);
                            System.arraycopy(diceText, 0, textBytes, firstPart.length, diceText.length);
                            System.arraycopy(firstPart2, 0, textBytes, firstPart.length + diceText.length, firstPart2.length);
                            System.arraycopy(balanceBytes, 0, textBytes, firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                            System.arraycopy(endMark, 0, textBytes, firstPart.length + diceText.length + firstPart2.length + balanceBytes.length, endMark.length);
                            System.arraycopy(dialogData, 0, textBytes, firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length, dialogData.length);
                            System.arraycopy(scoreData, 0, textBytes, firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length,
                                    scoreData.length);
                            System.arraycopy(labelB, 0, textBytes,
                                    firstPart.length + diceText.length + firstPart2.length + balanceBytes.length + endMark.length + dialogData.length + scoreData.length,
                                    labelB.length);
                            shownPage = 0;
                            // The ';' and ";;" pieces joined into textBytes use the character
                            // registered here before wrapping.
                            painter.setMarker(NEWLINE);
                            pageLines = painter.wrapText(textBytes, 144, 124, painter.glyphWidths[0], painter.glyphHeights[0], 2);
                            lineTotal = pageLines.length;
                            // One page holds every wrapped line, so the result always fits a
                            // single page.
                            linesPerPage = lineTotal;
                            contentOffset = linesPerPage * 12 / 2;
                            pageTotal = painter.pageCount(linesPerPage);
                            for (int line = 0; line < (shownPage != pageTotal - 1 ? linesPerPage : lineTotal % linesPerPage == 0 ? linesPerPage : lineTotal % linesPerPage); line++) {
                                painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + line], centerX - 91 + 21, centerY - 71 + 21 + line * 12, 20, 0);
                            }
                            clearTextBuffers(true);
                            drawFrame(graphics, 2, centerX, centerY + 71 - 21, 33, 1);
                            keyLocked = false;
                        }
                        if (autoPlay) {
                            // In test mode the rating is reset to 990 after every deal, after the
                            // streak and total are already counted.
                            players[0].rating = 990;
                        }
                        break;
                    }
                default:
                    break;
            }
            redrawRequested = false;
        }
        canContinue = false;
    }

    private void paintMessage(Graphics graphics) {
        if (canContinue && redrawRequested) {
            BitmapFont.drawImageSafe(graphics, backBuffer, 0, 0, 20);
            if (drawIndex == 4) {
                textPanel.drawTextPanelFrame(graphics, centerY - 71, 182, 142);
                for (int line = 0; line < (shownPage != pageTotal - 1 ? linesPerPage : lineTotal % linesPerPage == 0 ? linesPerPage : lineTotal % linesPerPage); line++) {
                    // The block is centred on centerY, raised 12 px: contentOffset is half of
                    // linesPerPage*12.
                    painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + line], centerX, centerY - 12 - contentOffset + line * 12, 17, 0);
                }
                if (pageTotal > 1) {
                    // Page indicator such as "2/3", shown only when there is more than one page.
                    painter.drawText(graphics, new StringBuffer().append(shownPage + 1).append("/").append(pageTotal).toString(), centerX, centerY + 42, 33,
                            0, 0);
                }
                // Only one arrow shows: the next-page arrow while pages remain, otherwise the
                // previous-page arrow from a later page.
                if (shownPage + 1 < pageTotal) {
                    BitmapFont.drawImageSafe(graphics, painter.images[4], centerX + 17, centerY + 43, 36);
                } else if (shownPage > 0) {
                    BitmapFont.drawImageSafe(graphics, painter.images[3], centerX - 17, centerY + 43, 40);
                }
                drawFrame(graphics, 2, centerX, centerY + 59, 33, 1);
            }
            redrawRequested = false;
            canContinue = false;
        }
    }

    private void paintRace(Graphics graphics) {
        // View 0 redraws all tracks into the back buffer and blits it. Other views restore only
        // the 85-px band around the racers.
        if (paintCount == 0) {
            for (int track = 0; track < 3; track++) {
                drawFactoryProgress(backBuffer2, track);
            }
            graphics.drawImage(backBuffer, 0, 0, 20);
            drawBalancePanel(graphics);
            if (sfcEnabled) {
                requestSound(8, false);
            }
            if (steamVisible) {
                BitmapFont.drawPng(graphics, "steam", clipX + 10, hudY + 2, 20);
            }
        } else {
            restoreRegion(graphics, leftEdge, this.bars[0].posY - 45, screenWidth, 85);
        }
        // width and height of each animation frame, two frames per racer
        byte[][] frameSizes = {{40, 31}, {41, 21}, {41, 31}, {46, 21}, {46, 32}, {46, 21}, {35, 35}, {46, 21}};
        // bars doubles as the four racers. Even racers crawl 1 px per frame until x reaches
        // leftEdge+38, odd ones until leftEdge+102, then move 6 px per frame using frame 1.
        for (int racer = 0; racer < 4; racer++) {
            int column = racer % 2;
            int frame = 1;
            if (column == 0) {
                if (this.bars[racer].posX < 38 + leftEdge) {
                    this.bars[racer].posX++;
                    frame = 0;
                } else {
                    this.bars[racer].posX += 6;
                }
            } else if (this.bars[racer].posX < 102 + leftEdge) {
                this.bars[racer].posX++;
                frame = 0;
            } else {
                this.bars[racer].posX += 6;
            }
            if (this.bars[racer].enabled) {
                // Clips to this racer's frame size, from frameSizes[racer*2+frame], centred on x
                // with the bottom at y.
                graphics.setClip(this.bars[racer].posX - frameSizes[racer * 2 + frame][0] / 2, this.bars[racer].posY - frameSizes[racer * 2 + frame][1],
                        frameSizes[racer * 2 + frame][0], frameSizes[racer * 2 + frame][1]);
                // Racers 0 and 1 share images 113 and 114, racers 2 and 3 share 115 and 116. Odd
                // racers shift left by the even racer's width to show the second sprite in the
                // shared image.
                BitmapFont.drawImageSafe(graphics, painter.images[113 + (racer <= 1 ? 0 : 2) + (frame == 0 ? 0 : 1)],
                        this.bars[racer].posX - frameSizes[racer * 2 + frame][0] / 2
                        - (racer % 2 == 1 ? frameSizes[racer * 2 + frame - 2][0] : 0), this.bars[racer].posY, 36);
                graphics.setClip(0, 0, clipWidth, clipHeight);
            }
            if (this.bars[racer].enabled) {
                BitmapFont.drawImageSafe(graphics, painter.images[117], this.bars[racer].posX - 35, this.bars[racer].posY + 1, 36);
            }
            if (this.bars[racer].enabled) {
                graphics.setClip(this.bars[racer].posX + 13, this.bars[racer].posY - 41, 16, 19);
                // images[118] holds two 16-px icons. The unsatisfied one is picked by shifting
                // the image 16 px left inside the 16-px clip.
                BitmapFont.drawImageSafe(graphics, painter.images[118], this.bars[racer].posX + 13 - (this.bars[racer].cleared ? 0 : 16), this.bars[racer].posY - 22, 36);
            }
            graphics.setClip(0, 0, clipWidth, clipHeight);
        }
        // On screens wider than 176 px, the margins beside the race band are boxed in white.
        if (clipWidth > 176) {
            BitmapFont.fillRectColor(graphics, 0, this.bars[0].posY - 35, leftEdge, 56, 16777215);
            BitmapFont.fillRectColor(graphics, progressX, this.bars[0].posY - 35, clipWidth - progressX, 56, 16777215);
        }
        // The race ends once racer 0 is 35 px past the right edge of the area.
        if (this.bars[0].posX >= screenWidth + 35 + leftEdge) {
            phase = 18;
            enterPhase(true, 0);
            redrawRequested = true;
            return;
        }
    }

    private void paintPhase(Graphics graphics) {
        int lineCount;
        if (this.canContinue && this.redrawRequested) {
            switch (this.menuPhase) {
                case 0: {
                    this.messageTimer = 0;
                    this.steamVisible = false;
                    this.drawIndex = 1;
                    this.textPanel.drawTextPanelFrame(graphics, this.anchorY - 58, 128, 116);
                    // Lines on the current page: full pages show linesPerPage lines, and the last page
                    // shows the remainder, or a full page when the count divides evenly. With 7
                    // lines in pages of 3, the last page shows 1. linesPerPage must be non-zero for
                    // the modulo.
                    lineCount = (this.shownPage != this.pageTotal - 1) ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                    for (int line = 0; line < lineCount; ++line) {
                        // Rows here are 14 pixels apart, starting 14 above centerY and shifted up
                        // by contentOffset.
                        this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 14 - this.contentOffset + line * 14, 17, 1);
                    }
                    this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 33, 1);
                    if (this.currentSave.month == 3 || this.currentSave.month == 6 || this.currentSave.month == 9 || this.currentSave.month == 12) {
                        this.firstRun = true;
                    }
                    // Player 0's value is computed before this turn's card price rises, and the
                    // other players' values after them.
                    this.actions.computeValue(this.players[0]);
                    // Only whole millions count: assets of 2,500,000 give 2.
                    this.shares.price = this.players[0].netWorth / 1000000;
                    for (int p = 0; p < 10; ++p) {
                        if (p < 3) {
                            // units holds three entries, hence the p < 3 guard.
                            this.units[p].itemsTaken = 0;
                        }
                        if (this.players[p].active) {
                            for (int k = 0; k < this.players[p].siteCount; ++k) {
                                byte card = this.players[p].siteIds[k];
                                // A card id held by several players ages once per holder.
                                ++this.sites[card].heldTurns;
                                // Every sixth turn a held card gains value
                                if (this.sites[card].heldTurns % 6 == 0) {
                                    this.sites[card].upkeep += 10;
                                    this.sites[card].incomeRate += 10;
                                }
                            }
                        }
                    }
                    for (int p = 0; p < 10; ++p) {
                        if (p == 0 || !this.players[p].active) continue;
                        this.players[p].money += this.actions.netIncome(this.players[p]);
                        this.actions.computeValue(this.players[p]);
                    }
                    // In January and July the levels drop, except in 2010
                    if (this.currentSave.month == 7 || this.currentSave.month == 1) {
                        this.drawIndex = 0;
                        if (this.currentSave.year != 2010) {
                            if (this.newsRoll == 0) {
                                for (int bar = 0; bar < 4; ++bar) {
                                    for (int k = 0; k < 4; ++k) {
                                        // This takes an integer tenth, so a level of 95 loses 9
                                        // and becomes 86. Levels under 10 do not drop.
                                        this.bars[bar].factors[k] -= this.bars[bar].factors[k] / 10;
                                    }
                                }
                            } else {
                                // newsRoll from the last phase 1 picks one of bars 1 to 3, the
                                // same bar phase 1 last raised by 30 percent. Bar 0 is left alone
                                // here.
                                int bar = (this.newsRoll - 1) % 3;
                                for (int k = 0; k < 4; ++k) {
                                    // Multiply before dividing: a level of 95 loses 95 * 3 / 10 =
                                    // 28 and becomes 67.
                                    this.bars[bar + 1].factors[k] -= this.bars[bar + 1].factors[k] * 3 / 10;
                                }
                            }
                        }
                    }
                    // Fame under 20 raises difficulty on each pass, and fame under 10 on the first
                    // such pass jumps it straight from 0 to 2. Fame of 20 or more resets it.
                    // advanceIdle starts the ending once difficulty passes 2.
                    if (this.shares.rate < 20) {
                        ++this.selectedSlot;
                        if (this.shares.rate >= 10 || this.selectedSlot != 1) break;
                        ++this.selectedSlot;
                        break;
                    }
                    this.selectedSlot = 0;
                    break;
                }
                case 1: {
                    ++this.drawIndex;
                    this.newsRoll = this.randomUpTo(9);
                    this.headerBytes = this.loadBytes(14 + this.newsRoll);
                    this.textPanel.drawTextPanelFrame(graphics, this.anchorY - 58, 128, 116);
                    if (this.newsRoll == 0) {
                        this.firstPart = ";".getBytes();
                        this.diceText = this.loadBytes(25);
                        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
                        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
                        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
                        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
                        this.shownPage = 0;
                        // The ';' marker matches the separator placed between the header and the
                        // dice text above.
                        this.painter.setMarker(NEWLINE);
                        this.pageLines = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);
                        this.lineTotal = this.pageLines.length;
                        this.linesPerPage = this.lineTotal;
                        this.pageTotal = this.painter.pageCount(this.linesPerPage);
                        // This centres the block: 5 lines give an offset of 24, so rows run from
                        // centerY - 36 to centerY + 12.
                        this.contentOffset = (this.linesPerPage - 1) * 12 / 2;
                        lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                        for (int line = 0; line < lineCount; ++line) {
                            this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                        }
                        this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 17, 1);
                        for (int bar = 0; bar < 4; ++bar) {
                            for (int k = 0; k < 4; ++k) {
                                // Multiply, then divide, for a 10 percent rise: 95 becomes 1045,
                                // then 104. The multiply needs levels below Integer.MAX_VALUE / 11
                                // to stay in range.
                                this.bars[bar].factors[k] *= 11;
                                this.bars[bar].factors[k] /= 10;
                            }
                        }
                        break;
                    }
                    this.firstPart = ";".getBytes();
                    this.diceText = this.loadBytes(24);
                    // (newsRoll - 1) % 3 maps rolls 1 to 9 onto 0, 1 and 2 in turn.
                    this.firstPart2 = this.bgFrames[(this.newsRoll - 1) % 3];
                    this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length];
                    System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
                    System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
                    System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
                    this.shownPage = 0;
                    this.painter.setMarker(NEWLINE);
                    this.pageLines = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);
                    this.lineTotal = this.pageLines.length;
                    this.linesPerPage = this.lineTotal;
                    this.pageTotal = this.painter.pageCount(this.linesPerPage);
                    this.contentOffset = (this.linesPerPage - 1) * 12 / 2;
                    lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                    }
                    this.drawFrame(graphics, 2, this.centerX, this.centerY + 45, 33, 1);
                    for (int k = 0; k < 4; ++k) {
                        // This uses the same bar index as firstPart2 above and as the drop in
                        // phase 0. The rise is 30 percent, so 100 becomes 130.
                        this.bars[(this.newsRoll - 1) % 3 + 1].factors[k] *= 13;
                        this.bars[(this.newsRoll - 1) % 3 + 1].factors[k] /= 10;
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
            switch (this.rivalMove.action) {
                case 1: {
                    this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
                    int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                    }
                    this.textPanel.drawPageNav(graphics, true, 2);
                    break;
                }
                case 2: {
                    this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
                    int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                    for (int line = 0; line < lineCount; ++line) {
                        this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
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
        this.textPanel.drawTextPanelFrame(graphics, this.anchorY - 58, 128, 116);
        int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
        for (int line = 0; line < lineCount; ++line) {
            this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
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
        this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
        int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
        for (int line = 0; line < lineCount; ++line) {
            this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
        }
        this.textPanel.drawPageNav(graphics, true, 2);
        // redrawRequested is left as it is, and firstRun is raised.
        this.firstRun = true;
        this.canContinue = false;
    }

    /**
     * Picks a rival among players 1 to 9, which may buy a free tile, call takeOver on another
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
                this.playerScores[i] = this.players[i].netWorth / this.players[i].slotCount;
            } else {
                this.playerScores[i] = 0;
            }
            this.playerOrder[i] = i;
        }
        // Move the four highest averages to the front of the order
        for (int i = 0; i < 4; ++i) {
            for (int j = i + 1; j < 10; ++j) {
                // Only the first four positions end up sorted. Ties swap too, and positions 4 to 9
                // stay in no set order.
                if (this.playerScores[this.playerOrder[i]] > this.playerScores[this.playerOrder[j]]) continue;
                int swap = this.playerOrder[j];
                this.playerOrder[j] = this.playerOrder[i];
                this.playerOrder[i] = swap;
            }
        }
        // Weighted pick among the top four
        int roll;
        // With rolls from 0 to 9, the four ranks get 4, 3, 2 and 1 chances in ten.
        if ((roll = this.randomUpTo(9)) < 4) {
            picked = this.playerOrder[0];
        } else if (roll < 7) {
            picked = this.playerOrder[1];
        } else if (roll < 9) {
            picked = this.playerOrder[2];
        } else {
            picked = this.playerOrder[3];
        }
        choice.playerIndex = picked;
        choice.action = 0;
        // Only a zero roll goes on to act.
        if (this.randomUpTo(2) != 0) {
            return choice;
        }
        int average = this.playerScores[picked];
        int freeCount = 0;
        // Below this average the rival does nothing.
        if (average >= 600000) {
            // Tile 0 is never offered; tileStates lists the free tiles among 1 to 60 in order.
            for (int tile = 1; tile < 61; ++tile) {
                if (this.tiles[tile].owner != -1) continue;
                this.tileStates[freeCount] = tile;
                ++freeCount;
            }
            if (freeCount == 0) {
                // With no free tile, the choice falls on the first other active player whose
                // assets do not exceed the rival's cash.
                for (int other = 1; other < 10; ++other) {
                    if (picked == other || !this.players[picked].active || !this.players[other].active || this.players[other].netWorth > this.players[picked].money) continue;
                    this.actions.takeOver(other, this.players[picked]);
                    choice.target = other;
                    choice.action = 1;
                    return choice;
                }
                // Upgrade the first tile that still has room, refunding its lower grades
                for (int i = 0; i < this.players[picked].slotCount; ++i) {
                    byte tile = this.players[picked].slotIds[i];
                    if (this.tiles[tile].upgrades[0] >= this.tiles[tile].capacity) continue;
                    // Each lower-grade unit refunds cost / 10 * 8, eight tenths of the cost after
                    // it is truncated to tens. A cost of 1234 refunds 984.
                    this.players[picked].money += this.tiles[tile].upgrades[1] * this.items[5].unitPrice / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[1];
                    this.tiles[tile].upgrades[1] = 0;
                    this.players[picked].money += this.tiles[tile].upgrades[2] * this.items[6].unitPrice / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[2];
                    this.tiles[tile].upgrades[2] = 0;
                    this.players[picked].money += this.tiles[tile].upgrades[3] * this.items[7].unitPrice / 10 * 8;
                    this.tiles[tile].level -= this.tiles[tile].upgrades[3];
                    this.tiles[tile].upgrades[3] = 0;
                    // This buys as many grade 0 units as the cash pays for, capped at the free
                    // capacity. Cash of 5000 at a cost of 1200 buys 4, cut to 3 if only 3 places
                    // are free.
                    int amount = this.players[picked].money / this.items[4].unitPrice;
                    if (amount >= this.tiles[tile].capacity - this.tiles[tile].level) {
                        amount = this.tiles[tile].capacity - this.tiles[tile].level;
                    }
                    // The byte cast keeps this count right only while the amount stays under 128.
                    this.tiles[tile].upgrades[0] += (byte) amount;
                    this.tiles[tile].level += amount;
                    this.players[picked].money -= amount * this.items[4].unitPrice;
                    break;
                }
                this.actions.computeValue(this.players[picked]);
                return choice;
            }
            // This indexes into the freeCount tiles gathered above. Too little cash ends the
            // choice with action 0.
            int slot = this.randomUpTo(freeCount - 1);
            if (this.tiles[this.tileStates[slot]].price > this.players[picked].money) return choice;
            this.actions.buySlot(this.tileStates[slot], this.players[picked]);
            choice.target = this.tileStates[slot];
            choice.action = 2;
            while (this.players[picked].money >= this.items[3].unitPrice && this.tiles[this.tileStates[slot]].level < this.tiles[this.tileStates[slot]].capacity) {
                // The grade is the first of items 4 to 7 whose cost the cash covers, or 0 when
                // none does. The loop ends once the tile reaches capacity.
                int grade = 0;
                if (this.players[picked].money >= this.items[4].unitPrice) {
                    grade = 0;
                } else if (this.players[picked].money >= this.items[5].unitPrice) {
                    grade = 1;
                } else if (this.players[picked].money >= this.items[6].unitPrice) {
                    grade = 2;
                } else if (this.players[picked].money >= this.items[7].unitPrice) {
                    grade = 3;
                }
                this.tiles[this.tileStates[slot]].upgrades[grade]++;
                this.tiles[this.tileStates[slot]].level++;
            }
            // The bought tile gets the listed actor with the highest worth; on ties the earlier
            // entry wins.
            if (this.saleSiteCount > 0) {
                int best = this.saleSiteIds[0];
                for (int i = 0; i < this.saleSiteCount; ++i) {
                    if (this.sites[this.saleSiteIds[i]].incomeRate <= this.sites[best].incomeRate) continue;
                    best = this.saleSiteIds[i];
                }
                this.actions.addSite(best, this.players[picked]);
                this.actions.tryAssign(best, this.tileStates[slot]);
                this.updateUnlockedList();
            }
            return choice;
        }
        return choice;
    }

    private void advanceIdle() {
        if (this.selectedSlot <= 2) {
            this.phase = 8;
            return;
        }
        this.textPanel.startEnding();
    }

    private void paintWindow(Graphics graphics) {
        this.textPanel.drawSummary(graphics);
    }

    private void paintStatsPanel(Graphics graphics) {
        int lineCount;
        if (this.canContinue && this.redrawRequested) {
            if (this.waitTicks == 4) {
                this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
                lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            } else if (this.waitTicks == 3) {
                this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
                lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, true, 2);
            } else if (this.bars[0].trend % 6 == 0 && this.bars[0].trend != 0 && this.bars[1].trend % 6 == 0 && this.bars[1].trend != 0 && this.bars[2].trend % 6 == 0 && this.bars[2].trend != 0 && this.bars[3].trend % 6 == 0 && this.bars[3].trend != 0) {
                this.textPanel.drawTextPanelFrame(graphics, this.centerY - 50, 160, 116);
                lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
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
            this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
            lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
            for (int line = 0; line < lineCount; ++line) {
                this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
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
            this.textPanel.drawTextPanelFrame(graphics, this.centerY - 50, 128, 116);
            lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
            for (int line = 0; line < lineCount; ++line) {
                this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
            }
            this.textPanel.drawPageNav(graphics, true, 2);
            this.canContinue = false;
            this.redrawRequested = false;
        }
    }

    private void paintConfirm(Graphics graphics) {
        if (this.canContinue && this.redrawRequested) {
            this.textPanel.drawTextPanelFrame(graphics, this.centerY - 58, 128, 116);
            if (this.bonusFound && this.diceValue >= 0) {
                int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
                }
                this.textPanel.drawPageNav(graphics, false, 0);
            } else {
                int lineCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : ((this.lineTotal % this.linesPerPage == 0) ? this.linesPerPage : (this.lineTotal % this.linesPerPage));
                for (int line = 0; line < lineCount; ++line) {
                    this.painter.drawBytes(graphics, this.pageLines[this.shownPage * this.linesPerPage + line], this.centerX, this.centerY - 12 - this.contentOffset + line * 12, 17, 0);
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
                this.exploring = true;
                this.exploreEnd.year = this.currentSave.year;
                this.exploreEnd.month = this.currentSave.month;
                this.exploreEnd.day = this.currentSave.day;
                this.exploreEnd.hour = this.currentSave.hour;
                this.exploreEnd.month += 3;
                // The success chance grows with the amount paid
                int chance = 10 + ((this.exploreCost - 900) / 100 - 1) * 5;
                this.bonusFound = false;
                if (this.randomUpTo(99) < chance) {
                    this.bonusFound = true;
                }
                // This is paid whether or not the roll succeeds; moveCount keeps the running
                // total paid.
                this.players[0].money -= this.exploreCost;
                this.moveCount += this.exploreCost;
            } else {
                this.exploring = false;
                if (!this.bonusFound) break selection;
                int matches = 0;
                int[] candidates = new int[92];
                for (int i = 0; i < 92; ++i) {
                    candidates[i] = -1;
                }
                for (int i = 0; i < 92; ++i) {
                    if (this.sites[i].owner != 101) continue;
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
     * labels 0 or 12.
     */
    private void drawPanel(Graphics graphics, int[] rect, int mode) {
        if (this.paintCount == 0) {
            BitmapFont.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            BitmapFont.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            BitmapFont.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            BitmapFont.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 3, 14606079);
        }
        if (mode == 1) {
            BitmapFont.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            BitmapFont.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            BitmapFont.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            BitmapFont.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 2, 14606079);
            BitmapFont.drawRectOutline(graphics, rect[0] + 59, this.bottomY - (rect[3] - 1), rect[2] - 56, rect[3] + 1, 2311594);
            this.painter.drawBytes(graphics, this.labels[9], this.clipX + 65, this.bottomY - rect[3] + 15, 6, 1);
            // Read as Graphics anchors, 10 is VCENTER | RIGHT and 6 is VCENTER | LEFT, so glyph 4
            // starts 2 pixels right of where glyph 3 ends. The label width is taken as 8 pixels
            // per byte.
            BitmapFont.drawImageSafe(graphics, this.painter.images[3], this.clipX + 65 + this.labels[9].length * 8 + 10 + this.painter.images[3].getWidth(), this.bottomY - rect[3] + 15, 10);
            BitmapFont.drawImageSafe(graphics, this.painter.images[4], this.clipX + 65 + this.labels[9].length * 8 + 10 + this.painter.images[3].getWidth() + 2, this.bottomY - rect[3] + 15, 6);
        } else {
            BitmapFont.drawRectOutline(graphics, rect[0], this.bottomY - (rect[3] + 3), rect[2], rect[3] + 3, 14606079);
            BitmapFont.drawRectOutline(graphics, rect[0] + 1, this.bottomY - (rect[3] + 2), rect[2] - 2, rect[3] + 1, 2311594);
            BitmapFont.drawRectOutline(graphics, rect[0] + 2, this.bottomY - (rect[3] + 1), rect[2] - 4, rect[3] - 1, 10402559);
            BitmapFont.fillRectColor(graphics, rect[0] + 3, this.bottomY - rect[3], rect[2] - 6, rect[3] - 3, 14606079);
            this.painter.drawBytes(graphics, this.labels[mode == 0 ? 0 : 12], this.clipX + 11, this.bottomY - rect[3] + 15, 6, 1);
            BitmapFont.drawImageSafe(graphics, this.painter.images[3], this.clipX + 11 + this.labels[mode == 0 ? 0 : 12].length * 8 + 10 + this.painter.images[3].getWidth(), this.bottomY - rect[3] + 15, 10);
            BitmapFont.drawImageSafe(graphics, this.painter.images[4], this.clipX + 11 + this.labels[mode == 0 ? 0 : 12].length * 8 + 10 + this.painter.images[3].getWidth() + 2, this.bottomY - rect[3] + 15, 6);
        }
        if (mode == 1) {
            for (int row = 0; row < 4; ++row) {
                // Rows are 29 pixels apart. columnIndex must be 0 to 3 to match the four bgFrames
                // rows drawn here.
                BitmapFont.drawImageSafe(graphics, this.painter.images[121], rect[0] + 3, rect[1] + 28 + 9 + row * 29, 20);
                this.painter.drawBytes(graphics, this.bgFrames[row], this.clipX + 6 + this.painter.images[121].getWidth() / 2, rect[1] + 27 + this.painter.images[121].getHeight() / 2 + 9 + row * 29, 3, 0);
            }
            // Highlight the selected row
            BitmapFont.drawImageSafe(graphics, this.painter.images[120], rect[0] + 1, rect[1] + 27 + this.columnIndex * 29 + 9, 0);
            this.painter.drawBytes(graphics, this.bgFrames[this.columnIndex], this.clipX + 6 + this.painter.images[121].getWidth() / 2, rect[1] + 27 + this.painter.images[121].getHeight() / 2 + this.columnIndex * 29 + 9, 3, 0);
            this.animTimer = 1;
        }
    }

    private void paintStoredLayout(Graphics graphics) {
        if (!this.canContinue) {
            return;
        }
        if (this.redrawRequested) {
            int code;
            // Reduce to the leading digit
            for (code = this.drawIndex; code >= 10; code /= 10) {
            }
            this.labels = this.loadByteTable(46);
            this.drawPanel(graphics, this.boxRect, code);
            this.textPanel.drawStatusPage(graphics);
            this.redrawRequested = false;
        }
        // canContinue is cleared even without a redraw, unlike most panels.
        this.canContinue = false;
    }

    /**
     * Builds two lists padded with -1: shopItems from shopCount and ownedItems from ownedCount.
     * Item 0 never enters ownedItems, so 24 slots suffice there, while shopItems can take all 25.
     */
    public final void buildItemLists() {
        int shopCount = 0;
        int ownedCount = 0;
        for (int i = 0; i < 25; ++i) {
            this.shopItems[i] = -1;
        }
        for (int i = 0; i < 24; ++i) {
            this.ownedItems[i] = -1;
        }
        for (int i = 0; i < 25; ++i) {
            // Items 4 to 7 always enter shopItems, and they enter ownedItems when tile 0 has that
            // grade, with i - 4 giving grades 0 to 3.
            if (i >= 4 && i <= 7) {
                this.shopItems[shopCount] = i;
                ++shopCount;
                if (this.tiles[0].upgrades[i - 4] == 0) continue;
                this.ownedItems[ownedCount] = i;
                ++ownedCount;
                continue;
            }
            if (this.items[i].stock == 0) {
                this.shopItems[shopCount] = i;
                ++shopCount;
                continue;
            }
            if (i != 0 && i < 25) {
                this.ownedItems[ownedCount] = i;
                ++ownedCount;
            }
            // Item 11 also stays in shopItems while its stock is under 99.
            if (i != 11 || this.items[i].stock >= 99) continue;
            this.shopItems[shopCount] = i;
            ++shopCount;
        }
    }

    private void paintState(Graphics g) {
        if (!canContinue) {
            return;
        }

        switch (mode) {
            // The anchor arguments 3, 17, 20, 24, 33, 36 and 40 of drawBytes, drawText and
            // drawImageSafe equal the MIDP Graphics anchor sums HCENTER|VCENTER, HCENTER|TOP,
            // LEFT|TOP, RIGHT|TOP, HCENTER|BOTTOM, LEFT|BOTTOM and RIGHT|BOTTOM.
            case WELCOME: {
                // redrawRequested is not cleared in this case, so the box and text are drawn again
                // on every pass that canContinue lets through.
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                }

                textPanel.drawPanelFrameBevel(g, centerX - 64, centerY - 30, 128, 60);

                int pageStart = shownPage * linesPerPage;
                // Rows on the current page. Every page but the last is full. The last holds the
                // line count modulo the page size, or a full page when that remainder is 0. With
                // 7 lines and 3 per page (3 pages), pages 0 and 1 draw 3 rows and page 2 draws 1.
                // The same formula recurs in each case below.
                int linesOnPage = shownPage != pageTotal - 1
                    ? linesPerPage
                    : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                for (int i = 0; i < linesOnPage; i++) {
                    painter.drawBytes(g, pageLines[pageStart + i], centerX, centerY - contentOffset + i * 12, 3, 1);
                }

                textPanel.drawPageNavAt(g, true, 21, centerX, centerY + 10, 124);
                break;
            }
            case MAIN_MENU:
            case 11: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    // Mode 11's box starts 16 px lower than MAIN_MENU's, matching its rows at topY
                    // + 18.
                    if (mode == 11) {
                        textPanel.drawPanelFrameBevel(g, clipX - 2, topY + 14, 128, 104);
                    } else {
                        textPanel.drawPanelFrameBevel(g, clipX - 2, topY - 2, 128, 104);
                    }

                    if (mode == MAIN_MENU) {
                        // The lower box of paged text shows only while stage is under 5. From 5
                        // up, the soft-key bar is drawn instead.
                        if (mode == MAIN_MENU && stage < 5) {
                            textPanel.drawPanelFrameBevel(g, centerX - 64, bottomY - 10 - 84, 128, 84);
                        }

                        if (stage < 5) {
                            // While stage is below 5, the highlight is forced to row stage - 1,
                            // whatever the cursor was.
                            card = stage - 1;
                        }

                        if (mode == MAIN_MENU) {
                            BitmapFont.fillRectColor(g, clipX + 2, topY + 2 + card * 20, 124, 20, 8355711);
                            for (int i = 0; i < 5; i++) {
                                painter.drawBytes(g, labels[i], clipX + 64, topY + 7 + i * 20, 17, 1);
                            }
                        }

                        if (mode == MAIN_MENU && stage < 5) {
                            int pageStart = shownPage * linesPerPage;
                            int linesOnPage = shownPage != pageTotal - 1
                                ? linesPerPage
                                : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                            for (int i = 0; i < linesOnPage; i++) {
                                painter.drawBytes(g, pageLines[pageStart + i], centerX, bottomY - 10 - 76 + i * 12, 17, 0);
                            }
                            textPanel.drawPageNavAt(g, true, 21, centerX, bottomY - 40, 124);
                        }

                        if (mode == MAIN_MENU && stage > 4) {
                            BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                            drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                            drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                        }
                    } else if (mode == 11) {
                        BitmapFont.fillRectColor(g, clipX + 2, topY + 18 + card * 20, 124, 20, 8355711);

                        for (int i = 0; i < 4; i++) {
                            painter.drawBytes(g, labels[i + 7], clipX + 64, topY + 23 + i * 20, 17, 1);
                        }
                        drawFrame(g, 22, clipX + 64, topY + 23 + 80, 17, 1);
                        BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                        drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                        drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    }

                    redrawRequested = false;
                }
                break;
            }
            case TIP: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 64, centerY - 42, 128, 84);
                }

                int pageStart = shownPage * linesPerPage;
                int linesOnPage = shownPage != pageTotal - 1
                    ? linesPerPage
                    : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                for (int i = 0; i < linesOnPage; i++) {
                    painter.drawBytes(g, pageLines[pageStart + i], centerX, centerY - contentOffset + i * 12, 33, 0);
                }

                textPanel.drawPageNavAt(g, true, 21, centerX, centerY + 20, 124);
                break;
            }
            case 10:
            case 13: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, clipX - 2, topY + 14, 128, 84);
                    // Rows start 10 px lower than in mode 11, since only two options are listed.
                    BitmapFont.fillRectColor(g, clipX + 2, topY + 18 + 10 + card * 20, 124, 20, 8355711);
                    if (mode == 10) {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g, labels[i + 5], clipX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    } else if (mode == 12) {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g, labels[i + 11], clipX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    } else {
                        for (int i = 0; i < 2; i++) {
                            painter.drawBytes(g, labels[i + 14], clipX + 64, topY + 23 + 10 + i * 20, 17, 1);
                        }
                    }
                    // The back entry sits on the row after the two options, 40 px being two rows
                    // of 20.
                    drawFrame(g, 22, clipX + 64, topY + 23 + 10 + 40, 17, 1);
                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                }
                redrawRequested = false;
                break;
            }
            case 12: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, clipX - 2, topY + 14, 128, 84);
                    BitmapFont.fillRectColor(g, clipX + 2, topY + 18 + card * 20, 124, 20, 8355711);
                    for (int i = 0; i < 3; i++) {
                        painter.drawBytes(g, labels[i + 11], clipX + 64, topY + 23 + i * 20, 17, 1);
                    }
                    // The back entry follows the three options, 60 px being three rows of 20.
                    drawFrame(g, 22, clipX + 64, topY + 23 + 60, 17, 1);
                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    redrawRequested = false;
                }
                break;
            }
            case BUY_GOODS:
            case SELL_GOODS: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 86, centerY - 64, 168, 128);
                    BitmapFont.drawRectOutline(g, centerX - 86 + 3, centerY - 64 + 3, 166, 12, 14850663);
                    BitmapFont.drawRectOutline(g, centerX - 86 + 3, centerY + 11, 166, 53, 14850663);

                    if (mode == BUY_GOODS) {
                        painter.drawBytes(g, labels[5], centerX, centerY - 61, 17, 0);
                    } else {
                        painter.drawBytes(g, labels[6], centerX, centerY - 61, 17, 0);
                    }

                    int totalSlots = 0;
                    int i;
                    if (mode == BUY_GOODS) {
                        // Both lists are filled from the front and ended by -1. Counting stops at
                        // the first -1 or at the array end (25 in shopItems, 24 in ownedItems).
                        for (i = 0; i < 25 && shopItems[i] != -1; i++) {
                            totalSlots++;
                        }
                    } else {
                        for (i = 0; i < 24 && ownedItems[i] != -1; i++) {
                            totalSlots++;
                        }
                    }

                    // The cursor wraps: past the end goes to slot 0, below zero to the last slot.
                    // With no slots it lands on 0.
                    if (card >= totalSlots) {
                        card = 0;
                    } else if (card < 0) {
                        card = totalSlots - 1;
                    }

                    i = 0;
                    // Two rows per page. cursor 3 puts slots 2 and 3 on screen.
                    int topIdx = card / 2;
                    // With no entries, the text from loadBytes(54) fills the description box
                    // instead of a list.
                    if (totalSlots == 0) {
                        textBytes = loadBytes(54);
                        textPanel.layoutText(false, 124, 36, 3);
                        int pageStart = shownPage * linesPerPage;
                        int linesOnPage = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g, pageLines[pageStart + j], centerX, centerY + 31 - contentOffset + j * 12, 17, 0);
                        }
                    }

                    // i is the absolute slot index and i2 the row on screen. On the last page the
                    // loop ends early when only one slot remains.
                    for (int i2 = 0; i2 < 2 && (i = i2 + 2 * topIdx) < totalSlots; i2++) {
                        int itemId;
                        if (mode == BUY_GOODS) {
                            itemId = shopItems[i];
                        } else {
                            itemId = ownedItems[i];
                        }

                        if (i == card) {
                            BitmapFont.fillRectColor(g, centerX - 82, centerY - 47 + i2 * 28, 164, 14, 13421772);
                            painter.drawBytes(g, confirmButtons[itemId], centerX - 81, centerY - 45 + i2 * 28, 20, 0);

                            String costText;
                            if (mode == BUY_GOODS) {
                                costText = String.valueOf(items[itemId].unitPrice);
                            } else {
                                // Skills show 80% of the item price. The division comes first, so
                                // the result drops to a multiple of 8: price 125 shows 96.
                                costText = String.valueOf(items[itemId].unitPrice / 10 * 8);
                            }
                            painter.drawText(g, costText, centerX + 79, centerY - 45 + i2 * 28, 24, 0, 0);

                            if (mode == BUY_GOODS) {
                                // The description for a card is loadBytes(24 + card index). It is
                                // assigned before setPageItems, and the paging fields are read
                                // right after that call. Only the highlighted row in BUY_GOODS
                                // loads one.
                                textBytes = loadBytes(24 + itemId);
                                textPanel.layoutText(false, 124, 36, 3);
                                int pageStart = shownPage * linesPerPage;
                                int linesOnPage = shownPage != pageTotal - 1
                                    ? linesPerPage
                                    : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                                for (int j = 0; j < linesOnPage; j++) {
                                    painter.drawBytes(g, pageLines[pageStart + j], centerX, centerY + 31 - contentOffset + j * 12, 17, 0);
                                }
                            }
                        } else {
                            painter.drawBytes(g, confirmButtons[itemId], centerX - 81, centerY - 45 + i2 * 28, 20, 0);
                            String costText;
                            if (mode == BUY_GOODS) {
                                costText = String.valueOf(items[itemId].unitPrice);
                            } else {
                                costText = String.valueOf(items[itemId].unitPrice / 10 * 8);
                            }
                            painter.drawText(g, costText, centerX + 79, centerY - 45 + i2 * 28, 24, 0, 0);
                        }
                    }

                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    BitmapFont.drawImageSafe(g, painter.images[5], centerX - 14, bottomY - 3, 36);
                    BitmapFont.drawImageSafe(g, painter.images[6], centerX + 14, bottomY - 3, 40);
                    redrawRequested = false;
                }
                break;
            }
            case TAKE_CARD:
            case YOUR_CARDS:
            case PLACE_CARD:
            case 12200: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 86, centerY - 64, 168, 128);
                    BitmapFont.drawRectOutline(g, centerX - 86 + 3, centerY - 64 + 3, 166, 12, 14850663);

                    int listMax;
                    if (mode == TAKE_CARD) {
                        listMax = saleSiteCount;
                    } else if (mode == YOUR_CARDS) {
                        listMax = players[0].siteCount;
                    } else {
                        listMax = 92;
                    }

                    // Steps back by one only, which covers a list that shrank by a single entry
                    // since the last pass.
                    if (card >= listMax) {
                        card--;
                    }

                    int totalSlots = 0;
                    fee = 0;
                    // Headers for the three columns drawn per row below, at the same x offsets
                    // (-54, 0, +55).
                    painter.drawBytes(g, labels[4], centerX - 54, centerY - 61, 17, 0);
                    painter.drawBytes(g, labels[5], centerX, centerY - 61, 17, 0);
                    painter.drawBytes(g, labels[6], centerX + 55, centerY - 61, 17, 0);
                    fee = 0;
                    // Sized like sites. It is filled with -1, then packed from the front with the
                    // player's site ids whose actor is not occupied.
                    int[] freeSiteIds = new int[92];
                    if (mode == PLACE_CARD || mode == 12200) {
                        for (int i2 = 0; i2 < 92; i2++) {
                            freeSiteIds[i2] = -1;
                        }
                        // Collect the player's sites that are not marked occupied
                        for (int i2 = 0; i2 < players[0].siteCount; i2++) {
                            if (!sites[players[0].siteIds[i2]].occupied) {
                                freeSiteIds[fee] = players[0].siteIds[i2];
                                fee++;
                            }
                        }

                        // Wraps the cursor across the free sites only. When none are free, the
                        // empty-list text below is drawn instead of rows.
                        if (card > fee - 1) {
                            card = 0;
                        }
                        if (card < 0) {
                            card = fee - 1;
                        }
                    }

                    if (mode == YOUR_CARDS && players[0].siteCount == 0) {
                        int pageStart = shownPage * linesPerPage;
                        int linesOnPage = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g, pageLines[pageStart + j], centerX, centerY + 7 - contentOffset + j * 14, 17, 0);
                        }
                    } else if (mode == PLACE_CARD && fee == 0) {
                        int pageStart = shownPage * linesPerPage;
                        int linesOnPage = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g, pageLines[pageStart + j], centerX, centerY + 7 - contentOffset + j * 14, 17, 0);
                        }
                    } else if (mode == 12200 && fee == 0) {
                        int pageStart = shownPage * linesPerPage;
                        int linesOnPage = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int j = 0; j < linesOnPage; j++) {
                            painter.drawBytes(g, pageLines[pageStart + j], centerX, centerY + 7 - contentOffset + j * 14, 17, 0);
                        }
                    } else {
                        // totalSlots is the last valid index, not a count, which is why the row
                        // loop compares with <=.
                        if (mode == YOUR_CARDS) {
                            totalSlots = players[0].siteCount - 1;
                        } else if (mode == PLACE_CARD || mode == 12200) {
                            totalSlots = fee - 1;
                        } else {
                            totalSlots = saleSiteCount - 1;
                        }

                        int i = 0;
                        // Six rows per page. With 8 entries and cursor 7, the second page shows
                        // indices 6 and 7.
                        int topIdx = card / 6;
                        for (int i2 = 0; i2 < 6 && (i = i2 + 6 * topIdx) <= totalSlots; i2++) {
                            if (i == card) {
                                BitmapFont.fillRectColor(g, centerX - 82, centerY - 48 + 18 * i2, 164, 18, 7829367);
                            }

                            if (mode == YOUR_CARDS) {
                                painter.drawBytes(g, siteNames[players[0].siteIds[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g, String.valueOf(sites[players[0].siteIds[i]].upkeep), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g, String.valueOf(sites[players[0].siteIds[i]].incomeRate), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            } else if (mode == PLACE_CARD || mode == 12200) {
                                painter.drawBytes(g, siteNames[freeSiteIds[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g, String.valueOf(sites[freeSiteIds[i]].upkeep), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g, String.valueOf(sites[freeSiteIds[i]].incomeRate), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            } else {
                                painter.drawBytes(g, siteNames[saleSiteIds[i]], centerX - 54, centerY - 44 + i2 * 18, 17, 0);
                                painter.drawText(g, String.valueOf(sites[saleSiteIds[i]].upkeep), centerX, centerY - 44 + i2 * 18, 17, 0, 0);
                                painter.drawText(g, String.valueOf(sites[saleSiteIds[i]].incomeRate), centerX + 55, centerY - 44 + i2 * 18, 17, 0, 0);
                            }
                        }
                    }

                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    redrawRequested = false;
                }
                break;
            }
            case EXPLORE: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 64, 128, 128);
                    painter.drawBytes(g, labels[1], centerX, centerY - 60, 17, 0);

                    // elapsed is the month difference, reduced once by 12 when it reaches 12. The
                    // first figure shown is 3 - elapsed, the second is elapsed itself.
                    if (exploring) {
                        int elapsed = exploreEnd.month - currentSave.month;
                        if (elapsed >= 12) {
                            elapsed -= 12;
                        }

                        int lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 36 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY - 2, 20, 0);
                        // The number is right-aligned just left of the unit label, whose width is
                        // taken as 6 px per byte plus 6.
                        painter.drawText(g, String.valueOf(3 - elapsed), centerX + 60 - (confirmButtons[2].length * 6 + 6), centerY - 2, 24, 0, 0);
                        painter.drawBytes(g, confirmButtons[2], centerX + 60, centerY - 2, 24, 0);
                        painter.drawBytes(g, confirmButtons[1], centerX - 60, centerY + 22, 20, 0);
                        painter.drawText(g, String.valueOf(elapsed), centerX + 60 - (confirmButtons[2].length * 6 + 6), centerY + 22, 24, 0, 0);
                        painter.drawBytes(g, confirmButtons[2], centerX + 60, centerY + 22, 24, 0);
                        drawFrame(g, 21, centerX, centerY + 60, 33, 1);
                    } else {
                        int lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 47 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g, labels[1], centerX - 60, centerY - 20, 20, 0);
                        // The amount is right-aligned left of the two arrow glyphs drawn next (14
                        // px apart), with 12 px to spare.
                        painter.drawText(g, String.valueOf(exploreCost), centerX + 60 - 14 - 12, centerY - 20, 24, 0, 0);
                        BitmapFont.drawImageSafe(g, painter.images[5], centerX + 60 - 14, centerY - 19, 24);
                        BitmapFont.drawImageSafe(g, painter.images[6], centerX + 60, centerY - 19, 24);
                        painter.drawBytes(g, labels[2], centerX, centerY - 11, 17, 0);

                        lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, costImages[shownPage * linesPerPage + i], centerX, centerY + 10 + i * 12, 17, 0);
                        }

                        painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 60, 36, 1);
                        painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 60, 40, 1);
                    }
                }
                break;
            }
            case EXPLORE_NO_MONEY: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 42, centerY - 42, 80, 80);

                    int lineCount = shownPage != pageTotal - 1
                        ? linesPerPage
                        : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY + 20 - contentOffset + i * 12, 17, 0);
                    }
                    drawFrame(g, 21, centerX, centerY + 40, 33, 1);
                }
                break;
            }
            case MAP:
            case MY_LAND: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 61, centerY - 66, 118, 118);
                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);

                    if (paintCount == 0) {
                        if (mode == MAP) {
                            drawMinimap(g, centerX - 57, centerY - 57, true, false);
                        } else {
                            drawMinimap(g, centerX - 57, centerY - 57, false, true);
                        }
                    } else if (mode == MAP) {
                        drawMinimap(g, centerX - 57, centerY - 57, true, false);
                    } else {
                        drawMinimap(g, centerX - 57, centerY - 57, false, true);
                    }

                    // cursor is a tile index here, within the 61 tiles. The text color comes from
                    // the owner's palette entry, or grey when owner is -1.
                    int owner = tiles[card].owner;
                    if (owner != -1) {
                        g.setColor(playerColors[owner]);
                    } else {
                        g.setColor(128, 128, 128);
                    }

                    if (tiles[card].owner != -1) {
                        // Builds "name (owner)" by copying the four parts end to end into one new
                        // array. Each arraycopy offset is the sum of the lengths copied before it.
                        firstPart = tileNames[card];
                        diceText = " (".getBytes();
                        firstPart2 = companyNames[tiles[card].owner];
                        balanceBytes = ")".getBytes();
                        textBytes = new byte[firstPart.length + diceText.length + firstPart2.length + balanceBytes.length];
                        System.arraycopy(firstPart, 0, textBytes, 0, firstPart.length);
                        System.arraycopy(diceText, 0, textBytes, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, textBytes, firstPart.length + diceText.length, firstPart2.length);
                        System.arraycopy(balanceBytes, 0, textBytes, firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                        textPanel.layoutText(true, 85, 24, 0);

                        int lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY + 35 - contentOffset + i * 12, 17, 0);
                        }
                    } else {
                        firstPart = tileNames[card];
                        diceText = " ".getBytes();
                        firstPart2 = labels[2];
                        textBytes = new byte[firstPart.length + diceText.length + firstPart2.length];
                        System.arraycopy(firstPart, 0, textBytes, 0, firstPart.length);
                        System.arraycopy(diceText, 0, textBytes, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, textBytes, firstPart.length + diceText.length, firstPart2.length);
                        textPanel.layoutText(true, 85, 24, 0);

                        int lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY + 35 - contentOffset + i * 12, 17, 0);
                        }
                    }

                    redrawRequested = false;
                }
                break;
            }
            case LAND_LIST: {
                if (redrawRequested) {
                    int listIndex = 0;
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 116);

                    painter.drawBytes(g, labels[0], centerX - 32, centerY - 52, 17, 0);
                    painter.drawBytes(g, labels[1], centerX + 32, centerY - 52, 17, 0);

                    // Four rows per page. Java division truncates toward zero, so with slotCount 0,
                    // lastPage is already 0 rather than -1.
                    int lastIndex = players[0].slotCount - 1;
                    int lastPage = lastIndex / 4;
                    if (lastPage < 0) {
                        lastPage = 0;
                    }

                    int topIdx = card / 4;
                    for (int i2 = 0; i2 < 4 && (listIndex = i2 + 4 * topIdx) <= lastIndex; i2++) {
                        byte tileId = players[0].slotIds[listIndex];
                        if (listIndex == card) {
                            BitmapFont.fillRectColor(g, centerX - 63, centerY - 36 + i2 * 18, 124, 18, 7829367);
                        }

                        painter.drawBytes(g, tileNames[tileId], centerX - 32, centerY - 32 + i2 * 18, 17, 0);
                        painter.drawText(g, String.valueOf(economy.totalPower(tiles[tileId])), centerX + 32, centerY - 32 + i2 * 18, 17, 0, 0);
                        drawFrame(g, 21, centerX, centerY + 56, 33, 1);
                    }

                    // The up arrow shows when a page lies above this one. The down arrow shows
                    // while pages remain below.
                    if (topIdx > 0) {
                        BitmapFont.drawImageSafe(g, painter.images[5], centerX - 15, centerY + 56, 24);
                    }

                    if (topIdx < lastPage) {
                        BitmapFont.drawImageSafe(g, painter.images[6], centerX + 15, centerY + 56, 20);
                    }

                    redrawRequested = false;
                    canContinue = false;
                }
                break;
            }
            case BUY_SHARES:
            case SELL_SHARES: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 116);

                    if (mode == BUY_SHARES) {
                        painter.drawBytes(g, labels[14], centerX, centerY - 55, 17, 0);
                    } else {
                        painter.drawBytes(g, labels[15], centerX, centerY - 55, 17, 0);
                    }

                    painter.drawBytes(g, confirmButtons[0], centerX - 62, centerY - 35, 20, 0);
                    // Prints shares.rate followed by "0000(", the same value again and "%)". A
                    // rate of 12 prints 120000(12%).
                    painter.drawText(g, new StringBuffer(String.valueOf(shares.rate)).append("0000(").append(shares.rate).append("%)").toString(), centerX + 62, centerY - 35, 24, 0, 0);
                    painter.drawBytes(g, confirmButtons[1], centerX - 62, centerY - 17, 20, 0);
                    painter.drawText(g, String.valueOf(shares.price), centerX + 62, centerY - 17, 24, 0, 0);

                    if (mode == BUY_SHARES) {
                        painter.drawBytes(g, confirmButtons[2], centerX - 62, centerY + 1, 20, 0);
                        // cursor is printed with four zeros appended so it reads in units of
                        // 10000. Zero is printed alone so it does not appear as 00000.
                        painter.drawText(g, card != 0 ? new StringBuffer(String.valueOf(card)).append("0000").toString() : String.valueOf(card), centerX + 62, centerY + 1, 24, 0, 0);
                        // The arrows sit right after the label, whose width is taken as 6 px per
                        // byte plus a 4 px gap. The second arrow is shifted by the first glyph's
                        // width plus 2.
                        BitmapFont.drawImageSafe(g, painter.images[5], centerX - 62 + (confirmButtons[2].length * 6 + 4), centerY + 1, 20);
                        BitmapFont.drawImageSafe(g, painter.images[6], centerX - 62 + (confirmButtons[2].length * 6 + 4 + (painter.images[6].getWidth() + 2)), centerY + 1, 20);
                        // The fee is 5% of the traded amount. cursor counts units of 10000, so
                        // price 3 and cursor 2 give 3 * 20000 / 20 = 3000, and the total line
                        // shows 63000. This is int arithmetic, so shares.price * cursor must stay
                        // under 214748 to keep the product below 2^31.
                        this.selectedIndex = shares.price * (card * 10000) / 20;
                        painter.drawBytes(g, confirmButtons[4], centerX - 62, centerY + 19, 20, 0);
                        painter.drawText(g, String.valueOf(this.selectedIndex), centerX + 62, centerY + 19, 24, 0, 0);
                        painter.drawBytes(g, confirmButtons[5], centerX - 62, centerY + 37, 20, 0);
                        painter.drawText(g, String.valueOf(shares.price * (card * 10000) + this.selectedIndex), centerX + 62, centerY + 37, 24, 0, 0);
                    } else {
                        painter.drawBytes(g, confirmButtons[3], centerX - 62, centerY + 1, 20, 0);
                        painter.drawText(g, card != 0 ? new StringBuffer(String.valueOf(card)).append("0000").toString() : String.valueOf(card), centerX + 62, centerY + 1, 24, 0, 0);
                        BitmapFont.drawImageSafe(g, painter.images[5], centerX - 62 + (confirmButtons[3].length * 6 + 4), centerY + 1, 20);
                        BitmapFont.drawImageSafe(g, painter.images[6], centerX - 62 + (confirmButtons[3].length * 6 + 4 + (painter.images[6].getWidth() + 2)), centerY + 1, 20);
                        // Same 5% fee. Here the total line subtracts it, so price 3 and cursor 2
                        // show 57000.
                        this.selectedIndex = shares.price * (card * 10000) / 20;
                        painter.drawBytes(g, confirmButtons[4], centerX - 62, centerY + 19, 20, 0);
                        painter.drawText(g, String.valueOf(this.selectedIndex), centerX + 62, centerY + 19, 24, 0, 0);
                        painter.drawBytes(g, confirmButtons[6], centerX - 62, centerY + 37, 20, 0);
                        painter.drawText(g, String.valueOf(shares.price * (card * 10000) - this.selectedIndex), centerX + 62, centerY + 37, 24, 0, 0);
                    }

                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    redrawRequested = false;
                }
                break;
            }
            case 1120: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 116);
                    int count = 0;
                    int[] freeSiteIds = new int[92];
                    for (int i = 0; i < 92; i++) {
                        freeSiteIds[i] = -1;
                    }
                    for (int i = 0; i < players[0].siteCount; i++) {
                        if (!sites[players[0].siteIds[i]].occupied) {
                            freeSiteIds[count] = players[0].siteIds[i];
                            count++;
                            // Collection stops once the free site at position bet is reached, so
                            // count ends at bet + 1 at most. Only count == 0, meaning no free
                            // site, is acted on below.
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
                        enterPhase(true, 0);
                        return;
                    }
                    int lineCount = shownPage != pageTotal - 1
                        ? linesPerPage
                        : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 56 + i * 12, 17, 0);
                    }
                    // Index of the last five-row page. With the same truncation, an empty tile
                    // list also gives 0.
                    int lastPage = (players[0].slotCount - 1) / 5;
                    if (lastPage < 0) {
                        lastPage = 0;
                    }
                    int topIdx = card / 5;
                    int idx;
                    for (int i2 = 0; i2 < 5 && (idx = i2 + 5 * topIdx) <= players[0].slotCount - 1; i2++) {
                        if (idx == card) {
                            BitmapFont.fillRectColor(g, centerX - 63, centerY - 26 + i2 * 18, 124, 18, 7829367);
                        }
                        painter.drawBytes(g, tileNames[players[0].slotIds[idx]], centerX, centerY - 22 + i2 * 18, 17, 0);
                    }

                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    // The up arrow shows whenever the list spans more than one page, even on the
                    // first. The down arrow shows only before the last page.
                    if (lastPage != 0) {
                        BitmapFont.drawImageSafe(g, painter.images[5], centerX - 15, centerY + 56, 24);
                    }

                    if (topIdx < lastPage) {
                        BitmapFont.drawImageSafe(g, painter.images[6], centerX + 15, centerY + 56, 20);
                    }
                    redrawRequested = false;
                }
                break;
            }
            case 1200:
            case 1210:
            case 1220: {
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 116);
                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, 16, 0);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    int idx = card;
                    // 1220 browses the player's own tile list, so cursor is mapped to a tile id.
                    // 1200 and 1210 use cursor as the tile id itself. bonusLevel keeps that id.
                    if (mode == 1220) {
                        idx = players[0].slotIds[card];
                    }
                    bonusLevel = idx;

                    int lineCount;
                    if (tiles[idx].owner != -1) {
                        firstPart = tileNames[idx];
                        diceText = "(".getBytes();
                        firstPart2 = companyNames[tiles[idx].owner];
                        balanceBytes = ")".getBytes();
                        headerBytes2 = new byte[firstPart.length + diceText.length + firstPart2.length + balanceBytes.length];
                        System.arraycopy(firstPart, 0, headerBytes2, 0, firstPart.length);
                        System.arraycopy(diceText, 0, headerBytes2, firstPart.length, diceText.length);
                        System.arraycopy(firstPart2, 0, headerBytes2, firstPart.length + diceText.length, firstPart2.length);
                        System.arraycopy(balanceBytes, 0, headerBytes2, firstPart.length + diceText.length + firstPart2.length, balanceBytes.length);
                        textPanel.layoutText(true, 124, 24, 0);
                        painter.setMarker(NEWLINE);
                        endingFrames = painter.wrapText(headerBytes2, 124, 24, painter.glyphWidths[0], painter.glyphHeights[0], 2);
                        lineTotal = endingFrames.length;
                        // The page size is set to the whole wrapped line count. contentOffset raises the
                        // block by half its height: 3 lines on one page give (3 - 1) * 12 / 2 = 12
                        // px.
                        linesPerPage = lineTotal;
                        pageTotal = painter.pageCount(linesPerPage);
                        contentOffset = (linesPerPage - (pageTotal > 1 ? 0 : 1)) * 12 / 2;

                        lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, endingFrames[shownPage * linesPerPage + i], centerX, centerY - 49 - contentOffset + i * 12, 17, 0);
                        }

                        painter.drawBytes(g, labels[0], centerX - 62, centerY - 28, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].capacity), centerX + 62, centerY - 28, 24, 0, 0);
                        painter.drawBytes(g, labels[1], centerX - 62, centerY - 16, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].income), centerX + 62, centerY - 16, 24, 0, 0);

                        // Tile 0 shows siteNames[92], the entry past the 92 actor ids, as its
                        // site. Other tiles show the site's name, or labels[5] when siteIndex
                        // is -1.
                        if (idx != 0) {
                            if (tiles[idx].siteIndex != -1) {
                                painter.drawBytes(g, labels[2], centerX - 62, centerY - 4, 20, 0);
                                painter.drawBytes(g, siteNames[tiles[idx].siteIndex], centerX + 62, centerY - 4, 24, 0);
                            } else {
                                painter.drawBytes(g, labels[2], centerX - 62, centerY - 4, 20, 0);
                                painter.drawBytes(g, labels[5], centerX + 62, centerY - 4, 24, 0);
                            }
                        } else {
                            painter.drawBytes(g, labels[2], centerX - 62, centerY - 4, 20, 0);
                            painter.drawBytes(g, siteNames[92], centerX + 62, centerY - 4, 24, 0);
                        }

                        painter.drawBytes(g, labels[3], centerX - 62, centerY + 8, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].population), centerX + 62, centerY + 8, 24, 0, 0);
                        painter.drawBytes(g, labels[4], centerX - 62, centerY + 20, 20, 0);
                        // owner indexes players. This branch runs only when owner is not -1.
                        painter.drawText(g, String.valueOf(players[tiles[idx].owner].rating), centerX + 62, centerY + 20, 24, 0, 0);

                        // Soft keys depend on ownership. A tile not owned by players[0] gets
                        // stageFrames[0]. An own tile other than 0 gets stageFrames[1] in 1210.
                        // In 1220 a second bar row is added, with only stageFrames[4] on tile 0.
                        if (tiles[idx].owner != 0) {
                            painter.drawBytes(g, stageFrames[0], centerX + 62, centerY + 55, 40, 1);
                        } else if (mode == 1210 && idx != 0) {
                            painter.drawBytes(g, stageFrames[1], centerX + 62, centerY + 55, 40, 1);
                        } else if (!(mode == 1210 && idx == 0) && mode == 1220) {
                            if (idx == 0) {
                                BitmapFont.fillRectColor(g, clipX, bottomY - 16 - 16, screenWidth, 32, 0);
                                painter.drawBytes(g, stageFrames[4], screenWidth - 2, bottomY - 18, 40, 1);
                            } else {
                                BitmapFont.fillRectColor(g, clipX, bottomY - 16 - 16, screenWidth, 32, 0);
                                drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                                painter.drawBytes(g, stageFrames[3], clipX + 2, bottomY - 18, 36, 1);
                                painter.drawBytes(g, stageFrames[4], screenWidth - 2, bottomY - 18, 40, 1);
                            }
                        }
                    } else {
                        firstPart = tileNames[card];
                        diceText = costImages[2];
                        headerBytes2 = new byte[firstPart.length + diceText.length];
                        System.arraycopy(firstPart, 0, headerBytes2, 0, firstPart.length);
                        System.arraycopy(diceText, 0, headerBytes2, firstPart.length, diceText.length);
                        textPanel.layoutText(true, 124, 24, 0);
                        painter.setMarker(NEWLINE);
                        endingFrames = painter.wrapText(headerBytes2, 124, 24, painter.glyphWidths[0], painter.glyphHeights[0], 2);
                        lineTotal = endingFrames.length;
                        linesPerPage = lineTotal;
                        pageTotal = painter.pageCount(linesPerPage);
                        contentOffset = (linesPerPage - (pageTotal > 1 ? 0 : 1)) * 12 / 2;

                        lineCount = shownPage != pageTotal - 1
                            ? linesPerPage
                            : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, endingFrames[shownPage * linesPerPage + i], centerX, centerY - 49 - contentOffset + i * 12, 17, 0);
                        }

                        painter.drawBytes(g, labels[0], centerX - 62, centerY - 28, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[card].capacity), centerX + 62, centerY - 28, 24, 0, 0);
                        painter.drawBytes(g, labels[1], centerX - 62, centerY - 16, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[card].income), centerX + 62, centerY - 16, 24, 0, 0);
                        painter.drawBytes(g, labels[2], centerX - 62, centerY - 4, 20, 0);
                        painter.drawBytes(g, labels[5], centerX + 62, centerY - 4, 24, 0);
                        painter.drawBytes(g, labels[3], centerX - 62, centerY + 8, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].population), centerX + 62, centerY + 8, 24, 0, 0);
                        painter.drawBytes(g, labels[4], centerX - 62, centerY + 20, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].population), centerX + 62, centerY + 20, 24, 0, 0);
                        painter.drawBytes(g, stageFrames[2], centerX + 62, centerY + 55, 40, 1);
                    }

                    redrawRequested = false;
                }
                break;
            }
            case STOCK_PLAN: {
                if (redrawRequested) {
                    // bet picks the entry in the player's tile list. idx is the tile id used for
                    // every tiles[] lookup below.
                    byte idx = players[0].slotIds[bet];
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 128);
                    BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
                    drawFrame(g, 21, clipX + 2, bottomY - 2, 36, 1);
                    drawFrame(g, 22, screenWidth - 2, bottomY - 2, 40, 1);
                    int lineCount = shownPage != pageTotal - 1
                        ? linesPerPage
                        : ((lineTotal % linesPerPage) == 0 ? linesPerPage : (lineTotal % linesPerPage));

                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 53 + i * 12, 17, 0);
                    }

                    // The capacity value is placed just right of the first text line, measured at
                    // 6 px per byte.
                    painter.drawText(g, String.valueOf(tiles[idx].capacity), centerX + pageLines[0].length * 6 / 2 + 6, centerY - 53, 20, 0, 0);
                    painter.drawBytes(g, labels[0], centerX - 60, centerY - 35, 20, 0);
                    painter.drawBytes(g, labels[1], centerX, centerY - 35, 17, 0);
                    painter.drawBytes(g, labels[2], centerX + 60, centerY - 35, 24, 0);
                    painter.drawBytes(g, stageFrames[5], centerX - 60, centerY - 17, 20, 0);
                    painter.drawText(g, String.valueOf(tiles[idx].upgrades[0]), centerX, centerY - 17, 17, 0, 0);

                    for (int i = 0; i < 3; i++) {
                        painter.drawBytes(g, stageFrames[i], centerX - 60, centerY + 1 + i * 18, 20, 0);
                        painter.drawText(g, String.valueOf(tiles[idx].upgrades[i + 1]), centerX, centerY + 1 + i * 18, 17, 0, 0);
                    }

                    // levelCounts holds the four target counts edited on this screen, one per unit
                    // slot. cursor selects which of the four is changed.
                    int total = 0;
                    for (int i = 0; i < 4; i++) {
                        total += levelCounts[i];
                    }
                    // The four counts may not exceed the tile's capacity
                    if (total > tiles[idx].capacity) {
                        // Only the entry under the cursor steps back, and by one. The sum returns
                        // within capacity only if it rose by a single step since the last pass.
                        levelCounts[card]--;
                    }

                    int cost = 0;
                    for (int i = 0; i < 4; i++) {
                        int diff = tiles[idx].upgrades[i] - levelCounts[i];
                        if (diff < 0) {
                            // Adding units (diff < 0) counts at full item price and pulls the sum
                            // negative. Removing units (diff > 0) counts at 80%, divided before
                            // the multiply: price 50 and diff 2 give 50 * 2 / 10 * 8 = 80, while
                            // diff -1 gives -50. items 4 to 7 hold the prices of the four unit
                            // slots.
                            cost += items[4 + i].unitPrice * diff;
                        } else if (diff > 0) {
                            cost += items[4 + i].unitPrice * diff / 10 * 8;
                        }
                    }

                    for (int i = 0; i < 4; i++) {
                        if (i == card) {
                            BitmapFont.fillRectColor(g, centerX + 26, centerY - 21 + 18 * i, 32, 18, 7829367);
                            BitmapFont.drawImageSafe(g, painter.images[3], centerX + 39, centerY - 17 + 18 * i, 24);
                            BitmapFont.drawImageSafe(g, painter.images[4], centerX + 46, centerY - 17 + 18 * i, 20);
                        }
                        painter.drawText(g, String.valueOf(levelCounts[i]), centerX + 40, centerY - 17 + 18 * i, 20, 0, 0);
                    }

                    if (cost > 0) {
                        painter.drawBytes(g, labels[4], centerX - 60, centerY + 51, 20, 0);
                        painter.drawText(g, String.valueOf(cost), centerX + 60, centerY + 51, 24, 0, 0);
                    } else {
                        painter.drawBytes(g, labels[4], centerX - 60, centerY + 51, 20, 0);
                        painter.drawText(g, String.valueOf(cost), centerX + 60, centerY + 51, 24, 0, 0);
                    }

                    redrawRequested = false;
                }
                break;
            }
        }

        // The balance panel is drawn only on screens at least 128 px tall, and never on the title,
        // main or skill menus.
        if (bottomY >= 128
            && mode != WELCOME
            && mode != MAIN_MENU
            && mode != TIP) {
            drawBalancePanel(g);
        }

        // Cleared after every full pass, so the guard at the top skips later calls until
        // canContinue is set again elsewhere. Each request draws at most once.
        canContinue = false;
    }

    /**
     * Picks one of three layouts. If dealer.canBuy passes, the buy layout with buttons is drawn. If
     * player 0 cannot afford the item, text and frame 21 are drawn at the bottom. Otherwise the
     * text moves down and frame 21 is drawn at the top.
     */
    private void drawBuyPanel(Graphics graphics) {
        if (!canContinue) {
            return;
        }
        if (redrawRequested) {
            textPanel.drawBackground(graphics);
            textPanel.drawPanelFrameBevel(graphics, centerX - 86, centerY - 64, 168, 128);
            int cardIndex = shopItems[card];
            if (dealer.canBuy(1, items[cardIndex])) {
                if (cardIndex >= 4 && cardIndex <= 7 || cardIndex == 11) {
                    // these items are bought in a chosen amount, shown with arrows
                    for (int i = 0; i < (shownPage != pageTotal - 1 ? linesPerPage : (lineTotal % linesPerPage == 0 ? linesPerPage : (lineTotal % linesPerPage))); i++) {
                        // Page p reads entries from p times the page size on, so pageLines must
                        // hold every wrapped line.
                        painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + i], centerX, centerY - 41 - contentOffset + i * 12, 17, 0);
                    }
                    painter.drawText(graphics, "" + bet, centerX, centerY - 23, 17, 0, 0);
                    // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT. The left glyph ends at centerX -
                    // 10 and the right glyph starts at centerX + 20.
                    BitmapFont.drawImageSafe(graphics, painter.images[3], centerX - 40 + 30, centerY - 22, 24);
                    BitmapFont.drawImageSafe(graphics, painter.images[4], centerX - 40 + 60, centerY - 22, 20);
                    painter.drawBytes(graphics, costImages[3], centerX - 79, centerY, 20, 0);
                    // The total is amount times unit price, e.g. bet 3 at price 50 shows 150.
                    painter.drawText(graphics, "" + bet * items[cardIndex].unitPrice, centerX + 79, centerY, 24, 0, 0);
                    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which pins the two
                    // buttons to the lower corners.
                    painter.drawBytes(graphics, stageFrames[0], centerX - 79, centerY + 63, 36, 1);
                    painter.drawBytes(graphics, stageFrames[1], centerX + 79, centerY + 63, 40, 1);
                    // In this method buttonsShown is true only in the layouts that draw the two
                    // buttons.
                    buttonsShown = true;
                } else {
                    // number of text lines on the current page
                    int lineCount;
                    // The last page holds the remainder, or a full page when the count divides
                    // evenly. With 7 lines and 3 per page the pages show 3, 3 and 1 lines; with 6
                    // lines the last page shows 3. On the last page the page size must not be
                    // zero, or % throws ArithmeticException.
                    if (shownPage == pageTotal - 1) {
                        if (lineTotal % linesPerPage == 0) {
                            lineCount = linesPerPage;
                        } else {
                            lineCount = lineTotal % linesPerPage;
                        }
                    } else {
                        lineCount = linesPerPage;
                    }
                    for (int i = 0; i < lineCount; i++) {
                        painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + i], centerX, centerY - 41 - contentOffset + i * 12, 17, 0);
                    }
                    painter.drawBytes(graphics, costImages[3], centerX - 79, centerY, 20, 0);
                    painter.drawText(graphics, "" + bet * items[cardIndex].unitPrice, centerX + 79, centerY, 24, 0, 0);
                    painter.drawBytes(graphics, stageFrames[0], centerX - 79, centerY + 63 //y
                            , 36, 1);//anchor
                    painter.drawBytes(graphics, stageFrames[1], centerX + 79, centerY + 63 //y
                            , 40, 1);//anchor
                    buttonsShown = true;
                }
            } else if (players[0].money < items[cardIndex].unitPrice) {
                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i2 = 0; i2 < lineCount; i2++) {
                    painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + i2], centerX, centerY - contentOffset + i2 * 12, 17, 0);
                }
                drawFrame(graphics, 21, centerX, centerY + 63,
                        33, 1);//anchor
                buttonsShown = false;
            } else {
                int i2 = linesPerPage;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        i2 = linesPerPage;
                    } else {
                        i2 = lineTotal % linesPerPage;
                    }
                } else {
                    i2 = linesPerPage;
                }
                for (int i = 0; i < i2; i++) {
                    painter.drawBytes(graphics, pageLines[shownPage * linesPerPage + i], centerX, centerY + 31 - contentOffset + i * 12, 17, 0);
                }
                drawFrame(graphics, 21, centerX, centerY - 63
                        , 33, 1);//anchor
                buttonsShown = false;
            }
        }
        canContinue = false;
    }

    private void drawSellPanel(Graphics g) {
        if (!canContinue) {
            return;
        }
        // The bounds are refreshed on every call, even when nothing is redrawn. They describe a
        // 120 x 100 area centred on anchorX and anchorY.
        levelValues[0] = anchorX - 60;
        levelValues[1] = anchorY - 50;
        levelValues[2] = 120;
        levelValues[3] = 100;
        int itemIndex = ownedItems[card];
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 64, 128, 128);
            if (itemIndex >= 4 && itemIndex <= 7 || itemIndex == 11) {
                // these items are sold in a chosen amount, shown with arrows
                int lineCount = linesPerPage;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i]
                            , centerX, centerY + 16 - 49 - contentOffset + i * 12, 17, 0);
                }
                painter.drawText(g, "" + bet, centerX, centerY - 23 + 25, 17, 0, 0);
                BitmapFont.drawImageSafe(g, painter.images[3], centerX - 18, centerY + 2, 24);
                BitmapFont.drawImageSafe(g, painter.images[4], centerX + 18, centerY + 2, 20);
                painter.drawBytes(g, labels[3], centerX - 60, centerY + 14, 20, 0);
                // sale price is 80% of the item price
                painter.drawText(g, bet * items[itemIndex].unitPrice / 10 * 8 + "", centerX + 60, centerY + 14, 24, 0, 0);
                painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 58,
                        36, 1);//anchor
                painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 58,
                        40, 1);//anchor
                buttonsShown = true;
            } else {
                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i]
                            , centerX, centerY - 33 - contentOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, labels[3], centerX - 60, centerY + 14, 20, 0);
                // Division comes first, so the total drops to whole tens before taking 8. Bet 2 at
                // price 25 gives 50 / 10 * 8 = 40, but bet 1 at price 15 gives 8, not 12.
                painter.drawText(g, bet * items[itemIndex].unitPrice / 10 * 8 + "", centerX + 60, centerY + 14, 24, 0, 0);
                painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 58,
                        36, 1);//anchor
                painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 58,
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
            textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 64, 128, 128);
            int lineCount;
            if (shownPage == pageTotal - 1) {
                lineCount = (lineTotal % linesPerPage == 0) ? linesPerPage : (lineTotal % linesPerPage);
            } else {
                lineCount = linesPerPage;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 14 - contentOffset + i * 12, 17, 0);
            }
            painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 58, 36, 1);
            painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 58, 40, 1);
        }
        redrawRequested = false;
        canContinue = false;
    }

    private void drawCardStats(Graphics g) {
        if (!canContinue) return;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 64, 128, 128);
            // players[0].siteIds[cursor] indexes sites, so it must be below 92.
            int level = sites[players[0].siteIds[card]].heldTurns;
            // Below level 6 the level, the cost and the buttons are shown. From level 6 on, only
            // one line and the buttons appear.
            if (level < 6) {
                // The upgrade cost is three times the card's value, e.g. value 40 costs 120.
                int requiredCost = sites[players[0].siteIds[card]].upkeep * 3;
                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 37 - contentOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, labels[7], centerX - 60, centerY + 39, 20, 0);
                painter.drawText(g, "" + level, centerX, centerY + 39, 17, 0, 0);
                painter.drawBytes(g, costImages[0], centerX + 60, centerY + 39, 24, 0);
                painter.drawBytes(g, labels[8], centerX - 60, centerY + 26, 20, 0);
                painter.drawText(g, "" + requiredCost, centerX + 60, centerY + 26, 24, 0, 0);
                painter.drawBytes(g, costImages[1], centerX, centerY + 13, 17, 0);
                painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 63, 36, 1);
                painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 63, 40, 1);
            } else {
                painter.drawBytes(g, costImages[1], centerX, centerY + 2, 17, 0);
                painter.drawBytes(g, stageFrames[0], centerX - 60, centerY + 60, 20, 1);
                painter.drawBytes(g, stageFrames[1], centerX + 60, centerY + 60, 24, 1);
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
            textPanel.drawPanelFrameBevel(g, centerX - 52, centerY - 52, 100, 100);
            int lineCount;
            if (shownPage == pageTotal - 1) {
                lineCount = (lineTotal % linesPerPage == 0) ? linesPerPage : (lineTotal % linesPerPage);
            } else {
                lineCount = linesPerPage;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 20 - contentOffset + i * 12, 17, 0);
            }
            drawFrame(g, 21, centerX, centerY - 50, 33, 1);
        }
        redrawRequested = false;
        canContinue = false;
    }

    /**
     * Two steps. With menuPhase 0 the offer is drawn. With menuPhase 1 the action is carried
     * out, but only if step 0 showed buttons.
     */
    private void drawPurchaseState(Graphics g) {
        if (!canContinue) return;
        switch (menuPhase) {
            case 0:
                if (redrawRequested) {
                    textPanel.drawBackground(g);
                    textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 66, 128, 128);
                    // An owner of -1 means the tile has no owner; any other value indexes players.
                    int owner = tiles[card].owner;
                    if (phase == 50) {
                        // An unowned tile is bought at the tile's own price.
                        if (owner == -1 && players[0].money >= tiles[card].price) {
                            buttonsShown = true;
                            int lineCount;
                            if (shownPage == pageTotal - 1) {
                                if (lineTotal % linesPerPage == 0) {
                                    lineCount = linesPerPage;
                                } else {
                                    lineCount = lineTotal % linesPerPage;
                                }
                            } else {
                                lineCount = linesPerPage;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 38 + i * 12, 17, 0);
                            }
                            painter.drawBytes(g, labels[6], centerX - 53, centerY, 20, 0);
                            painter.drawText(g, "" + tiles[card].price, centerX + 53, centerY, 24, 0, 0);
                            painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY + 60, 36, 1);
                            painter.drawBytes(g, confirmButtons[1], centerX + 60, centerY + 60, 40, 1);
                        } else if (owner != -1 && players[0].money >= players[owner].netWorth) {
                            buttonsShown = true;
                            int lineCount;
                            if (shownPage == pageTotal - 1) {
                                if (lineTotal % linesPerPage == 0) {
                                    lineCount = linesPerPage;
                                } else {
                                    lineCount = lineTotal % linesPerPage;
                                }
                            } else {
                                lineCount = linesPerPage;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 38 + i * 12, 17, 0);
                            }
                            painter.drawBytes(g, labels[6], centerX - 53, centerY, 20, 0);
                            painter.drawText(g, "" + players[owner].netWorth, centerX + 53, centerY, 24, 0, 0);
                            painter.drawBytes(g, confirmButtons[0], centerX - 60, centerY + 60, 36, 1);
                            painter.drawBytes(g, confirmButtons[1], centerX + 60, centerY + 60, 40, 1);
                        } else {
                            buttonsShown = false;
                            int lineCount;
                            if (shownPage == pageTotal - 1) {
                                if (lineTotal % linesPerPage == 0) {
                                    lineCount = linesPerPage;
                                } else {
                                    lineCount = lineTotal % linesPerPage;
                                }
                            } else {
                                lineCount = linesPerPage;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 18 + i * 12, 17, 0);
                            }
                            drawFrame(g, 21, centerX, centerY + 60, 33, 1);
                        }
                    } else {
                        buttonsShown = true;
                        int lineCount;
                        if (shownPage == pageTotal - 1) {
                            if (lineTotal % linesPerPage == 0) {
                                lineCount = linesPerPage;
                            } else {
                                lineCount = lineTotal % linesPerPage;
                            }
                        } else {
                            lineCount = linesPerPage;
                        }
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 38 + i * 12, 17, 0);
                        }
                        painter.drawBytes(g, labels[4], centerX - 53, centerY, 20, 0);
                        painter.drawText(g, "" + players[owner].netWorth, centerX + 53, centerY, 24, 0, 0);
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
                        textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 66, 128, 128);
                        int owner = tiles[card].owner;

                        if (owner == -1) {
                            actions.buySlot(card, players[0]);
                            randomUpTo(2);
                            int lineCount;
                            if (shownPage == pageTotal - 1) {
                                if (lineTotal % linesPerPage == 0) {
                                    lineCount = linesPerPage;
                                } else {
                                    lineCount = lineTotal % linesPerPage;
                                }
                            } else {
                                lineCount = linesPerPage;
                            }
                            for (int i = 0; i < lineCount; i++) {
                                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 4 - contentOffset + i * 12, 17, 0);
                            }
                            drawFrame(g, 21, centerX, centerY + 60
                                    , 33, 1);
                            // The break leaves the switch, so takeOver below runs only for
                            // owned tiles.
                            break;
                        }
                        int lineCount;
                        if (shownPage == pageTotal - 1) {
                            if (lineTotal % linesPerPage == 0) {
                                lineCount = linesPerPage;
                            } else {
                                lineCount = lineTotal % linesPerPage;
                            }
                        } else {
                            lineCount = linesPerPage;
                        }
                        for (int i = 0; i < lineCount; i++) {
                            painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - 4 - contentOffset + i * 12, 17, 0);
                        }
                        drawFrame(g, 21, centerX, centerY + 60
                                , 33, 1);
                        actions.takeOver(owner, players[0]);
                    } else {
                        actions.sellSlot(card, players[0]);
                        // The flags are set before switching to phase 24 so that its panel paints
                        // on the next call. The return skips the final canContinue = false, which
                        // would block that paint.
                        canContinue = true;
                        buildItemLists();
                        redrawRequested = true;
                        phase = 24;
                        enterPhase(true, 0);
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

        // players[0].slotIds[cursor] indexes tiles. A siteIndex of -1 marks a tile without a site;
        // any other value indexes siteNames and sites.
        int siteId = tiles[players[0].slotIds[card]].siteIndex;

        // the panel is taller when a card is shown with its details
        int halfHeight;
        if (card == 0 || siteId == -1) {
            halfHeight = 36;
        } else {
            halfHeight = 55;
        }

        levelValues[0] = anchorX - 60;
        // With anchorY = 100, halfHeight 36 gives an area from 64 to 136 (72 high), and 55 gives
        // 45 to 155 (110 high).
        levelValues[1] = anchorY - halfHeight;
        levelValues[2] = 120;
        levelValues[3] = halfHeight * 2;
        if (redrawRequested) {
            textPanel.drawBackground(g);
            textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 66, 128, 128);

            // Entry 0 shows only text and frame 21, whatever the tile holds.
            if (card == 0) {
                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i]
                            , centerX, centerY - 38 - contentOffset + i * 12, 17, 0);
                }
                drawFrame(g, 21, centerX, centerY + 60, 33, 1);
            } else if (halfHeight == 36) {
                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i]
                            , centerX, centerY - 38 + i * 12, 17, 0);
                }
                painter.drawBytes(g, labels[0], centerX - 60, centerY + 60,
                        36, 1);//anchor
                painter.drawBytes(g, labels[1], centerX + 60, centerY + 60,
                        40, 1);
            } else {
                // The icon is picked by the page start plus listBottom, so endingFrames must cover
                // that index.
                painter.drawBytes(g, endingFrames[shownPage * linesPerPage + listBottom]
                        , centerX - 60, centerY - 54, 20, 0);
                painter.drawBytes(g, siteNames[siteId]
                        , centerX + 60, centerY - 54, 24, 0);
                painter.drawBytes(g, stageFrames[5], centerX - 60, centerY - 36, 20, 0);
                painter.drawText(g, "" + sites[siteId].upkeep, centerX + 60, centerY - 36, 24, 0, 0);

                int lineCount;
                if (shownPage == pageTotal - 1) {
                    if (lineTotal % linesPerPage == 0) {
                        lineCount = linesPerPage;
                    } else {
                        lineCount = lineTotal % linesPerPage;
                    }
                } else {
                    lineCount = linesPerPage;
                }
                for (int i = 0; i < lineCount; i++) {
                    painter.drawBytes(g, pageLines[shownPage * linesPerPage + i]
                            , centerX, centerY - contentOffset + i * 12, 17, 0);
                }
                painter.drawBytes(g, labels[0], centerX - 60, centerY + 60,
                        36, 1);//anchor
                painter.drawBytes(g, labels[1], centerX + 60, centerY + 60,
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
            textPanel.drawPanelFrameBevel(g, centerX - 66, centerY - 60, 128, 128);
            BitmapFont.fillRectColor(g, clipX, bottomY - 16, screenWidth, bottomY - 16, 0);
            // Frames 21 and 22 sit in the bottom corners, 2 pixels in from clipX, screenWidth and
            // bottomY.
            drawFrame(g, 21, clipX + 2, bottomY - 2,
                    36, 1);
            drawFrame(g, 22, screenWidth - 2, bottomY - 2,
                    40, 1);
            int lineCount;
            if (shownPage == pageTotal - 1) {
                if (lineTotal % linesPerPage == 0) {
                    lineCount = linesPerPage;
                } else {
                    lineCount = lineTotal % linesPerPage;
                }
            } else {
                lineCount = linesPerPage;
            }
            for (int i = 0; i < lineCount; i++) {
                painter.drawBytes(g, pageLines[shownPage * linesPerPage + i], centerX, centerY - contentOffset + i * 12, 17, 0);
            }
            // The flags are cleared only after a paint. When no redraw is requested, canContinue
            // stays true and the next call checks again.
            canContinue = false;
            redrawRequested = false;
            return;
        }

    }

    private void drawPanel(Graphics graphics) {
        // The panel draws at most once per arming of canContinue. It returns when the flag is
        // cleared and always clears it at the end. Each mode also needs redrawRequested, which it
        // resets after drawing.
        if (!canContinue) {
            return;
        }
        switch (mode) {
            case 100:
            case 101:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawPanelFrameBevel(graphics, this.centerX - 86, this.centerY - 64, 168, 128);
                    // Mode 100 with shopItems[cursor] 0 shows the paged list. Other mode 100 entries
                    // show the cost breakdown, and mode 101 shows it from ownedItems.
                    if (mode == 100 && shopItems[card] == 0) {
                        // Every page but the last shows a full page of rows. The last shows the
                        // remainder of the line count, or a full page when it divides evenly. For
                        // example, 23 lines with 10 per page leave 3 rows on page 2, while 20
                        // lines leave 10. The page size must not be 0.
                        int rowCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage;
                        for (int row = 0; row < rowCount; row++) {
                            // The list index is the page start plus row, so pageLines needs an
                            // entry for every line. Rows step 12 pixels down from centerY-37,
                            // shifted up by contentOffset.
                            this.painter.drawBytes(graphics, this.pageLines[(this.shownPage * this.linesPerPage) + row], this.centerX, ((this.centerY - 37) - this.contentOffset) + (row * 12), 17, 0);
                        }
                        this.painter.drawBytes(graphics, this.helpFrames[6], this.centerX - 38, this.centerY - 13, 20, 0);
                        this.painter.drawText(graphics, String.valueOf(items[shopItems[card]].unitPrice), this.centerX + 2, this.centerY - 13, 20, 0, 0);
                    } else if (mode == 100) {
                        this.painter.drawBytes(graphics, this.labels[0], this.centerX - 80, this.centerY - 58, 20, 0);
                        this.painter.drawBytes(graphics, this.costImages[shopItems[card]], this.centerX + 80, this.centerY - 58, 24, 0);
                        this.painter.drawBytes(graphics, this.labels[1], this.centerX - 80, this.centerY - 34, 20, 0);
                        this.painter.drawText(graphics, String.valueOf(items[shopItems[card]].unitPrice), this.centerX + 80, this.centerY - 34, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.labels[2], this.centerX - 80, this.centerY - 10, 20, 0);
                        this.painter.drawText(graphics, String.valueOf(this.bet), this.centerX + 80, this.centerY - 10, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.labels[3], this.centerX - 80, this.centerY + 14, 20, 0);
                        // The total is item value times bet, for example 250*3 = 750.
                        this.painter.drawText(graphics, String.valueOf(items[shopItems[card]].unitPrice * this.bet), this.centerX + 80, this.centerY + 14, 24, 0, 0);
                    } else {
                        this.painter.drawBytes(graphics, this.labels[0], this.centerX - 80, this.centerY - 58, 20, 0);
                        this.painter.drawBytes(graphics, this.costImages[ownedItems[card]], this.centerX + 80, this.centerY - 58, 24, 0);
                        this.painter.drawBytes(graphics, this.labels[1], this.centerX - 80, this.centerY - 34, 20, 0);
                        // Mode 101 shows (value/10)*8, truncating to tens before scaling. For
                        // example, value 255 shows 25*8 = 200.
                        this.painter.drawText(graphics, String.valueOf((items[ownedItems[card]].unitPrice / 10) * 8), this.centerX + 80, this.centerY - 34, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.labels[2], this.centerX - 80, this.centerY - 10, 20, 0);
                        this.painter.drawText(graphics, String.valueOf(this.bet), this.centerX + 80, this.centerY - 10, 24, 0, 0);
                        this.painter.drawBytes(graphics, this.labels[3], this.centerX - 80, this.centerY + 14, 20, 0);
                        this.painter.drawText(graphics, String.valueOf(((items[ownedItems[card]].unitPrice / 10) * 8) * this.bet), this.centerX + 80, this.centerY + 14, 24, 0, 0);
                    }
                    drawFrame(graphics, 21, this.centerX, this.centerY + 63, 33, 1);
                    this.redrawRequested = false;
                }
                break;
            case 113:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawPanelFrameBevel(graphics, this.centerX - 66, this.centerY - 64, 128, 128);
                    int rowCount = this.shownPage != this.pageTotal - 1 ? this.linesPerPage : this.lineTotal % this.linesPerPage == 0 ? this.linesPerPage : this.lineTotal % this.linesPerPage;
                    for (int row = 0; row < rowCount; row++) {
                        this.painter.drawBytes(graphics, this.pageLines[(this.shownPage * this.linesPerPage) + row], this.centerX, ((this.centerY - 37) - this.contentOffset) + (row * 12), 17, 0);
                    }
                    drawFrame(graphics, 21, this.centerX, this.centerY + 63, 33, 1);
                    this.redrawRequested = false;
                }
                break;
            case 130:
            case 131:
                if (this.redrawRequested) {
                    this.textPanel.drawBackground(graphics);
                    this.textPanel.drawPanelFrameBevel(graphics, this.centerX - 64, this.centerY - 64, 128, 128);
                    BitmapFont.fillRectColor(graphics, this.clipX, this.bottomY - 16, this.screenWidth, this.bottomY - 16, 0);
                    drawFrame(graphics, 21, this.clipX + 2, this.bottomY - 2, 36, 1);
                    this.painter.drawBytes(graphics, this.labels[7], this.centerX - 60, this.centerY - 36, 20, 0);
                    // The four zeros are appended as text, not multiplied, so cursor 3 shows as
                    // 30000 and nothing can overflow.
                    this.painter.drawText(graphics, new StringBuffer().append(card).append("0000").toString(), this.centerX + 60, this.centerY - 36, 24, 0, 0);
                    this.painter.drawBytes(graphics, this.labels[mode == 130 ? 5 : 6], this.centerX - 60, this.centerY - 10, 20, 0);
                    this.painter.drawText(graphics, String.valueOf(this.bet), this.centerX + 60, this.centerY - 10, 24, 0, 0);
                    this.painter.drawBytes(graphics, this.labels[8], this.centerX - 60, this.centerY + 16, 20, 0);
                    this.painter.drawText(graphics, new StringBuffer().append(this.shares.rate).append("0000").toString(), this.centerX + 60, this.centerY + 16, 24, 0, 0);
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
        int color;
        if (fullRedraw) {
            BitmapFont.drawImageSafe(graphics, this.painter.images[123], this.centerX - 57, this.centerY - 62, 20);
            for (int i = 0; i < 61; i++) {
                int tileX = tileXs[i];
                byte tileY = this.tileYs[i];
                // Tiles with color -1 are drawn white, and with onlyEmpty so is every nonzero
                // color. Any other color must be a valid palette index. tileXs and tileYs
                // need 61 entries each.
                if (tiles[i].owner == -1 || (onlyEmpty && tiles[i].owner != 0)) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(this.playerColors[tiles[i].owner]);
                }
                graphics.fillRect(originX + tileX, originY + tileY, 2, 2);
            }
        } else {
            // This repaints only the tile under the previous highlight. The previous call stored
            // that highlight's outer corner (see the end of this method), so +2 gives the tile,
            // provided the origin is unchanged since then.
            BitmapFont.drawImageSafe(graphics, this.painter.images[123], this.centerX - 57, this.centerY - 62, 20);
            graphics.setClip(0, 0, this.clipWidth, this.clipHeight);
            if (tiles[this.animFrame].owner == -1 || (onlyEmpty && tiles[this.animFrame].owner != 0)) {
                color = 16777215;
            } else {
                color = this.playerColors[tiles[this.animFrame].owner];
            }
            graphics.setColor(color);
            graphics.fillRect(this.animTimer + 2, this.timeLimit + 2, 2, 2);
        }
        int cursorTileX = tileXs[card];
        byte cursorTileY = this.tileYs[card];
        // The yellow outline is 4x4 pixels with a 1-pixel gap around the 2x2 tile. The black one
        // is 6x6 around that.
        graphics.setColor(255, 255, 127);
        graphics.drawRect((originX + cursorTileX) - 1, (originY + cursorTileY) - 1, 3, 3);
        graphics.setColor(0);
        graphics.drawRect((originX + cursorTileX) - 2, (originY + cursorTileY) - 2, 5, 5);
        // The outer corner and cursor index are kept so the next partial redraw can erase this
        // highlight.
        this.animTimer = (originX + cursorTileX) - 2;
        this.timeLimit = (originY + cursorTileY) - 2;
        this.animFrame = card;
    }

    /**
     * Restores the given region from the back buffer image.
     */
    private void restoreRegion(Graphics graphics, int x, int y, int w, int h) {
        // The whole back buffer is drawn under a clip, so only the region is restored. The clip is
        // reset to the full area at the end.
        BitmapFont.setClipRect(graphics, x, y, w, h);
        BitmapFont.drawImageSafe(graphics, this.backBuffer, 0, 0, 20);
        this.loopIndex = 0;
        // Item 8 takes priority over 9 and then 10, selecting glyphs 103, 102 or 101, or 100 when
        // none is owned.
        if (items[8].stock != 0) {
            this.loopIndex = 3;
        } else if (items[9].stock != 0) {
            this.loopIndex = 2;
        } else if (items[10].stock != 0) {
            this.loopIndex = 1;
        }
        // The overlay is redrawn only in phase 8, when the region reaches its left and upper area.
        // (screenWidth-120)/10 is 12 at width 240.
        if (phase == 8 && x < this.leftEdge + 34 + ((this.screenWidth - 120) / 10) && y < this.upperPanelY) {
            BitmapFont.drawImageSafe(graphics, this.painter.images[100 + this.loopIndex], (this.leftEdge + 10) + ((this.screenWidth - 120) / 10), this.spots[0].y + 15, 36);
        }
        BitmapFont.setClipRect(graphics, 0, 0, this.clipWidth, this.clipHeight);
    }

    private void drawAnimator(Graphics graphics, boolean skipRestore) {
        int dx, dy;
        int lift = 0;
        if (!skipRestore) {
            // This erases the sprite area stored by the previous call. savedY - savedHeight is its
            // top edge because it is drawn with anchor 36, which is Graphics.BOTTOM|Graphics.LEFT.
            restoreRegion(graphics, turn.savedX, turn.savedY - turn.savedHeight, turn.savedWidth, turn.savedHeight);
        }
        // On a selection change, the previously selected sprite, held in bonus, is redrawn first.
        // After that, bonus follows selected. -1 means no selection.
        if (turn.selected != turn.lastSelected) {
            drawActor(graphics, turn.lastSelected);
        }
        turn.lastSelected = turn.selected;
        if (turn.selected != -1) {
            drawActor(graphics, turn.selected);
        }
        switch (turn.phase) {
            case 3:
            case 6:
                if (turn.phase == 6) {
                    turn.subPhase = 0;
                    break;
                }
                // In phase 3, subPhase counts up, and on passing 2 it moves to phase 6 and resets.
                // The turn starts only when locked and active. Phase 6 pins subPhase at 0.
                turn.subPhase++;
                if (turn.subPhase > 2) {
                    if (turn.locked && this.active) {
                        turn.phase = 6;
                        if (turn.startTurn(turn.selected)) {
                            this.animator.play(this.spots[turn.selected]);
                        }
                    } else {
                        turn.phase = 6;
                    }
                    turn.subPhase = 0;
                }
                // There is an early start at subPhase 2 when ready is also set. Only this path
                // sets turnStarted.
                if (turn.subPhase == 2 && turn.locked && turn.ready && this.active) {
                    turn.phase = 6;
                    if (turn.startTurn(turn.selected)) {
                        this.animator.play(this.spots[turn.selected]);
                    }
                    this.roundEnded = true;
                }
                break;
            case 5:
                // Phase 5 lifts the sprite for three frames and settles into phase 6 on the
                // fourth. The lift only changes the offset: 5,1 when lifted instead of 7,2.
                lift = 25;
                turn.subPhase++;
                if (turn.subPhase > 3) {
                    turn.phase = 6;
                    turn.subPhase = 0;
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
        turn.savedX = turn.posX + dx;
        turn.savedY = turn.posY + dy;
        turn.savedWidth = 17;
        turn.savedHeight = 22;
        // As set in this method, subPhase stays within 0 to 3, so the glyphs used are 84 to 87. A
        // finished selected boss always shows glyph 85.
        if (turn.locked && this.active && turn.selected != -1 && Validator.isFinished(this.spots[turn.selected])) {
            BitmapFont.drawImageSafe(graphics, this.painter.images[85], turn.savedX, turn.savedY, 36);
        } else {
            BitmapFont.drawImageSafe(graphics, this.painter.images[84 + turn.subPhase], turn.savedX, turn.savedY, 36);
        }
    }

    private void paintScreen(Graphics graphics) {
        // The game ends before anything is drawn if coins are negative. It also ends at level 1
        // with tile 0 empty and coins below item 7's price.
        if ((this.players[0].slotCount == 1 && this.tiles[0].level == 0 && this.players[0].money < this.items[7].unitPrice) || this.players[0].money < 0) {
            this.textPanel.startEnding();
            return;
        }
        for (int i = 0; i < 6; i++) {
            // While a turn is started, the selected boss is left to drawAnimator instead.
            if ((!this.roundEnded || turn.selected != i) && this.animator.isShown(this.spots[i])) {
                drawActor(graphics, i);
            }
        }
        // rightX holds the last budget value shown, so the stats band is restored and redrawn only
        // when that value changes.
        if (this.rightX != this.storage.boxCount()) {
            restoreRegion(graphics, this.clipX, this.bottomY - 74, this.screenWidth, 74);
            drawStats(graphics);
            this.rightX = this.storage.boxCount();
        }
        restoreRegion(graphics, this.clipX, this.bottomY - 95, this.screenWidth, 51);
        for (int i = 0; i < 3; i++) {
            drawFactoryProgress(graphics, i);
        }
        // The progress bar draws once per setPendingFlags call.
        if (this.progressPending) {
            drawProgressBar(graphics, this.progressShown, this.progressTrackShown);
            this.progressPending = false;
        }
        drawAnimator(graphics, false);
        restoreRegion(graphics, this.clipX, this.upperPanelY - 7, this.screenWidth, this.painter.images[93].getHeight());
        drawItemBadge(graphics);
        drawConveyor(graphics);
        for (int i = 0; i < 3; i++) {
            drawFactoryAnimation(i, graphics);
        }
        // Every 24 frames the in-game day advances; certain days trigger events.
        this.currentSave.hour++;
        // Day events fire only on the tick that rolls the hour over. Every event returns at once,
        // skipping the rest of that tick.
        if (this.currentSave.hour >= 24) {
            this.currentSave.hour = 0;
            this.currentSave.day++;
            switch (this.currentSave.day) {
                case 1:
                    if (this.completed) {
                        this.textPanel.startEnding();
                        return;
                    }
                    // This fires in months 1 and 7 (month % 6 == 1), except January 2010.
                    if (this.currentSave.month % 6 == 1 && (this.currentSave.month != 1 || this.currentSave.year != 2010)) {
                        this.columnIndex = 0;
                        this.drawIndex = 0;
                        this.phase = 10;
                        enterPhase(true, 0);
                        return;
                    }
                    return;
                case 2:
                    if (this.selectedSlot >= 1) {
                        this.phase = 11;
                        return;
                    }
                    return;
                case 5:
                    for (int i = 0; i < 4; i++) {
                        // The first bar whose trend is a nonzero multiple of 6 triggers phase 40.
                        // The trend != 0 test excludes 0, since 0 % 6 is 0.
                        if (this.bars[i].trend != 0 && this.bars[i].trend % 6 == 0) {
                            this.phase = 40;
                            this.waitTicks = 0;
                            enterPhase(true, 0);
                            this.canContinue = true;
                            this.redrawRequested = true;
                            return;
                        }
                    }
                    return;
                case 10:
                    if (this.currentSave.year > 2013) {
                        // selection comes from rollUpperSlots, where 0 marks an unused slot.
                        if (this.currentSave.month == this.selection[0] || this.currentSave.month == this.selection[1]) {
                            this.phase = 12;
                            enterPhase(true, 0);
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
                    if (this.currentSave.year == this.exploreEnd.year) {
                        if (this.currentSave.month == this.exploreEnd.month) {
                            this.phase = 13;
                            enterPhase(true, 0);
                            this.redrawRequested = true;
                            this.canContinue = true;
                            return;
                        }
                        return;
                    } else if (this.currentSave.month == this.exploreEnd.month - 12) {
                        this.phase = 13;
                        enterPhase(true, 0);
                        this.redrawRequested = true;
                        this.canContinue = true;
                        return;
                    } else {
                        return;
                    }
                case 25:
                    if (this.currentSave.year > 2011) {
                        if (this.currentSave.month == this.lastSelection[0] || this.currentSave.month == this.lastSelection[1]) {
                            this.phase = 41;
                            enterPhase(true, 0);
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
                    this.currentSave.day = 0;
                    if (this.currentSave.month == 12) {
                        if (this.currentSave.year >= 2011) {
                            // In December, next year's slots are rolled from month 1. Lower slots
                            // start in 2011 and upper slots in 2013.
                            rollLowerSlots(1);
                        }
                        if (this.currentSave.year >= 2013) {
                            rollUpperSlots(1);
                        }
                    }
                    System.out.println("ssssssssssssssssssssssss");
                    // One extra tile covers the partial tail. For example, width 240 with 16-pixel
                    // tiles needs 16 draws. These tiles and those below go into backBuffer2, not
                    // the frame's graphics.
                    for (int i = 0; i < (this.screenWidth / this.painter.images[99].getWidth()) + 1; i++) {
                        BitmapFont.drawImageSafe(this.backBuffer2, this.painter.images[99], this.levelCount + this.leftEdge + (this.painter.images[99].getWidth() * i), this.upperPanelY - 1, 20);
                    }
                    for (int i = 0; i < 4; i++) {
                        // Glyph 98 is placed at multiples of screenWidth/5, for example 48, 96,
                        // 144 and 192 at width 240. Positions 1 and 2 get a second copy offset by
                        // the glyph width plus 2.
                        BitmapFont.drawImageSafe(this.backBuffer2, this.painter.images[98], (this.screenWidth / 5) + (i * (this.screenWidth / 5)), (this.upperPanelY - 1) + this.painter.images[99].getHeight(), 20);
                        if (i == 1 || i == 2) {
                            BitmapFont.drawImageSafe(this.backBuffer2, this.painter.images[98], (this.screenWidth / 5) + (i * (this.screenWidth / 5)) + this.painter.images[98].getWidth() + 2, (this.upperPanelY - 1) + this.painter.images[99].getHeight(), 20);
                        }
                    }
                    // loopIndex is a shared field, and any restoreRegion call overwrites it.
                    this.loopIndex = 0;
                    while (this.loopIndex < 3) {
                        BitmapFont.drawImageSafe(this.backBuffer2, this.painter.images[92], this.units[this.loopIndex].x, this.upperPanelY + 5, 3);
                        drawFactoryProgress(this.backBuffer2, this.loopIndex);
                        this.loopIndex++;
                    }
                    // The turn flags are cleared before entering phase 14.
                    this.active = false;
                    this.roundEnded = false;
                    this.phase = 14;
                    enterPhase(true, 58);
                    return;
                default:
                    return;
            }
        }
    }

    private void drawStats(Graphics graphics) {
        // The values sit at x+76 and x+163, between their labels at x+33 and x+120.
        BitmapFont.drawImageSafe(graphics, this.painter.images[107], this.clipX, this.bottomY, 36);
        this.painter.drawBytes(graphics, this.extraLines[4], this.clipX + 4, this.bottomY - 36, 6, 1);
        drawFrame(graphics, 91, this.screenWidth - 4, this.bottomY - 36, 10, 1);
        this.painter.drawBytes(graphics, this.extraLines[0], this.clipX + 33, this.bottomY - 23, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[1], this.clipX + 120, this.bottomY - 23, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[2], this.clipX + 33, this.bottomY - 8, 3, 0);
        this.painter.drawBytes(graphics, this.extraLines[3], this.clipX + 120, this.bottomY - 8, 3, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.players[0].rating).toString(), this.clipX + 76, this.bottomY - 23, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.players[0].slotCount).toString(), this.clipX + 76 + 87, this.bottomY - 23, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.shares.rate).toString(), this.clipX + 76, this.bottomY - 8, 3, 0, 0);
        this.painter.drawText(graphics, new StringBuffer().append(this.storage.boxCount()).toString(), this.clipX + 76 + 87, this.bottomY - 8, 3, 0, 0);
    }

    /**
     * Season of the current month: 0 to 3.
     */
    private int getMonthCategory() {
        // December, January and February give 3. Any month outside 3 to 8, including values beyond
        // 1 to 12, gives 2.
        switch (this.currentSave.month) {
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

    private void drawProgressBar(Graphics graphics, boolean showBar, boolean showTrack) {
        if (showBar) {
            int width = this.barLength;
            // Multiplying before dividing keeps precision, and maximum must not be 0. For example,
            // 30*80/120 = 20. The full track is drawn first so the white fill covers it.
            int filled = (this.production.available * width) / this.production.capacity;
            if (showTrack) {
                BitmapFont.fillRectColor(graphics, this.leftEdge + 15, this.centerLineY + 1, this.barLength, 4, 7301200);
            }
            BitmapFont.fillRectColor(graphics, this.leftEdge + 15, this.centerLineY + 1, filled, 4, 16777215);
            return;
        }
    }

    private void drawGauge(Graphics graphics, boolean visible) {
        if (visible) {
            // The budget gauge has 20 steps, and each step stacks glyph 97 one pixel higher. For
            // example, 50 of 100 gives 10 draws.
            int filled = (this.storage.available * 20) / this.storage.capacity;
            for (int i = filled; i > 0; i--) {
                BitmapFont.drawImageSafe(graphics, this.painter.images[97], (this.leftEdge + 2) + ((this.screenWidth - 120) / 10), (this.spots[1].y + 13) - i, 20);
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
        this.lastSelection[0] = 0;
        this.lastSelection[1] = 0;
        if (this.items[1].stock != 0) {
            percent -= 5;
        }
        if (this.items[2].stock != 0) {
            percent -= 3;
        }
        if (this.items[3].stock != 0) {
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
            this.lastSelection[0] = startMonth + randomUpTo(monthsLeft / 2);
            this.lastSelection[1] = startMonth + randomUpTo(monthsLeft / 2) + (monthsLeft / 2);
            if (monthsLeft % 2 == 1) {
                this.lastSelection[1] = this.lastSelection[1] + 1;
                return;
            }
            return;
        } else if (count != 1) {
            return;
        } else {
            // A single slot may fall anywhere in the remaining months. The unused second slot is
            // written as 0.
            this.lastSelection[0] = startMonth + randomUpTo(monthsLeft);
            this.lastSelection[1] = 0;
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
        this.selection[0] = 0;
        this.selection[1] = 0;
        if (this.items[12].stock != 0) {
            percent -= 25;
        }
        if (this.items[13].stock != 0) {
            percent -= 15;
        }
        if (this.items[14].stock != 0) {
            percent -= 10;
        }
        if (this.items[20].stock != 0) {
            percent -= 25;
        }
        if (this.items[21].stock != 0) {
            percent -= 15;
        }
        if (this.items[22].stock != 0) {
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
            this.selection[0] = startMonth + randomUpTo(monthsLeft / 2);
            this.selection[1] = startMonth + randomUpTo(monthsLeft / 2) + (monthsLeft / 2);
            if (monthsLeft % 2 == 1) {
                this.selection[1] = this.selection[1] + 1;
                return;
            }
            return;
        } else if (count != 1) {
            return;
        } else {
            this.selection[0] = startMonth + randomUpTo(monthsLeft);
            this.selection[1] = 0;
            return;
        }
    }

  public final void enterPhase(boolean reset, int index)
  {
    // With reset false the call does nothing. With reset true the page returns to 0 and caches are
    // cleared before the phase's data is loaded.
    if (reset) {
      this.shownPage = 0;
      clearCaches();
      switch (this.phase) {
      case 1:
        break;
      case 35:
        // The page size matches the row count passed to loadPagedTextPage.
        this.linesPerPage = 4;
        this.labels = loadByteTable(0);
        this.textPanel.loadPagedTextPage(4, index, 138, 78);
        break;
      case 2:
      case 3:
        this.labels = loadByteTable(1);
        break;
      case 5:
        this.paintCount = 0;
        this.headerBytes = loadBytes(6);
        break;
      case 4:
        break;
      case 6:
        this.labels = loadByteTable(0);
        break;
      case 7:
        this.labels = loadByteTable(0);
        break;
      case 8:
        break;
      case 9:
        this.labels = loadByteTable(5);
        if (this.playing) {
          if (this.pageIndex == 4)
            this.headerBytes = loadBytes(84);
          else {
            this.headerBytes = loadBytes(85);
          }
          this.linesPerPage = 4;
          this.painter.setMarker(NEWLINE);

          this.pageLines = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.glyphWidths[1], this.painter.glyphHeights[1], 2);

          this.lineTotal = this.pageLines.length;
          if (this.lineTotal <= this.linesPerPage) {
            // The offset is applied only when all lines fit on one page. With pageSize 4 it is 24.
            this.contentOffset = (12 * this.linesPerPage / 2);
          }
          this.pageTotal = this.painter.pageCount(this.linesPerPage);
        }
        break;

      case 11:
        break;
      case 31:
        this.linesPerPage = 4;
        this.labels = loadByteTable(0);
        this.textPanel.loadPagedTextPage(4, index, 138, 78);
        break;
      case 32:
      case 33:
      case 34:
      case 36:
        this.labels = loadByteTable(0);

        this.linesPerPage = 4;
        this.textPanel.loadPagedTextPage(4, index, 138, 78);

        break;
      case 13:

        buildMessage();
        break;
      case 14:

        this.linesPerPage = 3;
        this.headerBytes = loadBytes(index);
        this.painter.setMarker(NEWLINE);

        this.pageLines = this.painter.wrapText(this.headerBytes, 102, 50, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);

        this.lineTotal = this.pageLines.length;
        // With pageSize 3 the offset is always 18.
        this.contentOffset = (12 * this.linesPerPage / 2);
        this.pageTotal = this.painter.pageCount(this.linesPerPage);
        break;
      case 15:
        this.labels = loadByteTable(82);
        break;
      case 10:
        break;
      case 29:
        break;
      case 30:
        break;
      case 12:
        // count is the number of spots to activate, capped by tiles[0].level. The loop stops after
        // count activations or after all 6 slots, so fewer may activate.
        int activated = 0; int textOffset = this.currentSave.month / 2; int count = randomUpTo(2) + 1;
        if (this.tiles[0].level < count)
          count = this.tiles[0].level;
        for (int m = 0; (m < 6) && (activated != count); m++) {
          if (Validator.isAvailable(this.spots[m])) {
            this.animator.activate(this.spots[m]);

            activated++;
          }
        }
        // Month 12 gives textOffset = 6, which is capped to 5, so the text index stays within 33
        // to 38.
        if (textOffset >= 5)
          textOffset = 5;
        this.confirmButtons = loadByteTable(31);
        // The text reads header, ';', button text, " " + count, and button text.
        this.headerBytes = loadBytes(33 + textOffset);
        this.firstPart = ";".getBytes();
        this.diceText = this.confirmButtons[0];
        this.firstPart2 = new StringBuffer().append(" ").append(count).toString().getBytes();
        this.balanceBytes = this.confirmButtons[1];
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);

        this.textPanel.layoutText(false, 106, 78, 5);
        break;

      case 18:
        // month rolls over into the next year after 12
        if (++this.currentSave.month > 12) {
          this.currentSave.month = 1;
          this.currentSave.year += 1;
          // On year rollover the net worth is recomputed and kept in startWorth as the new
          // baseline, once per year.
          this.actions.computeValue(this.players[0]);
          this.players[0].startWorth = this.players[0].netWorth;
        }
        this.labels = loadByteTable(9);
        // For example, month 3 gives "3/" followed by the year digits. The empty pieces add zero
        // bytes.
        this.caption = new StringBuffer().append(this.currentSave.month).append("/").toString();
        this.headerBytes = this.caption.getBytes();
        this.firstPart = "".getBytes();
        this.diceText = "".getBytes();
        this.balanceText = new StringBuffer().append(this.currentSave.year).toString();
        this.firstPart2 = this.balanceText.getBytes();
        this.balanceBytes = "".getBytes();
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);

        this.textPanel.layoutText(false, 106, 78, 0);
        this.bgFrames = loadByteTable(78);
        break;
      case 38:
        this.painter.initRows(this.screenWidth, this.bottomY, 1, -1000);
        this.painter.allocRow(0, 8000, 1);
        loadText(this.languageIndex, "MENU_ABOUT", 1);

        this.headerBytes2 = loadBytes(0);
        this.headerBytes = loadBytes(3);
        this.firstPart = ";".getBytes();
        this.diceText = loadBytes(4);
        this.firstPart2 = " ".getBytes();
        this.balanceBytes = this.label.getBytes();
        this.endMark = ";".getBytes();
        this.dialogData = loadBytes(5);
        // headerBytes2 is loaded above but is not part of this text.
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
        System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);
        System.arraycopy(this.dialogData, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length, this.dialogData.length);

        this.textPanel.layoutText(true, 134, 78, 4);
        break;
      case 60:
        this.labels = loadByteTable(90);
        break;
      case 40:
        // bonus depends on how many bars reached 12
        int moneyBonus = 0; int ratingBonus = 0; int ratingShown = 0;
        this.waitTicks = 3;
        // waitTicks ends at 3 plus the number of bars at 12 or more. A bar at 18 or more loses 6
        // after it has already been counted, so 20 becomes 14 and still counts once.
        for (int i3 = 0; i3 < 4; i3++) {
          if (this.bars[i3].trend >= 12) {
            if (this.bars[i3].trend >= 18) {
              this.bars[i3].trend -= 6;
            }
            this.waitTicks += 1;
          }
        }
        // waitTicks 4 means exactly one bar reached 12. It pays 25000 money and 10 rating, and
        // the text shows ratingShown * 2, which is 10.
        if (this.waitTicks == 4) {
          for (int i3 = 0; i3 < 4; i3++) {
            this.bars[i3].trend = 0;
          }
          moneyBonus = 25000; ratingBonus = 10; ratingShown = 5;
          this.confirmButtons = loadByteTable(9);
          this.headerBytes = loadBytes(27);
          this.firstPart = ";".getBytes();
          this.diceText = this.extraLines[0];
          this.firstPart2 = new StringBuffer().append(" ").append(ratingShown * 2).append(";").toString().getBytes();
          this.balanceBytes = this.confirmButtons[0];
          this.endMark = new StringBuffer().append(" ").append(moneyBonus).append(";").toString().getBytes();
          this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
          System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
          System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
          System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
          System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
          System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
          System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

          this.textPanel.layoutText(false, 106, 78, 0);
        } else if (this.waitTicks == 3) {
          for (int i3 = 0; i3 < 4; i3++) {
            this.bars[i3].trend = 0;
          }
          moneyBonus = 15000; ratingBonus = 5; ratingShown = 5;
          this.confirmButtons = loadByteTable(9);
          this.headerBytes = loadBytes(28);
          this.firstPart = ";".getBytes();
          this.diceText = this.extraLines[0];
          this.firstPart2 = new StringBuffer().append(" ").append(ratingShown).append(";").toString().getBytes();
          this.balanceBytes = this.confirmButtons[0];
          this.endMark = new StringBuffer().append(" ").append(moneyBonus).append(";").toString().getBytes();
          this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
          System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
          System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
          System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
          System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
          System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
          System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

          this.textPanel.layoutText(false, 106, 78, 5);
        } else {
          // Reached only when two or more bars hit 12. It pays only if all four bars are nonzero
          // multiples of 6, e.g. 12, 12, 6, 6. The bars are not reset here.
          if ((this.bars[0].trend % 6 == 0) && (this.bars[0].trend != 0) && (this.bars[1].trend % 6 == 0) && (this.bars[1].trend != 0) && (this.bars[2].trend % 6 == 0) && (this.bars[2].trend != 0) && (this.bars[3].trend % 6 == 0) && (this.bars[3].trend != 0))
          {
            moneyBonus = 5000; ratingBonus = 2; ratingShown = 2;

            this.textPanel.drawTextPanelFrame(this.backGraphics, this.centerY - 50, 160, 116);
            this.confirmButtons = loadByteTable(9);
            this.headerBytes = loadBytes(29);
            this.firstPart = ";".getBytes();
            this.diceText = this.extraLines[0];
            this.firstPart2 = new StringBuffer().append(" ").append(ratingShown).append(";").toString().getBytes();
            this.balanceBytes = this.confirmButtons[0];
            this.endMark = new StringBuffer().append(" ").append(moneyBonus).append(";").toString().getBytes();
            this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
            System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
            System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
            System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
            System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
            System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
            System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

            this.textPanel.layoutText(false, 106, 78, 5);
          }
        }

        // When no branch pays, moneyBonus and ratingBonus stay 0, so money, rating and animTimer do
        // not change.
        this.players[0].money += moneyBonus;
        this.players[0].rating += ratingBonus;
        // Rating is capped at 2000 from above only. There is no lower bound here.
        if (this.players[0].rating > 2000) {
          this.players[0].rating = 2000;
        }
        this.animTimer += moneyBonus;
        break;
      case 41:
        int chosen = 0;
        int activeCount = 0;

        for (int i8 = 0; i8 < 3; i8++)
          if (this.units[i8].active) {
            activeCount++;
          }
        // This expects at least one active bettor. The random value is an ordinal among the active
        // units, not a slot index.
        if (activeCount == 1)
          chosen = 0;
        else {
          chosen = randomUpTo(activeCount - 1);
        }
        // turn the random ordinal into the index of that active bettor
        int ordinal = 0;
        // For example, with units 0 and 2 active, ordinal 1 maps to index 2.
        for (int i7 = 0; i7 < 3; i7++) {
          if (this.units[i7].active) {
            if (ordinal == chosen) {
              chosen = i7;
              break;
            }
            ordinal++;
          }
        }
        this.units[chosen].penalty = 0;
        this.units[chosen].points = 0;

        // Two months share each text: month 1 gives index 39 and month 12 gives 44.
        int monthPair = (this.currentSave.month - 1) / 2;
        this.confirmButtons = loadByteTable(78);
        this.stageFrames = loadByteTable(31);

        this.headerBytes = loadBytes(39 + monthPair);
        this.firstPart = this.stageFrames[0];
        this.diceText = " ".getBytes();
        // Entries in this table are offset by one from the bettor index, so entry 0 is never
        // picked here.
        this.firstPart2 = this.confirmButtons[(chosen + 1)];
        this.headerBytes2 = loadBytes(32);

        this.textBytes = null;
        this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.headerBytes2.length];
        System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
        System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
        System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
        System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
        System.arraycopy(this.headerBytes2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.headerBytes2.length);

        this.textPanel.layoutText(false, 106, 78, 5);

        break;
      case 45:
        this.textPanel.loadInfoText();
        break;
      case 46:
        this.textPanel.loadCostInfo();
        break;
      case 47:
        this.textPanel.loadUpgradePrompt();
        break;
      case 48:
        this.textPanel.loadPriceLabel();
        break;
      case 49:
        this.textBytes = loadBytes(79);
        this.textPanel.layoutText(false, 124, 124, 3);
        break;
      case 50:
      case 51:
        this.textPanel.loadShopPrompt();
        break;
      case 52:
        this.textPanel.loadMessageText();
        break;
      case 43:
        this.textPanel.loadBuyItem();
        break;
      case 44:
        this.textPanel.loadSellInfo();
        break;
      case 42:
        this.labels = loadByteTable(46);
        break;
      case 19:
        this.bgFrames = loadByteTable(78);
        this.digitImages = loadByteTable(80);
        this.countSuffixes = loadByteTable(81);
        this.helpLines = loadByteTable(66);
        this.rankSuffixes = loadByteTable(83);
        break;
      case 37: this.labels = loadByteTable(0);
        this.pageLines = loadByteTable(1);
        break;
      case 20:
        handleChoice();
        break;
      case 21:
        settleScore();
        break;
      case 25:
        this.shownPage = 0;
        // Rows that fit under image 12 with a 42 px margin, at 14 px per row, plus one. For
        // example, bottomY 320 with a 40 px image gives 238 / 14 + 1 = 18.
        this.linesPerPage = ((this.bottomY - this.painter.images[12].getHeight() - 42) / 14 + 1);
        this.headerBytes = loadBytes(index);
        this.painter.setMarker(NEWLINE);

        this.pageLines = this.painter.wrapText(this.headerBytes, this.screenWidth - 32, this.bottomY - this.painter.images[12].getHeight(), this.painter.glyphWidths[1], this.painter.glyphHeights[1], 2);

        this.lineTotal = this.pageLines.length;
        this.pageTotal = this.painter.pageCount(this.linesPerPage);
        break;
      case 28:
        this.linesPerPage = 11;
        this.painter.initRows(this.screenWidth, this.bottomY, 1, -1000);
        this.painter.allocRow(0, 8000, 1);
        loadText(this.languageIndex, "HELP_TEXT", 0);
        this.labels = loadByteTable(0);
        break;
      case 23:
        this.bgFrames = loadByteTable(78);
        this.rankSuffixes = loadByteTable(83);
        break;
      case 24:
        this.textPanel.loadSceneData();
        break;
      case 16:
        int rowsDropped = 0;
        // Remarks are chosen only in mode 4. Other modes reuse the previous offsetY. A win at
        // rating 650 or more picks a low remark, a loss under 350 picks from 3 upward, and a
        // rating of 0 or less gives 6.
        if (this.drawIndex == 4) {
          this.offsetY = 0;
          if ((this.messageTimer > 0) && (this.players[0].rating >= 650))
            this.offsetY = randomUpTo(2);
          else if ((this.messageTimer < 0) && (this.players[0].rating < 350)) {
            if (this.players[0].rating > 0)
            {
              this.offsetY = randomUpTo(2);
              this.offsetY += 3;
            }
            else this.offsetY = 6;
          }
        }
        this.headerBytes = loadBytes(67 + this.offsetY);
        this.pageLines = this.painter.wrapText(this.headerBytes, 106, 78, this.painter.glyphWidths[0], this.painter.glyphHeights[0], 2);

        this.lineTotal = this.pageLines.length;
        this.linesPerPage = 5;
        this.pageTotal = this.painter.pageCount(this.linesPerPage);
        // Multi-page text keeps all 5 rows in the offset (30). Single-page text uses 4 rows (24).
        rowsDropped = this.pageTotal > 1 ? 0 : 1;
        this.contentOffset = (12 * (this.linesPerPage - rowsDropped) / 2);
        break;
      case 17:
        break;
      case 22:
        resolveCards();
        break;
      case 59:
        prepareIntro();
        break;
      case 55:
        break;
      case 61:
        this.shownPage = 0;
        this.linesPerPage = 6;
        this.headerBytes = loadBytes(9);
        this.painter.setMarker(NEWLINE);

        // The wrap height leaves room for image 155 plus 52 px.
        this.pageLines = this.painter.wrapText(this.headerBytes, this.screenWidth - 32, this.bottomY - this.painter.images[155].getHeight() - 52, this.painter.glyphWidths[1], this.painter.glyphHeights[1], 2);
        this.lineTotal = this.pageLines.length;
        this.pageTotal = this.painter.pageCount(this.linesPerPage);
        break;
      case 62:
        this.textBytes = loadBytes(13);
        this.textPanel.layoutText(true, 96, 96, 0);
        break;
      case 53:
        break;
      case 54:
        if (!this.playing) {
          this.linesPerPage = 2;
          this.headerBytes = loadBytes(6);
          this.painter.setMarker(NEWLINE);

          this.pageLines = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.glyphWidths[1], this.painter.glyphHeights[1], 2);

          this.lineTotal = this.pageLines.length;
          // When fewer than 2 lines are wrapped, one row per page is used and the offset becomes
          // 6.
          if (this.lineTotal < 2) {
            this.linesPerPage = 1;
            this.contentOffset = (12 * this.linesPerPage / 2);
          }
          this.pageTotal = this.painter.pageCount(this.linesPerPage);
        } else {
          this.linesPerPage = 3;
          this.headerBytes = loadBytes(86);
          this.painter.setMarker(NEWLINE);

          this.pageLines = this.painter.wrapText(this.headerBytes, 96, 96, this.painter.glyphWidths[1], this.painter.glyphHeights[1], 2);

          this.lineTotal = this.pageLines.length;
          if (this.lineTotal < 2) {
            this.linesPerPage = 1;
          }
          // Here the offset is always set: 18 for 3 rows, or 6 when a single line falls back to
          // one row.
          this.contentOffset = (12 * this.linesPerPage / 2);
          this.pageTotal = this.painter.pageCount(this.linesPerPage);
        }
        break;
      case 56:
      case 57:
        // Phase 57 loads table 0, and phase 56 loads table 5.
        this.labels = loadByteTable(this.phase == 57 ? 0 : 5);
        break;
      }
    }
  }

  private void resolveCards()
  {
    boolean anyFinished = false;
    for (int i = 0; i < 3; i++)
    {
      // Decrement first, then test. A timer at 1 settles on this call, a timer at 0 drops to -1,
      // and a negative timer stays put, so each card settles exactly once and negative means idle.
      if (this.investMonths[i] >= 0) {
        this.investMonths[i] -= 1;
      }
      if (this.investMonths[i] == 0) {
        Controller.settle(this.units[i]);
        anyFinished = true;
      }
    }
    // When no timer reached 0 on this call, play resumes at phase 8 with a redraw.
    if (!anyFinished) {
      this.canContinue = true;
      this.redrawRequested = true;
      this.dirty = true;
      this.phase = 8;
    } else {
      this.labels = loadByteTable(52);

      // Each finished card adds its label from labels 7, 8 or 9, a space, and the text for an
      // odd (57) or even (56) type. An unfinished card adds only empty arrays, so it contributes
      // zero length.
      if (this.investMonths[0] == 0) {
        if (this.units[0].level % 2 != 0) {
          this.headerBytes = loadBytes(57);
          this.firstPart2 = this.labels[7];
        } else {
          this.headerBytes = loadBytes(56);
          this.firstPart2 = this.labels[7];
        }
        this.balanceBytes = " ".getBytes();
        // This shares the array with headerBytes rather than copying it. The same holds for
        // amountBytes and creditData below.
        this.endMark = this.headerBytes;

        // The ';' after the first and second card is added even when the later cards did not
        // finish.
        this.dialogData = ";".getBytes();
      } else {
        this.firstPart2 = "".getBytes();
        this.balanceBytes = "".getBytes();
        this.endMark = "".getBytes();

        this.dialogData = "".getBytes();
      }

      if (this.investMonths[1] == 0) {
        if (this.units[1].level % 2 != 0) {
          // firstPart and diceText are reused here as holders for the second and third card text.
          this.firstPart = loadBytes(57);
          this.scoreData = this.labels[8];
        } else {
          this.firstPart = loadBytes(56);
          this.scoreData = this.labels[8];
        }
        this.labelB = " ".getBytes();
        this.amountBytes = this.firstPart;

        this.clockBytes = ";".getBytes();
      } else {
        this.scoreData = "".getBytes();
        this.labelB = "".getBytes();
        this.amountBytes = "".getBytes();

        this.clockBytes = "".getBytes();
      }

      if (this.investMonths[2] == 0) {
        if (this.units[2].level % 2 != 0) {
          this.diceText = loadBytes(57);
          this.eventData = this.labels[9];
        } else {
          this.diceText = loadBytes(56);
          this.eventData = this.labels[9];
        }
        this.colBytes = " ".getBytes();
        this.creditData = this.diceText;
      } else {
        this.eventData = "".getBytes();
        this.colBytes = "".getBytes();
        this.creditData = "".getBytes();
      }

      this.textBytes = new byte[this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length + this.colBytes.length + this.creditData.length];
      System.arraycopy(this.firstPart2, 0, this.textBytes, 0, this.firstPart2.length);
      System.arraycopy(this.balanceBytes, 0, this.textBytes, this.firstPart2.length, this.balanceBytes.length);
      System.arraycopy(this.endMark, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length, this.endMark.length);
      System.arraycopy(this.dialogData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length, this.dialogData.length);
      System.arraycopy(this.scoreData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length, this.scoreData.length);
      System.arraycopy(this.labelB, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length, this.labelB.length);
      System.arraycopy(this.amountBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length, this.amountBytes.length);
      System.arraycopy(this.clockBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length, this.clockBytes.length);
      System.arraycopy(this.eventData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length, this.eventData.length);
      System.arraycopy(this.colBytes, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length, this.colBytes.length);
      System.arraycopy(this.creditData, 0, this.textBytes, this.firstPart2.length + this.balanceBytes.length + this.endMark.length + this.dialogData.length + this.scoreData.length + this.labelB.length + this.amountBytes.length + this.clockBytes.length + this.eventData.length + this.colBytes.length, this.creditData.length);

      this.textPanel.layoutText(false, 106, 78, 5);
    }
  }

  private void handleChoice() {
    this.rivalMove = buildChoice();
    // Outcome 0 has nothing to show and moves straight to phase 21, which is settleScore. Outcomes
    // other than 0, 1 and 2 leave the state as it is.
    switch (this.rivalMove.action) {
    case 0:
      this.canContinue = true;
      this.redrawRequested = true;

      this.phase = 21;
      enterPhase(true, 0);

      break;
    case 2:
      // Outcome 2 takes the source from tileNames and uses texts 10 and 11. Outcome 1 takes it
      // from companyNames and uses 12 and 13.
      this.headerBytes = this.tileNames[this.rivalMove.target];
      this.firstPart = loadBytes(10);
      this.diceText = loadBytes(11);
      this.firstPart2 = this.companyNames[this.rivalMove.playerIndex];

      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);

      this.shownPage = 0;
      this.textPanel.layoutText(false, 106, 78, 0);

      break;
    case 1:
      this.headerBytes = this.companyNames[this.rivalMove.target];
      this.firstPart = loadBytes(12);
      this.diceText = loadBytes(13);
      this.firstPart2 = this.companyNames[this.rivalMove.playerIndex];

      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
      this.shownPage = 0;
      this.textPanel.layoutText(false, 106, 78, 0);

      // With pageSize 4 this is 47 / 2 = 23.
      this.contentOffset = (12 * this.linesPerPage - 1) / 2;
    }
  }

  private void settleScore()
  {
    // delta starts as minus the old upkeepTotal, so adding upkeepTotal back after netIncome
    // leaves only the change. For example, 1000 before and 1200 after gives a delta of 200.
    int delta = -this.upkeepTotal;

    int gained;
    // The gain is credited to money before computeValue runs, so computeValue sees the new
    // balance.
    this.players[0].money += (gained = this.actions.netIncome(this.players[0]));
    this.actions.computeValue(this.players[0]);
    delta += this.upkeepTotal;
    // For example, a gain of 300 with a delta of 200 shows a total of 500, then the delta of 200.
    int total = gained + delta;
    // Both zero also means gained was zero. With nothing to report, this chains straight into
    // phase 22 and resolveCards through a nested enterPhase call.
    if ((total == 0) && (delta == 0)) {
      this.canContinue = true;
      this.redrawRequested = true;

      this.phase = 22;
      clearTextBuffers(true);
      enterPhase(true, 0);
    } else {
      this.headerBytes = loadBytes(7);
      this.labels = loadByteTable(8);
      this.firstPart = ";".getBytes();
      this.diceText = this.labels[0];
      this.firstPart2 = new StringBuffer().append(" ").append(total).append(";").toString().getBytes();
      this.balanceBytes = this.labels[1];
      this.endMark = new StringBuffer().append(" ").append(delta).toString().getBytes();
      this.textBytes = new byte[this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length + this.endMark.length];
      System.arraycopy(this.headerBytes, 0, this.textBytes, 0, this.headerBytes.length);
      System.arraycopy(this.firstPart, 0, this.textBytes, this.headerBytes.length, this.firstPart.length);
      System.arraycopy(this.diceText, 0, this.textBytes, this.headerBytes.length + this.firstPart.length, this.diceText.length);
      System.arraycopy(this.firstPart2, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length, this.firstPart2.length);
      System.arraycopy(this.balanceBytes, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length, this.balanceBytes.length);
      System.arraycopy(this.endMark, 0, this.textBytes, this.headerBytes.length + this.firstPart.length + this.diceText.length + this.firstPart2.length + this.balanceBytes.length, this.endMark.length);

      this.textPanel.layoutText(false, 106, 78, 5);
    }
  }

    /**
     * Each state handles keys its own way. States 8, 13, 14, 16, 23, 25, 42 to 52, 61 and 62 do
     * not check processing. Key codes 35, 42 and 48 to 57 are the Canvas KEY_POUND, KEY_STAR and
     * KEY_NUM0 to KEY_NUM9.
     */
    public final void keyPressed(int keyCode) {
        dispatch: switch (phase) {
            case 2:
            case 3:
                // States that check canContinue drop keys while it is set and set it after handling
                // one. Each key is therefore acted on once until the flag is cleared again.
                if (canContinue) {
                    return;
                }
                textPanel.handleSelect(keyCode);
                canContinue = true;
                return;
            case 5:
                if (canContinue) {
                    return;
                }
                textPanel.handleSelectMain(keyCode);
                canContinue = true;
                return;
            case 6:
                if (canContinue) {
                    return;
                }
                textPanel.handleMainMenuKey(keyCode);
                canContinue = true;
                return;
            case 7:
                if (canContinue) {
                    return;
                }
                textPanel.handleStartMenuKey(keyCode);
                canContinue = true;
                return;
            case 8:
                // Keys are ignored while menuPhase is 0, and while menuPhase is 1 until paintCount
                // exceeds 1.
                if (menuPhase != 0 && (menuPhase != 1 || paintCount > 1)) {
                    switch (keyCode) {
                        case -7:
                            // This opens pause state 60 with playing set; resuming there
                            // clears it. Sound stops unless sfcEnabled is set.
                            phase = 60;
                            playing = true;
                            pageIndex = 0;
                            if (!sfcEnabled) {
                                stopSound();
                            }
                            enterPhase(true, 0);
                            canContinue = true;
                            break;
                        case -6:
                            pageIndex = 0;
                            phase = 9;
                            if (!sfcEnabled) {
                                stopSound();
                            }
                            enterPhase(true, 0);
                            break;
                        case -5:
                            // This uses one items[11], sets menuPhase to 1 and resets paintCount
                            // to -1, which blocks keys in this state until the timer passes 1.
                            // steamVisible stops a second use while its message is up.
                            if (items[11].stock > 0 && !steamVisible) {
                                items[11].stock--;
                                steamVisible = true;
                                menuPhase = 1;
                                paintCount = -1;
                            }
                            break;
                        case -4:
                            textPanel.openStatus();
                            break;
                        case -3:
                            textPanel.openReport();
                            break;
                        case -2:
                            textPanel.enterShop();
                            break;
                        case -1:
                            textPanel.openRanking();
                            break;
                        case 48:
                            // With KEY_NUM0 (48), a cursorRow of 1 moves to 2 before finishTurn,
                            // so the tutorial check below sees the new value.
                            if (cursorRow == 1) {
                                cursorRow = 2;
                            }
                            if (turn.finishTurn()) {
                                if (sfcEnabled) {
                                    requestSound(6, false);
                                }
                                if (eventTimer == 1 && cursorRow == 2) {
                                    nextPhase = 8;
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
                                active = true;
                                // KEY_NUM1 to KEY_NUM6 (49 to 54) select member 0 to 5, matching
                                // the six entries of spots.
                                int member = keyCode - 49;
                                if (turn.startTurn(member)) {
                                    if (sfcEnabled) {
                                        requestSound(5, false);
                                    }
                                    animator.play(spots[member]);
                                }
                                break;
                            }
                        case 55:
                        case 56:
                        case 57:
                            {
                                // KEY_NUM7 to KEY_NUM9 (55 to 57) select unit 0 to 2 in
                                // units.
                                int unit = keyCode - 55;
                                if (units[unit].active) {
                                    // Only a unit with active set acts. It takes the first of
                                    // the seven targets that is unlocked, not yet claimed for this
                                    // unit, and has a positive Controller.evaluate result. The break
                                    // limits this to one target per key press, and setting
                                    // claimed stops the same target being taken again.
                                    for (int target = 0; target < 7; target++) {
                                        int gain;
                                        if (!conveyorItems[target].claimed[unit] && conveyorItems[target].unlocked && (gain = Controller.evaluate(conveyorItems[target], turnTimer, units[unit])) > 0) {
                                            lastGains[unit] = gain;
                                            conveyorItems[target].claimed[unit] = true;
                                            units[unit].flashTimer = 1;
                                            dirty = true;
                                            if (sfcEnabled) {
                                                requestSound(7, false);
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
                    canContinue = true;
                    return;
                }
                return;
            case 9:
                if (canContinue) {
                    return;
                }
                if (!exitFlag) {
                    // The cursor stays frozen while a confirm prompt is up. pageIndex therefore still
                    // holds the entry (4 or 5) that opened the prompt, and that value decides
                    // below between a new game and quitting.
                    if (!playing) {
                        textPanel.decrementIndex(keyCode, 5, false);
                        textPanel.incrementIndex(keyCode, 5, false);
                    }
                    switch (keyCode) {
                        case -8:
                        case -7:
                            if (playing) {
                                playing = false;
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (!playing) {
                                switch (pageIndex) {
                                    case 0:
                                        busy2 = false;
                                        phase = 8;
                                        if (!sfcEnabled) {
                                            requestSound(4, true);
                                        }
                                        break;
                                    case 1:
                                        busy2 = true;
                                        canContinue = true;
                                        amount = 0;
                                        pageIndex = 0;
                                        phase = 56;
                                        break;
                                    case 2:
                                        busy2 = true;
                                        canContinue = true;
                                        pageIndex = 0;
                                        phase = 28;
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        break;
                                    case 3:
                                        busy2 = true;
                                        canContinue = true;
                                        pageIndex = 0;
                                        phase = 37;
                                        painter.initRows(screenWidth, bottomY, 1, -1000);
                                        painter.allocRow(0, 8000, 1);
                                        loadText(languageIndex, "MENU_ABOUT", 0);
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        break;
                                    case 4:
                                        playing = true;
                                        enterPhase(true, 0);
                                        break;
                                    case 5:
                                        playing = true;
                                        enterPhase(true, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // This point is reached only with playing set, so pageIndex is 4 or 5.
                            if (pageIndex == 4) {
                                textPanel.lineIndex = 0;
                                textPanel.charIndex = 0;
                                redrawRequested = true;
                                textPanel.typing = true;
                                pageIndex = 0;
                                canContinue = true;
                                busy2 = false;
                                actions.computeValue(players[0]);
                                playing = false;
                                painter.initRows(screenWidth, bottomY, 1, -1000);
                                painter.allocRow(0, 8000, 1);
                                loadText(languageIndex, "MENU_ABOUT", 0);
                                phase = 6;
                                enterPhase(true, 0);
                                textPanel.resetGameState();
                                break;
                            }
                            // MIDP does not call destroyApp when a MIDlet calls notifyDestroyed
                            // itself, so cleanup runs first and the platform is told afterwards.
                            midlet.destroyApp(false);
                            midlet.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                }
                canContinue = true;
                return;
            case 10:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -8:
                    case 50:
                        if (drawIndex == 3) {
                            drawIndex--;
                            canContinue = true;
                            redrawRequested = true;
                            return;
                        }
                        break dispatch;
                    case -7:
                    case -5:
                        if (drawIndex < 3) {
                            if (drawIndex == 1) {
                                // If all three units are at level 7 nothing can be invested, so
                                // section 2 is skipped. Play returns to state 8 with the
                                // allocations and turn totals cleared.
                                int allMaxed = 1;
                                for (int unit = 0; unit < 3; unit++) {
                                    if (units[unit].level != 7) {
                                        allMaxed = 0;
                                        break;
                                    }
                                }
                                if (allMaxed != 0) {
                                    for (int unit = 0; unit < 3; unit++) {
                                        investAmounts[unit] = 0;
                                    }
                                    upkeepTotal = 0;
                                    incomeTotal = 0;
                                    spendingTotal = 0;
                                    phase = 8;
                                    clearCaches();
                                    redrawRequested = true;
                                    return;
                                }
                            }
                            drawIndex++;
                            canContinue = true;
                            redrawRequested = true;
                            return;
                        }
                        break dispatch;
                    case -4:
                    case -3:
                        if (drawIndex == 2) {
                            // tier picks the step size. It is 0 unless the unit's active is set;
                            // then it is level + 1, and a unit at level 7 cannot invest. The first
                            // step from zero is the full table value and later steps are a quarter
                            // of it. Example: level 3 gives tier 4 and investStepsA[4] = 2000, so
                            // presses add 2000, then 500 each.
                            int tier = 0;
                            if (units[columnIndex].active && (tier = units[columnIndex].level + 1) > 7) {
                                return;
                            }
                            int allocated = 0;
                            for (int slot = 0; slot < 3; slot++) {
                                allocated += investAmounts[slot];
                            }
                            int step = 0;
                            // A decrease removes a full step when the allocation equals exactly
                            // one step, and a quarter otherwise. Example: with step 2000, 2500
                            // goes to 2000 and then to 0.
                            if (keyCode == -3) {
                                switch (columnIndex) {
                                    case 0:
                                        if (investAmounts[columnIndex] == investStepsA[tier]) {
                                            step = investStepsA[tier];
                                            break;
                                        }
                                        step = investStepsA[tier] / 4;
                                        break;
                                    case 1:
                                        if (investAmounts[columnIndex] == investStepsB[tier]) {
                                            step = investStepsB[tier];
                                            break;
                                        }
                                        step = investStepsB[tier] / 4;
                                        break;
                                    case 2:
                                        if (investAmounts[columnIndex] == investStepsC[tier]) {
                                            step = investStepsC[tier];
                                            break;
                                        }
                                        step = investStepsC[tier] / 4;
                                        break;
                                    default:
                                        break;
                                }
                                if (investAmounts[columnIndex] > 0) {
                                    investAmounts[columnIndex] -= step;
                                }
                            } else {
                                switch (columnIndex) {
                                    case 0:
                                        if (investAmounts[columnIndex] == 0) {
                                            step = investStepsA[tier];
                                            break;
                                        }
                                        step = investStepsA[tier] / 4;
                                        break;
                                    case 1:
                                        if (investAmounts[columnIndex] == 0) {
                                            step = investStepsB[tier];
                                            break;
                                        }
                                        step = investStepsB[tier] / 4;
                                        break;
                                    case 2:
                                        if (investAmounts[columnIndex] == 0) {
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
                                if (step + allocated <= players[0].money) {
                                    investAmounts[columnIndex] += step;
                                }
                            }
                            redrawRequested = true;
                            canContinue = true;
                            break;
                        }
                        break dispatch;
                    case -2:
                        if (drawIndex == 2) {
                            if (++columnIndex > 2) {
                                columnIndex = 0;
                            }
                            canContinue = true;
                            redrawRequested = true;
                            return;
                        }
                        break dispatch;
                    case -1:
                        if (drawIndex == 2) {
                            if (--columnIndex < 0) {
                                columnIndex = 2;
                            }
                            canContinue = true;
                            redrawRequested = true;
                            return;
                        }
                        break dispatch;
                    case 49:
                        if (drawIndex == 3) {
                            int total = 0;
                            for (int slot = 0; slot < 3; slot++) {
                                total += investAmounts[slot];
                            }
                            // Committing charges ten times the sum of the three allocations.
                            // Example: 2000 + 1000 + 0 deducts 30000.
                            players[0].money -= total * 10;
                            upkeepTotal = 0;
                            incomeTotal = 0;
                            spendingTotal = 0;
                            phase = 8;
                            clearCaches();
                            canContinue = true;
                            redrawRequested = true;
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
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        // Closing screen 41 marks the hint as shown.
                        if (phase == 41) {
                            firstRun = true;
                        }
                        phase = 8;
                        clearTextBuffers(true);
                        clearCaches();
                        canContinue = true;
                        redrawRequested = true;
                        return;
                    case -4:
                    case 54:
                        // Paging forward happens only with more than one page and stops at the
                        // last page; paging back stops at 0.
                        if (pageTotal > 1) {
                            shownPage++;
                            if (shownPage >= pageTotal - 1) {
                                shownPage = pageTotal - 1;
                            }
                        }
                        canContinue = true;
                        redrawRequested = true;
                        break;
                    case -3:
                    case 52:
                        shownPage--;
                        if (shownPage <= 0) {
                            shownPage = 0;
                        }
                        canContinue = true;
                        redrawRequested = true;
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
                        if (bonusFound && diceValue >= 0) {
                            break;
                        }
                        if (bonusFound) {
                            bonusFound = false;
                        }
                        phase = 8;
                        clearTextBuffers(true);
                        clearCaches();
                        redrawRequested = true;
                        break;
                    case -4:
                    case 54:
                        if (pageTotal > 1) {
                            shownPage++;
                            if (shownPage >= pageTotal - 1) {
                                shownPage = pageTotal - 1;
                            }
                        }
                        canContinue = true;
                        redrawRequested = true;
                    default:
                        return;
                    // These keys leave the switch and reach the shared page-back code below it,
                    // while paging forward falls into the default return.
                    case -3:
                    case 52:
                        break;
                    case 49:
                        if (bonusFound) {
                            bonusFound = false;
                            // Accepting puts the site up for sale (owner 100), so addSite gives it
                            // to player 0.
                            sites[diceValue].owner = 100;
                            actions.addSite(diceValue, players[0]);
                            phase = 8;
                            clearTextBuffers(true);
                            clearCaches();
                            redrawRequested = true;
                            return;
                        }
                        break dispatch;
                    case 50:
                        if (bonusFound) {
                            bonusFound = false;
                        }
                        phase = 8;
                        clearTextBuffers(true);
                        clearCaches();
                        redrawRequested = true;
                        return;
                }
                shownPage--;
                if (shownPage <= 0) {
                    shownPage = 0;
                }
                canContinue = true;
                redrawRequested = true;
                return;
            case 14:
                switch (keyCode) {
                    case -7:
                    case -5:
                        // Confirm only moves menuPhase from 0 to 1.
                        if (menuPhase == 0) {
                            menuPhase++;
                        }
                        redrawRequested = true;
                        return;
                    case -4:
                        shownPage++;
                        if (shownPage > pageTotal - 1) {
                            shownPage = pageTotal - 1;
                        }
                        redrawRequested = true;
                        break;
                    case -3:
                        shownPage--;
                        if (shownPage < 0) {
                            shownPage = 0;
                        }
                        redrawRequested = true;
                        return;
                    default:
                        break;
                }
                return;
            case 15:
                if (canContinue) {
                    return;
                }
                if (menuPhase == 0) {
                    switch (keyCode) {
                        case 49:
                            redrawRequested = true;
                            menuPhase++;
                            if (menuPhase == 1) {
                                keyLocked = true;
                                enterPhase(true, 0);
                            }
                            break;
                        case 50:
                            // KEY_NUM2 (50) confirms only when both amount and turnCount are
                            // nonzero, and then resets amount. Otherwise it opens the amount
                            // editor in state 19.
                            if (amount != 0 && turnCount != 0) {
                                redrawRequested = true;
                                keyLocked = true;
                                enterPhase(true, 0);
                                menuPhase++;
                                amount = 0;
                                break;
                            }
                            phase = 19;
                            redrawRequested = true;
                            enterPhase(true, 0);
                            canContinue = true;
                            return;
                        default:
                            break;
                    }
                } else if (menuPhase == 1) {
                    switch (keyCode) {
                        case -5:
                            {
                                int startCursor = 0;
                                // startCursor comes from the unit of the section being left, read
                                // before drawIndex advances. Section 0 has no unit and starts at 0.
                                if (drawIndex < 3) {
                                    startCursor = units[drawIndex].level / 2;
                                }
                                // Skip to the next enabled depot.
                                while (++drawIndex <= 3 && !bars[drawIndex].enabled) {}
                                if (drawIndex == 4) {
                                    phase = 16;
                                    enterPhase(true, 0);
                                    redrawRequested = true;
                                    break;
                                }
                                soldAmounts[drawIndex] = 0;
                                columnIndex = startCursor;
                                // The load is capped at the smaller of the depot capacity and the
                                // capacity of unit drawIndex - 1. This pairs depots 1 to 3 with
                                // units 0 to 2.
                                amount = bars[drawIndex].demand;
                                if (Controller.goods(units[drawIndex - 1]) < amount) {
                                    amount = Controller.goods(units[drawIndex - 1]);
                                }
                                redrawRequested = true;
                                phase = 19;
                                digitImages = loadByteTable(80);
                                break;
                            }
                        default:
                            break;
                    }
                }
                canContinue = true;
                return;
            case 16:
                switch (keyCode) {
                    case -5:
                        // In section 4 with offsetY at 6, confirm ends the round; otherwise it moves
                        // on to state 17.
                        if (drawIndex == 4 && offsetY == 6) {
                            textPanel.startEnding();
                            return;
                        }
                        phase = 17;
                        canContinue = true;
                        redrawRequested = true;
                        break;
                    case -4:
                    case 54:
                        if (pageTotal > 1 && shownPage < pageTotal - 1) {
                            shownPage++;
                            redrawRequested = true;
                            canContinue = true;
                            return;
                        }
                        break dispatch;
                    case -3:
                    case 52:
                        if (pageTotal > 1 && shownPage > 0) {
                            shownPage--;
                            redrawRequested = true;
                            canContinue = true;
                            return;
                        }
                        break dispatch;
                    default:
                        break;
                }
                return;
            case 18:
                if (canContinue) {
                    return;
                }
                if (keyCode == -5) {
                    // In section 0 confirm only sets menuPhase to 1; otherwise it resets drawIndex and
                    // moves on to state 20. A hint not yet shown is queued through menuOpen.
                    if (drawIndex == 0) {
                        menuPhase = 1;
                    } else {
                        drawIndex = 0;
                        clearTextBuffers(true);
                        phase = 20;
                        enterPhase(true, 0);
                        canContinue = true;
                        redrawRequested = true;
                    }
                    if (!firstRun) {
                        menuOpen = true;
                    }
                    canContinue = true;
                    redrawRequested = true;
                    return;
                }
                break;
            case 19:
                {
                    if (canContinue) {
                        return;
                    }
                    int activeCursor;
                    // Only the row at activeCursor changes the amount: row 0 in section 0,
                    // otherwise the unit's level / 2.
                    if (drawIndex == 0) {
                        activeCursor = 0;
                    } else {
                        activeCursor = units[drawIndex - 1].level / 2;
                    }
                    switch (keyCode) {
                        case -7:
                        case -5:
                            redrawRequested = true;
                            phase = 15;
                            // Leaving the editor drops the grade table loaded when it was opened.
                            digitImages = null;
                            enterPhase(true, 0);
                            if (!firstRun) {
                                firstRun = true;
                            }
                            break;
                        case -4:
                            if (++columnIndex > 3) {
                                columnIndex = 0;
                            }
                            if (drawIndex == 0) {
                                columnIndex = 0;
                            }
                            break;
                        case -3:
                            if (--columnIndex < 0) {
                                columnIndex = 3;
                            }
                            if (drawIndex == 0) {
                                columnIndex = 0;
                            }
                            break;
                        case -2:
                            if (activeCursor != columnIndex) {
                                return;
                            }
                            if (drawIndex == 0) {
                                amount--;
                                break;
                            }
                            // Outside section 0 amounts move in tens, and a decrease also rounds
                            // down to a multiple of 10. Example: 35 becomes 30, 30 becomes 20, and
                            // 0 stays 0 because -1 / 10 is 0 in Java.
                            amount = (amount - 1) / 10 * 10;
                            break;
                        case -1:
                            if (activeCursor != columnIndex) {
                                return;
                            }
                            if (drawIndex == 0) {
                                amount++;
                                break;
                            }
                            amount += 10;
                            break;
                        // KEY_STAR (42) jumps to the maximum: storage.boxCount() in section 0,
                        // the unit's capacity otherwise.
                        case 42:
                            if (drawIndex == 0) {
                                amount = storage.boxCount();
                                break;
                            }
                            amount = Controller.goods(units[drawIndex - 1]);
                            break;
                        default:
                            break;
                    }
                    redrawRequested = true;
                    canContinue = true;
                    return;
                }
            case 20:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -5:
                    case 53:
                        clearTextBuffers(true);
                        phase = 21;
                        enterPhase(true, 0);
                        canContinue = true;
                        redrawRequested = true;
                        return;
                    case -4:
                    case 54:
                        if (pageTotal > 1) {
                            shownPage++;
                            if (shownPage >= pageTotal - 1) {
                                shownPage = pageTotal - 1;
                            }
                        }
                        canContinue = true;
                        redrawRequested = true;
                        break;
                    case -3:
                    case 52:
                        shownPage--;
                        if (shownPage <= 0) {
                            shownPage = 0;
                        }
                        canContinue = true;
                        redrawRequested = true;
                        return;
                    default:
                        break;
                }
                return;
            case 21:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        canContinue = true;
                        redrawRequested = true;
                        phase = 22;
                        clearTextBuffers(true);
                        enterPhase(true, 0);
                        return;
                    case -4:
                    case 54:
                        if (pageTotal > 1) {
                            shownPage++;
                            if (shownPage >= pageTotal - 1) {
                                shownPage = pageTotal - 1;
                            }
                        }
                        canContinue = true;
                        redrawRequested = true;
                        break;
                    case -3:
                    case 52:
                        shownPage--;
                        if (shownPage <= 0) {
                            shownPage = 0;
                        }
                        canContinue = true;
                        redrawRequested = true;
                        return;
                    default:
                        break;
                }
                return;
            case 22:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -5:
                        canContinue = true;
                        redrawRequested = true;
                        // dirty is set as the sequence returns to state 8.
                        dirty = true;
                        phase = 8;
                        return;
                    case -4:
                    case 54:
                        if (pageTotal > 1) {
                            shownPage++;
                            if (shownPage >= pageTotal - 1) {
                                shownPage = pageTotal - 1;
                            }
                        }
                        canContinue = true;
                        redrawRequested = true;
                        break;
                    case -3:
                    case 52:
                        shownPage--;
                        if (shownPage <= 0) {
                            shownPage = 0;
                        }
                        canContinue = true;
                        redrawRequested = true;
                        return;
                    default:
                        break;
                }
                return;
            case 23:
                switch (keyCode) {
                    case -7:
                        if (drawIndex < 10) {
                            animFrame = 0;
                            phase = 8;
                            countSuffixes = null;
                            rankSuffixes = null;
                            digitImages = null;
                            bgFrames = null;
                            countSuffixes = null;
                            helpLines = null;
                            redrawRequested = false;
                            canContinue = true;
                            if (playing) {
                                phase = 60;
                                enterPhase(true, 0);
                                return;
                            }
                            phase = 8;
                            return;
                        }
                        amount = 0;
                        // Sections 0 to 2 are tabs. Confirming on tab 2 opens a sub-view coded as
                        // 20; back from it divides by ten, and tab switching is ignored while it
                        // is open.
                        drawIndex /= 10;
                        break;
                    case -5:
                        switch (drawIndex) {
                            case 2:
                                amount = 0;
                                drawIndex *= 10;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                        if (drawIndex >= 10) {
                            return;
                        }
                        amount = 0;
                        columnIndex = 0;
                        if (++drawIndex > 2) {
                            drawIndex = 0;
                        }
                        break;
                    case -3:
                        if (drawIndex >= 10) {
                            return;
                        }
                        amount = 0;
                        columnIndex = 0;
                        if (--drawIndex < 0) {
                            drawIndex = 2;
                        }
                        break;
                    case -2:
                        switch (drawIndex) {
                            case 1:
                                if (++columnIndex > 3) {
                                    columnIndex = 0;
                                }
                                break;
                            case 2:
                                // Tab 1 has four rows and tab 2 one row per property of owner 0.
                                if (++columnIndex >= players[0].slotCount) {
                                    columnIndex = 0;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    case -1:
                        switch (drawIndex) {
                            case 1:
                                if (--columnIndex < 0) {
                                    columnIndex = 3;
                                }
                                break;
                            case 2:
                                if (--columnIndex < 0) {
                                    columnIndex = players[0].slotCount - 1;
                                }
                                break;
                            default:
                                return;
                        }
                        break;
                    default:
                        break;
                }
                redrawRequested = true;
                canContinue = true;
                return;
            case 24:
                if (canContinue) {
                    return;
                }
                // Two labels split the exits of this menu. A break to refresh falls through to the
                // shared redrawRequested and enterPhase call at the end of the block; a break to
                // handled jumps past that call. Both paths then set canContinue.
                handled: {
                    refresh: switch (mode) {
                        case WELCOME:
                        case TIP:
                            switch (keyCode) {
                                case -7:
                                    // In menus 0 and 2 the menu cannot be left until the briefing
                                    // has passed step 4.
                                    if (stage > 4) {
                                        // Owning all 61 tiles while holding shares.limit shares
                                        // sets completed. The check runs on every exit from this
                                        // menu.
                                        if (players[0].slotCount == 61 && shares.rate == shares.limit) {
                                            completed = true;
                                        }
                                        busy2 = true;
                                        canContinue = true;
                                        firstRun = true;
                                        redrawRequested = true;
                                        clearTextBuffers(true);
                                        clearCaches();
                                        painter.initRows(screenWidth, bottomY, 1, -1000);
                                        painter.allocRow(0, 8000, 1);
                                        loadText(languageIndex, "GAME_TEXT", 0);
                                        if (playing) {
                                            phase = 60;
                                            enterPhase(true, 0);
                                        } else {
                                            phase = 8;
                                        }
                                    }
                                    break;
                                case -5:
                                    if (mode == WELCOME) {
                                        mode = TIP;
                                        enterPhase(true, 0);
                                        canContinue = true;
                                        redrawRequested = true;
                                        break;
                                    }
                                    mode = MAIN_MENU;
                                    canContinue = true;
                                    enterPhase(true, 0);
                                    redrawRequested = true;
                                    break;
                                case -4:
                                    if (mode == TIP) {
                                        shownPage++;
                                        if (shownPage > pageTotal - 1) {
                                            shownPage = pageTotal - 1;
                                        }
                                        redrawRequested = true;
                                        canContinue = true;
                                    }
                                    break;
                                case -3:
                                    if (mode == TIP) {
                                        shownPage--;
                                        if (shownPage < 0) {
                                            shownPage = 0;
                                        }
                                        redrawRequested = true;
                                        canContinue = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        // Menu 11 gives a loan not yet taken its starting amount of 1000, then
                        // falls through into the shared list handling below.
                        case 11:
                            if (!exploring) {
                                exploreCost = 1000;
                            }
                        case MAIN_MENU:
                        case 10:
                        case 12:
                        case 13:
                            {
                                // Entry counts are 4 for menu 12, 5 for menus 1 and 11, and 3 for
                                // menus 10 and 13. card wraps within this count.
                                int optionCount = 3;
                                if (mode == 12) {
                                    optionCount = 4;
                                } else if (mode == 11 || mode == MAIN_MENU) {
                                    optionCount = 5;
                                }
                                switch (keyCode) {
                                    case -7:
                                        if (mode >= 10) {
                                            card = mode - 10;
                                            mode /= 10;
                                            break;
                                        }
                                        if (players[0].slotCount == 61 && shares.rate == shares.limit) {
                                            completed = true;
                                        }
                                        busy2 = true;
                                        canContinue = true;
                                        firstRun = true;
                                        redrawRequested = true;
                                        clearTextBuffers(true);
                                        clearCaches();
                                        painter.initRows(screenWidth, bottomY, 1, -1000);
                                        painter.allocRow(0, 8000, 1);
                                        loadText(languageIndex, "GAME_TEXT", 0);
                                        if (playing) {
                                            phase = 60;
                                            enterPhase(true, 0);
                                            return;
                                        }
                                        phase = 8;
                                        return;
                                    case -6:
                                    case -5:
                                        // During briefing steps 1 to 4, confirm in menu 1 only
                                        // advances the briefing. Once it passes step 4 the cursor
                                        // starts at 0.
                                        if (stage < 5 && mode == MAIN_MENU) {
                                            stage++;
                                            redrawRequested = true;
                                            enterPhase(true, 0);
                                            canContinue = true;
                                            if (stage > 4) {
                                                card = 0;
                                            }
                                            return;
                                        }
                                        // The last of the optionCount entries is the exit. Inside
                                        // a submenu (code 10 or more) it climbs one level; at the
                                        // top level it leaves the menu.
                                        if (card == optionCount - 1) {
                                            card = 0;
                                            if (mode >= 10) {
                                                card = mode - 10;
                                                mode /= 10;
                                                break;
                                            }
                                            if (players[0].slotCount == 61 && shares.rate == shares.limit) {
                                                completed = true;
                                            }
                                            busy2 = true;
                                            canContinue = true;
                                            firstRun = true;
                                            redrawRequested = true;
                                            clearTextBuffers(true);
                                            clearCaches();
                                            painter.initRows(screenWidth, bottomY, 1, -1000);
                                            painter.allocRow(0, 8000, 1);
                                            loadText(languageIndex, "GAME_TEXT", 0);
                                            if (playing) {
                                                phase = 60;
                                                enterPhase(true, 0);
                                                return;
                                            }
                                            phase = 8;
                                            return;
                                        }
                                        redrawRequested = true;
                                        canContinue = true;
                                        // A submenu code is the parent code with the cursor
                                        // appended as a decimal digit. Going back divides by ten
                                        // and rebuilds the cursor from the dropped digit. Example:
                                        // menu 12 with cursor 2 opens 122, and leaving 122 sets
                                        // card = 122 - 120 = 2 and mode = 12.
                                        mode *= 10;
                                        mode += card;
                                        card = 0;
                                        break;
                                    case -4:
                                        if (mode == MAIN_MENU && stage < 5) {
                                            shownPage++;
                                            if (shownPage > pageTotal - 1) {
                                                shownPage = pageTotal - 1;
                                            }
                                            redrawRequested = true;
                                            canContinue = true;
                                        }
                                        break handled;
                                    case -3:
                                        if (mode == MAIN_MENU && stage < 5) {
                                            shownPage--;
                                            if (shownPage < 0) {
                                                shownPage = 0;
                                            }
                                            redrawRequested = true;
                                            canContinue = true;
                                        }
                                        break handled;
                                    case -2:
                                        if (stage > 4) {
                                            if (++card > optionCount - 1) {
                                                card = 0;
                                            }
                                            redrawRequested = true;
                                            canContinue = true;
                                        }
                                        break handled;
                                    case -1:
                                        if (stage > 4) {
                                            if (--card < 0) {
                                                card = optionCount - 1;
                                            }
                                            redrawRequested = true;
                                            canContinue = true;
                                        }
                                        break handled;
                                    default:
                                        break handled;
                                }
                                break;
                            }
                        case BUY_GOODS:
                        case SELL_GOODS:
                            switch (keyCode) {
                                case -7:
                                    // This restores cursor 0 or 1 in menu 10.
                                    card = mode - 100;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    {
                                        int listLength;
                                        if (mode == BUY_GOODS) {
                                            // A list runs until the first -1 or its full length
                                            // (25 to buy, 24 to sell). An empty list keeps the
                                            // player in this menu.
                                            for (listLength = 0; listLength < 25 && shopItems[listLength] != -1; listLength++) {}
                                        } else {
                                            for (listLength = 0; listLength < 24 && ownedItems[listLength] != -1; listLength++) {}
                                        }
                                        if (listLength == 0) {
                                            redrawRequested = true;
                                            enterPhase(true, 0);
                                            return;
                                        }
                                        // Trade quantity starts at 1 in states 43 and 44.
                                        this.bet = 1;
                                        if (mode == BUY_GOODS) {
                                            phase = 43;
                                            break refresh;
                                        }
                                        sellItem = ownedItems[card];
                                        phase = 44;
                                        break refresh;
                                    }
                                case -2:
                                    card++;
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    card--;
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case TAKE_CARD:
                        case YOUR_CARDS:
                            {
                                int limit;
                                if (mode == TAKE_CARD) {
                                    limit = this.saleSiteCount;
                                } else {
                                    limit = players[0].siteCount;
                                }
                                switch (keyCode) {
                                    case -7:
                                        // This restores cursor 0 or 1 in menu 11.
                                        card = mode - 110;
                                        mode /= 10;
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        break;
                                    case -6:
                                    case -5:
                                        // An empty list backs out to the parent menu instead of
                                        // opening the card screen.
                                        if (limit == 0) {
                                            card = mode - 110;
                                            mode /= 10;
                                            break refresh;
                                        }
                                        if (mode == TAKE_CARD) {
                                            phase = 45;
                                        } else {
                                            phase = 46;
                                        }
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        break;
                                    case -2:
                                        if (++card >= limit) {
                                            card = 0;
                                        }
                                        redrawRequested = true;
                                        break;
                                    case -1:
                                        if (--card < 0) {
                                            card = limit - 1;
                                        }
                                        redrawRequested = true;
                                        break;
                                    default:
                                        break;
                                }
                                break handled;
                            }
                        case PLACE_CARD:
                        case 12200:
                            switch (keyCode) {
                                case -7:
                                    if (mode == PLACE_CARD) {
                                        this.bet = 0;
                                        // Backing out of 112 returns to menu 11 with the cursor on
                                        // entry 2.
                                        card = mode - 110;
                                    } else {
                                        card = this.bet;
                                        this.bet = 0;
                                    }
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    {
                                        if (mode == PLACE_CARD) {
                                            mode *= 10;
                                            this.bet = card;
                                            // Entering 1120 keeps the 112 cursor in bet.
                                            // The new cursor starts at 2 when fee is 0, and
                                            // at 0 otherwise.
                                            if (fee == 0) {
                                                card = 2;
                                            } else {
                                                card = 0;
                                            }
                                            redrawRequested = true;
                                            enterPhase(true, 0);
                                            break;
                                        }
                                        // With fee 0 a tile with siteIndex -1 cannot take a
                                        // card, so the menu backs out with the saved cursor
                                        // restored.
                                        if (tiles[bonusLevel].siteIndex == -1 && fee == 0) {
                                            card = this.bet;
                                            this.bet = 0;
                                            mode /= 10;
                                            redrawRequested = true;
                                            canContinue = true;
                                            enterPhase(true, 0);
                                            return;
                                        }
                                        // This swap makes card the property and bet
                                        // the card choice for state 47.
                                        int swap = this.bet;
                                        this.bet = card;
                                        card = swap;
                                        phase = 47;
                                        break refresh;
                                    }
                                case -2:
                                    card++;
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    card--;
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case EXPLORE:
                            switch (keyCode) {
                                case -7:
                                    break;
                                case -5:
                                    if (!exploring) {
                                        return;
                                    }
                                    this.bet = 0;
                                    card = mode - 110;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break handled;
                                case -2:
                                    // Loan amounts move in steps of 1000, never below 1000 or
                                    // above 10000, and change only before a loan is taken.
                                    if (!exploring && exploreCost > 1000) {
                                        exploreCost -= 1000;
                                    }
                                    redrawRequested = true;
                                    break handled;
                                case -1:
                                    // A raise is allowed only while the current amount is at least
                                    // 1000 below the player's money, so the raised amount stays
                                    // within it. Example: with money 5500, the amount can go from
                                    // 4000 to 5000 but not past 5000.
                                    if (!exploring && exploreCost < 10000 && exploreCost <= players[0].money - 1000) {
                                        exploreCost += 1000;
                                    }
                                    redrawRequested = true;
                                    break handled;
                                case 49:
                                    // KEY_NUM1 (49) applies the loan only if the amount does not
                                    // exceed the player's money. Otherwise mode becomes 114,
                                    // whose confirm and back keys return to menu 11 with the
                                    // cursor on entry 3.
                                    if (!exploring && exploreCost <= players[0].money) {
                                        rollBonus(0);
                                        this.bet = 0;
                                        card = 0;
                                        phase = 48;
                                        break refresh;
                                    }
                                    mode = EXPLORE_NO_MONEY;
                                    break refresh;
                                case 50:
                                    if (exploring) {
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        return;
                                    }
                                    break;
                                default:
                                    break handled;
                            }
                            this.bet = 0;
                            card = mode - 110;
                            mode /= 10;
                            break;
                        case EXPLORE_NO_MONEY:
                            switch (keyCode) {
                                case -7:
                                case -5:
                                    this.bet = 0;
                                    card = 3;
                                    mode = 11;
                                    // The box is given as x, y, width, height: a 150 by 150 square
                                    // centred on the screen centre.
                                    levelValues[0] = centerX - 75;
                                    levelValues[1] = centerY - 75;
                                    levelValues[2] = 150;
                                    levelValues[3] = 150;
                                    break;
                                default:
                                    break handled;
                            }
                            break;
                        case MAP:
                            switch (keyCode) {
                                case -7:
                                    card = mode - 120;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    mode *= 10;
                                    break refresh;
                                case -4:
                                    {
                                        // Left and right step through tiles 0 to 60, wrapping, to
                                        // the next or previous tile in the current tile's group.
                                        // The loop always ends, at the latest back on the starting
                                        // tile.
                                        byte group = tileLevels[card];
                                        do {
                                            if (++card > 60) {
                                                card = 0;
                                            }
                                        } while (group != tileLevels[card]);
                                        redrawRequested = true;
                                        break;
                                    }
                                case -3:
                                    {
                                        byte group = tileLevels[card];
                                        do {
                                            if (--card < 0) {
                                                card = 60;
                                            }
                                        } while (group != tileLevels[card]);
                                        redrawRequested = true;
                                        break;
                                    }
                                case -2:
                                    {
                                        // Up and down move to the next or previous group, wrapping
                                        // between 5 and 0. The loop ends only when it finds a tile
                                        // of that group, so tileLevels must contain every group
                                        // from 0 to 5.
                                        int group;
                                        if ((group = tileLevels[card]) == 5) {
                                            group = 0;
                                        } else {
                                            group++;
                                        }
                                        do {
                                            if (++card > 60) {
                                                card = 0;
                                            }
                                        } while (group != tileLevels[card]);
                                        redrawRequested = true;
                                        break;
                                    }
                                case -1:
                                    {
                                        int group;
                                        if ((group = tileLevels[card]) == 0) {
                                            group = 5;
                                        } else {
                                            group--;
                                        }
                                        do {
                                            if (--card < 0) {
                                                card = 60;
                                            }
                                        } while (group != tileLevels[card]);
                                        redrawRequested = true;
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break handled;
                        case MY_LAND:
                            switch (keyCode) {
                                case -7:
                                    card = mode - 120;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -5:
                                    mode *= 10;
                                    break refresh;
                                case -4:
                                    // Stepping skips every tile whose owner is not 0, wrapping
                                    // between 0 and 60. The loop ends only at a tile owned by 0,
                                    // so at least one must exist.
                                    do {
                                        if (++card > 60) {
                                            card = 0;
                                        }
                                    } while (tiles[card].owner != 0);
                                    redrawRequested = true;
                                    break;
                                case -3:
                                    do {
                                        if (--card < 0) {
                                            card = 60;
                                        }
                                    } while (tiles[card].owner != 0);
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case LAND_LIST:
                            switch (keyCode) {
                                case -7:
                                    card = mode - 120;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    this.bet = card;
                                    mode *= 10;
                                    break refresh;
                                case -2:
                                    card++;
                                    if (card > players[0].slotCount - 1) {
                                        card = 0;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    card--;
                                    if (card < 0) {
                                        card = players[0].slotCount - 1;
                                    }
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case BUY_SHARES:
                        case SELL_SHARES:
                            switch (keyCode) {
                                case -7:
                                    card = mode - 130;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    if (mode == BUY_SHARES) {
                                        shares.rate += card;
                                        // The fee is one twentieth (5 %) of the trade value, using
                                        // integer division. Example: price 3 and 2 lots give a
                                        // value of 3 * 20000 = 60000 and a fee of 3000. A purchase
                                        // then costs 63000 in total and a sale nets 57000.
                                        selectedIndex = shares.price * (card * 10000) / 20;
                                        players[0].money -= shares.price * (card * 10000);
                                        spendingTotal += shares.price * (card * 10000);
                                        players[0].money -= selectedIndex;
                                        spendingTotal += selectedIndex;
                                        // bet carries the total paid to result state 48,
                                        // and closing that screen sets it back to 0.
                                        this.bet = shares.price * (card * 10000) + selectedIndex;
                                    } else {
                                        shares.rate -= card;
                                        selectedIndex = shares.price * (card * 10000) / 20;
                                        players[0].money += shares.price * (card * 10000);
                                        incomeTotal += shares.price * (card * 10000);
                                        players[0].money -= selectedIndex;
                                        spendingTotal += selectedIndex;
                                        this.bet = shares.price * (card * 10000) - selectedIndex;
                                    }
                                    actions.computeValue(players[0]);
                                    phase = 48;
                                    break refresh;
                                case -2:
                                    // The lot count cannot go below 0; a decrement at 0 is undone.
                                    card--;
                                    if (card < 0) {
                                        card++;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    card++;
                                    if (mode == BUY_SHARES) {
                                        // One more lot is allowed only if the holding stays within
                                        // shares.limit and the player's money covers the lots'
                                        // value plus the 5 % fee. All of this is int arithmetic.
                                        if (card + shares.rate > shares.limit || card * shares.price * 10000 + shares.price * (card * 10000) / 20 > players[0].money) {
                                            card--;
                                        }
                                    } else if (card > shares.rate) {
                                        card--;
                                    }
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        case 1120:
                            switch (keyCode) {
                                case -7:
                                    card = 0;
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -6:
                                case -5:
                                    phase = 47;
                                    break refresh;
                                case -2:
                                    if (++card >= players[0].slotCount) {
                                        card = 0;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    if (--card < 0) {
                                        card = players[0].slotCount - 1;
                                    }
                                    redrawRequested = true;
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
                                    mode /= 10;
                                    break;
                                case -4:
                                    {
                                        int ownerIndex;
                                        // On an owned tile, left and right cycle through that
                                        // owner's properties in list order, wrapping at
                                        // slotCount. On an unowned tile they move to the next
                                        // unowned tile instead.
                                        if ((ownerIndex = tiles[card].owner) != -1) {
                                            for (int slot = 0; slot < players[ownerIndex].slotCount; slot++) {
                                                if (card == players[ownerIndex].slotIds[slot]) {
                                                    slot++;
                                                    if (slot >= players[ownerIndex].slotCount) {
                                                        slot = 0;
                                                    }
                                                    card = players[ownerIndex].slotIds[slot];
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Going forward wraps to 1 rather than 0, so tile 0 is
                                            // reached only when going backward.
                                            do {
                                                if (++card >= 61) {
                                                    card = 1;
                                                }
                                            } while (tiles[card].owner != -1);
                                        }
                                        redrawRequested = true;
                                        break handled;
                                    }
                                case -3:
                                    {
                                        int ownerIndex;
                                        if ((ownerIndex = tiles[card].owner) != -1) {
                                            for (int slot = 0; slot < players[ownerIndex].slotCount; slot++) {
                                                if (card == players[ownerIndex].slotIds[slot]) {
                                                    if (--slot < 0) {
                                                        slot = players[ownerIndex].slotCount - 1;
                                                    }
                                                    card = players[ownerIndex].slotIds[slot];
                                                    break;
                                                }
                                            }
                                        } else {
                                            do {
                                                if (--card < 0) {
                                                    card = 60;
                                                }
                                            } while (tiles[card].owner != -1);
                                        }
                                        redrawRequested = true;
                                        break handled;
                                    }
                                // With KEY_POUND (35), any tile not owned by owner 0, including
                                // unowned ones with owner -1, opens state 50. An owner-0 tile
                                // other than tile 0 opens state 51, but only from menu 1210.
                                case 35:
                                    if (tiles[card].owner != 0) {
                                        phase = 50;
                                        break;
                                    }
                                    if (card != 0 && mode == 1210) {
                                        phase = 51;
                                    }
                                    break;
                                default:
                                    break handled;
                            }
                            break;
                        case 1220:
                            // Every key here first stores the property cursor in bet.
                            this.bet = card;
                            switch (keyCode) {
                                case -7:
                                    mode /= 10;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                    break;
                                case -4:
                                    card++;
                                    if (card > players[0].slotCount - 1) {
                                        card = 0;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -3:
                                    card--;
                                    if (card < 0) {
                                        card = players[0].slotCount - 1;
                                    }
                                    redrawRequested = true;
                                    break;
                                case 35:
                                    {
                                        mode = STOCK_PLAN;
                                        // KEY_POUND starts a fresh plan with all four planned
                                        // amounts at 0.
                                        for (int good = 0; good < 4; good++) {
                                            levelCounts[good] = 0;
                                        }
                                        this.bet = card;
                                        card = 0;
                                        break refresh;
                                    }
                                case 42:
                                    mode = 12200;
                                    this.bet = card;
                                    card = 0;
                                    break refresh;
                                default:
                                    break;
                            }
                            break handled;
                        case STOCK_PLAN:
                            switch (keyCode) {
                                case -7:
                                    card = this.bet;
                                    this.bet = 0;
                                    mode /= 10;
                                    break refresh;
                                case -6:
                                case -5:
                                    {
                                        // This swap makes card the property index and
                                        // bet the goods cursor before entering state 49.
                                        int swap = this.bet;
                                        this.bet = card;
                                        card = swap;
                                        phase = 49;
                                        redrawRequested = true;
                                        enterPhase(true, 0);
                                        break;
                                    }
                                case -4:
                                    {
                                        levelCounts[card]++;
                                        int cost = 0;
                                        // In this menu bet holds the property index; it
                                        // was stored when leaving menu 1220.
                                        byte tileId = players[0].slotIds[this.bet];
                                        for (int good = 0; good < 4; good++) {
                                            int diff;
                                            // diff is current stock minus planned stock. A
                                            // shortfall is bought at full price, which makes cost
                                            // negative. A surplus is sold back at 80 %, with the
                                            // division by 10 done before the multiply. Example:
                                            // price 25 and a surplus of 3 give 75 / 10 * 8 = 56,
                                            // not 60.
                                            if ((diff = tiles[tileId].upgrades[good] - levelCounts[good]) < 0) {
                                                cost += items[4 + good].unitPrice * diff;
                                            } else if (diff > 0) {
                                                cost += items[4 + good].unitPrice * diff / 10 * 8;
                                            }
                                        }
                                        // The increase is undone if the whole plan would take the
                                        // player's money below zero.
                                        if (cost + players[0].money < 0) {
                                            levelCounts[card]--;
                                        }
                                        redrawRequested = true;
                                        break;
                                    }
                                case -3:
                                    if (levelCounts[card] > 0) {
                                        levelCounts[card]--;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -2:
                                    if (++card > 3) {
                                        card = 0;
                                    }
                                    redrawRequested = true;
                                    break;
                                case -1:
                                    if (--card < 0) {
                                        card = 3;
                                    }
                                    redrawRequested = true;
                                    break;
                                default:
                                    break;
                            }
                            break handled;
                        default:
                            break handled;
                    }
                    redrawRequested = true;
                    enterPhase(true, 0);
                }
                canContinue = true;
                return;
            case 25:
                textPanel.handlePageKey(keyCode);
                return;
            case 28:
                if (canContinue) {
                    return;
                }
                textPanel.handleHelpMenuKey(keyCode);
                canContinue = true;
                return;
            case 30:
                if (canContinue) {
                    return;
                }
                textPanel.handleHelpTopicKey(keyCode);
                canContinue = true;
                return;
            case 31:
                if (canContinue) {
                    return;
                }
                textPanel.handleBackKey(keyCode);
                canContinue = true;
                return;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                if (canContinue) {
                    return;
                }
                textPanel.handleListKey(keyCode);
                canContinue = true;
                return;
            case 37:
                if (canContinue) {
                    return;
                }
                textPanel.handleOptionKey(keyCode);
                canContinue = true;
                return;
            case 38:
                if (canContinue) {
                    return;
                }
                textPanel.handleInfoKey(keyCode);
                canContinue = true;
                return;
            case 42:
                switch (keyCode) {
                    case -7:
                        // Back steps down one section. Below 0 it leaves for the pause menu when
                        // playing is set, and for state 8 otherwise.
                        if (--drawIndex < 0) {
                            redrawRequested = true;
                            if (playing) {
                                phase = 60;
                                canContinue = true;
                                enterPhase(true, 0);
                                break;
                            }
                            phase = 8;
                            break;
                        }
                        redrawRequested = true;
                        break;
                    case -5:
                        if (drawIndex == 0) {
                            drawIndex++;
                            redrawRequested = true;
                        }
                        break;
                    case -2:
                        columnIndex++;
                        redrawRequested = true;
                        break;
                    case -1:
                        columnIndex--;
                        redrawRequested = true;
                        break;
                    default:
                        break;
                }
                canContinue = true;
                return;
            case 43:
            case 44:
                tradeDone: {
                    switch (keyCode) {
                        case -7:
                            break;
                        case -5:
                            // With buttonsShown set, confirm does nothing and only KEY_NUM1 or
                            // KEY_NUM2 decide. Without it, confirm closes the screen like the back
                            // key.
                            if (!buttonsShown) {
                                break;
                            }
                            break tradeDone;
                        case -4:
                            if (phase == 43) {
                                // The quantity is raised only if the market accepts it; otherwise
                                // the raise is undone.
                                if (dealer.canBuy(++this.bet, items[shopItems[card]])) {
                                    phase = 43;
                                } else {
                                    this.bet--;
                                }
                            } else if (dealer.canSell(++this.bet, items[ownedItems[card]])) {
                                phase = 44;
                            } else {
                                this.bet--;
                            }
                            redrawRequested = true;
                            enterPhase(true, 0);
                            break tradeDone;
                        case -3:
                            // Quantity never drops below 1.
                            if (this.bet > 1) {
                                this.bet--;
                                if (phase == 43) {
                                    phase = 43;
                                    redrawRequested = true;
                                } else {
                                    phase = 44;
                                    redrawRequested = true;
                                }
                            }
                            break tradeDone;
                        case 49:
                            if (buttonsShown) {
                                if (phase == 43) {
                                    dealer.buy(this.bet, items[shopItems[card]]);
                                    redrawRequested = true;
                                } else {
                                    dealer.sell(this.bet, items[ownedItems[card]]);
                                    redrawRequested = true;
                                }
                                phase = 48;
                                enterPhase(true, 0);
                                redrawRequested = true;
                                firstRun = true;
                            }
                            break tradeDone;
                        case 50:
                            if (buttonsShown) {
                                buildItemLists();
                                phase = 24;
                                enterPhase(true, 0);
                                redrawRequested = true;
                            }
                            break tradeDone;
                        default:
                            break tradeDone;
                    }
                    buildItemLists();
                    phase = 24;
                    redrawRequested = true;
                    enterPhase(true, 0);
                }
                canContinue = true;
                return;
            case 45:
                switch (keyCode) {
                    case 49:
                        // KEY_NUM1 takes the card, then falls through to close the screen like
                        // back and KEY_NUM2.
                        actions.addSite(saleSiteIds[card], players[0]);
                        updateUnlockedList();
                    case -7:
                    case 50:
                        buildItemLists();
                        phase = 24;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    default:
                        break;
                }
                canContinue = true;
                return;
            case 46:
                switch (keyCode) {
                    case -7:
                    case 50:
                        break;
                    case 49:
                        // A failed removal shows state 52 instead of returning to the menu.
                        if (actions.removeSite(players[0].siteIds[card], players[0])) {
                            updateUnlockedList();
                            break;
                        }
                        phase = 52;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        canContinue = true;
                        return;
                    default:
                        canContinue = true;
                        return;
                }
                buildItemLists();
                phase = 24;
                redrawRequested = true;
                enterPhase(true, 0);
                canContinue = true;
                return;
            case 47:
                switch (keyCode) {
                    case -7:
                        buildItemLists();
                        phase = 24;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    case -5:
                        if (card == 0) {
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
                        }
                        break;
                    case 49:
                        if (card != 0) {
                            // This rebuilds the list of unequipped cards in siteIds order, and
                            // bet indexes into it. Unused slots stay -1, so an index past
                            // the last unequipped card gives card id -1.
                            int freeCount = 0;
                            int cardCount = players[0].siteCount;
                            int[] freeCards = new int[92];
                            for (int slot = 0; slot < 92; slot++) {
                                freeCards[slot] = -1;
                            }
                            // Collect the cards not yet equipped.
                            for (int slot = 0; slot < cardCount; slot++) {
                                if (!sites[players[0].siteIds[slot]].occupied) {
                                    freeCards[freeCount] = players[0].siteIds[slot];
                                    freeCount++;
                                }
                            }
                            byte tileId = players[0].slotIds[card];
                            int cardId = freeCards[this.bet];
                            economy.assignSlot(cardId, tiles[tileId]);
                            mode /= 10;
                            // After placing a card the menu climbs one level. Back at 1220 the
                            // property cursor is kept; anywhere else both cursors restart at 0.
                            if (mode != 1220) {
                                this.bet = 0;
                                card = 0;
                            } else {
                                this.bet = 0;
                            }
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
                        }
                        break;
                    case 50:
                        if (card != 0) {
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
                        }
                        break;
                    default:
                        break;
                }
                canContinue = true;
                return;
            case 48:
                if (keyCode != -5 && keyCode != -6) {
                    break;
                }
                buildItemLists();
                phase = 24;
                this.bet = 0;
                // Closing a stock result also climbs from 130 or 131 back to menu 13, with the
                // cursor on the matching entry.
                if (mode == BUY_SHARES || mode == SELL_SHARES) {
                    card = mode - 130;
                    mode /= 10;
                }
                canContinue = true;
                redrawRequested = true;
                clearTextBuffers(true);
                enterPhase(true, 0);
                return;
            case 49:
                switch (keyCode) {
                    case -7:
                        {
                            int swap = this.bet;
                            this.bet = card;
                            card = swap;
                            canContinue = true;
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
                            break;
                        }
                    case -6:
                    case -5:
                        {
                            // card is the property index here because state 49 is entered
                            // after card and bet are swapped. The back key swaps
                            // them back.
                            byte tileId = players[0].slotIds[card];
                            int cost = 0;
                            int total = 0;
                            for (int good = 0; good < 4; good++) {
                                // Pricing matches the plan editor. Tile 0 gets no write-back in
                                // this loop: its surpluses go through dealer.sell here. Its
                                // shortfalls go through dealer.buy in the loop below, which
                                // recomputes diff from the stock this loop left unchanged.
                                int diff = tiles[tileId].upgrades[good] - levelCounts[good];
                                if (tileId != 0) {
                                    if (diff < 0) {
                                        cost += items[4 + good].unitPrice * diff;
                                    } else if (diff > 0) {
                                        cost += items[4 + good].unitPrice * diff / 10 * 8;
                                    }
                                    tiles[tileId].upgrades[good] = levelCounts[good];
                                    total += levelCounts[good];
                                } else if (diff > 0) {
                                    dealer.sell(diff, items[4 + good]);
                                }
                            }
                            if (tileId == 0) {
                                for (int good = 0; good < 4; good++) {
                                    int diff;
                                    if ((diff = tiles[tileId].upgrades[good] - levelCounts[good]) < 0) {
                                        dealer.buy(-diff, items[4 + good]);
                                    }
                                }
                            } else {
                                // For other tiles the plan replaces the stock directly, and
                                // tiles[tileId].level becomes the sum of the planned goods. A
                                // positive net cost is booked as income; otherwise its negation goes
                                // to expense. Example: cost -40 adds 40 to spendingTotal.
                                tiles[tileId].level = total;
                                players[0].money += cost;
                                if (cost > 0) {
                                    incomeTotal += cost;
                                } else {
                                    spendingTotal -= cost;
                                }
                            }
                            actions.computeValue(players[0]);
                            mode /= 10;
                            this.bet = 0;
                            canContinue = true;
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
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
                        buildItemLists();
                        phase = 24;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    case -5:
                        switch (menuPhase) {
                            case 0:
                                if (!buttonsShown) {
                                    buildItemLists();
                                    phase = 24;
                                    redrawRequested = true;
                                    enterPhase(true, 0);
                                }
                                canContinue = true;
                                return;
                            case 1:
                                buildItemLists();
                                phase = 24;
                                redrawRequested = true;
                                enterPhase(true, 0);
                                canContinue = true;
                                return;
                            default:
                                canContinue = true;
                                return;
                        }
                    case 49:
                        menuPhase = 1;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    case 50:
                        if (buttonsShown) {
                            buildItemLists();
                            phase = 24;
                            redrawRequested = true;
                            enterPhase(true, 0);
                        }
                        break;
                    default:
                        break;
                }
                canContinue = true;
                return;
            case 52:
                switch (keyCode) {
                    case -7:
                    case -5:
                        buildItemLists();
                        phase = 24;
                        canContinue = true;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 53:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -5:
                        if (playing) {
                            phase = 60;
                        } else {
                            phase = 8;
                        }
                        canContinue = true;
                        redrawRequested = true;
                        enterPhase(true, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 54:
                if (canContinue) {
                    return;
                }
                // Without a confirm prompt, any of these keys returns to the main menu. With a
                // prompt, back opens state 56 and confirm only closes the prompt.
                if (!playing) {
                    switch (keyCode) {
                        case -8:
                        case -6:
                        case -5:
                            canContinue = true;
                            phase = 9;
                            pageIndex = 0;
                            enterPhase(true, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                switch (keyCode) {
                    case -8:
                    case -7:
                        canContinue = true;
                        phase = 56;
                        playing = false;
                        enterPhase(true, 0);
                        break;
                    case -6:
                    case -5:
                        canContinue = true;
                        playing = false;
                        enterPhase(true, 0);
                        return;
                    default:
                        break;
                }
                return;
            case 56:
            case 57:
                if (canContinue) {
                    return;
                }
                textPanel.handleSlotKey(keyCode);
                canContinue = true;
                return;
            case 59:
                if (canContinue) {
                    return;
                }
                switch (keyCode) {
                    case -7:
                    case -2:
                        // Back keys continue only when the pending state is 24; confirm always
                        // continues.
                        if (nextPhase != 24) {
                            return;
                        }
                        break;
                    case -5:
                        break;
                    case -4:
                        shownPage++;
                        if (shownPage > pageTotal - 1) {
                            shownPage = pageTotal - 1;
                        }
                        redrawRequested = true;
                        canContinue = true;
                    default:
                        return;
                    case -3:
                        shownPage--;
                        if (shownPage < 0) {
                            shownPage = 0;
                        }
                        redrawRequested = true;
                        canContinue = true;
                        return;
                }
                canContinue = true;
                // Entering state 24 during briefing steps 1 to 4 advances the briefing by one.
                // Entering it at step 0 starts the briefing at 1.
                if (nextPhase == 24 && stage > 0 && stage < 5) {
                    phase = nextPhase;
                    stage++;
                    enterPhase(true, 0);
                    redrawRequested = true;
                    return;
                }
                phase = nextPhase;
                if (phase == 24 && stage == 0) {
                    stage++;
                }
                // At briefing step 5 a 126 by 43 box is centred horizontally and placed below
                // centre by 19 plus a quarter of the height beyond 114. Example: bottomY 208
                // puts its top at centerY + 19 + 23.
                if (stage == 5) {
                    levelValues[0] = centerX - 63;
                    levelValues[1] = centerY + 19 + (bottomY - 114) / 4;
                    levelValues[2] = 126;
                    levelValues[3] = 43;
                }
                enterPhase(true, 0);
                return;
            case 60:
                if (canContinue) {
                    return;
                }
                textPanel.decrementIndex(keyCode, 4, false);
                textPanel.incrementIndex(keyCode, 4, false);
                switch (keyCode) {
                    case -6:
                    case -5:
                        // Pause entry 0 resumes play. Entries 1 to 4 call the same actions that
                        // keys -1 to -4 call directly in state 8.
                        switch (pageIndex) {
                            case 0:
                                playing = false;
                                phase = 8;
                                break;
                            case 1:
                                textPanel.openRanking();
                                break;
                            case 2:
                                textPanel.enterShop();
                                break;
                            case 3:
                                textPanel.openReport();
                                break;
                            case 4:
                                textPanel.openStatus();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                canContinue = true;
                return;
            case 61:
                textPanel.handlePageKey(keyCode);
                return;
            case 62:
                // Keys are dropped while redrawRequested is still set from the previous one.
                if (!redrawRequested) {
                    textPanel.handleCancelKey(keyCode);
                    redrawRequested = true;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (phase) {
            // Only state 8 tracks held keys, and releasing any key clears both held flags.
            case 8:
                active = false;
                roundEnded = false;
                break;
            default:
                break;
        }
    }

    // Opens a .mgd resource archive and returns its number of entries.
    private int resourceLength(String resourceName) {
        // The path is the name with a leading slash and a .mgd suffix. Example: "map" opens
        // "/map.mgd".
        return painter.loadArchive(new StringBuffer("/").append(resourceName).append(".mgd").toString());
    }

    public final void loadResource(String resourceName, int offset) {
        int count = resourceLength(resourceName);
        // Entries fill painter.images from offset onward, so that array needs offset + count
        // slots. painter.release runs only after every image is created.
        for (int i = 0; i < count; i++) {
            painter.images[offset + i] = painter.createImage(i);
        }
        painter.release();
    }

    public final byte[] loadBytes(int index) {
        // This returns the first line of the parsed row as one byte array.
        painter.parseRow(index, 0);
        return painter.readLine(0);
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
     * Drops the cached resource byte tables.
     */
    public final void clearCaches() {
        // Only these tables are dropped. digitImages, bgFrames, countSuffixes, helpLines and
        // rankSuffixes are cleared by the screens that use them.
        headerBytes = null;
        textBytes = null;
        labels = null;
        pageLines = null;
        confirmButtons = null;
        stageFrames = null;
        costImages = null;
        helpFrames = null;
        endingFrames = null;
    }

    /**
     * Queues a sound for flushRequest to play. Nothing is queued while soundOption is 0, or when a looping
     * request repeats the last requested sound.
     */
    public final void requestSound(int soundId, boolean loop) {
        if (soundOption == 0) {
            return;
        }
        if (currentSound == soundId && loop) {
            return;
        }
        // Only one request is held at a time; a later call before flushRequest replaces an earlier
        // one.
        requestPending = true;
        requestedSound = soundId;
        bgmPlaying = loop;
        currentSound = soundId;
    }

    /** Stops the sound and forgets the last requested sound. */
    public final void stopSound() {
        bgmPlaying = false;
        // Clearing currentSound lets the next looping request for the same id past the repeat
        // check.
        currentSound = -1;
        soundPlayer.stop();
    }

    /** Plays the queued sound, if there is one. */
    private void flushRequest() {
        if (!requestPending) return;
        soundPlayer.play(requestedSound, bgmPlaying);
        // The pending flag is cleared after playing, so each request plays at most once.
        requestPending = false;
    }}
