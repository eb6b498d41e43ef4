/*
 * A horizontal LinearLayout that inflates a confirm and a cancel SealButtonView into itself and
 * forwards click listeners and the top state to both of them.
 */
package com.tortalor.ebssign.view.pdf.sealviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalor.ebssign.R;

/*
    这个控件是横排的两个按钮，分别为确定和取消
 */
public class SealButtons extends LinearLayout {
    private SealButtonView confirmView;
    private SealButtonView cancelView;

    public SealButtons(Context context) {
        this(context, null);
    }

    public SealButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SealButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so the child buttons exist before any setter can be called.
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true makes the inflated views children of this layout, so findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.seal_confirm_cancel, this, true);

        setOrientation(HORIZONTAL);

        // The casts need the layout's seal_confirm and seal_cancel views to be SealButtonView,
        // otherwise a ClassCastException is thrown during construction.
        confirmView = (SealButtonView) findViewById(R.id.seal_confirm);
        cancelView = (SealButtonView) findViewById(R.id.seal_cancel);
    }

    public void setOnConfirmClickListener(View.OnClickListener onClickListener) {
        confirmView.setOnClickListener(onClickListener);
    }

    public void setOnCancelClickListener(View.OnClickListener onClickListener) {
        cancelView.setOnClickListener(onClickListener);
    }

    public void setStateTop(boolean state){
        confirmView.setStateTop(state);
        cancelView.setStateTop(state);
    }
}
