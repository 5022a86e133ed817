/*
 * Uploads queued videos one at a time and then posts each as a type 3 chat message. onStartCommand
 * wraps each incoming message model in a VideoUploadThread and queues it, starting one only when
 * no upload is current. That thread calls uploadVideo, which streams the file as multipart form
 * data, reads the reply and sends the chat message on success. It then calls startNextUpload,
 * which starts the next queued thread or stops the service when the queue is empty. Toasts and
 * broadcasts are posted to handler, which is created with the service on its main thread.
 */
package com.selrelix.syamekon.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.network.ServerResponse;
import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadService extends Service {

	/**
	 * Holds VideoUploadThread items not yet started; it is created on the first start command and
	 * accessed only inside synchronized methods.
	 */
	private Queue uploadQueue;
	/**
	 * The thread now uploading, or null when idle; a non-null value makes onStartCommand only
	 * queue, which keeps uploads serial.
	 */
	private VideoUploadThread currentUpload;
	private BlockedUserStore localDatabase;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of a sticky service, carries no message to upload,
		// so the call returns without queuing.
		if (intent == null) {
			AppLog.log("VideoUploadService", "Getting Intent null");
			return START_NOT_STICKY;
		}
		MessageModel messageModel = intent.getParcelableExtra("data");
		if (uploadQueue == null)
			uploadQueue = new LinkedList();
		if (localDatabase == null)
			localDatabase = new BlockedUserStore(getApplicationContext());

		VideoUploadThread videoUploadThread = new VideoUploadThread(this, messageModel);
		this.uploadQueue.add(videoUploadThread);
		AppLog.log("VideoUploadService", "My Queue size ::" + this.uploadQueue.size());
		if (this.currentUpload == null) {
			this.currentUpload = ((VideoUploadThread) this.uploadQueue.poll());
			this.currentUpload.start();
		}
		return START_STICKY;
	}

	/**
	 * Called at the end of every uploadVideo on the worker thread, so each finished upload starts
	 * the next. A Thread can be started only once, so a fresh queued thread is polled each time.
	 */
	private synchronized void startNextUpload() {
		currentUpload = (VideoUploadThread) uploadQueue.poll();
		if (currentUpload != null) {
			currentUpload.start();
		} else {
			AppLog.log("VideoUploadService", "Queue size is empty ::" + uploadQueue.size());
			stopSelf();
		}
	}

	final void uploadVideo(MessageModel messageModel) {

		int bytesRead, sizeAvailable, bufferSize;
		byte[] buffer;
		final int maxBufferSize = 1024 * 1024;
		String strFile = null;
		HttpURLConnection connection = null;
		DataOutputStream outputStream;
		try {
			File videoFile = new File(messageModel.getMessage());
			FileInputStream fileInputStream = new FileInputStream(videoFile);
			String fileName = videoFile.getName();
			AppLog.log("VideoUploadService", "File Name :: " + fileName);
			// Takes the extension after the last dot. For example, clip.final.mp4 gives mp4 and,
			// for user 7, the server name 7_<millis>.mp4; a name with no dot yields the whole name
			// as the extension.
			String[] temp = fileName.split("\\.");
			AppLog.log("VideoUploadService", "temp array ::" + temp);
			String ext = temp[temp.length - 1]; //separating extension
			strFile = messageModel.getUserId() + "_" + System.currentTimeMillis() + "." + ext;
			URL url = new URL("https://api.messenger.example/upload_fil.php");
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			String CRLF = "\r\n";
			String boundary = "*****";
			String twoHyphens = "--";
			// The boundary declared here must match the --***** line written before the file part
			// and the closing --*****-- line.
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + CRLF);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=" + "\"" + strFile + "\"" + CRLF);
			Log.i("VideoUploadService", "Uploading starts");
			outputStream.writeBytes(CRLF);
			// Reads in chunks of what available() reports, capped at 1 MiB. For example, a 2.5 MiB
			// file goes as 1, 1 and 0.5 MiB; then available() is 0, read returns 0 and the loop
			// ends.
			sizeAvailable = fileInputStream.available();
			bufferSize = Math.min(sizeAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);
				sizeAvailable = fileInputStream.available();
				bufferSize = Math.min(sizeAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				AppLog.log("VideoUploadService", "Uploading Vedio :: " + strFile);
			}
			outputStream.writeBytes(CRLF);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + CRLF);
			Log.e("Debug", "File is written");
			Log.i("VideoUploadService", "Uploading ends");
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			Log.e("Debug", "error: " + ex.getMessage(), ex);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.e("Debug", "error: " + ioe.getMessage(), ioe);
		}
		// no connection when the file could not be opened
		if (connection != null) {
			try {
				DataInputStream inputStream;
				// getInputStream waits for the server's reply. Each reply line is parsed as JSON,
				// so uploaded reflects the last line that parsed, and every parsed line posts a
				// success or error toast.
				inputStream = new DataInputStream(connection.getInputStream());
				String line;
				boolean uploaded = false;
				while ((line = inputStream.readLine()) != null) {
					Log.e("Debug", "Server Response " + line);
					try {
						JSONObject object = new JSONObject(line);
						uploaded = object.getBoolean("success");
						if (uploaded) {
							handler.post(new SuccessToastTask(this,object));
						} else {
							handler.post(new ErrorToastTask(this,object));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (uploaded) {
					// The message text changes from the local path to the server file name only on
					// success, so sendVideoMessage posts that name.
					messageModel.setMessage(strFile);
					sendVideoMessage(messageModel);
				}


				inputStream.close();

			} catch (IOException ioex) {
				ioex.printStackTrace();
				Log.e("Debug", "error: " + ioex.getMessage(), ioex);
			}
		}
		// Runs after success and failure alike, so a failed upload does not stall the queue.
		startNextUpload();
	}


	/**
	 * Posts the uploaded file name as a type 3 message with temp_msg_id set to the local id. Chat
	 * type 2 goes to the group endpoint; any other type goes to the one-to-one endpoint.
	 */
	private void sendVideoMessage(final MessageModel messageModel) {
		AppLog.log("VideoUploadService", "Vedio Uploading Complete:: " + messageModel);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(messageModel.getUserId())));
		params.add(new BasicNameValuePair("friend_id", String.valueOf(messageModel.getFriendId())));
		params.add(new BasicNameValuePair("message", messageModel.getMessage()));
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("temp_msg_id", String.valueOf(messageModel.getId())));

		String strResponse;
		try {
			HttpClientHelper helper = new HttpClientHelper();
			strResponse = helper.post(messageModel.getChatType() == 2 ? "https://api.messenger.example/message_group.php" : "https://api.messenger.example/message.php", params);
			AppLog.log("VideoUploadService", "Response form server :: " + strResponse);
			ServerResponse response = new ServerResponse(strResponse, true);
			MessageModel msg = response.getMessageModel();
			// On success, the local placeholder is replaced by the server's message with status 2,
			// and listeners are then told on the main thread through MessageBroadcastTask.
			msg.setStatus(2);
			if (response.success) {
				localDatabase.removeMessage(messageModel);
				localDatabase.insertMessage(msg);
				handler.post(new MessageBroadcastTask(this, msg));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
