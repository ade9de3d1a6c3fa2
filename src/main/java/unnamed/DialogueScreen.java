/*
 * Plays a scripted dialogue scene. onEnter builds the line list for the game's current sceneId,
 * shows the first line and passes it to the game's runScriptStep. Each confirm press or "update"
 * command first lets the game's advanceScript act, then moves to the next line; skip presses and
 * "fastforward" call onLevelEnd with the current index. showNextLine shares lines and lineIndex
 * with these handlers: it shows the top, bottom or narrator box by the line's speaker and writes
 * the line's text into it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import java.util.Vector;

public final class DialogueScreen extends Screen implements GameConstants {

  private Vector sceneLines;
  /**
   * Points to the same Vector as sceneLines once onEnter has run, and every handler reads it.
   */
  private Vector lines;
  /**
   * Index of the line on screen, or -1 before the first showNextLine.
   */
  private int lineIndex;

  public DialogueScreen(ScreenManager engine) {
    super(engine);
  }

  public final void onEnter() {
    setSoftKeyIcons(4, 10);
    String fastForward = "fastforward";
    setSoftKeys("update", fastForward, fastForward);
    // Starting at -1 makes the first showNextLine land on index 0, and entering again restarts
    // from the first line.
    lineIndex = -1;
    int sceneId = super.engine.host.getGame().sceneId;
    // A fresh Vector on each entry keeps lines from an earlier visit from piling up.
    sceneLines = new Vector();
    // Scene ids with no case here (5, 16, 21, 22, 26, 27, anything below 0 or above 28) reach
    // default and leave the list empty. Elements are shown in the order they are added.
    switch (sceneId) {
      case 0:
        this.sceneLines.addElement(new MenuOption(42));
        this.sceneLines.addElement(new MenuOption(3, 85, 0));
        this.sceneLines.addElement(new MenuOption(0, 118, 1));
        break;
      case 1:
        this.sceneLines.addElement(new MenuOption(0, 166, 1));
        break;
      case 2:
        this.sceneLines.addElement(new MenuOption(3, 86, 0));
        this.sceneLines.addElement(new MenuOption(0, 121, 1));
        this.sceneLines.addElement(new MenuOption(0, 122, 1));
        break;
      case 3:
        this.sceneLines.addElement(new MenuOption(43));
        break;
      case 4:
        this.sceneLines.addElement(new MenuOption(0, 123, 1));
        this.sceneLines.addElement(new MenuOption(6, 175, 0));
        break;
      case 6:
        this.sceneLines.addElement(new MenuOption(102));
        this.sceneLines.addElement(new MenuOption(0, 124, 0));
        this.sceneLines.addElement(new MenuOption(0, 125, 0));
        this.sceneLines.addElement(new MenuOption(1, 29, 1));
        break;
      case 7:
        this.sceneLines.addElement(new MenuOption(104));
        break;
      case 8:
        this.sceneLines.addElement(new MenuOption(0, 126, 1, 3));
        this.sceneLines.addElement(new MenuOption(3, 87, 0));
        this.sceneLines.addElement(new MenuOption(0, 127, 1));
        this.sceneLines.addElement(new MenuOption(103));
        this.sceneLines.addElement(new MenuOption(5, 167, 0));
        this.sceneLines.addElement(new MenuOption(0, 108, 1));
        break;
      case 9:
        this.sceneLines.addElement(new MenuOption(21));
        this.sceneLines.addElement(new MenuOption(2, 157, 0));
        this.sceneLines.addElement(new MenuOption(5, 168, 1));
        this.sceneLines.addElement(new MenuOption(2, 158, 0));
        this.sceneLines.addElement(new MenuOption(1, 29, 1));
        this.sceneLines.addElement(new MenuOption(20));
        break;
      case 10:
        this.sceneLines.addElement(new MenuOption(2, 159, 0));
        break;
      case 11:
        this.sceneLines.addElement(new MenuOption(0, 109, 1));
        this.sceneLines.addElement(new MenuOption(4, 79, 0));
        this.sceneLines.addElement(new MenuOption(22));
        this.sceneLines.addElement(new MenuOption(4, 80, 0));
        this.sceneLines.addElement(new MenuOption(0, 110, 1));
        this.sceneLines.addElement(new MenuOption(5, 169, 0));
        break;
      case 12:
        this.sceneLines.addElement(new MenuOption(61));
        this.sceneLines.addElement(new MenuOption(0, 111, 1));
        this.sceneLines.addElement(new MenuOption(3, 88, 0));
        break;
      case 13:
        this.sceneLines.addElement(new MenuOption(62));
        break;
      case 14:
        this.sceneLines.addElement(new MenuOption(63));
        break;
      case 15:
        this.sceneLines.addElement(new MenuOption(0, 112, 1));
        this.sceneLines.addElement(new MenuOption(5, 170, 0, 1));
        this.sceneLines.addElement(new MenuOption(5, 171, 0, 2));
        break;
      case 17:
        this.sceneLines.addElement(new MenuOption(46));
        this.sceneLines.addElement(new MenuOption(0, 114, 0));
        this.sceneLines.addElement(new MenuOption(2, 160, 1));
        this.sceneLines.addElement(new MenuOption(3, 89, 0));
        this.sceneLines.addElement(new MenuOption(1, 29, 1));
        break;
      case 18:
        this.sceneLines.addElement(new MenuOption(47));
        break;
      case 19:
        this.sceneLines.addElement(new MenuOption(48));
        break;
      case 20:
        this.sceneLines.addElement(new MenuOption(6, 176, 0));
        this.sceneLines.addElement(new MenuOption(0, 115, 1));
        break;
      case 23:
        this.sceneLines.addElement(new MenuOption(49));
        break;
      case 24:
        this.sceneLines.addElement(new MenuOption(0, 117, 1, 1));
        this.sceneLines.addElement(new MenuOption(5, 174, 0, 1));
        break;
      case 25:
        this.sceneLines.addElement(new MenuOption(7, 95, 0, 1));
        break;
      case 28:
        this.sceneLines.addElement(new MenuOption(0, 120, 1));
        this.sceneLines.addElement(new MenuOption(0, 128, 1, 3));
        this.sceneLines.addElement(new MenuOption(225));
        break;
      default:
        break;
    }
    lines = sceneLines;
    // A scene id with no lines shows nothing; its first idle frame ends it, as a fast-forward would.
    if (lines.isEmpty()) { return; }
    showNextLine();
    // The game's script step is given index 0 and the whole list once the first line is already on
    // screen.
    super.engine.host.getGame().runScriptStep(lineIndex, lines);
  }

  // Handle a button press — advances dialogue or skips line
  public final boolean handleButton(ButtonEvent event) {
    // Until the inherited finished flag is set, presses are refused and reported as unhandled.
    if (!finished) {
      return false;
    }
    // Only presses with state 1 of these four codes are taken here. Any other button or state goes
    // to the superclass.
    if ((event.button == 32 || event.button == 16 || event.button == 64 || event.button == 524288) && event.state == 1) {
      // These two codes skip the rest of the scene from whatever line is showing, just as the
      // "fastforward" command does.
      if (event.button == 64 || event.button == 524288) {
        super.engine.host.getGame().onLevelEnd(lineIndex);
        return true;
      }
      // When the game's advanceScript returns true, it has consumed the press and the line stays.
      if (super.engine.host.getGame().advanceScript(lineIndex, lines)) {
        return true;
      }
      // On the last line the press is still reported handled, but nothing changes, so showNextLine
      // never reads past the end. With 3 lines, index 2 equals size - 1 and stops here. The level
      // does not end here; only a skip does that.
      if (lineIndex != lines.size() - 1) {
        showNextLine();
      }
      return true;
    }
    return super.handleButton(event);
  }

  // Handle a named command — advances the next line if update is triggered
  public final boolean handleCommand(Widget widget, String command) {
    if (command.equals("update")) {
      if (super.engine.host.getGame().advanceScript(lineIndex, lines)) {
        return true;
      }
      // Uses the same bound as the button path. After "update" control falls through to
      // super.handleCommand, while "fastforward" returns true at once.
      if (lineIndex < lines.size() - 1) {
        showNextLine();
      }
    } else if (command.equals("fastforward")) {
      super.engine.host.getGame().onLevelEnd(lineIndex);
      return true;
    }
    return super.handleCommand(widget, command);
  }

  // Advances to the next dialogue line, swapping the speaking character's sprite
  private void showNextLine() {
    Widget speakerBox;
    // Callers must ensure lineIndex + 1 < lines.size(), or elementAt throws.
    lineIndex++;
    MenuOption line = (MenuOption)lines.elementAt(lineIndex);

    Widget bottomBox = (Widget)itemsByName.get("bottom_box");
    Widget topBox = (Widget)itemsByName.get("top_box");
    Widget narratorBox = (Widget)itemsByName.get("narrator_box");

    // Speaker 0 uses the top box and 1 the bottom box; any other value uses the narrator box. Each
    // branch calls show or hide only when a box's visibility must change.
    if (line.speaker == 0) {
      // Top speaker selected — show top box, hide others
      if (!topBox.visible) {
        topBox.show();
      }
      if (bottomBox.visible) {
        bottomBox.hide();
      }
      if (narratorBox.visible) {
        narratorBox.hide();
      }
      speakerBox = topBox;
      selectPicture(topBox, line.picture);
    } else if (line.speaker == 1) {
      // Bottom speaker selected — show bottom box, hide others
      if (topBox.visible) {
        topBox.hide();
      }
      if (!bottomBox.visible) {
        bottomBox.show();
      }
      if (narratorBox.visible) {
        narratorBox.hide();
      }
      speakerBox = bottomBox;
      selectPicture(bottomBox, line.picture);
    } else {
      // No specific speaker — show narrator box, hide others
      if (topBox.visible) {
        topBox.hide();
      }
      if (bottomBox.visible) {
        bottomBox.hide();
      }
      if (!narratorBox.visible) {
        narratorBox.show();
      }
      // The narrator box gets no picture selection.
      speakerBox = narratorBox;
    }

    // Update the dialogue text
    Widget textBox = (Widget)speakerBox.childrenByName.get("text");
    // Each box's layout must hold a "text" child with a "fnt_sml" child. A missing name makes
    // Hashtable.get return null, and the next dereference throws a NullPointerException.
    Widget textLabel = (Widget)textBox.childrenByName.get("fnt_sml");
    textLabel.text = Font.loadText(line.text, null);
    // The layout is computed again after the text changes so the label fits the new line.
    textLabel.computeLayout();
  }

  public final void updateItems(int elapsed) {
    super.updateItems(elapsed);
    // Ends the level only for an empty list, once the screen is idle (state 1) and no other screen
    // is queued.
    if (lines.isEmpty() && state == 1 && super.engine.nextScreen == null) {
      super.engine.host.getGame().onLevelEnd(lineIndex);
    }
  }

  // Selects which picture frame to display on the speaker's widget
  private static void selectPicture(Widget speaker, int pictureIndex) {
    // A speaker box without a "pictures" child is left unchanged.
    if (speaker.childrenByName.containsKey("pictures")) {
      Vector pictures = ((Widget)speaker.childrenByName.get("pictures")).children;
      // Exactly the child at pictureIndex becomes visible. For example, index 1 of three shows
      // child 1 and hides 0 and 2, and an out-of-range index hides them all.
      for (int i = 0; i < pictures.size(); i++) {
        ((Widget)pictures.elementAt(i)).visible = i == pictureIndex;
      }
    }
  }

  public final void onDestroy() {
    buildMenu();
  }

  // Paint the dialogue screen, filling it with black in scene 11 and in scene 8 from the fourth line on
  public final void paint(Graphics g, int offsetX, int offsetY, int alpha) {
    // && binds tighter than ||, so scene 11 is always filled, but scene 8 only from lineIndex 3.
    // The fill comes before super.paint, so the widgets draw over the black.
    if (super.engine.host.getGame().sceneId == 11 || super.engine.host.getGame().sceneId == 8 && lineIndex >= 3) {
      g.setColor(0);
      g.fillRect(0, 0, super.engine.screenWidth, super.engine.screenHeight);
    }
    super.paint(g, offsetX, offsetY, alpha);
  }
}
