/*
 * Shows an order number and an amount passed in through the intent, and pays them with the Alipay
 * SDK. Tapping the Alipay row runs PayTask.pay with the payData string on a new worker thread,
 * then posts the raw result to mHander. The handler parses the result with PayResult, shows the
 * loading popup, reports the status and result to the server by POST, and toasts success or
 * failure. The server's reply dismisses the popup, and a non-null reply also closes the activity.
 */
package com.syvitia.android.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.common.CommonLoadingPop;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;

import org.json.JSONObject;

/**
 * 订单支付界面
 */
public class PayMethodSelectActivity extends BaseActivity {

    private TextView mOrderNumber;

    private String mPayData;

    private TextView mMoneyCount;

    private CommonLoadingPop mLoadingPop;

    private RelativeLayout mZFBPayBtn;

    /**
     * The msg.what value that marks a payment result; SDK_AUTH_FLAY has no case in the handler.
     */
    private static final int SDK_PAY_FLAY = 1;

    private static final int SDK_AUTH_FLAY = 2;

    private static final String PAY_RESULT_REQUEST_TAG = "PAY_RESULT_REQUEST_TAG";

    /**
     * It is created while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views and show toasts even though the message comes from the pay thread.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAY: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    mLoadingPop.show();
                    // The result goes to the server whatever the status, so both success and
                    // failure are reported; the toast below reflects only the local status.
                    getReultForRequest(resultStatus, resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(
                                PayMethodSelectActivity.this,
                                "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                PayMethodSelectActivity.this,
                                "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                default:
                    break;
            }
        }
    };

    private void getReultForRequest(String resultStatus, String resultInfo) {
        // mParms is an inherited map reused between requests; clearing it keeps earlier entries
        // out of this POST.
        mParms.clear();
        mParms.put("result_status", resultStatus);
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        mParms.put("result", resultInfo);
        String url = "api/v1609/alipay/notify";
        VolleyRequestUtils.mPostRequest(this, url, mParms, PAY_RESULT_REQUEST_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result != null) {
                    mLoadingPop.onDismiss();
                    finish();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // On error the popup is dismissed but the activity stays open, so the Alipay row
                // can be tapped again.
                mLoadingPop.onDismiss();
                Toast.makeText(PayMethodSelectActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_method_select;
    }

    @Override
    protected void findViewById() {
        mOrderNumber = (TextView) findViewById(R.id.order_no);
        mBackBtn = (ImageView) findViewById(R.id.id_back_btn);
        mMoneyCount = (TextView) findViewById(R.id.id_pay_money);
        mZFBPayBtn = (RelativeLayout) findViewById(R.id.zhifubao_pay);
        mZFBPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZFBMethodPay();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mLoadingPop = new CommonLoadingPop(this);
        // Three string extras are expected. orderNumber and price are shown as given, and payData
        // is the order string later passed unchanged to PayTask.pay; without payData, mPayData is
        // null and the split below throws.
        String mID = getIntent().getStringExtra("orderNumber");
        String mMoney = getIntent().getStringExtra("price");
        mPayData = getIntent().getStringExtra("payData");
        mOrderNumber.setText(mID);
        mMoneyCount.setText(mMoney);
        // This splits on "&" and prints each part, so "a=1&b=2" prints two lines; the parts are
        // not used otherwise.
        String[] arr = mPayData.split("&");
        for (int i = 0; i < arr.length; i++) {
            System.out.println("enic--->" + arr[i]);
        }
    }

    /**
     * 支付宝支付
     */
    private void ZFBMethodPay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayMethodSelectActivity.this);
                // PayTask.pay blocks until the payment flow ends, so it has to run on this worker
                // thread rather than the main thread; its result string goes into a new Message
                // for mHander.
                String result = alipay.pay(mPayData, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAY;
                msg.obj = result;
                mHander.sendMessage(msg);
            }
        };
        // 在子线程中发起支付，结果交给 mHander 处理
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
