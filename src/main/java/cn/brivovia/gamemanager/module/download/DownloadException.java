/*
 * Unchecked exception that wraps the failure ending a download.
 */
package cn.brivovia.gamemanager.module.download;

public class DownloadException extends RuntimeException {
    public DownloadException(Throwable throwable) {
        super(throwable);
    }
}
