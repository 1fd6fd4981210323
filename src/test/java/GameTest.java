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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    static Zzayo2 midlet;
    static GameState g;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--propertiesjad", "target/game.jad", "Zzayo2"});
        for (int i = 0; i < 100 && (midlet == null || midlet.game == null); i++) {
            Thread.sleep(50);
            midlet = (Zzayo2) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        g = midlet.game;
    }

    static void key(int code) throws InterruptedException {
        Thread.sleep(150);
        g.keyPressed(code);
        g.keyReleased(code);
        Thread.sleep(150);
    }

    static void until(int phase) throws InterruptedException {
        for (int i = 0; i < 400 && g.phase != phase; i++) {
            Thread.sleep(25);
        }
        assertEquals(phase, g.phase);
    }

    @Test
    public void t01_startUpAndSoundQuestion() throws Exception {
        until(3);
        key(RIGHT);
        key(FIRE);
        until(5);
        assertTrue(g.loadOption());
    }

    @Test
    public void t02_newGameThroughStoryAndLoading() throws Exception {
        key('5');
        until(6);
        key(FIRE);
        until(7);
        key(FIRE);
        until(25);
        key(LSK);
        until(28);
        key(RSK);
        until(4);
        until(8);
        assertNotNull(g.players[0]);
        assertNotNull(g.tiles[60]);
    }

    @Test
    public void t03_playScreenKeys() throws Exception {
        int held = g.clock.available;
        key('1');
        boolean out = false;
        for (int i = 0; i < 40 && !out; i++) {
            Thread.sleep(25);
            out = g.bosses[0].state != 1 || g.bosses[0].targetX != g.bosses[0].x;
        }
        key('0');
        key('7');
        for (int i = 0; i < 200 && g.clock.available == held; i++) {
            Thread.sleep(50);
        }
        assertTrue(g.clock.available != held);
        assertEquals(8, g.phase);
    }

    @Test
    public void t04_saveToSlotOne() throws Exception {
        key(LSK);
        until(9);
        key(DOWN);
        key(FIRE);
        until(56);
        key(FIRE);
        until(54);
        for (int i = 0; i < 100 && !g.loadGame(0); i++) {
            Thread.sleep(25);
        }
        assertTrue(g.loadGame(0));
        key(FIRE);
        until(9);
    }

    @Test
    public void t05_resumeAndCommandMenu() throws Exception {
        key(UP);
        key(FIRE);
        until(8);
        key(RSK);
        until(60);
        key(DOWN);
        key(FIRE);
        until(42);
        key(RSK);
        until(60);
        key(UP);
        key(FIRE);
        until(8);
    }

    @Test
    public void t06_reportAndStatus() throws Exception {
        key(LEFT);
        until(53);
        key(FIRE);
        until(8);
        key(RIGHT);
        until(23);
        key(RSK);
        until(8);
    }

    @Test
    public void t07_managementBuyAndSellGoods() throws Exception {
        key(DOWN);
        until(59);
        key(FIRE);
        until(24);
        for (int i = 0; i < 12 && g.stage < 4; i++) {
            key(FIRE);
        }
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(100, g.mode);
        key(DOWN);
        int money = g.players[0].money;
        key(FIRE);
        until(43);
        key(FIRE);
        key('1');
        until(48);
        assertTrue(g.players[0].money < money);
        assertEquals(1, g.items[1].stock);
        key(FIRE);
        key(RSK);
        key(DOWN);
        key(FIRE);
        assertEquals(101, g.mode);
        money = g.players[0].money;
        key(FIRE);
        until(44);
        key(FIRE);
        key('1');
        until(48);
        assertTrue(g.players[0].money > money);
        assertEquals(0, g.items[1].stock);
        key(FIRE);
        for (int i = 0; i < 12 && g.phase != 8; i++) {
            key(RSK);
        }
        until(8);
    }

    @Test
    public void t08_backToMainMenuAndContinue() throws Exception {
        for (int i = 0; i < 10 && g.phase != 8; i++) {
            key(RSK);
        }
        until(8);
        key(LSK);
        until(9);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        key(FIRE);
        until(6);
        int year = g.saveSlots[0] == null ? 0 : g.saveSlots[0].year;
        key(FIRE);
        until(7);
        key(DOWN);
        key(FIRE);
        until(57);
        key(FIRE);
        until(4);
        until(8);
        assertNotNull(g.players[0]);
        assertEquals(2010, g.currentSave.year);
    }

    @Test
    public void t09_gameOverEndsInTheMainMenu() throws Exception {
        g.players[0].money = -1;
        until(61);
        key(LSK);
        until(6);
        assertEquals(null, g.players[0]);
    }

    @Test
    public void t10_optionsKeptAfterRestart() throws Exception {
        key(DOWN);
        key(FIRE);
        until(37);
        int speed = g.maxFps;
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        until(6);
        assertEquals((speed + 1) % 3, g.maxFps);
        GameState restarted = new GameState(midlet);
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(g);
        assertEquals(g.maxFps, restarted.maxFps);
    }

    @Test
    public void t11_helpPages() throws Exception {
        key(DOWN);
        key(FIRE);
        until(28);
        key(FIRE);
        until(30);
        key(FIRE);
        until(32);
        key(RIGHT);
        key(RSK);
        until(30);
        key(RSK);
        until(28);
        key(RSK);
        until(6);
    }

    @Test
    public void t12_aboutShowsTheVersion() throws Exception {
        key(DOWN);
        key(FIRE);
        until(38);
        String about = new String(g.textBytes);
        assertTrue(about, about.indexOf(midlet.getAppProperty("MIDlet-Version")) >= 0);
        key(RSK);
        until(6);
    }

    @Test
    public void t13_moreGamesReturnsToTheMenu() throws Exception {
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
        key(FIRE);
        until(62);
        key(RSK);
        until(6);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        until(62);
        key(FIRE);
        for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(25);
        }
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
