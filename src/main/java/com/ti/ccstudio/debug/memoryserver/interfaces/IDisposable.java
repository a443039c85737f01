/*
 * Released by dispose(); isDisposed() reports whether that has happened.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

public interface IDisposable
{
	void dispose();

	boolean isDisposed();
}
