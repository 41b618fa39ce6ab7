/*
 * Maps a log4j level to an Android-style log name, either in full or as one letter. TRACE becomes
 * Verbose and FATAL becomes Assert, and any level not listed gives "?".
 */
package com.pridavo.lormerex.core.console;

import org.apache.log4j.Level;

public final class FileConsoleViewKt {
    public static final String toAndroidLogString(Level level) {
        return level.equals(Level.TRACE) ? "Verbose" : level.equals(Level.DEBUG) ? "Debug" : level.equals(Level.INFO) ? "Info" : level.equals(Level.WARN) ? "Warn" : level.equals(Level.ERROR) ? "Error" : level.equals(Level.FATAL) ? "Assert" : "?";
    }

    public static final String toShortString(Level level) {
        return level.equals(Level.TRACE) ? "V" : level.equals(Level.DEBUG) ? "D" : level.equals(Level.INFO) ? "I" : level.equals(Level.WARN) ? "W" : level.equals(Level.ERROR) ? "E" : level.equals(Level.FATAL) ? "A" : "?";
    }
}
