/*
 * Describes one run of a script task by its id, engine, source and config. AbstractScriptExecution
 * reads the source and config from its task. Its notify methods pass start, result and failure on
 * to the task's listener, and do nothing when the task has no listener.
 */
package com.pridavo.lormerex.execution;

import com.pridavo.lormerex.engine.ScriptEngine;
import com.pridavo.lormerex.script.ScriptSource;

import java.util.concurrent.atomic.AtomicInteger;

/** One run of a script task. */
public interface ScriptExecution {
    int getId();

    ScriptEngine<?> getEngine();

    ScriptSource getSource();

    ExecutionConfig getConfig();

    void start();

    abstract class AbstractScriptExecution implements ScriptExecution {
        /**
         * The counter is static and shared by every execution, so ids start at 1 and each new
         * execution in the process gets the next one, even across threads.
         */
        private static final AtomicInteger nextId = new AtomicInteger(1);
        private final int id = nextId.getAndIncrement();
        private final ScriptExecutionTask task;

        public AbstractScriptExecution(ScriptExecutionTask task) {
            this.task = task;
        }

        @Override
        public int getId() {
            return id;
        }

        public ScriptExecutionTask getTask() {
            return task;
        }

        @Override
        public ScriptSource getSource() {
            return task.getSource();
        }

        @Override
        public ExecutionConfig getConfig() {
            return task.getConfig();
        }

        protected void notifyStart() {
            if (task.getListener() != null) task.getListener().onStart(this);
        }

        protected void notifySuccess(Object result) {
            if (task.getListener() != null) task.getListener().onSuccess(this, result);
        }

        protected void notifyException(Throwable e) {
            if (task.getListener() != null) task.getListener().onException(this, e);
        }
    }
}
