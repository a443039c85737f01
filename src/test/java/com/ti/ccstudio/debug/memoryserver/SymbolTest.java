/*
 * Checks that SymbolMgr looks up the engine symbols the simulated device provides, and that
 * ListOfSymbols finds symbols in a range, sorts them by address or by name, supports nested
 * iteration and removal through its iterator.
 */
package com.ti.ccstudio.debug.memoryserver;

import static com.ti.ccstudio.debug.memoryserver.SimDevice.SRAM;
import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.debug.memoryserver.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumSymbolType;
import com.ti.ccstudio.debug.memoryserver.symbols.ListOfSymbols;
import com.ti.ccstudio.debug.memoryserver.symbols.SymbolInfo;
import com.ti.ccstudio.debug.memoryserver.symbols.SymbolMgr;

import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

public class SymbolTest
{
    @Test
    public void theSymbolManagerGivesTheEngineSymbolAtAnAddress()
    {
        SimDevice device = new SimDevice().start();
        SymbolMgr symbols = device.server.getSymbolMgr();
        assertEquals("main", symbols.getSymbolString(SRAM + 0x100, (short) 0));
        // Only the symbol's exact address matches; one byte past "main" gives an empty string.
        assertEquals("", symbols.getSymbolString(SRAM + 0x101, (short) 0));
        // The symbol is added to the target after the server starts; after clearSymbols the lookup
        // still finds it.
        device.sim.addSymbol("init", SRAM + 0x200);
        symbols.clearSymbols();
        assertEquals("init", symbols.getSymbolString(SRAM + 0x200, (short) 0));
        // After updateSymbols, the symbol that existed before is still found.
        symbols.updateSymbols();
        assertEquals("main", symbols.getSymbolString(SRAM + 0x100, (short) 0));
        device.server.dispose();
    }

    private static SymbolInfo symbol(String name, long start, long end)
    {
        // Each test symbol is global and is created with SORT_BY_NAME.
        return new SymbolInfo(name, true, false, BigInteger.valueOf(start), BigInteger.valueOf(end), EnumSymbolType.GLOBAL,
                EnumSymbolSortOptions.SORT_BY_NAME);
    }

    private static String names(ArrayList<SymbolInfo> symbols)
    {
        // Joins the names with single spaces; trim drops the trailing one.
        StringBuilder result = new StringBuilder();
        for (SymbolInfo symbol : symbols)
            result.append(symbol.getName()).append(' ');
        return result.toString().trim();
    }

    @Test
    public void aListOfSymbolsFindsRangesAndSortsByAddressOrName()
    {
        ListOfSymbols list = new ListOfSymbols();
        list.add(symbol("c", 0x300, 0x3FF));
        list.add(symbol("a", 0x200, 0x2FF));
        list.add(symbol("b", 0x0F0, 0x100));
        ArrayList<SymbolInfo> found = new ArrayList<SymbolInfo>();
        // With false, both touching ranges count: a starts at 0x200 and b ends at 0x100, while c
        // starts above the range; the result order is not relied on, so it is sorted first.
        list.getSymbolsForAdrsRange(BigInteger.valueOf(0x100), BigInteger.valueOf(0x200), false, found);
        assertEquals("a b", names(sorted(found)));
        // With true only a, which begins inside the range, is expected, and found is expected to
        // be refilled rather than appended to.
        list.getSymbolsForAdrsRange(BigInteger.valueOf(0x100), BigInteger.valueOf(0x200), true, found);
        assertEquals("a", names(found));
        // sort() orders by address here, so b at 0x0F0 comes first.
        list.sort();
        assertEquals("b", list.get(0).getName());
        // After switching to name order, get(0) returns "a" with no further sort() call.
        list.setSortBy(EnumSymbolSortOptions.SORT_BY_NAME);
        assertEquals("a", list.get(0).getName());
        int pairs = 0;
        // Two nested passes over three symbols must give 3 × 3 = 9, so each for-each gets its own
        // iterator position.
        for (SymbolInfo outer : list)
            for (SymbolInfo inner : list)
                pairs++;
        assertEquals(9, pairs);
        // Removing through the iterator after each next() must empty the list.
        for (Iterator<SymbolInfo> each = list.iterator(); each.hasNext();)
        {
            each.next();
            each.remove();
        }
        assertEquals(0, list.size());
    }

    private static ArrayList<SymbolInfo> sorted(ArrayList<SymbolInfo> symbols)
    {
        // Sorts in place by name so range results can be compared regardless of the order they
        // come back in.
        symbols.sort((x, y) -> x.getName().compareTo(y.getName()));
        return symbols;
    }
}
