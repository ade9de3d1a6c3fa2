package unnamed;

import javax.microedition.lcdui.Graphics;

/** Engine subclass that draws nothing. */
final class SimpleLayer extends Engine {
    SimpleLayer(int vw, int vh) { super(vw, vh); }
    /**
     * An empty paint, so this layer never draws anything.
     */
    @Override protected final void paint(Graphics g) {}
}
