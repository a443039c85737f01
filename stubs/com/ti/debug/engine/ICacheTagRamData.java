/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

/** One line of C6x cache tag RAM. Implementations are also framework.IDisposable. */
public interface ICacheTagRamData
{
    long getSetId();

    boolean getValidBit();

    long getTagAddress();

    boolean getDirtyBit();

    boolean getLRU();

    long getError();
}
