/*
 * Each create call returns a new TempFileManagerImpl, so every connection handler gets its own
 * list of temp files.
 */
package cn.brivovia.gamemanager.biz.quickdown;

class TempFileManagerFactoryImpl implements TempFileManagerFactory {

	final HttpServer server;

	TempFileManagerFactoryImpl(HttpServer httpServer) {
		this.server = httpServer;
	}

	@Override
	public TempFileManager create() {
		return new TempFileManagerImpl();
	}
}
