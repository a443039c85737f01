/*
 * Keeps a sorted list of memory map regions for one memory page, each carrying protection flags,
 * and answers whether an address range may be read, written or reached by emulation. The list is
 * filled at construction, and again on attachTestableMemoryMapHdlr, by passing it to
 * MemoryMapHandler.getMemoryMaps. Each addRegion takes a region from the inherited factory,
 * configures it on the CPU memory view and re-sorts the inherited region list. Queries turn the
 * end address into a MAU count through the target device info, gather the regions that
 * getListOfRegionsInAddressRange returns for that span, and test each region's flags. Long
 * overloads convert through UBigInt64 and delegate to the BigInteger versions.
 */
package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryProtectionFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRegion;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

public class MemoryMapRegionList extends AdrsMap {

	/**
	 * @param memoryAttributeClassFactoryObj factory to be used when creating new IMemoryMapRegions
	 * @param memoryMapHdlr To be used to initially populate this list
	 */
	public MemoryMapRegionList(ITargetDeviceInfo targetDeviceInfo,
			short memoryPageNumber, String name, MemoryTypeDescriptor memType, IRecyclingFactory memoryAttributeClassFactoryObj,
			MemoryMapHandler memoryMapHdlr) {
		super(targetDeviceInfo, memoryPageNumber, name, memType, memoryAttributeClassFactoryObj);
		this.memoryMapHdlr = memoryMapHdlr;
		// init must run after the handler is stored, or the null check in init skips population
		// and the list stays empty.
		init();
	}
	
	private MemoryMapHandler memoryMapHdlr = null;
	public void init() {
		if(memoryMapHdlr != null) {
			// The lookup starts at address zero and receives this list as its destination; with a
			// null handler nothing is requested.
			memoryMapHdlr.getMemoryMaps(BigInteger.ZERO, this);
		}
	}
	
	public void addRegion(long startAdrs, long endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlags) {
		addRegion(startAdrs, endAdrs, memProtectionFlags, null);
	}
	
	public void addRegion(BigInteger startAdrs, BigInteger endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlags) {
		addRegion(startAdrs, endAdrs, memProtectionFlags, null);
	}
	
	public void addRegion(long startAdrs, long endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlags, String memMapAttributeString) {
		BigInteger bigStartAdrs = UBigInt64.valueOf(startAdrs);
		BigInteger bigEndAdrs = UBigInt64.valueOf(endAdrs);
		addRegion(bigStartAdrs, bigEndAdrs, memProtectionFlags, memMapAttributeString);
	}
	
	public void addRegion(BigInteger startAdrs, BigInteger endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlags, String memMapAttributeString) {
		// The cast requires the factory to produce MemoryMapRegion instances, which also applies
		// to a factory swapped in by attachTestableMemoryMapHdlr; any other type throws
		// ClassCastException here.
		MemoryMapRegion mpRegion = (MemoryMapRegion)classFactory.createInstance();
		mpRegion.config(startAdrs, endAdrs, memoryPageNum, EnumMemoryViews.CPU_MEMORY_VIEW);
		mpRegion.setMemoryProtectionFlags(memProtectionFlags);
		mpRegion.setMemoryAttributeString(memMapAttributeString);
		adrsRegionList.add(mpRegion);

		// Sorting after every insertion keeps the list in its natural order whatever order regions
		// arrive in, at the cost of one sort per added region.
		Collections.sort(adrsRegionList);
	}
	
