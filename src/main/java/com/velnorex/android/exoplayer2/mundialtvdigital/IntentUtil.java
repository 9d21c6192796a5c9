/*
 * Flattens a list of media items into intent extras and rebuilds them on the other side, so the
 * list can travel to PlayerActivity. Each item's values go under keys with an index suffix, such
 * as uri_0 and title_0 for the first item, and a count extra says how many indexes to read back.
 * The two methods must agree on every key name and type: a value written under one key or type and
 * read with another comes back as its default. Only the first subtitle is carried, and DRM headers
 * travel as one flat string list.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Puts media items into an intent's extras, and takes them back out. */
public final class IntentUtil {

    private IntentUtil() {}

    /**
     * Every item must have a local configuration, or checkNotNull throws. By then the items before
     * it are already written into the intent.
     */
    public static void addToIntent(List<MediaItem> mediaItems, Intent intent) {
        intent.putExtra("count", mediaItems.size());
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem item = mediaItems.get(i);
            MediaItem.LocalConfiguration config = Assertions.checkNotNull(item.localConfiguration);
            // Suffix for this item's keys; for example, item 2 writes uri_2, title_2 and so on.
            String n = "_" + i;
            intent.putExtra("uri" + n, config.uri.toString())
                    .putExtra("title" + n, item.mediaMetadata.title)
                    .putExtra("mime_type" + n, config.mimeType)
                    .putExtra("clip_start_position_ms" + n, item.clippingConfiguration.startPositionMs)
                    .putExtra("clip_end_position_ms" + n, item.clippingConfiguration.endPositionMs);
            if (!config.subtitleConfigurations.isEmpty()) {
                // Any subtitles after the first are dropped.
                MediaItem.SubtitleConfiguration subtitle = config.subtitleConfigurations.get(0);
                intent.putExtra("subtitle_uri" + n, subtitle.uri.toString())
                        .putExtra("subtitle_mime_type" + n, subtitle.mimeType)
                        .putExtra("subtitle_language" + n, subtitle.language);
            }
            MediaItem.DrmConfiguration drm = config.drmConfiguration;
            if (drm != null) {
                // Headers are flattened to key, value, key, value, so {A=1, B=2} becomes [A, 1, B,
                // 2]; the reader pairs them back up.
                ArrayList<String> headers = new ArrayList<>();
                for (Map.Entry<String, String> header : drm.licenseRequestHeaders.entrySet()) {
                    headers.add(header.getKey());
                    headers.add(header.getValue());
                }
                // drm_session_for_clear_content is true when any track type is forced to use a
                // session. The reader turns it back into setForceSessionsForAudioAndVideoTracks,
                // so any forced set comes back as audio and video.
                intent.putExtra("drm_scheme" + n, drm.scheme.toString())
                        .putExtra("drm_license_uri" + n, drm.licenseUri == null ? null : drm.licenseUri.toString())
                        .putStringArrayListExtra("drm_key_request_properties" + n, headers)
                        .putExtra("drm_multi_session" + n, drm.multiSession)
                        .putExtra("drm_force_default_license_uri" + n, drm.forceDefaultLicenseUri)
                        .putExtra("drm_session_for_clear_content" + n, !drm.forcedSessionTrackTypes.isEmpty());
            }
        }
    }

    public static List<MediaItem> createMediaItemsFromIntent(Intent intent) {
        List<MediaItem> mediaItems = new ArrayList<>();
        // A missing count reads as 0, which gives an empty list.
        for (int i = 0; i < intent.getIntExtra("count", 0); i++) {
            String n = "_" + i;
            // Clip start defaults to 0 and clip end to Long.MIN_VALUE, which ExoPlayer uses for
            // the end of the source, so an item without clip extras plays whole.
            MediaItem.Builder builder = new MediaItem.Builder()
                    .setUri(intent.getStringExtra("uri" + n))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(intent.getCharSequenceExtra("title" + n)).build())
                    .setMimeType(intent.getStringExtra("mime_type" + n))
                    .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                            .setStartPositionMs(intent.getLongExtra("clip_start_position_ms" + n, 0))
                            .setEndPositionMs(intent.getLongExtra("clip_end_position_ms" + n, Long.MIN_VALUE))
                            .build());
            String subtitleUri = intent.getStringExtra("subtitle_uri" + n);
            // Subtitles are rebuilt only when their URI extra is present; their mime type and
            // language may then be null.
            if (subtitleUri != null) {
                builder.setSubtitleConfigurations(Collections.singletonList(
                        new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUri))
                                .setMimeType(intent.getStringExtra("subtitle_mime_type" + n))
                                .setLanguage(intent.getStringExtra("subtitle_language" + n))
                                .build()));
            }
            String drmScheme = intent.getStringExtra("drm_scheme" + n);
            // DRM is rebuilt only when a scheme was written, and the scheme string must parse as a
            // UUID.
            if (drmScheme != null) {
                Map<String, String> headers = new HashMap<>();
                List<String> headerList = intent.getStringArrayListExtra("drm_key_request_properties" + n);
                // Walks the list two at a time, so [A, 1, B, 2] gives {A=1, B=2}. An odd trailing
                // key is skipped because h + 1 must still be in range.
                for (int h = 0; h + 1 < headerList.size(); h += 2) {
                    headers.put(headerList.get(h), headerList.get(h + 1));
                }
                builder.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(UUID.fromString(drmScheme))
                        .setLicenseUri(intent.getStringExtra("drm_license_uri" + n))
                        .setLicenseRequestHeaders(headers)
                        .setMultiSession(intent.getBooleanExtra("drm_multi_session" + n, false))
                        .setForceDefaultLicenseUri(intent.getBooleanExtra("drm_force_default_license_uri" + n, false))
                        .setForceSessionsForAudioAndVideoTracks(intent.getBooleanExtra("drm_session_for_clear_content" + n, false))
                        .build());
            }
            mediaItems.add(builder.build());
        }
        return mediaItems;
    }
}
