package unnamed;

import javax.microedition.lcdui.Image;

// Cache entry holding a loaded image or font for reuse across widgets
public final class ImageCacheEntry implements GameConstants {
  public Image image;
  public ValueHolder font;

  public ImageCacheEntry(Image image) {
    this.image = image;
  }

  public ImageCacheEntry(ValueHolder font, Image image) {
    this.font = font;
    this.image = image;
  }
}
