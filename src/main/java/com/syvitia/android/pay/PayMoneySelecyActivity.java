/*
 * Shows the user's purchasable plans and buys one. On creation it fetches the product list, which
 * fills the header (promotion text, expiry date, days left) and the list adapter. Each row's buy
 * button posts an order request, after a confirmation dialog when 10 or more days remain. A
 * successful reply hands the order number, payment parameters and price to
 * PayMethodSelectActivity, and when that screen returns the list is fetched again. Both requests
 * share the inherited mParms map and mIntent field, so each request clears the map before filling
 * it.
 */
package com.syvitia.android.pay;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.common.CommonLoadingPop;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付选择券界面
 */

public class PayMoneySelecyActivity extends BaseActivity {
    private ListView mListView;

    private TextView mNoTimeView;

    /**
     * The two time layouts are shown together when days remain and are hidden in favour of
     * mNoTimeView otherwise; both are toggled in the same branch.
     */
    private LinearLayout mTimeLayout,mDetailTimeLayout;
    private CommonLoadingPop mLoadingPop;

    /**
     * Request tags passed to VolleyRequestUtils, one for the list fetch and one for order
     * creation.
     */
    private static final String INIT_TAG = "PAY_MONEY_SELECY_INIT";
    private static final String REQUEST_BUY_TAG = "REQUEST_BUY_TAG";

    private MoneySelectAdapter mAdapter;
    private List<PayMoneyEntity> mMoneyData = new ArrayList<>();// 金额列表

    private TextView mFravableContent, mExpireTime, mResiduceTime;

    /**
     * Days left from user_left_time; 0 or less switches the header to the no-time view, and 10 or
     * more makes a buy click ask for confirmation first.
     */
    private int mResiduceTimeData;

    private String mFravableData, mExpireTimeData;

