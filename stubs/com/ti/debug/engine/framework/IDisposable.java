/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.framework;

public interface IDisposable
{
    void dispose();

    boolean isDisposed();
}
