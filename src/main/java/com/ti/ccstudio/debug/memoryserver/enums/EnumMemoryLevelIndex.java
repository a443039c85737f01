package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Memory hierarchy levels; getIndex() is the level's index (its ordinal).
 */
public enum EnumMemoryLevelIndex
{
    /**
     * NONE has index 0, so L1 is 1. Reordering changes every index.
     */
    NONE,
    L1,
    L1P,
    L1D,
    L2,
    L2_SHARED,
    L3,
    L3_SHARED,
    PHYSICAL,
    EXTERNAL,
    INACCESSIBLE;

    public int getIndex()
    {
        return ordinal();
    }
}
