/*
 * Edits one text field of a Children record passed in the "kid" extra, with the "kid_flag" extra
 * choosing name, nick or health and the title. On confirm, non-empty input is written to that
 * field, the record is saved through ChildrenDbUtils, and the updated child is returned with
 * RESULT_OK.
 */
package com.syvitia.android.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.ChildrenDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ToastUtils;

public class EditKidInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEditInfo;
	private Button mSureBtn;
	private TextView mTitleName;
	private String kidFlag;
	private Children children;
	private ChildrenDbUtils mChildrenDbUtils;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.bt_sure){
			String editInfo = mEditInfo.getText().toString();
			// Empty input is rejected. An unknown flag still saves and returns the record
			// unchanged.
			if (!TextUtils.isEmpty(editInfo)) {
				if ("name".equals(kidFlag)) {
					children.setName(editInfo);
				}else if ("nick".equals(kidFlag)) {
					children.setNick(editInfo);
				}else if ("health".equals(kidFlag)) {
					children.setHealth(editInfo);
				}
				mChildrenDbUtils.insertChildren(children);
				// The component in this Intent is not used to start anything; setResult only hands
				// its "kid" extra back to the caller.
				Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
				intent.putExtra("kid",children);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_edit_not_null);
			}
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_kidinfo;
	}

	@Override
	protected void findViewById() {
		mEditInfo = (EditText) findViewById(R.id.et_info);
		mSureBtn = (Button) findViewById(R.id.bt_sure);
		mSureBtn.setOnClickListener(this);
		
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mTitleName = (TextView)findViewById(R.id.title_name);
	}

	@Override
	protected void initTitle() {
		String titleName = "";
		if("name".equals(kidFlag)){
			titleName = "名字";
		}else if ("nick".equals(kidFlag)){
			titleName = "乳名";
		}else if ("health".equals(kidFlag)){
			titleName = "病史";
		}
		mTitleName.setText(getResources().getString(R.string.title_edit_kid, titleName));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		children = (Children) intent.getSerializableExtra("kid");
		// getExtras() is dereferenced directly, so the starting Intent must carry extras.
		kidFlag = intent.getExtras().getString("kid_flag");
		mChildrenDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}
	@Override
	protected boolean registerReceiver() {
		return false;
	}

}
