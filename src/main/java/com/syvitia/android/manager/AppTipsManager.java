/*
 * Drives a placeholder area inside a screen, made of a progress bar with a plain tip and a cartoon
 * image with its own tip. init binds the four views from a given layout and has to run before
 * showTips, which sets their visibility and text according to a state constant from
 * Config.AppTipsState. The flag argument hides the cartoon in the error and no-data states, and
 * network or server errors also show a short toast.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.Config;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ToastUtils;

public class AppTipsManager  {

	private ProgressBar progress;

	private TextView default_tips;

	private TextView cartoon_tips;

	private ImageView cartoon_people;

	private Context mContext;
	

	public AppTipsManager(Context context) {

		mContext = context;
	}
	
	/**
	 * Looks up the four views by id inside view; showTips works only on these fields.
	 */
	public void init(View view){
		
		progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		default_tips = (TextView) view.findViewById(R.id.tv_tips);
		cartoon_tips = (TextView) view.findViewById(R.id.tv_tips_cartoon);
		cartoon_people = (ImageView) view.findViewById(R.id.iv_cartoon_people);

	}
	
	public void init(View view,String type){
		
		// Only null, empty or "default_simple" bind the views; any other type leaves them unset.
		// The "".equals check comes first and copes with null, and the null test runs before
		// type.equals, so a null type never reaches that call.
		if("".equals(type)  || type == null || type.equals("default_simple")){

            init(view);

		}

	}

	/**
	 * tips is a string resource id passed to setText. A state not matched by any case changes
	 * nothing.
	 */
	public void showTips(int currentState, int tips, boolean flag){
		
		switch (currentState) {
 
		case Config.AppTipsState.STATE_IN_LOADING:
			
			progress.setVisibility(View.VISIBLE);
			default_tips.setVisibility(View.VISIBLE);
			
			cartoon_tips.setVisibility(View.GONE);
			cartoon_people.setVisibility(View.GONE);
			
			default_tips.setText(tips);
			
			break;
		case Config.AppTipsState.STATE_NETWORK_ERROR: // network_error
			ToastUtils.showShortToast(mContext,R.string.tips_network_error);
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE); 
			// When flag is false, the cartoon and its tip are shown with the given text; when
			// true, both are hidden.
			if(!flag){
				
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
				
				cartoon_tips.setText(tips);
			
			}else{
				
				cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
				
			}
			break;
			
		case Config.AppTipsState.STATE_NO_DATA:
			
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			
			
			if(!flag){
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
		    }else{
		    	cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
		    }
		
			// Here the text is set even when the cartoon is hidden, unlike the two error cases.
			cartoon_tips.setText(tips);
			break;
			
		case Config.AppTipsState.STATE_DISMISS:
			
			// Hides all four views, leaving the placeholder area empty.
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			
			cartoon_tips.setVisibility(View.GONE);
			cartoon_people.setVisibility(View.GONE);
		
			break;
			
		case Config.AppTipsState.STATE_SERVIER_ERROR: // server_error
			ToastUtils.showShortToast(mContext,R.string.tips_server_error);
			progress.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE); 
			if(!flag){
				
				cartoon_tips.setVisibility(View.VISIBLE);
				cartoon_people.setVisibility(View.VISIBLE);
				
				cartoon_tips.setText(tips);
			
			}else{
				
				cartoon_tips.setVisibility(View.GONE);
				cartoon_people.setVisibility(View.GONE);
				
			}
			
			
			break;

		}
		
	}

}
