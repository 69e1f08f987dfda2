package cn.brivovia.gamemanager.biz.quickdown;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Small embedded HTTP server on a loopback port: each request is answered by {@link #serve}.
 */
public class HttpServer {

	private final int port;

	ServerSocket serverSocket;

	RequestExecutor requestExecutor;

	TempFileManagerFactory tempFileManagerFactory;

	private Thread listenThread;

	public HttpServer(int port) {
		this.port = port;
		this.requestExecutor = new ThreadRequestExecutor();
		this.tempFileManagerFactory = new TempFileManagerFactoryImpl(this);
	}

	/**
	 * Binds the port and starts accepting connections on a daemon thread.
	 */
	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		listenThread = new Thread(new AcceptLoop(this));
		listenThread.setDaemon(true);
		listenThread.setName("NanoHttpd Main Listener");
		listenThread.start();
	}

	/**
	 * Closes the server socket and waits for the accept loop to end.
	 */
	public void stop() {
		closeQuietly(serverSocket);
		try {
			if (listenThread != null) {
				listenThread.join();
			}
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Answers one request; subclasses override it, the default answer is 404.
	 */
	public HttpResponse2 serve(HttpRequest request) {
		return new HttpResponse2("404 Not Found", "text/plain", "Not Found");
	}

	static void closeSocket(Socket socket) {
		closeQuietly(socket);
	}

	static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}
}
