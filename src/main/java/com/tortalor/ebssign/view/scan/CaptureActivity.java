/*
 * Reads a QR code from a photo and looks up the user whose identifier it holds. The camera opens
 * on creation and again from the scan button. The returned image, either a bitmap extra or a
 * content Uri, is decoded with zxing, and the trimmed text is sent as UserName to a user lookup. A
 * found user (Code 1 with a Data object) opens CreateContactActivity with phone, email, name and
 * identification flag, and this screen closes. In every other case a toast explains the failure.
 */
package com.tortalor.ebssign.view.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.BaseRequest;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contact.CreateContactActivity;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描：用系统相机拍照（或选图），识别其中的二维码（用户的手机号），
 * 查到用户后打开添加联系人界面。
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * Request code for the capture intent. Results that arrive with any other code are ignored.
	 */
	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitle(getString(R.string.scan_qrcode));
		findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		// The camera opens as soon as the screen is created, so the scan button is only needed to
		// try again.
		takePicture();
	}

	private void takePicture() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures, results for other requests and results without an Intent are all
		// ignored silently, with no toast.
		if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		// 相机返回缩略图 "data"，相册返回图片 Uri
		Bitmap bitmap = null;
		// The inline "data" extra is preferred. The Uri is tried only when no Bitmap extra is
		// present.
		if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// A decode failure leaves bitmap null, which leads to the no-QR-code toast rather
				// than an error.
				HhxhLog.i("decode image fail:" + e);
			}
		}
		String mobile = bitmap == null ? null : decode(bitmap);
		// Blank or whitespace-only text counts as no code. The trimmed value is what gets
		// searched.
		if (mobile == null || mobile.trim().length() == 0) {
			showToast(getString(R.string.no_qrcode));
		} else {
			searchUserRequest(mobile.trim());
		}
	}

	/**
	 * zxing 识别二维码，识别不到返回 null
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel, row by row, as RGBLuminanceSource expects. A 640x480 image needs
		// 307,200 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Limiting decoding to QR codes and enabling TRY_HARDER trades speed for a more thorough
		// search. The text is read as UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			// Any decode failure, including the NotFoundException raised when no code is present,
			// returns null instead of propagating.
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 按手机号查询用户
	 */
	private void searchUserRequest(String mobile) {
		// The params map stays empty; the mobile number travels only in the query string.
		Map<String, String> params = new HashMap<>();
		String url = "https://appapi.contacts.example/AppApi/UserInfo/GetUsers?UserName=" + mobile;
		OkHttpUtils.get(url).params(params).execute(new StringCallback() {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
				if (response != null && response.code() == 200) {
					HhxhLog.i("Result:" + s);
					try {
						JSONObject object = new JSONObject(s);
						JSONObject data = object.optJSONObject("Data");
						// Success needs both Code 1 and a Data object. Code 1 without Data is
						// treated as a user who does not exist.
						if (object.optInt("Code") == 1 && data != null) {
							Intent intent = new Intent(mContext, CreateContactActivity.class);
							intent.putExtra("phone", data.optString("Mobile"));
							intent.putExtra("email", data.optString("Email"));
							intent.putExtra("name", data.optString("UserName"));
							intent.putExtra("isIdentify", data.optBoolean("IsIdentify"));
							// The scanner finishes after starting the contact screen, so pressing
							// back from that screen skips the scanner.
							startActivity(intent);
							finish();
						} else {
							showToast(getString(R.string.scan_user_not_exist));
						}
					} catch (JSONException e) {
						showToast(getString(R.string.get_data_fail));
					}
				} else {
					showToast(getString(R.string.get_data_fail));
				}
			}

			@Override
			public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
				super.onError(isFromCache, call, response, e);
				// The error handler, like the dialog start and stop below, is skipped once the
				// activity is finishing, because the callback can arrive after the screen has
				// gone.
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
