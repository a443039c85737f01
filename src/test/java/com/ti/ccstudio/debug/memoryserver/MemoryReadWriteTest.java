/*
 * Exercises memory reads and writes through page 0 of the simulated device. The tests cover value
 * formatting in each display style, the server-side cache and its flush, failed and aborted
 * requests, per-level hit information, writes parsed from text, overlapping and chained requests,
 * reads while disconnected, and C expression evaluation. Results come from device.read and
 * device.awaitCompletion as strings of the form "STATUS: values". Tests that need a read to stay
 * pending hold the monitor of the target access request queue so that its worker cannot carry the
 * read out. Each test starts a fresh device and disposes its server after it.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.SimDevice.PROTECTED;
import static com.ti.ccstudio.debug.memoryserver.SimDevice.SRAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsMap;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegion;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.MemoryItem;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.debug.engine.IDspMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryReadWriteTest
{
    private SimDevice device;

    @Before
    public void start()
    {
        device = new SimDevice().start();
    }

    @After
    public void stop()
    {
        device.server.dispose();
    }

    private String read(EnumStringFormatStyle style, EnumDspValueType type, long start, long length)
    {
        return device.read(style, type, start, length);
    }

    @Test
    public void readShowsTheTargetBytesAndComesFromTheCacheUntilFlushed()
    {
        // The first read goes to the target, and the change made behind the server's back is not
        // seen, because the second read is answered from the server cache with the old 41. Only
        // after a flush does the new 7F appear.
        assertEquals("REQUEST_COMPLETE: 41 42 43 44", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4));
        device.sim.write((short) 0, SRAM, 0x7F);
        assertEquals("REQUEST_ALREADY_IN_CACHE: 41 42 43 44", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4));
        device.page.flushServerCache();
        assertEquals("REQUEST_COMPLETE: 7F 42 43 44", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4));
    }

    @Test
    public void cachedValuesAreShownInEachDisplayFormat()
    {
        // The 8 bytes are cached first, so every later read is answered from the cache. 0x41 shows
        // as 65 in decimal, 101 in octal and 01000001 in binary, and the bytes 00 00 C0 3F at SRAM
        // + 4, taken little-endian, are the float 0x3FC00000, which is 1.5.
        read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 8);
        assertEquals("REQUEST_ALREADY_IN_CACHE: 65 66", read(EnumStringFormatStyle.DECIMAL, EnumDspValueType.DSP_CHAR, SRAM, 2));
        assertEquals("REQUEST_ALREADY_IN_CACHE: 101", read(EnumStringFormatStyle.OCTAL, EnumDspValueType.DSP_CHAR, SRAM, 1));
        assertEquals("REQUEST_ALREADY_IN_CACHE: 01000001", read(EnumStringFormatStyle.TI_STYLE_BINARY, EnumDspValueType.DSP_CHAR, SRAM, 1));
        assertEquals("REQUEST_ALREADY_IN_CACHE: ABCD", read(EnumStringFormatStyle.CHARACTER, EnumDspValueType.DSP_INT, SRAM, 4));
        assertEquals("REQUEST_ALREADY_IN_CACHE: 1.5", read(EnumStringFormatStyle.REAL, EnumDspValueType.DSP_FLOAT, SRAM + 4, 4));
    }

    @Test
    public void aReadCompletesOnTheWorkerAndAnUnreadableAddressShowsTheErrorString()
    {
        // This one-byte request is only used to look up regions, never sent.
        MemoryRequestDescriptor query = device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM, 1, null);
        // 0x83FFFF is the last byte of the 800000-83ffff map region. Its byte reads 00 and the
        // byte after it shows "??", yet the request still completes and the region holding the
        // first byte is ready for use.
        assertEquals("REQUEST_COMPLETE: 00 ??", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, 0x0083FFFFL, 2));
        assertEquals(EnumSet.of(EnumMemoryRegionStatus.READY_FOR_USE), device.page.getAdrsRegion(0x0083FFFFL, query, 0).getStatus());
        // A read that lies wholly in the protected range fails, and the region is left marked as
        // failed.
        assertEquals("REQUEST_FAILED: ?? ??", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, PROTECTED, 2));
        assertEquals(EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_FAILED), device.page.getAdrsRegion(PROTECTED, query, 0).getStatus());
    }

    @Test
    public void hierarchyInfoGivesTheHitCodeOfEachLevelThatHoldsTheAddress()
    {
        // A 0x100-byte read with cache visibility fills every cache of the CPU view with exactly
        // one region.
        MemoryRequestDescriptor analysis = device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM, 0x100, new ClientConfigOptions(EnumMemoryLevelVisibilityMode.CACHE_VISIBILITY));
        device.page.requestMemoryRead(analysis, new String[] { "" });
        device.awaitCompletion();
        for (AdrsMap view : device.page.getMemoryViewList(EnumMemoryViews.CPU_MEMORY_VIEW))
            assertEquals(1, view.getAdrsRegionCount());

        MemoryRequestDescriptor query = device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM, 1, null);
        long[] next = { 0 };
        // SRAM is held by the levels with bits 0x2 and 0x8, while SRAM + 0x80 is held only by the
        // 0x8 level.
        assertEquals(0x2 | 0x8, device.page.readMemory_HierarchyInfo(SRAM, query, next));
        assertEquals(0x8, device.page.readMemory_HierarchyInfo(SRAM + 0x80, query, next));
        String[] value = { "" };
        EnumGtiMemResult[] result = { null };
        // Reading level 2 at SRAM gives "41", but at SRAM + 0x80, which that level does not hold,
        // the call returns false.
        assertTrue(device.page.readMemoryView_String(SRAM, query, 2, value, next, result));
        assertEquals("41", value[0]);
        assertFalse(device.page.readMemoryView_String(SRAM + 0x80, query, 2, value, next, result));

        // A view that holds no region for the address is passed over for the next one.
        device.page.getMemoryViewList(EnumMemoryViews.CPU_MEMORY_VIEW).getCache(1).clearMap();
        // Only level 0x2 is enabled, the level whose cache was just cleared, yet the value 41 is
        // still found.
        query.setTargetMemoryLevelEnableFlags(0x2);
        List<IDspMemory.IMemoryValue> values = new ArrayList<IDspMemory.IMemoryValue>(List.of(new MemoryItem()));
        device.page.readMemory_Strings(values, SRAM, query);
        assertEquals("41", ((MemoryItem) values.get(0)).getDataValue());
    }

    /**
     * Writes one byte at SRAM + 0x10 from text in the given style, checks that the next address
     * moved on by one and returns the byte read back.
     */
    private String writeString(EnumStringFormatStyle style, String text)
    {
        long[] next = { 0 };
        String[] error = { "" };
        MemoryRequestDescriptor request = device.request(EnumMemoryRequestTypes.WRITE, style, EnumDspValueType.DSP_CHAR, SRAM + 0x10, 1, null);
        assertTrue(error[0], device.page.writeMemory_String(SRAM + 0x10, request, next, text, error));
        assertEquals(SRAM + 0x11, next[0]);
        return read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM + 0x10, 1);
    }

    @Test
    public void writeMemoryStringParsesTheTextInTheDisplayFormat()
    {
        // "0x5a" gives 5A, binary "101b" gives 5, octal "77" gives 63 (0x3F), "Z" gives 0x5A, and
        // decimal -5 is stored as its two's complement byte FB.
        assertEquals("REQUEST_COMPLETE: 5A", writeString(EnumStringFormatStyle.TI_STYLE_HEX, "0x5a"));
        assertEquals("REQUEST_COMPLETE: 05", writeString(EnumStringFormatStyle.TI_STYLE_BINARY, "101b"));
        assertEquals("REQUEST_COMPLETE: 3F", writeString(EnumStringFormatStyle.OCTAL, "77"));
        assertEquals("REQUEST_COMPLETE: 5A", writeString(EnumStringFormatStyle.CHARACTER, "Z"));
        assertEquals("REQUEST_COMPLETE: FB", writeString(EnumStringFormatStyle.DECIMAL, "-5"));

        String[] error = { "" };
        MemoryRequestDescriptor binary = device.request(EnumMemoryRequestTypes.WRITE, EnumStringFormatStyle.TI_STYLE_BINARY,
                EnumDspValueType.DSP_CHAR, SRAM + 0x10, 1, null);
        // "10x1" is not binary, so the write is refused and the error message quotes the text.
        assertFalse(device.page.writeMemory_String(SRAM + 0x10, binary, new long[1], "10x1", error));
        assertTrue(error[0].contains("10x1"));
    }

    @Test
    public void aWriteThatCollidesWithAPendingReadMarksItAbortPending()
    {
        MemoryRequestDescriptor read = device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM, 4, null);
        // Holding the queue's lock keeps its worker from carrying the read out.
        synchronized (device.server.getTargetAccessRequestQueue())
        {
            device.page.requestMemoryRead(read, new String[] { "" });
            AdrsRegion pending = device.page.getAdrsRegion(SRAM, read, 0);
            // With the worker held off, the read's region stays pending.
            assertEquals(EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING), pending.getStatus());
            // A write to SRAM overlaps the pending read, so the read is marked ABORT_PENDING and
            // its region is dropped from the lookup.
            assertTrue(device.page.writeMemory_String(SRAM, device.request(EnumMemoryRequestTypes.WRITE,
                    EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 1, null), new long[1], "11", new String[1]));
            assertEquals(EnumSet.of(EnumMemoryRegionStatus.ABORT_PENDING), pending.getStatus());
            assertNull(device.page.getAdrsRegion(SRAM, read, 0));
        }
        // Once the lock is released the read completes as aborted, showing "--" for each of its
        // four bytes.
        assertEquals("REQUEST_ABORTED: -- -- -- --", device.awaitCompletion());
    }

    @Test
    public void aRequestOverlappingAPendingReadIsNotifiedOnceAllItsRegionsAreRead()
    {
        String[] error = { "" };
        synchronized (device.server.getTargetAccessRequestQueue())
        {
            // Both reads are queued while the worker is held off, so the 8-byte read overlaps the
            // pending 4-byte one.
            device.page.requestMemoryRead(device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                    EnumDspValueType.DSP_CHAR, SRAM, 4, null), error);
            device.page.requestMemoryRead(device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                    EnumDspValueType.DSP_CHAR, SRAM, 8, null), error);
        }
        assertEquals("REQUEST_COMPLETE: 41 42 43 44", device.awaitCompletion());
        // The 8-byte request is reported only after both its regions are read, so it completes
        // second with all eight bytes; bytes 4 to 7 are the 1.5 float.
        assertEquals("REQUEST_COMPLETE: 41 42 43 44 00 00 C0 3F", device.awaitCompletion());
        assertEquals("", error[0]);

        // The two cached regions are read in one call.
        List<IDspMemory.IMemoryValue> values = new ArrayList<IDspMemory.IMemoryValue>();
        for (int i = 0; i < 8; i++)
            values.add(new MemoryItem());
        // Eight items are filled in one call from the two cached regions, the last being 3F at
        // SRAM + 7.
        device.page.readMemory_Strings(values, SRAM, device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM, 8, null));
        assertEquals("3F", ((MemoryItem) values.get(7)).getDataValue());
    }

    /**
     * The 20-second timeout fails the test if chained reads from the completion handler and reads
     * on the test thread block each other.
     */
    @Test(timeout = 20000)
    public void aClientMayReadFromItsCompletionHandlerWhileAnotherThreadReads()
    {
        AtomicInteger chained = new AtomicInteger();
        IMemoryRequestClient client = new IMemoryRequestClient()
        {
            public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req, long start, long length)
            {
                // Each completion queues the next 8 bytes from inside the handler, until 50
                // completions have been counted.
                if (chained.incrementAndGet() < 50)
                    device.page.requestMemoryRead(device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                            EnumDspValueType.DSP_CHAR, start + 8, 8, null, this), new String[] { "" });
            }

            public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req) { }
        };
        device.page.requestMemoryRead(device.request(EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_CHAR, SRAM + 0x100, 8, null, client), new String[] { "" });
        // Meanwhile the test thread makes 50 waiting reads at other addresses.
        for (int i = 0; i < 50; i++)
            read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM + 0x1000 + i * 4, 4);
        // Spins until the chain has reached 50; a stall here ends in the timeout.
        while (chained.get() < 50)
            Thread.yield();
    }

    @Test
    public void aReadWhileDisconnectedComesFromTheCacheAndIsReadOnceConnected()
    {
        device.sim.setConnected(false);
        // While disconnected the read does not reach the target; it is answered as already in
        // cache, with "--" for each byte.
        assertEquals("REQUEST_ALREADY_IN_CACHE: -- -- -- --", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4));
        MemoryRequestDescriptor unqueued = new MemoryRequestDescriptor();
        // Configured by hand rather than through device.request, with device as the client that
        // awaitCompletion reports.
        unqueued.config(null, EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, (short) 0,
                0xF, (short) 0, null, SRAM + 0x40, 1, EnumMemoryViews.CPU_MEMORY_VIEW, device, null);
        device.page.requestMemoryRead(unqueued, new String[] { "" });
        assertEquals("REQUEST_ALREADY_IN_CACHE: --", device.awaitCompletion());
        device.sim.setConnected(true);
        // After reconnecting, the same address is read from the target and shows its real bytes,
        // not the "--" values.
        assertEquals("REQUEST_COMPLETE: 41 42 43 44", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4));
    }

    @Test
    public void theCacheMapFindsTheClosestLowerRegionAndRemovesWhileIterating()
    {
        // Three reads leave three cached regions, starting at SRAM, SRAM + 0x10 and SRAM + 0x20.
        read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM, 4);
        read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM + 0x10, 4);
        read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM + 0x20, 4);
        AdrsMap cache = device.page.getMemoryViewList(EnumMemoryViews.CPU_MEMORY_VIEW).getCache(0);
        // The lookup is strictly lower: from SRAM + 0x20 it finds the region at SRAM + 0x10, and
        // from SRAM it finds nothing.
        assertEquals(BigInteger.valueOf(SRAM + 0x10), cache.findClosestAdrsRegionLowerThanAdrs(BigInteger.valueOf(SRAM + 0x20)).getStartAdrs());
        assertNull(cache.findClosestAdrsRegionLowerThanAdrs(BigInteger.valueOf(SRAM)));
        // After reset there is no current region until next is called.
        cache.reset();
        assertNull(cache.getCurrent());
        // Removing the current region while iterating leaves the map empty.
        while (cache.hasNext())
        {
            cache.next();
            cache.remove();
        }
        assertEquals(0, cache.getAdrsRegionCount());
    }

    @Test
    public void textWrittenInCharacterOr64BitHexFormatReadsBackAsWritten()
    {
        String[] error = { "" };
        // "Hi" written in character style as a 2-byte short reads back as "Hi", and a 64-bit hex
        // value keeps all 16 digits.
        assertTrue(device.page.writeMemory_String(SRAM + 0x10, device.request(EnumMemoryRequestTypes.WRITE, EnumStringFormatStyle.CHARACTER,
                EnumDspValueType.DSP_SHORT, SRAM + 0x10, 2, null), new long[1], "Hi", error));
        assertEquals("REQUEST_COMPLETE: Hi", read(EnumStringFormatStyle.CHARACTER, EnumDspValueType.DSP_SHORT, SRAM + 0x10, 2));
        assertTrue(device.page.writeMemory_String(SRAM + 0x20, device.request(EnumMemoryRequestTypes.WRITE, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_LONG_LONG, SRAM + 0x20, 8, null), new long[1], "0x0123456789ABCDEF", error));
        assertEquals("REQUEST_COMPLETE: 0123456789ABCDEF", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_LONG_LONG, SRAM + 0x20, 8));
    }

    @Test
    public void writeMemoryDataCompletesTheClientRequest()
    {
        String[] error = { "" };
        MemoryRequestDescriptor write = device.request(EnumMemoryRequestTypes.WRITE, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_INT, SRAM + 0x20, 4, null);
        // writeMemory_Data stores 0x12345678 as a 4-byte int and notifies the client of
        // completion.
        assertTrue(device.page.writeMemory_Data(SRAM + 0x20, write, new long[1], 0x12345678L, error));
        assertTrue(device.awaitCompletion().startsWith("REQUEST_COMPLETE"));
        assertEquals("REQUEST_COMPLETE: 12345678", read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_INT, SRAM + 0x20, 4));

        MemoryRequestDescriptor readOnly = device.request(EnumMemoryRequestTypes.WRITE, EnumStringFormatStyle.TI_STYLE_HEX,
                EnumDspValueType.DSP_INT, 0x80000000L, 4, null);
        // A write into the write-protected external region returns false, completes as failed and
        // fills the error text.
        assertFalse(device.page.writeMemory_Data(0x80000000L, readOnly, new long[1], 1, error));
        assertTrue(device.awaitCompletion().startsWith("REQUEST_FAILED"));
        assertNotEquals("", error[0]);
    }

    @Test
    public void aCExpressionCompletesWithItsValueOrFails()
    {
        // "2*(3+4)" gives 14, while the incomplete "2+" fails with no value.
        assertEquals("REQUEST_COMPLETE: 14", device.evaluate("2*(3+4)"));
        assertEquals("REQUEST_FAILED: ", device.evaluate("2+"));
    }
}
