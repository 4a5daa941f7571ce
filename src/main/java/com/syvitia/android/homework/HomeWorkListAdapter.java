/*
 * Binds each Task to a homework row: the formatted creation date and its weekday, the content
 * text, a voice icon and a picture icon, and a finished label. The voice and picture icons show
 * only when the first audio or image entry is non-empty, and the label only for finished tasks.
 * Rows are recycled through a ViewHolder kept in the view's tag. The list is the activity's
 * task_list, so its contents change between calls and each change needs notifyDataSetChanged.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.utils.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class HomeWorkListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Task> mlist;
	private LayoutInflater mInflater;
	
	public HomeWorkListAdapter(Context context,List<Task> list) {
		
		this.mcontext = context;
		this.mlist = list;
		
		mInflater = LayoutInflater.from(mcontext);
	}
	
	/*更新列表（当资源列表改变时）*/
	public void updateList(List<Task> list) {
		// Only swaps the reference; the caller must then call notifyDataSetChanged to redraw.
		mlist = list;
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
		// Ids are positions, so they do not stay with a task across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder viewHolder = null;
		// Child views are looked up once per new row; recycled rows reuse the holder stored in the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_homework, null);
			
			viewHolder = new ViewHolder();
			viewHolder.tv_week = (TextView)convertView.findViewById(R.id. tv_task_week);
			viewHolder.tv_date = (TextView)convertView.findViewById(R.id.tv_task_date);
			viewHolder.tv_task_content = (TextView)convertView.findViewById(R.id.tv_task_content);
			viewHolder.iv_type_voice = (ImageView)convertView.findViewById(R.id.iv_type_voice);
			viewHolder.iv_type_pic = (ImageView)convertView.findViewById(R.id.iv_type_pic);
			viewHolder.tv_isfinish = (TextView)convertView.findViewById(R.id.tv_isfinish);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Task task = mlist.get(position);
		if(task != null){
			
			String time = task.getcreattime();
			// If formatting or the weekday lookup throws, the date fields keep whatever the
			// recycled row showed before.
			try {
				String newtime = TimeUtils.dealDateFormat(time);
				viewHolder.tv_date.setText(newtime);
				
				String week = TimeUtils.dayForWeek(newtime);
				viewHolder.tv_week.setText(week);
				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String content = task.getcontent();
			viewHolder.tv_task_content.setText(content);
			
			// Each indicator is reset to INVISIBLE first because rows are recycled; INVISIBLE
			// keeps the icon's space in the layout.
			viewHolder.iv_type_voice.setVisibility(View.INVISIBLE);
			List<String> audios = task.getaudios();
			if(audios != null && audios.size()>0){
				if(audios.get(0) != null && audios.get(0).length()>0){
					viewHolder.iv_type_voice.setVisibility(View.VISIBLE);
				}
			}
			
			viewHolder.iv_type_pic.setVisibility(View.INVISIBLE);
			List<String> images = task.getimages();
			if(images != null && images.size()>0){
				if(images.get(0) != null && images.get(0).length()>0){
					viewHolder.iv_type_pic.setVisibility(View.VISIBLE);
				}
			}
			
			boolean finish =task.getfinished();
			viewHolder.tv_isfinish.setVisibility(View.INVISIBLE);
			if(finish){
				viewHolder.tv_isfinish.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		
		public TextView tv_week ; 
		public TextView tv_date ;
		public TextView tv_task_content ;
		public ImageView iv_type_voice ;
		public ImageView iv_type_pic ;
		public TextView tv_isfinish ;
	}
}
