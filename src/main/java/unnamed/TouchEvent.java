/*
 * Holds one pointer event's coordinates, action code and timestamp, all set once by the
 * constructor.
 */
package unnamed;

public final class TouchEvent {
  public int x;
  public int y;
  public int action;
  long timestamp;

  public TouchEvent(int x, int y, int action, long timestamp) {
    this.x = x;
    this.y = y;
    this.action = action;
    this.timestamp = timestamp;
  }
}
