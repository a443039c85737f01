/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.events.impl;

import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An engine event without data. */
public class SimpleEvent
{
    private final List<ISimpleEventListener> listeners = new CopyOnWriteArrayList<ISimpleEventListener>();

    public void addISimpleEventListener(ISimpleEventListener listener)
    {
        listeners.add(listener);
    }

    public void raise()
    {
        for (ISimpleEventListener listener : listeners)
            listener.onEvent();
    }
}
