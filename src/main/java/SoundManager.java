import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds through MIDP 2.0 media, from /sounds/<id>.wav: 0 the music, 2 solved, 3 time
 * up, 4 a good placement, 5 a miss or a warning, 6 a click. Silent while SpriteUtil.soundOn is
 * false; the music loops from the moment sound is switched on.
 */
public final class SoundManager {

    private static final Player[] players = new Player[7];
    /**
     * Whether the music has been started since sound was last switched on.
     */
    private static boolean musicOn;

    public void play(byte id, boolean loop) {
        if (!SpriteUtil.soundOn) {
            return;
        }
        if (id == 0) {
            musicOn = true;
        }
        try {
            if (players[id] == null) {
                InputStream in = getClass().getResourceAsStream("/sounds/" + id + ".wav");
                players[id] = Manager.createPlayer(in, "audio/x-wav");
            }
            players[id].stop();
            players[id].setMediaTime(0);
            if (loop) {
                players[id].setLoopCount(-1);
            }
            players[id].start();
        } catch (Exception e) {
            // a phone without sound plays nothing
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Once a frame: starts the music when sound has been switched on and stops every sound when
     * it has been switched off.
     */
    public static void tick() {
        if (SpriteUtil.soundOn && !musicOn) {
            SpriteUtil.soundPlayer.play((byte) 0, true);
        } else if (!SpriteUtil.soundOn && musicOn) {
            disable();
        }
    }

    /**
     * Stops and frees every sound.
     */
    public static void disable() {
        musicOn = false;
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].close();
                }
            } catch (Exception e) {
            }
            players[i] = null;
        }
    }
}
