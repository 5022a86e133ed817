/*
 * Caches the single picture view of an item that belongs to ImageAdapter.
 */
package com.selrelix.syamekon.adapters;

import android.widget.ImageView;

class ImageHolder {

    final ImageAdapter owner;

    ImageHolder(ImageAdapter imageAdapter) {
        this.owner = imageAdapter;
    }

    ImageView picture;
}
