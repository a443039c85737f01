package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

/**
 * What a completed target access updated: the address range, and whether the access was
 * aborted because it failed.
 */
public class MemoryUpdateInfo
{
    private final long startAdrs;
    private final long lengthInMAUs;
    private final boolean aborted;

    public MemoryUpdateInfo(long startAdrs, long lengthInMAUs, boolean aborted)
    {
        this.startAdrs = startAdrs;
        this.lengthInMAUs = lengthInMAUs;
        // Aborted means the target access failed; the range is still the requested one.
        this.aborted = aborted;
    }

    public boolean isAborted()
    {
        return aborted;
    }

    @Override
    public String toString()
    {
        // Example: start 0x1000, 32 MAUs, failed gives "[0x1000, 32 MAUs, aborted]".
        return "[0x" + Long.toHexString(startAdrs) + ", " + lengthInMAUs + " MAUs" + (aborted ? ", aborted]" : "]");
    }
}
