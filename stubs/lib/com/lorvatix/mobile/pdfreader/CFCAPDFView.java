// Stands in for the vendor PDF SDK (com.lorvatix.mobile.pdfreader), which no registry serves; own code written from its callers.
package com.lorvatix.mobile.pdfreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.lorvatix.mobile.pdfreader.listener.OnPageScrollListener;
import com.lorvatix.mobile.pdfreader.listener.OnWidgetClickedListener;
import com.lorvatix.mobile.pdfreader.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 阅读控件（替身，不渲染页面内容）：用 iText 读出页数和各页尺寸，每页画成白色占位页（边框、页码）。
 * 页宽适应控件宽度，各页竖向排列、之间留空；可拖动滚动、跳页，并把控件像素换算成页号和 PDF 点坐标。
 */
public class CFCAPDFView extends View {

    /**
     * PDF 页面上的一点：page 从 0 开始，x、y 为 PDF 点，左上角为原点。点不在任何页面上时 x、y 为负或页号不同。
     */
    public static class DocumentPoint {
        public int page;
        public float x;
        public float y;

        public DocumentPoint(int page, float x, float y) {
            this.page = page;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * 加载参数，load 时生效
     */
    public static class Configurator {
        private final File file;
        private String password;
        private float positionProportion;
        private OnPageScrollListener pageScrollListener;
        private OnWidgetClickedListener widgetClickedListener;
        private DefaultScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /**
         * 0 竖向，1 横向。替身只按竖向排列页面。
         */
        public Configurator setReadStyle(int readStyle) {
            return this;
        }

        public Configurator onSignatureWidgetClicked(OnWidgetClickedListener listener) {
            widgetClickedListener = listener;
            return this;
        }

        public Configurator defaultPositionProportion(float proportion) {
            positionProportion = proportion;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            pageScrollListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public void load(CFCAPDFView view) throws IOException {
            view.load(this);
        }
    }

    public static Configurator fromFile(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Configurator(file);
    }

    /**
     * 页面上的表单域，rect 为 PDF 点坐标（左上角为原点）
     */
    private static class Widget {
        final int page;
        final RectF rect;
        final int kind;//0 普通域，1 未签名的签名域，2 已签名的签名域

        Widget(int page, RectF rect, int kind) {
            this.page = page;
            this.rect = rect;
            this.kind = kind;
        }
    }

    private File file;
    private boolean passwordProtected;
    private float[] pageWidths = new float[0];//PDF 点
    private float[] pageHeights = new float[0];
    private float[] tops;//各页顶部在整个文档中的像素位置，未布局时为 null
    private float[] scales;//各页 PDF 点到像素的比例
    private float offsetY;
    private float maxOffset;
    private int currentPage;
    private float pendingProportion = -1;
    private final List<Widget> widgets = new ArrayList<>();

    private OnPageScrollListener pageScrollListener;
    private OnWidgetClickedListener widgetClickedListener;
    private DefaultScrollHandle scrollHandle;

    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public CFCAPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        gap = 8 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setOffset(offsetY + distanceY, -1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return true;
            }
        });
    }

    void load(Configurator c) throws IOException {
        byte[] password = c.password == null || c.password.isEmpty() ? null : c.password.getBytes();
        PdfReader reader = new PdfReader(c.file.getAbsolutePath(), password);
        try {
            int n = reader.getNumberOfPages();
            float[] w = new float[n];
            float[] h = new float[n];
            for (int i = 0; i < n; i++) {
                Rectangle size = reader.getPageSizeWithRotation(i + 1);
                w[i] = size.getWidth();
                h[i] = size.getHeight();
            }
            widgets.clear();
            AcroFields fields = reader.getAcroFields();
            List<String> signed = fields.getSignatureNames();
            List<String> blank = fields.getBlankSignatureNames();
            for (String name : fields.getFields().keySet()) {
                List<AcroFields.FieldPosition> positions = fields.getFieldPositions(name);
                if (positions == null) {
                    continue;
                }
                int kind = signed.contains(name) ? 2 : blank.contains(name) ? 1 : 0;
                for (AcroFields.FieldPosition p : positions) {
                    Rectangle box = reader.getPageSize(p.page);
                    Rectangle r = p.position;
                    widgets.add(new Widget(p.page - 1, new RectF(r.getLeft() - box.getLeft(), box.getTop() - r.getTop(),
                            r.getRight() - box.getLeft(), box.getTop() - r.getBottom()), kind));
                }
            }
            passwordProtected = reader.isEncrypted();
            pageWidths = w;
            pageHeights = h;
        } finally {
            reader.close();
        }
        file = c.file;
        pageScrollListener = c.pageScrollListener;
        widgetClickedListener = c.widgetClickedListener;
        scrollHandle = c.scrollHandle;
        currentPage = 0;
        pendingProportion = c.positionProportion;
        layoutPages();
    }

