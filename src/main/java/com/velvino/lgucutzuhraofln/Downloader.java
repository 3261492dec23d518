package com.velvino.lgucutzuhraofln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a URL into a file on a thread of its own. A failure is reported with its code through
 * onError first; every download then ends with onDownloaded, whose Download has no file when it
 * failed. Both are called on the download thread.
 */
public class Downloader {

    public interface DownloadListener {
        void onDownloaded(Download download);

        void onError(String message, int errorCode);
    }

    /** The connection or the file failed. */
    public static final int ERROR_IO = -1;
    /** The address is not a URL. */
    public static final int ERROR_URL = -2;
    /** The server answered with an error status. */
    public static final int ERROR_HTTP = -3;

    private final String url;
    private final File target;
    private final DownloadListener listener;

    public Downloader(String url, File target, DownloadListener listener) {
        this.url = url;
        this.target = target;
        this.listener = listener;
    }

    public void start() {
        // The listener is called on this thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onDownloaded is called exactly once, after any onError. When fetch fails the
                // target may still hold part of the data.
                listener.onDownloaded(new Download(fetch() ? target : null));
            }
        }, "Downloader").start();
    }

    private boolean fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Any status outside 200..299 fails. For example, 304 / 100 is 3 and 404 / 100 is 4.
            if (code / 100 != 2) {
                listener.onError("HTTP " + code + " for " + url, ERROR_HTTP);
                return false;
            }
            // The target is opened, and so created or truncated, only after a 2xx status. An error
            // reply leaves an existing file as it was.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16384];
                // Ends at end of stream, when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (MalformedURLException e) {
            listener.onError("Not a URL: " + url, ERROR_URL);
        } catch (IOException e) {
            listener.onError("Unable to download " + url + ": " + e, ERROR_IO);
        } finally {
            // Runs on every path, including after the error callbacks.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
