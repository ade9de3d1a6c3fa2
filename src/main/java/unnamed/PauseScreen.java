/*
 * Shows the pause menu and acts on its resume, restart, sound, vibration, help and exit items
 * through the host and the GameApp engine. Behaviour splits on host mode 3. In that mode, resume
 * and restart go to the running game object (onResume, onLevelComplete) and the menu is not made
 * visible. In other modes they play sound 386 and pop this screen. Restart outside mode 3 leaves
 * restartRequested set on GameApp, and StoryIntroScreen reads it. Restart and quit each go through
 * a confirm prompt whose soft keys replace "resume" until the prompt is hidden.
 */
package unnamed;

public final class PauseScreen extends Screen implements GameConstants {
    public PauseScreen(ScreenManager manager) {
        super(manager);
    }

    public final void onPause() {
        // Clearing focus here makes the next onEnter focus btn_resume again.
        this.activeItem = null;
    }

    public final void onEnter() {
        if (this.activeItem == null) {
            this.activeItem = (Widget) this.itemsByName.get("btn_resume");
            this.activeItem.gainFocus();
        }

        // In mode 3, visible is left as it was. bg_scroller below is shown only while the menu
        // itself is not visible.
        if (this.engine.host.getMode() != 3) {
            this.visible = true;
        }

        this.setButtonLabel("btn_resume", 155);
        this.setButtonLabel("btn_restart", 153);
        this.setButtonLabel("btn_sound", 221);
        this.setButtonLabel("btn_vibration", 242);
        this.setButtonLabel("btn_help", 77);
        this.setButtonLabel("btn_exit", 148);
        ((Widget) this.itemsByName.get("PAUSED")).text = Font.loadText(130, null);
        Widget restartText = (Widget) this.itemsByName.get("restart_text");
        restartText.text = Font.loadText(154, null);
        restartText.computeLayout();
        ((Widget) this.itemsByName.get("RESTART?")).text = Font.loadText(153, null);
        ((Widget) this.itemsByName.get("QUIT")).text = Font.loadText(148, null);
        Widget quitText;
        (quitText = (Widget) this.itemsByName.get("quit_text")).text = Font.loadText(149, null);
        quitText.computeLayout();
        // Layouts without a bg_scroller skip this step.
        if (this.itemsByName.containsKey("bg_scroller")) {
            ((Widget) this.itemsByName.get("bg_scroller")).visible = !this.visible;
        }

        this.refreshSoundLabels();
        this.setSoftKeyIcons(NO_ICON, 1);
        String resume = "resume";
        this.setSoftKeys("none", resume, resume);
        super.onEnter();
    }

    // Sets the text of the first child of the named button.
    private void setButtonLabel(String name, int stringId) {
        // Names that are missing from the layout are skipped, so a layout may leave out some of
        // these buttons.
        if (this.itemsByName.containsKey(name)) {
            ((Widget) ((Widget) this.itemsByName.get(name)).children.elementAt(0)).text = Font.loadText(stringId, null);
        }

    }

    public final boolean handleButton(ButtonEvent event) {
        if (this.state != 1) {
            return false;
        } else {
            boolean handled;
            // Button 64 or 524288 in state 1 acts as resume, but only when super.handleButton has
            // not already consumed the event.
            if (!(handled = super.handleButton(event)) && (event.button == 64 || event.button == 524288) && event.state == 1) {
                if (this.engine.host.getMode() == 3) {
                    this.engine.host.getGame().onResume();
                } else {
                    if (this.engine.host.toggles.soundOn) {
                        this.engine.host.playSound(386);
                    }

                    this.engine.popScreen();
                }

                handled = true;
            }

            return handled;
        }
    }

    /**
     * This screen reports false here; it is left through resume, restart or exit.
     */
    public final boolean allowsBack() {
        return false;
    }

    public final boolean handleCommand(Widget widget, String command) {
        // Exit sets host mode 2 before calling GameApp.quitGame; the sound is skipped in mode 3.
        if (command.equals("exit")) {
            if (this.engine.host.getMode() != 3) {
                this.engine.host.playSound(386);
            }

            this.engine.host.setMode(2);
            ((GameApp) this.engine).quitGame();
            return true;
        } else if (command.equals("resume")) {
            if (this.engine.host.getMode() == 3) {
                this.engine.host.getGame().onResume();
            } else {
                this.engine.host.playSound(386);
                this.engine.popScreen();
            }

            return true;
        } else if (command.equals("restart")) {
            if (this.engine.host.getMode() == 3) {
                this.engine.host.getGame().onLevelComplete();
            } else {
                ((GameApp) this.engine).restartRequested = true;
                this.engine.host.playSound(386);
                this.engine.popScreen();
            }
        } else {
            if (command.equals("toggle sound")) {
                this.engine.host.toggles.toggleSound();
                // Toggling sound plays sound 389 right after the flip, then refreshes the labels
                // and stops here.
                this.engine.host.playSound(389);
                this.refreshSoundLabels();
                return true;
            } else if (command.equals("toggle vibration")) {
                this.engine.host.toggles.toggleVibration();
                if (this.engine.host.toggles.vibrationOn) {
                    this.engine.host.startVibration();
                }

                this.refreshSoundLabels();
                return true;
            }

            if (command.equals("show restartprompt")) {
                this.setSoftKeyIcons(0, 1);
                String hidePrompt = "hide restartprompt";
                this.setSoftKeys("restart", hidePrompt, hidePrompt);
            } else if (command.equals("show quitprompt")) {
                this.setSoftKeyIcons(0, 1);
                String hidePrompt = "hide quitprompt";
                this.setSoftKeys("exit", hidePrompt, hidePrompt);
            } else if (command.equals("hide restartprompt") || command.equals("hide quitprompt")) {
                this.setSoftKeyIcons(NO_ICON, 1);
                // Closing either prompt drops focus entirely and restores the single "resume" soft
                // key that onEnter set.
                this.activeItem.loseFocus();
                this.activeItem = null;
                String resume = "resume";
                this.setSoftKeys("none", resume, resume);
            }
        }

        // Restart, the prompt commands and any command not handled above end up here; restart has
        // no early return.
        return super.handleCommand(widget, command);
    }

    private void refreshSoundLabels() {
        PersistentToggles toggles = this.engine.host.toggles;
        Widget soundLabel;
        // Each label is optional in the layout, and 223/222 or 244/243 picks its on/off text.
        if ((soundLabel = (Widget) this.itemsByName.get("Sound")) != null) {
            soundLabel.text = Font.loadText(toggles.soundOn ? 223 : 222, null);
        }

        Widget vibrationLabel;
        if ((vibrationLabel = (Widget) this.itemsByName.get("Vibration")) != null) {
            vibrationLabel.text = Font.loadText(toggles.vibrationOn ? 244 : 243, null);
        }

    }

    public final void updateItems(int elapsed) {
        super.updateItems(elapsed);
    }
}
