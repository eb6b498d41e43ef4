// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.listener;

/**
 * 滚动监听：currentPage 从 0 开始，proportion 为在整个文档中的位置（0..1）
 */
public interface OnPageScrollListener {
    void onPageScrolled(int currentPage, float proportion, boolean documentEnd);
}
