/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

public interface ISymbolManager extends IDisposable
{
    ISymbolPackage getSymbolPackage();
}
