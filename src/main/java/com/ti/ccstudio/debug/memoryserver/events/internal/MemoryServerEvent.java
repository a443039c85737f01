package com.ti.ccstudio.debug.memoryserver.events.internal;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

/**
 * The event AdrsRegion raises when it is released (its onRelease field). Nothing creates one or
 * listens to it, so raising it calls no one.
 */
public class MemoryServerEvent
{
    /**
     * Does nothing, whatever e is.
     */
    public void raise(EventArgs e)
    {
    }
}
