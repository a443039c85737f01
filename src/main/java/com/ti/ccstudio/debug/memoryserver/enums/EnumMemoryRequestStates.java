/*
 * Outcomes of a memory request: already cached, complete, failed or aborted.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumMemoryRequestStates
{
    REQUEST_ALREADY_IN_CACHE,
    REQUEST_COMPLETE,
    REQUEST_FAILED,
    REQUEST_ABORTED;
}
