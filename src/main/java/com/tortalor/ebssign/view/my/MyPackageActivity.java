/*
 * Shows the signed-in user's service packages in a list and, through a header button, lets them
 * either claim a free package or continue identity verification. onCreate builds the list over an
 * empty shared list and adds the header. If the user is verified, adding the header waits on a
 * free-order check. onResume then reloads the packages every time the screen returns. Header
 * clicks chain requests: verified users fetch the product list, claim the first zero-priced
 * product and reload. Unverified users fetch their verification state and are routed to a matching
 * screen, with one state triggering certificate creation and a second routing pass.
 */
package com.tortalor.ebssign.view.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.view.BaseListActivity;
import com.tortalor.ebssign.view.authen.AuthenProcessActivity;
import com.tortalor.ebssign.view.authen.MyCertificateActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseTransferActivity;
import com.tortalor.ebssign.view.authen.company.EnterpriseWaitCensorActivity;
import com.tortalor.ebssign.view.authen.personal.WaitCensorActivity;
import com.tortalor.ebssign.view.my.adapter.MyPackageAdapter;
import com.tortalor.ebssign.view.my.model.BuyPackageItem;
import com.tortalor.ebssign.view.my.model.MyPackageItem;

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
 * Describe: 我的套餐页面
 */
public class MyPackageActivity extends BaseListActivity {

    /**
     * List view showing one row per package; the header view is added to it or removed from it
     * while the screen runs.
     */
    private ListView packageListView; // 我的套餐列表
    private MyPackageAdapter packageAdapter; // 我的套餐适配器
    /**
     * Same list instance handed to the adapter, so requests refill it in place and then call
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private List<MyPackageItem> packageList; // 我的套餐数据集合

    private Button buyBtn; // 购买按钮

    /**
     * Inflated once in initView and reused, so addHeaderView and removeHeaderView always act on
     * this single instance.
     */
    private View headView; //列表头部视图
    private LinearLayout headLayout; // 头布局
    private Button goCertifiedBtn; // 去认证按钮

    /**
     * Created lazily by getBuyPackageRequest and cleared on each successful product fetch.
     */
    private List<BuyPackageItem> buyList; // 购买套餐数据集合

