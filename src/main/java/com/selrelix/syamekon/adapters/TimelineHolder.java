/*
 * Caches the two text views of one timeline row.
 */
package com.selrelix.syamekon.adapters;

import android.widget.TextView;

class TimelineHolder {

	 final TimelineAdapter owner;

	TimelineHolder(TimelineAdapter timelineAdapter) {
		this.owner = timelineAdapter;
	}

	TextView text;
	TextView time;

}
