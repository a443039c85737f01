/*
 * Address arithmetic and comparison helpers. Each long overload converts both operands with
 * createBigInteger and works on the BigInteger results; add and subtract then narrow back with
 * longValue(). The BigInteger overloads delegate directly to BigInteger.
 */
package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;

public class AddressUtil {

    public static BigInteger createBigInteger(long address)
    {
        return UBigInt64.valueOf(address);
    }
    
    /**
     * Ordering is that of the BigInteger values UBigInt64.valueOf produces, so it can differ from
     * comparing the two longs directly.
     */
    public static int compareTo(long address, long address2) {
        BigInteger bigAddress = createBigInteger(address);
        BigInteger bigAddress2 = createBigInteger(address2);
        
        return bigAddress.compareTo(bigAddress2);
    }
    
    public static int compareTo(BigInteger address, BigInteger address2) {
        return address.compareTo(address2);
    }
    
    public static long add(long address, long address2) {
        BigInteger bigAddress = createBigInteger(address);
        BigInteger bigAddress2 = createBigInteger(address2);
        
        // longValue() keeps only the low 64 bits, so a sum that goes past 64 bits wraps instead of
        // throwing.
        return bigAddress.add(bigAddress2).longValue();
    }
    
    public static BigInteger add(BigInteger address, BigInteger address2) {
        return address.add(address2);
    }
    
    public static long subtract(long address, long address2) {
        BigInteger bigAddress = createBigInteger(address);
        BigInteger bigAddress2 = createBigInteger(address2);
        
        return bigAddress.subtract(bigAddress2).longValue();
    }
    
    public static BigInteger subtract(BigInteger address, BigInteger address2) {
        return address.subtract(address2);
    }
    
}
