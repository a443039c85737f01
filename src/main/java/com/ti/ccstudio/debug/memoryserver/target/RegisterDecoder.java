package com.ti.ccstudio.debug.memoryserver.target;

import java.util.Map;

/**
 * Decodes a field of a target register: the bits from bitPosition, bitWidth wide, read from the
 * target through the register's handler. Where the device XML gives a value map, the field value
 * is translated through it; a field value the map lacks is returned as it is.
 */
public class RegisterDecoder
{
    private final String name;
    private final RegisterHandler register;
    private final int bitPosition;
    private final int bitWidth;
    private final Map<Long, Long> valueMap;

    public RegisterDecoder(String name, RegisterHandler register, int bitPosition, int bitWidth, Map<Long, Long> valueMap)
    {
        this.name = name;
        this.register = register;
        this.bitPosition = bitPosition;
        this.bitWidth = bitWidth;
        this.valueMap = valueMap;
    }

    public String getName()
    {
        return name;
    }

    public long decode()
    {
        // A width of 64 or more needs the all-ones mask, because Java shifts a long by the count
        // modulo 64 and 1L << 64 would give a zero mask. Example: bitPosition 4, bitWidth 3 and
        // register 0xF5 give (0xF5 >>> 4) & 0x7 = 7.
        long mask = (bitWidth >= 64) ? -1L : (1L << bitWidth) - 1;
        long field = (register.readValue() >>> bitPosition) & mask;
        // Each call reads the register from the target again.
        return valueMap.getOrDefault(field, field);
    }

    public boolean decode_Boolean()
    {
        return decode() != 0;
    }
}
