/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;

import java.math.BigInteger;

/** A value of one of the engine's types, masked to the type's size; reals are held as doubles. */
class SimDspValue implements IDspValue
{
    final Type type;
    private final SimTarget target;
    private long value;
    private double real;
    private boolean isReal, disposed;

    SimDspValue(SimTarget target, Type type, long value)
    {
        this.target = target;
        this.type = type;
        assignLongLong(value);
    }

    SimDspValue(SimTarget target, double real)
    {
        this(target, Type.DOUBLE, Double.doubleToLongBits(real));
        this.real = real;
        this.isReal = true;
    }

    static boolean isRealType(Type type)
    {
        return type == Type.FLOAT || type == Type.DOUBLE || type == Type.IEEE_DOUBLE || type == Type.LDOUBLE;
    }

    public int sizeOf()
    {
        switch (type)
        {
        case CHAR: return 1;
        case SHORT: return 2;
        case INT: case LONG: case FLOAT: return 4;
        case POINTER: return Math.max(1, target.pages.get(0).addressBits / 8);
        case FAR_POINTER: return 0;
        default: return 8;
        }
    }

    public String toStringCStyleHex()
    {
        return isReal ? Double.toString(real) : "0x" + Long.toHexString(value).toUpperCase();
    }

    public void assignAddress(BigInteger address)
    {
        assignLongLong(address.longValue());
    }

    public void assignLongLong(long value)
    {
        int size = sizeOf();
        this.value = (size > 0 && size < 8) ? value & SimTarget.mask(size * 8) : value;
        this.isReal = false;
    }

    public long toLongLong() { return isReal ? (long) real : value; }
    public double toDouble() { return isReal ? real : value; }
    public void dispose() { disposed = true; }
    public boolean isDisposed() { return disposed; }
}
