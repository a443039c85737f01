package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLineDescriptorChanges;
import com.ti.ccstudio.debug.memoryserver.util.UInt63;

import java.util.EnumSet;

/**
 * Cache line entry. Setters of the tracked fields record in the changes
 * member whether the new value differs from the previous one.
 */
public class CacheLineDescriptor implements Comparable<CacheLineDescriptor> {

    public CacheLineDescriptor() {

    }

    /**
     * Fields are set in this order for a reason. setLineAdrs runs before setValidBit, so a nonzero
     * source valid bit saves the copied line address as previousLineAdrs. setLruWay runs before
     * setWayNumber, so the LRU_WAY flag is judged against way 0, the default.
     */
    public CacheLineDescriptor(CacheLineDescriptor objToCopyFrom) {

        // The change flags are not copied from the source. Each setter sets or clears its flag by
        // comparing against this object's defaults. For example, a source with cache set id 5
        // leaves CACHE_SET_ID set here.
        this.setLineAdrs(objToCopyFrom.getLineAdrs());
        this.setCacheSetId(objToCopyFrom.getCacheSetId());
        this.setValidBit(objToCopyFrom.getValidBit());
        this.setDirtyBit(objToCopyFrom.getDirtyBit());

        this.setLruWay(objToCopyFrom.getLruWay());
        this.setLruValue(objToCopyFrom.getLruValue());
        this.setWayNumber(objToCopyFrom.getWayNumber());
        this.setCacheWayId(objToCopyFrom.getCacheWayId());

        /*************************************************************************
         * Set for Coherent caches
         *************************************************************************/
        this.setSharedBit(objToCopyFrom.getSharedBit());
        this.setExclusiveBit(objToCopyFrom.getExclusiveBit());
        this.setModifiedBit(objToCopyFrom.getModifiedBit());
        this.setSecureBit(objToCopyFrom.getSecureBit());
        this.setTableBaseBit(objToCopyFrom.getTableBaseBit());
        this.setVictimBit(objToCopyFrom.getVictimBit());
        this.setIsPhysicallyTagged(objToCopyFrom.getIsPhysicallyTagged());
        // tagRamError has no change flag, so copying it records nothing in changes.
        this.setTagRamError(objToCopyFrom.getTagRamError());
    }

    /**
     * Get the changes member for the object.
     * 
     * @return EnumSet<EnumCacheLineDescriptorChanges> value of the
     *         changes member for the object.
     */
    public EnumSet<EnumCacheLineDescriptorChanges> getChanges() {

        // Returns the live set, not a copy. Callers that modify it alter this object's change
        // state.
        return changes;
    }

    /**
     * Set the changes member for the object.
     * 
     * @param value the value for the changes member to set.
     */
    public void setChanges(EnumSet<EnumCacheLineDescriptorChanges> value) {

        // Copies the contents into this object's own set rather than keeping the caller's set.
        // Later edits to the argument do not affect this object.
        changes.clear();
        changes.addAll(value);
    }

    private EnumSet<EnumCacheLineDescriptorChanges> changes = EnumSet
            .noneOf(EnumCacheLineDescriptorChanges.class);

	/**
	 * 
	 *  Get the lineAdrs member for the object.
	 * 
	 * @return value long - The line address.
	 */
	public long getLineAdrs() {
		
		return lineAdrs;
	}

	/**
	 * Set the lineAdrs member for the object.
	 * The current line address is saved as the previous line address first.
	 * 
	 * @param value the line address.
	 * 
	 * Note: Setting a change updates the change member.
	 * 
	 * @return void
	 */
	public void setLineAdrs(long value) {
				
		// The value is normalised through UInt63 before the compare, so the change check and the
		// stored value both use the normalised form.
		UInt63 uValue = new UInt63(value);

		// The current address becomes the previous address on every call, even when the value does
		// not change. Calling this twice with the same address makes previous equal current.
		this.previousLineAdrs = this.lineAdrs;

		// The flag shows only whether the last call changed the value. An unchanged write clears a
		// flag set by an earlier call.
		if (this.lineAdrs != uValue.getValue()) {
			this.changes.add(EnumCacheLineDescriptorChanges.LINE_ADRS);
		}
		else {
			this.changes.remove(EnumCacheLineDescriptorChanges.LINE_ADRS);
		}
		
		lineAdrs = uValue.getValue();
	}
	
	private long lineAdrs = 0x0L;

