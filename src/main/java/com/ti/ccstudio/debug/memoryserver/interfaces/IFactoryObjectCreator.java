/*
 * Supplies new IFactoryCreatedObject instances through a single createObject() call.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IFactoryObjectCreator
{
	IFactoryCreatedObject createObject();
}
