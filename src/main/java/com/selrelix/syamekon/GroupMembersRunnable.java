/*
 * Refreshes the locally stored member list of a group from the server. It posts the group id, and
 * when the JSON reply reports success it deletes the group's stored members and inserts one
 * UserDetail for each entry in "details". An admin entry also sets activity.friend's admin id and
 * inserts that friend again. Any network or JSON error is caught and printed.
 */
package com.selrelix.syamekon;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class GroupMembersRunnable implements Runnable {
    final ChatActivity activity;
    private final UserDetail groupDetail;

    GroupMembersRunnable(ChatActivity activity, UserDetail groupDetail) {
        this.activity = activity;
        this.groupDetail = groupDetail;
    }

    @Override
    public void run() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(
                "id", groupDetail.getId()
                + ""));
        HttpClientHelper helper = new HttpClientHelper();
        String res = "";
        try {
            res = helper.post(
                    "https://chat-backend.example/group_member.php",
                    nameValuePairs);
            JSONObject response = new JSONObject(res);

            AppLog.log("ChatActivity",
                    "Getting Group Detail response :: " + res);
            // A reply with success false changes nothing; a missing key makes getBoolean throw,
            // which lands in the catch below.
            if (response.getBoolean("success")) {
                JSONArray jarray = response.getJSONArray("details");
                ArrayList<UserDetail> details = new ArrayList<UserDetail>();
                AppLog.log("ChatActivity", "GRoup Members ***************** "
                        + jarray.length());
                // Replace the stored member list of this group
                activity.blockedUserStore.open();
                // Members are deleted before the loop, so an exception partway through leaves only
                // the rows inserted so far.
                activity.blockedUserStore.deleteGroupMembers(groupDetail.getId());
                activity.blockedUserStore.close();
                for (int i = 0; i < jarray.length(); i++) {
                    UserDetail detail = new UserDetail();
                    JSONObject obj = jarray.getJSONObject(i);
                    detail.setId(obj.getInt("id"));
                    detail.setGroupId(obj.getInt("group_id"));
                    // Only the value 1 marks an admin; any other number gives false.
                    detail.setAdmin(obj.getInt("is_admin") == 1 ? true : false);
                    detail.setName(obj.getString("name"));
                    detail.setPhoneCode(obj.getString("phone_code"));
                    detail.setPhone(obj.getString("phone"));
                    detail.setImage(obj.getString("image"));
                    detail.setStatus(obj.getString("status"));
                    // The store is opened and closed around each member, not once for the whole
                    // loop.
                    activity.blockedUserStore.open();
                    if (detail.isAdmin()) {
                        activity.friend.setAdminId(detail.getId());
                        activity.blockedUserStore.insertUser(activity.friend);
                    }
                    activity.blockedUserStore.insertGroupMember(detail);
                    activity.blockedUserStore.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
