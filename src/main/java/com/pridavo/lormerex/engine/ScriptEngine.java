/*
 * Declares what the manager and executions need from an engine: running a source of type S,
 * stopping and ending it, string-keyed tags, an id, and one listener told when it is destroyed.
 */
package com.pridavo.lormerex.engine;

import com.pridavo.lormerex.script.ScriptSource;

/** An engine that runs scripts of one kind. */
public interface ScriptEngine<S extends ScriptSource> {
    void put(String name, Object value);

    Object execute(S source);

    void forceStop();

    void destroy();

    boolean isDestroyed();

    void setTag(String key, Object value);

    Object getTag(String key);

    int getId();

    void setId(int id);

    void setOnDestroyListener(OnDestroyListener listener);

    interface OnDestroyListener {
        void onDestroy(ScriptEngine<?> engine);
    }
}
