/*
 * Protection flags of a region, printed for each memory map region.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryProtectionFlags
{
    READ_PROTECTED,
    WRITE_PROTECTED,
    EMULATION_ACCESS_DISABLED;
}
