/*
 * Binds SystemMessageEntity rows to SystemMessageHolder views in the refreshing list. It reads
 * from the same list object the activity fills, so the activity changes rows by editing that list
 * and calling a notify method. Tapping a row sends its position to a listener the activity sets,
 * and hideLoad records a footer state and redraws the footer.
 */
package com.syvitia.android.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.school.RefreshRecyclerView;

import java.util.List;

/**
 *
 * 系统消息适配器
 *
 */
public class SystemMessageAdapter extends RefreshRecyclerView.RefreshRecyclerViewAdapter {
    private List<SystemMessageEntity> mDatas;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The list is kept by reference, so later edits by the caller appear after a notify.
     */
    public SystemMessageAdapter(List<SystemMessageEntity> mDatas, Context context){
        this.mDatas = mDatas;
        this.context = context;
    }

    @Override
    protected int getItemCounts() {
        return mDatas.size();
    }

    @Override
    protected void onBindViewHolders(RecyclerView.ViewHolder holder, final int position) {
        SystemMessageHolder mHolder = ((SystemMessageHolder)holder);
        SystemMessageEntity entity = mDatas.get(position);
        mHolder.mTitleText.setText(entity.getTitle());
        mHolder.mDescriptionText.setText(entity.getDiscription());
        mHolder.mTimeText.setText(entity.getUpdated_at());
        // Pinned rows show the top tag; the else branch hides it again on a recycled holder.
        if (entity.getIs_up()){
            mHolder.mTopTag.setVisibility(View.VISIBLE);
        }else{
            mHolder.mTopTag.setVisibility(View.GONE);
        }

        // A fixed suffix is appended to the thumbnail URL, and the error drawable is shown if the
        // load fails.
        Glide.with(context).load(entity.getThumbnail() + "!400").error(R.drawable.ic_error).into(mHolder.mImageView);

        mHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // Passes on the position captured at bind time.
                    onItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.activity_system_message_item,null);

        return new com.syvitia.android.personal.SystemMessageHolder(view);

    }

    @Override
    protected int getItemViewTypes(int position) {

        // All rows share a single view type.
        return 1;
    }



    public void hideLoad(int type){
        //type 1 是加载失败 2是加载完毕
        bottomType = type;
        // The footer sits right after the last row, at index mDatas.size(), and is redrawn only
        // when at least 5 rows are shown.
        if(mDatas.size() >= 5){
            notifyItemChanged(mDatas.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }



}
