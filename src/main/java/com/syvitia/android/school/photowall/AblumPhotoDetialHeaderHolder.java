/*
 * Caches the views of a header-style row: a title, an author avatar and name, a time, a
 * description, a count text, a grid and the layout around the author. The constructor looks each
 * one up by id, once, when the holder is created, so a binding step can fill them without
 * searching the row again.
 */
package com.syvitia.android.school.photowall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.common.MyGridView;
import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.RoundedImageView;

public class AblumPhotoDetialHeaderHolder extends RecyclerView.ViewHolder {
    public TextView mTitleText;
    public RoundedImageView mAuthorImage;
    public TextView mNameText;
    public TextView mTimeText;
    public TextView mDescriptionText;
    public TextView mArguementCount;
    /**
     * MyGridView is a project widget, so the layout must declare that exact class under this id or
     * the cast in the constructor fails.
     */
    public MyGridView mGridView;

    public RelativeLayout mAuthorLayout;
    /**
     * Every field is filled here from the row view passed in. The fields stay public so the code
     * that binds the row can write to them directly.
     */
    public AblumPhotoDetialHeaderHolder(View itemView) {
        super(itemView);
        mTitleText = (TextView) itemView.findViewById(R.id.mTitleText);
        mAuthorImage = (RoundedImageView) itemView.findViewById(R.id.mAuthorImage);
        mNameText = (TextView) itemView.findViewById(R.id.mNameText);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
        mDescriptionText = (TextView) itemView.findViewById(R.id.mDescriptionText);
        mArguementCount = (TextView) itemView.findViewById(R.id.mArguementCount);
        mGridView = (MyGridView) itemView.findViewById(R.id.mGridView);
        mAuthorLayout = (RelativeLayout) itemView.findViewById(R.id.mAuthorLayout);

    }
}
