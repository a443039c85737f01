package com.ti.ccstudio.debug.memoryserver.memoryhierarchy;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryCapabilityFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.ICacheTagRamHandler2;
import com.ti.ccstudio.debug.memoryserver.target.CacheTagRamHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Builds and owns the memory hierarchy of one memory page: the memory types, the levels grouped
 * from them, the target caches and the views. init can be run again, and dispose releases all of
 * them.
 */
public class MemoryHierarchyHandler implements IDisposable 
{
	////////////////////////////////////////////////
	///
	/// Member Variables
	///
	private ArrayList<MemoryTypeDescriptor> listOfMemoryTypesFromDriver;
	
	private short memoryPageNum;
	public short getMemoryPageNum()
	{
		return memoryPageNum;
	}

	private String xmlFileName = "";
	public String getXmlFileName()
	{
		return xmlFileName;
	}
	
	private ArrayList<MemoryTypeDescriptor>	listOfMemoryLevels;
	private ArrayList<MemoryTypeDescriptor>	listOfMemoryTypes;
	public ArrayList<MemoryTypeDescriptor> getListOfMemoryLevels()
	{
		return listOfMemoryLevels;
	}

	public ArrayList<MemoryTypeDescriptor> getListOfMemoryTypes()
	{
		return listOfMemoryTypes;
	}

	public ArrayList<MemoryTypeDescriptor> getListOfMemoryTypesFromDriver()
	{
		return listOfMemoryTypesFromDriver;
	}

	private ArrayList<MemoryTypeDescriptor>	listOfTargetCaches; 
	public ArrayList<MemoryTypeDescriptor> getListOfTargetCaches()
	{
		return listOfTargetCaches;
	}

	private RegisterList listOfRegHandlers;
	public RegisterList getListOfRegHandlers()
	{
		return listOfRegHandlers;
	}
	public void setListOfRegHandlers(RegisterList value)
	{
		listOfRegHandlers = value;
	}

	private ArrayList<MemoryTypeDescriptor>	listOfMemoryViews;
	public ArrayList<MemoryTypeDescriptor> getListOfMemoryViews()
	{
		return listOfMemoryViews;
	}

	/**
	 * OR of the GTI read enable flags of every memory type, set near the end of init.
	 */
	private int gtiHierarchyReadEnableFlags_AllLevels = 0;
	public int getGtiHierarchyReadEnableFlags_AllLevels() {
		return gtiHierarchyReadEnableFlags_AllLevels;
	}

	/**
	 * Same as the flag above, but only for memory types that are not bypassed by default.
	 */
	private int gtiHierarchyReadEnableFlags_DefaultLevels = 0;
	public int getGtiHierarchyReadEnableFlags_DefaultLevels() {
		return gtiHierarchyReadEnableFlags_DefaultLevels;
	}
	
	
	private int memoryLevelEnableFlags_DefaultLevels = 0;
	/**
	 * @return The bit ORed flags representing the memory level enable flags of all memory 
	 * 		  levels that are not bypassed by default
	 */
	public int getMemoryLevelEnableFlags_DefaultLevels() {
		return memoryLevelEnableFlags_DefaultLevels;
	}

	private int memoryLevelEnableFlags_AllLevels = 0;
	/**
	 * @return The bit ORed flags representing the memory level enable flags of all memory levels
	 */
	public int getMemoryLevelEnableFlags_AllLevels() {
		return memoryLevelEnableFlags_AllLevels;
	}

	/**
	 * Taken from the last external memory type in sorted order. It stays 0 if no type is external.
	 */
	private int gtiHitCodeForExternalMemory = 0;
	public int getGtiHitCodeForExternalMemory() {
		return gtiHitCodeForExternalMemory;
	}


	/**
	 * @return Flag indicating whether or not virtual memory is supported.
	 */
	public boolean isVirtualMemorySupported()
	{
		return target.getInfo().getXmlDeviceInfoHandler().isVirtualMemorySupported();
	}

	/**
	 * The target interface is used to support all memory hierarchy operations
	 */
	private TargetHandler target;

