/*
 * Uploads a video file in the background as a multipart POST carrying the user's id and the file,
 * then shows the server's reply message as a toast. The name sent for the file is built from the
 * user id, the current time in milliseconds and the original extension. Any failure, whether
 * network, IO or JSON, gives null and no toast.
 */
package com.selrelix.syamekon.register;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads a picked video to my timeline media: upload_fil.php with the file as "uploaded_file"
 * (named <uid>_<millis>.<ext>, as the chat video upload names it) and my id, then shows the
 * server's message.
 */
class VideoUploadTask extends AsyncTask {
	final MyProfileFragment owner;
	String filePath;

	VideoUploadTask(MyProfileFragment owner, String filePath) {
		this.owner = owner;
		this.filePath = filePath;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			File videoFile = new File(filePath);
			// Splits on dots and keeps the last piece: "clip.final.mp4" gives "mp4", while a name
			// with no dot gives the whole name back.
			String[] temp = videoFile.getName().split("\\.");
			final String strFile = owner.user.getId() + "_" + System.currentTimeMillis() + "." + temp[temp.length - 1];
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("id", new StringBody(Integer.toString(owner.user.getId())));
			// getFilename is overridden so the part carries the built name, not the local file
			// name.
			entity.addPart("uploaded_file", new FileBody(videoFile) {
				@Override
				public String getFilename() {
					return strFile;
				}
			});
			HttpPost post = new HttpPost("https://api.messenger.example/upload_fil.php");
			post.setEntity(entity);
			String response = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
			Log.v("Timeline Video Upload Response String", "" + response);
			// Only the message field is read; a reply that is not JSON or lacks that field throws
			// and ends in the catch.
			return new JSONObject(response).getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object message) {
		// null means the upload or the parsing failed, so nothing is shown.
		if (message != null)
			Toast.makeText(owner.getActivity(), (String) message, Toast.LENGTH_SHORT).show();
	}
}
