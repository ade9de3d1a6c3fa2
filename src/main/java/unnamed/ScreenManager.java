package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenManager implements GameConstants {
  public GameCanvas host;
  public GameCanvas canvas;
  public Scene currentScreen;
  public Scene nextScreen;
  public Stack screenStack;
  public String pendingCommand;
  public Hashtable imageCache;
  public int screenWidth;
  public int screenHeight;
  public Image sharedImage;
  public boolean transitioning = false;
  public int viewX;
  public int viewY;
  public int viewZ;
  private Setting[] fieldDefs;

  /**
   * Moves base toward target by the fraction t, as scaled by FixedMath.scale; when scale returns
   * its first argument unchanged, the result is target.
   */
  public static int addScaled(int base, int target, int t) {
    return base + FixedMath.scale(target - base, t);
  }

  // Reads a base-128 variable-length integer from the stream
  static int readVarInt(DataInputStream stream) {
    int value = 0;
    int shift = 0;
    byte current = 0;
    try {
      // Each byte with the high bit set adds its low seven bits and continues; the first byte with
      // the high bit clear ends the value. For example 0x96 0x01 reads as 22 | (1 << 7) = 150.
      while (((current = stream.readByte()) & 0x80) != 0) {
        value |= (current & 0x7F) << shift;
        shift += 7;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The final byte is OR-ed in with its sign intact, so a single 0xFF byte gives -1, which
    // readElement uses as its end marker. On an IOException, whatever bits were already gathered
    // are returned.
    return value | (current << shift);
  }

  // Reads a typed field value from the stream based on the type name
  private static Setting readTypedField(DataInputStream stream, String key, String type) {
    Setting setting = null;
    try {
      if (type.compareTo("string") == 0) {
        setting = new Setting(key, stream.readUTF().intern());
      } else if (type.compareTo("byte") == 0) {
        setting = new Setting(key, stream.readByte());
      } else if (type.compareTo("short") == 0) {
        setting = new Setting(key, stream.readShort());
      } else if (type.compareTo("int") == 0) {
        setting = new Setting(key, stream.readInt());
      } else if (type.compareTo("long") == 0) {
        // The eight bytes are still consumed so the stream stays aligned for the next field, but
        // the value is dropped and the setting is built from the key alone.
        stream.readLong();
        setting = new Setting(key);
      } else if (type.compareTo("number") == 0) {
        setting = new Setting(key, readVarInt(stream));
      } else if (type.compareTo("boolean") == 0 || type.compareTo("bool") == 0) {
        setting = new Setting(key, stream.readBoolean());
      } else {
        // Unknown type names read nothing from the stream, so a definition with an unlisted type
        // must carry no payload bytes.
        setting = new Setting(key, "");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The type name is kept as its typeName so readElement can decode override values later with the
    // same type as the default.
    setting.typeName = type;
    return setting;
  }

  public ScreenManager(GameCanvas host, int width, int height) {
    this.host = host;
    this.canvas = host;
    screenStack = new Stack();
    screenWidth = width;
    screenHeight = height;
    // Field definitions have to be loaded before any screen is loaded, because readElement indexes
    // into fieldDefs.
    initDefinitions();
  }

  // Loads the field type definitions from a binary resource file
  public final void initDefinitions() {
    imageCache = new Hashtable(20);
    try {
      ImageLoader loader = new ImageLoader(192);
      DataInputStream stream = new DataInputStream(loader);
      // The resource begins with a table of type names; each field definition then refers to an
      // entry of that table by a byte index.
      int count = readVarInt(stream);

      // Read type names
      String[] typeNames = new String[count];
      for (int i = 0; i < typeNames.length; i++) {
        typeNames[i] = stream.readUTF().intern();
      }

      // Read field definitions
      count = readVarInt(stream);
      fieldDefs = new Setting[count];
      for (int i = 0; i < fieldDefs.length; i++) {
        String fieldName = stream.readUTF().intern();
        byte typeIndex = stream.readByte();
        // The index is a signed byte, so the type table can only be addressed up to entry 127; a
        // negative index would throw and end loading, leaving the remaining definitions null.
        fieldDefs[i] = readTypedField(stream, fieldName, typeNames[typeIndex]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Scene createScreen(String screenName) {
    return new Scene(this);
  }

  // Loads a screen from its binary definition file
  public final Scene loadScreen(String fileName) {
    Scene screen = createScreen(fileName);
    screen.name = fileName;
    // onDestroy runs before the layout is read, so the scene starts in a reset state before items
    // are added.
    screen.onDestroy();
    screen.viewWidth = screenWidth;
    screen.viewHeight = screenHeight;
    Vector elements = new Vector();
    int index = FixedMath.fileIndex(fileName + ".bin");
    try {
      // Read layout bounds and elements
      ImageLoader loader = new ImageLoader(index);
      DataInputStream stream = new DataInputStream(loader);
      screen.layoutWidth = readVarInt(stream);
      screen.layoutHeight = readVarInt(stream);
      int count = readVarInt(stream);
      for (int i = 0; i < count; i++) {
        elements.addElement(readElement(stream, screen, fieldDefs, null));
      }
      // The item array is filled only after every element has been read; an exception partway
      // through leaves items as it was.
      screen.items = new Widget[elements.size()];
      for (int i = 0; i < elements.size(); i++) {
        Widget element = (Widget) elements.elementAt(i);
        element.arrange();
        screen.items[i] = element;
      }
      screen.onPause();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Focus the active item if any
    if (screen.activeItem != null) {
      screen.activeItem.gainFocus();
    }

    return screen;
  }

  // Reads a UI element (widget) with its attributes and child elements from the stream
  // (the parent is set first, so reading the attributes can look at the items it lies in)
  private Widget readElement(DataInputStream stream, Scene scene, Setting[] fieldDefs, Widget parent) {
    Widget element = new Widget("");
    element.screen = scene;
    element.parent = parent;
    int count = fieldDefs.length;
    int i = 0;

    // Apply default field values
    for (int j = 0; j < count; j++) {
      element.applyAttribute(fieldDefs[j]);
    }

    // Read override fields
    while ((i = readVarInt(stream)) != -1) {
      Setting field = fieldDefs[i];
      element.applyAttribute(readTypedField(stream, field.key, field.typeName));
    }

    // Load element resources based on type
    if (element.image.length() == 0) {
      element.type = -1;
    }
    switch (element.type) {
      case 0: {
        // Shared imageCache entries are checked before the scene's own itemCache; only a miss in
        // both loads the file and adds it to the shared cache.
        if (imageCache.containsKey(element.image)) {
          element.bitmap = ((ImageCacheEntry)imageCache.get(element.image)).image;
          break;
        }
        if (scene.itemCache.containsKey(element.image)) {
          element.bitmap = ((ImageCacheEntry)scene.itemCache.get(element.image)).image;
          break;
        }
        i = FixedMath.fileIndex(element.image + ".png");
        System.out.println("loading image : " + element.image + " returned : " + i);
        element.bitmap = ImageLoader.loadImage(i);
        imageCache.put(element.image, new ImageCacheEntry(element.bitmap));
        break;
      }
      case 1:
      case 5: {
        if (imageCache.containsKey(element.image + ".pck")) {
          // This case stores FrameRange objects in imageCache under the name with ".pck", apart
          // from the ImageCacheEntry the other cases store, so one image name serves both kinds.
          element.sprite = (FrameRange)imageCache.get(element.image + ".pck");
          break;
        }
        i = FixedMath.fileIndex(element.image + ".png");
        int pckIndex = FixedMath.fileIndex(element.image + ".pck");
        System.out.println("loading image : " + element.image);
        System.out.println("PNG : " + i + " PCK : " + pckIndex);
        element.sprite = new FrameRange(i, pckIndex);
        imageCache.put(element.image + ".pck", element.sprite);
        break;
      }
      case 2:
      case 3:
      case 4: {
        if (imageCache.containsKey(element.image)) {
          element.fontHolder = ((ImageCacheEntry)imageCache.get(element.image)).font;
          break;
        }
        try {
          i = FixedMath.fileIndex(element.image + ".png");
          byte[] data = ImageLoader.loadBytes(FixedMath.fileIndex(element.image + ".rff"));
          element.bitmap = ImageLoader.loadImage(i);
          element.fontHolder = new ValueHolder(Font.createFont(element.bitmap, data));
          imageCache.put(element.image, new ImageCacheEntry(element.fontHolder, element.bitmap));
        } catch (Exception e) {
          System.out.println("error in menu " + scene.name);
          System.out.println("with image " + element.image);
        }
      }
      default:
        break;
    }

    // Read child elements
    int childCount = readVarInt(stream);
    for (i = 0; i < childCount; i++) {
      Widget child = readElement(stream, scene, fieldDefs, element);
      child.parent = element;
      element.children.addElement(child);
      element.childrenByName.put(child.name, child);
    }

    // Register element by name in the scene
    if (!scene.itemsByName.containsKey(element.name)) {
      scene.itemsByName.put(element.name, element);
    }

    // Auto-focus a visible element of type 5 while no item is active yet
    if (element.type == 5 && scene.activeItem == null) {
      boolean isVisible = element.visible;
      Widget parentWidget = element.parent;

      // Check parent visibility chain
      while (parentWidget != null) {
        // A type 5 element becomes focused only when it and every ancestor are visible; the first
        // one that qualifies wins.
        if (!parentWidget.visible) {
          isVisible = false;
          break;
        }
        parentWidget = parentWidget.parent;
      }

      if (isVisible) {
        scene.activeItem = element;
        element.gainFocus();
      }
      return element;
    }
    return element;
  }

  public final void applyPendingCommand() {
    Scene loadedScene = loadScreen(pendingCommand);
    // While a screen is active, the loaded scene is only queued in nextScreen; updateScreen swaps it
    // in once the current screen reaches state 1.
    if (currentScreen != null) {
      screenStack.push(currentScreen);
      nextScreen = loadedScene;
      currentScreen.stop();
    } else {
      setScreen(loadedScene);
    }
    pendingCommand = null;
  }

  public final void setCommand(String command) {
    // "ingame" is applied at once; any other command waits and sets state 2 on the current screen
    // to start its exit.
    if (command.equals("ingame")) {
      pendingCommand = command;
      applyPendingCommand();
      return;
    }
    pendingCommand = command;
    transitioning = false;
    if (currentScreen != null) {
      currentScreen.finished = false;
      currentScreen.state = 2;
    }
  }

  public final void setScreen(Scene scene) {
    System.out.println("Setting " + scene.name);
    // Same deferred switch as applyPendingCommand: the new scene becomes current only once updateScreen
    // sees state 1.
    if (currentScreen != null) {
      currentScreen.stop();
      screenStack.push(currentScreen);
      nextScreen = scene;
    } else {
      currentScreen = scene;
      scene.onEnter();
      currentScreen.start();
    }
  }

  public final void popScreen() {
    // The popped screen is queued as the next screen, and the current one stays marked ready so it
    // is still painted while it exits.
    if (screenStack.size() > 0) {
      currentScreen.onResume();

      // Store next previous screen
      nextScreen = (Scene)screenStack.pop();
      currentScreen.visible = true;
      currentScreen.stop();
    }
  }

  public void back() {
    popScreen();
  }

  // Drops the current screen, so the next command replaces it at once instead of pushing it
  public final void clearScreen() {
    currentScreen = null;
  }

  // True while the current screen is idle and no screen switch is waiting
  public final boolean isRunning() {
    return currentScreen != null && currentScreen.state == 1 && pendingCommand == null && nextScreen == null;
  }

  // Passes the frameTime to the current screen and switches to the queued screen once the current one reports state 1
  public final void updateScreen(int frameTime) {
    if (currentScreen != null) {
      Scene scene = currentScreen;
      scene.updateItems(frameTime);

      // The switch happens only after updateItems, so the outgoing screen gets its final update
      // before the next one enters.
      boolean transitionComplete = scene.state == 1;
      if (nextScreen != null && transitionComplete) {
        currentScreen = nextScreen;
        currentScreen.onEnter();
        currentScreen.start();
        nextScreen = null;
      }
    }
  }

  public void render(Graphics g) {
    // Paint all ready screens in the stack
    int i = 0;
    // Stacked screens are painted from bottom to top, and only those marked ready are drawn.
    while (i < screenStack.size()) {
      Scene screen;
      if ((screen = (Scene)screenStack.elementAt(i)).visible) {
        screen.paint(g, 0, 0, 255);
      }
      i++;
    }

    // Paint the current screen on top
    if (currentScreen != null) {
      currentScreen.paint(g, 0, 0, 255);
    }
  }

  // Route a button event to the current screen for input handling
  public final void onKeyEvent(ButtonEvent event) {
    if (currentScreen != null) {
      currentScreen.handleButton(event);
    }
  }

  // Route a touch/pointer event to the current screen for input handling
  public final void onTouch(TouchEvent event) {
    if (currentScreen != null) {
      currentScreen.handlePointer(event);
    }
  }

  // Execute a comma-separated command string in the context of a screen and widget
  public final boolean runCommands(Scene scene, Widget context, String commands) {
    int count = 1;
    int separatorIndex = commands.indexOf(',');

    // Count commands
    while (separatorIndex > 0 && separatorIndex < commands.length() - 1) {
      separatorIndex = commands.indexOf(',', separatorIndex + 1);
      count++;
    }
    String[] commandArray = new String[count];
    int startIndex = 0;
    if ((separatorIndex = commands.indexOf(',')) == -1) {
      separatorIndex = commands.length();
    }

    // Split commands
    for (int i = 0; i < count; i++) {
      commandArray[i] = commands.substring(startIndex, separatorIndex);
      startIndex = separatorIndex + 1;
      if ((separatorIndex = commands.indexOf(',', startIndex)) == -1) {
        separatorIndex = commands.length();
      }
    }
    boolean handled = false;

    // Execute each command
    for (int i = 0; i < count; i++) {
      String command = commandArray[i];

      // Delegate to scene handler
      if (scene.handleCommand(context, command)) {
        handled = true;
      } else {

        // Check for specific commands
        if (command.compareTo("play") == 0) {
          return true;
        } else if (command.compareTo("exit") == 0) {
          return true;
        } else if (command.startsWith("back")) {
          // "back name" unwinds the stack until the current screen has that name, or until the
          // stack is empty; a bare "back" pops one screen.
          if (command.length() > 5) {
            String targetName = command.substring(5);
            while (screenStack.size() > 0 && currentScreen.name.compareTo(targetName) != 0) {
              currentScreen.onResume();
              currentScreen = (Scene)screenStack.pop();
            }
            currentScreen.start();
          } else {
            popScreen();
          }
          handled = true;
        } else if (command.startsWith("set ")) {
          setScreen(loadScreen(command.substring(4)));
          handled = true;
        } else if (command.startsWith("toggle ")) {
          String name = command.substring(7);
          Widget item;
          if ((item = (Widget)scene.itemsByName.get(name)) != null) {
            if (item.exiting) {
              item.show();
            } else {
              item.hide();
            }
          }
          handled = true;
        } else if (command.startsWith("select ")) {
          String name = command.substring(7);
          Widget item;
          if ((item = (Widget)scene.itemsByName.get(name)) != null) {
            item.previousFocus = scene.activeItem;
            if (scene.activeItem != null) {
              scene.activeItem.loseFocus();
            }
            item.gainFocus();
            scene.activeItem = item;
            if (!item.visible) {
              scene.showItem(item);
            }
          }
        } else if (command.compareTo("activate") == 0) {
          // Runs the active item's select commands recursively; this assumes an item is already
          // active.
          runCommands(scene, scene.activeItem, scene.activeItem.navSelect);
        } else if (command.startsWith("scroll_x ")) {
          FixedMath.toFixed(Integer.parseInt(command.substring(9)));
        } else if (command.startsWith("scroll_y ")) {
          context.scrollSpeed = FixedMath.toFixed(Integer.parseInt(command.substring(9)));
        }
      }
    }
    return handled;
  }

  // Loads a bitmap font (png and rff) into the shared cache, as a text item of a layout would
  public final void cacheFont(String fontName) {
    if (!imageCache.containsKey(fontName)) {
      byte[] data = ImageLoader.loadBytes(FixedMath.fileIndex(fontName + ".rff"));
      Image image = ImageLoader.loadImage(FixedMath.fileIndex(fontName + ".png"));
      imageCache.put(fontName, new ImageCacheEntry(new ValueHolder(Font.createFont(image, data)), image));
    }
  }

  public final void cacheImage(String imagePath) {
    int index;
    if ((index = FixedMath.fileIndex(imagePath + ".png")) >= 0) {
      imageCache.put(imagePath, new ImageCacheEntry(ImageLoader.loadImage(index)));
    }
  }
}
