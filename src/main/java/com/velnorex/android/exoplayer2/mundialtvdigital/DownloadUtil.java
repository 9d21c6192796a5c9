/*
 * Creates the process-wide download objects on first use and returns the same instances
 * afterwards; each getter is synchronized on the class. Building the download manager first builds
 * the database provider and the cache, and the cache and manager share that one provider.
 * DemoUtil's playback data sources read this same cache, which is how downloaded media plays back.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

/** The app's download manager, its cache and database, and the download notifications. */
public final class DownloadUtil {
    private static StandaloneDatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadNotificationHelper notificationHelper;

    private DownloadUtil() {}

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            context = context.getApplicationContext();
            // Downloads run on a fixed pool of two threads, fetching over HTTP with a default
            // factory.
            downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context),
                    new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2));
        }
        return downloadManager;
    }

    public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(Context context) {
        if (notificationHelper == null) {
            // All download notifications are posted to the channel with this id.
            notificationHelper = new DownloadNotificationHelper(context.getApplicationContext(), "download_channel");
        }
        return notificationHelper;
    }

    static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            // Files live in the downloads folder of the app's private files directory.
            // NoOpCacheEvictor never evicts anything, so data stays until its download is removed.
            // SimpleCache locks its folder, which is why only this one instance may use it.
            File directory = new File(context.getFilesDir(), "downloads");
            downloadCache = new SimpleCache(directory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    private static synchronized StandaloneDatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        }
        return databaseProvider;
    }
}
