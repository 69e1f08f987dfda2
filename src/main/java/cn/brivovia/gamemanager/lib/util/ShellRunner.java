/*
 * Runs commands through a shell program named at construction. runCommand calls startProcess,
 * which starts the shell and sends one exec line. It then reads standard output and error to their
 * end through readStream, waits for the exit code, and wraps all three with the ShellManager in a
 * CommandResult. writeCommands sends several lines to a fresh shell and returns without reading or
 * waiting.
 */
package cn.brivovia.gamemanager.lib.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellRunner {
	final ShellManager environment;
	private String shellCommand;

	public ShellRunner(ShellManager env, String shell) {
		this.environment = env;
		// The default is overwritten at once, so the shell argument is always what runs.
		this.shellCommand = "sh";
		shellCommand = shell;
	}

	/**
	 * 启动shell，并通过exec用给定命令替换它
	 */
	public Process startProcess(String command) {
		Process result;
		try {

			String cmd = command;
			result = Runtime.getRuntime().exec(shellCommand);
			DataOutputStream os = new DataOutputStream(result.getOutputStream());
			// Because exec replaces the shell, the returned Process's streams and exit code belong
			// to the command itself.
			os.writeBytes("exec " + cmd + "\n");
			os.flush();

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	private String readStream(InputStream inputStream) {
		DataInputStream dis = new DataInputStream(inputStream);
		StringBuffer sb = null;
		try {
			// Output is read up to its end; no output gives null, not an empty string.
			String line = dis.readLine();
			if (line != null) {
				sb = new StringBuffer(line);
				while ((line = dis.readLine()) != null) {
					sb.append("\n").append(line);
				}
			} else {
				sb = null;
			}
			dis.close();
		} catch (Exception e) {
		}
		return sb == null ? null : sb.toString();
	}

	public CommandResult runCommand(String command) {
		Process start = startProcess(command);
		Integer resultCode = null;
		String resultOut = null;
		String resultError = null;

		if (start != null) {
			try {
				// Output is read before waiting for exit, so a command with more output than the
				// pipe holds is not left blocked on its write.
				InputStream inputStream = start.getInputStream();
				resultOut = readStream(inputStream);
				inputStream = start.getErrorStream();
				resultError = readStream(inputStream);
				// resultCode stays null if the shell could not start or the wait was interrupted.
				resultCode = start.waitFor();
			} catch (InterruptedException e) {
			} catch (NullPointerException e) {
			}
		}
		return new CommandResult(environment, resultCode, resultOut, resultError);
	}

	/**
	 * 启动shell并逐行写入命令，不等待执行结果
	 */
	public void writeCommands(String[] commands) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(shellCommand);
			OutputStream out = process.getOutputStream();
			for (String command : commands) {
				out.write((command + " \n").getBytes());
			}
			out.flush();
			// Closing the stream gives the shell end of input, so it exits after the last line has
			// run.
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
