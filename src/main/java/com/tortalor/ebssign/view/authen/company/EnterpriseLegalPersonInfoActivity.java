/*
 * Collects the legal representative's name, ID number and phone for enterprise verification. It
 * checks the phone with a six-digit SMS code generated on the device, lets the user attach front
 * and back ID photos, and submits everything through a chain of requests. Bank account, bank
 * number, credit code and institution name arrive as intent extras from the previous screen and
 * are sent along with this screen's fields. Pressing send starts a 60-second countdown in which a
 * Handler message re-posts itself each second; a failed SMS request cancels it early. Next posts
 * the enterprise info, then uploads the front (type 3) and back (type 4) images one after the
 * other, then runs the second identify step, and each step starts only after the previous one
 * succeeds.
 */
package com.tortalor.ebssign.view.authen.company;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tortalor.ebssign.util.RegexUtil;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.custom.MyListViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业认证，法人信息
 */

public class EnterpriseLegalPersonInfoActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a camera result
	 * from a gallery pick.
	 */
	private static final int PHOTOGRAPH = 100;
	private static final int ALBUM = 200;
	// 上一个Activity的值
	private String account, bankNum, creditCode, institutionName;
	// 本页的值
	private String name, idCard, phone;
	// 发送验证码等待时间,默认60s
	private int count = 60, time = 60;
	/**
	 * beforePhone records the number used for the last send, so Next can refuse a code that was
	 * sent to a number the user has since edited.
	 */
	private String beforePhone = "", retrySend;
	// 选择照片的临时变量
	private int currentTemp = 1;
	/**
	 * The two image views show the chosen photos; positiveFile and negativeFile hold the files
	 * that are actually uploaded, and Next requires both to be set.
	 */
	private ImageView idcardPositiveImg, idcardInsteadImg;
	private EditText actualNameEtText, documentNumberEtText, phoneEtText, verificationCodeEtText;
	private Button clickSendBtn, nextBtn;
	/**
	 * photoName must survive until onActivityResult, because the camera writes to DIR_PATH plus
	 * this name and the result intent carries no path.
	 */
	private String photoName, createCode = "";
	private File positiveFile, negativeFile; // 身份证正反面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_legal_person_info);
		// Storage permission is requested before the views are set up, since both photo paths read
		// or write files under ImageUtil.DIR_PATH.
		checkStoragePermission();
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// The four extras are stored only for uploadInfoRequest; this screen never shows or edits
		// them.
		institutionName = intent.getStringExtra("institutionName");
		account = intent.getStringExtra("account");
		bankNum = intent.getStringExtra("bankNum");
		creditCode = intent.getStringExtra("creditCode");

		initTitle(getString(R.string.legal_representative));

		retrySend = getString(R.string.retry_send);
		actualNameEtText = (EditText) findViewById(R.id.actualNameEtText);
		documentNumberEtText = (EditText) findViewById(R.id.documentNumberEtText);
		phoneEtText = (EditText) findViewById(R.id.phoneEtText);
		verificationCodeEtText = (EditText) findViewById(R.id.verificationCodeEtText);
		clickSendBtn = (Button) findViewById(R.id.clickSendBtn);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		idcardPositiveImg = (ImageView) findViewById(R.id.idcardPositiveImg);
		idcardInsteadImg = (ImageView) findViewById(R.id.idcardInsteadImg);
		idcardPositiveImg.setOnClickListener(onClickListener);
		idcardInsteadImg.setOnClickListener(onClickListener);
		clickSendBtn.setOnClickListener(onClickListener);
		nextBtn.setOnClickListener(onClickListener);

		// 初始化
		etTexts = new ArrayList<>();
		etTexts.add(actualNameEtText);
		etTexts.add(documentNumberEtText);
		etTexts.add(phoneEtText);
		etTexts.add(verificationCodeEtText);

		actualNameEtText.addTextChangedListener(textWatcher);
		documentNumberEtText.addTextChangedListener(textWatcher);
		phoneEtText.addTextChangedListener(textWatcher);
		verificationCodeEtText.addTextChangedListener(textWatcher);

		// 初始nexBtn
		initNextBtn(false);
	}

	@Override
	protected void doThing() {
		// The inputs are checked again here and both buttons are refreshed, so Next is enabled
		// only when StringUtil.inputValidation accepts all four fields.
		super.doThing();
		// 输入框验证
		boolean isClick = StringUtil.inputValidation(etTexts);
		// 初始nexBtn
		initNextBtn(isClick);
	}

	private void initNextBtn(boolean isClick) {
		if (isClick) {
			// Selected and enabled are always set together, so the look of the button matches
			// whether it can be pressed.
			nextBtn.setSelected(true);
			nextBtn.setEnabled(true);
		} else {
			nextBtn.setSelected(false);
			nextBtn.setEnabled(false);
		}

		// 初始clickSendBtn
		phone = phoneEtText.getText().toString().trim();
		// Send is enabled only for an 11-character phone while count equals time. For example,
		// once the first tick has lowered count to 59, typing cannot re-enable send until the
		// countdown resets it.
		if (!StringUtil.isEmpty(phone) && phone.length() == 11 && time == count) {
			clickSendBtn.setSelected(true);
			clickSendBtn.setEnabled(true);
		} else {
			clickSendBtn.setSelected(false);
			clickSendBtn.setEnabled(false);
		}
	}

	/**
	 * 控件监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on the two images set currentTemp before the dialog opens, because the photo
			// result arrives later in onActivityResult and needs to know which side it belongs to.
			switch (v.getId()) {
				case R.id.nextBtn:
					nextVerification();
					break;
				case R.id.clickSendBtn:
					getVerifyCodeVerify();
					break;

				case R.id.idcardPositiveImg:// 身份证正面
					currentTemp = 1;
					showGetPhotoDialog();
					break;
				case R.id.idcardInsteadImg://   身份证反面
					currentTemp = 2;
					showGetPhotoDialog();
					break;
			}
		}
	};

	/**
	 * *************************************  上传图片  *******************************************
	 */
	private void showGetPhotoDialog() {
		final String item[] = getResources().getStringArray(R.array.getPicArray);
		MyListViewDialog dialog = new MyListViewDialog.Builder(this)
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index of the tapped item goes straight to getPhotoByType, so the
						// order of R.array.getPicArray must stay camera first, gallery second.
						getPhotoByType(which);
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Type 0 launches the camera and type 1 opens the gallery; any other index does nothing.
	 */
	private void getPhotoByType(int type) {
		switch (type) {
			case 0://拍照
				photoName = ImageUtil.getPhotoName();
				ImageUtil.takePhoto(mActivity, ImageUtil.DIR_PATH, photoName, PHOTOGRAPH);
				break;
			case 1://相册
				// On KITKAT and later the gallery is opened with ACTION_PICK on external images;
				// older versions go through ImageUtil.choosePhoto. Both return under ALBUM.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent getImage = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImage, ALBUM);
				} else {
					ImageUtil.choosePhoto(mActivity, ALBUM);
				}
				break;
		}
	}

	/**
	 * 获取验证码验证
	 */
	private void getVerifyCodeVerify() {
		phone = phoneEtText.getText().toString().trim();
		// The number is recorded even when its format is rejected, and a later Next compares the
		// current text against this value.
		beforePhone = phone;
		if (!RegexUtil.isMobileNumber(phone)) {
			showToast(getString(R.string.phone_format_info));
		} else {
			// The button shows the full count at once, and the first delayed message lowers it one
			// second later.
			clickSendBtn.setText(count + retrySend);
			clickSendBtn.setSelected(false);
			clickSendBtn.setEnabled(false);
			handler.sendEmptyMessageDelayed(0, 1000);
			phoneValidationRequest(phone);
		}
	}

	/**
	 * 下一步验证
	 */
	private void nextVerification() {
		// The checks run in order and only the first failure is shown: phone unchanged since send,
		// code match, phone format, ID format, both photos present. Only then is anything sent.
		name = actualNameEtText.getText().toString().trim();
		idCard = documentNumberEtText.getText().toString().trim();
		String nextPhone = phoneEtText.getText().toString().trim();
		String verifyCode = verificationCodeEtText.getText().toString().trim();

		if (!beforePhone.equals(nextPhone)) {
			showToast(getString(R.string.please_re_get_verification_code));
		} else if (!createCode.equals(verifyCode)) {
			showToast(getString(R.string.verification_code_empty_info));
		} else if (!RegexUtil.isMobileNumber(phone)) {
			// phone holds the current phone text, which initNextBtn reads again each time it runs.
			showToast(getString(R.string.phone_format_info));
		} else if (!RegexUtil.isIDCode(idCard)) {
			showToast(getString(R.string.iccard_format_info));
		} else if (positiveFile == null || negativeFile == null) {
			showToast(getString(R.string.please_upload_idcard_positive_negative));
		} else {
			uploadInfoRequest();
		}
	}

	/**
	 * 获取验证码失败
	 */
	private void getFaile() {
		// Removing the pending tick stops the countdown, and count is set back to time so
		// initNextBtn's equality check passes again.
		handler.removeMessages(0);
		count = time;
		clickSendBtn.setEnabled(true);
		clickSendBtn.setText(getString(R.string.click_send));
	}

	/**
	 * 验证码等待时间计时器
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick lowers count by one and posts the next tick while it is still positive.
			// Starting from 60, sixty ticks bring it to 0, and the else branch then re-arms the
			// button.
			count--;
			if (count > 0) {
				handler.sendEmptyMessageDelayed(0, 1000);
				clickSendBtn.setText(count + retrySend);
			} else {
				// Here count is reset to the literal 60, which equals time's starting value.
				count = 60;
				clickSendBtn.setSelected(true);
				clickSendBtn.setEnabled(true);
				clickSendBtn.setText(getString(R.string.click_send));
			}
			// Returning false also lets the Handler's own handleMessage run; this plain Handler
			// adds nothing there.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so that no delayed message updates the button after the
		// activity is destroyed.
		handler.removeMessages(0);
	}

	/**
	 * *********************************  网络请求  *************************************************
	 */
	/**
	 * 手机号验证
	 *
	 * @param phone
	 */
	private void phoneValidationRequest(String phone) {
		// The code is generated here and kept in createCode, and nextVerification compares the
		// user's input against it. A new send replaces the previous code.
		createCode = StringUtil.getSixRandomNum() + "";
		// The SMS text is the code placed between two string resources, and it is posted with the
		// phone as To.
		String content = getString(R.string.validation_before) + createCode + " " + getString(R.string.validation_after);
		Map<String, String> params = new HashMap<>();
		final String surl = "https://api.app.example/AppApi/Service/SendSms";
		params.put("To", phone);
		params.put("Body", content);

		OkHttpUtils
				.post(surl)
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						if (response != null && response.code() == 200) {
							HhxhLog.i("Result:" + s);
							try {
								JSONObject dataObject = new JSONObject(s);
								// A Code of 1 in the JSON body means the send succeeded. Any other
								// value shows the server's Message and stops the countdown, so the
								// user can retry at once.
								if (dataObject.optInt("Code") == 1) {
									showToast(getString(R.string.send_verification_code_success));
								} else {
									showToast(dataObject.optString("Message"));
									getFaile();
								}
							} catch (JSONException e) {
								// A body that is not valid JSON, or a response that is not 200, is
								// treated like a failed send and also re-enables the button.
								showToast(getResources().getString(R.string.get_data_fail));
								getFaile();
							}
						} else {
							showToast(getResources().getString(R.string.get_data_fail));
							getFaile();
						}
					}

					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
						super.onError(isFromCache, call, response, e);
						// The error handling runs only while the activity is alive, so no toast or
						// button update touches a closing screen.
						if (mContext != null && !isFinishing()) {
							httpFail();
							getFaile();
						}
					}

					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						if (mContext != null && !isFinishing()) {
							// Each request shows a progress dialog in onBefore and closes it in
							// onAfter, with the same check that the activity is not finishing.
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

	/**
	 * 上传企业信息
	 */
	private void uploadInfoRequest() {
		Map<String, String> params = new HashMap<>();
		final String surl = "https://api.app.example/AppApi/UserInfo/EntIdentify";
		// The enterprise fields from the previous screen are sent together with the values read
		// from this screen's inputs in nextVerification.
		params.put("UserId", UserPrefs.getUserId());
		params.put("Name", name);
		params.put("IdCardNo", idCard);
		params.put("UserBankMobile", phone);
		params.put("BankAccount", account);
		params.put("BankName", bankNum);
		params.put("EntName", institutionName);
		params.put("EntRegNo", creditCode);
		// EntOrgCode is always sent as an empty string.
		params.put("EntOrgCode", "");

		OkHttpUtils
				.post(surl)
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						if (response != null && response.code() == 200) {
							HhxhLog.i("Result:" + s);
							try {
								JSONObject dataObject = new JSONObject(s);
								if (dataObject.optInt("Code") == 1) {
									// Only a successful info submit starts the image uploads,
									// beginning with the front side as type 3.
									uploadRequest(3, positiveFile);
								} else {
									// On failure the chain stops here and no image is uploaded.
									showToast(dataObject.optString("Message"));
								}
							} catch (JSONException e) {
								showToast(getResources().getString(R.string.register_fail));
							}
						} else {
							showToast(getResources().getString(R.string.register_fail));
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

	/**
	 * 上传身份证图片
	 */
	private void uploadRequest(final int cardType, File file) {
		// HttpParams is used here so the File can be sent as a multipart part next to the text
		// fields.
		HttpParams params = new HttpParams();
		final String surl = "https://api.app.example/AppApi/UserInfo/UploadQualifications";
		params.put("UserId", UserPrefs.getUserId());
		// FileType is the card side: 3 uploads positiveFile and 4 uploads negativeFile.
		params.put("FileType", String.valueOf(cardType));
		params.put("File", file);

		OkHttpUtils
				.post(surl)
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						if (response != null && response.code() == 200) {
							HhxhLog.i("Result:" + s);
							try {
								JSONObject dataObject = new JSONObject(s);
								if (dataObject.optInt("Code") == 1) {
									JSONObject dataObj = dataObject.optJSONObject("Data");
									dataObj.optString("dataObj");
									dataObj.optString("FileName");
									dataObj.optString("FileUrl");
									// 回调，当上传成功之后的操作
									if (cardType == 3) {
										// After the front succeeds the back is uploaded, and after
										// the back succeeds the second identify step runs. Any
										// failure stops the chain with a toast and leaves the user
										// on this screen.
										uploadRequest(4, negativeFile);
									} else if (cardType == 4) {
										verifySuccessRequest();
									}
								} else {
									showToast(dataObject.optString("Message"));
								}
							} catch (JSONException e) {
								showToast(getResources().getString(R.string.submit_fail));
							}
						} else {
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

	// 身份验证(第二步)
	private void verifySuccessRequest() {
		HttpParams params = new HttpParams();
		// UserId goes in the query string; the body parameters are empty.
		final String surl = "https://api.app.example/AppApi/UserInfo/IdentifySecondStep?UserId=" + UserPrefs.getUserId();

		OkHttpUtils
				.post(surl)
				.params(params)
				.execute(new StringCallback() {
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						if (response != null && response.code() == 200) {
							HhxhLog.i("Result:" + s);
							try {
								JSONObject dataObject = new JSONObject(s);
								// On success the server's message is shown and the waiting screen
								// opens. finish removes this screen, so going back from the
								// waiting screen does not return here.
								if (dataObject.optInt("Code") == 1) {
									showToast(dataObject.optString("Message"));
									Intent waitIntent = new Intent();
									waitIntent.setClass(mContext, EnterpriseWaitCensorActivity.class);
									startActivityForResult(waitIntent, RESULT_OK);
									finish();
								} else {
									showToast(dataObject.optString("Message"));
								}
							} catch (JSONException e) {
								showToast(getResources().getString(R.string.submit_fail));
							}
						} else {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled camera or gallery leaves both the image
		// and its file unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		//当返回码为0的时候,不进行任何操作
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTOGRAPH) {//拍照
				// The camera saved the photo at the path built from photoName in getPhotoByType,
				// so the same path is used both to show it and to upload it.
				String photoUrl = ImageUtil.DIR_PATH + photoName;
				Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mContext, photoUrl);
				// currentTemp is 1 for the front side and 2 for the back. Any value other than 1
				// fills the back.
				if (currentTemp == 1) {
					idcardPositiveImg.setImageBitmap(bitmap);
					positiveFile = new File(photoUrl);
				} else {
					idcardInsteadImg.setImageBitmap(bitmap);
					negativeFile = new File(photoUrl);
				}
			} else if (requestCode == ALBUM) {//本地相册
				if (data != null) {
					Uri uri = data.getData();
					// The gallery image is decoded from the returned Uri and saved as a new file
					// under DIR_PATH, and that saved copy is what gets uploaded.
					Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
					String path = ImageUtil.saveBitmapToLocal(bitmap, ImageUtil.DIR_PATH,
							ImageUtil.getPhotoName());
					if (currentTemp == 1) {
						idcardPositiveImg.setImageBitmap(bitmap);
						positiveFile = new File(path);
					} else {
						idcardInsteadImg.setImageBitmap(bitmap);
						negativeFile = new File(path);
					}
				} else if (requestCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
}
