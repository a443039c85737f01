/*
 * Checks that the memory server's trace logger writes only the levels that are switched on. It
 * attaches a handler to MemoryServerTrace.LOGGER that keeps each message's text. After each test
 * the handler is removed and every level is switched off, so later tests start with tracing off.
 */
package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MemoryServerTraceTest
{
    /**
     * Messages in the order they were published; the assertions look them up by index.
     */
    private final List<String> written = new ArrayList<String>();
    /** Other tests' servers may still trace from their own threads; only this test's thread counts. */
    private final Thread testThread = Thread.currentThread();
    private final Handler recorder = new Handler()
    {
        // Records from any other thread are dropped, so the recorded list holds only this thread's
        // messages.
        public void publish(LogRecord record) { if (Thread.currentThread() == testThread) written.add(record.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    @After
    public void disableTrace()
    {
        MemoryServerTrace.LOGGER.removeHandler(recorder);
        // Every level is switched off, not just the one the test enabled, so no level stays on for
        // other tests.
        for (EnumTraceLevel level : EnumTraceLevel.values())
            MemoryServerTrace.enableTraceOption(level, false);
    }

    @Test
    public void onlyEnabledLevelsAreWritten()
    {
        MemoryServerTrace.LOGGER.addHandler(recorder);
        RecyclingFactory factory = new RecyclingFactory("Requests", MemoryRequestDescriptor::new);
        factory.createInstance();
        // With no level enabled, neither creating an instance nor this ERRORS call adds a message.
        MemoryServerTrace.log(true, EnumTraceLevel.ERRORS, false, "not written", "Test.method", null, "");
        assertEquals(List.of(), written);

        MemoryServerTrace.enableTraceOption(EnumTraceLevel.OBJECT_LIFECYCLE, true);
        // Once OBJECT_LIFECYCLE is on, one creation writes exactly one message: the level in
        // brackets, the factory name and the call, ending with the object's id and CREATED.
        IFactoryCreatedObject request = factory.createInstance();
        assertEquals(1, written.size());
        assertTrue(written.get(0), written.get(0).startsWith("[OBJECT_LIFECYCLE] Requests Factory.CreateInstance: "));
        assertTrue(written.get(0).endsWith(request.getFactoryObjectId() + ": " + EnumFactoryObjectStates.CREATED));

        // With the first argument false, this call is written although ERRORS was never enabled,
        // in the form "[LEVEL] method: message (last argument)".
        MemoryServerTrace.log(false, EnumTraceLevel.ERRORS, false, "written", "Test.method", null, "C6740 (SIMULATOR)");
        assertEquals("[ERRORS] Test.method: written (C6740 (SIMULATOR))", written.get(1));
    }
}
