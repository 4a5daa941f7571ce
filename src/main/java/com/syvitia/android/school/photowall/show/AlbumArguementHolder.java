/*
 * Holds the avatar, name, time and text views of one comment row, looked up once from the row
 * layout so AlbumArgueAdapter can fill them on each bind without searching the view again.
 */
package com.syvitia.android.school.photowall.show;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.RoundedImageView;

/**
 * 相册评论holder
 */

public class AlbumArguementHolder extends RecyclerView.ViewHolder {

    public RoundedImageView mImageView;
    public TextView mNameText;
    public TextView mTimeText;
    public TextView mContentText;

    public AlbumArguementHolder(View itemView) {
        super(itemView);
        mImageView = (RoundedImageView) itemView.findViewById(R.id.mImageView);
        mNameText = (TextView) itemView.findViewById(R.id.mNameText);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
        mContentText = (TextView) itemView.findViewById(R.id.mContentText);
    }
}
