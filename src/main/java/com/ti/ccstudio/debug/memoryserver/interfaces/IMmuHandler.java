/*
 * Reports whether memory accesses should go through the driver's MMU bypass calls.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IMmuHandler
{
	boolean useDriverMmuBypassAPIs();
}
