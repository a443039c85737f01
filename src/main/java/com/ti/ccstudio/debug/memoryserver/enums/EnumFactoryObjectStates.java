package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Life cycle states of an object handed out by a RecyclingFactory.
 */
public enum EnumFactoryObjectStates
{
    /**
     * The state given through IFactoryCreatedObject.setFactoryObjectState.
     */
    CREATED,
    IN_USE,
    RECYCLED;
}
