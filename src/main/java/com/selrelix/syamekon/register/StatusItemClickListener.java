/*
 * Applies the tapped entry of the fragment's statusList: passes it to updateStatus, closes the
 * status dialog and writes the same text into statusView. position indexes statusList directly, so
 * the list must match the adapter's order.
 */
package com.selrelix.syamekon.register;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes the clicked status the current one and shows it in the status view.
 */
class StatusItemClickListener implements AdapterView.OnItemClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	StatusItemClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.updateStatus(owner.statusList.get(position));
		owner.statusDialog.dismiss();
		owner.statusView.setText(owner.statusList.get(position));
	}
}
