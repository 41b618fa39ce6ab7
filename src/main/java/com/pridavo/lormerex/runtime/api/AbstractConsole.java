/*
 * Implements Console's leveled calls on top of println alone: log, info, warn and error map to
 * Android's DEBUG, INFO, WARN and ERROR priorities. show, hide and setTitle do nothing unless a
 * subclass overrides them.
 */
package com.pridavo.lormerex.runtime.api;

import android.util.Log;

/** Formats each call into one text and prints it at the call's level. */
public abstract class AbstractConsole implements Console {

    /**
     * Joins data and each option with single spaces, so format("a", 1, null) gives "a 1 null".
     */
    public static String format(Object data, Object... options) {
        StringBuilder sb = new StringBuilder(toText(data));
        for (Object option : options) {
            sb.append(' ').append(toText(option));
        }
        return sb.toString();
    }

    private static String toText(Object o) {
        // A Throwable prints as its full stack trace, not only its message.
        return o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o);
    }

    @Override
    public void log(Object data, Object... options) {
        println(Log.DEBUG, format(data, options));
    }

    @Override
    public void info(Object data, Object... options) {
        println(Log.INFO, format(data, options));
    }

    @Override
    public void warn(Object data, Object... options) {
        println(Log.WARN, format(data, options));
    }

    @Override
    public void error(Object data, Object... options) {
        println(Log.ERROR, format(data, options));
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void setTitle(CharSequence title) {
    }
}
