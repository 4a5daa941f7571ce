/*
 * Adapts Glide to the picker library's ImageLoader so that its thumbnails load from a path.
 */
package com.syvitia.android.school.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.enicqq.selectpicturepickerslibrary.ImageLoader;
import com.syvitia.android.home.R;

/**
 * Shows the picture picker's thumbnails with Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // Crops the picture to fill the cell. The placeholder shows until the load ends, and
        // ic_error shows if it fails.
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.photo_thumbnail)
                .error(R.drawable.ic_error)
                .centerCrop()
                .into(imageView);
    }
}
