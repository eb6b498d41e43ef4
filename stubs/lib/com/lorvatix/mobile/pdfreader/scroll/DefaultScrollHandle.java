// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 右侧的页码指示块，随阅读位置上下移动，由 CFCAPDFView 画出
 */
public class DefaultScrollHandle {
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultScrollHandle(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    /**
     * @param proportion 在整个文档中的位置（0..1）
     * @param page       当前页（从 0 开始）
     */
    public void draw(Canvas canvas, int viewWidth, int viewHeight, float proportion, int page) {
        float w = 40 * density, h = 28 * density;
        float top = proportion * (viewHeight - h);
        paint.setColor(0xCC555555);
        canvas.drawRect(viewWidth - w, top, viewWidth, top + h, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(String.valueOf(page + 1), viewWidth - w / 2, top + h / 2 + paint.getTextSize() / 3, paint);
    }
}
