/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters. Any exception, including a
 * null input, gives null.
 */
package qsbk.app.core.utils;

import java.security.MessageDigest;

/**
 * MD5.
 */
public class Md5Utils {

    // Lowercase hex of the MD5 of the UTF-8 bytes.
    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // & 0xff makes the signed byte 0..255, so a byte of -1 prints as "ff".
                sb.append(String.format("%02x", d & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
