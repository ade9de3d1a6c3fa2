/*
 * Shows scrollable help or about text, and a command toggles between the two. Buttons 1 and 2 set
 * a scroll direction that updateItems applies each frame to the textbox's fixed-point
 * scrollOffset, kept between 0 and the negative overflow of the text. afterPaint sizes and places
 * the scrollbar thumb from that offset. Buttons are ignored unless state is 1.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class HelpScreen extends Screen 
implements GameConstants
{
  private int helpMode;
  private int scrollDir;
  private long holdTime;

  public HelpScreen(ScreenManager engine)
  {
    super(engine);
  }

  public final void onEnter()
  {
    state = 0;
    scrollDir = 0;
    Widget text = (Widget)itemsByName.get("fnt_sml");
    text.text = Font.loadText(10, null);
    ((Widget)itemsByName.get("HELP/ABOUT")).text 
    = Font.loadText(76, null);
    text.parent.computeLayout();
    visible = true;
    activeItem = (Widget)itemsByName.get("arrows");
    activeItem.gainFocus();
    setSoftKeyIcons(NO_ICON, 2);
    String back = "back";
    setSoftKeys("", back, back);
    super.onEnter();
  }

  public final boolean isBusy()
  {
    // Busy while the screen on top of the stack is not in state 1; a null top counts as not busy.
    if (super.engine.screenStack.peek() != null)
      return ((Screen)super.engine.screenStack.peek()).state != 1;
    return false;
  }

  public final void stopScrolling()
  {
    scrollDir = 0;
  }

  public final boolean handleButton(ButtonEvent event)
  {
    if (state != 1)
      return false;
    else if ((event.button == 64 || event.button == 0x80000)
        && event.state == 1)
    {
      super.engine.back();
      return true;
    }
    else if (event.button == 1 && event.state == 0)
    {
      scrollDir = 1;
      // holdTime restarts here and grows in updateItems, so on the matching state-1 event it tells
      // how long the direction was held.
      holdTime = 0;
    }
    else if (event.button == 2 && event.state == 0)
    {
      scrollDir = -1;
      holdTime = 0;
    }
    else if ((event.button == 1 || event.button == 2)
      && event.state == 1)
    {
      // A hold under 500 also nudges scrollOffset by scrollDir * 5 raw fixed-point units, so a
      // quick tap still moves the text.
      if (holdTime < 500L)
        ((Widget)itemsByName.get("textbox")).scrollOffset
          += scrollDir * 5;
      scrollDir = 0;
    }
    Widget rightArrow = (Widget)this.itemsByName.get("arrow_sm_r");
    Widget leftArrow = (Widget)this.itemsByName.get("arrow_sm_l");
    if (event.button == 8 && event.state == 0)
      rightArrow.loseFocus();
    else if (event.button == 4 && event.state == 0)
      leftArrow.loseFocus();
    else if (event.button == 8 && event.state == 1)
      rightArrow.gainFocus();
    else if (event.button == 4 && event.state == 1)
      leftArrow.gainFocus();
    return super.handleButton(event);
  }

  public final void updateItems(int elapsed)
  {
    Widget textbox = (Widget)itemsByName.get("textbox");
    Widget body = (Widget)itemsByName.get("fnt_sml");
    holdTime += elapsed;
    // The step is elapsed / 10 shifted into fixed point, so elapsed 40 with scrollDir 1 adds 4 <<
    // 8 = 1024, and elapsed under 10 adds nothing.
    if (FixedMath.toInt(textbox.scrollOffset) 
      >= textbox.height - body.textHeight()
      && textbox.scrollOffset <= 0)
      textbox.scrollOffset += scrollDir * (elapsed / 10 << 8);

    if (textbox.scrollOffset > 0)
      textbox.scrollOffset = 0;

    // Clamped only when the text is taller than the box: height 100 and text 160 keep the offset
    // at or above -toFixed(60).
    if (body.textHeight() > textbox.height
      && FixedMath.toInt(textbox.scrollOffset)
        < textbox.height - body.textHeight())
      textbox.scrollOffset
        = -FixedMath.toFixed(body.textHeight() - textbox.height);
    super.updateItems(elapsed);
  }

  public final boolean handleCommand(Widget item, String command)
  {
    if (command.equals("toggle helpabout"))
    {
      this.helpMode = this.helpMode == 0 ? 1 : 0;
      Widget body = (Widget)this.itemsByName.get("fnt_sml");
      Widget helpAbout = (Widget)this.itemsByName.get("HELP/ABOUT");
      // The old text is dropped and a collection requested before the next text loads, so both
      // need not be held at once.
      body.text = null;
      System.gc();
      body.text = Font.loadText(this.helpMode == 0 ? 10 : 5, null);
      helpAbout.text = Font.loadText(this.helpMode == 0 ? 76 : 15, null);
      if (this.helpMode == 1)
      {
        String version = SDKMIDlet.readProperty("MIDlet-Version");
        body.text = body.text.substituteOne(new CompressedText(version));
      }
      Widget textbox = (Widget)this.itemsByName.get("textbox");
      textbox.scrollOffset = 0;
      textbox.computeLayout();
      return true;
    }
    else return super.handleCommand(item, command);
  }

  public final void afterPaint(Widget item, int itemY)
  {
    item.gainFocus();
    int trackHeight = item.visibleHeight();
    // trackHeight equals the visible height, so nub is visible * visible / content: visible 100
    // and content 400 give 25.
    int nub = item.visibleHeight() * trackHeight / item.contentHeight;
    // Thumb position is the scroll share of the free track, shifted down by itemY.
    int thumbTop = -(int)FixedMath.toInt(item.scrollOffset)
      * (trackHeight - nub);
    // Example: offset -150 whole units gives 150 * 75 = 11250, divided by 400 - 100 = 300 gives
    // 37, then itemY is added.
    thumbTop /= item.contentHeight - item.visibleHeight();
    thumbTop += itemY;
    item = (Widget)itemsByName.get("fillrect");
    if (state == 1)
      item.top = (short)thumbTop;
    item.height = (short)nub;
  }
}
