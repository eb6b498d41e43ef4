/*
 * Shows a waiting-for-review screen whose only job is to hand RESULT_OK back to its caller. The
 * title's left text, the next button and the system back key all do the same two steps, setting
 * RESULT_OK and then finishing. The caller therefore gets the same result whichever way the user
 * leaves.
 */
package com.tortalor.ebssign.view.authen.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

public class EnterpriseWaitCensorActivity extends BaseActivity{
    private ImageView faceImg;
    private TextView promptText;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_wait_censor);
        initView();
    }

    /**
     * The listener is attached after super.initTitle because titleLeftText is prepared by the base
     * call; initView reaches this override through its initTitle call.
     */
    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void initView() {
        initTitle(getString(R.string.wait_censor));
        faceImg= (ImageView) findViewById(R.id.faceImg);
        promptText = (TextView) findViewById(R.id.promptText);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
