package unnamed;

/** One line of a dialogue scene: who speaks, with which picture, which text, and what it triggers. */
public class MenuOption {

    /** Speaker value used for lines spoken by the narrator (neither the top nor the bottom box). */
    public static final int NARRATOR = 2;

    /** 0 top box, 1 bottom box, anything else the narrator box. */
    public int speaker;
    /** Picture frame shown in the speaker's box (0..7); -1 for narrator lines. */
    public int picture;
    /** String id of the line. */
    public int text;
    /** Script action run when the line is shown: 0 none, 1 command with value, 2 advance, 3 command -1. */
    public int action;
    /** Argument of a type 1 command (the camera focus: 0 = the hero). */
    public int actionArg;

    /** A narrator line. */
    public MenuOption(int text) {
        // Narrator lines have no picture (-1) and run no action.
        this(-1, text, NARRATOR, 0);
    }

    /** A line spoken by the character with the given picture in the top (0) or bottom (1) box. */
    public MenuOption(int picture, int text, int speaker) {
        // Action 0: showing the line triggers nothing.
        this(picture, text, speaker, 0);
    }

    /** A spoken line that also runs a script action when shown. */
    public MenuOption(int picture, int text, int speaker, int type) {
        this.picture = picture;
        this.text = text;
        this.speaker = speaker;
        this.action = type;
        // With actionArg left at 0, a type 1 command focuses the camera on the hero unless the
        // caller sets another value.
        this.actionArg = 0;
    }
}
