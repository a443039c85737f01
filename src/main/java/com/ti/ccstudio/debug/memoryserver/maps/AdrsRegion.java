/*
 * Represents one block of target memory, aligned to the target's minimum read size, that is read
 * through a DSP memory object on behalf of the client requests waiting on it. A config overload
 * sets the aligned start and end, page, view and flags, creates or reconfigures the DSP memory
 * object and marks the region CONFIGURED. requestInfoFromTarget then takes a read descriptor from
 * the queue's factory, queues and configures it with this region as client, marks the region
 * MEMORY_REQUEST_PENDING and starts it through requestDspUserMemoryRead. When the read finishes,
 * onMemoryRequestCompleteHandler sets READY_FOR_USE, MEMORY_REQUEST_FAILED or ABORT_PENDING and
 * raises the read-complete event, after which listeners pull data through get,
 * getMemoryHitTypeCode and getErrorString. release hands the region back to its recycling factory,
 * and dispose frees the DSP objects.
 */
package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestTypes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryRegionReadCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryServerEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorBaseClass;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestDescriptorQueue;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestList;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspMemory2;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * As a factory-created object it can be handed out and taken back by a recycling factory. As a
 * request client it is passed to the read descriptor and called back through
 * onMemoryRequestCompleteHandler when the target read ends.
 */
