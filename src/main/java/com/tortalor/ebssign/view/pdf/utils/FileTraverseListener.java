/*
 * Callback interface through which a file-walking routine hands over each file it visits.
 */
package com.tortalor.ebssign.view.pdf.utils;

import java.io.File;

/***********************************************************
 * @Description : 遍历文件接口
 ***********************************************************/
public interface FileTraverseListener {
    public void visitFile(File file);
}
