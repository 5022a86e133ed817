/*
 * Backs a grid of local image files. Each cell reuses a recycled item_sticker view through an
 * ImageHolder kept in the view's tag, and decodes the file at its position into that ImageView.
 * The file list is held by reference, so changes to it show once the adapter is told to refresh.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrelix.syamekon.R;

import java.io.File;
import java.util.List;

/**
 * Shows picture files, one per grid cell.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<File> files;

    public ImageAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
            holder = new ImageHolder(this);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_sticker_item);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // The file is decoded at full size on every bind, with no cache. If BitmapFactory cannot
        // decode it, it returns null and the cell shows no picture.
        holder.picture.setImageBitmap(BitmapFactory.decodeFile(files.get(position).getAbsolutePath()));
        return convertView;
    }
}
