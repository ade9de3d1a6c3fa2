/*
 * Forwards the view width and height to Engine; its paint override is empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Engine subclass that draws nothing. */
final class SimpleLayer extends Engine {
    SimpleLayer(int viewWidth, int viewHeight) { super(viewWidth, viewHeight); }
    @Override protected final void paint(Graphics g) {}
}
