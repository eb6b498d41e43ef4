/*
 * Lets the user draw a signature on a SignView and upload it, with the stored user id, as a POST
 * to the signature endpoint. Creation lays out the screen, binds both buttons to one shared click
 * listener, then checks write-storage permission. The upload callback shows a progress dialog
 * before the request, hides it afterwards, and guards each UI step on the activity still running.
 * A reply with Code 1 toasts the server message, sets RESULT_OK and closes the screen; other
 * replies only toast.
 */
package com.tortalor.ebssign.view.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.SignView;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加签名
 */
public class AddSignatureActivity extends BaseActivity {

    /**
     * The clear button calls clear() on this view, and the save button uploads the File that
     * getCompressionFile() returns.
     */
    private SignView signView;
    //清空按钮
    private Button clearBtn;
    //保存按钮
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);
        initView();
        // Runs on every creation after initView; when the permission is already held it goes
        // straight to doWriteStorage.
        checkStoragePermission();
    }

    private void initView() {
        initTitle(getString(R.string.add_sign));
        signView = findViewById(R.id.signView);
        clearBtn = findViewById(R.id.clearBtn);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn.setOnClickListener(onClickListener);
        saveBtn.setOnClickListener(onClickListener);
    }

    /**
     * A single listener serves both buttons and picks the action by view id; any other id falls
     * through and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //清空
                case R.id.clearBtn:
                    signView.clear();
                    break;
                //保存
                case R.id.saveBtn:
                    // The file is passed to the upload unchecked, so whatever getCompressionFile
                    // returns is what gets sent.
                    addSignatureRequest(signView.getCompressionFile());
                    break;
            }
        }
    };

    /**
     * Sends the user id and the signature file as request params; all handling of the reply
     * happens in the StringCallback below, on the callback's own schedule.
     */
    private void addSignatureRequest(File file) {
        HttpParams params = new HttpParams();
        params.put("UserId", UserPrefs.getUserId());
        params.put("file", file);
        PostRequest request = OkHttpUtils.post("https://appapi.contracthub.example/AppApi/UserInfo/UploadSignPic").params(params);
        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Callbacks can arrive after the user has left the screen, so dialogs are only
                // touched while the activity is not finishing.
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
                // Only an HTTP 200 body is parsed; a null response or any other status shows the
                // generic failure toast.
                if (response != null && response.code() == 200) {
                    HhxhLog.i("Result:" + s);
                    try {
                        JSONObject dataObject = new JSONObject(s);
                        // optInt yields 0 when Code is missing, so a reply without Code is treated
                        // as a failure and only its Message is shown.
                        if (dataObject.optInt("Code") == 1) {
                            showToast(dataObject.optString("Message"));
                            // RESULT_OK lets the activity that started this screen know the upload
                            // succeeded before it closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(dataObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON ends here with the generic failure toast,
                        // and the screen stays open.
                        showToast(getResources().getString(R.string.get_data_fail));
                    }
                } else {
                    showToast(getResources().getString(R.string.get_data_fail));
                }

            }
        });
    }

    /**
     * Both branches ask with request code STORAGE_CODE, so any result handler must match it. The
     * explanation dialog shows only when the system reports that the user refused before;
     * otherwise the system prompt opens directly.
     */
    @Override
    protected void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(AddSignatureActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_CODE
                        );
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
            }
        } else {
            // Permission already granted: no dialog or system prompt is shown.
            doWriteStorage();
        }
    }

    @Override
    public void doWriteStorage() {

    }
}
