/*
 * Drives LoginActivity and SampleChooserActivity against the back end to check sign-in. It covers
 * the form's local checks, success, the two error toasts, the device-limit dialog for an account
 * that already has three devices, and the redirects between the two screens based on the saved
 * session. Sign-in replies arrive through callbacks posted to the main thread, so the tests wait
 * with waitFor or nextStartedActivity instead of checking right after the click.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorex.android.exoplayer2.mundialtvdigital.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void formChecksSetTheirErrorAndSendNothing() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText emailInput = activity.findViewById(R.id.textInputEmail);
        EditText passwordInput = activity.findViewById(R.id.textInputPassword);
        // Requests are counted before and after, so the check holds whatever earlier tests sent.
        int before = count("/nuevo/login.php");

        // The checks run in order and stop at the first failure: empty email, then empty password,
        // then a password that is too short, which "abc" fails.
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.email_error), emailInput.getError().toString());

        emailInput.setText(email);
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.password_error), passwordInput.getError().toString());

        passwordInput.setText("abc");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(activity.getString(R.string.password_error_less_than), passwordInput.getError().toString());
        assertEquals(before, count("/nuevo/login.php"));
        assertNull(ShadowToast.getLatestToast());
    }

    private LoginActivity signInWith(String mail, String password) {
        // A new activity on each call, so inputs and errors from an earlier attempt do not carry
        // over.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.textInputEmail)).setText(mail);
        ((EditText) activity.findViewById(R.id.textInputPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void signInOpensHomeAndSavesSessionOrToastsTheError() throws Exception {
        Backend.addAccount(email, "secret", "Ana", "sinhot");
        signInWith(email, "secret");
        assertEquals(SampleChooserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
        assertEquals(email, SessionManager.getInstance(app).getUser().getEmail());
        // A successful sign-in also registers this test's ANDROID_ID as a device on the account.
        assertTrue(Backend.hasDevice(email, androidId));

        // Cleared so the next attempts start signed out; the final isLoggedIn check then shows
        // that neither failed attempt saved a session.
        SessionManager.getInstance(app).clearSession();
        signInWith("nobody@example.com", "secret");
        waitFor(() -> "Usuario no existe".equals(ShadowToast.getTextOfLatestToast()));
        signInWith(email, "wrong-password");
        // A wrong password for an existing account gives the generic error toast, not the
        // unknown-user one.
        waitFor(() -> "Error Desconocido".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }

    @Test
    public void fourthDeviceShowsTheDevicesAndRemovesTheTappedOne() throws Exception {
        Backend.addAccount(email, "secret", "Ana", "sinhot");
        // Three devices are already on the account, so this test's device would be a fourth.
        for (int i = 1; i <= 3; i++) Backend.addDevice(email, "device" + i, "model" + i);
        signInWith(email, "secret");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 1; i <= 3; i++) {
            // The model rows carry the same "ID: " prefix as the device rows.
            assertEquals("ID: device" + i, text(dialog, "tvDevice" + i));
            assertEquals("ID: model" + i, text(dialog, "tvMode" + i));
        }
        // Tapping the second row removes device2; the dialog closes and the toast ends with the
        // removed id.
        dialog.findViewById(R.id.btDevice2).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("device2"));
        assertFalse(Backend.hasDevice(email, "device2"));

        // With two devices left, the same sign-in now goes straight to the home screen.
        signInWith(email, "secret");
        assertEquals(SampleChooserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    private static String text(AlertDialog dialog, String id) {
        // Looks the view id up by name, so tvDevice1 to tvDevice3 can be built from the loop
        // index.
        TextView view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
        return view.getText().toString();
    }

    @Test
    public void savedSessionSkipsSignInAndNoSessionReturnsToIt() throws Exception {
        // signIn saves a session without sending any request. LoginActivity must then forward to
        // the home screen, and once the session is cleared, the home screen must send the user
        // back to sign-in.
        signIn("sinhot");
        Robolectric.setupActivity(LoginActivity.class);
        assertEquals(SampleChooserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        SessionManager.getInstance(app).clearSession();
        Robolectric.setupActivity(SampleChooserActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
