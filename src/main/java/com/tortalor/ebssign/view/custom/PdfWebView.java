/*
 * WebView that reports its full content size in pixels and whose capturePicture always returns a
 * Picture, recording its own draw when the engine gives none.
 */
package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 用于截取整页生成 PDF 的 WebView：提供整个页面内容的宽高（px）
 */
public class PdfWebView extends WebView {

    public PdfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 引擎给不出内容宽度时，取视图自身测得的宽度 */
    public int getPageWidth() {
        int width = computeHorizontalScrollRange();
        // Example: a scroll range of 0 falls back to the measured width.
        return width > 0 ? width : getMeasuredWidth();
    }

    public int getPageHeight() {
        int height = computeVerticalScrollRange();
        return height > 0 ? height : getMeasuredHeight();
    }

    /** 引擎给不出整页画面时，录下视图自身的绘制 */
    @Override
    public Picture capturePicture() {
        Picture picture = super.capturePicture();
        if (picture == null) {
            picture = new Picture();
            // Records at page size, so both sizes come from the getters above.
            draw(picture.beginRecording(getPageWidth(), getPageHeight()));
            picture.endRecording();
        }
        return picture;
    }
}
