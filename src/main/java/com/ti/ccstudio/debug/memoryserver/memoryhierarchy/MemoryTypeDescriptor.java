/*
 * Describes one memory type within a target's memory hierarchy, such as a cache level, on-chip RAM
 * or external memory, and answers questions about its address range, cache geometry and level. A
 * descriptor is built in one of four ways: from explicit values, as a copy of another descriptor,
 * from a device XML element, or from an item already parsed by DeviceXMLReader. Several values,
 * including start address, length, cache size, line count and cache enable, are read through a
 * register decoder on each call when one exists, and otherwise come from a fixed value. The
 * XML-based constructors also fill the saved_* fields, which initOnConnect later copies back into
 * the live decoder and default fields. calculateMemoryLevelIndex turns the reserved, external,
 * program, data and shared flags plus the hierarchy depth into a level index, compareTo sorts
 * descriptors by depth, cache-ness and id, and dispose releases the cache-tag RAM handler.
 */
package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryCapabilityFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.ICacheTagRamHandler2;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.target.CacheTagRamHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * This represents a memory type level in our hierarchical description of internal and external memories.
 * A memory type may be for cache, L2 SRAM or L2 ROM, for a specific memory type attribute. For example, cacheable L2,
 * non-cacheable L2, cacheable external memory, non-cacheable external memory, TCMA, etc.
 */
public class MemoryTypeDescriptor implements Comparable<MemoryTypeDescriptor>, IDisposable
{
    /**
     * Builds a descriptor from explicit values. The memory level index is derived from the flags,
     * so every flag it reads is set first.
     */
    public MemoryTypeDescriptor(int memId, String memTypeName, String memLevelName, int memLevelHierarchyDepth,
                                int memLevelBitFlag, int gtiMemHierarchyReadEnableFlags,
                                boolean memLevelIsCache, EnumSet<EnumMemoryCapabilityFlags> memLevelCapabilityFlags,
                                boolean memLevelIsProgramMemory, boolean memLevelIsDataMemory,
                                boolean memLevelIsIOSpace, boolean memLevelIsExternalMemory,
                                boolean memLevelIsSharedMemory, boolean memLevelIsDefaultPage,
                                String memLevelDefaultDisplayAddressString, int memLevelDataWidth,
                                boolean memTypeIsReserved, boolean memLevelIsROM, boolean memLevelIsPaged,
                                boolean memLevelIsVirtualMemorySupported, int cacheLineSize, int maxNumCacheLines, 
                                boolean isCacheTagRamDecodingSupported, short memoryPageNumber)
    {
        // The list gets its own instance here; the other constructors also create a fresh list, so
        // getListOfAssociatedMemTypes never returns null after construction.
        this.listOfAssociatedMemTypes = new ArrayList<MemoryTypeDescriptor>();
        // This constructor sets no target and no register list. initOnConnect therefore does
        // nothing for such a descriptor, and with no start or length decoders getStartAddress and
        // getLengthInMAUs return the field defaults of 0.
        this.id = memId;
        this.levelName = memLevelName;
        this.name = memTypeName;
        this.hierarchyDepth = memLevelHierarchyDepth;
        this.setGtiMemHierarchyReadEnableFlags(gtiMemHierarchyReadEnableFlags);
        this.setMemoryLevelEnableFlags(memLevelBitFlag);
        this.setIsCache(memLevelIsCache);
        // setCapabilityFlags copies the given elements into this descriptor's own set, so later
        // changes to the caller's set do not reach this descriptor.
        this.setCapabilityFlags(memLevelCapabilityFlags);
        this.setIsProgramMemory(memLevelIsProgramMemory);
        this.setIsDataMemory(memLevelIsDataMemory);
        this.setIsIOSpace(memLevelIsIOSpace);
        this.setIsExternalMemory(memLevelIsExternalMemory);
        this.setIsDefaultPage(memLevelIsDefaultPage);
        this.setDataWidth(memLevelDataWidth);
        this.setDefaultDisplayAddressString(memLevelDefaultDisplayAddressString);
        this.setIsSharedMemory(memLevelIsSharedMemory);
        this.setIsReserved(memTypeIsReserved);
        this.setIsROM(memLevelIsROM);
        this.setIsPaged(memLevelIsPaged);
        this.setIsVirtualMemorySupported(memLevelIsVirtualMemorySupported);
        // Going through the setter also resets the cached shift count, so
        // getNumBitsToRightShiftAdrsToGetSetId recomputes it from this line size.
        this.setCacheLineSize(cacheLineSize);
        this.maxNumCacheLines = maxNumCacheLines;
        this.isCacheTagRamDecodingSupported = isCacheTagRamDecodingSupported;
        this.memoryPageNumber = memoryPageNumber;
        
        this.setMemoryLevelIndex(this.calculateMemoryLevelIndex());
        
        // Only an L1P cache that can be bypassed is bypassed by default.
        if(this.getMemoryLevelIndex() == EnumMemoryLevelIndex.L1P)
        {
            // isCache was already assigned by setIsCache above, and canBeBypassed reads the
            // capability flags copied earlier, so both inputs are current at this point.
            this.isBypassedByDefault = isCache && this.canBeBypassed();
        }
        else
        {
            this.isBypassedByDefault = false; 
        }
        
        return;
    }

