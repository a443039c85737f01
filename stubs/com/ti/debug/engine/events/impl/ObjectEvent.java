/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.events.impl;

import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An engine event that carries an object to its listeners. */
public class ObjectEvent<T>
{
    private final List<IObjectEventListener<T>> listeners = new CopyOnWriteArrayList<IObjectEventListener<T>>();

    public void addListener(IObjectEventListener<T> listener)
    {
        listeners.add(listener);
    }

    public void removeListener(IObjectEventListener<T> listener)
    {
        listeners.remove(listener);
    }

    public void raise(T data)
    {
        for (IObjectEventListener<T> listener : listeners)
            listener.onEvent(data);
    }
}
