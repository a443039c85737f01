/*
 * MemoryServer implements it to re-init page handlers after register reads.
 */
package com.ti.ccstudio.debug.memoryserver.events.internal;

import java.util.EventListener;

public interface IRegisterListReadCompleteEventHandler extends EventListener
{
    void handleRegisterListReadCompleteEvent(Object source);
}
