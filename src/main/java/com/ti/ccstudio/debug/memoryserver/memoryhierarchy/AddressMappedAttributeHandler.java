package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;

/**
 * An address mapped attribute of a memory type (memory protection, memory access ids or memory
 * security), as its AddressMappedAttribute node in the device XML describes it. Nothing reads
 * the attribute yet, so the handler keeps none of what it is given.
 */
public class AddressMappedAttributeHandler
{
    /**
     * Constructing one has no side effect: the memory type, XML node and register list are left
     * untouched.
     */
    public AddressMappedAttributeHandler(MemoryTypeDescriptor memType, String prefix, String suffix,
            XmlElement attributeNode, RegisterList listOfRegHandlers)
    {
    }
}
