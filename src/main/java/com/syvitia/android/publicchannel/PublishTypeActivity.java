/*
 * Menu for starting a public channel post: record a video, take photos, pick local photos, or
 * cancel. Each choice opens the matching capture screen with a "camera_tag" value naming the
 * public channel flow, then finishes this activity. Because of that, going back from the capture
 * screen does not return to this menu. The screen sets no title, loads no data and registers no
 * broadcast receiver, as registerReceiver returns false.
 */
package com.syvitia.android.publicchannel;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.ui.LocalPhotosActivity;
import com.syvitia.android.ui.MediaRecorderActivity;

import java.util.ArrayList;

public class PublishTypeActivity extends BaseActivity{
	
	private TextView tv_localimage_entry;
	private TextView tv_phone_entry;
	private TextView tv_video_entry;
    private TextView tv_publish_cancel;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_video_entry:
				TurnToMediaActivity();
				break;
			case R.id.tv_phone_entry:
				TurnToCameraActivity();
				break;
			case R.id.tv_localimage_entry:
				TurnToLocalPhotosActivity();
				break;
			case R.id.tv_publish_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publishtype;
	}

	@Override
	protected void findViewById() {
		tv_video_entry = (TextView) findViewById(R.id.tv_video_entry);
		tv_video_entry.setOnClickListener(mOnClickListener);
		tv_phone_entry = (TextView) findViewById(R.id.tv_phone_entry);
		tv_phone_entry.setOnClickListener(mOnClickListener);
    	tv_localimage_entry = (TextView) findViewById(R.id.tv_localimage_entry);
    	tv_localimage_entry.setOnClickListener(mOnClickListener);
        tv_publish_cancel = (TextView) findViewById(R.id.tv_publish_cancel);
        tv_publish_cancel.setOnClickListener(mOnClickListener);

	}

	@Override
	protected void initTitle() {
				
	}

	@Override
	protected void initData(Bundle savedInstanceState) {	
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	public void TurnToCameraActivity(){
		Intent intent = new Intent(this,CameraActivity.class);
		intent.putExtra("camera_tag", "publicchannel_photo");
		// Passes a fixed count of 9 to the camera screen.
		intent.putExtra("available_count", 9);
		startActivity(intent);
		// Finishing right after startActivity takes the menu off the back stack.
		finish();
	}
      
	public void TurnToMediaActivity(){
		Intent intent = new Intent(this,MediaRecorderActivity.class);
		intent.putExtra("camera_tag", "publicchannel_video");
		startActivity(intent);
		finish();
	}
	
    public void TurnToLocalPhotosActivity(){
    	Intent intent = new Intent(this,LocalPhotosActivity.class);
    	intent.putExtra("camera_tag", "publicchannel_localphotos");
    	ArrayList<String> PicPaths = new ArrayList<String>();
    	// The list is always empty, so no paths are handed to the picker as already chosen.
    	intent.putStringArrayListExtra("camera_already_has_photo", PicPaths);
    	startActivity(intent);
    	finish();
    }

}
