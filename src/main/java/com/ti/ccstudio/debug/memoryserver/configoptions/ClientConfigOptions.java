package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * The configuration options a client sends with its memory requests.
 */
public class ClientConfigOptions
{
    private final EnumMemoryLevelVisibilityMode memoryLevelVisibilityMode;

    public ClientConfigOptions(EnumMemoryLevelVisibilityMode memoryLevelVisibilityMode)
    {
        this.memoryLevelVisibilityMode = memoryLevelVisibilityMode;
    }

    /**
     * Memory analysis is on for every memory level visibility mode but NONE.
     */
    public boolean isMemoryAnalysisEnabled()
    {
        // A null mode also counts as enabled, since null != NONE.
        return memoryLevelVisibilityMode != EnumMemoryLevelVisibilityMode.NONE;
    }
}
