package com.pridavo.lormerex.script;

import android.os.Parcelable;

import java.io.File;

/** A script to run: its name and the engine that runs it. */
public abstract class ScriptSource implements Parcelable {
    private final String name;

    public interface FileProvider {
        File getFile();
    }

    public ScriptSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getEngineName();

    @Override
    public String toString() {
        return name;
    }
}
