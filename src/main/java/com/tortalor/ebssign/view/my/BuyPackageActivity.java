/*
 * Lists purchasable packages fetched by GET, with the user id in the query string, and shows them
 * through BuyPackageAdapter. The adapter's buy callback splits on price: a positive price opens
 * PayPackageActivity for a result, and any other price creates an order directly with a POST. When
 * the payment screen returns RESULT_OK the list is fetched again, replacing the old entries. Both
 * requests share the same progress-dialog, error and Code-check pattern, and packageList is the
 * one list the adapter and the fetch callback both work on.
 */
package com.tortalor.ebssign.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseListActivity;
import com.tortalor.ebssign.view.my.adapter.BuyPackageAdapter;
import com.tortalor.ebssign.view.my.model.BuyPackageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买套餐
 */

public class BuyPackageActivity extends BaseListActivity {

    /**
     * Request code for the payment screen; only a RESULT_OK reply under this code triggers a
     * reload.
     */
    private static final int REFRESH_DATA = 0x01;

    private ListView packageListView;
    /**
     * The adapter holds this same list object, so the fetch callback edits it in place and then
     * calls notifyDataSetChanged; replacing the reference would detach the adapter.
     */
    private List<BuyPackageItem> packageList;
    private BuyPackageAdapter packageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_package);
        initView();
        // initView must run first, because the fetch callback fills packageList and notifies
        // packageAdapter.
        getBuyPackageRequest();
    }

    private void initView() {
        initTitle(getString(R.string.buy_package));
        packageListView = (ListView) findViewById(R.id.packageListView);
        packageList = new ArrayList<>();
        packageAdapter = new BuyPackageAdapter(mContext, packageList);
        packageAdapter.setBuyListener(buyListener);
        packageListView.setAdapter(packageAdapter);
    }

    private void getBuyPackageRequest() {
        // The map stays empty; the user id is sent in the query string instead.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.contracthub.example/AppApi/Order/GetProductInfo?UserId=" + UserPrefs.getUserId();
        GetRequest request = OkHttpUtils.get(url).params(params);
        request.execute(new StringCallback() {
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

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            // Clearing happens only after a Code 1 reply, so a reload after
                            // payment replaces entries instead of duplicating them, while a failed
                            // reload keeps the old list.
                            if (packageList.size() > 0) {
                                packageList.clear();
                                packageAdapter.notifyDataSetChanged();
                            }
                            // getJSONArray throws JSONException when Data is missing or not an
                            // array; the catch below then toasts failure with the list already
                            // cleared.
                            JSONArray dataArray = dataObject.getJSONArray("Data");
                            if (dataArray != null) {
                                int length = dataArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        // optJSONObject returns null for an entry that is not an
                                        // object, and that value is handed to BuyPackageItem as it
                                        // is.
                                        JSONObject obj = dataArray.optJSONObject(i);
                                        BuyPackageItem item = new BuyPackageItem(obj);
                                        packageList.add(item);
                                    }
                                    // An empty Data array leaves the list empty; the earlier clear
                                    // has already notified the adapter if it held entries.
                                    if (packageList.size() > 0) {
                                        packageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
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

    /**
     * Example: a price of 19.9 opens the pay screen with money "19.9"; a price of 0 calls
     * getOrderRequest with BillPrice "0.0".
     */
    private BuyPackageAdapter.BuyListener buyListener = new BuyPackageAdapter.BuyListener() {
        @Override
        public void buy(BuyPackageItem item) {
            double price = item.getProductPrice();
            if (price > 0) {
                Intent payIntent = new Intent();
                payIntent.setClass(mContext, PayPackageActivity.class);
                // The extra keys differ from what they carry: orderNum holds the product id,
                // certName the product name and productName the format.
                payIntent.putExtra("orderNum", item.getProductId());
                payIntent.putExtra("certName", item.getProductName());
                payIntent.putExtra("productName", item.getProductFormat());
                payIntent.putExtra("money", String.valueOf(price));
                // The outcome returns in onActivityResult under REFRESH_DATA, where RESULT_OK
                // reloads the package list.
                startActivityForResult(payIntent, REFRESH_DATA);
            } else {
                // The non-positive price path creates the order without a payment screen and does
                // not reload the list afterwards.
                getOrderRequest(item, price);
            }
        }
    };

    private void getOrderRequest(BuyPackageItem item, double price) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ProductId", item.getProductId());
        // BillType "0" and BillState "1" are sent as fixed strings for every order created here.
        params.put("BillType", "0");
        params.put("BillPrice", String.valueOf(price));
        params.put("BillState", "1");

        PostRequest request = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/Order/CreateOrder").params(params);
        request.execute(new StringCallback() {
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

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                if (mContext != null && !isFinishing()) {
                    httpFail();
                }
            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        if (dataObject.optInt("Code") == 1) {
                            // Success shows a local string rather than the server Message, and the
                            // screen stays open.
                            showToast(getString(R.string.buy_success));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and a non-OK result leaves the list as it is.
        switch (requestCode) {
            case REFRESH_DATA:
                if (resultCode == RESULT_OK) {
                    getBuyPackageRequest();
                }
                break;
        }
    }
}
