/*
 * Drives the game through key codes and direct calls on its objects, checking phase numbers and
 * model fields after each step. key posts each press to the display's event thread between two
 * pauses. go and backToPlay press until a phase shows, and until only waits. All tests share the
 * static midlet and g, so any state a test changes and does not put back carries into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the jobs through the GameState that Zzayo2 starts in MicroEmulator without a window, one
 * test a job, in order: each test starts where the one before it left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Negative codes stand for the d-pad, fire and the left and right soft keys; digits and '#'
     * are passed as their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    static Zzayo2 midlet;
    static GameState g;

    @BeforeClass
    public static void start() throws Exception {
        // Runs Zzayo2 from target/game.jad with no window; the loop below then looks up the MIDlet
        // and its GameState.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--propertiesjad", "target/game.jad", "Zzayo2"});
        // Polls up to 100 times, 50 ms apart (about 5 s), until both the MIDlet and the GameState
        // its startApp creates exist.
        for (int i = 0; i < 100 && (midlet == null || midlet.game == null); i++) {
            Thread.sleep(50);
            midlet = (Zzayo2) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        g = midlet.game;
    }

    // Keys go through the event thread, as the phone's keys do, so they never cross a paint.
    static void key(final int code) throws InterruptedException {
        // callSerially only queues the press and returns, so the pause after it lets the press and
        // the next paints run before the caller checks state.
        Thread.sleep(150);
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                // Press and release together, one tap, so no key stays held across frames.
                g.keyPressed(code);
                g.keyReleased(code);
            }
        });
        Thread.sleep(150);
    }

    /**
     * At most 10 presses, stopping as soon as the phase shows, so a screen that needs several
     * presses works, and one already there takes none.
     */
    static void go(int code, int phase) throws InterruptedException {
        for (int i = 0; i < 10 && g.phase != phase; i++) {
            key(code);
        }
        assertEquals(phase, g.phase);
    }

    static void backToPlay() throws InterruptedException {
        // Up to 12 right-soft-key presses, then up to 10 s of waiting for phase 8, which also
        // covers screens that go back on their own.
        for (int i = 0; i < 12 && g.phase != 8; i++) {
            key(RSK);
        }
        until(8);
    }

    static void until(int phase) throws InterruptedException {
        // 400 checks 25 ms apart: up to about 10 s without pressing anything.
        for (int i = 0; i < 400 && g.phase != phase; i++) {
            Thread.sleep(25);
        }
        assertEquals(phase, g.phase);
    }

    @Test
    public void t01_startUpAndSoundQuestion() throws Exception {
        // Phase 3 must come up by itself after start; RIGHT then FIRE answer it and reach phase 5.
        until(3);
        key(RIGHT);
        go(FIRE, 5);
        assertTrue(g.loadOption());
    }

    @Test
    public void t02_newGameThroughStoryAndLoading() throws Exception {
        go('5', 6);
        go(FIRE, 7);
        go(FIRE, 25);
        go(LSK, 28);
        go(RSK, 4);
        // After phase 4 the game reaches phase 8 without keys; a new game fills players and all 61
        // tiles, tiles[60] being the last.
        until(8);
        assertNotNull(g.players[0]);
        assertNotNull(g.tiles[60]);
    }

    @Test
    public void t03_playScreenKeys() throws Exception {
        // The storage's raw units before the errand, so the worker's return shows as a change.
        int held = g.storage.available;
        // '1' sends the worker at post 0 out, the posts being laid out like keys 1 to 6.
        key('1');
        boolean out = false;
        // Waits up to 40 × 25 ms for post 0 to leave state 1 or to start walking (targetX away
        // from x).
        for (int i = 0; i < 40 && !out; i++) {
            Thread.sleep(25);
            out = g.spots[0].state != 1 || g.spots[0].targetX != g.spots[0].x;
        }
        key('0');
        key('7');
        // A trip is 2 × walkFrames + 48 frames (Validator.tripLength), so up to 200 × 50 ms = 10 s
        // is allowed for the three boxes to reach the storage.
        for (int i = 0; i < 200 && g.storage.available == held; i++) {
            Thread.sleep(50);
        }
        assertTrue(g.storage.available != held);
        assertEquals(8, g.phase);
    }

    @Test
    public void t04_saveToEachSlotAndOverwrite() throws Exception {
        go(LSK, 9);
        key(DOWN);
        go(FIRE, 56);
        go(FIRE, 54);
        // With no DOWN in phase 56 the save goes to slot 0; hasSave(0) is polled for up to 2.5 s.
        for (int i = 0; i < 100 && !g.hasSave(0); i++) {
            Thread.sleep(25);
        }
        assertTrue(g.hasSave(0));
        go(FIRE, 9);
        // Day 17 marks the second save, so the overwrite of slot 0 can be told from the first one.
        g.currentSave.day = 17;
        // DOWN is pressed only while pageIndex is 0, so the cursor ends on the same row either
        // way.
        if (g.pageIndex == 0) {
            key(DOWN);
        }
        go(FIRE, 56);
        go(FIRE, 54);
        // Unlike the first save, this one lands only after one more FIRE in phase 54.
        assertTrue(g.playing);
        key(FIRE);
        for (int i = 0; i < 100 && g.saveSlots[0].day != 17; i++) {
            Thread.sleep(25);
        }
        assertEquals(17, g.saveSlots[0].day);
        go(FIRE, 9);
        // Slots 1 and 2 get days 21 and 22; slot i is reached by i presses of DOWN in phase 56.
        // t08 later loads slot 2 and checks day 22.
        for (int slot = 1; slot < 3; slot++) {
            g.currentSave.day = 20 + slot;
            if (g.pageIndex == 0) {
                key(DOWN);
            }
            go(FIRE, 56);
            for (int i = 0; i < slot; i++) {
                key(DOWN);
            }
            go(FIRE, 54);
            for (int i = 0; i < 100 && !g.hasSave(slot); i++) {
                Thread.sleep(25);
            }
            assertEquals(20 + slot, g.saveSlots[slot].day);
            go(FIRE, 9);
        }
    }

    @Test
    public void t05_resumeHideShowAndCommandMenu() throws Exception {
        key(UP);
        go(FIRE, 8);
        // After the hide and show the game must come back in phase 9, not in play.
        g.hideNotify();
        g.showNotify();
        until(9);
        go(FIRE, 8);
        go(RSK, 60);
        key(DOWN);
        // Every company's money and slot count are zeroed so that canContinue goes false in phase
        // 42, then the old values are put back so later tests see the same economy.
        int[] money = new int[10], slots = new int[10];
        for (int i = 0; i < 10; i++) {
            money[i] = g.players[i].money;
            slots[i] = g.players[i].slotCount;
            g.players[i].money = g.players[i].slotCount = 0;
        }
        go(FIRE, 42);
        key(DOWN);
        assertTrue(!g.canContinue);
        for (int i = 0; i < 10; i++) {
            g.players[i].money = money[i];
            g.players[i].slotCount = slots[i];
        }
        go(RSK, 60);
        key(UP);
        go(FIRE, 8);
    }

    @Test
    public void t06_reportAndStatus() throws Exception {
        // LEFT from play opens phase 53 and RIGHT phase 23; each is left with FIRE or RSK.
        go(LEFT, 53);
        go(FIRE, 8);
        go(RIGHT, 23);
        go(RSK, 8);
    }

    @Test
    public void t07_managementBuyAndSellGoods() throws Exception {
        go(DOWN, 59);
        go(FIRE, 24);
        // FIRE until stage reaches 4, at most 12 presses, then three more to reach mode 100.
        for (int i = 0; i < 12 && g.stage < 4; i++) {
            key(FIRE);
        }
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(100, g.mode);
        key(DOWN);
        int money = g.players[0].money;
        // FIRE to phase 43 and '1' to phase 48 buy one of item 1, so money drops and its stock is
        // 1, the most any item but 11 can hold.
        go(FIRE, 43);
        key(FIRE);
        go('1', 48);
        assertTrue(g.players[0].money < money);
        assertEquals(1, g.items[1].stock);
        key(FIRE);
        key(RSK);
        key(DOWN);
        key(FIRE);
        assertEquals(101, g.mode);
        money = g.players[0].money;
        // Selling it back pays 80% (RequirementChecker.sell), so money rises and the stock returns
        // to 0.
        go(FIRE, 44);
        key(FIRE);
        go('1', 48);
        assertTrue(g.players[0].money > money);
        assertEquals(0, g.items[1].stock);
        key(FIRE);
        backToPlay();
    }

    /**
     * Goes back to phase 24 mode 1 (FIRE from modes 0 and 2, RSK otherwise), moves card to row 0
     * with UP, then down row times and presses FIRE.
     */
    static void menuRow(int row) throws Exception {
        for (int i = 0; i < 8 && !(g.phase == 24 && g.mode == 1); i++) {
            key(g.mode == 0 || g.mode == 2 ? FIRE : RSK);
        }
        for (int i = 0; i < 8 && g.card != 0; i++) {
            key(UP);
        }
        for (int i = 0; i < row; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void t07b_managementCardsAndStockLots() throws Exception {
        until(8);
        go(DOWN, 24);
        menuRow(1);
        key(FIRE);
        assertEquals(110, g.mode);
        // Phase 45 then '1' buys a site, after which player 0 holds exactly one.
        go(FIRE, 45);
        go('1', 24);
        assertEquals(1, g.players[0].siteCount);
        menuRow(3);
        key(FIRE);
        assertEquals(130, g.mode);
        // UP picks the buy row of mode 130; one lot costs money and raises shares.rate by exactly
        // one point.
        key(UP);
        int money = g.players[0].money;
        int shares = g.shares.rate;
        go(FIRE, 48);
        assertTrue(g.players[0].money < money && g.shares.rate == shares + 1);
        key(FIRE);
        // RSK until mode 13, then DOWN and FIRE to mode 131; selling the same lot brings rate back
        // to where it started.
        for (int i = 0; i < 8 && g.mode != 13; i++) {
            key(RSK);
        }
        key(DOWN);
        key(FIRE);
        assertEquals(131, g.mode);
        key(UP);
        go(FIRE, 48);
        assertEquals(shares, g.shares.rate);
        key(FIRE);
        backToPlay();
    }

    @Test
    public void t07c_buyATileFromTheMap() throws Exception {
        go(DOWN, 24);
        menuRow(2);
        key(FIRE);
        assertEquals(120, g.mode);
        int t = g.card;
        // Steps RIGHT through at most 61 tiles until the cursor has moved and stands on a tile
        // with owner -1.
        for (int i = 0; i < 61 && (t == g.card || g.tiles[g.card].owner != -1); i++) {
            key(RIGHT);
        }
        int tile = g.card;
        assertEquals(g.tiles[32].price, g.tiles[33].price);
        key(FIRE);
        assertEquals(1200, g.mode);
        // Money is set to price + 5000, so the purchase must leave exactly 5000: the whole price
        // is charged and nothing more.
        g.players[0].money = g.tiles[tile].price + 5000;
        // '#' from mode 1200 opens phase 50 and '1' confirms; the new owner is polled for up to 1
        // s.
        go('#', 50);
        key('1');
        for (int i = 0; i < 40 && g.tiles[tile].owner != 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, g.tiles[tile].owner);
        assertEquals(5000, g.players[0].money);
        go(FIRE, 24);
        backToPlay();
    }

    @Test
    public void t08_backToMainMenuAndContinueFromSlotThree() throws Exception {
        // Up to 10 RSK presses to leave whatever screen t07c ended on.
        for (int i = 0; i < 10 && g.phase != 8; i++) {
            key(RSK);
        }
        until(8);
        go(LSK, 9);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        go(FIRE, 6);
        go(FIRE, 7);
        key(DOWN);
        // Two DOWNs in phase 57 pick the third save slot, index 2, which t04 saved with day 22 (20
        // + 2).
        go(FIRE, 57);
        key(DOWN);
        key(DOWN);
        go(FIRE, 4);
        until(8);
        assertNotNull(g.players[0]);
        assertEquals(2010, g.currentSave.year);
        assertEquals(22, g.currentSave.day);
    }

    @Test
    public void t08a_pauseForTheRules() throws Exception {
        // From here t08b to t08i call game objects directly while the game waits in phase 9;
        // t08i's last step goes back to 8.
        for (int i = 0; i < 20 && g.phase == 8; i++) {
            key(LSK);
        }
        until(9);
    }

    @Test
    public void t08b_tileTradeRules() throws Exception {
        PlayerState p = g.players[0];
        // Starts at tile 1, as tile 0 is the HQ, and takes the first tile with owner -1.
        int t = 1;
        while (g.tiles[t].owner != -1) {
            t++;
        }
        Slot tile = g.tiles[t];
        int count = p.slotCount;
        // One short of the price: neither owner nor slotCount may change.
        p.money = tile.price - 1;
        g.actions.buySlot(t, p);
        assertEquals(-1, tile.owner);
        assertEquals(count, p.slotCount);
        // price + 1000 must leave exactly 1000 and put t into slotIds at the old count, the first
        // free entry.
        p.money = tile.price + 1000;
        g.actions.buySlot(t, p);
        assertEquals(0, tile.owner);
        assertEquals(1000, p.money);
        assertEquals(t, p.slotIds[count]);
        // Two units of grade 1 (item 5) are valued at the item's price, so totalPower comes to
        // price + 2 × unitPrice.
        tile.upgrades[1] = 2;
        assertEquals(tile.price + 2 * g.items[5].unitPrice, g.economy.totalPower(tile));
        g.actions.sellSlot(t, p);
        // The tile pays price * 8 / 10, multiplied first, but each unit unitPrice / 10 * 8: at 25
        // that is 20 for the tile and 16 per unit. The units go with the tile and its slotIds
        // entry returns to -1.
        assertEquals(1000 + tile.price * 8 / 10 + 2 * (g.items[5].unitPrice / 10 * 8), p.money);
        assertEquals(-1, tile.owner);
        assertEquals(0, tile.upgrades[1]);
        assertEquals(count, p.slotCount);
        assertEquals(-1, p.slotIds[count]);
    }

    @Test
    public void t08c_siteReleaseRules() throws Exception {
        PlayerState p = g.players[0];
        int s = 0;
        // First site for sale, owner 100.
        while (g.sites[s].owner != 100) {
            s++;
        }
        CardType site = g.sites[s];
        g.actions.addSite(s, p);
        assertEquals(0, site.owner);
        // With heldTurns 0, releasing is expected to cost 3 × upkeep and to need more than that:
        // exactly 3 × upkeep is refused, one more is accepted and leaves 1.
        site.heldTurns = 0;
        p.money = site.upkeep * 3;
        assertTrue(!g.actions.removeSite(s, p));
        p.money = site.upkeep * 3 + 1;
        assertTrue(g.actions.removeSite(s, p));
        assertEquals(1, p.money);
        assertEquals(100, site.owner);
        g.actions.addSite(s, p);
        // After 6 held turns the release is free, so money stays 1.
        site.heldTurns = 6;
        assertTrue(g.actions.removeSite(s, p));
        assertEquals(1, p.money);
    }

    @Test
    public void t08d_incomeFollowsTheMarketQuality() throws Exception {
        Slot tile = g.tiles[1];
        int site = tile.siteIndex;
        // Without a site (siteIndex -1) a slot earns 0.
        tile.siteIndex = -1;
        assertEquals(0, g.economy.evaluateSlot(tile));
        tile.siteIndex = 0;
        // Four grade-3 units on site 0 with bars[0].limit at 50, 60 and 70: the first rise costs
        // at most 30% of the income, the two together at least 40%.
        tile.upgrades = new int[] {0, 0, 0, 4};
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            g.bars[0].limit = 50 + 10 * i;
            values[i] = g.economy.evaluateSlot(tile);
        }
        assertTrue(values[0] > 0);
        assertTrue(values[1] < values[0] && values[1] >= values[0] * 7 / 10);
        assertTrue(values[2] < values[1] && values[2] <= values[0] * 6 / 10);
        // A limit of 10 is expected to be lifted back to 50 by evaluateSlot.
        g.bars[0].limit = 10;
        g.economy.evaluateSlot(tile);
        assertEquals(50, g.bars[0].limit);
        tile.siteIndex = site;
    }

    @Test
    public void t08e_marketsByYear() throws Exception {
        LevelParams m = new LevelParams();
        // Each year is paired by index with its required quality, which only rises; demand always
        // comes in steps of 10.
        int[] years = {2010, 2011, 2013, 2014, 2021};
        int[] limits = {50, 65, 75, 85, 95};
        for (int i = 0; i < years.length; i++) {
            g.paramCalculator.computeParams(g, 1, years[i], 7, false, m);
            assertEquals(limits[i], m.limit);
            assertEquals(0, m.demand % 10);
        }
        LevelParams n = new LevelParams();
        // The buyer at index 2, with the flag set, is expected 155 left of buyer 1 in x and 35
        // greater in y.
        g.paramCalculator.computeParams(g, 2, 2015, 7, true, n);
        assertEquals(155, m.posX - n.posX);
        assertEquals(35, n.posY - m.posY);
    }

    @Test
    public void t08f_workersNeedStoredGoods() throws Exception {
        EnemyTable store = g.storage;
        store.reset(true);
        // Emptying leaves 0 units at level 0, so percent is 0 and 50% fails. Then 270 units at 80
        // and 270 at 50 average (80 × 270 + 50 × 270) / 540 = 65 over 540 units, six boxes: enough
        // for 60%, not for 70%.
        store.consume(store.available);
        assertTrue(!store.canAfford(50, 6));
        store.gain(80, 3 * 90);
        store.gain(50, 3 * 90);
        assertEquals(65, store.percent());
        assertEquals(6, store.boxCount());
        assertTrue(store.canAfford(60, 6) && !store.canAfford(70, 6));
        g.turn.initTurn(g);
        // With rank 3 and six boxes at 65%, startTurn(0) must succeed exactly when post 0 is
        // available; once the boxes are consumed it must refuse.
        g.spots[0].rank = 3;
        assertTrue(g.turn.startTurn(0) == Validator.isAvailable(g.spots[0]));
        store.consume(6 * 90);
        g.turn.initTurn(g);
        assertTrue(!g.turn.startTurn(0));
    }

    @Test
    public void t08g_unitsTakeConveyorItems() throws Exception {
        Card unit = new Card();
        Bullet item = new Bullet();
        // A new Card is not active, so the first evaluate gives 0 wherever the item is.
        item.unlocked = true;
        unit.x = 100;
        unit.triggerX = 114;
        item.x = 50;
        assertEquals(0, Controller.evaluate(item, 80, unit));
        // settle builds the unit at level 0 with capacity 200. x 50 is still out of reach: the
        // window runs from 100 - (114 - 100) = 86 to 114.
        Controller.settle(unit);
        assertEquals(0, Controller.evaluate(item, 80, unit));
        item.x = 110;
        // At 110 the gain is 5 + 2 × 0 + streak 0 = 5 at quality 80 (400 points), then 5 + 1 = 6
        // at 60 (360 points): 11 goods of quality 760 / 11 = 69.
        assertEquals(5, Controller.evaluate(item, 80, unit));
        assertEquals(6, Controller.evaluate(item, 60, unit));
        assertEquals(11, Controller.goods(unit));
        assertEquals((5 * 80 + 6 * 60) / 11, Controller.quality(unit));
        // Selling all 11 takes 760 × 11 / 11 points along, emptying the unit.
        g.unitController.buy(11, unit);
        assertEquals(0, Controller.goods(unit));
    }

    @Test
    public void t08h_goodsNeedMoney() throws Exception {
        Item good = g.items[1];
        // One short of the price is refused, the exact price accepted; item 1 is not held, so it
        // cannot be sold.
        g.players[0].money = good.unitPrice - 1;
        assertTrue(!g.dealer.canBuy(1, good));
        g.players[0].money = good.unitPrice;
        assertTrue(g.dealer.canBuy(1, good));
        assertTrue(!g.dealer.canSell(1, good));
    }

    @Test
    public void t08i_saveRoundTrip() throws Exception {
        g.players[0].money = 123456;
        g.currentSave.month = 5;
        g.tiles[3].upgrades[2] = 7;
        // Saves marked values, spoils them in memory and loads them back; the later write-open of
        // the existing store must keep the record, as the last load still finds 123456.
        RecordSaveStore out = new RecordSaveStore(g);
        assertTrue(out.openStore("Zzayo2", true));
        out.saveState();
        assertTrue(out.closeStore());
        g.players[0].money = 1;
        g.currentSave.month = 1;
        g.tiles[3].upgrades[2] = 0;
        RecordSaveStore in = new RecordSaveStore(g);
        assertTrue(in.openStore("Zzayo2", false));
        in.loadState();
        assertEquals(123456, g.players[0].money);
        assertEquals(5, g.currentSave.month);
        assertEquals(7, g.tiles[3].upgrades[2]);
        assertTrue(in.closeStore());
        assertTrue(new RecordSaveStore(g).openStore("Zzayo2", true));
        g.players[0].money = 1;
        assertTrue(in.openStore("Zzayo2", false));
        in.loadState();
        assertEquals(123456, g.players[0].money);
        // FIRE takes the game from phase 9 back to play for t08j.
        go(FIRE, 8);
    }

    @Test
    public void t08j_monthEndTradeRound() throws Exception {
        int month = g.currentSave.month;
        boolean[] seen = new boolean[64];
        // Day 30, hour 20 lets the month turn within the loop below.
        g.currentSave.day = 30;
        g.currentSave.hour = 20;
        for (int i = 0; i < 80 && (g.phase != 8 || g.currentSave.month == month); i++) {
            seen[g.phase] = true;
            if (g.phase != 8 && g.phase != 17) {
                // Phases 8 and 17 advance without keys; phase 15 gets '1' and FIRE by turns, every
                // other phase FIRE. Each phase seen is recorded, and 14 to 18 must all appear.
                key(g.phase == 15 && i % 2 == 0 ? '1' : FIRE);
            } else {
                Thread.sleep(150);
            }
        }
        assertTrue(seen[14] && seen[15] && seen[16] && seen[17] && seen[18]);
        // month % 12 + 1 wraps December to January: 12 % 12 + 1 = 1.
        assertEquals(month % 12 + 1, g.currentSave.month);
        until(8);
    }

    @Test
    public void t08k_explorationFindsASite() throws Exception {
        // An exploration ending this month with a find; on the next day phase 13 opens with the
        // site in diceValue, still owner 101 until '1' gives it to player 0.
        g.exploreEnd.year = g.currentSave.year;
        g.exploreEnd.month = g.currentSave.month;
        g.exploring = true;
        g.bonusFound = true;
        g.currentSave.day = 19;
        g.currentSave.hour = 20;
        until(13);
        int site = g.diceValue;
        assertEquals(101, g.sites[site].owner);
        go('1', 8);
        assertEquals(0, g.sites[site].owner);
    }

    @Test
    public void t08l_helpAndOptionsFromTheGame() throws Exception {
        for (int i = 0; i < 20 && g.phase == 8; i++) {
            key(LSK);
        }
        until(9);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        go(FIRE, 37);
        go(FIRE, 9);
        key(UP);
        go(FIRE, 28);
        go(RSK, 9);
        for (int i = 0; i < 3; i++) {
            key(UP);
        }
        go(FIRE, 8);
        // Text 0 is expected to be as long as "Rating", six bytes.
        assertEquals("Rating".length(), g.loadBytes(0).length);
        BitmapFont font = new BitmapFont(g);
        font.initRows(176, 220, 1, 0);
        font.allocRow(0, 8, 2);
        // Row 0 is filled by hand and rowLengths set to its 8 bytes, so parseRow reads only them;
        // it is expected to yield 2.
        font.rows[0] = "<7 +3 +4".getBytes();
        font.rowLengths[0] = 8;
        assertEquals(2, font.parseRow(7, 0));
    }

    @Test
    public void t08m_halfYearInvesting() throws Exception {
        // Ten million so the investment cannot fail for money; month 7, day 0, hour 20 brings the
        // July investment in phase 10.
        g.players[0].money = 10000000;
        g.currentSave.month = 7;
        g.currentSave.day = 0;
        g.currentSave.hour = 20;
        until(10);
        for (int i = 0; i < 6 && g.drawIndex != 2; i++) {
            key(FIRE);
        }
        int level = g.units[1].level;
        // Level 7 is the top (settle stops there); with it set, headerBytes after DOWN must hold
        // text 89. The old level is put back at once.
        g.units[1].level = 7;
        key(DOWN);
        assertEquals(new String(g.loadBytes(89)), new String(g.headerBytes));
        g.units[1].level = level;
        key(UP);
        // RIGHT twice, FIRE and '1' commit an investment and return to play; money must have
        // dropped.
        key(RIGHT);
        key(RIGHT);
        key(FIRE);
        go('1', 8);
        assertTrue(g.players[0].money < 10000000);
    }

    static void event(int day, int phase) throws Exception {
        // Day - 1 at hour 20 lets the clock roll into the given day, where the event's phase must
        // appear; FIRE then dismisses it, up to 10 presses.
        g.currentSave.day = day - 1;
        g.currentSave.hour = 20;
        until(phase);
        for (int i = 0; i < 10 && g.phase != 8; i++) {
            key(FIRE);
        }
        until(8);
    }

    @Test
    public void t08n_monthlyEvents() throws Exception {
        // trend 6 leads to the day-5 event in phase 40, year 2014 with selection[0] on this month
        // to the day-10 one in phase 12, and lastSelection[0] on this month to the day-25 one in
        // phase 41.
        g.bars[0].trend = 6;
        event(5, 40);
        g.currentSave.year = 2014;
        g.selection[0] = g.currentSave.month;
        event(10, 12);
        g.lastSelection[0] = g.currentSave.month;
        event(25, 41);
    }

    @Test
    public void t09_gameOverEndsInTheMainMenu() throws Exception {
        // Negative money must end the game in phase 61; LSK returns to phase 6 and clears
        // players[0].
        g.players[0].money = -1;
        until(61);
        go(LSK, 6);
        assertEquals(null, g.players[0]);
    }

    @Test
    public void t10_optionsKeptAfterRestart() throws Exception {
        key(DOWN);
        go(FIRE, 37);
        // DOWN then RIGHT in phase 37 step maxFps through 0, 1, 2 and round: from 2, (2 + 1) % 3 =
        // 0.
        int speed = g.maxFps;
        key(DOWN);
        key(RIGHT);
        go(FIRE, 6);
        assertEquals((speed + 1) % 3, g.maxFps);
        // A second GameState must read back the kept option; setCurrent puts g back on the display
        // so the later tests still drive it.
        GameState restarted = new GameState(midlet);
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(g);
        assertEquals(g.maxFps, restarted.maxFps);
    }

    @Test
    public void t11_helpPages() throws Exception {
        key(DOWN);
        go(FIRE, 28);
        // FIRE goes through phases 28, 30 and 32; each RSK backs out one level.
        go(FIRE, 30);
        go(FIRE, 32);
        key(RIGHT);
        go(RSK, 30);
        go(RSK, 28);
        go(RSK, 6);
    }

    @Test
    public void t12_aboutShowsTheVersion() throws Exception {
        key(DOWN);
        go(FIRE, 38);
        String about = new String(g.textBytes);
        // On failure the about text itself is shown as the message.
        assertTrue(about, about.indexOf(midlet.getAppProperty("MIDlet-Version")) >= 0);
        go(RSK, 6);
    }

    @Test
    public void t13_moreGamesReturnsToTheMenu() throws Exception {
        // canOpenLink lets FIRE open phase 39; the press is made directly on this thread so the
        // phase is checked before the game goes on to 6.
        g.canOpenLink = true;
        key(DOWN);
        Thread.sleep(150);
        g.keyPressed(FIRE);
        assertEquals(39, g.phase);
        until(6);
        g.canOpenLink = false;
    }

    @Test
    public void t14_quitFromTheMenu() throws Exception {
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        // The first phase 62 is left with RSK; the second time FIRE confirms, and the MIDlet's
        // going away is polled for up to 2.5 s.
        go(FIRE, 62);
        go(RSK, 6);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        go(FIRE, 62);
        key(FIRE);
        for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(25);
        }
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
