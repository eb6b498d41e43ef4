/*
 * Shows contract templates as a web page and turns the filled-in page into a PDF for contract
 * creation. The title's right button starts the chain: checkPermission, then viewRefresh, which
 * calls the page's contractSave() script and posts VIEW_REFRESH one second later. saveImage then
 * draws the whole page into a bitmap, and getPdf cuts it into 600 by 840 point pages and writes
 * the file. getPdf then stores the path in SavePicture.pdfPath and posts DOWNLOAD_SUCCESS, on
 * which mHandler opens CreateContractActivity. The button is hidden while the template index page
 * is showing. mHandler is created in initView, so it exists before any of these steps post to it.
 */
package com.tortalor.ebssign.view.sign;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.PdfWriter;
import com.tortalor.ebssign.R;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.FileUtil;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.OpenDialog;
import com.tortalor.ebssign.util.StringUtil;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contractmanager.ContractType;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.custom.PdfWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 选择模板
 */

public class SelectTempletActivity extends BaseActivity{
	private PdfWebView webView;
	private WebSettings webSettings;

	/**
	 * The page is 600 by 840 points, a height-to-width ratio of 1.4, which getPdf also uses to
	 * decide where to cut the bitmap.
	 */
	private final float pdfWidth = 600.0f;
	private final float pdfHeight = 840.0f;

