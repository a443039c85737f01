/*
 * Checks the tag RAM handler of the simulated device's L1D cache against the cache lines the
 * simulator reports, once with only the C6x reader offered and once with both the C6x and C7x
 * readers offered. Each test chooses the readers before starting the device, reads the tag info
 * once, then checks the reader type, the count of valid lines, and the hit, dirty, LRU, shared and
 * set-index answers for addresses around SRAM. Each test disposes the server at the end.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.SimDevice.SRAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheTagRamType;
import com.ti.ccstudio.debug.memoryserver.interfaces.ICacheTagRamHandler2;
import com.ti.ccstudio.debug.memoryserver.target.CacheTagRamHandler;

import org.junit.Test;

public class CacheTagRamTest
{
    /** The tag RAM handler of the L1D cache (2 ways, 64-byte lines, LRU and dirty bits) after a read. */
    private static ICacheTagRamHandler2 l1dTagRam(SimDevice device)
    {
        // The L1D cache is the entry at index 1 of the target cache list, and the tag info is read
        // once here so that the queries in the tests answer from it.
        ICacheTagRamHandler2 handler = device.page.getMemoryHierarchy().getListOfTargetCaches().get(1).getCacheTagRamHandler();
        handler.getCacheTagInfo();
        return handler;
    }

    @Test
    public void theC6xReaderAnswersForTheLinesTheTargetHolds()
    {
        SimDevice device = new SimDevice();
        // The readers are chosen before start, because start builds the hierarchy that owns the
        // handler.
        device.sim.setCacheTagRamReaders(true, false);
        ICacheTagRamHandler2 tagRam = l1dTagRam(device.start());
        assertEquals(EnumCacheTagRamType.C6X, tagRam.getCacheTagRamType());
        assertEquals(3, tagRam.getNumValidCacheLines());
        // With 64-byte lines, SRAM + 0x3F lies in the same line as SRAM and so hits, while SRAM +
        // 0x80 lies in a line the target does not hold.
        assertTrue(tagRam.isAdrsInCache(SRAM + 0x3F));
        assertTrue(tagRam.isAdrsInCache(SRAM + 0x100));
        assertFalse(tagRam.isAdrsInCache(SRAM + 0x80));
        assertTrue(tagRam.isCacheLineDirty(SRAM));
        assertFalse(tagRam.isCacheLineDirty(SRAM + 0x100));
        assertTrue(tagRam.isCachedAdrsLeastRecentlyUsed(SRAM + 0x100));
        assertFalse(tagRam.isCachedAdrsLeastRecentlyUsed(SRAM));
        assertFalse(tagRam.isCacheLineShared(SRAM + 0x40));
        // SRAM + 0x40 is one 64-byte line past SRAM, and the handler places it in set 1.
        assertEquals(1, ((CacheTagRamHandler) tagRam).getSetIdFromAdrs(SRAM + 0x40));
        // A handler made with the copy constructor answers the same way once it has read the tag
        // info itself.
        CacheTagRamHandler copy = new CacheTagRamHandler((CacheTagRamHandler) tagRam);
        copy.getCacheTagInfo();
        assertTrue(copy.isCacheLineDirty(SRAM));
        device.server.dispose();
    }

    /** With both readers offered, the C7x one is used; its lines have no LRU way. */
    @Test
    public void theC7xReaderAnswersForTheLinesTheTargetHolds()
    {
        SimDevice device = new SimDevice();
        device.sim.setCacheTagRamReaders(true, true);
        ICacheTagRamHandler2 tagRam = l1dTagRam(device.start());
        assertEquals(EnumCacheTagRamType.C7X, tagRam.getCacheTagRamType());
        assertEquals(3, tagRam.getNumValidCacheLines());
        assertTrue(tagRam.isAdrsInCache(SRAM + 0x40));
        assertFalse(tagRam.isAdrsInCache(SRAM + 0xC0));
        assertFalse(tagRam.isCachedAdrsLeastRecentlyUsed(SRAM));
        // SRAM + 0x100 was the least recently used line under the C6x reader, but with no LRU way
        // both addresses answer false here.
        assertFalse(tagRam.isCachedAdrsLeastRecentlyUsed(SRAM + 0x100));
        device.server.dispose();
    }
}
