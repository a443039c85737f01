package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

/**
 * A request that concerns a target register: its name, id and address.
 */
public class RegisterRequestDescriptor extends RequestDescriptorBaseClass
{
    private String nameOfRegister = "";
    private long idOfRegister = 0;
    private long startAdrs = 0;

    public void config(String nameOfRegister, long idOfRegister, long startAdrs)
    {
        this.nameOfRegister = nameOfRegister;
        this.idOfRegister = idOfRegister;
        this.startAdrs = startAdrs;
    }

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
