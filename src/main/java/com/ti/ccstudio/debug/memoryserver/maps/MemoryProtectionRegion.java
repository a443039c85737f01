package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryProtectionFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryRegionReadCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestList;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;
import java.util.EnumSet;

/**
 * Address region with memory protection flags, created and recycled by an IRecyclingFactory. Its
 * start and end are aligned to the first and last address of a line of the target's minimum read
 * size while memoryMapsNeedToBeAlignedToLinesOfMemory is true.
 */
public class MemoryProtectionRegion implements IFactoryCreatedObject, IMemoryRegion {

	public MemoryProtectionRegion(ITargetDeviceInfo targetDeviceInfo,
			MemoryMapHandler memoryMapHandler) {
		targetInfo = targetDeviceInfo;
		status = EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED);
		onMemoryRegionReadComplete = new MemoryRegionReadCompleteEvent(this);
	}

	
	private ITargetDeviceInfo targetInfo = null;
	
	/**
	 * @return the memoryProtectionFlags
	 */
	public EnumSet<EnumMemoryProtectionFlags> getMemoryProtectionFlags() {
		return memoryProtectionFlags;
	}

	/**
	 * @param value the memoryProtectionFlags to set
	 */
	public void setMemoryProtectionFlags(
			EnumSet<EnumMemoryProtectionFlags> value) {
		// Copies into the region's own set, so later changes to the caller's set do not reach it.
		// A null value throws after the old flags are already cleared.
		this.memoryProtectionFlags.clear();
		this.memoryProtectionFlags.addAll(value);
	}

	private EnumSet<EnumMemoryProtectionFlags> memoryProtectionFlags = EnumSet.noneOf(EnumMemoryProtectionFlags.class);

	private short memoryPageNum;
	
	/**
	 * @return the memoryPageNum
	 */
	@Override
	public short getMemoryPageNum() {
		return memoryPageNum;
	}

	/**
	 * @param value the memoryPageNum to set
	 */
	@Override
	public void setMemoryPageNum(short value) {
		this.memoryPageNum = value;
	}

	/**
	 * @return the status
	 */
	@Override
	public EnumSet<EnumMemoryRegionStatus> getStatus() {
		return status;
	}

	/**
	 * @param value the status to set
	 */
	@Override
	public void setStatus(EnumSet<EnumMemoryRegionStatus> value) {
		// Copies into the region's own set, as setMemoryProtectionFlags does.
		status.clear();
		status.addAll(value);
	}
	
	private EnumSet<EnumMemoryRegionStatus>  status = EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED);
	
	public boolean isWriteable() {
		return getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.WRITE_PROTECTED) == false;
	}

	public boolean isReadable() {
		return getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.READ_PROTECTED) == false;
	}

	public boolean isAccessible() {
		boolean result = true;
		// A region is accessible if it is either readable or writeable.
		if(isReadable() == false && isWriteable() == false) {
			result = false;
		}
		return result;
	}
	
	/*
	 * Returns the minimum number of MAUs the target reads per memory access,
	 * or 1 if no target info is available.
	 */
	public long getMinimumMemoryRegionBlockSizeInMaus() {
		long result = 1;
		if(targetInfo != null) {
			result = targetInfo.getMinNumMausPerMemoryRead();
		}
		return result;
	}
	
	private boolean memoryMapsNeedToBeAlignedToLinesOfMemory = true;
	
	public BigInteger getStartAddressOfLineContainingAdrs(BigInteger adrs) {
		BigInteger lineLength = UBigInt64.valueOf(getMinimumMemoryRegionBlockSizeInMaus());
		// Clears the low bits of the address within 64 bits. For a line length of 8, the mask is
		// ~7, so address 0x1F gives 0x18. This only works when the line length is a power of two.
		BigInteger mask = UBigInt64.MAX_VALUE.xor(lineLength.subtract(BigInteger.ONE)).and(UBigInt64.MAX_VALUE);
		return adrs.and(mask);
	}

	public BigInteger getEndAddressOfLineContainingAdrs(BigInteger value) {
		BigInteger lineLength = UBigInt64.valueOf(getMinimumMemoryRegionBlockSizeInMaus());
		BigInteger mask = UBigInt64.MAX_VALUE.xor(lineLength.subtract(BigInteger.ONE)).and(UBigInt64.MAX_VALUE);
		// The line's last address: with a line length of 8, 0x1F gives 0x1F and 0x18 gives 0x1F.
		return value.and(mask).add(lineLength.subtract(BigInteger.ONE));
	}
	
	@Override
	public void release() {
		onMemoryRegionReadComplete.clearEventListeners();
		// Listeners are cleared before the object goes back to the factory, so a recycled region
		// does not notify old subscribers.
		factory.onRelease(this);
	}
	
	public void config(BigInteger startAddress, BigInteger endAddress,
			short memoryPageNumber) {
		// Reuses the region's current memory view, and passes 0 for both flag sets.
		config(startAddress, endAddress, memoryPageNumber, memoryView, 0, 0);
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion#config(java.math.BigInteger, java.math.BigInteger, short, com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews, int, int)
	 */
	@Override
	public void config(BigInteger startAddress, BigInteger endAddress,
			short memoryPageNumber, EnumMemoryViews memoryView,
			int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		BigInteger numMAUs = targetInfo.getNumMausInAddressRange(startAddress, endAddress, memoryPageNumber);
		config(startAddress, memoryPageNumber, memoryView, numMAUs, memoryHierarchyReadEnableFlags, memoryLevelEnableFlags);
	}


	/**
	 * IMemoryRegion.config
	 * 
	 * Configures the region's view, address range (aligned to memory lines when required),
	 * page number and memory level enable flags, and marks it ready for use.
	 * 
	 * @param startAddress Start address of memory operation.
	 * @param memoryPageNumber Memory Page Number for operation.
	 * @param memoryView Memory view of the region.
	 * @param lengthInMAUs Number of MAUs address range.
	 * @param memoryHierarchyReadEnableFlags memory hierarchy read enable flags
	 * @param memoryLevelEnableFlags memory level enable flags stored with the region
	 */
	@Override
	public void config(BigInteger startAddress, short memoryPageNumber, EnumMemoryViews memoryView, BigInteger lengthInMAUs, int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {	
		this.memoryView = memoryView;
		if(memoryMapsNeedToBeAlignedToLinesOfMemory) {
			// Assigns startAdrs directly, keeping endAdrs unchanged. The next lines then assign
			// endAdrs directly, bypassing setEndAdrs and its start-greater-than-end check.
			setStartAdrs(getStartAddressOfLineContainingAdrs(startAddress));
			// The end is computed from the unaligned startAddress, so the length counts from the
			// caller's address, not from the aligned start.
			endAdrs = targetInfo.getEndAdrsInRange(startAddress, lengthInMAUs, memoryPageNumber);
			endAdrs = getEndAddressOfLineContainingAdrs(endAdrs);
		}
		else {
			setStartAdrs(startAddress);
			setEndAdrs(targetInfo.getEndAdrsInRange(startAddress, lengthInMAUs, memoryPageNumber));
		}
		memoryPageNum = memoryPageNumber;
		this.memoryLevelEnableFlags = memoryLevelEnableFlags;
		setStatus(EnumSet.of(EnumMemoryRegionStatus.CONFIGURED, EnumMemoryRegionStatus.READY_FOR_USE));
	}
	
	public void config(IMemoryRegion regionToCopy) {
		// The start is set before the end, so the clamping in setStartAdrs works against the old
		// end. This copy does not take over the protection flags or the memory view.
		setStartAdrs(regionToCopy.getStartAdrs());
		setEndAdrs(regionToCopy.getEndAdrs());
		setMemoryPageNum(regionToCopy.getMemoryPageNum());

		memoryLevelEnableFlags = regionToCopy.getMemoryLevelEnableFlags();
		setStatus(EnumSet.of(EnumMemoryRegionStatus.CONFIGURED, EnumMemoryRegionStatus.READY_FOR_USE));
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getStartAdrs()
	 */
	@Override
	public BigInteger getStartAdrs() {
		return startAdrs;
	}

	/**
	 * @param value the startAdrs to set
	 */
	@Override
	public void setStartAdrs(BigInteger value) {
		if(memoryMapsNeedToBeAlignedToLinesOfMemory) {
			startAdrs = getStartAddressOfLineContainingAdrs(value);
			}
		else {
			startAdrs = value;
		}
		// Keeps end at or above start by pulling the end up to the start.
		if(endAdrs.compareTo(startAdrs) < 0) {
			endAdrs = startAdrs;
		}
	}

	private BigInteger startAdrs = BigInteger.ZERO;

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getEndAdrs()
	 */
	@Override
	public BigInteger getEndAdrs() {
		return endAdrs;
	}

	/**
	 * @param value the endAdrs to set
	 */
	@Override
	public void setEndAdrs(BigInteger value) {
		if(memoryMapsNeedToBeAlignedToLinesOfMemory) {
			endAdrs = getEndAddressOfLineContainingAdrs(value);
			}
		else {
			endAdrs = value;
		}
		// Keeps start at or below end by pulling the start down to the end.
		if(startAdrs.compareTo(endAdrs) > 0) {
			startAdrs = endAdrs;
		}
	}


	public void setEndAdrs(long value) {
		setEndAdrs(UBigInt64.valueOf(value));
	}


	private BigInteger endAdrs = BigInteger.ZERO;

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getLengthInMAUs()
	 */
	@Override
	public BigInteger getLengthInMAUs() {
		return targetInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum);
	}
	/**
	 * @param value the lengthInMAUs to set
	 */
	@Override
	public void setLengthInMAUs(BigInteger value) {
		// Sets endAdrs directly, with no alignment and no start/end clamping.
		endAdrs = targetInfo.getEndAdrsInRange(startAdrs, value, memoryPageNum);
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getMemoryLevelEnableFlags()
	 */
	@Override
	public int getMemoryLevelEnableFlags() {
		return memoryLevelEnableFlags;
	}

	/**
	 * @param value the memoryLevelEnableFlags to set
	 */
	@Override
	public void setMemoryLevelEnableFlags(int value) {
		memoryLevelEnableFlags = value;
	}

	private int memoryLevelEnableFlags = 0;
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getPreceedingAdrs(java.math.BigInteger, java.math.BigInteger[])
	 */
	@Override
	public boolean getPreceedingAdrs(BigInteger minAdrs,
			BigInteger[] preceedingAdrs) {
		boolean retval = true;
		// Returns false, leaving preceedingAdrs[0] equal to the start, when the start is not above
		// minAdrs.
		BigInteger bigStartAdrs = UBigInt64.valueOf(startAdrs);
		preceedingAdrs[0] = bigStartAdrs;
		if(bigStartAdrs.compareTo(minAdrs) > 0) {
			preceedingAdrs[0] = preceedingAdrs[0].subtract(BigInteger.ONE);
		}
		else {
			retval = false;
		}
		return retval;
	}
	
	public boolean getPreceedingAdrs(long minAdrs,
			long[] preceedingAdrs) {
		boolean retval = true;
		preceedingAdrs[0] = startAdrs.longValue();
		// Compares unsigned, as the BigInteger overload does.
		if(startAdrs.compareTo(UBigInt64.valueOf(minAdrs)) > 0) {
			preceedingAdrs[0] -= 1;
		}
		else {
			retval = false;
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getFollowingAdrs(java.math.BigInteger, java.math.BigInteger[])
	 */
	@Override
	public boolean getFollowingAdrs(BigInteger maxAdrs, BigInteger[] followingAdrs) {
		boolean retval = true;
		followingAdrs[0] = endAdrs;
		if(endAdrs.compareTo(maxAdrs) < 0) {
			followingAdrs[0] = targetInfo.getNextAdrs(followingAdrs[0], 1, memoryPageNum);
		}
		else {
			retval = false;
		}
		return retval;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#isAdrsInRegion(java.math.BigInteger)
	 */
	@Override
	public boolean isAdrsInRegion(BigInteger adrs) {
		// The range is inclusive at both ends.
		if(adrs.compareTo(getStartAdrs()) >= 0 &&
				adrs.compareTo(getEndAdrs()) <= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isAdrsInRegion(long adrs) {
		return isAdrsInRegion(UBigInt64.valueOf(adrs));
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getOriginalClientRequestList()
	 */
	@Override
	public RequestList getOriginalClientRequestList() {
		return originalClientRequestList;
	}
	
	private RequestList originalClientRequestList = null;

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IAdrsRegion#getOnMemoryRegionReadCompleteEvent()
	 */
	@Override
	public MemoryRegionReadCompleteEvent getOnMemoryRegionReadCompleteEvent() {
		return onMemoryRegionReadComplete;
	}
	
	private MemoryRegionReadCompleteEvent  onMemoryRegionReadComplete = null;

	public void RequestInfoFromTarget() {

	}


	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject#getFactory()
	 */
	@Override
	public IRecyclingFactory getFactory() {
		return factory;
	}

	/**
	 * @param value the factory to set
	 */
	@Override
	public void setFactory(IRecyclingFactory value) {
		factory = value;
	}

	private IRecyclingFactory factory = null;
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject#getFactoryObjectId()
	 */
	@Override
	public String getFactoryObjectId() {
		return factoryObjectId;
	}

	/**
	 * @param value the factoryObjectId to set
	 */
	@Override
	public void setFactoryObjectId(String value) {
		factoryObjectId = value;
	}

	private String factoryObjectId = "";
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject#getFactoryObjectStatus()
	 */
	@Override
	public String getFactoryObjectStatus() {
		return factoryObjectState.toString();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject#setFactoryObjectState(com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates)
	 */
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value) {
		factoryObjectState = value;
	}

	private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.CREATED;
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion#abortPendingRequests()
	 */
	@Override
	public void abortPendingRequests() {

	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion#requestInfoFromTarget()
	 */
	@Override
	public void requestInfoFromTarget() {

	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion#getMemoryView()
	 */
	@Override
	public EnumMemoryViews getMemoryView() {
		return memoryView;
	}

	/**
	 * @param value the memoryView to set
	 */
	@Override
	public void setMemoryView(EnumMemoryViews value) {
		memoryView = value;
	}

	private EnumMemoryViews memoryView = EnumMemoryViews.CPU_MEMORY_VIEW;


	/**
	 * Orders regions only by start address. Regions with equal starts compare as 0 even when their
	 * ends differ.
	 */
	@Override
	public int compareTo(IMemoryRegion adrsRegion) {
		int retval = 0;
		if(startAdrs.compareTo(adrsRegion.getStartAdrs()) > 0) {
			retval = 1;
		}
		else if(startAdrs.compareTo(adrsRegion.getStartAdrs()) < 0) {
			retval = -1;
		}
		return retval;

	}

	@Override
	public void dispose(IRecyclingFactory factory) {
		// Only the factory that created this object may dispose of it. Any other caller is logged
		// and ignored.
		if(factory == getFactory()) {
			dispose(true);
		}
		else {
			if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logError("Attempt to dispose of IFactoryCreatedObject by a caller that was not the factory that created it", 
						"MemoryProtectionRegion.dispose", targetInfo);
			}
		}
	}

	private volatile boolean disposed = false;
	/**
	 * Marks the region disposed on every call. Repeated calls have no further effect.
	 */
	protected synchronized void dispose(boolean disposing) {
		if(!disposed) {
			if(disposing) {
			}
		}
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
