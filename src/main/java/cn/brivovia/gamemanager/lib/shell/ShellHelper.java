package cn.brivovia.gamemanager.lib.shell;

import cn.brivovia.gamemanager.lib.util.ShellManager;
import cn.brivovia.gamemanager.lib.util.ShellRunner;

/**
 * Starts commands through the plain shell, so redirections and pipes work.
 */
public class ShellHelper {

    public final CommandRunner commandRunner = new CommandRunner();

    public static class CommandRunner {
        private final ShellRunner shell = new ShellManager().sh;

        /** Starts the command without waiting; null if it could not be started. */
        public Process exec(String command) {
            return shell.startProcess(command);
        }
    }
}
