/*
 * Caches the picture and name views of one grid cell for reuse by UserGridAdapter.
 */
package com.selrelix.syamekon.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class UserGridHolder {

    final UserGridAdapter owner;

    UserGridHolder(UserGridAdapter userGridAdapter) {
        this.owner = userGridAdapter;
    }

    ImageView picture;
    TextView name;
}
