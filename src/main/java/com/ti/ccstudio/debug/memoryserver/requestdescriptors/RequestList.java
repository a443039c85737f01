package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import java.util.ArrayList;

/**
 * A list of request descriptors, for example the client requests waiting for a memory region.
 */
public class RequestList extends ArrayList<RequestDescriptorBaseClass>
{
    /**
     * The list adds no locking of its own, so threads sharing one must synchronize.
     */
    private static final long serialVersionUID = 1L;
}
