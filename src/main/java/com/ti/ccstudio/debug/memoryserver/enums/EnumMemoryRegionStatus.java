/*
 * Status values of a memory region, from UNINITIALIZED to ABORT_PENDING.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryRegionStatus
{
    UNINITIALIZED,
    CONFIGURED,
    MEMORY_REQUEST_PENDING,
    READY_FOR_USE,
    MEMORY_REQUEST_FAILED,
    ABORT_PENDING;
}
