/*
 * Binds chat message rows from a cursor into a two-sided list item, where the plain holder fields
 * belong to the signed-in user's messages and the F-suffixed fields to everyone else's. newView
 * inflates the item once, caches its child views in a ChatHolder and stores that holder as the
 * view's tag. bindView reads the row's columns, picks the side by comparing user_id with the
 * current user, and sets the tick icon from a HitomeStorage lookup. It then fills the row by
 * message_type as text, image, video thumbnail, static map, sticker or contact card. A single
 * AQuery instance loads every picture.
 */
package com.selrelix.syamekon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore.Video;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.HitomeStorage;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.AppLog;

import java.io.File;

public class ChatCursorAdapter extends android.support.v4.widget.CursorAdapter {

    /**
     * Ends with a separator, so a sticker file name is appended directly: "smile.png" becomes
     * <external storage>/Syamekon/sticker/smile.png. This path and imagePath are computed once,
     * when the class loads.
     */
    private static final String stickerPath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "Syamekon"
            + File.separator + "sticker" + File.separator;
    /**
     * Shared by all rows; each load first re-targets it with id(view), so the target must be set
     * immediately before image(...).
     */
    private AQuery imageLoader;
    /**
     * Rows whose user_id equals this user's id are drawn on the plain side. Any other sender goes
     * to the F side.
     */
    private UserDetail currentUser;
    /**
     * Only its isGroup flag is read, to decide whether other senders' display names are shown.
     */
    private UserDetail otherUser;
    private com.androidquery.callback.ImageOptions options;
    /**
     * Has no trailing separator, so bindView adds one for videos from others: "clip.mp4" becomes
     * <external storage>/Syamekon/images/clip.mp4.
     */
    private static final String imagePath = Environment
            .getExternalStorageDirectory().getAbsoluteFile()
            + File.separator
            + "Syamekon"
            + File.separator + "images";

    public ChatCursorAdapter(Context context, Cursor c, UserDetail user,
            UserDetail friend, BlockedUserStore blockedStore) {
        // Passing true for autoRequery makes the CursorAdapter register a content observer on the
        // cursor, so it reacts to data changes without a manual refresh.
        super(context, c, true);
        this.currentUser = user;
        this.otherUser = friend;

        this.imageLoader = new AQuery(context);
        this.options = new com.androidquery.callback.ImageOptions();

        options.fileCache = true;
        options.memCache = true;

    }

