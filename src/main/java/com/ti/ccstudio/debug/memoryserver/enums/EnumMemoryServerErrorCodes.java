package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Error codes of the memory server; the numeric code is the ordinal, so OK is 0.
 */
public enum EnumMemoryServerErrorCodes
{
    /**
     * OK must stay first so that its code is 0.
     */
    OK,
    REQUESTED_ACTION_FAILED,
    MEMORY_WRITE_COLLISION_WITH_PENDING_MEMORY_READ_ABORTED,
    TARGET_MEMORY_REGION_OBJECT_IN_UNEXPECTED_STATE;

    public int getErrorCode()
    {
        return ordinal();
    }

    /**
     * A successful access is OK; every failed access is REQUESTED_ACTION_FAILED.
     */
    public static int fromEnumGtiMemResult(EnumGtiMemResult value)
    {
        // MEM_NOT_PRESENT and MEM_ACCESS_FAILED, for example, both give code 1.
        return (value == EnumGtiMemResult.MEM_ACCESS_OK) ? OK.getErrorCode() : REQUESTED_ACTION_FAILED.getErrorCode();
    }
}
