/*
 * Wraps a native OCR predictor built from detection, recognition and classification model files.
 * The constructor turns a Config into the arguments of the native init and stores the returned
 * handle, which release and forwardWithMat take as their first argument. The handle is freed only
 * in finalize, which releases it once and then zeroes it so a second call does nothing. Config is
 * a value holder whose equals, hashCode and toString cover all six settings.
 */
package org.lormerex.autojspro.ocr.v2;


import helpers.StringBuilders;

import kotlin.jvm.internal.Intrinsics;

import nativelib.NativeLibraries;

public final class OCRPredictorNative {
    // Load the Paddle Lite runtime and the OCR bindings before any native call.
    static {
        NativeLibraries.loader.invoke("paddle_light_api_shared");
        NativeLibraries.loader.invoke("ocrautojspro");
    }

    /**
     * Native predictor handle returned by init; zero means no handle is held, either because init
     * gave none or because it was already released.
     */
    public long nativeHandle;

    public final native long init(String detModelFilename, String recModelFilename, String clsModelFilename, int useOpencl, int cpuThreadNum, String cpuPower);

    public final native void release(long nativeHandle);

    public final native float[] forwardWithMat(long nativeHandle, long srcMatAddr, int boxCount, int outputStride, int textIndex, int ignoredBlankIndex);

    public OCRPredictorNative(Config config) {
        // The boolean useOpencl crosses into native code as an int, so true becomes 1 and false
        // becomes 0; the other settings pass through unchanged.
        this.nativeHandle = init(config.detModelFilename, config.recModelFilename, config.clsModelFilename, config.useOpencl ? 1 : 0, config.cpuThreadNum, config.cpuPower);
    }

    @Override
    public final void finalize() {
        // The zero check makes finalize idempotent, and clearing the field right after release
        // stops the same handle from being freed twice.
        if (this.nativeHandle != 0) {
            release(this.nativeHandle);
            this.nativeHandle = 0L;
        }
    }

    public static final class Config {
        public String clsModelFilename;
        public String cpuPower;
        public int cpuThreadNum;
        public String detModelFilename;
        public String recModelFilename;
        public boolean useOpencl;

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("Config(useOpencl=");
            sb.append(this.useOpencl);
            sb.append(", cpuThreadNum=");
            sb.append(this.cpuThreadNum);
            sb.append(", cpuPower=");
            sb.append(this.cpuPower);
            sb.append(", detModelFilename=");
            sb.append(this.detModelFilename);
            sb.append(", recModelFilename=");
            sb.append(this.recModelFilename);
            sb.append(", clsModelFilename=");
            return StringBuilders.appendAndBuild(sb, this.clsModelFilename, ')');
        }

        public Config(boolean useOpencl, int cpuThreadNum, String cpuPower, String detModelFilename, String recModelFilename, String clsModelFilename) {
            this.useOpencl = useOpencl;
            this.cpuThreadNum = cpuThreadNum;
            this.cpuPower = cpuPower;
            this.detModelFilename = detModelFilename;
            this.recModelFilename = recModelFilename;
            this.clsModelFilename = clsModelFilename;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Config)) {
                return false;
            }
            Config config = (Config) other;
            // The flag and thread count compare by value, while the four strings go through
            // Intrinsics.areEqual, which treats two nulls as equal.
            return this.useOpencl == config.useOpencl && this.cpuThreadNum == config.cpuThreadNum && Intrinsics.areEqual(this.cpuPower, config.cpuPower) && Intrinsics.areEqual(this.detModelFilename, config.detModelFilename) && Intrinsics.areEqual(this.recModelFilename, config.recModelFilename) && Intrinsics.areEqual(this.clsModelFilename, config.clsModelFilename);
        }

        @Override
        public final int hashCode() {
            int useOpenclHash = this.useOpencl ? 1 : 0;
            // Folds the fields with multiplier 31 in the order useOpencl, cpuThreadNum, cpuPower,
            // detModelFilename, recModelFilename, clsModelFilename. For example, useOpencl true
            // with 4 threads gives (1*31+4)*31 = 1085 before cpuPower is added, and a null
            // cpuPower adds 0.
            int result = ((useOpenclHash * 31) + this.cpuThreadNum) * 31;
            String str = this.cpuPower;
            result = (result + (str == null ? 0 : str.hashCode())) * 31;
            result = (this.detModelFilename.hashCode() + result) * 31;
            result = (this.recModelFilename.hashCode() + result) * 31;
            return this.clsModelFilename.hashCode() + result;
        }
    }
}
