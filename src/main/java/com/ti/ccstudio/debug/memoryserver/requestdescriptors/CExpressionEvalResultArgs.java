package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.debug.engine.IDspValue;

/**
 * The result of a C expression evaluation: the expression and the value (null when the
 * evaluation failed). The error code the listener passes is not kept.
 */
public class CExpressionEvalResultArgs extends EventArgs
{
    private final String expression;
    private final IDspValue value;

    /**
     * errorCode is not stored, so readers see a failure only as a null value.
     */
    public CExpressionEvalResultArgs(String expression, short errorCode, IDspValue value)
    {
        this.expression = expression;
        this.value = value;
    }

    public String getExpression()
    {
        return expression;
    }

    /**
     * Null means the evaluation failed.
     */
    public IDspValue getValue()
    {
        return value;
    }
}
