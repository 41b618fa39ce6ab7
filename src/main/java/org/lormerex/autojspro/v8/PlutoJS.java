/*
 * Owns one JavaScript runtime and drives its native event loop from an Android Looper.
 * EventLoopPump.advance calls pump, which asks the native side in turn to run ready loop work,
 * drain queued tasks and emit beforeExit, and emits the exit event only when none of them reports
 * work. While work remains, scheduleNext registers a looper descriptor and may post a delayed
 * poll. postIfActive and release share the instance monitor, so a task is either posted before
 * teardown starts or refused after it.
 */
package org.lormerex.autojspro.v8;

import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import jsruntime.Runtime;
import jsruntime.RuntimeRef;

import jstask.V8Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.lormerex.autojspro.v8.api.global.V8LormeRexGlobal;
import org.lormerex.autojspro.v8.j2v8.Releasable;
import org.lormerex.autojspro.v8.j2v8.V8;
import org.lormerex.autojspro.v8.j2v8.V8Function;
import org.lormerex.autojspro.v8.j2v8.V8Object;
import org.lormerex.autojspro.v8.j2v8.V8Value;

public final class PlutoJS implements Releasable {
    /**
     * Weak references to RuntimeRef holders for this runtime; release nulls the value of each
     * holder still reachable and then empties the list.
     */
    public final ArrayList<WeakReference<RuntimeRef<?>>> callbacks;
    public V8Object process;
    public V8Function requireFunction;
    public final Runtime runtime;
    public static final Companion Companion = new Companion();
    /**
     * Per-thread current instance read by Companion; release clears it only for the thread that
     * calls release.
     */
    public static final ThreadLocal<PlutoJS> currentInstance = new ThreadLocal<>();
    public final AtomicInteger pendingTasks;
    public final V8LormeRexGlobal lormeRexGlobal;
    /**
     * Set as the last step of release; together with closing it makes postIfActive refuse new
     * work.
     */
    public boolean released;
    public boolean closing;
    public Throwable lastError;
    public int counter;
    public EventLoopPump eventLoopPump;

    public interface LifecycleListener {
        void onAttach(PlutoJS plutoJS, Runtime runtime, V8Object v8Object, V8Function v8Function);

        default void onDetach(PlutoJS plutoJS, Runtime runtime, V8Object v8Object, V8Function v8Function) {
        }
    }

    private static int[] _addALooperFd(long j, int i, Runnable runnable) { return V8.addLooperFd(j, i, runnable); }

    private static boolean _drainTasks(long j) { return V8.drainTasks(j); }

    private static boolean _emitProcessBeforeExit(long j) { return V8.emitProcessBeforeExit(j); }

    private static void _emitProcessExit(long j) { V8.emitProcessExit(j); }

    private static boolean _init(long j) { return true; }

    private static void _initNode(ConnectivityManager connectivityManager, AssetManager assetManager) { }

    private static void _removeALooperFd(long j, int i) { V8.removeLooperFd(j, i); }

    private static boolean _runEventLoopNoWait(long j) { return V8.runEventLoopNoWait(j); }

    private static boolean _spinEventLoop(long j) { return V8.spinEventLoop(j); }

    public interface ExecutionState {
        final class Failed implements ExecutionState {
            public final Throwable cause;

            public Failed(Throwable cause) {
                this.cause = cause;
            }
        }

        final class Finished implements ExecutionState {
            public static final Finished INSTANCE = new Finished();
        }

        final class Running implements ExecutionState {
            public static final Running INSTANCE = new Running();
        }
    }

    /**
     * Only the runtime is supplied; the global bridge is built here from this instance, while
     * process, requireFunction and eventLoopPump stay null until assigned.
     */
    public PlutoJS(Runtime runtime) {
        this.runtime = runtime;
        this.callbacks = new ArrayList<>();
        this.pendingTasks = new AtomicInteger(0);
        this.lormeRexGlobal = new V8LormeRexGlobal(this);
    }

    public final void releaseIfNonNull(Releasable autoCloseable) {
        if (autoCloseable != null) {
            autoCloseable.release();
        }
    }

    /**
     * Returns false without posting once released or closing; otherwise it returns whatever
     * runtime.post returns, and the action later runs with the runtime as its argument.
     */
    public final synchronized boolean postIfActive(V8Task action) {
        if (!(!this.released && !this.closing)) {
            return false;
        }
        return this.runtime.post(() -> action.run(this.runtime));
    }

    @Override
    public final void close() {
        release();
    }

    /**
     * Each public static method forwards its runtime pointer and arguments unchanged to one
     * private helper.
     */
    public static final void emitProcessExit(long runtimePtr) {
        _emitProcessExit(runtimePtr);
    }

    public static final boolean emitProcessBeforeExit(long runtimePtr) {
        return _emitProcessBeforeExit(runtimePtr);
    }

    public static final boolean drainTasks(long runtimePtr) {
        return _drainTasks(runtimePtr);
    }

    public static final boolean spinEventLoop(long runtimePtr) {
        return _spinEventLoop(runtimePtr);
    }

    public static final boolean runEventLoopNoWait(long runtimePtr) {
        return _runEventLoopNoWait(runtimePtr);
    }

    public static final void removeLooperFd(long runtimePtr, int fd) {
        _removeALooperFd(runtimePtr, fd);
    }

    public static final int[] addLooperFd(long runtimePtr, int fd, Runnable runnable) {
        return _addALooperFd(runtimePtr, fd, runnable);
    }

    public static final void initNode(ConnectivityManager connectivityManager, AssetManager assetManager) {
        _initNode(connectivityManager, assetManager);
    }

    public static final boolean initRuntime(long runtimePtr) {
        return _init(runtimePtr);
    }

