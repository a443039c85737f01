/*
 * Called with the event source and result arguments once a C expression evaluation finishes.
 */
package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExpressionEvalResultArgs;

import java.util.EventListener;

public interface ICExpressionEvalEventHandler extends EventListener
{
    void handleCExpressionEvalEvent(Object source, CExpressionEvalResultArgs args);
}
