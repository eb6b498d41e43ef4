/*
 * Lists the user's signature images and lets the user add, delete or make one the default, with
 * each change sent to the HTTP API. On start, the list is fetched into signatureList, which the
 * adapter shares, so clearing or adding items and then calling notifyDataSetChanged redraws the
 * ListView. Adding goes through the title button, then a dialog chosen by user type, then either
 * drawing a signature in AddSignatureActivity or picking an album image after a storage permission
 * check. The picked image is scaled, saved locally and uploaded. Delete and set-default come back
 * from adapter callbacks and ask for confirmation first. Every successful change reloads the whole
 * list from the server instead of editing it locally.
 */
package com.tortalor.ebssign.view.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.ImageUtil;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.view.BaseListActivity;
import com.tortalor.ebssign.view.my.adapter.MySignatureAdapter;
import com.tortalor.ebssign.view.my.model.MySignatureItem;

import java.io.File;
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

public class MySignatureActivity extends BaseListActivity {
    /**
     * Request codes for startActivityForResult: ALBUM for the image picker and ADD_SIGN for
     * AddSignatureActivity. Both are dispatched in onActivityResult, so the two values must stay
     * distinct.
     */
    private static final int ALBUM = 200;
    private static final int ADD_SIGN = 1;
    private ListView signatureListView;
    private MySignatureAdapter signatureAdapter;
    /**
     * This is the same list instance passed to the adapter in initView. It must be changed in
     * place (clear, add) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<MySignatureItem> signatureList;

    /**
     * Kept as a field so the shared click listener can dismiss the personal dialog when one of its
     * two buttons is tapped.
     */
    private AlertDialog personalDialog;
    private AlertDialog enterpriseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_signature);
        initView();
        getMySignatureRequest();
    }

    /**
     * Adds a visible "add" button to the title bar and routes its clicks to the shared
     * onClickListener, which handles it under the titleRightText id.
     */
    @Override
    protected void initTitle(String title) {
        super.initTitle(title);
        titleRightText.setText(getString(R.string.add_to));
        titleRightText.setOnClickListener(onClickListener);
        titleRightText.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is built around the empty list here, before onCreate starts the first request,
     * so the response has a list and adapter to fill.
     */
    private void initView() {
        initTitle(getString(R.string.my_signature));
        signatureListView = (ListView) findViewById(R.id.signatureListView);
        signatureList = new ArrayList<>();
        signatureAdapter = new MySignatureAdapter(mContext, signatureList);
        signatureAdapter.setSignatureOperateListener(operateListener);
        signatureListView.setAdapter(signatureAdapter);
    }

    /**
     * User type 0 gets the personal dialog with two choices: draw a signature or upload a photo.
     * Any other type gets a two-button dialog with a company upload tip, where only "photo upload"
     * continues, to the storage permission check.
     */
    private void showCreateDialog() {
        if (UserPrefs.getUserType() == 0) {
            showPersonalDialog();
        } else {
            OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, getString(R.string.company_signature_upload_tips), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(R.string.photo_upload), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    checkStoragePermission();
                }
            });
        }
    }

    private void showPersonalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // In this layout, the againText view is the upload button and openText is the create
        // button. onClickListener maps those ids to the album flow and to AddSignatureActivity.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_create_personal_signature_, null);
        TextView uploadText = (TextView) view.findViewById(R.id.againText);
        TextView createText = (TextView) view.findViewById(R.id.openText);
        uploadText.setOnClickListener(onClickListener);
        createText.setOnClickListener(onClickListener);
        builder.setView(view);
        personalDialog = builder.create();
        personalDialog.show();
    }

    /**
     * One listener serves the title button and both buttons of the personal dialog, so it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleRightText:
                    showCreateDialog();
                    break;
                case R.id.openText:
                    // personalDialog is only assigned once showPersonalDialog has run, so it is
                    // checked for null before it is dismissed.
                    if (personalDialog != null && personalDialog.isShowing()) {
                        personalDialog.dismiss();
                    }
                    Intent addIntent = new Intent();
                    addIntent.setClass(mContext, AddSignatureActivity.class);
                    // AddSignatureActivity reports back under ADD_SIGN, and a RESULT_OK there
                    // reloads the list.
                    startActivityForResult(addIntent, ADD_SIGN);
                    break;
                case R.id.againText:
                    if (personalDialog != null && personalDialog.isShowing()) {
                        personalDialog.dismiss();
                    }
                    checkStoragePermission();
                    break;
            }
        }
    };

    /**
     * If storage write permission is already granted, the album opens at once. Otherwise
     * permission is requested with STORAGE_CODE, and the album is not opened on that path. When
     * the system says a rationale should be shown, an explanation dialog comes first and the
     * request is made from its confirm button.
     */
    @Override
    protected void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(MySignatureActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
            }
        } else {
            selectAlbum();
        }
    }

    /**
     * Callbacks raised by the adapter's row controls. Both operations show a confirmation dialog
     * and send their request only from the dialog's positive button.
     */
    private MySignatureAdapter.SignatureOperateListener operateListener = new MySignatureAdapter.SignatureOperateListener() {
        @Override
        public void deleteSign(final String fileId) {

            OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                    mContext.getString(R.string.is_confirm_delete), new DialogInterface.OnClickListener
                            () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            delSignatureRequest(fileId);
                        }
                    });
        }

        @Override
        public void setDefault(final MySignatureItem signItem) {
            // The confirmation, and so the request, only happens when getIsValidVersion() is
            // false. For an item where it is true, tapping does nothing.
            if (!signItem.getIsValidVersion()) {
                OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
                        mContext.getString(R.string.is_confirm_default), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface
                                                                dialog, int which) {
                                        dialog.dismiss();
                                        setDefaultRequest(signItem.getFileId());
                                    }
                                });
            }
        }
    };

    private void selectAlbum() {
        // On KITKAT and later, an ACTION_PICK intent over external images is used. Older versions
        // go through ImageUtil.choosePhoto. Both return under ALBUM, so onActivityResult handles
        // them the same way.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Intent getImage = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getImage, ALBUM);
        } else {
            ImageUtil.choosePhoto(this, ALBUM);
        }
    }

    /**
     * Fetches the signature list with a GET that carries UserId in the query string; the params
     * map stays empty. Only an HTTP 200 with JSON "Code" equal to 1 rebuilds the list, with one
     * item per element of the "Data" array, in server order.
     */
    private void getMySignatureRequest() {
        Map<String, String> params = new HashMap<>();
        String url = "https://api.sign-service.example/AppApi/UserInfo/GetSignPicByUserId?UserId=" + UserPrefs.getUserId();
        OkHttpUtils
                .get(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result,
                                           Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                stopProgressDialog(mContext);
                                JSONObject dataObject = new JSONObject(result);
                                int code = dataObject.optInt("Code");
                                if (code == 1) {
                                    // Clearing and notifying before the rebuild means stale rows
                                    // disappear even when the new "Data" array is empty.
                                    if (signatureList.size() > 0) {
                                        signatureList.clear();
                                        signatureAdapter.notifyDataSetChanged();
                                    }

                                    // getJSONArray throws a JSONException when "Data" is missing
                                    // or is not an array. That exception lands in the catch below
                                    // and shows the generic failure toast.
                                    JSONArray dataArray = dataObject.getJSONArray("Data");
                                    if (dataArray != null) {
                                        int length = dataArray.length();
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject obj = dataArray.optJSONObject(i);
                                                MySignatureItem item = new MySignatureItem(obj);
                                                signatureList.add(item);
                                            }
                                            // The adapter is only notified again when at least one
                                            // item was added. For an empty array, the earlier
                                            // clear and notify already left an empty list on
                                            // screen.
                                            if (signatureList.size() > 0) {
                                                signatureAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    // Any "Code" other than 1 shows the server's "Message" and
                                    // leaves the current list untouched. A missing "Code" also
                                    // takes this branch, because optInt returns 0.
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string
                                        .get_data_fail));
                            }
                        } else {
                            // A null response or any status other than 200 shows the generic
                            // get_data_fail toast.
                            showToast(getResources().getString(R.string
                                    .get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                        @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Skips the failure handling once the activity is finishing, so no UI work
                        // runs against a closing screen.
                        if (mContext != null && !isFinishing()) {
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (mContext != null && !isFinishing()) {
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String result, Call call,
                                        @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, result, call, response, e);
                        if (mContext != null && !isFinishing()) {
                        }
                    }
                });
    }

    /**
     * Deletes one signature by sending fileId in the query string of a POST with an empty params
     * map. A progress dialog is shown in onBefore and closed in onAfter, which the library runs
     * whatever the outcome.
     */
    private void delSignatureRequest(String fileId) {
        Map<String, String> params = new HashMap<>();
        String url = "https://api.sign-service.example/AppApi/UserInfo/DelSignPicByFileId?fileId=" + fileId;
        OkHttpUtils
                .post(url)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result,
                                           Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
                                int code = dataObject.optInt("Code");
                                if (code == 1) {
                                    showToast(dataObject.optString("Message"));
                                    stopProgressDialog(mContext);
                                    // On success, the full list is fetched again rather than the
                                    // row being removed locally, so the screen matches the server.
                                    getMySignatureRequest();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string
                                        .get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string
                                    .get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                        @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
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
                    public void onAfter(boolean isFromCache, @Nullable String result, Call call,
                                        @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, result, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /**
     * Marks one signature as the default by posting UserId and fileId as form parameters. Response
     * handling follows the same Code and Message rules as the delete request.
     */
    private void setDefaultRequest(String fileId) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserPrefs.getUserId());
        params.put("fileId", fileId);
        OkHttpUtils
                .post("https://api.sign-service.example/AppApi/UserInfo/SetDefaultSignPic")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result,
                                           Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
                                int code = dataObject.optInt("Code");
                                if (code == 1) {
                                    showToast(dataObject.optString("Message"));
                                    stopProgressDialog(mContext);
                                    // The list is reloaded so that the new default state of every
                                    // item comes from the server.
                                    getMySignatureRequest();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string
                                        .get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string
                                    .get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                        @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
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
                    public void onAfter(boolean isFromCache, @Nullable String result, Call call,
                                        @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, result, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }

    /**
     * Uploads the saved image by posting UserId together with the file itself as the "file"
     * parameter. A Code of 1 reloads the list so the new signature appears.
     */
    private void addSignatureRequest(File file) {
        HttpParams params = new HttpParams();
        params.put("UserId", UserPrefs.getUserId());
        params.put("file", file);
        OkHttpUtils.post("https://api.sign-service.example/AppApi/UserInfo/UploadSignPic")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result,
                                           Request request, @Nullable Response response) {
                        if (response != null && response.code() == 200) {
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
                                int code = dataObject.optInt("Code");
                                if (code == 1) {
                                    showToast(dataObject.optString("Message"));
                                    stopProgressDialog(mContext);
                                    // As with the other changes, success triggers a full list
                                    // reload. A failure only shows the server message or the
                                    // generic toast, and the list stays as it was.
                                    getMySignatureRequest();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e) {
                                showToast(getResources().getString(R.string
                                        .get_data_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string
                                    .get_data_fail));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                        @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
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
                    public void onAfter(boolean isFromCache, @Nullable String result, Call call,
                                        @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, result, call, response, e);
                        if (mContext != null && !isFinishing()) {
                            stopProgressDialog(mContext);
                        }
                    }
                });

    }

    /**
     * Ignores every result other than RESULT_OK, so a cancelled picker or a cancelled
     * AddSignatureActivity changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_SIGN:
                    getMySignatureRequest();
                    break;
                case ALBUM:
                    // data can be null when the picker returns no intent, and then nothing is
                    // uploaded.
                    if (data != null) {
                        Uri uri = data.getData();
                        // The picked image is loaded and scaled by ImageUtil from its content Uri,
                        // then written under ImageUtil.DIR_PATH with a generated name. The
                        // returned path becomes the file that is uploaded.
                        Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
                        String path = ImageUtil.saveBitmapToLocal(bitmap, ImageUtil.DIR_PATH,
                                ImageUtil.getPhotoName());
                        File file = new File(path);
                        addSignatureRequest(file);
                    }
                    break;
            }
        }
    }
}
