package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of the memory server's internal events: the source of the event and its listeners.
 */
public class MemoryServerEventBaseClass
{
    /**
     * raise iterates a snapshot, so adding or removing listeners during a raise only affects later
     * raises.
     */
    protected List<EventListener> listOfEventListeners = new CopyOnWriteArrayList<EventListener>();

    protected Object sourceObj;

    public MemoryServerEventBaseClass(Object source)
    {
        this.sourceObj = source;
    }

    public void addListener(EventListener listener)
    {
        listOfEventListeners.add(listener);
    }

    /**
     * Removes only the first occurrence; a listener added twice is still called once until it is
     * removed again.
     */
    public void removeListener(EventListener listener)
    {
        listOfEventListeners.remove(listener);
    }

    public void clearEventListeners()
    {
        listOfEventListeners.clear();
    }
}
