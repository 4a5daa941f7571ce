// Stand-in for the enicqq picture picker's RecyclerViewSimpleAdapter (not served by any registry): the grid
// of picked pictures, with an add cell while fewer than the maximum are picked.
package com.enicqq.selectpicturepickerslibrary.container;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.enicqq.selectpicturepickerslibrary.ImageLoader;

import java.util.List;

public class RecyclerViewSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;
    private static final int CELL_DP = 80;
    private static final int MARGIN_DP = 4;

    private final ImageLoader mLoader;
    private final List<String> mPaths;
    private final int mMaxSize;
    private OnAddClickListener mOnAddClickListener;

    public RecyclerViewSimpleAdapter(ImageLoader loader, List<String> paths, int maxSize) {
        mLoader = loader;
        mPaths = paths;
        mMaxSize = maxSize;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        mOnAddClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mPaths.size() + (mPaths.size() < mMaxSize ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mPaths.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        ImageView cell = new ImageView(parent.getContext());
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int) (CELL_DP * density), (int) (CELL_DP * density));
        int margin = (int) (MARGIN_DP * density);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView cell = (ImageView) holder.itemView;
        if (getItemViewType(position) == TYPE_IMAGE) {
            cell.setOnClickListener(null);
            if (mLoader != null) {
                mLoader.displayImage(cell.getContext(), mPaths.get(position), cell);
            }
        } else {
            cell.setImageResource(android.R.drawable.ic_input_add);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddClickListener != null) {
                        mOnAddClickListener.addPicture();
                    }
                }
            });
        }
    }

    public interface OnAddClickListener {
        void addPicture();
    }
}
