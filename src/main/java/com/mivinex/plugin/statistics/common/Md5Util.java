/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and renders it as
 * lowercase hex: 16 bytes become 32 characters. Returns "" if MD5 is unavailable.
 */
package com.mivinex.plugin.statistics.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hex(String key) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(key.getBytes());
            byte[] hash = md5.digest();

            StringBuffer hexVal = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking after the unsigned shift keeps only the high nibble. The do-while runs
                // twice, high nibble first, then low. Example: byte 0xA3 gives 10, written as 'a',
                // then 3, written as '3'.
                int halfbyte = (hash[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    hexVal.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
                            : (char) ('a' + (halfbyte - 10)));
                    halfbyte = hash[i] & 0x0F;
                } while (two_halfs++ < 1);
            }
            result = hexVal.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

}
