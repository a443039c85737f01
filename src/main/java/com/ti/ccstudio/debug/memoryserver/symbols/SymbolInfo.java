/*
 * Holds one symbol's name, inclusive address range, data and code flags and type, and orders
 * symbols for sorting. The address setters keep both addresses non-negative by swapping a negative
 * value for UBigInt64.MAX_VALUE, logging it when error tracing is on. The constructor also keeps
 * the end at or above the start. compareTo reads only this symbol's own sortBy, so all symbols
 * sorted together need the same sort option for a consistent order.
 */
package com.ti.ccstudio.debug.memoryserver.symbols;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSymbolType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;

import java.math.BigInteger;

public class SymbolInfo implements Comparable<SymbolInfo>
{
    public SymbolInfo(
                    String name, 
                    boolean isData, 
                    boolean isCode, 
                    BigInteger  startAdrs, 
                    BigInteger  endAdrs, 
                    EnumSymbolType symbolType, 
                    EnumSymbolSortOptions sortBy)
    {
        this.name = name;
        this.isData = isData;
        this.isCode = isCode;
        // Both addresses go through the setters so negative inputs are replaced before the range
        // check below; a null address throws NullPointerException from signum.
        setStartAdrs(startAdrs);
        setEndAdrs(endAdrs);
        // An end below the start is raised to the start, giving a one-MAU symbol: start 0x100 with
        // end 0xF0 becomes 0x100..0x100.
        if (getEndAdrs().compareTo(this.getStartAdrs()) < 0)
        {
            setEndAdrs(getStartAdrs());
        }
        this.symbolType = symbolType;
        this.sortBy = sortBy;
    }

    //--------------------------------------------------------------------------
    //         public methods
    //--------------------------------------------------------------------------
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String value)
    {
        this.name = value;
    }
    private String name = "";

    
    public BigInteger getStartAdrs()
    {
        return this.startAdrs;
    }
    
    public void setStartAdrs(BigInteger value)
    {
        // A negative value is stored as UBigInt64.MAX_VALUE instead of being rejected; the log
        // call happens only when the ERRORS trace level is enabled.
        if (value.signum() < 0)
        {
            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
            {
                MemoryServerTrace.log(true, EnumTraceLevel.ERRORS, true, "-ve address entered", "SymbolInfo.setStartAdrs", null, "");
            }
            
            this.startAdrs = UBigInt64.MAX_VALUE;
        }
        else
        {
            this.startAdrs = value;
        }
    }
    private BigInteger startAdrs = BigInteger.ZERO;
    
    
    public BigInteger getEndAdrs()
    {
        return this.endAdrs;
    }
    
    /**
     * Same replacement as setStartAdrs; it does not compare against the start, so only the
     * constructor keeps the end at or above the start.
     */
    public void setEndAdrs(BigInteger value)
    {
        if (value.signum() < 0)
        {
            if (MemoryServerTrace.IsTraceOptionEnabled(EnumTraceLevel.ERRORS))
            {
                MemoryServerTrace.log(true, EnumTraceLevel.ERRORS, true, "-ve address entered", "SymbolInfo.setEndAdrs", null, "");
            }
            this.endAdrs = UBigInt64.MAX_VALUE;
        }
        else
        {
            this.endAdrs = value;
        }
    }
    private BigInteger endAdrs = BigInteger.ZERO;


    public boolean isData()
    {
        return this.isData;
    }
    
    public void setIsData(boolean value)
    {
        this.isData = value;
    }
    private boolean isData = false;
 
    
    public boolean isCode()
    {
        return this.isCode;
    }
    
    public void setIsCode(boolean value)
    {
        this.isCode = value;
    }
    private boolean isCode = false;

    
    public EnumSymbolType getSymbolType()
    {
        return this.symbolType;
    }
    
    public void setSymbolType(EnumSymbolType value)
    {
        this.symbolType = value;
    }
    private EnumSymbolType symbolType = EnumSymbolType.GLOBAL;


    public EnumSymbolSortOptions sortBy()
    {
        return this.sortBy;
    }
    
    public void setSortBy(EnumSymbolSortOptions value)
    {
        this.sortBy = value;
    }
    private EnumSymbolSortOptions sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;

    
    /**
     * The range is inclusive at both ends, hence the added one: start 0x1000 and end 0x1003 give 4
     * MAUs.
     */
    public BigInteger getLengthInMAUs()
    {
        return this.endAdrs.subtract(this.startAdrs).add(BigInteger.ONE);
    }

    //--------------------------------------------------------------------------
    //         Comparable methods
    //--------------------------------------------------------------------------

    /** 
       * Compares if this symbol is less than, greater than, or equal to the specified SymbolInfo object
       * @param symbolInfo
       * @return negative, zero or positive
       */
    public int compareTo(SymbolInfo symbolInfo)
    {
        int result = 0;
      
        // Only this object's sortBy picks the keys; the other symbol's setting is ignored. Address
        // order breaks ties by name, and name order breaks ties by start address, so two symbols
        // compare equal only when both match; by address, init at 0x200 sorts before main at
        // 0x200. Names use String.compareTo, which is case-sensitive.
        switch (this.sortBy)
        {
          case SORT_BY_ADDRESS:
            result = this.startAdrs.compareTo(symbolInfo.getStartAdrs());
            if (result == 0)
            {
                result = this.name.compareTo(symbolInfo.getName());
            }
            break;

        case SORT_BY_NAME:
            result = this.name.compareTo(symbolInfo.getName());
            if (result == 0)
            {
                result = this.startAdrs.compareTo(symbolInfo.getStartAdrs());
            }
            break;

          // Any other sort option leaves result 0, so every pair compares equal and
          // Collections.sort keeps the existing order.
          default:
            break;
        }

      return result;
    }
}
