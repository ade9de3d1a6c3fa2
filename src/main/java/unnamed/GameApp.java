package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The app's screen manager: makes each layout's screen class and drives screens and level every frame.
 */
public class GameApp extends ScreenManager {
    /** Set by the pause screen's "restart"; the story intro then starts its text again. */
    public boolean restartRequested;
    /** Game time of the previous update, -1 before the first. */
    private long lastTime = -1;
    /** Set by pause() on the platform's thread; the next update pauses the level. */
    private boolean pauseRequested;

    public GameApp(GameCanvas canvas, int width, int height) {
        super(canvas, width, height);
    }

    /** The image flipped left to right. */
    public static Image mirrorX(Image img) {
        return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
    }

    /** The image flipped upside down. */
    public static Image mirrorY(Image img) {
        // TRANS_MIRROR_ROT180 is a left-right mirror followed by a half turn, which together flip
        // the image top to bottom.
        return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    }

    /** The screen class of the layout. */
    public Scene createScreen(String name) {
        if (name.equals("frontend")) {
            return new SplashScreen(this);
        } else if (name.equals("soundprompt")) {
            return new SoundPromptScreen(this);
        } else if (name.equals("language")) {
            return new LanguageScreen(this);
        } else if (name.equals("main")) {
            return new MainMenuScreen(this);
        } else if (name.equals("moregames")) {
            return new GameplayScreen(this);
        } else if (name.equals("options")) {
            return new OptionsScreen(this);
        } else if (name.equals("helpabout")) {
            return new HelpScreen(this);
        } else if (name.equals("highscores")) {
            return new LevelSelectScreen(this);
        } else if (name.equals("hub")) {
            return new MissionHubScreen(this);
        } else if (name.equals("shop")) {
            return new UpgradeShopScreen(this);
        } else if (name.equals("story_intro")) {
            return new StoryIntroScreen(this);
        } else if (name.equals("level_intro") || name.equals("level_outro")) {
            return new LevelStartScreen(this);
        } else if (name.equals("ingame")) {
            return new HudScreen(this);
        } else if (name.equals("dialog")) {
            return new DialogueScreen(this);
        } else if (name.equals("pause")) {
            return new PauseScreen(this);
        } else if (name.equals("levelend")) {
            return new LevelResultScreen(this);
        } else if (name.equals("gameover")) {
            return new GameOverScreen(this);
        }
        // Any other layout name gets the base class's screen.
        return super.createScreen(name);
    }

    /**
     * One frame at game time t (ms, paused spans left out): the frame time, the pending screen
     * command, the screens, a loading step, then the level, which is given the game time.
     */
    public void update(long t) {
        GameCanvas c = canvas;
        // The first frame after start or resume has a frame time of 0. A game time that goes
        // backwards also gives 0, never a negative time.
        c.frameTime = lastTime < 0 ? 0 : Math.max(0, t - lastTime);
        lastTime = t;
        c.nowTick = t;
        // The pause is taken on the loop thread inside update, not in pause(), and is dropped when
        // no loaded level is being played.
        if (pauseRequested) {
            pauseRequested = false;
            if (c.isPlaying()) {
                c.game.onPause();
            }
        }
        // A pending command waits until no screen is up or the current one has finished leaving.
        if (pendingCommand != null && nextScreen == null
                && (currentScreen == null || currentScreen.state == 1 && currentScreen.finished)) {
            if (pendingCommand.equals("returnToShop")) {
                // The finished level is left for the shop, with the hub beneath it for "back".
                leaveLevel("hub");
                // The "hub" set by leaveLevel is applied here, before pendingCommand is replaced
                // by "shop", which the next call then applies.
                applyPendingCommand();
                pendingCommand = "shop";
            }
            applyPendingCommand();
        }
        updateScreen((int) c.frameTime);
        c.stepLoading();
        if (c.isPlaying()) {
            // While a level is still loading, stepLoading does the work and updateState is not
            // called.
            c.game.updateState(c.nowTick);
        }
    }

    /** The platform paused the app: the level pauses on the loop thread's next update. */
    public void pause() {
        pauseRequested = true;
    }

    /** The platform resumed the app: the next frame time starts afresh; the looping music plays again. */
    public void resume() {
        // Resetting lastTime keeps the span the app was paused out of the next frame time.
        lastTime = -1;
        SoundManager.getInstance().resume();
    }

    /** The app ends: progress and settings are saved and the sound stops. */
    public void stop() {
        canvas.saveProgress();
        canvas.toggles.save();
        SoundManager sound = SoundManager.getInstance();
        sound.requestStop();
        sound.service();
    }

    /** The display changed size. */
    public void onResize() {
        canvas.displayWidth = canvas.getWidth();
        canvas.displayHeight = canvas.getHeight();
        screenWidth = canvas.displayWidth;
        screenHeight = canvas.displayHeight;
        if (currentScreen != null && currentScreen.items != null) {
            for (int i = 0; i < currentScreen.items.length; i++) {
                // Only the current screen's items are arranged again for the new size.
                currentScreen.items[i].arrange();
            }
        }
    }

    /** Leaves the level for the layout; beneath any layout but the main menu, the main menu waits for "back". */
    public void leaveLevel(String layout) {
        canvas.unloadLevel();
        screenStack.removeAllElements();
        // The stack and any incoming screen are cleared first, so no screen from the level comes
        // back.
        nextScreen = null;
        clearScreen();
        if (!layout.equals("main")) {
            screenStack.push(loadScreen("main"));
        }
        setCommand(layout);
    }

    /**
     * Back from a screen with none beneath it in a level (the ending's last dialogue) leaves the
     * level for the main menu.
     */
    public void back() {
        // With nothing beneath the screen and a level loaded, back has no screen to return to, so
        // it leaves the level.
        if (screenStack.isEmpty() && canvas.game != null) {
            quitGame();
        } else {
            super.back();
        }
    }

    /** Leaves the level from the pause screen for the main menu. */
    public void quitGame() {
        leaveLevel("main");
    }

    /** Gets ready to play the level again after game over. */
    public void prepareRetry() {
        screenStack.removeAllElements();
        nextScreen = null;
        // Keys held at game over are forgotten, so they do not act in the retried level.
        FixedMath.clearKeys();
        canvas.setMode(GameCanvas.MODE_PLAYING);
    }
}
