package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.app.Notification;
import android.content.Context;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import java.util.List;

import l.d.a.a.f2.b0;
import l.d.a.a.f2.r;
import l.d.a.a.f2.x;
import l.d.a.a.j2.o0;

public class DemoDownloadService extends b0 {
    public DemoDownloadService() {
        super(1, 1000L, "download_channel", R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected x l() {
        x downloadManager = DownloadUtil.getDownloadManager(this);
        DownloadNotificationHelper notificationHelper = DownloadUtil.getDownloadNotificationHelper(this);
        downloadManager.b(new DownloadEventListener(this, notificationHelper, 2));
        return downloadManager;
    }

    @Override
    protected Notification m(List<r> downloads) {
        return DownloadUtil.getDownloadNotificationHelper(this).buildProgressNotification(this, R.drawable.ic_download,null,null, downloads);
    }

    @Override
    protected PlatformScheduler p() {
        return o0.a_4 >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    // Posts a notification when a download completes (state 3) or fails (state 4)
    private static final class DownloadEventListener implements x.d{
        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        private int notificationId;

        public DownloadEventListener(Context context, DownloadNotificationHelper notificationHelper, int notificationId) {
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            this.notificationId = notificationId;
        }

        @Override
        public void a(x downloadManager, r download, Exception exception){
            Notification notification;
            if (download.b == 3)
                notification = notificationHelper.buildDownloadCompletedNotification(context, R.drawable.ic_download_done, null, o0.E(download.a.g));
            else if (download.b == 4)
                notification = notificationHelper.buildDownloadFailedNotification(context, R.drawable.ic_download_done, null, o0.E(download.a.g));
            else
                return;
            l.d.a.a.j2.x.b(context, notificationId++, notification);
        }
    }

}
