/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.impl.ObjectEvent;

import java.math.BigInteger;

/** A user of the debug task: target facts, memory maps, values, memory, expressions, registers. */
public interface IDspUser
{
    /** One section of the memory map. */
    class MemoryMapInfo64
    {
        private final boolean success, readable, writeable;
        private final BigInteger startAddress, endAddress;
        private final String attribute;

        public MemoryMapInfo64(boolean success, boolean readable, boolean writeable, BigInteger startAddress,
                BigInteger endAddress, String attribute)
        {
            this.success = success;
            this.readable = readable;
            this.writeable = writeable;
            this.startAddress = startAddress;
            this.endAddress = endAddress;
            this.attribute = attribute;
        }

        public boolean getSuccess() { return success; }
        public boolean getReadable() { return readable; }
        public boolean getWriteable() { return writeable; }
        public BigInteger getStartAddress() { return startAddress; }
        public BigInteger getEndAddress() { return endAddress; }
        public String getAttribute() { return attribute; }
    }

    /** A memory level as the driver reports it. */
    interface MemoryLevelInfo
    {
        String getName();
        int getHierarchyDepth();
        int getGtiBit();
        boolean isCache();
        boolean isProgram();
        boolean isData();
        boolean isExternal();
        boolean canBeBypassed();
        int getLineSize();
    }

    ISymbolManager getSymbolManager();

    /** @param type the ordinal of an IDspValue.Type */
    IDspValue createDspValue(int type, long value);

    IDspValue createDspValue(IDspValue.Type type, long value);

    IDspMemory createDspMemory(IDspValue startAddress, int lengthInMaus, short pageNumber);

    boolean getMapOn();

    void enableMemoryMap(boolean enable);

    /** @return the section that holds the address or, if none does, the next one above it; success is false when there is none */
    MemoryMapInfo64 findMemoryMapSection64(IDspValue address, short pageNumber);

    /** @return whether every address from address to address + length is readable */
    boolean getMemoryReadable(short pageNumber, IDspValue address, IDspValue length);

    String nameOfMemoryPage(short pageNumber);

    int addressableDataSizeInBits(short pageNumber);

    int addrSizeInBits(short pageNumber);

    int wordSizeInBits(short pageNumber);

    /** @return 0 for an emulator, 1 for a simulator */
    int getTargetType();

    long getProcessorID();

    short numberOfMemoryPages();

    /** Writes a value of lengthInMaus MAUs at the address. @return false when the target cannot write there */
    boolean writeMemory(IDspValue address, short pageNumber, int lengthInMaus, long value);

    /** Evaluates an expression at once. */
    IExpressionEvaluationData evaluateExpression(String expression);

    /** Evaluates an expression on another thread and reports it through onExpressionEvaluated(). */
    void requestExpressionEvaluation(String expression);

    ObjectEvent<IExpressionEvaluationData> onExpressionEvaluated();

    long readRegister(String name);

    MemoryLevelInfo[] getMemoryLevels(short pageNumber);

    /** @return the memory access id bit that bypasses the MMU, 0 when the driver has none */
    int getMmuBypassAccessBit();
}
