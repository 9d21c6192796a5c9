/*
 * Drives the sample chooser and player through Robolectric against the lists and media the Backend
 * serves. The first test taps samples, checks the started intent and the MediaItem rebuilt from
 * it, then runs PlayerActivity until the player is ready and has fetched the tone. The second
 * toggles the first sample's download and delivers each started service intent to a
 * DemoDownloadService controller until the tracker agrees. It then checks the button icon and the
 * notifications for completed, removed and failed downloads, and the toasts for samples that
 * cannot be downloaded. The helpers at the end rely on the home screen being open first, through
 * openHome.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ImageButton;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class PlayAndDownloadTest extends AppTestBase {

    @Test
    public void tappingASamplePlaysItsMediaItems() throws Exception {
        SampleChooserActivity home = openHome("sinhot");
        home.onChildClick(list, child(0, 1), 0, 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, home.getPreferences(0).getInt("sample_chooser_child_position", -1));
        // The default here is true, so the assertion passes only when the extra is present and
        // false.
        assertFalse(intent.getBooleanExtra("prefer_extension_decoders", true));
        MediaItem item = IntentUtil.createMediaItemsFromIntent(intent).get(0);
        assertEquals("Tono recortado", item.mediaMetadata.title.toString());
        // The tone2 path has no file extension; the sample's "extension" key gives its type
        // instead.
        assertEquals(Backend.BASE + "/media/tone2", item.localConfiguration.uri.toString());
        assertEquals("text/vtt", item.localConfiguration.subtitleConfigurations.get(0).mimeType);
        // The sample's clip_end_position_ms of 400 becomes the clip's endPositionMs.
        assertEquals(400, item.clippingConfiguration.endPositionMs);

        // Taps "Tono", whose uri is tone.wav, so the started intent plays that file.
        home.onChildClick(list, child(0, 0), 0, 0, 0);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // STATE_READY is 3 and STATE_ENDED is 4, so >= also accepts a player that has already
        // played the half-second tone to its end.
        waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        assertTrue(Backend.requests.contains("/media/tone.wav"));
    }

    @Test
    public void downloadButtonTogglesTheDownloadAndReportsIt() throws Exception {
        // Downloads wait for a network requirement, and ExoPlayer's Requirements counts a network
        // only when its capabilities include VALIDATED, so the active network is given that
        // capability before any download starts.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        openHome("sinhot");
        // Only create() is run here; start commands arrive later, when runStartedServices hands it
        // each recorded intent.
        ServiceController<DemoDownloadService> service = Robolectric.buildService(DemoDownloadService.class).create();
        tapDownload(0);
        // Rebuilt by clicking the sample, the same way a tap does, so the tracker is asked about
        // the same MediaItem the download used.
        MediaItem tone = sampleItem(0);
        // runStartedServices always returns true, so the condition is the tracker state alone;
        // calling it on every poll keeps delivering new service intents.
        waitFor(() -> runStartedServices(service) && tracker().isDownloaded(tone));
        assertEquals(R.drawable.ic_download_done, shadowOf(downloadButton(0).getDrawable()).getCreatedFromResId());
        assertEquals("Tono", notification(R.string.exo_download_completed).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The service's last foreground notification reports progress out of a maximum of 100.
        assertEquals(100, shadowOf(service.get()).getLastForegroundNotification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // A second tap on a downloaded sample removes the download, so the button falls back to
        // ic_download.
        tapDownload(0);
        waitFor(() -> runStartedServices(service) && !tracker().isDownloaded(tone));
        assertEquals(R.drawable.ic_download, shadowOf(downloadButton(0).getDrawable()).getCreatedFromResId());

        // With tone.wav gone the Backend answers 404, so the next download fails; the finally
        // block puts the bytes back so later tests can still fetch the file.
        byte[] wav = Backend.files.remove("/media/tone.wav");
        try {
            tapDownload(0);
            waitFor(() -> runStartedServices(service) && notification(R.string.exo_download_failed) != null);
            assertEquals("Tono", notification(R.string.exo_download_failed).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        } finally {
            Backend.files.put("/media/tone.wav", wav);
        }

        // Children 2 to 4 are Lista (a playlist), Con anuncios (an ad tag) and Local (an asset
        // uri); each tap must only toast its own message, in that order.
        int[] unsupported = {R.string.download_playlist_unsupported, R.string.download_ads_unsupported, R.string.download_scheme_unsupported};
        for (int i = 0; i < 3; i++) {
            tapDownload(2 + i);
            assertEquals(app.getString(unsupported[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    DownloadTracker tracker() {
        return DemoUtil.getDownloadTracker(app);
    }

    ImageButton downloadButton(int child) {
        return child(0, child).findViewById(R.id.download_button);
    }

    void tapDownload(int child) {
        downloadButton(child).performClick();
    }

    MediaItem sampleItem(int child) {
        return IntentUtil.createMediaItemsFromIntent(clickIntent(child)).get(0);
    }

    /**
     * Each call pops one intent from the started-activity queue, so an intent started by an
     * earlier tap and not yet read would be returned instead.
     */
    Intent clickIntent(int child) {
        controller.get().onChildClick(list, child(0, child), 0, child, child);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Robolectric records started services without running them: deliver each to the service. */
    boolean runStartedServices(ServiceController<DemoDownloadService> service) {
        // getNextStartedService removes the intent it returns, so the loop ends once every
        // recorded start has been delivered.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        // The result is always true, so the call can sit inside a waitFor condition joined with
        // &&.
        return true;
    }

    /**
     * Returns the first posted notification whose title equals the given string resource, or null
     * when none matches; a missing title becomes the text "null" through String.valueOf and
     * matches nothing.
     */
    Notification notification(int titleId) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(titleId).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }
}
