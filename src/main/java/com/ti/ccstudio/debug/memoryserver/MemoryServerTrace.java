package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.enums.EnumTraceLevel;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The memory server trace. Each EnumTraceLevel is enabled or disabled on its own (none is enabled
 * at first); an enabled level writes the message, the calling method and the target description
 * to the java.util.logging logger named after this package. Verbose address traces are limited
 * to the window verboseTraceMinAdrs..verboseTraceMaxAdrs.
 */
public class MemoryServerTrace {
    /**
     * Configure output and level through this logger name.
     */
    public static final Logger LOGGER = Logger.getLogger("com.ti.ccstudio.debug.memoryserver");

    /**
     * The window defaults to all non-negative addresses.
     */
    public static long verboseTraceMinAdrs = 0;
    public static long verboseTraceMaxAdrs = Long.MAX_VALUE;

    /**
     * Guarded by the class lock through the synchronized methods, because EnumSet is not
     * thread-safe.
     */
    private static final EnumSet<EnumTraceLevel> enabledLevels = EnumSet.noneOf(EnumTraceLevel.class);

    public static synchronized void enableTraceOption(EnumTraceLevel level, boolean enable) {
        if (enable)
            enabledLevels.add(level);
        else
            enabledLevels.remove(level);
    }

    public static synchronized boolean IsTraceOptionEnabled(EnumTraceLevel level) {
        return enabledLevels.contains(level);
    }

    /**
     * The logX methods write whether or not their level is enabled; only log(true, ...) checks it.
     */
    public static void logError(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.ERRORS, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logWarning(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.WARNINGS, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logInfo(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.INFO, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logVerbose(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.VERBOSE, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logTransaction(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.TRANSACTIONS, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logLifecycle(String msg, String invokingMethod, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.OBJECT_LIFECYCLE, msg, invokingMethod, null, describe(targetInfo));
    }

    public static void logException(String msg, String invokingMethod, Exception ex, ITargetDeviceInfo targetInfo) {
        write(EnumTraceLevel.ERRORS, msg, invokingMethod, ex, describe(targetInfo));
    }

    /**
     * @param onlyIfEnabled when true, the message is written only if the level is enabled
     * @param withStackTrace when true, the exception's stack trace is written too
     */
    public static void log(boolean onlyIfEnabled, EnumTraceLevel level, boolean withStackTrace, String msg,
            String invokingMethod, Exception ex, String targetDescription) {
        if (!onlyIfEnabled || IsTraceOptionEnabled(level)) {
            // Without a stack trace, the exception's toString is added to the description instead,
            // e.g. "desc [java.io.IOException: x]".
            write(level, msg, invokingMethod, withStackTrace ? ex : null,
                    (ex == null || withStackTrace) ? targetDescription : targetDescription + " [" + ex + "]");
        }
    }

    private static String describe(ITargetDeviceInfo targetInfo) {
        // A null device info gives an empty description, which write then leaves out.
        return (targetInfo == null) ? "" : targetInfo.getStrTargetDescription();
    }

    /**
     * targetDescription must not be null, as its length is read.
     */
    private static void write(EnumTraceLevel level, String msg, String invokingMethod, Exception ex, String targetDescription) {
        String text = "[" + level + "] " + invokingMethod + ": " + msg;
        if (targetDescription.length() > 0)
            text += " (" + targetDescription + ")";
        // ERRORS maps to SEVERE and WARNINGS to WARNING; every other level logs at INFO.
        LOGGER.log((level == EnumTraceLevel.ERRORS) ? Level.SEVERE
                : (level == EnumTraceLevel.WARNINGS) ? Level.WARNING : Level.INFO, text, ex);
    }
}
