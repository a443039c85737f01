package com.ti.ccstudio.debug.memoryserver.extensions;

import java.util.EventObject;

/**
 * An event of the debug engine as the memory server sees it: the engine event that fired (the
 * source) and the data it carried.
 */
public class ServerEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * transient, so a deserialized ServerEvent has null data.
     */
    private final transient Object objectData;

    public ServerEvent(Object source, Object objectData)
    {
        super(source);
        this.objectData = objectData;
    }

    public Object getObjectData()
    {
        return objectData;
    }
}
