/*
 * Backs a list of school search results, with each row showing the name, town and street of a
 * School. The data can be replaced with setDatas, extended without duplicates by addDatas, or
 * emptied with clearDatas. Rows reuse a holder kept in the view tag.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

    private Context mContext;
    private List<School> schools;
    private LayoutInflater mLayoutInflater;

    public SchoolListAdapter(List<School> schools, Context context) {
        super();
        this.mContext = context;
        // The caller's list is stored by reference, so addSchool, addDatas and clearDatas also
        // change it.
        this.schools = schools;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addSchool(School mSchool) {
        this.schools.add(mSchool);
    }

    public void setDatas(List<School> datas) {
        this.schools = datas;
    }

    /**
     * Creates the list if it is null so appends can proceed, then returns early on null or empty
     * input. Entries equal to one already held are skipped, and that includes repeats within
     * datas, since earlier items are held by the time later ones are checked. Held [A] plus datas
     * [A, B, B] gives [A, B].
     */
    public void addDatas(List<School> datas) {
        if (schools == null) {
            schools = new ArrayList<School>();
        }
        if (datas == null || datas.size() <= 0) return;

        for (School school : datas) {
            if (!schools.contains(school)) {
                schools.add(school);
            }
        }
    }

    @Override
    public int getCount() {
        return this.schools.size();
    }

    @Override
    public Object getItem(int position) {
        return this.schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {

            holder = (ViewHolder) convertView.getTag();

        } else {
            convertView = mLayoutInflater.inflate(R.layout.listitem_searchschool_list, null);

            holder = new ViewHolder();
            // Despite the field name, this view shows the school name.
            holder.mClassName = (TextView) convertView.findViewById(R.id.tv_school_name);
            holder.mSchoolTown = (TextView) convertView.findViewById(R.id.tv_school_town);
            holder.mSchoolStreet = (TextView) convertView.findViewById(R.id.tv_school_street);
            convertView.setTag(holder);
        }

        holder.mClassName.setText(schools.get(position).getName());
        // Town and street are read straight from School fields rather than through getters.
        holder.mSchoolTown.setText(schools.get(position).town);
        holder.mSchoolStreet.setText(schools.get(position).street);

        return convertView;
    }

    private class ViewHolder {

        public TextView mClassName;
        public TextView mSchoolTown;
        public TextView mSchoolStreet;

    }

    /**
     * Empties the held list in place, which may be the caller's own list; a null list is left as
     * it is.
     */
    public void clearDatas() {
        if (schools != null) {
            schools.clear();
        }

    }
}