    /**
     * 
     * Get the previousLineAdrs member for the object.
     * 
     * @return value long - The previous line address.
     */
    public long getPreviousLineAdrs() {

        return previousLineAdrs;
    }

    /**
     * Set the previousLineAdrs member for the object.
     * 
     * @param value the previous line address.
     * 
     * @return void
     */
    public void setPreviousLineAdrs(long value) {

        // Sets the value directly without touching changes.
        this.previousLineAdrs = value;
    }

    private long previousLineAdrs = 0x0L;

    
	/**
	 * 
	 *  Get the cacheSetId member for the object.
	 * 
	 * @return value int - The cache set id for the cache line.
	 */
	public int getCacheSetId() {
		return cacheSetId;
	}
	
	/**
	 * Set the cacheSetId member for the object.
	 * 
	 * @param value - The operational cache set id for the cache line.
	 * 
	 * @return void
	 */
	public void setCacheSetId(int value) {

		// Like the other tracked setters, this sets CACHE_SET_ID when the value differs and clears
		// it otherwise.
		if (this.cacheSetId != value) {
			this.changes.add(EnumCacheLineDescriptorChanges.CACHE_SET_ID);
		}
		else {
			this.changes.remove(EnumCacheLineDescriptorChanges.CACHE_SET_ID);
		}
		cacheSetId = value;
	}
	
	private int cacheSetId = 0x0;
	
	/**
     * 
     * Get the validBit member for the object.
     * 
     * @return value Byte
     *         The valid bit for the cache way entry.
     */
    public Byte getValidBit() {

        return validBit;
    }

