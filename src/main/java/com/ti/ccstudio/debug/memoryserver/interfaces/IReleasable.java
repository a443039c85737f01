/*
 * Lets an object be handed back once its user is done.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IReleasable
{
	void release();
}
