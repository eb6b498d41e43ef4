/*
 * Abstract fragment base that stores the hosting activity in onCreate; every helper below depends
 * on that reference. It binds a shared title bar from a fragment's root view and keeps at most one
 * tracked progress dialog, replacing it on each start. On a failed request it closes that dialog
 * and shows a network-failure dialog instead. The camera and storage checks run the overridable
 * hooks doCameraThing or doStorageThing at once when permission is held; otherwise they request
 * the permission through the activity, first showing an explanation dialog when Android asks for
 * one.
 */
package com.tortalor.ebssign.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.custom.MyProgressDialog;

/**
 * Base for fragments: common title bar, progress dialog, toast, paging counters and permission
 * checks. Request codes are BaseActivity.CAMERA_CODE for camera and BaseActivity.STORAGE_CODE for storage.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Null until onCreate runs, so getView, showToast, the dialogs and the permission checks must
	 * not be called before then.
	 */
	protected Activity mActivity;
	protected Context mContext;

	// -------------------------公共title------------------------------------//
	protected RelativeLayout titleLayout;

	protected TextView titleText; // 中间的标题

	protected TextView titleLeftText;
	protected ImageView titleLeftImg;

	protected TextView titleRightText;
	protected ImageView titleRightImg;
	/**
	 * 获取输入法服务，当前不做隐藏处理
	 */
	protected void hideKeyBoard(Activity mActivity) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mActivity.getCurrentFocus() != null) {
		}

	}
	//子类继承
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields point to the same activity object.
		mActivity=getActivity();
		mContext=getActivity();

	}

	/**
	 * Empty hook for subclasses to override.
	 */
	protected void loadData(){

	}

	/**
	 * 初始化公共title
	 */
	protected void initTitle(View currentFragment, String title) {
		// Views are looked up in the given root, not the activity; titleText and titleLeftText
		// must exist in it, since setText is called on both.
		titleLayout = (RelativeLayout) currentFragment.findViewById(R.id.titleLayout); // 公共title
		titleText = (TextView) currentFragment.findViewById(R.id.titleText);

		titleLeftText = (TextView) currentFragment.findViewById(R.id.titleLeftText);
		titleLeftImg = (ImageView) currentFragment.findViewById(R.id.titleLeftImg);
		titleRightText = (TextView) currentFragment.findViewById(R.id.titleRightText);
		titleRightImg = (ImageView) currentFragment.findViewById(R.id.titleRightImg);

		// The left text is always set to the back label, whatever the caller passes.
		titleLeftText.setText(getString(R.string.back));
		titleText.setText(title);

	}

	//------------------------更多界面的title-------------------------------//

	//更多界面的 title 左边图片
	protected ImageView moreTitleLeftImage;
	//更多中间标题
	protected TextView moreTitleName;

	//更多中间标题 左侧文字
	protected TextView moreTitleLeftText;

	//公共title 右侧图片
	protected ImageView moreTitleOneRight;

	//公共title 右侧二个图片
	protected ImageView moreTitleTwoRight;


	/**
	 * Searches the whole activity view hierarchy, not the fragment's root; the unchecked cast
	 * means a wrong type fails with ClassCastException where the caller assigns the result.
	 */
	protected <T>T getView(int id){
		return (T)mActivity.findViewById(id);
	}

	//--------------------弹框处理-------------------

	private MyProgressDialog myProgressDialog = null;

	//网络访问的时候，默认提示文字
	protected String progressContent = "";
	/**
	 * Case key for showProgressDialog, passed by httpFail.
	 */
	public static final int SOCKET_TIMEOUT = 257;//超时

	/**
	 * 显示progressDialog
	 */
	public void startProgressDialog(String content) {
		// When StringUtil.isEmpty reports the content empty, nothing happens and any dialog
		// already showing stays open.
		if (!StringUtil.isEmpty(content)) {
			// The previous dialog is dismissed first, so no shown dialog is left without a
			// reference to close it.
			stopProgressDialog();
			myProgressDialog = new MyProgressDialog.Builder(mContext).create();
			myProgressDialog.setMessage(content).show();
		}
	}

	/**
	 * 关闭progressDialog
	 */
	public void stopProgressDialog() {
		// Safe to call repeatedly; after the first call the field is null and later calls do
		// nothing.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
	}

	/**
	 * 请求网络失败
	 */
	public void httpFail(){
		stopProgressDialog();
		// SOCKET_TIMEOUT selects the network-failure dialog rather than a progress dialog.
		showProgressDialog(SOCKET_TIMEOUT);
	}

	private void showProgressDialog(int num) {
		switch (num) {
			case SOCKET_TIMEOUT:
				// Exceptions from showing the dialog are printed and swallowed, so a failure to
				// display it does not end the fragment.
				try {
					OpenDialog.getInstance().showDialog(mContext, getResources().getString(R.string.network_connection_fails));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Creates a new dialog with progressContent without dismissing one that may already be
			// tracked.
			case 1:// 显示进度条，需要关闭
				try {
					myProgressDialog = new MyProgressDialog.Builder(mContext).create();
					myProgressDialog.setMessage(progressContent).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Paging state for subclasses: pages are counted from 1, with 10 items per page by default.
	 */
	protected int pageIndex=1;
	protected int pageSize=10;
	protected int count=0;
	protected int total=0;

	//封装 toast
	protected void showToast(String str){
		Toast.makeText(
				mContext,
				str,
				Toast.LENGTH_SHORT
		).show();
	}



	//-----------fragment 权限申请处理----------
	protected void checkCameraPermission(){
		// Granted permission runs the hook directly; otherwise the outcome arrives later through
		// the activity, not through doCameraThing.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED ){

			// True when the user has denied the permission before without choosing not to be asked
			// again; the request then waits until the explanation dialog is confirmed.
			if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity,Manifest.permission.CAMERA)){
				//说明之前禁止过了，弹一次解释框
				OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_camera_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Requested through the activity, so the result is delivered to the
						// activity's onRequestPermissionsResult with CAMERA_CODE.
						ActivityCompat.requestPermissions(mActivity,new String[]{
								Manifest.permission.CAMERA },BaseActivity.CAMERA_CODE);
					}
				});
			}else {
				// The result is delivered to the activity's onRequestPermissionsResult with
				// CAMERA_CODE, which must forward it if the fragment needs to react.
				ActivityCompat.requestPermissions(mActivity,new String[]{
						Manifest.permission.CAMERA  },BaseActivity.CAMERA_CODE);
			}
		}else {
			doCameraThing();
		}
	}

	/**
	 * Empty hook that a subclass overrides with the work that needs the camera.
	 */
	protected void doCameraThing(){

	}

	//跳转一个 activity 为了返回值
	protected void startCameraActivity(Intent intent){
		// Uses the fragment's own method, so the result comes back to this fragment's
		// onActivityResult. It shares CAMERA_CODE with the camera permission request.
		this.startActivityForResult(intent, BaseActivity.CAMERA_CODE);
	}

	/**
	 * Empty hook that a subclass overrides with the work that needs storage access.
	 */
	protected void doStorageThing(){

	}

	//检测读写权限
	protected void checkStoragePermission(){
		// Same flow as checkCameraPermission, for WRITE_EXTERNAL_STORAGE with STORAGE_CODE.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED ){

			if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				//说明之前禁止过了，弹一次解释框
				OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getString(R.string.requeset_storage_permission), getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Storage uses STORAGE_CODE, separate from CAMERA_CODE.
						ActivityCompat.requestPermissions(mActivity,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE  },BaseActivity.STORAGE_CODE);
					}
				});
			}else {
				ActivityCompat.requestPermissions(mActivity,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE  },BaseActivity.STORAGE_CODE);
			}
		}else {
			// Runs synchronously within this call when storage permission is already held.
			doStorageThing();
		}
	}
}