    /**
     * Shallow copy: the target, register list, register decoders, cache-tag handler and attribute
     * handlers are shared with the source object, not duplicated. Fields not assigned below, such
     * as isMemoryTypeDeterminedByAddress, gtiPhysicalMemAccessIdFlags and physicalSize, keep their
     * declared defaults instead of the source's values.
     */
    public MemoryTypeDescriptor(MemoryTypeDescriptor memTypeObj)
    {
        this.target = memTypeObj.target;
        this.registerHdlrList = memTypeObj.registerHdlrList;
        // A new list is created, but it is filled with the same descriptor objects the source
        // holds, so the two lists can change independently while their elements stay shared.
        this.listOfAssociatedMemTypes = new ArrayList<MemoryTypeDescriptor>();
        
        for(MemoryTypeDescriptor memType : memTypeObj.getListOfAssociatedMemTypes())
        {
            this.listOfAssociatedMemTypes.add(memType);
        }
        
        this.id = memTypeObj.getId();
        this.name = memTypeObj.getName();
        this.levelName = memTypeObj.getLevelName();
        // The level index is copied as it stands rather than recomputed, so a value that
        // importDriverParamInfo placed on the source carries over to the copy.
        this.setMemoryLevelIndex(memTypeObj.getMemoryLevelIndex());
        this.setCacheLineBorderMarkerEnabled(memTypeObj.getCacheLineBorderMarkerEnabled());
        this.hierarchyDepth = memTypeObj.getHierarchyDepth();
        this.setGtiMemHierarchyReadEnableFlags(memTypeObj.getGtiMemHierarchyReadEnableFlags());
        this.setMemoryLevelEnableFlags(memTypeObj.getMemoryLevelEnableFlags());
        this.setIsCache(memTypeObj.isCache());
        this.setCapabilityFlags(memTypeObj.getCapabilityFlags());
        this.isBypassedByDefault = memTypeObj.isBypassedByDefault();
        this.setCheckBoxToolTipText(memTypeObj.getCheckBoxToolTipText());
        this.setCheckBoxToolTipText_NoMemoryLevelVisibility(memTypeObj.getCheckBoxToolTipText_NoMemoryLevelVisibility());
        this.setMemoryLevelToolTipText(memTypeObj.getMemoryLevelToolTipText());
        this.setIsProgramMemory(memTypeObj.isProgramMemory());
        this.setIsDataMemory(memTypeObj.isDataMemory());
        this.setIsIOSpace(memTypeObj.isIOSpace());
        this.setIsExternalMemory(memTypeObj.isExternalMemory());
        this.setIsSharedMemory(memTypeObj.isSharedMemory());
        this.setIsReserved(memTypeObj.isReserved());
        this.setIsROM(memTypeObj.isROM());
        this.setIsPaged(memTypeObj.isPaged());
        this.setIsVirtualMemorySupported(memTypeObj.isVirtualMemorySupported());
        this.setCacheLineSize(memTypeObj.getCacheLineSize());
        this.decoder_CacheSize = memTypeObj.getDecoder_CacheSize();
        this.default_CacheSize = memTypeObj.getDefault_CacheSize();
        this.decoder_IsCacheEnabled = memTypeObj.getDecoder_IsCacheEnabled();
        this.default_IsCacheEnabled = memTypeObj.getDefault_IsCacheEnabled();
        this.decoder_NumCacheLines = memTypeObj.getDecoder_NumCacheLines();
        this.default_NumCacheLines = memTypeObj.getDefault_NumCacheLines();
        this.isStartAddressFixed = memTypeObj.isStartAddressFixed;
        this.fixedStartAddress = memTypeObj.fixedStartAddress;
        this.decoder_StartAddress = memTypeObj.decoder_StartAddress;
        this.isLengthFixed = memTypeObj.isLengthFixed;
        this.fixedLength = memTypeObj.fixedLength;
        this.decoder_Length = memTypeObj.decoder_Length;
        
        // The same handler instance is shared, so disposing either descriptor disposes the handler
        // the other one still points to.
        if(memTypeObj.getCacheTagRamHandler() != null)
        {
            this.setCacheTagRamHandler(memTypeObj.getCacheTagRamHandler());
        }
        else
        {
            this.setCacheTagRamHandler(null);
        }

        this.setIsCacheTagRamDecodingSupported(memTypeObj.isCacheTagRamDecodingSupported());
        this.maxNumCacheLines = memTypeObj.getMaxNumCacheLines();
        this.setMemoryPageNumber(memTypeObj.getMemoryPageNumber());
        this.setIsVirtualWayConversionEnabled(memTypeObj.isVirtualWayConversionEnabled ());
        this.setIsDefaultPage(memTypeObj.isDefaultPage());
        this.setDataWidth(memTypeObj.getDataWidth());
        this.defaultDisplayAddressString = memTypeObj.getDefaultDisplayAddressString();
        this.canBeProtected = memTypeObj.canBeProtected();
        // Each attribute handler is copied only when its capability flag is true; when the flag is
        // false the handler field stays null in the copy.
        if(this.canBeProtected)
        {
            this.memoryProtectionHandler = memTypeObj.getMemoryProtectionHandler();
        }

        this.hasMemoryAccessIDs = memTypeObj.hasMemoryAccessIDs();
        if(this.hasMemoryAccessIDs)
        {
            this.memoryAccessIDHandler = memTypeObj.getMemoryAccessIDHandler();
        }

        this.canBeSecured = memTypeObj.canBeSecured();
        if(this.canBeSecured)
        {
            this.memorySecurityHandler = memTypeObj.getMemorySecurityHandler ();
        }

        // saved decoders, defaults and cacheTag info
        this.saved_decoder_NumCacheLines = memTypeObj.saved_decoder_NumCacheLines;
        this.saved_default_NumCacheLines = memTypeObj.saved_default_NumCacheLines;
        this.saved_decoder_CacheSize = memTypeObj.saved_decoder_CacheSize;
        this.saved_default_CacheSize = memTypeObj.saved_default_CacheSize;
        this.saved_decoder_IsCacheEnabled = memTypeObj.saved_decoder_IsCacheEnabled;
        this.saved_default_IsCacheEnabled = memTypeObj.saved_default_IsCacheEnabled;
        this.saved_isStartAddressFixed = memTypeObj.saved_isStartAddressFixed;
        this.saved_fixedStartAddress = memTypeObj.saved_fixedStartAddress;
        this.saved_decoder_StartAddress = memTypeObj.saved_decoder_StartAddress;
        this.saved_isLengthFixed = memTypeObj.saved_isLengthFixed;
        this.saved_fixedLength = memTypeObj.saved_fixedLength;
        this.saved_decoder_Length = memTypeObj.saved_decoder_Length;
        this.saved_cacheTagInfo = memTypeObj.saved_cacheTagInfo;

        return;
    }

