/*
 * Reads and writes the memory items of one request at a time. config binds the request and builds
 * a RequestDspValue from the target's engine user; later calls take the item size in MAUs and the
 * read format from it. Reads ask an AdrsRegion for values at the address's offset inside the
 * region and turn an access error into a fill string as wide as the item. Writes compute the next
 * address and then write the item's MAUs through the engine user; setData also records the outcome
 * on the request and starts it on the request's queue. release disposes the request's value and
 * hands the handler back to its factory, so config must run again before the handler is reused.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.RequestDspValue;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSpecialDisplayStrings;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegion;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.MemoryItem;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryUpdateInfo;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes memory items for one request at a time (config): reads format the values an
 * address region holds, writes go to the target through the engine. Handlers are recycled.
 */
public class MemoryRWHandler implements IFactoryCreatedObject
{
    /**
     * Shared target: its info gives address increments and bytes per MAU for a page, and its
     * engine user evaluates expressions and writes memory.
     */
    private final TargetHandler target;
    /**
     * Null until config and again after release; every method that reads the page number or format
     * style would then fail with a NullPointerException.
     */
    private MemoryRequestDescriptor req = null;
    /**
     * Gives the item size in MAUs and the value object that region reads format into; release
     * disposes that value.
     */
    private RequestDspValue requestDspValue = null;

    public MemoryRWHandler(TargetHandler target)
    {
        this.target = target;
    }

    public void config(MemoryRequestDescriptor req)
    {
        this.req = req;
        // Each config builds a fresh RequestDspValue for the new request.
        this.requestDspValue = new RequestDspValue(target.getDspUser(), req);
    }

    public static IDspValue.Format convertToIDspValueFormat(EnumStringFormatStyle formatStyle)
    {
        // CHARACTER and PACKED_CHAR both map to the engine's CHARACTER format, and any style not
        // listed falls back to HEX.
        switch (formatStyle)
        {
        case DECIMAL: return IDspValue.Format.DECIMAL;
        case TI_STYLE_BINARY: return IDspValue.Format.BINARY;
        case OCTAL: return IDspValue.Format.OCTAL;
        case CHARACTER:
        case PACKED_CHAR: return IDspValue.Format.CHARACTER;
        case REAL: return IDspValue.Format.REAL;
        case SCIENTIFIC: return IDspValue.Format.SCIENTIFIC;
        default: return IDspValue.Format.HEX;
        }
    }

    public int getNumMAUsPerMemoryItem()
    {
        return requestDspValue.getDataSizeInMaus();
    }

    /** The address increment from one item to the next, which can be more than the item size. */
    public int getActualNumMAUsPerMemoryItem()
    {
        // Target info works out the increment from the item size and page, so a 1-MAU item can
        // still step by more than 1.
        return target.info.getAdrsIncrementInMAUs(getNumMAUsPerMemoryItem(), getMemoryPageNumber());
    }

    public short getMemoryPageNumber()
    {
        return req.getPageNumber();
    }

    /**
     * The text shown instead of an item: two fill characters per byte of each MAU of the item.
     */
    public String getSpecialDataString(EnumSpecialDisplayStrings stringType)
    {
        // The default case returns a single space whatever the item size.
        String fill;
        switch (stringType)
        {
        case DATA_NOT_REQUESTED: fill = "."; break;
        case NO_DATA_AVAILABLE: fill = "-"; break;
        case ERROR_READING_MEMORY: fill = "?"; break;
        case NON_EMULATABLE_SECURE_MEMORY: fill = "*"; break;
        case MEMORY_DOES_NOT_EXIST: fill = "X"; break;
        default: return " ";
        }
        // Example: a page with 2 bytes per MAU and an item of 2 MAUs gives 2 * 2 * 2 = 8, so
        // ERROR_READING_MEMORY shows "????????".
        int numChars = 2 * target.info.getNumBytesPerMauInMemoryPage(getMemoryPageNumber()) * getNumMAUsPerMemoryItem();
        return fill.repeat(numChars);
    }

