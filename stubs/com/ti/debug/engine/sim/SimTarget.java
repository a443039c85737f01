/* Stand-in for the debug engine (the host program that talks to the device); see README. */
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IC71CacheTagRamReader;
import com.ti.debug.engine.ICacheTagRamData;
import com.ti.debug.engine.ICacheTagRamDatas;
import com.ti.debug.engine.ICacheTagRamReader;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.impl.ObjectEvent;
import com.ti.debug.engine.events.impl.SimpleEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small simulated target behind the debug engine's interfaces, set up from code: memory pages,
 * memory contents (unwritten memory reads as 0), memory map sections, symbols, registers, memory
 * levels with the lines each cache holds, target type, processor id and connection state. The
 * target is always halted.
 */
public class SimTarget implements IDspTask, ITargetConnection, IMemoryAccess
{
    /** Cache line state bits for holdLine. */
    public static final int DIRTY = 1, LRU = 2, SHARED = 4, EXCLUSIVE = 8, SECURE = 16, TABLE_BASE = 32;

    /** An access result code for an address the memory map does not let the target read (MEM_ACCESS_FAILED). */
    static final int ACCESS_FAILED = 1;
    static final int NOT_ATTEMPTED = 3;
    static final int NOT_PRESENT = 4;
    static final int BAD_INDEX = 10;

    static class Page
    {
        String name;
        int addressBits, wordBits, mauBits;
        final Map<Long, Long> contents = new HashMap<Long, Long>();
    }

    static class Section
    {
        long start, end;
        boolean readable, writeable;
        String attribute;
    }

    /** A memory level: a memory range, or a cache with the lines it holds. */
    public static class Level implements IDspUser.MemoryLevelInfo
    {
        final String name;
        final int depth, gtiBit;
        final boolean cache;
        long start, length;
        int tagRamLevel, lineSize, ways;
        boolean program = true, data = true, external, bypassable;
        /** line index (set * ways + way) to {tag address, state bits} */
        final TreeMap<Integer, long[]> lines = new TreeMap<Integer, long[]>();

        Level(String name, int depth, int gtiBit, boolean cache)
        {
            this.name = name;
            this.depth = depth;
            this.gtiBit = gtiBit;
            this.cache = cache;
        }

        public Level program(boolean value) { program = value; return this; }
        public Level data(boolean value) { data = value; return this; }
        public Level external() { external = true; return this; }
        public Level bypassable() { bypassable = true; return this; }

        /** The cache holds the line at tagAddress in the given set and way, with the state bits. */
        public Level holdLine(int set, int way, long tagAddress, int state)
        {
            lines.put(set * ways + way, new long[] { tagAddress, state });
            return this;
        }

        boolean holds(long adrs)
        {
            if (!cache)
                return (adrs >= start) && (adrs - start < length);
            for (long[] line : lines.values())
                if ((adrs >= line[0]) && (adrs - line[0] < lineSize))
                    return true;
            return false;
        }

        public String getName() { return name; }
        public int getHierarchyDepth() { return depth; }
        public int getGtiBit() { return gtiBit; }
        public boolean isCache() { return cache; }
        public boolean isProgram() { return program; }
        public boolean isData() { return data; }
        public boolean isExternal() { return external; }
        public boolean canBeBypassed() { return bypassable; }
        public int getLineSize() { return lineSize; }
    }

    final List<Page> pages = new ArrayList<Page>();
    final TreeMap<Long, Section> sections = new TreeMap<Long, Section>();
    final Map<String, Long> symbols = new HashMap<String, Long>();
    final Map<String, Long> registers = new HashMap<String, Long>();
    final List<Level> levels = new ArrayList<Level>();
    boolean mapOn = true;
    int targetType;
    long processorId;
    private boolean connected = true, c6xReader, c7xReader;
    private final SimpleEvent onConnected = new SimpleEvent();
    final ObjectEvent<IExpressionEvaluationData> onExpressionEvaluated = new ObjectEvent<IExpressionEvaluationData>();

    /** @param targetType 0 for an emulator, 1 for a simulator */
    public SimTarget(long processorId, int targetType)
    {
        this.processorId = processorId;
        this.targetType = targetType;
    }

    public void addMemoryPage(String name, int addressBits, int wordBits, int mauBits)
    {
        Page page = new Page();
        page.name = name;
        page.addressBits = addressBits;
        page.wordBits = wordBits;
        page.mauBits = mauBits;
        pages.add(page);
    }

    /** Writes MAU values from the address on. */
    public synchronized void write(short page, long adrs, long... maus)
    {
        for (int i = 0; i < maus.length; i++)
            pages.get(page).contents.put(adrs + i, maus[i] & mask(pages.get(page).mauBits));
    }

    synchronized long read(short page, long adrs)
    {
        return pages.get(page).contents.getOrDefault(adrs, 0L);
    }

    public void addMapSection(long start, long end, boolean readable, boolean writeable, String attribute)
    {
        Section section = new Section();
        section.start = start;
        section.end = end;
        section.readable = readable;
        section.writeable = writeable;
        section.attribute = attribute;
        sections.put(start, section);
    }

    public void addSymbol(String name, long adrs) { symbols.put(name, adrs); }
    public void setRegister(String name, long value) { registers.put(name, value); }

    /** Which cache tag RAM readers the target offers. */
    public void setCacheTagRamReaders(boolean c6x, boolean c7x)
    {
        c6xReader = c6x;
        c7xReader = c7x;
    }

    public void setConnected(boolean value)
    {
        connected = value;
        if (value)
            onConnected.raise();
    }

    /** A memory level that holds the addresses start .. start + length - 1. */
    public Level addMemoryLevel(String name, int depth, int gtiBit, long start, long length)
    {
        Level level = new Level(name, depth, gtiBit, false);
        level.start = start;
        level.length = length;
        levels.add(level);
        return level;
    }

