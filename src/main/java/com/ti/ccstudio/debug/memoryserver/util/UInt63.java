package com.ti.ccstudio.debug.memoryserver.util;

/**
 * A mutable holder of an unsigned 63-bit value.
 */
public class UInt63 {
	/**
	 * Nothing here keeps the value within 63 bits; any long is stored as given.
	 */
	private long value;

	public UInt63(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
