/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspMemory2;
import com.ti.debug.engine.IDspValue;

import java.util.Arrays;
import java.util.List;

/**
 * A block of simulated target memory. read() takes a copy of the target's MAUs with the access
 * result, error text and hit code of each; getValues formats the copy, little-endian.
 */
class SimDspMemory implements IDspMemory, IDspMemory2
{
    private final SimTarget target;
    private long start;
    private short page;
    private int accessLevel = -1;
    private long[] values = new long[0];
    private int[] errors = new int[0], hits = new int[0];
    private String[] errorStrings = new String[0];
    private boolean disposed;

    SimDspMemory(SimTarget target, long start, int length, short page)
    {
        this.target = target;
        this.start = start;
        this.page = page;
        setLength(length);
        Arrays.fill(errors, SimTarget.NOT_ATTEMPTED);
    }

    public boolean read()
    {
        boolean anyRead = false;
        for (int i = 0; i < values.length; i++)
        {
            long adrs = start + i;
            hits[i] = target.hitCode(adrs, accessLevel);
            errorStrings[i] = "";
            errors[i] = 0;
            if (!target.isConnected() || !target.isReadable(adrs))
            {
                errors[i] = SimTarget.ACCESS_FAILED;
                errorStrings[i] = "Cannot read 0x" + Long.toHexString(adrs) + ": not readable in the memory map";
            }
            else if (accessLevel != -1 && hits[i] == 0)
            {
                errors[i] = SimTarget.NOT_PRESENT;
                errorStrings[i] = "0x" + Long.toHexString(adrs) + " is not held by the memory levels 0x" + Integer.toHexString(accessLevel);
            }
            else
            {
                values[i] = target.read(page, adrs);
                anyRead = true;
            }
        }
        return anyRead;
    }

    public IDspMemory2 getIDspMemory2() { return this; }

    public void changeStartAddress(IDspValue startAddress)
    {
        start = startAddress.toLongLong();
        Arrays.fill(errors, SimTarget.NOT_ATTEMPTED);
    }

    public void getStartAddress(IDspValue startAddress) { startAddress.assignLongLong(start); }

    public int getLength() { return values.length; }

    public void setLength(int length)
    {
        int old = values.length;
        values = Arrays.copyOf(values, length);
        hits = Arrays.copyOf(hits, length);
        errors = Arrays.copyOf(errors, length);
        errorStrings = Arrays.copyOf(errorStrings, length);
        for (int i = old; i < length; i++)
        {
            errors[i] = SimTarget.NOT_ATTEMPTED;
            errorStrings[i] = "";
        }
    }

    public short getPageNumber() { return page; }
    public void setPageNumber(short pageNumber) { page = pageNumber; }

    public void copyOverlappingMemory(IDspMemory other)
    {
        SimDspMemory source = (SimDspMemory) other;
        for (int i = 0; i < source.values.length; i++)
        {
            long offset = source.start + i - start;
            if (offset >= 0 && offset < values.length)
            {
                int o = (int) offset;
                values[o] = source.values[i];
                hits[o] = source.hits[i];
                errors[o] = source.errors[i];
                errorStrings[o] = source.errorStrings[i];
            }
        }
    }

    public void setMemoryAccessLevel(int flags) { accessLevel = flags; }

    public int getValues(List<IDspMemory.IMemoryValue> list, IDspValue type, IDspValue.Format format, int index, short floatingPointQ)
    {
        int mauBits = target.pages.get(page).mauBits;
        int itemMaus = Math.max(1, type.sizeOf() * 8 / mauBits);
        int result = 0;
        for (int k = 0; k < list.size(); k++)
        {
            IDspMemory.IMemoryValue item = list.get(k);
            int offset = index + k * itemMaus;
            int error = (offset < 0 || offset + itemMaus > values.length) ? SimTarget.BAD_INDEX : 0;
            long raw = 0;
            for (int m = itemMaus - 1; error == 0 && m >= 0; m--)
            {
                error = errors[offset + m];
                raw = (raw << mauBits) | values[offset + m];
            }
            item.setErrorCode(error);
            item.setHitCode(error == SimTarget.BAD_INDEX ? 0 : hits[offset]);
            item.setErrorString(error == SimTarget.BAD_INDEX ? "index outside the memory block" : errorStrings[offset]);
            item.setDataValue(error == 0 ? format(raw, itemMaus * mauBits, ((SimDspValue) type).type, format, floatingPointQ) : "");
            if (error != 0)
                result = error;
        }
        return result;
    }

    static String format(long raw, int bits, IDspValue.Type type, IDspValue.Format format, short q)
    {
        long signed = (bits >= 64) ? raw : (raw << (64 - bits)) >> (64 - bits);
        switch (format)
        {
        case HEX:
            return pad(Long.toHexString(raw).toUpperCase(), bits / 4);
        case BINARY:
            return pad(Long.toBinaryString(raw), bits);
        case OCTAL:
            return Long.toOctalString(raw);
        case CHARACTER:
            StringBuilder chars = new StringBuilder();
            for (int shift = 0; shift < bits; shift += 8)
            {
                char c = (char) ((raw >>> shift) & 0xFF);
                chars.append((c >= 0x20 && c < 0x7F) ? c : '.');
            }
            return chars.toString();
        default:
            double real = (type == IDspValue.Type.FLOAT) ? Float.intBitsToFloat((int) raw)
                    : SimDspValue.isRealType(type) ? Double.longBitsToDouble(raw) : signed / Math.pow(2, q);
            if (format == IDspValue.Format.SCIENTIFIC)
                return String.format("%e", real);
            if (format == IDspValue.Format.REAL || SimDspValue.isRealType(type) || q != 0)
                return (type == IDspValue.Type.FLOAT) ? Float.toString((float) real) : Double.toString(real);
            return Long.toString(signed);
        }
    }

    private static String pad(String digits, int width)
    {
        StringBuilder result = new StringBuilder();
        for (int i = digits.length(); i < width; i++)
            result.append('0');
        return result.append(digits).toString();
    }

    public int getMemoryHitTypeCode(long index)
    {
        return (index >= 0 && index < hits.length) ? hits[(int) index] : 0;
    }

    public String getErrorString(int index, boolean flag)
    {
        return (index >= 0 && index < errorStrings.length) ? errorStrings[index] : "";
    }

    public void dispose() { disposed = true; }
    public boolean isDisposed() { return disposed; }
}
