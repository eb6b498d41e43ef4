/*
 * Lists local documents of one chosen kind and hands the tapped file on to contract creation. Five
 * tab TextViews each map to a type key. getData turns that key into MIME types and refills
 * fileList from ScanSystemFile.scanAllFile, and setFocus marks the matching tab. PDF is the
 * starting tab. Tapping a row stores the file's path in SavePicture.pdfPath, opens
 * CreateContractActivity as a template contract, and closes this screen. onActivityResult handles
 * the ALL_FILE request code only by logging the returned Uri and path.
 */
package com.tortalor.ebssign.view.sign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.model.BaseItem;
import com.tortalor.ebssign.savedata.SavePicture;
import com.tortalor.ebssign.util.FilePicker;
import com.tortalor.ebssign.util.HhxhLog;
import com.tortalor.ebssign.util.ScanSystemFile;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contractmanager.ContractType;
import com.tortalor.ebssign.view.contractmanager.CreateContractActivity;
import com.tortalor.ebssign.view.custom.PullDownLoadListView;
import com.tortalor.ebssign.view.sign.adapter.LocalFileAdapter;
import com.tortalor.ebssign.view.sign.model.LocalFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地文件
 */

public class SelectLocalFileActivity extends BaseActivity {
	/**
	 * Array indices are the tab indices used by setFocus: 0 all, 1 doc, 2 wps, 3 pdf, 4 xls.
	 */
	private TextView[] typeTexts;
	private TextView allText, docText, wpsText, pdfText, xlsText;
	/**
	 * Request code that onActivityResult checks before it resolves a picked file's path.
	 */
	private static final int ALL_FILE = 1;
	/**
	 * The adapter holds this same list instance, so getData clears and refills it in place rather
	 * than replacing it.
	 */
	private List<BaseItem> fileList;
	private LocalFileAdapter fileAdapter;
	private PullDownLoadListView contractListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_local_file);
		initView();
	}

	@Override
	protected void initTitle(String titleText) {
		super.initTitle(titleText);
	}

	private void initView() {
		initTitle(getString(R.string.select_local_file));

		contractListView = (PullDownLoadListView)findViewById(R.id.contractListView);
		fileList = new ArrayList<>();
		fileAdapter = new LocalFileAdapter(mContext,fileList);
		contractListView.setAdapter(fileAdapter);
		contractListView.setOnItemClickListener(onItemClickListener);

		typeTexts = new TextView[5];
		typeTexts[0] = (TextView)findViewById(R.id.allText);
		typeTexts[1] = (TextView)findViewById(R.id.docText);
		typeTexts[2] = (TextView)findViewById(R.id.wpsText);
		typeTexts[3] = (TextView)findViewById(R.id.pdfText);
		typeTexts[4] = (TextView)findViewById(R.id.xlsText);
		typeTexts[0].setOnClickListener(onClickListener);
		typeTexts[1].setOnClickListener(onClickListener);
		typeTexts[2].setOnClickListener(onClickListener);
		typeTexts[3].setOnClickListener(onClickListener);
		typeTexts[4].setOnClickListener(onClickListener);

		// Index 3 is the pdf tab, so the highlighted tab matches the "pdf" list loaded next.
		setFocus(3);
		getData("pdf");
	}

	/**
	 * 文件列表点击的回调
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions are shifted by one against fileList: position 1 maps to
			// fileList.get(0).
			LocalFileItem fileItem = (LocalFileItem)fileList.get(position-1);
			// The chosen path is left in the shared SavePicture.pdfPath before
			// CreateContractActivity starts.
			SavePicture.pdfPath = fileItem.getFilePath();
			Intent intent = new Intent();
			intent.setClass(mContext,CreateContractActivity.class);
			intent.putExtra("operateType",ContractType.TEMPLATE_CONTRACT);
			startActivity(intent);
			// Finishing here means back from the contract screen does not return to this list.
			finish();
		}
	};

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case must pair the tab index with the same type key getData knows, or the
			// highlight and the listed files disagree.
			switch (v.getId()) {
				case R.id.allText :
					setFocus(0);
					getData("all");
					break;
				case R.id.docText :
					setFocus(1);
					getData("doc");
					break;
				case R.id.wpsText :
					setFocus(2);
					getData("wps");
					break;
				case R.id.pdfText :
					setFocus(3);
					getData("pdf");
					break;
				case R.id.xlsText :
					setFocus(4);
					getData("xls");
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Only selectedIndex is marked selected; an index outside 0 to 4 leaves every tab unselected.
	 */
	public void setFocus(int selectedIndex) {
		for (int i = 0; i < typeTexts.length; i++) {
			if (i == selectedIndex) {
				typeTexts[i].setSelected(true);
			} else {
				typeTexts[i].setSelected(false);
			}
		}
		fileAdapter.notifyDataSetChanged();
	}

	private void getData(String type) {
		// A type key not handled below leaves mimeTypes null, and that null is passed on to
		// scanAllFile.
		String[] mimeTypes = null;
		if("all".equals(type)) {
			// "all" is the union of the four single-type lists below.
			mimeTypes = new String[]{"application/msword","application/vnd.ms-works","application/pdf","application/vnd.ms-excel"};
		}else if("doc".equals(type)) {
			mimeTypes = new String[]{"application/msword"};
		}else if("wps".equals(type)) {
			mimeTypes = new String[]{"application/vnd.ms-works"};
		}else if("pdf".equals(type)) {
			mimeTypes = new String[]{"application/pdf"};
		}else if("xls".equals(type)) {
			mimeTypes = new String[]{"application/vnd.ms-excel"};
		}
		// Clearing first means each tab shows only its own scan, not results piled up from earlier
		// taps.
		if(fileList.size() > 0) {
			fileList.clear();
		}
		// The scan runs on the calling thread, which for tab taps is the UI thread, before the
		// adapter is told to redraw.
		fileList.addAll(ScanSystemFile.scanAllFile(mimeTypes));
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful ALL_FILE result is handled; the resolved path is only logged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ALL_FILE:
					Uri uri = data.getData();
					HhxhLog.d("=============Uri : " + uri);

					String path = FilePicker.getPath(getApplicationContext(), uri);
					HhxhLog.d("TAG==============Path: " + path);
					break;
			}
		}
	}
}
