/*
 * Shows the splash scene for 12000 ms of counted time and ignores every button, then hands over to
 * the sound prompt when the host is in mode 1. onEnter picks the subtitle's pressState from the
 * language, and onDestroy fills the item cache with four copies of bg_intro.png.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene implements GameConstants {
    /**
     * A value of -1 marks that no frame has been counted yet.
     */
    private int elapsedTime = -1;
    private int timeout = 12000;

    public SplashScreen(ScreenManager manager) {
        super(manager);
    }

    public final void updateItems(int elapsed) {
        // Large gaps between frames are not counted.
        if (elapsed > 300) {
            elapsed = 0;
        }

        super.updateItems(elapsed);
        // The first update only starts the clock at 0, so the gap before the first frame is not
        // counted.
        if (this.elapsedTime < 0) {
            this.elapsedTime = 0;
        } else {
            this.elapsedTime += elapsed;
        }

        // Outside mode 1 nothing happens, and the check repeats on every frame after the timeout.
        if (this.state == 1 && this.elapsedTime > this.timeout) {
            if (((GameApp) this.engine).host.getMode() == 1) {
                this.engine.currentScreen = null;
                this.engine.setCommand("soundprompt");
            }

        }
    }

    public final boolean handleButton(ButtonEvent event) {
        return false;
    }

    public final void onEnter() {
        int slot = this.engine.host.toggles.language;
        String locale;
        // A Force-Locale property of "ru" or "pl" overrides the saved language with slot 1 or 0;
        // any other value keeps the saved slot.
        if ((locale = SDKMIDlet.readProperty("Force-Locale")) != null) {
            if (locale.equals("ru")) {
                slot = 1;
            } else if (locale.equals("pl")) {
                slot = 0;
            }
        }

        // pressState is slot + 1, for example 2 under the "ru" override.
        if (this.itemsByName.containsKey("t3subtitle")) {
            ((Widget) this.itemsByName.get("t3subtitle")).pressState = (short) (slot + 1);
        }

        if (this.itemsByName.containsKey("three")) {
            ((Widget) this.itemsByName.get("three")).visible = true;
        }

        if (this.itemsByName.containsKey("teeem")) {
            Widget teeem;
            (teeem = (Widget) this.itemsByName.get("teeem")).pressState = 1;
            teeem.visible = this.engine.host.teeemShown;
        }

    }

    public final void onDestroy() {
        int imageIndex;
        // A negative index means the file was not found, and nothing is cached.
        if ((imageIndex = FixedMath.fileIndex("bg_intro.png")) >= 0) {
            Image image = ImageLoader.loadImage(imageIndex);
            this.itemCache.put("bg_intro", new ImageCacheEntry(image));
            this.itemCache.put("bg_intro_tr", new ImageCacheEntry(GameApp.mirrorX(image)));
            this.itemCache.put("bg_intro_bl", new ImageCacheEntry(GameApp.mirrorY(image)));
            // The fourth copy applies mirrorY and then mirrorX to the original.
            Image mirrored = GameApp.mirrorY(image);
            this.itemCache.put("bg_intro_br", new ImageCacheEntry(GameApp.mirrorX(mirrored)));
        }
    }
}
