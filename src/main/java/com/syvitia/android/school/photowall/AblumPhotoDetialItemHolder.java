/*
 * Caches the views of one discussion-style row: an author avatar, name, time, content text and an
 * image. Each is looked up by id once, in the constructor, so the row can be rebound on recycling
 * without new searches.
 */
package com.syvitia.android.school.photowall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.RoundedImageView;

public class AblumPhotoDetialItemHolder extends RecyclerView.ViewHolder {
    public RoundedImageView mAuthorImage;
    public TextView mNameText;
    public TextView mTimeText;
    public TextView mContentText;
    public ImageView mImageView;

    /**
     * The avatar cast needs the layout to declare a RoundedImageView under that id. Any id the
     * layout lacks leaves its field null.
     */
    public AblumPhotoDetialItemHolder(View itemView) {
        super(itemView);
        mAuthorImage = (RoundedImageView) itemView.findViewById(R.id.mAuthorImage);
        mNameText = (TextView) itemView.findViewById(R.id.mNameText);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
        mContentText = (TextView) itemView.findViewById(R.id.mContentText);
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);

    }
}
