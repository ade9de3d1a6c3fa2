/*
 * Plays sounds through the Mobile Media API and vibrates through the MIDP Display. createPlayer
 * picks a MIME type from the first byte of the data, prepare realizes and prefetches the current
 * player so play can rewind and start it, and closePlayer stops, releases and closes it.
 * currentSound holds -1 when nothing is started and gates closePlayer, isPlaying and setVolume.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer extends SoundManager {

    SoundPlayer() {
        // A null protocol lists content types for all protocols; without audio/x-wav, WAV data is
        // opened as audio/wav.
        String[] supported = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < supported.length; ++i)
            if (supported[i].equals("audio/x-wav")) {
                wavSupported = true;
                break;
            }
    }

    protected final Object createPlayer(byte[] data) {
        String mimeType;
        // The first byte matches the usual signatures: MThd for MIDI, RIFF for WAV, #!AMR for AMR.
        // An empty array throws here, outside the try.
        switch (data[0]) {
            case 'M':
                mimeType = "audio/midi";
                break;
            case 'R':
                mimeType = wavSupported ? "audio/x-wav" : "audio/wav";
                break;
            case '#':
                mimeType = "audio/amr";
                break;
            default:
                return null;
        }
        Player player = null;
        try {
            ByteArrayInputStream stream;
            player = Manager.createPlayer(stream = new ByteArrayInputStream(data), mimeType);
            // Closing a ByteArrayInputStream has no effect, so the player can still read the data.
            stream.close();
        } catch (Exception error) {
        }
        return player;
    }

    protected final void play(int sound) {
        Object player = getCurrentPlayer();
        if (player == null) return;

        // A separate try lets start run even if setting the loop count or rewinding fails;
        // currentSound changes only after a successful start.
        try {
            ((Player) player).setLoopCount(loopCount);
            ((Player) player).setMediaTime(0);
        } catch (Exception error) {
        }
        try {
            ((Player) player).start();
            currentSound = sound;
        } catch (Exception error) {
        }
    }

    protected final void closePlayer() {
        if (currentSound == -1) return;

        Player player;
        if ((player = (Player) getCurrentPlayer()) == null) return;
        try {
            // Stopping leaves a started player prefetched, so both steps run in turn before close;
            // on an exception the method returns with currentSound unchanged.
            if (player.getState() == Player.STARTED) player.stop();
            if (player.getState() == Player.PREFETCHED) player.deallocate();
            player.close();
            currentPlayer = null;
        } catch (Exception error) {
            return;
        }
        currentSound = -1;
    }

    public final void prepare(int fileIdx) {
        super.prepare(fileIdx);
        try {
            Player player;
            (player = (Player) getCurrentPlayer()).realize();
            try {
                player.prefetch();
            } catch (Exception error) {
            }
        } catch (Exception error) {
        }
    }

    protected final boolean isPlaying() {
        if (currentSound == -1) return false;

        if (((Player) getCurrentPlayer()).getState() == Player.STARTED) return true;
        return false;
    }

    public final void setVolume(int v) {
        super.setVolume(v);
        if (currentSound == -1) return;

        Player player = null;
        if ((player = (Player) getCurrentPlayer()) == null) return;
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
    }

    public final void vibrate(int duration) {
        Display.getDisplay(Platform.midlet).vibrate(duration);
    }
}
