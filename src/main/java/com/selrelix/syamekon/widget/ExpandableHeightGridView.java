/*
 * Lets the grid measure to its full content height once expanded, so a surrounding scroll view
 * does the scrolling instead of the grid. setExpanded requests a new layout, so the change takes
 * effect at once.
 */
package com.selrelix.syamekon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows (for use inside a ScrollView).
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded;

    public ExpandableHeightGridView(Context context) { super(context); }
    public ExpandableHeightGridView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets GridView take the height of all its rows; the shift
        // by 2 keeps the size within the 30 bits MeasureSpec allows, because the top two bits hold
        // the mode.
        if (expanded) heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
