/*
 * Checks the memory hierarchy a MemoryServer builds from device XML in three cases: the simulated
 * C674x device, a processor id with no device file, and a file the test writes to a temporary
 * folder. The checks cover the views, memory types, levels, read-enable flags and cache sizes that
 * result. Further tests show that a cache size taken from a register decoder follows the register,
 * also when the emulator connects only after the server is built, and that reading the register
 * list raises its completion event. Each test disposes its server.
 */
package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.events.internal.IRegisterListReadCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;

import com.ti.debug.engine.sim.SimTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

public class MemoryHierarchyTest
{
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Produces one string per view: the name, the GTI read-enable flags in hex, then " cache"
     * and/or " external"; for example the C674x L2 level gives "L2 0x18 cache".
     */
    private static List<String> describe(List<MemoryTypeDescriptor> views)
    {
        List<String> result = new ArrayList<String>();
        for (MemoryTypeDescriptor view : views)
            result.add(view.getName() + " 0x" + Integer.toHexString(view.getGtiMemHierarchyReadEnableFlags())
                    + (view.isCache() ? " cache" : "") + (view.isExternalMemory() ? " external" : ""));
        return result;
    }

    @Test
    public void theDeviceXmlGivesTheCpuViewAndOneViewPerLevel()
    {
        SimDevice device = new SimDevice().start();
        MemoryHierarchyHandler hierarchy = device.page.getMemoryHierarchy();
        // L2CFG is not created by the test; it comes from the Register elements of the device
        // file.
        assertTrue(device.server.getListOfRegisterHandlers().getRegisterHandler("L2CFG") != null);
        // Device files are looked up in the devicexml directory, and the simulated device gets
        // TMS320C674X.xml.
        assertEquals(new File("devicexml", "TMS320C674X.xml").getPath(), hierarchy.getXmlFileName());
        assertEquals(List.of("CPU View 0x0 cache", "L1P 0x1 cache", "L1D 0x2 cache", "L2 0x18 cache", "External 0x18 external"),
                describe(hierarchy.getListOfMemoryViews()));
        assertEquals(5, hierarchy.getListOfMemoryTypes().size());
        assertEquals(3, hierarchy.getListOfTargetCaches().size());
        // The default levels enable flags are 0xF, but asking for the read-enable flags of 0xF
        // with both options false yields 0.
        assertEquals(0xF, hierarchy.getMemoryLevelEnableFlags_DefaultLevels());
        assertEquals(0, hierarchy.getMemoryHierarchyReadEnableFlags(0xF, false, false));
        // The fifth view, External, holds 0x80000000.
        assertTrue(hierarchy.getListOfMemoryViews().get(4).isAdrsInThisMemoryType(0x80000000L));
        // Page 0 spans 1 << 32 bytes, the whole 32-bit address range.
        assertEquals(1L << 32, ((TargetHandler) device.page.getTarget()).info.getLengthOfMemoryPageInBytes((short) 0));
        device.server.dispose();
    }