    /**
     * 页宽适应控件宽度，各页竖向排列
     */
    private void layoutPages() {
        int n = pageWidths.length;
        if (getWidth() == 0 || n == 0) {
            tops = null;
            invalidate();
            return;
        }
        tops = new float[n];
        scales = new float[n];
        float y = 0;
        for (int i = 0; i < n; i++) {
            scales[i] = getWidth() / pageWidths[i];
            tops[i] = y;
            y += pageHeights[i] * scales[i] + gap;
        }
        maxOffset = Math.max(0, y - gap - getHeight());
        if (pendingProportion >= 0) {
            setOffset(pendingProportion * maxOffset, -1);
            pendingProportion = -1;
        } else {
            setOffset(tops[currentPage], currentPage);
        }
    }

    /**
     * @param page 当前页；-1 表示取控件中线所在的页
     */
    private void setOffset(float y, int page) {
        if (tops == null) {
            return;
        }
        offsetY = Math.max(0, Math.min(y, maxOffset));
        currentPage = page >= 0 ? page : pageAt(offsetY + getHeight() / 2f);
        invalidate();
        if (pageScrollListener != null) {
            pageScrollListener.onPageScrolled(currentPage, getPositionOffsetProportion(), offsetY >= maxOffset);
        }
    }

    /**
     * 文档中像素位置 y 所在的页，页前的空隙算作该页
     */
    private int pageAt(float y) {
        int i = tops.length - 1;
        while (i > 0 && y < tops[i] - gap) {
            i--;
        }
        return i;
    }

    /**
     * 控件像素换算成页号和 PDF 点坐标（左上角为原点）
     */
    protected DocumentPoint pointAt(float x, float y) {
        if (tops == null) {
            return new DocumentPoint(-1, -1, -1);
        }
        float docY = offsetY + y;
        int page = pageAt(docY);
        float pageY = (docY - tops[page]) / scales[page];
        if (pageY > pageHeights[page]) {
            //最后一页之下
            return new DocumentPoint(tops.length, -1, -1);
        }
        return new DocumentPoint(page, x / scales[page], pageY);
    }

    private void onTap(MotionEvent e) {
        if (widgetClickedListener == null) {
            return;
        }
        DocumentPoint p = pointAt(e.getX(), e.getY());
        for (Widget w : widgets) {
            if (w.page == p.page && w.rect.contains(p.x, p.y)) {
                if (w.kind == 2) {
                    widgetClickedListener.onSignedWidgetClicked(e, w.page);
                } else if (w.kind == 1) {
                    widgetClickedListener.onUnsignedWidgetClicked(e, w.page, new RectF(w.rect));
                } else {
                    widgetClickedListener.onNormalWidgetClicked(e, w.page);
                }
                return;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPages();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE0E0E0);
        if (tops == null) {
            return;
        }
        int width = getWidth();
        for (int i = 0; i < tops.length; i++) {
            float top = tops[i] - offsetY;
            float bottom = top + pageHeights[i] * scales[i];
            if (bottom < 0 || top > getHeight()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(0, top, width, bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF9E9E9E);
            canvas.drawRect(0.5f, top + 0.5f, width - 0.5f, bottom - 0.5f, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(i + 1), width / 2f, (top + bottom) / 2f, paint);
        }
        if (scrollHandle != null) {
            scrollHandle.draw(canvas, width, getHeight(), getPositionOffsetProportion(), currentPage);
        }
    }

    /**
     * 已加载的文件，未加载时为 null
     */
    public File getFile() {
        return file;
    }

    public int getPageCount() {
        return pageWidths.length;
    }

    /**
     * 当前页，从 0 开始
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 跳到某页（从 0 开始，超出范围时取最近的页）
     */
    public void jumpTo(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (tops == null) {
            currentPage = page;
            pendingProportion = -1;
        } else {
            setOffset(tops[page], page);
        }
    }

    /**
     * 阅读位置在整个文档中的比例（0..1）
     */
    public float getPositionOffsetProportion() {
        return maxOffset > 0 ? offsetY / maxOffset : 0;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    /**
     * 页面始终按控件宽度显示，没有可复原的缩放
     */
    public void resetZoom() {
    }
}
