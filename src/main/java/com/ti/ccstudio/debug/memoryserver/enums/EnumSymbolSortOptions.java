/*
 * Orders a symbol list can take: by address or by name.
 */
package com.ti.ccstudio.debug.memoryserver.enums;

public enum EnumSymbolSortOptions
{
    SORT_BY_ADDRESS,
    SORT_BY_NAME;
}
