/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

/** The C6x cache tag RAM reader. */
public interface ICacheTagRamReader
{
    /** @param cacheLevel 0 = L1P, 1 = L1D, 2 = L2; @return the lines in set order, way by way */
    ICacheTagRamDatas read(int cacheLevel, int numLines);
}