    /**
     * Set the validBit member for the object.
     * When the bit changes from 0, the current line address is saved as the
     * previous line address.
     * 
     * @param value the valid bit.
     * 
     * @return void
     */
    public void setValidBit(Byte value) {

        // The compare works on the boxed Byte values held in the fields.
        if (this.validBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.VALID_BIT);
            // The previous address is saved only on a transition away from 0. It is not saved when
            // the bit changes from 1 to 0, or from one nonzero value to another.
            if (validBit == (byte)0) {
            	this.previousLineAdrs = this.lineAdrs;
            }
            
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.VALID_BIT);
        }
        validBit = value;
    }

    private Byte validBit = (byte) 0x0;

    /**
	 * 
	 *  Get the dirtyBit member for the object.
	 * 
	 * @return value Byte
	 *         The dirty bit for the cache way entry.
	 */
    public Byte getDirtyBit() {

        return dirtyBit;
    }

    /**
     * Set the dirtyBit member for the object.
     * 
     * @param value the dirty bit.
     * 
     * @return void
     */
    public void setDirtyBit(Byte value) {

        // Change tracking here works the same way as for the valid bit, without the
        // previous-address side effect.
        if (this.dirtyBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.DIRTY_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.DIRTY_BIT);
        }
        dirtyBit = value;
    }

    private Byte dirtyBit = (byte) 0x0;

    /**
	 * 
	 *  Get the cacheWayId member for the object.
	 * 
	 * @return long 
	 *         The cache way id.
	 */
    public long getCacheWayId() {

        return cacheWayId;
    }

    /**
     * Set the cacheWayId member for the object.
     * 
     * @param value The operational cache way id.
     * 
     * @return void
     */
    public void setCacheWayId(long value) {

        if (this.cacheWayId != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.WAY_ID);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.WAY_ID);
        }
        cacheWayId = value;
    }

    private long cacheWayId = 0x0L;

	/**
	 * 
	 *  Get the sharedBit member for the object.
	 * 
	 * @return value Byte
	 *         The shared bit for the cache way entry.
	 */
    public Byte getSharedBit() {

        return sharedBit;
    }

    /**
     * Set the sharedBit member for the object.
     * 
     * @param value the shared bit.
     * @return void
     */
    public void setSharedBit(Byte value) {

        if (this.sharedBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.SHARED_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.SHARED_BIT);
        }
        this.sharedBit = value;
    }

    private Byte sharedBit = (byte) 0x0;

    /**
	 * 
	 *  Get the exclusiveBit member for the object.
	 * 
	 * @return value Byte
	 *         The exclusive bit for the cache way entry.
	 */
    public Byte getExclusiveBit() {
        return exclusiveBit;
    }

    /**
	 * Set the exclusiveBit member for the object.
	 * 
	 * @param value the exclusive bit.
	 * @return void
	 */
    public void setExclusiveBit(Byte value) {
        if (this.exclusiveBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.EXCLUSIVE_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.EXCLUSIVE_BIT);
        }

        exclusiveBit = value;
    }

    private Byte exclusiveBit = (byte) 0x0;

	/** 
	 * 
	 *  Get the modifiedBit member for the object.
	 * 
	 * @return value Byte
	 *         The modified bit for the cache way entry.
	 */
    public Byte getModifiedBit() {

        return modifiedBit;
    }

    /**
     * Set the modifiedBit member for the object.
     * 
     * @param value the modified bit.
     * @return void
     */
    public void setModifiedBit(Byte value) {

        if (this.modifiedBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.MODIFIED_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.MODIFIED_BIT);
        }

        modifiedBit = value;
    }

    private Byte modifiedBit = (byte) 0x0;

	/**
	 * 
	 *  Get the secureBit member for the object.
	 * 
	 * @return value Byte
	 *         The secure bit for the cache way entry.
	 */
    public Byte getSecureBit() {

        return secureBit;
    }

    /**
     * Set the secureBit member for the object.
     * 
     * @param value the secure bit.
     * @return void
     */
    public void setSecureBit(Byte value) {

        if (this.secureBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.SECURE_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.SECURE_BIT);
        }

        this.secureBit = value;
    }

    /** The secure bit for the cache way entry. */
    private Byte secureBit = (byte) 0x0;

	/**
	 * 
	 *  Get the tableBaseBit member for the object.
	 * 
	 * @return value Byte
	 *         The table base register bit for the cache way entry.
	 */
    public Byte getTableBaseBit() {

        return tableBaseBit;
    }

    /**
     * Set the tableBaseBit member for the object.
     * 
     * @param value the table base register bit.
     * @return void
     */
    public void setTableBaseBit(Byte value) {

        if (this.tableBaseBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.TABLE_BASE_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.TABLE_BASE_BIT);
        }

        this.tableBaseBit = value;
    }

    /** The Table Base Register bit for the cache way entry. */
    private Byte tableBaseBit = (byte) 0x0;

	/**
	 * 
	 *  Get the lruValue member for the object.
	 * 
	 * @return value Byte
	 *         The LRU value for the cache way entry.
	 */
    public Byte getLruValue() {

        return lruValue;
    }

    /**
     * Set the lruValue member for the object.
     * 
     * @param value the LRU value.
     * 
     * @return void
     */
    public void setLruValue(Byte value) {

        // lruValue is not tracked, so setting it never adds to or removes from changes.
        this.lruValue = value;
    }

    /**
     * The LRU value for the cache way entry.
     */
    private Byte lruValue = (byte) 0x0;

    
	/**
	 * 
	 *  Get the victimBit member for the object.
	 * 
	 * @return value Byte
	 *         The victim bit for the cache way entry.
	 */
    public Byte getVictimBit() {

        return victimBit;
    }

    /**
     * Set the victimBit member for the object.
     * 
     * @param value the victim bit.
     * @return void
     */
    public void setVictimBit(Byte value) {

        if (this.victimBit != value) {
            this.changes.add(EnumCacheLineDescriptorChanges.VICTIM_BIT);
        }
        else {
            this.changes.remove(EnumCacheLineDescriptorChanges.VICTIM_BIT);
        }

        this.victimBit = value;
    }

    /**
     * Victim bit for the cache entry
     */
    private Byte victimBit = (byte) 0x0;

