/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine;

/** The C7x cache tag RAM reader. */
public interface IC71CacheTagRamReader
{
    /** One line of C7x cache tag RAM. */
    class Data
    {
        private final long setId, wayId, tagAddress;
        private final int validBit, sharedBit, exclusiveBit, modifiedBit, secureBit, victimBit, tableBaseBit, error;

        public Data(long setId, long wayId, long tagAddress, int validBit, int sharedBit, int exclusiveBit,
                int modifiedBit, int secureBit, int victimBit, int tableBaseBit, int error)
        {
            this.setId = setId;
            this.wayId = wayId;
            this.tagAddress = tagAddress;
            this.validBit = validBit;
            this.sharedBit = sharedBit;
            this.exclusiveBit = exclusiveBit;
            this.modifiedBit = modifiedBit;
            this.secureBit = secureBit;
            this.victimBit = victimBit;
            this.tableBaseBit = tableBaseBit;
            this.error = error;
        }

        public long getSetID() { return setId; }
        public long getWayID() { return wayId; }
        public long getTagAddress() { return tagAddress; }
        public int getValidBit() { return validBit; }
        public int getSharedBit() { return sharedBit; }
        public int getExclusiveBit() { return exclusiveBit; }
        public int getModifiedBit() { return modifiedBit; }
        public int getCsecureBit() { return secureBit; }
        public int getVictimBit() { return victimBit; }
        public int getTableBaseBit() { return tableBaseBit; }
        public int getError() { return error; }
    }

    /** @param cacheLevel 0 = L1P, 1 = L1D, 2 = L2; @return the lines in set order, way by way */
    Data[] read(int cacheLevel, int numLines);
}
