package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Trace levels of the memory server trace. Each level is enabled or disabled on its own
 * (see MemoryServerTrace).
 */
public enum EnumTraceLevel
{
    /**
     * ERRORS and WARNINGS log at SEVERE and WARNING; the rest log at INFO.
     */
    ERRORS,
    WARNINGS,
    INFO,
    VERBOSE,
    TRANSACTIONS,
    OBJECT_LIFECYCLE;
}
