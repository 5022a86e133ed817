/*
 * Relies on ArrayAdapter's built-in row view, which requires list_item_left_menu to be a single
 * TextView and sets each item's text on it.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selrelix.syamekon.R;
import com.selrelix.syamekon.RecentChatList;

/**
 * Rows of the side menu, one text per entry of R.array.menus.
 */
public class LeftMenuAdapter extends ArrayAdapter<String> {

	final RecentChatList chatList;

	public LeftMenuAdapter(RecentChatList chatList, Context context, String[] items) {
		super(context, R.layout.list_item_left_menu, items);
		this.chatList = chatList;
	}
}
