/*
 * Shows family members, one row per Parent with the role, name plus mobile number, and a review
 * status. The caller's list is held by reference, and addParent and setDatas change it. getView
 * recycles rows through a holder kept in the view tag. The background helper picks a
 * settings-style shape by position so the rows form one grouped block.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.account.Parent;
import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

public class ParentListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument, so a null argument leaves the
     * field null.
     */
    private List<Parent> parents = new ArrayList<Parent>();
    private LayoutInflater mLayoutInflater;
// 家庭成员
    public ParentListAdapter(List<Parent> parents, Context context) {
        super();
        this.mContext = context;

        this.parents = parents;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addParent(Parent mChildren) {
        parents.add(mChildren);
    }

    @Override
    public int getCount() {
        return parents.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check; positions are expected within the range reported by getCount.
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDatas(List<Parent> parents) {
        this.parents = parents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView != null) {

            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_parent_list, null); // 家庭成员

            holder = new ViewHolder();
            holder.mClassesContainer = convertView.findViewById(R.id.classes_container);
            holder.mRole = (TextView) convertView.findViewById(R.id.tv_role);             // 角色----爸爸
            holder.mRoleInfo = (TextView) convertView.findViewById(R.id.tv_role_info);   // 角色信息---姓名+手机号码
            holder.mRoleStatus = (TextView) convertView.findViewById(R.id.tv_role_status); // 审核中的状态
            convertView.setTag(holder);
        }

        setClassNameBackground(holder.mClassesContainer, position);

        Parent mParent = parents.get(position);
        holder.mRole.setText(mParent.getRole());
        // Name and mobile are concatenated with no separator, so the two values run together in
        // one string.
        holder.mRoleInfo.setText(mParent.getName() + mParent.getMobile());
        if (mParent.getUnconfirm()) { // 待审核
            // The else branch clears the status text because the view may be recycled from a
            // pending row.
            holder.mRoleStatus.setText("审核中");
        } else {
            holder.mRoleStatus.setText("");
        }

        return convertView;
    }

    private void setClassNameBackground(View mContainer, int position) {

        // One parent gets the single shape; otherwise position 0 is first, size - 1 is last, and
        // the rest use the plain shape. With 2 parents: first, then last.
        if (parents.size() == 1) {
            mContainer.setBackgroundResource(R.drawable.setting_single_normal);
        } else if (position == 0) {
            mContainer.setBackgroundResource(R.drawable.setting_first_normal);
        } else if (position == parents.size() - 1) {
            mContainer.setBackgroundResource(R.drawable.setting_last_normal);
        } else {
            mContainer.setBackgroundResource(R.drawable.setting_normal);
        }


    }

    private class ViewHolder {

        public View mClassesContainer;
        public TextView mRole;
        public TextView mRoleInfo;
        public TextView mRoleStatus;

    }
}
