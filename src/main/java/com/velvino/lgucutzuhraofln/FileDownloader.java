/*
 * An IntentService that takes one download request at a time on its single worker thread. Each
 * request copies FROM_URI to TO_PATH. It reports each stage as a local broadcast named
 * BROADCAST_PREFIX plus DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR. Every broadcast
 * carries a copy of the request's extras, so receivers can tell requests apart by FROM_URI and
 * TO_PATH. A CANCEL intent is recorded in a shared set the moment onStartCommand sees it. A
 * running or queued download of that URI stops on its next check. The same intent later reaches
 * the worker in queue order and clears the mark.
 */
package com.velvino.lgucutzuhraofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP into TO_PATH, one request at a time, and tells how it goes through
 * local broadcasts that carry the request's extras. A CANCEL for a URI stops its download, or
 * the queued one, and is acted on as soon as it arrives.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.velvino.lgucutzuhraofln.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX = "com.velvino.lgucutzuhraofln.FileDownloader.broadcast.";
    private static final String EXTRA_PREFIX = "com.velvino.lgucutzuhraofln.extra.";
    private static final long PROGRESS_INTERVAL_MILLIS = 250;
    /**
     * Holds the URIs with a pending cancel. It is a concurrent set because onStartCommand adds to
     * it on the main thread while the worker reads and removes. Being static, it is shared by
     * every instance of the service.
     */
    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Marking the URI here, not in onHandleIntent, lets the cancel take effect before the
            // intents queued ahead of it are handled.
            cancelled.add(intent.getStringExtra(EXTRA_PREFIX + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        String fromUri = request.getStringExtra(EXTRA_PREFIX + "FROM_URI");
        if (ACTION_CANCEL.equals(request.getAction())) {
            // every download queued before this cancel has been handled by now
            cancelled.remove(fromUri);
            return;
        }
        File target = new File(request.getStringExtra(EXTRA_PREFIX + "TO_PATH"));
        // A download queued before its cancel is skipped before anything is opened or written, and
        // is reported as CANCELLED.
        if (cancelled.contains(fromUri)) {
            broadcast(request, "CANCELLED");
            return;
        }
        // OVERWRITE defaults to false, so an existing target ends in ERROR unless the request
        // allows replacing it.
        if (target.exists() && !request.getBooleanExtra(EXTRA_PREFIX + "OVERWRITE", false)) {
            broadcastError(request, "File exists: " + target);
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = request.getStringExtra(EXTRA_PREFIX + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the status class. For example, 200 and 206 give 2 and
            // pass, while 304 gives 3 and 404 gives 4 and fail with ERROR.
            if (code / 100 != 2) {
                broadcastError(request, "HTTP " + code + " for " + fromUri);
                return;
            }
            String type = connection.getContentType();
            List<String> unacceptable = request.getStringArrayListExtra(EXTRA_PREFIX + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && unacceptable != null) {
                // Parameters are cut off and the type is lower-cased before the lookup, so
                // "Text/HTML; charset=UTF-8" becomes "text/html". The list must hold lower-case
                // types to match.
                String mimeType = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptable.contains(mimeType)) {
                    broadcastError(request, "Unacceptable content type " + mimeType + " for " + fromUri);
                    return;
                }
            }
            // getContentLengthLong returns -1 when the server sends no length, and that -1 is
            // passed on unchanged as TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            broadcast(request, "DOWNLOADING");
            // TO_PATH is expected to name a folder as well as a file, because its parent is
            // created here before the file is opened.
            target.getParentFile().mkdirs();
            long done = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16384];
                // The loop ends at end of stream or once the URI is marked cancelled. The mark is
                // checked after each read, so the chunk just read is not written when a cancel has
                // arrived.
                for (int n; (n = in.read(buffer)) > 0 && !cancelled.contains(fromUri); ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk sends a PROGRESS broadcast. After
                    // that, at most one goes out per 250 ms, so the last bytes may go unreported
                    // before DOWNLOADED.
                    if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                        lastReport = now;
                        Intent progress = result(request, "PROGRESS");
                        progress.putExtra(EXTRA_PREFIX + "PROGRESS_BYTES", done);
                        progress.putExtra(EXTRA_PREFIX + "TOTAL_BYTES", total);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                    }
                }
            }
            // The mark is checked again because the loop ends the same way for end of stream and
            // for a cancel. A cancelled download deletes what it wrote before reporting CANCELLED.
            if (cancelled.contains(fromUri)) {
                target.delete();
                broadcast(request, "CANCELLED");
            } else {
                broadcast(request, "DOWNLOADED");
            }
        } catch (IOException e) {
            // Any connection, read or write failure also deletes the target. This includes a file
            // that was already there when OVERWRITE allowed replacing it.
            target.delete();
            broadcastError(request, "Unable to download " + fromUri + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds a broadcast named by the prefix plus the stage name, with the default category,
     * carrying all of the request's extras.
     */
    private static Intent result(Intent request, String name) {
        Intent result = new Intent(BROADCAST_PREFIX + name);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtras(request);
        return result;
    }

    private void broadcast(Intent request, String name) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(result(request, name));
    }

    private void broadcastError(Intent request, String message) {
        // ERROR carries the request's extras plus ERROR_MESSAGE with the reason.
        Intent error = result(request, "ERROR");
        error.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(error);
    }
}