    /**
     * One listener is shared by the title text, the buy button and the header button, and it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleRightText:
                    Intent recordIntent = new Intent();
                    recordIntent.setClass(mContext, BuyRecordActivity.class);
                    startActivity(recordIntent);
                    break;
                case R.id.buyBtn:
                    Intent buyIntent = new Intent();
                    buyIntent.setClass(mContext, BuyPackageActivity.class);
                    startActivity(buyIntent);
                    break;
                case R.id.goCertifiedBtn:
                    // The header button's action depends on the stored verification flag: verified
                    // users go straight to claiming a free product, and others first have their
                    // current verification state looked up.
                    if (UserPrefs.isAuthenticate()) {
                        // 已认证
                        getBuyPackageRequest();
                    } else {
                        // 未认证
                        getVerifiedStateRequest();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);
        initView();
    }

    /**
     * The package list is reloaded on every resume, not only on first start, so it also refreshes
     * after returning from the purchase or record screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMyPackageRequest();
    }

    /**
     * Besides the title, shows the right-hand title text as the purchase-record link and wires it
     * to the shared click listener.
     */
    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightText.setText(getString(R.string.buy_record));
        titleRightText.setOnClickListener(onClickListener);
        titleRightText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the views in a fixed order: the adapter must be attached and the header inflated
     * before the header is conditionally added, because the free-order callback adds the same
     * header later.
     */
    private void initView() {
        initTitle(getString(R.string.my_package));
        buyBtn = (Button) findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(onClickListener);

        packageListView = (ListView) findViewById(R.id.packageListView);
        packageList = new ArrayList<>();
        packageAdapter = new MyPackageAdapter(mContext, packageList);
        packageListView.setAdapter(packageAdapter);

        // Inflated with a null parent, so the header has no layout params until measureView
        // supplies defaults.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.header_my_package, null);
        initHeadView(headView);
        // Measured before being added, so the header has a size when the list first lays it out.
        measureView(headView);

        // Unverified users get the header at once with the go-certify label. For verified users
        // the header is added only if the free-order check says a free package is still unclaimed.
        if (UserPrefs.isAuthenticate()) {
            // 已认证
            getFreeOrderRequest();
        }else {
            // 未认证
            packageListView.addHeaderView(headView);
            goCertifiedBtn.setText(getString(R.string.go_certified));
            headLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化头布局
     *
     * @param view
     */
    private void initHeadView(View view) {
        // Looks up the header's container and button inside the inflated header view, not the
        // activity layout, because they belong to the header layout.
        headLayout = (LinearLayout) view.findViewById(R.id.headLayout);
        goCertifiedBtn = (Button) view.findViewById(R.id.goCertifiedBtn);
        goCertifiedBtn.setOnClickListener(onClickListener);
    }

    /**
     * 通知 listView 的 header 重新计算大小，刷新视图
     * @param child
     */
    private void measureView(View child) {
        // A view inflated without a parent returns null here, so the MATCH_PARENT width and
        // WRAP_CONTENT height defaults are used in that case.
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a zero parent spec, a non-negative width gives an exact spec of that width, while
        // MATCH_PARENT or WRAP_CONTENT gives an unconstrained spec of size zero.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;

        // A fixed positive height, for example 120 pixels, is measured as exactly 120. Zero or a
        // negative WRAP_CONTENT/MATCH_PARENT value lets the view take whatever height its content
        // needs.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        // After this call the header's measured width and height are set from the two specs.
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 我的套餐请求
     */
    private void getMyPackageRequest() {
        // Posts the user id as a form parameter; the reply's Data array becomes the new package
        // rows.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());

        OkHttpUtils.post("https://appapi.signservice.example/AppApi/Order/GetMyPackage")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Only an HTTP 200 reply is parsed. Any other status or a null response
                        // shows the generic load-failure toast.
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // The server signals success with Code 1. Any other code shows the
                                // server's Message text.
                                if (dataObject.optInt("Code") == 1) {

                                    JSONArray dataArray = dataObject.getJSONArray("Data");
                                    if (dataArray != null) {
                                        // Old rows are cleared before parsing, so an empty Data
                                        // array leaves the list empty instead of showing stale
                                        // packages.
                                        if (packageList.size() > 0) {
                                            packageList.clear();
                                            packageAdapter.notifyDataSetChanged();
                                        }
                                        // Each array element is wrapped in a MyPackageItem in
                                        // server order, and the adapter is notified once after the
                                        // loop, not per row.
                                        int length = dataArray.length();
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject obj = dataArray.optJSONObject(i);
                                                MyPackageItem item = new MyPackageItem(obj);
                                                packageList.add(item);
                                            }
                                            if (packageList.size() > 0) {
                                                packageAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                // A missing Data array or unparsable body throws JSONException and
                                // lands here with the generic failure toast.
                                showToast(getResources().getString(R.string.get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // The guard keeps error and dialog handling off an activity that is
                        // closing.
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Any dialog still open, for example one left by a preceding chained
                        // request, is closed before this request opens its own, so only one dialog
                        // shows at a time.
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        // Closes the dialog whether the request succeeded or failed, since onAfter
                        // runs in both cases.
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /**
     * 检测是否有免费套餐
     */
    private void getFreeOrderRequest() {
        // The user id travels in the query string, so the params map stays empty.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.signservice.example/api/Order/IsExistFreeOrder?UserId=" + UserPrefs.getUserId();

        // Runs without a progress dialog, and every failure path is silent: if the request fails
        // or cannot be parsed, the header is simply never added for a verified user.
        OkHttpUtils.get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    // Data is read as a boolean. A missing or non-boolean value
                                    // reads as false, which takes the branch that adds the header.
                                    boolean isFree = dataObject.optBoolean("Data");
                                    if (isFree) {
                                        // 无免费额度
                                        headLayout.setVisibility(View.GONE);
                                    }else {
                                        // 未领取
                                        packageListView.addHeaderView(headView);
                                        // Here the header button reads as receive, and a click
                                        // goes through getBuyPackageRequest to claim the free
                                        // product.
                                        goCertifiedBtn.setText(getString(R.string.go_receive));
                                        headLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showToast(dataObject.optString("Message"));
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
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                    }
                });
    }

    /**
     * 领取购买记录请求（领取免费套餐）
     * @param productId
     */
    private void getOrderRequest(String productId) {
        // Creates a zero-priced order for the given product; all values are sent as form strings,
        // so price 0 and state 1 go as "0" and "1".
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("ProductId", productId);
        params.put("BillType", "0");
        params.put("BillPrice", String.valueOf(0));
        params.put("BillState", String.valueOf(1));

        OkHttpUtils.post("https://appapi.signservice.example/AppApi/Order/CreateOrder")
                .params(params)
                .execute(new StringCallback() {
                    // Called only from getBuyPackageRequest once a zero-priced product is found.
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // 先关闭加载框；交给下一个请求时由它重新打开
                        stopProgressDialog(mContext);
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);

                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // On success the header is removed first so the claim button
                                // disappears, and the package list is then reloaded to include the
                                // new package.
                                if (dataObject.optInt("Code") == 1) {
                                    // 领取成功，刷新页面
                                    packageListView.removeHeaderView(headView);
                                    getMyPackageRequest();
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

                    // A network failure shows the shared failure handling and leaves the header in
                    // place, so the user can tap again.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // Closes the dialog opened by getBuyPackageRequest before opening this
                        // request's dialog.
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    // Leaves the dialog alone, because onResponse has already closed it and a
                    // reload started from onResponse may own the dialog now.
                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                    }
                });
    }

    /**
     * 获取套餐内容请求，找到免费套餐后领取
     */
    private void getBuyPackageRequest() {
        // Fetches the product catalogue only to find a free product; the user id is sent in the
        // query string.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.signservice.example/AppApi/Order/GetProductInfo?UserId=" + UserPrefs.getUserId();

        OkHttpUtils.get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // 先关闭加载框；交给下一个请求时由它重新打开
                        stopProgressDialog(mContext);
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                if (dataObject.optInt("Code") == 1) {
                                    // The list is created on first use and emptied on later
                                    // fetches, so earlier results never carry over.
                                    if (buyList == null) {
                                        buyList = new ArrayList<>();
                                    }
                                    if (buyList.size() > 0) {
                                        buyList.clear();
                                    }
                                    JSONArray dataArray = dataObject.getJSONArray("Data");
                                    if (dataArray != null) {
                                        int length = dataArray.length();
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject obj = dataArray.optJSONObject(i);
                                                BuyPackageItem item = new BuyPackageItem(obj);
                                                // The first product whose price compares equal to
                                                // 0.0 is claimed and the loop stops; later free
                                                // products are ignored. If none is free, nothing
                                                // else happens and no message is shown.
                                                if (item.getProductPrice() == 0.0) {
                                                    // Returning here ends the callback at once, so the
                                                    // loop starts no second order.
                                                    getOrderRequest(item.getProductId());
                                                    return;
                                                }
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

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    // Unlike the other requests, this one does not close an earlier dialog first;
                    // it only opens one, which onResponse then closes.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    // Does not close the dialog, so that one opened by the chained order request
                    // is not dismissed.
                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                    }
                });
    }

    /**
     * 获取用户认证状态
     */
    private void getVerifiedStateRequest() {
        // Looks up the user's verification state; the user id goes in the query string under a
        // lower-case key.
        Map<String, String> params = new HashMap<>();
        String url = "https://appapi.signservice.example/AppApi/UserInfo/GetIdentifyState?userId=" + UserPrefs.getUserId();
        OkHttpUtils.get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);
                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // Code 1 carries a state object that is routed through
                                // showAuthJump. Code 0 is treated as "no verification yet" and
                                // opens the verification flow directly. Any other code shows the
                                // server message.
                                if (dataObject.optInt("Code") == 1) {
                                    JSONObject dataObj = dataObject.optJSONObject("Data");
                                    int state = dataObj.optInt("CheckState");
                                    String requestId = dataObj.optString("ApplyFormId");
                                    showAuthJump(state, requestId);
                                } else if (dataObject.optInt("Code") == 0) {
                                    // 跳转到认证页面
                                    Intent certificationIntent = new Intent();
                                    // Opens the start of the verification process, the same screen
                                    // showAuthJump uses for state 0.
                                    certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                                    startActivity(certificationIntent);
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

                    // On a network failure the dialog is closed before the connection-failure
                    // dialog is shown. The catch keeps a failure to show that dialog from crashing
                    // the callback.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                            try {
                                OpenDialog.getInstance().showDialog(mContext, getResources().getString(R.string.network_connection_fails));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Opens the loading dialog; onAfter closes it once the state reply has been
                    // handled.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    // Runs after onResponse, which for state 4 has only posted the next request,
                    // so this close affects only this request's dialog.
                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /**
     * 根据认证状态跳转到对应界面
     * @param state 认证状态
     * @param requestId 申请单 ID
     */
    private void showAuthJump(int state, String requestId) {
        // The stored user type matters only for state 1: 0 picks the personal waiting screen, and
        // any other value picks the enterprise one.
        int userType = UserPrefs.getUserType();
        switch (state) {
            case 0:
                // 跳转到认证页面
                Intent certificationIntent = new Intent();
                certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                startActivity(certificationIntent);
                break;
            case 1:
                // 跳转等待审核界面
                Intent waitIntent = new Intent();
                // For example, a personal user with state 1 opens WaitCensorActivity, while an
                // enterprise user with type 1 opens EnterpriseWaitCensorActivity.
                if (userType == 0) {
                    waitIntent.setClass(mContext, WaitCensorActivity.class);
                } else {
                    waitIntent.setClass(mContext, EnterpriseWaitCensorActivity.class);
                }
                startActivity(waitIntent);
                break;
            case 2:
                //  跳转到企业等待审核提交界面
                Intent twoWaitIntent = new Intent();
                twoWaitIntent.setClass(mContext, EnterpriseWaitCensorActivity.class);
                // States 2 and 3 pass the application form id on under the "requestId" extra,
                // which the target screen receives.
                twoWaitIntent.putExtra("requestId", requestId);
                startActivity(twoWaitIntent);
                break;
            case 3:
                // 跳转到信息转账确认界面
                Intent transferIntent = new Intent();
                transferIntent.setClass(mContext, EnterpriseTransferActivity.class);
                transferIntent.putExtra("requestId", requestId);
                startActivity(transferIntent);
                break;
            case 4:
                // 上传制作证书数据并获取状态；待状态请求的 onAfter 关闭加载框后再发出，以免关掉新的加载框
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a later turn of the main thread's message loop, after the
                        // current callback's onAfter, so the new request's onBefore dialog
                        // outlives the previous close.
                        generateCertifyRequest();
                    }
                });
                break;
            // Unknown states fall to the default branch and do nothing, so the click has no
            // visible effect.
            case 5:
                // 跳转到查看证书界面
                Intent certifyIntent = new Intent();
                certifyIntent.setClass(mContext, MyCertificateActivity.class);
                startActivity(certifyIntent);
                break;
            case 6:
                // 跳转到更新重新申请弹框
                OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.review_failed_renew_update), getString(R.string.renew_update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent certificationIntent = new Intent();
                                certificationIntent.setClass(mContext, AuthenProcessActivity.class);
                                // Retrying reopens the verification process from the beginning,
                                // the same screen used for state 0.
                                startActivityForResult(certificationIntent, RESULT_OK);
                            }
                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 上传制作证书数据
     */
    private void generateCertifyRequest() {
        // Asks the server to create the user's certificate, posting the user id as a form
        // parameter.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        OkHttpUtils.post("https://appapi.signservice.example/AppApi/UserInfo/CreateUserCert")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + s);

                            try {
                                JSONObject dataObject = new JSONObject(s);
                                // A successful reply carries a fresh state and form id and is
                                // routed through showAuthJump again; for example, a returned state
                                // 5 opens the certificate screen.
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

                    // Matches the state request's error handling: the dialog is closed, then the
                    // connection-failure dialog is shown inside a guard against display errors.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                            try {
                                OpenDialog.getInstance().showDialog(mContext, getResources().getString(R.string.network_connection_fails));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Opens the dialog after the state request's onAfter has closed its own,
                    // because the Handler post delayed this request until then.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                            startProgressDialog(mContext, getString(R.string.get_data));
                        }
                    }

                    // Closes the dialog after the reply has been routed, including after starting
                    // another screen from showAuthJump.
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
