/*
 * Renders each contact in the inherited list as a row with name, email, mobile and a real-name
 * badge, using the same holder-reuse pattern as ContactAdapter but with no letter header. Every
 * row's checkbox is shown and ticked whatever the item's own selection flag says, so the list
 * reads as a set already chosen.
 */
package com.tortalor.ebssign.view.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.adapter.BaseListAdapter;
import com.tortalor.ebssign.view.contact.model.ContactItem;

public class SelectPersonalAdapter extends BaseListAdapter {

    public SelectPersonalAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem friendItem = (ContactItem) list.get(position);
        ViewHolder holder = null;
        // A recycled view with no ViewHolder tag leaves holder null, which forces a fresh inflate
        // of adapter_select_personal.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null || holder == null) {
            convertView = mInflater.inflate(R.layout.adapter_select_personal, parent, false);
            holder = new ViewHolder();
            holder.verifiedImg = (ImageView) convertView.findViewById(R.id.verifiedImg);
            holder.noVerifiedText = (TextView) convertView.findViewById(R.id.noVerifiedText);
            holder.contactNameText = (TextView) convertView.findViewById(R.id.contactNameText);
            holder.contactEmailText = (TextView) convertView.findViewById(R.id.contactEmailText);
            holder.contactPhoneText = (TextView) convertView.findViewById(R.id.contactPhoneText);
            holder.contactSelectCkBox = (CheckBox) convertView.findViewById(R.id.contactSelectCkBox);
            convertView.setTag(holder);
        }
        // Taps on the checkbox are disabled so the row itself receives the clicks.
        holder.contactSelectCkBox.setClickable(false);

        holder.contactNameText.setText(friendItem.getUserName());
        holder.contactEmailText.setText(friendItem.getUserEmail());
        holder.contactPhoneText.setText(friendItem.getUserMobile());

        // Each branch sets both the badge image and the not_real text, so a recycled row never
        // shows both or neither.
        if (friendItem.isIdentify()) {
            //已实名处理
            holder.verifiedImg.setVisibility(View.VISIBLE);
            holder.noVerifiedText.setVisibility(View.GONE);
        } else {
            holder.verifiedImg.setVisibility(View.GONE);
            //未实名处理
            holder.noVerifiedText.setText(mContext.getString(R.string.not_real));
            holder.noVerifiedText.setVisibility(View.VISIBLE);
        }

        // Visibility and checked state are forced on each bind rather than read from ContactItem.
        holder.contactSelectCkBox.setVisibility(View.VISIBLE);
        holder.contactSelectCkBox.setChecked(true);

        return convertView;
    }

    public static class ViewHolder {
        private ImageView verifiedImg;
        private TextView noVerifiedText;
        private TextView contactNameText;
        private TextView contactEmailText;
        private TextView contactPhoneText;
        public CheckBox contactSelectCkBox;
    }
}
