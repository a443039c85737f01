package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.ICExpressionEvalEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue of requests of one kind, with the factory that makes them. Requests that are started
 * are carried out in the order they were started, on the queue's own worker thread; a carried out
 * request that is still queued is then taken out and released. C expression results from the engine
 * complete the oldest pending request for the same expression.
 */
public class RequestDescriptorQueue implements ICExpressionEvalEventHandler, IDisposable
{
    public String name;

    private final TargetHandler target;
    private final RecyclingFactory requestDescriptorFactory;
    private final List<RequestDescriptorBaseClass> requests = new ArrayList<RequestDescriptorBaseClass>();
    private final LinkedList<RequestDescriptorBaseClass> startedRequests = new LinkedList<RequestDescriptorBaseClass>();
    private Thread worker = null;
    private volatile boolean disposed = false;

    public RequestDescriptorQueue(String name, TargetHandler target, IFactoryObjectCreator requestCreator)
    {
        this.name = name;
        this.target = target;
        this.requestDescriptorFactory = new RecyclingFactory(name + " Factory", requestCreator);
    }

    public IRecyclingFactory getRequestDescriptorFactory()
    {
        return requestDescriptorFactory;
    }

    public TargetHandler getTarget()
    {
        return target;
    }

    public synchronized void addRequest(RequestDescriptorBaseClass request)
    {
        requests.add(request);
        request.setRequestQueue(this);
    }

    public synchronized boolean containsRequest(RequestDescriptorBaseClass request)
    {
        return requests.contains(request);
    }

    /**
     * Takes the request out of the queue; a started request that was not carried out yet is
     * withdrawn.
     * @param release also release the request
     */
    public void deleteRequest(RequestDescriptorBaseClass request, boolean release)
    {
        synchronized (this)
        {
            requests.remove(request);
            startedRequests.remove(request);
        }
        if (release)
        {
            request.release();
        }
    }

    public synchronized int size()
    {
        return requests.size();
    }

    /** Has the worker thread carry out a request of this queue. */
    public synchronized void startRequest(RequestDescriptorBaseClass request)
    {
        startedRequests.add(request);
        if (worker == null)
        {
            worker = new Thread(this::carryOutStartedRequests, name);
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    private void carryOutStartedRequests()
    {
        synchronized (this)
        {
            while (!disposed)
            {
                if (startedRequests.isEmpty())
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    continue;
                }
                // Carried out under the queue's lock, so that no request of the queue (and so no
                // region waiting for one) is withdrawn while a completion is being handled.
                RequestDescriptorBaseClass request = startedRequests.removeFirst();
                request.carryOut();
                if (requests.remove(request))
                {
                    request.release();
                }
            }
        }
    }

    @Override
    public void handleCExpressionEvalEvent(Object source, CExpressionEvalResultArgs args)
    {
        CExprRequestDescriptor found = null;
        synchronized (this)
        {
            for (RequestDescriptorBaseClass request : requests)
            {
                if (request instanceof CExprRequestDescriptor
                        && ((CExprRequestDescriptor) request).getStrCExpression().equals(args.getExpression()))
                {
                    found = (CExprRequestDescriptor) request;
                    requests.remove(found);
                    break;
                }
            }
        }
        if (found != null)
        {
            found.onEvaluated(args);
            found.notifyClient();
            found.release();
        }
    }

    @Override
    public synchronized void dispose()
    {
        disposed = true;
        notifyAll();
        requestDescriptorFactory.dispose();
    }

    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
}
