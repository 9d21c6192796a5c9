// Stand-in for ShapeOfView's RoundRectView (not served): a plain FrameLayout without the rounded clip.
package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundRectView extends FrameLayout {
    /**
     * Corner-radius attributes in attrs are never read here, whereas the library's RoundRectView
     * reads them to round its clip.
     */
    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
