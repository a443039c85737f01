package com.ti.ccstudio.debug.memoryserver.util;

/**
 * Converts character, binary and octal text to unsigned long values.
 */
public class BaseConverter {
	/**
	 * Each character gives one byte, the first character the least significant (the first in
	 * memory, as the character display format shows it): "AB" is 0x4241.
	 */
	public static long fromCharStringToULong(String s) {
		long result = 0;
		for (int i = s.length() - 1; i >= 0; i--) {
			// Only the low 8 bits of each char count. Past eight characters the later ones shift
			// out, so "ABCDEFGHI" keeps only the first eight. An empty string gives 0.
			result = (result << 8) | (s.charAt(i) & 0xFF);
		}
		return result;
	}

	public static boolean isBin(String s) {
		return isInBase(s, 2);
	}

	public static long fromBinStringToULong(String s) {
		// Accepts up to 64 bits; longer or invalid text throws NumberFormatException.
		return Long.parseUnsignedLong(s, 2);
	}

	public static boolean isOct(String s) {
		return isInBase(s, 8);
	}

	public static long fromOctStringToULong(String s) {
		return Long.parseUnsignedLong(s, 8);
	}

	private static boolean isInBase(String s, int base) {
		// Empty text and sign characters are rejected, although parseUnsignedLong would take a
		// leading '+'.
		if (s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (Character.digit(s.charAt(i), base) < 0)
				return false;
		}
		return true;
	}
}
