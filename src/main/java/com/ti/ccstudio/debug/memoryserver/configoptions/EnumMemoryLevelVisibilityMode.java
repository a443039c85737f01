/*
 * Defines three background-coloring modes for memory views and converts them to and from ordinal
 * indices and display text. Ordinals act as configuration indices: getDefaultIndex and getMaxValue
 * bound the range 0 to 2, and fromOrdinal maps an index back to a constant. toString builds the
 * readable name that getDescription and toConfigOptionString then decorate.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

/****************************** <EnumMemoryLevelVisibilityMode> ********************************
 * <p>The enumeration EnumMemoryLevelVisibilityMode provides for configuration choices as to whether and
 * at what granularity memory/cache data should be differentiated from each other.
 * </p>
 */

public enum EnumMemoryLevelVisibilityMode {    
    NONE("turns off background coloring"),
    CACHE_VISIBILITY("background color reflects which level of cache the memory was read from"),
    CACHE_AND_MEMORY_LEVEL_VISIBILITY("background color reflects which level of cache or mapped memory the memory was read from.");
 
    public static int getDefaultIndex() {
        return CACHE_VISIBILITY.ordinal();
    }

    public static int getMaxValue() {
        return CACHE_AND_MEMORY_LEVEL_VISIBILITY.ordinal();
    }

    EnumMemoryLevelVisibilityMode(String text) {
        this.description = text;
    }    
    
    String description = "";
    
    /**
     * Yields, for example, "None: turns off background coloring".
     */
    public String getDescription() {
        return this.toString() + ": " + this.description;
    }
    
	@Override
	public String toString() {
		// Turns e.g. CACHE_VISIBILITY into "Cache Visibility"
        String result = super.toString().toLowerCase();		
		String firstChar = result.substring(0, 1).toUpperCase();
		result = firstChar + result.substring(1,result.length());
		
		int indexOfUnderscore = result.indexOf("_");
		while(indexOfUnderscore >= 0) {		    
		    String nextChar = result.substring(indexOfUnderscore + 1,indexOfUnderscore + 2);
		    // String.replace changes every occurrence of that underscore-letter pair, so the loop
		    // repeats until indexOf finds no underscore.
		    result = result.replace("_" + nextChar, " " + nextChar.toUpperCase());
		    indexOfUnderscore = result.indexOf("_");
		}
		return result;
	}
    
    public String toConfigOptionString() {
        // Maps "Cache Visibility" to "Cache Coloring"; "None" is unchanged.
        return this.toString().replace("Visibility", "Coloring");
    }

    public static EnumMemoryLevelVisibilityMode fromOrdinal(int ordinal) {
        for(EnumMemoryLevelVisibilityMode value : EnumMemoryLevelVisibilityMode.values())
        {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        // Any ordinal outside 0 to 2, such as 3 or -1, reaches this throw.
        throw new IndexOutOfBoundsException("EnumMemoryLevelVisibilityMode.fromOrdinal(" + Integer.toString(ordinal) + ") : Invalid ordinal value");
    }
}
