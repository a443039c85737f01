/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.events.data;

/** Sent to the listener of an asynchronous memory read when the read is done. */
public interface IMemoryAccessEventData
{
}
