/*
 * A mutable box holding one object reference, which is null unless given.
 */
package unnamed;

public final class ValueHolder {
	public Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

	public ValueHolder() {
	}
}
