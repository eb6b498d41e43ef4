/*
 * Shows the signing home screen: a header of shortcut rows with contract counters, above a
 * pull-to-refresh list of at most three draft contracts. Each time the fragment resumes or is
 * shown again, it fetches the per-state contract counts and reloads the first draft page. Before
 * that reload it sets pageIndex to 1, so the response handler clears the old rows. Header taps
 * either pass a ContractType to the host through MainOperateListener or open the scanning,
 * local-file, photo and template screens. Opening the local-file screen or a draft contract first
 * checks storage permission. Both network calls parse a JSON body whose Code of 1 marks success
 * and toast the server Message or a generic failure otherwise.
 */
package com.tortalor.ebssign.view.sign;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.BaseListFragment;
import com.tortalor.ebssign.view.contractmanager.ContractType;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.contractmanager.CreatePhotoContractActivity;
import com.tortalor.ebssign.view.custom.PullDownLoadListView;
import com.tortalor.ebssign.view.scan.CaptureActivity;
import com.tortalor.ebssign.view.sign.adapter.SignAdapter;
import com.tortalor.ebssign.view.sign.model.SignItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签写首页
 */
public class SignFragment extends BaseListFragment {

    private ImageView scanImg;//二维码扫描
    private TextView titleLeftText;

    /**
     * Header added above the list rows; it holds the shortcut rows and counters, so list positions
     * do not match list indexes.
     */
    private View headView;
    private RelativeLayout waitConfirmRtLayout;

    private RelativeLayout waitSignRtLayout;
    private RelativeLayout localFileRtLayout;
    private RelativeLayout uploadPhotoRtLayout;
    private RelativeLayout contractTemplateRtLayout;
    private RelativeLayout myDraftRtLayout;

    /**
     * Filled by getContractStateRequest; they keep their layout text until a response with Code 1
     * arrives.
     */
    private TextView waitConfirmSumText, waitSignSumText,myDraftText;

    private PullDownLoadListView signListView;

    /**
     * Set by the host through setMainOperateListener; while it is null, taps on the confirm, sign
     * and draft rows do nothing.
     */
    private MainOperateListener mainOperateListener;

    /**
     * Callback to the host screen; the click handler sends only ContractType.MY_CONFIRM, MY_SIGN
     * or DRAFT as operateType.
     */
    public interface MainOperateListener {
        void onOperate(int operateType);
    }


