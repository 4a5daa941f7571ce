/*
 * Caches the child views of one homework list row so that code binding a RecyclerView row can set
 * images and texts without repeated lookups. The constructor resolves each field once, by resource
 * id, from the row view it is given.
 */
package com.syvitia.android.school.homework.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;

public class HomeWorkListViewHolder extends RecyclerView.ViewHolder{

    public ImageView mImageView;
    public ImageView mFlowerImage;
    public TextView mTitleText;
    public TextView mContentText;
    public TextView mTimeText;
    public TextView mStatusText;
    public TextView mFlowerText;
    public TextView mKidNameText;
    public LinearLayout mRootLayout;

    /**
     * Each lookup assumes the row layout declares a view of the cast type under that id. A view
     * whose id is absent leaves its field null, and a view of another type makes the cast throw
     * here.
     */
    public HomeWorkListViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);
        mFlowerImage = (ImageView) itemView.findViewById(R.id.mFlowerImage);
        mTitleText = (TextView) itemView.findViewById(R.id.mTitleText);
        mContentText = (TextView) itemView.findViewById(R.id.mContentText);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
        mStatusText = (TextView) itemView.findViewById(R.id.mStatusText);
        mFlowerText = (TextView) itemView.findViewById(R.id.mFlowerText);
        mKidNameText = (TextView) itemView.findViewById(R.id.mKidNameText);

        mRootLayout = (LinearLayout) itemView.findViewById(R.id.mRootLayout);
    }
}