	/// 
	/// Constructor
	///
	/**
	 * The core target is used in the initialization and access of the XML memory map
	 */
	public MemoryHierarchyHandler(TargetHandler targetDevice, short memoryPageNum, RegisterList listOfRegisterHandlers) 
	{
		this.memoryPageNum = memoryPageNum;
		this.target = targetDevice;
		this.xmlFileName = target.info.getXmlDeviceDescriptionFileName();
		listOfMemoryTypes = new ArrayList<MemoryTypeDescriptor>();
		listOfMemoryLevels = new ArrayList<MemoryTypeDescriptor>();
		listOfTargetCaches = new ArrayList<MemoryTypeDescriptor>();
		listOfMemoryViews = new ArrayList<MemoryTypeDescriptor>();
		listOfMemoryTypesFromDriver = new ArrayList<MemoryTypeDescriptor>();
		
		init(listOfRegisterHandlers);
	}

	///
	/// Public Methods
	///

	/**
	*	Initialize the memory types
	 */
	synchronized public void init(RegisterList registerHdlrList)
	{
        if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
		{
			MemoryServerTrace.logInfo(
							"init called [...",
							"MemoryHierarchyHandler.init", target.info);
		}

        try
        {
			////////////////////////////////////////////////////////////
			///
			/// The intent is to get the system memory map from the 
			/// devices memory map description
			/// If the file description is not available a default 
			/// memory map is used
			/// The XML system map is done first.
			///

			listOfRegHandlers = registerHdlrList;
			// Old descriptors are disposed before the lists are cleared, so a second init does not
			// leak the ones it replaces.
			for (MemoryTypeDescriptor memType:listOfMemoryTypes){
				if (!memType.isDisposed())
				memType.dispose();
			}
			listOfMemoryTypes.clear();
			for (MemoryTypeDescriptor memType:listOfMemoryLevels){
				if (!memType.isDisposed())
				memType.dispose();
			}
			listOfMemoryLevels.clear();
			for (MemoryTypeDescriptor memType:listOfTargetCaches){
				if (!memType.isDisposed())
				memType.dispose();
			}
			listOfTargetCaches.clear();
			for (MemoryTypeDescriptor memType:listOfMemoryViews){
				if (!memType.isDisposed())
				memType.dispose();
			}
			listOfMemoryViews.clear();

			// Read the memory categories from the XML file
			if (!target.getInfo().getXmlDeviceInfoHandler().readMemTypesFromXmlFile(listOfMemoryTypes, memoryPageNum, listOfRegHandlers))
			{
				// Fall back to a default setup
				defaultInit();
			}

			// The driver merge below and the level building after it rely on this sorted order.
			Collections.sort(listOfMemoryTypes);

	        // Get memory properties from driver if it supports obtaining them
			ArrayList<MemoryTypeDescriptor> notFoundList = new ArrayList<MemoryTypeDescriptor>();
			listOfMemoryTypesFromDriver.clear();
			MemLevelInfoHdlr memLevelInfoHdlr = target.getMemLevelInfoHdlr();
			if (memLevelInfoHdlr != null)
			{ 
				memLevelInfoHdlr.getMemTypesFromDriver(listOfMemoryTypesFromDriver, memoryPageNum, listOfRegHandlers);
				
				// A driver type that matches an XML type only updates the existing entry. A driver
				// type with no match is queued and appended below.
				if(listOfMemoryTypesFromDriver.size()>0)
				{
					// Copy in the real-time settings from driver
					for (int i = 0; i < listOfMemoryTypesFromDriver.size(); i++)
					{
						MemoryTypeDescriptor driverMemType = listOfMemoryTypesFromDriver.get(i);
						boolean found = false;
						MemoryTypeDescriptor memType = null;
						// Only the first matching XML type gets the driver parameters.
						for (int j = 0; j < listOfMemoryTypes.size(); j++)
						{
							memType = listOfMemoryTypes.get(j);
							if (memType.isSameMemoryTypeAs(driverMemType))
							{
								found = true;
								memType.importDriverParamInfo(driverMemType);
								break;
							}
						}
						if (!found)
						{
							notFoundList.add(driverMemType);
						}
					}
				}
			}

			boolean isSortingNeeded = false;
			if (notFoundList.size()>0)
			{
				for (int i = 0; i < notFoundList.size(); i++)
				{
					listOfMemoryTypes.add(notFoundList.get(i));

					if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
						MemoryServerTrace.logInfo("Adding memType to listOfMemoryTypes: " + notFoundList.get(i).toString(),
								 "MemoryHierarchyHandler.Init", target.getInfo());
					}
				}
				
				notFoundList.clear();
				isSortingNeeded = true;
			}

			// Pruning runs only when the driver listed something and the XML list is still longer
			// than the driver list. An empty driver list leaves the XML set untouched.
			if(listOfMemoryTypesFromDriver.size()>0 && listOfMemoryTypes.size() > listOfMemoryTypesFromDriver.size())
			{
				int i = 0;
				while (i < listOfMemoryTypes.size())
				{
					MemoryTypeDescriptor memType = listOfMemoryTypes.get(i);
					
					boolean found = false;
					MemoryTypeDescriptor driverMemType = null;
					for (int j = 0; j < listOfMemoryTypesFromDriver.size(); j++)
					{
						driverMemType = listOfMemoryTypesFromDriver.get(j);
						if (memType.isSameMemoryTypeAs(driverMemType))
						{
							found = true;
							break;
						}
					}
					// Types whose level name contains "Physical" are kept even when the driver
					// does not list them.
					if (!found && !memType.getLevelName().contains("Physical"))
					{
						if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
						{
							 MemoryServerTrace.logInfo("Removing memType for " + memType.getMemoryLevelIndex() 
							 							+ " from listOfMemoryTypes (not in list provided by driver): " + memType.toString(),
							 "MemoryHierarchyHandler.Init", target.getInfo());
						}

						listOfMemoryTypes.remove(i); // i is not incremented (next entry will move up)
						isSortingNeeded = true;
					}
					else
					{
						i++; // increment i
					}
				}
			}
			
			// Appending or removing entries breaks the earlier sort, so the list is sorted again.
			if (isSortingNeeded)
			{
				Collections.sort(listOfMemoryTypes); // re-sort if anything added or removed
			}

            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
            	String traceInfo = "";
    			for (int i = 0; i < listOfMemoryTypes.size(); i++)
    			{
    				MemoryTypeDescriptor memType = listOfMemoryTypes.get(i);
					traceInfo = memType.getName() 
								+ " [" + memType.getLevelName() + "]"
								+ " : memoryLevelIndex = " + memType.getMemoryLevelIndex()
				 				+ ", getMemoryLevelEnableFlags = 0x" + Integer.toHexString(memType.getMemoryLevelEnableFlags());
					MemoryServerTrace.logInfo(traceInfo, "MemoryHierarchyHandler.init", target.getInfo());
    			}
            }
	
