package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumCacheTagRamType
{
    /**
     * These numbers are looked up by fromInt(), so changing them breaks decoding of stored or
     * received values.
     */
    NONE(0),
    ALL(1),
    C6X(2),
    C7X(3);

    int ctrType;

    public static EnumCacheTagRamType fromInt(int intValue) {
        for(EnumCacheTagRamType value : EnumCacheTagRamType.values())
        {
            if (value.getInt() == intValue) {
                return value;
            }
        }
        throw new IndexOutOfBoundsException("EnumCacheTagRamType.fromInt():Invalid integer value for EnumCacheTagRamType");
    }

    EnumCacheTagRamType(int value)
    {
        ctrType = value;
    }
    public int getInt()
    {
        return ctrType;
    }

    @Override
    public String toString()
    {
        String result = "";

        // A constant without a case here prints as an empty string.
        switch(ctrType)
        {
        case 0:
            result = "None";
            break;
        case 1:
            result = "ALL Cache Tag RAM Types";
            break;
        case 2:
            result = "C6XXX Cache Tag RAM";
            break;
        case 3:
            result = "C7XXX Cache Tag RAM";
            break;
        }
        return result;
    }
}
