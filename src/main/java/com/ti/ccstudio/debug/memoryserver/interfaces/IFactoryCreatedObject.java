package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;

/**
 * An object that a RecyclingFactory creates, hands out and takes back.
 */
public interface IFactoryCreatedObject
{
	IRecyclingFactory getFactory();

	void setFactory(IRecyclingFactory value);

	String getFactoryObjectId();

	void setFactoryObjectId(String value);

	/**
	 * The status is read as a String but set as an EnumFactoryObjectStates.
	 */
	String getFactoryObjectStatus();

	void setFactoryObjectState(EnumFactoryObjectStates value);

	void dispose(IRecyclingFactory factory);

	boolean isDisposed();
}
