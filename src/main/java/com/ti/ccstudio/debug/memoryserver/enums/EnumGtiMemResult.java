package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Result of a memory access, per memory item. The ordinal is the error code that the debug
 * engine reports for the item (0 = access OK).
 */
public enum EnumGtiMemResult
{
    /**
     * Order must match the engine's codes; inserting a constant shifts every code after it.
     */
    MEM_ACCESS_OK,
    MEM_ACCESS_FAILED,
    MEM_ACCESS_SECURITY_VIOLATION,
    MEM_ACCESS_NOT_ATTEMPTED,
    MEM_NOT_PRESENT,
    MEM_ACCESS_INVALID,
    MEM_REGION_DSP_MEMORY_OBJECT_NULL,
    DEBUG_SERVER_ERROR_TARGET_ACCESS_FAILED,
    DEBUG_SERVER_ERROR_ACCESS_NOT_ATTEMPTED,
    DEBUG_SERVER_ERROR_NOT_IN_MEMORY_MAP,
    DEBUG_SERVER_ERROR_INVALID_INDEX_INTO_MEMORY_OBJECT,
    UNDEFINED_MEM_ACCESS_ERROR_CODE;

    /**
     * Codes outside the list map to UNDEFINED_MEM_ACCESS_ERROR_CODE.
     */
    public static EnumGtiMemResult fromOrdinal(int ordinal)
    {
        EnumGtiMemResult[] values = EnumGtiMemResult.values();
        // Negative codes also map to UNDEFINED; without the check, values[ordinal] would throw.
        if ((ordinal < 0) || (ordinal >= values.length))
        {
            return UNDEFINED_MEM_ACCESS_ERROR_CODE;
        }
        return values[ordinal];
    }
}
