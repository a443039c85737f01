/*
 * Supplies the factory with new AdrsRegion objects through createObject. Each region is given the
 * target, the request queue for its target accesses and the MMU handler that this creator was
 * built with.
 */
package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorQueue;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

/**
 * Makes the address regions of a memory page's caches.
 */
public class AdrsRegionCreator implements IFactoryObjectCreator {
	private final TargetHandler target;
	private final RequestDescriptorQueue targetAccessRequestQueue;
	private final IMmuHandler mmuHdlr;

	/**
	 * All three references are handed unchanged to every region this creator makes, so those
	 * regions share them.
	 */
	public AdrsRegionCreator(TargetHandler target, RequestDescriptorQueue targetAccessRequestQueue, IMmuHandler mmuHdlr) {
		this.target = target;
		this.targetAccessRequestQueue = targetAccessRequestQueue;
		this.mmuHdlr = mmuHdlr;
	}

	@Override
	public IFactoryCreatedObject createObject() {
		return new AdrsRegion(target, targetAccessRequestQueue, mmuHdlr);
	}
}
