/*
 * Groups helpers of several kinds: marker symbols for coroutine internals, logging calls that go
 * through print, a resume routine for continuations, parsing of annotation visibility, shell
 * acquisition, and a polling wait for shell commands. resumeCancellable chooses one of three
 * paths: dispatch, run in the current thread's unconfined event loop, or queue on that loop.
 * getShell reuses the static Shell.shell for non-root shells. waitForCommand polls a Command under
 * its monitor until it reports finished.
 */
package shell;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.ThreadLocalEventLoop;
import kotlinx.coroutines.UndispatchedCoroutine;

import org.mozilla.javascript.ObjArray;

import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;

import org.jf.util.ExceptionWithContext;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ShellUtils {
    public static volatile boolean debugEnabled = false;
    /**
     * Symbols are marker objects compared by identity; the name only shows up when debugging.
     */
    public static final Symbol REMOVED_TASK = new Symbol("REMOVED_TASK");
    public static final Symbol CLOSED_EMPTY = new Symbol("CLOSED_EMPTY");
    public static final Symbol UNDEFINED = new Symbol("UNDEFINED");
    public static final Symbol REUSABLE_CLAIMED = new Symbol("REUSABLE_CLAIMED");
    public static final Symbol UNLOCK_FAIL = new Symbol("UNLOCK_FAIL");
    public static final Symbol LOCKED = new Symbol("LOCKED");
    public static final Symbol UNLOCKED = new Symbol("UNLOCKED");

    public ShellUtils() {
        new ObjArray();
    }

    public static void log(String str) {
        print(str);
    }

    /**
     * The first argument is ignored; only str2 reaches print.
     */
    public static void logTagged(String str, String str2) {
        print(str2);
    }

    public static void print(String str) {
        if (str != null) {
            str.equals("");
        }
    }

    /**
     * Resumes continuation with obj. A DispatchedContinuation is resumed in resume mode 1, which
     * honours job cancellation when the resume runs in place. Any other continuation is resumed
     * directly.
     */
    public static final void resumeCancellable(Continuation continuation, Object obj, Function1 onCancellation) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            // The served coroutines keep no onCancellation in the state; it is called below.
            Object state = CompletionStateKt.toState(obj);
            // When the dispatcher needs a dispatch, the state and mode are stored on the
            // continuation so the dispatched run resumes with this value.
            if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
                dispatched._state = state;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
                return;
            }
            ThreadLocalEventLoop threadLocalLoop = ThreadLocalEventLoop.INSTANCE;
            EventLoop eventLoop = threadLocalLoop.getEventLoop$kotlinx_coroutines_core();
            // When no unconfined loop is active on this thread, the resume runs right here.
            // Otherwise it is queued on the running loop, so nested resumes do not grow the stack.
            if (!eventLoop.isUnconfinedLoopActive()) {
                // The use count is raised before running and lowered on every exit below,
                // including when the fatal handler rethrows.
                eventLoop.incrementUseCount(true);
                try {
                    Job job = dispatched.getContext().get(Job.Key);
                    boolean cancelled;
                    // A missing or active Job means no cancellation. A cancelled job gets
                    // onCancellation with its cause, and the continuation fails with that cause
                    // instead of receiving obj.
                    if (job == null || job.isActive()) {
                        cancelled = false;
                    } else {
                        CancellationException cause = job.getCancellationException();
                        if (onCancellation != null) {
                            onCancellation.invoke(cause);
                        }
                        dispatched.resumeWith(kotlin.ResultKt.createFailure(cause));
                        cancelled = true;
                    }
                    if (!cancelled) {
                        Continuation delegate = dispatched.continuation;
                        Object countOrElement = dispatched.countOrElement;
                        CoroutineContext context = delegate.getContext();
                        // The delegate's thread-context elements are set up for the resume and
                        // restored in finally. When an undispatched completion exists, its
                        // clearThreadContext result decides whether the restore happens here.
                        Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
                        UndispatchedCoroutine undispatched = oldValue != ThreadContextKt.NO_THREAD_ELEMENTS ? CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue) : null;
                        try {
                            dispatched.continuation.resumeWith(obj);
                        } finally {
                            if (undispatched == null || undispatched.clearThreadContext()) {
                                ThreadContextKt.restoreThreadContext(context, oldValue);
                            }
                        }
                    }
                    // Drains the unconfined tasks queued during the resume, running them on this
                    // thread until none remain.
                    do {
                    } while (eventLoop.processUnconfinedEvent());
                } catch (Throwable th) {
                    // Errors go to the fatal handler. If the handler rethrows, the use count is
                    // dropped before the error propagates.
                    try {
                        dispatched.handleFatalException$kotlinx_coroutines_core(th);
                    } catch (Throwable th2) {
                        eventLoop.decrementUseCount(true);
                        throw th2;
                    }
                }
                eventLoop.decrementUseCount(true);
                return;
            }
            dispatched._state = state;
            dispatched.resumeMode = 1;
            eventLoop.dispatchUnconfined(dispatched);
            return;
        }
        continuation.resumeWith(obj);
    }

    /**
     * Example: "Runtime" lowercases to "runtime" and returns 1. Any other word throws, with the
     * lowercased text in the message.
     */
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
        throw new ExceptionWithContext((Throwable) null, "Invalid annotation visibility: %s", lowerCase);
    }

    /**
     * A root request always starts a new root shell with startRootShell(0). Non-root requests
     * share one static shell, created on first use.
     */
    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root) {
            return Shell.startRootShell(0);
        }
        try {
            if (Shell.shell == null) {
                print("Starting Shell!");
                Shell.shell = new Shell("/system/bin/sh", 1, 0);
            } else {
                print("Using Existing Shell!");
            }
            return Shell.shell;
        } catch (RootDeniedException e) {
            throw new IOException();
        }
    }

    /**
     * Blocks until command.finished is true. It wakes after at most 2 seconds, or when notified,
     * to log the queue position and output progress.
     */
    public static void waitForCommand(Shell shell, Command command) {
        Throwable exc;
        while (!command.finished) {
            Objects.requireNonNull(shell);
            int indexOf = shell.commands.indexOf(command);
            StringBuilder position = new StringBuilder("Command is in position ");
            position.append(indexOf);
            position.append(" currently executing command at position ");
            position.append(shell.position);
            position.append(" and the number of commands is ");
            position.append(shell.commands.size());
            print(position.toString());
            StringBuilder processed = new StringBuilder("Processed ");
            processed.append(command.totalOutputProcessed);
            processed.append(" of ");
            processed.append(command.totalOutput);
            processed.append(" output from command.");
            print(processed.toString());
            // finished is checked again under the command's lock, so the thread does not wait on a
            // command that finished between the loop test and the wait.
            synchronized (command) {
                try {
                    if (!command.finished) {
                        command.wait(2000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt cancels the wait, and the flag stays set for the caller
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // After each wake-up, a command that is neither executing nor finished gets the
            // shell's state and a stack trace logged, and the loop keeps waiting.
            if (!(command.executing || command.finished)) {
                boolean executing = shell.isExecuting;
                if (!executing && !shell.isReading) {
                    StringBuilder notExecuting = new StringBuilder("Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: ");
                    notExecuting.append(command.getCommand());
                    print(notExecuting.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                } else if (!executing || shell.isReading) {
                    StringBuilder notReading = new StringBuilder("Waiting for a command to be executed in a shell that is not reading! \n\n Command: ");
                    notReading.append(command.getCommand());
                    print(notReading.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                } else {
                    StringBuilder executingNotReading = new StringBuilder("Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: ");
                    executingNotReading.append(command.getCommand());
                    print(executingNotReading.toString());
                    exc = new Exception();
                    exc.setStackTrace(Thread.currentThread().getStackTrace());
                }
                exc.printStackTrace();
            }
        }
    }
}
