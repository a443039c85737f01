package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryProtectionFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.EventArgs;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryRegionReadCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestList;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;
import java.util.EnumSet;

/**
 * A continuous block of memory at a particular location, as defined by the memory maps. 
 */
public class MemoryMapRegion implements IFactoryCreatedObject, IMemoryRegion {
	/**
	 * Creates an unconfigured region.
	 */
	public MemoryMapRegion(TargetDeviceInfo targetDeviceInfo, MemoryMapHandler memoryMapHandler){
		targetInfo = targetDeviceInfo;
		status = EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED);
		onMemoryRegionReadComplete = new MemoryRegionReadCompleteEvent(this);
		memoryProtectionFlags.clear();
	}
	
	private TargetDeviceInfo targetInfo = null;
	private long minimumMemoryRegionBlockSizeInMaus = 256;	//Default alignment
	
	private boolean memoryMapsNeedToBeAlignedToLinesOfMemory = false; //Default false keeps maps non-aligned
	
	/**
	 * Encapsulates the protection flags associated with the region (READ_PROTECTED and/or WRITE_PROTECTED). 
	 */
	public EnumSet<EnumMemoryProtectionFlags> getMemoryProtectionFlags() {
		return memoryProtectionFlags;
	}
	
	/**
	 * This copies value into the existing set instead of keeping a reference to it. A null value
	 * throws NullPointerException after the set has already been cleared.
	 */
	public void setMemoryProtectionFlags(EnumSet<EnumMemoryProtectionFlags> value) {
		memoryProtectionFlags.clear();
		memoryProtectionFlags.addAll(value);
	}
	
	private EnumSet<EnumMemoryProtectionFlags> memoryProtectionFlags = EnumSet.noneOf(EnumMemoryProtectionFlags.class);
	
	private String memoryAttributeString = null;
	/**
	 * 
	 * @param attrString String with memory attribute data
	 */
	public void setMemoryAttributeString(String attrString){
		memoryAttributeString = attrString;
	}
	
	public String getAttributeString(){
		return memoryAttributeString;
	}

	/**
	 * The requested memory page number.
	 */
	@Override
	public short getMemoryPageNum() {
		return memoryPageNum;
	}
	@Override
	public void setMemoryPageNum(short value) {
		memoryPageNum = value;
	}
	private short memoryPageNum; 	
	
	
	/**
	 * Memory view from which memory will be read.
	 * Note that a view may also imply the memory page. 
	 */
	@Override
	public EnumMemoryViews getMemoryView() {
		return memoryView;
	}
	@Override
	public void setMemoryView(EnumMemoryViews value) {
		memoryView = value;
	}
	private EnumMemoryViews memoryView = EnumMemoryViews.CPU_MEMORY_VIEW;	

	/**
	 * Current status of this region. 
	 */
	@Override
	public EnumSet<EnumMemoryRegionStatus> getStatus() {
		return status;
	}

	@Override
	public void setStatus(EnumSet<EnumMemoryRegionStatus> value) {
		// This copies into the existing set, so the set returned by getStatus stays the same
		// object.
		status.clear();
		status.addAll(value);
	}
	private EnumSet<EnumMemoryRegionStatus> status = EnumSet.of(EnumMemoryRegionStatus.UNINITIALIZED);

	/**
	 * Returns the address of the first address that will be read (assuming the whole line containing the requested start address will be read). 
	 * @param adrs
	 * @return
	 */
	public BigInteger getStartAddressOfLineContainingAdrs(BigInteger adrs) {
		// The mask clears the low bits, which only works when minimumMemoryRegionBlockSizeInMaus
		// is a power of two. With 256, the mask is ~0xFF, so 0x1234 maps to line start 0x1200.
		BigInteger lineLength = UBigInt64.valueOf(minimumMemoryRegionBlockSizeInMaus);
		BigInteger mask = UBigInt64.MAX_VALUE.xor(lineLength.subtract(BigInteger.ONE)).and(UBigInt64.MAX_VALUE);
		return adrs.and( mask );
	}

	/**
	 * Returns the address of the last address that will be read (assuming the whole line containing the requested start address will be read). 
	 * @param adrs
	 * @return
	 */
	public BigInteger getEndAddressOfLineContainingAdrs(BigInteger adrs) {
		// With 256, 0x1234 maps to 0x1200 + 0xFF = 0x12FF, the last address of its line.
		BigInteger lineLength = UBigInt64.valueOf(minimumMemoryRegionBlockSizeInMaus);
		BigInteger mask = UBigInt64.MAX_VALUE.xor(lineLength.subtract(BigInteger.ONE)).and(UBigInt64.MAX_VALUE);
		return adrs.and( mask ).add(lineLength.subtract(BigInteger.ONE));
	}

	@Override
	public void release() {
		// Listeners are cleared before the factory reclaims the region, so a recycled instance
		// keeps no subscribers.
		onMemoryRegionReadComplete.clearEventListeners();
		if(getFactory() != null){
			getFactory().onRelease(this);
		}
	}

	@Override
	public void abortPendingRequests() {
	}
	
	public void config(BigInteger startAddress, BigInteger endAddress, short memoryPageNumber, EnumMemoryViews memoryView) {
		config(startAddress, endAddress, memoryPageNumber, memoryView, 0, 0);					
	}

	public void config(long startAddress, long endAddress, short memoryPageNumber, EnumMemoryViews memoryView) {
		config(startAddress, endAddress, memoryPageNumber, memoryView, 0, 0);					
	}

	@Override
	public void config(BigInteger startAddress, BigInteger endAddress, short memoryPageNumber, EnumMemoryViews memoryView, int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		BigInteger numMAUs = targetInfo.getNumMausInAddressRange(startAddress, endAddress, memoryPageNumber);
		config(startAddress, memoryPageNumber, memoryView, numMAUs, memoryHierarchyReadEnableFlags, memoryLevelEnableFlags);					
	}

	public void config(long startAddress, long endAddress, short memoryPageNumber, EnumMemoryViews memoryView, int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		BigInteger bigStartAdrs = UBigInt64.valueOf(startAddress);
		BigInteger bigEndAdrs = UBigInt64.valueOf(endAddress);
		BigInteger numMAUs = targetInfo.getNumMausInAddressRange(bigStartAdrs, bigEndAdrs, memoryPageNumber);
		config(bigStartAdrs, memoryPageNumber, memoryView, numMAUs, memoryHierarchyReadEnableFlags, memoryLevelEnableFlags);					
	}

	@Override
	public void config(BigInteger startAddress, short memoryPageNumber, EnumMemoryViews memoryView, BigInteger lengthInMAUs, int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		// Only memoryLevelEnableFlags is stored; memoryHierarchyReadEnableFlags is not kept.
		if (memoryMapsNeedToBeAlignedToLinesOfMemory) {
			setStartAdrs(getStartAddressOfLineContainingAdrs(startAddress));
			// Get the end address before aligning - needed to calculate number of Addresses in range (to convert this to max Addresses in line of memory)
			setEndAdrs(targetInfo.getEndAdrsInRange(startAddress, lengthInMAUs, memoryPageNumber));
			setEndAdrs(getEndAddressOfLineContainingAdrs(endAdrs));
		}
		else {
			setStartAdrs(startAddress);
			setEndAdrs(targetInfo.getEndAdrsInRange(startAddress, lengthInMAUs, memoryPageNumber));
		}
		memoryPageNum = memoryPageNumber;
		this.memoryView = memoryView;
		// Reconfiguring always clears the protection flags, so callers must set them again after
		// config.
		memoryProtectionFlags.clear();
		this.memoryLevelEnableFlags = memoryLevelEnableFlags;
		setStatus(EnumSet.of(EnumMemoryRegionStatus.CONFIGURED, EnumMemoryRegionStatus.READY_FOR_USE));
	}

	public void config(long startAddress, short memoryPageNumber, EnumMemoryViews memoryView, long numMAUs, int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags) {
		config(UBigInt64.valueOf(startAddress), memoryPageNumber, memoryView, UBigInt64.valueOf(numMAUs), memoryHierarchyReadEnableFlags, memoryLevelEnableFlags);					
	}

	/**
	 * Protection flags are copied only from another MemoryMapRegion; any other IMemoryRegion
	 * leaves them empty. The attribute string is not copied.
	 */
	public void config(IMemoryRegion regionToCopy){
		setStartAdrs(regionToCopy.getStartAdrs());
		setEndAdrs(regionToCopy.getEndAdrs());
		setMemoryPageNum(regionToCopy.getMemoryPageNum());
		memoryProtectionFlags.clear();
		if(regionToCopy instanceof MemoryMapRegion){
			setMemoryProtectionFlags(((MemoryMapRegion)regionToCopy).getMemoryProtectionFlags());
		}
		memoryView = regionToCopy.getMemoryView();
		memoryLevelEnableFlags = regionToCopy.getMemoryLevelEnableFlags();
		setStatus(EnumSet.of(EnumMemoryRegionStatus.CONFIGURED, EnumMemoryRegionStatus.READY_FOR_USE));
	}

	@Override
	public void setStartAdrs(BigInteger value){
		if (memoryMapsNeedToBeAlignedToLinesOfMemory) {
			startAdrs = getStartAddressOfLineContainingAdrs(value);
		}
		else {
			startAdrs = value;
		}
		//Keep the end address from falling below the start address
		if (endAdrs.compareTo(startAdrs) < 0){
			endAdrs = startAdrs;
		}
	}
	
	public void setStartAdrs(long value){
		setStartAdrs(UBigInt64.valueOf(value));
	}

	@Override
	public BigInteger getStartAdrs(){
		return startAdrs;
	}
	private BigInteger startAdrs = BigInteger.ZERO;

	@Override
	public void setEndAdrs(BigInteger value){
		if (memoryMapsNeedToBeAlignedToLinesOfMemory) {
			endAdrs = getEndAddressOfLineContainingAdrs(value);
		}
		else {
			endAdrs = value;
		}
		//Keep the start address from rising above the end address
		if (startAdrs.compareTo(endAdrs) > 0){
			startAdrs = endAdrs;
		}
	}
	
	public void setEndAdrs(long value){
		setEndAdrs(UBigInt64.valueOf(value));
	}

	@Override
	public BigInteger getEndAdrs(){
		return endAdrs;
	}
	private BigInteger endAdrs = BigInteger.ZERO;
	
	@Override
	public BigInteger getLengthInMAUs(){
		return targetInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum);
	}

	@Override
	public void setLengthInMAUs(BigInteger value){
		// This bypasses the alignment and ordering checks in setEndAdrs.
		endAdrs = targetInfo.getEndAdrsInRange(startAdrs, value, memoryPageNum);
	}
	
	@Override
	public int getMemoryLevelEnableFlags() {
		return memoryLevelEnableFlags;
	}
	@Override
	public void setMemoryLevelEnableFlags(int value) {
		memoryLevelEnableFlags = value;
	}
	private int memoryLevelEnableFlags = 0;

	@Override
	public boolean getPreceedingAdrs(BigInteger minAdrs, BigInteger[] preceedingAdrs){
		boolean retval = true;
		// The slot is filled even when false is returned, holding startAdrs unchanged when no
		// address below it is allowed.
		preceedingAdrs[0] = startAdrs;
		if(startAdrs.compareTo(minAdrs) > 0){
			preceedingAdrs[0] = startAdrs.subtract(BigInteger.ONE);
		}
		else{
			retval = false;
		}
		return retval;
	}

	@Override
	public boolean getFollowingAdrs(BigInteger maxAdrs, BigInteger [] followingAdrs){
		boolean retval = true;
		followingAdrs[0] = endAdrs;
		// The next address is taken from the target after endAdrs, when endAdrs is below maxAdrs.
		if(endAdrs.compareTo(maxAdrs) < 0){
			followingAdrs[0] = targetInfo.getNextAdrs(followingAdrs[0], 1, memoryPageNum);
		}
		else{
			retval = false;
		}
		return retval;
	}

	@Override
	public boolean isAdrsInRegion(BigInteger adrs){
		// Both bounds are inclusive.
		if ( (adrs.compareTo(getStartAdrs()) >= 0) && (adrs.compareTo(getEndAdrs()) <= 0)){
			return true;
		}
		return false;
	}

	@Override
	public boolean isAdrsInRegion(long adrs){
		return isAdrsInRegion(UBigInt64.valueOf(adrs));
	}
	
	@Override
	public RequestList getOriginalClientRequestList() {
		return originalClientRequestList;
	}
	
	private RequestList originalClientRequestList = null;

	@Override
	public MemoryRegionReadCompleteEvent getOnMemoryRegionReadCompleteEvent() {
		return this.onMemoryRegionReadComplete;
	}
	
	private MemoryRegionReadCompleteEvent onMemoryRegionReadComplete = null;

	@Override
	public void requestInfoFromTarget() {
		if(onMemoryRegionReadComplete != null){
			onMemoryRegionReadComplete.raise(EventArgs.Empty);
		}
	}
	
	
	/**
	 * Orders regions by start address.
	 */
	@Override
	public int compareTo(IMemoryRegion adrsRegion) {
		// Only start addresses are compared, so regions sharing a start compare as equal whatever
		// their ends.
		return getStartAdrs().compareTo(adrsRegion.getStartAdrs());
	}
	
	@Override
	public IRecyclingFactory getFactory() {
		return factory;
	}
	@Override
	public void setFactory(IRecyclingFactory value) {
		factory = value;		
	}
	private IRecyclingFactory factory = null;
	
	@Override
	public String getFactoryObjectId() {
		return factoryObjectId;
	}
	@Override
	public void setFactoryObjectId(String value) {
		factoryObjectId = value;
	}
	private String factoryObjectId = "";
	
	@Override
	public String getFactoryObjectStatus() {
		return factoryObjectState.toString();
	}
	
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value){
		factoryObjectState = value;		
	}
	private EnumFactoryObjectStates factoryObjectState = EnumFactoryObjectStates.CREATED;	
	
	/**
	 * @param factory the factory object that created this object.
	 */
	@Override
	public void dispose(IRecyclingFactory factory) {
		// Only the creating factory may dispose the region; any other caller is only logged.
		if(factory == getFactory()){
			dispose(true);
		}
		else{
			if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)){
				MemoryServerTrace.logError("Attempt to dispose of IFactoryCreatedObject by a caller that was not the factory that created it", "MemoryMapRegion.dispose", targetInfo);
			}
		}
	}

	
	private volatile boolean disposed = false;
	/**
	 * Marks this region as disposed.
	 * @param disposing - true when called explicitly through dispose()
	 */
	synchronized protected void dispose(boolean disposing){
		if(!disposed){
			if(disposing){
			}
		}
		disposed = true;
	}
	
	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
