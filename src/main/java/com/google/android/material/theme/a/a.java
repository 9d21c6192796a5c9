/*
 * Resolves the Material theme overlay for a view and wraps the context in it. c asks b for
 * materialThemeOverlay from the view's attributes or default style. It returns the context
 * unchanged when there is no overlay or when the context is already a ContextThemeWrapper on that
 * same theme. Otherwise it builds a new wrapper, and a applies the view's own theme on top of it.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    /**
     * Index order sets priority: a reads slot 0, the android attribute, and falls back to slot 1
     * only when slot 0 resolves to 0.
     */
    private static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    // Reads android:theme, falling back to app:theme
    private static int a(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int result = array.getResourceId(0, 0);
        if (result == 0) {
            result = array.getResourceId(1, 0);
        }
        array.recycle();
        return result;
    }

    private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int result = a.getResourceId(0, 0);
        a.recycle();
        return result;
    }

    // Wraps the context in the material theme overlay unless it already carries that overlay
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int materialThemeOverlay = b(context, attrs, defStyleAttr, defStyleRes);
        boolean hasMaterialThemeOverlay = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlay;
        if (materialThemeOverlay != 0 && !hasMaterialThemeOverlay) {
            ContextThemeWrapper materialThemeContext = new ContextThemeWrapper(context, materialThemeOverlay);
            int themeOverlay = a(context, attrs);
            if (themeOverlay != 0) {
                // Applied after the overlay and forced, so values in the view's own theme win over
                // the overlay's.
                materialThemeContext.getTheme().applyStyle(themeOverlay, true);
            }
            return materialThemeContext;
        }
        return context;
    }
}
