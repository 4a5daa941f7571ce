/*
 * Shows a list of strings, one row per string, each row labelled with its 1-based position
 * followed by the string. Rows are inflated once and reused through a ViewHolder kept in the
 * view's tag. updataList replaces the backing list, which getCount, getItem and getView all read.
 */
package com.syvitia.android.buslocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.home.R;

import java.util.List;

public class BusListAdapter extends BaseAdapter 
{
	private Context mcontext;
	private List<String> bus_list;
	private LayoutInflater mInflater;
	
	public BusListAdapter(Context context , List<String> bus_list)
	{
		this.mcontext = context;
		this.bus_list = bus_list;
		mInflater = LayoutInflater.from(mcontext);
	}
	
	/**
	 * Only swaps the list reference, so the caller must call notifyDataSetChanged for the rows to
	 * refresh.
	 */
	public void updataList(List<String> updatelist)
	{
		this.bus_list = updatelist;
	}

	@Override
	public int getCount() 
	{
		return bus_list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return bus_list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView==null)
		{
			convertView = mInflater.inflate(R.layout.listitem_bus_list, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_map_bus_title);
			holder.tv_bus_number = (TextView) convertView.findViewById(R.id.tv_map_bus_number);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows "1:", and position 4 shows "5:".
		holder.tv_title.setText((position+1)+":");
		String city_temp = bus_list.get(position);
		if (city_temp !=null && city_temp.length()>0)
		{
			holder.tv_bus_number.setText(city_temp);
		}
		return convertView;
	}
	
	public class ViewHolder
	{
		TextView tv_title;
		TextView tv_bus_number;
	}


}
