/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

import java.math.BigInteger;

/** A target value of one of the engine's types; a real value (isReal) is held as a double. */
public interface IDspValue extends IDisposable
{
    /** Value types; the ordinal is the type code taken by IDspUser.createDspValue(int, long). */
    enum Type { CHAR, SHORT, INT, LONG, LONG_LONG, FLOAT, DOUBLE, IEEE_DOUBLE, LDOUBLE, POINTER, FAR_POINTER, UDATA64 }

    /** Display formats of IDspMemory2.getValues. */
    enum Format { HEX, DECIMAL, OCTAL, BINARY, CHARACTER, REAL, SCIENTIFIC }

    /** @return the size of the type in bytes, 0 when the target does not have the type */
    int sizeOf();

    String toStringCStyleHex();

    void assignAddress(BigInteger address);

    void assignLongLong(long value);

    long toLongLong();

    double toDouble();
}
