package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: plays one MIDI resource through javax.microedition.media, loopCount times (-1
 * for ever). Where the platform has no MIDI output the player stays silent.
 */
public class Dialog {
    Player player;

    Dialog(String file, int loopCount) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(file), "audio/midi");
            player.realize();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            player = null;
        }
    }

    void play() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    void rewind() {
        try {
            if (player != null) {
                player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }

    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
