/*
 * Reads a cache's tag RAM from a debug target and answers questions about which addresses the
 * cache holds and in what state. Each constructor asks the target's DSP task for a reader,
 * preferring the C7X reader (IC71CacheTagRamReader) over the C6X one (ICacheTagRamReader). Each
 * also picks the cache level from the memory type and loads capability flags, either from the
 * memory type's XML node or from a DeviceXMLReader.CacheTagInfo. It then preallocates one
 * CacheLineDescriptor per possible line and one empty way list per set. Each getCacheTagInfo call
 * clears the sets, copies the raw lines into the descriptors, and files every line into its set's
 * way list, optionally remapping way numbers. The address queries map an address to a set, scan
 * that set's lines, and fall back to a linear scan over every line read.
 */
package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLevel;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheTagRamType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.ICacheTagRamHandler2;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.UInt63;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;
import com.ti.debug.engine.IC71CacheTagRamReader;
import com.ti.debug.engine.ICacheTagRamData;
import com.ti.debug.engine.ICacheTagRamDatas;
import com.ti.debug.engine.ICacheTagRamReader;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Object which reads and parses cache tag RAM.  This is used for L1P and L1D
 * and also any L2 caches.
 */
public class CacheTagRamHandler implements ICacheTagRamHandler2, IDisposable
{
    // ***********************************************************************
    // Constructors / destructor.
    // ***********************************************************************

    // constructor reading the cache info from the memory type XML node
    public CacheTagRamHandler(
        TargetHandler targetHdlr, 
        MemoryTypeDescriptor memType,
        XmlElement memoryTypeNode, 
        ArrayList<RegisterDecoder> listOfDecoders
        )
    {
        // Stays empty unless LRU is supported and the Cache node supplies a DecoderName, in which
        // case the decoder search below runs.
        String decoderName = "";
        XmlHelper xmlHelper = new XmlHelper();
        // Only the first Cache child of the memory type node is used; when there is none, every
        // capability flag keeps the defaults assigned further down.
        MyXPathNodeIterator nodeIterator = memoryTypeNode.select("Cache", true);
        XmlElement cacheInfoNode = nodeIterator.moveToFirst();
        MyXPathNodeIterator cacheInfoNodeIterator = null;
        // Without a Cache node the child iterator stays null, and the whole flag-reading block is
        // skipped.
        if(cacheInfoNode != null)
        {
            cacheInfoNodeIterator = cacheInfoNode.getIteratorForChildNodes();
        }
        
        // Both fields must be set before logCtrInfo runs, because it reads the memory type's name
        // for its messages.
        memTypeObj = memType;
        target = targetHdlr;

        try
        {
            // A reader is requested only from a connected target that has a DSP task; otherwise
            // both reader fields stay null and cacheTagRamType keeps its NONE initializer.
            if (targetHdlr != null
                && targetHdlr.getDspTask() != null
                && !targetHdlr.isDisconnected())
            {
                // The C7X reader is tested first, so a target that offers both gets only the C7X
                // reader and the C6X field stays null; getCacheTagInfo relies on that to pick one
                // branch.
                if (targetHdlr.getDspTask().capableC71CacheTagRamReader())
                {
                    cacheTagRamReader2 =
                        targetHdlr.getDspTask()
                            .getC71CacheTagRamReader();
                    cacheTagRamType = EnumCacheTagRamType.C7X;
                }
                else if (targetHdlr.getDspTask().capableCacheTagRamReader())
                {
                    cacheTagRamReader =
                        targetHdlr.getDspTask().getCacheTagRamReader();
                    cacheTagRamType = EnumCacheTagRamType.C6X;
                }

                // logging
                logCtrInfo(targetHdlr);
            }
        }
        catch (Exception exc)
        {
            // Failures while querying or fetching a reader are logged and swallowed, so
            // construction goes on with whatever reader field was set before the exception.
            if (MemoryServerTrace
                .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
            {
                ITargetDeviceInfo targetInfo = null;
                if (targetHdlr != null)
                    targetInfo = targetHdlr.getInfo();
                MemoryServerTrace
                    .logException(
                        "Exception calling DspTask.GetCacheTagRamReader",
                        "CacheTagRamHandler xml constructor",
                        exc,
                        targetInfo);
            }
        }

        // One blank descriptor per possible line; the copy routines index this list by raw line
        // number, so it must be sized to the maximum line count.
        listCacheLineDescriptors = new ArrayList<CacheLineDescriptor>();
        for (int index = 0; index < memTypeObj.getMaxNumCacheLines(); index++)
        {
            listCacheLineDescriptors.add(new CacheLineDescriptor());
        }

        // initialize EnumCacheLevel Enum
        if(memTypeObj.getHierarchyDepth() == 1)
        {
            // Hierarchy depth 1 is a level-one cache, split into data or program by the
            // data-memory flag; any other depth is treated as L2. The level's integer is what the
            // reader's read call receives.
            if(memTypeObj.isDataMemory())
            {
                enumCacheLevel = EnumCacheLevel.L1D_CACHE;
            }
            else
            {
                enumCacheLevel = EnumCacheLevel.L1P_CACHE;
            }
        }
        else
        {
            enumCacheLevel = EnumCacheLevel.L2_CACHE;
        }
        
        // Defaults describe a direct-mapped cache with no optional bits; they hold whenever the
        // XML omits the Cache node or a particular child.
        isCacheDirtyBitAccessible = false;
        numWaysInCache = 1;
        isLruSupported = false;
        isVictimSupported = false;
        isPhysicallyTagged = false;
        isCacheSharedBitAccessible = false;
        isCacheExclusiveBitAccessible = false;
        isCacheModifiedBitAccessible = false;
        isCacheSecureBitAccessible = false;
        isCacheTableBaseBitAccessible = false;
        
        if(cacheInfoNodeIterator != null)
        {
            // Each child element is optional and, when found, overrides one default; the names are
            // looked up exactly as written here, including the lowercase initial on the victim and
            // physically-tagged entries.
            XmlElement element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheDirtyBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheDirtyBitAccessible = element.getValueAsBoolean();
            }

            element = cacheInfoNodeIterator.findFirstNodeWithName("NumWaysInCache", false, true);
            if(element != null)
            {
                // The way count divides the maximum line count in getMaxNumSetsInCache, so it
                // decides how many set lists are built; a value of 0 produces no sets at all.
                this.numWaysInCache = element.getValueAsInt();
            }

            element = cacheInfoNodeIterator.findFirstNodeWithName("IsLruSupported", false, true);
            if(element != null)
            {
                this.isLruSupported = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("isVictimSupported", false, true);
            if(element != null)
            {
                this.isVictimSupported = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("isPhysicallyTagged", false, true);
            if(element != null)
            {
                this.isPhysicallyTagged = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheSharedBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheSharedBitAccessible = element.getValueAsBoolean();
            }

            element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheExclusiveBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheExclusiveBitAccessible = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheModifiedBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheModifiedBitAccessible = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheSecureBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheSecureBitAccessible = element.getValueAsBoolean();
            }
            
            element = cacheInfoNodeIterator.findFirstNodeWithName("IsCacheTableBaseBitAccessible", false, true);
            if(element != null)
            {
                this.isCacheTableBaseBitAccessible = element.getValueAsBoolean();
            }
        }
        
        if(isLruSupported)
        {
            // The decoder name is read only for LRU-capable caches; an empty result skips the
            // lookup and leaves lruBitToWayDecoder null.
            decoderName = xmlHelper.getString(cacheInfoNode, "DecoderName", "", 1);
            if(decoderName.length() > 0)
            {
                // The first decoder whose name matches exactly is taken; with no match the field
                // stays null, which turns off LRU propagation in copyTagRamData.
                for(RegisterDecoder decoder : listOfDecoders)
                {
                    if(decoder.getName().equals(decoderName))
                    {
                        lruBitToWayDecoder = decoder;
                        break;
                    }
                }
                // A missing decoder is only logged when error tracing is on; construction still
                // succeeds.
                if((lruBitToWayDecoder == null) &&
                    (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)))
                {
                    MemoryServerTrace.logError(getMemTypeObj().getName() + 
                        " cache tag ram decoder - lru to way map decoder [xml:" +
                        decoderName + "] not found in list of decoders", 
                         "CacheTagRamHandler constructor", null);
                }
            }
        }

        // create list of cache line descriptors for this memory
        listCacheLineDescriptors = new ArrayList<CacheLineDescriptor>();
        // The descriptor list is built again after the flags are known, again with one blank
        // descriptor per possible line.
        for (int index = 0; index < memTypeObj.getMaxNumCacheLines(); index++)
        {
            listCacheLineDescriptors.add(new CacheLineDescriptor());
        }

        // initialize list of cache sets
        listOfSets = new ArrayList<ArrayList<CacheLineDescriptor>>();
        // Must run after listOfSets and numWaysInCache are set, because it iterates listOfSets and
        // creates getMaxNumSetsInCache empty sets; for example 512 lines and 4 ways give 128 sets.
        initListOfSets();
    }


