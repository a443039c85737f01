package com.ti.ccstudio.debug.memoryserver.symbols;

import com.ti.ccstudio.debug.memoryserver.enums.EnumSymbolSortOptions;
import com.ti.debug.engine.framework.IDisposable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * List of symbols that is its own iterator and can be sorted by address or name.
 */
public class ListOfSymbols implements Iterator<SymbolInfo>, Iterable<SymbolInfo>, IDisposable
{
    public ListOfSymbols()
    {
        // Starts empty; no symbols are loaded here, callers fill the list through add().
        list = new ArrayList<>();
    }

    //--------------------------------------------------------------------------
    //         private members
    //--------------------------------------------------------------------------
    private ArrayList<SymbolInfo> list = null;

    //--------------------------------------------------------------------------
    //                  public methods
    //--------------------------------------------------------------------------
    public SymbolInfo get(int itemIndex)
    {
        // Both bounds are checked here, so a negative index fails the same way as one past the
        // end.
        if ((itemIndex < list.size()) && (itemIndex >= 0))
        {
            return list.get(itemIndex);
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    //--------------------------------------------------------------------------
    //                  Properties
    //--------------------------------------------------------------------------
    /**
     * Get number of symbols in list 
     * @return number of symbols
     */
    public int size()
    {
        return list.size();
    }

    
    /**
     * Get how the contents of the list is sorted
     * @return sort option
     */
    public EnumSymbolSortOptions sortBy()
    {
        return this.sortBy;
    }
    
    /**
     * Set method of sorting the list  
     * @param value
     */
    public void setSortBy(EnumSymbolSortOptions value)
    {
        // Collections.sort uses each symbol's own sortBy in compareTo, so every symbol takes the
        // new order before the list is sorted.
        this.sortBy = value;
        for (SymbolInfo symbol : this.list)
        {
            symbol.setSortBy(value);
        }
        Collections.sort(this.list);
    }
    private EnumSymbolSortOptions sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;

    /**
     * Add a symbol to this list
     * @param symbol -- SymbolInfo to add
     */
    public void add(SymbolInfo symbol)
    {
        // Each added symbol takes the list's current sort option, so that later sorts compare all
        // entries by one rule.
        if (symbol.sortBy() != this.sortBy())
        {
            symbol.setSortBy(this.sortBy()); 
        }
        list.add(symbol);
    }


    /**
     * Find all symbols that match the address range specified by startAdrs and endAdrs
     * @param startAdrs -- Address at which to starting looking for symbols  
     * @param endAdrs -- Address at which to stop looking for symbols
     * @param useOnlyStartAdrsForSymbol -- match only on the start address of each symbol
     * @param listOfSymbolsAtAdrs -- cleared, then filled with the matching symbols
     * @return 0
     */
    public int getSymbolsForAdrsRange(
            BigInteger startAdrs, 
            BigInteger endAdrs, 
            boolean useOnlyStartAdrsForSymbol,
            ArrayList<SymbolInfo> listOfSymbolsAtAdrs)
    {
        int result = 0;
        
        // The caller's list is always emptied first, so an empty result means no symbol matched,
        // not one left over from an earlier call.
        listOfSymbolsAtAdrs.clear();
        for (SymbolInfo symbol : list)
        {
            if (useOnlyStartAdrsForSymbol)
            {
                // Both bounds are inclusive. For range 0x100..0x1FF, a symbol starting at 0x1FF
                // matches but one starting at 0x0F0 does not, even if it extends into the range.
                if ((endAdrs.compareTo(symbol.getStartAdrs()) >= 0) && (startAdrs.compareTo(symbol.getStartAdrs()) <= 0))
                {
                    listOfSymbolsAtAdrs.add(symbol);
                }
            }
            else
            {
                // Overlap test with inclusive ends. A symbol spanning 0x0F0..0x100 matches range
                // 0x100..0x1FF because its end touches the start.
                if ((endAdrs.compareTo(symbol.getStartAdrs()) >= 0) && (startAdrs.compareTo(symbol.getEndAdrs()) <= 0))
                {
                    listOfSymbolsAtAdrs.add(symbol);
                }
            }            
        }
        // Always 0; matches are returned only through listOfSymbolsAtAdrs.
        return result;
    }    


    public void clear()
    {
        list.clear();
    }

    public void sort()
    {
        Collections.sort(this.list);
    }

    //--------------------------------------------------------------------------
    //                  Iterator methods
    //--------------------------------------------------------------------------
    private int currentIndex = -1;

    public void reset()
    {
        // -1 means before the first element; the first moveNext or next moves to index 0.
        currentIndex = -1;
    }

    public SymbolInfo getCurrent()
    {
        SymbolInfo result = null;

        // Before the first move, with index -1, there is no current symbol.
        if ((currentIndex >= 0) && (list.size() > currentIndex))
        {
            result = list.get(currentIndex);
        }

        return result;
    }

    public boolean moveNext()
    {
        boolean result = false;

        if (currentIndex + 1 < list.size())
        {
            currentIndex++;
            result = true;
        }

        return result;
    }

    //--------------------------------------------------------------------------
    //                  Iterable interface methods
    //--------------------------------------------------------------------------
    public Iterator<SymbolInfo> iterator()
    {
        // Each for-each loop gets an iterator of its own; calling iterator() also rewinds the
        // manual cursor.
        reset();
        return this.list.iterator();
    }

    //--------------------------------------------------------------------------
    //         Iterator methods
    //--------------------------------------------------------------------------
    public boolean hasNext()
    {
        boolean result = false;

        if (currentIndex < list.size() - 1)
        {
            result = true;
        }
        return result;
    }

    public SymbolInfo next()
    {
        SymbolInfo result = null;

        // Past the end this returns null instead of throwing NoSuchElementException.
        if (this.hasNext())
        {
            currentIndex++;
            result = this.getCurrent();
        }

        return result;
    }

    public void remove()
    {
        if ((currentIndex >= 0) && (currentIndex < list.size()))
        {
            list.remove(currentIndex);
            // The index steps back, so next() returns the element that slid into that slot.
            currentIndex--;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Indicates the dispose status of the object
     * @return dispose status {boolean}
    */
    public boolean isDisposed()
    {
        return this.isDisposed;
    }
    private volatile boolean isDisposed = false;

    public void acquire()
    {
    }

    public synchronized void dispose()
    {
        if (!this.isDisposed)
        {
            // Only the flag is set; the symbols stay in the list.
            this.isDisposed = true;
        }
    }
}