    /**
     * One listener shared by the scan icon and all six header rows, dispatching on the view id;
     * any other id takes no action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The inherited checkCameraPermission runs before scanning; the scanner itself is
                // opened in doCameraThing below.
                case R.id.scanImg:
                    checkCameraPermission();
                    break;
                case R.id.waitConfirmRtLayout://待确认
                    if (mainOperateListener != null) {
                        // The listener opens the contract manager on the tab of this
                        // operateType.
                        mainOperateListener.onOperate(ContractType.MY_CONFIRM);
                    }
                    break;
                case R.id.waitSignRtLayout://待签写
                    if (mainOperateListener != null) {
                        mainOperateListener.onOperate(ContractType.MY_SIGN);
                    }
                    break;
                case R.id.localFileRtLayout://从本地选择电子合同文档
                    startLocalContract();
                    break;
                case R.id.uploadPhotoRtLayout://从相册上传
                    // The inherited storage check runs here; the photo screen itself is opened in
                    // doStorageThing below.
                    checkStoragePermission();
                    break;
                // Templates open straight away, with no permission check.
                case R.id.contractTemplateRtLayout:

                    Intent templetIntent = new Intent();
                    templetIntent.setClass(mContext, SelectTempletActivity.class);
                    startActivity(templetIntent);
                    break;
                case R.id.myDraftRtLayout://我的草稿
                    if (mainOperateListener != null) {
                        mainOperateListener.onOperate(ContractType.DRAFT);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sign, container, false);
        initView(view);

        return view;
    }

    /**
     * A fragment shown again after being hidden gets no onResume, so this repeats the same refresh
     * as onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getContractStateRequest();
            // pageIndex must be 1 before the draft request, because its response clears the list
            // only on page 1; otherwise fresh drafts would be appended after the old ones.
            pageIndex = 1;
            getContractDraftRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getContractStateRequest();
        pageIndex = 1;
        getContractDraftRequest();

    }

    private void initView(View view) {

        scanImg = (ImageView) view.findViewById(R.id.scanImg);
        titleLeftText = (TextView) view.findViewById(R.id.titleLeftText);
        scanImg.setOnClickListener(onClickListener);

        // list and adapter are inherited fields; the adapter is given this same list object, so
        // later list changes appear after notifyDataSetChanged.
        signListView = (PullDownLoadListView) view.findViewById(R.id.list_view);
        list = new ArrayList();
        adapter = new SignAdapter(mContext);
        adapter.setList(list);
        signListView.setAdapter(adapter);
        // Inflated with no parent, so headView has no LayoutParams yet; measureView supplies
        // defaults.
        headView = LayoutInflater.from(mActivity).inflate(R.layout.sign_head, null);
        initHeadView(headView);
        // Measured before addHeaderView so the header already has a measured size when the list
        // first lays it out.
        measureView(headView);
        signListView.addHeaderView(headView);
        initRefreshListView();//初始化刷新控件
        signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions 0 and 1 are ignored, and itemJump maps position 2 to list index 0; for
                // example, tapping position 4 opens list.get(2), the third draft.
                if (position > 1) {
                    itemJump(position);
                }
            }
        });

        titleLeftText.setText(getString(R.string.app_name_beta));
    }

    private void itemJump(int position) {
        // Opening a contract needs write-storage permission; when it is missing, this only
        // requests it and returns, so the user must tap the row again after granting.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the system reports a rationale should be
            // shown, which is after an earlier denial; otherwise the request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // ActivityCompat delivers the result to the host activity, not to this
                        // fragment. Request code STORAGE_CODE is shared with startLocalContract.
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                BaseActivity.STORAGE_CODE);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.STORAGE_CODE);
            }
        } else {
            // The item is passed whole as an extra, which requires SignItem to be Serializable or
            // Parcelable; its contract id also goes under the key contactId.
            SignItem signItem = (SignItem) list.get(position - 2);
            Intent createIntent = new Intent();
            createIntent.setClass(mActivity, CreateContractActivity.class);
            createIntent.putExtra("signItem", signItem);
            createIntent.putExtra("contactId", signItem.getContractId());
            startActivity(createIntent);
        }
    }

    private void initHeadView(View headView) {
        waitConfirmRtLayout = (RelativeLayout) headView.findViewById(R.id.waitConfirmRtLayout);
        waitSignRtLayout = (RelativeLayout) headView.findViewById(R.id.waitSignRtLayout);
        localFileRtLayout = (RelativeLayout) headView.findViewById(R.id.localFileRtLayout);
        uploadPhotoRtLayout = (RelativeLayout) headView.findViewById(R.id.uploadPhotoRtLayout);
        contractTemplateRtLayout = (RelativeLayout) headView.findViewById(R.id.contractTemplateRtLayout);
        myDraftRtLayout = (RelativeLayout) headView.findViewById(R.id.myDraftRtLayout);
        waitConfirmSumText = (TextView) headView.findViewById(R.id.waitConfirmSumText);
        waitSignSumText = (TextView) headView.findViewById(R.id.waitSignSumText);
        myDraftText = (TextView) headView.findViewById(R.id.myDraftText);

        waitConfirmRtLayout.setOnClickListener(onClickListener);
        waitSignRtLayout.setOnClickListener(onClickListener);
        localFileRtLayout.setOnClickListener(onClickListener);
        uploadPhotoRtLayout.setOnClickListener(onClickListener);
        contractTemplateRtLayout.setOnClickListener(onClickListener);
        myDraftRtLayout.setOnClickListener(onClickListener);
    }

    /**
     * Overrides the inherited camera hook; after the base step it starts CaptureActivity for QR
     * scanning.
     */
    @Override
    protected void doCameraThing() {
        super.doCameraThing();
        Intent scanIntent = new Intent();
        scanIntent.setClass(mContext, CaptureActivity.class);
        startActivity(scanIntent);
    }

    /**
     * Overrides the inherited storage hook; after the base step it opens
     * CreatePhotoContractActivity.
     */
    @Override
    protected void doStorageThing() {
        super.doStorageThing();
        Intent createIntent = new Intent();
        createIntent.setClass(mContext, CreatePhotoContractActivity.class);
        startActivity(createIntent);
    }

