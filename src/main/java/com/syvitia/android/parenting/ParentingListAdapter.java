/*
 * RecyclerView adapter with a single view type over the list passed in, which it keeps by
 * reference, not as a copy. Each row shows an issue's publish time and lays out the issue's data
 * in a CustomAutoLinearLayout, or hides that layout when there is no data.
 */
package com.syvitia.android.parenting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.home.R;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.ui.widget.CustomAutoLinearLayout;
import com.syvitia.android.utils.ImageLoader;

import java.util.List;

public class ParentingListAdapter extends RefreshRecyclerView.RefreshRecyclerViewAdapter {

    private List<Issue> mDatas;

    private LayoutInflater inflater;

    private Context context;

    private ImageLoader imageLoader;

    public ParentingListAdapter(List<Issue> mDatas, Context context, ImageLoader imageLoader) {
        this.mDatas = mDatas;
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getItemCounts() {
        return mDatas.size();
    }

    @Override
    protected void onBindViewHolders(RecyclerView.ViewHolder holder, int position) {
        Issue issue = mDatas.get(position);
        ParentingViewHolder mHolder = (ParentingViewHolder) holder;

        // updated_at is taken as seconds and turned into milliseconds; 1000l is a long literal, so
        // 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
        long time = issue.updated_at * 1000l;
        mHolder.mIssueTime.setText(DateFormat.format(context.getString(R.string.jz_issue_publish_time), time));
        if(issue.data!=null) {
            mHolder.mInformationContents.setVisibility(View.VISIBLE);
            // Holders are recycled, so the children from the previous issue are removed before the
            // new data is laid out.
            mHolder.mInformationContents.removeAllViews();
            mHolder.mInformationContents.setImageLoader(imageLoader);
            mHolder.mInformationContents.setDatas(issue.data);
            mHolder.mInformationContents.autoLayoutChild();
        }else {
            // With no data, the content area is hidden, so a recycled row does not keep showing
            // the earlier issue's content.
            mHolder.mInformationContents.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        // With a null parent, the layout's root is inflated without layout params from the
        // RecyclerView.
        return new ParentingViewHolder(inflater.inflate(R.layout.jz_listitem_information,null));
    }

    @Override
    protected int getItemViewTypes(int position) {
        return 0;
    }

    private static class ParentingViewHolder extends RecyclerView.ViewHolder {
        public TextView mIssueTime;
        public CustomAutoLinearLayout mInformationContents;
        public View marginBottomView;

        public ParentingViewHolder(View itemView) {
            super(itemView);
            mIssueTime = (TextView) itemView.findViewById(R.id.jz_tv_issue_data);
            mInformationContents = (CustomAutoLinearLayout) itemView.findViewById(R.id.jz_information_content);
            marginBottomView = itemView.findViewById(R.id.jz_margin_bottom);
        }

    }
}
