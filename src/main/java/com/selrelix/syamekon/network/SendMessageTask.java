/*
 * Sends a personal or group message on a worker thread and stores the MessageModel parsed from the
 * reply through BlockedUserStore. It then calls the listener on this thread and shows a send error
 * when the reply is not successful.
 */
package com.selrelix.syamekon.network;

import com.selrelix.syamekon.models.MessageModel;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SendMessageTask implements Runnable {
	final ApiClient client;
	private final String id;
	private final String friend_id;
	private final String message;
	private final String type;
	private final boolean isGroupMessage;

	SendMessageTask(ApiClient client, String id, String friend_id, String message, String type, boolean isGroupMessage) {
		this.client = client;
		this.id = id;
		this.friend_id = friend_id;
		this.message = message;
		this.type = type;
		this.isGroupMessage = isGroupMessage;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("friend_id", friend_id));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("type", type));
		// fmsg carries the counter that sendMessage read before starting this thread. A stored "7"
		// is sent as "7", and with nothing stored the value is 0 or the client's previous count.
		params.add(new BasicNameValuePair("fmsg", "" + client.messageCounter));
		try {
			String response = "";
			// Both branches send the same fields; only the endpoint differs.
			if (!isGroupMessage) {
				HttpClientHelper helper = new HttpClientHelper();
				response = helper.post("https://api.messenger.example/message.php", params);
				AppLog.log("SEND_MESSAGE", "Personal Message Sent");
			} else {
				HttpClientHelper helper = new HttpClientHelper();
				response = helper.post("https://api.messenger.example/message_group.php", params);
				AppLog.log("SEND_MESSAGE", "Group Message Sent");
			}
			// If the post or parsing throws, or getMessageModel returns null, the catch skips
			// storing, the callback and the error prompt.
			ServerResponse sResponse = new ServerResponse(response, true);
			MessageModel mm = sResponse.getMessageModel();
			AppLog.log("Send Message Response", "" + mm.getMessage());
			BlockedUserStore messageStore = new BlockedUserStore(client.activity);
			messageStore.open();
			messageStore.insertMessage(mm);
			messageStore.close();

			// The listener is called before the success check, so it also receives unsuccessful
			// replies.
			if (client.activity != null && client.listener != null) client.listener.onResult(sResponse);
			if (!sResponse.success) {
				// shown on the main thread, so this thread ends here
				AppUtils.showSendError(client.activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.log("Send Message Exception", "" + e.toString());
		}
	}
}