    /**
     * MEM_ACCESS_OK is not listed and would map to ERROR_READING_MEMORY, but getString calls this
     * only for a failed access.
     */
    private static EnumSpecialDisplayStrings toSpecialDisplayString(EnumGtiMemResult error)
    {
        switch (error)
        {
        case MEM_ACCESS_SECURITY_VIOLATION: return EnumSpecialDisplayStrings.NON_EMULATABLE_SECURE_MEMORY;
        case MEM_NOT_PRESENT: return EnumSpecialDisplayStrings.MEMORY_DOES_NOT_EXIST;
        case MEM_ACCESS_NOT_ATTEMPTED:
        case DEBUG_SERVER_ERROR_ACCESS_NOT_ATTEMPTED:
        case DEBUG_SERVER_ERROR_NOT_IN_MEMORY_MAP:
        case MEM_REGION_DSP_MEMORY_OBJECT_NULL: return EnumSpecialDisplayStrings.NO_DATA_AVAILABLE;
        default: return EnumSpecialDisplayStrings.ERROR_READING_MEMORY;
        }
    }

    /**
     * Example: address 0x1000 in a region starting at 0xF00 gives offset 0x100; the difference is
     * taken through UBigInt64 and cut back to a long.
     */
    private long offsetInRegion(long adrs, AdrsRegion region)
    {
        return UBigInt64.valueOf(adrs).subtract(region.getStartAdrs()).longValue();
    }

    public int getGtiMemoryHierarchyHitCode(long adrs, AdrsRegion region)
    {
        return region.getMemoryHitTypeCode(offsetInRegion(adrs, region));
    }

    /**
     * @return the item at the address in the request's format, or the special display string of
     *         the access error
     */
    public String getString(long adrs, AdrsRegion region, long[] nextAdrs, EnumGtiMemResult[] memAccessErrorCode)
    {
        // getStrings fills the single MemoryItem with both its formatted value and its access
        // result code.
        List<IDspMemory.IMemoryValue> values = new ArrayList<IDspMemory.IMemoryValue>();
        MemoryItem item = new MemoryItem();
        values.add(item);
        getStrings(values, adrs, getNumMAUsPerMemoryItem(), region);
        // The next address is set even when the read failed, so a caller can step past a bad item.
        nextAdrs[0] = target.info.getNextAdrs(adrs, getNumMAUsPerMemoryItem(), getMemoryPageNumber());
        memAccessErrorCode[0] = item.getGtiErrorCode();
        return (item.getGtiErrorCode() == EnumGtiMemResult.MEM_ACCESS_OK) ? item.getDataValue()
                : getSpecialDataString(toSpecialDisplayString(item.getGtiErrorCode()));
    }

    public int getStrings(List<IDspMemory.IMemoryValue> memValues, long adrs, long lengthInMaus, AdrsRegion region)
    {
        // Returns whatever region.get returns; the engine format comes from the request's format
        // style at each call.
        return region.get(memValues, offsetInRegion(adrs, region), lengthInMaus, requestDspValue.getDspValue(),
                convertToIDspValueFormat(req.getFormatStyle()));
    }

    public BigInteger getNextAdrs(BigInteger adrs)
    {
        // Steps by one MAU, where getString and the write methods step by a whole item.
        return target.info.getNextAdrs(adrs, 1, getMemoryPageNumber());
    }

    /**
     * Writes the value of the text, which the engine evaluates (a number, or a C expression).
     */
    public boolean setString(long adrs, MemoryRequestDescriptor req, long[] nextAdrs, String writeData, String[] strErrorInfo)
    {
        // Set before evaluation, so the caller gets the next address even when the text does not
        // evaluate.
        nextAdrs[0] = target.info.getNextAdrs(adrs, getNumMAUsPerMemoryItem(), getMemoryPageNumber());
        // The finally below disposes the evaluation on every path, including the early return and
        // any exception from the write.
        IExpressionEvaluationData evaluation = target.getDspUser().evaluateExpression(writeData);
        try
        {
            // A non-empty error message means the text did not evaluate; nothing is written and
            // the message goes back to the caller.
            if (!evaluation.getErrorMessage().isEmpty())
            {
                strErrorInfo[0] = evaluation.getErrorMessage();
                return false;
            }
            IDspValue value = evaluation.getTargetData();
            // Integer bits by default; a float type takes the 32-bit IEEE pattern masked to the
            // low 32 bits so it is not sign-extended (1.5 gives 0x3FC00000), and other real types
            // take the 64-bit pattern (1.5 gives 0x3FF8000000000000).
            long bits = value.toLongLong();
            if (req.getFormatDataType() == EnumDspValueType.DSP_FLOAT)
                bits = Float.floatToIntBits((float) value.toDouble()) & 0xFFFFFFFFL;
            else if (isRealType())
                bits = Double.doubleToLongBits(value.toDouble());
            return write(adrs, bits, strErrorInfo);
        }
        finally
        {
            evaluation.dispose();
        }
    }

