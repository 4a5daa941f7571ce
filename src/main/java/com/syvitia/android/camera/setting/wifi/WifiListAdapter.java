/*
 * Shows Wi-Fi scan results in a list, one row per result with its SSID and a lock icon for secured
 * networks. The adapter keeps the caller's list by reference. updateList swaps that reference, and
 * the caller must then call notifyDataSetChanged. A null list becomes an empty one, so getCount
 * never meets null. Rows reuse inflated views through a ViewHolder kept in the view tag.
 */
package com.syvitia.android.camera.setting.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi扫描结果列表：名称，加密的网络显示锁
 */
public class WifiListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ScanResult> mList;

    public WifiListAdapter(Context context, List<ScanResult> list) {
        mInflater = LayoutInflater.from(context);
        mList = list != null ? list : new ArrayList<ScanResult>();
    }

    /**
     * 换成新的扫描结果，调用者再notifyDataSetChanged
     */
    public void updateList(List<ScanResult> list) {
        mList = list != null ? list : new ArrayList<ScanResult>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ScanResult itself, and callers cast it back.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the row's layout parameters without
            // adding the row to the list.
            convertView = mInflater.inflate(R.layout.item_wifi_list, parent, false);
            holder = new ViewHolder();
            holder.tv_ssid = (TextView) convertView.findViewById(R.id.tv_wifi_ssid);
            holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_wifi_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScanResult result = mList.get(position);
        holder.tv_ssid.setText(result.SSID);
        // A null capabilities string counts as an open network.
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // For example "[WPA2-PSK-CCMP][ESS]" contains PSK and shows the lock, while "[ESS]" does
        // not. INVISIBLE keeps the icon's space so the names stay aligned.
        boolean locked = capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP");
        holder.iv_lock.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_ssid;
        ImageView iv_lock;
    }
}
