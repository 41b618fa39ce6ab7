package jsruntime;

import android.os.Handler;
import android.os.Looper;

import org.lormerex.autojspro.v8.j2v8.V8;

import java.util.concurrent.Executor;

import app.v8.internal.JavaObjectRegistry;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.ExecutorsKt;

/** A Node.js runtime for one script file, living on the thread that made it. */
public class Runtime extends V8 implements CoroutineScope {
    private final String mainFile;
    private final String[] args;
    private final Thread thread = Thread.currentThread();
    private volatile boolean invalid;
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    public final Executor executor = this::post;
    /** Java objects handed to this runtime's scripts. */
    public final JavaObjectRegistry javaObjectRegistry = new JavaObjectRegistry(this);
    /** Coroutines launched on the runtime run on its thread. */
    private final CoroutineContext coroutineContext = ExecutorsKt.from(executor);

    public Runtime(String mainFile, String[] args) {
        this.mainFile = mainFile;
        this.args = args;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public V8 getV8() {
        return this;
    }

    /** Starts Node.js: the callback gets process and require, then the main file runs. */
    public void startNodeJS(V8.NodeStarted callback) {
        startNode(mainFile, args, callback);
    }

    public void putGlobal(String name, Object value) {
        set(name, value);
    }

    /** Runs the task on the runtime's thread; false once the runtime is invalid or released. */
    public boolean post(Runnable task) {
        if (invalid || isReleased()) {
            return false;
        }
        postTask(task);
        return true;
    }

    /** Runs the block now on the runtime's thread, or posts it there from another. */
    public void runOrPost(Function0<Unit> block) {
        if (Thread.currentThread() == thread) {
            block.invoke();
        } else {
            post(block::invoke);
        }
    }

    /** From now on nothing more is posted to this runtime. */
    public void setInvalid() {
        invalid = true;
    }
}
