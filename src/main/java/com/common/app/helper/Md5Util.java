/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, logging the
 * input and the result at debug level.
 */
package com.common.app.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import base.util.log.Logger2;

public class Md5Util {
    public static String md5(String message) {
        Logger2.debug("md5 start:"+message);
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
            digester.reset();
            digester.update(message.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] digestB = digester.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digestB) {
            int n = b & 0xff;
            // toHexString drops a leading zero, so the byte 0x0a gives "a"; padding it to "0a"
            // keeps two characters per byte and the output at 32.
            if (Integer.toHexString(n).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(n));
            } else {
                sb.append(Integer.toHexString(n));
            }
        }
        String s = sb.toString();
        s = s.toLowerCase();
        Logger2.debug("md5 result:"+s);
        return s;
    }
}
