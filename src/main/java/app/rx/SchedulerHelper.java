/*
 * RxJava helpers that get a scheduler from a Callable and send an error to the current thread's
 * uncaught-exception handler.
 */
package app.rx;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.Scheduler;

public final class SchedulerHelper {
    public static Scheduler requireScheduler(Callable<Scheduler> callable) {
        try {
            // A throwing callable and a null result both reach the catch, where the failure is
            // rethrown through wrapOrThrow.
            Scheduler call = callable.call();
            Objects.requireNonNull(call, "Scheduler Callable result can't be null");
            return call;
        } catch (Throwable th) {
            throw ExceptionHelper.wrapOrThrow(th);
        }
    }

    public static void reportUncaught(Throwable th) {
        // A null error becomes a NullPointerException, and any error outside the listed types is
        // wrapped. For example, an IOException reaches the handler inside an
        // UndeliverableException, while an IllegalStateException arrives unchanged.
        if (th == null) {
            th = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else if (!(th instanceof OnErrorNotImplementedException || th instanceof MissingBackpressureException
                || th instanceof IllegalStateException || th instanceof NullPointerException
                || th instanceof IllegalArgumentException || th instanceof CompositeException)) {
            // errors that are not programming bugs get wrapped before being reported
            th = new UndeliverableException(th);
        }
        th.printStackTrace();
        Thread currentThread = Thread.currentThread();
        // If the thread has no handler of its own, getUncaughtExceptionHandler returns its thread
        // group, so a handler is always there to call.
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th);
    }
}
