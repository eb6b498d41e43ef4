/*
 * Renders contact rows for a list, grouping them under a letter header that appears only on the
 * first row of each letter. getView and getAlphaIndexer both compare each item's letter, taken
 * from BaseContactActivity.getAlpha on getFirstC, with the previous item's letter, so the
 * inherited list must already be sorted by that letter for each letter to form one block. The
 * isSelect flag turns the checkbox column on or off for all rows, while each checkbox's ticked
 * state comes from its own item.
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
import com.tortalor.ebssign.view.BaseContactActivity;
import com.tortalor.ebssign.view.contact.model.ContactItem;
import com.tortalor.ebssign.view.impl.LetterRetrievalCallBackListener;

import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseListAdapter {

    /**
     * When true every row shows its checkbox; getView reads it on each bind, so a change shows
     * only on rows bound after it.
     */
    private boolean isSelect;

    private HashMap<String, Integer> alphaIndexer;     // 存放存在的汉语拼音首字母和与之对应的列表位置

    public ContactAdapter(Context context) {
        super(context);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Rebuilds the map from the current list on every call, mapping each letter to the position of
     * its first item, using the same previous-item test as the header in getView. For letters A,
     * A, B, B, C the result is {A=0, B=2, C=4}; a letter split into two blocks keeps only the
     * later block's start, because put overwrites.
     */
    public HashMap<String, Integer> getAlphaIndexer() {
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = BaseContactActivity.getAlpha(((ContactItem) list.get(i)).getFirstC());
            // 上一个汉语拼音首字母，如果不存在为“ ”
            String previewStr = (i - 1) >= 0 ? BaseContactActivity.getAlpha(((ContactItem) list.get(i - 1)).getFirstC()) : " ";
            // Position 0 is compared with a single space, so the first item opens a section unless
            // its letter is itself a space.
            if (!previewStr.equals(currentStr)) {
                String name = BaseContactActivity.getAlpha(((ContactItem) list.get(i)).getFirstC());
                alphaIndexer.put(name, i);
            }
        }
        return alphaIndexer;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem friendItem = (ContactItem) list.get(position);
        ViewHolder holder = null;
        // A recycled view whose tag is null is re-inflated just like a missing view, so the holder
        // is never used while null.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null || holder == null) {
            convertView = mInflater.inflate(R.layout.adapter_contact, parent, false);
            holder = new ViewHolder();
            holder.alphaText = (TextView) convertView.findViewById(R.id.alphaText);
            holder.verifiedImg = (ImageView) convertView.findViewById(R.id.verifiedImg);
            holder.noVerifiedText = (TextView) convertView.findViewById(R.id.noVerifiedText);
            holder.contactNameText = (TextView) convertView.findViewById(R.id.contactNameText);
            holder.contactEmailText = (TextView) convertView.findViewById(R.id.contactEmailText);
            holder.contactPhoneText = (TextView) convertView.findViewById(R.id.contactPhoneText);
            holder.contactSelectCkBox = (CheckBox) convertView.findViewById(R.id.contactSelectCkBox);
            convertView.setTag(holder);
        }
        // The checkbox ignores taps, so clicks reach the row and the ticked state changes only
        // through the item.
        holder.contactSelectCkBox.setClickable(false);

        holder.contactNameText.setText(friendItem.getUserName());
        holder.contactEmailText.setText(friendItem.getUserEmail());
        holder.contactPhoneText.setText(friendItem.getUserMobile());

        // 当前汉语拼音首字母
        String currentStr = BaseContactActivity.getAlpha(friendItem.getFirstC());
        // 上一个汉语拼音首字母，如果不存在为“ ”
        String previewStr = (position - 1) >= 0 ? BaseContactActivity.getAlpha(((ContactItem) list.get(position - 1)).getFirstC()) : " ";
        // This is the same test as in getAlphaIndexer: the header shows only when this row's
        // letter differs from the row above, and GONE is set otherwise because a recycled view may
        // still show an old header.
        if (!previewStr.equals(currentStr)) {
            holder.alphaText.setVisibility(View.VISIBLE);
            holder.alphaText.setText(currentStr);
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }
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

        if (isSelect) {
            holder.contactSelectCkBox.setVisibility(View.VISIBLE);
        } else {
            holder.contactSelectCkBox.setVisibility(View.GONE);
        }

        // The checked state is written on every bind, even while the box is hidden, so a recycled
        // row never keeps another item's tick.
        if (friendItem.isSelected()) {
            holder.contactSelectCkBox.setChecked(true);
        } else {
            holder.contactSelectCkBox.setChecked(false);
        }

        return convertView;
    }

    public LetterRetrievalCallBackListener getColleagueOnCallBackListener() {
        return colleagueOnCallBackListener;
    }

    public LetterRetrievalCallBackListener colleagueOnCallBackListener; // 字母索引查询回调接口

    public void setColleagueOnCallBackListener(LetterRetrievalCallBackListener colleagueOnCallBackListener) {
        this.colleagueOnCallBackListener = colleagueOnCallBackListener;
    }

    private void colleagueAlpha(HashMap<String, Integer> alphaIndexer, List<String> sections) {
        colleagueOnCallBackListener.colleagueAlpha(alphaIndexer, sections);
    }

    public static class ViewHolder {
        private TextView alphaText;
        private ImageView verifiedImg;
        private TextView noVerifiedText;
        private TextView contactNameText;
        private TextView contactEmailText;
        private TextView contactPhoneText;
        public CheckBox contactSelectCkBox;
    }
}