    /**
     * DSP_FLOAT is listed here too, but setString tests for it first and never reaches this call
     * for a float.
     */
    private boolean isRealType()
    {
        switch (req.getFormatDataType())
        {
        case DSP_FLOAT:
        case DSP_DOUBLE:
        case DSP_IEEE_DOUBLE:
        case DSP_LDOUBLE: return true;
        default: return false;
        }
    }

    /**
     * Writes the value with the target write request, which then completes on its queue.
     */
    public boolean setData(long adrs, MemoryRequestDescriptor req, long[] nextAdrs, long writeData, String[] strErrorInfo,
            EnumGtiMemResult[] memWriteErrorCode)
    {
        // Next address, write, result code and the request's status fields are all set before the
        // request is handed to its queue below.
        nextAdrs[0] = target.info.getNextAdrs(adrs, getNumMAUsPerMemoryItem(), getMemoryPageNumber());
        boolean written = write(adrs, writeData, strErrorInfo);
        memWriteErrorCode[0] = written ? EnumGtiMemResult.MEM_ACCESS_OK : EnumGtiMemResult.MEM_ACCESS_FAILED;
        // The last argument is true only when the write failed.
        req.setMemoryUpdateInfo(new MemoryUpdateInfo(adrs, getNumMAUsPerMemoryItem(), !written));
        req.setRequestStatus(written ? EnumMemoryRequestStates.REQUEST_COMPLETE : EnumMemoryRequestStates.REQUEST_FAILED);
        req.setErrorCode(written ? EnumMemoryServerErrorCodes.OK : EnumMemoryServerErrorCodes.REQUESTED_ACTION_FAILED);
        // On success this passes on whatever the caller left in strErrorInfo[0], since write sets
        // it only on failure.
        req.setErrorInfoString(strErrorInfo[0]);
        req.getRequestQueue().startRequest(req);
        return written;
    }

    private boolean write(long adrs, long value, String[] strErrorInfo)
    {
        IDspUser dspUser = target.getDspUser();
        // The address is wrapped as an engine UDATA64 value and disposed right after the write;
        // one item's worth of MAUs is written on the request's page.
        IDspValue dspAdrs = dspUser.createDspValue(IDspValue.Type.UDATA64, adrs);
        boolean written = dspUser.writeMemory(dspAdrs, getMemoryPageNumber(), getNumMAUsPerMemoryItem(), value);
        dspAdrs.dispose();
        if (!written)
        {
            // Example: address 0x2000 gives "Target cannot write memory at 0x2000";
            // Long.toHexString prints lowercase digits with no leading zeros.
            strErrorInfo[0] = "Target cannot write memory at 0x" + Long.toHexString(adrs);
        }
        return written;
    }

    /** Hands the handler back to its factory. */
    public void release()
    {
        // A second release skips disposal because the field is already null, but still calls
        // onRelease again.
        req = null;
        if (requestDspValue != null)
        {
            requestDspValue.getDspValue().dispose();
            requestDspValue = null;
        }
        if (factory != null)
        {
            factory.onRelease(this);
        }
    }

    // IFactoryCreatedObject

    private IRecyclingFactory factory = null;
    /**
     * Factory bookkeeping required by IFactoryCreatedObject; the factory sets these values.
     */
    private String factoryObjectId = "";
    private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.CREATED;
    /**
     * Volatile so a flag set on one thread is seen by isDisposed on another.
     */
    private volatile boolean disposed = false;

    public IRecyclingFactory getFactory()
    {
        return factory;
    }

    public void setFactory(IRecyclingFactory value)
    {
        factory = value;
    }

    public String getFactoryObjectId()
    {
        return factoryObjectId;
    }

    public void setFactoryObjectId(String value)
    {
        factoryObjectId = value;
    }

    public String getFactoryObjectStatus()
    {
        // Returns the enum constant's toString text.
        return factoryObjectState.toString();
    }

    public void setFactoryObjectState(EnumFactoryObjectStates value)
    {
        factoryObjectState = value;
    }

    /**
     * Only sets the flag; the factory argument is ignored and the request value is left to
     * release.
     */
    public void dispose(IRecyclingFactory factory)
    {
        disposed = true;
    }

    public boolean isDisposed()
    {
        return disposed;
    }
}