    /**
     * Reads every attribute from child nodes of memoryTypeNode through XmlHelper. Each getter
     * takes a fallback value, and several fallbacks are the field's current value, which at this
     * point is its declared initializer, for example hierarchyDepth 0 and cacheLineSize 128.
     */
    public MemoryTypeDescriptor(int memId, short memoryPageNumber, TargetHandler target, XmlElement memoryTypeNode, 
                                RegisterList listOfRegHandlers)
    {
        XmlHelper xmlHelper = new XmlHelper();
        
        this.target = target;
        this.registerHdlrList = listOfRegHandlers; 

        this.listOfAssociatedMemTypes = new ArrayList<MemoryTypeDescriptor>();

        this.id = memId;
        this.setMemoryPageNumber(memoryPageNumber);
        // With no Name node the name becomes "L" followed by the id, for example "L3" for id 3.
        this.name = xmlHelper.getString(memoryTypeNode, "Name", "L" + this.id, 0);
        this.levelName = xmlHelper.getString(memoryTypeNode, "MemoryLevelName", "External", 0);
        this.hierarchyDepth = xmlHelper.getInt(memoryTypeNode, "HierarchyDepth", this.hierarchyDepth, 0);
        this.cacheLineBorderMarkerEnabled = false;
        this.setGtiMemHierarchyReadEnableFlags(xmlHelper.getInt(memoryTypeNode, "GTIMemHierarchyReadEnableFlags",
                                                                        this.getGtiMemHierarchyReadEnableFlags(), 0));
        this.isMemoryTypeDeterminedByAddress = xmlHelper.getBoolean(memoryTypeNode, "IsMemoryTypeDeterminedByAddress",
                                                                    this.isMemoryTypeDeterminedByAddress(), 0);	
        // The fallback for MemLevelBitFlag is the GTI read-enable value read just above, so when
        // that node is missing both flag fields end up equal.
        this.setMemoryLevelEnableFlags(xmlHelper.getInt(memoryTypeNode,  "MemLevelBitFlag",
                                                                this.getGtiMemHierarchyReadEnableFlags(), 0)); 
        
        this.isCache = xmlHelper.getBoolean(memoryTypeNode, "IsCache", false, 0);
        
        if(xmlHelper.getBoolean(memoryTypeNode, "CanBeBypassed", false, 0))
        {
            // This replaces the initial empty set with a new set holding only CAN_BE_BYPASSED.
            // When CanBeBypassed is false the empty initial set stays, and the add below still
            // works on it.
            this.capabilityFlags = EnumSet.of(EnumMemoryCapabilityFlags.CAN_BE_BYPASSED);
        }
        this.isBypassedByDefault = xmlHelper.getBoolean(memoryTypeNode, "IsBypassedByDefault", false, 0);
        
        // Determine whether the simulator supports consistency checking using the cache linesize for the memory type.
        if(xmlHelper.getBoolean(memoryTypeNode, "SimulatorSupportsConsistencyChecking", false, 0))
        {
            this.capabilityFlags.add(EnumMemoryCapabilityFlags.SIMULATOR_SUPPORTS_CONSISTENCY_CHECKING);
        }
        
        // Program, data, I/O and external default to true when their nodes are missing, while the
        // other flags default to false. A memory type with no IsExternal node is therefore classed
        // as EXTERNAL by calculateMemoryLevelIndex.
        this.isProgramMemory = xmlHelper.getBoolean(memoryTypeNode, "IsProgram", true, 0);
        this.isDataMemory = xmlHelper.getBoolean(memoryTypeNode, "IsData", true, 0);
        this.isIOSpace = xmlHelper.getBoolean(memoryTypeNode, "IsIOSpace", true, 0);
        this.isExternalMemory = xmlHelper.getBoolean(memoryTypeNode, "IsExternal", true, 0);
        this.isSharedMemory = xmlHelper.getBoolean(memoryTypeNode, "IsShared", false, 0);
        this.isReserved = xmlHelper.getBoolean(memoryTypeNode, "IsReserved", false, 0);
        this.isROM = xmlHelper.getBoolean(memoryTypeNode, "IsROM", false, 0);
        this.isPaged = xmlHelper.getBoolean(memoryTypeNode, "IsPaged", false, 0);
        this.isVirtualMemorySupported = xmlHelper.getBoolean(memoryTypeNode, "IsVirtualMemorySupported", false, 0);
        this.cacheLineSize = xmlHelper.getInt(memoryTypeNode, "Linesize", this.cacheLineSize, 0);
        this.isVirtualWayConversionEnabled = xmlHelper.getBoolean(memoryTypeNode, "IsVirtualWayConversionEnabled",  
                                                                  false, 0); 
        this.isDefaultPage = xmlHelper.getBoolean(memoryTypeNode, "IsDefaultPage", false, 0);
        // The data width always comes from the target's page information for this page, never from
        // the XML node, so this line needs a non-null target.
        this.dataWidth = this.target.info.getMemoryPageDataWidth(memoryPageNumber);
        
        this.defaultDisplayAddressString = xmlHelper.getString(memoryTypeNode, "DefaultDisplayAddressString", "SP", 0);
        
        this.isCacheTagRamDecodingSupported = xmlHelper.getBoolean(memoryTypeNode, "Cache/IsCacheTagRamDecodingSupported", 
                                                                   false,  0); 
        this.maxNumCacheLines = xmlHelper.getInt(memoryTypeNode, "Cache/MaxNumCacheLines", 0, 0); 
        // Cache settings are read only for a cache on a simulator or on a connected target. Every
        // other descriptor, including a cache on a disconnected emulator, takes the else branch
        // and reads the mapped physical address range instead.
        if(this.isCache && 
           ((this.target.getInfo().getTargetTypeId() == EnumTargetType.SIMULATOR) || !(target.isDisconnected())))
        {
            try
            {
                // If building the handler throws, or the tag RAM turns out not to be readable,
                // decoding is marked unsupported and the handler is dropped, so callers see either
                // a usable handler or null.
                this.setCacheTagRamHandler(new CacheTagRamHandler(target, this, memoryTypeNode,
                                                                  listOfRegHandlers.getListOfDecoders()));
                if(!this.cacheTagRamHandler.isCacheTagRamReadable())
                {
                    this.isCacheTagRamDecodingSupported = false;
                    this.cacheTagRamHandler = null;
                }
                else
                {
                    this.isCacheTagRamDecodingSupported = true;
                }
            }
            catch(Exception e)
            {
                this.isCacheTagRamDecodingSupported = false;
                this.cacheTagRamHandler = null;
            }
            // A register decoder takes precedence. The fixed default is read only when no decoder
            // is defined. Both are kept in saved_* for reconnects.
            this.decoder_NumCacheLines = xmlHelper.getRegDecoder(memoryTypeNode, "Cache/NumCacheLines/",
                                                                 listOfRegHandlers, 0);
            this.saved_decoder_NumCacheLines = this.decoder_NumCacheLines;
            if(this.decoder_NumCacheLines == null)
            {
                // Example: with no NumCacheLines register decoder and a NumCacheLines node of 256,
                // getNumCacheLines returns 256 until a decoder is installed.
                this.default_NumCacheLines = xmlHelper.getInt(memoryTypeNode, "Cache/NumCacheLines", 0, 0);
                // Save the default for connect/disconnect situation 
                this.saved_default_NumCacheLines = this.default_NumCacheLines; 
            }
            this.decoder_CacheSize = xmlHelper.getRegDecoder(memoryTypeNode, "Cache/CacheSize/", listOfRegHandlers, 0);
            this.saved_decoder_CacheSize = this.decoder_CacheSize;
            if(this.decoder_CacheSize == null)
            {
                this.default_CacheSize = xmlHelper.getInt(memoryTypeNode, "Cache/CacheSize", 0, 0);
                // Save the default for connect/disconnect situation 
                this.saved_default_CacheSize = this.default_CacheSize; 
            }
            this.decoder_IsCacheEnabled = xmlHelper.getRegDecoder(memoryTypeNode, "Cache/IsCacheEnabled/",
                                                                  listOfRegHandlers, 0);
            this.saved_decoder_IsCacheEnabled = this.decoder_IsCacheEnabled;
            if(this.decoder_IsCacheEnabled == null)
            {
                this.default_IsCacheEnabled = xmlHelper.getBoolean(memoryTypeNode, "Cache/IsCacheEnabled", false, 0);
                // Save the default for connect/disconnect situation 
                this.saved_default_IsCacheEnabled = this.default_IsCacheEnabled; 
            }
        }
        else
        {
            // The start address and length each have a fixed value and a decoder path.
            // getStartAddress and getLengthInMAUs use the fixed value only when IsFixed is true or
            // no decoder was found.
            this.isCacheTagRamDecodingSupported = false;
            this.isStartAddressFixed = xmlHelper.getBoolean(memoryTypeNode, 
                                                            "MappedMemory/PhysicalAddresses/StartAddress/IsFixed", 
                                                            false,  0);
            this.fixedStartAddress = xmlHelper.getLong(memoryTypeNode, 
                                                       "MappedMemory/PhysicalAddresses/StartAddress/FixedValue", 
                                                       0L,  0);
            this.decoder_StartAddress = xmlHelper.getRegDecoder(memoryTypeNode, 
                                                                "MappedMemory/PhysicalAddresses/StartAddress/",
                                                                listOfRegHandlers, 0);
            this.isLengthFixed = xmlHelper.getBoolean(memoryTypeNode, 
                                                      "MappedMemory/PhysicalAddresses/Length/IsFixed",
                                                      false, 0);
            this.fixedLength = xmlHelper.getLong(memoryTypeNode, 
                                                 "MappedMemory/PhysicalAddresses/Length/FixedValue",
                                                 0L, 0);
            this.decoder_Length = xmlHelper.getRegDecoder(memoryTypeNode,
                                                          "MappedMemory/PhysicalAddresses/Length/",
                                                          listOfRegHandlers, 0);
        }
        
        // A handler is created only when its flag is set and a matching AddressMappedAttribute
        // node exists. Only the first matching node is used, and if none matches the flag stays
        // true while the handler stays null.
        this.canBeProtected = xmlHelper.getBoolean(memoryTypeNode, "CanBeProtected", false, 0);
        if(this.canBeProtected)
        {
            MyXPathNodeIterator mpNodeIterator = 
                        memoryTypeNode.select(
                                "MappedMemory/AddressMappedAttribute[@name='MemoryProtection']", true);
            if((mpNodeIterator != null) && (mpNodeIterator.size() > 0))
            {
                XmlElement mpNode = mpNodeIterator.get(0); 
                this.memoryProtectionHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", mpNode, 
                                                                                 listOfRegHandlers);
            }
        }
 
