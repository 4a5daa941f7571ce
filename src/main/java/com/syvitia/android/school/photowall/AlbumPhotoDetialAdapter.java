/*
 * Feeds a RecyclerView with a header row built from one AlbumWallEntity, one row per
 * AlbumDetialItemEntity, and a load-more footer. getItemViewType and getItemCount fix the row
 * layout. Position 0 is the header, and positions 1 to size are items read at position - 1. The
 * footer sits at size + 1, but only when the list holds at least 10 items. The footer's look comes
 * from bottomType, which callers change through hideLoad. Taps on the header grid, on an item's
 * photo or on a failed footer go to the OnItemAllClickListener if one is set.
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
import com.syvitia.android.personal.LoadMoreHolder;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 图片详情里的Adapter
 */
public class AlbumPhotoDetialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    private LayoutInflater inflater;

    /**
     * Kept as the caller's own list object, so items the caller adds later show up here once the
     * adapter is notified.
     */
    private List<AlbumDetialItemEntity>mDatas;

    /**
     * May be null, in which case the header row is left unbound.
     */
    private AlbumWallEntity mHeaderData;

    /**
     * View type of the header row at position 0.
     */
    public final static int TYPE_ONE =1;

    /**
     * View type of a data row.
     */
    public final static int TYPE_TWO =2;

    /**
     * View type of the load-more footer; onCreateViewHolder also falls back to it for any other
     * type.
     */
    public final static int TYPE_THREE =3;

    public final static int BOTTON_SHOW_TYPE_ONE  =0;  //正在加载

    public final static int BOTTON_SHOW_TYPE_TWO=1;  //加载失败

    public final static int BOTTON_SHOW_TYPE_THREE=2;  //没有更多

    /**
     * Holds one of the BOTTON_SHOW_TYPE values and starts at 0, so a new footer shows the progress
     * bar.
     */
    private int bottomType = 0;

    private OnItemAllClickListener onItemClickListener;

    public AlbumPhotoDetialAdapter(List<AlbumDetialItemEntity>datas,AlbumWallEntity headerData,Context context){
        this.mDatas = datas;
        this.context = context;
        this.mHeaderData = headerData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Layouts are inflated without a parent; any view type other than 1 or 2 gets the footer
        // layout.
        if(viewType==TYPE_ONE){
            view = inflater.inflate(R.layout.album_photo_detail_header,null);
            holder = new AblumPhotoDetialHeaderHolder(view);
        }else if(viewType==TYPE_TWO){
            view = inflater.inflate(R.layout.album_photo_detial_agrument_item,null);
            holder = new AblumPhotoDetialItemHolder(view);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.load_more_layout,null);
            holder =new LoadMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ONE:
                if (mHeaderData != null) {
                    final AblumPhotoDetialHeaderHolder mHolder = (AblumPhotoDetialHeaderHolder) holder;
                    mHolder.mTitleText.setText(mHeaderData.getTitle());
                    mHolder.mNameText.setText(mHeaderData.getTeacher_name());
                    // When the teacher name is empty the whole author block is hidden and the time
                    // text is not set. Otherwise the date is shown, followed by "/" and the school
                    // name when there is one.
                    if(!TextUtils.isEmpty(mHeaderData.getTeacher_name())){
                        if(!TextUtils.isEmpty(mHeaderData.getSchool_name())){
                            mHolder.mTimeText.setText(getFormateDate(mHeaderData.getCreated_at())+"/"+mHeaderData.getSchool_name());
                        }else{
                            mHolder.mTimeText.setText(getFormateDate(mHeaderData.getCreated_at()));
                        }
                    }else{
                        mHolder.mAuthorLayout.setVisibility(View.GONE);
                    }
                    mHolder.mDescriptionText.setText(mHeaderData.getText());
                    mHolder.mArguementCount.setText("评论区(" + mHeaderData.getTotal_discussions() + ")");
                    Glide.with(context).load(mHeaderData.getTeacher_avatar()).error(R.drawable.chat_icon_man).into(mHolder.mAuthorImage);
                    // A new grid adapter is built from the header's media list on every bind.
                    AlbumGridAdapter adapter = new AlbumGridAdapter(mHeaderData.getData(),context);
                    mHolder.mGridView.setAdapter(adapter);
                    mHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            if (onItemClickListener != null) {
                                // position is the adapter position of the header, so it is always
                                // 0 here; pos is the tapped cell in the grid.
                                onItemClickListener.onImageClick(position,pos);
                            }
                        }
                    });
                }

                break;
            case TYPE_TWO:
                // Item rows start at position 1, so position 3 reads mDatas.get(2).
                AlbumDetialItemEntity entity = mDatas.get(position - 1);
                AblumPhotoDetialItemHolder mHolder = (AblumPhotoDetialItemHolder) holder;
                mHolder.mNameText.setText(entity.getName());
                mHolder.mTimeText.setText(getFormateDate(entity.getCreated_at()));
                mHolder.mContentText.setText(entity.getText());
                Glide.with(context).load(entity.getAvatar()).error(R.drawable.chat_icon_man).into(mHolder.mAuthorImage);
                // Rows without a photo URL hide the image view. Visibility is set in both branches
                // because holders are reused across rows.
                if(TextUtils.isEmpty(entity.getPhoto_url())){
                    mHolder.mImageView.setVisibility(View.GONE);
                }else{
                    mHolder.mImageView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(entity.getPhoto_url()).error(R.drawable.ic_error).into(mHolder.mImageView);
                    mHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // Reports the data index, not the adapter position.
                                onItemClickListener.onItemClick(position - 1);
                            }
                        }
                    });
                }
                break;
            case TYPE_THREE:
                final LoadMoreHolder loadMoreHolder = (LoadMoreHolder)holder;
                // Any other value leaves the footer views as the previous bind left them.
                switch (bottomType){
                    case BOTTON_SHOW_TYPE_ONE:
                        loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                        loadMoreHolder.mHintText.setVisibility(View.GONE);
                        break;
                    case BOTTON_SHOW_TYPE_TWO:
                        loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                        loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                        loadMoreHolder.mHintText.setText("加载失败，点击重新加载");
                        break;
                    case  BOTTON_SHOW_TYPE_THREE:
                        loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                        loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                        loadMoreHolder.mHintText.setText("没有更多了");
                        break;
                }
                loadMoreHolder.mHintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry only works from the failure state. The footer switches to the
                        // progress bar at once, but bottomType stays at failure until hideLoad is
                        // called again.
                        if(onItemClickListener!=null&&bottomType==BOTTON_SHOW_TYPE_TWO){
                            onItemClickListener.onLoad();
                            loadMoreHolder.mHintText.setVisibility(View.GONE);
                            loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Treats the string as seconds since the epoch, so "86400" becomes 86400000 ms, and formats it
     * in the device's default time zone. A null or non-numeric string makes Long.parseLong throw.
     */
    private String getFormateDate(String timeStamp){
        long time = Long.parseLong(timeStamp)*1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(time);
    }

    @Override
    public int getItemViewType(int position) {
        int type=2;
        if(position ==0){
            type = TYPE_ONE;
        }else if(mDatas.size()>=10&&position ==mDatas.size()+1){
            type = TYPE_THREE;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // 10 items give 12 rows (header, items, footer); 9 items give 10 rows.
        return mDatas.size()>=10?mDatas.size()+2:mDatas.size()+1;
    }

    /**
     * Only the footer row is refreshed, and only when it exists. With fewer than 10 items the new
     * value is just stored, and it is used if a footer appears later.
     */
    public void hideLoad(int type){
        bottomType = type;
        // the footer sits after the header and all data items
        if(mDatas.size()>=10)notifyItemChanged(mDatas.size()+1);
    }

    /**
     * 返回点击事件
     * @param onItemClickListener 实现点击时间的接口
     */
    public void setOnItemClickListener(OnItemAllClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemAllClickListener {
        /**
         * Receives the data index of the item whose photo was tapped.
         */
        void onItemClick(int position);

        /**
         * Receives the header's adapter position and the index of the tapped grid cell.
         */
        void onImageClick(int parentPosition,int position);

        /**
         * Called when the user taps the footer in its failure state.
         */
        void onLoad();
    }
}
