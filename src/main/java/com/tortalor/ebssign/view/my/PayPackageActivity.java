/*
 * Takes payment for a package or a certificate renewal, then records the purchase on the server.
 * initView reads the product id, the amount and the display texts from the launching intent. The
 * pay button passes the id and amount to BillingClient.pay, and getOrderRequest posts an order
 * only when that call returns true. An order answered with JSON Code 1 sets RESULT_OK and closes
 * the screen. Any other answer shows the server message or a generic failure toast, and the screen
 * stays open.
 */
package com.tortalor.ebssign.view.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.billing.BillingClient;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付套餐 / 证书续费
 */
public class PayPackageActivity extends BaseActivity {
    private TextView productNameText;//产品名称
    private TextView productDescText;//套餐说明或证书用户名
    private TextView amountText;//金额
    private Button payBtn;

    /**
     * Read from the intent extra "orderNum". The same value goes to the billing call and is sent
     * as ProductId in the order.
     */
    private String productId;//产品编号
    /**
     * The amount is kept as the text the intent passed. It goes unchanged to billing and is sent
     * as BillPrice.
     */
    private String money;//金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_package);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.pay_package));
        productNameText = (TextView) findViewById(R.id.productNameText);
        productDescText = (TextView) findViewById(R.id.productDescText);
        amountText = (TextView) findViewById(R.id.amountText);
        payBtn = (Button) findViewById(R.id.payBtn);

        productId = getIntent().getStringExtra("orderNum");
        money = getIntent().getStringExtra("money");
        // 续费：productName 为产品名称，certName 为证书用户名；购买套餐：certName 为产品名称，productName 为套餐说明
        if (getIntent().getBooleanExtra("isRenewalFee", false)) {
            productNameText.setText(getIntent().getStringExtra("productName"));
            productDescText.setText(getIntent().getStringExtra("certName"));
        } else {
            productNameText.setText(getIntent().getStringExtra("certName"));
            productDescText.setText(getIntent().getStringExtra("productName"));
        }
        // An empty or missing amount leaves amountText with its layout text, so no bare currency
        // sign appears. For money "99" the label reads ￥99.
        if (!StringUtil.isEmpty(money)) {
            amountText.setText("\uffe5" + money);
        }
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean return of pay is used directly, so the order request starts only
                // after pay has returned true.
                if (BillingClient.pay(PayPackageActivity.this, productId, money)) {
                    getOrderRequest();
                } else {
                    // 未支付，不生成订单
                    showToast(getString(R.string.pay_fail));
                }
            }
        });
    }

    /**
     * 支付成功后生成订单，成功返回 RESULT_OK
     */
    private void getOrderRequest() {
        // BillType "0" and BillState "1" are sent as fixed values on every order. UserId comes
        // from the stored user prefs.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ProductId", productId);
        params.put("BillType", "0");
        params.put("BillPrice", money);
        params.put("BillState", "1");

        PostRequest request = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/Order/CreateOrder").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Callbacks can arrive after the activity has started finishing, so the dialog is
                // touched only while the activity is alive. onAfter applies the same check when it
                // dismisses the dialog.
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

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // Network failures go to the shared httpFail handler, which runs only while the
                // screen is alive. No retry is made here.
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Only HTTP 200 is parsed. Any other status, or a null response, shows the generic
                // failure toast. Within a 200 response, Code 1 means success, any other Code shows
                // the server's Message, and a body that is not JSON shows the failure toast.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            showToast(getString(R.string.buy_success));
                            // RESULT_OK tells the caller that the purchase was recorded. It is set
                            // before finish so that it reaches the caller.
                            setResult(RESULT_OK);
                            finish();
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
        });
    }
}
