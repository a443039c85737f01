package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.events.internal.IRegisterListReadCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorQueue;
import com.ti.ccstudio.debug.memoryserver.symbols.SymbolMgr;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.debug.engine.IDspTask;

import java.util.ArrayList;

/**
 * The memory server of one target: it creates the target handler, the request queues, the
 * register list and one MemoryPageHandler per memory page, and hands clients their requests.
 * Clients read, write and evaluate through the page handler of a page.
 */
public class MemoryServer implements IRegisterListReadCompleteEventHandler {
    /** Prints timing lines of the read path to standard output. */
    public static boolean TRACE__MEMORY_SERVER = false;

    private final TargetHandler target;
    private final RequestDescriptorQueue targetAccessRequestQueue;
    private final RequestDescriptorQueue cExprEvalRequestQueue;
    private final RequestDescriptorQueue clientMemoryRequestQueue;
    private final RequestDescriptorQueue clientCExprRequestQueue;
    private final RegisterList listOfRegisterHandlers = new RegisterList();
    private final ArrayList<MemoryPageHandler> memoryPageHandlers = new ArrayList<MemoryPageHandler>();
    private final SymbolMgr symbolMgr;
    /**
     * volatile because handleRegisterListReadCompleteEvent and isDisposed read it without the lock
     * that dispose holds.
     */
    private volatile boolean disposed = false;

    /**
     * @param memoryServerXmlPath the folder of the device description XML files
     */
    public MemoryServer(IDspTask dspTask, String memoryServerXmlPath) {
        target = new TargetHandler(dspTask, memoryServerXmlPath);
        // Each queue's factory makes its own kind of descriptor, so the casts in
        // createMemoryRequest and createCExprRequest depend on these constructors.
        targetAccessRequestQueue = new RequestDescriptorQueue("Target Access Request Queue", target, MemoryRequestDescriptor::new);
        cExprEvalRequestQueue = new RequestDescriptorQueue("C Expression Evaluation Request Queue", target, CExprRequestDescriptor::new);
        clientMemoryRequestQueue = new RequestDescriptorQueue("Client Memory Request Queue", target, MemoryRequestDescriptor::new);
        clientCExprRequestQueue = new RequestDescriptorQueue("Client C Expression Request Queue", target, CExprRequestDescriptor::new);
        // C expression results from the target are delivered to cExprEvalRequestQueue.
        target.addCExpressionEvalEventHandler(cExprEvalRequestQueue);
        // The handlers must be in memoryPageHandlers before readRegisters runs below, since each
        // completion re-runs init on every page handler.
        listOfRegisterHandlers.getOnReadComplete().addListener(this);
        // The page number is the list index, so getMemoryPageHandler(n) needs 0 <= n < page count.
        // Otherwise ArrayList throws IndexOutOfBoundsException.
        for (short page = 0; page < target.info.getNumMemoryPages(); page++) {
            MemoryPageHandler pageHandler = new MemoryPageHandler(this, target, page);
            // Initialised once before the registers are read, then again after each register read
            // completes.
            pageHandler.init();
            memoryPageHandlers.add(pageHandler);
        }
        symbolMgr = new SymbolMgr(target);
        listOfRegisterHandlers.readRegisters();
        // When the target connects, the registers are read again and the page handlers follow.
        dspTask.getTargetConnection().onConnected().addISimpleEventListener(listOfRegisterHandlers::readRegisters);
    }

    public RequestDescriptorQueue getTargetAccessRequestQueue() {
        return targetAccessRequestQueue;
    }

    public RequestDescriptorQueue getCExprEvalRequestQueue() {
        return cExprEvalRequestQueue;
    }

    public RegisterList getListOfRegisterHandlers() {
        return listOfRegisterHandlers;
    }

    public IMmuHandler getMmuHandler() {
        return target.getMemLevelInfoHdlr();
    }

    public MemoryPageHandler getMemoryPageHandler(short memoryPageNumber) {
        return memoryPageHandlers.get(memoryPageNumber);
    }

    public SymbolMgr getSymbolMgr() {
        return symbolMgr;
    }

    /**
     * A new client memory request; the client configures it. The page handler releases it once
     * requestMemoryRead or writeMemory_Data is done with it; a request the client only used for
     * writeMemory_String (or other calls) is the client's to release, with releaseAndDequeue().
     */
    public MemoryRequestDescriptor createMemoryRequest() {
        // The request is queued as soon as it is created and stays queued until it is released.
        MemoryRequestDescriptor request = (MemoryRequestDescriptor) clientMemoryRequestQueue.getRequestDescriptorFactory().createInstance();
        clientMemoryRequestQueue.addRequest(request);
        return request;
    }

    /** A new client C expression request; the client configures it. */
    public CExprRequestDescriptor createCExprRequest() {
        CExprRequestDescriptor request = (CExprRequestDescriptor) clientCExprRequestQueue.getRequestDescriptorFactory().createInstance();
        clientCExprRequestQueue.addRequest(request);
        return request;
    }

    /**
     * Reads the request's range once per memory level of the CPU view; the request's client is
     * notified when every level is read, fills its items with MemoryRead.populateMemoryItem, and
     * releases the request when it is done with the read.
     */
    public MemoryRead requestMemoryReadOfAllLevels(MemoryRequestDescriptor request) {
        // The page number of the request selects the hierarchy whose memory views are read.
        return new MemoryRead(request.getStartAdrs(), request.getLengthInMAUs(), request, request,
                getMemoryPageHandler(request.getPageNumber()).getMemoryHierarchy().getListOfMemoryViews(),
                target.getDspTask(), target.getMemLevelInfoHdlr());
    }

    /** When the registers are read, the page handlers bring their hierarchies up to date. */
    @Override
    public void handleRegisterListReadCompleteEvent(Object source) {
        // Completions that arrive after dispose leave the disposed page handlers alone.
        if (disposed)
            return;
        for (MemoryPageHandler pageHandler : memoryPageHandlers) {
            pageHandler.init();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * A second call does nothing. The target goes last, after the queues and handlers built on it.
     */
    public synchronized void dispose() {
        if (!disposed) {
            for (MemoryPageHandler pageHandler : memoryPageHandlers) {
                pageHandler.dispose();
            }
            symbolMgr.dispose();
            targetAccessRequestQueue.dispose();
            cExprEvalRequestQueue.dispose();
            clientMemoryRequestQueue.dispose();
            clientCExprRequestQueue.dispose();
            target.dispose();
        }
        disposed = true;
    }
}
