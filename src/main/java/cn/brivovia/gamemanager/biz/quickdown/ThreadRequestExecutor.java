/*
 * Runs each request on its own new thread, named with a running count; the third call names its
 * thread "...(#3)".
 */
package cn.brivovia.gamemanager.biz.quickdown;

public class ThreadRequestExecutor implements RequestExecutor {
	private long requestCount;

	@Override
	public void execute(Runnable code_to_run) {
		++this.requestCount;
		Thread t = new Thread(code_to_run);
		// Daemon threads do not keep the JVM alive on exit.
		t.setDaemon(true);
		t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
		t.start();
	}
}
