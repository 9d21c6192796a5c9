/*
 * Checks the home screen against the plan lists the Backend serves. The tests cover catalogue
 * rendering with a restored selection, icons and download-button tints, and the toast shown for a
 * list the app rejects. They also cover pull-to-refresh, which checks the plan again, reloads the
 * list and clears the saved position. The rest cover the two answers of the sign-out dialog, and
 * the device check run on resume, which signs the user out once the Backend no longer holds the
 * device. Tests that change Backend.files put the old bytes back in finally, because that map is
 * shared by every test.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnorex.android.exoplayer2.mundialtvdigital.session.SessionManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class SampleChooserActivityTest extends AppTestBase {

    @Test
    public void catalogueShowsThePlansListOrToastsABadOne() throws Exception {
        app.getSharedPreferences(SampleChooserActivity.class.getSimpleName(), 0).edit()
                .putInt("sample_chooser_group_position", 0).putInt("sample_chooser_child_position", 1).commit();
        openHome("sinhot");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Peliculas", ((TextView) adapter.getGroupView(0, false, null, list)).getText().toString());
        // The sinhot list holds six samples in one group, in the order of the titles below.
        assertEquals(6, adapter.getChildrenCount(0));
        String[] titles = {"Tono", "Tono recortado", "Lista", "Con anuncios", "Local", "Protegido"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], title(child(0, i)));
        assertTrue(list.isGroupExpanded(0));
        // Packs group 0, child 1 into the position the list reports as selected.
        assertEquals(ExpandableListView.getPackedPositionForChild(0, 1), list.getSelectedPosition());

        View tone = child(0, 0);
        // The sample icon is fetched from /icons/icon.png off the main thread, so the test polls
        // until the image is set.
        waitFor(() -> ((ImageView) tone.findViewById(R.id.imageView)).getDrawable() != null);
        ImageButton download = tone.findViewById(R.id.download_button);
        assertEquals(R.drawable.ic_download, shadowOf(download.getDrawable()).getCreatedFromResId());
        // Tono's download button gets the light grey tint (0xFFBDBDBD), while Lista, a playlist
        // the chooser will not download, gets the darker 0xFF666666.
        assertEquals(new android.graphics.PorterDuffColorFilter(0xFFBDBDBD, android.graphics.PorterDuff.Mode.SRC_ATOP), download.getColorFilter());
        assertEquals(new android.graphics.PorterDuffColorFilter(0xFF666666, android.graphics.PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) child(0, 2).findViewById(R.id.download_button)).getColorFilter());
        assertNull(ShadowToast.getLatestToast());

        // Swaps in a list whose only sample carries just an unknown "colour" key, which the
        // chooser rejects with the load-error toast; put returns the earlier bytes for the restore
        // in finally.
        byte[] good = Backend.files.put("/images/sinporno.png", "[{\"name\":\"G\",\"samples\":[{\"colour\":\"red\"}]}]".getBytes());
        try {
            // A fresh activity is needed because the open one has already loaded the good list.
            Robolectric.setupActivity(SampleChooserActivity.class);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.sample_list_load_error), ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.files.put("/images/sinporno.png", good);
        }
    }

    @Test
    public void pullToRefreshReloadsThePlansListAndForgetsThePosition() throws Exception {
        // The conhot plan is served the /images/porno.png list, whose one sample is "Tono
        // adultos".
        SampleChooserActivity activity = openHome("conhot");
        assertEquals("Tono adultos", title(child(0, 0)));
        activity.onChildClick(list, child(0, 0), 0, 0, 0);
        // Request counts taken before refresh, so the later checks measure only what refresh
        // causes.
        int planRequests = count("/nuevo/verificar_plan.php"), listRequests = count("/images/porno.png");

        activity.onRefresh();
        // Advances the main looper's clock two seconds, so delayed tasks posted by onRefresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> count("/images/porno.png") > listRequests && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        assertEquals("Tono adultos", title(child(0, 0)));
        // Refresh must check the plan exactly once more.
        assertEquals(planRequests + 1, count("/nuevo/verificar_plan.php"));
        // The default of 0 means a result of -1 proves that -1 was written, not that the key is
        // missing.
        assertEquals(-1, activity.getPreferences(0).getInt("sample_chooser_group_position", 0));
        assertEquals(-1, activity.getPreferences(0).getInt("sample_chooser_child_position", 0));
    }

    @Test
    public void signOutAsksThenClearsSessionRemovesDeviceAndOpensSignIn() throws Exception {
        SampleChooserActivity activity = openHome("sinhot");
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.circleCuenta).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining keeps both the session and the device registered with the Backend.
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        assertTrue(Backend.hasDevice(email, androidId));
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.circleCuenta).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        // Confirming also removes the device from the Backend, besides clearing the session.
        assertFalse(Backend.hasDevice(email, androidId));
    }

    @Test
    public void resumeSignsOutWhenTheDeviceWasDeactivated() throws Exception {
        openHome("sinhot");
        // Counts requests to the path of Backend.dominio, the device check the app makes on
        // resume.
        int checks = count(java.net.URI.create(Backend.dominio).getPath());
        controller.pause().resume();
        waitFor(() -> count(java.net.URI.create(Backend.dominio).getPath()) > checks);
        // Runs the handling of the check's reply on the main looper before the session is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the device gone, the Backend's check answers logoutMessage instead of
        // ignoredMessage, so the next resume signs out.
        Backend.removeDevice(androidId);
        controller.pause().resume();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }
}