    /** A cache level; tagRamLevel is the level number its tag RAM is read with (0 = L1P, 1 = L1D, 2 = L2). */
    public Level addCacheLevel(String name, int depth, int gtiBit, int tagRamLevel, int lineSize, int ways)
    {
        Level level = new Level(name, depth, gtiBit, true);
        level.tagRamLevel = tagRamLevel;
        level.lineSize = lineSize;
        level.ways = ways;
        levels.add(level);
        return level;
    }

    boolean isConnected() { return connected; }

    Section sectionAt(long adrs)
    {
        Map.Entry<Long, Section> entry = sections.floorEntry(adrs);
        return (entry != null && adrs <= entry.getValue().end) ? entry.getValue() : null;
    }

    boolean isReadable(long adrs)
    {
        Section section = sectionAt(adrs);
        return !mapOn || (section != null && section.readable);
    }

    boolean isWriteable(long adrs)
    {
        Section section = sectionAt(adrs);
        return !mapOn || (section != null && section.writeable);
    }

    /** The GTI bits of the levels, within the access level (-1 for all), that hold the address. */
    int hitCode(long adrs, int accessLevel)
    {
        int result = 0;
        for (Level level : levels)
            if ((level.gtiBit & accessLevel) != 0 && level.holds(adrs))
                result |= level.gtiBit;
        return result;
    }

    static long mask(int bits)
    {
        return (bits >= 64) ? -1L : (1L << bits) - 1;
    }

    // IDspTask

    public IDspUser createDspUser() { return new SimDspUser(this); }
    public IMemoryAccess getMemoryAccess() { return this; }
    public ITargetConnection getTargetConnection() { return this; }
    public boolean isRunning() { return false; }
    public boolean capableCacheTagRamReader() { return c6xReader; }
    public ICacheTagRamReader getCacheTagRamReader() { return c6xReader ? this::readTagRam : null; }
    public boolean capableC71CacheTagRamReader() { return c7xReader; }
    public IC71CacheTagRamReader getC71CacheTagRamReader() { return c7xReader ? this::readC71TagRam : null; }

    // ITargetConnection

    public ConnectionStatus getConnectionStatus2() { return connected ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED; }
    public SimpleEvent onConnected() { return onConnected; }

    // IMemoryAccess

    public IDspValue createDspValue(IDspValue.Type type, long value) { return new SimDspValue(this, type, value); }

    public IDspMemory createDspMemory(IDspValue startAddress, int lengthInMaus, short pageNumber)
    {
        return new SimDspMemory(this, startAddress.toLongLong(), lengthInMaus, pageNumber);
    }

    public void requestMemoryRead(final IDspMemory memory, final IObjectEventListener<IMemoryAccessEventData> listener)
    {
        Thread reader = new Thread(() -> {
            memory.read();
            listener.onEvent(new IMemoryAccessEventData() { });
        }, "SimTarget memory read");
        reader.setDaemon(true);
        reader.start();
    }

    // cache tag RAM readers

    private Level cacheWithTagRamLevel(int tagRamLevel)
    {
        for (Level level : levels)
            if (level.cache && level.tagRamLevel == tagRamLevel)
                return level;
        return null;
    }

    /** One C6x tag RAM line; the set is the line index over the number of ways. */
    static class TagRamLine implements ICacheTagRamData, IDisposable
    {
        final long setId, tag, state;
        final boolean valid;
        boolean disposed;

        TagRamLine(long setId, long[] line)
        {
            this.setId = setId;
            this.valid = line != null;
            this.tag = valid ? line[0] : 0;
            this.state = valid ? line[1] : 0;
        }

        public long getSetId() { return setId; }
        public boolean getValidBit() { return valid; }
        public long getTagAddress() { return tag; }
        public boolean getDirtyBit() { return (state & DIRTY) != 0; }
        public boolean getLRU() { return (state & LRU) != 0; }
        public long getError() { return 0; }
        public void dispose() { disposed = true; }
        public boolean isDisposed() { return disposed; }
    }

    ICacheTagRamDatas readTagRam(int cacheLevel, int numLines)
    {
        final Level level = cacheWithTagRamLevel(cacheLevel);
        if (level == null)
            return null;
        final List<ICacheTagRamData> result = new ArrayList<ICacheTagRamData>();
        for (int i = 0; i < numLines; i++)
            result.add(new TagRamLine(i / level.ways, level.lines.get(i)));
        return new ICacheTagRamDatas() {
            public long getCount() { return result.size(); }
            public ICacheTagRamData item(int index) { return result.get(index); }
        };
    }

    /** C7x lines: the modified bit is the dirty state; no line is a victim. */
    IC71CacheTagRamReader.Data[] readC71TagRam(int cacheLevel, int numLines)
    {
        Level level = cacheWithTagRamLevel(cacheLevel);
        if (level == null)
            return null;
        IC71CacheTagRamReader.Data[] result = new IC71CacheTagRamReader.Data[numLines];
        for (int i = 0; i < numLines; i++)
        {
            long[] line = level.lines.get(i);
            long state = (line == null) ? 0 : line[1];
            result[i] = new IC71CacheTagRamReader.Data(i / level.ways, i % level.ways, (line == null) ? 0 : line[0],
                    (line == null) ? 0 : 1, bit(state, SHARED), bit(state, EXCLUSIVE), bit(state, DIRTY),
                    bit(state, SECURE), 0, bit(state, TABLE_BASE), 0);
        }
        return result;
    }

    private static int bit(long state, int flag)
    {
        return ((state & flag) != 0) ? 1 : 0;
    }
}
