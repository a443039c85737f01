package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryCapabilityFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The memory level info that the driver reports through the engine: its memory types, and the
 * memory access id bit that bypasses the MMU (the driver supports physical memory access when it
 * has one). The driver reports no separate physical address widths, so the widths are 0 and the
 * CPU address width applies.
 */
public class MemLevelInfoHdlr implements IMmuHandler
{
    private final IDspUser dspUser;

    public MemLevelInfoHdlr(IDspUser dspUser)
    {
        this.dspUser = dspUser;
    }

    /**
     * Adds a memory type for each memory level the driver reports for the page.
     */
    public void getMemTypesFromDriver(ArrayList<MemoryTypeDescriptor> list, short memoryPageNum, RegisterList listOfRegHandlers)
    {
        // Ids are numbered from 0 on each call, in the driver's order, whatever the list already
        // holds.
        int id = 0;
        for (IDspUser.MemoryLevelInfo level : dspUser.getMemoryLevels(memoryPageNum))
        {
            // Only bypassability maps to a capability flag; otherwise the capability set is empty.
            EnumSet<EnumMemoryCapabilityFlags> capabilities = level.canBeBypassed()
                    ? EnumSet.of(EnumMemoryCapabilityFlags.CAN_BE_BYPASSED)
                    : EnumSet.noneOf(EnumMemoryCapabilityFlags.class);
            // The level name serves as both names and the GTI bit as both bits; the page's word
            // size and the MMU bypass support apply to every level.
            list.add(new MemoryTypeDescriptor(id++, level.getName(), level.getName(), level.getHierarchyDepth(),
                    level.getGtiBit(), level.getGtiBit(), level.isCache(), capabilities, level.isProgram(),
                    level.isData(), false, level.isExternal(), false, false, "SP",
                    dspUser.wordSizeInBits(memoryPageNum), false, false, false, isPhysicalMemoryAccessSupported(),
                    level.getLineSize(), 0, false, memoryPageNum));
        }
    }

    /**
     * The access id flags for reading the given levels in a view: -1 (all levels) when no level
     * is given; a physical view adds the MMU bypass bit.
     */
    public int calculateMemAccessIdFlags(EnumMemoryViews memoryView, int memoryHierarchyReadEnableFlags)
    {
        // No level selected means read all levels: -1 sets every flag bit.
        if (memoryHierarchyReadEnableFlags == 0)
        {
            return -1;
        }
        int flags = memoryHierarchyReadEnableFlags;
        // Every view but the CPU view gets the bypass bit. Example: flags 0x3 with bypass bit
        // 0x100 gives 0x103; a bypass bit of 0 changes nothing.
        if (memoryView != EnumMemoryViews.CPU_MEMORY_VIEW)
        {
            flags |= dspUser.getMmuBypassAccessBit();
        }
        return flags;
    }

    public boolean isPhysicalMemoryAccessSupported()
    {
        return dspUser.getMmuBypassAccessBit() != 0;
    }

    /** @return the MMU bypass bit, null when the driver has none */
    public MemLevelInfoBit getMemLevelInfoBitForMmuBypass()
    {
        // A new object on each call.
        return isPhysicalMemoryAccessSupported() ? new MemLevelInfoBit(dspUser.getMmuBypassAccessBit()) : null;
    }

    public int getMaxPhysicalMemoryWidth()
    {
        return 0;
    }

    public int getMaxIntermediatePhysicalMemoryWidth()
    {
        return 0;
    }

    @Override
    public boolean useDriverMmuBypassAPIs()
    {
        return isPhysicalMemoryAccessSupported();
    }
}
