/*
 * Formats an absolute timestamp as a span relative to the current clock and shows it as the view's
 * text, while the three constructors only pass through to TextView.
 */
package com.selrelix.syamekon.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a time as relative to now ("5 minutes ago").
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context) { super(context); }
    public RelativeTimeTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** The time in milliseconds since the epoch. */
    public void setReferenceTime(long time) {
        // The span is computed once, from the clock at call time, and is rounded to whole minutes;
        // nothing here refreshes it, so callers must call again to update the text.
        setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }
}
