/*
 * Asks whether sound should be on. Both the enable_sound and disable_sound soft keys and raw
 * buttons write toggles.soundOn and then call host.applyToggles. Buttons 32 and 16 enable sound
 * and button 64 disables it, each only in state 1. allowsBack returns false for this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen extends Screen implements GameConstants {
    public SoundPromptScreen(ScreenManager manager) {
        super(manager);
        this.visible = true;
        Font.loadText(74, null);
    }

    public final void onEnter() {
        Widget promptText;
        (promptText = (Widget) this.itemsByName.get("soundprompt_text")).text = Font.loadText(224, null);
        promptText.computeLayout();
        ((Widget) this.itemsByName.get("SOUND")).text = Font.loadText(221, null);
        this.setSoftKeyIcons(0, 1);
        String disableSound = "disable_sound";
        this.setSoftKeys("enable_sound", disableSound, disableSound);
        super.onEnter();
    }

    public final boolean allowsBack() {
        return false;
    }

    public final boolean handleButton(ButtonEvent event) {
        if (this.state != 1) {
            return false;
        } else {
            if (event.state == 1) {
                // Any other button in state 1 leaves the sound flag unchanged.
                if (event.button != 32 && event.button != 16) {
                    if (event.button == 64) {
                        this.engine.host.toggles.soundOn = false;
                        this.engine.host.applyToggles();
                    }
                } else {
                    this.engine.host.toggles.soundOn = true;
                    this.engine.host.applyToggles();
                }
            }

            // super.handleButton runs even after the flag changes, so the base screen can still
            // act on the same press.
            return super.handleButton(event);
        }
    }

    public final boolean handleCommand(Widget widget, String command) {
        if (command.equals("enable_sound")) {
            this.engine.host.toggles.soundOn = true;
            this.engine.host.applyToggles();
        } else if (command.equals("disable_sound")) {
            this.engine.host.toggles.soundOn = false;
            this.engine.host.applyToggles();
        } else if (widget != null) {
            widget.name.equals("frame");
        }

        return super.handleCommand(widget, command);
    }

    public final void paint(Graphics g, int x, int y, int alpha) {
        super.paint(g, x, y, alpha);
    }
}
