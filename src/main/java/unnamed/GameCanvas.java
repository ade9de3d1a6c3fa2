package unnamed;

import java.util.Vector;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The app object: the full-screen canvas, its input, the settings, the score table, and the
 * current level with its loading steps.
 */
public class GameCanvas extends Canvas {
    /** Mode: menus. */
    public static final int MODE_MENU = 1;
    /** Mode: a level is being played; while loading, the mode counts the load steps from 0. */
    public static final int MODE_PLAYING = 3;

    /** The music files (menu_loop.mid is 386) loop; the last sound plays once. */
    private static final int EFFECT_SOUND = 389;

    private static GameCanvas instance;

    public GameApp screens;
    public GameApp world;
    public ScoreTable scores;
    public PersistentToggles toggles;
    /** Length of the current frame in ms. */
    public long frameTime;
    /** Game time of the current frame in ms. */
    public long nowTick;
    public int pointerX;
    public int pointerY;
    public int displayWidth;
    public int displayHeight;
    /** Where the story intro's text starts, in pixels from the top. */
    public int introScroll;
    /** Whether the splash shows the studio logo. */
    public boolean teeemShown = true;
    /** The more-games module. */
    public Engine engine;
    /** The current level, or null. */
    public Game game;

    private int mode;
    private boolean loading;
    private int levelIndex;
    /** Key and pointer events from the UI thread, handled in tick(). */
    private final Vector events = new Vector();
    private int flashX;
    private int flashY;
    private long flashEnd;

    public GameCanvas() {
        // The static instance lets the static resume() reach this canvas's event queue.
        instance = this;
        displayWidth = getWidth();
        displayHeight = getHeight();
    }

    /** Runs once on the loop thread before the first frame. */
    public void init() {
        displayWidth = getWidth();
        displayHeight = getHeight();
        // The intro text starts just below the bottom of the screen.
        introScroll = displayHeight;
        toggles = new PersistentToggles();
        toggles.load();
        // A Force-Locale of ru or pl overrides the saved language, as on the splash.
        String locale = SDKMIDlet.readProperty("Force-Locale");
        Font.setLanguage("ru".equals(locale) ? 1 : "pl".equals(locale) ? 0 : toggles.language);
        scores = new ScoreTable(this);
        scores.load();
        SoundManager.getInstance();
        FixedMath.init(0);
        screens = new GameApp(this, displayWidth, displayHeight);
        // world and screens are the same object.
        world = screens;
        engine = new SimpleLayer(displayWidth, displayHeight);
        setMode(MODE_MENU);
        screens.setCommand("frontend");
    }

    /** After a platform pause: keys held before it are forgotten. */
    public static void resume() {
        FixedMath.clearKeys();
        if (instance != null) {
            synchronized (instance.events) {
                // Events queued before the pause are dropped too, so no stale press or release
                // arrives after resuming.
                instance.events.removeAllElements();
            }
        }
    }

    /** Hands the queued input to the screens and the level; runs before each update. */
    public void tick() {
        FixedMath.endFrame(System.currentTimeMillis());
        // Each event is taken under the lock and handled outside it, so the UI thread can keep
        // queueing while a handler runs.
        while (true) {
            Object e;
            synchronized (events) {
                if (events.isEmpty()) {
                    break;
                }
                e = events.elementAt(0);
                events.removeElementAt(0);
            }
            if (e instanceof ButtonEvent) {
                ButtonEvent b = (ButtonEvent) e;
                // State 0 is a press and anything else is a release. Both go to FixedMath, then
                // the screens, then the level, but the level only while it is playing.
                if (b.state == 0) {
                    FixedMath.keyDown(b.button, System.currentTimeMillis());
                } else {
                    FixedMath.keyUp(b.button);
                }
                screens.onKeyEvent(b);
                if (isPlaying()) {
                    if (b.state == 0) {
                        game.onKeyPressed(b.button, frameTime);
                    } else {
                        game.onKeyReleased(b.button, frameTime);
                    }
                }
            } else {
                TouchEvent t = (TouchEvent) e;
                pointerX = t.x;
                pointerY = t.y;
                screens.onTouch(t);
            }
        }
    }

    /** Whether a loaded level is being played. */
    boolean isPlaying() {
        // While loading, mode counts load steps and can pass through 3, so loading is checked as
        // well as mode.
        return game != null && mode == MODE_PLAYING && !loading;
    }

    /** One loading step a frame until the level calls finishLoad. */
    void stepLoading() {
        if (loading && game != null) {
            game.loadStateResources();
            if (loading) {
                // finishLoad, called from inside loadStateResources, clears loading and sets
                // MODE_PLAYING. This check keeps that mode from being incremented past 3.
                mode++;
            }
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (isPlaying()) {
            game.renderEffects(g);
            // The clip is reset after the level draws, so the screens always get the full canvas
            // whatever clip the level left.
            g.setClip(0, 0, getWidth(), getHeight());
        }
        if (screens != null) {
            screens.render(g);
        }
        // The touch flash is drawn last, over the screens, until its end time.
        if (nowTick < flashEnd) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.fillArc(flashX - 8, flashY - 8, 16, 16, 0, 360);
        }
    }