	public boolean isAdrsRangeEmulatable(long startAdrs, long endAdrs) {
		return isAdrsRangeEmulatable(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs));
	}
	
	public boolean isAdrsRangeEmulatable(BigInteger startAdrs, BigInteger endAdrs) {
		ArrayList<IMemoryRegion> listOfReadableRegions = new ArrayList<IMemoryRegion>();
		// The lookup takes a start address plus a length, so the end address is first turned into
		// a MAU count. A range that overlaps no region yields an empty list and is reported as
		// emulatable.
		getListOfRegionsInAddressRange(startAdrs, targetDeviceInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum), listOfReadableRegions);
		boolean result = true;
		for(IMemoryRegion region : listOfReadableRegions) {
			if(((MemoryMapRegion)region).getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.EMULATION_ACCESS_DISABLED)) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public boolean isAdrsRangeReadable(long startAdrs, long endAdrs) {
		return isAdrsRangeReadable(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs));
	}
	
	public boolean isAdrsRangeReadable(BigInteger startAdrs, BigInteger endAdrs) {
		ArrayList<IMemoryRegion> listOfReadableRegions = new ArrayList<IMemoryRegion>();
		getListOfRegionsInAddressRange(startAdrs, targetDeviceInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum), listOfReadableRegions);
		boolean result = true;
		for(IMemoryRegion region : listOfReadableRegions) {
			// One region with READ_PROTECTED or EMULATION_ACCESS_DISABLED makes the whole range
			// unreadable; a range with no regions returns true.
			if(((MemoryMapRegion)region).getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.READ_PROTECTED) 
			|| ((MemoryMapRegion)region).getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.EMULATION_ACCESS_DISABLED)) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public boolean isAdrsRangeWriteable(long startAdrs, long endAdrs) {
		return isAdrsRangeWriteable(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs));
	}
	
	public boolean isAdrsRangeWriteable(BigInteger startAdrs, BigInteger endAdrs) {
		ArrayList<IMemoryRegion> listOfReadableRegions = new ArrayList<IMemoryRegion>();
		getListOfRegionsInAddressRange(startAdrs, targetDeviceInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum), listOfReadableRegions);
		boolean result = true;
		for(IMemoryRegion region : listOfReadableRegions) {
			// One region with WRITE_PROTECTED or EMULATION_ACCESS_DISABLED makes the whole range
			// unwriteable; a range with no regions returns true.
			if(((MemoryMapRegion)region).getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.WRITE_PROTECTED)
			|| ((MemoryMapRegion)region).getMemoryProtectionFlags().contains(EnumMemoryProtectionFlags.EMULATION_ACCESS_DISABLED)) {
				result = false;
				break;
			}
		}
		return result;
	}

	
	public void getListOfReadableRegions(long startAdrs, long endAdrs, ArrayList<IMemoryRegion> list) {
		getListOfReadableRegions(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs), list);
	}
	
	public void getListOfReadableRegions(BigInteger startAdrs, BigInteger endAdrs, ArrayList<IMemoryRegion> list) {
		// Only READ_PROTECTED is in the mask and the search set is empty, so a region qualifies
		// when it lacks READ_PROTECTED. EMULATION_ACCESS_DISABLED is ignored here, unlike in
		// isAdrsRangeReadable.
		getListOfAttributeQualifiedRegions(startAdrs, endAdrs, EnumSet.of(EnumMemoryProtectionFlags.READ_PROTECTED), EnumSet.noneOf(EnumMemoryProtectionFlags.class), list);
	}
	
	public void getListOfWriteableRegions(long startAdrs, long endAdrs, ArrayList<IMemoryRegion> list) {
		getListOfWriteableRegions(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs), list);
	}
	
	public void getListOfWriteableRegions(BigInteger startAdrs, BigInteger endAdrs, ArrayList<IMemoryRegion> list) {
		// A region qualifies when it lacks WRITE_PROTECTED; no other flag is checked.
		getListOfAttributeQualifiedRegions(startAdrs, endAdrs, EnumSet.of(EnumMemoryProtectionFlags.WRITE_PROTECTED), EnumSet.noneOf(EnumMemoryProtectionFlags.class), list);
	}

	public void getListOfAttributeQualifiedRegions(long startAdrs, long endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlagsBitfieldMask,
			EnumSet<EnumMemoryProtectionFlags> memProtectionFlagsToSearchFor, ArrayList<IMemoryRegion> list) {
		getListOfAttributeQualifiedRegions(UBigInt64.valueOf(startAdrs), UBigInt64.valueOf(endAdrs), memProtectionFlagsBitfieldMask, memProtectionFlagsToSearchFor, list);
	}
	
	public void getListOfAttributeQualifiedRegions(BigInteger startAdrs, BigInteger endAdrs, EnumSet<EnumMemoryProtectionFlags> memProtectionFlagsBitfieldMask, 
			EnumSet<EnumMemoryProtectionFlags> memProtectionFlagsToSearchFor, ArrayList<IMemoryRegion> list) {
		// Anything the caller already had in list is discarded.
		list.clear();
		ArrayList<IMemoryRegion> memRegions = new ArrayList<IMemoryRegion>();
		BigInteger numMAUs = targetDeviceInfo.getNumMausInAddressRange(startAdrs, endAdrs, memoryPageNum);
		// A negative count is only logged; the lookup below still runs with it.
		if(numMAUs.compareTo(BigInteger.ZERO) < 0) {
			if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)) {
				MemoryServerTrace.logError("NumMAUs = " + numMAUs.toString() + " ( less than zero!)", "MemoryMapRegionList.getListOfAttributeQualifiedRegions", targetDeviceInfo);
			}
		}

		getListOfRegionsInAddressRange(startAdrs, numMAUs, memRegions);
		boolean allFlagsMatch = true;
		for(IMemoryRegion region : memRegions) {
			for(EnumMemoryProtectionFlags flag : memProtectionFlagsBitfieldMask) {
				//If we are supposed to search for flag, and the region doesn't have the flag set or
				//if we are not supposed to search for the flag, and the region does have the flag set,
				//then we don't want this region and we can immediately exit the loop
				if(((MemoryMapRegion)region).getMemoryProtectionFlags().contains(flag) != memProtectionFlagsToSearchFor.contains(flag)) {
					allFlagsMatch = false;
					break;
				}
			}
			
			//If after checking each region, all of the flags matched the ones we are searching for, then
			//Add this as a region found
			if(allFlagsMatch) {
				list.add(region);
			}
			// Without this reset, one rejected region would cause every later region to be
			// rejected too.
			allFlagsMatch = true;	//restore default value
		}
	}
	
	/**
	 * Attaches a memory map handler (and optionally a new factory for the regions) and
	 * repopulates this list from it.
	 */
	public void attachTestableMemoryMapHdlr(MemoryMapHandler hdlr, IRecyclingFactory memoryAttributeClassFactoryObj) {
		memoryMapHdlr = hdlr;
		if(memoryAttributeClassFactoryObj != null) {
			// Passing null keeps the current factory.
			classFactory = memoryAttributeClassFactoryObj;
		}
		// init does not clear adrsRegionList, so regions from the new handler are added alongside
		// any already held.
		init();
	}
}
