package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside "more games" module: no catalogue and no network. A command opens it,
 * any key or tap closes it again, so the screen that shows it can pop itself.
 */
public abstract class Engine {
    /** False between hideNotify and showNotify. */
    private static boolean shown = true;

    protected final int viewWidth;
    protected final int viewHeight;
    /** The five fonts the module draws with. */
    protected Object[] resources;
    /** True while the module is open. */
    private boolean open;
    /** Frames run since it was opened. */
    protected int frames;

    public Engine(int vw, int vh) {
        viewWidth = vw;
        viewHeight = vh;
    }

    protected abstract void paint(Graphics g);

    public void setResources(Object[] res) {
        resources = res;
    }

    /** "mnu" opens the module's menu; any other command closes it. */
    public void setCommand(String command) {
        open = "mnu".equals(command);
        frames = 0;
    }

    /** A key press closes the menu. */
    public void pressKey(int key) {
        open = false;
    }

    /** A tap closes the menu. */
    public void pointerEvent(int x, int y) {
        open = false;
    }

    /** True while the module is open (the game waits for it). */
    public boolean isPaused() {
        return open;
    }

    public void runFrame() {
        if (open && shown) {
            frames++;
        }
    }

    public static void showNotify() {
        shown = true;
    }

    public static void hideNotify() {
        shown = false;
    }
}
