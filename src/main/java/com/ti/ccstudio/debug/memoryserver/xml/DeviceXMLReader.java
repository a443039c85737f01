/*
 * Turns one MemoryType element of the device XML into a MemoryTypeItem, one XmlHelper lookup per
 * value, each with its own default. Slash paths reach into the Cache and
 * MappedMemory/PhysicalAddresses children. readRegDecoderInfo reads a register and decoder pair
 * from a path prefix, readCacheTagInfo reads the first Cache element, and attribute picks a named
 * AddressMappedAttribute element. Some lookups depend on an earlier one, so readMemoryType's order
 * matters.
 */
package com.ti.ccstudio.debug.memoryserver.xml;

/**
 * Reads a MemoryType node of the device XML into a MemoryTypeItem. A number that the node does
 * not give is -1 and a text that it does not give is "", which MemoryTypeDescriptor takes as
 * "keep the default"; flags default as in MemoryTypeDescriptor's XML constructor.
 */
public class DeviceXMLReader
{
    /** The register and decoder that give a value, "" when the XML names none. */
    public static class RegDecoderInfo
    {
        /**
         * Empty strings rather than null when the XML does not name a register or decoder.
         */
        public String regName = "";
        public String decoderName = "";
    }

    /** The Cache node's description of a cache's tag RAM. */
    public static class CacheTagInfo
    {
        /**
         * One way and all flags false unless the Cache element says otherwise.
         */
        public int numWaysInCache = 1;
        public boolean isLruSupported;
        public boolean isVictimSupported;
        public boolean isPhysicallyTagged;
        public boolean isCacheDirtyBitAccessible;
        public boolean isCacheSharedBitAccessible;
        public boolean isCacheExclusiveBitAccessible;
        public boolean isCacheModifiedBitAccessible;
        public boolean isCacheSecureBitAccessible;
        public boolean isCacheTableBaseBitAccessible;
        public String decoderName = "";
    }

    /**
     * Plain data with public fields; values read from Cache paths default to 0 or false when the
     * node lacks them.
     */
    public static class MemoryTypeItem
    {
        public String name;
        public String levelName;
        public int hierarchyDepth;
        public int gtiMemHierarchyReadEnableFlags;
        public String isMemoryTypeDeterminedByAddress;
        public int memoryLevelEnableFlags;
        public boolean isCache;
        public boolean canBeBypassed;
        public boolean isBypassedByDefault;
        public boolean isSimulatorSupportsConsistencyChecking;
        public boolean isProgramMemory;
        public boolean isDataMemory;
        public boolean isIOSpace;
        public boolean isExternalMemory;
        public boolean isSharedMemory;
        public boolean isReserved;
        public boolean isROM;
        public boolean isPaged;
        public boolean isVirtualWayConversionEnabled;
        public int cacheLineSize;
        public boolean isDefaultPage;
        public String defaultDisplayAddressString;
        public boolean isCacheTagRamDecodingSupported;
        public int maxNumCacheLines;
        public RegDecoderInfo decoder_NumCacheLines;
        public int default_NumCacheLines;
        public RegDecoderInfo decoder_CacheSize;
        public int default_CacheSize;
        public RegDecoderInfo decoder_IsCacheEnabled;
        public boolean default_IsCacheEnabled;
        public boolean isStartAddressFixed;
        public long fixedStartAddress;
        public RegDecoderInfo decoder_StartAddress;
        public boolean isLengthFixed;
        public long fixedLength;
        public RegDecoderInfo decoder_Length;
        public CacheTagInfo cacheTagInfo;
        public boolean canBeProtected;
        public XmlElement memoryProtectionHandler;
        public boolean hasMemoryAccessIDs;
        public XmlElement memoryAccessIDHandler;
        public boolean canBeSecured;
        public XmlElement memorySecurityHandler;
    }

    private final XmlHelper xml = new XmlHelper();

