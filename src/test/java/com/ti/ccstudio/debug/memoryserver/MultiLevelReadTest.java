/*
 * Reads a range at every memory level of the simulated device at once and checks how a client item
 * is filled from one level's view. readAllLevels builds a hex READ request, passes it to
 * requestMemoryReadOfAllLevels, waits for SimDevice's client callback and checks that the read
 * completed. Each test disposes the server at its end.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.SimDevice.PROTECTED;
import static com.ti.ccstudio.debug.memoryserver.SimDevice.SRAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;

import org.junit.Test;

public class MultiLevelReadTest
{
    /** A client's memory item. */
    static class Item implements IMemoryItem
    {
        /**
         * Package-visible so the assertions can check what the server set.
         */
        String value, error;
        int errorCode;
        EnumMemoryLevelIndex level;

        public void setDataValue(String value) { this.value = value; }
        public void setErrorCode(int value) { errorCode = value; }
        public void setErrorString(String value) { error = value; }
        public void setMemoryLevelIndex(EnumMemoryLevelIndex value) { level = value; }
    }

    private static MemoryRead readAllLevels(SimDevice device, EnumDspValueType dataType, long start, long length)
    {
        MemoryRead read = device.server.requestMemoryReadOfAllLevels(device.request(EnumMemoryRequestTypes.READ,
                EnumStringFormatStyle.TI_STYLE_HEX, dataType, start, length, null));
        // Blocks for up to ten seconds on SimDevice's completion queue; no callback fails the
        // test.
        device.awaitCompletion();
        assertTrue(read.isCompleted());
        return read;
    }

    @Test
    public void eachLevelIsReadAndAnItemGetsTheLevelThatWasHit()
    {
        SimDevice device = new SimDevice().start();
        MemoryRead read = readAllLevels(device, EnumDspValueType.DSP_CHAR, SRAM, 2);
        // A read at SRAM is expected to give five entries in the view list.
        assertEquals(4, read.getListOfMemoryViews().size() - 1);
        Item item = new Item();
        // Offset 1 holds the second byte SimDevice wrote at SRAM, 0x42, which the hex style shows
        // as "42"; L1D holds the line at SRAM, so it is the level reported for the item.
        assertTrue(read.populateMemoryItem(1, item, read.getViewIndex(EnumMemoryLevelIndex.L1D), true));
        assertEquals("42", item.value);
        assertEquals(0, item.errorCode);
        assertEquals(EnumMemoryLevelIndex.L1D, item.level);
        device.server.dispose();
    }

    @Test
    public void withNoHitAnItemGetsTheErrorOfTheTopmostLevel()
    {
        SimDevice device = new SimDevice().start();
        MemoryRead read = readAllLevels(device, EnumDspValueType.DSP_CHAR, PROTECTED, 2);
        Item item = new Item();
        // PROTECTED lies in a section marked unreadable, so the item gets "??", error code 1 and a
        // "not readable" message.
        assertFalse(read.populateMemoryItem(0, item, read.getViewIndex(EnumMemoryLevelIndex.L1P), true));
        assertEquals("??", item.value);
        assertEquals(1, item.errorCode);
        assertTrue(item.error, item.error.contains("not readable"));

        // The same item is reused, so each check relies on the server overwriting its fields.
        read = readAllLevels(device, EnumDspValueType.DSP_CHAR, SimDevice.UNCACHED, 2);
        // UNCACHED is readable but held by no level, so the item gets "XX"; the 0x1 in the message
        // is the value given for L1P, the level asked for here, in SimDevice's addCacheLevel call.
        assertFalse(read.populateMemoryItem(0, item, read.getViewIndex(EnumMemoryLevelIndex.L1P), true));
        assertEquals("XX", item.value);
        assertTrue(item.error, item.error.endsWith("levels 0x1"));

        // 6 MAUs of 4-MAU values convert to one value; the second item has no data.
        read = readAllLevels(device, EnumDspValueType.DSP_INT, SRAM, 6);
        // Offset 1 asks for a second 4-MAU value, which the 6-MAU read does not hold.
        assertFalse(read.populateMemoryItem(1, item, read.getViewIndex(EnumMemoryLevelIndex.L1D), true));
        device.server.dispose();
    }
}
