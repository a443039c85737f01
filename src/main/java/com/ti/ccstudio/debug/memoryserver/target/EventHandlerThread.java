/*
 * Raises queued event items one at a time, in the order they were added, on a single daemon thread
 * that the constructor starts. add() only queues, so callers never wait for a raise; each item's
 * raiser does the work. A RuntimeException from one raise is logged and the next item still runs.
 * stop() interrupts the thread, and once take() sees the interrupt the loop ends.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IEventListenerItem;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Raises queued events, in order, on its own thread: each item's raiser raises the item.
 */
public class EventHandlerThread
{
    private final LinkedBlockingQueue<IEventListenerItem> items = new LinkedBlockingQueue<IEventListenerItem>();
    private final Thread thread;

    public EventHandlerThread(String name)
    {
        thread = new Thread(this::raiseQueuedItems, name);
        // As a daemon, a thread that is still waiting for items does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void add(IEventListenerItem item)
    {
        items.add(item);
    }

    private void raiseQueuedItems()
    {
        try
        {
            while (true)
            {
                IEventListenerItem item = items.take();
                try
                {
                    item.getRaiser().raise(item);
                }
                catch (RuntimeException e)
                {
                    if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                        MemoryServerTrace.logException("Exception raising event", "EventHandlerThread.raiseQueuedItems", e, null);
                }
            }
        }
        catch (InterruptedException e)
        {
            // stopped
        }
    }

    public void stop()
    {
        thread.interrupt();
    }
}
