/*
 * Binds camera entities to list rows for ClassingCameraActivity. Each row shows the thumbnail, a
 * name and an online or offline label, and reports taps by position. The list is the activity's
 * own mDatas reference, so changes made there show after notifyDataSetChanged.
 */
package com.syvitia.android.school.classing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.school.RefreshRecyclerView;

import java.util.List;

public class ClassingCameraAdapter extends RefreshRecyclerView.RefreshRecyclerViewAdapter {

    private List<ClassingCameraEntity> mDatas;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickLintener onItemClickLintener;

    public interface OnItemClickLintener {
        void onItemClick(int position);
    }

    public ClassingCameraAdapter(List<ClassingCameraEntity> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getItemCounts() {
        return mDatas.size();
    }

    @Override
    protected void onBindViewHolders(RecyclerView.ViewHolder mholder, final int position) {
        ClassingItemViewHolder holder = (ClassingItemViewHolder) mholder;
        ClassingCameraEntity entity = mDatas.get(position);
        // Glide loads the thumbnail and falls back to ic_error when loading fails.
        Glide.with(context)
                .load(entity.getThumbnail())
                .error(R.drawable.ic_error)
                .into(holder.mImageView);

        if (entity.isIs_online() || entity.getCamera_state().equals("online")) {
            holder.mOnlineState.setText("在线");
        } else {
            holder.mOnlineState.setText("离线");
        }
        // The desc text is preferred as the row name; camera_name is used when desc is null or
        // empty.
        if (!TextUtils.isEmpty(entity.getDesc())) {
            holder.mNameText.setText(entity.getDesc());
        } else {
            holder.mNameText.setText(entity.getCamera_name());

        }

        // The listener captures the position at bind time and does nothing until a click listener
        // has been set.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLintener != null) {
                    onItemClickLintener.onItemClick(position);
                }
            }
        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout attributes of the item's root element are not
        // applied.
        return new ClassingItemViewHolder(inflater.inflate(R.layout.classing_list_item, null));
    }

    @Override
    protected int getItemViewTypes(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    public void setOnItemClickLintener(OnItemClickLintener onItemClickLintener) {
        this.onItemClickLintener = onItemClickLintener;
    }
}
