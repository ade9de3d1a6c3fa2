package unnamed;

public final class TouchEvent {
  public int type;
  public int code;
  public int modifiers;
  /**
   * Package-private, unlike the other fields.
   */
  long timestamp;

  public TouchEvent(int x, int y, int action, long timestamp) {
    this.type = x;
    this.code = y;
    this.modifiers = action;
    this.timestamp = timestamp;
  }
}
