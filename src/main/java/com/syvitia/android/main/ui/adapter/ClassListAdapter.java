/*
 * Lists the schools and classes the user belongs to, one row per School showing the school name,
 * class name and a pending-review status. The adapter's own list starts empty and is filled
 * through addSchool or setDatas. getNewJoinSchool compares a fresh list against the held one to
 * find an entry not yet present. Rows reuse a holder stored in the view tag, and the background
 * helper chooses rounded shapes by the row's place in the list.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends BaseAdapter{

	private Context mContext;
	private List<School> schools;
	private LayoutInflater mLayoutInflater;

	public ClassListAdapter(List<School> schools,Context context) {
		super();
		this.mContext = context;
		// Starts with an empty list of its own; rows arrive through addSchool or setDatas.
		this.schools = new ArrayList<School>();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
   public void addSchool(School mSchool){
	   schools.add(mSchool);
   }
   
	public void setDatas(List<School> schools){
		this.schools = schools;
	}
	
	/**
	 * Returns the first entry of datas not already held, judged by contains and so by
	 * School.equals. If the held list is null, the first entry wins. Null comes back for null or
	 * empty input, or when every entry is already held. With held [A, B] and datas [A, C], the
	 * result is C.
	 */
	public School getNewJoinSchool(List<School> datas){
		if(datas != null && datas.size() >0){
			if(schools != null){
				for(int i = 0 ; i< datas.size() ; i++){
					if(!schools.contains(datas.get(i)))return datas.get(i);
				}
				return null;
			}else{
				return datas.get(0);
			}
		}else{
			return null;
		}
	}

	@Override
	public int getCount() {
		return  schools.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position <= schools.size()?schools.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read up front because every position here is a real school; there is no extra row.
		School school = schools.get(position);

		ViewHolder holder = null;
		if(convertView != null){
			
		   holder = (ViewHolder)convertView.getTag();
			
		}else{
			convertView = mLayoutInflater.inflate(R.layout.listitem_school_list, null);
			
			holder = new ViewHolder();
			holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
		    holder.mClassName = (TextView)convertView.findViewById(R.id.tv_class_name);
		    // Visibility is set only when the row is first inflated; recycled rows keep it.
		    holder.mClassName.setVisibility(View.VISIBLE);
		    holder.mSchoolName = (TextView)convertView.findViewById(R.id.tv_school_name);
		    holder.mArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
		    holder.mAplayStatus = (TextView)convertView.findViewById(R.id.tv_aplay_status); // 审核状态
			convertView.setTag(holder);
		}
		
        setClassNameBackground(holder.mClassesContainer,position);

		holder.mSchoolName.setText(school.getName());
		holder.mClassName.setText(school.getClass_name());
	    // The arrow is hidden on every row, whether new or recycled.
	    holder.mArrow.setVisibility(View.GONE);   // 当前班级的标示
		
		// Unconfirmed entries show the in-review text; the else branch clears it because a
		// recycled view may still hold text from a pending row.
		if (schools.get(position).getUnconfirm()) { // 待审核
			holder.mAplayStatus.setText(R.string.status_in_confirming);
		} else {
			holder.mAplayStatus.setText("");
		}
		return convertView;
	}
	
   private void setClassNameBackground(View mContainer,int position){
		
		// A single school gets the single shape; otherwise position 0 is the top, size - 1 is the
		// bottom, and the rest are middle. With 3 schools: top, middle, bottom.
		if(schools.size() == 1){
			mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
		}else if(position == 0){
			mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
		}else if(position == schools.size() - 1){
			mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
		}else{
			mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
		}
		
		
	}

	private  class ViewHolder{
	  
	    public  View mClassesContainer;
	   public TextView mClassName;
	   public	TextView mSchoolName;
	   public	ImageView mArrow;
	   public TextView mAplayStatus;
	 
   }
}