    public final class EventLoopPump {
        public int fdId;
        public final Handler handler;
        public final Function1<Throwable, Unit> onError;
        public Runnable pollTask;
        /**
         * Starts as Running; advance does nothing once it becomes Finished or Failed, so the pump
         * stops for good after one terminal transition.
         */
        public ExecutionState state;

        public EventLoopPump(Looper looper, Function1<? super Throwable, Unit> onError) {
            this.onError = (Function1<Throwable, Unit>) onError;
            this.fdId = -1;
            // The same Runnable instance is handed to the native looper and posted to the handler,
            // so removeCallbacks in scheduleNext can cancel a timed poll still pending.
            this.pollTask = this::advance;
            this.handler = new Handler(looper);
            this.state = ExecutionState.Running.INSTANCE;
        }

        public final boolean pump() {
            PlutoJS.this.runtime.checkThread();
            // A stage that returns true means work remains and ends the chain for this round; for
            // example, if the loop run reports nothing but drainTasks does, beforeExit is not
            // emitted. Only when all three return false is the exit event emitted and false
            // returned, which finishes the pump.
            if (PlutoJS.runEventLoopNoWait(PlutoJS.this.runtime.getV8RuntimePtr())) {
                return true;
            }
            if (PlutoJS.drainTasks(PlutoJS.this.runtime.getV8RuntimePtr())) {
                return true;
            }
            if (PlutoJS.emitProcessBeforeExit(PlutoJS.this.runtime.getV8RuntimePtr())) {
                return true;
            }
            PlutoJS.emitProcessExit(PlutoJS.this.runtime.getV8RuntimePtr());
            return false;
        }

        public final void scheduleNext() {
            // Element 0 of the returned array is the registered descriptor, kept for removeFd.
            // Element 1 is the delay in milliseconds before the next poll. A value of zero or less
            // schedules no timed poll here.
            int[] looperFd = PlutoJS.addLooperFd(PlutoJS.this.runtime.getV8RuntimePtr(), this.fdId, this.pollTask);
            this.fdId = looperFd[0];
            int delay = looperFd[1];
            if (delay > 0) {
                this.handler.removeCallbacks(this.pollTask);
                this.handler.postDelayed(this.pollTask, delay);
            }
        }

        public final void removeFd() {
            // Only a positive descriptor is removed; resetting to -1 makes repeated calls harmless
            // and lets the next scheduleNext register afresh.
            if (this.fdId > 0) {
                PlutoJS.removeLooperFd(PlutoJS.this.runtime.getV8RuntimePtr(), this.fdId);
                this.fdId = -1;
            }
        }

        public final void advance() {
            // A Running pump computes Running if pump reports more work, Finished if it does not,
            // or Failed holding whatever pump threw.
            if (Intrinsics.areEqual(this.state, ExecutionState.Running.INSTANCE)) {
                ExecutionState result = ExecutionState.Running.INSTANCE;
                try {
                    result = pump() ? ExecutionState.Running.INSTANCE : ExecutionState.Finished.INSTANCE;
                } catch (Throwable t) {
                    result = new ExecutionState.Failed(t);
                }
                // A change of state is handled once: Finished and Failed both unregister the
                // descriptor and report through onError, with null meaning a normal finish, and
                // return without scheduling. If pump still has work the state is unchanged and the
                // next poll is scheduled.
                if (!Intrinsics.areEqual(this.state, result)) {
                    this.state = result;
                    if (result instanceof ExecutionState.Finished) {
                        removeFd();
                        this.onError.invoke(null);
                        return;
                    } else {
                        if (result instanceof ExecutionState.Failed) {
                            Throwable cause = ((ExecutionState.Failed) result).cause;
                            removeFd();
                            this.onError.invoke(cause);
                            return;
                        }
                        if (result instanceof ExecutionState.Running) {
                            return;
                        }
                        return;
                    }
                }
                if (Intrinsics.areEqual(this.state, ExecutionState.Running.INSTANCE)) {
                    scheduleNext();
                }
            }
        }
    }

    @Override
    public final synchronized void release() {
        // Teardown order: invalidate the runtime, drop the callback holders, close the require
        // function and process object only if still open, unregister the looper descriptor, close
        // the global bridge, and close the runtime last.
        this.runtime.checkThread();
        this.runtime.setInvalid();
        Iterator<WeakReference<RuntimeRef<?>>> it = this.callbacks.iterator();
        while (it.hasNext()) {
            RuntimeRef<?> ref = it.next().get();
            if (ref != null) {
                ref.value = null;
            }
        }
        this.callbacks.clear();
        V8Value requireFunction = this.requireFunction;
        if (requireFunction != null && !requireFunction.isReleased()) {
            requireFunction.close();
        }
        V8Value process = this.process;
        if (process != null && !process.isReleased()) {
            process.close();
        }
        EventLoopPump eventLoopPump = this.eventLoopPump;
        if (eventLoopPump != null) {
            eventLoopPump.removeFd();
        }
        this.eventLoopPump = null;
        this.lormeRexGlobal.close();
        if (!this.runtime.isReleased()) {
            this.runtime.close();
        }
        // Clears the thread-local for this thread only, then marks the instance released so
        // postIfActive refuses further posts.
        currentInstance.set(null);
        this.released = true;
    }

    public static final class Companion {
        public final PlutoJS getCurrent() {
            return PlutoJS.currentInstance.get();
        }

        /**
         * Like getCurrent, but fails with IllegalStateException naming the thread instead of
         * returning null.
         */
        public final PlutoJS requireCurrent() {
            PlutoJS plutoJS = getCurrent();
            if (plutoJS != null) {
                return plutoJS;
            }
            throw new IllegalStateException("no plutojs instance attached to " + Thread.currentThread());
        }
    }
}
