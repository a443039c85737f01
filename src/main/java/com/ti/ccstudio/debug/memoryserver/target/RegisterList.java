/*
 * Holds the device's registers in the order they were added. Adding, looking up, listing decoders
 * and dispose lock the list. readRegisters iterates over a copy, reads each register from the
 * target, then raises the completion event.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.events.internal.RegisterListReadCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;

import java.util.ArrayList;

/**
 * The registers named in the device XML, each with its decoders. readRegisters() reads them all
 * from the target and then raises the read complete event.
 */
public class RegisterList implements IDisposable
{
    private final ArrayList<RegisterHandler> registerHandlers = new ArrayList<RegisterHandler>();
    private final RegisterListReadCompleteEvent onReadComplete = new RegisterListReadCompleteEvent(this);
    private volatile boolean disposed = false;

    public synchronized void addRegisterHandler(RegisterHandler handler)
    {
        registerHandlers.add(handler);
    }

    /** @return the register with the name, or null */
    public synchronized RegisterHandler getRegisterHandler(String regName)
    {
        for (RegisterHandler handler : registerHandlers)
        {
            if (handler.getName().equals(regName))
                return handler;
        }
        return null;
    }

    public synchronized ArrayList<RegisterDecoder> getListOfDecoders()
    {
        // A new list on each call: decoders in register order, and within a register in the order
        // they were added.
        ArrayList<RegisterDecoder> result = new ArrayList<RegisterDecoder>();
        for (RegisterHandler handler : registerHandlers)
        {
            result.addAll(handler.getDecoders());
        }
        return result;
    }

    public RegisterListReadCompleteEvent getOnReadComplete()
    {
        return onReadComplete;
    }

    public void readRegisters()
    {
        // The values read are not kept here; reading goes through each handler's engine user.
        for (RegisterHandler handler : new ArrayList<RegisterHandler>(registerHandlers))
        {
            handler.readValue();
        }
        // Raised after every register is read, and also when the list is empty.
        onReadComplete.raise();
    }

    @Override
    public synchronized void dispose()
    {
        // Removes the registers and every listener of the completion event.
        registerHandlers.clear();
        onReadComplete.clearEventListeners();
        disposed = true;
    }

    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
}
