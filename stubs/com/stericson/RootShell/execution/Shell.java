// Stand-in for RootTools' Shell: a shell that runs each added command in order through
// shell.DeviceShell (this machine's sh), on one worker thread. position counts the commands
// run.
package com.stericson.RootShell.execution;

import com.stericson.RootShell.exceptions.RootDeniedException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import shell.DeviceShell;

public class Shell {
    public static Shell shell;
    private static Shell root;

    public final List<Command> commands = new CopyOnWriteArrayList<>();
    public volatile int position;
    public volatile boolean isExecuting;
    public volatile boolean isReading;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "device-shell");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Ignores all three arguments and starts no process; RootTools' Shell launches the named shell
     * here and throws RootDeniedException when su is refused.
     */
    public Shell(String shell, int type, int timeout) throws RootDeniedException {
    }

    public static Shell startRootShell(int timeout) throws RootDeniedException {
        if (root == null) {
            root = new Shell("su", 0, timeout);
        }
        return root;
    }

    public Command add(Command command) {
        commands.add(command);
        worker.execute(() -> {
            isExecuting = true;
            isReading = true;
            command.executing = true;
            DeviceShell.Result result = DeviceShell.exec(command.getCommand());
            command.output = result.result;
            command.totalOutput = command.totalOutputProcessed = result.result.split("\n", -1).length;
            synchronized (command) {
                command.executing = false;
                command.finished = true;
                command.notifyAll();
            }
            position++;
            isExecuting = isReading = false;
        });
        return command;
    }
}
