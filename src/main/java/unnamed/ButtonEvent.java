/*
 * Carries one button code and its state into Scene.handleButton.
 */
package unnamed;

public final class ButtonEvent
{
    public int button;
    public int state;

    public ButtonEvent(int button, int state)
    {
        this.button = button;
        this.state = state;
    }
}
