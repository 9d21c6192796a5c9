/*
 * Builds what PlayerActivity hands to ExoPlayer: a renderers factory, and a data source factory
 * that reads the download cache before the network. The data source factory and the
 * DownloadTracker are built lazily, once per process, and kept in static fields under the class
 * lock. DownloadUtil supplies the cache and the download manager that these wrap. Because both
 * objects are cached, only the first caller's context and user agent take effect; later arguments
 * are ignored.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

/** Builds the player's renderers and data sources, and holds the app's download tracker. */
public final class DemoUtil {
    /**
     * Built on first use and then reused; AppTestBase sets it back to null by reflection between
     * tests.
     */
    private static DataSource.Factory dataSourceFactory;
    private static DownloadTracker downloadTracker;

    private DemoUtil() {}

    /** Whether decoder extensions are bundled with the app: none is. */
    public static boolean useExtensionRenderers() {
        return false;
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // Since useExtensionRenderers() returns false, the mode is always OFF and
        // preferExtensionRenderer has no effect. The PREFER and ON choice only matters if that
        // method changes.
        int mode = useExtensionRenderers()
                ? (preferExtensionRenderer ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(context.getApplicationContext()).setExtensionRendererMode(mode);
    }

    /** Reads through the download cache, so that downloaded media plays offline. */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context, String userAgent) {
        if (dataSourceFactory == null) {
            context = context.getApplicationContext();
            DataSource.Factory upstream = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
            // A null write sink makes the cache read-only: downloaded media is served from it, but
            // streamed media is not written into it.
            dataSourceFactory = new CacheDataSource.Factory()
                    .setCache(DownloadUtil.getDownloadCache(context))
                    .setUpstreamDataSourceFactory(upstream)
                    .setCacheWriteDataSinkFactory(null);
        }
        return dataSourceFactory;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            context = context.getApplicationContext();
            // The tracker gets its own HTTP factory with no user agent set, separate from the one
            // used for playback.
            downloadTracker = new DownloadTracker(context, new DefaultHttpDataSource.Factory(), DownloadUtil.getDownloadManager(context));
        }
        return downloadTracker;
    }
}
