/*
 * Downloads one image, by file name, from the server's images folder into Syamekon/images on
 * external storage. Progress goes to the ResultReceiver under code 8344 as a "progress"
 * percentage. Whether the download succeeds or fails, a final progress of 100 is sent and the
 * service is stopped.
 */
package com.selrelix.syamekon.services;

import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.selrelix.syamekon.util.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadTask implements Runnable{
	final DownloadService service;
	private final String fileName;
	private final ResultReceiver receiver;
	ImageDownloadTask(DownloadService service, String fileName, ResultReceiver resultReceiver){
		this.service =service;
		this.fileName = fileName;
		this.receiver = resultReceiver;
	}

	@Override
	public void run(){
		int count;
		try {
			File imageDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "Syamekon" + File.separator + "images");
			imageDir.mkdirs();
			File targetFile = new File(imageDir, fileName);
			// Resolves the target against the images folder and rejects names that land outside
			// it. For example, "../x.jpg" resolves into the Syamekon folder and throws before any
			// network traffic; that IOException is caught below like any other failure.
			if (!targetFile.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			URL url = new URL("https://api.messenger.example/images/"+fileName);
			URLConnection conn = url.openConnection();
			conn.connect();
			// this will be useful to display download percentage
			// -1 when the server did not report the length: then no percentage is sent
			int lenghtOfFile = conn.getContentLength();

			// download the file
			AppLog.log("DownloadService","**********************OKAY******************");
			InputStream input = new BufferedInputStream(url.openStream());

			// Output stream
			String  strpath  =Environment.getExternalStorageDirectory().getAbsoluteFile()+File.separator + "Syamekon" + File.separator + "images" + File.separator + fileName;
			AppLog.log("DownloadService", "Path :: " + strpath);
			OutputStream output = new FileOutputStream(strpath);

			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				if (lenghtOfFile > 0) {
					Bundle resultData = new Bundle();
					// Uses the long total so total * 100 cannot overflow int; for example, 512 of
					// 2048 bytes gives 25.
					resultData.putInt("progress" ,(int) (total * 100 / lenghtOfFile));
					receiver.send(8344, resultData);
				}
				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

		} catch (IOException e) {
			AppLog.log("DownloadService", "********* EXCEPTION *****");
			e.printStackTrace();
		}
		//PUT THE PROGRESS TO 100
		Bundle resultData = new Bundle();
		resultData.putInt("progress" ,100);
		this.receiver.send(8344, resultData);
		this.service.stopSelf();
	}
}
