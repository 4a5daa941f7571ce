/*
 * Supplies list rows for live-stream entries, each showing a title, thumbnail, status label,
 * school, teacher and time span. Data enters only through addTeacherLiveList, which replaces the
 * backing list and asks the list to redraw. getView then binds each row, reusing inflated rows
 * through a HolderView kept in the view tag. Thumbnails are fetched through the caller's
 * ImageLoader, with a camera drawable as placeholder.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherLiveAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing rows. The list is created empty, so getCount is 0 until the first load, and it is
     * only ever cleared and refilled as a whole.
     */
    private List<TeacherLiveEntity> mlist;
    private LayoutInflater mInflater;
    /**
     * Supplied by the owning screen; here it is used only to fill thumbnails.
     */
    public ImageLoader mImageLoader;

    public TeacherLiveAdapter(Context context, ImageLoader imageloader) {
        this.mContext = context;
        this.mlist = new ArrayList<TeacherLiveEntity>();
        this.mImageLoader = imageloader;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Despite the name, this replaces the rows. A non-null list, even an empty one, clears the old
     * rows first, while null is ignored and leaves the current rows on screen.
     */
    public void addTeacherLiveList(List<TeacherLiveEntity> list) {
        if (list != null) {
            mlist.clear();
            mlist.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A recycled row already holds its HolderView in its tag, set when the row was first
        // inflated, so the lookups below are skipped.
        if (convertView != null) {
            holder = (HolderView) convertView.getTag();
        } else {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.listitem_teacherlive, null);
            holder.status = (TextView) convertView.findViewById(R.id.iv_live_status);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_live_thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.tv_live_title);
            holder.live_school = (TextView) convertView.findViewById(R.id.tv_live_school);
            holder.live_teacher = (TextView) convertView.findViewById(R.id.tv_live_teacher);
            holder.live_time = (TextView) convertView.findViewById(R.id.tv_live_time);
            convertView.setTag(holder);
        }
        TeacherLiveEntity livedata = mlist.get(position);
        // A null entry skips all binding, so a reused row keeps whatever it showed before.
        if (livedata != null) {
            holder.title.setText(livedata.getName());
            String thumbnail_url = livedata.getThumbnail();
            Drawable bg = mContext.getResources().getDrawable(
                    R.drawable.camera_thumbnail);
            mImageLoader.get(thumbnail_url, holder.thumbnail, bg);

            String status = livedata.getStatus();
            // Status is matched ignoring case: ready shows not started, online shows live, offline
            // shows no video source and expired shows expired. Any other value leaves the label's
            // previous text.
            if (status.equalsIgnoreCase("ready")) {
                holder.status.setText("尚未开始");
            } else if (status.equalsIgnoreCase("online")) {
                holder.status.setText("直播中");
            } else if (status.equalsIgnoreCase("offline")) {
                holder.status.setText("无视频源");
            } else if (status.equalsIgnoreCase("expired")) {
                holder.status.setText("已过期");
            }
            holder.live_school.setText(livedata.getSchool_name());
            holder.live_teacher.setText(livedata.getTeacher_name());

            Long start_time = livedata.getStart_time();
            Long end_time = livedata.getEnd_time();
            String mstart_time = TimeUtils.TimeStempTODate(start_time, "yyyy/MM/dd-HH:mm");
            String mend_time = TimeUtils.TimeStempTODate(end_time, "yyyy/MM/dd-HH:mm");
            // Both times use the pattern yyyy/MM/dd-HH:mm and are joined by 到 (to), so the row
            // reads start到end.
            String stime = mstart_time + "到" + mend_time;
            holder.live_time.setText(stime);
        }
        return convertView;
    }

    public static class HolderView {
        public TextView status;
        public ImageView thumbnail;
        public TextView title;
        public TextView live_school;
        public TextView live_teacher;
        public TextView live_time;
    }

}
