import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI files /s0.mid to /s9.mid, one at a time: a new sound stops the one before. Any
 * failure, such as a phone or PC without an audio device, is swallowed and leaves silence.
 */
public final class SoundPlayer {

    private Player player;

    /**
     * Synchronized with stop so that a stop from another thread cannot interleave with a player
     * being built.
     */
    public final synchronized void play(int soundId, boolean loop) {
        // Stopping first keeps at most one player open, even when the new id is out of range.
        stop();
        if (soundId < 0 || soundId > 9) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/s" + soundId + ".mid");
            if (in == null) {
                return;
            }
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.realize();
            if (loop) {
                this.player.setLoopCount(-1);
            }
            this.player.start();
        } catch (Throwable ex) {
            stop();
        }
    }

    public final synchronized void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (Throwable ex) {}
        try {
            this.player.close();
        } catch (Throwable ex) {}
        this.player = null;
    }
}
