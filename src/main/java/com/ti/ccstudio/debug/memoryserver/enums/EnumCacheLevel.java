/*
 * Lists cache levels, each carrying an integer code, and converts between codes, a memory-level
 * index enum and display names. Codes are not ordinals: L1_CACHE holds 15, while L1P through L3
 * hold 0 to 3.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumCacheLevel
{
    L1_CACHE(15),
    L1P_CACHE(0),
    L1D_CACHE(1),
    L2_CACHE(2),
    L3_CACHE(3);
    
    int cacheLevel;
    
    /**
     * Does a linear search over the codes: fromInt(15) returns L1_CACHE, and fromInt(4) throws
     * IndexOutOfBoundsException.
     */
    public static EnumCacheLevel fromInt(int intValue) {
        for(EnumCacheLevel level : EnumCacheLevel.values())
        {
            if (level.getInt() == intValue) {
                return level;
            }            
        }
        throw new IndexOutOfBoundsException("EnumCacheLevel.fromInt():Invalid integer value for EnumCacheLevel");
    }
    
    public static EnumCacheLevel fromEnumMemoryLevelIndex(EnumMemoryLevelIndex value) {
        EnumCacheLevel result = null;
        // A null argument makes this switch throw NullPointerException. Any index constant other
        // than the five listed leaves result null, so callers must check the return value.
        switch (value) {
        case L1:
            result = EnumCacheLevel.L1_CACHE;
            break;
        case L2:
            result = EnumCacheLevel.L2_CACHE;
            break;
        case L3:
            result = EnumCacheLevel.L3_CACHE;
            break;
        case L1P:
            result =  EnumCacheLevel.L1P_CACHE;
            break;
        case L1D:
            result =  EnumCacheLevel.L1D_CACHE;
            break;
        default:
            break;
        }
        return result;
    }
    
    /**
     * The stored code is what getInt returns and what fromInt matches against.
     */
    EnumCacheLevel(int value)
    {
        cacheLevel = value;
    }
    public int getInt()
    {
        return cacheLevel;
    }
    
    @Override
    public String toString()
    {
        String result = "";
        
        // A new constant needs a matching case here or it prints as "".
        switch(this)
        {
            case L1P_CACHE:
                result = "L1P Cache";
                break;
            case L1D_CACHE:
                result = "L1D Cache";
                break;
            case L2_CACHE:
                result = "L2 Cache";
                break;
            case L3_CACHE:
                result = "L3 Cache";
                break;
            case L1_CACHE:
                result = "L1 Cache";
                break;                
        }
        return result;
    }
}
