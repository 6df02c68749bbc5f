/*
 * Downloads one URL into a file on external storage using a shared background thread pool, and
 * reports progress, success or failure to the single registered DownloadListener. downLoad checks
 * connectivity on the calling thread, then queues a task that opens a connection with
 * buildURLConnection, retries answers other than 200, and streams the body through writeFile. A
 * listener must be added before downLoad is called, because each outcome is reported through it.
 * Its callbacks run on the pool thread, not on the caller's thread.
 */
package qsbk.app.doll.net.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.StorageUtils;
import qsbk.app.doll.AppController;
import qsbk.app.doll.R;

public class FileDownloader {
    private static ThreadPoolExecutor sDownloadPoolExecutor;

    static {
        // The pool is shared by all instances. It keeps 5 core threads and grows toward 10 only
        // once the 3-slot queue is full, and extra threads die after 500 ms idle. With 10 threads
        // busy and 3 tasks queued, a new download evicts the oldest queued task, which then never
        // runs or reports.
        sDownloadPoolExecutor = new ThreadPoolExecutor(5, 10, 500, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(3), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private DownloadListener mDownloadListener;
    /**
     * Counts extra connection attempts. The run loop decrements it and nothing restores it, so it
     * is shared by every downLoad call on the same instance.
     */
    private int mRetryCount = 2;
    private String mFileUrl;

    public FileDownloader(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public void addDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    public void removeListener() {
        mDownloadListener = null;
    }

    /**
     * Returns at once, and the outcome arrives later through the listener. dir and fileName are
     * handed to StorageUtils.createNewFile to make the target file.
     */
    public void downLoad(final String dir, final String fileName) {

        // With no network, the failure is reported synchronously on the caller's thread and no
        // task is queued.
        if(!NetworkUtils.getInstance().isNetworkAvailable()) {
            mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_not_connected));
            return;
        }

        sDownloadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = buildURLConnection(mFileUrl);

                    // retry with a fresh connection until the server answers 200 or retries run out
                    while (200 != httpURLConnection.getResponseCode()) {
                        if (mRetryCount > 0) {
                            httpURLConnection.disconnect();
                            httpURLConnection = buildURLConnection(mFileUrl);
                            mRetryCount--;
                        } else {
                            // After the first attempt plus mRetryCount retries (3 connections with
                            // the default of 2), a status other than 200 becomes an IOException,
                            // which the catch turns into onFailed.
                            throw new IOException("Unexpected response code " + httpURLConnection.getResponseCode());
                        }
                    }

                    // getContentLength gives -1 when the server sends no length, and that value is
                    // passed through unchanged as totalSize to onProgress.
                    int fileSize = httpURLConnection.getContentLength();
                    InputStream is = httpURLConnection.getInputStream();
                    // a read or write error throws to onFailed below; unmounted storage has
                    // already reported its own failure
                    boolean written = writeFile(dir, fileName, is, fileSize);
                    is.close();
                    if (written) {
                        mDownloadListener.onSuccess(mFileUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_download_fail));
                } finally {
                    if (null != httpURLConnection) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Only sets timeouts: 10 s to connect and 60 s per read. The request is actually sent when
     * getResponseCode is first called.
     */
    private HttpURLConnection buildURLConnection(String url) throws IOException{
        URL downloadURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) downloadURL.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        return connection;
    }

    /**
     * Copies the stream in 8 KB chunks, flushing each chunk and calling onProgress with the
     * running byte total. For example, a 20000-byte body reports 8192, 16384, then 20000. Read
     * errors propagate to downLoad, while a failure to close the output is only logged and true is
     * still returned.
     */
    private boolean writeFile(String dir, String fileName, InputStream is, int totalSize) throws IOException {

        // When storage is not mounted this reports failure and returns false, so downLoad does
        // not call onSuccess.
        if (StorageUtils.isSDCardMounted()) {
            FileOutputStream os = null;
            try {
                File file = StorageUtils.createNewFile(dir, fileName);
                int read = 0;
                int downloadSize = 0;
                byte[] buffer = new byte[8 * 1024];
                os = new FileOutputStream(file);
                while (-1 != (read = is.read(buffer))) {
                    os.write(buffer, 0, read);
                    os.flush();
                    downloadSize += read;
                    mDownloadListener.onProgress(mFileUrl, downloadSize, totalSize);
                }
                os.flush();
            } finally {
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return true;
        } else {
            mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_sdcard_not_mount));
            return false;
        }
    }

}
