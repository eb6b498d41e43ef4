/*
 * A mutable holder for one local file's name, MIME type and absolute path, filled through setters.
 * Every field starts as null, and no value is validated, so each field holds whatever the caller
 * set.
 */
package com.tortalor.ebssign.view.sign.model;

import com.tortalor.ebssign.model.BaseItem;

/**
 * 本地文件：名称、MIME 类型、绝对路径
 */
public class LocalFileItem implements BaseItem {

	private String fileName;
	private String fileType;
	private String filePath;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