public class AdrsRegion implements IFactoryCreatedObject,IMemoryRegion,
		IMemoryRequestClient {

	/**
	 * Queue that target reads are added to and started from; its descriptor factory supplies the
	 * read descriptors. While this is null, requestInfoFromTarget does nothing.
	 */
	private RequestDescriptorQueue targetAccessRequestQueue = null;
	private IDspUser dspUser = null;
	private TargetHandler target = null;
	/**
	 * May be null. When set and it asks for the driver bypass APIs, requestDspUserMemoryRead
	 * derives the access level from the memory view instead of using the default.
	 */
	private IMmuHandler mmuHdlr=null;
	/**
	 * Cached from target.info in the constructor; every page-dependent address and length
	 * calculation goes through it.
	 */
	private TargetDeviceInfo targetInfo = null;

	
	/**
	 * Falls back to 1 when there is no target, which makes the alignment masks below leave
	 * addresses unchanged. The masks assume a power of two: a size of 4 gives the mask ~3.
	 */
	public long getMinimumMemoryRegionBlockSizeInMaus(){
		long result= 1;
		if (null!=target)
			result=target.info.getMinNumMausPerMemoryRead();
		return result;
	}
	

	/**
	 * Hardware defined memory page number
	 */
	public short getMemoryPageNum() {
		return memoryPageNum;
	}

	public void setMemoryPageNum(short value) {
		memoryPageNum = value;
	}

	public int getMemoryLevelEnableFlags() {
		return memoryLevelEnableFlags;
	}

	public void setMemoryLevelEnableFlags(int value) {
		memoryLevelEnableFlags = value;
	}

	/**
	 * Passed to setMemoryAccessLevel by the config methods, where 0 is replaced by -1 (the default
	 * level), and to the MMU level handler when bypass flags are computed.
	 */
	private int memoryHierarchyReadEnableFlags = 0;
	private short memoryPageNum;
	/**
	 * Handed to the read descriptor in requestInfoFromTarget; it is not used for the target access
	 * level.
	 */
	private int memoryLevelEnableFlags = 0;

	public IDspMemory getDspMemoryObj() {
		return dspMemoryObj;
	}

	/**
	 * Both old objects are disposed before the replacement, and the IDspMemory2 is always taken
	 * from the new memory object, so the two fields refer to the same underlying memory.
	 */
	private void setDspMemoryObj(IDspMemory value) {
		if ((dspMemoryObj != null) && (!dspMemoryObj.isDisposed())){
			dspMemoryObj.dispose();
		}
		
		dspMemoryObj = value;
		
		if (null!=dspMemory2Obj && !dspMemory2Obj.isDisposed()){
			dspMemory2Obj.dispose();
		}
		this.dspMemory2Obj=value.getIDspMemory2();
	}

	private IDspMemory dspMemoryObj = null;
	
	private IDspMemory2 dspMemory2Obj = null;

	public ArrayList<AdrsRegion> getListOfDefraggedAdrsRegions() {
		return listOfDefraggedAdrsRegions;
	}

	/**
	 * Sub-regions owned by this one: release releases each of them recursively, while dispose only
	 * clears the list.
	 */
	protected ArrayList<AdrsRegion> listOfDefraggedAdrsRegions = null;

	/**
	 * Arbitrary object the user of this region can attach to it.
	 */
	public Object getTagObject() {
		return tagObject;
	}

	public void setTagObject(Object value) {
		tagObject = value;
	}

	private Object tagObject = null;

	public EnumSet<EnumMemoryRegionStatus> getStatus() {
		return status;
	}

	/**
	 * Copies the values into the existing set rather than keeping the caller's set, so a later
	 * change to the argument does not alter this region's status.
	 */
	public void setStatus(EnumSet<EnumMemoryRegionStatus> value) {
		status.clear();
		status.addAll(value);
	}

	private EnumSet<EnumMemoryRegionStatus> status = EnumSet
			.of(EnumMemoryRegionStatus.UNINITIALIZED);

	public MemoryRequestDescriptor getTargetAccessRequestDescriptor() {
		return targetAccessRequestDescriptor;
	}

	/**
	 * This is the request descriptor for the target read request. It only
	 * exists if a target memory read request is pending.
	 * 
	 * @param value
	 */
	public void setTargetAccessRequestDescriptor(MemoryRequestDescriptor value) {
		targetAccessRequestDescriptor = value;
	}

	private MemoryRequestDescriptor targetAccessRequestDescriptor = null;

	/**
	 * Releases the pending read, then every waiting client request, resets the status and releases
	 * any sub-regions. Listeners are cleared before the factory gets the region back, so a
	 * recycled region does not notify its previous users.
	 */
	public void release() {
		if (targetAccessRequestDescriptor != null) {
			targetAccessRequestDescriptor.releaseAndDequeue();
			targetAccessRequestDescriptor = null;
		}
		for (RequestDescriptorBaseClass req : originalClientRequestList) {
			req.releaseAndDequeue();
		}
		originalClientRequestList.clear();
		status = EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED);
		if (listOfDefraggedAdrsRegions.size() > 0) {
			for (AdrsRegion adrsRegion : listOfDefraggedAdrsRegions) {
				adrsRegion.release();
			}
			listOfDefraggedAdrsRegions.clear();
		}
		onMemoryRegionReadComplete.clearEventListeners();
		if (this.getFactory() != null) {
			this.getFactory().onRelease(this);
		}
	}

	/**
	 * Example: this region 0x100-0x1FF and the next 0x180-0x27F, both READY_FOR_USE, become one
	 * region 0x100-0x27F whose DSP memory is resized and filled from the next region's overlapping
	 * data. When the next region does not end beyond this one, or either region is not ready,
	 * nothing changes and false is returned.
	 */
	public boolean mergeWithNextAdjacentRegion(AdrsRegion nextAdjacentRegion) {
		// only performs the merge if the next region ends beyond this one,
		// and both regions are READY_FOR_USE status.
		boolean merged = false;
		if ((endAdrs.compareTo(nextAdjacentRegion.getEndAdrs()) < 0)
				&& (this.getStatus()
						.contains(EnumMemoryRegionStatus.READY_FOR_USE))
				&& (nextAdjacentRegion.getStatus().contains(
						EnumMemoryRegionStatus.READY_FOR_USE))) {
			// The end is moved before setLength so that getLengthInMAUs already returns the merged
			// length.
			this.endAdrs = nextAdjacentRegion.getEndAdrs();
			if (dspMemoryObj != null) {
				dspMemoryObj.setLength(this.getLengthInMAUs().intValue());
				dspMemoryObj.copyOverlappingMemory(nextAdjacentRegion
						.getDspMemoryObj());
			}
			// Each waiting request of the next region is moved here, and each one is also logged
			// as an error when error tracing is on.
			for (RequestDescriptorBaseClass reqObj : nextAdjacentRegion
					.getOriginalClientRequestList()) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
					MemoryServerTrace
							.logError(
									"AdrsRegion.MergeWithNextAdjacentRegion - attempting to merge with a region that has "
											+ nextAdjacentRegion
													.getOriginalClientRequestList()
													.size()
											+ " outstanding client requests: this="
											+ this.toString()
											+ ",nextAdjacentRegion="
											+ nextAdjacentRegion.toString(),
									"AdrsRegion.mergeWithNextAdjacentRegion",target.info);
				this.originalClientRequestList.add(reqObj);
			}
			// Clearing the next region's list keeps the moved requests from being released a
			// second time when that region is released.
			nextAdjacentRegion.getOriginalClientRequestList().clear();
			merged = true;
		}
		return merged;
	}

	/**
	 * Marks the pending target access request as aborted and notifies the
	 * read complete listeners.
	 */
	public void abortPendingRequests() {
		// Only acts while a read is outstanding. Listeners are notified at once; when the read
		// later completes, onMemoryRequestCompleteHandler sees ABORT_PENDING and keeps that
		// status.
		if (this.targetAccessRequestDescriptor != null) {
			this.setStatus(EnumSet.of(EnumMemoryRegionStatus.ABORT_PENDING));
			if ((MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
					&& (onMemoryRegionReadComplete != null)) {
				MemoryServerTrace
						.logInfo(
								"AdrsRegion.AbortPendingRequests - targetAccessRequestDescriptor = "
										+ this.targetAccessRequestDescriptor
												.toString(),"AdrsRegion.abortPendingRequests",target.info);
			}
			onMemoryReadCompleted(EventArgs.Empty);
		}
	}

	/**
	 * Synchronized so the access level set on the shared memory object and the start of the read
	 * are not interleaved with another call on this region.
	 */
	protected synchronized void requestDspUserMemoryRead() {
		// -1 selects the default memory access level unless the MMU handler
		// asks for the driver bypass flags.
		int flags = -1;
		
		// The bypass flags depend on the memory view and on memoryHierarchyReadEnableFlags, and
		// are computed by the target's memory level handler.
		if ((mmuHdlr != null) && mmuHdlr.useDriverMmuBypassAPIs())
			
			flags =
					target.getMemLevelInfoHdlr( ).calculateMemAccessIdFlags(memoryView,
							memoryHierarchyReadEnableFlags);
		// Set on every read, so it overrides the level chosen by config; the read started below
		// uses it.
		dspMemory2Obj.setMemoryAccessLevel(flags);
		
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.TRANSACTIONS)) {
			MemoryServerTrace.logTransaction("MemoryHierarchyReadEnableFlags = 0x"
					+ Integer.toHexString(flags)+", MemoryView = "+this.getMemoryView().toString()+", mapOn = "+Boolean.toString(dspUser
							.getMapOn()),"AdrsRegion.requestDspUserMemoryRead",target.info);
		}

		// With the access level set, the queued read is started; the region stays pending until
		// the read completes.
		targetAccessRequestQueue.startRequest(targetAccessRequestDescriptor);

	}

	public BigInteger getStartAddressOfLineContainingAdrs(long adrs) {

		// Clears the low bits to align down to the block start: with a block of 4, 0x1007 & ~3
		// gives 0x1004.
		long mask = ~(getMinimumMemoryRegionBlockSizeInMaus() - 1);
		
		return UBigInt64.valueOf(adrs & mask);
	}

	public BigInteger getStartAddressOfLineContainingAdrs(BigInteger adrs) {

		// Same alignment as the long overload, applied to a BigInteger address.
		long mask = ~(getMinimumMemoryRegionBlockSizeInMaus() - 1);
		return adrs.and(UBigInt64.valueOf(mask));
	}

	public BigInteger getEndAddressOfLineContainingAdrs(BigInteger adrs) {
		// Returns the last address of the block, so region ends are inclusive: with a block of 4,
		// 0x1005 gives 0x1004 + 3 = 0x1007.
		long mask = ~(getMinimumMemoryRegionBlockSizeInMaus() - 1);
		//aligned to the start address...
		return adrs.and(UBigInt64.valueOf(mask))
				.add(UBigInt64.valueOf(getMinimumMemoryRegionBlockSizeInMaus() - 1));

	}

	/**
	 * The start address value that will be configured into the DspMemory Object
	 * - aligned down to the minimum memory read block size, so it will not
	 * necessarily match the starting address of the requested range.
	 */
	public BigInteger getStartAdrs() {
		return startAdrs;
	}

	/**
	 * Aligns down to the block start and moves the end up to it when needed, keeping start <= end.
	 */
	public void setStartAdrs(BigInteger value) {
		startAdrs = getStartAddressOfLineContainingAdrs(value);
		if (this.endAdrs.compareTo(startAdrs) < 0)
			this.endAdrs = startAdrs;
	}

	private BigInteger startAdrs = BigInteger.ZERO;

	public BigInteger getEndAdrs() {
		return endAdrs;
	}

	/**
	 * Aligns up to the last address of the block and moves the start down when needed, keeping
	 * start <= end.
	 */
	public void setEndAdrs(BigInteger value) {
		endAdrs = getEndAddressOfLineContainingAdrs(value);
		if (this.startAdrs.compareTo(endAdrs) > 0)
			this.startAdrs = endAdrs;

	}

	private BigInteger endAdrs = BigInteger.ZERO;

	/**
	 * Computed by the target info for the current page rather than by plain subtraction, so
	 * memoryPageNum must be set before it is used.
	 */
	public BigInteger getLengthInMAUs() {
		return
		targetInfo.getNumMausInAddressRange(startAdrs, endAdrs,memoryPageNum);
	}

	/**
	 * Assume that the start address has not changed. So if the length is
	 * increased, then the endAdrs is simply increased by a proportional amount.
	 */
	public void setLengthInMAUs(BigInteger value) {
		// Unlike setEndAdrs, the end address computed here is not aligned to a block.
		endAdrs = targetInfo.getEndAdrsInRange(startAdrs,value,this.memoryPageNum);
	}

	public EnumMemoryViews getMemoryView() {
		return memoryView;
	}

	public void setMemoryView(EnumMemoryViews value) {
		memoryView = value;
	}

	private EnumMemoryViews memoryView = EnumMemoryViews.CPU_MEMORY_VIEW;

	/**
	 * Client requests that are waiting for this region to be read from the
	 * target.
	 */
	public RequestList getOriginalClientRequestList() {
		return originalClientRequestList;
	}

	/**
	 * Created in the constructor and only cleared afterwards, so it is never null.
	 */
	private RequestList originalClientRequestList;

	
	/**
	 * Convenience overload taking an end address instead of a length.
	 */
		public void config(BigInteger startAddress, BigInteger endAddress,
				short memoryPageNumber, EnumMemoryViews memoryView,
				int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
			// Converts the end address to a length for the given page and delegates to the
			// length-based config.
			BigInteger numMAUs=
					targetInfo.getNumMausInAddressRange(startAddress, endAddress, memoryPageNumber);
			
			config(startAddress,memoryPageNumber, memoryView,numMAUs,
					 memoryHierarchyReadEnableFlags, memoryLevelEnableFlags)
					;
		}
	
	public void config(long startAddress, long endAddress,
			short memoryPageNumber, EnumMemoryViews memoryView,
			int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		
		// Widens both addresses to BigInteger and delegates to the BigInteger end-address
		// overload.
		BigInteger bigStartAdrs =UBigInt64.valueOf(startAddress);
		BigInteger bigEndAdrs=UBigInt64.valueOf(endAddress);
		config(bigStartAdrs, bigEndAdrs, memoryPageNumber, memoryView, memoryHierarchyReadEnableFlags,
				 memoryLevelEnableFlags)
				;
	}
	

	/**
	 * Configures the region (aligned to the minimum read block size) and the
	 * underlying DspMemory object, reusing the existing DspMemory object if
	 * there is one.
	 */
	public void config(BigInteger startAddress,
		short memoryPageNumber, EnumMemoryViews memoryView,
		BigInteger lengthInMAUs, int memoryHierarchyReadEnableFlags,
		int memoryLevelEnableFlags) {
	
			// The end is computed from the caller's address, not from the aligned start.
			setStartAdrs(startAddress);
    		// The end is derived from the caller's unaligned start and then aligned up, so the
    		// region covers the whole request: with a block of 4, start 0x1002 and an end of
    		// 0x1005 from getEndAdrsInRange give the region 0x1000-0x1007.
    		setEndAdrs	(
    					targetInfo.
    					getEndAdrsInRange(startAddress,lengthInMAUs,memoryPageNumber));
    		// Must be set before getLengthInMAUs is called below, because the length depends on
    		// the page.
    		memoryPageNum=memoryPageNumber;

    		this.memoryView=memoryView;
    		this.memoryHierarchyReadEnableFlags = memoryHierarchyReadEnableFlags;
    		this.memoryLevelEnableFlags=memoryLevelEnableFlags;
    		// A reconfigured region starts with no pending read; the reference is dropped here
    		// without being released.
    		targetAccessRequestDescriptor = null;
    		// Without a DSP user only the address fields and the status are set.
    		if (dspUser != null) {
				// The address value is built from the aligned start, not from the caller's
				// address.
				IDspValue dspAdrs=dspUser.createDspValue( IDspValue.Type.UDATA64, startAdrs.longValue());
				
    				// An existing memory object is reused: its start is moved, and the length and
    				// page are changed only when they differ.
    				if (dspMemoryObj != null) {
    					dspMemoryObj.changeStartAddress(dspAdrs);
    					

    					if (UBigInt64.valueOf(dspMemoryObj.getLength())
    							.compareTo(this.getLengthInMAUs()) != 0)
    						dspMemoryObj.setLength(getLengthInMAUs().intValue());
    					if (dspMemoryObj.getPageNumber() != memoryPageNum)
    						dspMemoryObj.setPageNumber(memoryPageNum);
    				} else
    					setDspMemoryObj(dspUser
    							.createDspMemory(dspAdrs, (int)getLengthInMAUs().longValue(),
    									memoryPageNumber));
    				
    				// 0 means no flags were given and becomes -1, the default access level.
    				int flags = memoryHierarchyReadEnableFlags;
    				// no flags given: use the default access level
    				if (0 == flags)
    					flags = -1;
    				
    				if (MemoryServerTrace
    						.IsTraceOptionEnabled(EnumTraceLevel.INFO))
    						MemoryServerTrace.logInfo(
    							"AdrsRegion setting memory access level flags to 0x"
    									+ Integer.toHexString(flags),"AdrsRegion.config",targetInfo);

    				// Set through the IDspMemory2 form of the same memory object.
    				dspMemory2Obj.setMemoryAccessLevel(flags);

    				// The read-back check runs only when warning tracing is on, and it reuses
    				// dspAdrs as the output value.
    				if (MemoryServerTrace
    						.IsTraceOptionEnabled(EnumTraceLevel.WARNINGS)) {
    					dspMemoryObj.getStartAddress(dspAdrs);
    					BigInteger checkAdrs = UBigInt64.valueOf(dspAdrs.toLongLong());
    					if (checkAdrs.compareTo(startAdrs)!=0){
    						String msg = "Setting dspAdrs to 0x"
    								+ startAdrs.toString(16) + ", check value = 0x"
    								+ checkAdrs.toString(16);
    						MemoryServerTrace.logWarning(msg,"AdrsRegion.config",targetInfo);
    					}
    				}
    				// Disposed only after the read-back, which may have used it as the output
    				// value.
    				dspAdrs.dispose();
    			}

    			// In this overload the region is marked CONFIGURED even when there is no DSP user.
    			status = EnumSet.of(EnumMemoryRegionStatus.CONFIGURED);
    			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
    				MemoryServerTrace.logInfo("Adrs Region configured: " + this.toString(),"AdrsRegion.config",targetInfo);
    			}



	}
	
	/**
	 * Convenience overload taking long values for the start address and
	 * length.
	 */
	public void config(long startAddress,
		short memoryPageNumber, EnumMemoryViews memoryView,
		long numMAUs, int memoryHierarchyReadEnableFlags,
		int memoryLevelEnableFlags) {
		// Widens both values to BigInteger and delegates to the length-based config, which does
		// align the start.
		BigInteger bigStartAdrs=UBigInt64.valueOf(startAddress);
		BigInteger bigNumMAUs=UBigInt64.valueOf(numMAUs);
		
		
		config(bigStartAdrs,memoryPageNumber,
				memoryView, bigNumMAUs,
				memoryHierarchyReadEnableFlags,
				memoryLevelEnableFlags);
		
	}
	

	/**
	 * This method is explicitly added for the case where the memory start
	 * address provided to the configure method must be used exactly.
	 * 
	 * @param startAddress
	 *            starting address of memory block (no address alignment)
	 * @param memoryPageNumber
	 *            page number associated with requested memory block
	 * @param memoryView
	 *            memory view used for the access
	 * @param numMAUs
	 *            length of the memory block to read (Minimum Addressable Units)
	 * @param memoryHierarchyReadEnableFlags
	 *            flags (bit mask) used as memory access level (very
	 *            architecture specific)
	 * @param memoryLevelEnableFlags
	 *            flag (bit mask) to be used when getting memory block data
	 *            after read from target device.
	 */
	public void configExact(BigInteger startAddress,
			short memoryPageNumber,
			EnumMemoryViews memoryView, BigInteger numMAUs,
			int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
			
			// Fields are assigned directly, bypassing setStartAdrs and setEndAdrs, so neither end
			// is aligned to the read block size.
			this.startAdrs = startAddress;
			this.endAdrs=
					targetInfo.getEndAdrsInRange(startAddress,numMAUs,memoryPageNumber);

			memoryPageNum = memoryPageNumber;
			this.memoryView = memoryView;
			this.memoryHierarchyReadEnableFlags = memoryHierarchyReadEnableFlags;
			this.memoryLevelEnableFlags = memoryLevelEnableFlags;
			
			targetAccessRequestDescriptor = null;
			if (dspUser != null) {
				// The address is created with the far pointer type; a sizeOf of 0 means that type
				// is not available for this target.
				IDspValue dspAdrs = dspUser.createDspValue(EnumDspValueType.DSP_FAR_POINTER.ordinal(),
						startAdrs.intValue());
				// fall back to a near pointer when far pointers are not supported
				if (dspAdrs.sizeOf() == 0) {
					dspAdrs.dispose();
					dspAdrs = dspUser.createDspValue(EnumDspValueType.DSP_POINTER.ordinal(),
							startAdrs.intValue());
				}
				if (dspMemoryObj != null) {
					dspMemoryObj.changeStartAddress(dspAdrs);
					if (dspMemoryObj.getLength() != getLengthInMAUs().intValue())
						dspMemoryObj.setLength(getLengthInMAUs().intValue());
					if (dspMemoryObj.getPageNumber() != memoryPageNum)
						dspMemoryObj.setPageNumber(memoryPageNum);
				} else
					setDspMemoryObj(dspUser.createDspMemory(dspAdrs, getLengthInMAUs()
							.intValue(),
							memoryPageNumber));
				// As in config, 0 becomes -1 to select the default access level.
				int flags = this.memoryHierarchyReadEnableFlags; 
				if (0 == flags)
					flags = -1;
				
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
					MemoryServerTrace.logInfo(
						"AdrsRegion setting memory access level flags to 0x" +
								Integer.toHexString(flags),"AdrsRegion.configExact",targetInfo);
				dspMemory2Obj.setMemoryAccessLevel(flags);

				// Same read-back check as in config, also only when warning tracing is on.
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.WARNINGS)) {
					dspMemoryObj.getStartAddress(dspAdrs);
					BigInteger checkAdrs = 
							UBigInt64.valueOf(dspAdrs.toLongLong());
					if (checkAdrs.compareTo(startAdrs)!=0){
						MemoryServerTrace.logWarning(
						"Setting dspAdrs to 0x"
							+ startAdrs.toString(16) + ", check value = 0x"
								+ checkAdrs.toString(16),"AdrsRegion.Config",targetInfo);
						
					}
				}
				dspAdrs.dispose();
				

				// Unlike config, this overload marks the region CONFIGURED only when a DSP user
				// exists.
				status = EnumSet.of(EnumMemoryRegionStatus.CONFIGURED);

			}

		
	}

	/**
	 * Creates, queues, configures and starts one read of the whole aligned region. Any descriptor
	 * still assigned is logged, released and replaced first, so at most one read per region is
	 * outstanding.
	 */
	public void requestInfoFromTarget() {
		if (targetAccessRequestQueue != null) {

			if ((targetAccessRequestQueue.getRequestDescriptorFactory() == null)
					&& MemoryServerTrace
							.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
				MemoryServerTrace
						.logError("AdrsRegion configuration error: RequestDescriptorFactory == null","AdrsRegion.RequestInfoFromTarget",targetInfo);
			if (targetAccessRequestDescriptor != null) {
				if (MemoryServerTrace
						.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
					MemoryServerTrace
							.logError(
									"Attempt to assign targetAccessRequestDescriptor to an address region that already has one assigned:\n"
											+ targetAccessRequestDescriptor
													.toString(), "\n "
											+ "AdrsRegion.Status = "
											+ this.getStatus()
											+ "AdrsRegion.RequestInfoFromTarget",targetInfo);
				targetAccessRequestDescriptor.releaseAndDequeue();
				targetAccessRequestDescriptor = null;
			}
			targetAccessRequestDescriptor = (MemoryRequestDescriptor) targetAccessRequestQueue
					.getRequestDescriptorFactory().createInstance();
			// Both duplicate checks only log; the new descriptor is used in either case.
			if (originalClientRequestList.contains(targetAccessRequestDescriptor)) {
				MemoryServerTrace.logError("new clientRequest already exists in OriginalClientRequestList","AdrsRegion.RequestInfoFromTarget",target.info);
			}
			if (targetAccessRequestQueue.containsRequest(targetAccessRequestDescriptor)) {
				MemoryServerTrace.logError("new clientRequest already exists in TargetAccessRequestQueue","AdrsRegion.RequestInfoFromTarget",target.info);
			}

			// The status becomes pending before the descriptor is queued and configured.
			status = EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING);
			targetAccessRequestQueue.addRequest(targetAccessRequestDescriptor);
			// This region is passed both as the memory region and as the callback client, asking
			// for a read of the full aligned range, from startAdrs for getLengthInMAUs MAUs, on
			// the current page and view.
			targetAccessRequestDescriptor.config(this,
					EnumMemoryRequestTypes.READ, EnumStringFormatStyle.TI_STYLE_HEX,
					EnumDspValueType.DSP_INT, memoryPageNum,
					memoryLevelEnableFlags, (short) 0, null,startAdrs.longValue(),
					this.getLengthInMAUs().longValue(),
					this.getMemoryView(), this, this );

			// The read fills this region's own DSP memory object, which get and the other
			// accessors later read from.
			targetAccessRequestDescriptor.setDspMemoryObj(dspMemoryObj);

			if(targetAccessRequestDescriptor!=null&& MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.TRANSACTIONS)) {
					MemoryServerTrace.logTransaction(
						"targetAccessRequestDescriptor created and configured: "
								+ targetAccessRequestDescriptor.toString() + "\n"
										+ targetAccessRequestQueue.getRequestDescriptorFactory()
										.getStatus(),"AdrsRegion.RequestInfoFromTarget",targetInfo);
			}

			// If starting the read throws, the descriptor is released and cleared, but the status
			// stays MEMORY_REQUEST_PENDING.
			try{
	    					if(MemoryServer.TRACE__MEMORY_SERVER)
	    						System.out.println("requestDspUserMemoryRead() start @ " + System.currentTimeMillis() + " ms");
	    					requestDspUserMemoryRead();
	    				}
	    				catch(Exception e){
	    					if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
	    						MemoryServerTrace
								.logException(e.getMessage(), "AdrsRegion.RequestInfoFromTarget",e,targetInfo);
	    					}
	    					targetAccessRequestDescriptor.releaseAndDequeue();
	    					targetAccessRequestDescriptor = null;
	    				}
		}
	}

	
	/**
	 * Writes into element 0. Example: start 0x1000 with minAdrs 0 gives 0x0FFF and true; a start
	 * equal to minAdrs leaves the start there and returns false. The step is one plain address,
	 * not one computed through the target info.
	 */
	public boolean getPreceedingAdrs(BigInteger minAdrs, BigInteger[] preceedingAdrs) {
		boolean retval = true;
		preceedingAdrs[0] = startAdrs;

		if (startAdrs.compareTo(minAdrs) > 0){
			preceedingAdrs[0] = preceedingAdrs[0].subtract(BigInteger.ONE);
		}
		else
			retval = false;

		return retval;

	}

	/**
	 * 
	 * @param maxAdrs -- MAUs
	 */
	public boolean getFollowingAdrs(BigInteger maxAdrs, BigInteger[] followingAdrs) {
		// The result goes into element 0. The address after the end is computed by the target
		// info, one MAU past the end. False is returned when the end is not below maxAdrs, and
		// element 0 then holds the end.
		boolean retval = true;
		followingAdrs[0] = endAdrs;
		if (endAdrs.compareTo(maxAdrs) < 0)
			/*move the following adrs by 1 MAUs*/
			followingAdrs[0] = targetInfo.getNextAdrs(followingAdrs[0], 1, memoryPageNum);
		else
			retval = false;

		return retval;

	}

	/**
	 * Both ends are inclusive, because endAdrs is the last address of the region.
	 */
	public boolean isAdrsInRegion(BigInteger adrs) {
		
		BigInteger uAdrs=UBigInt64.valueOf( adrs);
		if (
				(uAdrs.compareTo(startAdrs)>=0) &&
				(uAdrs.compareTo(endAdrs)<=0))
			return true;
		return false;
	}
	
	@Override
	public boolean isAdrsInRegion(long adrs) {
		// Widens the long address and uses the BigInteger check.
		return isAdrsInRegion(UBigInt64.valueOf(adrs));
	}

	public MemoryRegionReadCompleteEvent getOnMemoryRegionReadCompleteEvent() {
		return onMemoryRegionReadComplete;
	}

	/**
	 * Created in the constructor with this region as the event source, and its listeners are
	 * cleared by release.
	 */
	private MemoryRegionReadCompleteEvent onMemoryRegionReadComplete = null;
	/**
	 * Raised by onReleased when it is set.
	 */
	public MemoryServerEvent onRelease;
