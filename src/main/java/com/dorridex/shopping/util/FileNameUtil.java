/*
 * Turns a URL into a cache file name built from its MD5 digest.
 */
package com.dorridex.shopping.util;

import java.security.MessageDigest;

/**
 * 由网址生成缓存文件名
 */
public class FileNameUtil {

    /**
     * 网址的 MD5 加扩展名，例如 ".jpg"
     */
    public static String buildFileName(String url, String ext) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 with %02x makes each of the 16 digest bytes exactly two
                // lowercase hex digits, so the name is always 32 characters followed by ext.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.append(ext).toString();
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable; url must not be null, because this line
            // would throw as well.
            return Integer.toHexString(url.hashCode()) + ext;
        }
    }
}
