/*
 * Checks the memory map of page 0 of the simulated device: the regions with their protection flags
 * and attributes, whether address ranges are readable, writeable or emulatable, and what changes
 * when maps are disabled. With maps off the page becomes a single unprotected RAM region, and
 * protection regions are widened to whole blocks of the minimum read size. A fresh device is
 * started before each test and its server is disposed after it.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.SimDevice.PROTECTED;
import static com.ti.ccstudio.debug.memoryserver.SimDevice.SRAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapHandler;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegion;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegionList;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryProtectionRegion;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MemoryMapTest
{
    private SimDevice device;
    private MemoryMapHandler maps;
    private MemoryMapRegionList list;

    @Before
    public void start()
    {
        device = new SimDevice().start();
        maps = device.page.getMemoryMapHandler();
        list = device.page.getMemoryMapRegionList();
    }

    @After
    public void stop()
    {
        device.server.dispose();
    }

    /**
     * Renders each region as hex start and end, its protection flag set and its attribute string,
     * such as "900000-9fffff [] uncached".
     */
    private List<String> regions()
    {
        List<String> result = new ArrayList<String>();
        for (IMemoryRegion region : list)
        {
            MemoryMapRegion mapRegion = (MemoryMapRegion) region;
            result.add(mapRegion.getStartAdrs().toString(16) + "-" + mapRegion.getEndAdrs().toString(16) + " "
                    + mapRegion.getMemoryProtectionFlags() + " " + mapRegion.getAttributeString());
        }
        return result;
    }

    @Test
    public void theMapListsTheSectionsWithTheirProtections()
    {
        // getMemoryMaps fills the list given to it and returns true.
        assertTrue(maps.getMemoryMaps(0L, list));
        assertEquals(List.of("800000-83ffff [] L2 SRAM", "900000-9fffff [] uncached", "1800000-180ffff [READ_PROTECTED] registers",
                "80000000-8fffffff [WRITE_PROTECTED] external"), regions());
        assertTrue(list.isAdrsRangeReadable(SRAM, SRAM + 0xFF));
        // A range that ends just before PROTECTED is readable, but a range reaching one byte into
        // it is not.
        assertTrue(list.isAdrsRangeReadable(PROTECTED - 0x10, PROTECTED - 1));
        assertFalse(list.isAdrsRangeReadable(PROTECTED - 1, PROTECTED));
        // PROTECTED is only read-protected, so the same addresses remain writeable and emulatable.
        assertTrue(list.isAdrsRangeWriteable(PROTECTED, PROTECTED + 3));
        // The external region from 0x80000000 is write-protected.
        assertFalse(list.isAdrsRangeWriteable(0x80000000L, 0x80000003L));
        assertTrue(list.isAdrsRangeEmulatable(PROTECTED, PROTECTED + 3));
        ArrayList<IMemoryRegion> readable = new ArrayList<IMemoryRegion>();
        // The range 0 to -1L, that is all ones as an unsigned address, covers the whole page;
        // three of the four regions are readable, the read-protected registers region being left
        // out.
        list.getListOfReadableRegions(0L, -1L, readable);
        assertEquals(3, readable.size());
        assertTrue(maps.isAdrsReadable(SRAM, SRAM + 3));
        // Two bytes at SRAM are readable, but a range ending at SRAM + 0x40000 is refused.
        assertFalse(maps.isAdrsReadable(SRAM + 0x3FFFF, SRAM + 0x40000));
    }

    @Test
    public void withMapsOffThePageIsOneRamRegion()
    {
        // With maps disabled the whole 64-bit range, 0 to ffffffffffffffff, is one RAM region with
        // no protection.
        maps.DisableMemoryMap();
        assertFalse(maps.isMemoryMapEnabled());
        assertTrue(maps.getMemoryMaps(0L, list));
        assertEquals(List.of("0-ffffffffffffffff [] RAM"), regions());
        MemoryMapRegion ram = (MemoryMapRegion) list.iterator().next();
        // Nothing follows the all-ones end address.
        assertFalse(ram.getFollowingAdrs(ram.getEndAdrs(), new BigInteger[1]));
        // PROTECTED reads as readable only while maps are off, and is refused again once they are
        // re-enabled.
        assertTrue(maps.isAdrsReadable(PROTECTED, PROTECTED + 3));
        maps.EnableMemoryMap();
        assertFalse(maps.isAdrsReadable(PROTECTED, PROTECTED + 3));
    }

    @Test
    public void withMapsOffRegionsSpanWholeBlocksOfTheMinimumReadSize()
    {
        maps.DisableMemoryMap();
        TargetDeviceInfo info = ((TargetHandler) device.page.getTarget()).info;
        // Reads now have to span at least 8 MAUs.
        info.setMinNumMausPerMemoryRead(8);
        // A 4-byte read from SRAM + 6 still returns exactly the four bytes asked for, the last two
        // of one 8-MAU block and the first two of the next.
        assertEquals("REQUEST_COMPLETE: C0 3F 00 00", device.read(EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_CHAR, SRAM + 6, 4));

        MemoryProtectionRegion region = new MemoryProtectionRegion(info, maps);
        // An end of 0x100C is widened to the end of its 8-MAU block, 0x100F; likewise 0x1011 below
        // becomes 0x1017.
        region.config(BigInteger.valueOf(0x1000), BigInteger.valueOf(0x100C), (short) 0);
        assertEquals(BigInteger.valueOf(0x100F), region.getEndAdrs());
        assertFalse(region.getFollowingAdrs(BigInteger.valueOf(0x100F), new BigInteger[1]));
        region.setEndAdrs(0x1011L);
        assertEquals(BigInteger.valueOf(0x1017), region.getEndAdrs());
        // Long.MIN_VALUE, read as unsigned, is 0x8000000000000000.
        region.setStartAdrs(UBigInt64.valueOf(Long.MIN_VALUE));
        assertTrue(region.getPreceedingAdrs(0L, new long[1]));
    }
}
