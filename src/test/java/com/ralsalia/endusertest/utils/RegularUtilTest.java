/*
 * Checks RegularUtil's email format rule and its password length rule, including the toast text
 * the user sees when a password is rejected.
 */
package com.ralsalia.endusertest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsalia.endusertest.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegularUtilTest {

    @Test
    public void emailMustHaveNameAndDottedDomain() {
        // Dots and plus in the name and a multi-level domain pass; a domain without a dot, a
        // space, an empty name or an empty string fail.
        assertTrue(RegularUtil.emailFormat("first.last+tag@mail.example.co.uk"));
        assertFalse(RegularUtil.emailFormat("user@example"));
        assertFalse(RegularUtil.emailFormat("user example@example.com"));
        assertFalse(RegularUtil.emailFormat("@example.com"));
        assertFalse(RegularUtil.emailFormat(""));
    }

    @Test
    public void passwordOfSixToTwentyCharactersOtherwiseTheUserIsToldWhy() {
        Context context = AppHost.context();
        // An empty password and a short one give different toasts; the bounds are inclusive, so 6
        // and 20 characters pass and 21 fails.
        assertFalse(RegularUtil.checkPassword(context, ""));
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        assertFalse(RegularUtil.checkPassword(context, "12345"));
        assertEquals("The password must be 6 to 20 characters long.", ShadowToast.getTextOfLatestToast());
        assertFalse(RegularUtil.checkPassword(context, "123456789012345678901"));
        assertTrue(RegularUtil.checkPassword(context, "123456"));
        assertTrue(RegularUtil.checkPassword(context, "12345678901234567890"));
    }
}
