package com.ti.ccstudio.debug.memoryserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.memoryserver.events.internal.IRegisterListReadCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;

import com.ti.debug.engine.sim.SimTarget;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MemoryHierarchyTest
{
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

    @Test
    public void aCacheSizeFromARegisterDecoderFollowsTheRegister() throws InterruptedException
    {
        SimDevice device = new SimDevice().start();
        MemoryTypeDescriptor l2Cache = device.page.getMemoryHierarchy().getListOfTargetCaches().get(2);
        assertEquals("L2 Cache", l2Cache.getName());
        assertEquals(0x800, l2Cache.getCacheSizeInMAUs());
        device.sim.setRegister("L2CFG", 2);
        assertEquals(0x1000, l2Cache.getCacheSizeInMAUs());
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
