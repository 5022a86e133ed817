/*
 * Opens a user's detail screen when a map marker's info window is tapped. It walks
 * RecentChatList.nearbyUsers, the maps UserSearchTask fills for users within 20 km, and builds a
 * UserDetail from each. It starts UserDetailActivity for the first entry whose name equals the
 * marker title.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.util.Log;

import com.selrelix.syamekon.models.UserDetail;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.Marker;

class MarkerInfoClickListener implements OnInfoWindowClickListener {

	final RecentChatList chatList;

	MarkerInfoClickListener(RecentChatList chatList) {
		this.chatList = chatList;

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			for (int i = 0; i < this.chatList.nearbyUsers.size(); i++) {
				UserDetail userItem = new UserDetail();
				userItem.setId(Integer.parseInt(chatList.nearbyUsers
						.get(i).get("id")));
				userItem.setName(chatList.nearbyUsers
						.get(i).get("name"));
				userItem.setStatus(chatList.nearbyUsers.get(i)
						.get("status"));
				userItem.setImage(chatList.nearbyUsers.get(i)
						.get("image"));
				userItem.setPhone(chatList.nearbyUsers.get(i).get("phone"));
				userItem.setPhoneCode(chatList.nearbyUsers.get(i)
						.get("phone_code"));
				userItem.setGender(chatList.nearbyUsers.get(i).get(
						"gender"));
				userItem.setDob(chatList.nearbyUsers.get(i).get("dob"));
				userItem.setLocation(chatList.nearbyUsers.get(i)
						.get("location"));
				userItem.setBloodType(chatList.nearbyUsers
						.get(i).get("blood_type"));
				userItem.setWork(chatList.nearbyUsers
						.get(i).get("work"));

				// Matching is by display name, so if two nearby users share a name, the earlier
				// one in the list opens.
				if (marker.getTitle().equals(
						chatList.nearbyUsers.get(i)
								.get("name"))) {
					Log.v("Click", "" + chatList.nearbyUsers.toString());
					Intent openUserDetailActivityIntent = new Intent(
							chatList, UserDetailActivity.class);
					openUserDetailActivityIntent.putExtra("friend_detail",
							userItem);
					chatList.startActivity(openUserDetailActivityIntent);
					break;
				}
			}
		} catch (Exception ex) {
			// A UserDetail is built for every entry visited, so a non-numeric id in any earlier
			// entry throws. The failure is only printed, the click then does nothing, and the log
			// line below runs either way.
			ex.printStackTrace();
		}
		Log.v("GoogleMap", "マーカーをクリックされました");
	}
}
