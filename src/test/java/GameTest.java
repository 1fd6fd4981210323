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
}
