package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.extensions.ServerEvent;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.events.impl.ObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to engine events (its triggers) and hands each one to syncHandleEvent as a ServerEvent
 * whose source is the trigger. Its own listeners are the objects it raises results to. The
 * engine user it is made for owns the triggers.
 */
public abstract class AbstractDebugServerEventListener
{
    /**
     * Copy-on-write, so iteration sees a snapshot while listeners are added from another thread.
     */
    protected List<EventListener> listOfEvents = new CopyOnWriteArrayList<EventListener>();

    /** The source given to this listener's own listeners. */
    protected Object sourceObj = this;

    private final List<Runnable> unsubscribers = new ArrayList<Runnable>();
    private volatile boolean disposed = false;

    protected AbstractDebugServerEventListener(IDspUser dspUser)
    {
    }

    /**
     * The subscription instance is kept so dispose removes that same listener; a new lambda would
     * not match it.
     */
    protected <T> void addTrigger(final ObjectEvent<T> trigger)
    {
        final IObjectEventListener<T> subscription = data -> syncHandleEvent(new ServerEvent(trigger, data));
        trigger.addListener(subscription);
        unsubscribers.add(() -> trigger.removeListener(subscription));
    }

    public abstract boolean syncHandleEvent(ServerEvent arg);

    public void addListener(EventListener listener)
    {
        listOfEvents.add(listener);
    }

    /**
     * A second call does nothing. It unsubscribes from every trigger and drops this object's own
     * listeners.
     */
    public synchronized void dispose()
    {
        if (!disposed)
        {
            for (Runnable unsubscriber : unsubscribers)
            {
                unsubscriber.run();
            }
            unsubscribers.clear();
            listOfEvents.clear();
        }
        disposed = true;
    }

    public boolean isDisposed()
    {
        return disposed;
    }
}
