package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Data types of target values. getInt() is the debug engine's type code, which is the ordinal:
 * the engine numbers its value types in this same order.
 */
public enum EnumDspValueType
{
    /**
     * Adding or reordering constants changes the type codes sent to the engine.
     */
    DSP_CHAR,
    DSP_SHORT,
    DSP_INT,
    DSP_LONG,
    DSP_LONG_LONG,
    DSP_FLOAT,
    DSP_DOUBLE,
    DSP_IEEE_DOUBLE,
    DSP_LDOUBLE,
    DSP_POINTER,
    DSP_FAR_POINTER;

    public int getInt()
    {
        return ordinal();
    }
}
