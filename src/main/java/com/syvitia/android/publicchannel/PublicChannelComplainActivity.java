/*
 * A complaint screen that binds its views in findViewById and sets the title in initTitle. It
 * loads no data and registers no broadcast receiver. The back button finishes the screen. Clicking
 * the choose-way row hides the complaint-way section and shows the content form with its text
 * field, evidence image count and image grid.
 */
package com.syvitia.android.publicchannel;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

public class PublicChannelComplainActivity extends BaseActivity 
{
	private ImageView back;
	private TextView title_name;
	
	private LinearLayout ll_complain_way;
	private RelativeLayout rl_choose_complain_way;
	
	private LinearLayout ll_complain_content;
	private EditText tv_complain_content;
	private TextView evidence_image_number;
	private GridView gv_evidence_image;

	@Override
	protected int getLayoutId() 
	{
		return R.layout.activity_publicchannel_complain;
	}

	@Override
	protected void findViewById() 
	{
		View title_bar = findViewById(R.id.complain_title_bar);
		// Back and the title text are looked up inside the included title bar view, not the whole
		// layout.
		back = (ImageView)title_bar.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView)title_bar.findViewById(R.id.tv_title_name);
		
		ll_complain_way = (LinearLayout)findViewById(R.id.ll_complain_way);
		rl_choose_complain_way = (RelativeLayout)findViewById(R.id.rl_choose_complain_way);
		rl_choose_complain_way.setOnClickListener(mOnClickListener);
		
		ll_complain_content = (LinearLayout)findViewById(R.id.ll_complain_content);
		tv_complain_content = (EditText)findViewById(R.id.tv_complain_content);
		evidence_image_number = (TextView)findViewById(R.id.evidence_image_number);
		gv_evidence_image = (GridView)findViewById(R.id.gv_evidence_image);
	}

	@Override
	protected void initTitle() 
	{
		title_name.setText(R.string.complain);
	}

	@Override
	protected void initData(Bundle savedInstanceState) 
	{
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) 
	{
		
	}

	@Override
	protected boolean registerReceiver() 
	{
		// With setBroadcastFilter adding nothing, this screen listens to no broadcasts.
		return false;
	}

	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch( v.getId() )
			{
				case R.id.back:
					
					finish();	
					
					break;
					
				case R.id.rl_choose_complain_way:
					
					// The switch is one way; nothing in this class makes the way section visible
					// again.
					ll_complain_way.setVisibility(View.INVISIBLE);
					ll_complain_content.setVisibility(View.VISIBLE);
					
					break;
					
				default:
					break;
			}
		}
		
	};
}
