package com.ti.ccstudio.debug.memoryserver.events.internal;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Raised by a memory region when its read from the target is complete. Listeners are called on the
 * raising thread, with an EventObject whose source is the region.
 */
public class MemoryRegionReadCompleteEvent extends MemoryServerEventBaseClass
{
    public MemoryRegionReadCompleteEvent(Object source)
    {
        super(source);
    }

    public void raise(EventArgs e)
    {
        // A single sender is shared by all listeners of one raise, and its source is the object
        // given to the constructor.
        EventObject sender = new EventObject(sourceObj);
        // The list is copy-on-write, so a listener may remove itself while it is called.
        for (EventListener listener : listOfEventListeners)
        {
            ((IMemoryRegionReadCompleteEventHandler) listener).handleMemoryRegionReadCompleteEvent(sender, e);
        }
    }
}
