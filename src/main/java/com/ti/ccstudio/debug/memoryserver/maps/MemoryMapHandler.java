package com.ti.ccstudio.debug.memoryserver.maps;

import com.ti.ccstudio.debug.memoryserver.MemoryPageHandler;
import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryProtectionFlags;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.target.TargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.framework.IDisposable;

import java.math.BigInteger;
import java.util.EnumSet;

/**
 * Handles queries of the AdrsMap for a particular memory page. 
 */
public class MemoryMapHandler implements IDisposable {
	static String NO_PROTECTION = "RAM";

	public MemoryMapHandler(MemoryPageHandler owner, TargetDeviceInfo info){
		this.owner = owner;
		if(owner != null){
			memoryPageNumber = owner.getMemoryPageNumber();
		}
		targetInfo = info;
		initDspUser();
	}
	
	private IDspUser dspUser = null;
	private IDspValue dspAdrs = null;
	private IDspValue dspLength = null;
	protected MemoryPageHandler owner = null;
	protected TargetDeviceInfo targetInfo;
	/**
	 * @return the memoryPageNumber
	 */
	public short getMemoryPageNumber() {
		return memoryPageNumber;
	}

	private short memoryPageNumber = 0;
	
	private void initDspUser(){
		try{
			// A failure here is logged and leaves whichever DSP values exist unchanged; the other
			// methods check dspUser for null before using them.
			dspUser = targetInfo.getOwner().getDspUser();
			if(dspUser != null){
				if(dspAdrs != null && !dspAdrs.isDisposed()){
					dspAdrs.dispose();
				}
				dspAdrs = dspUser.createDspValue(EnumDspValueType.DSP_FAR_POINTER.getInt(), 0);
				// Fall back to a near pointer when far pointers are not supported
				if(dspAdrs.sizeOf() == 0){
					if(dspAdrs != null && !dspAdrs.isDisposed()){
						dspAdrs.dispose();
					}
					dspAdrs = dspUser.createDspValue(EnumDspValueType.DSP_POINTER.getInt(), 0);
				}
				if(dspLength != null && !dspLength.isDisposed()){
					dspLength.dispose();
				}
				dspLength = dspUser.createDspValue(EnumDspValueType.DSP_LONG.getInt(), 0);
			}
		}
		catch(Exception  ex){
			if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS)){
				MemoryServerTrace.logException("Exception in InitDspUser (memory page = " + Integer.toString(memoryPageNumber) + "): " + ex.getMessage(), "MemoryMapHandler.InitDspUser", ex , targetInfo);
			}
		}
	}
	
	/**
	 * @return Returns TRUE if the memory configuration maps are currently enabled, FALSE otherwise.
	 */
	public boolean isMemoryMapEnabled(){
		boolean result = false;
		if(dspUser != null){
			result = dspUser.getMapOn();
		}
		return result;
	}

	/**
	 *  Enable the memory configuration maps. 

	 **/
	public void EnableMemoryMap(){
		if(dspUser != null){
			dspUser.enableMemoryMap(true);
		}
	}

	/**
	 *  Disable the memory configuration maps. 

	 **/
	public void DisableMemoryMap(){
		if(dspUser != null){
			dspUser.enableMemoryMap(false);
		}
	}
	
	/**
	 *  Get a list of all memory map regions for the memory handled by this instance. 
	 * @param startAdrs The address from which regions are collected. 
	 * @param regionList A MemorymapRegionList object into which the memory map regions for this handler instance will be added. 
	 * @return True if successful. 
	 **/
	public boolean getMemoryMaps(long startAdrs, MemoryMapRegionList regionList){
		return getMemoryMaps(UBigInt64.valueOf(startAdrs), regionList);
	}

	/**
	 * Get a list of all memory map regions for the memory handled by this instance. 
	 **/
	public boolean getMemoryMaps(BigInteger startAdrs, MemoryMapRegionList regionList){
		boolean status = true;
		BigInteger maxAdrs = UBigInt64.MAX_VALUE;
		
		// A negative start is rejected because every address here is treated as an unsigned 64-bit
		// value.
		if ((dspUser == null) || (regionList == null) || (startAdrs.compareTo(BigInteger.ZERO) < 0)){
			return false;
		}
		// Regions from any earlier query are discarded, so the list only ever holds the result of
		// this walk.
		regionList.clearMap();
		if (!dspUser.getMapOn()){
			// When disabled we assume that the entire page is RAM.
			regionList.addRegion(startAdrs, maxAdrs, EnumSet.noneOf(EnumMemoryProtectionFlags.class ), NO_PROTECTION);
			if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
				MemoryServerTrace.logInfo("Memory Maps are disabled - treating memory page " + Integer.toString(memoryPageNumber) + " as unprotected.","MemoryMapHandler.getMemoryMaps", targetInfo);
			}
		}
		else{
			dspAdrs.assignAddress(startAdrs);
			IDspUser.MemoryMapInfo64 memoryMapInfo ;
			
			BigInteger regionStartAdrs = BigInteger.ZERO;
			BigInteger regionEndAdrs = BigInteger.ZERO;
			// Regions are walked in ascending order until the target reports no further section,
			// an end reaches the top of the range, the next address wraps, or an exception occurs.
			// The method returns true in every one of these cases.
			while (status){
				try
				{
					memoryMapInfo = dspUser.findMemoryMapSection64(dspAdrs, memoryPageNumber);
					status = memoryMapInfo.getSuccess();
					// The getSuccess() call above already dereferences memoryMapInfo, so a null
					// result throws and is caught below, ending the walk; this null test only
					// guards the body.
					if (memoryMapInfo != null && memoryMapInfo.getSuccess()){
						EnumSet<EnumMemoryProtectionFlags> memProtectionFlags = EnumSet.noneOf(EnumMemoryProtectionFlags.class );
						if (memoryMapInfo.getReadable()  == false ) {
							memProtectionFlags.add(EnumMemoryProtectionFlags.READ_PROTECTED);
						}
						if (memoryMapInfo.getWriteable()  == false ) {
							memProtectionFlags.add(EnumMemoryProtectionFlags.WRITE_PROTECTED);
						}
						regionStartAdrs = memoryMapInfo.getStartAddress();
						// Start and end are clamped to UBigInt64.MAX_VALUE, so no region handed to
						// regionList lies outside the unsigned 64-bit range.
						if(regionStartAdrs.compareTo(maxAdrs) > 0){
							//handle the case where we are out of address range
							regionStartAdrs = maxAdrs;
						}
						regionEndAdrs = memoryMapInfo.getEndAddress();
						// An end at or past the top of the address space means nothing can follow
						// it, so the loop stops after adding this region.
						if(regionEndAdrs.compareTo(maxAdrs) >= 0){
							//handle the case where we are out of address range
							regionEndAdrs = maxAdrs;
							status = false;
						}
						regionList.addRegion(regionStartAdrs, regionEndAdrs, memProtectionFlags, memoryMapInfo.getAttribute());
						if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.INFO)){
							MemoryServerTrace.logInfo("Memory AdrsMap region created for memory page " + Integer.toString(memoryPageNumber) + ": 0x" + regionStartAdrs.toString(16) + " - 0x" + regionEndAdrs.toString(16) + " [" + memProtectionFlags.toString() + "]", "MemoryMapHandler.getMemoryMaps", targetInfo);
						}
						// The next query starts one past this region's end. The sum is passed
						// through the target pointer and read back, so on a narrower pointer it
						// can wrap to a smaller value, e.g. 0xFFFF + 1 read back as 0 on a 16-bit
						// pointer, which ends the walk.
						BigInteger nextEndAdrs = regionEndAdrs.add(BigInteger.ONE);
						dspAdrs.assignAddress(nextEndAdrs);
						nextEndAdrs = UBigInt64.valueOf(dspAdrs.toLongLong());
						if(nextEndAdrs.compareTo(regionEndAdrs) < 0){
							//the value wrapped - we are done
							status = false;
						}
					}
				}
				catch(Exception exc)
				{
					if(MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
					{
						MemoryServerTrace.logException(exc.getMessage(), "MemoryMapHandler.getMemoryMaps", exc, targetInfo);
					}
					status = false;
				}
			}
		}
		return true;
	}

	/**
	 * Check whether a particular address region is readable.
	 * @param startAdrs first address of the range
	 * @param endAdrs last address of the range
	 * @return True if all addresses from start to end are certified as readable - false if any are not.
	 */
	public boolean isAdrsReadable(long startAdrs, long endAdrs){
		boolean retval = true;
		// With no DSP user, the range is reported as readable.
		if(dspUser != null){
			dspAdrs.assignLongLong(startAdrs);
			// This is end minus start, one less than an inclusive count, so equal start and end
			// give a length of 0.
			long length = endAdrs - startAdrs;
			dspLength.assignLongLong(length);
			retval = dspUser.getMemoryReadable(memoryPageNumber, dspAdrs, dspLength);
		}
		return retval;
	}

	@Override
	public void dispose() {
		dispose(true);
	}
	
	private volatile boolean disposed = false;
	/**
	 * Releases the DSP values held by this handler.
	 * @param disposing - true when called explicitly through dispose()
	 */
	synchronized public void dispose(boolean disposing){
		if(!disposed){
			if(disposing){
				try{
					if(dspAdrs != null && !dspAdrs.isDisposed()){
						dspAdrs.dispose();
					}
					dspAdrs = null;
					
					if(dspLength != null && !dspLength.isDisposed()){
						dspLength.dispose();
					}
					dspLength = null;
				}
				catch(RuntimeException e){
					e.printStackTrace();
				}
				
			}
		}
		// Set even when disposing is false, so a later dispose(true) releases nothing.
		disposed = true;
	}
	
	@Override
	public boolean isDisposed() {
		return disposed;
	}

	public void acquire() {
	}
}
