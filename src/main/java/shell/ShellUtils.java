package shell;

import androidx.activity.d_2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import m4.n0_2;
import m4.q1_2;
import m4.s1;
import m4.t_2;
import m4.w_2;
import m4.z0_2;

import org.mozilla.javascript.ObjArray;

import r4.p_2;
import r4.r_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ShellUtils {
    public static volatile boolean debugEnabled = false;
    public static final p_2 REMOVED_TASK = new p_2("REMOVED_TASK");
    public static final p_2 CLOSED_EMPTY = new p_2("CLOSED_EMPTY");
    public static final p_2 UNDEFINED = new p_2("UNDEFINED");
    public static final p_2 REUSABLE_CLAIMED = new p_2("REUSABLE_CLAIMED");
    public static final p_2 UNLOCK_FAIL = new p_2("UNLOCK_FAIL");
    public static final p_2 LOCKED = new p_2("LOCKED");
    public static final p_2 UNLOCKED = new p_2("UNLOCKED");
    public static final t4.a_2 lockedState = new t4.a_2(LOCKED);
    public static final t4.a_2 unlockedState = new t4.a_2(UNLOCKED);

    public ShellUtils() {
        new ObjArray();
    }

    public static void log(String str) {
        print(str);
    }

    public static void logTagged(String str, String str2) {
        print(str2);
    }

    public static void print(String str) {
        if (str != null) {
            str.equals("");
        }
    }

    public static final void resumeCancellable(Continuation continuation, Object obj, Function1 onCancellation) {
        if (continuation instanceof r4.d_2) {
            r4.d_2 dispatched = (r4.d_2) continuation;
            Object state = f.l_2.o0(obj, onCancellation);
            if (dispatched.h.isDispatchNeeded(dispatched.getContext())) {
                dispatched.j = state;
                dispatched.g = 1;
                dispatched.h.dispatch(dispatched.getContext(), dispatched);
                return;
            }
            q1_2 threadLocalLoop = q1_2.a;
            n0_2 eventLoop = q1_2.a();
            if (!eventLoop.s()) {
                eventLoop.k(true);
                try {
                    z0_2 job = dispatched.getContext().get(z0_2.b_2.e);
                    boolean cancelled;
                    if (job == null || job.a()) {
                        cancelled = false;
                    } else {
                        CancellationException cause = job.r();
                        if (state instanceof t_2) {
                            ((t_2) state).b.invoke(cause);
                        }
                        dispatched.resumeWith(kotlin.ResultKt.createFailure(cause));
                        cancelled = true;
                    }
                    if (!cancelled) {
                        Continuation delegate = dispatched.i;
                        Object countOrElement = dispatched.k;
                        CoroutineContext context = delegate.getContext();
                        Object oldValue = r_2.b(context, countOrElement);
                        s1 undispatched = oldValue != r_2.a_5 ? w_2.d(delegate, context, oldValue) : null;
                        try {
                            dispatched.i.resumeWith(obj);
                        } finally {
                            if (undispatched == null || undispatched.n0()) {
                                r_2.a(context, oldValue);
                            }
                        }
                    }
                    do {
                    } while (eventLoop.u());
                } catch (Throwable th) {
                    try {
                        dispatched.g(th, null);
                    } catch (Throwable th2) {
                        eventLoop.f(true);
                        throw th2;
                    }
                }
                eventLoop.f(true);
                return;
            }
            dispatched.j = state;
            dispatched.g = 1;
            eventLoop.h(dispatched);
            return;
        }
        continuation.resumeWith(obj);
    }

    public static int parseAnnotationVisibility(String str) {
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("build")) {
            return 0;
        }
        if (lowerCase.equals("runtime")) {
            return 1;
        }
        if (lowerCase.equals("system")) {
            return 2;
        }
        throw new w6.c_2(null, "Invalid annotation visibility: %s", lowerCase);
    }

    public static x2.b_2 getShell(boolean z) throws IOException, TimeoutException, w2.a_2 {
        x2.b_2 shell;
        if (z) {
            return x2.b_2.g(0);
        }
        try {
            if (x2.b_2.w == null) {
                print("Starting Shell!");
                x2.b_2.w = new x2.b_2("/system/bin/sh", 1, 0);
            } else {
                print("Using Existing Shell!");
            }
            shell = x2.b_2.w;
            return shell;
        } catch (w2.a_2 e) {
            throw new IOException();
        }
    }

    public static void waitForCommand(x2.b_2 shell, x2.a_2 command) {
        Throwable exc;
        while (!command.h) {
            Objects.requireNonNull(shell);
            int indexOf = shell.i.indexOf(command);
            StringBuilder position = d_2.d("Command is in position ");
            position.append(indexOf);
            position.append(" currently executing command at position ");
            position.append(shell.p);
            position.append(" and the number of commands is ");
            position.append(shell.i.size());
            print(position.toString());
            StringBuilder processed = d_2.d("Processed ");
            processed.append(command.b);
            processed.append(" of ");
            processed.append(command.a);
            processed.append(" output from command.");
            print(processed.toString());
            synchronized (command) {
                try {
                    if (!command.h) {
                        command.wait(2000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!(command.f || command.h)) {
                boolean z = shell.l;
                if (!z && !shell.m) {
                    StringBuilder notExecuting = d_2.d("Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: ");
                    notExecuting.append(command.c());
                    print(notExecuting.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                } else if (!z || shell.m) {
                    StringBuilder notReading = d_2.d("Waiting for a command to be executed in a shell that is not reading! \n\n Command: ");
                    notReading.append(command.c());
                    print(notReading.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                } else {
                    StringBuilder executingNotReading = d_2.d("Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: ");
                    executingNotReading.append(command.c());
                    print(executingNotReading.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                }
                exc.printStackTrace();
            }
        }
    }
}
