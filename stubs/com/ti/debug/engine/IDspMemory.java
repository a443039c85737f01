/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

/** A block of target memory: start address, length in MAUs and page; read() fills it from the target. */
public interface IDspMemory extends IDisposable
{
    /** One formatted value, filled in by IDspMemory2.getValues. */
    interface IMemoryValue
    {
        void setDataValue(String value);

        /** @param code the engine's access result, 0 when the access was OK */
        void setErrorCode(int code);

        /** @param hitCode the GTI bits of the memory levels that hold the value */
        void setHitCode(int hitCode);

        void setErrorString(String value);
    }

    IDspMemory2 getIDspMemory2();

    void changeStartAddress(IDspValue startAddress);

    void getStartAddress(IDspValue startAddress);

    int getLength();

    void setLength(int length);

    short getPageNumber();

    void setPageNumber(short pageNumber);

    void copyOverlappingMemory(IDspMemory other);

    /** Reads the block from the target at its memory access level. @return false when nothing could be read */
    boolean read();
}
