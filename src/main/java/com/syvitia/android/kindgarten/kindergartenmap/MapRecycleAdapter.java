/*
 * Feeds kindergarten entries into MyRecycleView's adapter scheme, where a header view comes first
 * and getViewCount returns only the number of data entries. Bound positions include the header, so
 * onBindHolder and the click callback subtract one to index mData. Clicks are passed to the
 * listener set through setOnItemClickListener.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.view.MyRecycleView;

import java.util.List;

public class MapRecycleAdapter extends MyRecycleView.MyRecycleAdapter{

    private Context mContext;
    private View mHeaderView;
    private List<KindergartenEntity> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    /**
     * Keeps the passed list itself, not a copy, so later changes to it show up the next time a row
     * is bound.
     */
    public MapRecycleAdapter(Context mContext,List<KindergartenEntity> mData,View headerView){
        this.mContext = mContext;
        this.mData = mData;
        this.mHeaderView = headerView;
        this.mInflater =LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder getHeadViewHolder() {
        // Wraps the header view given to the constructor as it is.
        return new HeaderViewHolder(mHeaderView);
    }

    @Override
    public int getViewType(int position) {
        // Every data row uses the same layout, so a single type is enough.
        return 0;
    }

    @Override
    public int getViewCount() {
        return mData.size();
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder mHolder = (ItemViewHolder)holder;
        // position 0 is the header, so data items are shifted by one
        KindergartenEntity mItem = mData.get(position - 1);
        // Glide shows ic_error if loading fails. With no images, the same drawable is set
        // directly, which also replaces any image left over in a recycled holder.
        if( mItem.getImages() !=null && mItem.getImages().size() > 0){
            Glide.with(mContext)
                    .load(mItem.getImages().get(0))
                    .error(R.drawable.ic_error)
                    .into(mHolder.mImageView);
        }else{
            mHolder.mImageView.setImageResource(R.drawable.ic_error);
        }
        // Visibility is set in both branches because holders are reused across rows.
        if( mItem.isHas_public_cameras())
            mHolder.mCameraTag.setVisibility(View.VISIBLE);
        else mHolder.mCameraTag.setVisibility(View.GONE);
        mHolder.mKindergartenAddress.setText(mItem.getAddress());
        if( TextUtils.isEmpty(mItem.getIntroduction()))
            mHolder.mKindergartenIntro.setText("暂无简介~");
        else mHolder.mKindergartenIntro.setText(mItem.getIntroduction());
        mHolder.mKindergartenName.setText(mItem.getName());
        // Position 3 reads mData.get(2), and a click on it reports 2. The listener is looked up at
        // click time, so it may be set after binding.
        mHolder.mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onItemClickListener != null )
                    onItemClickListener.onItemClick(position -1);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.kindergarten_map_item_layout,parent,false);
        return new ItemViewHolder(itemView);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mContentView;
        TextView mKindergartenName,mKindergartenAddress,mKindergartenIntro;
        ImageView mImageView,mCameraTag;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            mKindergartenName = (TextView)itemView.findViewById(R.id.id_kindergarten_name);
            mKindergartenAddress = (TextView)itemView.findViewById(R.id.id_kindergarten_address);
            mKindergartenIntro = (TextView)itemView.findViewById(R.id.id_kindergarten_intro);
            mImageView = (ImageView)itemView.findViewById(R.id.id_kindergarten_image);
            mCameraTag = (ImageView)itemView.findViewById(R.id.id_camera_tag);
            mContentView = (LinearLayout)itemView.findViewById(R.id.id_content_view);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
