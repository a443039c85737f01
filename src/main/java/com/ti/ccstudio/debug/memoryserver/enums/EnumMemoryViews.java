/*
 * Address views a request can use; the example's requests use CPU_MEMORY_VIEW.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryViews
{
    CPU_MEMORY_VIEW,
    PHYSICAL_MEMORY_VIEW,
    INTERMEDIATE_PHYSICAL_MEMORY_VIEW;
}
