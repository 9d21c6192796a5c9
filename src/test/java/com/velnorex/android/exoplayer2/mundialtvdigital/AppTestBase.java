/*
 * Shared setup for the app's Robolectric tests. Before each test it makes sure the back end is
 * running, picks a fresh account email with a matching ANDROID_ID, and nulls the static singletons
 * so that no test sees another's cache or download manager. Helpers then sign in by writing
 * straight to SessionManager, open the home screen, read rows of its list, count back-end
 * requests, and wait for asynchronous work by polling while advancing the main looper. Tests use
 * waitFor or nextStartedActivity whenever a result arrives through a network callback.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.exoplayer2.offline.DownloadService;
import com.squareup.picasso.PicassoProvider;
import com.velnorex.android.exoplayer2.mundialtvdigital.model.UserProfile;
import com.velnorex.android.exoplayer2.mundialtvdigital.session.SessionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** Starts the back-end stand-in, gives each test its own account, and waits on the app's work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static int accounts;
    Application app;
    String androidId;
    String email;

    @Before
    public void setUpApp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        email = "user" + (++accounts) + "@example.com";
        androidId = "device-of-" + email;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // The app's singletons outlive Robolectric's application: give each test new ones.
        for (Class<?> type : new Class<?>[] {DemoUtil.class, DownloadUtil.class}) {
            // Every declared field is set to null, so these classes must keep only static,
            // non-final object fields. An instance, final or primitive field would make set throw.
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // Also clears DownloadService's own cached helpers, which would otherwise keep the
        // previous test's download manager.
        DownloadService.clearDownloadManagerHelpers();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Signs in as the app does after a successful sign-in, with this device on the account. */
    void signIn(String plan) {
        // The back-end account and a registered device make the server side match the saved
        // session. The password is never used, because no sign-in request is sent.
        Backend.addAccount(email, "secret", "Ana", plan);
        Backend.addDevice(email, androidId, "robolectric");
        UserProfile user = new UserProfile();
        // Any non-null id makes SessionManager report that the user is signed in.
        user.setId("1");
        user.setEmail(email);
        SessionManager.getInstance(app).saveUser(user);
    }

    ActivityController<SampleChooserActivity> controller;
    ExpandableListView list;

    /** Opens the home screen signed in, and waits for its catalogue. */
    SampleChooserActivity openHome(String plan) throws Exception {
        signIn(plan);
        controller = Robolectric.buildActivity(SampleChooserActivity.class).setup();
        list = controller.get().findViewById(R.id.sample_list);
        // The catalogue loads asynchronously, so the home screen counts as open once the list has
        // at least one group.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return controller.get();
    }

    View child(int group, int child) {
        // Builds a fresh row view from the adapter with no view to reuse, instead of reading a row
        // that is on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static String title(View sampleView) {
        return ((TextView) sampleView.findViewById(R.id.sample_title)).getText().toString();
    }

    static int count(String path) {
        // The log's lock is held while streaming over it. Matching is exact, so the path must
        // include its leading slash.
        synchronized (Backend.requests) {
            return (int) Backend.requests.stream().filter(path::equals).count();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the condition, fails if 20 seconds have passed, runs the main-looper
        // work due in the next 20 ms, then sleeps 20 ms of real time so background threads can
        // progress. A condition that is already true returns at once.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda pass the intent out. Each call takes an intent off
        // the started-activities queue, so the next call sees the next one.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
