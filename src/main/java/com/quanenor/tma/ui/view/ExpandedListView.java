/*
 * Caps the measured height by rewriting the height spec in onMeasure. setMaxHeight stores the cap
 * and requests a new layout so it applies right away.
 */
package com.quanenor.tma.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView no taller than a given height, once one is set.
 */
public class ExpandedListView extends ListView {
    private int maxHeight = 0;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or a negative value leaves the parent's spec as it is. AT_MOST lets a short list
        // stay shorter: with a 300 px cap, rows needing 200 px measure 200.
        if (maxHeight > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
