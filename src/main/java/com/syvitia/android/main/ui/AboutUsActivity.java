/*
 * Shows an about screen that fills a version label from the app version name and turns the web and
 * phone rows into actions. The release value from the manifest meta-data is appended only when the
 * DEBUG flag there is set. Clicking the web row opens WeiDianWebActivity with the row's own text
 * as the URL, clicking the phone row calls the number shown there, and back closes the screen. The
 * view fields bound in findViewById are read later by initTitle and the click listener, so they
 * must be bound before either runs.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.web.WeiDianWebActivity;

public class AboutUsActivity extends BaseActivity
{
    private TextView tv_us_web, tv_us_phone;
    private TextView text_version;
    private ImageView ib_back;
    private TextView titlename;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_about_us;

    }

    @Override
    protected void findViewById()
    {
        ib_back = (ImageView) findViewById(R.id.back);
        ib_back.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(onClickListener);
        titlename = (TextView) findViewById(R.id.title_name);
        text_version = (TextView) findViewById(R.id.tv_version);
        tv_us_web = (TextView) findViewById(R.id.tv_us_web);
        tv_us_web.setOnClickListener(onClickListener);
        tv_us_phone = (TextView) findViewById(R.id.tv_us_phone);
        tv_us_phone.setOnClickListener(onClickListener);
        initview();
    }

    /**
     * Reads this package's meta-data Bundle. A missing DEBUG key reads as false, so only the
     * version name shows. With version name 1.0 and a release value d, a debug build yields "1.0
     * d" with two spaces, which is passed into the caihong_version format. If the package lookup
     * throws NameNotFoundException, the label keeps its layout text.
     */
    private void initview()
    {
        try
        {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            String debug_date = appInfo.metaData.getString("RELESE_DATE");
            boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
            String versionCode;
            if (isDebug)
            {
                versionCode = UIUtils.getAppVersionName(this) + "  " + debug_date;
            } else
            {
                versionCode = UIUtils.getAppVersionName(this);
            }
            text_version.setText(getString(R.string.caihong_version, versionCode));
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitle()
    {
        titlename.setText(R.string.about_us_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back:
                    finish();
                    break;
                case R.id.tv_us_web:
                    // The row's displayed text is itself the URL, so editing that text in the
                    // layout changes the page opened; input_type "web" is sent as a second extra.
                    String url = tv_us_web.getText().toString();
                    Intent intent_web = new Intent(AboutUsActivity.this, WeiDianWebActivity.class);
                    intent_web.putExtra("web_url", url);
                    intent_web.putExtra("input_type", "web");
                    startActivity(intent_web);
                    break;
                case R.id.tv_us_phone:
                    String phoneNumber = tv_us_phone.getText().toString();
                    callFeedbackPhone(phoneNumber);
                    break;
                default:
                    break;
            }
        }
    };

    private void callFeedbackPhone(String phoneNumber)
    {
        // ACTION_CALL places the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission. Without it, the dialer opens with the number filled in.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        try
        {
            startActivity(intent);
        }
        catch (SecurityException e)
        {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter)
    {

    }

    @Override
    protected boolean registerReceiver()
    {
        // No broadcasts are needed here, so the filter hook adds nothing and this reports false.
        return false;
    }
}
