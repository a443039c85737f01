/*
 * Checks that RecyclingFactory hands out a released object again, keeps an in-use count and
 * disposes its objects. Also checks that UBigInt64 and AddressUtil treat 64-bit addresses as
 * unsigned.
 */
package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import org.junit.Test;

import java.math.BigInteger;

public class UtilTest
{
    @Test
    public void aReleasedObjectIsHandedOutAgain()
    {
        RecyclingFactory factory = new RecyclingFactory("Requests", MemoryRequestDescriptor::new);
        MemoryRequestDescriptor first = (MemoryRequestDescriptor) factory.createInstance();
        IFactoryCreatedObject second = factory.createInstance();
        assertNotSame(first, second);
        assertTrue(first.getFactoryObjectStatus().endsWith(EnumFactoryObjectStates.IN_USE.toString()));
        // Releasing marks the object RECYCLED and drops the in-use count from 2 to 1.
        first.release();
        assertTrue(first.getFactoryObjectStatus().endsWith(EnumFactoryObjectStates.RECYCLED.toString()));
        assertEquals(1, factory.getNumInUse());
        // The next creation returns the released object itself rather than a new one, and the
        // count returns to 2.
        assertSame(first, factory.createInstance());
        assertEquals(2, factory.getNumInUse());
        // Disposing the factory disposes the reused object, which is in use again at this point.
        factory.dispose();
        assertTrue(first.isDisposed());
    }

    @Test
    public void addressesAreUnsignedAtTheTopOfThe64BitRange()
    {
        // A long is read as unsigned bits: -1 becomes 2^64 − 1 and Long.MIN_VALUE becomes 2^63.
        assertEquals(UBigInt64.MAX_VALUE, UBigInt64.valueOf(-1L));
        assertEquals(new BigInteger("8000000000000000", 16), UBigInt64.valueOf(Long.MIN_VALUE));
        // BigIntegers outside the range are clamped: MAX_VALUE + 1 gives MAX_VALUE, and -1 gives
        // zero.
        assertEquals(UBigInt64.MAX_VALUE, UBigInt64.valueOf(UBigInt64.MAX_VALUE.add(BigInteger.ONE)));
        assertEquals(BigInteger.ZERO, UBigInt64.valueOf(BigInteger.ONE.negate()));
        // Comparison is unsigned, so -1 (all bits set) is above 0 and Long.MAX_VALUE is below
        // Long.MIN_VALUE (2^63).
        assertEquals(1, AddressUtil.compareTo(-1L, 0L));
        assertEquals(-1, AddressUtil.compareTo(Long.MAX_VALUE, Long.MIN_VALUE));
        // Addition and subtraction wrap like plain long arithmetic: MAX_VALUE + 1 is MIN_VALUE,
        // and -1 − 1 is -2.
        assertEquals(Long.MIN_VALUE, AddressUtil.add(Long.MAX_VALUE, 1L));
        assertEquals(-2L, AddressUtil.subtract(-1L, 1L));
    }
}
