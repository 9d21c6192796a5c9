/*
 * Runs downloads as a foreground service, taking the shared DownloadManager and notification
 * helper from DownloadUtil. The base service asks for the manager, the progress notification and
 * the scheduler. getDownloadManager also attaches DownloadEventListener, which posts a separate
 * notification when a download finishes or fails. The foreground notification uses id 1 and the
 * listener starts at 2, so results never replace the progress notification.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.app.Notification;
import android.content.Context;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import java.util.List;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

public class DemoDownloadService extends DownloadService {
    public DemoDownloadService() {
        // Arguments are foreground notification id 1, the default update interval, the channel id
        // and name resource, and 0 for no channel description resource.
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager downloadManager = DownloadUtil.getDownloadManager(this);
        DownloadNotificationHelper notificationHelper = DownloadUtil.getDownloadNotificationHelper(this);
        downloadManager.addListener(new DownloadEventListener(this, notificationHelper, 2));
        return downloadManager;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // No content intent and no message are given; the helper works out the progress shown from
        // the downloads list itself.
        return DownloadUtil.getDownloadNotificationHelper(this).buildProgressNotification(this, R.drawable.ic_download,null,null, downloads);
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // Below API 21 no scheduler is returned; otherwise job id 1 is used.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    // Posts a notification when a download completes (state 3) or fails (state 4)
    private static final class DownloadEventListener implements DownloadManager.Listener{
        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        private int notificationId;

        public DownloadEventListener(Context context, DownloadNotificationHelper notificationHelper, int notificationId) {
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.notificationId = notificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception exception){
            Notification notification;
            // The notification title is the request's custom data decoded as UTF-8; every other
            // state returns before anything is posted.
            if (download.state == Download.STATE_COMPLETED)
                notification = notificationHelper.buildDownloadCompletedNotification(context, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
            else if (download.state == Download.STATE_FAILED)
                notification = notificationHelper.buildDownloadFailedNotification(context, R.drawable.ic_download_done, null, Util.fromUtf8Bytes(download.request.data));
            else
                return;
            // Post-increment: the first result uses id 2 and the next uses 3, so each finished or
            // failed download keeps its own notification.
            NotificationUtil.setNotification(context, notificationId++, notification);
        }
    }

}
