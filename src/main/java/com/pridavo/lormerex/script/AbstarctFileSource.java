/*
 * Base script source whose file is always null and whose parcel form carries only a null
 * serializable, leaving the rest to subclasses.
 */
package com.pridavo.lormerex.script;

import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public abstract class AbstarctFileSource extends ScriptSource implements ScriptSource.FileProvider {
    @Override
    public final File getFile() {
        return null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeSerializable(null);
    }

    protected AbstarctFileSource() {
        super(null);
    }
}
