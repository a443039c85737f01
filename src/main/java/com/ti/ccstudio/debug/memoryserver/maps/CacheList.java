package com.ti.ccstudio.debug.memoryserver.maps;

import java.util.ArrayList;

/**
 * The caches (one AdrsMap per memory view) of a memory page.
 */
public class CacheList extends ArrayList<AdrsMap> {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the cache of the view, or null for an index outside the list
	 */
	public AdrsMap getCache(int viewIndex) {
		// A negative index or one past the end gives null instead of throwing.
		return ((viewIndex >= 0) && (viewIndex < size())) ? get(viewIndex) : null;
	}
}
