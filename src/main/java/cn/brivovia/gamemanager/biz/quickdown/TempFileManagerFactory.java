package cn.brivovia.gamemanager.biz.quickdown;

/**
 * Gives each connection its own {@link TempFileManager}.
 */
public interface TempFileManagerFactory {

	TempFileManager create();
}
