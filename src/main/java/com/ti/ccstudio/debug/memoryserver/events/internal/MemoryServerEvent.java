package com.ti.ccstudio.debug.memoryserver.events.internal;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

/**
 * A general memory server event: raise(e) hands the arguments to every listener, each of which is
 * a MemoryServerEvent.IHandler.
 */
public class MemoryServerEvent extends MemoryServerEventBaseClass
{
    public interface IHandler extends java.util.EventListener
    {
        void handleMemoryServerEvent(Object source, EventArgs e);
    }

    public MemoryServerEvent(Object source)
    {
        super(source);
    }

    public void raise(EventArgs e)
    {
        for (java.util.EventListener listener : listOfEventListeners)
        {
            ((IHandler) listener).handleMemoryServerEvent(sourceObj, e);
        }
    }
}
