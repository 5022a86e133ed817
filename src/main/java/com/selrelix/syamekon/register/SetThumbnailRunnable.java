package com.selrelix.syamekon.register;

/**
 * Must run on the UI thread; sets pictureView, the same view SetImageRunnable sets.
 */
class SetThumbnailRunnable implements Runnable {
	/** The owner. */
	final LoadThumbnailRunnable owner;
	
	/**
	 * Instantiates a new set thumbnail runnable.
	 *
	 * @param loadThumbnailRunnable the load thumbnail runnable
	 */
	SetThumbnailRunnable(LoadThumbnailRunnable loadThumbnailRunnable) {
		owner = loadThumbnailRunnable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		owner.owner.pictureView.setImageBitmap(owner.owner.bitmap);
	}
}