        this.hasMemoryAccessIDs = xmlHelper.getBoolean(memoryTypeNode, "HasMemoryAccessIDs", false, 0);
        if(this.hasMemoryAccessIDs)
        {
            MyXPathNodeIterator mpNodeIterator = 
                        memoryTypeNode.select(
                                "MappedMemory/AddressMappedAttribute[@name='MemoryAccessIDs']", true);
            if((mpNodeIterator != null) && (mpNodeIterator.size() > 0))
            {
                XmlElement mpNode = mpNodeIterator.get(0); 
                this.memoryAccessIDHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", mpNode, 
                                                                               listOfRegHandlers);
            }
        }
 
        this.canBeSecured = xmlHelper.getBoolean(memoryTypeNode, "CanBeSecured", false, 0);
        if(this.canBeSecured)
        {
            MyXPathNodeIterator securityNodeIterator = 
                        memoryTypeNode.select(
                                "MappedMemory/AddressMappedAttribute[@name='MemorySecurity']", true);
            if((securityNodeIterator != null) && (securityNodeIterator.size() > 0))
            {
                XmlElement securityNode = securityNodeIterator.get(0); 
                this.memorySecurityHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", securityNode,
                                                                               listOfRegHandlers);
            }
        }
        
        // The index is computed last because calculateMemoryLevelIndex reads the reserved,
        // external, program, data and shared flags and the depth, all of which are assigned above.
        this.memoryLevelIndex = this.calculateMemoryLevelIndex();
        return;
    }
    
    /**
     * Builds the descriptor from an item that DeviceXMLReader has already parsed. In that item,
     * negative numbers and empty strings mean "not given", and in those cases the declared field
     * defaults are kept.
     */
    public MemoryTypeDescriptor(int memId, short memoryPageNumber, TargetHandler target, 
                                DeviceXMLReader.MemoryTypeItem memoryTypeNode, RegisterList listOfRegHandlers)
    {
        this.target = target;
        this.registerHdlrList = listOfRegHandlers; 

        this.listOfAssociatedMemTypes = new ArrayList<MemoryTypeDescriptor>();
        
        this.id = memId;
        this.setMemoryPageNumber(memoryPageNumber);
        // Example: an empty name with id 2 gives "L2", matching the XML constructor's fallback.
        if(memoryTypeNode.name.length() > 0)
        {
            this.name = memoryTypeNode.name;
        }
        else
        {
            this.name = "L" + this.id;
        }
        this.levelName = memoryTypeNode.levelName;
        if(memoryTypeNode.hierarchyDepth >= 0)
        {
            this.hierarchyDepth = memoryTypeNode.hierarchyDepth;
        }
        this.cacheLineBorderMarkerEnabled = false;
        int gtiMemHierarchyReadEnableFlags = this.gtiMemHierarchyReadEnableFlags;
        if(memoryTypeNode.gtiMemHierarchyReadEnableFlags >= 0)
        {
            gtiMemHierarchyReadEnableFlags = memoryTypeNode.gtiMemHierarchyReadEnableFlags;
        }
        this.setGtiMemHierarchyReadEnableFlags(gtiMemHierarchyReadEnableFlags);
        
        if(memoryTypeNode.isMemoryTypeDeterminedByAddress.length() > 0)
        {
            // Any text other than "true", in any letter case, gives false; an empty string leaves
            // the default of false.
            this.isMemoryTypeDeterminedByAddress = memoryTypeNode.isMemoryTypeDeterminedByAddress.compareToIgnoreCase(
                                                                                                "true") == 0;
        }

        if(memoryTypeNode.memoryLevelEnableFlags >= 0)
        {
            this.setMemoryLevelEnableFlags(memoryTypeNode.memoryLevelEnableFlags); 
        }
        
        this.isCache = memoryTypeNode.isCache;
        
        if(memoryTypeNode.canBeBypassed)
        {
            this.capabilityFlags = EnumSet.of(EnumMemoryCapabilityFlags.CAN_BE_BYPASSED);
        }
        this.isBypassedByDefault = memoryTypeNode.isBypassedByDefault;
        
        // Determine whether the simulator supports consistency checking using the cache linesize for the memory type.
        if(memoryTypeNode.isSimulatorSupportsConsistencyChecking)
        {
            this.capabilityFlags.add(EnumMemoryCapabilityFlags.SIMULATOR_SUPPORTS_CONSISTENCY_CHECKING);
        }
        
        this.isProgramMemory = memoryTypeNode.isProgramMemory;
        this.isDataMemory = memoryTypeNode.isDataMemory;
        this.isIOSpace = memoryTypeNode.isIOSpace;
        this.isExternalMemory = memoryTypeNode.isExternalMemory;
        this.isSharedMemory = memoryTypeNode.isSharedMemory;
        this.isReserved = memoryTypeNode.isReserved;
        this.isROM = memoryTypeNode.isROM;
        this.isPaged = memoryTypeNode.isPaged;
        this.isVirtualMemorySupported = memoryTypeNode.isVirtualWayConversionEnabled;
        if(memoryTypeNode.cacheLineSize >= 0)
        {
            this.cacheLineSize = memoryTypeNode.cacheLineSize;
        }

        this.isVirtualWayConversionEnabled = memoryTypeNode.isVirtualWayConversionEnabled;
        this.isDefaultPage = memoryTypeNode.isDefaultPage;
        this.dataWidth = this.target.info.getMemoryPageDataWidth(memoryPageNumber);
        
        this.defaultDisplayAddressString = memoryTypeNode.defaultDisplayAddressString;
        
        this.isCacheTagRamDecodingSupported = memoryTypeNode.isCacheTagRamDecodingSupported; 
        this.maxNumCacheLines = memoryTypeNode.maxNumCacheLines; 
        // The saved_* fields are filled first and on every path, whether or not the descriptor is
        // a cache or the target is connected, so initOnConnect can restore them later. A register
        // name missing from the list yields a null decoder, and the default value is then used.
        this.saved_decoder_NumCacheLines = getRegDecoder(memoryTypeNode.decoder_NumCacheLines, listOfRegHandlers);
        this.saved_default_NumCacheLines = memoryTypeNode.default_NumCacheLines;
        this.saved_decoder_CacheSize = getRegDecoder(memoryTypeNode.decoder_CacheSize, listOfRegHandlers);
        this.saved_default_CacheSize = memoryTypeNode.default_CacheSize;
        this.saved_decoder_IsCacheEnabled = getRegDecoder(memoryTypeNode.decoder_IsCacheEnabled, listOfRegHandlers);
        this.saved_default_IsCacheEnabled = memoryTypeNode.default_IsCacheEnabled;

        this.saved_isStartAddressFixed = memoryTypeNode.isStartAddressFixed;
        this.saved_fixedStartAddress = memoryTypeNode.fixedStartAddress;
        this.saved_decoder_StartAddress = getRegDecoder(memoryTypeNode.decoder_StartAddress, listOfRegHandlers);
        this.saved_isLengthFixed = memoryTypeNode.isLengthFixed;
        this.saved_fixedLength = memoryTypeNode.fixedLength;
        this.saved_decoder_Length = getRegDecoder(memoryTypeNode.decoder_Length, listOfRegHandlers);
        this.saved_cacheTagInfo = memoryTypeNode.cacheTagInfo;

        // Same gate as the XML constructor: cache settings apply only on a simulator or a
        // connected target. Unlike that constructor, a readable tag RAM keeps the item's own
        // decoding-supported flag instead of forcing it to true.
        if(this.isCache && 
           ((this.target.getInfo().getTargetTypeId() == EnumTargetType.SIMULATOR) || !(target.isDisconnected())))
        {
            try
            {
                this.setCacheTagRamHandler(new CacheTagRamHandler(target, this, this.saved_cacheTagInfo,
                                                                  listOfRegHandlers.getListOfDecoders()));
                if(!this.cacheTagRamHandler.isCacheTagRamReadable())
                {
                    this.isCacheTagRamDecodingSupported = false;
                    this.cacheTagRamHandler = null;
                }
            }
            catch(Exception e)
            {
                this.isCacheTagRamDecodingSupported = false;
                this.cacheTagRamHandler = null;
            }
            // Use the saved decoders (either their real objects or null)
            this.decoder_NumCacheLines = this.saved_decoder_NumCacheLines;
            this.decoder_CacheSize = this.saved_decoder_CacheSize;
            this.decoder_IsCacheEnabled = this.saved_decoder_IsCacheEnabled;
        }
        else
        {
            // Non-cache descriptors, and caches on a disconnected emulator, take their address
            // range from the saved values instead of cache decoders, so their cache decoders stay
            // null.
            this.isCacheTagRamDecodingSupported = false;
            this.isStartAddressFixed = this.saved_isStartAddressFixed;
            this.fixedStartAddress = this.saved_fixedStartAddress;
            this.decoder_StartAddress = this.saved_decoder_StartAddress;
            this.isLengthFixed = this.saved_isLengthFixed;
            this.fixedLength = this.saved_fixedLength;
            this.decoder_Length = this.saved_decoder_Length;
        }
        // Default values are used whenever a decoder is not available
        this.default_NumCacheLines = this.saved_default_NumCacheLines;
        this.default_CacheSize = this.saved_default_CacheSize;
        this.default_IsCacheEnabled = this.saved_default_IsCacheEnabled;

        // Each handler here is built from the item's already-parsed attribute data; a flag that is
        // true with no parsed data leaves the handler null.
        this.canBeProtected = memoryTypeNode.canBeProtected;
        if(this.canBeProtected)
        {
            if(memoryTypeNode.memoryProtectionHandler != null)
            {
                this.memoryProtectionHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", 
                                                                                 memoryTypeNode.memoryProtectionHandler,
                                                                                 listOfRegHandlers);
            }
        }
 
        this.hasMemoryAccessIDs = memoryTypeNode.hasMemoryAccessIDs;
        if(this.hasMemoryAccessIDs)
        {
            if(memoryTypeNode.memoryAccessIDHandler != null)
            {
                this.memoryAccessIDHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", 
                                                                               memoryTypeNode.memoryAccessIDHandler, 
                                                                               listOfRegHandlers);
            }
        }
 
        this.canBeSecured = memoryTypeNode.canBeSecured;
        if(this.canBeSecured)
        {
            if(memoryTypeNode.memorySecurityHandler != null)
            {
                this.memorySecurityHandler = new AddressMappedAttributeHandler(this, "Address 0x", "", 
                                                                               memoryTypeNode.memorySecurityHandler, 
                                                                               listOfRegHandlers);
            }
        }
        
        this.memoryLevelIndex = this.calculateMemoryLevelIndex();
        
        return;
    }
    
    public String getName()
    {
        return name;
    }
    public void setName(String value)
    {
		this.name = value;
    }
    
    /**
     * Starts as "External" but every constructor assigns a name, so the initializer only matters
     * until construction ends.
     */
    private String name = "External";

    
    public String getLevelName()
    {
        return levelName;
    }
    public void setLevelName(String value)
    {
    	levelName = value;
    }
    private String levelName = "External";
    
    
    public int getHierarchyDepth()
    {
        return hierarchyDepth;
    }
    public void setHierarchyDepth(int value)
    {
    	hierarchyDepth = value;
    }
    private int hierarchyDepth = 0;
    
    
    public int getMemoryLevelEnableFlags()
    {
        return memoryLevelEnableFlags;
    }
    public void setMemoryLevelEnableFlags(int value)
    {
    	memoryLevelEnableFlags = value;
    }
    private int memoryLevelEnableFlags = 0;

    
    private int id;
    /**
     * Only setPhysicalSize writes this field; no constructor sets it, so it reads 0 until a caller
     * assigns it.
     */
    private int physicalSize;
    
    public int getId()
    {
        return id;
    }
    public void setId(int value)
    {
    	id = value;
    }
    

    public int getPhysicalSize()
    {
        return physicalSize;
    }

    public void setPhysicalSize(int value)
    {
        physicalSize = value;
    }

    
    /**
     * Takes the fixed start address when it is marked fixed or no decoder exists; otherwise it
     * reads the register decoder on every call, so the result can change while the target runs.
     */
    public long getStartAddress()
    {
        return getLongProperty(isStartAddressFixed, fixedStartAddress, decoder_StartAddress);
    }
    private boolean isStartAddressFixed = false;
    private boolean saved_isStartAddressFixed = false;
    private long fixedStartAddress = 0;
    private long saved_fixedStartAddress = 0;
    private RegisterDecoder decoder_StartAddress = null;
    private RegisterDecoder saved_decoder_StartAddress = null;

    /**
     * Held so that initOnConnect can check the target type and connection state; the
     * explicit-values constructor leaves it null.
     */
    private TargetHandler target = null;
    public RegisterList registerHdlrList = null; 

    public long getLengthInMAUs()
    {
        return getLongProperty(isLengthFixed, fixedLength, decoder_Length);
    }
    private boolean isLengthFixed = false;
    private boolean saved_isLengthFixed = false;
    private long fixedLength = 0;
    private long saved_fixedLength = 0;
    private RegisterDecoder decoder_Length = null;
    private RegisterDecoder saved_decoder_Length = null;

    /**
     * Kept for the reconnect path. Only the parsed-item constructor and the copy constructor
     * assign it; the other constructors leave it null.
     */
    public DeviceXMLReader.CacheTagInfo saved_cacheTagInfo = null;

    /**
     * Inclusive end address. Example: start 0x800000 with length 0x40000 gives 0x83FFFF. A length
     * of 0 gives start minus 1, so no address falls inside the range.
     */
    public long getEndAddress()
    {
        return getStartAddress() + getLengthInMAUs() - 1;
    }

    public int getGtiMemHierarchyReadEnableFlags()
    {
        return gtiMemHierarchyReadEnableFlags;
    }
    public void setGtiMemHierarchyReadEnableFlags(int value)
    {
    	gtiMemHierarchyReadEnableFlags = value;
    }
    private int gtiMemHierarchyReadEnableFlags = 0;
    
    
    
    public int getGtiPhysicalMemAccessIdFlags()
    {
        return gtiPhysicalMemAccessIdFlags;
    }
    public void setGtiPhysicalMemAccessIdFlags(int value)
    {
    	gtiPhysicalMemAccessIdFlags = value;
    }
    private int gtiPhysicalMemAccessIdFlags = 0;

    
    public boolean isMemoryTypeDeterminedByAddress()
    {
        return isMemoryTypeDeterminedByAddress;
    }
    public void setIsMemoryTypeDeterminedByAddress(boolean value)
    {
    	isMemoryTypeDeterminedByAddress = value;
    }
    private boolean isMemoryTypeDeterminedByAddress = false;

    
    public EnumMemoryLevelIndex getMemoryLevelIndex()
    {
        return memoryLevelIndex;
    }
    public void setMemoryLevelIndex(EnumMemoryLevelIndex value)
    {
    	memoryLevelIndex = value;
    }
    /**
     * Remains EXTERNAL until a constructor or importDriverParamInfo assigns it.
     */
    private EnumMemoryLevelIndex memoryLevelIndex = EnumMemoryLevelIndex.EXTERNAL;
        

    public boolean getCacheLineBorderMarkerEnabled()
    {
        return cacheLineBorderMarkerEnabled;
    }
    public void setCacheLineBorderMarkerEnabled( boolean value)
    {
    	cacheLineBorderMarkerEnabled = value;
    }

    private boolean cacheLineBorderMarkerEnabled = false;

    
    public boolean isCache()
    {
        return isCache;
    }
    public void setIsCache(boolean value)
    {
    	isCache = value;
    }
    private boolean isCache = false;

    public boolean isVirtualWayConversionEnabled()
    {
        return isVirtualWayConversionEnabled;
    }
    public void setIsVirtualWayConversionEnabled(boolean value)
    {
    	isVirtualWayConversionEnabled = value;
    }
    private boolean isVirtualWayConversionEnabled = false;

    
    public short getMemoryPageNumber()
    {
        return memoryPageNumber;
    }
    public void setMemoryPageNumber(short value)
    {
    	memoryPageNumber = value;
    }
    private short memoryPageNumber = 0;
   
    
    /**
     * Reads the capability set, so a flag added later through addCapabilityFlags or
     * importDriverParamInfo changes the answer.
     */
    public boolean canBeBypassed()
    {
    	return this.capabilityFlags.contains(EnumMemoryCapabilityFlags.CAN_BE_BYPASSED);
    }
    
    
    public boolean isBypassedByDefault()
    {
        return isBypassedByDefault;
    }
    /**
     * There is no setter; it is fixed at construction, or copied from the source in the copy
     * constructor.
     */
    private boolean isBypassedByDefault = false;
    
    
    public EnumSet<EnumMemoryCapabilityFlags> getCapabilityFlags()
    {
        return capabilityFlags;
    }
    /**
     * The clear runs before the copy, so passing this descriptor's own set from getCapabilityFlags
     * leaves it empty.
     */
    public void setCapabilityFlags(EnumSet<EnumMemoryCapabilityFlags> value)
    {
    	capabilityFlags.clear();
    	capabilityFlags.addAll(value);
    }
    public void addCapabilityFlags(EnumSet<EnumMemoryCapabilityFlags> value)
    {
    	capabilityFlags.addAll(value);
    }
    /**
     * getCapabilityFlags returns this live set, so a caller that changes the returned set changes
     * this descriptor.
     */
    private EnumSet<EnumMemoryCapabilityFlags> capabilityFlags = EnumSet.noneOf(EnumMemoryCapabilityFlags.class);
    

    public String getCheckBoxToolTipText()
    {
        return checkBoxToolTipText;
    }
    public void setCheckBoxToolTipText(String value)
    {
    	checkBoxToolTipText = value;
    }
    private String checkBoxToolTipText = "";
    
    
    public String getCheckBoxToolTipText_NoMemoryLevelVisibility()
    {
        return checkBoxToolTipText_NoMemoryLevelVisibility;
    }
    public void setCheckBoxToolTipText_NoMemoryLevelVisibility(String value)
    {
    	checkBoxToolTipText_NoMemoryLevelVisibility = value;
    }
    private String checkBoxToolTipText_NoMemoryLevelVisibility = "";
    
    
    public String getMemoryLevelToolTipText()
    {
        return memoryLevelToolTipText;
    }
    public void setMemoryLevelToolTipText(String value)
    {
    	memoryLevelToolTipText = value;
    }
    private String memoryLevelToolTipText = "";
    
    
    public boolean isProgramMemory()
    {
        return isProgramMemory;
    }
    public void setIsProgramMemory(boolean value)
    {
    	isProgramMemory = value;
    }
    private boolean isProgramMemory = false;
    
    
    public boolean isDataMemory()
    {
        return isDataMemory;
    }
    public void setIsDataMemory(boolean value)
    {
    	isDataMemory = value;
    }
    private boolean isDataMemory = false;
    
    
    public boolean isIOSpace()
    {
        return isIOSpace;
    }
    public void setIsIOSpace(boolean value)
    {
        isIOSpace = value;
    }
    private boolean isIOSpace = false;
    
    
    public boolean isExternalMemory()
    {
        return isExternalMemory;
    }
    public void setIsExternalMemory(boolean value)
    {
    	isExternalMemory = value;
    }
    private boolean isExternalMemory = false;
    
    
    public boolean isSharedMemory()
    {
        return isSharedMemory;
    }
    public void setIsSharedMemory(boolean value)
    {
        isSharedMemory = value;
    }
    private boolean isSharedMemory = false;
    
    
    public boolean isReserved()
    {
        return isReserved;
    }
    public void setIsReserved(boolean value)
    {
    	isReserved = value;
    }
    private boolean isReserved = false;
    
    
    public boolean isROM()
    {
        return isROM;
    }
    public void setIsROM(boolean value)
    {
    	isROM = value;
    }
    private boolean isROM = false;
    
    
    public boolean isPaged()
    {
        return isPaged;
    }
    public void setIsPaged(boolean value)
    {
    	isPaged = value;
    }
    private boolean isPaged = false;
    
    
    public boolean isDefaultPage()
    {
        return isDefaultPage;
    }
    public void setIsDefaultPage(boolean value)
    {
    	isDefaultPage = value;
    }
    private boolean isDefaultPage = false;
    
    
    public int getDataWidth()
    {
        return dataWidth;
    }
    public void setDataWidth(int value)
    {
    	dataWidth = value;
    }
    /**
     * Both XML-based constructors replace this default of 32 with the data width of the memory
     * page.
     */
    private int dataWidth = 32;
    
    
    public String getDefaultDisplayAddressString()
    {
        return defaultDisplayAddressString;
    }
    public void setDefaultDisplayAddressString(String value)
    {
    	defaultDisplayAddressString = value;
    }
    private String defaultDisplayAddressString = "SP";
    
    
    public boolean isVirtualMemorySupported()
    {
        return isVirtualMemorySupported;
    }
    public void setIsVirtualMemorySupported(boolean value)
    {
        isVirtualMemorySupported = value;
    }
    private boolean isVirtualMemorySupported = false;
    
    
    public boolean canBeProtected()
    {
        return canBeProtected;
    }
    public void setCanBeProtected(boolean value)
    {
        canBeProtected = value;
    }
    private boolean canBeProtected = false;
    
    
    public boolean hasMemoryAccessIDs()
    {
        return hasMemoryAccessIDs;
    }
    public void setHasMemoryAccessIDs(boolean value)
    {
        hasMemoryAccessIDs = value;
    }
    private boolean hasMemoryAccessIDs = false;
    
    
    public boolean canBeSecured()
    {
        return canBeSecured;
    }
    public void setCanBeSecured(boolean value)
    {
        canBeSecured = value;
    }
    private boolean canBeSecured = false;
    
    
    public boolean isCacheTagRamDecodingSupported()
    {
        return isCacheTagRamDecodingSupported;
    }
    public void setIsCacheTagRamDecodingSupported(boolean value)
    {
        isCacheTagRamDecodingSupported = value;
    }
    private boolean isCacheTagRamDecodingSupported = false;
    
    
    public int getCacheLineSize()
    {
        return cacheLineSize;
    }
    public void setCacheLineSize(int value)
    {
        cacheLineSize = value;
        // Clearing the cached shift count makes the next call to
        // getNumBitsToRightShiftAdrsToGetSetId recompute it for the new line size.
        numBitsToRightShiftAdrsToGetSetId = 0;
    }
    private int cacheLineSize = 128;
    
    
    /**
     * Lazily computes, and then caches, the position of the lowest set bit of the line size. For
     * example, a line size of 128 gives 7 and 64 gives 6. 0 means "not yet computed".
     */
    public int getNumBitsToRightShiftAdrsToGetSetId()
    {
    	// The count is found by shifting a one bit left until it meets a set bit of the line size.
    	// Because 0 also stands for "not computed", a line size of 1 gives 0 and the loop runs
    	// again on every call, with the same result.
    	if(numBitsToRightShiftAdrsToGetSetId == 0)
    	{
    		int bitTest = 1;
    		
    		while((bitTest & this.cacheLineSize) == 0)
    		{
    			numBitsToRightShiftAdrsToGetSetId++;
    			bitTest <<= 1;
    		}
    	}
    	
        return numBitsToRightShiftAdrsToGetSetId;
    }
    private int numBitsToRightShiftAdrsToGetSetId = 0;
    
    
    public int getMaxNumCacheLines()
    {
        return maxNumCacheLines;
    }
    /**
     * There is no setter; only the constructors assign this value, and both XML constructors
     * default it to 0.
     */
    private int maxNumCacheLines = 0;
    
    
    /**
     * A decoder, when present, wins and is read on every call; its long result is cast to int.
     * Otherwise the stored default is returned, and it stays 0 when neither a decoder nor a
     * NumCacheLines value was configured.
     */
    public int getNumCacheLines()
    {
        int result = this.default_NumCacheLines;
        
        if(decoder_NumCacheLines != null)
        {
            result = (int)decoder_NumCacheLines.decode();
        }
        
        return result;
    }
    public RegisterDecoder getDecoder_NumCacheLines()
    {
        return decoder_NumCacheLines;
    }
    private RegisterDecoder decoder_NumCacheLines = null;
    private RegisterDecoder saved_decoder_NumCacheLines = null;

    public int getDefault_NumCacheLines()
    {
        return default_NumCacheLines;
    }
    private int default_NumCacheLines = 0;
    private int saved_default_NumCacheLines = 0;

    
    /**
     * Same rule as getNumCacheLines: the decoder result when one exists, otherwise the int default
     * widened to long.
     */
    public long getCacheSizeInMAUs()
    {
        long result = this.default_CacheSize;
        
        if(decoder_CacheSize != null)
        {
            result = decoder_CacheSize.decode();
        }
        
        return result;
    }
    public RegisterDecoder getDecoder_CacheSize()
    {
        return decoder_CacheSize;
    }

    private RegisterDecoder decoder_CacheSize = null;
    private RegisterDecoder saved_decoder_CacheSize = null;
    public int getDefault_CacheSize()
    {
        return default_CacheSize;
    }
    
    private int default_CacheSize = 0;
    private int saved_default_CacheSize = 0;

    
    /**
     * The decoder's boolean value when one exists, otherwise the default, which is false unless
     * the description set it.
     */
    public boolean isCacheEnabled()
    {
        boolean result = this.default_IsCacheEnabled;
        
        if(decoder_IsCacheEnabled != null)
        {
            result = decoder_IsCacheEnabled.decode_Boolean();
        }
        
        return result;
    }
    public RegisterDecoder getDecoder_IsCacheEnabled()
    {
        return decoder_IsCacheEnabled;
    }
    private RegisterDecoder decoder_IsCacheEnabled = null;
    private RegisterDecoder saved_decoder_IsCacheEnabled = null;
    public boolean getDefault_IsCacheEnabled()
    {
        return default_IsCacheEnabled;
    }
    
    private boolean default_IsCacheEnabled = false;
    private boolean saved_default_IsCacheEnabled = false;    


    
    /**
     * Null whenever cache-tag RAM decoding was found to be unsupported, because every failure path
     * clears this field.
     */
    public ICacheTagRamHandler2 getCacheTagRamHandler()
    {
        return cacheTagRamHandler;
    }

    public void setCacheTagRamHandler(ICacheTagRamHandler2 value)
    {
        this.cacheTagRamHandler = value;
    }
    private ICacheTagRamHandler2 cacheTagRamHandler = null;
    
    
    /**
     * Each handler is set only when its matching flag is true and attribute data was found;
     * otherwise it stays null.
     */
    private AddressMappedAttributeHandler memoryProtectionHandler;
    private AddressMappedAttributeHandler memoryAccessIDHandler;
    private AddressMappedAttributeHandler memorySecurityHandler;
        
    public AddressMappedAttributeHandler getMemoryProtectionHandler()
    {
    	return memoryProtectionHandler;
    }
    public void setMemoryProtectionHandler(AddressMappedAttributeHandler value)
    {
    	memoryProtectionHandler = value;
    }

    public AddressMappedAttributeHandler getMemoryAccessIDHandler()
    {
    	return memoryAccessIDHandler;
    }
    public void setMemoryAccessIDHandler(AddressMappedAttributeHandler value)
    {
    	memoryAccessIDHandler = value;
    }

    public AddressMappedAttributeHandler getMemorySecurityHandler()
    {
    	return memorySecurityHandler;
    }
    public void setMemorySecurityHandler(AddressMappedAttributeHandler value)
    {
    	memorySecurityHandler = value;
    }

    /**
     * Returns the live list, so callers add associated memory types through it directly.
     */
    public ArrayList<MemoryTypeDescriptor> getListOfAssociatedMemTypes()
    {
        return listOfAssociatedMemTypes;
    }
    private ArrayList<MemoryTypeDescriptor> listOfAssociatedMemTypes = null;

    
    /**
     * TODO: This should be moved to a utility class.
     */
    private RegisterDecoder getRegDecoder(DeviceXMLReader.RegDecoderInfo decoderInfo, RegisterList listOfRegHandlers)
    {
        // Finds the register by name in the given list and asks it for the named decoder. When the
        // register is missing the result is null, which callers treat as "use the default value".
        RegisterDecoder result = null;
        
        String regName = decoderInfo.regName;
        RegisterHandler regHandler = listOfRegHandlers.getRegisterHandler(regName);
        
        if(regHandler != null)
        {
            String decoderName = decoderInfo.decoderName;

            result = regHandler.getDecoder(decoderName);
        }
        
        return result;
    }
    
    
    /**
     * Copies the physical-access support flag into the virtual-memory flag. When that support
     * exists, the ID flags come from the MMU-bypass bit, or 0 when no such bit is defined; without
     * support the ID flags are left as they were.
     */
    public void setMmuBypassGtiInfo(MemLevelInfoHdlr memLevelInfoHdlr)
    {
        this.setIsVirtualMemorySupported(memLevelInfoHdlr.isPhysicalMemoryAccessSupported());
        if(memLevelInfoHdlr.isPhysicalMemoryAccessSupported())
        {
            MemLevelInfoBit bit = memLevelInfoHdlr.getMemLevelInfoBitForMmuBypass();
            
            if(bit != null)
            {
                this.setGtiPhysicalMemAccessIdFlags(bit.getMemAccessIdParamBits());
            }
            else
            {
                this.setGtiPhysicalMemAccessIdFlags(0);
            }
        }
    }
    
    
    /**
     * Replaces the list contents with the view names for this memory type: one entry always, plus
     * two more when virtual memory is supported. It returns the first entry, "CPU View", as the
     * default choice.
     */
    public String InitListOfVirtualMemoryViewStrings(ArrayList<String> listOfStrings)
    {
        if(listOfStrings != null)
        {
            listOfStrings.clear();
            listOfStrings.add("CPU View");
            if(this.isVirtualMemorySupported())
            {
            	listOfStrings.add("Physical Memory View");
            	listOfStrings.add("CPU Memory View - Ignore Memory AdrsMap");
            }
        }
        
        return listOfStrings.get(0);
    }

    

    /**
     * Gets the cache line-aligned start address of the line that contains the specified address.
     */
    public long getStartAddressOfLineContainingAdrs(long adrs)
    {
    	// The mask clears the low bits, which works when the line size is a power of two. Example:
    	// line size 128 gives a mask of ~0x7F, so 0x1234 maps to 0x1200.
    	long mask = ~(this.getCacheLineSize() - 1L);
        
        return adrs & mask;
    }
    
    
    /**
     * Gets the last address of the cache line that contains the specified address.
     */
    public long getEndAddressOfLineContainingAdrs(long adrs)
    {
    	long lineSize = this.getCacheLineSize();
    	long mask = ~(lineSize - 1L);
        
        // Example: line size 128 and address 0x1234 give 0x1200 + 127 = 0x127F.
        return (adrs & mask) + (lineSize - 1L);
    }    			
    			
    			
    public boolean isAdrsInThisMemoryType(long adrs)
    {
        boolean result = false;
        
        // The range check is inclusive at both ends and reads start and end again, so
        // decoder-backed ranges reflect the current register values.
        if((adrs >= this.getStartAddress()) && (adrs <= this.getEndAddress()))
        {
            result = true;
        }
        
        // Verbose logging is limited to addresses inside the configured trace window, which keeps
        // per-address checks from flooding the log.
        if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE))
        {
            if((MemoryServerTrace.verboseTraceMinAdrs <= adrs) && (MemoryServerTrace.verboseTraceMaxAdrs >= adrs))
            {
                MemoryServerTrace.logVerbose("Memory Type: " + this.getName()
                                   + ", start adrs = 0x" + Long.toHexString(this.getStartAddress())
                                   + ", end adrs = 0x" + Long.toHexString(this.getEndAddress())
                                   + ", isCache = " + Boolean.toString(this.isCache)
                                   + ", Is " + Long.toHexString(adrs) + " in this memory = " 
                                   + result, 
                                   "MemoryTypeDescriptor.IsAdrsInThisMemoryType", null);
            }
        }

        return result;
    }
    
    
    /**
     * The fixed value wins when isFixed is true or the decoder is null; otherwise any nonzero
     * decoded value means true and zero means false.
     */
    public boolean getBoolProperty(boolean isFixed, boolean fixedValue, RegisterDecoder decoder)
    {
        boolean result = fixedValue;
        long decoderResult = 0;
        
        if(!isFixed && (decoder != null))
        {
            decoderResult = decoder.decode();
            if(decoderResult != 0)
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        
        return result;
    }
    
    
    /**
     * Same precedence as getBoolProperty, returning the raw decoded value. getStartAddress and
     * getLengthInMAUs both go through this method.
     */
    public long getLongProperty(boolean isFixed, long fixedValue, RegisterDecoder decoder)
    {
        long result = fixedValue;
        
        if(!isFixed && (decoder != null))
        {
            result = decoder.decode();
        }
        
        return result;
    }
    
    
    /**
     * The external flag wins over everything, even over reserved. A non-external reserved type
     * becomes INACCESSIBLE unless its depth is 1 to 4, in which case the depth mapping replaces
     * it; any other depth keeps INACCESSIBLE, or EXTERNAL when not reserved.
     */
    public EnumMemoryLevelIndex calculateMemoryLevelIndex()
    {
        EnumMemoryLevelIndex result = EnumMemoryLevelIndex.EXTERNAL;
         
        if(this.isReserved)
        {
            result = EnumMemoryLevelIndex.INACCESSIBLE;
        }
        
        if(isExternalMemory)
        {
            result = EnumMemoryLevelIndex.EXTERNAL;
        }
        else switch(this.getHierarchyDepth())
        {
            case 1:
        	    // Depth 1 splits into L1 when it holds both program and data, L1P when the level
        	    // name is "L1P" in any letter case or it holds program only, and L1D otherwise.
        	    // Example: data only with level name "L1D" gives L1D.
        	    if(this.isProgramMemory && this.isDataMemory)
        	    {
        		    result = EnumMemoryLevelIndex.L1;
        	    }
        	    else if(levelName.toUpperCase().equals("L1P") || this.isProgramMemory)
        		{
        		    result = EnumMemoryLevelIndex.L1P;
        		}
        		else
        		{
        		    result = EnumMemoryLevelIndex.L1D;
        		}
        		break;
            case 2:
                result = EnumMemoryLevelIndex.L2;
                // Example: depth 2 with the shared flag set gives L2_SHARED, without it L2; depth
                // 3 follows the same rule with L3.
                if(this.isSharedMemory())
                {
                	result = EnumMemoryLevelIndex.L2_SHARED;
                }
                break;
            case 3:
                result = EnumMemoryLevelIndex.L3;
                if(this.isSharedMemory)
                {
                    result = EnumMemoryLevelIndex.L3_SHARED;
                }
                break;
            case 4:
                result = EnumMemoryLevelIndex.PHYSICAL;
                break;
        }
        
        return result;
    }
    

    /**
     * Compares only depth and the cache, program, data, external and shared flags; the id, name,
     * level name and addresses are ignored, so two separately configured ranges can count as the
     * same type.
     */
    public boolean isSameMemoryTypeAs(MemoryTypeDescriptor otherMemType)
    {
        boolean result = false;
        
        if((otherMemType != null) &&
           (otherMemType.getHierarchyDepth() == this.hierarchyDepth) &&
           (otherMemType.isCache() == this.isCache) &&
           (otherMemType.isProgramMemory() == this.isProgramMemory) &&
           (otherMemType.isDataMemory() == this.isDataMemory) &&
           (otherMemType.isExternalMemory() == this.isExternalMemory) &&
           (otherMemType.isSharedMemory() == this.isSharedMemory))
        {
            result = true;
        }
        
        return result;
    }
    

    /**
     * Overwrites this descriptor's line size, GTI flags, level index, shared flag and capability
     * flags with the other descriptor's values. The level index is taken as given rather than
     * recomputed, so it can disagree with this descriptor's own depth and external flag.
     */
    public void importDriverParamInfo(MemoryTypeDescriptor otherMemType)
    {
        if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
        {
            MemoryServerTrace.logInfo("Updating memType info (" + this.name + ") with driver info (" + otherMemType.name + "): memType.memoryLevelIndex was "
                            + this.memoryLevelIndex + "->" + otherMemType.memoryLevelIndex
                            + ", cacheLineSize was " + this.cacheLineSize + "->" + otherMemType.cacheLineSize
                            + ", gti mem_access_id param was " + this.getGtiMemHierarchyReadEnableFlags()
                            + "->" + otherMemType.getGtiMemHierarchyReadEnableFlags()
                            + ", capabilityFlags were " + this.getCapabilityFlags()
                            + "->" + otherMemType.getCapabilityFlags(), 
                            "MemoryTypeDescriptor.importDriverParamInfo", null);
        }
        
        // A line size of 0 or less from the driver leaves the current size.
        if(otherMemType.getCacheLineSize() > 0)
        {
            this.setCacheLineSize(otherMemType.getCacheLineSize());
        }
        this.gtiPhysicalMemAccessIdFlags = otherMemType.getGtiPhysicalMemAccessIdFlags();
        this.gtiMemHierarchyReadEnableFlags = otherMemType.getGtiMemHierarchyReadEnableFlags();
        this.memoryLevelIndex = otherMemType.getMemoryLevelIndex();
        this.isSharedMemory = otherMemType.isSharedMemory;
        this.capabilityFlags.clear();
        // The clone gives this descriptor its own set, so later changes to the other descriptor's
        // flags do not reach this one.
        this.capabilityFlags = otherMemType.getCapabilityFlags().clone();
        
        return;
    }
    
    
    @Override
    public String toString()
    {
        // BackColorIndex and memLevelIndex both print from the level index, the first as its
        // number and the second as its name.
        String result = "MemType: " + this.getName() + "(LevelName = " + this.getLevelName() + "):" 
                        + " BackColorIndex=" 
                        + Integer.toString(this.getMemoryLevelIndex().getIndex())
                        + ", GTI Flags=0x" + Long.toHexString(this.getGtiMemHierarchyReadEnableFlags())
                        + ", memLevelEnableFlags = " + Integer.toHexString(this.getMemoryLevelEnableFlags())
                        + ", memLevelIndex = " + this.getMemoryLevelIndex()
                        + ", IsCache=" + Boolean.toString(this.isCache())
                        + ", IsCacheTagRamSupported=" + Boolean.toString(this.isCacheTagRamDecodingSupported())
                        + ", CanBeBypassed=" + Boolean.toString(this.canBeBypassed())
                        + ", IsExternal=" + Boolean.toString(this.isExternalMemory())
                        + ", IsData=" + Boolean.toString(this.isDataMemory()) 
                        + ", IsProgram=" + Boolean.toString(this.isProgramMemory())
                        + ", IsPaged=" + Boolean.toString(this.isPaged());
        
        return result;
    }
    
    /**
     * Orders by hierarchy depth ascending, then caches before non-caches at the same depth, then
     * by id. Example: at depth 1, a cache with id 5 sorts before a non-cache with id 2. 0 is
     * returned only for equal depth, equal cache flag and equal id.
     */
    @Override
    public int compareTo(MemoryTypeDescriptor memType)
    {
        int retval = 0;
        
        if(this.getHierarchyDepth() > memType.getHierarchyDepth())
        {
            retval = 1;
        }
        else if(this.getHierarchyDepth() < memType.getHierarchyDepth())
        {
            retval = -1;
            
        }
        else if(this.isCache() && !memType.isCache())
        {
            retval = -1;
        }
        else if(!this.isCache() && memType.isCache())
        {
            retval = 1;
        }
        else if(id > memType.getId())
        {
            retval = 1;
        }
        else if(id < memType.getId())
        {
            retval = -1;
        }
        
        return retval;
    }
    
    
    
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
    
    /**
     * Volatile so that isDisposed, which is not synchronized, sees a value written by dispose on
     * another thread.
     */
    private volatile boolean disposed = false;
    /**
     * Disposes the cache-tag handler only when it is not already disposed, then drops the
     * reference. An exception during that step is ignored, and the descriptor is marked disposed
     * in every case.
     */
    @Override
    public synchronized void dispose()
    {
        if(!disposed)
        {
            try
            {
                if((this.cacheTagRamHandler != null) && !this.cacheTagRamHandler.isDisposed())
                {
                    this.cacheTagRamHandler.dispose();
                }
                this.cacheTagRamHandler = null;
            }
            catch(Exception e)
            {
                
            }
        }
        this.disposed = true;
        
        return;
    }
    
    
    /**
     * Runs only for a cache on a connected emulator that has a target and register list. A handler
     * passed in is used only when none is held; the result is then checked for a readable tag RAM
     * and dropped if it is unreadable or if any step throws.
     */
    public synchronized void initOnConnect(ICacheTagRamHandler2 ctrHdlr)
    {
        if(this.isCache && (this.target != null) && (this.registerHdlrList != null) &&
           ( this.target.getInfo().getTargetTypeId() == EnumTargetType.EMULATOR) && !(target.isDisconnected())
         )
        {
            try
            {
                if(this.cacheTagRamHandler == null)
                {
                    this.setCacheTagRamHandler(ctrHdlr);
                }

                if(this.cacheTagRamHandler != null)
                {
                	if(this.cacheTagRamHandler.isCacheTagRamReadable())
                    {
                        this.isCacheTagRamDecodingSupported = true;
                    }
                    else
                    {
                        this.isCacheTagRamDecodingSupported = false;
                        this.cacheTagRamHandler = null;
                    }
                }
                else
                {
                    this.isCacheTagRamDecodingSupported = false;
                    this.cacheTagRamHandler = null;
                }
            }
            catch(Exception e)
            {
                this.isCacheTagRamDecodingSupported = false;
                this.cacheTagRamHandler = null;
            }
            // Restores the cache decoders and defaults from the saved_* copies taken at
            // construction, so values cleared while disconnected come back on reconnect.
            this.decoder_NumCacheLines = this.saved_decoder_NumCacheLines;
            this.default_NumCacheLines = this.saved_default_NumCacheLines;
            this.decoder_CacheSize = this.saved_decoder_CacheSize;
            this.default_CacheSize = this.saved_default_CacheSize;
            this.decoder_IsCacheEnabled = this.saved_decoder_IsCacheEnabled;
            this.default_IsCacheEnabled = this.saved_default_IsCacheEnabled;
        }
        
        return;
    }
}
