/*
 * Binds the items list, held by reference, to grid cells. Each new cell is sized once, and its
 * picture is loaded by AQuery from the media address followed by the item's url value.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of a user's photo and video posts (maps with id, uid, text, type, time, url). Each cell is
 * a square a third of the display width wide showing the stored picture named by "url".
 */
public class MediaListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private AQuery imageLoader;
    ArrayList<HashMap<String, String>> items;
    int cellSize;

    public MediaListAdapter(LayoutInflater inflater, Context context,
            ArrayList<HashMap<String, String>> items, int displayWidth, String currentUserId) {
        this.inflater = inflater;
        imageLoader = new AQuery(context);
        this.items = items;
        // Integer division drops the remainder: 1080 gives 360, and 1000 gives 333 with one pixel
        // left over.
        this.cellSize = displayWidth / 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_media, null);
            // Inflating with a null parent drops the layout's root params, so the square size is
            // set here; recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_picture_itemMedia);
        // The two true flags turn on AQuery's memory and file caches, cellSize is the target width
        // for downsampling, and button_friend_list is the fallback image.
        imageLoader.id(picture).image("https://media.example/images/" + items.get(position).get("url"), true, true, cellSize, R.drawable.button_friend_list);
        return convertView;
    }

}
