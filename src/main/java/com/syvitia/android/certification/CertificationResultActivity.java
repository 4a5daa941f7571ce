/*
 * Shows a submitted seller certification from the Seller passed as the certification_message
 * extra. The personal and store details appear as text, the scan images appear in a grid, and the
 * title is chosen from the verify status. Only a failed verification shows the reject reason and a
 * reapply button; that button opens CertificationTipsActivity and closes this screen.
 */
package com.syvitia.android.certification;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.publicchannel.BlogContentGridViewAdapter;
import com.syvitia.android.utils.ImageLoader;

import java.util.List;

public class CertificationResultActivity extends BaseActivity {

	private ImageView back;

	private TextView title_name;

	private TextView tv_user_name;

	private TextView tv_user_number;

	private TextView tv_store_name;

	private TextView tv_store_address;

	private TextView tv_store_introduce;

	private LinearLayout ll_certification_reject;

	private TextView tv_certification_reject_reason;

	private GridView gv_certification_result_image;

	private Button btn_message_reapply;

	private BlogContentGridViewAdapter mAdapter;

	private ImageLoader mImageLoader;

	private List<String> images_list;

	/**
	 * Null when the extra is missing; then no text field is filled and images_list stays null.
	 */
	private Seller Certification;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_certification_result;
	}

	@Override
	protected void findViewById() {
		View view = findViewById(R.id.certification_result_title_bar);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_number = (TextView) findViewById(R.id.tv_user_number);

		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		tv_store_address = (TextView) findViewById(R.id.tv_store_address);
		tv_store_introduce = (TextView) findViewById(R.id.tv_store_introduce);

		ll_certification_reject = (LinearLayout) findViewById(R.id.ll_certification_reject);
		tv_certification_reject_reason = (TextView) findViewById(R.id.tv_certification_reject_reason);

		gv_certification_result_image = (GridView) findViewById(R.id.gv_certification_result_image);

		btn_message_reapply = (Button) findViewById(R.id.btn_message_reapply);
		btn_message_reapply.setOnClickListener(mOnClickListener);

	}

	/**
	 * Left empty because initView sets the title from the verify status.
	 */
	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Certification = (Seller) getIntent().getSerializableExtra("certification_message");
		if (Certification != null) {
			images_list = Certification.getscan_images();
		}
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		initView();
		initGridView();
	}

	private void initView() {
		if (Certification != null) {
			tv_user_name.setText(Certification.getrealname());
			tv_user_number.setText(Certification.getidentity_num());
			tv_store_name.setText(Certification.getnickname());
			tv_store_address.setText(Certification.getaddress());
			tv_store_introduce.setText(Certification.getdiscription());
			String verify_result = Certification.getverify_status();
			// Three statuses are recognised; any other value leaves the title unset and the reject
			// panel and button as the layout declares them.
			if (verify_result.equals("to_verify")) {
				title_name.setText("待审核..");
				ll_certification_reject.setVisibility(View.INVISIBLE);
				btn_message_reapply.setVisibility(View.INVISIBLE);
			} else if (verify_result.equals("pass_verify")) {
				title_name.setText("审核通过");
				ll_certification_reject.setVisibility(View.INVISIBLE);
				btn_message_reapply.setVisibility(View.INVISIBLE);
			} else if (verify_result.equals("verify_failed")) {
				title_name.setText("审核失败");
				ll_certification_reject.setVisibility(View.VISIBLE);
				btn_message_reapply.setVisibility(View.VISIBLE);
				tv_certification_reject_reason.setText(Certification.getverify_failed_reason());
			}
		}
	}

	private void initGridView() {
		// initGridView is called once, from initData, so this branch creates the adapter with the
		// Seller's scan_images list.
		if (mAdapter == null) {
			mAdapter = new BlogContentGridViewAdapter(mCurrentActivity,images_list,mImageLoader);
			gv_certification_result_image.setAdapter(mAdapter);
		} else {
			mAdapter.updateList(images_list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_message_reapply:
				Intent intent = new Intent(CertificationResultActivity.this,CertificationTipsActivity.class);
				startActivity(intent);
				// Finishing here keeps this result screen off the back stack beneath the tips
				// screen.
				finish();
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
}
