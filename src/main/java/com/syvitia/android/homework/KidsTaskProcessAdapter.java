/*
 * Expandable list adapter with two fixed groups: group 0 holds children who finished and group 1
 * those who did not. Each group header shows a title, a count and an up or down arrow. Each child
 * row shows the child's name, and finished rows also show the praise count. The adapter keeps
 * references to the caller's lists. updateExpandableList only swaps those references, so the
 * caller must notify the adapter afterwards.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.ResultTaskStatisticsHandler.childFinish;

import java.util.List;

public class KidsTaskProcessAdapter extends BaseExpandableListAdapter
{
	private Context mcontext;
	private List<childFinish> mlist_finish;
	private List<childFinish> mlist_unfinish;
	
	public KidsTaskProcessAdapter(Context context, List<childFinish> list_child_finish, List<childFinish> list_child_unfinish)
	{
		mcontext = context;
		mlist_finish = list_child_finish;
		mlist_unfinish = list_child_unfinish;
	}
	
	public void updateExpandableList(List<childFinish> list_child_finish, List<childFinish> list_child_unfinish)
	{
		mlist_finish = list_child_finish;
		mlist_unfinish = list_child_unfinish;
	}

	public int getGroupCount()
	{
		// There are always two groups, whatever the lists hold, and an empty group still shows its
		// header with count 0.
		return 2;
	}

	/**
	 * Group positions other than 0 and 1 report no children.
	 */
	public int getChildrenCount(int groupPosition)
	{
		int count = 0;
		if(groupPosition == 0)
			count = mlist_finish.size();
		else if(groupPosition == 1)
			count = mlist_unfinish.size();
		
		return count;
	}

	/**
	 * Returns null because the views read their data straight from the two lists by position.
	 */
	public Object getGroup(int groupPosition)
	{
		return null;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds returns false.
	 */
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		// A recycled view is reused as is. Both group branches set the title and count, so no
		// stale values remain.
		View view = convertView;
		if (view == null)
		{
			LayoutInflater mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.listitem_kidtask_process_group, null);
		}
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_number = (TextView)view.findViewById(R.id.tv_number);
		
		if(groupPosition == 0)
		{
			tv_title.setText(mcontext.getString(R.string.hw_finish_kids_title));
			String count = "" + mlist_finish.size();
			tv_number.setText(count);
		}
		else if(groupPosition == 1)
		{
			tv_title.setText(mcontext.getString(R.string.hw_unfinish_kids_title));
			String count = "" + mlist_unfinish.size();
			tv_number.setText(count);
		}
		
		ImageView iv_direction = (ImageView)view.findViewById(R.id.iv_direction);
		if(isExpanded)
		{
			// The arrow points up when the group is open and down when it is closed.
			iv_direction.setImageResource(R.drawable.direction_up);
		}
		else
			iv_direction.setImageResource(R.drawable.direction_down);
			
		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			LayoutInflater mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.listitem_kidtask_process_child, null);
		}
		TextView kid_name = (TextView)view.findViewById(R.id.tv_kid_name);
		TextView tv_kid_like = (TextView)view.findViewById(R.id.tv_kid_like);
		
		if(groupPosition == 0)
		{
			kid_name.setText(mlist_finish.get(childPosition).child_name);
			tv_kid_like.setVisibility(View.VISIBLE);
			// The praise number is shown as plain text, for example 3 becomes "3".
			tv_kid_like.setText(mlist_finish.get(childPosition).praise_number + "");
		}
		else if(groupPosition == 1)
		{
			kid_name.setText(mlist_unfinish.get(childPosition).child_name);
			// INVISIBLE keeps the label's space, so names line up with finished rows. A recycled
			// finished row's count text stays but is hidden.
			tv_kid_like.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
