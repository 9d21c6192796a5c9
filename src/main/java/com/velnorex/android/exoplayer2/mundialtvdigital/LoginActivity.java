/*
 * Signs a user in and routes them by the server's answer. attemptLogin validates the typed email
 * and password and records the device id and manufacturer. performLogin then sends them through
 * ApiClient, and on a 200 the returned plan either saves the session and opens
 * SampleChooserActivity or triggers fetchDevices. fetchDevices loads the account's device ids into
 * fields, and showDeviceDialog lists them with each row calling closeDevice for its id. onStart
 * skips the screen entirely when SessionManager already reports a logged-in user.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velnorex.android.exoplayer2.mundialtvdigital.api.ApiClient;
import com.velnorex.android.exoplayer2.mundialtvdigital.api.LoginResponse;
import com.velnorex.android.exoplayer2.mundialtvdigital.model.UserProfile;
import com.velnorex.android.exoplayer2.mundialtvdigital.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

import l.a.a.o_2;
import l.a.a.p_2;
import l.a.a.u;
import l.a.a.v;
import l.a.a.w.k_2;
import l.a.a.w.n_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;

    /**
     * Set by attemptLogin and read later by the asynchronous login callback; onStart also fills
     * email from the stored user.
     */
    String email;
    String password;

    String androidId;
    String manufacturer;

    /**
     * Built on every 200 response, but saved to SessionManager only for the two login statuses.
     */
    private UserProfile userProfile;

    /**
     * Null until fetchDevices creates it; closeDevice uses it without a check, which holds because
     * its dialog only exists after fetchDevices has run.
     */
    o_2 requestQueue;
    AlertDialog.Builder deviceDialogBuilder;
    AlertDialog deviceDialog;

    /**
     * Used as the single key of the map that closeDevice sends.
     */
    String deviceIdKey = new String(new byte[]{105, 100});
    /**
     * Target of every closeDevice request, whichever row was tapped.
     */
    String closeDeviceUrl = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
            105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45, 112,
            114, 111, 116, 101, 99, 116, 47, 101, 108, 105, 109, 105, 110, 97, 114, 95, 100, 101, 118, 105, 99, 101, 46,
            112, 104, 112});
    /**
     * Prefix only: fetchDevices receives it with the URL-encoded email appended.
     */
    String devicesUrl = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
            105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45, 112,
            114, 111, 116, 101, 99, 116, 47, 115, 101, 115, 105, 111, 110, 101, 115, 95, 97, 99, 116, 105, 118, 97, 115,
            95, 97, 112, 105, 46, 112, 104, 112, 63, 99, 111, 114, 114, 101, 111, 61});

    /**
     * Written by fetchDevices and read by the dialog; the click listeners read the id fields at
     * click time, not when the dialog was built.
     */
    String device1Id, device2Id, device3Id, model1, model2, model3;

    private void showDeviceDialog( ) {

        // A new builder and dialog are made on every call, replacing deviceDialog; the model rows
        // also get the "ID: " prefix.
        deviceDialogBuilder = new AlertDialog.Builder(this, R.style.BottomSheetDialogTheme);
        View BottomDialogActive = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bottom_eliminar_device, null);

        deviceDialogBuilder.setView(BottomDialogActive);

        deviceDialog = deviceDialogBuilder.create();

        final TextView tvDevice1 = (TextView) BottomDialogActive.findViewById(R.id.tvDevice1);
        final TextView tvDevice2 = (TextView) BottomDialogActive.findViewById(R.id.tvDevice2);
        final TextView tvDevice3 = (TextView) BottomDialogActive.findViewById(R.id.tvDevice3);

        final TextView tvModel1 = (TextView) BottomDialogActive.findViewById(R.id.tvMode1);
        final TextView tvModel2 = (TextView) BottomDialogActive.findViewById(R.id.tvMode2);
        final TextView tvModel3 = (TextView) BottomDialogActive.findViewById(R.id.tvMode3);

        tvDevice1.setText("ID: " + device1Id);
        tvDevice2.setText("ID: " + device2Id);
        tvDevice3.setText("ID: " + device3Id);

        tvModel1.setText("ID: " + model1);
        tvModel2.setText("ID: " + model2);
        tvModel3.setText("ID: " + model3);

        ((LinearLayout) BottomDialogActive.findViewById(R.id.btDevice1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDevice(closeDeviceUrl, device1Id);
            }
        });

        ((LinearLayout) BottomDialogActive.findViewById(R.id.btDevice2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDevice(closeDeviceUrl, device2Id);
            }
        });

        ((LinearLayout) BottomDialogActive.findViewById(R.id.btDevice3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDevice(closeDeviceUrl, device3Id);
            }
        });
        deviceDialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start; attemptLogin reads it again right before sending.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        email = SessionManager.getInstance(getApplicationContext()).getUser().getEmail();
        // NEW_TASK with CLEAR_TASK empties the task, so pressing back from the chooser does not
        // return here.
        if (SessionManager.getInstance(this).isLoggedIn()) {
            Log.e("TAG1","Usuario ya esta logeado");
            Intent intent = new Intent(getApplicationContext(), SampleChooserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


    private void closeDevice(String url, final String deviceId){
        // The request built here is handed to requestQueue, and its o() override returns a map of
        // deviceIdKey to the chosen id.
        n_2 stringRequest = new n_2(1, url,
                new p_2.b<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void a(String response) {
                        // Any non-empty reply counts as success and an empty one as failure; both
                        // paths dismiss the dialog first.
                        if (!response.isEmpty()) {
                            deviceDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "SE CERRO LA CUENTA DEL ID: " + deviceId, Toast.LENGTH_SHORT).show();
                        }else{
                            deviceDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "NO SE PUDO CERRAR SU CUENTA.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new p_2.a() {
                    @Override
                    public void a(u error) {
                        // Errors also close the dialog and show the error's text.
                        deviceDialog.dismiss();
                        Toast.makeText(LoginActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> o() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(deviceIdKey, deviceId);
                return params;
            }
        };
        requestQueue.a(stringRequest);
    }

    private void performLogin() {
        // Retrofit runs the call off the main thread and delivers the callback afterwards, so
        // every field it sends must already be set by attemptLogin.
        ApiClient.getService().login(email, password, androidId, manufacturer).enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.e("onSuccess", String.valueOf(response));
                // Only a 200 reads the body; a 200 whose plan matches none of the three strings
                // does nothing visible.
                if (response.code() == 200) {
                    String id = response.body().data.id;
                    String plan = response.body().data.plan;
                    String token = response.body().data.token;
                    String refreshToken = response.body().data.refreshToken;
                    String nombre = response.body().data.name;

                    // Filled before the status is known, so the devices branch leaves it built but
                    // unsaved.
                    userProfile = new UserProfile();
                    userProfile.setAndroidId(androidId);
                    userProfile.setId(id);
                    userProfile.setEmail(email);
                    userProfile.setManufacturer(manufacturer);
                    userProfile.setToken(token);
                    userProfile.setRefreshToken(refreshToken);
                    userProfile.setName(nombre);

                    String fetchDevicesStatus = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 115, 95,
                            115, 117, 112, 101, 114, 97, 100, 111, 115});
                    String loginStatus = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95, 97, 99,
                            116, 105, 118, 111});
                    String altLoginStatus = new String(new byte[]{115, 117, 99, 99, 101, 115, 115, 95, 108, 111, 103, 105, 110});

                    // The first status shows the user's registered devices; the other two open the main screen
                    if (plan.equals(fetchDevicesStatus)) {
                        // Uri.encode escapes the whole email, so characters such as + and @ are
                        // sent as %2B and %40.
                        fetchDevices(devicesUrl + Uri.encode(email));
                    } else if (plan.equals(loginStatus)) {
                        SessionManager.getInstance(getApplicationContext()).saveUser(userProfile);
                        Intent intent = new Intent(getApplicationContext(), SampleChooserActivity.class);
                        // Unlike onStart, the task is kept: CLEAR_TOP with SINGLE_TOP reuses a
                        // SampleChooserActivity already in the stack and drops whatever sits above
                        // it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else if (plan.equals(altLoginStatus)) {
                        SessionManager.getInstance(getApplicationContext()).saveUser(userProfile);
                        Intent intent = new Intent(getApplicationContext(), SampleChooserActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }else {
                    String errorMessage;
                    // 404 gets its own message; every other non-200 code shares the generic one.
                    if (response.code() == 404) {
                        errorMessage = "Usuario no existe";
                    } else {
                        errorMessage = "Error Desconocido";
                    }
                    Log.e("TAG1", errorMessage);
                    Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failures land here and show the throwable's text.
                Log.e("LoginBHai_error", "onFailure: Throw " + t.toString());
                Toast.makeText(LoginActivity.this, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchDevices(String url){
        k_2 jsonObjectRequest = new k_2(url, new p_2.b<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                try {
                    // Each element overwrites all six fields and opens a new dialog, so two
                    // elements build two dialogs and deviceDialog ends on the second.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        device1Id = object.getString("device1");
                        device2Id = object.getString("device2");
                        device3Id = object.getString("device3");
                        model1 = object.getString("modelo1");
                        model2 = object.getString("modelo2");
                        model3 = object.getString("modelo3");
                        showDeviceDialog();
                    }
                }
                catch (JSONException e) {
                    // A missing key in any element stops the loop there; elements already
                    // processed have already opened their dialogs.
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new p_2.a() {
            @Override
            public void a(u error) {
                // Load failures are only logged; the user sees nothing.
                v.b("TAG", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            public String j() {
                return "application/json; charset=utf-8";
            }
        };
        // Created lazily on first use and reused by later calls and by closeDevice.
        if (requestQueue == null)
            requestQueue = l.a.a.w.o_2.a(this);
        requestQueue.a(jsonObjectRequest);
    }

    private void bindViews() {
        emailInput = (EditText)findViewById(R.id.textInputEmail);
        passwordInput = (EditText)findViewById(R.id.textInputPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        // Every tap re-reads and re-validates the fields before any request is sent.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    @SuppressLint("NewApi")
    private void attemptLogin() {

        // Both values are trimmed, so input made only of spaces counts as empty, and surrounding
        // spaces don't count toward length.
        email = emailInput.getText().toString().trim();

        password = passwordInput.getText().toString().trim();

        if (email.isEmpty()) {
            emailInput.setError(getResources().getString(R.string.email_error));
            emailInput.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordInput.setError(getResources().getString(R.string.password_error));
            passwordInput.requestFocus();
            return;
        }
        // Checked after the emptiness tests: "abc" fails here and "abcd" passes, and only the
        // first failing check shows an error.
        if (password.length() < 4) {
            passwordInput.setError(getResources().getString(R.string.password_error_less_than));
            passwordInput.requestFocus();
            return;
        }

        // Both must be set before performLogin, which sends them along with the credentials.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        manufacturer = android.os.Build.MANUFACTURER;

        performLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        l.b.a.b.a(getString(R.string.application_name));
        bindViews();
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed when the activity pauses and is only rebuilt by a later
        // fetchDevices.
        if (deviceDialog != null && deviceDialog.isShowing())
            deviceDialog.dismiss();
        super.onPause();
    }
}