/**
 * Set the isPhysicallyTagged member for the object.
 * 
 * @param value - physical tag indicator
 *            
 * @return None
 */
    public void setIsPhysicallyTagged(Boolean value) {
    	
    	
    	// Not tracked in changes.
    	isPhysicallyTagged = value;
    }
    
    
	/** 
	 *  Get the isPhysicallyTagged member for the object.
	 * 
	 * @return Boolean 
	 *         True if the address is a physical tag address, false otherwise.
	 */
    public Boolean getIsPhysicallyTagged() {

        
    	return isPhysicallyTagged;
    }
    
    /**
     * True if physically tagged cache.
    */
    private Boolean isPhysicallyTagged = false;
    
	/**
	 * 
	 *  Get the lruWay member for the object.
	 * Identifies the Cache LRU way
	 * 
	 * @return value short
	 *         The LRU way for the cache way entry.
	 */
	public short getLruWay() {
		return lruWay;
	}

	/**
	 * Set the lruWay member for the object.
	 * A change is recorded only when this way becomes or stops being the LRU way.
	 * 
	 * @param value the LRU way.
	 * @return void
	 */
    public void setLruWay(short value) {
    	
    	// The flag records a change in whether this entry is the LRU way, not a change in the raw
    	// value. With wayNumber 2: lruWay 2 set to 3 adds the flag, lruWay 3 set to 2 adds it, and
    	// lruWay 1 set to 3 clears it.
    	if ((this.wayNumber != value) && (this.lruWay == this.wayNumber) 
    			|| (this.wayNumber == value) && (this.lruWay != this.wayNumber)) {
    		this.changes.add(EnumCacheLineDescriptorChanges.LRU_WAY);
    	}
    	else {
    		this.changes.remove(EnumCacheLineDescriptorChanges.LRU_WAY);
    	}
    	
    	// The flag depends on the current wayNumber. Setting the way number after this call can
    	// leave the flag out of step with the stored values.
    	this.lruWay = value;
    }

	/** The LRU way for the cache entry. */
    private short lruWay = 0x0;

	/** 
	 * 
	 *  Get the wayNumber member for the object.
	 * 
	 * @return value long
	 *         The operational way number for the cache way entry.
	 */
	public long getWayNumber() {
		return wayNumber;
	}

	/**
     * Set the wayNumber member for the object.
     * 
     * @param value the way number.
     * @return void
     */
    public void setWayNumber(long value) {
    	
    	// Changing the way number does not re-evaluate LRU_WAY.
    	if (this.wayNumber != value) {
    		this.changes.add(EnumCacheLineDescriptorChanges.WAY_NUMBER);
    	}
    	else {
    		this.changes.remove(EnumCacheLineDescriptorChanges.WAY_NUMBER);
    	}
    	wayNumber = value;
    }

	/** The operational way number for the cache way entry.  */
    private long wayNumber = 0x0L;


	/**
	 * 
	 *  Get the tagRamError member for the object.
	 * 
	 * @return int
	 */
	public int getTagRamError() {
		return tagRamError;
	}

	/**
     * Set the tagRamError member for the object.
     * 
     * @param value the tag RAM error value.
     * @return void
     */
    public void setTagRamError(int value) {
    	// Not tracked in changes.
    	tagRamError = value;
    }

    /**
     * Tag RAM error value.
     */
    private int tagRamError = 0x0;
    
    @Override
    /**
     * toString for CacheLineDescriptor
     * @return String
     */
    public String toString() {
        // Shows only a subset of the fields. validBit and lruValue must be non-null here.
        return  "Line Adrs: 0x" + Long.toHexString(this.lineAdrs) + 
                " CacheSetId: " + Long.toString(this.cacheSetId) +
                " ValidBit: " + this.validBit.toString() + 
                " LRU value: " + this.lruValue.toString() + 
                " TagRamError: 0x" + Integer.toHexString(this.tagRamError);
    }


    @Override
    /**
     * 
     *  compareTo to allow for sorting of the cache line descriptor information
     *  by cache set id, then by way number.
     *
     * @param cacheLine
     * 
     * @return int 
     *         The result of the compareTo
     */
    public int compareTo(CacheLineDescriptor cacheLine) {

        int result = 0;
        int compareToSetIdResult = 0;
        int compareToWayNumberResult = 0;
        
        // A null argument throws NullPointerException, which matches the Comparable contract.
        if (cacheLine == null) {
            throw new NullPointerException(getClass().getName() + ".compareTo(null)");
          }
        
        // Comparing as Long gives a plain three-way compare and avoids the overflow a subtraction
        // could hit. For example, a set id of Integer.MIN_VALUE minus 1 would wrap.
        Long thisCacheSetId = Long.valueOf(this.getCacheSetId());
        Long otherCacheSetId = Long.valueOf(cacheLine.getCacheSetId());
        
        compareToSetIdResult = thisCacheSetId.compareTo(otherCacheSetId);
        
        Long thisWayNumber = Long.valueOf(this.getWayNumber());
        Long otherWayNumber = Long.valueOf(cacheLine.getWayNumber());
        
        // The way number is compared even when the set ids differ. It is used only when the set
        // ids are equal.
        compareToWayNumberResult = thisWayNumber.compareTo(otherWayNumber);
        
        // Ordering is by set id first, then way number. Set 1 way 3 sorts before set 2 way 0.
        // Entries with the same set and way compare equal even if other fields differ.
        result = compareToSetIdResult;
        
        if (result == 0) {
            result = compareToWayNumberResult;
        }
        
        return result;
    }
}
