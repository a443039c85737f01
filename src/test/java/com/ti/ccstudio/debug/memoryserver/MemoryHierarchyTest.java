package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.events.internal.IRegisterListReadCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

import com.ti.debug.engine.sim.SimTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MemoryHierarchyTest
{
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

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
        assertTrue(device.server.getListOfRegisterHandlers().getRegisterHandler("L2CFG") != null);
        assertEquals(new File("devicexml", "TMS320C674X.xml").getPath(), hierarchy.getXmlFileName());
        assertEquals(List.of("CPU View 0x0 cache", "L1P 0x1 cache", "L1D 0x2 cache", "L2 0x18 cache", "External 0x18 external"),
                describe(hierarchy.getListOfMemoryViews()));
        assertEquals(5, hierarchy.getListOfMemoryTypes().size());
        assertEquals(3, hierarchy.getListOfTargetCaches().size());
        assertEquals(0xF, hierarchy.getMemoryLevelEnableFlags_DefaultLevels());
        assertEquals(1L << 32, ((TargetHandler) device.page.getTarget()).info.getLengthOfMemoryPageInBytes((short) 0));
        device.server.dispose();
    }

    @Test
    public void anUnknownProcessorGetsTheDefaultHierarchy()
    {
        SimTarget sim = new SimTarget(0x1234, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        MemoryServer server = new MemoryServer(sim, "devicexml");
        MemoryHierarchyHandler hierarchy = server.getMemoryPageHandler((short) 0).getMemoryHierarchy();
        assertEquals("", hierarchy.getXmlFileName());
        assertEquals(List.of("CPU View 0x0"), describe(hierarchy.getListOfMemoryViews()));
        assertEquals("Data", hierarchy.getListOfMemoryTypes().get(0).getName());
        server.dispose();
    }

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
        Files.writeString(new File(folder, "TMS320C551X.xml").toPath(), "<DeviceDescription><MemoryPage number=\"0\">"
                + memoryType("SARAM", 1) + memoryType("Boot ROM", 2) + "</MemoryPage></DeviceDescription>");
        SimTarget sim = new SimTarget(0x5510, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        MemoryServer server = new MemoryServer(sim, folder.getPath());
        MemoryTypeDescriptor level = server.getMemoryPageHandler((short) 0).getMemoryHierarchy().getListOfMemoryLevels().get(0);
        List<String> names = new ArrayList<String>();
        for (MemoryTypeDescriptor type : level.getListOfAssociatedMemTypes())
            names.add(type.getName());
        assertEquals(List.of("SARAM", "Boot ROM"), names);
        server.dispose();
    }

    @Test
    public void anEmulatorThatConnectsLaterGetsItsCacheSizeFromTheRegister() throws InterruptedException
    {
        SimTarget sim = new SimTarget(0x6740, 0);
        sim.addMemoryPage("Data", 32, 32, 8);
        sim.setRegister("L2CFG", 1);
        sim.addCacheLevel("L2", 2, 0x4, 2, 128, 4);
        sim.setConnected(false);
        MemoryServer server = new MemoryServer(sim, "devicexml");
        MemoryTypeDescriptor l2Cache = server.getMemoryPageHandler((short) 0).getMemoryHierarchy().getListOfTargetCaches().get(0);
        assertEquals(0, l2Cache.getCacheSizeInMAUs());
        sim.setConnected(true);
        for (int wait = 0; wait < 500 && l2Cache.getCacheSizeInMAUs() == 0; wait++)
            Thread.sleep(10);
        assertEquals(0x800, l2Cache.getCacheSizeInMAUs());
        server.dispose();
    }

    @Test
    public void aCacheSizeFromARegisterDecoderFollowsTheRegister() throws InterruptedException
    {
        SimDevice device = new SimDevice().start();
        MemoryTypeDescriptor l2Cache = device.page.getMemoryHierarchy().getListOfTargetCaches().get(2);
        assertEquals("L2 Cache", l2Cache.getName());
        assertEquals(0x800, l2Cache.getCacheSizeInMAUs());
        device.sim.setRegister("L2CFG", 5);
        assertEquals(5, l2Cache.getCacheSizeInMAUs());

        RegisterList registers = device.server.getListOfRegisterHandlers();
        CountDownLatch read = new CountDownLatch(1);
        registers.getOnReadComplete().addListener((IRegisterListReadCompleteEventHandler) source -> read.countDown());
        registers.readRegisters();
        assertTrue(read.await(5, TimeUnit.SECONDS));
        device.server.dispose();
    }
}
