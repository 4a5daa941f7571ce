/*
 * Fetches the current user's bills from the server and shows them in a vertical RecyclerView, or a
 * no-bill text when there is nothing to show. findViewById builds the list and adapter, and
 * onCreate then calls initData, which sends a tagged GET request with the user id. On code 0, the
 * success callback parses the data array into BillEntity objects, appends them to mData, switches
 * visibility and notifies the adapter. The adapter reads mData directly for its count and rows. A
 * failed request hides the list, shows the empty text and toasts an error.
 */
package com.syvitia.android.pay;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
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

public class PayBillActivity extends BaseActivity {

    private TextView mNoBillView;

    /**
     * The adapter's backing list, filled only by the request callback, so the adapter reports zero
     * rows until a response arrives.
     */
    private List<BillEntity> mData = new ArrayList<>();

    private ImageView mFinishBtn;

    private RecyclerView mRecycleView;

    private BillAdapter mAdapter;

    private LinearLayoutManager mManager;

    private static final String GET_BILL_REQUEST_TAG = "GET_BILL_REQUEST_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_bill;
    }

    /**
     * Holds the four text views of one bill row: onBindViewHolder puts the title in mPayTime, the
     * price in mPrice, the month-day in mDate and the week-day in mWeek.
     */
    class BillViewHolder extends RecyclerView.ViewHolder {

        TextView mDate;
        TextView mWeek;
        TextView mPrice;
        TextView mPayTime;

        public BillViewHolder(View itemView) {
            super(itemView);
            mPayTime = (TextView) itemView.findViewById(R.id.id_money_time);
            mPrice = (TextView) itemView.findViewById(R.id.id_origin_price);
            mDate = (TextView) itemView.findViewById(R.id.id_date);
            mWeek = (TextView) itemView.findViewById(R.id.id_week);
        }
    }

    @Override
    protected void findViewById() {
        mNoBillView = (TextView) findViewById(R.id.id_hava_no_bill);
        mRecycleView = (RecyclerView) findViewById(R.id.id_recycle_view);
        mFinishBtn = (ImageView) findViewById(R.id.id_finish_btn);
        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(mManager);
        mAdapter = new BillAdapter();
        mRecycleView.setAdapter(mAdapter);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        initBillData();
    }

    private void initBillData() {
        String url = "api/v1609/trades";
        // mParms is reused between requests, so it is cleared first to keep earlier entries out of
        // this query; concatenating "" turns the user id into a string.
        mParms.clear();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        VolleyRequestUtils.mGetRequest(this, url, mParms, GET_BILL_REQUEST_TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                try {
                    if (result != null) {
                        int code = result.getInt("code");
                        if(code == 0) {
                            // A code-0 response whose data is missing or null returns here,
                            // leaving mData, the visibility and the adapter untouched.
                            if (result.isNull("data")) {
                                return;
                            }
                            JSONArray data = result.getJSONArray("data");
                            // Rows are appended, not replaced. Three bills parsed onto an empty
                            // list give size 3, so the list becomes visible and three rows are
                            // bound; an empty array keeps size 0 and shows the no-bill text
                            // instead.
                            mData.addAll((Collection) GsonUtils.jsonToBeanList(data, BillEntity.class));
                            if(mData.size() > 0) {
                                mRecycleView.setVisibility(View.VISIBLE);
                                mNoBillView.setVisibility(View.GONE);
                            }else{
                                mRecycleView.setVisibility(View.GONE);
                                mNoBillView.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A missing or non-integer code field, or a data value that is not an array,
                    // ends here and is only logged, so the views keep their current visibility.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mRecycleView.setVisibility(View.GONE);
                mNoBillView.setVisibility(View.VISIBLE);
                ToastUtil.toast(getApplicationContext(), "获取数据失败");
            }
        });
        // This runs right after the request is queued, before any response, so it only redraws
        // what mData already holds; the success callback notifies again once data arrives.
        mAdapter.notifyDataSetChanged();
    }

    class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(PayBillActivity.this).inflate(R.layout.bill_list_item_layout, viewGroup, false);
            return new BillViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            BillViewHolder mHolder = (BillViewHolder) viewHolder;
            BillEntity mEntity = mData.get(i);
            mHolder.mPayTime.setText(mEntity.getTitle());
            // The text is the R.string.RMB resource followed directly by getPrice, with no
            // separator between them.
            mHolder.mPrice.setText(getResources().getString(R.string.RMB) + mEntity.getPrice());
            mHolder.mDate.setText(mEntity.getMonth_day());
            mHolder.mWeek.setText(mEntity.getWeek_day());
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the default view type, so onCreateViewHolder always builds a
            // BillViewHolder and the cast in onBindViewHolder holds.
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
