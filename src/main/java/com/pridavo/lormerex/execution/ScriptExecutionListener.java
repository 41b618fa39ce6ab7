/*
 * Told when a script execution starts, then of its result or of what it threw.
 */
package com.pridavo.lormerex.execution;

public interface ScriptExecutionListener {
    void onStart(ScriptExecution execution);

    void onSuccess(ScriptExecution execution, Object result);

    void onException(ScriptExecution execution, Throwable e);
}
