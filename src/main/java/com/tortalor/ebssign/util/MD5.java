/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal.
 */
package com.tortalor.ebssign.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：MD5，32 位小写十六进制
 */
public class MD5 {

    public static String EbsEncrypt(String plain) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null input is hashed as ""; the string is converted to bytes as UTF-8.
            byte[] digest = md.digest((plain == null ? "" : plain).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps each byte in 0..255, so it prints as exactly two hex digits and
                // the result is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
