/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/** Asynchronous memory access. */
public interface IMemoryAccess
{
    IDspValue createDspValue(IDspValue.Type type, long value);

    IDspMemory createDspMemory(IDspValue startAddress, int lengthInMaus, short pageNumber);

    /** Reads the memory on another thread, then calls the listener. */
    void requestMemoryRead(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener);
}
