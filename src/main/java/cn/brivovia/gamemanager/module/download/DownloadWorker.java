/*
 * Runs one download request on a worker thread as a loop: it stops if cancelled, checks whether
 * any range is left, follows 301/302 redirects, then handles the body or an error based on the
 * status code. State is shared through the request and its task, including the current URL, retry
 * count, response code and the flag saying resume must be answered with 206. Failures are retried
 * up to five times with growing delays. Disk-full and 4xx errors, or a retry budget used up, go to
 * the task's error handler. After the loop exits, the request's file descriptor is closed.
 */
package cn.brivovia.gamemanager.module.download;

import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.brivovia.gamemanager.lib.util.JsonUtils;
import cn.brivovia.gamemanager.module.logging.Logger;

class DownloadWorker implements Runnable {
    final DownloadRequest request;
    /**
     * Passed to verifyRange on every pass of the loop.
     */
    final boolean rangeRequested;
    /**
     * Lets a 206 response use range writing only while the request has not fallen back.
     */
    final boolean partialAllowed;

    DownloadWorker(DownloadRequest request, boolean rangeRequested, boolean partialAllowed) {
        this.request = request;
        this.rangeRequested = rangeRequested;
        this.partialAllowed = partialAllowed;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Checked at the top of every pass, so redirects and retries also stop once
                // cancelled.
                if (request.isCancelled()) {
                    break;
                }

                Logger.debug(">>>>DT download retry: " + request.retryCount + ", url: " + request.task.currentUrl.toString());

                if (!request.verifyRange(rangeRequested)) {
                    // nothing left to fetch: mark the task as fully downloaded
                    request.task.totalLength = request.task.rangeBuffer.get(1);
                    request.task.downloadedBytes = request.task.totalLength;
                    request.task.finish(true);
                    break;
                }
                request.responseCode = request.connection.getResponseCode();
                if (request.responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || request.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // The Location header becomes the new URL, and the loop runs again without
                    // using a retry.
                    request.task.currentUrl = new URL(request.connection.getHeaderField("Location"));
                    Logger.debug(">>>>DT redirecting to: " + request.task.currentUrl.toString());
                    continue;
                }

                Logger.debug(">>>>DT status: " + request.responseCode + ", expect_partial_content: " + request.expectPartialContent);
                if (request.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    Logger.debug(">>>>DT thread: " + Thread.currentThread().getName() + ", final url: " + request.task.currentUrl.toString());
                    handleResponse();
                    break;
                } else if (request.expectPartialContent) {
                    request.task.currentUrl = request.task.originalUrl;
                    throw new ResumeUnsupportedException();
                } else if (request.responseCode == HttpURLConnection.HTTP_OK && !request.isRangeHonored()) {
                    request.task.currentUrl = request.task.originalUrl; // revert to the original url
                    if (!scheduleRetry()) {
                        request.task.handleError(request, new ResponseMismatchException());
                        break;
                    }
                } else {
                    handleResponse();
                    break;
                }
            } catch (HttpErrorException httpError) {
                request.task.handleError(request, httpError);
                break;
            } catch (Throwable e) {
                Logger.exception(e);
                if (e instanceof IOException) {
                    String eMessage = e.getMessage();
                    if (eMessage != null) {
                        eMessage = eMessage.toLowerCase();
                        // A disk-full IOException is matched by its lowercased message and is not
                        // retried.
                        if (eMessage.contains("enospc")
                                || eMessage.contains("no space")) {
                            // no space
                            request.task.handleError(request, e);
                            break;
                        }
                    }
                }
                if (e instanceof ResumeUnsupportedException) {
                    // From now on, any non-206 reply throws ResumeUnsupportedException again.
                    request.expectPartialContent = true;
                }
                if (request.task.cancelled) {
                    break;
                }
                if (scheduleRetry()) {// process failure retry
                    continue;
                }
                // ResumeUnsupportedException is reported as is, and every other failure is wrapped
                // in DownloadException.
                if (e instanceof ResumeUnsupportedException) {
                    request.task.handleError(request, e); // pass the original exception
                } else {
                    DownloadException downloadException = new DownloadException(e);
                    request.task.handleError(request, downloadException); // wrap the original exception
                }
                break;
            }
        }
        Logger.debug(">>>> delete FD: " + (request.fileDescriptor != null) + ", " + Thread.currentThread().getName());
        // Reached by every break, whether the download finished, failed or was cancelled.
        JsonUtils.close(request.fileDescriptor);
    }

    /**
     * Reads the status again: 200 writes the whole body, 206 writes by range, and 4xx throws
     * HttpErrorException. Anything else, such as 5xx, throws IOException, which the loop retries.
     */
    private void handleResponse() throws IOException {
        request.responseCode = request.connection.getResponseCode();
        if (request.responseCode == HttpURLConnection.HTTP_OK) {
            request.writeFullBody();
        } else if (request.responseCode == HttpURLConnection.HTTP_PARTIAL) {
            request.requestRange(partialAllowed && !request.rangeFallback);
        } else if (request.responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR
                && request.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            Logger.debug("unexpected status code, URL: " + request.task.currentUrl.toString());
            throw new HttpErrorException(request.task); // for 4xx status codes
        } else {
            throw new IOException(request.responseCode + " " + request.connection.getResponseMessage());
        }
    }

    /**
     * @return false - to break while loop
     */
    private boolean scheduleRetry() {
        // The speed display is refreshed before each wait.
        if (request.task.speedUpdater != null)  {
            request.task.speedUpdater.update();
        }
        request.retryCount++;
        // Delay is count × 5000 ms, capped at 15000: calls 1 to 5 wait 5, 10, 15, 15 and 15
        // seconds. The sixth call returns false without sleeping.
        if (request.retryCount <= 5) {
            request.retryDelay = request.retryCount * 5000;
            request.retryDelay = Math.min(15000, request.retryDelay);
            // The listener hears from the second retry on, e.g. count 2 gives onStateChanged(1,
            // 10).
            if (request.retryCount > 1) {
                request.task.listener.onStateChanged(request.retryCount - 1, request.retryDelay / 1000);
            }
            SystemClock.sleep(request.retryDelay);
            // A cancel during the sleep ends the retries.
            if (!request.isCancelled()) {
                return true;
            }
        }
        return false;
    }

}
