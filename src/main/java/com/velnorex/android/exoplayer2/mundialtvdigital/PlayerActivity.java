/*
 * Shows a player view and runs an ExoPlayer only between onStart and onStop. In onStart the player
 * is built, given the intent's items and started; in onStop it is released. Media loads through
 * DemoUtil's cache-backed data source factory, so downloaded items play from the cache.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/** Plays the media items that its intent carries. */
public class PlayerActivity extends AppCompatActivity {

    private StyledPlayerView playerView;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        playerView = findViewById(R.id.player_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean preferExtensionDecoders = getIntent().getBooleanExtra("prefer_extension_decoders", false);
        // A new player is built each time the activity starts, and the intent's
        // prefer_extension_decoders flag is passed on to the renderers factory.
        player = new ExoPlayer.Builder(this, DemoUtil.buildRenderersFactory(this, preferExtensionDecoders))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(DemoUtil.getDataSourceFactory(this, "")))
                .build();
        playerView.setPlayer(player);
        player.setMediaItems(IntentUtil.createMediaItemsFromIntent(getIntent()));
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is detached before release so that it never holds a released player. Nulling
        // the field drops the reference until the next onStart.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
