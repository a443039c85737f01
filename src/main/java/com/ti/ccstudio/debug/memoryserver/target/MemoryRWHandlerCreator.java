package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorQueue;

/**
 * Makes the memory read/write handlers of a memory page. A handler reads through the regions it
 * is given and writes through the engine, so it needs only the target; writes are completed on
 * the write request's own queue.
 */
public class MemoryRWHandlerCreator implements IFactoryObjectCreator
{
    private final TargetHandler target;

    public MemoryRWHandlerCreator(MemoryPageHandler owner, TargetHandler target, RequestDescriptorQueue targetAccessRequestQueue,
            RequestDescriptorQueue cExprEvalRequestQueue, IMmuHandler mmuHandler)
    {
        this.target = target;
    }

    @Override
    public IFactoryCreatedObject createObject()
    {
        // Each call makes a new handler on the same target. The handler holds no request until
        // config() is called on it.
        return new MemoryRWHandler(target);
    }
}
