/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

public interface ISymbolInfo
{
    String getName();
}
