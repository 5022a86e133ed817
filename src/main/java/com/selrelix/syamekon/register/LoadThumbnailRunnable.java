package com.selrelix.syamekon.register;

import com.selrelix.syamekon.util.AppUtils;

/**
 * Same steps as LoadImageRunnable, ending in SetThumbnailRunnable, which sets the same
 * pictureView.
 */
class LoadThumbnailRunnable implements Runnable {
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new load thumbnail runnable.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	LoadThumbnailRunnable(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		owner.processImage(owner.imagePath);
		
		// Encode the image to a string
		owner.encodedImage = AppUtils.encodeBitmap(owner.bitmap);
		owner.getActivity().runOnUiThread(new SetThumbnailRunnable(LoadThumbnailRunnable.this));		
	}
}
