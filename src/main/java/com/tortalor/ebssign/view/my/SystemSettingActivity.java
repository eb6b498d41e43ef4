/*
 * Shows the system settings screen: it inflates its layout and sets the title from the
 * system-setting string resource, and has no other behavior.
 */
package com.tortalor.ebssign.view.my;

import android.os.Bundle;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        initTitle(getString(R.string.system_setting));
    }
}
