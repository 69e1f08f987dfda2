package cn.brivovia.gamemanager.lib.util;

/**
 * Outcome of a shell command: exit code (null if the command could not run), standard output
 * and error output (null when empty).
 */
public class CommandResult {

    public final ShellManager environment;
    public final Integer exitCode;
    public final String stdout;
    public final String stderr;

    public CommandResult(ShellManager environment, Integer exitCode, String stdout, String stderr) {
        this.environment = environment;
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }

}
