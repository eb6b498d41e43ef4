/*
 * Shows the signed-in user's certificate, reloading it from the server on every onResume so the
 * details are current after returning from another screen. A successful response fills the text
 * views and keeps the product id, price, product name and certificate name in fields. The title's
 * renewal action reads those fields and passes them to PayPackageActivity with isRenewalFee set to
 * true. The certificate status decides whether renewal is offered at all.
 */
package com.tortalor.ebssign.view.authen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.my.PayPackageActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCertificateActivity extends BaseActivity {
    private TextView ssuedToValueText;//签发给谁
    private TextView ssuedValueText;//签发者
    private TextView licenseNumValueText;//营业执照号
    private TextView serialNumValueText;//证书序列号
    private TextView validValueText;//证书有效期
    private TextView codeText;//序列码

    /**
     * These four fields stay null until the first successful response reaches initData, so tapping
     * renewal before then sends null extras to PayPackageActivity.
     */
    private String productId;//产品编号
    private String selectAmount;//套餐金额
    private String productName;//产品名称
    private String certName;//证书用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certificate);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume instead of onCreate means each return to this page, for example
        // after paying a renewal, fetches the certificate again.
        getCertificateRequest();
    }

    @Override
    protected void initTitle(String titleStr) {
        super.initTitle(titleStr);
        titleLeftText.setText("");
        titleRightText.setText(getString(R.string.renewal_immediately));
        // The listener reads the fields when it is tapped, not when it is set, so it always sends
        // the values from the latest response.
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent();
                payIntent.setClass(mContext, PayPackageActivity.class);
                payIntent.putExtra("money", selectAmount);
                payIntent.putExtra("orderNum", productId);
                payIntent.putExtra("productName", productName);
                payIntent.putExtra("certName", certName);
                payIntent.putExtra("isRenewalFee", true);
                startActivity(payIntent);
            }
        });
    }

    private void initView() {
        initTitle(getString(R.string.my_certificate));

        ssuedToValueText = (TextView) findViewById(R.id.ssuedToValueText);
        ssuedValueText = (TextView) findViewById(R.id.ssuedValueText);
        licenseNumValueText = (TextView) findViewById(R.id.licenseNumValueText);
        serialNumValueText = (TextView) findViewById(R.id.serialNumValueText);
        validValueText = (TextView) findViewById(R.id.validValueText);
        codeText = (TextView) findViewById(R.id.codeText);
    }


    /**
     * A null obj, which happens when Data is missing or is not an object, leaves the whole screen
     * unchanged.
     */
    private void initData(JSONObject obj) {
        if (obj != null) {
            productId = obj.optString("ProductId");
            selectAmount = obj.optString("BillPrice");
            productName = obj.optString("ProductName");
            certName = obj.optString("CertName");

            //如果证书状态为0，则不显示立即续费
            if (obj.optString("CertStatus").equals("0")) {
                titleRightText.setVisibility(View.GONE);
            } else {
                titleRightText.setVisibility(View.VISIBLE);
            }

            //签发给谁
            if (!StringUtil.isEmpty(certName)) {
                ssuedToValueText.setText(certName);
            }
            //签发者
            ssuedValueText.setText(getString(R.string.ssued_name));

            //营业执照
            if (!StringUtil.isEmpty(obj.optString("IdentificationNum"))) {
                licenseNumValueText.setText(obj.optString("IdentificationNum"));
            }
            //证书序列码
            if (!StringUtil.isEmpty(obj.optString("SerialNo"))) {
                serialNumValueText.setText(obj.optString("SerialNo"));
            }
            // Both dates must be present; start "A" and end "B" are joined as "A-B", and if only
            // one date is present the period is left as it was.
            if (!StringUtil.isEmpty(obj.optString("ValidityStart")) && !StringUtil.isEmpty(obj.optString("ValidityEnd"))) {
                //生效时间
                validValueText.setText(obj.optString("ValidityStart") + "-" + obj.optString("ValidityEnd"));
            }
            //唯一序列码
            if (!StringUtil.isEmpty(obj.optString("DN"))) {
                codeText.setText(obj.optString("DN"));
            }
        }
    }


    private void getCertificateRequest() {
        //参数
        Map<String, String> params = new HashMap<String, String>();

        // The user id goes into the query string, and the params map stays empty, so the request
        // sends no other parameters.
        GetRequest getRequest = OkHttpUtils.get("https://appapi.signing.example/AppApi/UserInfo/GetMyCertificate?UserId=" + UserPrefs.getUserId()).params(params);
        getRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String Result, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + Result);
                    try {
                        JSONObject dataObject = new JSONObject(Result);
                        // 1 成功
                        if (dataObject.optInt("Code") == 1) {
                            JSONObject dataObj = dataObject.optJSONObject("Data");
                            initData(dataObj);
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        // Parse errors and non-200 responses reuse the register_fail string as
                        // their toast text.
                        showToast(getResources().getString(R.string.register_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.register_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // The check that the activity is alive stops late callbacks from touching a page
                // that has finished.
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    startProgressDialog(mContext, getString(R.string.get_data));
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

}
