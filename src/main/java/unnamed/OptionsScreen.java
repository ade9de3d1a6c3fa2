/*
 * Runs the options menu. onEnter fills its labels from localized string ids and focuses the sound
 * button. handleCommand carries out the commands raised by its widgets and soft keys, and
 * handleButton can pop back to the previous screen. Sound and vibration commands flip flags on the
 * host's PersistentToggles, and refreshSoundLabels then redraws the on/off labels from those
 * flags. Reset takes two steps: "show resetprompt" only swaps the soft keys, and only "reset"
 * itself clears the scores.
 */
package unnamed;

public final class OptionsScreen extends Screen implements GameConstants {
    public OptionsScreen(ScreenManager manager) {
        super(manager);
    }

    public final void onEnter() {
        Widget title = (Widget) this.itemsByName.get("OPTIONS");
        title.text = Font.loadText(129, null);
        // The sound and vibration labels come from the current toggle flags rather than from the
        // layout, so they are set again on every entry.
        this.refreshSoundLabels();
        ((Widget) this.itemsByName.get("RESET GAME")).text = Font.loadText(150, null);
        ((Widget) this.itemsByName.get("RESET GAME?")).text = Font.loadText(150, null);
        Widget resetPrompt = (Widget) this.itemsByName.get("reset_prompt_text");
        resetPrompt.text = Font.loadText(152, null);
        // The layout is computed again after the text is replaced, so it matches the new string.
        resetPrompt.computeLayout();
        Widget language;
        if ((language = (Widget) this.itemsByName.get("LANGUAGE")) != null) {
            language.text = Font.loadText(83, null);
        }

        this.setSoftKeyIcons(NO_ICON, 2);
        String back = "back";
        this.setSoftKeys("none", back, back);
        // Focus goes to sound_btn only when nothing is focused, so focus kept from an earlier
        // visit stays where it was.
        if (this.activeItem == null) {
            this.activeItem = (Widget) this.itemsByName.get("sound_btn");
            this.activeItem.gainFocus();
        }

        this.visible = true;
        super.onEnter();
    }

    public final void updateItems(int elapsed) {
        super.updateItems(elapsed);
    }

    public final boolean handleButton(ButtonEvent event) {
        if (this.state != 1) {
            return false;
        } else {
            boolean handled;
            // The base class gets the event first; only if it declines does button 64 in state 1
            // close the screen.
            if (!(handled = super.handleButton(event)) && event.button == 64 && event.state == 1) {
                this.engine.popScreen();
                handled = true;
            }

            return handled;
        }
    }

    public final boolean handleCommand(Widget widget, String command) {
        if (command.equals("toggle sound")) {
            this.engine.host.toggles.toggleSound();
            // After the flag flips, sound 386 plays if sound is now on; otherwise any playing
            // sound is stopped.
            if (this.engine.host.toggles.soundOn) {
                this.engine.host.playSound(386);
            } else {
                this.engine.host.stopSound();
            }

            this.refreshSoundLabels();
            // The two toggle commands return here without reaching super.handleCommand; every
            // command below falls through to it.
            return true;
        } else {
            if (command.equals("toggle vibration")) {
                this.engine.host.toggles.toggleVibration();
                if (this.engine.host.toggles.vibrationOn) {
                    this.engine.host.startVibration();
                }

                this.refreshSoundLabels();
                return true;
            } else {
                if (command.equals("show language")) {
                    this.engine.setCommand("language");
                } else if (command.equals("show resetprompt")) {
                    this.setSoftKeyIcons(0, 1);
                    String hidePrompt = "hide resetprompt";
                    this.setSoftKeys("reset,hide resetprompt", hidePrompt, hidePrompt);
                } else if (command.equals("hide resetprompt")) {
                    this.setSoftKeyIcons(NO_ICON, 2);
                    String back = "back";
                    this.setSoftKeys("none", back, back);
                } else if (command.equals("reset")) {
                    // Reset clears the page set, sets energon to 0 and saves the scores, then
                    // forces vibration on and saves the toggles. The sound flag is kept and only
                    // its playback is refreshed.
                    this.engine.host.scores.pageSet.reset();
                    this.engine.host.scores.energon = 0;
                    this.engine.host.scores.save();
                    this.engine.host.toggles.vibrationOn = true;
                    this.engine.host.toggles.save();
                    if (this.engine.host.toggles.soundOn) {
                        this.engine.host.playSound(386);
                    } else {
                        this.engine.host.stopSound();
                    }

                    this.refreshSoundLabels();
                    String back = "back";
                    // This restores the soft keys that "show resetprompt" replaced.
                    this.setSoftKeys("none", back, back);
                }

                return super.handleCommand(widget, command);
            }
        }
    }

    private void refreshSoundLabels() {
        // Each label picks one of two string ids by its flag: 223 when sound is on and 222 when it
        // is off, and 244 or 243 for vibration.
        PersistentToggles toggles = this.engine.host.toggles;
        ((Widget) this.itemsByName.get("SOUND")).text = Font.loadText(toggles.soundOn ? 223 : 222, null);
        ((Widget) this.itemsByName.get("VIBRATION")).text = Font.loadText(toggles.vibrationOn ? 244 : 243, null);
    }
}
