/*
 * Lets the user invite another family member for one kid by reading the kid id from the launching
 * intent, checking the typed role and mobile number, and posting an invite. Before posting, the
 * local parent table is checked so the same mobile is not invited twice for the same kid. On
 * success the returned parent is stored locally against this kid and the screen closes; every
 * failure path shows a toast and leaves the screen open.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Parent;
import com.syvitia.android.db.account.ParentDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddParentActivity extends BaseActivity implements View.OnClickListener
{
    private Button mSureBtn;
    private EditText mEditRole;
    private EditText mEditPhone;
    private TextView mTitleName;
    private ParentDbUtils mParentDbUtils;
    private long mKidId;
    private static final String ADD_PARENT_TAG = "add_parent_tag";

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_add_parent;
    }

    @Override
    protected void findViewById()
    {
        mEditRole = (EditText) findViewById(R.id.et_parent_role);
        mEditPhone = (EditText) findViewById(R.id.et_parent_phone);

        mSureBtn = (Button) findViewById(R.id.bt_sure);

        mSureBtn.setOnClickListener(this);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);

    }

    @Override
    protected void initTitle()
    {
        mTitleName.setText(R.string.title_add_family);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // The kid_id extra is required: getExtras() must not be null, and a missing key gives 0 as
        // the kid id. mParentDbUtils is created here and used by clicks, so this must run before
        // any click.
        mKidId = intent.getExtras().getLong("kid_id");
        mParentDbUtils = new ParentDbUtils(AppContext.getInstance().mDbManager);

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter)
    {

    }

    @Override
    protected boolean registerReceiver()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.bt_sure:
                String role = mEditRole.getText().toString();
                String mobile = mEditPhone.getText().toString();
                // Both fields must be non-empty; otherwise register_inputerror is shown and
                // nothing is sent.
                if (!TextUtils.isEmpty(role) && !TextUtils.isEmpty(mobile))
                {
                    Parent parent = mParentDbUtils.queryParentByMobile(mobile);
                    // The invite goes ahead when no local parent has this mobile, or when one does
                    // but belongs to another kid. Only a match for this same kid counts as already
                    // added. For example, a mobile stored for kid 5 while mKidId is 7 still posts.
                    if ((parent != null && parent.kid_id.longValue() != mKidId) || parent == null)
                    {
                        addParent(role, mobile);
                    } else
                    {
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_has_added);
                    }
                } else
                {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
                }

                break;
        }
    }

    private void addParent(String role, String mobile)
    {
        // The TreeMap holds the parameters sorted by key: invite_mobile, invite_role, kid_id,
        // user_id.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("kid_id", mKidId + "");
        params.put("invite_role", role);
        params.put("invite_mobile", mobile);
        params.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        String url = "api/v1609/kids/invite";
        VolleyRequestUtils.mPostRequest(this, url, params, ADD_PARENT_TAG, new VolleyResultListener()
        {
            @Override
            public void requestSuccess(JSONObject result)
            {
                if (null == result)
                {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_add_family_false);
                } else
                {
                    try
                    {
                        // A code of 0 means success and -1 gives the generic failure toast. Any
                        // other code shows the server's message field. A missing field throws
                        // JSONException, which also gives the generic toast.
                        int code = result.getInt("code");
                        if (code == 0)
                        {
                            JSONObject object = result.getJSONObject("data");
                            Parent parent = GsonUtils.json2Bean(object, Parent.class);
                            // The returned parent is stamped with this kid id before insert, so a
                            // later queryParentByMobile for the same mobile matches this kid and
                            // blocks a repeat invite.
                            parent.setKid_id(mKidId);
                            mParentDbUtils.insertParent(parent);
                            mCurrentActivity.finish();
                        } else if (code == -1)
                        {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_add_family_false);
                        } else
                        {
                            ToastUtil.toast(getApplicationContext(), result.getString("message"));
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_add_family_false);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error)
            {
                // Request errors give the same failure toast as a -1 code.
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_add_family_false);
            }
        });
    }
}
