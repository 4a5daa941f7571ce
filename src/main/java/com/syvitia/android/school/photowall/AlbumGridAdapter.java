/*
 * Backs a grid of album thumbnails. getCount sizes the grid from the list, and getView loads each
 * cell's picture with Glide from the entry at the same position.
 */
package com.syvitia.android.school.photowall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;

import java.util.List;

/**
 * 相册里多张照片的九宫格，每格一张照片，顺序与相册数据一致，格子下标即照片下标。
 */
public class AlbumGridAdapter extends BaseAdapter {

    private List<AlbumWallEntity.DataBean> mDatas;
    private Context context;
    private LayoutInflater inflater;

    public AlbumGridAdapter(List<AlbumWallEntity.DataBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid rather than failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell keeps its ImageView as its tag, so findViewById runs only when a cell is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_grid_item, null);
            imageView = (ImageView) convertView.findViewById(R.id.mImageView);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // Glide replaces any earlier load into a recycled ImageView, so a fast scroll does not
        // leave a stale picture in the cell. A failed load shows ic_error.
        Glide.with(context).load(mDatas.get(position).getUrl()).error(R.drawable.ic_error).into(imageView);
        return convertView;
    }
}
