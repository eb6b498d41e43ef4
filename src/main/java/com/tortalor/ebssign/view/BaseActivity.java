/*
 * Shared base for the app's activities. It provides a standard title bar, one tracked progress
 * dialog, a network-failure prompt, a text watcher that passes every edit to doThing, paging
 * counters, and runtime permission requests. Subclasses override the empty hooks doThing,
 * doStorageThing and doCameraStorageThing. The permission check methods call the hook at once when
 * everything is already granted. Otherwise they request the missing permissions, first showing an
 * explanation dialog if needed, and onRequestPermissionsResult calls the same hook only when every
 * requested permission was granted.
 */
package com.tortalor.ebssign.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.custom.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类：公共title、进度框、toast、输入监听、分页计数、权限申请（相机 17，读写 18）。
 * BaseFragment 的 activity 版本。
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected Activity mActivity;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields refer to this activity and are set before a subclass's own onCreate code
		// runs, provided the subclass calls super first.
		mActivity = this;
		mContext = this;
	}

	/**
	 * 全屏（隐藏状态栏），在 setContentView 之前调用
	 */
	protected void hideStatusBan() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// -------------------------公共title------------------------------------//
	protected TextView titleText; // 中间的标题

	protected TextView titleLeftText;

	protected TextView titleRightText;
	protected ImageView titleRightImg;

	/**
	 * 初始化公共title，左侧“返回”点击关闭当前界面
	 */
	protected void initTitle(String title) {
		// A layout containing these ids must already be set; otherwise findViewById returns null
		// and the setText calls below throw.
		titleText = (TextView) findViewById(R.id.titleText);

		titleLeftText = (TextView) findViewById(R.id.titleLeftText);
		// The right-side views are only looked up here; subclasses set their text, images and
		// click handling.
		titleRightText = (TextView) findViewById(R.id.titleRightText);
		titleRightImg = (ImageView) findViewById(R.id.titleRightImg);

		titleLeftText.setText(getString(R.string.back));
		titleText.setText(title);
		titleLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//--------------------输入框监听-------------------
	protected List<EditText> etTexts;

	/**
	 * Nothing is attached here; subclasses add this watcher to their input fields, and after every
	 * edit it calls doThing.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			doThing();
		}
	};

	/**
	 * 输入内容变化后调用，子类重写
	 */
	protected void doThing() {

	}

	//--------------------弹框处理-------------------

	private MyProgressDialog myProgressDialog = null;

	/**
	 * 显示progressDialog，content 为空时不显示
	 */
	public void startProgressDialog(Context context, String content) {
		if (!StringUtil.isEmpty(content)) {
			// Any dialog still open is closed first, so only one is tracked and none is left
			// showing without a reference. Empty content leaves the current dialog as it is.
			stopProgressDialog(context);
			myProgressDialog = new MyProgressDialog.Builder(context).create();
			myProgressDialog.setMessage(content).show();
		}
	}

	/**
	 * 关闭progressDialog，可重复调用
	 */
	public void stopProgressDialog(Context context) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			// Clearing the field makes further calls do nothing.
			myProgressDialog = null;
		}
	}

	/**
	 * 请求网络失败
	 */
	public void httpFail() {
		stopProgressDialog(mContext);
		// Any exception while showing the failure dialog is printed and not rethrown.
		try {
			OpenDialog.getInstance().showDialog(mContext, getString(R.string.network_connection_fails));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//封装 toast
	public void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 分页：页码从 1 开始，每页 10 条
	 */
	protected int pageIndex = 1;
	/**
	 * Page 1 with pageSize 10 covers items 1 to 10, and page 2 covers items 11 to 20.
	 */
	protected int pageSize = 10;
	protected int count = 0;

	//-----------activity 权限申请处理----------
	public static final int CAMERA_CODE = 17;
	/**
	 * These codes come back as requestCode in onRequestPermissionsResult and decide which hook
	 * runs.
	 */
	public static final int STORAGE_CODE = 18;

	//检测读写权限
	protected void checkStoragePermission() {
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// When permission is missing, the hook is deferred to onRequestPermissionsResult under
			// STORAGE_CODE.
			requestWithRationale(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					R.string.requeset_storage_permission, STORAGE_CODE);
		} else {
			doStorageThing();
		}
	}

	protected void doStorageThing() {

	}

	public void doWriteStorage() {

	}

	//检测相机和读写权限
	protected void checkCameraStoragePermission() {
		List<String> denied = new ArrayList<>();
		// Only the missing permissions are requested: with camera granted and storage denied, only
		// storage is requested, still under CAMERA_CODE.
		for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
			if (ActivityCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED) {
				denied.add(p);
			}
		}
		if (denied.isEmpty()) {
			doCameraStorageThing();
		} else {
			requestWithRationale(denied.toArray(new String[denied.size()]),
					R.string.requeset_camera_permission, CAMERA_CODE);
		}
	}

	protected void doCameraStorageThing() {

	}

	/**
	 * 之前禁止过则先弹一次解释框，确认后再申请
	 */
	private void requestWithRationale(final String[] permissions, int explainRes, final int code) {
		// Only the first permission decides whether the explanation is shown. The explanation
		// dialog is non-cancelable, so the request is sent only after its button is pressed.
		if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
			OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(explainRes), getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityCompat.requestPermissions(mActivity, permissions, code);
				}
			});
		} else {
			ActivityCompat.requestPermissions(mActivity, permissions, code);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted, so no hook runs.
		if (grantResults.length == 0) {
			return;
		}
		for (int r : grantResults) {
			// A single denial ends here without calling any hook, so subclasses get no callback
			// when a permission is refused.
			if (r != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// Other request codes are ignored after the default handling in super.
		if (requestCode == STORAGE_CODE) {
			doStorageThing();
		} else if (requestCode == CAMERA_CODE) {
			doCameraStorageThing();
		}
	}
}
