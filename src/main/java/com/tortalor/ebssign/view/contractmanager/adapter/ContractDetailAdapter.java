/*
 * Binds a list of ContractDetailItem entries to rows that show a state label, a user name and a
 * creation time. getView reuses a recycled row through the ViewHolder stored in its tag, and
 * otherwise inflates adapter_contract_detail. The state label comes from the item's state type
 * together with its ok flag, and the ok flag alone picks the text color. The list is kept as the
 * same object the caller passed in, so the caller's later edits to it show up once the adapter is
 * refreshed.
 */
package com.tortalor.ebssign.view.contractmanager.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.contractmanager.model.ContractDetailItem;

import java.util.List;

public class ContractDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept as given and read directly by getCount, getItem and getView, so it must not be null
     * once the adapter is attached.
     */
    private List<ContractDetailItem> detailList = null;
    private LayoutInflater mInflater;

    public ContractDetailAdapter(Context context, List<ContractDetailItem> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        detailList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContractDetailItem detailItem = detailList.get(position);
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view whose tag holds no ViewHolder is handled like no view at all and
        // replaced by a fresh inflation.
        if (convertView == null || viewHolder == null) {
            convertView = mInflater.inflate(R.layout.adapter_contract_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.stateText);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            convertView.setTag(viewHolder);
        }
        // Stays empty for any state type other than 0 or 1, so such rows show a blank state label.
        // Type 0 maps to the confirm pair of strings and type 1 to the sign pair, so type 1 with
        // isOk false gives detail_not_sign.
        String stateStr = "";
        if (detailItem.getStateType() == 0) {
            if (detailItem.isOk()) {
                stateStr = mContext.getString(R.string.detail_confirm);
            } else {
                stateStr = mContext.getString(R.string.detail_not_confirm);
            }
        } else if (detailItem.getStateType() == 1) {
            if (detailItem.isOk()) {
                stateStr = mContext.getString(R.string.detail_sign);
            } else {
                stateStr = mContext.getString(R.string.detail_not_sign);
            }
        }
        // Colors are set on every bind, in both branches, because a recycled row may still carry
        // the color of the item it showed before.
        if (detailItem.isOk()) {
            viewHolder.stateText.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            viewHolder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
            viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
        } else {
            viewHolder.stateText.setTextColor(ContextCompat.getColor(mContext, R.color.bg_font_gray));
            viewHolder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.bg_font_gray));
            viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.bg_font_gray));
        }
        viewHolder.stateText.setText(stateStr);
        viewHolder.nameText.setText(detailItem.getUserName());
        viewHolder.dateText.setText(detailItem.getCreateTime());

        return convertView;
    }

    @Override
    public int getCount() {
        return detailList.size();
    }

    @Override
    public Object getItem(int position) {
        return detailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    private static class ViewHolder {

        private TextView stateText;
        private TextView nameText;
        private TextView dateText;

    }

}
