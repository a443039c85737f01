package com.ti.ccstudio.debug.memoryserver.util;

import java.math.BigInteger;

/**
 * This class is used to convert unsigned 64-bit long values into
 * BigInteger values, clamped to the unsigned 64-bit range.
 * 
 */
public class UBigInt64 {
	public static BigInteger valueOf(long value){

		// Splits off the low bit so the sign bit is read as a value bit. For example, -1L gives
		// 2^64-1.
		BigInteger result = BigInteger.valueOf(value>>>1).shiftLeft(1).or(BigInteger.valueOf(value&1L));

		if (result.compareTo(MAX_VALUE)>0){
			result = MAX_VALUE;
		}
		return result;
	}
	
	public static BigInteger valueOf(int value){

		// The shift is on an int, so the value is read as unsigned 32-bit. For example, -1 gives
		// 4294967295.
		BigInteger result = BigInteger.valueOf(value>>>1).shiftLeft(1).or(BigInteger.valueOf(value&1));

		if (result.compareTo(MAX_VALUE)>0){
			result = MAX_VALUE;
		}
		return result;
	}

		
	/**
	 * Clamps the value to the range 0 to 2^64-1.
	 */
	public static BigInteger valueOf(BigInteger value){
		BigInteger result = value;
		
		if (result.compareTo(MAX_VALUE)>0){
			result = MAX_VALUE;
		}
		if (result.compareTo(MIN_VALUE)<0){
			result = MIN_VALUE;
		}
		
		return result;
	}

	public static void toHexString(BigInteger value) {
	}

	/**
	 * 
	 * @param numBits - the size of the address bus in bits
	 * @return largest value that can be represented with number of address bus bits
	 */
	
	public static BigInteger getMaxValueForAdrsBusWidth(int numBits){
		
		// For example, 16 bits gives 65535.
		return BigInteger.TWO.pow(numBits).subtract(BigInteger.ONE);
	}
	
	public final static BigInteger MAX_VALUE = getMaxValueForAdrsBusWidth(64);  
	
	public final static BigInteger MIN_VALUE = BigInteger.ZERO;
	

}
