/*
 * Hashes text to lower-case hex SHA-1 and builds the request key from an ordered parameter map.
 * getStringVk joins the entries that come before the salt, appends the salt value and hands the
 * resulting string to getStringSha1.
 */
package com.ralsalia.endusertest.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SHA1Util {

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of str.
     */
    public static String getStringSha1(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The bytes are always taken as UTF-8, so the key does not depend on the platform's
            // default charset.
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns the signed byte into 0..255 and %02x pads it to two digits, so
                // byte -1 gives "ff" and 10 gives "0a"; SHA-1's 20 bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request key the server checks: the parameters put before "salt", in map order, as
     * "k1=v1&k2=v2", followed by the salt value, hashed with SHA-1. Entries after the salt (vk,
     * userid...) are not signed, so calling it again on the finished map gives the same key.
     * {email=a, password=b, salt=123} signs "email=a&password=b123".
     */
    public static String getStringVk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // If the map has no salt entry, all entries are joined and nothing is appended: {a=1}
        // signs "a=1".
        String salt = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("salt".equals(entry.getKey())) {
                salt = entry.getValue();
                // The loop stops at the first salt key, and the salt itself is never written as
                // "salt=...".
                break;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // The salt follows the last value with no separator.
        return getStringSha1(sb.append(salt).toString());
    }
}
