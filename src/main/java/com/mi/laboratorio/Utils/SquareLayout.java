/*
 * Measures a RelativeLayout with its width spec also passed as the height spec, so the height
 * comes out equal to the width.
 */
package com.mi.laboratorio.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose height always equals its width (grid cells). */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means a height set in XML is ignored, and the children are
        // laid out inside the square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
