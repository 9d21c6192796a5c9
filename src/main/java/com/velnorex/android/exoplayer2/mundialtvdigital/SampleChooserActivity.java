/*
 * Shows a login-gated, expandable list of media entries and hands the chosen one to the player or
 * to the download tracker. On creation it asks a remote endpoint for the account's plan. It turns
 * that plan, or the launch intent's data URI, into list URIs, then starts a background loader that
 * parses JSON from them into named groups of samples. The loader's result fills the adapter, and
 * the last tapped position kept in activity preferences is reselected when it still fits. Session
 * checks run in onStart and a device check in onResume, and all network requests share the one
 * queue built in onCreate.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.velnorex.android.exoplayer2.mundialtvdigital.model.UserProfile;
import com.velnorex.android.exoplayer2.mundialtvdigital.session.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l.a.a.u;
import l.a.a.v;
import l.a.a.w.k_2;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity for selecting from a list of media samples.
 */
public class SampleChooserActivity extends AppCompatActivity implements DownloadTracker.Listener, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag used when a list URI fails to load in the loader.
     */
    private static final String TAG = "SampleChooserActivity";

    /**
     * Set each time a plan response is handled; read when the options menu is built to decide
     * whether the extension-decoder toggle is shown.
     */
    private boolean extensionDecodersSupported;
    /**
     * Obtained in onCreate; the activity is registered as its listener only between onStart and
     * onStop.
     */
    private DownloadTracker downloadTracker;
    /**
     * Attached to sampleList in onCreate; its groups are replaced wholesale by onSampleListLoaded.
     */
    private SampleAdapter sampleAdapter;
    /**
     * Null until onCreateOptionsMenu runs; isItemChecked treats null as unchecked, so clicks
     * before then ask for no extension decoders.
     */
    private MenuItem preferExtensionItem;
    private ExpandableListView sampleList;
    RoundRectView castWebAddButton;
    ProgressBar progressBar;
    /**
     * Request queue created in onCreate and shared by every request this activity sends, so no
     * method that enqueues may run before onCreate has built it.
     */
    l.a.a.o_2 requestQueue;
    /**
     * Holds the literal "click" once any sample row has been tapped.
     */
    String lastClickAction = "noclick";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Launch intent cached when a plan response arrives; its data URI, if any, replaces the
     * plan-based list URI.
     */
    Intent launchIntent;
    /**
     * Form field name under which requestDeviceRemoval posts deviceId.
     */
    String deviceIdParamKey = new String(new byte[]{105, 100});
    RoundRectView accountButton;
    /**
     * Signed-in user read from SessionManager in onCreate; its email is embedded in the plan and
     * device requests.
     */
    UserProfile accountStore;
    /**
     * Settings.Secure ANDROID_ID, read once in onCreate and sent with device checks and device
     * removal.
     */
    String deviceId;
    /**
     * Plan value from the most recent plan response; it decides which list URI is loaded.
     */
    String plan;
    /**
     * URIs handed to the loader; null until the first plan response, which is the only caller path
     * into startSampleLoad.
     */
    private String[] sampleUris;

    /**
     * Wires views and listeners, starts the download service and enqueues the plan request whose
     * response builds the list; nothing is loaded synchronously here. The suppressed lint covers
     * reading ANDROID_ID and the view casts.
     */
    @SuppressLint({"WrongViewCast", "HardwareIds"})
    // Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_chooser_activity);

        sampleAdapter = new SampleAdapter();
        sampleList = findViewById(R.id.sample_list);
        accountButton = findViewById(R.id.circleCuenta);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showLogoutDialog();
            }
        });
       // Read once here and reused by verifyDevice and requestDeviceRemoval.
       deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        progressBar = findViewById(R.id.progressBar);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.exo_black_opacity_30);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts empty, so the list shows nothing until onSampleListLoaded hands it
        // groups.
        sampleList.setAdapter(sampleAdapter);
        sampleList.setOnChildClickListener(this);
        // Must be read before the plan request is built, because that request's URL embeds this
        // user's email.
        accountStore = SessionManager.getInstance(getApplicationContext()).getUser();


        // A missing package is caught and only logged, so onCreate continues either way.
        try {
            getPackageManager().getPackageInfo("com.madagascar.lasvegas", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The tracker has to exist before onStart registers this activity as its listener.
        downloadTracker = DemoUtil.getDownloadTracker(this);

        // A plain service start throws IllegalStateException when the app may not start background
        // services; the foreground start is the fallback for that case.
        try {
            DownloadService.start(this, DemoDownloadService.class);
        } catch (IllegalStateException e) {
            DownloadService.startForeground(this, DemoDownloadService.class);
        }

        // Plan request: the URL carries the encoded account email, and the response is expected as
        // a JSON array of objects each having a "plan" string.
        k_2 jsonObjReq = new k_2("https://api.streaming.example/nuevo/verificar_plan.php?correo="+Uri.encode(accountStore.getEmail()), new l.a.a.p_2.b<JSONArray>() {
            @Override
            public void a(JSONArray arr) {
                try {
                    // Each element is handled in turn; every pass rewrites plan and sampleUris and
                    // starts a new load.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject ob = arr.getJSONObject(i);
                        plan = ob.getString("plan");
                        launchIntent = getIntent();
                        String dataUri = launchIntent.getDataString();
                        // A data URI on the launch intent overrides the plan, so the list then
                        // comes only from that single URI.
                        if (dataUri != null) {sampleUris = new String[] {dataUri};} else {
                        ArrayList<String> uris = new ArrayList<>();
                        getAssets();
                        // Each recognised plan value adds exactly one list URI; any other value
                        // leaves the array empty, so the loader gets no URIs and returns no
                        // groups.
                        if (plan.equals("sinhot")) {uris.add("https://api.streaming.example/images/sinporno.png");}
                        if (plan.equals("conhot")) {uris.add("https://api.streaming.example/images/porno.png");}
                        sampleUris = new String[uris.size()];
                        uris.toArray(sampleUris);
                        }
                        // Sorting fixes the read order, which also fixes group order, since the
                        // loader appends groups in the order the URIs are read.
                        Arrays.sort(sampleUris);
                        extensionDecodersSupported = DemoUtil.useExtensionRenderers();
                        startSampleLoad();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new l.a.a.p_2.a() {

            // Failures are only logged; the progress bar stays visible, because only
            // onSampleListLoaded hides it.
            @Override
            public void a(u error) {
                v.b("TAG", "Error: " + error.getMessage());
            }
        }

        ) {
            // Returns the JSON content-type string for this request.
            @Override
            public String j() {
                return "application/json; charset=utf-8";
            }
        };

        // The queue is built after the plan request object but before it is enqueued; every later
        // request reuses it.
        requestQueue = l.a.a.w.o_2.a(this);
        requestQueue.a(jsonObjReq);

        castWebAddButton = findViewById(R.id.cast_web_add);
        castWebAddButton.setVisibility(View.GONE);
        castWebAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Asks for confirmation first; only the positive button calls logout, and the negative button
     * just dismisses the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_baseline_person);
        builder.setTitle("Cerrar cuenta");
        builder.setMessage("Estas seguro que desea hacer esta acción?");
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });
        builder.setNegativeButton("NO", null);
        builder.show();
    }

    /**
     * Clears the local session before the network call, so the user is signed out locally even if
     * the removal request then fails.
     */
    private void logout() {
        SessionManager.getInstance(getApplicationContext()).clearSession();
        // Endpoint for the device-removal request, assembled from bytes at run time.
        String rutaDelServidor = new String(new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
                105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45,
                112, 114, 111, 116, 101, 99, 116, 47, 101, 108, 105, 109, 105, 110, 97, 114, 95, 100, 101, 118, 105, 99,
                101, 46, 112, 104, 112});
        requestDeviceRemoval(rutaDelServidor);

    }

    /**
     * Sends the account email and device id to a verification endpoint, both carried in the query
     * string built from dominio and campo. A message equal to logoutMessage clears the session and
     * restarts at LoginActivity in a fresh task. A match with ignoredMessage, or any other
     * message, changes nothing.
     */
    private void verifyDevice(String email, String deviceId) {

        final String TAG5 = "TAG5";
        String dominio = new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 97, 112, 105, 46, 97, 114, 103, 101, 110, 116,
                105, 110, 97, 116, 118, 46, 108, 105, 118, 101, 47, 110, 117, 101, 118, 111, 47, 97, 112, 105, 115, 45,
                112, 114, 111, 116, 101, 99, 116, 47, 118, 101, 114, 105, 102, 105, 99, 97, 114, 95, 100, 101, 118, 105,
                99, 101, 46, 112, 104, 112, 63, 117, 115, 117, 97, 114, 105, 111, 61});
        String campo = new String(new byte[]{38, 100, 101, 118, 105, 99, 101, 61});
        // The email is URL-encoded, while deviceId is appended unchanged.
        String verificarDevice = (dominio + Uri.encode(email) + campo + deviceId);

        // Built with an explicit method code and a null body, unlike the plan request.
        k_2 jsonObjReq = new k_2(1, verificarDevice, null, new l.a.a.p_2.b<JSONArray>() {

            @Override
            public void a(JSONArray response) {
                Log.d(TAG5, deviceId);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject ob = response.getJSONObject(i);
                        String mensaje = ob.getString("msg");
                        String logoutMessage = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95,
                                100, 101, 115, 97, 99, 116, 105, 118, 97, 100, 111});
                        String ignoredMessage = new String(new byte[]{100, 105, 115, 112, 111, 115, 105, 116, 105, 118, 111, 95, 97,
                                99, 116, 105, 118, 111});

                        // Exact string comparison, checked per array element, so any single
                        // element carrying the logout message is enough to sign out.
                        if (mensaje.equals(logoutMessage)) {
                            SessionManager.getInstance(getApplicationContext()).clearSession();
                            Intent i2 = new Intent(getApplicationContext(), LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops this activity's task, so
                            // Back cannot return to the list after sign-out.
                            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i2);
                        } else if (mensaje.equals(ignoredMessage)) {
                            // Nothing to do for this message.
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new l.a.a.p_2.a() {

            // Errors are ignored, leaving the session as it is.
            @Override
            public void a(u error) {

            }
        }
        );

        requestQueue.a(jsonObjReq);
    }

    /**
     * Posts deviceId to the given endpoint as a form parameter named by deviceIdParamKey. Any
     * non-empty response body counts as success and opens LoginActivity in a cleared task. An
     * empty body shows a toast and leaves the user on this screen, although logout has already
     * cleared the local session.
     */
    private void requestDeviceRemoval(String verificar){

        l.a.a.w.n_2 stringRequest = new l.a.a.w.n_2(1, verificar, new l.a.a.p_2.b<String>() {
            @Override
            public void a(String response) {
                if (!response.isEmpty()){
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else{
                    Toast.makeText(SampleChooserActivity.this, "NO SE PUDO CERRAR SU CUENTA.", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new l.a.a.p_2.a() {
                    @Override
                    public void a(u error) {
                        Toast.makeText(SampleChooserActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }){
            // Supplies the request's form parameters: one entry keyed by deviceIdParamKey holding
            // deviceId.
            @Override
            protected Map<String, String> o() {
                Map<String,String> params = new HashMap<>();
                params.put(deviceIdParamKey, deviceId);
                return params;
            }
        };
        requestQueue.a(stringRequest);
    }



    // Internal methods
    private void startSampleLoad() {

        // Each URI is checked for a read-storage permission prompt first; if any URI triggers one,
        // this load is abandoned and only a later plan response or refresh starts another.
        Assertions.checkNotNull(sampleUris);
        for (int i = 0; i < sampleUris.length; i++) {
            boolean isNotValid = Util.maybeRequestReadExternalStoragePermission(this, Uri.parse(sampleUris[i]));
            if (isNotValid) { return; }
        }
        // The loader parses on a background thread and reports back through onSampleListLoaded on
        // the main thread.
        new SampleListLoader().execute(sampleUris);
    }

    /**
     * A failed URI only adds a toast; groups parsed from the other URIs are still shown. The saved
     * tap position is then restored when it is in range.
     */
    private void onSampleListLoaded(List<SampleGroup> result, boolean loadFailed) {

        if (loadFailed) {
            Toast.makeText(getApplicationContext(), R.string.sample_list_load_error, Toast.LENGTH_LONG)
                .show();
        }
        sampleAdapter.setGroups(result);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // -1 means no saved tap; onRefresh writes -1 back to drop the selection.
        int groupPosition = preferences.getInt("sample_chooser_group_position", -1);
        int childPosition = preferences.getInt("sample_chooser_child_position", -1);
        // Bounds are checked because the saved position may come from a different list; for
        // example, saved group 2 against a list of 2 groups fails 2 < 2, so nothing is expanded.
        if (groupPosition != -1 && childPosition != -1
                && groupPosition < result.size()
                && childPosition < result.get(groupPosition).samples.size()) {
            sampleList.expandGroup(groupPosition);
            sampleList.setSelectedChild(groupPosition, childPosition, true);
        }
        // Only hidden here, so the spinner stays until some load has completed.
        progressBar.setVisibility(View.GONE);


    }

    /**
     * A reason code of 0 means the sample can be downloaded; any other code is a string resource
     * shown as a toast. Only the first media item is toggled, and the reason check guarantees it
     * is the only one.
     */
    private void startDownload(Sample Sample) {
        int unsupportedMessageId = getDownloadUnsupportedReason(Sample);
        if (unsupportedMessageId != 0) {
            Toast.makeText(getApplicationContext(), unsupportedMessageId, Toast.LENGTH_LONG).show();
        } else {
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, isItemChecked(preferExtensionItem));
            downloadTracker.toggleDownload(getSupportFragmentManager(), Sample.mediaItems.get(0), renderersFactory);
        }
    }

    private int getDownloadUnsupportedReason(Sample Sample) {
        if (Sample.mediaItems.size() > 1) {
            return R.string.download_playlist_unsupported;
        }
        MediaItem.LocalConfiguration playerConfiguration = Sample.mediaItems.get(0).localConfiguration;
        // Items built through setUri carry a local configuration; the check makes a missing one
        // fail fast.
        Assertions.checkNotNull(playerConfiguration);
        if (playerConfiguration.adsConfiguration != null) {
            return R.string.download_ads_unsupported;
        }
        String scheme = playerConfiguration.uri.getScheme();
        if (!("http".equals(scheme) || "https".equals(scheme))) {
            return R.string.download_scheme_unsupported;
        }
        return 0;
    }

    /**
     * Saves the tapped position so the next list load reselects it, then opens PlayerActivity with
     * the sample's media items packed into the intent by IntentUtil.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        lastClickAction = "click";
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("sample_chooser_group_position", groupPosition);
        editor.putInt("sample_chooser_child_position", childPosition);
        editor.apply();

        // The tag is the Sample that bindSampleView set on the row view.
        Sample sample = (Sample) view.getTag();
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(
                "prefer_extension_decoders", isItemChecked(preferExtensionItem));
        IntentUtil.addToIntent(sample.mediaItems, intent);
        startActivity(intent);
        return true;
    }

    // Menu related methods.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sample_chooser_menu, menu);
        // Kept so clicks and downloads can read the toggle later; the item is hidden unless
        // extension renderers are in use.
        preferExtensionItem = menu.findItem(R.id.prefer_extension_decoders);
        preferExtensionItem.setVisible(extensionDecodersSupported);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item acts as a checkbox toggle; returning true marks the selection as
        // handled.
        item.setChecked(!item.isChecked());
        return true;
    }

    /**
     * Null-safe, so callers work before the menu exists.
     */
    private static boolean isItemChecked(MenuItem item) {
        return item != null && item.isChecked();
    }

    /**
     * Reads each list URI on a background thread and merges all groups into one result. A failure
     * on one URI is logged and flagged, but the remaining URIs are still read.
     */
    private final class SampleListLoader extends AsyncTask<String, Void, List<SampleGroup>> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work finishes.
         */
        private boolean loadFailed;

        @Override
        protected List<SampleGroup> doInBackground(String... uris) {
            List<SampleGroup> result = new ArrayList<>();
            Context context = getApplicationContext();
            // One data source serves every URI; closing it after each read lets the next
            // DataSourceInputStream open it again.
            DataSource dataSource = DemoUtil.getDataSourceFactory(context, "").createDataSource();
            for (String uri : uris) {
                DataSpec dataSpec = new DataSpec(Uri.parse(uri));
                DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
                try {
                    // Groups already added, including complete groups from this URI read before an
                    // error, stay in result, so a partial list can still be shown.
                    readSampleGroups(new JsonReader(new InputStreamReader(inputStream, "UTF-8")), result);
                } catch (Exception e) {
                    Log.e(TAG, "Error loading sample list: " + uri, e);
                    loadFailed = true;
                } finally {
                    DataSourceUtil.closeQuietly(dataSource);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SampleGroup> result) {
            onSampleListLoaded(result, loadFailed);
        }

        /**
         * Expects the document to be a top-level JSON array of group objects.
         */
        private void readSampleGroups(JsonReader reader, List<SampleGroup> groups) throws IOException {
            reader.beginArray();
            while (reader.hasNext()) {
                readSampleGroup(reader, groups);
            }
            reader.endArray();
        }

        /**
         * Reads one group object, accepting only "name", "samples", "icon" and "_comment"; any
         * other key throws a ParserException that fails this URI's whole load. Samples merge into
         * an existing group with the same name, so two files that both define group A yield one
         * group A.
         */
        private void readSampleGroup(JsonReader reader, List<SampleGroup> groups) throws IOException {
            String groupName = "";
            List<Sample> samples = new ArrayList<>();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "name":
                        groupName = reader.nextString();
                        break;
                    case "samples":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            samples.add(readEntry(reader, false));
                        }
                        reader.endArray();
                        break;
                    case "icon":
                    case "_comment":
                        // These values are read and discarded so the reader stays in step with the
                        // JSON.
                        reader.nextString();
                        break;
                    default:
                        throw ParserException.createForMalformedManifest("Unsupported name: " + name, null);
                }
            }
            reader.endObject();

            SampleGroup group = findOrCreateGroup(groupName, groups);
            group.samples.addAll(samples);
        }

        /**
         * Parses one sample object. A "playlist" key makes it a playlist whose items are the
         * flattened items of its children, and insidePlaylist forbids nesting. Otherwise one
         * MediaItem is built after the object closes, because keys may arrive in any order.
         */
        private Sample readEntry(JsonReader reader, boolean insidePlaylist) throws IOException {
            String sampleName = null;
            String uri = null;
            String iconUri = null;
            String dropExtension = null;
            Uri subtitleUri = null;
            String subtitleMimeType = null;
            String subtitleLanguage = null;


            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            List<Sample> playlistSamples = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {

                    case "name":
                        sampleName = reader.nextString();
                        break;
                    case "uri":
                        uri = reader.nextString();
                        break;
                    case "icon":
                        iconUri = reader.nextString();
                        break;
                    case "ad_tag_uri":
                        mediaItemBuilder.setAdTagUri(reader.nextString());
                        break;
                    case "drm_scheme":
                        mediaItemBuilder.setDrmUuid(Util.getDrmUuid(reader.nextString()));

                        break;
                    case "drm_license_uri":
                    case "drm_license_url":
                        // The value passes through l.b.a.a.c with the two constant strings before
                        // use; if that throws, the license URI is set to null.
                        String licenseUri = null;
                        try {
                            licenseUri = l.b.a.a.c("SALT_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", reader.nextString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mediaItemBuilder.setDrmLicenseUri(licenseUri);
                        break;
                    case "drm_key_request_properties":

                        // Headers come from a nested object of string pairs; a repeated header
                        // name keeps its last value.
                        Map<String, String> requestHeaders = new HashMap<>();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            requestHeaders.put(reader.nextName(), reader.nextString());
                        }
                        reader.endObject();
                        mediaItemBuilder.setDrmLicenseRequestHeaders(requestHeaders);
                        break;
                    case "drm_session_for_clear_content":
                        // Only true has an effect, enabling DRM sessions for clear video and audio
                        // tracks; false leaves the builder's default.
                        if (reader.nextBoolean()) {
                            mediaItemBuilder.setDrmSessionForClearTypes(ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
                        }
                        break;
                    case "drm_multi_session":
                        mediaItemBuilder.setDrmMultiSession(reader.nextBoolean());
                        break;
                    case "drm_force_default_license_uri":
                        mediaItemBuilder.setDrmForceDefaultLicenseUri(reader.nextBoolean());
                        break;
                    case "clip_start_position_ms":
                        mediaItemBuilder.setClipStartPositionMs(reader.nextLong());
                        break;
                    case "clip_end_position_ms":
                        mediaItemBuilder.setClipEndPositionMs(reader.nextLong());
                        break;
                    case "extension":
                        dropExtension = reader.nextString();
                        break;
                    case "subtitle_uri":
                        subtitleUri = Uri.parse(reader.nextString());
                        break;
                    case "subtitle_mime_type":
                        subtitleMimeType = reader.nextString();
                        break;
                    case "subtitle_language":
                        subtitleLanguage = reader.nextString();
                        break;
                    case "playlist":
                        // Throws IllegalStateException when a playlist appears inside a playlist
                        // entry.
                        Assertions.checkState(!insidePlaylist, "Invalid nesting of playlists");
                        playlistSamples = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            playlistSamples.add(readEntry(reader, true));
                        }
                        reader.endArray();
                        break;
                    default:
                        throw ParserException.createForMalformedManifest("Unsupported attribute name: " + name, null);
                }
            }
            reader.endObject();

            // Child items keep their own URIs and metadata; the builder fields collected for the
            // playlist entry itself are not applied.
            if (playlistSamples != null) {
                List<MediaItem> playlistItems = new ArrayList<>();
                for (int i = 0; i < playlistSamples.size(); i++) {
                    playlistItems.addAll(playlistSamples.get(i).mediaItems);
                }
                // Sample's constructor rejects an empty item list, so an empty playlist array
                // throws here.
                return new Sample(sampleName, iconUri, playlistItems);
            } else {

                try {
                    // The entry's uri passes through the same l.b.a.a.c call as license URIs; on
                    // failure uri becomes null.
                    uri = l.b.a.a.c("SALT_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER", uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = null;
                }

                // The MIME type is inferred from the URI path, or from the "extension" override
                // when one is given. For example, a path ending in .m3u8 yields the HLS MIME type,
                // while an unrecognised type gives null and leaves detection to the player.
                String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(uri), dropExtension));
                mediaItemBuilder.setUri(uri);

                MediaMetadata.Builder mediaMetadataBuilder = new MediaMetadata.Builder();
                mediaMetadataBuilder.setTitle(sampleName);
                mediaItemBuilder.setMediaMetadata(mediaMetadataBuilder.build());

                mediaItemBuilder.setMimeType(mimeType);
                // A subtitle URI requires a MIME type, while the language may stay null.
                if (subtitleUri != null) {
                    Assertions.checkNotNull(
                            subtitleMimeType,
                            "subtitle_mime_type is required if subtitle_uri is set.");
                    mediaItemBuilder.setSubtitles(
                            Collections.singletonList(
                                    new MediaItem.Subtitle(subtitleUri, subtitleMimeType, subtitleLanguage)));
                }
                List<MediaItem> mediaItems = Collections.singletonList(mediaItemBuilder.build());
                return new Sample(sampleName, iconUri, mediaItems);
            }
        }

        /**
         * Linear search by name using null-safe equality; a new group is appended at the end, so
         * group order follows first appearance.
         */
        private SampleGroup findOrCreateGroup(String groupName, List<SampleGroup> groups) {
            for (int i = 0; i < groups.size(); i++) {
                if (Util.areEqual(groupName, groups.get(i).name)) {
                    return groups.get(i);
                }
            }
            SampleGroup group = new SampleGroup(groupName);
            groups.add(group);
            return group;
        }

    }

    /**
     * A group name plus a mutable sample list that readSampleGroup appends to.
     */
    private static final class SampleGroup {

        public final String name;
        public final List<Sample> samples;

        public SampleGroup(String name) {
            this.name = name;
            this.samples = new ArrayList<>();
        }

    }

    /**
     * Holds at least one media item, kept in an unmodifiable copy so later changes to the caller's
     * list do not reach it.
     */
    private static final class Sample {

        public final String title;
        public final String iconUri;
        public final List<MediaItem> mediaItems;

        private Sample(String title, String iconUri, List<MediaItem> mediaItems) {
            Assertions.checkArgument(!mediaItems.isEmpty());
            this.title = title;
            this.iconUri = iconUri;
            this.mediaItems = Collections.unmodifiableList(new ArrayList<>(mediaItems));
        }

    }

    /**
     * Feeds the expandable list from the loaded groups and doubles as the click listener for each
     * row's download button.
     */
    private final class SampleAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

        private List<SampleGroup> groups;

        public SampleAdapter() {
            // Starts empty so the list can be displayed before any load finishes.
            this.groups = Collections.emptyList();
        }

        /**
         * Replaces the groups by reference and asks the list to redraw.
         */
        public void setGroups(List<SampleGroup> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).samples.size();
        }

        @Override
        public SampleGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Sample getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).samples.get(childPosition);
        }

        /**
         * Ids are plain positions, which is why hasStableIds reports false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent,
                        false);
            }
            ((TextView) view).setText(getGroup(groupPosition).name);
            return view;
        }

        /**
         * Row views are recycled: the download button's listener and focus setting are installed
         * once when a row is inflated, while binding redoes the tag and visuals on every call.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.sample_list_item, parent, false);
                View downloadButton = view.findViewById(R.id.download_button);
                downloadButton.setOnClickListener(this);
                // Keeping the button unfocusable lets the row itself still receive child clicks.
                downloadButton.setFocusable(false);
            }
            bindSampleView(view, getChild(groupPosition, childPosition));
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        // OnClickListener implementation

        @Override
        public void onClick(View view) {
            // The button's tag is refreshed in bindSampleView, so a recycled row downloads the
            // sample it currently shows.
            startDownload((Sample) view.getTag());
        }

        // Internal methods

        private void bindSampleView(View view, Sample Sample) {
            // onChildClick reads this tag to find the tapped sample.
            view.setTag(Sample);
            ((TextView) view.findViewById(R.id.sample_title)).setText(Sample.title);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // Picasso loads the icon asynchronously into the recycled image view.
            Picasso.get().load(Sample.iconUri).into(imageView);

            // Download state is only queried for samples that can be downloaded.
            boolean canDownload = getDownloadUnsupportedReason(Sample) == 0;
            boolean isDownloaded = canDownload && downloadTracker.isDownloaded(Sample.mediaItems.get(0));

            ImageButton downloadButton = (ImageButton) view.findViewById(R.id.download_button);
            downloadButton.setTag(Sample);
            // Tint: blue when downloaded, light grey when downloadable, dark grey when downloads
            // are not supported.
            downloadButton.setColorFilter(
                    canDownload ? (isDownloaded ? 0xFF42A5F5 : 0xFFBDBDBD) : 0xFF666666);
            downloadButton.setImageResource(
                    isDownloaded ? R.drawable.ic_download_done : R.drawable.ic_download);
        }

    }

    /**
     * Re-registers for download changes and refreshes the rows, then sends the user to login in a
     * fresh task if the session has ended.
     */
    @Override
    protected void onStart() {
        super.onStart();

        downloadTracker.addListener(this);
        sampleAdapter.notifyDataSetChanged();
        if (!SessionManager.getInstance(this).isLoggedIn()){
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the app can sign the user out.
        verifyDevice(accountStore.getEmail(), deviceId);
    }


    @Override
    public void onStop() {

        // Unregistering before super.onStop pairs with the addListener call in onStart.
        downloadTracker.removeListener(this);
        super.onStop();

    }

    @Override
    public void onDownloadsChanged() {
        // Download icons are rebound on every tracker change.
        sampleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the loaded list is kept.
        moveTaskToBack(true);
    }

    /**
     * After a two-second delay, repeats the plan request and list rebuild done in onCreate, clears
     * the saved tap position and stops the spinner. The spinner stops once the request is queued,
     * not when its response arrives.
     */
    @Override
    public void onRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                k_2 jsonObjReqAgain = new k_2("https://api.streaming.example/nuevo/verificar_plan.php?correo=" + Uri.encode(accountStore.getEmail()), new l.a.a.p_2.b<JSONArray>() {
                    @Override
                    public void a(JSONArray arr) {
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject ob = arr.getJSONObject(i);
                                plan = ob.getString("plan");
                                launchIntent = getIntent();
                                String dataUri = launchIntent.getDataString();
                                if (dataUri != null) {sampleUris = new String[] {dataUri};} else {
                                ArrayList<String> uris = new ArrayList<>();
                                getAssets();
                                if (plan.equals("sinhot")) {uris.add("https://api.streaming.example/images/sinporno.png");}
                                if (plan.equals("conhot")) {uris.add("https://api.streaming.example/images/porno.png");}
                                sampleUris = new String[uris.size()];
                                uris.toArray(sampleUris);
                                }
                                Arrays.sort(sampleUris);
                                extensionDecodersSupported = DemoUtil.useExtensionRenderers();
                                startSampleLoad();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new l.a.a.p_2.a() {

                    @Override
                    public void a(u error) {
                        v.b("TAG", "Error: " + error.getMessage());
                    }
                }

                ) {
                    @Override
                    public String j() {
                        return "application/json; charset=utf-8";
                    }
                };

                requestQueue.a(jsonObjReqAgain);

                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                // Writing -1 for both makes onSampleListLoaded skip reselection on the next load.
                editor.putInt("sample_chooser_group_position", -1);
                editor.putInt("sample_chooser_child_position", -1);
                editor.apply();

                refreshLayout.setRefreshing(false);

            }
        },2000);
    }
}