    public MemoryTypeItem readMemoryType(XmlElement node)
    {
        MemoryTypeItem item = new MemoryTypeItem();
        item.name = xml.getString(node, "Name", "", 0);
        // With no MemoryLevelName the level is "External".
        item.levelName = xml.getString(node, "MemoryLevelName", "External", 0);
        item.hierarchyDepth = xml.getInt(node, "HierarchyDepth", -1, 0);
        item.gtiMemHierarchyReadEnableFlags = xml.getInt(node, "GTIMemHierarchyReadEnableFlags", -1, 0);
        item.isMemoryTypeDeterminedByAddress = xml.getString(node, "IsMemoryTypeDeterminedByAddress", "", 0);
        // Defaults to the read-enable flags read just above, so it must come after that lookup:
        // with only GTIMemHierarchyReadEnableFlags set to 5, both fields are 5; with neither
        // given, both are -1.
        item.memoryLevelEnableFlags = xml.getInt(node, "MemLevelBitFlag", item.gtiMemHierarchyReadEnableFlags, 0);
        item.isCache = xml.getBoolean(node, "IsCache", false, 0);
        item.canBeBypassed = xml.getBoolean(node, "CanBeBypassed", false, 0);
        item.isBypassedByDefault = xml.getBoolean(node, "IsBypassedByDefault", false, 0);
        item.isSimulatorSupportsConsistencyChecking = xml.getBoolean(node, "SimulatorSupportsConsistencyChecking", false, 0);
        // IsProgram, IsData, IsIOSpace and IsExternal default to true; every other flag read here
        // defaults to false.
        item.isProgramMemory = xml.getBoolean(node, "IsProgram", true, 0);
        item.isDataMemory = xml.getBoolean(node, "IsData", true, 0);
        item.isIOSpace = xml.getBoolean(node, "IsIOSpace", true, 0);
        item.isExternalMemory = xml.getBoolean(node, "IsExternal", true, 0);
        item.isSharedMemory = xml.getBoolean(node, "IsShared", false, 0);
        item.isReserved = xml.getBoolean(node, "IsReserved", false, 0);
        item.isROM = xml.getBoolean(node, "IsROM", false, 0);
        item.isPaged = xml.getBoolean(node, "IsPaged", false, 0);
        item.isVirtualWayConversionEnabled = xml.getBoolean(node, "IsVirtualWayConversionEnabled", false, 0);
        item.cacheLineSize = xml.getInt(node, "Linesize", -1, 0);
        item.isDefaultPage = xml.getBoolean(node, "IsDefaultPage", false, 0);
        // With no DefaultDisplayAddressString the display address is "SP".
        item.defaultDisplayAddressString = xml.getString(node, "DefaultDisplayAddressString", "SP", 0);
        item.isCacheTagRamDecodingSupported = xml.getBoolean(node, "Cache/IsCacheTagRamDecodingSupported", false, 0);
        item.maxNumCacheLines = xml.getInt(node, "Cache/MaxNumCacheLines", 0, 0);
        // The trailing slash makes the prefix: this reads Cache/NumCacheLines/RegisterName and
        // Cache/NumCacheLines/DecoderName, while the next line reads the same node without the
        // slash as the default count.
        item.decoder_NumCacheLines = readRegDecoderInfo(node, "Cache/NumCacheLines/");
        item.default_NumCacheLines = xml.getInt(node, "Cache/NumCacheLines", 0, 0);
        item.decoder_CacheSize = readRegDecoderInfo(node, "Cache/CacheSize/");
        item.default_CacheSize = xml.getInt(node, "Cache/CacheSize", 0, 0);
        item.decoder_IsCacheEnabled = readRegDecoderInfo(node, "Cache/IsCacheEnabled/");
        item.default_IsCacheEnabled = xml.getBoolean(node, "Cache/IsCacheEnabled", false, 0);
        // IsFixed, FixedValue, RegisterName and DecoderName are all read under this one prefix.
        String startAddress = "MappedMemory/PhysicalAddresses/StartAddress/";
        item.isStartAddressFixed = xml.getBoolean(node, startAddress + "IsFixed", false, 0);
        item.fixedStartAddress = xml.getLong(node, startAddress + "FixedValue", 0L, 0);
        item.decoder_StartAddress = readRegDecoderInfo(node, startAddress);
        String length = "MappedMemory/PhysicalAddresses/Length/";
        item.isLengthFixed = xml.getBoolean(node, length + "IsFixed", false, 0);
        item.fixedLength = xml.getLong(node, length + "FixedValue", 0L, 0);
        item.decoder_Length = readRegDecoderInfo(node, length);
        // moveToFirst gives null when there is no Cache child, and readCacheTagInfo then returns
        // null, so cacheTagInfo can be null.
        item.cacheTagInfo = readCacheTagInfo(node.select("Cache", true).moveToFirst());
        item.canBeProtected = xml.getBoolean(node, "CanBeProtected", false, 0);
        // Each of the three handler fields is the matching attribute element, or null when
        // MappedMemory has none with that name.
        item.memoryProtectionHandler = attribute(node, "MemoryProtection");
        item.hasMemoryAccessIDs = xml.getBoolean(node, "HasMemoryAccessIDs", false, 0);
        item.memoryAccessIDHandler = attribute(node, "MemoryAccessIDs");
        item.canBeSecured = xml.getBoolean(node, "CanBeSecured", false, 0);
        item.memorySecurityHandler = attribute(node, "MemorySecurity");
        return item;
    }

