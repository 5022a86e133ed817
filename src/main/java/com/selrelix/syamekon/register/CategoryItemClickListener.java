package com.selrelix.syamekon.register;

import android.view.View;
import android.widget.AdapterView;

/**
 * Applies the clicked status and shows it in the status view.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new category item click listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	CategoryItemClickListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// position indexes owner.statuses directly, so that list must have the adapter's order.
		// The status is applied before the dialog closes.
		owner.applyStatus(owner.statuses.get(position));
		owner.statusDialog.dismiss();
		owner.statusView.setText(""+owner.statuses.get(position));
	}
}
