/*
 * Pairs the result arguments of a C expression evaluation with the object that raises them, so an
 * event handler thread can pass the args to getRaiser(). Both fields are fixed at construction,
 * and getArgs returns the args as their EventArgs base type.
 */
package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.interfaces.IEventListenerItem;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRaiseEventOnThread;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExpressionEvalResultArgs;

/**
 * A C expression result queued on the event handler thread, with the listener that raises it.
 */
public class CExprEvalEventListenerItem implements IEventListenerItem
{
    private final CExpressionEvalResultArgs args;
    private final IRaiseEventOnThread raiser;

    public CExprEvalEventListenerItem(CExpressionEvalResultArgs args, IRaiseEventOnThread raiser)
    {
        this.args = args;
        this.raiser = raiser;
    }

    @Override
    public EventArgs getArgs()
    {
        return args;
    }

    @Override
    public IRaiseEventOnThread getRaiser()
    {
        return raiser;
    }
}
