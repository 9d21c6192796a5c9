/*
 * Keeps an in-memory map from media URI to the latest Download. The map is filled from the
 * download index on construction and then kept current by a DownloadManager listener, which tells
 * every registered Listener after each change or removal. toggleDownload reads the map to choose
 * between two requests to DemoDownloadService: remove the download, or prepare a DownloadHelper
 * and add one. The service does the work, and the map changes only when the manager reports back.
 * Keys are URIs, so media items with the same URI share one entry.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks the media that has been downloaded, and starts and removes downloads. */
public class DownloadTracker {

    /** Listens for changes in the tracked downloads. */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final DataSource.Factory httpDataSourceFactory;
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyListeners is iterating.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Holds at most one Download per request URI; a later report for the same URI replaces the
     * earlier one.
     */
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(Context context, DataSource.Factory httpDataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
        // Attached before the stored downloads are read. Both this listener and the index load put
        // entries by URI, so a report for a URI that was already loaded simply overwrites it.
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
                downloads.put(download.request.uri, download);
                notifyListeners();
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                downloads.remove(download.request.uri);
                notifyListeners();
            }
        });
        // Loads every download the index holds, in any state. A failed query is only logged, and
        // the map keeps whatever was read before the failure until the manager reports changes.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isDownloaded(MediaItem mediaItem) {
        Download download = downloads.get(mediaItem.localConfiguration.uri);
        // Only STATE_COMPLETED counts. Queued, in-progress and failed entries return false, as
        // does a URI that is not in the map.
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    /** Removes the item's download if there is one, else starts downloading it. */
    public void toggleDownload(FragmentManager fragmentManager, MediaItem mediaItem, RenderersFactory renderersFactory) {
        Download download = downloads.get(mediaItem.localConfiguration.uri);
        // A failed download is treated as absent, so toggling it starts a fresh download. Any
        // other state, including in progress or completed, is removed instead.
        if (download != null && download.state != Download.STATE_FAILED) {
            // The map entry is dropped later, when the manager calls onDownloadRemoved.
            DownloadService.sendRemoveDownload(context, DemoDownloadService.class, download.request.id, false);
            return;
        }
        DownloadHelper helper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, httpDataSourceFactory);
        // Preparing completes asynchronously, and exactly one of the two callbacks below runs.
        helper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper preparedHelper) {
                // The title is stored as UTF-8 bytes in the request's data; a null title becomes
                // the text "null" through String.valueOf.
                byte[] data = Util.getUtf8Bytes(String.valueOf(mediaItem.mediaMetadata.title));
                DownloadService.sendAddDownload(context, DemoDownloadService.class, preparedHelper.getDownloadRequest(data), false);
                // Released in both callbacks, and only after the request has been built from it.
                preparedHelper.release();
            }

            @Override
            public void onPrepareError(DownloadHelper preparedHelper, IOException e) {
                Log.e(TAG, "Failed to start download", e);
                preparedHelper.release();
            }
        });
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onDownloadsChanged();
        }
    }
}
