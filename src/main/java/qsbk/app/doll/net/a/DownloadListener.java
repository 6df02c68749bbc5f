package qsbk.app.doll.net.a;

/**
 * Listener of a FileDownloader; called on the download thread.
 */
public interface DownloadListener {
    void onSuccess(String fileUrl);

    /**
     * Runs on the download thread, so updating views needs a post to the main thread.
     */
    void onProgress(String fileUrl, int downloadSize, int totalSize);

    void onFailed(String fileUrl, String errMessage);
}