    /**
     * Same permission flow and STORAGE_CODE as itemJump; SelectLocalFileActivity opens only when
     * write-storage permission is already granted.
     */
    private void startLocalContract() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                BaseActivity.STORAGE_CODE);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BaseActivity.STORAGE_CODE);
            }
        } else {
            Intent localIntent = new Intent();
            localIntent.setClass(mContext, SelectLocalFileActivity.class);
            startActivity(localIntent);
        }
    }

    /**
     * Measures a view that has no parent yet, taking its size from its own LayoutParams.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // Default for a view with no LayoutParams: full width, content height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0, so MATCH_PARENT or WRAP_CONTENT widths
        // stay UNSPECIFIED and the view sizes to its content; only a fixed pixel width becomes
        // EXACTLY.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed height such as 120 px is measured EXACTLY at 120; MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) fall to UNSPECIFIED, so the header takes its content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void initRefreshListView() {
        // A pull-down reloads only the drafts, starting again from page 1; the counters are left
        // as they are.
        signListView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                getContractDraftRequest();
            }
        });
    }

    public void setMainOperateListener(MainOperateListener mainOperateListener) {
        this.mainOperateListener = mainOperateListener;
    }

    /**
     * 获取用户的合同状态条数
     */
    private void getContractStateRequest() {
        Map<String, String> params = new HashMap();
        // userId travels in the query string; the params map is empty.
        String url = "https://appapi.contracthub.example/AppApi/Contract/GetMyContractCount?userId=" + UserPrefs.getUserId();
        GetRequest getRequest = OkHttpUtils.get(url).params(params);
        getRequest.execute(new StringCallback() {


            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);

            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Only a non-null response with HTTP 200 is parsed; a null response or any other
                // status shows the generic failure toast.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        int code = dataObject.optInt("Code");
                        // Code 1 marks success; any other code shows the server's Message text.
                        if (code == 1) {
                            JSONObject obj = dataObject.optJSONObject("Data");
                            // The counters are read from Data under the keys "20", "3" and "1" for
                            // confirm, sign and draft; optInt gives 0 for a key that is absent or
                            // not numeric.
                            int myConfirm = obj.optInt("20");
                            int mySign = obj.optInt("3");
                            int myDraft=obj.optInt("1");
                            waitConfirmSumText.setText("" + myConfirm);
                            waitSignSumText.setText("" + mySign);
                            // The draft label is built from the label string, the left bracket,
                            // the count and the right bracket; with myDraft 4, the count 4 sits
                            // between the two bracket strings.
                            myDraftText.setText(mContext.getString(R.string.my_draft)+mContext.getString(R.string.left_bracket)+myDraft+mContext.getString(R.string.right_bracket));
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON gets the same toast as an HTTP failure.
                        showToast(mContext.getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(mContext.getResources().getString(R.string.get_data_fail));
                }
            }

            // Errors here go only to the superclass, so the counters keep their previous values.
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    //------------------获取合同草稿箱数据--------//
    private void getContractDraftRequest() {
        Map<String, String> params = new HashMap();
        // Form fields for the draft query; PageIndex and PageSize come from the inherited paging
        // fields.
        params.put("UserId", UserPrefs.getUserId());
        params.put("State", "1");
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        PostRequest postRequest = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/MyContract/GetContract")
                .params(params);
        postRequest.execute(new StringCallback() {


            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                // Stops the list's refresh indicator, skipped when the fragment has no context or
                // its activity is finishing, so no view is touched after teardown.
                if (mContext != null && !mActivity.isFinishing()) {
                    signListView.onRefreshComplete();
                }
            }

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);

                if (mContext != null && !getActivity().isFinishing()) {

                }

            }

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        int code = dataObject.optInt("Code");
                        if (code == 1) {
                            // Page 1 replaces the list contents; any other page appends to them.
                            if (pageIndex == 1) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // getJSONArray throws when Data is missing or not an array, which
                            // lands in the catch and shows the failure toast.
                            JSONArray dataArray = dataObject.getJSONArray("Data");
                            if (dataArray != null) {

                                // count is an inherited field and holds the full array length,
                                // even when fewer rows are shown.
                                count = dataArray.length();
                                if (count > 0) {
                                    // At most three drafts are shown because the loop stops after
                                    // i equals 2; for example, an array of 5 adds indexes 0, 1 and
                                    // 2.
                                    for (int i = 0; i < count && i <= 2; i++) {
                                        JSONObject obj = dataArray.optJSONObject(i);
                                        // Each SignItem is built from its JSON object;
                                        // optJSONObject gives null for an entry that is not an
                                        // object.
                                        SignItem item = new SignItem(obj);
                                        list.add(item);
                                    }
                                    // The adapter is notified once, after all rows are added, not
                                    // once per row.
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(mContext.getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(mContext.getResources().getString(R.string.get_data_fail));
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // The inherited httpFail runs only while the fragment still has a context and its
                // activity is not finishing.
                if (mContext != null && !mActivity.isFinishing()) {
                    httpFail();
                }
            }
        });
    }
}
