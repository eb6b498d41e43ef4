// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.listener;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * 点击表单域的回调。pageNo 从 0 开始；rectInPDF 为 PDF 点坐标（左上角为原点）
 */
public interface OnWidgetClickedListener {
    void onNormalWidgetClicked(MotionEvent event, int pageNo);

    void onUnsignedWidgetClicked(MotionEvent event, int pageNo, RectF rectInPDF);

    void onSignedWidgetClicked(MotionEvent event, int pageNo);

    void onNotSupportedWidgetClicked(MotionEvent event, int pageNo);
}
