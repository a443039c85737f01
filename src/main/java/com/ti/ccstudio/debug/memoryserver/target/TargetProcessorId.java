package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;

/**
 * The names derived from the engine's numeric processor id. The id's hexadecimal digits are the
 * part number: 0x6740 is processor "TMS320C6740", its ISA X id is "TMS320C674X" (three digits),
 * its ISA XX id "TMS320C67XX" (two digits) and its ISA id 0x67 (the id shifted right by 8). The
 * target type and the no-memory flag do not change the names; TargetDeviceInfo adds "sim" to
 * the file names of a simulator.
 */
public class TargetProcessorId
{
    private final String strTargetProcessorId;
    private final String strTargetIsaXId;
    private final String strTargetIsaXXId;
    private final long targetIsaId;

    public TargetProcessorId(long processorId, EnumTargetType targetTypeId, boolean isNoMemoryDevice)
    {
        // %04X pads to at least four upper-case digits, so 0x67 gives "0067" and the ISA X id
        // "TMS320C006X". A longer id keeps all its digits and the substrings take the leading
        // ones, so 0x12345 gives "TMS320C123X".
        String partNumber = String.format("%04X", processorId);
        strTargetProcessorId = "TMS320C" + partNumber;
        strTargetIsaXId = "TMS320C" + partNumber.substring(0, 3) + "X";
        strTargetIsaXXId = "TMS320C" + partNumber.substring(0, 2) + "XX";
        // Drops only the low two hex digits, whatever the length: 0x12345 gives 0x123.
        targetIsaId = processorId >> 8;
    }

    public String getStrTargetProcessorId()
    {
        return strTargetProcessorId;
    }

    public String getStrTargetIsaXId()
    {
        return strTargetIsaXId;
    }

    public String getStrTargetIsaXXId()
    {
        return strTargetIsaXXId;
    }

    public long getTargetIsaId()
    {
        return targetIsaId;
    }
}
