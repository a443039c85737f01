package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.ICExpressionEvalEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue of requests of one kind, with the factory that makes them. Requests that are started
 * are carried out in the order they were started, on the queue's own worker thread; a carried out
 * request that is still queued is then taken out and released. C expression results from the engine
 * complete the oldest pending request for the same expression.
 */
public class RequestDescriptorQueue implements ICExpressionEvalEventHandler
{
    public String name;

    private final TargetHandler target;
    private final RecyclingFactory requestDescriptorFactory;
    /**
     * requests is what the queue holds; startedRequests is the worker's FIFO. Both are guarded by
     * the queue's lock.
     */
    private final List<RequestDescriptorBaseClass> requests = new ArrayList<RequestDescriptorBaseClass>();
    private final LinkedList<RequestDescriptorBaseClass> startedRequests = new LinkedList<RequestDescriptorBaseClass>();
    private Thread worker = null;
    /**
     * The request the worker is carrying out, null between requests; deleteRequest waits on it.
     */
    private RequestDescriptorBaseClass carryingOut = null;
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
     * withdrawn. The caller releases the request itself.
     */
    public synchronized void deleteRequest(RequestDescriptorBaseClass request, boolean release)
    {
        // A request whose completion is being handled (and so the region waiting for it) is not
        // withdrawn until the worker is done with it.
        while ((request == carryingOut) && (Thread.currentThread() != worker))
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored and the request is removed without waiting
                // further.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Removing a request that is absent is a no-op, so deleting twice changes nothing.
        requests.remove(request);
        startedRequests.remove(request);
    }

    public synchronized int size()
    {
        return requests.size();
    }

    /** Has the worker thread carry out a request of this queue. */
    public synchronized void startRequest(RequestDescriptorBaseClass request)
    {
        startedRequests.add(request);
        // The worker is made on the first start only, as a daemon so it does not keep the JVM
        // running.
        if (worker == null)
        {
            worker = new Thread(this::carryOutStartedRequests, name);
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes the worker if it is waiting for work.
        notifyAll();
    }

    /**
     * The worker takes each started request off the list under the queue's lock and carries it
     * out outside it, so that a client called back from a completion may use the queue (and the
     * page handler, which locks itself before the queue) while another thread does too.
     */
    private void carryOutStartedRequests()
    {
        while (true)
        {
            RequestDescriptorBaseClass request;
            synchronized (this)
            {
                while (!disposed && startedRequests.isEmpty())
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the worker; the worker field stays set, so later
                        // starts make no new thread.
                        return;
                    }
                }
                if (disposed)
                {
                    // Pending started requests are dropped; the one being carried out, if any,
                    // still finishes.
                    return;
                }
                request = startedRequests.removeFirst();
                // Set under the same lock as the take, so a deleteRequest from another thread
                // waits until the callbacks are done.
                carryingOut = request;
            }
            request.carryOut();
            boolean queued;
            synchronized (this)
            {
                carryingOut = null;
                // Only a request still queued is released here; one a client dequeued during the
                // callback is not released twice.
                queued = requests.remove(request);
                // Wakes threads waiting in deleteRequest for this request.
                notifyAll();
            }
            if (queued)
            {
                request.release();
            }
        }
    }

    @Override
    public void handleCExpressionEvalEvent(Object source, CExpressionEvalResultArgs args)
    {
        CExprRequestDescriptor found = null;
        synchronized (this)
        {
            // List order is insertion order, so the first match is the oldest request for the
            // expression.
            for (RequestDescriptorBaseClass request : requests)
            {
                if (request instanceof CExprRequestDescriptor
                        && ((CExprRequestDescriptor) request).getStrCExpression().equals(args.getExpression()))
                {
                    found = (CExprRequestDescriptor) request;
                    // Removed under the lock so two results for the same expression complete two
                    // different requests.
                    requests.remove(found);
                    break;
                }
            }
        }
        if (found != null)
        {
            // Callbacks run outside the lock so a client may use the queue from them.
            found.onEvaluated(args);
            found.notifyClient();
            found.release();
        }
    }

    public synchronized void dispose()
    {
        disposed = true;
        notifyAll();
        requestDescriptorFactory.dispose();
    }
}
