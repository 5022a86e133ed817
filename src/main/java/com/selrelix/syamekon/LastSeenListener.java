/*
 * Receives a server result and, only when its JSON has a "last_seen" key, hands it to the UI
 * thread to update the status text.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.network.ResultCallback;
import com.selrelix.syamekon.network.ServerResponse;

class LastSeenListener implements ResultCallback {
    final ChatActivity activity;

    LastSeenListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ServerResponse result) {
        if (result.getJson().has("last_seen")) {
            activity.runOnUiThread(new LastSeenUpdateRunnable(this,result));
        }

    }
}
