/*
 * Binds contract list rows that show a name and a creation time, in either a browse look or a
 * search look. setSearch sets a flag that getView reads for each row it binds, so a change appears
 * only as rows are redrawn. The item list and the inflater are inherited from BaseListAdapter.
 */
package com.tortalor.ebssign.view.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.adapter.BaseListAdapter;
import com.tortalor.ebssign.util.DateTimeUtil;
import com.tortalor.ebssign.view.sign.model.SignItem;

public class SignAdapter extends BaseListAdapter {
	
	/**
	 * This is false by default, so rows show the arrow and hide the state text until
	 * setSearch(true) is called.
	 */
	private boolean isSearch = false;
	public SignAdapter(Context mContext) {
		super(mContext);
	}
	
	public void setSearch(boolean _isSearch) {
		isSearch = _isSearch;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element of the inherited list must be a SignItem for this cast to succeed.
		SignItem item = (SignItem) list.get(position);
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || viewHolder == null) {
			convertView = mInflater.inflate(R.layout.adapter_sign, null);
			viewHolder = new ViewHolder();
			viewHolder.signNameText = (TextView) convertView.findViewById(R.id.signNameText);
			viewHolder.signTimeText = (TextView) convertView.findViewById(R.id.signTimeText);
			viewHolder.otherLayout = (LinearLayout) convertView.findViewById(R.id.otherLayout);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.typeText);
			viewHolder.deadlineText = (TextView) convertView.findViewById(R.id.deadlineText);
			viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrowImage);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.stateText);
			convertView.setTag(viewHolder);
		}
		viewHolder.signNameText.setText(item.getContractName());
		// These visibility settings are reset on every bind because a recycled row may still carry
		// another row's state.
		viewHolder.otherLayout.setVisibility(View.GONE);
		viewHolder.signTimeText.setVisibility(View.VISIBLE);
		viewHolder.signTimeText.setText(DateTimeUtil.greenTimeToStr(item.getCreateTime()));
			
		// In search mode the state name takes the arrow's place. Otherwise the arrow shows and the
		// state text is hidden, so exactly one of the two is visible.
		if(isSearch) {
			viewHolder.arrowImage.setVisibility(View.GONE);
			viewHolder.stateText.setText(item.getContractStateName());
			viewHolder.stateText.setVisibility(View.VISIBLE);
		} 
		else {
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
			viewHolder.stateText.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		private TextView signNameText;
		public TextView signTimeText;
		public LinearLayout otherLayout;
		public TextView typeText;
		public TextView deadlineText;
		public ImageView arrowImage;
		public TextView stateText;
	}
}
