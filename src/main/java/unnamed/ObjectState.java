/*
 * Mutable record of an object's origin, size, frame index and count, dirty flag and start and end
 * times; both constructors leave dirty false.
 */
package unnamed;

public final class ObjectState {
  public int originX;
  public int originY;
  public int sizeX;
  public int sizeY;
  public int frameIndex;
  public int frameCount;
  public boolean dirty;
  public long startTime;
  public long endTime;

  ObjectState() {
    dirty = false;
  }

  public ObjectState(int originX, int originY) {
    this.originX = originX;
    this.originY = originY;
    dirty = false;
  }
}
