/*
 * Scrolls the story intro text upward. The game starts when the text has fully left, or at once on
 * a start button or the "start" command. scrollOffset is a fixed-point copy of the text box's top:
 * each update lowers it by elapsed × scrollSpeed and writes its integer part back to the widget.
 * Two buttons change the speed. Pausing sets the speed to 0 and opens the pause screen, and
 * resetScrollSpeed puts it back to normal.
 */
package unnamed;

public final class StoryIntroScreen extends Screen implements GameConstants {
    private int scrollOffset;
    private int scrollSpeed;
    private static final int SPEED_FAST = FixedMath.fromInt(90);
    private static final int SPEED_NORMAL = FixedMath.fromInt(60);
    private static final int SPEED_SLOW = FixedMath.fromInt(10);
    private Widget textBox;
    private boolean gameStarted;

    public StoryIntroScreen(ScreenManager manager) {
        super(manager);
        this.visible = true;
        this.gameStarted = false;
        // Scrolling starts from the host's introScroll position, converted to fixed point.
        this.scrollOffset = FixedMath.toFixed(manager.host.introScroll);
    }

    public final void onEnter() {
        // PauseScreen sets restartRequested on a restart. The scroll then begins again from
        // introScroll, and the flag is cleared so this happens only once.
        if (((GameApp) this.engine).restartRequested) {
            this.scrollOffset = FixedMath.toFixed(this.engine.host.introScroll);
            ((GameApp) this.engine).restartRequested = false;
        }

        Widget introText;
        (introText = (Widget) this.itemsByName.get("storyintro_text")).text = Font.loadText(163, null);
        // Layout runs on the text's parent after the text changes.
        introText.parent.computeLayout();
        this.scrollSpeed = SPEED_NORMAL;
        this.textBox = (Widget) this.itemsByName.get("textbox");
        this.textBox.top = (short) FixedMath.toInt(this.scrollOffset);
        this.setSoftKeyIcons(0, 9);
        String pause = "pause";
        this.setSoftKeys("start", pause, pause);
        super.onEnter();
    }

    public final void resetScrollSpeed() {
        this.scrollSpeed = SPEED_NORMAL;
    }

    public final void updateItems(int elapsed) {
        // Large gaps between frames are not counted.
        if (elapsed > 300) {
            elapsed = 0;
        }

        // For example, with elapsed 20 the offset drops by 20 × SPEED_NORMAL. A gap over 300 ms
        // was zeroed above and moves nothing.
        this.scrollOffset -= elapsed * this.scrollSpeed;
        this.textBox.top = (short) FixedMath.toInt(this.scrollOffset);
        // The gameStarted flag ensures startGame runs only once, whether the text scrolls out, a key
        // is pressed or "start" is given.
        if (this.textBox.top < -this.textBox.getHeight() && !this.gameStarted) {
            this.gameStarted = true;
            this.engine.host.setMode(0);
            this.engine.host.startGame();
        }

        super.updateItems(elapsed);
    }

    public final boolean handleButton(ButtonEvent event) {
        if (this.state != 1) {
            return false;
        } else {
            // Button 2 or 1 in state 0 selects the slow or fast speed, and state 1 of either
            // restores the normal speed.
            if (event.state == 0 && event.button == 2) {
                this.scrollSpeed = SPEED_SLOW;
            } else if (event.state == 0 && event.button == 1) {
                this.scrollSpeed = SPEED_FAST;
            } else if (event.state == 1 && (event.button == 1 || event.button == 2)) {
                this.scrollSpeed = SPEED_NORMAL;
            } else if (event.state == 1 && (event.button == 32 || event.button == 16)) {
                // Setting gameStarted keeps updateItems from calling startGame a second time.
                this.textBox.visible = false;
                this.gameStarted = true;
                this.engine.host.setMode(0);
                this.engine.host.startGame();
                return true;
            } else if (event.state == 1 && (event.button == 64 || event.button == 524288)) {
                // A speed of 0 freezes the text until resetScrollSpeed sets it back to normal.
                this.scrollSpeed = 0;
                if (this.engine.host.toggles.soundOn) {
                    this.engine.host.stopSound();
                }

                this.engine.setCommand("pause");
                return true;
            }

            return super.handleButton(event);
        }
    }

    public final boolean handleCommand(Widget widget, String command) {
        if (command.equals("start")) {
            this.textBox.visible = false;
            this.gameStarted = true;
            this.engine.host.setMode(0);
            this.engine.host.startGame();
        } else if (command.equals("pause")) {
            this.scrollSpeed = 0;
            this.engine.host.stopSound();
            this.engine.setCommand("pause");
        }

        return super.handleCommand(widget, command);
    }
}
