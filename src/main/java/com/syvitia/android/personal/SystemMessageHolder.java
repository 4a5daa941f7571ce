/*
 * Looks up the six child views of one message item once, when the holder is created, so binding
 * can set text, image and tag visibility without searching the layout again. The fields are public
 * so the adapter writes to them directly.
 */
package com.syvitia.android.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;

/**
 *
 * 系统消息界面  viewholder
 */
public class SystemMessageHolder extends RecyclerView.ViewHolder {

    public LinearLayout mRootView;
    public ImageView mImageView;
    public TextView mDescriptionText;
    public TextView mTitleText;
    public TextView mTopTag;
    public TextView mTimeText;

    /**
     * Each of the six views in the item layout must have the type it is cast to here, or
     * construction throws.
     */
    public SystemMessageHolder(View itemView) {
        super(itemView);
        mRootView = (LinearLayout) itemView.findViewById(R.id.mRootView);
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);
        mDescriptionText = (TextView) itemView.findViewById(R.id.mDescriptionText);
        mTitleText = (TextView) itemView.findViewById(R.id.mTitleText);
        mTopTag = (TextView) itemView.findViewById(R.id.mTopTag);
        mTimeText = (TextView) itemView.findViewById(R.id.mTimeText);
    }
}
