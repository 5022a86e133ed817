/*
 * AsyncTask whose background step packs my user id and the file path into a MessageModel. It then
 * starts the upload service with that model as the "data" extra.
 */
package com.selrelix.syamekon.register;

import android.content.Intent;
import android.os.AsyncTask;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.services.TimelineImageUploadingServices;

/**
 * Hands a picked or taken photo to TimelineImageUploadingServices, which uploads it to my timeline
 * photos (upload_image.php with my id).
 */
class ImageUploadTask extends AsyncTask {
	final MyProfileFragment owner;
	String filePath;

	ImageUploadTask(MyProfileFragment owner, String filePath) {
		this.owner = owner;
		this.filePath = filePath;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The service reads the file path from the message text and the uploader from its user id.
		MessageModel message = new MessageModel();
		message.setUserId(owner.user.getId());
		message.setMessage(filePath);
		Intent intent = new Intent(owner.getActivity(), TimelineImageUploadingServices.class);
		intent.putExtra("data", message);
		// The task ends once the service is started and returns null; the upload itself runs in
		// the service.
		owner.getActivity().startService(intent);
		return null;
	}
}
