package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;

/**
 * The engine value of a request's data type and its size in MAUs of the request's page.
 */
public class RequestDspValue {
    private final IDspValue dspValue;
    private final int dataSizeInMaus;

    public RequestDspValue(IDspTask dspTask, IMemoryRequestParameters params) {
        this(dspTask.createDspUser(), params);
    }

    public RequestDspValue(IDspUser dspUser, IMemoryRequestParameters params) {
        dspValue = dspUser.createDspValue(params.getFormatDataType().getInt(), 0);
        // bytes * 8 / bits per MAU, at least 1. A 4-byte value is 4 MAUs on an 8-bit page and 2 on
        // a 16-bit page. A 1-byte char on a 16-bit page truncates to 0 and becomes 1.
        dataSizeInMaus = Math.max(1, dspValue.sizeOf() * 8 / dspUser.addressableDataSizeInBits(params.getPageNumber()));
    }

    public int getDataSizeInMaus() {
        return dataSizeInMaus;
    }

    public IDspValue getDspValue() {
        return dspValue;
    }

    /**
     * A Q value (the number of fraction bits of a fixed-point value) applies to values shown in
     * decimal or real format.
     */
    public static boolean useQValue(short floatingPointQ, EnumStringFormatStyle formatStyle) {
        // A zero or negative Q never applies.
        return (floatingPointQ > 0)
                && ((formatStyle == EnumStringFormatStyle.DECIMAL) || (formatStyle == EnumStringFormatStyle.REAL));
    }
}
