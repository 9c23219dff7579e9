// Stand-in for the Java-to-COM bridge: a value passed to or from a COM call. A by-reference
// value, or a wrapped array, is written back by the callee.
package com.inzoom.comjni;

public class Variant {

	private Object value;

	public Variant(int value, short type, boolean byRef) {
		this.value = value;
	}

	public Variant(double value, short type, boolean byRef) {
		this.value = value;
	}

	public Variant(boolean value, boolean byRef) {
		this.value = value;
	}

	public Variant(String value, short type, boolean byRef) {
		this.value = value;
	}

	private Variant(int[] values) {
		this.value = values;
	}

	public static Variant wrapCStyleArray(int[] values, short type) {
		return new Variant(values);
	}

	public boolean getBoolean() {
		return (Boolean) value;
	}

	public void getCStyleArrayValues(int[] values) {
		System.arraycopy((int[]) value, 0, values, 0, values.length);
	}

	public double getDouble() {
		return ((Number) value).doubleValue();
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public String getString() {
		return (String) value;
	}

	public void release() {
		value = null;
	}

	/** Writes a result back; into a wrapped array it goes to the first element. */
	public void set(Object result) {
		if (value instanceof int[])
			((int[]) value)[0] = (Integer) result;
		else
			value = result;
	}
}