    /**
     * Emits, only at INFO level, the two capability answers and whether a reader was obtained; the
     * caller has already checked that the target and its DSP task are non-null.
     */
    private void logCtrInfo(TargetHandler targetHdlr)
    {
        if (MemoryServerTrace
            .IsTraceOptionEnabled(EnumTraceLevel.INFO))
        {
            String procId = "";
            String targetType = "";

            ITargetDeviceInfo targetInfo = targetHdlr.getInfo();
            procId = targetInfo.getStrTargetProcessorId();
            targetType = targetInfo.getStrTargetTypeId();

            // The capabilities are queried again here rather than taken from cacheTagRamType, so
            // the log shows both answers even when only one reader was used.
            boolean isC7X =
                targetHdlr.getDspTask().capableC71CacheTagRamReader();
            MemoryServerTrace.logInfo(
                "capableC71CacheTagRamReader = " + isC7X,
                "CacheTagRamHandler xml constructor",
                targetInfo);

            boolean isC6X =
                targetHdlr.getDspTask().capableCacheTagRamReader();
            MemoryServerTrace
                .logInfo(
                    "capableCacheTagRamReader = " + isC6X,
                    "CacheTagRamHandler xml constructor",
                    targetInfo);

            // The message assumes no reader was returned and is replaced when either reader field
            // ended up non-null.
            String info =
                targetType 
                + " Driver returned null - no cache tag RAM info for "
                + getMemTypeObj().getName()
                + ", procId=" + procId;
            if (cacheTagRamReader != null || cacheTagRamReader2 != null)
            {
                info =
                    targetType
                        + " Driver returned a valid Cache Tag RAM "
                        + "handler for "
                        + getMemTypeObj().getName();
            }
            MemoryServerTrace.logInfo(
                info,
                "CacheTagRamHandler xml constructor",
                targetInfo);
        }
    }


