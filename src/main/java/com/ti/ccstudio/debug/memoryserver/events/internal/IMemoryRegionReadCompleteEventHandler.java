/*
 * MemoryRegionReadCompleteEvent.raise casts every listener to this type, so each listener added
 * there must implement it.
 */
package com.ti.ccstudio.debug.memoryserver.events.internal;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

import java.util.EventListener;
import java.util.EventObject;

public interface IMemoryRegionReadCompleteEventHandler extends EventListener
{
    void handleMemoryRegionReadCompleteEvent(EventObject sender, EventArgs e);
}
