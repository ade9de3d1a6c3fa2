package unnamed;

/**
 * A menu screen with two soft keys (an icon and a command each) and a back-key command.
 */
public class Screen extends Scene {
    /** Frame of the soft-key icon sheet that shows no icon. */
    public static final int NO_ICON = 11;

    /**
     * NO_ICON also blocks the key: the left and right keys work only while their icon is shown.
     */
    public int leftFrame = NO_ICON;
    public int rightFrame = NO_ICON;
    public String leftCommand = "none";
    public String rightCommand = "none";
    /** The command of the back key (0x80000). */
    public String backCommand = "none";

    public Screen(ScreenManager engine) {
        super(engine);
    }

    /**
     * Sets the soft-key icons (frames of the soft-key sheet) on the "vkey_lsk" and "vkey_rsk"
     * items, when the layout has them.
     */
    public void setSoftKeyIcons(int left, int right) {
        this.leftFrame = left;
        this.rightFrame = right;
        Widget item = (Widget) this.itemsByName.get("vkey_lsk");
        if (item != null) {
            item.frameIndex = (short) left;
        }
        item = (Widget) this.itemsByName.get("vkey_rsk");
        if (item != null) {
            item.frameIndex = (short) right;
        }
    }

    /**
     * Sets the commands of the left and right soft keys and of the back key; "" and "none" mean
     * no command. Touching the "vkey_lsk"/"vkey_rsk" items runs the same commands.
     */
    void setSoftKeys(String left, String right, String back) {
        this.leftCommand = left;
        this.rightCommand = right;
        this.backCommand = back;
        Widget item = (Widget) this.itemsByName.get("vkey_lsk");
        if (item != null) {
            item.navSelect = left;
        }
        item = (Widget) this.itemsByName.get("vkey_rsk");
        if (item != null) {
            item.navSelect = right;
        }
    }

    /**
     * Keys the items leave unused run the soft-key commands: 32 the left one, 64 the right one
     * (not while its icon is blank) and 0x80000 the back command (not when it only repeats a
     * blank right key, or where the screen does not allow it).
     */
    public boolean handleButton(ButtonEvent event) {
        if (super.handleButton(event)) {
            return true;
        }
        // Keys act only once the transition has finished (state 1, see isBusy) and only for event
        // state 1.
        if (this.state != 1 || event.state != 1) {
            return false;
        }
        String command = null;
        if (event.button == 32 && this.leftFrame != NO_ICON) {
            command = this.leftCommand;
        } else if (event.button == 64 && this.rightFrame != NO_ICON) {
            command = this.rightCommand;
        } else if (event.button == 0x80000 && allowsBack()
                && !(this.rightFrame == NO_ICON && this.backCommand.equals(this.rightCommand))) {
            command = this.backCommand;
        }
        // An empty or "none" command leaves the event unhandled (false), so the caller can deal
        // with it.
        if (command == null || command.length() == 0 || command.equals("none")) {
            return false;
        }
        return this.engine.runCommands(this, this.activeItem, command);
    }

    /** Whether the back key runs the back command here; a screen that wants an answer says no. */
    public boolean allowsBack() {
        return true;
    }

    /** Sets the frame row (press state) of an arrow: 0 normal, 1 or 2 pressed. */
    public static void setArrowFrame(Widget arrow, int state) {
        if (arrow != null) {
            arrow.pressState = (short) state;
        }
    }

    /** Enables or disables an arrow at the ends of a list. */
    public static void setArrowEnabled(Widget arrow, boolean enabled) {
        if (arrow != null) {
            arrow.enabled = enabled;
        }
    }

    /** Pre-loads the shared menu fonts, before the layout is read, so its text items find them. */
    public void buildMenu() {
        // Cached before the layout is read, so its text items find these fonts.
        this.engine.cacheFont("fnt_sml");
        this.engine.cacheFont("fnt_med");
    }

    /** Leaves the finished level and opens the mission hub. */
    public void goToHub() {
        ((GameApp) this.engine).leaveLevel("hub");
    }

    /** Reads the layout again and takes over its items. */
    public void reloadItems() {
        // The fresh scene is used only as a source of items.
        Scene fresh = this.engine.loadScreen(this.name);
        // A layout without items leaves the current items in place.
        if (fresh.items == null) {
            return;
        }
        this.items = fresh.items;
        this.itemsByName = fresh.itemsByName;
        this.itemCache = fresh.itemCache;
        this.activeItem = fresh.activeItem;
        for (int i = 0; i < this.items.length; i++) {
            // The items were built for the fresh scene and must point back to this screen instead.
            adoptItem(this.items[i]);
        }
        // The new items carry the layout's defaults; setting the icons and commands again keeps
        // the current soft keys.
        setSoftKeyIcons(this.leftFrame, this.rightFrame);
        setSoftKeys(this.leftCommand, this.rightCommand, this.backCommand);
    }

    private void adoptItem(Widget item) {
        item.screen = this;
        for (int i = 0; i < item.children.size(); i++) {
            adoptItem((Widget) item.children.elementAt(i));
        }
    }

    /** Busy while its transition runs. */
    public boolean isBusy() {
        return this.state != 1;
    }
}
