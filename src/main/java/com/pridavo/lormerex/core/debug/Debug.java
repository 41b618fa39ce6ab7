package com.pridavo.lormerex.core.debug;

import com.pridavo.lormerex.core.pref.Pref;
import com.pridavo.lormerex.runtime.api.Console;

import java.util.concurrent.ConcurrentHashMap;

import appcontext.GlobalAppContext;

import app.ConsoleHolder;
import app.Strings;

import cleanup.ResourceCleaner;

/**
 * Tracks resources by id to report leaks. onAllocated records a message for each id, and
 * noMemoryLeak drops it when the resource is released properly. onMemoryLeaked, also reached
 * through cleanup, removes the record and warns on the global console with its message. Tracking
 * is on unless Pref reports the inrt environment, and turning it off discards every record.
 */
public final class Debug implements ResourceCleaner {
    public static final Debug INSTANCE = new Debug();
    /**
     * true ^ x equals !x, so tracking starts disabled in the inrt environment.
     */
    private static volatile boolean memoryLeakDetectionEnabled = true ^ Pref.INSTANCE.isInrtEnvironment();
    private static final ConcurrentHashMap<Long, String> resourceMessages = new ConcurrentHashMap<>();

    private Debug() {
    }

    public final boolean getMemoryLeakDetectionEnabled() {
        return memoryLeakDetectionEnabled;
    }

    public final void setMemoryLeakDetectionEnabled(boolean enabled) {
        memoryLeakDetectionEnabled = enabled;
        if (!enabled) {
            resourceMessages.clear();
        }
    }

    public final void onAllocated(long id, String message) {
        if (!memoryLeakDetectionEnabled) {
            return;
        }
        // A reused id throws AssertionError, but by then the new message has already replaced the
        // old one.
        if (resourceMessages.put(Long.valueOf(id), message) != null) {
            throw new AssertionError("duplicated id " + id);
        }
    }

    public final void noMemoryLeak(long id) {
        if (!memoryLeakDetectionEnabled) {
            return;
        }
        resourceMessages.remove(Long.valueOf(id));
    }

    public final void onMemoryLeaked(long id) {
        if (!memoryLeakDetectionEnabled) {
            return;
        }
        String message = resourceMessages.remove(Long.valueOf(id));
        // An id that is unknown, already released or recorded while tracking was off produces no
        // warning.
        if (message != null) {
            Console console = ConsoleHolder.instance.globalConsole;
            String string = GlobalAppContext.Companion.get().getString(Strings.warn_memory_leak, message);
            console.warn(string);
        }
    }

    @Override
    public void cleanup(long id) {
        onMemoryLeaked(id);
    }
}
