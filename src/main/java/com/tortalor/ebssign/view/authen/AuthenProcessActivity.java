/*
 * Lets a user pick up identity verification after registering or from elsewhere, showing the
 * personal or enterprise steps based on the stored user type (1 means enterprise, anything else
 * personal). Creating the page reads the Intent flags and then builds the title. The title's skip
 * action either logs in again with the stored mobile and password or goes straight to
 * MainActivity. The next button runs the camera/storage permission check, and doCameraStorageThing
 * then opens the matching verification screen and closes this one.
 */
package com.tortalor.ebssign.view.authen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.MainActivity;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.User;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.MD5;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseAuthenActivity;
import com.tortalor.ebssign.view.authen.personal.PersonalInfoActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证类型页面
 */

public class AuthenProcessActivity extends BaseActivity {
    private TextView processNameText;//认证名称

    private LinearLayout personLayout;//个人认证布局
    private LinearLayout enterpriseLayout;//企业认证布局

    private Button nextBtn;//下一步按钮

    /**
     * Copied from UserPrefs in initView and read again in doCameraStorageThing, so both places
     * branch on the same value.
     */
    private int userType;
    /**
     * True when opened right after registration; then skipping must log in first, because there is
     * no session yet.
     */
    private boolean isRegister;//是否是第一次注册进来
    private boolean isJump;//是否显示跳过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_process);

        initView();
    }

    @Override
    protected void initTitle(String titleStr) {
        // The base title is set up first, and then the right-hand text is changed into the skip
        // action.
        super.initTitle(titleStr);

        titleRightText.setText(getString(R.string.jump_over));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(onClickListener);

        // 控制是否显示跳过按钮
        if (isJump) {
            titleRightText.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setVisibility(View.GONE);
        }
    }

    private void initView() {
        userType = UserPrefs.getUserType();
        // Both flags default to false, so a caller that passes no extras gets no skip button and,
        // on skip, the non-registration path.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        isJump = getIntent().getBooleanExtra("isJump", false);
        initTitle(getString(R.string.certification));

        processNameText = (TextView) findViewById(R.id.processNameText);
        personLayout = (LinearLayout) findViewById(R.id.personLayout);
        enterpriseLayout = (LinearLayout) findViewById(R.id.enterpriseLayout);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(onClickListener);

        // 0 个人   1 企业
        if (userType == 1) {
            processNameText.setText(getString(R.string.enterprise_certification));
            personLayout.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.VISIBLE);
        } else {
            processNameText.setText(getString(R.string.personal_certification));
            personLayout.setVisibility(View.VISIBLE);
            enterpriseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by the title's skip text and the next button and is told apart by
     * view id; an id that matches neither case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleRightText://右上角"跳过"
                    // 第一次注册进来 跳过进登陆的东西
                    if (isRegister) {
                        // After registration the stored mobile and password are sent to the login
                        // endpoint, and MainActivity opens only when that succeeds; otherwise this
                        // page stays with a toast.
                        loginRequest();
                    } else {
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(mContext, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                    break;
                case R.id.nextBtn:
                    //检测是否有权限
                    checkCameraStoragePermission();
                    break;
            }
        }
    };

    @Override
    protected void doCameraStorageThing() {
        // Uses the same userType rule as initView, so the screen opened matches the layout the
        // user saw: 1 goes to EnterpriseAuthenActivity and any other value goes to
        // PersonalInfoActivity.
        super.doCameraStorageThing();
        // 0 个人   1 企业
        if (userType == 1) {
            // 企业跳转
            Intent faceIntent = new Intent();
            faceIntent.setClass(mContext, EnterpriseAuthenActivity.class);
            startActivityForResult(faceIntent, RESULT_OK);
            finish();
        } else {
            // 个人跳转
            Intent faceIntent = new Intent();
            faceIntent.setClass(mContext, PersonalInfoActivity.class);
            startActivityForResult(faceIntent, RESULT_OK);
            finish();
        }
    }


    /**
     * Sends the stored mobile as userName and the stored password passed through MD5.EbsEncrypt,
     * as form parameters in a POST.
     */
    private void loginRequest() {
        //参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", UserPrefs.getMobile());
        params.put("password", MD5.EbsEncrypt(UserPrefs.getUserPwd()));

        PostRequest postRequest = OkHttpUtils.post("https://appapi.signing.example/AppApi/User/Login").params(params);

        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String Result, Request request, @Nullable Response response) {
                // A missing response or any status other than 200 ends in the generic login_fail
                // toast; only a 200 body is parsed.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + Result);
                    try {
                        JSONObject dataObject = new JSONObject(Result);
                        // 1 成功
                        if (dataObject.optInt("Code") == 1) {
                            UserPrefs.setUserAccount(UserPrefs.getMobile());
                            UserPrefs.setUserPwd(UserPrefs.getUserPwd());
                            // The account and the User built from the Data object are saved before
                            // MainActivity starts, so the next screen can read them from
                            // UserPrefs.
                            UserPrefs.setUser(new User(dataObject.optJSONObject("Data")));
                            Intent mainIntent = new Intent();
                            mainIntent.setClass(mContext, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.login_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.login_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // These callbacks can arrive after the page has closed, so each UI call first
                // checks that the activity is still alive.
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    // onBefore shows the dialog and onAfter dismisses it, which covers both the
                    // success path and the error path.
                    startProgressDialog(mContext, getString(R.string.logining));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This closes the page only when RESULT_OK comes back for request code RESULT_OK.
        if (requestCode == RESULT_OK && resultCode == RESULT_OK) {
            finish();
        }
    }

}
