package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;

/**
 * An address mapped attribute of a memory type (memory protection, memory access ids or memory
 * security), as its AddressMappedAttribute node in the device XML describes it. Its texts are
 * shown as prefix + address + suffix.
 */
public class AddressMappedAttributeHandler
{
    private final MemoryTypeDescriptor memType;
    private final String prefix;
    private final String suffix;
    private final XmlElement attributeNode;
    private final RegisterList listOfRegHandlers;

    public AddressMappedAttributeHandler(MemoryTypeDescriptor memType, String prefix, String suffix,
            XmlElement attributeNode, RegisterList listOfRegHandlers)
    {
        this.memType = memType;
        this.prefix = prefix;
        this.suffix = suffix;
        this.attributeNode = attributeNode;
        this.listOfRegHandlers = listOfRegHandlers;
    }
}
