package unnamed;

public final class TouchEvent {
  public int type;
  public int code;
  public int modifiers;
  /**
   * Package-private, unlike the other fields.
   */
  long timestamp;

  public TouchEvent(int type, int code, int modifiers, long timestamp) {
    this.type = type;
    this.code = code;
    this.modifiers = modifiers;
    this.timestamp = timestamp;
  }
}
