package com.ralsalia.endusertest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegularUtilTest {

    @Test
    public void emailAndPasswordRules() {
        for (String email : new String[] { "a.b_c+d@mail.example.co.uk", "x@y.io" }) {
            assertTrue(email, RegularUtil.emailFormat(email));
        }
        for (String email : new String[] { null, "", "plain", "a@b", "a@b.c", "a b@c.com", "a@@b.com", "@b.com" }) {
            assertFalse(email, RegularUtil.emailFormat(email));
        }

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(RegularUtil.checkPassword(context, "123456"));
        assertTrue(RegularUtil.checkPassword(context, "12345678901234567890"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(RegularUtil.checkPassword(context, ""));
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        assertFalse(RegularUtil.checkPassword(context, "12345"));
        assertEquals("The password must be 6 to 20 characters long.", ShadowToast.getTextOfLatestToast());
    }
}
