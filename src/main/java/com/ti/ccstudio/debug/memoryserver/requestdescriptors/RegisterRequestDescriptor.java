package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

/**
 * A request that concerns a target register: its name, id and address. Nothing configures one
 * yet, so they keep their defaults.
 */
public class RegisterRequestDescriptor extends RequestDescriptorBaseClass
{
    /**
     * Final fields with constant values: every instance reports an empty name, id 0 and address 0.
     */
    private final String nameOfRegister = "";
    private final long idOfRegister = 0;
    private final long startAdrs = 0;

    /** A register request has no client interface to call. */
    @Override
    public void notifyClient()
    {
    }

    public String getNameOfRegister()
    {
        return nameOfRegister;
    }

    public long getIdOfRegister()
    {
        return idOfRegister;
    }

    public long getStartAdrs()
    {
        return startAdrs;
    }
}
