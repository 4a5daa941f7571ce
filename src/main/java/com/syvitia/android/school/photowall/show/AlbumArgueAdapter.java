/*
 * Shows the comments of one photo as a RecyclerView list, plus a footer row for paging state once
 * the list holds at least ten entries. The adapter keeps the list reference it is given, and
 * getItemCount, getItemViewType and hideLoad all measure its size, so the footer always sits at
 * index mDatas.size(). hideLoad stores the footer state in bottomType, onBindViewHolder draws it,
 * and a tap on the failure text calls OnItemAllClickListener.onLoad so the owner can retry.
 */
package com.syvitia.android.school.photowall.show;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.personal.LoadMoreHolder;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 相册评论的adapter
 */

public class AlbumArgueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AlbumArguementEntity> mDatas;
    private Context context;
    private LayoutInflater inflater;
    private OnItemAllClickListener onItemClickListener;
    /**
     * Starts at 0, so a footer bound before any hideLoad call shows the spinner.
     */
    private int bottomType = 0;//页脚状态，0  正在加载中   1  加载失败 点击重新加载  2  没有更多
    public static final int BOTTON_SHOW_TYPE_ONE = 0;//0  正在加载中
    public static final int BOTTON_SHOW_TYPE_TWO = 1;//1 加载失败
    public static final int BOTTON_SHOW_TYPE_THREE = 2;//2 没有更多

    /**
     * TYPE_ONE marks a comment row and TYPE_TWO the footer row; getItemViewType picks between
     * them.
     */
    private final static int TYPE_ONE = 1;
    private final static int TYPE_TWO = 2;

    /**
     * The list is stored by reference, so the caller changes it in place and must call a notify
     * method afterwards for rows to update.
     */
    public AlbumArgueAdapter(List<AlbumArguementEntity> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ONE) {
            view = inflater.inflate(R.layout.album_arguement_list_item, null);
            holder = new AlbumArguementHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.load_more_layout, null);
            holder = new LoadMoreHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position; a TYPE_ONE position is always below
        // mDatas.size(), so the get below stays in range.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_ONE) {
            AlbumArguementHolder mHolder = (AlbumArguementHolder) holder;
            AlbumArguementEntity entity = mDatas.get(position);
            mHolder.mNameText.setText(entity.getName());
            mHolder.mContentText.setText(entity.getText());
            mHolder.mTimeText.setText(getFormateDate(entity.getCreated_at()));
            // The avatar is loaded by Glide, and the built-in drawable is shown if that load
            // fails.
            Glide.with(context).load(entity.getAvatar())
                    .error(R.drawable.chat_icon_man)
                    .into(mHolder.mImageView);
        } else {
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Any value other than the three constants leaves the footer views as they were last
            // bound.
            switch (bottomType) {
                case BOTTON_SHOW_TYPE_ONE:
                    loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                    loadMoreHolder.mHintText.setVisibility(View.GONE);
                    break;
                case BOTTON_SHOW_TYPE_TWO:
                    loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                    loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                    loadMoreHolder.mHintText.setText("加载失败，点击重新加载");
                    break;
                case BOTTON_SHOW_TYPE_THREE:
                    loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                    loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                    loadMoreHolder.mHintText.setText("没有更多了");
                    break;
            }
            loadMoreHolder.mHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap only acts in the failure state. It swaps the hint for the spinner at
                    // once but leaves bottomType unchanged, so the next hideLoad call sets the
                    // real state.
                    if (onItemClickListener != null && bottomType == BOTTON_SHOW_TYPE_TWO) {
                        onItemClickListener.onLoad();
                        loadMoreHolder.mHintText.setVisibility(View.GONE);
                        loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private String getFormateDate(int value) {
        // The value is seconds, turned into milliseconds in long arithmetic. For example,
        // 2,000,000,000 times 1000 is exact as a long but would overflow an int. The result is
        // formatted in the device's default time zone.
        long v = Long.valueOf(value) * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(v);
    }

    @Override
    public int getItemCount() {
        // The footer is added only for ten or more entries. For example, 9 entries give 9 rows,
        // while 10 entries give 11 rows with the footer at position 10.
        return mDatas.size() >= 10 ? mDatas.size() + 1 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = TYPE_ONE;
        if (position == mDatas.size()) {
            itemViewType = TYPE_TWO;
        }
        return itemViewType;
    }

    /**
     * 设置底部状态
     *
     * @param type
     */
    public void hideLoad(int type) {
        // Below ten entries there is no footer row to refresh, so only the state is kept, and a
        // footer that appears later binds with it.
        bottomType = type;
        if (mDatas.size() >= 10) {
            notifyItemChanged(mDatas.size());
        }
    }

    public void setOnItemClickListener(OnItemAllClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemAllClickListener {

        /**
         * Called when the user taps the footer while it shows a load failure.
         */
        void onLoad();
    }
}
