/*
 * Small string helpers for emptiness checks, form validation, random codes and ids, and phone
 * number masking.
 */
package com.tortalor.ebssign.util;

import android.widget.EditText;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 所有输入框去空格后都有内容才返回 true
     */
    public static boolean inputValidation(List<EditText> etTexts) {
        for (EditText et : etTexts) {
            // Input made only of whitespace counts as empty; an empty list returns true.
            if (et.getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 六位随机数（100000 ~ 999999）
     */
    public static int getSixRandomNum() {
        // nextInt(900000) yields 0 to 899999, so the result always has six digits.
        return 100000 + new Random().nextInt(900000);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 手机号中间四位隐藏，如 138****1234
     */
    public static String getMobileEncryption(String mobile) {
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        // Strings shorter than 7 characters are returned unchanged. Longer ones keep the first 3
        // and last 4 characters, so 13812345678 becomes 138****5678.
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
