/*
 * Lists status strings and shows a check on the one equal to currentStatus, reusing row views
 * through a UserItemHolder kept in each view's tag. getView casts every element to String, so the
 * list must hold only strings.
 */
package com.selrelix.syamekon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelix.syamekon.R;

import java.util.List;

/**
 * List of status lines; the row equal to the current status shows its check picture.
 */
public class StatusAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String currentStatus;
    List statuses;

    public StatusAdapter(String currentStatus, Context context, List statuses) {
        this.currentStatus = currentStatus;
        this.inflater = LayoutInflater.from(context);
        this.statuses = statuses;
    }

    /**
     * Only stores the value. Rows already on screen keep their old check until they are bound
     * again, for example after notifyDataSetChanged.
     */
    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItemHolder holder;
        if (convertView == null) {
            holder = new UserItemHolder(this);
            convertView = inflater.inflate(R.layout.list_item_status, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_status_listitemStatus);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_check_listitemStatus);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }
        String status = (String) statuses.get(position);
        holder.label.setText(status);
        // INVISIBLE keeps the check's space so the labels line up. A null currentStatus checks no
        // row.
        holder.picture.setVisibility(status.equals(currentStatus) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

}
