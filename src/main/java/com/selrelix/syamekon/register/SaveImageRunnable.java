/*
 * Saves the fragment's current bitmap as a quality-100 JPEG named after the user's id in a folder
 * on external storage, replacing an earlier file.
 */
package com.selrelix.syamekon.register;

import android.graphics.Bitmap;
import android.os.Environment;

import com.selrelix.syamekon.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveImageRunnable implements Runnable {
	final MyProfileFragment fragment;
	
	SaveImageRunnable(MyProfileFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		File imageFilePath;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bitmap is compressed into memory before the path is built or any file is touched.
		fragment.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		imageFilePath = new File(Environment.getExternalStorageDirectory()+File.separator + "Syamekon" + File.separator + fragment.user.getId()+ ".jpg");
		
		// If the app storage doesn't exists, create it
		fragment.ensureAppDirectory();
		
		// Deleting first lets createNewFile start a fresh empty file for the bytes.
		if (imageFilePath.exists()) { imageFilePath.delete(); }
		
		try {
			imageFilePath.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(imageFilePath)) {
				fos.write(bytes.toByteArray());
			}
			AppLog.log("RegisterStepThree", "***** IMAGE PATH *****");
			AppLog.log("RegisterStepThree", "Path is :: "+ imageFilePath.getAbsolutePath());
			AppLog.log("RegisterStepThree", "***** IMAGE PATH *****");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
