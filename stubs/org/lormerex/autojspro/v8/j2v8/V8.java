// Stand-in for the native JS engine (not served): the J2V8 runtime and the Node.js-style host that
// the app's native library starts (console, timers, process, CommonJS require) and its event loop,
// all handed on to Rhino, so that a script's JavaScript really runs. A runtime lives on the thread
// that made it; other threads post tasks to it.
package org.lormerex.autojspro.v8.j2v8;

import android.os.Handler;
import android.os.Looper;

import org.lormerex.autojspro.v8.util.NativeLogger;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaMethod;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class V8 extends V8Object {
    /** A message of the engine: console output or an uncaught error (level 8). */
    public static final class Message {
        public final int level;
        public final String source;
        public final String msg;
        public final String details;
        public final int line;
        public final int column;

        public Message(int level, String source, String msg, String details, int line, int column) {
            this.level = level;
            this.source = source;
            this.msg = msg;
            this.details = details;
            this.line = line;
            this.column = column;
        }
    }

    /** Hears the engine's messages. */
    public interface MessageCallback {
        void onMessage(Message message);
    }

    /** Hears what a posted task threw. */
    public interface PostMessageExceptionCallback {
        void onException(Throwable e);
    }

    public static final int LEVEL_LOG = 2;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_ERROR = 8;
    public static final int LEVEL_WARNING = 16;

    private static final V8Object undefined = new V8Object.UndefinedObject();
    private static final AtomicLong nextPtr = new AtomicLong(1);
    private static final Map<Long, V8> runtimes = new ConcurrentHashMap<>();
    private static final ContextFactory factory = new ContextFactory() {
        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            V8 v8 = (V8) cx.getThreadLocal(V8.class);
            if (v8 != null && v8.terminated) {
                throw new Error("execution terminated");
            }
        }
    };

    /**
     * Handles count up from 1; J2V8's getV8RuntimePtr gives the native runtime's address.
     */
    private final long ptr = nextPtr.getAndIncrement();
    private final Thread thread = Thread.currentThread();
    private final Handler handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
    private final Context cx;
    private final ScriptableObject scope;
    private final PriorityQueue<long[]> timers = new PriorityQueue<>((a, b) -> a[1] != b[1] ? Long.compare(a[1], b[1]) : Long.compare(a[0], b[0]));
    private final Map<Long, Object[]> timerCallbacks = new HashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, Scriptable> modules = new HashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger pendingWork = new java.util.concurrent.atomic.AtomicInteger();
    private long nextTimerId = 1;
    private MessageCallback messageCallback;
    private PostMessageExceptionCallback exceptionCallback;
    private volatile Runnable wakeup;
    private volatile boolean terminated;
    private boolean runtimeReleased;
    private NativeObject process;
    private String cwd = new File("").getAbsolutePath();

    public V8() {
        super(null, null);
        cx = factory.enterContext();
        cx.setOptimizationLevel(-1);
        // Termination is only noticed at these checks, every 10000 interpreted instructions and
        // never inside a Java call, so a script can run on briefly after terminateExecution; J2V8
        // has V8 itself terminate the running script.
        cx.setInstructionObserverThreshold(10000);
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.putThreadLocal(V8.class, this);
        // A handle handed back from Java to JS is the JS value it holds.
        cx.setWrapFactory(new org.mozilla.javascript.WrapFactory() {
            @Override
            public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
                return obj instanceof V8Value ? ((V8Value) obj).getValue() : super.wrap(cx, scope, obj, staticType);
            }

            @Override
            public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
                if (javaObject instanceof List || javaObject instanceof Map) {
                    return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
                }
                return new JavaObject(scope, javaObject, staticType);
            }
        });
        scope = cx.initStandardObjects();
        v8 = this;
        value = scope;
        runtimes.put(ptr, this);
        installConsoleAndTimers();
    }

    // region the J2V8 API

    public long getV8RuntimePtr() {
        return ptr;
    }

    public void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new Error("Invalid V8 thread access: the runtime lives on " + thread + ", not " + Thread.currentThread());
        }
    }

    public boolean isReleased() {
        return runtimeReleased;
    }

    public void setOnMessageCallback(MessageCallback callback) {
        messageCallback = callback;
    }

    public void setOnPostMessageExceptionCallback(PostMessageExceptionCallback callback) {
        exceptionCallback = callback;
    }

    public void set(String name, Object value) {
        ScriptableObject.putProperty(scope, name, toJs(value));
    }

    public void executeVoidScript(String source) {
        executeObjectScript(source);
    }

    public Object executeObjectScript(String source) {
        checkThread();
        try {
            // Returns any converted value, such as null for undefined or an Integer; J2V8's
            // one-argument executeObjectScript returns a V8Object and throws when the result is
            // not an object.
            return toJava(cx.evaluateString(scope, source, "<eval>", 1, null));
        } catch (RhinoException e) {
            throw toScriptException(e);
        }
    }

    /** Evaluates source as the file name from the given line; its value is an object. */
    public V8Object executeObjectScript(String source, String name, int line) {
        checkThread();
        try {
            // A primitive result fails this cast with ClassCastException and undefined gives null,
            // where J2V8 throws V8ResultUndefined for both.
            return (V8Object) toJava(cx.evaluateString(scope, source, name, line, null));
        } catch (RhinoException e) {
            throw toScriptException(e);
        }
    }

    public static V8Object getUndefined() {
        return undefined;
    }

    /** Stops the running script at its next instruction; nothing runs on this runtime afterwards. */
    public void terminateExecution() {
        terminated = true;
        tasks.clear();
        wake();
    }

    /** Runs the task on this runtime's thread; what it throws goes to the exception callback. */
    public void postTask(Runnable task) {
        tasks.add(task);
        wake();
    }

    /** Work outside the runtime (such as a native promise) keeps the loop alive until it is done. */
    public void addPendingWork() {
        pendingWork.incrementAndGet();
    }

    public void removePendingWork() {
        pendingWork.decrementAndGet();
        wake();
    }

    @Override
    public void release() {
        // Releases without checking for live handles; J2V8's release throws IllegalStateException
        // when objects made on the runtime are still unreleased.
        if (runtimeReleased) {
            return;
        }
        runtimeReleased = true;
        runtimes.remove(ptr);
        timers.clear();
        tasks.clear();
        if (Context.getCurrentContext() == cx) {
            Context.exit();
        }
    }

    // endregion

    // region the Node.js-style host and its loop (the native library's part)

    public interface NodeStarted {
        void onStarted(V8Object process, V8Function require);
    }

    /** Makes process and require, hands them to started, then runs the main file as a module. */
    protected void startNode(String mainFile, String[] args, NodeStarted started) {
        checkThread();
        // Node's process has many more members, such as exit and nextTick; this one gets only env,
        // platform, argv, cwd, chdir and on, plus a listeners table that Node does not expose.
        process = (NativeObject) cx.newObject(scope);
        NativeObject env = (NativeObject) cx.newObject(scope);
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            env.put(e.getKey(), env, e.getValue());
        }
        process.put("env", process, env);
        process.put("platform", process, "android");
        List<Object> argv = new ArrayList<>();
        argv.add("node");
        for (String arg : args) argv.add(arg);
        // Node puts the main file at argv[1], before the arguments; here it comes last, after
        // them.
        argv.add(mainFile);
        process.put("argv", process, cx.newArray(scope, argv.toArray()));
        process.put("listeners", process, cx.newObject(scope));
        defineFunction(process, "cwd", a -> cwd);
        defineFunction(process, "chdir", a -> {
            File dir = resolve(Context.toString(a[0]), cwd);
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException("ENOENT: no such directory, chdir '" + a[0] + "'");
            }
            // Only this field changes, not the JVM's working directory, so Java file calls with
            // relative paths do not follow it as Node's fs does after process.chdir.
            cwd = dir.getPath();
            return Undefined.instance;
        });
        defineFunction(process, "on", a -> {
            Scriptable listeners = (Scriptable) process.get("listeners", process);
            String event = Context.toString(a[0]);
            Object list = ScriptableObject.getProperty(listeners, event);
            if (!(list instanceof Scriptable)) {
                list = cx.newArray(scope, 0);
                listeners.put(event, listeners, list);
            }
            Scriptable array = (Scriptable) list;
            array.put(((Number) ScriptableObject.getProperty(array, "length")).intValue(), array, a[1]);
            return process;
        });
        scope.put("process", scope, process);
        Function require = requireFunction(null);
        scope.put("require", scope, require);
        started.onStarted(new V8Object(this, process), new V8Function(this, require));
        runGuarded(() -> require.call(cx, scope, scope, new Object[]{new File(mainFile).getAbsolutePath()}));
    }

    public static boolean runEventLoopNoWait(long ptr) {
        V8 v8 = runtimes.get(ptr);
        if (v8 == null) return false;
        // Tasks posted from other threads are the loop's own work too, as libuv's async handles.
        drainTasks(ptr);
        v8.runDueTimers();
        return (!v8.timers.isEmpty() || v8.pendingWork.get() > 0) && !v8.terminated;
    }

    public static boolean drainTasks(long ptr) {
        V8 v8 = runtimes.get(ptr);
        if (v8 == null) return false;
        boolean ran = false;
        Runnable task;
        while (!v8.terminated && (task = v8.tasks.poll()) != null) {
            ran = true;
            try {
                task.run();
            } catch (Throwable e) {
                if (v8.exceptionCallback != null) v8.exceptionCallback.onException(e); else throw e;
            }
            v8.cx.processMicrotasks();
        }
        return ran;
    }

    public static boolean emitProcessBeforeExit(long ptr) {
        V8 v8 = runtimes.get(ptr);
        if (v8 == null || v8.terminated) return false;
        v8.emitProcessEvent("beforeExit");
        return !v8.timers.isEmpty() || !v8.tasks.isEmpty();
    }

    public static void emitProcessExit(long ptr) {
        V8 v8 = runtimes.get(ptr);
        if (v8 != null && !v8.terminated) v8.emitProcessEvent("exit");
    }

    /** Runs the loop on the calling thread until it has no work. */
    public static boolean spinEventLoop(long ptr) {
        V8 v8 = runtimes.get(ptr);
        while (v8 != null && (runEventLoopNoWait(ptr) || emitProcessBeforeExit(ptr))) {
            long[] next = v8.timers.peek();
            if (next != null && v8.tasks.isEmpty()) {
                try {
                    Thread.sleep(Math.max(0, next[1] - android.os.SystemClock.uptimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        emitProcessExit(ptr);
        return false;
    }

    /** Registers wakeup to run on the runtime's looper when a task arrives; returns {fd (the runtime's, for fd -1), ms to the next timer, 0 if none}. */
    public static int[] addLooperFd(long ptr, int fd, Runnable wakeup) {
        V8 v8 = runtimes.get(ptr);
        if (v8 == null) return new int[]{fd, 0};
        if (fd <= 0) fd = (int) ptr;
        v8.wakeup = wakeup;
        long[] next = v8.timers.peek();
        int delay = !v8.tasks.isEmpty() ? 1 : next == null ? 0 : (int) Math.max(1, next[1] - android.os.SystemClock.uptimeMillis());
        return new int[]{fd, delay};
    }

    public static void removeLooperFd(long ptr, int fd) {
        V8 v8 = runtimes.get(ptr);
        if (v8 != null) v8.wakeup = null;
    }

    // endregion

    // region conversions

    public Object toJs(Object value) {
        if (value instanceof V8Value) return ((V8Value) value).getValue();
        return Context.javaToJS(value, scope);
    }

    public Object toJava(Object value) {
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        if (value instanceof Scriptable) return wrap((Scriptable) value);
        if (value == Undefined.instance) return null;
        // As J2V8, a whole number in int's range is an Integer.
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == (int) d && !(d == 0 && 1 / d < 0)) return (int) d;
        }
        return value;
    }

    /** A property's value as J2V8 gives it: a missing or undefined one is the undefined object. */
    Object toJavaProperty(Object value) {
        return value == Scriptable.NOT_FOUND || value == Undefined.instance ? undefined : toJava(value);
    }

    Scriptable newObject() {
        return cx.newObject(scope);
    }

    Scriptable newArray(Object[] elements) {
        return cx.newArray(scope, elements);
    }

    interface Callback {
        Object call(V8Object receiver, V8Array args);
    }

    /** A JS function that hands its this and arguments to the callback; what the callback throws is a JS error. */
    void define(Scriptable target, String name, Callback callback) {
        target.put(name, target, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                try {
                    return toJs(callback.call(thisObj == null ? null : wrap(thisObj), new V8Array(V8.this, newArray(args))));
                } catch (RhinoException e) {
                    throw e;
                } catch (Exception e) {
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    throw org.mozilla.javascript.ScriptRuntime.constructError("Error", cause.toString());
                }
            }
        });
    }

    /** Per class, by method name, the parameter types of its public methods that have an Object[] or List parameter. */
    private static final ClassValue<Map<String, List<Class<?>[]>>> objectParameters = new ClassValue<>() {
        @Override
        protected Map<String, List<Class<?>[]>> computeValue(Class<?> type) {
            Map<String, List<Class<?>[]>> byName = new HashMap<>();
            for (java.lang.reflect.Method m : type.getMethods()) {
                for (Class<?> parameter : m.getParameterTypes()) {
                    if (takesObjects(parameter)) {
                        byName.computeIfAbsent(m.getName(), name -> new ArrayList<>()).add(m.getParameterTypes());
                        break;
                    }
                }
            }
            return byName;
        }
    };

    private static boolean takesObjects(Class<?> parameter) {
        return parameter == Object[].class || parameter == List.class;
    }

    /** Whether one of the signatures of that arity takes an Object[] or List at index. */
    private static boolean takesObjectsAt(List<Class<?>[]> signatures, int arity, int index) {
        for (Class<?>[] types : signatures) {
            if (types.length == arity && takesObjects(types[index])) return true;
        }
        return false;
    }

    /** A Java object whose methods, as J2V8's, take a JS array for an Object[] or List parameter with its whole numbers as Integer. */
    private final class JavaObject extends NativeJavaObject {
        JavaObject(Scriptable scope, Object javaObject, Class<?> staticType) {
            super(scope, javaObject, staticType);
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object member = super.get(name, start);
            List<Class<?>[]> signatures = objectParameters.get(javaObject.getClass()).get(name);
            if (!(member instanceof NativeJavaMethod) || signatures == null) return member;
            BaseFunction method = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Object[] converted = args.clone();
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] instanceof NativeArray && takesObjectsAt(signatures, args.length, i)) {
                            converted[i] = wholeNumbersAsInteger((NativeArray) args[i]);
                        }
                    }
                    return ((Function) member).call(cx, scope, thisObj, converted);
                }
            };
            org.mozilla.javascript.ScriptRuntime.setFunctionProtoAndParent(method, scope);
            return method;
        }
    }

    /** A copy of the array whose whole numbers are Java Integers, which Rhino hands to Java as they are. */
    private Scriptable wholeNumbersAsInteger(NativeArray array) {
        Object[] elements = cx.getElements(array);
        for (int i = 0; i < elements.length; i++) {
            Object element = toJava(elements[i]);
            if (elements[i] instanceof Number && element instanceof Integer) {
                elements[i] = new NativeJavaObject(scope, element, Integer.class);
            }
        }
        return newArray(elements);
    }

    V8Object wrap(Scriptable object) {
        if (object instanceof Function) return new V8Function(this, (Function) object);
        if (object instanceof NativeArray) return new V8Array(this, object);
        return new V8Object(this, object);
    }

    Object call(Function function, V8Object receiver, Object[] args) {
        checkThread();
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) jsArgs[i] = toJs(args[i]);
        try {
            Object result = function.call(cx, scope, receiver == null ? scope : receiver.getScriptable(), jsArgs);
            cx.processMicrotasks();
            return toJava(result);
        } catch (RhinoException e) {
            throw toScriptException(e);
        }
    }

    // endregion

    private interface Body {
        Object call(Object[] args);
    }

    private void defineFunction(Scriptable target, String name, Body body) {
        target.put(name, target, new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return body.call(args);
            }
        });
    }

    private void installConsoleAndTimers() {
        NativeObject console = (NativeObject) cx.newObject(scope);
        defineFunction(console, "log", a -> consoleMessage(LEVEL_LOG, a));
        defineFunction(console, "debug", a -> consoleMessage(LEVEL_LOG, a));
        defineFunction(console, "info", a -> consoleMessage(LEVEL_INFO, a));
        defineFunction(console, "warn", a -> consoleMessage(LEVEL_WARNING, a));
        defineFunction(console, "error", a -> {
            NativeLogger.error(format(a));
            return Undefined.instance;
        });
        scope.put("console", scope, console);
        defineFunction(scope, "setTimeout", a -> addTimer(a, false));
        defineFunction(scope, "setInterval", a -> addTimer(a, true));
        // setImmediate is a 0 ms timer here, run among the due timers; Node runs immediates in
        // their own phase after I/O.
        defineFunction(scope, "setImmediate", a -> addTimer(new Object[]{a.length > 0 ? a[0] : null, 0}, false));
        Body clear = a -> {
            if (a.length > 0) timerCallbacks.remove((long) Context.toNumber(a[0]));
            return Undefined.instance;
        };
        defineFunction(scope, "clearTimeout", clear);
        defineFunction(scope, "clearInterval", clear);
        // Hands a JS object to Java as the engine's handle on it (a V8Object or V8Function).
        defineFunction(scope, "__v8handle", a -> new org.mozilla.javascript.NativeJavaObject(scope, wrap((Scriptable) a[0]), V8Object.class));
    }

    private String format(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) sb.append(' ');
            // Each argument goes through Rhino's toString, so an object prints as [object Object];
            // Node's console formats with util.format, filling %s-style placeholders and
            // inspecting objects.
            sb.append(Context.toString(arg));
        }
        return sb.toString();
    }

    private Object consoleMessage(int level, Object[] args) {
        RhinoException position = org.mozilla.javascript.ScriptRuntime.constructError("Error", "");
        message(new Message(level, position.sourceName(), format(args), "", position.lineNumber(), 0));
        return Undefined.instance;
    }

    private void message(Message message) {
        if (messageCallback != null) messageCallback.onMessage(message);
    }

    private Object addTimer(Object[] args, boolean repeat) {
        long id = nextTimerId++;
        // Node turns a delay below 1 ms into 1 ms; here 0 stays 0, and a negative or non-numeric
        // delay also becomes 0.
        long delay = args.length > 1 ? Math.max(0, (long) Context.toNumber(args[1])) : 0;
        Object[] extra = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new Object[0];
        timerCallbacks.put(id, new Object[]{args[0], extra, repeat ? delay : -1L});
        timers.add(new long[]{id, android.os.SystemClock.uptimeMillis() + delay});
        // The id is a JS number; Node's setTimeout and setInterval return a Timeout object.
        return (double) id;
    }

    private void runDueTimers() {
        long now = android.os.SystemClock.uptimeMillis();
        while (!terminated && !timers.isEmpty() && timers.peek()[1] <= now) {
            long[] timer = timers.poll();
            Object[] callback = timerCallbacks.get(timer[0]);
            if (callback == null) continue;
            long interval = (Long) callback[2];
            if (interval >= 0) {
                timers.add(new long[]{timer[0], now + interval});
            } else {
                timerCallbacks.remove(timer[0]);
            }
            if (callback[0] instanceof Function) {
                runGuarded(() -> ((Function) callback[0]).call(cx, scope, scope, (Object[]) callback[1]));
            }
        }
        timers.removeIf(t -> !timerCallbacks.containsKey(t[0]));
    }

    private void emitProcessEvent(String event) {
        Scriptable listeners = (Scriptable) process.get("listeners", process);
        Object list = ScriptableObject.getProperty(listeners, event);
        if (list instanceof Scriptable) {
            for (Object listener : cx.getElements((Scriptable) list)) {
                runGuarded(() -> ((Function) listener).call(cx, scope, process, new Object[]{0}));
            }
        }
    }

    /**
     * Runs JS code as the loop does: an uncaught error is written with its stack to the native logger's error, as
     * Node.js's stderr, reported as a level 8 message, and ends the loop.
     */
    private void runGuarded(java.util.function.Supplier<Object> body) {
        try {
            body.get();
            cx.processMicrotasks();
        } catch (RhinoException e) {
            if (terminated) return;
            Message uncaught = new Message(LEVEL_ERROR, e.sourceName(), "Uncaught " + e.details(), e.getScriptStackTrace(), e.lineNumber(), e.columnNumber());
            NativeLogger.error(uncaught.msg + "\n" + uncaught.details);
            message(uncaught);
            // Node exits with code 1 on an uncaught error; here only the timers are dropped, so
            // posted tasks and pending work still keep the loop going, and exit listeners later
            // get 0.
            timers.clear();
            timerCallbacks.clear();
        } catch (Error e) {
            if (!terminated) throw e;
        }
    }

    private V8ScriptException toScriptException(RhinoException e) {
        return new V8ScriptException(e.details(), e.getScriptStackTrace(), e);
    }

    private void wake() {
        Runnable wakeup = this.wakeup;
        if (handler != null && wakeup != null) handler.post(wakeup);
    }

    private static File resolve(String path, String base) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(base, path);
    }

    /** CommonJS require for files, relative to the requiring module's folder, then NODE_PATH. */
    private Function requireFunction(File fromDir) {
        return new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
                String id = Context.toString(args[0]);
                File file = findModule(id, fromDir != null ? fromDir.getPath() : cwd);
                if (file == null) {
                    throw ScriptRuntimeError("Cannot find module '" + id + "'");
                }
                String key = file.getAbsolutePath();
                Scriptable module = modules.get(key);
                if (module == null) {
                    module = cx.newObject(scope);
                    Scriptable exports = cx.newObject(scope);
                    module.put("exports", module, exports);
                    // The module is cached before its code runs and stays cached if it throws;
                    // Node removes a module from its cache when loading it throws.
                    modules.put(key, module);
                    String source;
                    try {
                        source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    } catch (java.io.IOException e) {
                        throw ScriptRuntimeError(e.toString());
                    }
                    Function wrapper = cx.compileFunction(scope,
                            "function (exports, require, module, __filename, __dirname) {" + source + "\n}", key, 1, null);
                    wrapper.call(cx, scope, exports, new Object[]{exports, requireFunction(file.getParentFile()), module, key, file.getParent()});
                }
                return module.get("exports", module);
            }
        };
    }

    private RuntimeException ScriptRuntimeError(String message) {
        return org.mozilla.javascript.ScriptRuntime.constructError("Error", message);
    }

    /**
     * Node also walks up through node_modules folders and reads .json files and package.json main;
     * this lookup tries only the base folder and NODE_PATH, each as the exact path, with .js, or
     * as index.js.
     */
    private File findModule(String id, String base) {
        List<String> dirs = new ArrayList<>();
        dirs.add(base);
        if (!id.startsWith(".") && !new File(id).isAbsolute()) {
            Object env = process.get("env", process);
            Object nodePath = env instanceof Scriptable ? ScriptableObject.getProperty((Scriptable) env, "NODE_PATH") : null;
            if (nodePath instanceof CharSequence) {
                for (String dir : nodePath.toString().split(":")) dirs.add(dir);
            }
        }
        for (String dir : dirs) {
            File file = resolve(id, dir);
            for (File candidate : new File[]{file, new File(file.getPath() + ".js"), new File(file, "index.js")}) {
                if (candidate.isFile()) return candidate;
            }
        }
        return null;
    }
}
