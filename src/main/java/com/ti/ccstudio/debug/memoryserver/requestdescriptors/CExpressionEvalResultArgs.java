package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.debug.engine.IDspValue;

/**
 * The result of a C expression evaluation: the expression, an error code and the value (null
 * when the evaluation failed).
 */
public class CExpressionEvalResultArgs extends EventArgs
{
    private final String expression;
    private final short errorCode;
    private final IDspValue value;

    public CExpressionEvalResultArgs(String expression, short errorCode, IDspValue value)
    {
        this.expression = expression;
        this.errorCode = errorCode;
        this.value = value;
    }

    public String getExpression()
    {
        return expression;
    }

    public short getErrorCode()
    {
        return errorCode;
    }

    public IDspValue getValue()
    {
        return value;
    }
}
