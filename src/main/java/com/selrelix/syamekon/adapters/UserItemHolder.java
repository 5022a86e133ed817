/*
 * Caches the label and picture views of one item that belongs to StatusAdapter.
 */
package com.selrelix.syamekon.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class UserItemHolder {

    final StatusAdapter owner;

    UserItemHolder(StatusAdapter statusAdapter) {
        this.owner = statusAdapter;
    }

    TextView label;
    ImageView picture;

}
