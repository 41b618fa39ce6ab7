package com.pridavo.lormerex.script;

/** A JavaScript source, run by the JavaScript engine. */
public abstract class JavaScriptSource extends ScriptSource {
    public static final String ENGINE = "com.pridavo.lormerex.script.JavaScriptSource.Engine";

    public JavaScriptSource(String name) {
        super(name);
    }

    @Override
    public String getEngineName() {
        return ENGINE;
    }
}
