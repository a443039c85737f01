/*
 * Resolves target addresses to symbol names through the debug engine's symbol manager, fetched
 * from the target's DSP user at construction. The symbol package used for lookups is loaded lazily
 * on the first name request, replaced by updateSymbols, and dropped by clearSymbols so the next
 * request loads it again. The getSymbolString overloads funnel into the BigInteger-and-short
 * version, which loads the package, performs one lookup and turns failures into an empty string
 * plus a trace entry. Disposal releases the owned symbol list, the manager and the package in that
 * order.
 */
package com.ti.ccstudio.debug.memoryserver.symbols;

import com.ti.ccstudio.debug.memoryserver.MemoryServerTrace;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.UBigInt64;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;

import java.math.BigInteger;

public class SymbolMgr  implements IDisposable
{

    //--------------------------------------------------------------------------
    //         Constructors
    //--------------------------------------------------------------------------
    public SymbolMgr(TargetHandler target)
    {
        this.target = target;
        // target.getDspUser() is dereferenced here without a check, so the target must already
        // have a DSP user; the manager is fetched once and reused for every later package load.
        this.symbolMgr = this.target.getDspUser().getSymbolManager();
        this.listOfSymbols = new ListOfSymbols();
    }

    private TargetHandler target = null;
    private ISymbolManager symbolMgr = null ;
    /**
     * Stays null until getSymbolPkg or updateSymbols sets it, and becomes null again after
     * clearSymbols or dispose.
     */
    private ISymbolPackage symbolPkg = null;
    
    // Symbol list owned by this manager, disposed along with it
    private ListOfSymbols listOfSymbols = null;
        
    //--------------------------------------------------------------------------
    //         public methods
    //--------------------------------------------------------------------------
    public void getSymbolPkg()
    {
        // A failure inside the try is logged and swallowed, leaving symbolPkg as it was, so
        // callers test it for null afterwards instead of catching.
        try 
        {
        	IDspUser dspUser = target.getDspUser();
        	if (dspUser != null)
        	{
        		// Initialize the symbol package
        		symbolPkg = symbolMgr.getSymbolPackage();
        	}
	    } 
	    catch (Exception ex) 
	    {
            MemoryServerTrace.log(true, EnumTraceLevel.ERRORS, false, "Exception while loading symbols", "com.ti.debug.memoryserver.symbols.getSymbols", ex, target.info.getStrTargetDescription());
		}
    }

    
    public String getSymbolString(long address, short pageNum) 
    {
    	// Widens the address with UBigInt64.valueOf and keeps the short page, so the call lands on
    	// the overload that loads the package and handles errors.
    	return getSymbolString(UBigInt64.valueOf(address), pageNum);
    }

    public String getSymbolString(BigInteger address, short pageNum) 
    {
        // The empty string is returned on every failure path: no package, no DSP user, no symbol
        // at the address, or an exception during lookup.
        String result = "";
        String symbolName = "";
        int maxNumSymbolsPerAdrs = 256;
        int numSymbols = 0;

        // Verify that the symbolPkg has been set.  If not, try to load it.
        if (this.symbolPkg == null)
        {
            this.getSymbolPkg();
        }
        
        if (this.symbolPkg != null)
        {
            IDspUser dspUser = target.getDspUser();
            if (dspUser != null)
            {
                // The cast of pageNum to int below picks the lookup overload; without it the short
                // argument would select this method again and recurse.
                try 
                {
                	numSymbols = 0;                
                    // Get the symbol string at the specified address
                    symbolName = getSymbolString(address, (int) pageNum);

                    // Append the symbol found; the loop ends after one pass
                    while (symbolName != null && symbolName.length() > 0 && numSymbols < maxNumSymbolsPerAdrs)
                    {
                    	numSymbols++;
                        // The separator goes only between names, so a single match yields just the
                        // name, e.g. "main".
                        if (result.length() > 0)
                        {
                            result += ", ";
                        }
                        result += symbolName;

                        symbolName = "";
                    }
                    
                    if (numSymbols >= maxNumSymbolsPerAdrs)
                    {
                        MemoryServerTrace.log(true, EnumTraceLevel.ERRORS, true
                                        , "Symbol Server Error: ccsSymbols.GetNextSymbol returned non-null value "
                                                + Integer.toString(numSymbols)
                                                + " times.  Aborting while loop. Symbol String = "
                                                + symbolName
                                        , "CcsSymbolMgr.GetSymbolString", null, target.info.getStrTargetDescription());
                    }
                }
                catch(Exception ex)
                {
                    MemoryServerTrace
                    .log(true, EnumTraceLevel.ERRORS, true
                            , "Error getting symbols for address 0x"
                                    + address.toString(16) + ", page "
                                    + Integer.toString(pageNum), "com.ti.debug.memoryserver.symbols.getSymbolString"
                            , ex, target.info.getStrTargetDescription());
                }
            }
        }

        return result;
    }        

