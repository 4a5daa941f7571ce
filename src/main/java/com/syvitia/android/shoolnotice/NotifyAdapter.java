/*
 * Adapter for the notices in its public notices list, which NotifyActivity fills, pages and trims.
 * addData merges batches at the head or tail and skips notices already present, deleteDataByID
 * removes by message id, and getView binds each notice to one of two recycled row layouts. Count
 * updates run on AsyncTasks that find a notice by binary search, which relies on descending
 * message-id order, change it in the background and refresh the list on the UI thread. In this
 * file, additions, removals and searches lock the list itself.
 */
package com.syvitia.android.shoolnotice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.bean.Comment;
import com.syvitia.android.bean.MessageRefresh;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {
    public static final String TAG = "NotifyAdapter";

    /**
     * Row types must lie in 0..getViewTypeCount()-1, here 0 and 1.
     */
    interface NotifyType {
        int HIDE_IMAGE = 0;
        int SHOW_IMAGE = 1;
    }

    /**
     * Shared with NotifyActivity, which reads and clears it directly; it is also the lock object
     * for the code below.
     */
    public List<Notice> notices;
    public Context mContext;
    public LayoutInflater mLayoutInflater;
    /**
     * Reply label appended to each row's discussion count.
     */
    public String labelName_replay;

    /**
     * Index -1 appends in batch order; any other index inserts the batch there, keeping its order.
     * Notices the list already contains are skipped either way, and callers call
     * notifyDataSetChanged afterwards.
     */
    public void addData(List<Notice> datas, int index) {
        synchronized (notices) {
        if (index == -1) {

            for (Notice notice : datas) {
                if (!notices.contains(notice)) {
                    notices.add(notice);

                }
            }
        } else {


            // Inserting from last to first at one index keeps batch order: adding [9, 8] at 0 to
            // [5] gives [8, 5] and then [9, 8, 5].
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (!notices.contains(datas.get(i))) {
                    notices.add(index, datas.get(i));
                }
            }

        }
        }

    }

    /**
     * Matches are gathered first and removed in one removeAll so the scan is not disturbed by
     * removal; an empty adapter skips the refresh.
     */
    public void deleteDataByID(List<Long> ids) {
        List<Notice> delete_notices = new ArrayList<Notice>();
        if (notices != null && notices.size() > 0) {
            for (int i = 0; i < notices.size(); i++) {
                Long message_id = notices.get(i).getG_message_id();
                if (ids.contains(message_id)) {
                    delete_notices.add(notices.get(i));
                }
            }
            synchronized (notices) {
                notices.removeAll(delete_notices);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves mImageLoader null, so image rows never load their pictures.
     */
    public NotifyAdapter(Context context) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        labelName_replay = context.getString(R.string.reply);

        notices = new ArrayList<Notice>();
    }

    public ImageLoader mImageLoader;

    /**
     * Constructor NotifyActivity uses, sharing its image loader.
     */
    public NotifyAdapter(Context context, ImageLoader imageLoader) {
        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mContext = context;
        labelName_replay = context.getString(R.string.reply);
        mImageLoader = imageLoader;

        notices = new ArrayList<Notice>();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A notice whose image_url is the string "true" gets the no-image row; every other value,
        // including null, gets the image row.
        return "true".equals(notices.get(position).getImage_url()) ? NotifyType.HIDE_IMAGE
                : NotifyType.SHOW_IMAGE;
    }

    @Override
    public Notice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when notices are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        int type = getItemViewType(position);
        Notice notice = notices.get(position);

        Holder holder;
        // A recycled view already carries its Holder; with two view types it has the layout for
        // this row's type.
        if (convertView != null) {
            view = convertView;
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            switch (type) {
                case NotifyType.HIDE_IMAGE:
                    view = mLayoutInflater.inflate(
                            R.layout.listitem_notify_no_image, null);

                    break;
                case NotifyType.SHOW_IMAGE:
                    view = mLayoutInflater.inflate(
                            R.layout.listitem_notify_contain_image, null);
                    holder.inset = (ImageView) view
                            .findViewById(R.id.iv_notify_item_inset);
                    break;

                default:
                    break;
            }

            holder.title = (TextView) view.findViewById(R.id.tv_notify_item_title);
            holder.date = (TextView) view.findViewById(R.id.tv_notify_item_date);
            holder.preview = (TextView) view.findViewById(R.id.tv_notify_item_preview);
            holder.inset = (ImageView) view.findViewById(R.id.iv_notify_item_inset);
            holder.discussions = (TextView) view.findViewById(R.id.tv_comment);
            holder.hasread = (TextView) view.findViewById(R.id.tv_hasread);
            holder.publish_user = (TextView) view
                    .findViewById(R.id.tv_publish_user);
            view.setTag(holder);

        }

        holder.title.setText(notice.getTitle());
        // Loads the picture only for image rows whose layout has the inset view and when a loader
        // was supplied.
        if (NotifyType.SHOW_IMAGE == type && (holder.inset != null) && mImageLoader != null) {

            mImageLoader.get(notice.getImage_url(), holder.inset);

        }
        if (notice != null && notice.getTeacher_name() != null
                && notice.getTeacher_name().length() > 0) {
            holder.publish_user.setText("发布者：" + notice.getTeacher_name());
        } else {
            holder.publish_user.setText("");
        }

        // The notice is re-tagged on every bind so a recycled row's click opens the notice it now
        // shows.
        holder.discussions.setTag(notice);
        holder.discussions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Notice mNotice = (Notice) v.getTag();
                Intent intent = new Intent(mContext,
                        NotifyCommentActivity.class);
                intent.putExtra("notice_id", mNotice.getG_message_id());
                mContext.startActivity(intent);
            }

        });
        int count = notice.getDiscussions();
        if (count == 0) {
            holder.discussions.setText(notice.getDiscussions()
                    + labelName_replay);
        } else {
            holder.discussions.setText(notice.getDiscussions()
                    + labelName_replay);
        }
        initTimeByFormat(holder, notice);
        holder.preview.setText(notice.getSummary());
        return view;
    }

    private void initTimeByFormat(Holder holder, Notice notice) {
        // publish_time is in seconds, e.g. 60 becomes 60000 ms before formatting with the
        // month-day pattern.
        long time = notice.getPublish_time() * 1000L;
        holder.date.setText(DateFormat.format(
                mContext.getString(R.string.time_month_day), time));
    }

    /**
     * Runs MessageRefreshTask; the list is redrawn only after all counts are applied.
     */
    public void refreshMessageReadsAndDiscusses(List<MessageRefresh> refreshMsgs) {
        new MessageRefreshTask().execute(refreshMsgs);
    }

    public void refreshMessageDiscusses(Comment comment) {
        new MessageRefreshDiscussTask().execute(comment);
    }

    /**
     * Copies reads, unreads and discussions onto matching notices off the UI thread; ids not in
     * the list are ignored.
     */
    class MessageRefreshTask extends AsyncTask<List<MessageRefresh>, Void, Void> {
        @Override
        protected Void doInBackground(List<MessageRefresh>... params) {
            List<MessageRefresh> allmessagerefres = params[0];
            if (allmessagerefres != null) {
                if (allmessagerefres.size() > 0) {
                    for (MessageRefresh messageRefresh : allmessagerefres) {
                        Notice notice = getMessageByMessageId(messageRefresh.message_id);
                        if (notice != null) {
                            notice.setRead(messageRefresh.reads);
                            notice.setUnread(messageRefresh.unreads);
                            notice.setDiscussions(messageRefresh.discussions);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // UI-thread refresh so the changed counts are redrawn.
            notifyDataSetChanged();
        }

        // binary search; notices are ordered by descending message id
        private Notice getMessageByMessageId(int messageId) {
            // Example with ids [9, 7, 4] and messageId 4: mid 1 holds 7, 4 < 7 so low becomes 2,
            // then mid 2 matches. Ids are compared as ints.
            synchronized (notices) {
                int low = 0, high = notices.size() - 1, mid;
                while (low <= high) {
                    mid = (low + high) / 2;
                    if (messageId > notices.get(mid).getG_message_id().intValue())
                        high = mid - 1;
                    else if (messageId < notices.get(mid).getG_message_id().intValue())
                        low = mid + 1;
                    else
                        return notices.get(mid);
                }
            }
            return null;
        }
    }

    /**
     * Sets one notice's discussion count to the comment total, only when the comment carries a
     * non-empty list.
     */
    class MessageRefreshDiscussTask extends AsyncTask<Comment, Void, Void> {

        @Override
        protected Void doInBackground(Comment... params) {
            Comment comment = params[0];
            if (comment != null && comment.getList() != null
                    && comment.getList().size() > 0) {
                Notice notice = getMessageByMessageId(comment.g_id);
                if (notice != null) {
                    LogUtils.d(TAG, "notice != null " + "noticetitle = "
                            + notice.getTitle() + " noticeId = "
                            + notice.getG_message_id());
                    notice.setDiscussions(comment.getTotal());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        // binary search; notices are ordered by descending message id
        private Notice getMessageByMessageId(int messageId) {
            // Same lookup as in MessageRefreshTask, keyed here by the comment's g_id.
            synchronized (notices) {
                int low = 0, high = notices.size() - 1, mid;
                while (low <= high) {
                    mid = (low + high) / 2;
                    if (messageId > notices.get(mid).getG_message_id().intValue())
                        high = mid - 1;
                    else if (messageId < notices.get(mid).getG_message_id().intValue())
                        low = mid + 1;
                    else
                        return notices.get(mid);
                }
            }
            return null;
        }
    }

    /**
     * Row views cached on each row through setTag so getView skips repeated findViewById calls.
     */
    static class Holder {
        private TextView title;
        private TextView date;
        private TextView preview;
        private ImageView inset;
        private TextView discussions;
        private TextView hasread;
        private TextView publish_user;
    }
}
