package com.ti.ccstudio.debug.memoryserver.enums;

/**
 * Display formats of memory values.
 */
public enum EnumStringFormatStyle
{
    TI_STYLE_HEX,
    /**
     * Only DECIMAL and REAL apply a Q value (RequestDspValue.useQValue).
     */
    DECIMAL,
    TI_STYLE_BINARY,
    OCTAL,
    CHARACTER,
    PACKED_CHAR,
    REAL,
    SCIENTIFIC;
}
