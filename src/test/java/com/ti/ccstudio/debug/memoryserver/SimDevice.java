/*
 * Builds a SimTarget with one data page, four map sections, some bytes, a symbol, and cache and
 * memory levels. start() then puts a MemoryServer over it. request() builds configured descriptors
 * for page 0. read() and evaluate() submit those descriptors through the page handler and block in
 * awaitCompletion. The two completion handlers each turn a finished request into a string and put
 * it on a blocking queue, so the test thread can wait for the server's threads. server and page
 * stay null until start() runs, so start() must come before any request.
 */
package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertNotNull;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.debug.engine.sim.SimTarget;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The simulated device that devicexml/TMS320C674X.xml describes, a memory server on it, and a
 * client that records what each completed request shows.
 */
class SimDevice implements IMemoryRequestClient
{
    static final long SRAM = 0x00800000L;
    static final long PROTECTED = 0x01800000L;
    /** Readable, but held by no memory level. */
    static final long UNCACHED = 0x00900000L;

    final SimTarget sim;
    MemoryServer server;
    MemoryPageHandler page;
    /**
     * One string per completed request, taken in arrival order by awaitCompletion.
     */
    private final LinkedBlockingQueue<String> completions = new LinkedBlockingQueue<String>();

    SimDevice()
    {
        sim = new SimTarget(0x6740, 1);
        sim.addMemoryPage("Data", 32, 32, 8);
        sim.addMapSection(SRAM, 0x0083FFFFL, true, true, "L2 SRAM");
        sim.addMapSection(UNCACHED, 0x009FFFFFL, true, true, "uncached");
        sim.addMapSection(PROTECTED, 0x0180FFFFL, false, true, "registers");
        sim.addMapSection(0x80000000L, 0x8FFFFFFFL, true, false, "external");
        // Eight bytes on page 0 from SRAM up; MultiLevelReadTest reads the second one as "42".
        sim.write((short) 0, SRAM, 0x41, 0x42, 0x43, 0x44, 0x00, 0x00, 0xC0, 0x3F);
        sim.addSymbol("main", SRAM + 0x100);
        sim.setRegister("L2CFG", 1);
        sim.addCacheLevel("L1P", 1, 0x1, 0, 32, 1).data(false).bypassable();
        // The line marked DIRTY at SRAM is what lets L1D report a hit for SRAM reads.
        sim.addCacheLevel("L1D", 1, 0x2, 1, 64, 2).program(false).bypassable()
                .holdLine(0, 0, SRAM, SimTarget.DIRTY).holdLine(0, 1, SRAM + 0x100, SimTarget.LRU)
                .holdLine(1, 1, SRAM + 0x40, SimTarget.SHARED);
        sim.addCacheLevel("L2", 2, 0x4, 2, 128, 4);
        sim.addMemoryLevel("L2 SRAM", 2, 0x8, SRAM, 0x40000L);
        sim.addMemoryLevel("External", 3, 0x10, 0x80000000L, 0x10000000L).external();
    }

    SimDevice start()
    {
        // The page 0 handler is kept because read(), evaluate() and the completion handler all go
        // through it.
        server = new MemoryServer(sim, "devicexml");
        page = server.getMemoryPageHandler((short) 0);
        return this;
    }

    MemoryRequestDescriptor request(EnumMemoryRequestTypes type, EnumStringFormatStyle style, EnumDspValueType dataType,
            long start, long length, Object clientConfigOptions)
    {
        // This device is the client, so its completion handlers queue the result.
        return request(type, style, dataType, start, length, clientConfigOptions, this);
    }

    MemoryRequestDescriptor request(EnumMemoryRequestTypes type, EnumStringFormatStyle style, EnumDspValueType dataType,
            long start, long length, Object clientConfigOptions, IMemoryRequestClient client)
    {
        MemoryRequestDescriptor request = server.createMemoryRequest();
        // Page 0 is passed in both short slots, with the page hierarchy's default level flags and
        // the CPU view.
        request.config(null, type, style, dataType, (short) 0, page.getMemoryHierarchy().getMemoryLevelEnableFlags_DefaultLevels(),
                (short) 0, clientConfigOptions, start, length, EnumMemoryViews.CPU_MEMORY_VIEW, client, null);
        return request;
    }

    /** Reads through the cache and returns what the client shows: "STATUS: item item ...". */
    String read(EnumStringFormatStyle style, EnumDspValueType dataType, long start, long length)
    {
        // A one-element array passed to requestMemoryRead; its content is never read here.
        String[] error = { "" };
        page.requestMemoryRead(request(EnumMemoryRequestTypes.READ, style, dataType, start, length, null), error);
        return awaitCompletion();
    }

    String evaluate(String expression)
    {
        CExprRequestDescriptor request = server.createCExprRequest();
        request.config(this, expression);
        page.requestCExprEval(request);
        return awaitCompletion();
    }

    String awaitCompletion()
    {
        try
        {
            // Waits at most ten seconds; a null result means no handler ran and fails the test
            // with that message.
            String completion = completions.poll(10, TimeUnit.SECONDS);
            assertNotNull("the client was not notified", completion);
            return completion;
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    @Override
    public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req, long requestStartAdrs, long requestLengthInMAUs)
    {
        StringBuilder shown = new StringBuilder(req.getRequestStatus() + ":");
        // next and result are one-element arrays so readMemory_String can hand back the next
        // address and the access result.
        long[] next = { requestStartAdrs };
        EnumGtiMemResult[] result = { EnumGtiMemResult.MEM_ACCESS_OK };
        // The loop moves forward only as readMemory_String advances next[0], giving "STATUS: item
        // item ..." for the requested range.
        while (next[0] < requestStartAdrs + requestLengthInMAUs)
        {
            shown.append(' ').append(page.readMemory_String(next[0], req, next, result));
        }
        completions.add(shown.toString());
    }

    @Override
    public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
    {
        // A request with no value shows only "STATUS: ".
        completions.add(req.getRequestStatus() + ": " + (req.getValue() == null ? "" : req.getValue().toLongLong()));
    }
}