    private RegDecoderInfo readRegDecoderInfo(XmlElement node, String path)
    {
        RegDecoderInfo info = new RegDecoderInfo();
        info.regName = xml.getString(node, path + "RegisterName", "", 0);
        info.decoderName = xml.getString(node, path + "DecoderName", "", 0);
        return info;
    }

    /** @return null when the memory type has no Cache node */
    private CacheTagInfo readCacheTagInfo(XmlElement cacheNode)
    {
        // Callers must expect null here rather than a CacheTagInfo with defaults.
        if (cacheNode == null)
            return null;
        CacheTagInfo info = new CacheTagInfo();
        info.numWaysInCache = xml.getInt(cacheNode, "NumWaysInCache", 1, 0);
        info.isLruSupported = xml.getBoolean(cacheNode, "IsLruSupported", false, 0);
        info.isVictimSupported = xml.getBoolean(cacheNode, "isVictimSupported", false, 0);
        info.isPhysicallyTagged = xml.getBoolean(cacheNode, "isPhysicallyTagged", false, 0);
        info.isCacheDirtyBitAccessible = xml.getBoolean(cacheNode, "IsCacheDirtyBitAccessible", false, 0);
        info.isCacheSharedBitAccessible = xml.getBoolean(cacheNode, "IsCacheSharedBitAccessible", false, 0);
        info.isCacheExclusiveBitAccessible = xml.getBoolean(cacheNode, "IsCacheExclusiveBitAccessible", false, 0);
        info.isCacheModifiedBitAccessible = xml.getBoolean(cacheNode, "IsCacheModifiedBitAccessible", false, 0);
        info.isCacheSecureBitAccessible = xml.getBoolean(cacheNode, "IsCacheSecureBitAccessible", false, 0);
        info.isCacheTableBaseBitAccessible = xml.getBoolean(cacheNode, "IsCacheTableBaseBitAccessible", false, 0);
        // Empty string when the Cache element names no decoder.
        info.decoderName = xml.getString(cacheNode, "DecoderName", "", 0);
        return info;
    }

    private XmlElement attribute(XmlElement node, String name)
    {
        // The predicate matches the name attribute exactly; the first match in document order is
        // returned, or null.
        return node.select("MappedMemory/AddressMappedAttribute[@name='" + name + "']", true).moveToFirst();
    }
}