    private CommonSelectDialog commonSelectDialog; // 提示框显示
    /**
     * Id of the most recently clicked product; the reused dialog's sure() reads this field at
     * confirm time, so it orders whichever row was clicked last rather than the row that first
     * created the dialog.
     */
    private String mId;
    private TextView mBillBtn; // 账单查看


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses mListView, so the views must already be bound by findViewById before this
        // call, or setAdapter fails on null.
        initData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_money_selecy;
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.id_recycle_view);
        mBillBtn = (TextView) findViewById(R.id.id_lookfor_bill);
        mFravableContent = (TextView) findViewById(R.id.id_favorable_content);
        mExpireTime = (TextView) findViewById(R.id.id_expire_time);
        mResiduceTime = (TextView) findViewById(R.id.id_residuce_time);
        mBackBtn = (ImageView) findViewById(R.id.id_backe_btn);

        mTimeLayout = (LinearLayout) findViewById(R.id.id_time_layout);
        mDetailTimeLayout = (LinearLayout) findViewById(R.id.id_go_detail_time);
        mNoTimeView = (TextView) findViewById(R.id.id_no_time);

        // mIntent is shared with the order flow; each click builds a new Intent before starting
        // the bill screen.
        mBillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(PayMoneySelecyActivity.this,PayBillActivity.class);
                startActivity(mIntent);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 初始化界面数据
    @Override
    protected void initData() {
        super.initData();
        // The adapter reads mMoneyData directly, so it starts empty and only fills after
        // requestData's success callback.
        mAdapter = new MoneySelectAdapter();
        mListView.setAdapter(mAdapter);
        mLoadingPop = new CommonLoadingPop(this);
        requestData();
    }

    // 创建产品订单
    private void requestProductOrderData(String orderId) {
        String mUrl = "api/v1609/alipay/create_order";
        // Clearing drops the previous request's keys from the shared map before adding user_id and
        // product_ids.
        mParms.clear();
        mParms.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        mParms.put("product_ids", orderId);
        VolleyRequestUtils.mPostRequest(PayMoneySelecyActivity.this, mUrl, mParms, REQUEST_BUY_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        int code = result.getInt("code");
                        // Only a zero code with a data object opens the payment screen; code 20902
                        // with null data shows the server's message instead.
                        if (code == 0 && !result.isNull("data")) {
                            JSONObject data = result.getJSONObject("data");
                            String orderNumber = data.getString("order_no");
                            String payData = data.getString("alipay_request_params");
                            String price= data.getString("price");
                            mIntent = new Intent(PayMoneySelecyActivity.this, PayMethodSelectActivity.class);
                            mIntent.putExtra("orderNumber", orderNumber);
                            mIntent.putExtra("payData", payData);
                            mIntent.putExtra("price", price);
                            // The loading popup is dismissed before leaving, since the next screen
                            // covers this one.
                            mLoadingPop.onDismiss();
                            // Request code 0 is not checked; onActivityResult reloads the list for
                            // any result.
                            startActivityForResult(mIntent,0);
                        }else if(code == 20902 && result.isNull("data")){
                            ToastUtil.toast(PayMoneySelecyActivity.this,result.getString("message"));
                            mLoadingPop.onDismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // A network failure hides the spinner shown by the buy click and reports the
                // error.
                mLoadingPop.onDismiss();
                ToastUtil.toast(getApplicationContext(), "获取数据失败，请检查网络连接状态");
            }
        });
    }

    // 获得套餐列表
    private void requestData() {
        String mURL = "api/v1609/products";
        mParms.clear();
        mParms.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        // Replies are parsed as a code plus data, and nothing on screen updates unless code is 0
        // and data is present.
        VolleyRequestUtils.mGetRequest(this, mURL, mParms, INIT_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        int code = result.getInt("code");
                        if (code == 0 && !result.isNull("data")) {
                            JSONObject data = result.getJSONObject("data");
                            mFravableData = data.getString("activity_description");  // 优惠活动介绍
                            mExpireTimeData = data.getString("user_valid_time");
                            mResiduceTimeData = data.getInt("user_left_time");  // 剩余多少天
                            // An empty description hides the promotion line instead of showing the
                            // bare prefix.
                            if (!TextUtils.isEmpty(mFravableData)) {
                                mFravableContent.setText("特惠活动：" + mFravableData);
                            } else {
                                mFravableContent.setVisibility(View.GONE);
                            }

                            // Example: user_left_time 15 shows the expiry date and "15天" with both
                            // time layouts visible; 0 hides them and shows mNoTimeView.
                            if (mResiduceTimeData > 0) {
                                mExpireTime.setText(mExpireTimeData);
                                mResiduceTime.setText(mResiduceTimeData + "天");
                                mTimeLayout.setVisibility(View.VISIBLE);
                                mDetailTimeLayout.setVisibility(View.VISIBLE);
                                mNoTimeView.setVisibility(View.GONE);
                            } else {
                                mTimeLayout.setVisibility(View.GONE);
                                mDetailTimeLayout.setVisibility(View.GONE);
                                mNoTimeView.setVisibility(View.VISIBLE);
                            }

                            JSONArray products = data.getJSONArray("products");
                            mMoneyData.clear();
                            // The list is cleared and refilled, not appended, so a reload after
                            // payment replaces the old products; notifyDataSetChanged then redraws
                            // the rows.
                            mMoneyData.addAll((Collection) GsonUtils.jsonToBeanList(products, PayMoneyEntity.class));
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // 获取数据失败
                ToastUtil.toast(getApplicationContext(), "获取数据失败，请检查网络连接状态");
            }
        });
    }

    class MoneySelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMoneyData.size();
        }

        @Override
        public Object getItem(int i) {
            return mMoneyData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the row id, so ids shift whenever the list is refilled.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final PayMoneyEntity mItem = mMoneyData.get(i);
            MoneySelectViewHolder mHolder;
            // Rows are recycled through a holder stored as the view's tag; only a fresh inflation
            // looks up the child views.
            if (view == null) {
                mHolder = new MoneySelectViewHolder();
                view = LayoutInflater.from(PayMoneySelecyActivity.this).inflate(R.layout.pay_money_select_item_layout, viewGroup, false);
                mHolder.mOrderTime = (TextView) view.findViewById(R.id.id_money_time);
                mHolder.mOrderMoney = (TextView) view.findViewById(R.id.id_now_price);
                mHolder.mOrderOriginMoney = (TextView) view.findViewById(R.id.id_origin_price);
                mHolder.mBuyBtn = (TextView) view.findViewById(R.id.id_buy_btn);
                // Strike-through is set once at inflation and persists on recycled rows, because
                // the holder keeps the same TextView.
                mHolder.mOrderOriginMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                view.setTag(mHolder);
            } else {
                mHolder = (MoneySelectViewHolder) view.getTag();
            }
            mHolder.mOrderTime.setText(mItem.getTitle());
            // A non-empty activity id marks a discounted product: the discount price is shown with
            // the original price struck through beside it, for example 90 beside a crossed-out
            // 120. Both branches set visibility because a recycled row may carry the other state.
            if (!TextUtils.isEmpty(mItem.getProduct_activity_id())) {
                mHolder.mOrderMoney.setText("" + mItem.getDiscount_price());
                mHolder.mOrderOriginMoney.setVisibility(View.VISIBLE);
                mHolder.mOrderOriginMoney.setText("" + mItem.getPrice());
            } else {
                mHolder.mOrderMoney.setText("" + mItem.getPrice());
                mHolder.mOrderOriginMoney.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so a recycled button orders the item now
            // shown in this row.
            mHolder.mBuyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mId = mItem.getId();
                    // The threshold uses the days left from the last list fetch: 10 or more asks
                    // for confirmation, fewer orders immediately.
                    if (mResiduceTimeData >= 10) {
                        // The dialog and its listener are created on first use and reused
                        // afterwards.
                        if (commonSelectDialog == null) {
                            commonSelectDialog = new CommonSelectDialog(PayMoneySelecyActivity.this, getString(R.string.common_dialog_hint_content));
                            commonSelectDialog.setOnSureClickListener(new CommonSelectDialog.OnSureClickListener() {
                                @Override
                                public void sure() {
                                    mLoadingPop.show();
                                    requestProductOrderData(mId);
                                }
                            });

                        }
                        commonSelectDialog.show();
                    }else{
                        mLoadingPop.show();
                        requestProductOrderData(mId);
                    }
                }
            }
            );

            return view;
        }

    }

    class MoneySelectViewHolder {
        TextView mOrderTime;  // 几个月
        TextView mOrderMoney; // 现在价格
        TextView mOrderOriginMoney;  // 原价格
        TextView mBuyBtn;  // 直接购买
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetching after returning updates remaining days and prices whatever the result.
        requestData();
    }
}
