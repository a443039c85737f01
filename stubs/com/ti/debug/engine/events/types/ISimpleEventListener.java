/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.events.types;

public interface ISimpleEventListener
{
    void onEvent();
}