/**
 * Called both when a read completes and when pending requests are aborted; with no event object it
 * only logs.
 */
public void onMemoryReadCompleted(EventArgs e) {
	if(MemoryServer.TRACE__MEMORY_SERVER)
		System.out.println("AdrsRegion.onMemoryReadCompleted() start @ " + System.currentTimeMillis() + " ms");
	if (onMemoryRegionReadComplete == null){
	
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			MemoryServerTrace.logInfo(
				"TargetMemory: OnMemoryReadComplete == null (nobody to notify)","AdrsRegion.OnMemoryReadCompleted",targetInfo);
		}
		
	} else {
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)) {
			MemoryServerTrace.logInfo(
					"TargetMemory: invoking the OnMemoryReadComplete function: "
							+ onMemoryRegionReadComplete.toString(),"AdrsRegion.OnMemoryReadCompleted",targetInfo);
		}
		
		onMemoryRegionReadComplete.raise(e);
	}
}

	@Override
	public String toString() {

		String result = "AdrsRegion ";
		// Addresses are printed in hex, and the range shown is inclusive.
		result += " 0x" + startAdrs.toString(16) + " - 0x" + endAdrs.toString(16);
		result += ", PageNum="
				+ Long.toString(this.getMemoryPageNum());
		result += " LevelEnableFlags=0x"
				+ Integer.toHexString(memoryLevelEnableFlags);
		result += " memoryHierarchyReadEnableFlags(for GTI)=0x"
				+ Integer.toHexString(memoryHierarchyReadEnableFlags);

		result += " Status=" + getStatus() + "]";

		return result;
	}

	/**
	 * Orders regions by start address only; the end, page and view are ignored.
	 */
	public int compareTo(IMemoryRegion adrsRegion) {
		return startAdrs.compareTo(adrsRegion.getStartAdrs());
	}

	/**
	 * This is an event handler function that gets called when the read request
	 * is completed.
	 */
	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor req, long requestStartAdrs, long requestLengthInMAUs) {
		// The status is reset first. The branches below then choose between aborted (a colliding
		// write marked the read ABORT_PENDING), failed and ready.
		boolean abortPending = getStatus().contains(EnumMemoryRegionStatus.ABORT_PENDING);
		// abortPending was captured before this reset, so an abort requested during the read still
		// decides the final status.
		this.setStatus(EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED));
		// make sure that req == targetAccessRequestDescriptor
		if (targetAccessRequestDescriptor == null) {
			MemoryServerTrace.logError("targetAccessRequestDescriptor == null","AdrsRegion.OnMemoryRequestCompleteHandler",targetInfo);
		}
		if (req == null) {
			MemoryServerTrace.logError("ccsMemoryRequestDescriptor == null","AdrsRegion.OnMemoryRequestCompleteHandler",targetInfo);
		}
		if ((targetAccessRequestDescriptor != null) && (req != null)
				&& (req != targetAccessRequestDescriptor)) {
			MemoryServerTrace.logError(
							"Mismatched target access request descriptor: Expected: "
									+ targetAccessRequestDescriptor.toString()
									+ "\nReceived:" + req.toString(),"AdrsRegion.OnMemoryRequestCompleteHandler",targetInfo);
		}

		// Without update info the region is marked failed and listeners are not notified.
		if (req.getMemoryUpdateInfo() == null) {
			MemoryServerTrace.logError(
							"MemoryRequestDescriptor.MemoryUpdateInfo == null for request "
									+ req.toString(),"AdrsRegion.OnMemoryRequestCompleteHandler",targetInfo);
			this.setStatus(EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_FAILED));
		} else {
			// An abort requested here takes priority over the request's own aborted flag, which
			// otherwise marks a failure.
			if (abortPending) {
				setStatus(EnumSet.of(EnumMemoryRegionStatus.ABORT_PENDING));
			} else if (req.getMemoryUpdateInfo().isAborted()) {
				setStatus(EnumSet.of(EnumMemoryRegionStatus.MEMORY_REQUEST_FAILED));
			} else {
				setStatus(EnumSet.of(EnumMemoryRegionStatus.READY_FOR_USE));
			}

			 if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
			 { MemoryServerTrace.logInfo("TargetMemory: Status = " +
			 getStatus()
			 + ", reqID=" + req.getRequestIdStr() + ", req.MemoryUpdateInfo = "
			 + req.getMemoryUpdateInfo().toString() +
			 ", invoking the OnMemoryReadComplete function.","AdrsRegion.OnMemoryReadCompleteHandler",targetInfo);
			 }

			// Listeners are raised with the final status already set, so they can check
			// READY_FOR_USE before reading.
			onMemoryReadCompleted(EventArgs.Empty);
		}

		// Cleared on every path so the next requestInfoFromTarget does not treat this read as
		// still assigned.
		targetAccessRequestDescriptor = null;

	}

	/**
	 * Raises the release event when one is set, then returns the region to the factory that
	 * created it.
	 */
	protected void onReleased(EventArgs e) {
		if (onRelease != null) {
			onRelease.raise(e);
		}
		factory.onRelease(this);
	}

	/**
	 * This event handler function doesn't do anything for address regions.
	 */
	public void onCExpressionEvaluationCompleteHandler(
			CExprRequestDescriptor ccsCExprEvalRequestDescriptor) {
	}

	/**
	 * targetDevice must not be null, because its info and DSP user are read here. The DSP user may
	 * be null, in which case config sets no memory object.
	 */
	public AdrsRegion(TargetHandler targetDevice,
			RequestDescriptorQueue targetAccessRequestQueue, IMmuHandler mmuHdlr) {
		target = targetDevice;
		this.mmuHdlr = mmuHdlr;
		targetInfo= target.info;
		dspUser = target.getDspUser();
		this.targetAccessRequestQueue = targetAccessRequestQueue;
		originalClientRequestList = new RequestList();
		setStatus(EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED));
		targetAccessRequestDescriptor = null;
		listOfDefraggedAdrsRegions = new ArrayList<AdrsRegion>();
		onMemoryRegionReadComplete = new MemoryRegionReadCompleteEvent(this);
	}

	/**
	 * Added to support IFactoryCreatedObject
	 * 
	 */

	public IRecyclingFactory getFactory() {
		return factory;
	}

	public void setFactory(IRecyclingFactory value) {
		factory = value;
	}

	private IRecyclingFactory factory = null;

	public String getFactoryObjectId() {
		return factoryObjectId;
	}

	public void setFactoryObjectId(String value) {
		factoryObjectId = value;
	}

	private String factoryObjectId = "";

	public String getFactoryObjectStatus() {
		return factoryObjectState.toString();
	}

	public void setFactoryObjectState(EnumFactoryObjectStates value) {
		factoryObjectState = value;
	}

	private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.CREATED;

	/**
	 * Only the factory that created the region may dispose of it; any other caller is only logged
	 * when error tracing is on.
	 */
	public void dispose(IRecyclingFactory factory) {
		if (factory == getFactory())
			dispose(true);
		else if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
			MemoryServerTrace.logError("Attempt to dispose of IFactoryCreatedObject by a caller that was not the factory that created it","AdrsRegion.dispose",target.info);
	}

	private volatile boolean disposed = false;

	/**
	 * The disposed flag is set even when disposing is false, and a RuntimeException from the DSP
	 * disposal is printed so that the flag still gets set. Sub-regions are cleared from the list
	 * here without being released.
	 */
	protected synchronized void dispose(boolean disposing) {
		if ((!disposed) && disposing) {
			try {
				
				this.listOfDefraggedAdrsRegions.clear();
				if (dspMemoryObj != null && !dspMemoryObj.isDisposed()){
					
					dspMemoryObj.dispose();
				}
				
				dspMemoryObj=null;
				if (null!=dspMemory2Obj && !dspMemory2Obj.isDisposed()){
					dspMemory2Obj.dispose();
				}
				
				dspMemory2Obj = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		disposed = true;
	}
	/**
	 * Reads values from the IDspMemory2 starting at index, which is cast to int. The lengthInMaus
	 * argument is not passed on.
	 */
	public int get(List<IDspMemory.IMemoryValue> memValues, long index, long lengthInMaus,
			IDspValue type, IDspValue.Format format) {
		return dspMemory2Obj.getValues(memValues, type, format, (int) index, (short) 0);
	}

	/**
	 * Delegates directly to the IDspMemory2 object.
	 */
	public int getMemoryHitTypeCode(long index) {
		return dspMemory2Obj.getMemoryHitTypeCode(index);
	}

	/**
	 * Returns an empty string when no memory object is set, for example after dispose.
	 */
	public String getErrorString(long index) {
		if (dspMemory2Obj != null)
			return dspMemory2Obj.getErrorString((int)index, false);
		else
			return "";
	}
	
	public boolean isDisposed() {
		return disposed;
	}
}
