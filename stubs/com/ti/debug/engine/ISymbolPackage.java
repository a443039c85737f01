/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.framework.IDisposable;

import java.math.BigInteger;

public interface ISymbolPackage extends IDisposable
{
    /** @return the symbol at the address (exactly there when exact is true, else the nearest below), or null */
    ISymbolInfo lookupSymbol(BigInteger address, int memPage, boolean exact);
}