    @Test
    public void anUnknownProcessorGetsTheDefaultHierarchy()
    {
        // No device file exists for processor 0x1234, so the file name is empty, only the CPU view
        // exists and the memory type takes the page's name.
        SimTarget sim = new SimTarget(0x1234, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        MemoryServer server = new MemoryServer(sim, "devicexml");
        MemoryHierarchyHandler hierarchy = server.getMemoryPageHandler((short) 0).getMemoryHierarchy();
        assertEquals("", hierarchy.getXmlFileName());
        assertEquals(List.of("CPU View 0x0"), describe(hierarchy.getListOfMemoryViews()));
        assertEquals("Data", hierarchy.getListOfMemoryTypes().get(0).getName());
        server.dispose();
    }

    /**
     * Builds a MemoryType element at depth 1 in the OnChip level with MemLevelBitFlag 1 and the
     * given GTI flags, so that every type made by it belongs to the same level.
     */
    private static String memoryType(String name, int gtiFlag)
    {
        return "<MemoryType><Name>" + name + "</Name><MemoryLevelName>OnChip</MemoryLevelName><HierarchyDepth>1</HierarchyDepth>"
                + "<GTIMemHierarchyReadEnableFlags>" + gtiFlag + "</GTIMemHierarchyReadEnableFlags>"
                + "<MemLevelBitFlag>1</MemLevelBitFlag><IsExternal>false</IsExternal></MemoryType>";
    }

    @Test
    public void aLevelHoldsEachMemoryTypeWithItsLevelFlags() throws IOException
    {
        File folder = temporaryFolder.newFolder();
        // The server, given this folder, reads this file for processor 0x5510: two on-chip types
        // share level flag 1, and a cache with flag 2 and no GTI flags element shows as 0x0.
        Files.writeString(new File(folder, "TMS320C551X.xml").toPath(), "<DeviceDescription><MemoryPage number=\"0\">"
                + memoryType("SARAM", 1) + memoryType("Boot ROM", 2) + "<MemoryType><Name>L1 Cache</Name><HierarchyDepth>1</HierarchyDepth>"
                + "<MemLevelBitFlag>2</MemLevelBitFlag><IsCache>true</IsCache><IsExternal>false</IsExternal></MemoryType></MemoryPage></DeviceDescription>");
        SimTarget sim = new SimTarget(0x5510, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        MemoryServer server = new MemoryServer(sim, folder.getPath());
        MemoryHierarchyHandler hierarchy = server.getMemoryPageHandler((short) 0).getMemoryHierarchy();
        // Level 1 gathers SARAM and Boot ROM, in file order, and leaves out the L1 Cache with its
        // different level flag.
        MemoryTypeDescriptor level = hierarchy.getListOfMemoryLevels().get(1);
        List<String> names = new ArrayList<String>();
        for (MemoryTypeDescriptor type : level.getListOfAssociatedMemTypes())
            names.add(type.getName());
        assertEquals(List.of("SARAM", "Boot ROM"), names);
        // A cache sorts before the other types of its depth, whichever way it is compared.
        assertEquals(List.of("L1 Cache 0x0 cache", "SARAM 0x1", "Boot ROM 0x2"), describe(hierarchy.getListOfMemoryTypes()));
        // Comparing SARAM with the cache gives 1, which agrees with the sorted order above.
        assertEquals(1, hierarchy.getListOfMemoryTypes().get(1).compareTo(hierarchy.getListOfMemoryTypes().get(0)));
        server.dispose();
    }

    @Test
    public void anEmulatorThatConnectsLaterGetsItsCacheSizeFromTheRegister() throws Exception
    {
        SimTarget sim = new SimTarget(0x6740, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        // The register is set before the server exists, so the size it gives has to be picked up
        // on connect.
        sim.setRegister("L2CFG", 1);
        sim.addCacheLevel("L2", 2, 0x4, 2, 128, 4);
        // While disconnected at construction the L2 cache reports a size of 0.
        sim.setConnected(false);
        MemoryServer server = new MemoryServer(sim, "devicexml");
        MemoryTypeDescriptor l2Cache = server.getMemoryPageHandler((short) 0).getMemoryHierarchy().getListOfTargetCaches().get(0);
        assertEquals(0, l2Cache.getCacheSizeInMAUs());
        sim.setConnected(true);
        // The size is filled in only after the connect, so the test polls up to 500 times every 10
        // ms, about 5 seconds, until it is non-zero.
        for (int wait = 0; wait < 500 && l2Cache.getCacheSizeInMAUs() == 0; wait++)
            Thread.sleep(10);
        // With L2CFG at 1 the size read from the register is 0x800 MAUs.
        assertEquals(0x800, l2Cache.getCacheSizeInMAUs());

        // A cache type built from its XML node keeps its register decoder on connect.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("devicexml", "TMS320C674X.xml"))
                .getDocumentElement();
        // Takes the first MemoryType named L2 Cache under any MemoryPage of the real device file.
        XmlElement node = new XmlElement(root).select("MemoryPage/MemoryType[Name='L2 Cache']", true).get(0);
        // Built straight from the XML node, with id 2 and page 0, sharing the server's register
        // list instead of going through the hierarchy.
        MemoryTypeDescriptor fromNode = new MemoryTypeDescriptor(2, (short) 0, (TargetHandler) server.getMemoryPageHandler((short) 0).getTarget(),
                node, server.getListOfRegisterHandlers());
        // After initOnConnect the size comes from the decoder, giving the same 0x800 as the
        // hierarchy's own cache.
        fromNode.initOnConnect(null);
        assertEquals(0x800, fromNode.getCacheSizeInMAUs());
        server.dispose();
    }

    @Test
    public void aCacheSizeFromARegisterDecoderFollowsTheRegister() throws InterruptedException
    {
        SimDevice device = new SimDevice().start();
        // On the fully started device the L2 Cache is the third target cache, after the two L1
        // caches.
        MemoryTypeDescriptor l2Cache = device.page.getMemoryHierarchy().getListOfTargetCaches().get(2);
        assertEquals("L2 Cache", l2Cache.getName());
        assertEquals(0x800, l2Cache.getCacheSizeInMAUs());
        device.sim.setRegister("L2CFG", 5);
        // The new register value shows in the size at once, with no reconnect or re-read of the
        // hierarchy.
        assertEquals(5, l2Cache.getCacheSizeInMAUs());

        RegisterList registers = device.server.getListOfRegisterHandlers();
        // The listener counts the latch down when the register list finishes reading, and the
        // await gives it up to 5 seconds.
        CountDownLatch read = new CountDownLatch(1);
        registers.getOnReadComplete().addListener((IRegisterListReadCompleteEventHandler) source -> read.countDown());
        registers.readRegisters();
        assertTrue(read.await(5, TimeUnit.SECONDS));
        device.server.dispose();
    }
}
