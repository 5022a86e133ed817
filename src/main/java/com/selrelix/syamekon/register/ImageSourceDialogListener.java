package com.selrelix.syamekon.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new image source dialog listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	ImageSourceDialogListener(MyProfileFragment myProfileFragment) {
		owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item index: 0 opens the camera, 1 the gallery, and any other index does
		// nothing. Codes 101 and 102 tell the two results apart.
		if (which == 0) {
			// Take picture from the device's camera
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // With an output URI the camera writes the full image there instead of returning a
            // small thumbnail.
            intent.putExtra("output", owner.createImageUri());
            owner.startActivityForResult(intent, 101);
		} else if (which == 1) {
			// Pick picture from the device's gallery
			final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			owner.startActivityForResult(intent, 102);
		}
		
	}
}
