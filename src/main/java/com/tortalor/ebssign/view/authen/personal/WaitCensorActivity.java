/*
 * Shows a waiting-for-review screen on the face recognition layout. Both the title's left text and
 * the back key finish it with RESULT_OK, so the caller treats either exit as success.
 */
package com.tortalor.ebssign.view.authen.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

public class WaitCensorActivity extends BaseActivity {

    private ImageView faceImg;
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition);
        initView();
    }

    /**
     * The listener is set after the base title setup, so it replaces any click listener the base
     * put on the left title text.
     */
    @Override
    protected void initTitle(String content) {
        super.initTitle(content);
        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initView() {
        initTitle(getString(R.string.wait_censor));
        faceImg = (ImageView) findViewById(R.id.faceImg);
        promptText = (TextView) findViewById(R.id.promptText);
    }

    /**
     * Back reports RESULT_OK instead of the default cancel, matching the title's left text.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
