package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.debug.engine.IDspMemory;

/**
 * One memory value as the engine formats it: the text, the access result, the GTI hit code of
 * the levels that hold it and the error text.
 */
public class MemoryItem implements IDspMemory.IMemoryValue
{
    /**
     * Empty, not null, until a caller sets another value.
     */
    private String dataValue = "";
    /**
     * Kept as the enum ordinal: setErrorCode takes an ordinal and getGtiErrorCode converts it
     * back. Until set, it reads as not attempted.
     */
    private int gtiErrorCode = EnumGtiMemResult.MEM_ACCESS_NOT_ATTEMPTED.ordinal();
    private int gtiHitCode = 0;
    private String errorString = "";

    public String getDataValue()
    {
        return dataValue;
    }

    public void setDataValue(String value)
    {
        dataValue = value;
    }

    public EnumGtiMemResult getGtiErrorCode()
    {
        return EnumGtiMemResult.fromOrdinal(gtiErrorCode);
    }

    public void setErrorCode(int code)
    {
        gtiErrorCode = code;
    }

    public int getGtiHitCode()
    {
        return gtiHitCode;
    }

    public void setHitCode(int hitCode)
    {
        gtiHitCode = hitCode;
    }

    public String getErrorString()
    {
        return errorString;
    }

    public void setErrorString(String value)
    {
        errorString = value;
    }
}
