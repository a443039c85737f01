/*
 * Whether a memory request reads or writes; the example uses both.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryRequestTypes
{
    READ,
    WRITE;
}
