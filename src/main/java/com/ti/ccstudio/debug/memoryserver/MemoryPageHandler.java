package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumGtiMemResult;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSpecialDisplayStrings;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRegionReadCompleteEventHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetHandler;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsMap;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegion;
import com.ti.ccstudio.debug.memoryserver.maps.AdrsRegionCreator;
import com.ti.ccstudio.debug.memoryserver.maps.CacheList;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapHandler;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegionCreator;
import com.ti.ccstudio.debug.memoryserver.maps.MemoryMapRegionList;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RegisterRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorBaseClass;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorQueue;
import com.ti.ccstudio.debug.memoryserver.target.MemoryRWHandler;
import com.ti.ccstudio.debug.memoryserver.target.MemoryRWHandlerCreator;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.BaseConverter;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.debug.engine.IDspMemory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.List;

/**
 * A MemoryPageHandler is created by the MemoryServer for each memory page
 * defined for a Target in the associated TargetDescription Object
 * 
 * A responsibility of the MemoryPageHandler is to handle overlaying the address
 * space of the memory page with a hierarchy of "memory views". "Memory views"
 * reflect the "memory analysis" mode setting.
 */
public class MemoryPageHandler implements IMemoryRequestClient,
		IMemoryRegionReadCompleteEventHandler, IDisposable {

	private boolean isInitialized = false;
	public void init() {
		
		// A rebuild happens only when the device description file changes. Otherwise, for a
		// connected emulator, only the enable state of the cache levels is refreshed.
		if (isInitialized && memoryHierarchy != null && memoryHierarchy.getXmlFileName().compareTo(target.info.getXmlDeviceDescriptionFileName()) == 0) {
			// No change in device description.
			// Just check if we need to set enabled/disabled status of emulator levels..
			if (target.info.getTargetTypeId() == EnumTargetType.EMULATOR && !target.isDisconnected()) {
				memoryHierarchy.initOnConnect(); // check enable/disable status of emulator caches
			}
		} else {
			// Build or rebuild data structures
			memoryHierarchy = new MemoryHierarchyHandler(target, memoryPageNumber,
					owner.getListOfRegisterHandlers());
			registerContextSaveMap = new AdrsMap(target.getInfo(), memoryPageNumber, "", null, targetMemoryRegionFactory);
			memoryViewList_CPUview = new CacheList();
			memoryViewList_PhysicalView = new CacheList();
			memoryViewList_Stage2PhysicalView = new CacheList();
			AdrsMap msCache;
			for (MemoryTypeDescriptor memTypeObj : memoryHierarchy
					.getListOfMemoryViews()) {
				msCache = new AdrsMap(target.info, memoryPageNumber, "", memTypeObj, targetMemoryRegionFactory);
				memoryViewList_CPUview.add(msCache);
				msCache = new AdrsMap(target.info, memoryPageNumber, "_physical", memTypeObj, targetMemoryRegionFactory);
				memoryViewList_PhysicalView.add(msCache);
				msCache = new AdrsMap(target.info, memoryPageNumber, "_stage2physical", memTypeObj, targetMemoryRegionFactory);
				memoryViewList_Stage2PhysicalView.add(msCache);
			}
			// The factories and map handler are built only once; a later rebuild for a new device
			// description keeps them but replaces the hierarchy and view lists.
			if (!isInitialized) // first time through
			{
				if (!isDisposed() && !owner.isDisposed()) {
					memoryRWHandlerCreator = new MemoryRWHandlerCreator(this, target, getTargetAccessRequestQueue(), getCExprEvalRequestQueue(), owner.getMmuHandler());
					memoryRWHandlerFactory = new RecyclingFactory(target.info.getStrTargetDescription() + " MemoryRWHandlerFactory", memoryRWHandlerCreator);
					memoryMapHandler = new MemoryMapHandler(this, target.info);
					memoryMapRegionCreator = new MemoryMapRegionCreator(target, memoryMapHandler);
					memoryMapRegionFactory = new RecyclingFactory(target.info.getStrTargetDescription() + " MemoryMapRegion Factory", memoryMapRegionCreator);
					// Without at least one memory view the map region list stays null, and
					// getMemoryMapRegionList returns null.
					if (memoryHierarchy.getListOfMemoryViews().size() > 0) {
						memoryMapRegionList = new MemoryMapRegionList(target.getInfo(), getMemoryPageNumber(),
								"SDK MemoryMap List", memoryHierarchy.getListOfMemoryViews().get(0),
								memoryMapRegionFactory, memoryMapHandler);
					} else {
						if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
							MemoryServerTrace.logError("Could not create memoryMapRegionList - this.memoryHierarchy.getListOfMemoryViews().size() == 0", "MemoryPageHandler.init", target.info);
						}
					}
				}
			}
			isInitialized = true;
		}
	}

	/** The MemoryServer that is our owner */
	private MemoryServer owner = null;
	/**
	 * The RecyclingFactory class that this MemoryPageHandler uses to create
	 * MemoryMapRegion Objects
	 */
	protected MemoryMapRegionCreator memoryMapRegionCreator = null;
	protected RecyclingFactory memoryMapRegionFactory = null;
	
	/**
	 * The IFactoryObjectCreator that this MemoryPageHandler uses to create Address
	 * Region objects
	 */
	protected IFactoryObjectCreator targetMemoryRegionCreator = null;
	protected RecyclingFactory targetMemoryRegionFactory = null;
	/**
	 * The IFactoryObjectCreator that this MemoryPageHandler uses to create Address
	 * Region objects
	 */
	public void setAdrsRegionCreator(IFactoryObjectCreator value) {
		targetMemoryRegionCreator = value;
		// This must be called after the constructor, which creates targetMemoryRegionFactory.
		targetMemoryRegionFactory.setFactoryObjectCreator(value);
	}

	/**
	 * The IFactoryObjectCreator that this MemoryPageHandler uses to create
	 * MemoryRWHandler Objects
	 */
	protected IFactoryObjectCreator memoryRWHandlerCreator = null;
	/** The RecyclingFactory that is used to create MemoryRWHandler Objects */
	protected RecyclingFactory memoryRWHandlerFactory = null;

	/**
	 * The IFactoryObjectCreator that this MemoryPageHandler uses to create
	 * MemoryRWHandler Objects
	 */
	public void setMemoryRWHandlerCreator(IFactoryObjectCreator value) {
		memoryRWHandlerCreator = value;
		// This throws if called before init has created memoryRWHandlerFactory.
		memoryRWHandlerFactory.setFactoryObjectCreator(value);
	}

	/**
	 * Get a cached MEmoryRWHandler object to do our MemoryRead or MemoryWrite
	 * requests
	 */
	public MemoryRWHandler getMemoryRWHandler() {
		// Every handler taken here must be released, which returns it to the recycling factory.
		return (MemoryRWHandler) memoryRWHandlerFactory.createInstance();
	}

	/** Get the targetAccessRequestQUeue object */
	public RequestDescriptorQueue getTargetAccessRequestQueue() {
		return owner.getTargetAccessRequestQueue();
	}

	/** Get the CExprEvalRequestQUeue object */
	public RequestDescriptorQueue getCExprEvalRequestQueue() {
		return owner.getCExprEvalRequestQueue();
	}

	// Memory View Data
	/** The MemoryHeirarchy object for keeping info about memory Views */
	private MemoryHierarchyHandler memoryHierarchy = null;
	/** Get the MemoryHeirarchy object */
	public MemoryHierarchyHandler getMemoryHierarchy() {
		return memoryHierarchy;
	}

	/** The ArrayList of MemoryServerCache objects */
	private CacheList memoryViewList_CPUview = null;
	private CacheList memoryViewList_PhysicalView = null;
	private CacheList memoryViewList_Stage2PhysicalView = null;
	
	public CacheList getMemoryViewList(EnumMemoryViews viewType) {
		// Any view other than physical or intermediate physical, including null, maps to the CPU
		// view list.
		CacheList result = memoryViewList_CPUview; // default view
		if (viewType == EnumMemoryViews.PHYSICAL_MEMORY_VIEW) {
			result = memoryViewList_PhysicalView;
		} else if (viewType == EnumMemoryViews.INTERMEDIATE_PHYSICAL_MEMORY_VIEW) {
			result = memoryViewList_Stage2PhysicalView;
		}
		return result;
	}

	private AdrsMap registerContextSaveMap = null;

	public AdrsMap getRegisterContextSaveMap() {
		return registerContextSaveMap;
	}

	// Target Information data
	/** The TargetHandler object */
	private TargetHandler target;
	/** The number of the Memory page */
	private short memoryPageNumber;

	public ITargetHandler getTarget() {
		return target;
	}

	/** Get memory page name */
	public String getStrMemoryPageName() {
		return target.getDspUser().nameOfMemoryPage(this.memoryPageNumber);
	}

	// constructor
	/** Constructor */
	public MemoryPageHandler(MemoryServer ownerObj, TargetHandler targetDevice,
			short memPageNumber) {
		this.owner = ownerObj;
		this.target = targetDevice;
		this.targetMemoryRegionCreator = new AdrsRegionCreator(this.target, this.getTargetAccessRequestQueue(), owner.getMmuHandler());
		this.targetMemoryRegionFactory = new RecyclingFactory(this.target.info.getStrTargetDescription() + " Target Memory Region Class Factory", this.targetMemoryRegionCreator);
		
		this.memoryPageNumber = memPageNumber;
	}

	public short getMemoryPageNumber() {
		return memoryPageNumber;
	}

	// Memory Maps data
	private MemoryMapHandler memoryMapHandler = null;

	public MemoryMapHandler getMemoryMapHandler() {
		return memoryMapHandler;
	}

	public void setMemoryMapHandler(MemoryMapHandler value) {
		memoryMapHandler = value;
	}

	private MemoryMapRegionList memoryMapRegionList = null;

	/** Get memory mapRegion List */
	public MemoryMapRegionList getMemoryMapRegionList() {
		return memoryMapRegionList;
	}

	// Cache handling methods

	public void flushServerCache() {
		flushServerCacheForView(EnumMemoryViews.CPU_MEMORY_VIEW);
		flushServerCacheForView(EnumMemoryViews.PHYSICAL_MEMORY_VIEW);
		flushServerCacheForView(EnumMemoryViews.INTERMEDIATE_PHYSICAL_MEMORY_VIEW);		
	}
	
	/** Flush the Memory Server caches of the given memory view. */
	public void flushServerCacheForView(EnumMemoryViews view) {
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			int numAdrsRegions = 0;
			int numTransactionsPending = 0;
			for (AdrsMap msCache : getMemoryViewList(view)) {
				numAdrsRegions += msCache.getAdrsRegionCount();
				for (IMemoryRegion region : msCache) {
					if (region.getStatus().contains(
							EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING)) {
						numTransactionsPending++;
					}
				}
			}
			MemoryServerTrace.logInfo("Num Adrs Regions in cache = "
					+ numAdrsRegions
					+ ", Num Pending transactions (won't be flushed) = "
					+ numTransactionsPending + ", "
					+ getTargetAccessRequestQueue().name
					+ " requestQueue status: size="
					+ getTargetAccessRequestQueue().size(),
					"MemoryPageHandler.flushServerCacheForView(" + view + ")",
					target.info);
		}
		for (AdrsMap msCache : getMemoryViewList(view)) {
			msCache.clearMap();
		}
	}

	// Memory Data Read/Write Methods

	/** Get the NumMausPerMemoryItem for the specified data Type or view */
	public int getNumMAUsPerMemoryItem(MemoryRequestDescriptor req) {
		MemoryRWHandler memoryRWHandler = getMemoryRWHandler();
		memoryRWHandler.config(req);
		int result = memoryRWHandler.getNumMAUsPerMemoryItem();
		memoryRWHandler.release();
		return result;
	}

	/** Get the specified typ of Special Strings for a given type of data */
	public String getSpecialDataString(MemoryRequestDescriptor req,
			EnumSpecialDisplayStrings stringType) {
		MemoryRWHandler memoryRWHandler = getMemoryRWHandler();
		memoryRWHandler.config(req);
		String result = memoryRWHandler.getSpecialDataString(stringType);
		memoryRWHandler.release();
		return result;
	}

	/**
	 * Create and queue a target request to write memory for a request from
	 * the Client.
	 */
	private MemoryRequestDescriptor createTargetWriteRequest(
			MemoryRequestDescriptor clientRequest)
	{
		MemoryRequestDescriptor targetRequest = (MemoryRequestDescriptor) this
				.getTargetAccessRequestQueue().getRequestDescriptorFactory()
				.createInstance();
		// The request is queued before config is called, so config already sees the request in its
		// queue.
		this.getTargetAccessRequestQueue().addRequest(targetRequest);
		targetRequest.config(this, this, clientRequest);

		return targetRequest;
	}

	public boolean writeMemory_String(long adrs,
			MemoryRequestDescriptor clientRequest, long[] nextAdrs,
			String strWriteData, String[] strErrorInfo) {
		boolean result = false;

		// get the address of the next item relative to the current address
		boolean isValidWriteData = false;
		nextAdrs[0] = this.target.info.getNextAdrs(adrs,
				getNumMAUsPerMemoryItem(clientRequest), this.memoryPageNumber);
		String cleanWriteData;
		strErrorInfo[0] = "";

		cleanWriteData = strWriteData.trim().toLowerCase();
		MemoryRWHandler memoryRWHandler = null;
		if (!this.target.isDisconnected()) {
			try {
				try {
					isValidWriteData = true;
					switch (clientRequest.getFormatStyle()) {
					case REAL:
					case SCIENTIFIC:
						if ((clientRequest.getFormatDataType() == EnumDspValueType.DSP_IEEE_DOUBLE)
								|| (clientRequest.getFormatDataType() == EnumDspValueType.DSP_DOUBLE)
								|| (clientRequest.getFormatDataType() == EnumDspValueType.DSP_LDOUBLE)) {
							// Double types get a "d" suffix so the value is parsed as a double
							// literal rather than a float.
							cleanWriteData = cleanWriteData + "d"; // append 'd' to
																	// double for CCS
																	// expression
																	// parsing
						}
						break;
					case CHARACTER:
					case PACKED_CHAR:

						long ulValue = BaseConverter
								.fromCharStringToULong(strWriteData);
						// Characters are turned into an unsigned long, then written as a hex
						// literal, so every non-default format reaches setString as "0x..." text.
						cleanWriteData = "0x" + Long.toHexString(ulValue);
						break;
					case TI_STYLE_BINARY:
						// convert binary string (with an optional trailing 'b')
						// to a hex value
						if (cleanWriteData.endsWith("b")) {
							cleanWriteData = cleanWriteData.substring(0,
									cleanWriteData.length() - 1);
						}
						isValidWriteData = BaseConverter.isBin(cleanWriteData);

						if (isValidWriteData) {
							long binVal = BaseConverter
									.fromBinStringToULong(cleanWriteData);
							cleanWriteData = "0x" + Long.toHexString(binVal);
						}
						break;
					case OCTAL:
						isValidWriteData = BaseConverter.isOct(cleanWriteData);
						if (isValidWriteData) {
							long octVal = BaseConverter
									.fromOctStringToULong(cleanWriteData);
							cleanWriteData = "0x" + Long.toHexString(octVal);
						}
						break;
					case TI_STYLE_HEX:
						// remove any 0x prefix from string...
						cleanWriteData = cleanWriteData.replace("0x", "");
						cleanWriteData = "0x" + cleanWriteData;
						break;
					default:
						cleanWriteData = strWriteData; // use it as is,(expect
														// decimal integer value)
						break;
					}
				} catch (Exception ex) {
					isValidWriteData = false;
				}
				// When C expression evaluation is allowed, any text that fails format parsing is
				// passed through unchanged for the target to evaluate.
				if (!isValidWriteData && this.target.isCExprEvalAllowed()) {
					isValidWriteData = true;
					cleanWriteData = strWriteData; // data is not hex, binary, octal,
													// must be integer literal value
													// (or decimal constant
													// expression)
				}
				if (!isValidWriteData) {
					strErrorInfo[0] = "Invalid write data string [" + strWriteData
							+ "]. Display format: " + clientRequest.getFormatStyle();
					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						MemoryServerTrace.logInfo(strErrorInfo[0],
								"MemoryPageHandler.writeMemory_String", null);
					}
				} else {
					int viewIndex = this.getMemoryHierarchy()
							.getMemoryViewIndex(
									clientRequest
											.getTargetMemoryLevelEnableFlags());

					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						String strTrace = "adrs: 0x" + Long.toHexString(adrs)
								+ " data: [" + strWriteData
								+ "]: ViewIndex = "
								+ Integer.toString(viewIndex)
								+ " = "
								+ this.getMemoryHierarchy()
										.getListOfMemoryViews().get(viewIndex)
										.getName();

						MemoryServerTrace.logInfo(strTrace,
								"MemoryPageHandler.WriteMemory_String",
								this.target.info);
					}

					// Remove any overlapping address regions from Server Cache

					for (AdrsMap msCache : this
							.getMemoryViewList(clientRequest.getMemoryView())) {
						if (msCache != null) {
							AdrsRegion targetMemory = (AdrsRegion) msCache
									.findAdrsRegionContainingAdrs(UBigInt64
											.valueOf(adrs));

							if (targetMemory != null) {

								// A region that is not simply ready is marked ABORT_PENDING and
								// only removed, not released, because its pending read still owns
								// it; its completion reports the abort to its clients.
								if (!targetMemory.getStatus().equals(
										EnumSet.of(EnumMemoryRegionStatus.READY_FOR_USE))) {
									// write request collided with a PENDING
									// memory read or
									// CORRUPTED MEMORY READ
									if (MemoryServerTrace
											.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
										String strTrace = "WRITE CONFLICT at adrs 0x"
												+ Long.toHexString(adrs)
												+ " ["
												+ strWriteData
												+ "]: Aborting "
												+ targetMemory.getStatus()
														.toString()
												+ " request for adrs 0x"
												+ targetMemory.getStartAdrs()
														.toString(16)
												+ "-0x"
												+ targetMemory.getEndAdrs()
														.toString(16);

										MemoryServerTrace
												.logInfo(
														strTrace,
														"MemoryPageHandler.WriteMemory_String",
														this.target.info);
									}
									targetMemory
											.setStatus(EnumSet
													.of(EnumMemoryRegionStatus.ABORT_PENDING));

									msCache.removeRegion(targetMemory);
								} else {
									// collided with a completed, good memory
									// read.
									msCache.removeRegion(targetMemory);
									targetMemory.release();
								}
							}
						}
					}

					memoryRWHandler = this.getMemoryRWHandler();
					memoryRWHandler.config(clientRequest);

					result = memoryRWHandler.setString(adrs, clientRequest,
							nextAdrs, cleanWriteData, strErrorInfo);
					memoryRWHandler.release();
					memoryRWHandler = null;

					if (!result) {
						if (MemoryServerTrace
								.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
							MemoryServerTrace.logError(strErrorInfo[0] + ".",
									"MemoryPageHandler.writeMemory_String",
									this.target.info);
						}
					}
				}
			} catch (Exception e) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace
							.logException(
									"Exception: " + e.getMessage()
											+ ". [" + strErrorInfo[0]
											+ "].",
									"MemoryPageHandler.writeMemory_String",
									e, target.info);
				}
			} finally {
				if (memoryRWHandler != null) {
					memoryRWHandler.release();
				}
			}
		}
		return result;
	}

	public boolean writeMemory_Data(long adrs,
			MemoryRequestDescriptor clientRequest, long[] nextAdrs,
			long writeData, String[] strErrorInfo) {
		boolean result = false;
		EnumGtiMemResult[] memWriteErrorCode = { EnumGtiMemResult.MEM_ACCESS_OK };
		MemoryRWHandler memoryRWHandler = null;

		nextAdrs[0] = this.target.info.getNextAdrs(adrs,
				getNumMAUsPerMemoryItem(clientRequest), this.memoryPageNumber);
		strErrorInfo[0] = "";

		if (!this.target.isDisconnected()) {
			try {
				int viewIndex = this.getMemoryHierarchy()
						.getMemoryViewIndex(
								clientRequest.getTargetMemoryLevelEnableFlags());

				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
					String strTrace = "MemoryPageHandler.WriteMemory_Data: adrs 0x"
							+ Long.toHexString(adrs)
							+ " [0x"
							+ Long.toHexString(writeData)
							+ "]: ViewIndex = "
							+ Integer.toString(viewIndex)
							+ " = "
							+ this.getMemoryHierarchy().getListOfMemoryViews()
									.get(viewIndex).getName();

					MemoryServerTrace.logInfo(strTrace,
							"MemoryPageHandler.writeMemory_Data", target.info);
				}

				// Remove any overlapping address regions from Server Cache
				for (AdrsMap msCache : this
						.getMemoryViewList(clientRequest.getMemoryView())) {
					if (msCache != null) {
						AdrsRegion targetMemory = (AdrsRegion) msCache
								.findAdrsRegionContainingAdrs(UBigInt64
										.valueOf(adrs));

						if (targetMemory != null) {
							msCache.removeRegion(targetMemory);
						}
					}
				}
				// The write goes through a separate target request put on the target access queue;
				// onMemoryRequestCompleteHandler later hands the result to the client request and
				// releases it.
				MemoryRequestDescriptor targetRequest = createTargetWriteRequest(clientRequest);
				memoryRWHandler = this.getMemoryRWHandler();
				memoryRWHandler.config(targetRequest);

				result = memoryRWHandler.setData(adrs, targetRequest, nextAdrs,
						writeData, strErrorInfo, memWriteErrorCode);
				memoryRWHandler.release();
				memoryRWHandler = null;

				if (!result) {
					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
						MemoryServerTrace.logError(strErrorInfo[0] + ".",
								"MemoryPageHandler.writeMemory_Data (!result)",
								this.target.info);
					}
				}
			} catch (Exception e) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("Exception: "
							+ e.getMessage() + " [" + strErrorInfo[0] + "].",
							"MemoryPageHandler.writeMemory_Data", e,
							this.target.info);
				}
			} finally {
				if (memoryRWHandler != null) {
					memoryRWHandler.release();
				}
			}
		}
		return result;
	}

	/**
	 * Start a memory Request for Memory Read Data/Strings, and/or Special
	 * Strings
	 */
	public synchronized boolean requestMemoryRead(
			MemoryRequestDescriptor clientRequest, String[] strErrorInfo)
	{
		if (MemoryServer.TRACE__MEMORY_SERVER) System.out.println("Memory Server: MemoryPageHandler.requestMemoryRead() start @ " + System.currentTimeMillis() + " ms");
		boolean result = false;
		AdrsMap msCache;
		int viewIndex = 0;

		// get cache to be used for this memory view

		msCache = getMemoryViewList(clientRequest.getMemoryView())
				.getCache(viewIndex);

		// With this flag always true the else branch never runs; a null view 0 cache is allowed to
		// go on to updateView.
		boolean okIfmsCacheIsNull = true;

		if ((msCache != null) || okIfmsCacheIsNull)
		{
			try {
				ArrayList<AdrsRegion> targetMemoryAccessList = new ArrayList<AdrsRegion>();

				// While the target runs, cached data may be stale, so every view is flushed before
				// the request is checked against the cache.
				if (target.isRunning()) {
					flushServerCache();
				}

				// Every view of the cache list is updated when the requested enable flags differ
				// from view 0, or when memory analysis is on; otherwise only view 0 is updated.
				if ((msCache != null
						&& (clientRequest.getTargetMemoryLevelEnableFlags() != msCache.getMemoryTypeDescriptor()
							.getMemoryLevelEnableFlags()))
								|| (clientRequest
									.getClientConfigOptions() != null && ((ClientConfigOptions) clientRequest
										.getClientConfigOptions())
										.isMemoryAnalysisEnabled())) // potential
																		// memory
																		// level
																		// analysis
				{
					CacheList cacheList = getMemoryViewList(clientRequest
							.getMemoryView());

					for (int n = 0; n < cacheList.size(); n++) {
						AdrsMap view = cacheList.get(n);
						
						viewIndex = this.getMemoryHierarchy()
						.getMemoryViewIndex(view.getMemoryTypeDescriptor()
								.getMemoryLevelEnableFlags());
						updateView(viewIndex, clientRequest,
								targetMemoryAccessList);
					}
				} else {
					// memory level Analysis by CCS is not enabled
					updateView(viewIndex, clientRequest, targetMemoryAccessList);
				}

				// An empty access list means every address is already cached; the client is
				// notified right away and the request is released here, so the caller must not use
				// it afterwards.
				if (targetMemoryAccessList.size() == 0) {
					// all requested Address Ranges already have data that
					// has been read and is available from data (i.e., cached in
					// the MemorySever) for the requested hierarchy view.

					// notify client to display the available memory data from
					// the Cache...

					clientRequest
							.setRequestStatus(EnumMemoryRequestStates.REQUEST_ALREADY_IN_CACHE);

					String msg = "All memory addresses for the request have already been read"
							+ " and are available in the Memory Server Cache." + " ";
					strErrorInfo[0] += msg;

					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						MemoryServerTrace.logInfo(msg
								+ "  About to call NotifyClient()",
								"MemoryPageHandler.requestMemoryRead",
								target.info);
					}
					if (clientRequest.getRequestQueue() != null) {
						clientRequest.getRequestQueue().deleteRequest(
								clientRequest, false);
					}
					clientRequest.notifyClient();
					clientRequest.release();
				} else if (this.target.isDisconnected()) {
					clientRequest
							.setRequestStatus(EnumMemoryRequestStates.REQUEST_ALREADY_IN_CACHE);
					String msg = "Target Disconnected.  Use data available in the Memory Server Cache."
							+ " ";
					strErrorInfo[0] += msg;

					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						MemoryServerTrace.logInfo(msg
								+ " About to call NotifyClient()",
								"MemoryPageHandler.requestMemoryRead",
								target.info);
					}
					if (clientRequest.getRequestQueue() != null) {
						clientRequest.getRequestQueue().deleteRequest(clientRequest,
								false);
					}
					clientRequest.notifyClient();
					clientRequest.release();
				} else {
					// add clientRequest to last adrsRegion of
					// TargetMemoryAccessList
					IMemoryRegion lastRegionToBeRead = targetMemoryAccessList
							.get(targetMemoryAccessList.size() - 1);
					AdrsRegion adrsRegion;
					
					// Only the last region to be read gets the listener and the client request,
					// because completion is reported once that final region finishes.
					lastRegionToBeRead.getOnMemoryRegionReadCompleteEvent()
							.addListener(this);
					lastRegionToBeRead.getOriginalClientRequestList().add(
							clientRequest);

					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						if ((clientRequest.getLengthInMAUs() > 1)
								|| (lastRegionToBeRead
										.getOriginalClientRequestList().size() == 1)) {
							for (int i = 0; i < targetMemoryAccessList.size(); i++) {
								adrsRegion = targetMemoryAccessList.get(i);
								if (MemoryServerTrace
										.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE))
								{
									MemoryServerTrace
									.logVerbose(
											"OriginalClientRequestList.size() = "
													+ Integer
															.toString(adrsRegion
																	.getOriginalClientRequestList()
																	.size())
													+ " for "
													+ adrsRegion.toString(),
											"MemoryPageHandler.requestMemoryRead",
											target.info);
								}
								for (int j = 0; j < adrsRegion
										.getOriginalClientRequestList().size(); j++) {
									RequestDescriptorBaseClass reqDesc = adrsRegion.getOriginalClientRequestList()
											.get(j);
									if (reqDesc
											.getClientToNotifyOnRequestComplete() != null) {
										if (MemoryServerTrace
												.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
											MemoryServerTrace
													.logVerbose(
															"NotifyClient calls "
																	+ reqDesc
																			.getClientToNotifyOnRequestComplete()
																			.toString(),
															"MemoryPageHandler.requestMemoryRead",
															target.info);
										}
										if (clientRequest
												.getClientToNotifyOnRequestComplete() instanceof AdrsRegion) {
											MemoryServerTrace
													.logError(
															"ReqID: "
																	+ clientRequest
																			.getRequestIdStr()
																	+ ": ClientToNotifyOnRequestComplete is AdrsRegion Object ["
																	+ clientRequest
																			.getClientToNotifyOnRequestComplete()
																			.toString(),
															"MemoryPageHandler.requestMemoryRead",
															target.info);
										}
									}
								}
							}
						}
						MemoryServerTrace.logInfo("ReqID: "
								+ clientRequest.getRequestIdStr()
								+ ": "
								+ Integer.toString(targetMemoryAccessList
										.size())
								+ " address regions will be read from target. "
								+ Integer.toString(lastRegionToBeRead
										.getOriginalClientRequestList().size())
								+ " clients will be notified",
								"MemoryPageHandler.requestMemoryRead",
								target.info);

						if (MemoryServerTrace
								.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
							int regionNum = 0;
							for (int k = 0; k < targetMemoryAccessList.size(); k++) {
								adrsRegion = targetMemoryAccessList
										.get(k);
								MemoryServerTrace.logVerbose("Region "
										+ Integer.toString(regionNum) + ": "
										+ adrsRegion.toString(),
										"MemoryPageHandler.requestMemoryRead",
										target.info);
							}
						}
					}

					for (int m = 0; m < targetMemoryAccessList.size(); m++) {
						adrsRegion = targetMemoryAccessList.get(m);

						if (!adrsRegion.getStartAdrs().equals(adrsRegion
								.getStartAddressOfLineContainingAdrs(adrsRegion
										.getStartAdrs()))) {
							String msg = " Start of Address region not aligned with start of cache line(adrs = 0x"
									+ adrsRegion.getStartAdrs().toString(16)
									+ ")" + ". ";
							strErrorInfo[0] += msg;
							if (MemoryServerTrace
									.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
								MemoryServerTrace.logError(msg,
										"MemoryPageHandler.requestMemoryRead",
										target.info);
							}

						}
						if (!adrsRegion.getEndAdrs().equals(adrsRegion
								.getEndAddressOfLineContainingAdrs(adrsRegion
										.getEndAdrs()))) {
							String msg = "End of Address region not aligned with end of cache line (adrs = 0x"
									+ adrsRegion.getEndAdrs().toString(16)
									+ ")" + ". ";
							strErrorInfo[0] += msg;

							if (MemoryServerTrace
									.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
								MemoryServerTrace.logError(msg,
										"MemoryPageHandler.requestMemoryRead",
										target.info);
							}
						}
						// A region already pending is not requested again.
						if (adrsRegion.getStatus().equals(
								EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING))) {
							{
								// do NOT do request - already pending
								if (MemoryServerTrace
										.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
									MemoryServerTrace
											.logInfo(
													"AdrsRegion.RequestInfoFromTarget not called - request already pending ("
															+ adrsRegion
																	.toString()
															+ ")",
													"MemoryPageHandler.requestMemoryRead",
													target.info);
								}
							}
						} else {
							viewIndex = getMemoryHierarchy()
									.getMemoryViewIndex(
											adrsRegion.getMemoryLevelEnableFlags());
							msCache = getMemoryViewList(clientRequest
									.getMemoryView()).getCache(viewIndex);
							if (msCache != null) {
								if (MemoryServer.TRACE__MEMORY_SERVER) System.out.println("Memory Server: adrsRegion.requestInfoFromTarget() start @ " + System.currentTimeMillis() + " ms");
								adrsRegion.requestInfoFromTarget();
							} else {
								// msCache is null...
								adrsRegion.release();
								String msg = " AdrsRegion does not belong to a valid memory view. ";
								strErrorInfo[0] += msg;

								if (MemoryServerTrace
										.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
									MemoryServerTrace.logError(msg,
											"MemoryPageHandler.requestMemoryRead",
											target.info);
								}
							}
						}
					} // end for AdrsRegion in process
				} // end else (targetMemoryAccessList.Count > 0)

				result = true;
			} catch (Exception ex) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					String msg = "MemoryPageHander.requestMemoryRead Exception while handling request: "
							+ clientRequest.toString() + ". ";
					strErrorInfo[0] += msg;
					MemoryServerTrace.logException(msg,
							"MemoryPageHandler.RequestMemoryRead", ex,
							target.info);
				}
			}
		} else {
			result = false;
			String msg = "Error: invalid viewIndex (" + Integer.toString(viewIndex) + "). ";
			strErrorInfo[0] += msg;
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logError(msg,
						"MemoryPageHandler.RequestMemoryRead", this.target.info);
			}
		}
		return result;
	}

	public synchronized boolean requestCExprEval(
			CExprRequestDescriptor clientRequest)
	{
		boolean result = false;
		int viewIndex = this.getMemoryHierarchy().getMemoryViewIndex(
				clientRequest.getTargetMemoryLevelEnableFlags());

		// get cache to be used for this memory page
		AdrsMap msCache = getMemoryViewList(clientRequest.getMemoryView())
				.getCache(viewIndex);

		if (msCache != null) {
			try {
				CExprRequestDescriptor targetRequest = (CExprRequestDescriptor) this
						.getCExprEvalRequestQueue().getRequestDescriptorFactory()
						.createInstance();

				this.getCExprEvalRequestQueue().addRequest(targetRequest);
				targetRequest.config(this, this, clientRequest);
				targetRequest.requestInfoFromTarget();
				result = true;
			} catch (Exception ex) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
					MemoryServerTrace.logException("Exception while handling request: "
							+ clientRequest.toString() + "\n",
							"MemoryPageHandler.RequestCExprEval", ex,
							target.info);
				}
			}
		} else {
			// msCache is null...
			result = false;
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logError("doRequest error: invalid viewIndex ("
						+ Integer.toString(viewIndex) + ")",
						"MemoryPageHandler.RequestCExprEval", target.info);
			}
		}
		return result;
	}

	/**
	 * Read memory data from memory Hierarchy, given a format type of the item
	 * to be read and returned as a String. This is the main memory data read
	 * method from the TargetHandler object.
	 */
	public String readMemory_String(long adrs, MemoryRequestDescriptor req,
			long[] nextAdrs, EnumGtiMemResult[] memAccessErrorCode) {

		String[] rmResult = { "" }; // initialize result to an empty string
		int viewIndex = 0;
		memAccessErrorCode[0] = EnumGtiMemResult.MEM_ACCESS_OK;
		// get a default value for the next Address (can be updated by
		// MemoryRWHandler depending on format type...)

		nextAdrs[0] = this.target.info.getNextAdrs(adrs,
				getNumMAUsPerMemoryItem(req), this.memoryPageNumber);

		// Default levels or a zero flag mask read from view 0 only; other masks try views from 1
		// upward and stop at the first view that holds the address.
		if ((req.getTargetMemoryLevelEnableFlags() == getMemoryHierarchy()
				.getMemoryLevelEnableFlags_DefaultLevels())
				|| (req.getTargetMemoryLevelEnableFlags() == 0)) {
			viewIndex = 0;
			readMemory(adrs, req, viewIndex, nextAdrs, rmResult,
					memAccessErrorCode);
		} else {
			/* Read memory from previous memory level caches... */
			for (viewIndex = 1; (viewIndex < this.memoryHierarchy
					.getListOfMemoryViews().size()); viewIndex++) {
				if (readMemory(adrs, req, viewIndex, nextAdrs, rmResult,
						memAccessErrorCode)) {
					// OK: found data in a previous level memory cache
					break;
				}
			}
		}
		return rmResult[0];
	}
	

	/**
	 * Read a contiguous group memory data from memory Hierarchy, given a format type 
	 * of the item to be read and returned as a list of MemoryValue objects.
	 */
	public int readMemory_Strings(List<IDspMemory.IMemoryValue> memValues, long adrs,
			MemoryRequestDescriptor req) {
		int viewIndex = 0;
		int result[] = new int[1];

		if ((req.getTargetMemoryLevelEnableFlags() == getMemoryHierarchy()
				.getMemoryLevelEnableFlags_DefaultLevels())
				|| (req.getTargetMemoryLevelEnableFlags() == 0)) {
			viewIndex = 0;
			readMemory(memValues, adrs, req, viewIndex, result);
		} else {
			/* Read memory from previous memory level caches... */
			for (viewIndex = 1; (viewIndex < this.memoryHierarchy
					.getListOfMemoryViews().size()); viewIndex++) {
				if (readMemory(memValues, adrs, req, viewIndex, result)) {
					// OK: found data in a previous level memory cache
					break;
				}
			}
		}
		return result[0];
	}


	/**
	 * Read memory data from a specified memory Hierarchy @p viewIndex , given a 
	 * format type of the item to be read and returned as a String.
	 * If success, this method returns true and sets the return parameters - strValue,
	 * nextAdrs, memAccessErrorCode params. Returns false on error, in which case the return 
	 * parameters are meaningless.
	 *  
	 * \param adrs[IN] Address of target memory to be read
	 * \param req[IN] MemoryRequestDescriptor for the memory read request
	 * \param viewIndex[IN] Memory Hierarchy view to read from
	 * \param strValue[OUT] the value read, as a String
	 * \param nextAdrs[OUT] next address [0] after requested memory read
	 * \param memAccessErrorCode[OUT] error code value
	 * \returns true if successful, false if error occurs	 
	 *	
	 */
	public boolean readMemoryView_String(long adrs,
			MemoryRequestDescriptor req, int viewIndex, String[] strValue,
			long[] nextAdrs, EnumGtiMemResult[] memAccessErrorCode) {
		return readMemory(adrs, req, viewIndex, nextAdrs, strValue,
				memAccessErrorCode);
	}

	/**
	 * Read a memory Item from a specified memory hierarchy. If the data is not
	 * available from the specified memory hierarchy, or from a hierarchy with a
	 * cache servicing requests to that memory, then returns false return parameters
	 * will contain uninitialized (or garbage) values.
	 */
	private boolean readMemory(long adrs, MemoryRequestDescriptor req,
			int viewIndex, long[] nextAdrs, String[] stringValue,
			EnumGtiMemResult[] memAccessErrorCode) {
		int memLevelHitCode = 0;
		MemoryRWHandler memRWHandler = null;
		memAccessErrorCode[0] = EnumGtiMemResult.MEM_ACCESS_NOT_ATTEMPTED;

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
			MemoryServerTrace.logVerbose("[... adrs=0x" + Long.toHexString(adrs),
					"MemoryPageHandler.readMemory_DataAndString", target.info);
		}

		boolean found = false;
		int originalRequestMemoryEnableFlags = req
				.getTargetMemoryLevelEnableFlags();
		MemoryTypeDescriptor viewMemType = this.getMemoryHierarchy()
				.getListOfMemoryViews().get(viewIndex);
		boolean isMemoryLevelCacheEnabled = this.getMemoryHierarchy()
				.isMemoryLevelCacheEnabled(
						req.getTargetMemoryLevelEnableFlags(), viewIndex);

		memRWHandler = this.getMemoryRWHandler();
		stringValue[0] = getSpecialDataString(req,
				EnumSpecialDisplayStrings.NO_DATA_AVAILABLE); 
		
		// The request's enable flags are changed on purpose so the handler reads as this view;
		// every exit path must restore originalRequestMemoryEnableFlags, since the descriptor is
		// shared with the caller.
		req.setTargetMemoryLevelEnableFlags(viewMemType
				.getMemoryLevelEnableFlags());

		// get a default value for the next Address (can be updated by
		// MemoryRWHandler depending on format type...)
		nextAdrs[0] = this.target.info.getNextAdrs(adrs,
				getNumMAUsPerMemoryItem(req), this.memoryPageNumber);

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			if (adrs == req.getStartAdrs()) {
				MemoryServerTrace.logInfo("readMemory_String: " + req.toString(),
						"MemoryPageHandler.readMemory_DataAndString", target.info);
			}
		}

		AdrsRegion viewTargetMemory;
		// getCache is expected to return a map for every valid viewIndex; a null here would throw
		// on the next line.
		AdrsMap viewCache = getMemoryViewList(req.getMemoryView()).getCache(viewIndex);

		// this is the last look-up in terms of adrs...
		viewTargetMemory = (AdrsRegion) viewCache
				.findAdrsRegionContainingAdrs(UBigInt64.valueOf(adrs));

		if (viewTargetMemory != null) {
			memRWHandler.config(req); 
			memLevelHitCode = memRWHandler.getGtiMemoryHierarchyHitCode(adrs,
					viewTargetMemory); // Get Memory Hit code
			// note: if cache hit is for a cache, still use data if data was
			// cached by emulator for a view without a cache level..
			if ((viewIndex == 0)
					|| ((!viewMemType.isExternalMemory()) && ((memLevelHitCode & viewMemType
							.getGtiMemHierarchyReadEnableFlags()) != 0))
					|| (viewMemType.isExternalMemory() && (memLevelHitCode == this
							.getMemoryHierarchy()
							.getGtiHitCodeForExternalMemory()))) {
				// OK!  Valid hit - Go ahead.

				// special case - if (1) memory analysis is enabled and 
				// (2) hit is for caching level X, but  (3) this memory really
				// is only present at previous lower levels of memory, and (4) there
				// is no cache at level X then discard read request as we must have 
				// inadvertently cached wrong data...
				boolean okToReadData = true;
				// If the view's cache level is disabled, data is kept only when the hit came from
				// a non-cache memory type linked to this view; otherwise the cached bits are
				// treated as wrongly cached and ignored.
				if (!isMemoryLevelCacheEnabled && !viewMemType.isExternalMemory()
						&& (viewMemType.getGtiMemHierarchyReadEnableFlags() != 0)) {
					okToReadData = false;
					for (MemoryTypeDescriptor memType : viewMemType
							.getListOfAssociatedMemTypes()) {
						if (!memType.isCache()
								&& ((memType.getGtiMemHierarchyReadEnableFlags() & memLevelHitCode) != 0)) {
							okToReadData = true;
							break; // OK reading target bits...
						}
					}

				}
				if (okToReadData) {
					stringValue[0] = memRWHandler.getString(adrs, viewTargetMemory,
							nextAdrs, memAccessErrorCode);
					found = true; // data is in the cache
				}
			}
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)
					&& (adrs >= MemoryServerTrace.verboseTraceMinAdrs)
					&& (adrs <= MemoryServerTrace.verboseTraceMaxAdrs)) {
				MemoryServerTrace
						.logVerbose(
								Long.toHexString(adrs)
										+ ": ViewIndex ="
										+ Integer.toString(viewIndex)
										+ " StringValue = "
										+ stringValue[0]
										+ " memAccessErrorCode = "
										+ memAccessErrorCode[0]
										+ " viewMemType.IsExternalMemory="
										+ Boolean.toString(viewMemType
												.isExternalMemory())
										+ " memLevelHitCode=0x"
										+ Long.toHexString(memLevelHitCode)
										+ " viewMemType.GtiMemHierarchyReadEnableFlags=0x"
										+ Long.toHexString(viewMemType
												.getGtiMemHierarchyReadEnableFlags()),
								"MemoryPageHandler.readMemory_DataAndString",
								target.info);
			}
		}

		req.setTargetMemoryLevelEnableFlags(originalRequestMemoryEnableFlags); // restore
																				// original
																				// enable
																				// flags
																				// in
																				// request
																				// desc

		if (memRWHandler != null) {
			memRWHandler.release();
		}

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
			MemoryServerTrace.logVerbose("...]",
					"MemoryPageHandler.readMemory_DataAndString", target.info);
		}
		return found;
	}


	/**
	 * Read memory Items from a specified memory hierarchy. If the data is not
	 * available from the specified memory hierarchy, or from a hierarchy with a
	 * cache servicing requests to that memory, then returns false return parameters
	 * will contain uninitialized (or garbage) values.
	 */
	boolean readMemory(List<IDspMemory.IMemoryValue> memValues, long adrs,
			MemoryRequestDescriptor req, int viewIndex, int[] memAccessErrorCode) {

		MemoryRWHandler memRWHandler = null;

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
			MemoryServerTrace.logVerbose("[... adrs=0x" + Long.toHexString(adrs),
					"MemoryPageHandler.readMemory_DataAndString", target.info);
		}
		
		int result = 0;
		int originalRequestMemoryEnableFlags = req
				.getTargetMemoryLevelEnableFlags();
		MemoryTypeDescriptor viewMemType = this.getMemoryHierarchy()
				.getListOfMemoryViews().get(viewIndex);
		memRWHandler = this.getMemoryRWHandler();

		req.setTargetMemoryLevelEnableFlags(viewMemType
				.getMemoryLevelEnableFlags());

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			if (adrs == req.getStartAdrs()) {
				MemoryServerTrace.logInfo(
						"readMemory_String: " + req.toString(),
						"MemoryPageHandler.readMemory_DataAndString",
						target.info);
			}
		}

		AdrsRegion viewTargetMemory;
		AdrsMap viewCache = getMemoryViewList(req.getMemoryView()).getCache(
				viewIndex);
	
		// this is the last look-up in terms of adrs...
		viewTargetMemory = (AdrsRegion) viewCache
				.findAdrsRegionContainingAdrs(UBigInt64.valueOf(adrs));
		boolean found = (viewTargetMemory != null); // data is in the cache
		
		if (viewTargetMemory != null) {
			memRWHandler.config(req);
			int memLevelHitCode = memRWHandler.getGtiMemoryHierarchyHitCode(adrs,
					viewTargetMemory); // Get Memory Hit code
			// note: if cache hit is for a cache, still use data if data was
			// cached by emulator for a view without a cache level..
			boolean okToReadData = true;
			boolean isMemoryLevelCacheEnabled = this.getMemoryHierarchy()
					.isMemoryLevelCacheEnabled(
							req.getTargetMemoryLevelEnableFlags(), viewIndex);
			if ((viewIndex == 0)
					|| ((!viewMemType.isExternalMemory()) && ((memLevelHitCode & viewMemType
							.getGtiMemHierarchyReadEnableFlags()) != 0))
					|| (viewMemType.isExternalMemory() && (memLevelHitCode == this
							.getMemoryHierarchy()
							.getGtiHitCodeForExternalMemory()))) {
				// special case - if (1) memory analysis is enabled and
				// (2) hit is for caching level X, but (3) this memory really
				// is only present at previous lower levels of memory, and (4)
				// there
				// is no cache at level X then discard read request as we must
				// have
				// inadvertently cached wrong data...
				if (!isMemoryLevelCacheEnabled && !viewMemType.isExternalMemory()
						&& (viewMemType.getGtiMemHierarchyReadEnableFlags() != 0)) {
					okToReadData = false;
					for (MemoryTypeDescriptor memType : viewMemType
							.getListOfAssociatedMemTypes()) {
						if (!memType.isCache()
								&& ((memType
										.getGtiMemHierarchyReadEnableFlags() & memLevelHitCode) != 0)) {
							okToReadData = true;
							break; // OK reading target bits...
						}
					}
				}
			}
			if (!okToReadData) {
				req.setTargetMemoryLevelEnableFlags(originalRequestMemoryEnableFlags);
				memRWHandler.release();
				return false;				
			}

			int currentReadBeginIndex = 0;
			int currentReadEndIndex = 0;
			BigInteger bigEndAdrs = UBigInt64.valueOf(req.getEndAdrs());
			BigInteger bigAdrs = BigInteger.ZERO;
			
			// The loop walks adjacent cached regions, filling memValues piece by piece. For
			// example, with 4 MAUs per item and a region holding 16 MAUs before the request end,
			// the sub-list covers indexes 0 to 4, and the next pass starts at index 4 at the
			// address after that region.
			do {
				BigInteger currentReadEndAdrs = UBigInt64.valueOf(req.getEndAdrs());
				if (currentReadEndAdrs.compareTo(viewTargetMemory.getEndAdrs()) > 0) {
					currentReadEndAdrs = viewTargetMemory.getEndAdrs();
				}
				bigAdrs = UBigInt64.valueOf(adrs);
				BigInteger lengthInMaus = target.info.getNumMausInAddressRange(
						bigAdrs, currentReadEndAdrs,
						memRWHandler.getMemoryPageNumber());
				currentReadEndIndex = (lengthInMaus
						.divide(UBigInt64.valueOf(memRWHandler
								.getActualNumMAUsPerMemoryItem())))
						.add(UBigInt64.valueOf(currentReadBeginIndex))
						.intValue();
				// subList requires memValues to already hold at least currentReadEndIndex entries;
				// the caller must size the list for the whole request.
				List<IDspMemory.IMemoryValue> subList = memValues.subList(
						currentReadBeginIndex, currentReadEndIndex);
				int intermediateResult = memRWHandler.getStrings(subList,
						adrs, lengthInMaus.longValue(), viewTargetMemory);
	
				currentReadBeginIndex = currentReadEndIndex;
				// Only a nonzero intermediate result overwrites the stored result, so a later
				// successful piece does not hide an earlier error; the last nonzero code wins.
				if (intermediateResult != 0) {
					result = intermediateResult;
				}
	
				bigAdrs = memRWHandler.getNextAdrs(viewTargetMemory
						.getEndAdrs());
				adrs = bigAdrs.longValue();
				// If no region contains the next address, viewTargetMemory becomes null, and the
				// next pass throws unless the end address has already been reached.
				viewTargetMemory = (AdrsRegion) viewCache
						.findAdrsRegionContainingAdrs(bigAdrs);
				
			} while (bigEndAdrs.compareTo(bigAdrs) > 0);
		}

		req.setTargetMemoryLevelEnableFlags(originalRequestMemoryEnableFlags); // restore
																			// original
																			// enable
																			// flags
																			// in
																			// request
																			// desc
		if (memRWHandler != null) {
			memRWHandler.release();
		}

		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)) {
			MemoryServerTrace.logVerbose("...]",
					"MemoryPageHandler.readMemory_DataAndString",
					target.info);
		}
		memAccessErrorCode[0] = result;
		return found;
	}

	/**
	 * Gets the AdrsRegion containing the provided address from the memory hierarchy 
	 * view specified by the viewIndex.
	 */
	public AdrsRegion getAdrsRegion(long adrs, MemoryRequestDescriptor req,
			int viewIndex) {
		AdrsMap viewCache = getMemoryViewList(req.getMemoryView()).getCache(
				viewIndex);
		BigInteger bigAdrs = UBigInt64.valueOf(adrs);
	
		return (AdrsRegion) viewCache
				.findAdrsRegionContainingAdrs(bigAdrs);
	}


	/**
	 * Return the Next available address and the Hierarchy info for a target Address.
	 * The hierarchy info indicates where the data is for this address. The 'level' can
	 * be main memory or it be inside a cache (or both).
	 */
	public int readMemory_HierarchyInfo(long adrs,
			MemoryRequestDescriptor req, long[] nextAdrs) {
		int result = 0;
		int adrsIncr = 0;
		int gtiHitCode = 0;
		int viewIndex = 0;
		BigInteger bigAdrs = UBigInt64.valueOf(adrs);
		MemoryRWHandler memRWHandler = this.getMemoryRWHandler();

		// get a default value for the next Address (can be updated by
		// MemoryRWHandler depending on format type...)

		nextAdrs[0] = this.target.info
				.getNextAdrs(bigAdrs, getNumMAUsPerMemoryItem(req),
						this.memoryPageNumber).longValue();

		// Hit codes from view 0 and from every higher view are ORed together, so the result
		// reports each level that holds the address.
		AdrsMap view0Cache = getMemoryViewList(req.getMemoryView()).getCache(0);

		if (view0Cache != null) {
			AdrsRegion targetMemory;

			// this is the first look-up in terms of adrs...

			targetMemory = (AdrsRegion) view0Cache
					.findAdrsRegionContainingAdrs(bigAdrs);

			if (targetMemory != null) {
				try {
					memRWHandler.config(req);
					adrsIncr = memRWHandler.getNumMAUsPerMemoryItem(); // Get
																		// item
																		// size
																		// in
																		// MAUs.
					nextAdrs[0] = this.target.info
							.getNextAdrs(bigAdrs, adrsIncr, memoryPageNumber)
							.longValue();

					gtiHitCode = memRWHandler.getGtiMemoryHierarchyHitCode(
							adrs, targetMemory);
					result = gtiHitCode;
				} catch (Exception e) {
					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
						MemoryServerTrace
								.logException(
										"Exception :" + e.getMessage(),
										"MemoryPageHandler.readMemory_HierarchyInfo",
										e, this.target.info);
					}
				}
			} else {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)
						&& (adrs >= MemoryServerTrace.verboseTraceMinAdrs)
						&& (adrs <= MemoryServerTrace.verboseTraceMaxAdrs)) {
					MemoryServerTrace.logVerbose(Long.toHexString(adrs)
							+ " - not in cache",
							"MemoryPageHandler.readMemory_HierarchyInfo",
							target.info);
				}
			}

			CacheList cacheList = getMemoryViewList(req.getMemoryView());

			for (int i = 1; i < cacheList.size(); i++) {
				AdrsMap cache = cacheList.get(i);
				targetMemory = (AdrsRegion) cache
						.findAdrsRegionContainingAdrs(bigAdrs);

				if (targetMemory != null) {
					try {
						memRWHandler.config(req);

						gtiHitCode = memRWHandler.getGtiMemoryHierarchyHitCode(
								adrs, targetMemory);

						if (gtiHitCode != 0) {
							result |= gtiHitCode;
						}
					} catch (Exception e) {
						if (MemoryServerTrace
								.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
							MemoryServerTrace
									.logException(
											"Exception :" + e.getMessage(),
											"MemoryPageHandler.readMemory_HierarchyInfo",
											e, this.target.info);
						}
					}
				}
			}
		} else {
			if (MemoryServerTrace
					.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logError("ReadMemory_Data error: invalid viewIndex ("
						+ Integer.toString(viewIndex) + ")",
						"MemoryPageHandler.readMemory_HierarchyInfo", target.info);
			}
		}

		if (memRWHandler != null) {
			memRWHandler.release();
		}

		return result;
	}
	
	// ***********************************************************************************
	// *****************Memory Server DATA METHODS
	// ******************************************

	/**
	 * Update the Memory Server cache for a specific Memory Level View.
	 * Returns true if operation OK, false if exception occurred.
	 */
	private boolean updateView(int viewIndex,
			MemoryRequestDescriptor memRdRequest, ArrayList targetMemoryAccessList) {
		AdrsMap msCache = getMemoryViewList(memRdRequest.getMemoryView()).getCache(viewIndex);
		return updateMemoryServerCache(msCache, memRdRequest,
				targetMemoryAccessList);
	}

	/**
	 * Determine if requested adrs range for memRdRequest for a specified Cache
	 * instance: (1) is fully present in cache, (2) or is not yet cached.
	 * Results can be either or both, partial... Also updates the contents of the
	 * TargetMemoryAccessList array, by query all the current regions in the
	 * cache that overlap the requested area.
	 **/
	private boolean updateMemoryServerCache(AdrsMap msCache,
			MemoryRequestDescriptor memRdRequest,
			ArrayList<IMemoryRegion> targetMemoryAccessList)
	{
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			MemoryServerTrace.logInfo(
					"(msCache = " + msCache.getMemoryTypeDescriptor().getName() +
					", targetMemoryAccessList.size() = " + Integer.toString(targetMemoryAccessList.size()) + ")",
					"MemoryPageHandler.updateMemoryServerCache", this.target.info);
		}

		boolean result = false;
		ArrayList<IMemoryRegion> regionList = new ArrayList<IMemoryRegion>();

		try {
			BigInteger readableStartAdrs = UBigInt64.valueOf(memRdRequest.getStartAdrs());
			BigInteger readableEndAdrs = UBigInt64.valueOf(memRdRequest.getEndAdrs());
			BigInteger readableNumMaus = this.target.info.getNumMausInAddressRange(
					readableStartAdrs, readableEndAdrs, getMemoryPageNumber());

			msCache.getListOfRegionsInAddressRange(
					readableStartAdrs,
					readableNumMaus,
					regionList,
					EnumSet.of(EnumMemoryRegionStatus.CONFIGURED, 
							EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING,
							EnumMemoryRegionStatus.MEMORY_REQUEST_FAILED));
			
			// Failed or aborted regions are dropped from the cache so the hole search below
			// creates fresh regions for them.
			for (IMemoryRegion region : regionList) {
				for (EnumMemoryRegionStatus regionStatus : region.getStatus()) {
					switch (regionStatus) {				
					case ABORT_PENDING:
					case MEMORY_REQUEST_FAILED:									
						// permit another read attempt
						msCache.removeRegion(region);
						region.release();
						break;
					
					case CONFIGURED:
					case MEMORY_REQUEST_PENDING:						
						if (!targetMemoryAccessList.contains(region)) {
							// add memObj to the list of memories to be read by
							// the Framework Controller
							targetMemoryAccessList.add(region);
						}
						break;
					}
				}
			}
			regionList.clear();

			msCache.getListOfHolesInMap(readableStartAdrs, readableEndAdrs,
					memRdRequest.getMemoryView(), regionList);
			// Each hole becomes a new region added both to the access list and to the cache, so
			// later requests see it as pending instead of missing.
			if (regionList.size() != 0) // add adrsRegions for cache "holes" to
										// list of
			// adresss regions to be
			// read
			{
				// create target access list for these holes in the cache
				for (IMemoryRegion region : regionList) {
					if (!targetMemoryAccessList.contains(region)) {
						// add memObj to the list of memories to be read by the
						// CCS Framework Controller
						targetMemoryAccessList.add(region);
						msCache.addRegion(region);
					}
				}
				regionList.clear();
			}

			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.VERBOSE)
					&& (memRdRequest.getStartAdrs() <= MemoryServerTrace.verboseTraceMaxAdrs)
					&& (memRdRequest.getEndAdrs() >= MemoryServerTrace.verboseTraceMinAdrs)) {
				MemoryServerTrace.logVerbose(
						"Cache to be updated: "
								+ "TargetMemoryAccessList.size() = "
								+ Integer.toString(targetMemoryAccessList
										.size()) + "for requested adrs range 0x"
								+ Long.toHexString(memRdRequest.getStartAdrs())
								+ " - 0x"
								+ Long.toHexString(memRdRequest.getEndAdrs()),
						"MemoryPageHandler.UpdateMemoryServerCache",
						this.target.info);
			}
			result = true;
		} catch (Exception ex) {
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logException(
						"UpdateView Exception while handling request: "
								+ memRdRequest.toString(),
						"MemoryPageHandler.updateView", ex, this.target.info);
			}
			result = false;
		}
		return result;
	}

	public void discardMemoryRequest(MemoryRequestDescriptor request) {
		int viewIndex = getMemoryHierarchy().getMemoryViewIndex(
				request.getTargetMemoryLevelEnableFlags());
		AdrsMap msCache = getMemoryViewList(request.getMemoryView()).getCache(viewIndex);

		if (msCache != null) {
			msCache.discardRequest(request);
		}
	}

	@Override
	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req,
			long requestStartAdrs, long requestLengthInMAUs) {
		MemoryRequestDescriptor clientReq = null;
		long startAddress = 0;

		if (req.getRequestType() == EnumMemoryRequestTypes.WRITE) {
			if (req.getClientTagObject() instanceof MemoryRequestDescriptor) {
				clientReq = (MemoryRequestDescriptor) req.getClientTagObject();
				req.moveEvaluationResult(clientReq);
				startAddress = clientReq.getStartAdrs();
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
					MemoryServerTrace.logInfo(
							"Memory Write Request "
									+ req.getRequestIdStr()
									+ " Complete. About to call "
									+ clientReq.getRequestIdStr()
									+ " NotifyClient()",
							"MemoryPageHandler.OnCcsMemoryRequestCompleteHandler",
							this.target.info);
				}
				clientReq.getRequestQueue().deleteRequest(clientReq, false);
				clientReq.notifyClient();
				clientReq.release();
			}
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
				MemoryServerTrace.logInfo("startAdrs="
						+ Long.toHexString(startAddress),
						"MemoryPageHandler.OnCcsMemoryRequestCompleteHandler",
						target.info);
			}
		}
	}

	@Override
	public void onCExpressionEvaluationCompleteHandler(
			CExprRequestDescriptor req) {
		boolean valid = false;
		CExprRequestDescriptor clientRequest;

		if (req != null) {
			if (req.getClientTagObject() != null) {
				if (req.getClientTagObject() instanceof CExprRequestDescriptor) {
					clientRequest = (CExprRequestDescriptor) req
							.getClientTagObject();
					req.moveEvaluationResult(clientRequest);
					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						MemoryServerTrace
								.logInfo(
										"CExprEval RequestID "
												+ req.getRequestIdStr()
												+ "  Complete. About to call "
												+ clientRequest
														.getRequestIdStr()
												+ " NotifyClient()",
										"MemoryPageHandler.OnCcsCExpressionEvaluationCompleteHandler",
										this.target.info);
					}
					clientRequest.getRequestQueue().deleteRequest(clientRequest,
							false);

					if (clientRequest.getErrorCode() == 0) {
						clientRequest
								.setRequestStatus(EnumMemoryRequestStates.REQUEST_COMPLETE);
					} else {
						clientRequest
								.setRequestStatus(EnumMemoryRequestStates.REQUEST_FAILED);
					}
					clientRequest.notifyClient();
					clientRequest.release();
					valid = true;
				}
			}
		}
		if (!valid && MemoryServerTrace
				.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
			MemoryServerTrace.logError("invalid request parameter",
					"MemoryPageHandler.onCExpressionEvaluationCompleteHandler",
					target.info);
		}
	}

	@Override
	public void handleMemoryRegionReadCompleteEvent(EventObject sender,
			EventArgs e) {
		int viewIndex;
		AdrsMap cacheMap;
		// The event source is cast to AdrsRegion with no type check, so only AdrsRegion objects
		// may raise this event; the listener is removed at once so each region completes a request
		// at most once.
		AdrsRegion adrsRegion =	(AdrsRegion) sender.getSource();
		adrsRegion.getOnMemoryRegionReadCompleteEvent().removeListener(this);
		MemoryRequestDescriptor targetAccessReq = adrsRegion.getTargetAccessRequestDescriptor();
		ArrayList<RequestDescriptorBaseClass> listOfRequests = new ArrayList<RequestDescriptorBaseClass>();

		EnumSet<EnumMemoryRegionStatus> memoryRegionStatus = adrsRegion.getStatus();
		BigInteger startAdrs = adrsRegion.getStartAdrs();
		boolean found = true;
		boolean cacheFlushRequired = false;

		try {
			if (adrsRegion != null) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
					String strTrace = "memObj.StartAdrs = 0x"
							+ adrsRegion.getStartAdrs().toString(16)
							+ ", OriginalClientRequestList.size() = "
							+ Integer.toString(adrsRegion.getOriginalClientRequestList().size());

					MemoryServerTrace.logInfo(strTrace,
							"MemoryPageHandler.handleMemoryReadCompleteEvent",
							this.target.info);
				}

				if (adrsRegion.getOriginalClientRequestList().size() > 0) {
					EnumMemoryViews requestedMemoryView = adrsRegion.getOriginalClientRequestList().get(0).getMemoryView();
					for (RequestDescriptorBaseClass rq : adrsRegion.getOriginalClientRequestList()) {
						listOfRequests.add(rq);
					}
					// The requests are copied out first and the region's list is cleared before
					// any client is notified, so a request added while notification runs is not
					// handled twice and the region keeps no reference to released requests.
					adrsRegion.getOriginalClientRequestList().clear(); // remove
																		// all
																		// references
																		// in
																		// this
																		// Address
																		// Region
																		// object
					
					CacheList cacheList = getMemoryViewList(requestedMemoryView);
					
					// defragment all the caches for the requested view
					for (viewIndex = 0; viewIndex < cacheList.size(); viewIndex++) {
						cacheMap = cacheList.get(viewIndex);
						// After defragmentMap two overlapping regions may have merged into one, so
						// the region is looked up again by its start address; later offsets and
						// error strings are then taken from the merged region.
						found = cacheMap.contains(adrsRegion);

						{
							cacheMap.defragmentMap(); // must be done to collapse 2
														// overlapping regions to
														// 1
						}
						if (found) {
							adrsRegion = (AdrsRegion) cacheMap
									.findAdrsRegionContainingAdrs(startAdrs);
						}
					}

					for (RequestDescriptorBaseClass req : listOfRequests) {
						if (MemoryServerTrace
								.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
							MemoryServerTrace
									.logInfo(
											"memObj.getStatus() = "
													+ memoryRegionStatus
															.toString()
											+ ",OriginalClientRequestList req : "
											+ req.toString(),
											"MemoryPageHandler.handleMemoryReadCompleteEvent",
											this.target.info);
						}

						long addOffset;
						String reqInfo = "";

						// A request may have several status flags; every flag is visited, so the
						// last flag in EnumSet order decides the final status and error code.
						for (EnumMemoryRegionStatus status : memoryRegionStatus) {
							if (req instanceof MemoryRequestDescriptor) {
								addOffset = UBigInt64
										.valueOf(((MemoryRequestDescriptor) req)
												.getStartAdrs())
										.subtract(adrsRegion.getStartAdrs())
										.longValue();
								reqInfo = adrsRegion.getErrorString(addOffset);
							} else if (req instanceof CExprRequestDescriptor) {
								CExprRequestDescriptor cExprReq = (CExprRequestDescriptor) req;
								reqInfo = "[C Expression "
										+ cExprReq.getStrCExpression() + "]";
							} else if (req instanceof RegisterRequestDescriptor) {
								RegisterRequestDescriptor regReq = (RegisterRequestDescriptor) req;
								reqInfo = "[Register name="
										+ regReq.getNameOfRegister()
										+ ", Id=0x"
										+ Long.toHexString(regReq
												.getIdOfRegister()) + ", Adrs=0x"
										+ Long.toHexString(regReq
												.getStartAdrs()) + "]";

							}

							switch (status) {
							case ABORT_PENDING:
								req.setRequestStatus(EnumMemoryRequestStates.REQUEST_ABORTED);
								req.setErrorCode(EnumMemoryServerErrorCodes.MEMORY_WRITE_COLLISION_WITH_PENDING_MEMORY_READ_ABORTED);
								req.setErrorInfoString(reqInfo);
								break;

							case MEMORY_REQUEST_FAILED:
								req.setErrorCode(EnumMemoryServerErrorCodes.REQUESTED_ACTION_FAILED);
								req.setRequestStatus(EnumMemoryRequestStates.REQUEST_FAILED);
								req.setErrorInfoString(reqInfo);
								break;

							case READY_FOR_USE:
								req.setErrorCode(EnumMemoryServerErrorCodes.OK);
								req.setRequestStatus(EnumMemoryRequestStates.REQUEST_COMPLETE);
								req.setErrorInfoString("OK - Request Complete "
										+ reqInfo);
								break;

							default:
								req.setRequestStatus(EnumMemoryRequestStates.REQUEST_FAILED);
								req.setErrorCode(EnumMemoryServerErrorCodes.TARGET_MEMORY_REGION_OBJECT_IN_UNEXPECTED_STATE);
								req.setErrorInfoString(reqInfo);
								break;
							}

							if (!memoryRegionStatus.equals(EnumSet
									.of(EnumMemoryRegionStatus.READY_FOR_USE))) // put in to filter out
																	// harmless warning messages
							{
								if (MemoryServerTrace
										.IsTraceOptionEnabled(EnumTraceLevel.WARNINGS)) {
									MemoryServerTrace
											.logWarning(
													req.getErrorInfoString(),
													"MemoryPageHandler.handleMemoryReadCompleteEvent",
													this.target.info);
								}
							}
						}

						// This cast assumes every queued request here is a MemoryRequestDescriptor
						// when targetAccessReq is set; a CExpr or register request in the list
						// would throw, and the outer catch would skip the remaining notifications.
						if (targetAccessReq != null) {
							((MemoryRequestDescriptor) req)
									.setMemoryUpdateInfo(targetAccessReq
											.getMemoryUpdateInfo());
							if (MemoryServerTrace
									.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
								MemoryServerTrace
										.logInfo(
												"Memory Read Complete. About to call NotifyClient()",
												"MemoryPageHandler.handleMemoryReadCompleteEvent",
												this.target.info);
							}
						} else {
							if (MemoryServerTrace
									.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
								MemoryServerTrace
										.logError(
												"targetAccessReq == null. Could not set Memory Update Info",
												"MemoryPageHandler.handleMemoryReadCompleteEvent",
												this.target.info);
							}
						}

						if (req.getRequestQueue() != null) {
							req.getRequestQueue().deleteRequest(req, false);
						} else {
							if (MemoryServerTrace
									.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
								MemoryServerTrace
										.logError(
												"RequestDescriptor.getRequesQueue() = null. req.getErrorCode()="
														+ req.getErrorCode()
														+ ", errorInfo="
														+ req.getErrorInfoString()
														+ ", req: "
														+ req.toString(),
												"MemoryPageHandler.handleMemoryReadCompleteEvent",
												this.target.info);
							}
						}
						req.notifyClient();
						if (req instanceof MemoryRequestDescriptor
								&& target.isRunning()) {
							cacheFlushRequired = true;
						}
						req.release();
					}
					listOfRequests.clear();

					// Flushing happens only when the target is running and no target access is
					// still queued, so reads still in flight keep their cache regions.
					if (cacheFlushRequired) {
						if (getTargetAccessRequestQueue().size() == 0) {
							flushServerCache();
						}
					}
				} else {
					if (MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
						String infoMsg = "adrsRegion.getOriginalClientRequestList().size() == 0";
						if (adrsRegion != null) {
							infoMsg += "(AddressRegion.StartAdrs = 0x"
									+ adrsRegion.getStartAdrs().toString(16)
									+ ", EndAdrs = 0x"
									+ adrsRegion.getEndAdrs().toString(16) + ")";
						}
						MemoryServerTrace
								.logInfo(
										infoMsg,
										"MemoryPageHandler.handleMemoryReadCompleteEvent",
										this.target.info);
					}
				}
			}
		} catch (Exception ex) {
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				String errorMsg = "Error handling OnMemoryReadComplete event ";
				if (adrsRegion != null) {
					errorMsg += "(AddressRegion.StartAdrs = 0x"
							+ adrsRegion.getStartAdrs().toString(16)
							+ ", EndAdrs = 0x"
							+ adrsRegion.getEndAdrs().toString(16) + ")";
				}
				MemoryServerTrace.logException(errorMsg,
						"MemoryPageHandler.handleMemoryReadCompleteEvent", ex,
						this.target.info);
			}
		}
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	private volatile boolean disposed = false;

	@Override
	public synchronized void dispose() {
		// Any runtime failure stops the remaining disposals, yet the object is still marked
		// disposed.
		if (!disposed) {
			try {
				if ((memoryMapRegionFactory != null) && !memoryMapRegionFactory.isDisposed()) {
					memoryMapRegionFactory.dispose();
				}
				memoryMapRegionFactory = null;
				
				if ((targetMemoryRegionFactory != null) && !targetMemoryRegionFactory.isDisposed()) {
					targetMemoryRegionFactory.dispose();
				}
				targetMemoryRegionFactory = null;
				
				if ((memoryRWHandlerFactory != null) && !memoryRWHandlerFactory.isDisposed()) {
					memoryRWHandlerFactory.dispose();
				}
				memoryRWHandlerFactory = null;
				
				if ((memoryMapHandler != null) && !memoryMapHandler.isDisposed()) {
					memoryMapHandler.dispose();
				}
				memoryMapHandler = null;
				
				if ((memoryHierarchy != null) && !memoryHierarchy.isDisposed()) {
					memoryHierarchy.dispose();
				}
				memoryHierarchy = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		disposed = true;		
	}

	public boolean isDeviceDescriptionChanged() {
		// A null hierarchy counts as changed, so init builds all structures on its first call.
		return this.memoryHierarchy == null ? true : this.memoryHierarchy.getXmlFileName().compareTo(target.info.getXmlDeviceDescriptionFileName()) != 0;
	}
}
