/*
 * Feeds a list of Blog comments into a list view, one row per comment, each shown as a coloured
 * author label followed by the comment text. Rows are recycled: a new row is inflated once and
 * keeps its ViewHolder in its tag, and a reused row gets the holder back from that tag without
 * another lookup.
 */
package com.syvitia.android.publicchannel;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.publicchannel.Blog.Comment;

import java.util.List;

public class BlogCommentListViewAdapter extends BaseAdapter {
	public Context mContenxt = null;
	public LayoutInflater mInflater = null;
	public List<Comment> mlists;

	public BlogCommentListViewAdapter(Context context, List<Comment> lists) {

		this.mContenxt = context;
		this.mlists = lists;
		mInflater = LayoutInflater.from(mContenxt);
	}

	public int getCount() {
		return mlists.size();
	}

	@Override
	public Object getItem(int position) {
		return mlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_blog_comment, null);
			holder = new ViewHolder();
			holder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment item_lists = mlists.get(position);
		
		// A null entry skips the update, so a recycled row keeps the text it showed before.
		if (item_lists != null) {
			String name = "";
			// Falls back to the numeric id when the name is null or empty, e.g. id 42 with no name
			// shows as "42 :".
			if (item_lists.name != null && item_lists.name.length() > 0) {
				name = item_lists.name;
			} else {
				name += item_lists.id; 
			}
			
			name = "<font color='#1b3c8b'>" + name + " :  </font>";
			// The content goes into the markup as is, so any tags it contains are interpreted by
			// Html.fromHtml.
			Spanned s = Html.fromHtml( name  + "<font color='#323234'>" + item_lists.content + "</font>");
			holder.tv_comment_name.setText(s);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_comment_name;
	}
}
