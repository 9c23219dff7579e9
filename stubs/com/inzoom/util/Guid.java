// Stand-in for the Java-to-COM bridge's GUID type: only what the media player's COM adapter calls.
package com.inzoom.util;

import java.util.Arrays;

public final class Guid {

	private final int data1;
	private final short data2;
	private final short data3;
	private final char[] data4;

	public Guid(int data1, short data2, short data3, char[] data4) {
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
		this.data4 = data4.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Guid))
			return false;
		Guid g = (Guid) o;
		return data1 == g.data1 && data2 == g.data2 && data3 == g.data3 && Arrays.equals(data4, g.data4);
	}

	@Override
	public int hashCode() {
		return data1 ^ (data2 << 16) ^ data3 ^ Arrays.hashCode(data4);
	}

	@Override
	public String toString() {
		// Leaves out data4, unlike the standard GUID text form of all sixteen bytes.
		return String.format("{%08x-%04x-%04x}", data1, data2 & 0xffff, data3 & 0xffff);
	}
}
