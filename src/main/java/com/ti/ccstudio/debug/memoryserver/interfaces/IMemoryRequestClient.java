/*
 * The example implements both callbacks, each printing the result and then releasing the permit
 * its run method waits for.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * Notified when a request it made is complete.
 */
public interface IMemoryRequestClient
{
	/**
	 * The start address and length give the range the example reads back item by item.
	 */
	void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req, long requestStartAdrs, long requestLengthInMAUs);

	void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor cExprEvalRequestDescriptor);
}
