/*
 * Formats each line with its time and level, keeps it in LogStore and appends it to the log file,
 * opening and closing the file for each line so FileConsoleView can read it at once. clear empties
 * both.
 */
package com.pridavo.lormerex.core.console;

import android.util.Log;

import com.pridavo.lormerex.runtime.api.AbstractConsole;

import org.apache.log4j.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import appcontext.GlobalAppContext;

/**
 * The app's log: every line goes to the log file as "time/L: text", L being the level's short
 * tag, which FileConsoleView reads back. Continuation lines of a text follow as they are.
 */
public class GlobalConsole extends AbstractConsole {
    /**
     * SimpleDateFormat is not thread-safe; the lock on println keeps two threads from using it at
     * once.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static String getLogFilePath() {
        // Resolves to logs/log.txt inside the app's files directory, on each call.
        return new File(GlobalAppContext.Companion.get().getFilesDir(), "logs/log.txt").getPath();
    }

    public static Level toLevel(int level) {
        switch (level) {
            case Log.VERBOSE: return Level.TRACE;
            case Log.DEBUG: return Level.DEBUG;
            case Log.INFO: return Level.INFO;
            case Log.WARN: return Level.WARN;
            case Log.ERROR: return Level.ERROR;
            // Any other value, such as Log.ASSERT, becomes FATAL.
            default: return Level.FATAL;
        }
    }

    @Override
    public synchronized String println(int level, CharSequence charSequence) {
        String line = timeFormat.format(new Date()) + "/" + FileConsoleViewKt.toShortString(toLevel(level)) + ": " + charSequence;
        LogStore.instance.getLogs().add(line);
        File file = new File(getLogFilePath());
        // Creates the logs directory when missing; opening the stream would fail without it.
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // A failed write is only logged to logcat; the line stays in LogStore.
            Log.e("GlobalConsole", "cannot write the log file", e);
        }
        return null;
    }

    @Override
    public void write(int level, CharSequence charSequence) {
        // Each write becomes a full line with its own time head.
        println(level, charSequence);
    }

    @Override
    public synchronized void clear() {
        LogStore.instance.getLogs().clear();
        // FileConsoleView sees the shrunken file on its next refresh and drops its items.
        new File(getLogFilePath()).delete();
    }
}
