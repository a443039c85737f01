/*
 * Kinds of symbol; GLOBAL is the only one defined.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumSymbolType
{
    GLOBAL;
}
