// Stand-in for RootTools' Shell: a shell that runs each added command in order through
// shell.DeviceShell (this machine's sh), on one worker thread. i is the command list, p the
// position being run, l whether it is executing and m whether it is reading output.
package x2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import shell.DeviceShell;

public class b_2 {
    public static b_2 w;
    private static b_2 root;

    public final List<a_2> i = new CopyOnWriteArrayList<>();
    public volatile int p;
    public volatile boolean l;
    public volatile boolean m;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "device-shell");
        thread.setDaemon(true);
        return thread;
    });

    public b_2(String shell, int type, int timeout) throws w2.a_2 {
    }

    public static b_2 g(int timeout) throws w2.a_2 {
        if (root == null) {
            root = new b_2("su", 0, timeout);
        }
        return root;
    }

    public a_2 add(a_2 command) {
        i.add(command);
        worker.execute(() -> {
            l = true;
            m = true;
            command.f = true;
            DeviceShell.Result result = DeviceShell.exec(command.c());
            command.output = result.result;
            command.a = command.b = result.result.split("\n", -1).length;
            synchronized (command) {
                command.f = false;
                command.h = true;
                command.notifyAll();
            }
            p++;
            l = m = false;
        });
        return command;
    }
}
