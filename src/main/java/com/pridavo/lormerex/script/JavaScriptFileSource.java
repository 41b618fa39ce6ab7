/*
 * Wraps a file as a JavaScript source named after the file's name, and makes it parcelable by its
 * path alone.
 */
package com.pridavo.lormerex.script;

import android.os.Parcel;

import java.io.File;

/** A JavaScript file; the engine runs it by its path. */
public class JavaScriptFileSource extends JavaScriptSource implements ScriptSource.FileProvider {
    private final File file;

    public JavaScriptFileSource(File file) {
        super(file.getName());
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written; createFromParcel rebuilds the source from it, and the name
        // comes again from the file name.
        dest.writeString(file.getPath());
    }

    public static final Creator<JavaScriptFileSource> CREATOR = new Creator<JavaScriptFileSource>() {
        @Override
        public JavaScriptFileSource createFromParcel(Parcel source) {
            // Reads the one string writeToParcel wrote; whether the file exists is not checked.
            return new JavaScriptFileSource(new File(source.readString()));
        }

        @Override
        public JavaScriptFileSource[] newArray(int size) {
            return new JavaScriptFileSource[size];
        }
    };
}
