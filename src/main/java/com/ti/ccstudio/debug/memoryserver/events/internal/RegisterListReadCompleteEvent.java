package com.ti.ccstudio.debug.memoryserver.events.internal;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;

import java.util.EventListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * <code>RegisterListReadCompleteEvent</code> is used to inform clients when the register
 * list read is complete.
 * 
 * <p>Listeners implement <code>IRegisterListReadCompleteEventHandler</code> to perform the completion
 * processing. Note that this event does not return a data object.
 * </p>
 */


public class RegisterListReadCompleteEvent extends MemoryServerEventBaseClass
{
    /**
     * Constructs this subclass and passes the source to the parent
     * @param source source of the event
     */
    public RegisterListReadCompleteEvent(Object source)
    {
        super(source);
    }
    
    /**
     * <p>
     * Raise the event supported by the parent class to all listeners.  This method permits referencing code
     * to raise this event without having access to the listener list.
     * </p>
     */
    public void raise()
    {
        // The raise returns at once, and handlers run later on the shared pool, not on the
        // caller's thread.
        pool.execute(new Runnable() {

            @SuppressWarnings("nls")
            @Override
            public void run()
            {
                if(listOfEventListeners != null && listOfEventListeners.size() > 0) {
                    int index = 0;
                    while(index < listOfEventListeners.size()) { 
                        try {
                            // The index is advanced before the call, so a listener that throws
                            // cannot make the loop repeat it.
                            final EventListener obj = listOfEventListeners.get(index++);
                            final IRegisterListReadCompleteEventHandler handler = (IRegisterListReadCompleteEventHandler)obj;
                            handler.handleRegisterListReadCompleteEvent(RegisterListReadCompleteEvent.this.sourceObj);
                        }
                        catch(final Exception ex) {
                            if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) MemoryServerTrace.logException("Exception raising event to client", "RegisterListReadCompleteEvent.raise", ex, null); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }                        
            }    
        });    
    }
    
    /**
     * This static pool is shared by all instances, so at most two raises run at once and their
     * order between raises is not guaranteed.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(2);
}
