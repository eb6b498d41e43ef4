/*
 * Welcome screen with login and register buttons over a pager of three built-in launch images that
 * advances by itself. initPhoto builds the image items and the row of dot indicators, and the page
 * listener keeps the filled dot on the current page. While the screen is resumed, a Timer fires
 * every three seconds and each tick posts CUTOVER to mHandler, which moves the pager to the next
 * page and wraps from the last back to the first. Pressing back also asks the application object
 * to quit.
 */
package com.tortalor.ebssign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.model.PhotoItem;
import com.tortalor.ebssign.system.MyApplication;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.LoginViewPagerAdapter;
import com.tortalor.ebssign.view.login.LoginAccountActivity;
import com.tortalor.ebssign.view.login.RegisterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    /**
     * Created in onResume and cancelled and cleared in onPause, so only one auto-advance timer
     * runs while the screen is in the foreground.
     */
    private Timer timer = null;

    private Button loginBtn,registerBtn;
    private ViewPager img_vpager;// 广告图片轮播控件
    private LinearLayout ll_cursor_group;

    private ImageView imageView;
    /**
     * Dot indicators, one per pager item; onPageSelected indexes into this array by page position.
     */
    private ImageView[] imageViews;

    private LoginViewPagerAdapter adAdapter;// 广告图片适配器
    private List<BaseItem> adList;

    private static final int GO_MAIN = 1;
    private static final int CUTOVER = 2;

    /**
     * CUTOVER wraps around using this length, so it must match the number of items initPhoto adds.
     */
    private int[] splash_images = {R.drawable.bg_launch_1, R.drawable.bg_launch_2, R.drawable.bg_launch_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对于打开程序状态
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity closes without building any views.
            finish();
        } else {
            hideStatusBan();
            setContentView(R.layout.activity_welcome);

            initView();
        }
    }

    private void initView(){
        img_vpager = (ViewPager) findViewById(R.id.img_vpager);
        ll_cursor_group = (LinearLayout) findViewById(R.id.ll_cursor_group);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        loginBtn.setOnClickListener(onClickListener);
        registerBtn.setOnClickListener(onClickListener);

        initPhoto();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loginBtn:
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(mContext, LoginAccountActivity.class);
                    startActivity(loginIntent);
                    break;
                case R.id.registerBtn:
                    Intent registerIntent = new Intent();
                    registerIntent.setClass(mContext, RegisterActivity.class);
                    startActivity(registerIntent);

                    break;
            }
        }
    };

    private void showLogin() {
        Message message = new Message();
        message.what = GO_MAIN;
        mHandler.sendMessageDelayed(message,2000);
    }

    /**
     * Created on the main thread, so CUTOVER messages posted from the Timer's own thread move the
     * pager on the main thread, where view changes are allowed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case GO_MAIN:
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case CUTOVER:
                    // Example with three images: current item 2 gives nextPos 0, and current item
                    // 0 gives 1.
                    int totalcount = splash_images.length;
                    int currentItem = img_vpager.getCurrentItem();
                    int nextPos = ((currentItem + 1) == totalcount ? 0
                            : currentItem + 1);
                    img_vpager.setCurrentItem(nextPos, true);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面显示时每 3 秒切换一张广告图，onPause 时取消
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread, so it only posts a message and leaves
                // the pager change to mHandler.
                mHandler.sendEmptyMessage(CUTOVER);
            }
        }, 3000, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initPhoto() {

        if (adList == null) {
            adList = new ArrayList<BaseItem>();
        }

        // Clearing first stops a repeated call from appending a second set of items.
        if (adList.size() > 0) {
            adList.clear();
        }

        // One PhotoItem per launch image, holding that image's drawable resource id.
        for (int i = 0; i < 3; i++) {
            PhotoItem pi = new PhotoItem();
            pi.setResPhotoId(splash_images[i]);
            adList.add(pi);
        }

        // One dot per item, built before the adapter and listener are attached.
        setTemp(adList.size());

        // 设置广告图片
        adAdapter = new LoginViewPagerAdapter(adList, this);
        img_vpager.setAdapter(adAdapter);

        img_vpager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Rebuilds the indicator row: removes old dots, then adds size dots of 25 by 25 pixels with a
     * 15 pixel left margin, only the first filled since the pager starts at page 0.
     */
    private void setTemp(int size) {

        ll_cursor_group.removeAllViews();
        imageViews = new ImageView[size];

        for (int i = 0; i < size; i++) {

            imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
            lp.leftMargin = 15;
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;

            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.bg_gray_round);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.bg_gray_white_hollow_round);
            }

            ll_cursor_group.addView(imageViews[i]);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // position is the newly selected page. Only that dot is filled and every other dot is
            // reset to hollow.
            for (int i = 0; i < imageViews.length; i++) {
                if (i == position) {
                    imageViews[i].setBackgroundResource(R.drawable.bg_gray_round);

                } else {
                    imageViews[i].setBackgroundResource(R.drawable.bg_gray_white_hollow_round);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes this activity, the application object is also asked
        // to quit.
        MyApplication.getInstance().quitApp();

    }

}
