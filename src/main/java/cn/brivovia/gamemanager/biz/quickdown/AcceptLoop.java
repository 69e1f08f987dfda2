/*
 * Accepts sockets in a loop and passes each one that has an input stream to the server's request
 * executor as a ConnectionHandler. A socket without an input stream is closed instead.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Accepts client connections until the server socket is closed.
 */
class AcceptLoop implements Runnable {
	final HttpServer server;

	AcceptLoop(HttpServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		// Closedness is checked after each accept. Closing the server socket makes accept throw;
		// that IOException is swallowed, so the loop then exits through the condition.
		do {
			try {
				final Socket finalAccept = server.serverSocket.accept();
				final InputStream inputStream = finalAccept.getInputStream();
				if (inputStream == null) {
					HttpServer.closeSocket(finalAccept);
				} else {
					server.requestExecutor.execute(new ConnectionHandler(this,finalAccept,inputStream));
				}
			} catch (IOException e) {

			}
		} while (!server.serverSocket.isClosed());
	}

}