    // ---- input ----

    protected void keyPressed(int keyCode) {
        int mask = keyMask(keyCode);
        // Keys with no game bit are never queued.
        if (mask != 0) {
            queue(new ButtonEvent(mask, 0));
        }
    }

    protected void keyReleased(int keyCode) {
        int mask = keyMask(keyCode);
        if (mask != 0) {
            queue(new ButtonEvent(mask, 1));
        }
    }

    protected void pointerPressed(int x, int y) {
        queue(new TouchEvent(x, y, 0, System.currentTimeMillis()));
    }

    protected void pointerDragged(int x, int y) {
        queue(new TouchEvent(x, y, 1, System.currentTimeMillis()));
    }

    protected void pointerReleased(int x, int y) {
        queue(new TouchEvent(x, y, 2, System.currentTimeMillis()));
    }

    protected void hideNotify() {
        // Keys held when the canvas is hidden never see their release.
        FixedMath.clearKeys();
    }

    private void queue(Object event) {
        synchronized (events) {
            events.addElement(event);
        }
    }

    /**
     * The game's key bit: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key, 64 right soft
     * key, 128 << n the digit n, 131072 star, 262144 pound, 0x80000 clear/back.
     */
    private int keyMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digit n gives 128 << n, so 0 gives 128 and 9 gives 65536. Star and pound come next,
            // at 131072 and 262144.
            return 128 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            // These fixed codes are matched before getGameAction, so they never map to a game
            // action.
            case KEY_STAR:
                return 131072;
            case KEY_POUND:
                return 262144;
            case -6:
            case -21:
                return 32;
            case -7:
            case -22:
                return 64;
            case -8:
                return 0x80000;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }

    // ---- mode and level ----

    public int getMode() {
        return mode;
    }

    public void setMode(int m) {
        mode = m;
    }

    public Game getGame() {
        return game;
    }

    /** The level that rollout starts. */
    public void setLevel(int level) {
        levelIndex = level;
    }

    /**
     * Creates the chosen level and loads it step by step (mode 0, 1, ...) over the next frames. The
     * screen that rolled it out (the hub, the results) is dropped, so it stays out of the level's stack.
     */
    public void rollout() {
        screens.clearScreen();
        stopSound();
        FixedMath.clearKeys();
        game = null;
        // game is set to null before the collection, so the old level can be freed before the new
        // one is created.
        System.gc();
        game = Game.createForLevel(levelIndex, this);
        // Loading counts up from mode 0, and isPlaying stays false until finishLoad.
        mode = 0;
        loading = true;
    }

    /** After the story intro: the first level. */
    public void startGame() {
        setLevel(0);
        rollout();
    }

    /** The level has loaded: it is played from the next frame. */
    public void finishLoad() {
        loading = false;
        mode = MODE_PLAYING;
    }

    /** The more-games module opens: the app's music stops and its memory is freed. */
    public void enterMoreGames() {
        stopSound();
        System.gc();
    }

    /** The level (or the more-games module) is left for the menus. */
    public void unloadLevel() {
        game = null;
        loading = false;
        mode = MODE_MENU;
        System.gc();
        // Leaving a level saves the settings and starts the menu music again when sound is on.
        applyToggles();
    }

    public void saveProgress() {
        scores.save();
    }

    public void loadProgress() {
        scores.load();
    }

    // ---- sound and settings ----

    /** Plays the sound file when sound is on; music loops. */
    public void playSound(int fileIdx) {
        if (toggles.soundOn) {
            // Only EFFECT_SOUND plays once (1), and every other file loops (-1).
            SoundManager.getInstance().request(fileIdx, fileIdx == EFFECT_SOUND ? 1 : -1);
        }
    }

    public void stopSound() {
        SoundManager.getInstance().requestStop();
    }

    /** A short vibration when vibration is on. */
    public void startVibration() {
        if (toggles.vibrationOn) {
            SoundManager.getInstance().vibrate(200);
        }
    }

    /** Sound on starts the menu music, sound off stops it; the settings are saved. */
    public void applyToggles() {
        toggles.save();
        if (toggles.soundOn) {
            playSound(386);
        } else {
            stopSound();
        }
    }

    public int getLanguage() {
        return Font.getLanguage();
    }

    /** A white dot at (x, y) for the given ms, marking a touch point. */
    public void flashAt(int x, int y, long duration) {
        flashX = x;
        flashY = y;
        // The flash shows while nowTick < flashEnd, so a duration of 150 lasts 150 ms of game time
        // from this frame.
        flashEnd = nowTick + duration;
    }
}
