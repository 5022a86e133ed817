/*
 * Caches the child views of one chat list item. newView fills it, and bindView reads it from the
 * view's tag.
 */
package com.selrelix.syamekon.adapters;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatHolder {

    final ChatCursorAdapter owner;

    ChatHolder(ChatCursorAdapter chatCursorAdapter) {
        this.owner = chatCursorAdapter;
    }

    TextView message;
    TextView sendTime;
    TextView senderName;
    TextView time;
    ImageView readFlag;
    ImageView divider;
    ImageView sendStatus;

    RelativeLayout mainLayout;
    ImageView messageImage;
    ProgressBar progress;
    RelativeLayout imagePart;

    /**
     * The F fields mirror the plain ones for messages from other senders; bindView chooses between
     * the two sets through uiCase.
     */
    TextView messageF;
    TextView senderNameF;
    ImageView dividerF;
    ImageView sendStatusF;

    RelativeLayout mainLayoutF;
    ImageView messageImageF;
    ProgressBar progressF;
    RelativeLayout imagePartF;

    /**
     * Both fields belong to the other-sender side; displayName is shown only for group chats.
     */
    TextView displayName;
    TextView friendTime;
}
