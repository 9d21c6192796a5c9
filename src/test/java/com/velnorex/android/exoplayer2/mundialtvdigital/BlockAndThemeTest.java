/*
 * Checks that BlockActivity inflates its block message, then calls a Material theme helper on that
 * activity's context in several ways. The calls run with and without a theme attribute, and with a
 * Material style and a plain AppCompat style.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BlockAndThemeTest extends AppTestBase {

    @Test
    public void blockActivityShowsItsScreen() {
        assertNotNull(Robolectric.setupActivity(BlockActivity.class).findViewById(R.id.block_message));
    }

    @Test
    public void materialThemeOverlayWrapsTheContextOnce() {
        Context context = Robolectric.setupActivity(BlockActivity.class);
        int style = com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored;
        int overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary;
        // The view attributes carry a theme attribute that points at a dark AppCompat overlay.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Dark").build();

        Context wrapped = com.google.android.material.theme.a.a.c(context, attrs, 0, style);
        assertEquals(overlay, ((ContextThemeWrapper) wrapped).getThemeResId());
        TypedValue light = new TypedValue();
        // A boolean attribute resolves with data 0 for false, so this assertion requires the
        // wrapped theme to be dark.
        wrapped.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);

        // assertSame compares identity, so these two calls must return the very context instance
        // they were given.
        assertSame(wrapped, com.google.android.material.theme.a.a.c(wrapped, null, 0, style));
        int plainStyle = androidx.appcompat.R.style.Widget_AppCompat_Button;
        assertSame(context, com.google.android.material.theme.a.a.c(context, null, 0, plainStyle));
    }
}
