/*
 * Keeps a list of memory regions for one target memory page, re-sorted after each add or remove,
 * and works out which parts of an address range it does not yet cover. New ranges go through
 * getListOfHolesInMap, which takes page bounds from the target device info and uses the find
 * lookups to split a range into uncovered pieces built by the recycling factory; addRegion appends
 * those pieces and re-sorts. defragmentMap merges address-adjacent neighbours, and clearMap
 * releases every region that is not waiting on a memory request. A cursor (reset, next,
 * getCurrent, remove) walks the same list by index, apart from the iterator() path.
 */
package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRegionStatus;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class encapsulates a list of object of type IMemoryRegion 
 * associated with a specific target device memory page. 
 */
@SuppressWarnings("nls")
public class AdrsMap implements Iterable<IMemoryRegion>
{
	/**
	 * Built as page number followed by name, so page 1 with name "Data" gives "1Data"; it appears
	 * only in trace messages.
	 */
	private String mapName;
	

	public AdrsMap(ITargetDeviceInfo targetInfo,
	               short             memoryPageNumber, 
	               String            name,
	               MemoryTypeDescriptor memType, // this descriptor identifies the memory type
	               IRecyclingFactory memoryAttributeClassFactoryObj)
	{
		this.classFactory = memoryAttributeClassFactoryObj;
		mapName = Short.toString(memoryPageNumber) + name;
		memoryPageNum = memoryPageNumber;
		memoryTypeDescriptor = memType;
    	// The synchronized wrapper makes single list calls atomic, but iteration is not covered,
    	// which is why the find methods lock the list explicitly while they loop.
    	adrsRegionList = Collections.synchronizedList(new ArrayList<IMemoryRegion>());
    	targetDeviceInfo = targetInfo;
	}
	
	private String getMapName()
	{
		return mapName;
	}
	
	public MemoryTypeDescriptor getMemoryTypeDescriptor()
	{
		return memoryTypeDescriptor;
	}
	public void setMemoryTypeDescriptor(MemoryTypeDescriptor value)
	{
		memoryTypeDescriptor = value;
	}
	/**
	 * Supplies the read-enable and level-enable flags given to every region created in
	 * getListOfHolesInMap, and the name shown in clearMap's trace.
	 */
	private MemoryTypeDescriptor memoryTypeDescriptor = null;
	
	public IRecyclingFactory getClassFactory()
	{
		return classFactory;
	}
	public void setClassFactory(IRecyclingFactory value)
	{
		classFactory = value;
	}
	/**
	 * Produces the region objects for new holes; regions handed back through release() in clearMap
	 * and addRegion return to this pool.
	 */
	protected IRecyclingFactory classFactory = null;


	public ITargetDeviceInfo getTargetDeviceInfo()
	{
		return targetDeviceInfo;
	}
	protected ITargetDeviceInfo targetDeviceInfo = null;
	
	/**
	 * Returns minimum adrs for the memory page associated with this memory map
	 */
	public long getMinAdrs()
	{
		// Page bounds are not stored here; each call asks targetDeviceInfo again using the page
		// number.
		return targetDeviceInfo.getMinAdrsInMemoryPage(this.memoryPageNum);
	}
	public BigInteger getMinAdrs_big()
	{
		return targetDeviceInfo.getMinAdrsInMemoryPage_big(this.memoryPageNum);			
	}


	/**
	 * Returns maximum adrs for the memory page associated with this memory map
	 */
	public long getMaxAdrs(EnumMemoryViews view)
	{
		return targetDeviceInfo.getMaxAdrsInMemoryPage(this.memoryPageNum, view);
	}
	public BigInteger getMaxAdrs_big(EnumMemoryViews view)
	{
		return targetDeviceInfo.getMaxAdrsInMemoryPage_big(memoryPageNum, view);
	}
	/**
	 * The no-argument variants always use the CPU memory view.
	 */
	public long getMaxAdrs()
	{
		return getMaxAdrs(EnumMemoryViews.CPU_MEMORY_VIEW);
	}
	public BigInteger getMaxAdrs_big()
	{
		return getMaxAdrs_big(EnumMemoryViews.CPU_MEMORY_VIEW);			
	}



