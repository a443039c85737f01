package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * The kind of target; the ordinal is the debug engine's target type code.
 */
public enum EnumTargetType
{
    EMULATOR,
    SIMULATOR;

    /**
     * Unlike EnumGtiMemResult.fromOrdinal, an unknown code throws IndexOutOfBoundsException rather
     * than mapping to a default.
     */
    public static EnumTargetType fromOrdinal(int ordinal)
    {
        for (EnumTargetType value : EnumTargetType.values())
        {
            if (value.ordinal() == ordinal)
            {
                return value;
            }
        }
        throw new IndexOutOfBoundsException("EnumTargetType.fromOrdinal(" + Integer.toString(ordinal) + ") : Invalid ordinal value");
    }
}
