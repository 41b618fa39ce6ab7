// Stand-in for RootTools' Command: the lines a shell runs, and what ShellUtils.waitForCommand
// reads of its progress (h finished, f executing, a output lines, b lines processed).
package x2;

public class a_2 {
    public final String[] commands;
    public volatile boolean h;
    public volatile boolean f;
    public int a;
    public int b;
    public String output = "";

    public a_2(String... commands) {
        this.commands = commands;
    }

    public String c() {
        return String.join("\n", commands);
    }
}
