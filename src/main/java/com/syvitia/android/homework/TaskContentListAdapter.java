/*
 * Binds a caller-owned list of TaskContent items to list rows, one row per item. getView reuses
 * recycled rows through a ViewHolder kept in the view tag, then picks a layout branch from the
 * item's type string. Text goes in the text view, voice shows an audio icon with its mark, and
 * flowers map a number to a drawable. Pictures and video thumbnails whose path contains "http" go
 * to the shared ImageLoader; local pictures are decoded from disk, and local thumbnails go to the
 * app-wide image fetcher.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.util.List;

public class TaskContentListAdapter extends BaseAdapter {
	
	
	private LayoutInflater mInflater;
	private Context mcontext;
	private ImageView viewanim;
	
	private List<TaskContent> mlist;
	/**
	 * The caller supplies this loader, and it handles every image path that contains "http".
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * The caller's list is kept by reference, so later edits to it show up in getCount and
	 * getView.
	 */
	public TaskContentListAdapter(Context context,List<TaskContent> list,ImageLoader imageloader)
	{
		mcontext=context;
		mlist=list;
		mImageLoader = imageloader;
		mInflater=LayoutInflater.from(mcontext);
	}
	
	/**
	 * This only swaps the list reference; the list view redraws once the caller calls
	 * notifyDataSetChanged.
	 */
	public void updateListItem(List<TaskContent> list)
    {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and stored in the tag, and a recycled row reads them back from there.
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.listitem_task_content, null);
			viewHolder=new ViewHolder();
			viewHolder.iv_avatar=(RoundedImageView) convertView.findViewById(R.id.iv_setting_avatar);
			viewHolder.tv_task_text=(TextView)convertView.findViewById(R.id.tv_task_text);
			viewHolder.iv_task_img=(ImageView)convertView.findViewById(R.id.tv_task_img);
			viewHolder.tv_task_mark=(TextView)convertView.findViewById(R.id.tv_task_mark);
			
			viewHolder.rl_task_video=(RelativeLayout)convertView.findViewById(R.id.rl_video);
			viewHolder.tv_task_video_imag=(ImageView)convertView.findViewById(R.id.video_img);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Inflating with a null parent drops the XML root's layout params, so each row gets full
		// width and content height here.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		
		TaskContent con = mlist.get(position);
		String type = con.getType();
		// Each branch sets the visibility of every view it needs, because the row may have been
		// recycled from an item of another type.
		if(type.equals("text")){
			viewHolder.tv_task_text.setText(con.getContent());
			viewHolder.tv_task_text.setVisibility(View.VISIBLE);
			viewHolder.iv_task_img.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
		}
		else if(type.equals("voice")){
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			viewHolder.iv_task_img.setImageResource(R.drawable.audio);
			viewHolder.tv_task_mark.setVisibility(View.VISIBLE);
			viewHolder.tv_task_mark.setText(con.getImark());
		}
		else if(type.equals("picture")){
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			UIUtils.setImageViewSize(viewHolder.iv_task_img, 600, 300, 300);
			// The placeholder is set first so a recycled row doesn't keep the previous item's
			// picture while the new one loads or when the local file can't be read.
			viewHolder.iv_task_img.setImageResource(R.drawable.albumbrower_thumbnail);
			String url = con.getContent();
			Log.i("HOME","-------result adapter-----url------- "+url);
			if(url.contains("http")){
				mImageLoader.get(url, viewHolder.iv_task_img );
			}else{
				Bitmap bitmap = getDiskBitmap(url);
				if(bitmap!=null){
					// The view is resized from the decoded bitmap's own dimensions instead of the
					// fixed 600 and 300.
					UIUtils.setImageViewSize(viewHolder.iv_task_img, bitmap.getHeight(), bitmap.getWidth(), 300);
					viewHolder.iv_task_img.setImageBitmap(bitmap);
				}
			}
			
		}
		else if(type.equals("video")){
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.iv_task_img.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.VISIBLE);
			UIUtils.setImageViewSize(viewHolder.tv_task_video_imag, 400, 300, 300);
			
			// For video rows the mark holds the thumbnail path, not text, and an empty mark shows
			// the loading image instead.
			String pic_url=con.getImark();
			if(pic_url!=null &&pic_url.length()>0){
				if (pic_url.contains("http")) {
					mImageLoader.get(pic_url,viewHolder.tv_task_video_imag);
				} else {
					// Local thumbnails go through the app-wide image fetcher, which is handed
					// photo_thumbnail along with the path.
					AppContext.getInstance().mImageFetcher.loadImage(pic_url, viewHolder.tv_task_video_imag,R.drawable.photo_thumbnail);
				}
			}
			else{
				viewHolder.tv_task_video_imag.setImageResource(R.drawable.image_in_loading);
			}
		}
		else if(type.equals("flowers")){
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			// For flower rows the content is a number as text, e.g. "3" selects flower_3, and
			// numbers outside 1 to 5 leave the image as it was.
			String snum=con.getContent();
			
			if(snum!=null && snum.length()>0){
				int inum=Integer.parseInt(snum);
				switch(inum){
				case 1:
					viewHolder.iv_task_img.setImageResource(R.drawable.flower_1);
					break;
				case 2:
					viewHolder.iv_task_img.setImageResource(R.drawable.flower_2);
					break;
				case 3:
					viewHolder.iv_task_img.setImageResource(R.drawable.flower_3);
					break;
				case 4:
					viewHolder.iv_task_img.setImageResource(R.drawable.flower_4);
					break;
				case 5:
					viewHolder.iv_task_img.setImageResource(R.drawable.flower_5);
					break;
				}
				
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {		
		public RoundedImageView iv_avatar;		
		public TextView  tv_task_text;
		public TextView  tv_task_mark;
		public ImageView  iv_task_img;
		
		public RelativeLayout  rl_task_video;
		public ImageView  tv_task_video_imag;
	}
	
	/**
	 * Returns null when the file is missing, when decodeFile can't decode it, or when an exception
	 * is thrown and swallowed; the caller then keeps the placeholder.
	 */
	private Bitmap getDiskBitmap(String pathString)
    {
       Bitmap bitmap = null;
       try
       {   
    	   File file = new File(pathString);   
           if(file.exists())
           {       
              bitmap = BitmapFactory.decodeFile(pathString);       
           }  
        }   
	        catch (Exception e)
	        {   
	     
	        }  
       return bitmap;
    }

}
