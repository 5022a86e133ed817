package com.selrelix.syamekon.register;

import com.selrelix.syamekon.util.AppUtils;

/**
 * The Class LoadImageRunnable.
 */
class LoadImageRunnable implements Runnable {
	
		/** The owner. */
		final MyProfileFragment owner;
		
		/**
		 * Instantiates a new load image runnable.
		 *
		 * @param myProfileFragment the my profile fragment
		 */
		LoadImageRunnable(MyProfileFragment myProfileFragment) {
			this.owner = myProfileFragment;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// The encoding and the view update both read owner.bitmap after this call, so this
			// call must set it.
			owner.processImage(owner.imagePath);
			// Encode the image to a string
			owner.encodedImage = AppUtils.encodeBitmap(owner.bitmap);
			// Views may only be changed on the UI thread, so the update is posted back with
			// runOnUiThread.
			owner.getActivity().runOnUiThread(new SetImageRunnable(LoadImageRunnable.this));
		}
}
