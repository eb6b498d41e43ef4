/*
 * Format checks for phone numbers, email addresses, password strength, ID numbers and bank card
 * numbers; a null input returns false.
 */
package com.tortalor.ebssign.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtil {

    /**
     * 11 位手机号
     */
    public static boolean isMobileNumber(String mobile) {
        // The number must start with 1, followed by a digit from 3 to 9 and then nine more digits:
        // 13812345678 passes, 12812345678 fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 至少包含字母、数字、其他符号中的两种
     */
    public static boolean checkPwdTwoInput(String pwd) {
        if (pwd == null) {
            return false;
        }
        int kinds = 0;
        if (Pattern.compile("[A-Za-z]").matcher(pwd).find()) kinds++;
        if (Pattern.compile("\\d").matcher(pwd).find()) kinds++;
        // Anything that is not an ASCII letter or digit counts as a symbol, including spaces and
        // non-Latin letters. "abc123" has 2 kinds and passes; "abcdef" has 1 kind and "" has 0, so
        // both fail.
        if (Pattern.compile("[^A-Za-z\\d]").matcher(pwd).find()) kinds++;
        return kinds >= 2;
    }

    /**
     * 身份证号：15 位数字，或 18 位（末位校验码）
     */
    public static boolean isIDCode(String id) {
        if (id == null) {
            return false;
        }
        // A 15-digit number is accepted without any check-digit test.
        if (Pattern.matches("^\\d{15}$", id)) {
            return true;
        }
        if (!Pattern.matches("^\\d{17}[\\dXx]$", id)) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum of the first 17 digits, taken mod 11, picks the expected check
        // character. For sixteen zeros followed by 1, the sum is 1 x 2 = 2, and index 2 is 'X', so
        // a final X or x passes.
        return checks.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 银行卡号：16 ~ 19 位数字
     */
    public static boolean isBankNumber(String number) {
        // Only the digit count is checked.
        return number != null && Pattern.matches("^\\d{16,19}$", number);
    }
}
