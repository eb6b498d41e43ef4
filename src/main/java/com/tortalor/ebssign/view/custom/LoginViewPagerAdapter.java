/*
 * Feeds a ViewPager from a list of PhotoItem entries. Each page is a new full-size ImageView
 * showing the item's drawable resource, added to the container when the pager asks for it and
 * removed when the pager drops it. The ImageView itself is the page key, which isViewFromObject
 * compares by identity.
 */
package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.model.PhotoItem;

import java.util.List;

/**
 * 欢迎页图片轮播适配器：每个 PhotoItem 一页，一页一个 ImageView
 */
public class LoginViewPagerAdapter extends PagerAdapter {

    private List<BaseItem> list;
    private Context mContext;

    public LoginViewPagerAdapter(List<BaseItem> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every element must be a PhotoItem; any other BaseItem throws ClassCastException here.
        imageView.setImageResource(((PhotoItem) list.get(position)).getResPhotoId());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
