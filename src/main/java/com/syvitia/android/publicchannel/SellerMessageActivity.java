/*
 * Shows the store profile of a blog's owner. initData reads the Blog.Owner from the
 * "publicchannel_blog_seller" extra and, when it is present, starts GetSellerMessageTask. The task
 * fetches the seller profile by the owner's id in the background and parses it into a
 * CertificationPostHandler. onPostExecute then stores the Seller and fills the store fields, or
 * shows a toast. The avatar is taken from the owner passed in, not from the fetched profile.
 */
package com.syvitia.android.publicchannel;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.certification.CertificationPostHandler;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

public class SellerMessageActivity extends BaseActivity {
	
	private ImageView back;
	private TextView title_name;
	
	private ImageView iv_user_avatar;
	private TextView tv_store_name;
	private TextView tv_store_address;
	private TextView tv_store_introduce;
	
	/**
	 * Set once in initData. Its id builds the request URL and its avatar is shown in
	 * showSellerMessage.
	 */
	private Blog.Owner owner;
	private Seller seller;
	
	private ImageLoader mImageLoader;
	 
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                	finish();
                   break;
                default:                    
                   break;
            }       	
       }
        
  };
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_seller_message;
	}

	@Override
	protected void findViewById() {
		View view = this.findViewById(R.id.seller_message_title_bar);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);
		iv_user_avatar = (ImageView) this.findViewById(R.id.iv_seller_avatar);
		tv_store_name = (TextView) this.findViewById(R.id.tv_store_name);
		tv_store_address = (TextView) this.findViewById(R.id.tv_store_address);
		tv_store_introduce = (TextView) this.findViewById(R.id.tv_store_introduce);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.stroe_msg_title);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader =  new ImageLoader(this,R.drawable.photo_thumbnail);
		owner = (Blog.Owner)this.getIntent().getSerializableExtra("publicchannel_blog_seller");
		// Without the extra, no request is made and the views keep their layout defaults.
		if(owner != null){
			new GetSellerMessageTask().execute();
		}
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	/**
	 * Runs the blocking HTTP call in doInBackground and updates views in onPostExecute, which runs
	 * on the main thread.
	 */
	class GetSellerMessageTask extends AsyncTask<Void, Void, CertificationPostHandler>{

		@Override
		protected CertificationPostHandler doInBackground(Void... params) {
			CertificationPostHandler resulthandler = null;
			// String concatenation turns the id into text; for example, an id of 42 gives the URL
			// "api/v1609/users/seller/profile/42".
			String user_id = "" + owner.id;
			if(user_id != null && user_id.length() > 0){
				String url = "api/v1609/users/seller/profile/"+user_id;
		    	String stringResult = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest(url, null);
				if (!TextUtils.isEmpty(stringResult)) {				
					try {
						// A parse error is swallowed and leaves resulthandler null, which
						// onPostExecute reports with the generic failure toast.
						resulthandler = new Gson().fromJson(stringResult,CertificationPostHandler.class);
					} catch (Exception e) {
					}
				}					
			}		 

			return resulthandler;
		}

		@Override
		protected void onPostExecute(CertificationPostHandler resulthandler) {
			super.onPostExecute(resulthandler);
			// There are three outcomes. A null result shows the generic failure toast. Code 0
			// stores and shows the seller. Any other code shows the server's message.
			if(resulthandler != null){
				if(resulthandler.code == 0){
					seller = resulthandler.data;
					showSellerMessage();
				} else {
					ToastUtils.showLongToast(mCurrentActivity, resulthandler.message);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, "获取商户信息失败！");
			}
		}
		
		
	}
	
	private void showSellerMessage(){
		// Only a successful reply sets seller, so the fields are filled only after a code-0
		// response.
		if(seller != null){
			// A null or empty avatar URL sets the default image as the view background. Otherwise
			// the loader fetches the URL and is given the default drawable alongside it.
			String avatar_url = owner.avatar;
			Drawable drawable_avatar = ImageUtils.getDrawableByResource(this, R.drawable.avatar_default);
			if(avatar_url != null && avatar_url.length() > 0){
				mImageLoader.get(avatar_url, iv_user_avatar, drawable_avatar);
			} else {
				iv_user_avatar.setBackgroundResource(R.drawable.avatar_default);
			}
			tv_store_name.setText(seller.getnickname());
			tv_store_address.setText(seller.getaddress());
			tv_store_introduce.setText(seller.getdiscription());
		}
	}
	
	

}