            /////////////////////////////////////////////////////////////////////////
			///
			/// Set Of Individual Memory Types Established
			/// Build A List Of The Members Of The Memory Hierarchy
			// The following code assumes that a given memory type exists in one and only one memory hierarchy level 
			// (but there is a possibility of some cache table that does not correspond to any memory level)
			
			MemoryTypeDescriptor memLevelObj = null, memTypeObj = null;

			// These are reset here because the loops below only OR bits into them.
			memoryLevelEnableFlags_AllLevels = 0;
			memoryLevelEnableFlags_DefaultLevels = 0;
			gtiHitCodeForExternalMemory = 0;
			int gtiFlagsForAllMemoryLevels = 0;
			int gtiFlagsForDefaultMemoryLevels = 0;
			/////////////////////////////////////////////////////////////////////////
			///
			/// Cache Memory Levels Added
			///
			for (int i = 0; i < listOfMemoryTypes.size(); i++)
			{
				memTypeObj = listOfMemoryTypes.get(i);

				if (memTypeObj.isCache())
					listOfTargetCaches.add(memTypeObj);
				if (memTypeObj.isExternalMemory())
					gtiHitCodeForExternalMemory = memTypeObj.getGtiMemHierarchyReadEnableFlags();
			}
			for (int j = 0; j < listOfTargetCaches.size(); j++)
			{
				MemoryTypeDescriptor cacheTypeObj = listOfTargetCaches.get(j);
				// Each level is a copy of its cache type, renamed to the level name. It then
				// gathers every type whose level enable flags match exactly, and merges their read
				// flags, capabilities and handlers into the copy.
				memLevelObj = new MemoryTypeDescriptor(cacheTypeObj);
				memLevelObj.setName(memLevelObj.getLevelName());

				for (int i = 0; i < listOfMemoryTypes.size(); i++)
				{
					memTypeObj = listOfMemoryTypes.get(i);
					if (memTypeObj.getMemoryLevelEnableFlags() == memLevelObj.getMemoryLevelEnableFlags())
					{
						memLevelObj.setGtiMemHierarchyReadEnableFlags(memLevelObj.getGtiMemHierarchyReadEnableFlags() | 
																	  memTypeObj.getGtiMemHierarchyReadEnableFlags());
						memLevelObj.addCapabilityFlags(memTypeObj.getCapabilityFlags());
						if (memTypeObj.isCache())
							memLevelObj.setIsCache(true);
						if (memTypeObj.isDataMemory())
							memLevelObj.setIsDataMemory(true);
						if (memTypeObj.isProgramMemory())
							memLevelObj.setIsProgramMemory(true);
						if (memTypeObj.canBeProtected())
						{
							memLevelObj.setCanBeProtected(true);
							memLevelObj.setMemoryProtectionHandler(memTypeObj.getMemoryProtectionHandler());
						}
						if (memTypeObj.canBeSecured())
						{
							memLevelObj.setCanBeSecured(true);
							memLevelObj.setMemorySecurityHandler(memTypeObj.getMemorySecurityHandler());
						}
						memLevelObj.getListOfAssociatedMemTypes().add(memTypeObj);
					}
				}
				// Multiple memory levels with the same level enable flags are not supported;
				// only the first one is added
				if ((memoryLevelEnableFlags_AllLevels & memLevelObj.getMemoryLevelEnableFlags()) == 0)
				{
					memoryLevelEnableFlags_AllLevels |= memLevelObj.getMemoryLevelEnableFlags();
					listOfMemoryLevels.add(memLevelObj);
					if(!memLevelObj.isBypassedByDefault())
						memoryLevelEnableFlags_DefaultLevels |= memLevelObj.getMemoryLevelEnableFlags();
				}
				else
				{
					if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
						MemoryServerTrace.logInfo("NOT ADDING THE FOLLOWING MEMORY LEVEL OBJECT TO ListOfMemoryLevels: " 
							+ memLevelObj.toString(), "MemoryHierarchyHandler.init", target.getInfo());
					}
				}
			}

			/////////////////////////////////////////////////////////////////////////
			///
			/// Non-Cache Memory Levels Added
			///
			int gtiFlagsForAllNonCacheMemoryLevels = 0;
			// This pass walks all types, caches included, to build the GTI totals. It also adds a
			// level for the first non-cache type whose enable bits are still unused and whose
			// level name is not yet listed.
			for (int i = 0; i < listOfMemoryTypes.size(); i++)
			{
				memTypeObj = listOfMemoryTypes.get(i);

				if (!memTypeObj.isCache())
				{
					gtiFlagsForAllNonCacheMemoryLevels |= memTypeObj.getGtiMemHierarchyReadEnableFlags();
				}

				gtiFlagsForAllMemoryLevels |= memTypeObj.getGtiMemHierarchyReadEnableFlags();

				if(!memTypeObj.isBypassedByDefault())
					gtiFlagsForDefaultMemoryLevels |= memTypeObj.getGtiMemHierarchyReadEnableFlags();

				// A type whose bits overlap an existing level only adds to the GTI totals. Its
				// level flags are not added again.
				if ((memTypeObj.getMemoryLevelEnableFlags() & memoryLevelEnableFlags_AllLevels) == 0)
				{ 
					// First
					memoryLevelEnableFlags_AllLevels |= memTypeObj.getMemoryLevelEnableFlags();
					if(!memTypeObj.isBypassedByDefault())
						memoryLevelEnableFlags_DefaultLevels |= memTypeObj.getMemoryLevelEnableFlags();

					if (!memTypeObj.isCache() && !isLevelNameInListOfLevels(memTypeObj))
					{
						memLevelObj = new MemoryTypeDescriptor(memTypeObj);
						memLevelObj.setName(memLevelObj.getLevelName());
						listOfMemoryLevels.add(memLevelObj);

						for (int j = 0; j < listOfMemoryTypes.size(); j++)
						{
							MemoryTypeDescriptor memTypeTestObj = listOfMemoryTypes.get(j);
							if (memTypeTestObj.getMemoryLevelEnableFlags() == memLevelObj.getMemoryLevelEnableFlags())
							{
								memLevelObj.setGtiMemHierarchyReadEnableFlags(memLevelObj.getGtiMemHierarchyReadEnableFlags() | 
										  memTypeTestObj.getGtiMemHierarchyReadEnableFlags());
								memLevelObj.getListOfAssociatedMemTypes().add(memTypeTestObj);
							}
						}
					}
				}
			}
 
			/////////////////////////////////////////////////////////////////////////
			///
			/// Create VIEW[0] for CPU View Assuming All Memory Levels Available
			///			
            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
				MemoryServerTrace.logInfo("listOfMemoryTypes.size()=" + listOfMemoryTypes.size() 
						+ ", listOfMemoryLevels.size()=" + listOfMemoryLevels.size() 
						+ ", listOfTargetCaches.size()=" + listOfTargetCaches.size(),
						"MemoryHierarchyHandler.init", target.getInfo());
            }
			
			// View 0 is the CPU view: a copy of the first level, with the default level flags,
			// depth 0, GTI read flags 0 and no tag RAM decoding. If no level exists, get(0)
			// throws, and the catch below ends init with no views.
			memLevelObj = new MemoryTypeDescriptor(listOfMemoryLevels.get(0));
			memLevelObj.setMemoryLevelEnableFlags(memoryLevelEnableFlags_DefaultLevels);
			memLevelObj.setName("CPU View");
			memLevelObj.setLevelName("CPU View");
			memLevelObj.setHierarchyDepth(0);
			memLevelObj.setGtiMemHierarchyReadEnableFlags(0);
			memLevelObj.setIsCacheTagRamDecodingSupported(false);
			memLevelObj.setCacheTagRamHandler(null);

			listOfMemoryViews.add(memLevelObj);

			/////////////////////////////////////////////////////////////////////////
			///
			/// Create VIEWS
			///			
			int viewNum = 1;
			// Per-level views are added only when the XML handler is ready and there is more than
			// one level. A level whose GTI read flags are 0 gets no view.
			if (target.getInfo().getXmlDeviceInfoHandler().isReadyToUse() && listOfMemoryLevels.size()>1)
			{
				for (int i=0; i < listOfMemoryLevels.size(); i++)
				{
					memLevelObj = listOfMemoryLevels.get(i);
					memTypeObj = new MemoryTypeDescriptor(memLevelObj);
					if (memTypeObj.getGtiMemHierarchyReadEnableFlags() != 0)
					{
						viewNum++;
						listOfMemoryViews.add(memTypeObj);
					}
				}
			}

			/////////////////////////////////////////////////////////////////////////
			///
			/// Follow up with Target Specifics
			///			
			if (!target.info.getStrTargetIsaXXId().equals("TMS320C71XX"))
			{
				for(MemoryTypeDescriptor view : listOfMemoryViews)
				{
					if (!view.canBeBypassed())
					{
						view.setGtiMemHierarchyReadEnableFlags(gtiFlagsForAllNonCacheMemoryLevels);
					}
				}
			}
			
			// These fields are published only after the whole build succeeds. On an exception they
			// keep the values from the previous init.
			gtiHierarchyReadEnableFlags_AllLevels = gtiFlagsForAllMemoryLevels;
			gtiHierarchyReadEnableFlags_DefaultLevels = gtiFlagsForDefaultMemoryLevels;
			
	
            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
				viewNum = 0;
				for(MemoryTypeDescriptor view : listOfMemoryViews)
				{
					MemoryServerTrace.logInfo("View " + viewNum + ":  " + view.toString(), "MemoryHierarchyHandler.Init", target.getInfo());
					viewNum++;
				}
            }
			
			
		}
        catch (Exception ex)
        {
            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)){
				MemoryServerTrace.logException("Error initializing memory hierarchy levels ("+target.getInfo().getXmlDeviceDescriptionFileName()+")", "MemoryHierarchyHandler.Init", ex, target.getInfo());
            }
        }

        if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
		{
			MemoryServerTrace.logInfo(
				"init complete ...]", 
				"MemoryHierarchyHandler.init", target.info);
		}
	}
	
	/**
	 * 	Perform memory hierarchy field structure updates after connect 
	 * 	which could not be performed earlier.
	 */
	synchronized public void initOnConnect()
	{
		// Update caches
		ICacheTagRamHandler2 ctrHdlr = null;
		for (MemoryTypeDescriptor memTypeObj : listOfTargetCaches)
		{
			if (memTypeObj!=null && memTypeObj.registerHdlrList != null)
			{
				ctrHdlr = new CacheTagRamHandler(target, memTypeObj, memTypeObj.saved_cacheTagInfo, memTypeObj.registerHdlrList.getListOfDecoders());
				memTypeObj.initOnConnect(ctrHdlr);
			}
		}

		// Now update memory types
		for (MemoryTypeDescriptor memTypeObj : listOfMemoryTypes)
		{
			// Non-cache entries, and caches with no matching target cache, are passed a null
			// handler.
			ctrHdlr = null;
			if (memTypeObj.isCache())
			{
				for (MemoryTypeDescriptor cacheType : listOfTargetCaches)
				{
					if (cacheType.isSameMemoryTypeAs(memTypeObj))
					{
						ctrHdlr = cacheType.getCacheTagRamHandler();
						break;
					}
				}
			}
			memTypeObj.initOnConnect(ctrHdlr);
		}

		// Now update memory levels
		for (MemoryTypeDescriptor memTypeObj : listOfMemoryLevels)
		{
			ctrHdlr = null;
			if (memTypeObj.isCache())
			{
				for (MemoryTypeDescriptor cacheType : listOfTargetCaches)
				{
					if (cacheType.isSameMemoryTypeAs(memTypeObj))
					{
						ctrHdlr = cacheType.getCacheTagRamHandler();
						break;
					}
				}
			}
			memTypeObj.initOnConnect(ctrHdlr);
		}

		// Now update ListOfMemoryViews
		for (MemoryTypeDescriptor memTypeObj : listOfMemoryViews)
		{
			ctrHdlr = null;
			if (memTypeObj.isCache())
			{
				for (MemoryTypeDescriptor cacheType : listOfTargetCaches)
				{
					if (cacheType.isSameMemoryTypeAs(memTypeObj))
					{
						ctrHdlr = cacheType.getCacheTagRamHandler();
						break;
					}
				}
			}
			memTypeObj.initOnConnect(ctrHdlr);
		}

		// Now update MemoryTypesFromDriver
		for (MemoryTypeDescriptor memTypeObj : listOfMemoryTypesFromDriver)
		{
			ctrHdlr = null;
			if (memTypeObj.isCache())
			{
				for (MemoryTypeDescriptor cacheType : listOfTargetCaches)
				{
					if (cacheType.isSameMemoryTypeAs(memTypeObj))
					{
						ctrHdlr = cacheType.getCacheTagRamHandler();
						break;
					}
				}
			}
			memTypeObj.initOnConnect(ctrHdlr);
		}
	}
	
	///
	/// Private Member Functions
	///
	private boolean isLevelNameInListOfLevels(MemoryTypeDescriptor value)
	{
		boolean result = false;
		for (MemoryTypeDescriptor memLevelObj : listOfMemoryLevels)
		{
			if (memLevelObj.getLevelName().equals(value.getLevelName()))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Adds one memory type spanning the page, with 32 byte lines, and leaves the list empty if the
	 * target query throws. A page count of 1 marks the page as program, data and IO. Otherwise
	 * pages 0 to 3 map to program, data, IO and data, and any other page number gets none of
	 * these.
	 */
	private void defaultInit()
	{
		/////////////////////////////////////////////////////////////
		///
		/// Build Default Memory Hierarchy Information
		/// A single memory type is created for the memory page.
		///

		////////////////////////////////////
		///
		/// Variables / Constants
		///
		int defaultLineSize = 32;						// Size in bytes
		memoryLevelEnableFlags_AllLevels = 0;

		String memName = "";
		int memLevelDataWidth = 32;
		boolean isProgram = false; boolean isData = false; boolean isIO = false;
		if (target!= null)
		{
			try
			{
				memName = target.getDspUser().nameOfMemoryPage(getMemoryPageNum());

				if (target.getInfo().getNumMemoryPages() > 1)
				{
					switch (getMemoryPageNum())
					{
					case 0: 
						isProgram = true; 
						break;
					case 1:
						isData = true;
						break;
					case 2:
						isIO = true;
						break;
					case 3:
						isData = true; // Hack for right now
						break;
					}
				}
				else
				{
					isProgram = true; 
					isData = true; 
					isIO = true;
				}

				memLevelDataWidth = target.getInfo().getMemoryPageDataWidth(getMemoryPageNum());

				MemoryTypeDescriptor memType = new MemoryTypeDescriptor(1, memName, memName, 1, 1, 0, false, 
						EnumSet.noneOf(EnumMemoryCapabilityFlags.class), // EnumSet of MemoryCapabilityFlags (EnumSet<EnumMemoryCapabilityFlags>)
						isProgram, isData, isIO, false, 
						false, false, "SP", memLevelDataWidth, false, 
						false, false, isVirtualMemorySupported(), defaultLineSize, 0, 
						false, getMemoryPageNum());
				memType.setMemoryLevelIndex(EnumMemoryLevelIndex.NONE);
				listOfMemoryTypes.add(memType);
			}
			catch(Exception ex)
			{
                if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)){
					MemoryServerTrace.logException("Exception for memory page " + getMemoryPageNum(),
								   		  "MemoryHierarchyHandler.DefaultInit", ex, target.getInfo());
                }
			}
		}
	}

	/**
	 * Get the memory hierarchy flags associated with the current memory view selected by the input memoryLevelEnableFlags
	 *////////////////////////////////////////////////////////////////////////
	public int getMemoryHierarchyReadEnableFlags(int memoryLevelEnableFlags, boolean getFlagsForFirstNonBypassedLevelOnly, boolean getRawFlags)
	{
		int flags = 0;

		for (MemoryTypeDescriptor memLevelObj : listOfMemoryTypes)
		{
			if ((memLevelObj.getMemoryLevelEnableFlags() & memoryLevelEnableFlags) == 0)
				continue;
			flags |= memLevelObj.getGtiMemHierarchyReadEnableFlags();
			if(getFlagsForFirstNonBypassedLevelOnly)
				break;
		}

		if (flags == gtiHierarchyReadEnableFlags_DefaultLevels && !getRawFlags)
		{
			flags = 0;
		}
				
		return flags;
	}

	/**
	 * Needs an exact match on the level enable flags. When nothing matches it returns 0, the CPU
	 * view.
	 */
	public int getMemoryViewIndex(int memoryLevelEnableFlags)
	{
		int index = 0;
		for (MemoryTypeDescriptor memLevelObj : listOfMemoryViews)
		{
			if (memLevelObj.getMemoryLevelEnableFlags() == memoryLevelEnableFlags)
			{
				index = listOfMemoryViews.indexOf(memLevelObj);
				break;
			}
		}
		return index;
	}

	/**
	 * Test to see if caching should be enabled for the memory view selected by the input memoryLevelEnableFlags
	 */
	public boolean isMemoryLevelCacheEnabled(int memoryLevelEnableFlags, int viewIndex)
	{
		boolean result = false;
		MemoryTypeDescriptor memLevelObj = null;
		
		// Flags of 0 enable caching only for view 0. A view index past the end always gives false.
		if (memoryLevelEnableFlags == 0)
		{	
			if (viewIndex == 0)
			{
				result = true; // CPU view of memory always uses cache emulation
			}
		}
		else if (viewIndex < listOfMemoryViews.size()) // Here on in, let's focus on the desired memory view 
		{
			memLevelObj = listOfMemoryViews.get(viewIndex);
			for (MemoryTypeDescriptor memType : memLevelObj.getListOfAssociatedMemTypes())
			{
				if (memType.isCache() && ((memType.getMemoryLevelEnableFlags() & memoryLevelEnableFlags) != 0))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * returns the memory view index associated with the provided GtiHitCode
	 */
	public int getMemoryViewIndexFromGtiHitCode(int gtiHitCode)
	{
		int index = 0;
		for (MemoryTypeDescriptor memLevelObj : listOfMemoryViews)
		{
			if ((memLevelObj.getGtiMemHierarchyReadEnableFlags() & gtiHitCode) != 0)
			{
				index = listOfMemoryViews.indexOf(memLevelObj);
				break;
			}
		}
		return index;
	}

	/**
	 * Get the group of valid and enabled memory types associated with the input adrs and return result within an ArrayList.
	 * 
	 * @adrs:						address to test 
	 * @includeAllNonCacheMemoryTypes:	If true, all non-cache memory types regardless of whether VIEW would enable use of that memory.
	 *								If false, only enabled memory types based upon VIEW will be included in the ListOfMemoryTypes
	 *								(Note: cache memory types are always filtered based upon VIEW). 
	 * @gtiHitCode:					GTI global hit code which will be matched.
	 * @gtiEnabledMemLevelBits:		GTI global memory hierarchy enable flags used to determine which cache memory types
	 *								should be enabled based upon the current VIEW.
	 * @sortedListOfMemTypes:		ArrayList where the results will be populated.
	 * 
	 * @return: 					The CPU VIEW memory type that supports the address within adrs param if any or null if none is found
	 *////////////////////////////////////////////////////////////////////////
	public MemoryTypeDescriptor getListOfMemoryTypesForGtiHitCode(long adrs, boolean includeAllNonCacheMemoryTypes, int gtiHitCode, int gtiEnabledMemLevelBits, ArrayList<MemoryTypeDescriptor> sortedListOfMemTypes )
	{
		MemoryTypeDescriptor cpuViewMemType = null;
		sortedListOfMemTypes.clear();

		for (MemoryTypeDescriptor memType : listOfMemoryTypes)
		{
			if (includeAllNonCacheMemoryTypes)
			{
				// Non-cache types are matched by address, cache types by the enabled memory level bits
				if ((memType.getGtiMemHierarchyReadEnableFlags() & gtiHitCode) != 0 && 
					((!memType.isCache() && memType.isAdrsInThisMemoryType(adrs)) || 
					 ((memType.getGtiMemHierarchyReadEnableFlags() & gtiEnabledMemLevelBits & gtiHitCode) != 0 && memType.isCache())))
				{
					sortedListOfMemTypes.add(memType);
				}
			}
			else// Here on in, non enabled regions are filtered out
			{
				if ((memType.getGtiMemHierarchyReadEnableFlags() & gtiEnabledMemLevelBits & gtiHitCode) != 0 && 
					(memType.isCache() || memType.isAdrsInThisMemoryType(adrs)))
				{
					sortedListOfMemTypes.add(memType);
				}
			}
		}
		// In this fallback, only the first memory type whose flags match is added, whatever the
		// address.
		if (sortedListOfMemTypes.size()==0)
		{
			// If no memory types found in enabled regions...
			// Search entire list for those that match GTIHitCode (adrs is ignored)
			for (MemoryTypeDescriptor memType : listOfMemoryTypes)
			{
				if ((memType.getGtiMemHierarchyReadEnableFlags() & gtiEnabledMemLevelBits & gtiHitCode) != 0)
				{
					sortedListOfMemTypes.add(memType);

		            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE) && 
									adrs >= MemoryServerTrace.verboseTraceMinAdrs && adrs <= MemoryServerTrace.verboseTraceMaxAdrs){
						MemoryServerTrace.logVerbose(
						   "Incorrect XML address range definition: " +
						   "GtiHitCode = 0x" + Long.toHexString(gtiHitCode) + 
						   ", adrs = 0x" + Long.toHexString(adrs) +
						   ", adrs not found in memory type " + memType.getName() + ": " +
						   "StartAdrs = 0x" + Long.toHexString(memType.getStartAddress()) + 
						   ", EndAdrs = 0x" + Long.toHexString(memType.getEndAddress()) + ", " + 
						   memType.toString()
		                    , 
						   "MemoryHierarchyHandler.GetListOfMemoryTypesForGtiHitCode", target.getInfo());
		            }
					break;
				}
			}
		}

		
		// After sorting, the first entry is the one returned. An empty result returns null and
		// leaves the list empty.
		if (sortedListOfMemTypes.size() > 0)
		{
			Collections.sort(sortedListOfMemTypes);
			cpuViewMemType = sortedListOfMemTypes.get(0);
		}

		return cpuViewMemType;
	}

	/**
	 * Returns the first level with this index, or null when none has it.
	 */
	public MemoryTypeDescriptor getMemoryTypeDescriptorForMemoryLevel(EnumMemoryLevelIndex memoryLevelIndex)
	{
		MemoryTypeDescriptor result = null;
		for (MemoryTypeDescriptor memType : listOfMemoryLevels)
		{
			if (memType.getMemoryLevelIndex().compareTo(memoryLevelIndex) == 0)
			{
				result = memType;
				break;
			}
		}
		return result;
	}

	public void acquire() {
	}


	private volatile boolean disposed = false;
	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
    synchronized public void dispose() 
	{
		if (!disposed)
		{ 
			if (listOfRegHandlers!=null && !listOfRegHandlers.isDisposed())
				listOfRegHandlers.dispose();
			listOfRegHandlers = null;
	
			if (listOfMemoryLevels!=null)
			{
				for (MemoryTypeDescriptor memType : listOfMemoryLevels)
				{
					if (!memType.isDisposed())
						memType.dispose();
				}
			}
			listOfMemoryLevels.clear();
			listOfMemoryLevels = null;
			
			if (listOfMemoryTypes!=null)
			{
				for (MemoryTypeDescriptor memType : listOfMemoryTypes)
				{
					if (!memType.isDisposed())
						memType.dispose();
				}
			}
			listOfMemoryTypes.clear();
			listOfMemoryTypes = null;
			
			if (listOfMemoryViews!=null)
			{
				for (MemoryTypeDescriptor memType : listOfMemoryViews)
				{
					if (!memType.isDisposed())
						memType.dispose();
				}
			}
			listOfMemoryViews.clear();
			listOfMemoryViews = null;
			
			if (listOfTargetCaches!=null)
			{
				for (MemoryTypeDescriptor memType : listOfTargetCaches)
				{
					if (!memType.isDisposed())
						memType.dispose();
				}
			}
			listOfTargetCaches.clear();
			listOfTargetCaches = null;
		}
		disposed = true;
	}



}
