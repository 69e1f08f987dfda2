/*
 * Serves one accepted connection. It takes a fresh temp file manager from the server's factory and
 * wraps the socket streams in an HttpRequest. It then calls process repeatedly until the socket is
 * closed or an exception ends the loop. The finally block always releases the streams and the
 * socket.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class ConnectionHandler implements Runnable {
	final AcceptLoop acceptor;
	final InputStream input;
	final Socket socket;
	ConnectionHandler(AcceptLoop acceptLoop, Socket finalAccept,
			InputStream inputStream) {
		acceptor = acceptLoop;
		socket = finalAccept;
		input = inputStream;
	}

	@Override
	public void run() {
		OutputStream outputStream = null;
		try {
			outputStream = socket.getOutputStream();
			final TempFileManager tempFileManager = acceptor.server.tempFileManagerFactory
					.create();
			HttpRequest session = new HttpRequest(acceptor.server, tempFileManager,
					input, outputStream);
			// The loop keeps calling process while the socket stays open, so one connection can be
			// handled by several process calls.
			while (!socket.isClosed()) {
				session.process();
			}
		} catch (Exception e) {
			// A socket closed by the server shutdown is expected and not reported
			if (!(e instanceof SocketException && "NanoHttpd Shutdown"
					.equals(e.getMessage()))) {
				e.printStackTrace();
			}
		} finally {
			// Streams are closed before the socket; each close is done quietly so one failure does
			// not skip the rest.
			HttpServer.closeQuietly(outputStream);
			HttpServer.closeQuietly(input);
			HttpServer.closeSocket(socket);
		}
	}
}
