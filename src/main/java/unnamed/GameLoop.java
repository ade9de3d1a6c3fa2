package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * The sound thread: while the MIDlet runs, carries out the queued sound requests.
 */
public class GameLoop implements Runnable {
    public GameLoop() {
    }

    public void run() {
        while (SDKMIDlet.isRunning()) {
            try {
                SoundManager.getInstance().service();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 50 ms between passes, so queued sounds start within about a twentieth of a
                // second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // Once the MIDlet stops, one last stop request is serviced here so the player is closed
        // after the loop ends.
        SoundManager.getInstance().requestStop();
        SoundManager.getInstance().service();
    }
}
