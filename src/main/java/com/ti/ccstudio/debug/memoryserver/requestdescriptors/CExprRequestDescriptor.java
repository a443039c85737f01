package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.debug.engine.IDspValue;

/**
 * A request to evaluate a C expression on the target. The engine reports the result through the
 * C expression listener chain, which hands it to this request's queue.
 */
public class CExprRequestDescriptor extends RequestDescriptorBaseClass
{
    private String strCExpression = "";
    private IDspValue value = null;

    /** A client request for the expression. */
    public void config(IMemoryRequestClient clientToNotifyOnRequestComplete, String cExpression)
    {
        this.clientToNotifyOnRequestComplete = clientToNotifyOnRequestComplete;
        this.strCExpression = cExpression;
        // Cleared so a recycled descriptor does not report the previous expression's value.
        this.value = null;
    }

    /** A target request for a client request, with the client request as the tag. */
    public void config(IMemoryRequestClient owner, IMemoryRequestClient clientToNotifyOnRequestComplete,
            CExprRequestDescriptor clientRequest)
    {
        this.clientToNotifyOnRequestComplete = clientToNotifyOnRequestComplete;
        // The client request is the tag; view and level flags are copied so the target access
        // reads as the client asked.
        this.clientTagObject = clientRequest;
        this.strCExpression = clientRequest.strCExpression;
        this.memoryView = clientRequest.memoryView;
        this.targetMemoryLevelEnableFlags = clientRequest.targetMemoryLevelEnableFlags;
        this.value = null;
    }

    /** Asks the engine to evaluate the expression. */
    public void requestInfoFromTarget()
    {
        // Only starts the evaluation; the result arrives later through the queue's
        // handleCExpressionEvalEvent, which calls onEvaluated.
        getRequestQueue().getTarget().getDspUser().requestExpressionEvaluation(strCExpression);
    }

    /** Takes the engine's result: the value, or a failure when there is none. */
    void onEvaluated(CExpressionEvalResultArgs args)
    {
        value = args.getValue();
        // A null value is the only sign of failure, since the args do not keep the listener's
        // error code.
        if (value == null)
        {
            setErrorCode(EnumMemoryServerErrorCodes.REQUESTED_ACTION_FAILED);
            setErrorInfoString("C expression [" + strCExpression + "] could not be evaluated");
        }
        else
        {
            setErrorCode(EnumMemoryServerErrorCodes.OK);
            setErrorInfoString("");
        }
    }

    @Override
    public void notifyClient()
    {
        // A request with no client finishes without any callback.
        if (clientToNotifyOnRequestComplete != null)
        {
            clientToNotifyOnRequestComplete.onCExpressionEvaluationCompleteHandler(this);
        }
    }

    /** Moves value, error code and error text to the client request. */
    public void moveEvaluationResult(CExprRequestDescriptor clientRequest)
    {
        // The value is moved first; copyResultTo then carries status, error code and text.
        clientRequest.value = value;
        copyResultTo(clientRequest);
    }

    public String getStrCExpression()
    {
        return strCExpression;
    }

    /** @return the value of the expression, null when it could not be evaluated */
    public IDspValue getValue()
    {
        return value;
    }
}
