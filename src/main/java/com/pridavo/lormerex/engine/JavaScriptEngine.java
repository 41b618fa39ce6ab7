/*
 * Holds the state every JavaScript engine shares: its start arguments, a tag map, its id, the
 * thread it was set up on and whether it has ended. execute hands straight to the subclass's
 * doExecution. destroy marks the engine ended and then calls its one destroy listener, which
 * ScriptEngineManager uses to drop the engine from its set.
 */
package com.pridavo.lormerex.engine;

import com.pridavo.lormerex.runtime.api.Console;
import com.pridavo.lormerex.script.JavaScriptSource;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The base of JavaScript engines: its start arguments, tags, id, thread and end. */
public abstract class JavaScriptEngine implements ScriptEngine<JavaScriptSource> {
    private final Map<String, Object> engineArgs;
    private final Map<String, Object> tags = new ConcurrentHashMap<>();
    private volatile boolean destroyed;
    private OnDestroyListener onDestroyListener;
    private Thread thread;
    private int id;

    public JavaScriptEngine(Map<String, Object> engineArgs) {
        // A null argument map becomes an empty, unmodifiable one, so getEngineArgs never returns
        // null.
        this.engineArgs = engineArgs != null ? engineArgs : Collections.emptyMap();
    }

    public Map<String, Object> getEngineArgs() {
        return engineArgs;
    }

    /** The thread the engine was set up on, and runs its script on. */
    public Thread getThread() {
        return thread;
    }

    public void init() {
        // Records the calling thread; getThread returns null until init has run.
        thread = Thread.currentThread();
    }

    @Override
    public Object execute(JavaScriptSource source) {
        return doExecution(source);
    }

    public abstract Object doExecution(JavaScriptSource source);

    public abstract void emit(String eventName, Object... args);

    public abstract void emitJson(String eventName, String[] json);

    public abstract Console getConsole();

    @Override
    public void destroy() {
        // Set before the listener runs, so isDestroyed is already true inside it; volatile makes
        // the change visible to other threads.
        destroyed = true;
        if (onDestroyListener != null) {
            onDestroyListener.onDestroy(this);
        }
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void setTag(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value clears the tag instead.
        if (value == null) {
            tags.remove(key);
        } else {
            tags.put(key, value);
        }
    }

    @Override
    public Object getTag(String key) {
        return tags.get(key);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setOnDestroyListener(OnDestroyListener listener) {
        onDestroyListener = listener;
    }
}
