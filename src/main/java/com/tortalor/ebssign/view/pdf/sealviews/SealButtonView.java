/*
 * A Button that can add the custom state_top attribute to its drawable state, so state lists can
 * give it a different look.
 */
package com.tortalor.ebssign.view.pdf.sealviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortalor.ebssign.R;

/*
    印章操作按钮，支持 state_top 状态
 */
public class SealButtonView extends Button {
    private static final int[] STATE_TOP = {R.attr.state_top};

    private boolean top = false;

    public SealButtonView(Context context) {
        super(context);
    }

    public SealButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SealButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the flag; the drawable state shows it the next time onCreateDrawableState runs.
     */
    public void setStateTop(boolean state){
        top = state;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that merging STATE_TOP has room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (top){
            mergeDrawableStates(drawableState, STATE_TOP);
        }

        return drawableState;
    }
}
