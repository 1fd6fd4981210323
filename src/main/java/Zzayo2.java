/*
 * Creates the GameState and its thread only on the first startApp, so a resume reuses the running
 * game; destroyApp stops its sound, and back ends through it.
 */
import javax.microedition.midlet.MIDlet;

public final class Zzayo2 extends MIDlet {
    public GameState game;

    public final void startApp() {
        if (game == null) {
            game = new GameState(this);
            game.gameThread = new Thread(game);
            game.gameThread.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stopSound();
        }
    }

    public final void back() {
        destroyApp(false);
        notifyDestroyed();
    }
}
