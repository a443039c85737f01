package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * What every request has: its queue, the client to notify, status, error, view, memory level
 * enable flags and a tag object. Requests come from a RecyclingFactory and go back to it on
 * release().
 */
public abstract class RequestDescriptorBaseClass implements IFactoryCreatedObject
{
    /**
     * Shared by all subclasses and threads; ids start at 1 and are unique per created object, not
     * per use.
     */
    private static final AtomicLong nextRequestId = new AtomicLong(1);

    /**
     * Final, so a recycled descriptor keeps its id across uses.
     */
    private final String requestIdStr = Long.toString(nextRequestId.getAndIncrement());
    protected IMemoryRequestClient clientToNotifyOnRequestComplete = null;
    protected Object clientTagObject = null;
    protected EnumMemoryViews memoryView = EnumMemoryViews.CPU_MEMORY_VIEW;
    protected int targetMemoryLevelEnableFlags = 0;
    private RequestDescriptorQueue requestQueue = null;
    /**
     * Null until a status is set, and again after release().
     */
    private EnumMemoryRequestStates requestStatus = null;
    private EnumMemoryServerErrorCodes errorCode = EnumMemoryServerErrorCodes.OK;
    private String errorInfoString = "";

    /** Calls the client that asked for this request. */
    public abstract void notifyClient();

    /** Carries the request out on its queue's worker thread; it is then taken out of the queue and released. */
    protected void carryOut()
    {
        notifyClient();
    }

    public String getRequestIdStr()
    {
        return requestIdStr;
    }

    public IMemoryRequestClient getClientToNotifyOnRequestComplete()
    {
        return clientToNotifyOnRequestComplete;
    }

    public Object getClientTagObject()
    {
        return clientTagObject;
    }

    public EnumMemoryViews getMemoryView()
    {
        return memoryView;
    }

    public int getTargetMemoryLevelEnableFlags()
    {
        return targetMemoryLevelEnableFlags;
    }

    public RequestDescriptorQueue getRequestQueue()
    {
        return requestQueue;
    }

    void setRequestQueue(RequestDescriptorQueue value)
    {
        requestQueue = value;
    }

    public EnumMemoryRequestStates getRequestStatus()
    {
        return requestStatus;
    }

    public void setRequestStatus(EnumMemoryRequestStates value)
    {
        requestStatus = value;
    }

    public int getErrorCode()
    {
        return errorCode.getErrorCode();
    }

    public void setErrorCode(EnumMemoryServerErrorCodes value)
    {
        errorCode = value;
    }

    public String getErrorInfoString()
    {
        return errorInfoString;
    }

    public void setErrorInfoString(String value)
    {
        errorInfoString = value;
    }

    /** Copies status, error code and error text to another request. */
    protected void copyResultTo(RequestDescriptorBaseClass other)
    {
        // Only the result moves; client, tag, view and queue stay with each request.
        other.requestStatus = requestStatus;
        other.errorCode = errorCode;
        other.errorInfoString = errorInfoString;
    }

    /** Hands the request back to its factory, with its result cleared for the next user. */
    public void release()
    {
        // Client, view, level flags and queue survive release; the next config overwrites the ones
        // it sets.
        requestStatus = null;
        errorCode = EnumMemoryServerErrorCodes.OK;
        errorInfoString = "";
        // Dropping the tag keeps a pooled descriptor from holding on to a client request.
        clientTagObject = null;
        // A descriptor with no factory is only reset, not pooled.
        if (factory != null)
        {
            factory.onRelease(this);
        }
    }

    /** Takes the request out of its queue (a pending target access is withdrawn), then releases it. */
    public void releaseAndDequeue()
    {
        // Dequeued before release, so the worker finds the request gone and does not release it a
        // second time.
        if (requestQueue != null)
        {
            requestQueue.deleteRequest(this, false);
        }
        release();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + requestIdStr + " [" + memoryView + ", status=" + requestStatus
                + ", errorCode=" + getErrorCode() + "]";
    }

    // IFactoryCreatedObject

    private IRecyclingFactory factory = null;
    private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.CREATED;
    /**
     * Volatile so isDisposed() on another thread sees dispose() at once.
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

    /**
     * Field initializers run in text order, so requestIdStr is already set here; moving this field
     * above it would make the id null.
     */
    private String factoryObjectId = requestIdStr;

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
        return factoryObjectId + ": " + factoryObjectState;
    }

    public void setFactoryObjectState(EnumFactoryObjectStates value)
    {
        factoryObjectState = value;
    }

    public void dispose(IRecyclingFactory factory)
    {
        disposed = true;
    }

    public boolean isDisposed()
    {
        return disposed;
    }
}
