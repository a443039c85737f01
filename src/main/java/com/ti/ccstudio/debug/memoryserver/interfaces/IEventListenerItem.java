package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;

/**
 * An event queued on an event handler thread: its arguments and the object that raises it there.
 */
public interface IEventListenerItem
{
	/**
	 * CExprEvalEventListenerItem returns its CExpressionEvalResultArgs here.
	 */
	EventArgs getArgs();

	IRaiseEventOnThread getRaiser();
}
