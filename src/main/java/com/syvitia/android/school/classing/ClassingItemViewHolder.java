/*
 * Holds the four views of one classing_list_item row, looked up once when the holder is created so
 * that binding can set them directly.
 */
package com.syvitia.android.school.classing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;

public class ClassingItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView mImageView;
    public TextView mNameText;
    public TextView mOnlineState;
    public LinearLayout mRootView;

    public ClassingItemViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);
        mNameText = (TextView) itemView.findViewById(R.id.mNameText);
        mOnlineState = (TextView) itemView.findViewById(R.id.mOnlineState);
        mRootView = (LinearLayout) itemView.findViewById(R.id.mRootView);

    }
}
