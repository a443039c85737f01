/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

import com.ti.debug.engine.events.impl.SimpleEvent;

public interface ITargetConnection
{
    enum ConnectionStatus { CONNECTED, DISCONNECTED }

    ConnectionStatus getConnectionStatus2();

    SimpleEvent onConnected();
}
