/*
 * Hands out reusable objects and takes them back when released.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IRecyclingFactory
{
	IFactoryCreatedObject createInstance();

	void onRelease(IFactoryCreatedObject factoryObj);

	String getStatus();
}
