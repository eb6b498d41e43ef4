/*
 * Gathers an enterprise's basic details (institution name, account category, bank account and
 * unified credit code) and a business-licence image, uploads the image, and on success moves on to
 * the legal-person screen. The four text fields are registered in etTexts, and doThing
 * re-validates that list to switch the next button on or off. Tapping the image opens a
 * camera/album chooser. onActivityResult then stores the picked image in file and shows it as a
 * preview. Pressing next checks that every field is filled and a file exists, posts the file with
 * the user id, and forwards the trimmed field values as intent extras.
 */
package com.tortalor.ebssign.view.authen.company;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.ImageUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.MyListViewDialog;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseAuthenActivity extends BaseActivity {

    private EditText institutionEdit;//机构名称
    private EditText accountEdit;//账号类别
    private EditText bankEdit;//开户银行
    private EditText creditCodeEdit;//统一社会信用代码
    private ImageView idcardPositiveImg;//营业执照
    private Button nextBtn;//下一步

    /**
     * The four strings below are filled by nextVerification and read later in the upload callback
     * to build the next screen's intent extras, so they must be set before uploadRequest runs.
     */
    private String institutionName;//机构名称
    private String account;//账号类别
    private String bankNum;//开户账号
    private String creditCode;//统一信用代码
    //营业执照
    private final static int PHOTOGRAPH = 100;
    /**
     * Request codes tell camera results from album results in onActivityResult. They must differ
     * from each other and from RESULT_OK, which has its own branch there.
     */
    private final static int ALBUM = 200;
    /**
     * Stays null until a camera or album result arrives, and nextVerification refuses to upload
     * while it is null. Each new pick replaces it with the latest image's local path.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_authen);

        checkStoragePermission();
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.basic_information));
        institutionEdit = (EditText) findViewById(R.id.institutionEdit);
        accountEdit = (EditText) findViewById(R.id.accountEdit);
        bankEdit = (EditText) findViewById(R.id.bankEdit);
        creditCodeEdit = (EditText) findViewById(R.id.creditCodeEdit);
        idcardPositiveImg = (ImageView) findViewById(R.id.idcardPositiveImg);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        idcardPositiveImg.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);

        // The order of this list is the order in which StringUtil.inputValidation receives the
        // fields from doThing. The list must hold exactly the fields that gate the next button.
        etTexts = new ArrayList<>();
        etTexts.add(institutionEdit);
        etTexts.add(accountEdit);
        etTexts.add(bankEdit);
        etTexts.add(creditCodeEdit);

        institutionEdit.addTextChangedListener(textWatcher);
        accountEdit.addTextChangedListener(textWatcher);
        bankEdit.addTextChangedListener(textWatcher);
        creditCodeEdit.addTextChangedListener(textWatcher);

        // The button starts disabled, so nothing can be submitted until the fields have been
        // validated at least once.
        initNextBtn(false);
    }

    @Override
    protected void doThing() {
        super.doThing();
        // Each call re-validates all four fields together rather than only the field that changed.
        boolean isClick = StringUtil.inputValidation(etTexts);
        initNextBtn(isClick);
    }

    /**
     * 提交是否可以点击
     */
    private void initNextBtn(boolean isClick) {
        // setEnabled blocks clicks, while setSelected only changes the view's selected state,
        // which a state-list background can style. Both are kept in step.
        if (isClick) {
            nextBtn.setSelected(true);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setSelected(false);
            nextBtn.setEnabled(false);
        }
    }

    /**
     * 输入验证
     */
    private void nextVerification() {
        // Values are trimmed before the empty checks, so surrounding spaces are neither sent nor
        // counted as content.
        institutionName = institutionEdit.getText().toString().trim();
        account = accountEdit.getText().toString().trim();
        bankNum = bankEdit.getText().toString().trim();
        creditCode = creditCodeEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(institutionName) && !StringUtil.isEmpty(account)
                && !StringUtil.isEmpty(bankNum) && !StringUtil.isEmpty(creditCode)) {
            // The text check runs first, so a missing field shows the general prompt even when no
            // image has been chosen either.
            if (file == null) {
                showToast(getString(R.string.please_upload_business_license_prompt));
            } else {
                // 6 is the FileType code for a business licence, as the uploadRequest doc states.
                uploadRequest(6, file);
            }
        } else {
            showToast(getString(R.string.personal_info_verify_prompt));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nextBtn:
                    nextVerification();//输入验证
                    break;

                case R.id.idcardPositiveImg://营业执照
                    showGetPhotoDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示获取照片方式选择框
     */
    private void showGetPhotoDialog() {
        // The order of getPicArray must match getPhotoByType: item 0 takes a photo and item 1
        // opens the album. Any other index does nothing.
        String[] items = getResources().getStringArray(R.array.getPicArray);
        MyListViewDialog dialog = new MyListViewDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPhotoByType(which);
                        // The dialog is closed only after the capture or pick has been started.
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 根据选择方式调用相应方法
     */
    private void getPhotoByType(int type) {
        switch (type) {
            case 0://拍照
                // The camera always writes to the fixed name photo.png, so each shot overwrites
                // the last one. onActivityResult rebuilds this same path by concatenation, so the
                // two must stay in agreement.
                ImageUtil.takePhoto(mActivity, ImageUtil.DIR_PATH,
                        "photo.png", PHOTOGRAPH);
                break;

            case 1://相册
                // From KitKat on, the gallery is opened through ACTION_PICK on external images.
                // Older versions go through ImageUtil.choosePhoto. Both use the ALBUM code, so
                // onActivityResult handles them the same way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Intent getImage = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImage, ALBUM);
                } else {
                    ImageUtil.choosePhoto(mActivity, ALBUM);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交服务端
     *
     * @param cardType 资格类型 6、营业执照
     * @param file 图片文件
     */
    private void uploadRequest(int cardType , File file) {
        HttpParams params = new HttpParams();
        // The user id, the type code and the file travel as a single multipart post.
        params.put("UserId", UserPrefs.getUserId());
        params.put("FileType", String.valueOf(cardType));
        params.put("File", file);
        OkHttpUtils.post("https://appapi.contract.example/AppApi/UserInfo/UploadQualifications")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String result, Request request, @Nullable Response response) {
                        // A body is parsed only when a response exists with HTTP 200. Any other
                        // status shows the generic submit-failure toast.
                        if(response != null && response.code() == 200){
                            HhxhLog.i("Result:" + result);
                            try {
                                JSONObject dataObject = new JSONObject(result);
                                // A Code of 1 means the server accepted the file. Any other value
                                // shows the server's own Message text.
                                if(dataObject.optInt("Code") == 1){
                                    JSONObject dataObj = dataObject.optJSONObject("Data");
                                    dataObj.optString("dataObj");
                                    dataObj.optString("FileName");
                                    dataObj.optString("FileUrl");

                                    Intent mainIntent = new Intent();
                                    mainIntent.setClass(mContext, EnterpriseLegalPersonInfoActivity.class);
                                    // The next screen receives the trimmed values captured in
                                    // nextVerification, not the live text of the fields.
                                    mainIntent.putExtra("institutionName",institutionName);
                                    mainIntent.putExtra("account",account);
                                    mainIntent.putExtra("bankNum",bankNum);
                                    mainIntent.putExtra("creditCode",creditCode);
                                    startActivityForResult(mainIntent , RESULT_OK);

                                    // Finishing here means going back from the next screen skips
                                    // this form.
                                    finish();
                                } else {
                                    showToast(dataObject.optString("Message"));
                                }
                            } catch (JSONException e){
                                showToast(getResources().getString(R.string.submit_fail));
                            }
                        } else {
                            showToast(getResources().getString(R.string.submit_fail));
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // UI calls are skipped once the activity is finishing, so no dialog or
                        // toast is shown on a closing window.
                        if(mContext != null && !isFinishing()){
                            httpFail();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if(mContext != null && !isFinishing()){
                            // The progress dialog opened here is closed in onAfter, which runs
                            // after both success and failure.
                            startProgressDialog(mContext,getString(R.string.get_data));
                        }
                    }

                    @Override
                    public void onAfter(boolean isFromCache, @Nullable String s, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onAfter(isFromCache, s, call, response, e);
                        if (mContext != null && !isFinishing()){
                            stopProgressDialog(mContext);
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album pick leaves the preview and file unchanged.
        if (resultCode == RESULT_OK){
            if(requestCode == PHOTOGRAPH){
                // This path must match the DIR_PATH and photo.png used in getPhotoByType, or the
                // preview and upload would read a different file.
                String photoUrl = ImageUtil.DIR_PATH + "photo.png";
                Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mContext, photoUrl);
                idcardPositiveImg.setImageBitmap(bitmap);
                file = new File(photoUrl);
            }else if(requestCode == ALBUM){
                if(data != null){
                    Uri uri = data.getData();
                    // The album image is scaled and saved under a generated local name, so the
                    // uploaded File points to a local copy rather than the content URI.
                    Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
                    String path = ImageUtil.saveBitmapToLocal(bitmap, ImageUtil.DIR_PATH, ImageUtil.getPhotoName());
                    idcardPositiveImg.setImageBitmap(bitmap);
                    file = new File(path);
                }
            } else if (requestCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
