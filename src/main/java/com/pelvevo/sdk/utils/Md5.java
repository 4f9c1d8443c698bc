/*
 * MD5 helpers meant to be called in order: getDigest once, exec for each chunk, then getmd5_str
 * once.
 */
package com.pelvevo.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    public static MessageDigest getDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5");
    }

    public static void exec(byte[] data, MessageDigest digest) {
        digest.update(data);
    }

    /**
     * 摘要的十六进制小写字符串
     */
    public static String getmd5_str(MessageDigest digest) {
        StringBuilder s = new StringBuilder();
        // digest() finishes and resets the digest; each byte gives two hex digits, so 16 bytes
        // become 32 characters.
        for (byte b : digest.digest()) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
