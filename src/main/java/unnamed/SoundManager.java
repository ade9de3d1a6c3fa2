package unnamed;

/**
 * Plays one sound at a time through a platform player (SoundPlayer). Requests from the game are
 * queued and carried out on the GameLoop thread, so building a player never stalls a frame.
 */
public abstract class SoundManager {
    private static SoundManager instance;

    /** -1 not ready, 0 idle, 1 a sound was started, 2 paused. */
    public int state = -1;

    protected boolean wavSupported;
    protected int loopCount = 1;
    protected int currentSound = -1;
    protected Object currentPlayer;
    protected int volume = 100;

    /** The sound to start next (-1 none), its loop count, and whether to stop the current one. */
    private int requestedSound = -1;
    private int requestedLoops;
    private boolean stopRequested;
    /** The looping sound that a pause stopped, to start again on resume (-1 none). */
    private int pausedSound = -1;
    private int pausedLoops;

    /** The one sound manager, created on first use. */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
            // Leaves state -1 at once, so callers of getInstance always see a manager that is
            // ready.
            instance.state = 0;
        }
        return instance;
    }

    protected final Object getCurrentPlayer() {
        return currentPlayer;
    }

    /** Closes the old player and makes one for the file. */
    public void prepare(int fileIdx) {
        closePlayer();
        byte[] data = ImageLoader.loadBytes(fileIdx);
        // An unreadable file leaves no player, so there is nothing to play.
        currentPlayer = data == null ? null : createPlayer(data);
    }

    public void setVolume(int v) {
        volume = Math.max(0, Math.min(100, v));
    }

    protected abstract Object createPlayer(byte[] data);

    protected abstract void play(int sound);

    protected abstract void closePlayer();

    protected abstract boolean isPlaying();

    public abstract void vibrate(int duration);

    /** Asks for the file to be played loops times (-1 for ever) in place of the current sound. */
    public final synchronized void request(int fileIdx, int loops) {
        requestedSound = fileIdx;
        requestedLoops = loops;
        // A new request always stops the current sound, and a loop saved by pause is forgotten.
        stopRequested = true;
        pausedSound = -1;
    }

    /** Asks for the current sound to stop. */
    public final synchronized void requestStop() {
        requestedSound = -1;
        stopRequested = true;
        pausedSound = -1;
    }

    /** Carries out the queued requests; runs on the GameLoop thread. */
    public final synchronized void service() {
        // While paused, requests wait here until resume.
        if (state == 2) {
            return;
        }
        // The request is taken and cleared first, so each request is carried out only once.
        int sound = requestedSound;
        requestedSound = -1;
        if (stopRequested) {
            stopRequested = false;
            closePlayer();
            state = 0;
        }
        if (sound >= 0) {
            loopCount = requestedLoops;
            prepare(sound);
            // Applies the stored volume to the new player.
            setVolume(volume);
            play(sound);
            state = 1;
        }
    }

    /** Stops the sound; a looping one starts again on resume. */
    public final synchronized void pause() {
        if (state == 2) {
            return;
        }
        // Only a sound that is still playing and loops for ever (-1) is remembered; a one-shot is
        // dropped.
        if (isPlaying() && loopCount == -1) {
            pausedSound = currentSound;
            pausedLoops = loopCount;
        }
        state = 2;
        closePlayer();
    }

    public final synchronized void resume() {
        if (state != 2) {
            return;
        }
        state = 0;
        // A request made during the pause takes precedence over the paused loop.
        if (pausedSound >= 0 && requestedSound < 0) {
            requestedSound = pausedSound;
            requestedLoops = pausedLoops;
            // Makes the next service close any player before the loop starts again.
            stopRequested = true;
        }
        pausedSound = -1;
    }
}
