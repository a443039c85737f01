/*
 * Special cases a memory value display can show, or NONE for none.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumSpecialDisplayStrings
{
    NONE,
    DATA_NOT_REQUESTED,
    NO_DATA_AVAILABLE,
    ERROR_READING_MEMORY,
    NON_EMULATABLE_SECURE_MEMORY,
    MEMORY_DOES_NOT_EXIST;
}
