/*
 * Describes one memory read or write, either as a client asks for it or as the target access that
 * serves it. The long config sets up a client request; the short config copies those parameters
 * into a target request and keeps the client request as its tag. When the queue's worker carries
 * out a READ, the request reads its IDspMemory object, records the outcome as a MemoryUpdateInfo
 * and calls back the client. moveEvaluationResult then copies that update, the status and the
 * error onto the client request. setDspMemoryObj must be called before the worker runs, or the
 * read counts as aborted.
 */
package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.MemoryRead;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.debug.engine.IDspMemory;

/**
 * A request to read or write target memory: a client's request, or the target access that
 * carries it out. A target READ reads its IDspMemory from the target when its queue carries it out.
 */
public class MemoryRequestDescriptor extends RequestDescriptorBaseClass implements IMemoryRequestParameters
{
    /**
     * These defaults only hold until config, which overwrites every one of them.
     */
    private EnumMemoryRequestTypes requestType = EnumMemoryRequestTypes.READ;
    private EnumStringFormatStyle formatStyle = EnumStringFormatStyle.TI_STYLE_HEX;
    private EnumDspValueType formatDataType = EnumDspValueType.DSP_INT;
    private short memoryPageNum = 0;
    private short floatingPointQ = 0;
    private Object clientConfigOptions = null;
    private long startAdrs = 0;
    private long lengthInMAUs = 0;
    private MemoryUpdateInfo memoryUpdateInfo = null;
    /**
     * Set through setDspMemoryObj before the request is carried out; a null here makes a READ
     * count as aborted.
     */
    private IDspMemory dspMemoryObj = null;
    private MemoryRead readRequest = null;

    /**
     * Sets every parameter. It also clears the update info, memory object and read request, so a
     * descriptor that is reused from the factory carries nothing over from its last use.
     */
    public void config(IMemoryRequestClient owner, EnumMemoryRequestTypes requestType, EnumStringFormatStyle formatStyle,
            EnumDspValueType formatDataType, short memoryPageNum, int targetMemoryLevelEnableFlags, short floatingPointQ,
            Object clientConfigOptions, long startAdrs, long lengthInMAUs, EnumMemoryViews memoryView,
            IMemoryRequestClient clientToNotifyOnRequestComplete, Object clientTagObject)
    {
        this.requestType = requestType;
        this.formatStyle = formatStyle;
        this.formatDataType = formatDataType;
        this.memoryPageNum = memoryPageNum;
        this.targetMemoryLevelEnableFlags = targetMemoryLevelEnableFlags;
        this.floatingPointQ = floatingPointQ;
        this.clientConfigOptions = clientConfigOptions;
        this.startAdrs = startAdrs;
        this.lengthInMAUs = lengthInMAUs;
        this.memoryView = memoryView;
        this.clientToNotifyOnRequestComplete = clientToNotifyOnRequestComplete;
        this.clientTagObject = clientTagObject;
        // Cleared so that a recycled descriptor never reports the update of an earlier range.
        this.memoryUpdateInfo = null;
        this.dspMemoryObj = null;
        this.readRequest = null;
    }

    /** A target request for a client request: the client's parameters, with the client request as the tag. */
    public void config(IMemoryRequestClient owner, IMemoryRequestClient clientToNotifyOnRequestComplete,
            MemoryRequestDescriptor clientRequest)
    {
        // The client request goes in as the tag, so the target request can always lead back to the
        // request it serves.
        config(owner, clientRequest.requestType, clientRequest.formatStyle, clientRequest.formatDataType,
                clientRequest.memoryPageNum, clientRequest.targetMemoryLevelEnableFlags, clientRequest.floatingPointQ,
                clientRequest.clientConfigOptions, clientRequest.startAdrs, clientRequest.lengthInMAUs,
                clientRequest.memoryView, clientToNotifyOnRequestComplete, clientRequest);
    }

    /** A READ reads its memory from the target first; failure marks the update aborted. */
    @Override
    protected void carryOut()
    {
        if (requestType == EnumMemoryRequestTypes.READ)
        {
            // When no memory object was set, read() is not called, and the outcome is treated the
            // same as a failed read.
            boolean read = (dspMemoryObj != null) && dspMemoryObj.read();
            // aborted is the negation of read: a failed read of 16 MAUs at 0x1000 gives [0x1000,
            // 16 MAUs, aborted].
            memoryUpdateInfo = new MemoryUpdateInfo(startAdrs, lengthInMAUs, !read);
        }
        // Requests other than READ skip the read and go straight to the callback, keeping whatever
        // memoryUpdateInfo was last set.
        notifyClient();
    }

    @Override
    public void notifyClient()
    {
        // A request that was configured without a client completes without any callback.
        if (clientToNotifyOnRequestComplete != null)
        {
            clientToNotifyOnRequestComplete.onMemoryRequestCompleteHandler(this, startAdrs, lengthInMAUs);
        }
    }

    /** Moves the result of this target request to the client request. */
    public void moveEvaluationResult(MemoryRequestDescriptor clientReq)
    {
        // The client request gets the same MemoryUpdateInfo object, not a copy.
        clientReq.memoryUpdateInfo = memoryUpdateInfo;
        copyResultTo(clientReq);
    }

    /**
     * Lets the memory level flags change after config, for example on a target request before it
     * is started.
     */
    public void setTargetMemoryLevelEnableFlags(int value)
    {
        targetMemoryLevelEnableFlags = value;
    }

    public EnumMemoryRequestTypes getRequestType()
    {
        return requestType;
    }

    public EnumStringFormatStyle getFormatStyle()
    {
        return formatStyle;
    }

    public EnumDspValueType getFormatDataType()
    {
        return formatDataType;
    }

    public short getPageNumber()
    {
        return memoryPageNum;
    }

    public short getFloatingPointQ()
    {
        return floatingPointQ;
    }

    public Object getClientConfigOptions()
    {
        return clientConfigOptions;
    }

    public long getStartAdrs()
    {
        return startAdrs;
    }

    public long getLengthInMAUs()
    {
        return lengthInMAUs;
    }

    /** The last address of the request. */
    public long getEndAdrs()
    {
        // Inclusive end: a start of 0x100 with a length of 0x10 gives 0x10F, and a length of 0
        // gives start minus one.
        return startAdrs + lengthInMAUs - 1;
    }

    public MemoryUpdateInfo getMemoryUpdateInfo()
    {
        return memoryUpdateInfo;
    }

    public void setMemoryUpdateInfo(MemoryUpdateInfo value)
    {
        memoryUpdateInfo = value;
    }

    public void setDspMemoryObj(IDspMemory value)
    {
        dspMemoryObj = value;
    }

    public void setReadRequest(MemoryRead value)
    {
        readRequest = value;
    }

    @Override
    public String toString()
    {
        // Appends the request's parameters to the base class's id, view, status and error code.
        return super.toString() + " " + requestType + " 0x" + Long.toHexString(startAdrs) + ", " + lengthInMAUs
                + " MAUs, page " + memoryPageNum + ", " + formatStyle + " " + formatDataType;
    }
}
