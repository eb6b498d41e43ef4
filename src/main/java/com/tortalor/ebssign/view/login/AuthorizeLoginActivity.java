/*
 * Shows the authorize-login screen: it sets the title, clears the left title text and attaches one
 * shared click listener to the authorize and cancel buttons.
 */
package com.tortalor.ebssign.view.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

public class AuthorizeLoginActivity extends BaseActivity {

    private Button authorizeLoginBtn, cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_login);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.authorize_login));
        // Blanks the text initTitle may have put on the left title view, so that only its other
        // content remains.
        titleLeftText.setText("");
        authorizeLoginBtn = (Button) findViewById(R.id.authorizeLoginBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        authorizeLoginBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClickListener);
    }

    /**
     * Both buttons route here and are told apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    };
}
