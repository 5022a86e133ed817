/*
 * Plain holder for a chat message with getters and setters, plus Parcelable support. Parcelling
 * packs all ints and flags into one int array and the three strings into one string array.
 * writeToParcel and CREATOR must list the fields in the same order, because reading goes by array
 * index.
 */
package com.selrelix.syamekon.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message. id is the local row id, messageId the server's. messageType: 1 text, 2 image,
 * 3 video, 4 location, 5 sticker, 6 contact. chatType: 1 personal, 2 group. Travels as the "data"
 * extra.
 */
public class MessageModel implements Parcelable {

    private int id, messageId, userId, friendId, messageType, status, chatType;
    private String message, date, senderName;
    /**
     * These public fields are set directly, for example by ServerResponse; toString leaves them
     * out.
     */
    public boolean flagged, isPrivateChat, isGroup;

    public MessageModel() {}

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getFriendId() { return friendId; }
    public void setFriendId(int friendId) { this.friendId = friendId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getChatType() { return chatType; }
    public void setChatType(int chatType) { this.chatType = chatType; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }

    @Override
    public String toString() {
        return "MessageModel [id=" + id + ", messageId=" + messageId + ", userId=" + userId + ", friendId=" + friendId
                + ", message=" + message + ", messageType=" + messageType + ", status=" + status + ", chatType="
                + chatType + ", date=" + date + ", senderName=" + senderName + "]";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Ten ints in fixed positions: the seven int fields, then flagged, isPrivateChat and
        // isGroup as 1 or 0. A new field must take the same index here and in createFromParcel.
        out.writeIntArray(new int[] {id, messageId, userId, friendId, messageType, status, chatType,
                flagged ? 1 : 0, isPrivateChat ? 1 : 0, isGroup ? 1 : 0});
        // Written in the order message, date, senderName and read back as s[0] to s[2].
        out.writeStringArray(new String[] {message, date, senderName});
    }

    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        public MessageModel createFromParcel(Parcel in) {
            MessageModel m = new MessageModel();
            int[] n = in.createIntArray();
            String[] s = in.createStringArray();
            // The indices mirror writeToParcel, from n[0] for id up to n[6] for chatType.
            m.id = n[0]; m.messageId = n[1]; m.userId = n[2]; m.friendId = n[3]; m.messageType = n[4];
            // Any value other than 1 reads back as false, matching the 1 or 0 written above.
            m.status = n[5]; m.chatType = n[6]; m.flagged = n[7] == 1; m.isPrivateChat = n[8] == 1; m.isGroup = n[9] == 1;
            m.message = s[0]; m.date = s[1]; m.senderName = s[2];
            return m;
        }

        public MessageModel[] newArray(int size) { return new MessageModel[size]; }
    };
}
