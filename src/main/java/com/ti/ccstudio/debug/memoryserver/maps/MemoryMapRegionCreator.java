/*
 * Supplies the factory with new MemoryMapRegion objects through createObject, each built from the
 * target's info and the memory map handler shared by all regions of the page.
 */
package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

/**
 * Makes the regions of a memory page's memory map.
 */
public class MemoryMapRegionCreator implements IFactoryObjectCreator {
	private final TargetHandler target;
	private final MemoryMapHandler memoryMapHandler;

	public MemoryMapRegionCreator(TargetHandler target, MemoryMapHandler memoryMapHandler) {
		this.target = target;
		this.memoryMapHandler = memoryMapHandler;
	}

	@Override
	public IFactoryCreatedObject createObject() {
		// Only the target's info is passed on, not the target handler itself.
		return new MemoryMapRegion(target.info, memoryMapHandler);
	}
}
