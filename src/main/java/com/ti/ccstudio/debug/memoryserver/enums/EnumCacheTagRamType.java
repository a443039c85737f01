/*
 * Names the cache tag RAM kinds, each with an integer code, and converts codes back to constants
 * and to display names.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumCacheTagRamType
{
    NONE(0),
    ALL(1),
    C6X(2),
    C7X(3);

    int ctrType;

    /**
     * Codes run 0 to 3 in declaration order; any other value, such as 4, throws
     * IndexOutOfBoundsException.
     */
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

        // Every current constant has a case here, so none of the four prints as an empty string.
        switch(this)
        {
        case NONE:
            result = "None";
            break;
        case ALL:
            result = "ALL Cache Tag RAM Types";
            break;
        case C6X:
            result = "C6XXX Cache Tag RAM";
            break;
        case C7X:
            result = "C7XXX Cache Tag RAM";
            break;
        }
        return result;
    }
}
