// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可签章的 PDF 阅读控件：把覆盖在其上的印章位置换算成 PDF 页面坐标
 */
public class CFCAPDFViewWithSign extends CFCAPDFView {

    public CFCAPDFViewWithSign(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 控件像素 (x, y) 换算成页号（从 0 开始）和 PDF 点坐标（左上角为原点）
     */
    public DocumentPoint toRealDocumentPoint(int x, int y) {
        return pointAt(x, y);
    }
}