    // constructor from cache tag info read by the device XML reader
    public CacheTagRamHandler(
        TargetHandler targetHdlr, 
        MemoryTypeDescriptor memType,
        DeviceXMLReader.CacheTagInfo cacheTagInfo, 
        ArrayList<RegisterDecoder> listOfDecoders
        )
    {
        // Same sequence as the XML constructor, but the capability flags and decoder name come
        // from a CacheTagInfo record.
        String decoderName = "";
        memTypeObj = memType;
        target = targetHdlr;

        try
        {
            // Unlike the XML constructor, this path sets the type to NONE explicitly when the
            // target is not usable.
            if (targetHdlr != null
                && targetHdlr.getDspTask() != null
                && !targetHdlr.isDisconnected())
            {
                if (targetHdlr.getDspTask().capableC71CacheTagRamReader())
                {
                    cacheTagRamReader2 =
                        targetHdlr.getDspTask()
                            .getC71CacheTagRamReader();
                    cacheTagRamType = EnumCacheTagRamType.C7X;
                }
                else if (targetHdlr.getDspTask().capableCacheTagRamReader())
                {
                    cacheTagRamReader =
                        targetHdlr.getDspTask().getCacheTagRamReader();
                    cacheTagRamType = EnumCacheTagRamType.C6X;
                }

                // logging
                logCtrInfo(targetHdlr);

            }
            else
            {
                cacheTagRamType = EnumCacheTagRamType.NONE;
            }
        }
        catch (Exception exc)
        {
            if (MemoryServerTrace
                .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
            {
                ITargetDeviceInfo targetInfo = null;
                if (targetHdlr != null)
                    targetInfo = targetHdlr.getInfo();
                MemoryServerTrace
                    .logException(
                        "Exception calling DspTask.GetCacheTagRamReader",
                        "CacheTagRamHandler xml constructor",
                        exc,
                        targetInfo);
            }
        }

        listCacheLineDescriptors = new ArrayList<CacheLineDescriptor>();
        for (int index = 0; index < memTypeObj.getMaxNumCacheLines(); index++)
        {
            listCacheLineDescriptors.add(new CacheLineDescriptor());
        }

        // initialize EnumCacheLevel Enum
        if(memTypeObj.getHierarchyDepth() == 1)
        {
            if(memTypeObj.isDataMemory())
            {
                enumCacheLevel = EnumCacheLevel.L1D_CACHE;
            }
            else
            {
                enumCacheLevel = EnumCacheLevel.L1P_CACHE;
            }
        }
        else
        {
            enumCacheLevel = EnumCacheLevel.L2_CACHE;
        }

        // Only these three are reset here; the other flags keep their false field initializers
        // when no CacheTagInfo is supplied.
        this.isCacheDirtyBitAccessible = false;
        this.numWaysInCache = 1;
        this.isLruSupported = false;

        // With a null record the handler describes a one-way cache without LRU, and the decoder
        // search below is skipped.
        if (cacheTagInfo != null)
        {
            this.numWaysInCache = cacheTagInfo.numWaysInCache;
            this.isLruSupported = cacheTagInfo.isLruSupported;
            this.isVictimSupported = cacheTagInfo.isVictimSupported;
            this.isPhysicallyTagged = cacheTagInfo.isPhysicallyTagged;
            this.isCacheDirtyBitAccessible =
                cacheTagInfo.isCacheDirtyBitAccessible;
            this.numWaysInCache = cacheTagInfo.numWaysInCache;
            this.isCacheSharedBitAccessible = cacheTagInfo.isCacheSharedBitAccessible;
            this.isCacheExclusiveBitAccessible = cacheTagInfo.isCacheExclusiveBitAccessible;
            this.isCacheModifiedBitAccessible = cacheTagInfo.isCacheModifiedBitAccessible;
            this.isCacheSecureBitAccessible = cacheTagInfo.isCacheSecureBitAccessible; 
            this.isCacheTableBaseBitAccessible = cacheTagInfo.isCacheTableBaseBitAccessible;
        }

        if (this.isLruSupported)
        {
            // Reached only when isLruSupported is true, which can only come from a non-null
            // record, so cacheTagInfo is non-null here; decoderName itself must be non-null for
            // length() to succeed.
            decoderName = cacheTagInfo.decoderName;
            if (decoderName.length() > 0)
            {
                // First exact name match wins; no match leaves the decoder null and disables LRU
                // propagation during reads.
                for (RegisterDecoder decoder : listOfDecoders)
                {
                    if (decoder.getName().equals(decoderName))
                    {
                        lruBitToWayDecoder = decoder;
                        break;
                    }
                }
                if ((lruBitToWayDecoder == null)
                    && (MemoryServerTrace
                        .IsTraceOptionEnabled(EnumTraceLevel.ERRORS)))
                {
                    MemoryServerTrace.logError(
                        getMemTypeObj().getName()
                            + " cache tag ram decoder - lru to way map decoder [xml:"
                            + decoderName
                            + "] not found in list of decoders",
                        "CacheTagRamHandler constructor",
                        null);
                }
            }
        }

        // create list of cache line descriptors for this memory
        listCacheLineDescriptors = new ArrayList<CacheLineDescriptor>();
        // Rebuilt with one blank descriptor per possible line before the sets are created.
        for (int index = 0; index < memTypeObj.getMaxNumCacheLines(); index++)
        {
            listCacheLineDescriptors.add(new CacheLineDescriptor());
        }

        // initialize list of cache sets
        listOfSets = new ArrayList<ArrayList<CacheLineDescriptor>>();
        // Sets are created empty; they are filled only by getCacheTagInfo or refreshListOfSets.
        initListOfSets();
    }


    /**
        Copy constructor
    */
    public CacheTagRamHandler(CacheTagRamHandler objToCopyFrom)
    {
        // The target and memory type descriptor are shared by reference with the source handler.
        target = objToCopyFrom.target;
        memTypeObj = objToCopyFrom.getMemTypeObj();

        try
        {
            // Readers are requested from the target again instead of copying the source's reader
            // fields; on a disconnected target both stay null even though the type copied below
            // may say C6X or C7X.
            if (target != null
                && target.getDspTask() != null
                && !target.isDisconnected())
            {
                if (target.getDspTask().capableC71CacheTagRamReader())
                {
                    cacheTagRamReader2 =
                        target.getDspTask()
                            .getC71CacheTagRamReader();
                }
                else if (target.getDspTask().capableCacheTagRamReader())
                {
                    cacheTagRamReader =
                        target.getDspTask().getCacheTagRamReader();
                }
            }
        }
        catch (Exception exc)
        {
            // Failures are logged when error tracing is on and otherwise ignored; the flag copying
            // below still runs.
            if (MemoryServerTrace
                .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
            {
                ITargetDeviceInfo targetInfo = target.getInfo();
                if (target != null)
                    targetInfo = target.getInfo();
                MemoryServerTrace.logException(
                    "Exception calling DspTask.GetCacheTagRamReader",
                    "CacheTagRamHandler copy constructor",
                    exc,
                    targetInfo);
            }
        }

        // Capability flags, way count, level and type are taken from the source as they are now,
        // not recomputed from the memory type.
        isLruSupported = objToCopyFrom.isLruSupported();
        isCacheDirtyBitAccessible = objToCopyFrom.isCacheDirtyBitAccessible();
        isVictimSupported = objToCopyFrom.isVictimSupported();
        isPhysicallyTagged = objToCopyFrom.isPhysicallyTagged ();
        cacheTagRamType = objToCopyFrom.getCacheTagRamType();
        isCacheSharedBitAccessible = objToCopyFrom.isCacheSharedBitAccessible; 
        isCacheExclusiveBitAccessible = objToCopyFrom.isCacheExclusiveBitAccessible;
        isCacheModifiedBitAccessible = objToCopyFrom.isCacheModifiedBitAccessible;
        isCacheSecureBitAccessible = objToCopyFrom.isCacheSecureBitAccessible;
        isCacheTableBaseBitAccessible = objToCopyFrom.isCacheTableBaseBitAccessible;
        numWaysInCache = objToCopyFrom.getNumWaysInCache();
        enumCacheLevel = objToCopyFrom.getEnumCacheLevel();
        // The LRU decoder object is shared with the source, not duplicated.
        lruBitToWayDecoder = objToCopyFrom.getLruBitToWayDecoder();

        // The copy's list has the source's current length, and each entry is built with
        // CacheLineDescriptor's copy constructor from the matching source line.
        listCacheLineDescriptors = new ArrayList<CacheLineDescriptor>();
        for(int index=0; index < objToCopyFrom.getListCacheLineDescriptors().size(); index++)
        {
            CacheLineDescriptor line = 
                new CacheLineDescriptor(
                    objToCopyFrom.getListCacheLineDescriptors().get(index));
            listCacheLineDescriptors.add(line);
        }

        // initialize list of cache sets
        listOfSets = new ArrayList<ArrayList<CacheLineDescriptor>>();
        // The copied descriptors are not filed into the new sets here; address lookups through
        // sets find nothing until getCacheTagInfo or refreshListOfSets fills them.
        initListOfSets();
    }


    // ***********************************************************************
    // Private Data Members
    // ***********************************************************************
    private TargetHandler target = null;

    /**
     * V.1 / earlier c6x cache tag ram reader object
     */
    private ICacheTagRamReader cacheTagRamReader = null;
    
    /**
     * V.2 / c7x cache tag ram reader object
     */
    private IC71CacheTagRamReader cacheTagRamReader2 = null;


    // ***********************************************************************
    // Public interfaces
    // ***********************************************************************

    /**
        @return bool - true if either cache tag RAM reader is available
     */
    @Override
    public boolean isCacheTagRamReadable()
    {
        boolean result = false;
        // The constructors assign at most one reader, so in practice the result is true exactly
        // when one of the two fields is non-null.
        if(  (cacheTagRamReader != null) &&
             (cacheTagRamReader2 == null)
          )
        {
            result = true;
        }
        
        if(cacheTagRamReader2 != null)
        {
            result = true;
        }
        
        return result;
    }


    /**
        Array of CacheLineDescriptor objects, one for each cache tag line
    */
    @Override
    public ArrayList<CacheLineDescriptor> getListCacheLineDescriptors()
    {
        // Returns the live list; convertToVirtualWayNumbers sorts this same list in place, so
        // indices do not stay tied to raw line numbers after a remap.
        return listCacheLineDescriptors;
    }


    protected ArrayList<CacheLineDescriptor> listCacheLineDescriptors = null;


    /**
        will be zero until cache tag RAM data is read.
    */
    @Override
    public long getNumCacheLinesRead() { return numCacheLinesRead; }
    /**
     * The count bounds getCacheLineByBruteForceSearch and toString, so setting it above the list
     * size makes those loops index past the end.
     */
    public void setNumCacheLinesRead(long value) { this.numCacheLinesRead = value; }
    /**
     * Overwritten only when a reader returns data; a failed read keeps the previous count even
     * though the sets have been cleared.
     */
    protected long numCacheLinesRead = 0;


    /**
        Cache size in MAU's
    */
    public long getNumMAUsInCache() { return numMAUsInCache; }
    /**
     * Refreshed from the memory type at the start of every getCacheTagInfo call; a value of 0
     * there skips reading entirely.
     */
    public void setNumMAUsInCache(long value) { this.numMAUsInCache = value; }
    protected long numMAUsInCache = 0;


    public MemoryTypeDescriptor getMemTypeObj()
    {
        return memTypeObj;
    }

    /**
     * Supplies the line counts, cache size, line size and set-index shift; every constructor
     * dereferences it, so it must be non-null.
     */
    private MemoryTypeDescriptor memTypeObj;

    // Does this cache have a way to access the "dirty" bit for each cache line ?
    @Override
    public boolean isCacheDirtyBitAccessible() { return isCacheDirtyBitAccessible; }
    public void setIsCacheDirtyBitAccessible(boolean value) { this.isCacheDirtyBitAccessible = value; }
    /**
     * Gates isCacheLineDirty; only the C6X copy routine fills each line's dirty bit.
     */
    private boolean isCacheDirtyBitAccessible = false;

    // shared / exclusive / modified / secure / table base bit flags
    @Override
    public boolean isCacheSharedBitAccessible() { return isCacheSharedBitAccessible; }
    public void setIsCacheSharedBitAccessible (boolean value) { isCacheSharedBitAccessible = value; }
    /**
     * This flag and the four that follow gate the matching isCacheLine queries; only the C7X copy
     * routine fills the per-line bits they test.
     */
    private boolean isCacheSharedBitAccessible = false;
    
    @Override
    public boolean isCacheExclusiveBitAccessible() { return isCacheExclusiveBitAccessible; }
    public void setIsCacheExclusiveBitAccessible (boolean value) { isCacheExclusiveBitAccessible = value; }
    private boolean isCacheExclusiveBitAccessible = false;
    
    @Override
    public boolean isCacheModifiedBitAccessible() { return isCacheModifiedBitAccessible; }
    public void setIsCacheModifiedBitAccessible (boolean value) { isCacheModifiedBitAccessible = value; }
    private boolean isCacheModifiedBitAccessible = false;

    @Override
    public boolean isCacheSecureBitAccessible() { return isCacheSecureBitAccessible; }
    public void setIsCacheSecureBitAccessible (boolean value) { isCacheSecureBitAccessible = value; }
    private boolean isCacheSecureBitAccessible = false;

    @Override
    public boolean isCacheTableBaseBitAccessible() { return isCacheTableBaseBitAccessible; }
    public void setIsCacheTableBaseBitAccessible (boolean value) { isCacheTableBaseBitAccessible = value; }
    private boolean isCacheTableBaseBitAccessible = false;
    
    // Does this cache support "victim"s? (bit indicates evicted or not)
    @Override
    public boolean isVictimSupported() { return isVictimSupported; }
    public void setIsVictimSupported(boolean value) { this.isVictimSupported = value; }
    /**
     * The C7X copy routine stores each line's victim bit whether or not this flag is set.
     */
    private boolean isVictimSupported = false;

    // Is the cache physically tagged?
    @Override
    public boolean isPhysicallyTagged() { return isPhysicallyTagged; }
    public void setIsPhysicallyTagged(boolean value) { this.isPhysicallyTagged = value; }
    /**
     * Copied onto every line by the C6X copy routine; the C7X routine does not touch the per-line
     * flag.
     */
    private boolean isPhysicallyTagged = false;
    
    // the number of ways in this cache - always one (1) for direct mapped cache,
    // 2 or more for set associative cache
    @Override
    public int getNumWaysInCache() { return numWaysInCache; }
    public void setNumWaysInCache(int value) { this.numWaysInCache = value; }
    /**
     * Constructors overwrite this with at least the default of 1, unless a CacheTagInfo record
     * supplies another value.
     */
    private int numWaysInCache = 0;


    // Does this cache support LRU (least recently used) bits?
    @Override
    public boolean isLruSupported() { return isLruSupported; }
    public void setIsLruSupported(boolean value) { this.isLruSupported = value; }
    private boolean isLruSupported = false;


    /**
        Returns the stored table base bit; the address is not used.
        
        @param adrs - adrs within virt mem map in RAM
        
        @return - table base bit value
    */
    @Override
    public int getTableBaseBit(long adrs)
    {
    	// The value comes only from setTableBaseBit; tag RAM reads do not change it, and the
    	// address argument is ignored.
    	return this.tableBaseBit;
    }
    public void setTableBaseBit(int value) { this.tableBaseBit = value; }
    private int tableBaseBit = 0;
    
    
    /**
        Returns the stored way ID; the address is not used.
        
        @param adrs - adrs within virt mem map in RAM
        
        @return - way ID
    */
    @Override
    public int getWayId(long adrs)
    {

    	return this.wayId;
    }
    public void setWayId(int value) { this.wayId = value; }
    /**
     * Defaults to 0 and changes only through setWayId; reads of tag RAM do not update it.
     */
    private int wayId;
    
    
    public RegisterDecoder getLruBitToWayDecoder()
    {
    	return this.lruBitToWayDecoder;
    }
    /**
     * Only its presence matters in this class: a non-null decoder together with LRU support turns
     * on LRU propagation in copyTagRamData.
     */
    private RegisterDecoder lruBitToWayDecoder = null;
    

    /**
     * Integer division of the maximum line count by the way count; for example 1024 lines and 4
     * ways give 256 sets, while 1023 lines give 255, and 0 ways give 0 sets.
     */
    public int getMaxNumSetsInCache()
    {
        int result = 0;
        if(numWaysInCache != 0)
        {
            result = memTypeObj.getMaxNumCacheLines() / numWaysInCache;
        }
        return result;
    }


    protected ArrayList<ArrayList<CacheLineDescriptor>> getListOfSets()
    {
        return listOfSets;
    }

    /**
     * One inner list per set; each line's position in its inner list is the way number assigned to
     * it during a read.
     */
    private ArrayList<ArrayList<CacheLineDescriptor>> listOfSets = null;
    

    public EnumCacheLevel getEnumCacheLevel()
    {
        return enumCacheLevel;
    }

    /**
     * The initializer is replaced in every constructor.
     */
    private EnumCacheLevel enumCacheLevel = EnumCacheLevel.L1D_CACHE;

    
    @Override
    public EnumCacheTagRamType getCacheTagRamType()
    {
        return cacheTagRamType;
    }

    /**
     * Stays NONE when no reader was obtained; the copy constructor copies it from the source.
     */
    private EnumCacheTagRamType cacheTagRamType = EnumCacheTagRamType.NONE;
    
    
    /**
        This method is called to read and parse cache tag RAM, and stuff
        the data into the list of CacheLineDescriptor objects in this
        object.
    */
    @Override
    public void getCacheTagInfo()
    {
        // Used only in the warning that compares expected and actual line counts.
        long ctrDatasCount = 0;
        
        // Cache size is read again on each call; when it is 0 no reader is called, but the sets
        // below are still cleared.
        numMAUsInCache = this.memTypeObj.getCacheSizeInMAUs();
        // The current line count, which may be below the allocated maximum; it must not exceed the
        // descriptor list size, because the copy routines index the list with it.
        int numLinesInCache = this.memTypeObj.getNumCacheLines();
        // The copy routines append every line to its set's list, so without clearing a second read
        // would double the entries and keep raising way numbers.
        clearListOfSets();
        
        if(this.numMAUsInCache > 0)
        {
            if(cacheTagRamReader != null)
            {
                ICacheTagRamDatas ctrDatas = null;
                try
                {
                    // A failing read is logged and leaves ctrDatas null, so the descriptors keep
                    // their contents from the previous read.
                    ctrDatas = cacheTagRamReader.read(enumCacheLevel.getInt(), numLinesInCache);
                }
                catch (Exception ex)
                {
                    if (MemoryServerTrace
                        .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                    {
                        MemoryServerTrace
                            .logException(
                                "Exception calling cacheTagRamReader.read("
                                    + enumCacheLevel.name()
                                    + ","
                                    + numLinesInCache
                                    + ") for " + memTypeObj.getName(),
                                "CacheTagRamHandler.getCacheTagInfo",
                                ex,
                                target.getInfo());
                    }
                }
                if (ctrDatas != null)
                {
                    ctrDatasCount = ctrDatas.getCount();
                    // The copy returns how many lines it finished before any failure, so a short
                    // count means the copy stopped early.
                    numCacheLinesRead = copyTagRamData(ctrDatas, listCacheLineDescriptors, numLinesInCache);
    
                    // remap way numbers when virtual way conversion is enabled
                    if( memTypeObj.isVirtualWayConversionEnabled() )
                    {
                        // The way count comes from the handler the memory type itself holds, which
                        // need not be this object, for example when this handler is a copy.
                        convertToVirtualWayNumbers( 
                            this.listCacheLineDescriptors, 
                            memTypeObj.getCacheTagRamHandler().getNumWaysInCache() 
                            );
                    }
                }
    
                // trace output
                if(MemoryServerTrace
                    .IsTraceOptionEnabled(EnumTraceLevel.WARNINGS))
                {
                    // The warning fires whenever the copied count differs from the expected line
                    // count, including when the reader returned nothing and the old count
                    // remained.
                    if(numLinesInCache != this.numCacheLinesRead)
                    {
                        MemoryServerTrace.logWarning(
                
                            "GetCacheTagInfo for "
                            +memTypeObj.getName()
                            +": "
                            +"NumCacheLinesRead = "
                            +Long.toString(getNumCacheLinesRead())
                            +"[expected "
                            +Integer.toString(numLinesInCache)
                            +"]"
                            +"[ctrDatas.getCount() = "
                            +Long.toString(ctrDatasCount)
                            +"]",
                            
                            "CacheTagRamHandler.getCacheTagInfo",
                            target.getInfo());
                    }
                    else if(MemoryServerTrace
                        .IsTraceOptionEnabled(EnumTraceLevel.INFO))
                    {
                        // Nested inside the WARNINGS check, so this info message also needs
                        // warning tracing enabled, and it appears only when the counts match.
                        MemoryServerTrace.logInfo(
                            "getCacheTagInfo for "
                            +memTypeObj.getName()
                            +": "
                            +"NumCacheLinesRead = "
                            +Long.toString(getNumCacheLinesRead()),
                            
                            "CacheTagRamHandler.getCacheTagInfo",
                            target.getInfo());
                    }
                }
            }
    
            //
            // c7x cache RAM
            //
            if(cacheTagRamReader2 != null &&
                cacheTagRamReader == null)
            {
                // This branch requires the C6X reader to be null, so a single call never reads
                // through both readers.
                IC71CacheTagRamReader.Data[] ctr2Datas = null;
                try
                {
                    // The C7X reader returns a plain array; a failure is logged and leaves it
                    // null.
                    ctr2Datas = cacheTagRamReader2.read(enumCacheLevel.getInt(), numLinesInCache);
                }
                catch (Exception ex)
                {
                    if (MemoryServerTrace
                        .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                    {
                        MemoryServerTrace
                            .logException(
                                "Exception calling cacheTagRamReader2.read("
                                    + enumCacheLevel.name()
                                    + ","
                                    + numLinesInCache
                                    + ") for " + memTypeObj.getName(),
                                "CacheTagRamHandler2.getCacheTagInfo",
                                 ex,
                                target.getInfo());
                    }
                }
                long ctr2DatasCount = 0;
                if (ctr2Datas != null)
                {
                    ctr2DatasCount = ctr2Datas.length;
                    // Same flow as the C6X branch: copy into the preallocated descriptors, then
                    // optionally remap ways.
                    numCacheLinesRead = copyTagRam2Data(ctr2Datas, listCacheLineDescriptors, numLinesInCache);
    
                    // remap way numbers when virtual way conversion is enabled
                    if( memTypeObj.isVirtualWayConversionEnabled() )
                    {
                        convertToVirtualWayNumbers( 
                            this.listCacheLineDescriptors, 
                            memTypeObj.getCacheTagRamHandler().getNumWaysInCache() 
                            );
                    }
                }
    
                // trace output
                if(MemoryServerTrace
                    .IsTraceOptionEnabled(EnumTraceLevel.WARNINGS))
                {
                    // Warns on any count mismatch; the message reports the array length as the
                    // returned count.
                    if(numLinesInCache != this.numCacheLinesRead)
                    {
                        MemoryServerTrace.logWarning(
                
                            "GetCacheTagInfo for "
                            +memTypeObj.getName()
                            +": "
                            +"NumCacheLinesRead = "
                            +Long.toString(getNumCacheLinesRead())
                            +"[expected "
                            +Integer.toString(numLinesInCache)
                            +"]"
                            +"[ctr2Datas.getCount() = "
                            +Long.toString(ctr2DatasCount)
                            + "]",
                            
                            "CacheTagRamHandler2.getCacheTagInfo",
                            target.getInfo());
                    }
                    else if(MemoryServerTrace
                        .IsTraceOptionEnabled(EnumTraceLevel.INFO))
                    {
                        MemoryServerTrace.logInfo(
                            "getCacheTagInfo for "
                            +memTypeObj.getName()
                            +": "
                            +"NumCacheLinesRead = "
                            +Long.toString(getNumCacheLinesRead()),
                            
                            "CacheTagRamHandler2.getCacheTagInfo",
                            target.getInfo());
                    }
                }
            }
        }
    }


    /**
     * Copies numLines C6X tag entries into dst in order, files each line into the set list chosen
     * by its set id, and, when LRU propagation is on, stamps every line of a set with that set's
     * LRU way. Returns the number of lines fully copied.
     */
    private int copyTagRamData(ICacheTagRamDatas ctrDatas, ArrayList<CacheLineDescriptor> dst, long numLines)
    {
        ArrayList<CacheLineDescriptor> wayList = null;
        // -1 marks that no valid line with its LRU bit set has been seen yet in the current set.
        short lruWayInLastSet = -1;
        CacheLineDescriptor line = null;
        CacheLineDescriptor lineInPrevSet = null;
        ICacheTagRamData cacheLineData = null;
        int result = 0;
        int lineNum = 0;
        int cacheSetId = 0;
        int rawSetIdValue = 0;
        // LRU propagation needs both the capability flag and a decoder.
        boolean isLruUpdateEnabled = (this.isLruSupported() && lruBitToWayDecoder != null);
        boolean isPhysicallyTagged = this.isPhysicallyTagged();
        
        // Null arguments throw before the try block, so they reach the caller instead of being
        // logged.
        if (ctrDatas == null || dst==null) {
            throw new NullPointerException();
        }

        // A zero or negative line count also escapes to the caller; getCacheTagInfo checks only
        // the cache size, not the line count.
        if(numLines <= 0)
        {
            throw new java.lang.IndexOutOfBoundsException(
            		this.getClass().getName()+".copyTagRamData(... numLines <= 0");
        }

        try
        {
            for (int i=0; i<numLines; i++) {
                lineNum = i;
                // dst must already hold at least numLines descriptors. The constructors size it to
                // getMaxNumCacheLines(), so numLines must not exceed that.
                line =dst.get(i);
                cacheLineData = ctrDatas.item(i);

                // Out-of-range set ids are clamped to the set count itself; with 128 sets a raw id
                // of 200 becomes 128, which the size check below then keeps out of every set list.
                rawSetIdValue = (int)cacheLineData.getSetId();
                if(rawSetIdValue < 0 || rawSetIdValue > getMaxNumSetsInCache())
                {
                    rawSetIdValue = getMaxNumSetsInCache();
                }

                line.setCacheSetId(rawSetIdValue);
                line.setIsPhysicallyTagged(isPhysicallyTagged);
                
                // check if last set just completed and update all the ways to contain the LRU way
                if(isLruUpdateEnabled && i >= this.getNumWaysInCache() && 
                        ( (i % this.getNumWaysInCache() == 0)) )
                {
                    for(int index=i-this.getNumWaysInCache(); index<i; index++)
                    {
                        lineInPrevSet = dst.get(index);
                        lineInPrevSet.setLruWay(lruWayInLastSet);
                    }
                    lruWayInLastSet = -1;
                }
                
                // Only valid lines update the tag address; an invalid line keeps whatever address
                // it held from an earlier read.
                if(cacheLineData.getValidBit() == true)
                {
                    line.setValidBit((byte)1);
                    line.setLineAdrs( cacheLineData.getTagAddress() );
                }
                else
                {
                    line.setValidBit((byte)0);
                }
                if(cacheLineData.getDirtyBit() == true)
                {
                    line.setDirtyBit((byte)1);
                }
                else
                {
                    line.setDirtyBit((byte)0);
                }
                if(cacheLineData.getLRU() == true)
                {
                    line.setLruValue((byte)1);
                }
                else
                {
                    line.setLruValue((byte)0);
                }
                
                // The reader's error value is narrowed to int when stored.
                line.setTagRamError((int)cacheLineData.getError());

                // Counted before filing, so lines left out of every set by clamping are still
                // included in the result and can still be found by the brute force search.
                result++;
                
                // get way list for set index pointed to by setId
                cacheSetId = line.getCacheSetId();
                // The way number is the line's position in its set list, in arrival order: the
                // first line of set 5 gets way 0, the next one way 1.
                if(cacheSetId < listOfSets.size())
                {
                    if((cacheSetId < 0) || (cacheSetId >= listOfSets.size()))
                    {
                        if (MemoryServerTrace
                            .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                        {
                            MemoryServerTrace
                                .logError(
                                    "Error copying tag RAM data into "
                                    + "list of cache line descriptors: "
                                    + "cacheSetId = 0x" + Integer.toHexString(cacheSetId)
                                    + ", listOfSets.size()=0x"
                                    + Integer.toHexString(
                                        listOfSets.size()),
                                    "CacheTagRamHandler.CopyTagRamData",
                                    null);
                        }

                    }
                    else
                    {
                        wayList = listOfSets.get(cacheSetId);
                        line.setWayNumber(wayList.size());
                        wayList.add(line);
                    }
                }

                if(isLruUpdateEnabled)
                { 
                    // If several valid lines in one set carry the LRU bit, the last one read wins.
                    if((line.getValidBit())!=0 && (line.getLruValue())!=0)
                    {
                        lruWayInLastSet = (short)line.getWayNumber();
                    }
                }
                ((IDisposable)cacheLineData).dispose();
                cacheLineData = null;
            }

            // need to handle last line too
            if(isLruUpdateEnabled)
            {
                // The final set is never closed by the modulo check inside the loop, so its lines
                // are updated here. If numLines is smaller than the way count, the start index is
                // negative and get() throws into the catch below.
                for(int index=(int)numLines-this.getNumWaysInCache(); index<(int)numLines; index++)
                {
                    lineInPrevSet = dst.get(index);
                    lineInPrevSet.setLruWay(lruWayInLastSet);
                }
            }
            
        }// try
        catch (Exception e)
        {

            // get extra info for exception logging to file
            String info = "[not available]";
            // Extra detail is added only once at least one descriptor was fetched; any failure
            // while building it leaves the text partly filled.
            if (line != null)
            {
                // guarded in case any of the lookups below fail
                try
                {
                    info = " cacheName=" + this.getMemTypeObj().getName();
                    info += ", cacheType=" +this.getCacheTagRamType().toString();
                    info += ", cacheSize=0x" + 
                        Long.toHexString(this.getMemTypeObj().getCacheSizeInMAUs());
                    info += ", maxNumCacheLines=0x" + 
                        Long.toHexString(this.getMemTypeObj().getMaxNumCacheLines());
                    info += ", cacheLineSize=" + Long.toString(this.getMemTypeObj().getCacheLineSize());

                    info += ", last line read: " + line.toString();
                    info += "/nXML file = " + target.info.getXmlDeviceDescriptionFileName();
                }
                catch (Exception e2)
                {
                }
            }

            // Logged at ERRORS level through the general log call, without the
            // IsTraceOptionEnabled check used elsewhere in this class.
            MemoryServerTrace.log(
                     false,
                     EnumTraceLevel.ERRORS, 
                     false,
                    "Exception copying tag RAM data into "
                     + "list of cache line descriptors. LineNum = "
                     + Integer.toString(lineNum)
                     + info, 
                    "CacheTagRamHandler.CopyTagRamData", 
                    e,
                    target.getInfo().getStrTargetDescription());
        }

        // After an exception this is the count of lines fully processed, and later descriptors
        // keep data from the previous read.
        return result;
    }

    
    /**
     * C7X counterpart of copyTagRamData: copies numLines array entries into dst, records the
     * hardware way id and the coherence, secure, victim and table base bits, and files lines into
     * sets the same way. It does no LRU propagation and returns the number of lines fully copied.
     */
    private int copyTagRam2Data(IC71CacheTagRamReader.Data [] ctr2Datas, ArrayList<CacheLineDescriptor> dst, long numLines)
    {
        ArrayList<CacheLineDescriptor> wayList = null;
        CacheLineDescriptor line = null;
        IC71CacheTagRamReader.Data cacheLineData = null;
        int result = 0;
        int lineNum = 0;
        int cacheSetId = 0;
        int rawWayIdValue = 0;
        int rawSetIdValue = 0;
        
        if (ctr2Datas == null || dst==null) {
            throw new NullPointerException();
        }

        if(numLines <= 0)
        {
            throw new java.lang.IndexOutOfBoundsException(
                    this.getClass().getName()+".copyTagRamData(... numLines <= 0");
        }

        try
        {
            for (int i=0; i<numLines; i++) {
                lineNum = i;
                // A dst list shorter than numLines throws here; the catch below logs it and
                // returns the partial count.
                line =dst.get(i);
                // This assumes the array holds at least numLines entries. A shorter array throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a log entry and
                // a partial count.
                cacheLineData = ctr2Datas[i];

                // Clamped exactly as in the C6X copy, so ids above the set count end up in no set
                // list.
                rawSetIdValue = (int)cacheLineData.getSetID();
                if(rawSetIdValue < 0 || rawSetIdValue > getMaxNumSetsInCache())
                {
                    rawSetIdValue = getMaxNumSetsInCache();
                }

                line.setCacheSetId(rawSetIdValue);
                // The C7X reader reports bits as numbers; any nonzero value is stored as 1.
                if(cacheLineData.getValidBit() != 0)
                {
                    line.setValidBit((byte)1);
                    line.setLineAdrs( cacheLineData.getTagAddress() );
                }
                else
                {
                    line.setValidBit((byte)0);
                }
                
                // The hardware way id is stored separately from the way number, which is assigned
                // below from the line's position in its set list.
                rawWayIdValue = (int)cacheLineData.getWayID();
                line.setCacheWayId(rawWayIdValue);
                // -1 is a value no set position takes, so C7X lines do not report as least
                // recently used through isCachedAdrsLeastRecentlyUsed.
                line.setLruWay((short)-1);
                
                if( cacheLineData.getSharedBit() != 0 )
                {
                	line.setSharedBit( (byte)1 );
                }
                else
                {
                	line.setSharedBit( (byte)0 );
                }
                
                if( cacheLineData.getExclusiveBit() != 0 )
                {
                	line.setExclusiveBit( (byte)1 );
                }
                else
                {
                	line.setExclusiveBit( (byte)0 );
                }
                
                if( cacheLineData.getModifiedBit() != 0 )
                {
                	line.setModifiedBit( (byte)1 );
                }
                else
                {
                	line.setModifiedBit( (byte)0 );
                }
                
                if( cacheLineData.getCsecureBit() != 0 )
                {
                	line.setSecureBit( (byte)1 );
                }
                else
                {
                	line.setSecureBit( (byte)0 );
                }
                
                if( cacheLineData.getVictimBit() != 0 )
                {
                	line.setVictimBit( (byte)1 );
                }
                else
                {
                	line.setVictimBit( (byte)0 );
                }
                
                if( cacheLineData.getTableBaseBit() != 0 )
                {
                	line.setTableBaseBit( (byte)1 );
                }
                else
                {
                	line.setTableBaseBit( (byte)0 );
                }
                
                line.setTagRamError(cacheLineData.getError());

                result++;
                
                // get way list for set index pointed to by setId
                cacheSetId = line.getCacheSetId();
                // As in the C6X copy, each filed line's way number is its arrival position in the
                // set list.
                if(cacheSetId < listOfSets.size())
                {
                    if((cacheSetId < 0) || (cacheSetId >= listOfSets.size()))
                    {
                        if (MemoryServerTrace
                            .IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
                        {
                            MemoryServerTrace
                                .logError(
                                    "Error copying tag RAM data into "
                                    + "list of cache line descriptors: "
                                    + "cacheSetId = 0x" + Integer.toHexString(cacheSetId)
                                    + ", listOfSets.size()=0x"
                                    + Integer.toHexString(
                                        listOfSets.size()),
                                    "CacheTagRamHandler.CopyTagRamData",
                                    null);
                        }

                    }
                    else
                    {
                        wayList = listOfSets.get(cacheSetId);
                        line.setWayNumber(wayList.size());
                        wayList.add(line);
                    }
                }
            }
        }// try
        catch (Exception e)
        {

            // get extra info for exception logging to file
            String info = "[not available]";
            if (line != null)
            {
                // guarded in case any of the lookups below fail
                try
                {
                    info = " cacheName=" + this.getMemTypeObj().getName();
                    info += ", cacheType=" +this.getCacheTagRamType().toString();
                    info += ", cacheSize=0x" + 
                        Long.toHexString(this.getMemTypeObj().getCacheSizeInMAUs());
                    info += ", maxNumCacheLines=0x" + 
                        Long.toHexString(this.getMemTypeObj().getMaxNumCacheLines());
                    info += ", cacheLineSize=" + Long.toString(this.getMemTypeObj().getCacheLineSize());

                    info += ", last line read: " + line.toString();
                    info += "/nXML file = " + target.info.getXmlDeviceDescriptionFileName();
                }
                catch (Exception e2)
                {
                }
            }

            MemoryServerTrace.log(
                     false,
                     EnumTraceLevel.ERRORS, 
                     false,
                    "Exception copying tag RAM data into "
                     + "list of cache line descriptors. LineNum = "
                     + Integer.toString(lineNum)
                     + info, 
                    "CacheTagRamHandler.CopyTagRamData", 
                    e,
                    target.getInfo().getStrTargetDescription());
        }

        // On an exception the result counts only lines copied before the failure.
        return result;
    }
    

    
    /**
     * Empties any existing sets, then rebuilds the outer list with getMaxNumSetsInCache fresh
     * empty sets, so it picks up a changed way count; listOfSets must already be non-null.
     */
    private void initListOfSets()
    {
        ArrayList<CacheLineDescriptor> wayList = null;
        
        // clear content of CacheLineDescriptor list in each set
        clearListOfSets();
        
        listOfSets.clear();
        // The number of sets is the maximum line count divided by the way count, and 0 ways give
        // an empty list.
        for(int setNum=0; setNum < this.getMaxNumSetsInCache(); setNum++)
        {
            wayList = new ArrayList<CacheLineDescriptor>();
            listOfSets.add(wayList);
        }
    }


    /**
     * Empties each set but keeps the number of sets; the descriptors themselves keep their data.
     */
    private void clearListOfSets()
    {
        for(ArrayList<CacheLineDescriptor> wayList : listOfSets)
        {
            wayList.clear();
        }
    }


    /**
     * Rebuilds set membership from each line's address rather than from the set id the hardware
     * reported, renumbering ways by arrival order within each set.
     */
    protected void refreshListOfSets()
    {
        int index = 0;
        ArrayList<CacheLineDescriptor> wayList = null;
        
        initListOfSets();
        
        int lineCtr = 0;
        for(CacheLineDescriptor line : listCacheLineDescriptors)
        {
            // Every descriptor is filed, valid or not, using whatever address it currently holds.
            index = (int)getSetIdFromAdrs(line.getLineAdrs());
            wayList = listOfSets.get(index);
            line.setWayNumber(wayList.size());
            wayList.add(line);
            
            lineCtr++;
            // Stops after the current line count, since the list may be longer, having been sized
            // to the maximum.
            if(lineCtr >= memTypeObj.getNumCacheLines())
                break;
        }
    }


    /**
     * True only when LRU is supported, the line covering adrs is valid, and the LRU way stamped on
     * it equals its own way number; in a set whose LRU way is 2, only the line at way 2 answers
     * true.
     */
    @Override
    public boolean isCachedAdrsLeastRecentlyUsed(long adrs)
    {
        boolean result = false;
        // false selects each line's current address rather than its previous one.
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        if(line != null && this.isLruSupported() && line.getValidBit() != 0 &&
            ((line.getLruWay()==(short)line.getWayNumber())))
        {
            result = true;
        }
        return result;
    }


    /**
     * The validity test matters because the brute force fallback can return a descriptor whose
     * valid bit is clear but whose old address still covers adrs.
     */
    @Override
    public boolean isAdrsInCache(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        if(line != null && (line.getValidBit()) != 0)
        {
            result = true;
        }
        return result;
    }


    @Override
    public boolean isCacheLineDirty(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // The capability flag is checked first, so a set dirty bit on a line is ignored when the
        // cache does not expose dirty bits.
        if(line != null && isCacheDirtyBitAccessible &&
            (line.getDirtyBit()) != 0)
        {
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean isCacheLineShared(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // Same pattern as the dirty check: the capability flag must be set and the line's bit
        // nonzero.
        if(line != null && isCacheSharedBitAccessible &&
            (line.getSharedBit()) != 0)
        {
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean isCacheLineExclusive(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // Exclusive bits are filled only by the C7X copy, so this stays false for C6X reads unless
        // set some other way.
        if(line != null && isCacheExclusiveBitAccessible &&
            (line.getExclusiveBit()) != 0)
        {
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean isCacheLineModified(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // Requires the modified capability flag and a nonzero modified bit on the covering line.
        if(line != null && isCacheModifiedBitAccessible &&
            (line.getModifiedBit()) != 0)
        {
            result = true;
        }
        return result;
    }
        
    @Override
    public boolean isCacheLineSecure(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // Requires the secure capability flag and a nonzero secure bit on the covering line.
        if(line != null && isCacheSecureBitAccessible &&
            (line.getSecureBit()) != 0)
        {
            result = true;
        }
        return result;
    }
    
    @Override
    public boolean isCacheLineTableBaseBit(long adrs)
    {
        boolean result = false;
        CacheLineDescriptor line = getCacheLineContainingAdrs(adrs, false);
        
        // Per-line table base bit from the C7X copy, unrelated to the handler-wide value returned
        // by getTableBaseBit.
        if(line != null && isCacheTableBaseBitAccessible &&
            (line.getTableBaseBit()) != 0)
        {
            result = true;
        }
        return result;
    }
    

    @Override
    public CacheLineDescriptor getCacheLineContainingAdrs(long adrs, boolean usePreviousLineAdrs)
    {
        CacheLineDescriptor result = null;
        boolean found = false;
        
        // The set is found from the address alone, so a line filed under a clamped or different
        // set id is missed here and found only by the fallback.
        long setIdIndex = getSetIdFromAdrs(adrs);
        // Needs at least one set; with an empty outer list this get throws.
        ArrayList<CacheLineDescriptor> setOfLines = listOfSets.get((int)setIdIndex);
        
        long lineAdrs = 0;
        for(CacheLineDescriptor line : setOfLines)
        {
        	result = line;
        	if(!usePreviousLineAdrs)
        	{
        		lineAdrs = line.getLineAdrs();
        	}
        	else
        	{
        		// The previous address lets callers match against where a line pointed before its
        		// latest change, as the descriptor records it.
        		lineAdrs = line.getPreviousLineAdrs();
        	}
        	// A line matches when adrs lies in [lineAdrs, lineAdrs + cacheLineSize). The last line
        	// examined is kept in result even when nothing matched, so the fallback below replaces
        	// it.
        	if((lineAdrs <= adrs) && ((lineAdrs+getMemTypeObj().getCacheLineSize()) > adrs))
        	{
        		found = true;
        		break;
        	}
        }
        
        // fall back to a linear search in case the cache information has holes
        if(!found)
        {
            // The fallback scans only the first numCacheLinesRead descriptors and returns null
            // when none covers adrs, so a null result means the address is not held anywhere.
            result = getCacheLineByBruteForceSearch(adrs, usePreviousLineAdrs);
        	if(result != null)
        	{
        		found = true;
        	}
        }
        
        return result;
    }


    public long getSetIdFromAdrs(long adrs)
    {
    	// Dropping the low bits removes the offset within the line; the memory type supplies how
    	// many bits to drop.
    	long result = (adrs >> getMemTypeObj().getNumBitsToRightShiftAdrsToGetSetId());
        // Masking with the set count minus one keeps the low bits as the set index; with 128 sets
        // and a shift of 6, addresses 0x1040 and 0x3040 both give set 0x41.
        result = result & (listOfSets.size()-1);
    
        return result;
    }

    // For some cache types the memory map reports more than one way per set
    // although the hardware actually has only one way per set.
    //
    // Algorithm (2 ways per set):
    // sort the list of cache lines by line address, then compare the lines
    // of each pair of neighbouring sets X and Y. If a cross distance
    // (X way 0 to Y way 1, or X way 1 to Y way 0) is smaller than both
    // straight distances, the ways of set Y are swapped.

    @Override
    public boolean convertToVirtualWayNumbers(
        ArrayList<CacheLineDescriptor> cacheLineList, 
        int numWaysPerSet
        )
    {
        // Returns false and leaves the list untouched unless there are exactly 2 ways and at least
        // 4 lines.
        boolean result = false;
        
        // need two ways per set and at least two sets to do a comparison
        if( (numWaysPerSet != 2) || 
            (cacheLineList.size() < (numWaysPerSet * 2) )
           )
        {
            return result;
	    }
	    
        result = true;
        
	    // The loop pairs entries at index and index plus one as the two ways of one set, so the
	    // sort order must place each set's two lines next to each other.
	    Collections.sort(cacheLineList);

        long setXway0LineAdrs = 0;
        long setXway1LineAdrs = 0;
        long setYway0LineAdrs = 0;
        long setYway1LineAdrs = 0;
        long distanceX0Y0 = 0;
        long distanceX0Y1 = 0;
        long distanceX1Y0 = 0;
        long distanceX1Y1 = 0;

        // The first pair of the sorted list starts as set X.
        CacheLineDescriptor cacheLineSetXway0 = 
             cacheLineList.get(0);
        CacheLineDescriptor cacheLineSetXway1 = 
             cacheLineList.get(1);
 
        CacheLineDescriptor cacheLineSetYway0 = null;
        CacheLineDescriptor cacheLineSetYway1 = null;
        
        boolean setXhasAtLeastOneValidWay = false;
        boolean setYhasAtLeastOneValidWay = false;
	    
        // Steps two entries at a time; with 8 lines the index takes 2, 4 and 6, comparing sets
        // (0,1) with (2,3), (2,3) with (4,5) and (4,5) with (6,7). With an odd count the last line
        // is never used as Y.
        for(int index=numWaysPerSet; index<=cacheLineList.size()-numWaysPerSet; index+=numWaysPerSet)
	    {
            cacheLineSetYway0 = cacheLineList.get(index);
            cacheLineSetYway1 = cacheLineList.get(index+1);
		    
            // 1) check whether set X has at least one valid line
            if((cacheLineSetXway0.getValidBit() > 0) || 
            	(cacheLineSetXway1.getValidBit() > 0))
            {
            	setXhasAtLeastOneValidWay = true;
            }
            else
            {
            	setXhasAtLeastOneValidWay = false;
            }
            
            // 2) check whether set Y has at least one valid line
            if((cacheLineSetYway0.getValidBit() > 0) || 
            	(cacheLineSetYway1.getValidBit() > 0))
            {
            	setYhasAtLeastOneValidWay = true;
            }
            else
            {
            	setYhasAtLeastOneValidWay = false;
            }
            
            // 3) if at least one of the lines is valid, but the other line is not,
            // consider the invalid line's LineAdrs to be long max (i.e. quite far away)
            if(setXhasAtLeastOneValidWay && setYhasAtLeastOneValidWay)
            {
            	// Invalid lines count as Long.MAX_VALUE, which pushes them far from every valid
            	// address.
            	if(cacheLineSetXway0.getValidBit() > 0)
            		setXway0LineAdrs = cacheLineSetXway0.getLineAdrs();
            	else
            		setXway0LineAdrs = Long.MAX_VALUE;
            		
            	if(cacheLineSetXway1.getValidBit() > 0)
    				setXway1LineAdrs = cacheLineSetXway1.getLineAdrs();
            	else
            		setXway1LineAdrs = Long.MAX_VALUE;
            		
            	if(cacheLineSetYway0.getValidBit() > 0)
    				setYway0LineAdrs = cacheLineSetYway0.getLineAdrs();
            	else
            		setYway0LineAdrs = Long.MAX_VALUE;
            		
            	if(cacheLineSetYway1.getValidBit() > 0)
    				setYway1LineAdrs = cacheLineSetYway1.getLineAdrs();
            	else
            		setYway1LineAdrs = Long.MAX_VALUE;
                    
                // Example: X way 0 at 0x1000, X way 1 invalid, Y way 0 at 0x2000, Y way 1 at
                // 0x1040; the X0-Y1 distance of 0x40 beats both X0-Y0 (0x1000) and X1-Y1 (huge),
                // so set Y gets swapped.
                distanceX0Y0 = Math.abs(setYway0LineAdrs-setXway0LineAdrs);
                distanceX0Y1 = Math.abs(setYway1LineAdrs-setXway0LineAdrs);
                distanceX1Y0 = Math.abs(setYway0LineAdrs-setXway1LineAdrs);
                distanceX1Y1 = Math.abs(setYway1LineAdrs-setXway1LineAdrs);
                
                //        XWay0   XWay1
                // YWay0   [0,0]   [1,0]
                // YWay1   [0,1]   [1,1]
                //
                // If a cross distance is the smallest, the ways of set Y are swapped
                // and the next iteration uses the swapped lines as set X.
                if((distanceX0Y1 < distanceX0Y0 && distanceX0Y1 < distanceX1Y1)
                        || (distanceX1Y0 < distanceX0Y0 && distanceX1Y0 < distanceX1Y1 ))                    
                {
                    swapWays(cacheLineSetYway0, cacheLineSetYway1);
                    // After the swap the line that was Y way 1 carries way number 0, so it becomes
                    // way 0 of the next set X.
                    cacheLineSetXway0 = cacheLineSetYway1;
                    cacheLineSetXway1 = cacheLineSetYway0;
                }
                else
                {
                    cacheLineSetXway0 = cacheLineSetYway0;
                    cacheLineSetXway1 = cacheLineSetYway1;

                }  
            }
            else
            {
            	// When either set has no valid line there is nothing to compare, and Y simply
            	// becomes the next set X unchanged.
            	cacheLineSetXway0 = cacheLineSetYway0;
            	cacheLineSetXway1 = cacheLineSetYway1;
            }
		} 

	    // Sorted again after the way numbers changed, with the same ordering as the first sort;
	    // the caller's list is therefore reordered too.
	    Collections.sort(cacheLineList);
	    
	    return result;
	}// convertToVirtualWayNumbers()


    /**
     * Exchanges the way numbers of two lines in one set and adjusts their LRU way, so that the
     * line that was least recently used stays marked as such under its new number.
     */
    public void swapWays( 
        CacheLineDescriptor cacheLineA, 
        CacheLineDescriptor cacheLineB)
    {
        // Holds A's original way number, since A's is overwritten before B receives it.
        long tempWayNum;

        // swap way
        tempWayNum = cacheLineA.getWayNumber();
        
        // swap LRU way and LRU bit value of this line
        if(  cacheLineA.getLruWay() == (short)cacheLineA.getWayNumber() )
        {
            // then a non-lru way ends up as lru way - we don't want to return a non-lru way
           cacheLineA.setLruWay((short)cacheLineB.getWayNumber());
           // Example: A at way 0 being LRU, B at way 1; both get LRU way 1, then A moves to way 1,
           // so A is still the LRU line.
           cacheLineB.setLruWay((short)cacheLineB.getWayNumber());
        }
        else if(cacheLineA.getLruWay() == (short)cacheLineB.getWayNumber())
        {
            // Example: B at way 1 being LRU; both get LRU way 0, then B moves to way 0 and is
            // still the LRU line.
            cacheLineA.setLruWay((short)cacheLineA.getWayNumber());
            cacheLineB.setLruWay((short)cacheLineA.getWayNumber());
        }
        
        cacheLineA.setWayNumber(cacheLineB.getWayNumber());
        cacheLineB.setWayNumber(tempWayNum);
        // Copies A's LRU way to B so both lines of the set agree; when neither test matched, B
        // simply takes A's unchanged value, such as -1.
        cacheLineB.setLruWay(cacheLineA.getLruWay());
    }
    

    /**
       Linear search over all cache lines read so far for the line
       containing the given adrs.
    */
    @Override
    public CacheLineDescriptor getCacheLineByBruteForceSearch(long adrs, boolean usePreviousLineAdrs)
    {
        CacheLineDescriptor result = null;
        boolean found = false;
        
        UInt63 lineAdrs = new UInt63(0);
        // Only lines from the latest read are scanned, so before the first read the loop does not
        // run and the result is null.
        for(int index=0; index < numCacheLinesRead; index++)
        {
            result = listCacheLineDescriptors.get(index);
            if(!usePreviousLineAdrs)
            {
                lineAdrs.setValue(result.getLineAdrs());
            }
            else
            {
                lineAdrs.setValue(result.getPreviousLineAdrs());
            }
            // Uses the same half-open range as the set scan, and the first match in list order
            // wins.
            if((lineAdrs.getValue() <= adrs) && ((lineAdrs.getValue() + getMemTypeObj().getCacheLineSize()) > adrs))
            {
                found = true;
                break;
            }
        }
        if(!found)
        {
            // result still holds the last line examined, so it must be cleared when nothing
            // matched.
            result = null;
        }
        return result;
    }
    

    @Override
    public int getNumValidCacheLines()
    {
        // Counts valid lines among the first descriptors in the list, up to the current line count
        // from the memory type.
        int result = 0;

    	int lineCtr = 0;        
    	for(CacheLineDescriptor line : listCacheLineDescriptors)
        {
            if((line.getValidBit()) != 0)
                result++;
            lineCtr++;
            if(lineCtr >= memTypeObj.getNumCacheLines())
                break;
        }
        return result;
    }
    

    public int getNumCacheLines()
    {
    	// The current line count, which can be lower than the maximum used to size the descriptor
    	// list.
    	return this.memTypeObj.getNumCacheLines();
    }
    
    
    /**
       get a string represesntation of the cache tag RAM information
       
       @return string - string representing this object
    */
    @Override
    public String toString()
    {
        String result = "";
        // Only the lines from the latest read are listed, so this returns an empty string before
        // the first read.
        for(int i=0; i<this.getNumCacheLinesRead(); i++)
        {
            result += listCacheLineDescriptors.get(i).toString() + "/n";
        }
        return result;
    }
    

    // IDisposable Members
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * volatile lets isDisposed see the flag without taking the lock that dispose(boolean) holds.
     */
    private volatile boolean disposed = false;
        

    @Override
    public void dispose()
    {
        dispose(true);
    }

    public synchronized void dispose(boolean disposing)
    {
        // The method is synchronized and checks the flag, so concurrent or repeated calls release
        // the readers at most once.
        if (! disposed) {
            // With disposing false nothing is released; the object is only marked disposed.
            if (disposing) {
                try
                {
                // Release managed resources.

                    if(cacheTagRamReader != null)
                    {
                        // A reader is released only if it implements IDisposable, and any
                        // exception is swallowed so the disposed flag is still set.
                        if(cacheTagRamReader instanceof IDisposable)
                        {
                            ((IDisposable)cacheTagRamReader).dispose();
                        }
                    }
                    
                    if(cacheTagRamReader2 != null)
                    {
                        if(cacheTagRamReader2 instanceof IDisposable)
                        {
                            ((IDisposable)cacheTagRamReader2).dispose();
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }

            // Note disposing has been done.

            disposed = true;
        }
    }

	public void acquire() {

	}   

}
