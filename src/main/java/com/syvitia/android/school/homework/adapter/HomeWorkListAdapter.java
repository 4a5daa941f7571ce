/*
 * Binds the shared HomeWorkEntity list to item views for RefreshRecyclerView, which calls
 * getItemCounts, onCreateViewHolders and onBindViewHolders. Each row shows the first image if
 * there is one, the title, content, publish date, child name, a status coloured by value, and a
 * flower count coloured by score. Binding stores the row position as the root view's tag, and
 * onClick reads it back and passes it to the registered OnItemClickListener.
 */
package com.syvitia.android.school.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.school.homework.entity.HomeWorkEntity;
import com.syvitia.android.school.homework.holder.HomeWorkListViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeWorkListAdapter extends RefreshRecyclerView.RefreshRecyclerViewAdapter implements View.OnClickListener {

    private List<HomeWorkEntity> mDatas;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used only on the bind path; create_time is taken as seconds and scaled to milliseconds
     * before formatting.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private OnItemClickListener onItemClickListener;

    public HomeWorkListAdapter(List<HomeWorkEntity> mDatas, Context context) {
        super();
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getItemCounts() {
        return mDatas.size();
    }

    @Override
    protected void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        HomeWorkListViewHolder mHolder = (HomeWorkListViewHolder) holder;
        HomeWorkEntity entity = mDatas.get(position);

        // Visibility is set in both branches because recycled holders keep their previous state;
        // only the first image is loaded.
        if (entity.getImages() != null && entity.getImages().size() > 0) {
            String imageurl = entity.getImages().get(0);
            mHolder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageurl).error(R.drawable.ic_launcher).into(mHolder.mImageView);
        } else {
            mHolder.mImageView.setVisibility(View.GONE);
        }


        mHolder.mTitleText.setText(entity.getTitle());
        mHolder.mContentText.setText(entity.getContent());

        // For example, create_time 86400 becomes 86400000 ms, one day after the epoch, formatted
        // in the device time zone.
        String time = dateFormat.format(entity.getCreate_time() * 1000L);
        mHolder.mTimeText.setText("发布时间：" + time);

        mHolder.mKidNameText.setText(entity.getKid_name());

        String status = entity.getStatus();
        mHolder.mStatusText.setText(status);
        // Red only for the unfinished status; null, empty and every other value are shown in
        // green.
        if (!TextUtils.isEmpty(status) && status.equals("未完成")) {
            mHolder.mStatusText.setTextColor(context.getResources().getColor(R.color.red_port));
        } else {
            mHolder.mStatusText.setTextColor(context.getResources().getColor(R.color.common_app_green));
        }


        mHolder.mFlowerText.setText("x" + entity.getScore());
        // A score above zero gets the red flower; zero or negative gets the gray one.
        if (entity.getScore() > 0) {
            mHolder.mFlowerText.setTextColor(context.getResources().getColor(R.color.red_port));
            mHolder.mFlowerImage.setImageResource(R.drawable.flower_red);
        } else {
            mHolder.mFlowerText.setTextColor(context.getResources().getColor(R.color.font_color_content_gray));
            mHolder.mFlowerImage.setImageResource(R.drawable.flower_gray);
        }

        // The tag is replaced on every bind, so a recycled view always reports its current
        // position.
        mHolder.mRootLayout.setTag(position);
        mHolder.mRootLayout.setOnClickListener(this);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        return new HomeWorkListViewHolder(inflater.inflate(R.layout.home_work_list_item, null));
    }

    @Override
    protected int getItemViewTypes(int position) {
        // All rows share one view type.
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer tag set in onBindViewHolders; clicks are dropped when no listener
        // is set.
        int position = (Integer)view.getTag();
        if(onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{

        public void onItemClick(int position);
    }
}
