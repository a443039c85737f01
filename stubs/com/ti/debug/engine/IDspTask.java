/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

/** The engine's debug task for one target. */
public interface IDspTask
{
    IDspUser createDspUser();

    IMemoryAccess getMemoryAccess();

    ITargetConnection getTargetConnection();

    boolean isRunning();

    boolean capableCacheTagRamReader();

    ICacheTagRamReader getCacheTagRamReader();

    boolean capableC71CacheTagRamReader();

    IC71CacheTagRamReader getC71CacheTagRamReader();
}
