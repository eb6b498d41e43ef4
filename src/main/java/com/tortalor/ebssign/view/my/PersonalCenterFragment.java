/*
 * Shows the signed-in user's personal center: phone number, identity verification status and
 * remaining sign count, plus rows that open related screens. Each time the fragment is resumed or
 * unhidden, two GET requests refresh the verification flag and the sign count; their callbacks
 * store the values in fields and redraw the matching labels. Tapping the certification row instead
 * asks the server for the review state, and showAuthJump maps that state to the next screen. State
 * 4 first posts a certificate-creation request whose reply goes through the same mapping. All
 * requests take the user id from UserPrefs, and only the two tap-driven requests show a progress
 * dialog.
 */
package com.tortalor.ebssign.view.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.view.BaseFragment;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;
import com.tortalor.ebssign.view.authen.MyCertificateActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseTransferActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseWaitCensorActivity;
import com.tortalor.ebssign.view.authen.personal.WaitCensorActivity;
import com.tortalor.ebssign.view.contact.ContactActivity;
import com.tortalor.ebssign.view.custom.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment {
    private RoundImageView myAvatarImg;
    private TextView myNameText;
    private TextView verifiedText;
    private TextView signNumNameText;
    private RelativeLayout certificationRtLayout;
    private RelativeLayout signNumRtLayout;
    private RelativeLayout mySignatureRtlayout;
    private RelativeLayout contactsRtlayout;
    private RelativeLayout securityCenterRtlayout;
    private RelativeLayout feedbackRtlayout;
    private RelativeLayout settingRtlayout;
    /**
     * Last sign count received from the server. It starts at 0, so the row reads zero until the
     * first successful reply. Only the response callback writes it, so the value survives view
     * recreation.
     */
    private int signCount = 0;
    /**
     * Last verification flag from the server, false until a reply with Code 1 arrives; setVerified
     * reads it to choose the label.
     */
    private boolean isVerified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View personalCenterView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        initView(personalCenterView);
        return personalCenterView;
    }

    /**
     * Fragments switched by hide and show do not get onResume, so this refresh covers the tab
     * becoming visible again; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            getVerifiedRequest();
            getSignCountRequest();
        }
    }

    /**
     * Refreshes on every resume, including the first display after onCreateView, so returning from
     * any screen opened here re-reads both values. The two requests are independent and may
     * complete in either order.
     */
    @Override
    public void onResume() {
        super.onResume();
        getVerifiedRequest();
        getSignCountRequest();
    }

    /**
     * Must run before any request callback touches verifiedText or signNumNameText; the lifecycle
     * ensures this, since the refresh starts only in onResume or onHiddenChanged.
     */
    private void initView(View view) {
        initTitle(view, getString(R.string.personal_center));
        myAvatarImg = (RoundImageView) view.findViewById(R.id.myAvatarImg);
        myNameText = (TextView) view.findViewById(R.id.myNameText);
        myAvatarImg.setImageResource(R.drawable.ic_avatar_default);
        verifiedText = (TextView) view.findViewById(R.id.verifiedText);
        signNumNameText = (TextView) view.findViewById(R.id.signNumNameText);
        certificationRtLayout = (RelativeLayout) view.findViewById(R.id.certificationRtLayout);
        signNumRtLayout = (RelativeLayout) view.findViewById(R.id.signNumRtLayout);
        mySignatureRtlayout = (RelativeLayout) view.findViewById(R.id.mySignatureRtlayout);
        contactsRtlayout = (RelativeLayout) view.findViewById(R.id.contactsRtlayout);
        securityCenterRtlayout = (RelativeLayout) view.findViewById(R.id.securityCenterRtlayout);
        feedbackRtlayout = (RelativeLayout) view.findViewById(R.id.feedbackRtlayout);
        settingRtlayout = (RelativeLayout) view.findViewById(R.id.settingRtlayout);
        // All seven rows and both title icons share one listener, which dispatches on the view id.
        // The field is assigned during construction, so it is already non-null here.
        certificationRtLayout.setOnClickListener(onClickListener);
        signNumRtLayout.setOnClickListener(onClickListener);
        mySignatureRtlayout.setOnClickListener(onClickListener);
        contactsRtlayout.setOnClickListener(onClickListener);
        securityCenterRtlayout.setOnClickListener(onClickListener);
        feedbackRtlayout.setOnClickListener(onClickListener);
        settingRtlayout.setOnClickListener(onClickListener);
        // The mobile number from UserPrefs serves as the display name, and the avatar always
        // starts as the default drawable.
        myNameText.setText(UserPrefs.getMobile());
        // Fills both labels from the cached fields, so a recreated view shows the last known
        // values at once instead of waiting for the network.
        setVerified();
        setSignCount();
    }

    /**
     * Reuses the base title setup, then hides the left text and turns the inherited left and right
     * image views into the notice and QR-code buttons handled by onClickListener.
     */
    @Override
    protected void initTitle(View view, String title) {
        super.initTitle(view, title);
        titleLeftText.setVisibility(View.GONE);
        titleLeftImg.setImageResource(R.drawable.ic_notice);
        titleLeftImg.setVisibility(View.VISIBLE);
        titleLeftImg.setOnClickListener(onClickListener);
        titleRightImg.setImageResource(R.drawable.ic_my_code);
        titleRightImg.setVisibility(View.VISIBLE);
        titleRightImg.setOnClickListener(onClickListener);
    }

    /**
     * Only two labels are possible, so a failed or pending lookup shows as not certified.
     */
    private void setVerified() {
        if(isVerified) {
            verifiedText.setText(mContext.getString(R.string.already_certification));
        } else {
            verifiedText.setText(mContext.getString(R.string.no_certification));
        }
    }

    /**
     * Builds the label by plain concatenation, so a count of 3 yields the can_sign text, then 3,
     * then the count text, with no spaces added.
     */
    private void setSignCount() {
        signNumNameText.setText(mContext.getString(R.string.can_sign) + signCount
                + mContext.getString(R.string.count));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed fall through and do nothing. The certification row is the only one
            // that does not open a screen directly; it first fetches the review state.
            switch (v.getId()) {
                case R.id.titleLeftImg:
                    Intent noticeIntent = new Intent();
                    noticeIntent.setClass(mContext, NoticeActivity.class);
                    startActivity(noticeIntent);
                    break;
                case R.id.certificationRtLayout:
                    getVerifiedStateRequest();
                    break;
                case R.id.signNumRtLayout:
                    Intent packageIntent = new Intent();
                    packageIntent.setClass(mContext, MyPackageActivity.class);
                    startActivity(packageIntent);
                    break;
                case R.id.mySignatureRtlayout:
                    Intent signIntent = new Intent();
                    signIntent.setClass(mContext, MySignatureActivity.class);
                    startActivity(signIntent);
                    break;
                case R.id.contactsRtlayout:
                    Intent contactIntent = new Intent();
                    contactIntent.setClass(mContext, ContactActivity.class);
                    startActivity(contactIntent);
                    break;
                case R.id.securityCenterRtlayout:
                    Intent securityIntent = new Intent();
                    securityIntent.setClass(mContext, SecurityCenterActivity.class);
                    startActivity(securityIntent);
                    break;
                case R.id.feedbackRtlayout:
                    Intent feedbackIntent = new Intent();
                    feedbackIntent.setClass(mContext, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                    break;
                case R.id.settingRtlayout:
                    Intent settingIntent = new Intent();
                    settingIntent.setClass(mContext, SystemSettingActivity.class);
                    startActivity(settingIntent);
                    break;
                case R.id.titleRightImg:
                    Intent qrIntent = new Intent();
                    qrIntent.setClass(mContext, MyQRCodeActivity.class);
                    startActivity(qrIntent);
                    break;
            }
        }
    };

    /**
     * Maps a review state from the server to the next step: 0 starts verification, 1 and 2 wait
     * for review, 3 opens enterprise transfer, 4 creates a certificate, 5 shows the certificate
     * and 6 offers a retry after a failed review. Any other value does nothing. requestId is
     * passed on only for states 2 and 3.
     */
    private void showAuthJump(int state, String requestId) {
        // Read once per call, but only state 1 uses it: 0 selects the personal waiting screen and
        // any other value the enterprise one.
        int userType = UserPrefs.getUserType();
        switch (state) {
            case 0:
                Intent certificationIntent = new Intent();
                certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                startActivity(certificationIntent);
                break;
            case 1:
                Intent waitIntent = new Intent();
                if(userType == 0) {
                    waitIntent.setClass(mContext, WaitCensorActivity.class);
                } else {
                    waitIntent.setClass(mContext, EnterpriseWaitCensorActivity.class);
                }
                startActivity(waitIntent);
                break;
            // Unlike state 1, state 2 always opens the enterprise waiting screen whatever the user
            // type, and hands it the application id.
            case 2:
                Intent twoWaitIntent = new Intent();
                twoWaitIntent.setClass(mContext, EnterpriseWaitCensorActivity.class);
                twoWaitIntent.putExtra("requestId", requestId);
                startActivity(twoWaitIntent);
                break;
            case 3:
                Intent transferIntent = new Intent();
                transferIntent.setClass(mContext, EnterpriseTransferActivity.class);
                transferIntent.putExtra("requestId", requestId);
                startActivity(transferIntent);
                break;
            case 4:
                // State 4 opens no screen here. It posts CreateUserCert, and that response is fed
                // back into this method, so the next screen follows the state returned after
                // creation. It is posted so that the state request's onAfter closes its progress
                // dialog first and leaves the one CreateUserCert opens.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        generateCertifyRequest();
                    }
                });
                break;
            case 5:
                Intent certifyIntent = new Intent();
                certifyIntent.setClass(mContext, MyCertificateActivity.class);
                startActivity(certifyIntent);
                break;
            // Shows a two-button dialog; the renew button dismisses it and reopens the
            // verification flow, while cancel only dismisses.
            case 6:
                OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                        getString(R.string.review_failed_renew_update),
                        getString(R.string.renew_update),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent certificationIntent = new Intent();
                        certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                        startActivityForResult(certificationIntent, Activity.RESULT_OK);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * The params map stays empty and the user id travels in the query string. The callbacks only
     * delegate to super, so no progress dialog shows and failures are silent.
     */
    private void getSignCountRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://appapi.service.example/AppApi/UserInfo/GetMySignCount?userId="
                + UserPrefs.getUserId();
        GetRequest getRequest = OkHttpUtils.get(url);
        getRequest.params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                // A null response, a non-200 status, a Code other than 1 or an unparsable body all
                // leave signCount and the label unchanged.
                if(null != response && 200 == response.code()) {
                    HhxhLog.i("Result:" + result);
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        if (dataObject.optInt("Code") == 1) {
                            // optInt yields 0 when Data is missing or not numeric, so such a reply
                            // shows zero remaining signings.
                            signCount = dataObject.optInt("Data");
                            setSignCount();
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, result, call, response, e);
            }
        });
    }

    /**
     * Follows the same pattern as getSignCountRequest but for the verification flag; errors are
     * likewise silent and keep the previous value.
     */
    private void getVerifiedRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://appapi.service.example/AppApi/UserInfo/GetUserIdentify?userId="
                + UserPrefs.getUserId();
        GetRequest getRequest = OkHttpUtils.get(url);
        getRequest.params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                if(null != response && 200 == response.code()) {
                    HhxhLog.i("Result:" + result);
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        if (dataObject.optInt("Code") == 1) {
                            // optBoolean gives false for a missing or non-boolean Data, and that
                            // false is also written to UserPrefs.
                            isVerified = dataObject.optBoolean("Data");
                            // Persisting the flag lets other code read it from UserPrefs without a
                            // request.
                            UserPrefs.setAuthenticate(isVerified);
                            setVerified();
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, result, call, response, e);
            }
        });
    }

    /**
     * Runs on a tap, so unlike the refresh requests it shows a progress dialog in onBefore, closes
     * it in onAfter and reports each kind of failure to the user.
     */
    private void getVerifiedStateRequest() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://appapi.service.example/AppApi/UserInfo/GetIdentifyState?userId="
                + UserPrefs.getUserId();
        GetRequest getRequest = OkHttpUtils.get(url);
        getRequest.params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                if(null != response && 200 == response.code()) {
                    HhxhLog.i("Result:" + result);
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        if (dataObject.optInt("Code") == 1) {
                            JSONObject dataObj = dataObject.optJSONObject("Data");
                            // A missing CheckState reads as 0, which leads to the verification
                            // start screen in showAuthJump; a missing ApplyFormId becomes an empty
                            // string.
                            int state = dataObj.optInt("CheckState");
                            String requestId = dataObj.optString("ApplyFormId");
                            showAuthJump(state, requestId);
                        } else if(dataObject.optInt("Code") == 0) {
                            Intent certificationIntent = new Intent();
                            certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                            startActivity(certificationIntent);
                        } else {
                            // Any other code shows the server's own Message as a toast.
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    // Covers a null response or a non-200 status; transport failures arrive in
                    // onError instead.
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // The context and finishing checks keep dialogs off a detached or closing screen.
                // The progress dialog is stopped before the error dialog is shown.
                if(null != mContext && !getActivity().isFinishing()) {
                    stopProgressDialog();
                    try {
                        OpenDialog.getInstance().showDialog(mContext,
                                getResources().getString(R.string.network_connection_fails));
                    } catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if(null != mContext && !getActivity().isFinishing()) {
                    startProgressDialog(getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, result, call, response, e);
                if(null != mContext && !getActivity().isFinishing()) {
                    stopProgressDialog();
                }
            }
        });
    }

    /**
     * Asks the server to create the user's certificate and feeds the returned review state back
     * through showAuthJump. A reply with state 4 therefore posts yet another creation request.
     */
    private void generateCertifyRequest() {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the GET requests, the user id is sent as a form field named UserId.
        params.put("UserId", UserPrefs.getUserId());
        String url = "https://appapi.service.example/AppApi/UserInfo/CreateUserCert";
        PostRequest postRequest = OkHttpUtils.post(url);
        postRequest.params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                if(null != response && 200 == response.code()) {
                    HhxhLog.i("Result:" + result);
                    try {
                        JSONObject dataObject = new JSONObject(result);
                        // The reply has the same shape as the state request's, but there is no
                        // Code 0 branch here; every code other than 1 shows the server Message.
                        if (dataObject.optInt("Code") == 1) {
                            JSONObject dataObj = dataObject.optJSONObject("Data");
                            int state = dataObj.optInt("CheckState");
                            String requestId = dataObj.optString("ApplyFormId");
                            showAuthJump(state, requestId);
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if(null != mContext && !getActivity().isFinishing()) {
                    stopProgressDialog();
                    try {
                        OpenDialog.getInstance().showDialog(mContext,
                                getResources().getString(R.string.network_connection_fails));
                    } catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if(null != mContext && !getActivity().isFinishing()) {
                    // Closes any progress dialog still open from the state request before opening
                    // its own, so only one is on screen at a time.
                    stopProgressDialog();
                    startProgressDialog(getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String result, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, result, call, response, e);
                if(null != mContext && !getActivity().isFinishing()) {
                    stopProgressDialog();
                }
            }
        });
    }
}
