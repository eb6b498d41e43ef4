/*
 * Lists people, showing each one's name, a contact line and a real-name status, with an icon that
 * asks the PersonCallbackListener to remove that person by position. Elements are stored as
 * BaseItem, but getView casts each one to ContactItem, so the list may hold only ContactItem
 * objects. Rows are reused through a ViewHolder kept in the view's tag. The adapter never edits
 * the list itself.
 */
package com.tortalor.ebssign.view.contractmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.contact.model.ContactItem;

import java.util.List;

public class PersonAdapter extends BaseAdapter {
    public Context mContext;
    public List<BaseItem> contactLists;
    public LayoutInflater mInflater;
    private PersonCallbackListener personCallbackListener;

    public PersonAdapter(Context context, List<BaseItem> contactList) {
        mContext = context;
        contactLists = contactList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any BaseItem that is not a ContactItem throws ClassCastException here.
        final ContactItem contactItem = (ContactItem) contactLists.get(position);
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null || viewHolder == null) {
            convertView = mInflater.inflate(R.layout.adapter_person_info, null);
            viewHolder = new ViewHolder();
            viewHolder.iconImg = (ImageView) convertView.findViewById(R.id.iconImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.photoText = (TextView) convertView.findViewById(R.id.photoText);
            viewHolder.approveImg = (ImageView) convertView.findViewById(R.id.approveImg);
            viewHolder.approveText = (TextView) convertView.findViewById(R.id.approveText);
            convertView.setTag(viewHolder);
        }
        viewHolder.nameText.setText(contactItem.getUserName());
        // The mobile number is preferred. The email is shown only when StringUtil reports the
        // mobile as empty.
        if (StringUtil.isEmpty(contactItem.getUserMobile())) {
            viewHolder.photoText.setText(contactItem.getUserEmail());
        } else {
            viewHolder.photoText.setText(contactItem.getUserMobile());
        }
        // Both views are set in each branch, so a recycled row never keeps the badge or the
        // not_real text of its previous contact. Identified contacts get the image and all others
        // get the text.
        if (contactItem.isIdentify()) {
            viewHolder.approveImg.setVisibility(View.VISIBLE);
            viewHolder.approveText.setVisibility(View.GONE);
        } else {
            viewHolder.approveImg.setVisibility(View.GONE);
            viewHolder.approveText.setText(mContext.getString(R.string.not_real));
            viewHolder.approveText.setVisibility(View.VISIBLE);
        }
        // Rebound on every call so the callback receives the current position. The callback alone
        // decides what removal means.
        viewHolder.iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personCallbackListener != null) {
                    personCallbackListener.onDel(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return contactLists.size();
    }

    @Override
    public Object getItem(int position) {
        return contactLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Public, unlike the holders in the other adapters, but only photoText can be reached from
     * outside PersonAdapter.
     */
    public static class ViewHolder {

        private ImageView iconImg;
        private TextView nameText;
        public TextView photoText;
        private ImageView approveImg;
        private TextView approveText;
    }

    public void setPersonCallbackListener(PersonCallbackListener personCallbackListener) {
        this.personCallbackListener = personCallbackListener;
    }

    public interface PersonCallbackListener {
        void onDel(int position);
    }

}
