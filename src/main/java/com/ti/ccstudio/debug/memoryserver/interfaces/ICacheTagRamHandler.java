package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.target.CacheLineDescriptor;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;

/**
 * Interface for target-specific cache handlers.
 * 
 */
public interface ICacheTagRamHandler extends IDisposable
{
	/**
	 * Determines if the cache Tag RAM can be read.
	 * 
	 * @return true if the cache Tag RAM can be read.
	 */
	public boolean isCacheTagRamReadable();

	/**
	 * Gets the number of ways in a cache set.
	 * 
	 * @return the number of ways in a cache set.
	 */
	public int getNumWaysInCache();

	/**
	 * Converts physical way numbers to virtual way numbers.
	 * 
	 * @param cacheLineList
	 *            - list of cache line descriptors whose way numbers are to be converted.
	 * 
	 * @param numWaysPerSet
	 *            - number of ways in each cache set.
	 * 
	 * @return - true if the conversion succeeded.
	 */
	public boolean convertToVirtualWayNumbers(ArrayList<CacheLineDescriptor> cacheLineList, int numWaysPerSet);

	/**
	 * Find the cache line that contains the specified address.
	 * 
	 * @param adrs
	 *            - address to search for.
	 * 
	 * @param usePreviousLineAdrs
	 *            - if true, match the line address each line had before its last change.
	 * 
	 * @return - Cache line Tag RAM descriptor if the address was found in the
	 *         cache. null if not found.
	 */
	public CacheLineDescriptor getCacheLineContainingAdrs(long adrs, boolean usePreviousLineAdrs);

	/**
	 * Scan brute force through the cache Tag RAM to find the address in cache.
	 * 
	 * Use when we cannot take advantage of index bits.
	 * 
	 * @param adrs
	 *            - address to search for.
	 * 
	 * @param usePreviousLineAdrs
	 *            - if true, match the line address each line had before its last change.
	 * 
	 * @return - Cache line Tag RAM descriptor if the address was found in the
	 *         cache. null if not found.
	 */
	public CacheLineDescriptor getCacheLineByBruteForceSearch(long adrs, boolean usePreviousLineAdrs);

	/**
	 * Determines if the cache dirty bit is accessible.
	 * 
	 * @return - true if the cache dirty bit is accessible.
	 */
	public boolean isCacheDirtyBitAccessible();

	/**
	 * Determines if the specified address is in the cache.
	 * 
	 * @param adrs
	 *            - address to verify.
	 * 
	 * @return - true if the address is in the cache.
	 */
	public boolean isAdrsInCache(long adrs);

	/**
	 * Determines whether the cache uses the LRU replacement scheme.
	 * 
	 * @return true if the LRU policy is supported.
	 */
	public boolean isLruSupported();

	/**
	 * Determines whether the cache uses the Victim replacement scheme.
	 * 
	 * @return true if the Victim allocation policy is supported.
	 */
	public boolean isVictimSupported();

	/**
	 * Determines whether the cache uses physically addressed tags.
	 * 
	 * @return true if the cache tags are physically addressed.
	 */
	public boolean isPhysicallyTagged();

	/**
	 * Determines if the specified address is the least recently used in the
	 * cache.
	 * 
	 * @param adrs
	 *            - address to verify.
	 * 
	 * @return - true if the address is in the least recently used.
	 */
	public boolean isCachedAdrsLeastRecentlyUsed(long adrs);

	/**
	 * Determines if the data cache line is dirty in the cache.
	 * 
	 * If this function is used multiple times to check multiple cache lines,
	 * function {@link #isCacheDirtyBitAccessible()} should be called first to
	 * determine if we can bypass the calls.
	 * 
	 * @param adrs
	 *            - address to verify.
	 * 
	 * @return true if the address (or cache line) is dirty in the cache.
	 */
	public boolean isCacheLineDirty(long adrs);

	/**
	 * Gets the physical cache Tag RAM. 
	 */
	public void getCacheTagInfo();

	/**
	 * The number of cache lines read from the Tag RAM.
	 * 
	 * @return the number of cache lines read from the Tag RAM.
	 */
	public long getNumCacheLinesRead();

	/**
	 * The number of valid cache lines read from the Tag RAM.
	 * 
	 * @return the number of valid cache lines read.
	 */
	public int getNumValidCacheLines();

	/**
	 * Gets the list of cache line descriptors read from the Tag RAM.
	 * 
	 * @return - the ArrayList of cache line descriptors.
	 */
	public ArrayList<CacheLineDescriptor> getListCacheLineDescriptors();
}
