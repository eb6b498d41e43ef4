package com.tortalor.ebssign.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 用于截取整页生成 PDF 的 WebView：提供整个页面内容的宽高（px）
 */
public class PdfWebView extends WebView {

	public PdfWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPageWidth() {
		return computeHorizontalScrollRange();
	}

	public int getPageHeight() {
		return computeVerticalScrollRange();
	}
}