	/**
	 * Returns the memory page number associated with this memory map
	 */
	public short getMemoryPageNum()
	{
		return memoryPageNum;
	}
	protected short memoryPageNum = 0;
	
	
	/**
	 * Re-sorted by the regions' natural order after each add and remove; the closest-higher and
	 * closest-lower lookups depend on that order.
	 */
	protected List<IMemoryRegion> adrsRegionList; 
	
	
	public int getAdrsRegionCount()
	{
		return adrsRegionList.size();
	}
	
	
	
	/**
	 * Converts the long bounds through UBigInt64 and adds only the uncovered parts of the range,
	 * so regions already in the map are neither duplicated nor changed.
	 */
	public void addRegion(long startAdrs, long endAdrs, EnumMemoryViews memoryView)
	{
		ArrayList<IMemoryRegion> list = new ArrayList<IMemoryRegion>();
		
		getListOfHolesInMap(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs), memoryView, list);
		for (IMemoryRegion region : list)
			adrsRegionList.add(region);
		Collections.sort(adrsRegionList);
	}
	
	
	
	/**
	 * Same as the long overload; on an empty map the whole range becomes a single region.
	 */
	public void addRegion(BigInteger startAdrs, BigInteger endAdrs, EnumMemoryViews memoryView)
	{
		ArrayList<IMemoryRegion> list = new ArrayList<IMemoryRegion>();
		
		getListOfHolesInMap(startAdrs, endAdrs, memoryView, list);
		for (IMemoryRegion region : list)
			adrsRegionList.add(region);
		Collections.sort(adrsRegionList);
	}
	
	
	
	/**
	 * Detaches the request from every region's client request list; the regions themselves stay in
	 * the map.
	 */
	public void discardRequest(MemoryRequestDescriptor request)
	{
		for (IMemoryRegion adrsRegion : adrsRegionList)
			adrsRegion.getOriginalClientRequestList().remove(request);		
	}
	
	
	
	/**
	 * If the region overlaps nothing (checked against all four statuses), the given object goes in
	 * unchanged. Otherwise only the holes in its range are added and the given object is released
	 * to the factory, so the caller must not keep using it.
	 */
	public void addRegion(IMemoryRegion adrsRegion)
	{
		ArrayList<IMemoryRegion> list = new ArrayList<IMemoryRegion>();

		getListOfRegionsInAddressRange(adrsRegion.getStartAdrs(), adrsRegion.getLengthInMAUs(), list);
		// Logging depends on the trace level only; the add goes ahead either way.
		if (list.size() != 0 && (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) )
			MemoryServerTrace.logError("Attempt to add a region overlapping existing regions:(StartAdrs = " + adrsRegion.getStartAdrs().toString(16) + ", endAdrs = " + adrsRegion.getEndAdrs().toString(16) +")", "AdrsMap.addRegion", null);
		if (list.size() == 0)
			adrsRegionList.add(adrsRegion);
		else
		{
			addRegion(adrsRegion.getStartAdrs(), adrsRegion.getEndAdrs(), adrsRegion.getMemoryView());
			adrsRegion.release();
		}
		Collections.sort(adrsRegionList);
	}
	
	
	
	/**
	 * Removes without releasing, so the caller keeps ownership of the region object.
	 */
	public void removeRegion(IMemoryRegion adrsRegion)
	{
		adrsRegionList.remove(adrsRegion);
		Collections.sort(adrsRegionList);
	}

	
	
	
	/**
	 * Regions not pending a request are released and removed; pending ones stay. The index
	 * advances only when a region is kept, because removal slides the next region into slot i.
	 * Example: [A, B pending, C] releases A (B moves to 0), keeps B (i becomes 1), releases C,
	 * leaving [B].
	 */
	public void clearMap()
	{
		if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
			MemoryServerTrace.logInfo("AdrsMap " + getMapName() + " for " + getMemoryTypeDescriptor().getName() + " - Clearing " + Integer.toString(adrsRegionList.size()) + " adrs regions from map", "AdrsMap.clearMap", null);
		IMemoryRegion adrsRegion = null;
		for (int i=0; i<adrsRegionList.size(); )
		{
			adrsRegion = adrsRegionList.get(i);
			if (!adrsRegion.getStatus().contains(EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING))
			{
				// release back to object pool
				adrsRegion.release();
				
				adrsRegionList.remove(i);
			}
			else
			{
				// leave the regions marked as pending in the list.
				if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
					MemoryServerTrace.logInfo("Leaving pending address region " + adrsRegion.toString(), "AdrsMap.clearMap", null);
				i++;
			}
		}
	}
	

	
	
	
	/**
	 * Walks the sorted list, comparing each region's start with the address following its
	 * predecessor, capped by the page maximum for that view. Every element is cast to AdrsRegion,
	 * so any other IMemoryRegion type causes a ClassCastException here.
	 */
	public void defragmentMap()
	{
		boolean merged = false;
		BigInteger  followingAdrs       = BigInteger.ZERO;
		BigInteger  firstRegionStartAdrs = BigInteger.ZERO;
		BigInteger  firstRegionLength    = BigInteger.ZERO;


		if (adrsRegionList.size() > 1)
		{
			if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
				MemoryServerTrace.logInfo("Defragmenting  " + getMapName() + " [" + Integer.toString(adrsRegionList.size()) + " regions]", "AdrsMap.DefragmentMap", null);
			AdrsRegion firstRegion = (AdrsRegion)(adrsRegionList.get(0));
			AdrsRegion nextRegion  = null;
	    	for (int i=1; i<adrsRegionList.size(); )
	    	{
	    		nextRegion = (AdrsRegion)(adrsRegionList.get(i));
	    		// One-element array used as an out parameter; getFollowingAdrs writes its result
	    		// into slot 0.
	    		BigInteger[] outFollowingAdrs = new BigInteger[1];
	    		outFollowingAdrs[0] = followingAdrs;
				firstRegion.getFollowingAdrs(this.getMaxAdrs_big(firstRegion.getMemoryView()), outFollowingAdrs);
				followingAdrs = outFollowingAdrs[0]; 
				if (nextRegion.getStartAdrs().compareTo(followingAdrs) == 0)
				{
					// Start and length are captured before the merge so the trace message can show
					// the pre-merge values next to the new length.
					firstRegionStartAdrs = firstRegion.getStartAdrs();
					firstRegionLength    = firstRegion.getLengthInMAUs();
					// The merge can still be refused, in which case the pair is treated as not
					// adjacent and the walk advances.
					merged = firstRegion.mergeWithNextAdjacentRegion(nextRegion);
				}
				else
					merged = false;
				if (merged)
				{	
					if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO))
						MemoryServerTrace.logInfo("Defrag - merging  region " + Integer.toString(i-1) + "[start adrs=0x" + firstRegionStartAdrs.toString(16) + ", length=0x" + firstRegionLength.toString(16) + ", flags=0x" + Long.toHexString(firstRegion.getMemoryLevelEnableFlags()) + ", status=" + firstRegion.getStatus() + "] with region " + Integer.toString(i) + " [start adrs=0x" + nextRegion.getStartAdrs().toString(16) + ", length=0x" + nextRegion.getLengthInMAUs().toString(16) + ", flags=0x" + Long.toHexString(nextRegion.getMemoryLevelEnableFlags()) + ", status=" + nextRegion.getStatus() + "], new length=0x" + firstRegion.getLengthInMAUs().toString(16), "AdrsMap.defragmentMap", null);
	    			// The absorbed region is removed but not released; it is kept on firstRegion's
	    			// defragged list. Because i stays the same, the region that slides into slot i
	    			// is next compared with the enlarged firstRegion.
	    			adrsRegionList.remove(nextRegion);
	    			// move the nextRegion to firstRegion's list of defragged regions.
	    			// The list of adjacent memory regions that were deleted by combining them with 
					// firstRegion
					firstRegion.getListOfDefraggedAdrsRegions().add(nextRegion);
					// leave 'i' unchanged
	    		}
	    		else
	    		{
		    		// No merge, so the next region becomes the one that later neighbours are
		    		// compared against.
		    		firstRegion = nextRegion;
	    			i++;
	    		}
	    	}
		}
	}
	
	

	
	
	/**
	 * Relies on the list's contains, so the match is by equals on the region.
	 */
	public boolean contains(AdrsRegion adrsRegion)
	{
		return adrsRegionList.contains(adrsRegion);
	}
	
	
	
	public boolean isAdrsInMap(long adrs)
	{
		return isAdrsInMap(UBigInt64.valueOf(adrs));
	}
	
	
	/**
	 * Linear scan under the list lock; the first region that reports the address ends the search.
	 */
	public boolean isAdrsInMap(BigInteger adrs)
	{
		boolean found = false;
		
		synchronized(adrsRegionList)
		{
			for (IMemoryRegion adrsRegion : adrsRegionList)
			{
				if (adrsRegion.isAdrsInRegion(adrs))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	
	
	public IMemoryRegion findAdrsRegionContainingAdrs(BigInteger adrs)
	{
		IMemoryRegion foundAdrsRegion = null;
		
		synchronized(adrsRegionList)
		{
			for (IMemoryRegion  adrsRegion : adrsRegionList)
			{
				if (adrsRegion.isAdrsInRegion(adrs))
				{
					foundAdrsRegion = adrsRegion;
					break;
				}
			}
		}
		return foundAdrsRegion;
	}
	

	
	/**
	 * Returns the first region in list order whose start or end is above adrs, so a region that
	 * contains adrs but ends after it also qualifies. Returns null when no region reaches past
	 * adrs.
	 */
	public IMemoryRegion findClosestAdrsRegionHigherThanAdrs(BigInteger adrs)
	{
		IMemoryRegion  nextAdrsRegion = null;
		
		synchronized(adrsRegionList)
		{
			for (IMemoryRegion  adrsRegion : adrsRegionList)
			{
				if (adrsRegion.getStartAdrs().compareTo(adrs) > 0 ||
				    adrsRegion.getEndAdrs().compareTo(adrs) > 0     )
				{
					nextAdrsRegion = adrsRegion;
					break;
				}
			}
		}
		return nextAdrsRegion;
	}
	
	
	
	/**
	 * Relies on the list being sorted by address. Scans in list order and stops at the first
	 * region that ends at or above adrs. It returns the region seen just before that one (the
	 * last region when all end below adrs), and null if there is none.
	 */
	public IMemoryRegion findClosestAdrsRegionLowerThanAdrs(BigInteger adrs)
	{
		IMemoryRegion prevAdrsRegion = null;
		
		synchronized(adrsRegionList)
		{
			for (IMemoryRegion  adrsRegion : adrsRegionList)
			{
				if (adrsRegion.getEndAdrs().compareTo(adrs) >= 0)
				{
					break;
				}
				prevAdrsRegion = adrsRegion;
			}
		}
		return prevAdrsRegion;
	}

	
	
	/**
	 * The default filter accepts regions that are ready, configured, pending a request or pending
	 * an abort.
	 */
	public void getListOfRegionsInAddressRange(BigInteger startAdrs, BigInteger numMAUs, ArrayList<IMemoryRegion> list)
	{
		getListOfRegionsInAddressRange(startAdrs, numMAUs, list, EnumSet.of(EnumMemoryRegionStatus.READY_FOR_USE,EnumMemoryRegionStatus.CONFIGURED, EnumMemoryRegionStatus.MEMORY_REQUEST_PENDING, EnumMemoryRegionStatus.ABORT_PENDING));
	}
		
	
	
	/**
	 * True when at least one of the region's status flags is in the filter; a region with an empty
	 * status set never matches.
	 */
	private boolean doesRegionStatusMeetFilterCriteria(
			EnumSet<EnumMemoryRegionStatus> regionStatus, 
			EnumSet<EnumMemoryRegionStatus> filterCriteria)
	{
		boolean result = false;
		
		for (EnumMemoryRegionStatus flag : regionStatus)
		{
			if (filterCriteria.contains(flag))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	
    /**
     * The range end comes from targetDeviceInfo for this page. The scan starts at the region
     * containing startAdrs, or else the next one above it, then hops region by region from each
     * region's end address. It stops once a region starts beyond the range end, and adds only
     * regions that pass the status filter.
     */
    public void getListOfRegionsInAddressRange(BigInteger startAdrs, BigInteger numMAUs, ArrayList<IMemoryRegion> list, EnumSet<EnumMemoryRegionStatus> filter)
	{
		BigInteger endAdrsInRange = targetDeviceInfo.getEndAdrsInRange(startAdrs, numMAUs, memoryPageNum);
		IMemoryRegion region = findAdrsRegionContainingAdrs(startAdrs);
		if (region == null)
			region = findClosestAdrsRegionHigherThanAdrs(startAdrs);
		while (region != null && region.getStartAdrs().compareTo(endAdrsInRange) <= 0)
		{
			if (doesRegionStatusMeetFilterCriteria(region.getStatus(),filter))
				list.add(region);		
			region = findClosestAdrsRegionHigherThanAdrs(region.getEndAdrs());
		}
	}
	

	
	
	// Creates new regions for the parts of [startAdrs, endAdrs] not yet covered by the map
	public void  getListOfHolesInMap(BigInteger               startAdrs, 
	                                 BigInteger               endAdrs, 
	                                 EnumMemoryViews     memoryView, 
	                                 ArrayList<IMemoryRegion> list)
	{
		// The page maximum depends on the memory view, so the same range can be clipped
		// differently for different views.
		BigInteger maxAdrs = getMaxAdrs_big(memoryView);
		
		if (adrsRegionList.size() != 0)
		{
			BigInteger[] outFirstAdrs  = new BigInteger[1];
			BigInteger[] outLastAdrs   = new BigInteger[1];
			BigInteger[] outTempAdrs   = new BigInteger[1];
			
			outFirstAdrs[0] = startAdrs;
			outLastAdrs[0]  = endAdrs;
			outTempAdrs[0]  = BigInteger.ZERO;
			
	    	IMemoryRegion newAdrsRegion  = null;
			IMemoryRegion  startAdrsRegion = null;
			IMemoryRegion  endAdrsRegion   = null;
			IMemoryRegion  nextAdrsRegion  = null;
			IMemoryRegion  prevAdrsRegion  = null;
			
			// When startAdrs falls inside an existing region, the scan cursor moves to the address
			// following that region.
			startAdrsRegion = findAdrsRegionContainingAdrs(startAdrs);
			if (startAdrsRegion != null)
				startAdrsRegion.getFollowingAdrs(maxAdrs, outFirstAdrs);
			
        	// Likewise, when endAdrs falls inside a region, the upper limit pulls back to the
        	// address preceding that region.
        	endAdrsRegion = findAdrsRegionContainingAdrs(endAdrs);
			if (endAdrsRegion != null)
		        endAdrsRegion.getPreceedingAdrs(getMinAdrs_big(), outLastAdrs);
	        
			// Loops while the cursor is still inside the requested range and has not passed the
			// trimmed upper limit.
			while (outFirstAdrs[0].compareTo(endAdrs) <= 0 && 
			       outLastAdrs[0].compareTo(startAdrs) >= 0 &&
			       outFirstAdrs[0].compareTo(outLastAdrs[0]) <= 0
			)
			{
				// A region above the cursor bounds the current hole: the hole runs from the cursor
				// to the address just before that region.
				nextAdrsRegion = findClosestAdrsRegionHigherThanAdrs(outFirstAdrs[0]);
				if (nextAdrsRegion != null)
				{
					outTempAdrs[0] = outLastAdrs[0];
					nextAdrsRegion.getPreceedingAdrs(getMinAdrs_big(), outTempAdrs);
					prevAdrsRegion = findAdrsRegionContainingAdrs(outTempAdrs[0]);
					// The hole is created only when its end is not below the cursor; otherwise the
					// cursor is already against the next region and there is no gap.
					if ((outTempAdrs[0].compareTo(outFirstAdrs[0]) == 0 && prevAdrsRegion == null) ||
					     outTempAdrs[0].compareTo(outFirstAdrs[0]) >= 0 )
					{
						// Clamps the hole so it never runs past the trimmed upper limit when the
						// next region starts beyond the range.
						if (outTempAdrs[0].compareTo(outLastAdrs[0]) > 0)
							outTempAdrs[0] = outLastAdrs[0];
						newAdrsRegion = (IMemoryRegion) classFactory.createInstance();
						newAdrsRegion.config(outFirstAdrs[0], outTempAdrs[0], getMemoryPageNum(),memoryView,getMemoryTypeDescriptor().getGtiMemHierarchyReadEnableFlags(), memoryTypeDescriptor.getMemoryLevelEnableFlags());
																		
						list.add(newAdrsRegion);
					}
					// Moves the cursor past the bounding region, so the next pass looks for the
					// gap after it.
					nextAdrsRegion.getFollowingAdrs(maxAdrs, outFirstAdrs);
				}
				else
				{
					// No region lies above the cursor, so everything from the cursor to the upper
					// limit is one final hole and the loop ends.
					newAdrsRegion = (IMemoryRegion) classFactory.createInstance();
					newAdrsRegion.config(outFirstAdrs[0], outLastAdrs[0], getMemoryPageNum(),memoryView,memoryTypeDescriptor.getGtiMemHierarchyReadEnableFlags(), memoryTypeDescriptor.getMemoryLevelEnableFlags());
					
					list.add(newAdrsRegion);
					outFirstAdrs[0] = endAdrs;
					break;
				}
			}
			  
			  // Sorts the new pieces so callers receive them in address order.
			  Collections.sort(list);
		} 
		else
		{
			// Empty map: the requested range is uncovered, so it becomes a single region.
			IMemoryRegion newAdrsRegion = (IMemoryRegion) classFactory.createInstance();
			newAdrsRegion.config(startAdrs,endAdrs,memoryPageNum,memoryView, memoryTypeDescriptor.getGtiMemHierarchyReadEnableFlags(), memoryTypeDescriptor.getMemoryLevelEnableFlags());
			list.add(newAdrsRegion);
		}
	}
	
	
	
	/**
	 * Cursor for next/getCurrent/remove; -1 means positioned before the first region.
	 */
	private int currentIndex = -1;

	public void reset()
	{
		currentIndex = -1;
	}

	public IMemoryRegion getCurrent()
	{
		IMemoryRegion result = null;
		if (currentIndex >= 0 && adrsRegionList.size() > currentIndex)
			result = adrsRegionList.get(currentIndex);
		return result;
	}

	public boolean hasNext()
	{
		boolean result = false;
		if ((currentIndex+1) < adrsRegionList.size())
			result = true;
		return result;
	}

	/**
	 * Resets the cursor, but the returned iterator belongs to the list and keeps its own position,
	 * separate from next() and remove().
	 */
	@Override
	public Iterator<IMemoryRegion> iterator()
	{
		reset();
		return adrsRegionList.iterator();
	}
	
	/**
	 * At the end of the list this returns null instead of throwing, and the cursor stays where it
	 * is.
	 */
	public IMemoryRegion next()
	{
		IMemoryRegion result =  null;
		if (hasNext())
		{
			currentIndex++;
			result =  getCurrent();
		}
		return result;
	}
	
	/**
	 * Example: with the cursor on C in [A, B, C, D], removing C leaves the cursor at 1, so next()
	 * returns D. It throws when the cursor is before the first region or past the end, and it does
	 * not release the removed region.
	 */
	public void remove()
	{
		if (currentIndex >= 0 && currentIndex < adrsRegionList.size())
		{
			adrsRegionList.remove(currentIndex);
			// The cursor steps back, so next() returns the region that slid into that slot.
			currentIndex--;
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	
}
