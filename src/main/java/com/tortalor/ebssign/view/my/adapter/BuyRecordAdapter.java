/*
 * Renders each purchase record as a list row showing its content, its price with a currency sign
 * and its formatted creation time. Row views are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.tortalor.ebssign.view.my.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.adapter.BaseListAdapter;
import com.tortalor.ebssign.util.DateTimeUtil;
import com.tortalor.ebssign.view.my.model.BuyRecordItem;

/**
 * 购买记录列表：套餐内容、金额、购买时间
 */
public class BuyRecordAdapter extends BaseListAdapter {

	public BuyRecordAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inherited list holds untyped items. Each one is cast to BuyRecordItem, so an item of
		// any other type fails here with a ClassCastException.
		BuyRecordItem item = (BuyRecordItem) list.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view without a ViewHolder tag is replaced by a freshly inflated one. Every
		// row that is returned therefore has its three TextViews cached in a holder.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.adapter_buy_record, null);
			holder = new ViewHolder();
			holder.billContentText = (TextView) convertView.findViewById(R.id.billContentText);
			holder.billPriceText = (TextView) convertView.findViewById(R.id.billPriceText);
			holder.createTimeText = (TextView) convertView.findViewById(R.id.createTimeText);
			convertView.setTag(holder);
		}
		holder.billContentText.setText(item.getBillContent());
		// 金额前加全角人民币符号
		holder.billPriceText.setText("\uffe5" + item.getBillPrice());
		// The raw creation time is turned into display text by DateTimeUtil.greenTimeToStr, not
		// shown as it arrives.
		holder.createTimeText.setText(DateTimeUtil.greenTimeToStr(item.getCreateTime()));
		return convertView;
	}

	public static class ViewHolder {
		public TextView billContentText;
		public TextView billPriceText;
		public TextView createTimeText;
	}
}
