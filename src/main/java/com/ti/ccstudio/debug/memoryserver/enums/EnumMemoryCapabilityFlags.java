/*
 * Capability flags: whether bypassable, and simulator consistency checking support.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryCapabilityFlags
{
    CAN_BE_BYPASSED,
    SIMULATOR_SUPPORTS_CONSISTENCY_CHECKING;
}
