/*
 * Runnable whose steps must run in order: loadProfileImage fills owner.bitmap, which is then
 * encoded and finally shown.
 */
package com.selrelix.syamekon.register;

import com.selrelix.syamekon.util.AppUtils;

/**
 * Loads the picture that the camera wrote to imagePath, or that was picked from the gallery to it, keeps
 * it encoded in encodedImage (sent as "image" on registration) and shows it.
 */
class CameraResultRunnable implements Runnable {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	CameraResultRunnable(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadProfileImage(owner.imagePath);
		owner.encodedImage = AppUtils.encodeBitmap(owner.bitmap);
		// Only the view update is posted to the UI thread; loading and encoding stay on whichever
		// thread runs this.
		owner.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.profilePicture.setImageBitmap(owner.bitmap);
			}
		});
	}
}
