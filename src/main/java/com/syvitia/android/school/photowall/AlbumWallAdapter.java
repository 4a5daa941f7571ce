/*
 * Binds each AlbumWallEntity in the shared list to a photo_wall_list_item row held by
 * AlbumWallHolder: title, formatted date, optional school name and description, discussion count,
 * and a media area that is a video cover, a single image or a grid. Taps on the row, the single
 * image or a grid cell are forwarded with the album's index in mDatas to the
 * OnItemAllClickListener the activity sets.
 */
package com.syvitia.android.school.photowall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.school.RefreshRecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

public class AlbumWallAdapter extends RefreshRecyclerView.RefreshRecyclerViewAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AlbumWallEntity> mDatas;

    public AlbumWallAdapter(List<AlbumWallEntity> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Counts albums only; the list is the activity's own object, so additions there show after
     * notifyDataSetChanged.
     */
    @Override
    protected int getItemCounts() {
        return mDatas.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new AlbumWallHolder(inflater.inflate(R.layout.photo_wall_list_item, null));
    }

    @Override
    protected int getItemViewTypes(int position) {
        return 0;
    }

    /**
     * Every media view's visibility is set on each bind, because holders are reused and a row may
     * earlier have shown a different media layout. position is an index into mDatas, captured by
     * the click listeners set below.
     */
    @Override
    protected void onBindViewHolders(RecyclerView.ViewHolder holder, final int position) {
        AlbumWallEntity entity = mDatas.get(position);

        final AlbumWallHolder mHolder = (AlbumWallHolder) holder;

        mHolder.mTitleText.setText(entity.getTitle());

        mHolder.mTimeText.setText(getFormateDate(entity.getCreated_at()));

        if (!TextUtils.isEmpty(entity.getSchool_name())) {
            mHolder.mSchoolNameText.setText(entity.getSchool_name());
            mHolder.mSchoolNameText.setVisibility(View.VISIBLE);
        } else {
            mHolder.mSchoolNameText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(entity.getText())) {
            mHolder.mDescriptionText.setText(entity.getText());
            mHolder.mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            mHolder.mDescriptionText.setVisibility(View.GONE);
        }

        mHolder.mArgumentCountText.setText(entity.getTotal_discussions()+"条评论");

        final int count = entity.getData().size();
        // A video album shows only the cover of its first media item, and no media area when its
        // list is empty.
        if(entity.getType().equals("video_album")){//视频相册，显示封面

            mHolder.mGridView.setVisibility(View.GONE);
            mHolder.mImageView.setVisibility(View.GONE);

            if(count>0){
                mHolder.mVideoLayout.setVisibility(View.VISIBLE);
                Glide.with(context).load(entity.getData().get(0).getCover_url()).error(R.drawable.ic_error).into(mHolder.mVideoImageView);

            }else{
                mHolder.mVideoLayout.setVisibility(View.GONE);
            }
        }else{
            mHolder.mVideoLayout.setVisibility(View.GONE);
            if (count == 0) {
                mHolder.mGridView.setVisibility(View.GONE);
                mHolder.mImageView.setVisibility(View.GONE);
            } else if (count == 1) {//显示一张图片
                mHolder.mGridView.setVisibility(View.GONE);
                mHolder.mImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(entity.getData().get(0).getUrl()).error(R.drawable.ic_error).into(mHolder.mImageView);
            }else{
                mHolder.mGridView.setVisibility(View.VISIBLE);
                mHolder.mImageView.setVisibility(View.GONE);

                // Grid width follows the count: 2 to 4 pictures use 2 columns (4 makes a 2x2
                // block), 5 or more use 3.
                if(count>=2&&count<=4){
                    mHolder.mGridView.setNumColumns(2);
                }else{
                    mHolder.mGridView.setNumColumns(3);
                }

                // A new grid adapter is built on each bind over the entity's own media list.
                AlbumGridAdapter adapter=new AlbumGridAdapter(entity.getData(),context);
                mHolder.mGridView.setAdapter(adapter);
            }
        }

        // Always reports index 0, since this view is only shown when the album has exactly one
        // picture.
        mHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImageClick(position,0);
                }
            }
        });

        mHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImageClick(position,i);
                }
            }
        });

        mHolder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });


    }


    /**
     * timestamp is a decimal string of seconds, turned into milliseconds for SimpleDateFormat,
     * which formats in the device's default time zone; in UTC, "86400" gives 1970年01月02日.
     */
    private String getFormateDate(String timestamp) {

        long time = Long.parseLong(timestamp) * 1000;

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");

        return sdf1.format(time);
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private OnItemAllClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemAllClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemAllClickListener {
        void onItemClick(int position);
        void onImageClick(int position,int index);
    }
}
