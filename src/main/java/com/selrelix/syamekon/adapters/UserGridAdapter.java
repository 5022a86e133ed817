/*
 * Shows users as grid cells with a picture and a name, and filters them by name. allUsers keeps
 * the full list; filteredUsers is the list the grid shows, and UserGridFilter rewrites it. Each
 * cell's picture is sized to the bitmap in its background.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;
import com.selrelix.syamekon.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

public class UserGridAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    List filteredUsers;
    List allUsers;
    private AQuery imageLoader;
    int itemWidth;
    int itemHeight;
    private UserGridFilter filter;
    ArrayList extraData;

    public UserGridAdapter(LayoutInflater inflater, List users, Context context, ArrayList extraData) {
        // allUsers is the caller's list by reference. filteredUsers starts as a copy of it, so
        // filtering never changes the caller's list.
        this.allUsers = users;
        this.filteredUsers = new ArrayList();
        this.filteredUsers.addAll(users);
        this.inflater = inflater;
        imageLoader = new AQuery(context);
        this.extraData = extraData;
    }

    @Override
    public int getCount() {
        return filteredUsers.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily, then reused, so all filtering on this adapter shares one UserGridFilter.
        if (filter == null) {
            filter = new UserGridFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserGridHolder holder;
        if (convertView == null) {
            holder = new UserGridHolder(this);
            convertView = inflater.inflate(R.layout.grid_item_alluser, null);

            holder.picture = (ImageView) convertView
                    .findViewById(R.id.iv_propic_itemGrid);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_Name_itemGrid);

            // The picture's background must be a BitmapDrawable, or this cast throws. Its bitmap's
            // width and height, in pixels, become the picture's layout size; the fields are
            // overwritten each time a new cell is built.
            Bitmap bitmap = ((BitmapDrawable) holder.picture.getBackground())
                    .getBitmap();
            itemWidth = bitmap.getWidth();
            itemHeight = bitmap.getHeight();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, itemHeight);

            holder.picture.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (UserGridHolder) convertView.getTag();
        }
        // Positions refer to the filtered list, not to allUsers.
        UserDetail info = (UserDetail) filteredUsers.get(position);

        imageLoader.id(holder.picture).image(info.getImageUrl());

        holder.name.setText(info.getName());
        return convertView;
    }

}