	/**
	 * This relative path builds the start URL and also lets onPageFinished recognise the index
	 * page.
	 */
	private static final String TEMPLET_LIST = "ContractTemplete/index.html";
	private String uri;
	/**
	 * Message codes handled by mHandler: success opens contract creation, failure shows a toast,
	 * and refresh triggers the page capture.
	 */
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int DOWNLOAD_FAIL = 2;
	private static final int VIEW_REFRESH = 3;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_templet);
		initView();
	}

	@Override
	protected void initTitle(String titleText) {
		super.initTitle(titleText);
		// The right title button ("create") starts PDF generation through the permission check.
		titleRightText.setText(getString(R.string.create));
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermission();
			}
		});
	}

	private void initView() {
		initTitle(getString(R.string.select_templet));
		uri = "https://fileapi.sample.example:801/" + TEMPLET_LIST;
		webView = (PdfWebView) findViewById(R.id.myWebView);
		webSettings = webView.getSettings();
		if(!TextUtils.isEmpty(uri)) {
			webView.loadUrl(uri);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// 这里webView.getSettings()其实是对应的WebSetting类
			webSettings.setJavaScriptEnabled(true); // 设置WebView属性,能够执行Javascript脚本
			// 设置是否支持缩放，其实它的内部是通过setSupportZoom()这个方法来设置的，不过是我们只需要设置setBuiltInZoomControls()这个方法就可以了
			webSettings.setBuiltInZoomControls(true);

			// 设置此属性，可任意比例缩放。
			webSettings.setUseWideViewPort(true);

			// 以概览模式加载页面，内容适配屏幕宽度
			webSettings.setLoadWithOverviewMode(true);

			//启用Dom_storage
			webSettings.setDomStorageEnabled(true);

			// LOAD_NO_CACHE makes each load fetch the template pages again instead of using cached
			// copies.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open inside this WebView instead of handing off to another app.
					view.loadUrl(url);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// "create" is hidden on the template list page and shown on any other page,
					// such as an opened template.
					if(url.indexOf(TEMPLET_LIST) != -1) {
						titleRightText.setVisibility(View.GONE);
					}else {
						titleRightText.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// The no-argument Handler binds to the looper of the thread running initView, the main
		// thread here, so handleMessage can touch views.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case DOWNLOAD_SUCCESS:
						Intent intent = new Intent();
						intent.setClass(mContext,CreateContractActivity.class);
						intent.putExtra("operateType",ContractType.TEMPLATE_CONTRACT);
						startActivity(intent);
						finish();
						break;
					case DOWNLOAD_FAIL:
						showToast(getString(R.string.generate_pdf_fail));
						break;
					// This arrives 1 second after viewRefresh asked the page to run
					// contractSave().
					case VIEW_REFRESH:
						saveImage();
						break;
				}
			}
		};
	}

	/**
	 * Writing the PDF needs storage permission. If it is missing, only the request (STORAGE_CODE) is
	 * made here; generation starts from this method only when permission is already granted.
	 */
	protected void checkPermission() {
		if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				OpenDialog.getInstance().showOneBtnListenerDialog(mContext,
						getString(R.string.requeset_storage_permission),
						getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_CODE);
							}
						});
			}else {
				ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE_CODE);
			}
		}else {
			viewRefresh();
		}
	}

	/**
	 * 调用页面的保存脚本，稍后截取页面生成PDF
	 */
	private void viewRefresh() {
		// The progress dialog opened here is closed by getPdf, or by saveImage if an exception
		// escapes getPdf.
		startProgressDialog(mContext,getString(R.string.generating_pdf_file));
		try {
			// A javascript: URL runs contractSave() inside the loaded page; any exception is
			// ignored and the capture still happens.
			webView.loadUrl("javascript:contractSave()");
		}catch (Exception e) {
		}
		// A fixed 1000 ms wait gives the page time to update before capture; the page sends no
		// completion signal.
		mHandler.sendEmptyMessageDelayed(VIEW_REFRESH,1000);
	}

	public void saveImage() {
		// capturePicture records the whole page, not only the visible part. RGB_565 uses 2 bytes
		// per pixel with no alpha, so a 1080 by 5000 page needs about 10.8 MB.
		Picture picture = webView.capturePicture();
		Bitmap b = Bitmap.createBitmap(webView.getPageWidth(),
				webView.getPageHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		picture.draw(c);
		try {
			getPdf(b);
		} catch (Exception e) {
			// This closes the progress dialog if an exception escapes getPdf's own handling, for
			// example while the file is being created.
			stopProgressDialog(mContext);
		}
	}

	// 下面的方法可以求出图片的缩放百分比
	public static int getPercent2(float w, float h) {
		// Gives 600/w as a rounded percentage; h is not used. For example, w = 1200 gives 50.
		float percent = 600/w*100;
		System.out.println("--" + percent);
		return Math.round(percent);
	}

	private void getPdf(Bitmap bitmap) {
		// The file name comes from FileUtil.getPDFName applied to StringUtil.getSixRandomNum.
		File file = FileUtil.createFile(FileUtil.FILE_PATH, FileUtil.getPDFName(String.valueOf(StringUtil.getSixRandomNum())));
		// Zero margins let each image fill the full 600 by 840 page.
		Rectangle A4 = new RectangleReadOnly(pdfWidth, pdfHeight);
		Document document = new Document(A4, 0, 0, 0, 0);
		// The stream is closed on failure too, before the partly written file is deleted.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			PdfWriter.getInstance(document, fos);
			document.open();
			// 1.4 is pdfHeight / pdfWidth, so a ratio at or below it means the whole bitmap fits
			// on one page.
			float PDFBitmapRatio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
			// A 1080 by 1400 bitmap has ratio 1.30, so it becomes one image scaled by 600/1080 to
			// about 600 by 778 points.
			if(PDFBitmapRatio <= 1.4) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				Image image = Image.getInstance(byteArray);
			 	image.scaleToFit(pdfWidth, pdfHeight);
				document.add(image);
			}else {
				// Each page takes width times 1.4 pixels of height. A 1080 by 4000 bitmap gets
				// 1512 px per page, so ceil(4000/1512) = 3 pages starting at Y = 0, 1512 and 3024.
				float bitmapHeightPerPage = (float)bitmap.getWidth()*1.4f;
				HhxhLog.i("bitmap.getWidth()===================:" +bitmap.getWidth());
				HhxhLog.i("bitmapHeightPerPage===================:" +bitmapHeightPerPage);
				int pages = (int) Math.ceil((float)bitmap.getHeight() / bitmapHeightPerPage);
				System.out.println("pages:" + pages);
				for (int i = 0; i < pages; i++) {
					// 定义用于承载这一页的Bitmap
					Bitmap sub_bitmap;
					//创建一个Bitmap对象，图片须经修改，参数从原图上获取
					int Y = (int)bitmapHeightPerPage*i;
					HhxhLog.i("YYYYY===================:" +Y);
					//最后一页，设置高度小一点,避免空白
					if(i== pages-1) {
						// The last slice takes only the remaining rows, 4000 - 2 * 1512 = 976 in
						// that example, so it stays inside the bitmap.
						sub_bitmap = Bitmap.createBitmap(bitmap, 0, Y, bitmap.getWidth(), (int)(bitmap.getHeight() -(pages-1)*bitmapHeightPerPage));
					}else {
						sub_bitmap = Bitmap.createBitmap(bitmap, 0, Y, bitmap.getWidth(), (int)bitmapHeightPerPage);
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					sub_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					Image image = Image.getInstance(byteArray);
					image.scaleToFit(pdfWidth, pdfHeight);
					document.add(image);
				}
			}
			// Closing the document writes out the finished PDF; only after that is the path
			// published and success posted.
			document.close();
			fos.flush();
			fos.close();
			SavePicture.pdfPath = file.getPath();
			mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		} catch (Exception e) {
			// A failed write deletes the partial file and posts DOWNLOAD_FAIL, so pdfPath is not
			// updated.
			file.delete();
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
		// Runs on both the success and failure paths, on the UI thread, because saveImage is
		// called from mHandler.
		stopProgressDialog(mContext);
	}

	private void print() {
		// Prints the current page through the WebView's print adapter; on systems below KitKat a
		// toast says the feature is unsupported instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Get a PrintManager instance
			PrintManager printManager = (PrintManager) this
					.getSystemService(Context.PRINT_SERVICE);
			// Get a print adapter instance
			PrintDocumentAdapter printAdapter = webView
					.createPrintDocumentAdapter();
			// Create a print job with name and adapter instance
			String jobName = getString(R.string.app_name) + " Document";
			printManager.print(jobName, printAdapter,
					null);
		} else {
			Toast.makeText(getApplicationContext(), "当前系统不支持该功能", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Puts the whole bitmap on one A4 page scaled to fit, without slicing, so a tall page shrinks
	 * to the A4 height. Success and failure are posted like getPdf.
	 */
	private void saveBitmapAsPdf(Bitmap b) {
		File file = FileUtil.createFile(FileUtil.FILE_PATH, FileUtil.getPDFName(String.valueOf(StringUtil.getSixRandomNum())));
		Document document = new Document(PageSize.A4, 0, 0, 0, 0);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			PdfWriter.getInstance(document, fos);
			document.open();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			Image image = Image.getInstance(byteArray);
			//这边计算下缩放，
			image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
			document.add(image);
			document.close();
			SavePicture.pdfPath = file.getPath();
			mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
		stopProgressDialog(mContext);
	}
}
