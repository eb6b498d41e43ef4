/*
 * Lets the user pick photos of both sides of an identity card and submits them as a chain of three
 * server calls. currentTemp records which side was tapped, and onActivityResult uses it to place
 * the camera or album image into the matching view and File field. The next button starts the
 * chain only when both files exist: the front uploads with FileType 3, its success triggers the
 * back upload with FileType 4, and that success calls verifySuccessRequest. On Code 1 that call
 * opens the review screen and finishes this one. The progress dialog opened for the first upload
 * is replaced at each step and closed on the explicit failure branches or after the last call.
 */
package com.tortalor.ebssign.view.authen.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.ImageUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.MyListViewDialog;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAuthenActivity extends BaseActivity{
    /**
     * Request codes for the camera and album pickers; onActivityResult tells the two results apart
     * by them.
     */
    private static final int PHOTOGRAPH = 100;
    private static final int ALBUM = 200;
    /**
     * Name of the file the camera writes into ImageUtil.DIR_PATH. It is kept in a field because
     * onActivityResult rebuilds the photo path from it after the camera returns.
     */
    private String photoName;

    private ImageView idcardPositiveImg;
    private ImageView idcardInsteadImg;
    private Button nextBtn;

    /**
     * Local files for the chosen front and back images. Both must be non-null before the upload
     * chain starts, and picking the same side again replaces the reference.
     */
    private File positiveFile;
    private File negativeFile;

    /**
     * Which card side the next picked image belongs to: 1 means the front and any other value the
     * back. It is set before the chooser dialog opens.
     */
    private int currentTemp = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_authen);
        initView();
        checkStoragePermission();
    }

    private void initView() {
        initTitle(getString(R.string.upload_idcard));
        idcardPositiveImg = (ImageView) findViewById(R.id.idcardPositiveImg);
        idcardInsteadImg = (ImageView) findViewById(R.id.idcardInsteadImg);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        idcardPositiveImg.setOnClickListener(onClickListener);
        idcardInsteadImg.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.idcardPositiveImg:
                    currentTemp = 1;
                    showGetPhotoDialog();
                    break;
                case R.id.idcardInsteadImg:
                    currentTemp = 2;
                    showGetPhotoDialog();
                    break;
                case R.id.nextBtn:
                    // Only the front is uploaded here; the back follows from the front's success
                    // callback, so the two uploads never run at once.
                    if(positiveFile != null && negativeFile != null){
                        uploadRequest(3, positiveFile);
                    }else{
                        showToast(getString(R.string.please_upload_idcard_positive_negative));
                    }
                    break;

            }
        }
    };


    private void showGetPhotoDialog() {
        String[] items = getResources().getStringArray(R.array.getPicArray);
        MyListViewDialog dialog = new MyListViewDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the getPicArray resource. getPhotoByType maps 0 to the
                // camera and 1 to the album; other indexes do nothing.
                getPhotoByType(which);
                dialog.cancel();
            }
        }).create();
        dialog.show();
    }

    private void getPhotoByType(int type) {
        switch (type) {
            case 0:// take photo
                photoName = ImageUtil.getPhotoName();
                ImageUtil.takePhoto(mActivity, ImageUtil.DIR_PATH, photoName, PHOTOGRAPH);
                break;
            case 1:// choose photo from album
                // From KitKat on, ACTION_PICK on the external images collection is used, and older
                // versions go through ImageUtil.choosePhoto; both report back under ALBUM.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent getImage = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImage, ALBUM);
                } else {
                    ImageUtil.choosePhoto(this, ALBUM);
                }
                break;

        }
    }

    /**
     * Posts one card image file with the user id and a FileType, 3 for the front and 4 for the
     * back. The success handler starts the next step, so a call with 3 runs the whole sequence.
     */
    private void uploadRequest(int cardType, File file){
        String url = "https://appservice.example/AppApi/UserInfo/UploadQualifications";
        HttpParams params = new HttpParams();
        params.put("UserId", UserPrefs.getUserId());
        params.put("FileType", String.valueOf(cardType));
        params.put("File", file);

        PostRequest request = OkHttpUtils.post(url).params(params);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if(response != null && response.code() == 200){
                    HhxhLog.i("Result:" + s);
                    JSONObject resultObject;
                    try {
                        resultObject = new JSONObject(s);
                        // Example: the front upload returns Code 1, so cardType 3 leads to
                        // uploadRequest(4, negativeFile). When that also returns Code 1, cardType
                        // 4 leads to verifySuccessRequest. Any other Code stops the chain here
                        // with the server's Message.
                        if(resultObject.optInt("Code") == 1) {
                            JSONObject dataObj = resultObject.optJSONObject("Data");
                            String code = dataObj.optString("dataObj");
                            String fileName = dataObj.optString("FileName");
                            String fileUrl = dataObj.optString("FileUrl");
                            if(cardType == 3){ //如果上传成功的是正面
                                uploadRequest(4, negativeFile);
                            }else if(cardType == 4){//上传成功的是反面
                                verifySuccessRequest();
                            }
                        }else{
                            // These failure branches close the dialog themselves, because this
                            // callback's onAfter leaves it open for the next chained request.
                            stopProgressDialog(mContext);
                            showToast(resultObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        stopProgressDialog(mContext);
                        showToast(getResources().getString(R.string.submit_fail));
                    }
                }else{
                    stopProgressDialog(mContext);
                    showToast(getResources().getString(R.string.submit_fail));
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
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    // Closing any open dialog before starting a new one keeps a single dialog on
                    // screen when one upload starts the next.
                    stopProgressDialog(mContext);
                    startProgressDialog(mContext, getString(R.string.get_upload));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                }
            }
        });

    }

    private void verifySuccessRequest() {
        // UserId travels in the query string, while the form body carries no params.
        String url = "https://appservice.example/AppApi/UserInfo/IdentifySecondStep" + "?UserId=" + UserPrefs.getUserId();
        HttpParams params = new HttpParams();

        PostRequest request = OkHttpUtils.post(url).params(params);
        request.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if(response != null && response.code() == 200){
                    HhxhLog.i("Result:" + s);
                    JSONObject resultObject;
                    try {
                        resultObject = new JSONObject(s);
                        // On Code 1 the review screen is opened and this activity finishes, so
                        // leaving the review screen does not return to the upload step.
                        if(resultObject.optInt("Code") == 1) {
                            Intent waitIntent = new Intent();
                            waitIntent.setClass(mContext, WaitCensorActivity.class);
                            startActivityForResult(waitIntent, Activity.RESULT_OK);
                            finish();
                        }else{
                            showToast(resultObject.optString("Message"));
                        }
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.submit_fail));
                    }
                }else{
                    showToast(getResources().getString(R.string.submit_fail));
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
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (mContext != null && !isFinishing()) {
                    stopProgressDialog(mContext);
                    startProgressDialog(mContext, getString(R.string.get_data));
                }
            }

            @Override
            public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onAfter(isFromCache, s, call, response, e);
                if (mContext != null && !isFinishing()) {
                    // As the last call in the chain, this closes the dialog that the first upload
                    // opened.
                    stopProgressDialog(mContext);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, which leaves the previews and files
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTOGRAPH) {
                // The camera wrote to DIR_PATH plus photoName, so the same path serves for the
                // preview bitmap and for the upload file.
                String photoUrl = ImageUtil.DIR_PATH + photoName;
                Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mContext, photoUrl);
                if(currentTemp == 1){
                    idcardPositiveImg.setImageBitmap(bitmap);
                    positiveFile = new File(photoUrl);
                }else{
                    idcardInsteadImg.setImageBitmap(bitmap);
                    negativeFile = new File(photoUrl);
                }
            } else if (requestCode == ALBUM) {
                // The album image is scaled and then saved under a fresh name in DIR_PATH, so the
                // upload uses a local file rather than the content Uri.
                if (data != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
                    String path = ImageUtil.saveBitmapToLocal(bitmap, ImageUtil.DIR_PATH, ImageUtil.getPhotoName());
                    if(currentTemp == 1){
                        idcardPositiveImg.setImageBitmap(bitmap);
                        positiveFile = new File(path);
                    }else{
                        idcardInsteadImg.setImageBitmap(bitmap);
                        negativeFile = new File(path);
                    }
                }
            }else if(requestCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
