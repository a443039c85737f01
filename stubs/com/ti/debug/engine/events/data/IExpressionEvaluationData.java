/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.framework.IDisposable;

/** The result of an expression evaluation: the value, or an error message ("" when none). */
public interface IExpressionEvaluationData extends IDisposable
{
    String getExpression();

    String getErrorMessage();

    IDspValue getTargetData();
}