    /**
     * Places one marker at "lat,lon". For example, "12.5" and "77.6" give
     * markers=...|12.5,77.6.
     */
    private String buildMapUrl(String lat, String lon) {
        return "http://maps.googleapis.com/maps/api/staticmap?zoom=20&size=560x560&markers=size:large|color:red|"
                + lat + "," + lon + "&sensor=false";
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 0 selects the plain fields (own message). It is set to 1 below for any other sender,
        // which selects the F fields.
        int uiCase = 0;
        ChatHolder holder = (ChatHolder) view.getTag();

        int messageFrom = cursor.getInt(cursor.getColumnIndex("user_id"));

        if (messageFrom == currentUser.getId()) {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutF.setVisibility(View.GONE);
        } else {
            // In a group, the sender's display_name column labels other people's messages. In a
            // one-to-one chat that label is hidden.
            if (otherUser.isGroup()) {
                holder.displayName.setVisibility(View.VISIBLE);
                holder.displayName.setText(cursor.getString(cursor
                        .getColumnIndex("display_name")));
            } else {
                holder.displayName.setVisibility(View.GONE);
            }
            uiCase = 1;
            holder.mainLayout.setVisibility(View.GONE);
            holder.mainLayoutF.setVisibility(View.VISIBLE);
        }

        String message = null;

        int msgId = cursor.getInt(cursor.getColumnIndex("message_id"));

        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        String read = "0";

        // The key is the message id as text, so id 42 gives "42".
        String key = Integer.toString(cursor.getInt(cursor
                .getColumnIndex("message_id")));

        // A stored key yields "0" and the single tick. A missing key yields "1" and the blue
        // double tick. The tag is written and read straight back, so the icon depends only on this
        // lookup.
        if (HitomeStorage.hasKey(context, key))
            read = "0";
        else
            read = "1";
        holder.readFlag.setTag(read);

        if (holder.readFlag.getTag().toString().equals("1"))
            holder.readFlag.setImageResource(R.drawable.double_tick_blue);
        else
            holder.readFlag.setImageResource(R.drawable.single_tick);

        // Both time views receive the value because either half of the item may be the visible
        // one.
        holder.time.setText(time);
        holder.friendTime.setText(time);
        // message_type chooses the layout: 1 text, 2 image, 3 video, 4 location, 5 sticker, 6
        // contact.
        switch (messageType) {
            case 1:
                // Simple Text Message
                if (uiCase == 0) {
                    holder.message.setText(message);
                    holder.messageImage.setVisibility(View.GONE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.GONE);
                } else {
                    holder.messageF.setText(message);
                    holder.messageImageF.setVisibility(View.GONE);
                    holder.messageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.GONE);
                }
                break;
            // An own image loads the message column as given. An image from others loads from the
            // remote images base only once HitomeStorage holds "VIDEOMSG" plus the message id (for
            // id 42, "VIDEOMSG42"); until then the unlock icon is shown.
            case 2:
                // Image Format
                if (uiCase == 0) {
                    holder.message.setVisibility(View.GONE);
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.VISIBLE);
                    AQuery temp = imageLoader
                            .id(holder.messageImage);
                    temp.image(message);
                    temp.progress(R.id.pb_loading);
                } else {
                    holder.messageF.setVisibility(View.GONE);
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.VISIBLE);
                    if (HitomeStorage
                            .hasKey(context, "VIDEOMSG" + msgId)) {
                        AQuery temp = imageLoader
                                .id(holder.messageImageF);
                        temp.image("https://files.example/images/" + message);
                        temp.progress(R.id.pb_loading_f);
                    } else {
                        AQuery temp = imageLoader
                                .id(holder.messageImageF);
                        temp.image(R.drawable.unlock_icon);
                        temp.progress(R.id.pb_loading_f);
                    }
                }
                break;
            case 3:
                // Video Format
                ImageView thumbnailView = (uiCase == 1) ? holder.messageImageF
                        : holder.messageImage;
                ProgressBar thumbnailProgress = (uiCase == 1) ? holder.progressF
                        : holder.progress;

                // thumbnailView and thumbnailProgress already point at the side chosen by uiCase,
                // so only visibility differs here.
                if (uiCase == 0) {
                    holder.message.setVisibility(View.GONE);
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.VISIBLE);
                } else {
                    holder.messageF.setVisibility(View.GONE);
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.VISIBLE);

                    // Only videos from others are resolved under imagePath. For own videos, the
                    // column value is used unchanged as the file path.
                    message = imagePath + File.separator + message;
                }

                AppLog.log("ChatAdapter", "Local Path ::" + message);
                // A missing file, a null thumbnail and any exception while building one all end in
                // the film icon, so the row always shows some image.
                try {
                    File videoFile = new File(message);
                    if (videoFile.exists()) {
                        // Built synchronously on the calling thread from the local file;
                        // MICRO_KIND asks for the smallest thumbnail size.
                        Bitmap bitmapThumbnail = ThumbnailUtils
                                .createVideoThumbnail(message,
                                        Video.Thumbnails.MICRO_KIND);
                        if (bitmapThumbnail != null) {
                            AQuery temp = imageLoader
                                    .id(thumbnailView);
                            temp.image(bitmapThumbnail).progress(thumbnailProgress);
                        } else {
                            thumbnailView.setImageResource(R.drawable.film_icon);
                        }
                    } else {
                        AppLog.log("ChatAdapter", "File Does not Exits");
                        thumbnailView.setImageResource(R.drawable.film_icon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    thumbnailView.setImageResource(R.drawable.film_icon);

                }

                break;
            case 4:
                // Location Sharing
                String[] location = message.split(",");
                // message now holds a map image URL, which is loaded like any other picture on the
                // chosen side.
                message = buildMapUrl(location[0], location[1]);
                if (uiCase == 1) {
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.VISIBLE);
                    holder.messageF.setVisibility(View.GONE);
                    AQuery temp = imageLoader
                            .id(holder.messageImageF);
                    temp.image(message);
                    temp.progress(R.id.pb_loading_f);

                } else {
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.GONE);
                    AQuery temp = imageLoader
                            .id(holder.messageImage);
                    temp.image(message);
                    temp.progress(R.id.pb_loading);

                }
                break;
            case 5:
                // Sticker Message
                if (uiCase == 0) {
                    holder.message.setVisibility(View.GONE);
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.VISIBLE);
                    AppLog.log("ChatAdapter", "Sticker Image Path :: "
                            + stickerPath + message);
                    AQuery temp = imageLoader
                            .id(holder.messageImage);
                    temp.image(stickerPath + message);
                    temp.progress(R.id.pb_loading);
                } else {
                    holder.messageF.setVisibility(View.GONE);
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.VISIBLE);
                    AppLog.log("ChatAdapter", "Sticker Image Path :: "
                            + stickerPath + message);
                    AQuery temp = imageLoader
                            .id(holder.messageImageF);
                    temp.image(stickerPath + message);
                    temp.progress(R.id.pb_loading_f);
                }
                break;

            case 6:
                // Contact Message
                String imageUrl = null;

                // Contact messages are comma-separated with at least four parts. Part 0 is shown
                // as the name and part 3 names the picture, e.g. "A,b,c,pic.jpg". Trailing empty
                // parts are kept, so "A,b,c," has an empty picture part.
                String[] contactParts = message.split(",", -1);
                message = contactParts[0] + "\nclick to save contact";

                // split never yields null elements, so the null checks below always pass. Only a
                // blank value or the literal text "null" skips the picture load.
                imageUrl = contactParts[3];
                if (uiCase == 1) {
                    // default values
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    holder.messageF.setVisibility(View.VISIBLE);
                    holder.imagePartF.setVisibility(View.VISIBLE);
                    if (imageUrl != null)
                        holder.messageF.setVisibility(View.VISIBLE);
                    holder.messageImageF.setVisibility(View.VISIBLE);
                    // set message
                    holder.messageF.setText(message);

                    if (imageUrl != null) {
                        if (imageUrl.trim().length() == 0
                                || imageUrl.equals("null")) {
                        } else {
                            AQuery temp = imageLoader
                                    .id(holder.messageImageF);
                            temp.image("https://files.example/images/" + imageUrl);

                        }

                    }

                } else {
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.message.setVisibility(View.VISIBLE);
                    holder.imagePart.setVisibility(View.VISIBLE);
                    if (imageUrl != null)
                        holder.message.setVisibility(View.VISIBLE);
                    holder.messageImage.setVisibility(View.VISIBLE);
                    holder.message.setText(message);
                    if (imageUrl != null) {
                        if (imageUrl.trim().length() == 0
                                || imageUrl.equals("null")) {
                        } else {
                            AQuery temp = imageLoader
                                    .id(holder.messageImage);
                            temp.image("https://files.example/images/" + imageUrl);
                        }
                    }

                }
                break;

        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ChatHolder holder = new ChatHolder(this);
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.list_item_chat, null);
        holder.message = (TextView) view
                .findViewById(R.id.tv_message_chat_item);
        holder.sendTime = (TextView) view
                .findViewById(R.id.tv_send_time_chat_item);
        holder.senderName = (TextView) view
                .findViewById(R.id.tv_user_sender_name_chat_item);
        holder.time = (TextView) view
                .findViewById(R.id.tv_time_user_chat_item);
        holder.readFlag = (ImageView) view
                .findViewById(R.id.iv_readflag_chat_item);
        holder.divider = (ImageView) view
                .findViewById(R.id.iv_message_devider);
        holder.sendStatus = (ImageView) view
                .findViewById(R.id.iv_mesage_send_status);

        holder.mainLayout = (RelativeLayout) view
                .findViewById(R.id.rl_main_chat_item);
        holder.messageImage = (ImageView) view
                .findViewById(R.id.iv_message_image);
        holder.progress = (ProgressBar) view.findViewById(R.id.pb_loading);
        holder.imagePart = (RelativeLayout) view
                .findViewById(R.id.rl_image_part);

        holder.sendStatus.setVisibility(android.view.View.GONE);

        holder.messageF = (TextView) view
                .findViewById(R.id.tv_message_chat_item_f);
        holder.sendTime = (TextView) view
                .findViewById(R.id.tv_send_time_chat_item);
        holder.senderNameF = (TextView) view
                .findViewById(R.id.tv_user_sender_name_chat_item_f);
        holder.dividerF = (ImageView) view
                .findViewById(R.id.iv_message_devider_f);
        holder.sendStatusF = (ImageView) view
                .findViewById(R.id.iv_mesage_send_status_f);
        holder.mainLayoutF = (RelativeLayout) view
                .findViewById(R.id.rl_main_chat_item_f);
        holder.messageImageF = (ImageView) view
                .findViewById(R.id.iv_message_image_f);
        holder.progressF = (ProgressBar) view
                .findViewById(R.id.pb_loading_f);
        holder.imagePartF = (RelativeLayout) view
                .findViewById(R.id.rl_image_part_f);

        holder.sendStatusF.setVisibility(android.view.View.GONE);
        holder.displayName = (TextView) view
                .findViewById(R.id.tv_display_name);
        holder.friendTime = (TextView) view.findViewById(R.id.tv_time_friend_chat_item);

        view.setTag(holder);
        return view;
    }

}
