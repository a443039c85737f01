/*
 * Parses a device description XML file once, in the constructor, and then answers the device's
 * feature flags and builds register handlers and memory type descriptors from the parsed root. The
 * flag getters read elements directly below the root through XmlHelper, which yields the default
 * false when the root is null. readMemTypesFromXmlFile first adds the file's registers to the
 * shared RegisterList, then builds one descriptor per MemoryType of the requested page and hands
 * each the same list. dispose drops the root, so afterwards isReadyToUse is false, the flags read
 * false and no memory types are read.
 */
package com.ti.ccstudio.debug.memoryserver.xml;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A device description XML file (see devicexml/ for its form): the device's flags, its registers
 * with their decoders, and the memory types of each memory page. Without a file, or with one
 * that does not parse, the handler is not ready to use and reads no memory types.
 */
public class XmlDeviceInfoHandler
{
    private final String xmlFileName;
    private final TargetHandler owner;
    private final XmlHelper xml = new XmlHelper();
    /**
     * Stays null when the path is not a regular file or the parse throws; every reader below
     * depends on that, either by checking it or through XmlHelper returning the default for a null
     * node.
     */
    private XmlElement root = null;
    /**
     * Volatile so that a dispose on one thread is seen by isDisposed on another.
     */
    private volatile boolean disposed = false;

    /**
     * @param flag not used
     */
    public XmlDeviceInfoHandler(String xmlFileName, boolean flag, TargetHandler owner)
    {
        this.xmlFileName = xmlFileName;
        this.owner = owner;
        // A missing file, or a path naming a directory, leaves the root null without any trace
        // output; only a failed parse is logged, and only when ERRORS tracing is on.
        if (new File(xmlFileName).isFile())
        {
            try
            {
                // Every parser failure, whether I/O, malformed XML or parser configuration, lands
                // in the catch below and leaves the root null.
                root = new XmlElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFileName))
                        .getDocumentElement());
            }
            catch (Exception e)
            {
                if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                    MemoryServerTrace.logException("Cannot read " + xmlFileName, "XmlDeviceInfoHandler.XmlDeviceInfoHandler", e, null);
            }
        }
    }

    public String getXmlFileName()
    {
        return xmlFileName;
    }

    public boolean isReadyToUse()
    {
        return root != null;
    }

    public boolean isVirtualMemorySupported()
    {
        // An element text of "true" in any case, or a non-zero decimal or 0x hex number, reads as
        // true; for example "0x1" gives true and "0" gives false, and an absent element gives
        // false.
        return xml.getBoolean(root, "IsVirtualMemorySupported", false, 0);
    }

    public boolean isMemoryLevelVisibilitySupported()
    {
        return xml.getBoolean(root, "IsMemoryLevelVisibilitySupported", false, 0);
    }

    public boolean isGTI_GetMemWithStatSupported()
    {
        return xml.getBoolean(root, "IsGTI_GetMemWithStatSupported", false, 0);
    }

    /**
     * Adds the registers of the file that the list lacks, then a memory type for each MemoryType
     * of the page.
     * @return false when the file has no memory types for the page
     */
    public boolean readMemTypesFromXmlFile(ArrayList<MemoryTypeDescriptor> listOfMemoryTypes, short memoryPageNum,
            RegisterList listOfRegHandlers)
    {
        // Before a successful parse, or after dispose, neither list is touched.
        if (root == null)
            return false;
        // Registers are added first so that they are already in the list when each descriptor
        // below is built with it.
        readRegisters(listOfRegHandlers);
        // The page number goes into the XPath as decimal text and is compared as a string, so page
        // 0 matches only number="0"; a file that writes "0x0" matches nothing.
        MyXPathNodeIterator memoryTypes = root.select("MemoryPage[@number='" + memoryPageNum + "']/MemoryType", true);
        DeviceXMLReader reader = new DeviceXMLReader();
        // The id of each descriptor is its position among the page's MemoryType elements, from 0,
        // and the descriptors are appended after whatever the list already holds.
        for (int id = 0; id < memoryTypes.size(); id++)
        {
            listOfMemoryTypes.add(new MemoryTypeDescriptor(id, memoryPageNum, owner, reader.readMemoryType(memoryTypes.get(id)),
                    listOfRegHandlers));
        }
        // False when the page has no MemoryType elements, in which case nothing was added to the
        // list.
        return memoryTypes.size() > 0;
    }

    private void readRegisters(RegisterList listOfRegHandlers)
    {
        MyXPathNodeIterator registers = root.select("Register", true);
        for (int i = 0; i < registers.size(); i++)
        {
            XmlElement registerNode = registers.get(i);
            // A Register element without a Name gets the empty string as its name.
            String name = xml.getString(registerNode, "Name", "", 0);
            // A register whose name is already in the list keeps its existing handler and
            // decoders; a name repeated in the file is therefore added only once, for its first
            // occurrence.
            if (listOfRegHandlers.getRegisterHandler(name) != null)
                continue;
            RegisterHandler register = new RegisterHandler(name, owner.getDspUser());
            MyXPathNodeIterator decoders = registerNode.select("Decoder", true);
            for (int j = 0; j < decoders.size(); j++)
            {
                XmlElement decoderNode = decoders.get(j);
                // Each Value element maps its field attribute to its text, both read as decimal or
                // 0x hex; when a field repeats, the later value replaces the earlier.
                Map<Long, Long> valueMap = new HashMap<Long, Long>();
                MyXPathNodeIterator values = decoderNode.select("Value", true);
                for (int k = 0; k < values.size(); k++)
                {
                    valueMap.put(XmlHelper.parseLong(values.get(k).getAttribute("field")), XmlHelper.parseLong(values.get(k).getValue()));
                }
                // BitPosition defaults to 0 and BitWidth to 32 when the decoder element lacks
                // them.
                register.addDecoder(new RegisterDecoder(xml.getString(decoderNode, "Name", "", 0), register,
                        xml.getInt(decoderNode, "BitPosition", 0, 0), xml.getInt(decoderNode, "BitWidth", 32, 0), valueMap));
            }
            // The handler joins the list only after all its decoders are attached.
            listOfRegHandlers.addRegisterHandler(register);
        }
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    public void dispose()
    {
        root = null;
        disposed = true;
    }
}