    public String getSymbolString(long adrs, int memPage) 
    {
    	return getSymbolString(UBigInt64.valueOf(adrs), memPage);
    }

    /**
     * Does the raw lookup with no loading or error handling: symbolPkg must already be set, or a
     * NullPointerException results. Returns null, not an empty string, when no symbol is found.
     */
    public String getSymbolString(BigInteger adrs, int memPage)
    {
        String symbolString = null;
        ISymbolInfo symInfo = symbolPkg.lookupSymbol(adrs, memPage, true);
        if (symInfo != null)
        	symbolString = symInfo.getName();
        return symbolString;
    }
    
    public void updateSymbols()
    {
        // The old package is disposed before a new one is requested; once dispose has nulled the
        // manager, the package becomes null instead.
        if( this.symbolPkg != null && !this.symbolPkg.isDisposed()  )
        {
            this.symbolPkg.dispose();
        }
        
        if( this.symbolMgr != null )
        {
            this.symbolPkg = this.symbolMgr.getSymbolPackage();
        }
        else
        {
            this.symbolPkg = null;
        }
    }
 
    public void clearSymbols()
    {
        if( this.symbolPkg != null && !this.symbolPkg.isDisposed()  )
        {
            this.symbolPkg.dispose();
        }
        
        // Nulling the reference makes the next getSymbolString call reload the package through
        // getSymbolPkg.
        this.symbolPkg = null;
    }

    //--------------------------------------------------------------------------
    //                  IDisposable interface methods
    //--------------------------------------------------------------------------
    public void dispose()
    {
        // Passes true so the list, manager and package are all released.
        dispose (true);
    }

    
    /**
     * Indicates the dispose status of the object
     * @return dispose status {boolean}
     */
    public boolean isDisposed()
    {
        return this.disposed;
    }
    /**
     * volatile so isDisposed, which is not synchronized, sees the flag written inside the
     * synchronized dispose.
     */
    private volatile boolean disposed = false;

    
    /**
     * Dispose of the resources used by this object.
     * @param disposing [IN] whether to release the held symbol resources.
     */
    public synchronized void dispose(boolean disposing)
    {
        if (!this.disposed)
        {
            if (disposing)
            {
                // Each resource is checked with isDisposed before disposing so one already
                // released elsewhere is not disposed twice, and each reference is nulled
                // afterwards.
                if (this.listOfSymbols != null && !this.listOfSymbols.isDisposed())
                {
                    this.listOfSymbols.dispose();
                }
                this.listOfSymbols = null;
                
                // Dispose of symbolMgr
                if (this.symbolMgr != null && !this.symbolMgr.isDisposed())
                {
                    this.symbolMgr.dispose();
                }
                this.symbolMgr = null;
                
                //Dispose of symbolPkg
                if (this.symbolPkg != null && !this.symbolPkg.isDisposed())
                {
                    this.symbolPkg.dispose();
                }
                this.symbolPkg = null;
                
                this.disposed = true;
            }
        }
        
        // The flag is set even when disposing is false, so a later dispose(true) returns without
        // releasing the list, manager or package.
        this.disposed = true;
    }
}
