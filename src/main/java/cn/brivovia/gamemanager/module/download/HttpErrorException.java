/*
 * Unchecked exception for a 4xx response, carrying the affected download task.
 */
package cn.brivovia.gamemanager.module.download;

class HttpErrorException extends RuntimeException {
    final DownloadTask task;

    HttpErrorException(DownloadTask task) {
        this.task = task;
    }
}
