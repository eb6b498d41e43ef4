/*
 * Base activity that adds an alphabet side bar to a list: touching a letter looks it up in
 * alphaIndexer, scrolls listView to that row and shows the letter in a floating overlay for 500
 * ms. init() must run after the content view is set, and subclasses must fill alphaIndexer, list
 * and adapter themselves. The overlay lives in its own window, so it is removed in finish() or,
 * when the activity is destroyed without finishing, in onDestroy(). getAlpha maps a string to the
 * index key it belongs under.
 */
package com.tortalor.ebssign.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.custom.SideBar;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BaseContactActivity extends BaseListActivity {

    protected WindowManager windowManager;
    protected TextView overlay;//所有条目界面的时候，中上部显示 对应的字母
    protected HashMap<String, Integer> alphaIndexer;//存放对应的 D  X 字母 及条目的对应 位置
    protected SideBar sideBar;
    /**
     * Created in init() on the calling thread; it only delays hiding the overlay.
     */
    protected Handler handler;
    protected OverlayThread overlayThread;

    /**
     * Looks up R.id.sideBar, so it must be called after setContentView; alphaIndexer is not
     * created here.
     */
    protected void init(){
        handler = new Handler();
        overlayThread = new OverlayThread();
        // 每个activity继承后，需要自行初始化，Adapter
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        initOverlay();

    }

    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because it is placed in a separate window rather than in the
        // activity's layout.
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE let key input and touches pass through to the activity
        // under the overlay.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Added straight to the window manager, outside the layout, so finish() (or onDestroy()
        // without finish) has to remove it.
        windowManager.addView(overlay, lp);
    }

    /**
     * Posted with a delay to hide the overlay again after a letter has been shown.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }


    private class LetterListViewListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            HhxhLog.i("TAG","onTouchingLetterChanged  s=="+s);
            // Letters with no entry in the index are ignored: the list does not move and no
            // overlay appears.
            if(alphaIndexer.get(s) != null){
                int position = alphaIndexer.get(s);
                // Index positions are adapter rows, while setSelection counts header views too;
                // with one header, index 3 becomes selection 4.
                listView.setSelection(position + listView.getHeaderViewsCount());
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide first means that, during quick swipes, the overlay
                // stays up until 500 ms after the last letter change.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 500);
            }
        }
    }

    /**
     * 正则处理筛选 字母 D  X 类 型的
     */
    public static String getAlpha(String str) {
        // Examples: " apple" returns "A", a name starting with a Chinese character or a digit
        // returns "#", and null or blank input returns "#".
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        // Only the first character after trimming is tested, so leading spaces do not change the
        // result.
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }

    }

    @Override
    public void finish() {
        // Drops the list data and the letter index before finishing; both fields are null
        // afterwards.
        list.clear();
        list = null;
        adapter.notifyDataSetChanged();
        alphaIndexer.clear();
        alphaIndexer = null;
        // Guarded so that removeView runs only when initOverlay has added the overlay.
        if(windowManager != null&& overlay != null) {
            windowManager.removeView(overlay);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish() (e.g. on rotation), the overlay is still attached.
        if (!isFinishing() && windowManager != null && overlay != null) {
            windowManager.removeView(overlay);
        }
        super.onDestroy();
    }
}
