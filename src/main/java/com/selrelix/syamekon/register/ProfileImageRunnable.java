/*
 * Compresses the owning fragment's bitmap in memory as a JPEG at quality 100. It then writes the
 * bytes to a file named after the user's id in the app folder on external storage, deleting any
 * earlier file of that name first. createAppFolder runs before the file is opened. An IOException
 * is only printed.
 */
package com.selrelix.syamekon.register;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the scaled profile picture as Syamekon/<user id>.jpg on external storage.
 */
class ProfileImageRunnable implements Runnable {
	
	/** The owner. */
	final RegisterStepThreeFragment owner;
	
	ProfileImageRunnable(RegisterStepThreeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		owner.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File imageFilePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Syamekon" + File.separator + owner.userDetail.getId() + ".jpg");
		owner.createAppFolder();
		if (imageFilePath.exists()) { imageFilePath.delete(); }
		try {
			FileOutputStream fos = new FileOutputStream(imageFilePath);
			fos.write(bytes.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
