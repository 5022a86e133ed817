/*
 * Dialog item listener that starts one of two activities for a result. The owner's
 * onActivityResult tells them apart by the request code CAMERA or PHOTO_LIBRARY.
 */
package com.selrelix.syamekon.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Item 0 opens the camera, writing into the file from createImageUri (code CAMERA); item 1 opens
 * the gallery (code PHOTO_LIBRARY).
 */
class ImageSourceClickListener implements DialogInterface.OnClickListener {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	ImageSourceClickListener(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 or 1 starts nothing.
		if (which == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// createImageUri runs on every camera pick and gives the camera the file it must write
			// to.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, owner.createImageUri());
			owner.startActivityForResult(intent, RegisterStepThreeFragment.CAMERA);
		} else if (which == 1) {
			owner.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RegisterStepThreeFragment.PHOTO_LIBRARY);
		}
	}
}
