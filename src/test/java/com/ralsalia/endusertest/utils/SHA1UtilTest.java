/*
 * Checks SHA1Util's digest and the vk signature built from request parameters.
 */
package com.ralsalia.endusertest.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class SHA1UtilTest {

    @Test
    public void vkSignsTheParametersBeforeTheSaltAndKeepsWhenVkIsAdded() {
        // Known SHA-1 digest of "abc", confirming plain lowercase hex output.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1Util.getStringSha1("abc"));

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("email", "a@example.com");
        params.put("question_id", "7");
        params.put("salt", "1500000000000");
        // vk is the SHA-1 of the non-salt parameters joined as key=value with "&", in map order,
        // with the salt value appended with no separator.
        String vk = SHA1Util.getStringVk(params);
        assertEquals(SHA1Util.getStringSha1("email=a@example.com&question_id=71500000000000"), vk);
        // Adding vk and userid leaves the signature the same, so neither key takes part in it.
        params.put("vk", vk);
        params.put("userid", "42");
        assertEquals(vk, SHA1Util.getStringVk(params));
    }
}
