package com.ti.ccstudio.debug.memoryserver.memoryinfoitems;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

/**
 * A memory item of the client's, filled in by MemoryRead.populateMemoryItem.
 */
public interface IMemoryItem
{
    void setDataValue(String value);

    void setErrorCode(int value);

    void setErrorString(String value);

    void setMemoryLevelIndex(EnumMemoryLevelIndex value);
}
