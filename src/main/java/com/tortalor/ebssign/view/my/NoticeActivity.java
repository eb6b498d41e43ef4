/*
 * Shows the notice screen: it inflates its layout and sets the title from the notice string
 * resource, and does nothing else.
 */
package com.tortalor.ebssign.view.my;

import android.os.Bundle;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

/**
 * 消息通知
 */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initTitle(getString(R.string.notice));
    }
}
