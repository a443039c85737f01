package com.ti.ccstudio.debug.memoryserver.eventhandlers;

/**
 * Base class of event arguments; Empty is for events that carry none.
 */
public class EventArgs
{
    /**
     * One shared instance, passed by events without data instead of null.
     */
    public static final EventArgs Empty = new EventArgs();
}
