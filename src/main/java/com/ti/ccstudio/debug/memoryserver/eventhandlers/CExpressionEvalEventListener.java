package com.ti.ccstudio.debug.memoryserver.eventhandlers;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.extensions.ServerEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IEventListenerItem;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRaiseEventOnThread;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExpressionEvalResultArgs;
import com.ti.ccstudio.debug.memoryserver.target.EventHandlerThread;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.impl.ObjectEvent;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * <p>The CExpressionEvalEventListener class handles the result of a C expression evaluation and raises it
 * to the registered listeners on a separate event handler thread.</p>
 * 
 * <p>Note that these event listeners are exception safe and will not propagate exceptions - all exceptions will be logged but not propagated. </p>
 */
public class CExpressionEvalEventListener extends AbstractDebugServerEventListener implements IDisposable, IRaiseEventOnThread {

	
    // Trigger event fired when a C expression has been evaluated.
    private final ObjectEvent<IExpressionEvaluationData> onCExprEvaluated;

    /**
     * Creates a <code>CExpressionEvalEventListener</code> instance with its single trigger event.
     * 
     * @param dspUser the <code>IDspUser</code> instance using this Event listener
     * @param jobToRaiseEvents the Job to pass a copy of this listener to in an event item for processing
     * @param onCExprEvaluated the trigger event to subscribe to
     */
    public CExpressionEvalEventListener(final IDspUser dspUser, final EventHandlerThread jobToRaiseEvents, final ObjectEvent<IExpressionEvaluationData> onCExprEvaluated) {
        super(dspUser);
        eventHandlerThread = jobToRaiseEvents;
        this.onCExprEvaluated = onCExprEvaluated;
        addTrigger(this.onCExprEvaluated);
    }

    @SuppressWarnings("nls")
    @Override
    public final boolean syncHandleEvent(final ServerEvent arg) {
        final String invokingMethod = "CExpressionEvalEventListener.syncHandleEvent";

        // Events from other triggers are ignored but still reported as handled.
        if (arg.getSource() != this.onCExprEvaluated) return true;
        IExpressionEvaluationData evaluationData = null;
        try {
            evaluationData = (IExpressionEvaluationData) arg.getObjectData();
            final String originalExpression = evaluationData.getExpression();
            final String errorText = evaluationData.getErrorMessage();

            // only fetch the evaluated value when the evaluation reported no error
            IDspValue evaluatedCExpressionValue = null;
            // The target value is left null whenever an error message exists; this assumes
            // getErrorMessage() returns "" rather than null when there is no error.
            if (errorText.isEmpty()) {
            	evaluatedCExpressionValue = evaluationData.getTargetData();
            }
            // The result is built even when the value is null, so listeners still get the
            // expression and must handle a missing value.
            final CExpressionEvalResultArgs myCExprEvalArgs = new CExpressionEvalResultArgs(originalExpression, (short)0, evaluatedCExpressionValue);

            if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
            {
                String traceMsg = "OnCExprEvaluated(" + originalExpression + ")="; 
                if (evaluatedCExpressionValue != null)
                {
                    traceMsg += evaluatedCExpressionValue.toStringCStyleHex();
                }
                else
                {
                    traceMsg += "not a valid DspValue";
                }
                MemoryServerTrace.logInfo(traceMsg + ", errorText = "+ errorText, invokingMethod, null);
            }

            // queue up a job to raise the event to the client...
            final CExprEvalEventListenerItem item = new CExprEvalEventListenerItem(myCExprEvalArgs, this);
            // Raising is handed to the event handler thread so client handlers never run on the
            // debugger's callback thread.
            eventHandlerThread.add(item);
        } catch (Exception e) {
            // Exceptions are logged and swallowed so this handler never propagates failures to the
            // event source.
            if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) MemoryServerTrace.logException("Exception in syncHandleEvent", invokingMethod, e, null);
        }
        finally {
        	// Ensure that evaluationData gets disposed by me
        	if (evaluationData != null) {
        		// The evaluation data is disposed in every case, success or failure, so the queued
        		// item must not depend on it and holds only the copied args.
        		if (!evaluationData.isDisposed()) {
        			evaluationData.dispose();
        		}
        	}
        }

        return true;
    }

    public void acquire() {
    }
    
    /**
     * <p>Thread onto which raises of the OnCExprEvaluated event to the client are queued.</p>
     * */
    private EventHandlerThread eventHandlerThread = null;

    // we need an IEventlistenerItem to pass to raise the event in another job
    @Override
    public void raise(final IEventListenerItem eventListenerItem) {
    	// Only items whose args are CExpressionEvalResultArgs may be queued; any other type throws
    	// ClassCastException here.
    	raise((CExpressionEvalResultArgs)eventListenerItem.getArgs());    	
    }
    
    // Raises the evaluation result to every registered listener
    public void raise(final CExpressionEvalResultArgs args) {
        // iterate through all the listeners and raise each one with the result args
        for(int index = 0; index < listOfEvents.size(); index++) {
            // The size is read again on each pass, so listeners added during iteration are reached
            // and removals can skip one.
            final EventListener obj = listOfEvents.get(index);
            if(obj != null) {
                try {
                    final ICExpressionEvalEventHandler receiver = (ICExpressionEvalEventHandler)obj;
                    // A failure in one listener is caught per listener so the rest are still
                    // notified.
                    receiver.handleCExpressionEvalEvent(this.sourceObj,args);
                }
                catch(final Exception ex) {
                    if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) MemoryServerTrace.logException("CExpressionEvalEvent exception", "CExpressionEvalEventListener.raise", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }
}
