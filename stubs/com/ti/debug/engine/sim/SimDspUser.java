/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.impl.ObjectEvent;

import java.math.BigInteger;
import java.util.Map;

/** The engine's user object on the simulated target. */
class SimDspUser implements IDspUser, ISymbolManager
{
    private final SimTarget target;
    private boolean disposed;

    SimDspUser(SimTarget target)
    {
        this.target = target;
    }

    public ISymbolManager getSymbolManager() { return this; }

    public ISymbolPackage getSymbolPackage()
    {
        return new ISymbolPackage() {
            private boolean packageDisposed;

            public ISymbolInfo lookupSymbol(BigInteger address, int memPage, boolean exact)
            {
                Map.Entry<String, Long> best = null;
                for (Map.Entry<String, Long> symbol : target.symbols.entrySet())
                {
                    long adrs = symbol.getValue();
                    if (adrs == address.longValue() || (!exact && adrs < address.longValue()
                            && (best == null || adrs > best.getValue())))
                        best = symbol;
                    if (adrs == address.longValue())
                        break;
                }
                final String name = (best == null) ? null : best.getKey();
                return (name == null) ? null : () -> name;
            }

            public void dispose() { packageDisposed = true; }
            public boolean isDisposed() { return packageDisposed; }
        };
    }

    public IDspValue createDspValue(int type, long value) { return new SimDspValue(target, IDspValue.Type.values()[type], value); }
    public IDspValue createDspValue(IDspValue.Type type, long value) { return new SimDspValue(target, type, value); }

    public IDspMemory createDspMemory(IDspValue startAddress, int lengthInMaus, short pageNumber)
    {
        return target.createDspMemory(startAddress, lengthInMaus, pageNumber);
    }

    public boolean getMapOn() { return target.mapOn; }
    public void enableMemoryMap(boolean enable) { target.mapOn = enable; }

    public MemoryMapInfo64 findMemoryMapSection64(IDspValue address, short pageNumber)
    {
        Map.Entry<Long, SimTarget.Section> entry = target.sections.floorEntry(address.toLongLong());
        if (entry == null || entry.getValue().end < address.toLongLong())
            entry = target.sections.ceilingEntry(address.toLongLong());
        if (entry == null)
            return new MemoryMapInfo64(false, false, false, BigInteger.ZERO, BigInteger.ZERO, "");
        SimTarget.Section s = entry.getValue();
        return new MemoryMapInfo64(true, s.readable, s.writeable, BigInteger.valueOf(s.start), BigInteger.valueOf(s.end), s.attribute);
    }

    public boolean getMemoryReadable(short pageNumber, IDspValue address, IDspValue length)
    {
        for (long adrs = address.toLongLong(); adrs <= address.toLongLong() + length.toLongLong(); adrs++)
            if (!target.isReadable(adrs))
                return false;
        return true;
    }

    public String nameOfMemoryPage(short pageNumber) { return target.pages.get(pageNumber).name; }
    public int addressableDataSizeInBits(short pageNumber) { return target.pages.get(pageNumber).mauBits; }
    public int addrSizeInBits(short pageNumber) { return target.pages.get(pageNumber).addressBits; }
    public int wordSizeInBits(short pageNumber) { return target.pages.get(pageNumber).wordBits; }
    public int getTargetType() { return target.targetType; }
    public long getProcessorID() { return target.processorId; }
    public short numberOfMemoryPages() { return (short) target.pages.size(); }

    public boolean writeMemory(IDspValue address, short pageNumber, int lengthInMaus, long value)
    {
        long adrs = address.toLongLong();
        int mauBits = target.pages.get(pageNumber).mauBits;
        long[] maus = new long[lengthInMaus];
        for (int i = 0; i < lengthInMaus; i++)
        {
            if (!target.isConnected() || !target.isWriteable(adrs + i))
                return false;
            maus[i] = (i * mauBits < 64) ? value >>> (i * mauBits) : 0;
        }
        target.write(pageNumber, adrs, maus);
        return true;
    }

    public IExpressionEvaluationData evaluateExpression(String expression) { return new SimExpression(target, expression); }

    public void requestExpressionEvaluation(final String expression)
    {
        Thread evaluator = new Thread(() -> target.onExpressionEvaluated.raise(evaluateExpression(expression)), "SimTarget evaluation");
        evaluator.setDaemon(true);
        evaluator.start();
    }

    public ObjectEvent<IExpressionEvaluationData> onExpressionEvaluated() { return target.onExpressionEvaluated; }

    public long readRegister(String name) { return target.registers.getOrDefault(name, 0L); }

    public MemoryLevelInfo[] getMemoryLevels(short pageNumber) { return target.levels.toArray(new MemoryLevelInfo[0]); }

    public int getMmuBypassAccessBit() { return 0; }

    public void dispose() { disposed = true; }
    public boolean isDisposed() { return disposed; }
}
