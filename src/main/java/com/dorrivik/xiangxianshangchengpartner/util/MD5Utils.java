/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as hex.
 */
package com.dorrivik.xiangxianshangchengpartner.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5Utils {

    /**
     * 字符串的 MD5 值（UTF-8 编码，32 位小写十六进制）
     */
    public static String getMD5Code(String info) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(info.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0-255, so -1 becomes 255 and prints ff; %02x
                // pads 10 to 0a, so each of the 16 bytes gives two characters and the result has
                // 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard MessageDigest algorithm, so this branch is not expected; it is
            // rethrown unchecked so callers need no checked exception.
            throw new RuntimeException(e);
        }
    }
}
