/*
 * Caches the child views of one photo_wall_list_item row, found by id once when the row is
 * inflated, so AlbumWallAdapter can fill them and show or hide them on every bind without
 * searching the layout again.
 */
package com.syvitia.android.school.photowall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.common.MyGridView;
import com.syvitia.android.home.R;

public class AlbumWallHolder extends RecyclerView.ViewHolder {

    public TextView mTitleText;
    public TextView mSchoolNameText;
    public TextView mTimeText;
    public TextView mDescriptionText;
    public TextView mArgumentCountText;
    /**
     * Shown when an album has exactly one picture; mGridView takes two or more.
     */
    public ImageView mImageView;
    public MyGridView mGridView;
    public LinearLayout mRootView;
    /**
     * Shown only for video albums; mVideoImageView inside it receives the cover image.
     */
    public FrameLayout mVideoLayout;
    public ImageView mVideoImageView;

    public AlbumWallHolder(View itemView) {
        super(itemView);
        mTitleText = (TextView) itemView.findViewById(R.id.mTitleText);
        mSchoolNameText = (TextView) itemView.findViewById(R.id.mSchoolNameText);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
        mDescriptionText = (TextView) itemView.findViewById(R.id.mDescriptionText);
        mArgumentCountText = (TextView) itemView.findViewById(R.id.mArgumentCountText);
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);
        mVideoImageView= (ImageView) itemView.findViewById(R.id.mVideoImageView);
        mGridView = (MyGridView) itemView.findViewById(R.id.mGridView);
        mRootView= (LinearLayout) itemView.findViewById(R.id.mRootView);
        mVideoLayout= (FrameLayout) itemView.findViewById(R.id.mVideoLayout);
    }
}
