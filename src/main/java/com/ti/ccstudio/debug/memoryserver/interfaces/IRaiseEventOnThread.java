/*
 * Raises one event item; EventHandlerThread calls this on its own thread.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IRaiseEventOnThread
{
	void raise(IEventListenerItem eventListenerItem);
}
