package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

/**
 * A memory access id bit of the driver's memory level info.
 */
public class MemLevelInfoBit
{
    /**
     * Kept as the driver reports it; never zero when made by MemLevelInfoHdlr.
     */
    private final int memAccessIdParamBits;

    public MemLevelInfoBit(int memAccessIdParamBits)
    {
        this.memAccessIdParamBits = memAccessIdParamBits;
    }

    public int getMemAccessIdParamBits()
    {
        return memAccessIdParamBits;
    }
}
