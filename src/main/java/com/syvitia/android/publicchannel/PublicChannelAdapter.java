/*
 * Binds a list of Blog posts into rows of the public channel list. Each row shows the owner's
 * avatar and name, the distance to the owner's location, and a content block chosen by the post's
 * images, text or videos. It also shows a recommend badge, the time, praise names and comments.
 * getView recycles rows through a ViewHolder and tags each clickable view with its row position,
 * and one shared listener reads that tag back to index mlists. click_comment_pos picks the single
 * row whose comment panel is open, and pos_delete carries the chosen row from the delete button
 * through the confirm dialog into handleDeleteBlog.
 */
package com.syvitia.android.publicchannel;

import com.syvitia.android.Config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.syvitia.android.AppContext;
import com.syvitia.android.camera.SellerCameraInfoListActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.ShowPictureActivity;
import com.syvitia.android.map.MapUtil;
import com.syvitia.android.ui.widget.CustomListView;
import com.syvitia.android.ui.widget.NoScrollGridView;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.web.WeiDianWebActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicChannelAdapter extends BaseAdapter
{
	private static String TAG = "PublicChannelAdapter";
	
	/**
	 * Positions stored in row view tags index into this list, so rows must be redrawn whenever the
	 * list changes.
	 */
	private List<Blog> mlists;
	private LayoutInflater mInflater;
	private PublicChannelActivity mContext;
	
	private MapUtil mMapUtil;
	
	/**
	 * Row whose comment action panel is shown, or -1 for none. The comment icon toggles it, and a
	 * like or text comment resets it to -1.
	 */
	private int click_comment_pos = -1;
	/**
	 * Row picked for deletion. The delete view's click sets it, and handleDeleteBlog reads it
	 * after the user confirms. It stays -1 until the first delete click.
	 */
	private int pos_delete = -1;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Keeps the activity, list and shared loader; the MapUtil instance supplies the distance from
	 * the current position used in getView.
	 */
	public PublicChannelAdapter( PublicChannelActivity context, List<Blog> lists, ImageLoader mImageLoader )
	{
		mContext = context;
		mlists = lists;
		this.mImageLoader = mImageLoader;
		
		mInflater = LayoutInflater.from(mContext);
		
		mMapUtil = MapUtil.getInstance(mContext);
	}
	
	/**
	 * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
	 * for rows to redraw.
	 */
	public void updateList( List<Blog> lists )
	{
		mlists = lists;
	}
	
	@Override
	public int getCount() 
	{
		return mlists.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mlists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Caches the row's child views, found once at inflation, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder 
	{
		public RoundedImageView image_avatar;
		public TextView publish_name;
		public ImageView image_camera;
		public TextView tv_location;
		public LinearLayout blog_content;
		public LinearLayout iv_set_top;
		public TextView tv_comment_time;
		public TextView tv_comment_number;
		public ImageView iv_comment;
		public TextView iv_delete_blog;
		public LinearLayout ll_comment_content;
		public TextView btn_comment_like;
		public TextView btn_comment_text;
		public LinearLayout ll_commit_like_layout;
		public LinearLayout ll_comment_content_list;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		// Only a freshly inflated row looks up its children; a recycled row reuses the holder kept
		// in its tag.
		if( mView == null )
		{
			mView = mInflater.inflate(R.layout.listitem_publicchannel, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.image_avatar = (RoundedImageView)mView.findViewById(R.id.iv_blog_avatar);
			
			viewHolder.publish_name = (TextView)mView.findViewById(R.id.tv_blog_publish_name);
			
			viewHolder.image_camera = (ImageView)mView.findViewById(R.id.iv_blog_camera);
			
			viewHolder.tv_location = (TextView)mView.findViewById(R.id.tv_publish_location);
			
			viewHolder.blog_content = (LinearLayout)mView.findViewById(R.id.blog_content);
			
			viewHolder.iv_set_top = (LinearLayout)mView.findViewById(R.id.iv_set_top);
			
			viewHolder.tv_comment_time = (TextView)mView.findViewById(R.id.tv_create_time);
			
			viewHolder.tv_comment_number = (TextView)mView.findViewById(R.id.tv_commit_number);
			
			viewHolder.iv_comment = (ImageView)mView.findViewById(R.id.iv_commit);
			
			viewHolder.iv_delete_blog = (TextView)mView.findViewById(R.id.iv_delete_blog);
			
			viewHolder.ll_comment_content = (LinearLayout)mView.findViewById(R.id.ll_commit_content);
			
			viewHolder.btn_comment_like = (TextView)mView.findViewById(R.id.btn_commit_like);
			
			viewHolder.btn_comment_text = (TextView)mView.findViewById(R.id.btn_commit_text);
			
			viewHolder.ll_commit_like_layout = (LinearLayout)mView.findViewById(R.id.ll_commit_like_layout);
			
			viewHolder.ll_comment_content_list = (LinearLayout)mView.findViewById(R.id.ll_commit_content_list);
			
			mView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) mView.getTag();
		}

		Blog blog = mlists.get(position);
		
		Log.i(TAG, "---item position is---- "+position);
		
		String avatar_url = blog.owner.avatar;
		
		Drawable drawable_avatar = ImageUtils.getDrawableByResource(mContext, R.drawable.avatar_default);
		if( avatar_url != null && avatar_url.length() > 0 )
		{
			mImageLoader.get(avatar_url, viewHolder.image_avatar, drawable_avatar);
		}
		else
		{
			// Also drops a load still running for the row's previous avatar.
			mImageLoader.get(avatar_url, viewHolder.image_avatar, drawable_avatar);
			viewHolder.image_avatar.setBackgroundResource(R.drawable.avatar_default);
		}
		
		// This tag is a String, unlike the Integer tags on the other views, and the listener set
		// here only logs it.
		viewHolder.image_avatar.setTag(position+"");
		viewHolder.image_avatar.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				String str_position = (String)v.getTag();
				
				Log.i(TAG, "---image_avatar view tag---- "+str_position);
			}
			
		});

		String publish_name = blog.owner.name;
		viewHolder.publish_name.setText(publish_name);
		// Read back in mOnClickListener, which opens the owner's page through
		// TurnToSellerMessageActivity.
		viewHolder.publish_name.setTag(Integer.valueOf(position));
		viewHolder.publish_name.setOnClickListener(mOnClickListener);
		
		boolean is_camera = blog.is_have_camera;
		if( is_camera )
		{
			viewHolder.image_camera.setVisibility(View.VISIBLE);
			viewHolder.image_camera.setTag(Integer.valueOf(position));
			viewHolder.image_camera.setOnClickListener(mOnClickListener);
		}
		else
		{
			// INVISIBLE keeps the icon's space, so the name and location don't shift between rows
			// with and without a camera.
			viewHolder.image_camera.setVisibility(View.INVISIBLE);
		}
		
		// Cleared first so a recycled row never keeps a previous post's distance when this post
		// has no usable location.
		viewHolder.tv_location.setText("");
		Blog.Location location = blog.owner.location;
		if( location != null && location.coordinates != null )
		{
			List<Double> mlist = location.coordinates;
			if( mlist.size() == 2 )
			{
				// coordinates are stored as [longitude, latitude]
				LatLng targetlocation = new LatLng(mlist.get(1), mlist.get(0));
				// The result is divided by 1000 and labelled km; a zero result leaves the label
				// empty.
				float f = mMapUtil.getDistance(targetlocation);
				if( f != 0 )
				{
					float dis = f/1000;
					
					String slocation;
					
					// Over 100 km the distance rounds to a whole number, e.g. 153.6 gives "154km";
					// otherwise it is rounded half-up to two places, e.g. 12.3456 gives "12.35km".
					if( dis > 100 )
					{
						int rounded_distance = Math.round(dis);
						slocation = rounded_distance+"km";
					}
					else
					{
						BigDecimal dis_decimal = new BigDecimal(dis);
				        double distance_km = dis_decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				        
				        slocation = distance_km+"km";
					}
					
					viewHolder.tv_location.setText(slocation);
				}
			}
		}
		
		// Recycled rows still hold the content view added on their last bind, so it is removed
		// before one is chosen.
		viewHolder.blog_content.removeAllViews();
		
		View content_View;
		
		String content_text = blog.content;
		Log.i(TAG, "----content text is------ "+content_text);
		List<Blog.Image> images = blog.images;
		// With images, layout 1 is used when there is text (first image only), else layout 2 with
		// a grid of all images. With no images, layout 3 is used for a video's thumbnail. With
		// neither, the block stays empty and gets no click listener.
		if( images != null && images.size() > 0 )
		{
			viewHolder.blog_content.setTag(Integer.valueOf(position));
			viewHolder.blog_content.setOnClickListener(mOnClickListener);
			
			if( content_text != null && content_text.length() > 0 )
			{
				content_View = mInflater.inflate(R.layout.blog_content_layout_1, null);
				viewHolder.blog_content.addView(content_View);
				ImageView blog_content_image = (ImageView)content_View.findViewById(R.id.blog_content_img);
				TextView blog_content_title = (TextView)content_View.findViewById(R.id.blog_content_title);
				String title = blog.title;
				blog_content_title.setText(title);
				
				// The "!normal" suffix is appended to the stored address before it goes to the
				// loader.
				String url = images.get(0).address+"!normal";
				Drawable drawable = ImageUtils.getDrawableByResource(mContext, R.drawable.image_in_loading);
				mImageLoader.get(url, blog_content_image, drawable);
			}
			else 
			{
				content_View = mInflater.inflate(R.layout.blog_content_layout_2, null);
				viewHolder.blog_content.addView(content_View);
				TextView blog_content_title = (TextView)content_View.findViewById(R.id.blog_content_title);
				NoScrollGridView blog_content_gridview = (NoScrollGridView)content_View.findViewById(R.id.blog_gridview_image);
				String title = blog.title;
				blog_content_title.setText(title);
				
				if( images != null && images.size() > 0 )
				{
					// Null entries are skipped, so a grid cell's position always matches its index
					// in this list, which the click handler relies on.
					final List<String> list_images = new ArrayList<String>();
					for( int image_index = 0; image_index < images.size(); image_index++ )
					{
						Blog.Image image = images.get(image_index);
						if( image != null )
						{
							Log.i(TAG, "----image url is------ "+image.address);
							list_images.add(image.address);
						}
					}
					
					BlogContentGridViewAdapter madapter = new BlogContentGridViewAdapter( mContext, list_images, mImageLoader );
					blog_content_gridview.setAdapter(madapter);
					blog_content_gridview.setOnItemClickListener( new AdapterView.OnItemClickListener() 
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) 
						{
							// This position is the grid cell, not the row; it shadows the row
							// position of getView.
							String url = list_images.get(position);
							if( url != null && url.length() > 0 )
							{
								Intent intent = new Intent( mContext, ShowPictureActivity.class );
								intent.putExtra("homework_picture_url", url);
								mContext.startActivity(intent);
							}
						}
					} );
				}
			}
		}
		else
		{
			List<Blog.Video> videos = blog.videos;
			if( videos != null && videos.size() > 0 )
			{
				viewHolder.blog_content.setTag(Integer.valueOf(position));
				viewHolder.blog_content.setOnClickListener(mOnClickListener);
				
				content_View = mInflater.inflate(R.layout.blog_content_layout_3, null);
				viewHolder.blog_content.addView(content_View);
				ImageView blog_content_image = (ImageView)content_View.findViewById(R.id.blog_video_img);
				TextView blog_content_title = (TextView)content_View.findViewById(R.id.blog_video_title);
				String title = blog.title;
				blog_content_title.setText(title);
				
				String url = videos.get(0).thumbnail;
				Drawable drawable = ImageUtils.getDrawableByResource(mContext, R.drawable.image_in_loading);
				mImageLoader.get(url, blog_content_image, drawable);
			}
		}
		
		boolean is_recommend = blog.is_recommend;
		// Cleared on every bind so a recycled row loses the badge when this post is not
		// recommended.
		viewHolder.iv_set_top.removeAllViews();
		if( is_recommend )
		{
			ImageView imageView = new ImageView(mContext);
			imageView.setPadding(0, 0, 10, 0);
			imageView.setImageResource(R.drawable.publicchannel_set_top);
			viewHolder.iv_set_top.addView(imageView);
		}
		
		String time = blog.created_at;
		String date = TimeUtils.getStandardDate(time);
		viewHolder.tv_comment_time.setText(date);
		
		List<Blog.Comment> comments = blog.comments;
		
		// Reset to zero first so a recycled row doesn't keep the previous post's count when
		// comments is null.
		viewHolder.tv_comment_number.setText("评论：0");
		
		if( comments != null )
		{
			int comments_size = comments.size();
			String str = "评论："+comments_size;
			viewHolder.tv_comment_number.setText(str);
		}
		
		Long owner_id = blog.owner.id;
		int uuid = AppContext.getInstance().mAccountManager.getUUid();
		// The Long owner id is unboxed and compared with the int account id; the delete view
		// appears only on the viewer's own posts.
		if( owner_id == uuid )
		{
			viewHolder.iv_delete_blog.setVisibility(View.VISIBLE);
			viewHolder.iv_delete_blog.setTag(position);
			viewHolder.iv_delete_blog.setOnClickListener(mOnClickListener);
		}
		else
		{
			viewHolder.iv_delete_blog.setVisibility(View.INVISIBLE);
		}
		
		// Only the row equal to click_comment_pos shows its panel; a -1 or out-of-range value
		// hides the panel on every row.
		if( click_comment_pos >= 0 && click_comment_pos < mlists.size() )
		{
			if( click_comment_pos == position )
			{
				viewHolder.ll_comment_content.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.ll_comment_content.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			viewHolder.ll_comment_content.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.iv_comment.setTag(position);
		viewHolder.iv_comment.setOnClickListener(mOnClickListener);
		
		viewHolder.btn_comment_like.setTag(position);
		viewHolder.btn_comment_like.setOnClickListener(mOnClickListener);
		viewHolder.btn_comment_text.setTag(position);
		viewHolder.btn_comment_text.setOnClickListener(mOnClickListener);
		
		List<Blog.Praise> praises = blog.praises;
		
		int praises_size = 0;
		viewHolder.ll_commit_like_layout.removeAllViews();
		if( praises != null && praises.size() > 0 )
		{
			praises_size = praises.size();
			Log.i(TAG, "----praises number is------ "+praises_size);
			
			// Names are joined with "、", falling back to the praiser's id when the name is empty,
			// e.g. "A", "" with id 7, and "C" give "A、7、C".
			String praises_name = "";
			String praise;
			for( int praise_index = 0; praise_index < praises_size; praise_index++ )
			{
				if( praises.get(praise_index).name != null && praises.get(praise_index).name.length() > 0 )
				{
					praise = praises.get(praise_index).name;
				}
				else
				{
					praise = praises.get(praise_index).id+"";
				}
				
				if( praise_index != praises_size-1 )
				{
					praises_name += praise + "、";
				}
				else
				{
					praises_name += praise;
				}
			}
			
			View view_like = mInflater.inflate(R.layout.layout_publicchannel_commit_like, null);
			TextView tv_like = (TextView)view_like.findViewById(R.id.tv_show_commit_like);
			tv_like.setText(praises_name);
			viewHolder.ll_commit_like_layout.addView(view_like);
		}
		
		viewHolder.ll_comment_content_list.removeAllViews();
		if( comments != null && comments.size() > 0 )
		{
			Log.i(TAG, "----comment number is------ "+comments.size());
			
			View view_content = mInflater.inflate(R.layout.layout_publicchannel_commit_content, null);
			
			View view = view_content.findViewById(R.id.commit_line);
			// The divider shows only when a praise line sits above the comments.
			if( praises_size > 0 )
			{
				view.setVisibility(View.VISIBLE);
			}
			
			CustomListView listview = (CustomListView)view_content.findViewById(R.id.lv_commit_content);
			// A new adapter is built on every bind, so the comment list always reflects the
			// current post.
			BlogCommentListViewAdapter adapter = new BlogCommentListViewAdapter(mContext, comments);
			listview.setAdapter(adapter);
			
			viewHolder.ll_comment_content_list.addView(view_content);
		}
		
		return mView;
	}
	
	/**
	 * Shared by all rows. It dispatches on the clicked view's id and reads the position tag that
	 * getView set on that view.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.iv_blog_avatar:
					// The avatar tag is a String, so it is parsed here instead of cast like the
					// others.
					String str = (String)v.getTag();
					if( str != null )
					{
						int pos = Integer.parseInt(str);
						TurnToSellerMessageActivity(pos);
					}
					break;
					
				case R.id.tv_blog_publish_name:
					int i = (Integer)v.getTag();
					TurnToSellerMessageActivity(i);
					break;
					
				case R.id.iv_blog_camera:
					int icamera = (Integer)v.getTag();
					
					String seller_id = mlists.get(icamera).owner.seller_id;
					
					Intent intent_cam = new Intent( mContext, SellerCameraInfoListActivity.class );
					intent_cam.putExtra("blog_seller_id", seller_id);
					mContext.startActivity(intent_cam);
					
					break;
					
				case R.id.blog_content:
					int pos_blog = (Integer)v.getTag();
					String blog_id = mlists.get(pos_blog).id;
					
					// The page address is the base passed through Config.at plus the blog id and
					// "/webview", and the whole Blog is also sent as a Serializable extra.
					String path = Config.at("https://channel.example/PublicChannel/v1/blogs/")+blog_id+"/webview";
					
					Intent intent = new Intent( mContext, WeiDianWebActivity.class );
					intent.putExtra( "web_url", path );
					intent.putExtra("input_type", "publicchannel");
					intent.putExtra("publicchannel_blog", (Serializable)mlists.get(pos_blog));
					mContext.startActivity(intent);
					break;
					
				case R.id.iv_commit:
					int i_comment = (Integer)v.getTag();
					
					// Clicking the same row's icon again closes its panel; clicking another row
					// moves the panel there. The row is passed to the activity either way.
					if( click_comment_pos == i_comment )
					{
						click_comment_pos = -1;
					}
					else
					{
						click_comment_pos = i_comment;
					}
					
					mContext.setCommentPos(i_comment);
					
					notifyDataSetChanged();
					break;
					
				case R.id.iv_delete_blog:
					// Stored because the dialog's confirm callback runs later and has no view tag
					// to read.
					pos_delete = (Integer)v.getTag();
					showTipDialog();
					break;
					
				case R.id.btn_commit_like:
					int pos_like = (Integer)v.getTag();
					holderPostPraise(pos_like);
					
					// The panel is closed and the list redrawn right away, without waiting for the
					// praise request to finish.
					click_comment_pos = -1;
					notifyDataSetChanged();
					break;
					
				case R.id.btn_commit_text:
					@SuppressWarnings("unused")
					int pos_text = (Integer)v.getTag();
					
					// The row position is not used here; the activity already got it from
					// setCommentPos when this row's panel was opened.
					mContext.setInputContent(true);
					
					click_comment_pos = -1;
					notifyDataSetChanged();
					break;
					
				default:
					break;
			}
		}
		
	};
	
	/**
	 * Looks for a praise whose id equals the current account id. If one exists it only shows a
	 * toast and sends nothing. Otherwise it shows the progress dialog and posts {"id": user_id} to
	 * "<blogId>/praises" under the blogs path. The duplicate check uses only the locally held
	 * praises.
	 */
	public void holderPostPraise(int pos) 
	{
		
		try 
		{
			boolean tag = false;
			
			int user_id = AppContext.getInstance().mAccountManager.getUUid();
			
			Blog blog = mlists.get(pos);
			
			List<Blog.Praise> praises = blog.praises;
			if( praises != null && praises.size() > 0 )
			{
				for( int i = 0; i < praises.size(); i++ )
				{
					int praise_id = praises.get(i).id;
					// The loop does not stop on a match; any match sets the flag.
					if( praise_id == user_id )
					{
						tag = true;
					}
				}
			}
			
			if( !tag )
			{
				JSONObject like = new JSONObject();
				like.put("id", user_id);
				
				String blog_id = mlists.get(pos).id;
				
				String path = blog_id+"/praises";
				mContext.showProgressDialog();
				AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("PublicChannel/v1/blogs/", path, like, Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_PRAISE);
			}
			else
			{
				ToastUtils.showLongToast(mContext, "您已经点赞了！");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only from the dialog's confirm button. It passes pos_delete to the activity before
	 * sending the delete request for that row's blog id.
	 */
	public void handleDeleteBlog() 
	{
		mContext.setDeletePos(pos_delete);
		String delete_blog_id = mlists.get(pos_delete).id;
		mContext.showProgressDialog();
		AppContext.getInstance().mHomeNetManager.sendDeleteRequest("PublicChannel/v1/blogs/", delete_blog_id, Config.PublicChannelState.STATE_PUBLICCHANNEL_DELETE_BLOG);
	}
	
	
	/**
	 * Confirm dismisses the dialog and then deletes. Cancel only dismisses, leaving pos_delete set
	 * until the next delete click overwrites it.
	 */
	public void showTipDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确定删除该条内容吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				handleDeleteBlog();
			}
		});
		builder.setNegativeButton("取消",  new android.content.DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	
	public void TurnToSellerMessageActivity(int i)
	{
		// Positions outside the list do nothing, so a stale or unparsed position opens no page.
		if( i >= 0 && i < mlists.size() )
		{
			Blog.Owner owner = mlists.get(i).owner;
			
			Intent intent = new Intent( mContext, SellerMessageActivity.class );
			intent.putExtra("publicchannel_blog_seller", owner);
			mContext.startActivity(intent);
		}
	}
}
