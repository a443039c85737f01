/*
 * Builds a simulated target with one memory page, three map sections, a symbol and cache and
 * memory levels, then drives a MemoryServer over it. run issues one request at a time and blocks
 * on the semaphore done until the matching callback prints the result and releases a permit. That
 * keeps the steps in order: read, write then read back, C expression evaluation, memory map,
 * symbol lookup. The page handler releases the read requests, and the example releases the write
 * request itself.
 */
import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegion;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.debug.engine.sim.SimTarget;

import java.util.concurrent.Semaphore;

/**
 * Runs the memory server on the simulated device: reads memory, writes a value and reads it
 * back, evaluates a C expression, and prints the memory map and a symbol.
 * Usage: java -cp target/memoryserver-1.0.0-SNAPSHOT.jar examples/MemoryServerExample.java devicexml
 */
public class MemoryServerExample implements IMemoryRequestClient
{
    /**
     * Starts with no permits, so each acquire in run waits for one completion callback to release
     * one.
     */
    private final Semaphore done = new Semaphore(0);
    /**
     * Assigned at the start of run; request() and both callbacks read it, so none of them may run
     * before run sets it.
     */
    private MemoryPageHandler page;

    public static void main(String[] args) throws Exception
    {
        // The host's part: the target the debug engine is connected to.
        SimTarget sim = new SimTarget(0x6740, 1);
        sim.addMemoryPage("Data", 32, 32, 8);
        sim.addMapSection(0x00800000L, 0x0083FFFFL, true, true, "L2 SRAM");
        sim.addMapSection(0x01800000L, 0x0180FFFFL, false, true, "Peripheral registers (write only)");
        sim.addMapSection(0x80000000L, 0x8FFFFFFFL, true, true, "External memory");
        // The first read covers these twelve bytes; the later write replaces the four at offset 8
        // (0x00800008 - 0x00800000).
        sim.write((short) 0, 0x00800000L, 'H', 'e', 'l', 'l', 'o', '!', 0x00, 0x2A, 0x78, 0x56, 0x34, 0x12);
        sim.addSymbol("main", 0x00800100L);
        sim.addCacheLevel("L1P", 1, 0x1, 0, 32, 1).data(false).bypassable();
        sim.addCacheLevel("L1D", 1, 0x2, 1, 64, 2).program(false).bypassable();
        sim.addCacheLevel("L2", 2, 0x4, 2, 128, 4);
        sim.addMemoryLevel("L2 SRAM", 2, 0x8, 0x00800000L, 0x40000L);
        sim.addMemoryLevel("External", 3, 0x10, 0x80000000L, 0x10000000L).external();
        sim.setRegister("L2CFG", 1);

        // The XML folder defaults to devicexml when no argument is given.
        MemoryServer server = new MemoryServer(sim, args.length > 0 ? args[0] : "devicexml");
        new MemoryServerExample().run(server);
        // Disposes the page handlers, symbol manager, request queues and target before the process
        // exits.
        server.dispose();
        System.exit(0);
    }

    private void run(MemoryServer server) throws InterruptedException
    {
        page = server.getMemoryPageHandler((short) 0);
        // Single-element array passed as an out slot to the read and write calls.
        String[] error = { "" };

        System.out.println("Read 0x00800000, 12 bytes:");
        page.requestMemoryRead(request(server, EnumMemoryRequestTypes.READ, EnumDspValueType.DSP_CHAR, 0x00800000L, 12), error);
        // Waits for onMemoryRequestCompleteHandler to print the twelve items and release done.
        done.acquire();

        long[] next = { 0 };
        MemoryRequestDescriptor write = request(server, EnumMemoryRequestTypes.WRITE, EnumDspValueType.DSP_INT, 0x00800008L, 4);
        // Writes the text 0xCAFE as a DSP_INT over the four bytes at offset 8.
        boolean written = page.writeMemory_String(0x00800008L, write, next, "0xCAFE", error);
        // writeMemory_String does not release its request, so the example must release it, as
        // createMemoryRequest requires.
        write.releaseAndDequeue();
        System.out.println("Write 0xCAFE to 0x00800008: " + written);
        System.out.println("Read 0x00800008 as an int:");
        page.requestMemoryRead(request(server, EnumMemoryRequestTypes.READ, EnumDspValueType.DSP_INT, 0x00800008L, 4), error);
        done.acquire();

        CExprRequestDescriptor expression = server.createCExprRequest();
        expression.config(this, "main + 2*(3+4)");
        page.requestCExprEval(expression);
        done.acquire();

        System.out.println("Memory map:");
        // Fills the page's region list from address 0 before the loop walks it.
        page.getMemoryMapHandler().getMemoryMaps(0L, page.getMemoryMapRegionList());
        for (IMemoryRegion region : page.getMemoryMapRegionList())
        {
            // The cast requires every region in the list to be a MemoryMapRegion.
            MemoryMapRegion mapRegion = (MemoryMapRegion) region;
            System.out.println("  0x" + mapRegion.getStartAdrs().toString(16) + " - 0x" + mapRegion.getEndAdrs().toString(16)
                    + " " + mapRegion.getMemoryProtectionFlags() + " " + mapRegion.getAttributeString());
        }
        System.out.println("Symbol at 0x00800100: " + server.getSymbolMgr().getSymbolString(0x00800100L, (short) 0));
    }

    private MemoryRequestDescriptor request(MemoryServer server, EnumMemoryRequestTypes type, EnumDspValueType dataType,
            long start, long length)
    {
        MemoryRequestDescriptor request = server.createMemoryRequest();
        // Each request uses hex format, page 0, the hierarchy's default level flags and the CPU
        // view, and names this object as the client to notify.
        request.config(null, type, EnumStringFormatStyle.TI_STYLE_HEX, dataType, (short) 0,
                page.getMemoryHierarchy().getMemoryLevelEnableFlags_DefaultLevels(), (short) 0, null, start, length,
                EnumMemoryViews.CPU_MEMORY_VIEW, this, null);
        return request;
    }

    @Override
    public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req, long requestStartAdrs, long requestLengthInMAUs)
    {
        StringBuilder line = new StringBuilder("  " + req.getRequestStatus() + ":");
        long[] next = { requestStartAdrs };
        EnumGtiMemResult[] result = { EnumGtiMemResult.MEM_ACCESS_OK };
        // The loop ends only once readMemory_String has moved next[0] to requestStartAdrs +
        // requestLengthInMAUs, one formatted item per pass.
        while (next[0] < requestStartAdrs + requestLengthInMAUs)
        {
            line.append(' ').append(page.readMemory_String(next[0], req, next, result));
        }
        System.out.println(line);
        // One permit lets run continue past its acquire.
        done.release();
    }

    @Override
    public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req)
    {
        // Prints the value in C-style hex, or the error text when the value is null.
        System.out.println("C expression " + req.getStrCExpression() + " = "
                + (req.getValue() != null ? req.getValue().toStringCStyleHex() : req.getErrorInfoString()));
        done.release();
    }
}
