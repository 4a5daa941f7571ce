/*
 * Supplies rows for a list of children plus one trailing row that invites adding a child, all
 * drawn from a single recycled layout. The adapter holds the caller's list directly, and addKid,
 * updateKid and setDatas change that data in place or by reference. getCount, getItem and getView
 * all treat position kids.size() as the add row, and the background helper picks rounded-corner
 * shapes so the rows read as one grouped block.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.account.Children;
import com.syvitia.android.home.R;

import java.util.List;

public class BabyListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The list passed to the constructor is stored, not copied, so addKid and updateKid also
	 * change the caller's list.
	 */
	private List<Children> kids;
	private LayoutInflater mLayoutInflater;

	public BabyListAdapter(List<Children> kids,Context context) {
		super();
		this.mContext = context;
		this.kids = kids;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
   public void addKid(Children mChildren){
	   kids.add(mChildren);
   }
   
   /**
    * Replaces the contents in place so the held reference stays the same; a null argument leaves
    * the current data untouched.
    */
   public void updateKid(List<Children> new_kids){
	   if(new_kids != null){
		   kids.clear();
		   kids.addAll(new_kids);
	   }
   }
   
	// one extra row at the end for "add kid"
	@Override
	public int getCount() {
		return kids.size() + 1;
	}
	
	public void setDatas(List<Children> kids){
		// Swaps the held reference instead of copying, unlike updateKid, so later edits to the
		// given list show up here.
		this.kids = kids;
	}

	@Override
	public Object getItem(int position) {
		// The add row has no child behind it, so null is returned; with 2 kids, position 2 yields
		// null.
		return position < kids.size()?kids.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag set below, so the view lookups are
		// skipped.
		if(convertView != null){
			
		   holder = (ViewHolder)convertView.getTag();
			
		}else{
			convertView = mLayoutInflater.inflate(R.layout.listitem_babylist_layout, null);
			
			holder = new ViewHolder();
			holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
		    holder.mClassName = (TextView)convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		}
		
        setClassNameBackground(holder.mClassesContainer,position);

        // With 3 kids, position 3 is the add row and shows the prompt text instead of a name.
        if(position == kids.size()){
        	holder.mClassName.setText(R.string.tips_add_kids);}
        else {
        	holder.mClassName.setText(kids.get(position).getName());
        }
		
		return convertView;
	}
	
   private void setClassNameBackground(View mContainer,int position){
		
		// With no kids the add row is the only row and gets the single shape; otherwise position 0
		// is the top, the add row at kids.size() is the bottom, and the rest are middle. With 2
		// kids: 0 top, 1 middle, 2 bottom.
		if(kids.size() == 0){
			mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
		}else if(position == 0){
			mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
		}else if(position == kids.size()){
			mContainer.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
		}else{
			mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
		}
		
		
	}

	private  class ViewHolder{
	  
	    public  View mClassesContainer;
	   public TextView mClassName;
	 
   }
}
