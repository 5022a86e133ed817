/*
 * Only onTextChanged acts: on every edit the whole current text, not just the change, goes to the
 * adapter's filter. The other two callbacks are required by TextWatcher and do nothing.
 */
package com.selrelix.syamekon;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Narrows the selectable users to the names containing the typed text.
 */
class SearchTextWatcher implements TextWatcher {
	final SelectGroupUserList activity;

	SearchTextWatcher(SelectGroupUserList activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.adapter.filter(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
