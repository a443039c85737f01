/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

import java.util.List;

/** Access level, values, hit codes and errors of a memory block. Indexes are MAU offsets in the block. */
public interface IDspMemory2 extends IDisposable
{
    /** @param flags GTI bits of the memory levels to read, -1 for all */
    void setMemoryAccessLevel(int flags);

    /** Fills values.size() values of the given type from the MAU offset index. @return 0, or the last error code */
    int getValues(List<IDspMemory.IMemoryValue> values, IDspValue type, IDspValue.Format format, int index, short floatingPointQ);

    int getMemoryHitTypeCode(long index);

    String getErrorString(int index, boolean flag);
}
