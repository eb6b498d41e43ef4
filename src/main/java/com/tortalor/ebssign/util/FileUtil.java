/*
 * Builds local paths for downloaded contract PDFs and writes Base64-decoded content to files,
 * creating directories as needed.
 */
package com.tortalor.ebssign.util;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 合同 PDF 文件存储
 */
public class FileUtil {
    /** 文件目录，以 "/" 结尾 */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/EbsSign/file/";

    /**
     * 创建目录和文件
     */
    public static File createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            // createNewFile returns false without error when the file already exists, so an
            // existing file is reused. An IOException is printed and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String getPDFName(String name) {
        return name + ".pdf";
    }

    /**
     * 合同下载后的本地路径
     */
    public static String getPDFFile(String contractId) {
        // For contractId "abc" this gives FILE_PATH + "abc.pdf".
        return FILE_PATH + getPDFName(contractId);
    }

    /**
     * Base64 内容解码写入文件
     */
    public static void encoderBase64ToFile(String base64, String dirPath, String fileName) throws IOException {
        // The whole decoded content is held in memory before writing. The output stream truncates
        // any existing file and is closed even if writing throws.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(createFile(dirPath, fileName));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
