package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.events.internal.MemoryRegionReadCompleteEvent;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.RequestList;

import java.math.BigInteger;
import java.util.EnumSet;

/**
 * Interface for Memory Region Collections.
 * 
 */
public interface IMemoryRegion extends IReleasable, Comparable<IMemoryRegion>
{

	/**
	 * Initializes the memory view for the specified address range.
	 * 
	 * @param startAdrs
	 *            - starting address in the region.
	 * 
	 * @param memoryPageNum
	 *            - memory page with the region.
	 * 
	 * @param memoryView
	 *            - memory view.
	 * 
	 * @param lengthInMAUs
	 *            - Length of the region in MAUs.
	 * 
	 * @param memoryHierarchyReadEnableFlags
	 *            - GTI memory hierarchy read enable flags.
	 * 
	 * @param memoryLevelEnableFlags
	 *            - Memory Level Enable flags.
	 */
	public void config(BigInteger startAdrs, short memoryPageNum, EnumMemoryViews memoryView, BigInteger lengthInMAUs,
			int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags);

	/**
	 * Initializes a region for the specified address range.
	 * 
	 * @param startAdrs
	 *            - starting address in the region.
	 * 
	 * @param endAdrs
	 *            - ending address in the region.
	 * 
	 * @param memoryPageNum
	 *            - memory page with the region.
	 * 
	 * @param memoryView
	 *            - memory view.
	 * 
	 * @param memoryHierarchyReadEnableFlags
	 *            - GTI memory hierarchy read enable flags.
	 * 
	 * @param memoryLevelEnableFlags
	 *            - Memory Level Enable flags.
	 */
	public void config(BigInteger startAdrs, BigInteger endAdrs, short memoryPageNum, EnumMemoryViews memoryView,
			int memoryHierarchyReadEnableFlags, int memoryLevelEnableFlags);

	/**
	 * Request information about this region from the target.
	 */
	public void requestInfoFromTarget();

	/**
	 * Gets the starting address in the region.
	 * 
	 * @return the starting address in the region.
	 */
	public BigInteger getStartAdrs();

	/**
	 * sets the starting address in the region.
	 * 
	 * @param startAdrs
	 *            the starting address in the region.
	 */
	public void setStartAdrs(BigInteger startAdrs);

	/**
	 * Gets the ending address in the region.
	 * 
	 * @return the ending address in the region.
	 */
	public BigInteger getEndAdrs();

	/**
	 * sets the ending address in the region.
	 * 
	 * @param endAdrs
	 *            the ending address in the region.
	 */
	public void setEndAdrs(BigInteger endAdrs);

	/**
	 * Gets the length of the region in MAUs.
	 * 
	 * @return the length of the region in MAUs.
	 */
	public BigInteger getLengthInMAUs();

	/**
	 * Sets the length of the region in MAUs.
	 * 
	 * @param lengthInMAUs
	 *            the length of the region in MAUs.
	 */
	public void setLengthInMAUs(BigInteger lengthInMAUs);

	/**
	 * Gets the memory page number that contains this range.
	 * 
	 * @return - memory page that contains this range.
	 */
	public short getMemoryPageNum();

	/**
	 * Sets the memory page number of this range.
	 * 
	 * @param memoryPageNum
	 *            - memory page that contains this range.
	 */
	public void setMemoryPageNum(short memoryPageNum);

	/**
	 * Gets the memory view that was used to build this range.
	 * 
	 * @return - memory view that was used to build this range.
	 */
	public EnumMemoryViews getMemoryView();

	/**
	 * Sets the memory view of this range.
	 * 
	 * @param memoryView
	 *            - memory view that was used to build this range.
	 */
	public void setMemoryView(EnumMemoryViews memoryView);

	/**
	 * Gets the Memory Level Enable flag associated with this range.
	 * 
	 * @return the Memory Level Enable flag associated with this range.
	 */
	public int getMemoryLevelEnableFlags();

	/**
	 * Sets the Memory Level Enable flag associated with this range.
	 * 
	 * @param memoryLevelEnableFlags
	 *            the Memory Level Enable flag associated with this range.
	 */
	public void setMemoryLevelEnableFlags(int memoryLevelEnableFlags);

	/**
	 * Gets the preceding address and a flag indicating whether it is in this
	 * Memory Region.
	 * 
	 * @param adrs
	 *            - Starting address to search for the previous address in this
	 *            region.
	 * 
	 * @param results
	 *            - Array that receives the results.
	 * 
	 * @return true if the preceding address is in this region, else false.
	 */
	public boolean getPreceedingAdrs(BigInteger adrs, BigInteger[] results);

	/**
	 * Gets the next address in this Memory Region.
	 * 
	 * @param adrs
	 *            - Address at which to start looking for the next address in
	 *            this region.
	 * 
	 * @param results
	 *            - Array that receives the results.
	 * 
	 * @return true if the next address is in this region, else false.
	 */
	public boolean getFollowingAdrs(BigInteger adrs, BigInteger[] results);

	/**
	 * checks to see if an address is in this region.
	 * 
	 * @param adrs
	 *            - the address to check.
	 * 
	 * @return true if it is in this region.
	 */
	public boolean isAdrsInRegion(long adrs);

	/**
	 * Checks whether an address is in this region, as the long overload does, but takes a
	 * BigInteger. Use this overload when the address may not fit in a signed long. Implementations
	 * should give the same answer as the long overload for any address that both can represent, so
	 * callers may use either one without changing the result.
	 */
	public boolean isAdrsInRegion(BigInteger adrs);

	/**
	 * Gets the original request for this region.
	 * 
	 * @return the original client request for this region.
	 */
	public RequestList getOriginalClientRequestList();

	/**
	 * Releases this region. The override is declared here only so the region contract states it
	 * next to abortPendingRequests. The two are separate calls, and this interface does not say
	 * that releasing a region also aborts its pending requests. A caller that needs both should
	 * make both calls.
	 */
	@Override
	public void release();

	/**
	 * Aborts pending requests
	 */
	public void abortPendingRequests();

	/**
	 * Gets the OnMemoryRegionReadComplete event.
	 * 
	 * @return the OnMemoryRegionReadComplete event.
	 */
	public MemoryRegionReadCompleteEvent getOnMemoryRegionReadCompleteEvent();
	
	/**
	 * Gets the set of status flags currently held for this region. An EnumSet may be empty, and an
	 * empty set is a valid value that means no flag is raised. This interface does not say whether
	 * the returned set is the region's own storage or a copy. Callers should not rely on changing
	 * the returned set to alter the region's status.
	 */
	public EnumSet<EnumMemoryRegionStatus> getStatus();
	
	/**
	 * Replaces the region's status flags with the given set. The flags are replaced, not merged,
	 * so a caller that wants to add one flag must first read the current set with getStatus, add
	 * to it, and pass the whole set back. The interface does not say whether a null argument is
	 * accepted.
	 */
	public void setStatus(EnumSet<EnumMemoryRegionStatus> statusFlags);

}
