package com.selrelix.syamekon.register;

/**
 * The Class SetImageRunnable.
 */
class SetImageRunnable implements Runnable {

	/** The owner. */
	final LoadImageRunnable owner;
	
	/**
	 * Instantiates a new sets the image runnable.
	 *
	 * @param loadImageRunnable the load image runnable
	 */
	SetImageRunnable(LoadImageRunnable loadImageRunnable) {
		owner = loadImageRunnable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Must run on the UI thread; reaches the fragment through the loader's owner field.
		owner.owner.pictureView.setImageBitmap(owner.owner.bitmap);
	}
}
