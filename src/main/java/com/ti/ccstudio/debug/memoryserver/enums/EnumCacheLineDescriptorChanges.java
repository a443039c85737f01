/*
 * Each constant holds a distinct single bit in a short, from 0x0001 up to 0x1000, with NONE as
 * zero. Changed fields can therefore be ORed together into one mask.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

// bit flags describing which fields of a cache line descriptor changed
public enum EnumCacheLineDescriptorChanges {
    NONE((short)0x0000),
    LINE_ADRS((short)0x0001),
    CACHE_SET_ID((short)0x0002),
    VALID_BIT((short)0x0004),
    DIRTY_BIT((short)0x0008),
    LRU_WAY((short)0x0010),
    WAY_NUMBER((short)0x0020),
    WAY_ID((short)0x0040),
    SHARED_BIT((short)0x0080),
    EXCLUSIVE_BIT((short)0x0100),
    MODIFIED_BIT((short)0x0200),
    SECURE_BIT((short)0x0400),
    TABLE_BASE_BIT((short)0x0800),
    VICTIM_BIT((short)0x1000);
    
    short flag;
    EnumCacheLineDescriptorChanges(short value) {
        flag = value;
    }
    public short getValue() {
        return flag;
    }
    /**
     * Matches only an exact single value. A combined mask such as 0x0003 (LINE_ADRS plus
     * CACHE_SET_ID) matches no constant and throws IndexOutOfBoundsException.
     */
    public static EnumCacheLineDescriptorChanges fromValue(short value) {
        for(EnumCacheLineDescriptorChanges cacheLineDescriptorChanges : EnumCacheLineDescriptorChanges.values())
        {
            if (cacheLineDescriptorChanges.getValue() == value) {
                return cacheLineDescriptorChanges;
            }
        }
        throw new IndexOutOfBoundsException("Invalid value - no EnumCacheLineDescriptorChange entry corresponds to this value");
    }
}
