// Stand-in for RootTools' Command: the lines a shell runs, and what ShellUtils.waitForCommand
// reads of its progress (whether it has finished or is executing, its output lines and the lines processed).
package com.stericson.RootShell.execution;

public class Command {
    public final String[] commands;
    public volatile boolean finished;
    public volatile boolean executing;
    public int totalOutput;
    public int totalOutputProcessed;
    public String output = "";

    public Command(String... commands) {
        this.commands = commands;
    }

    public String getCommand() {
        return String.join("\n", commands);
    }
}
