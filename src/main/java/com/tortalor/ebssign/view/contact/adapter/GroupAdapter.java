/*
 * Shows contact groups in a list, one row per GroupItem with only its name. The adapter keeps the
 * caller's list reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.tortalor.ebssign.view.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.contact.model.GroupItem;

import java.util.List;

/**
 * 分组列表。持有调用方的 list 本身，调用方清空、填充后 notifyDataSetChanged 即可。
 */
public class GroupAdapter extends BaseAdapter {

    private List<GroupItem> groupList;
    private LayoutInflater mInflater;

    public GroupAdapter(Context context, List<GroupItem> list) {
        mInflater = LayoutInflater.from(context);
        groupList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the row gets the parent's layout
            // params but the list view adds it itself.
            convertView = mInflater.inflate(R.layout.adapter_group, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.groupItemNameText);
        nameText.setText(groupList.get(position).getGroupName());
        return convertView;
    }
}
