package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the outside "more games" module: no catalogue and no network. A command opens it,
 * any key or tap closes it again, so the screen that shows it can pop itself.
 */
public abstract class Engine {
    /** True while the module is open. */
    private boolean open;

    public Engine(int viewWidth, int viewHeight) {
    }

    protected abstract void paint(Graphics g);

    /** Takes the fonts the module would draw with; it draws nothing. */
    public void setResources(Object[] fonts) {
    }

    /** "mnu" opens the module's menu; any other command closes it. */
    public void setCommand(String command) {
        open = "mnu".equals(command);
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
    }

    public static void showNotify() {
    }

    public static void hideNotify() {
    }
}
