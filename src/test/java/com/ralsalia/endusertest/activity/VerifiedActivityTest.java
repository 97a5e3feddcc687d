package com.ralsalia.endusertest.activity;

import static com.ralsalia.endusertest.activity.LoginActivityTest.answer;
import static com.ralsalia.endusertest.activity.LoginActivityTest.login;
import static com.ralsalia.endusertest.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerifiedActivityTest {

    private static void confirm(VerifiedActivity verified, String code) {
        ((EditText) verified.findViewById(R.id.et_code)).setText(code);
        verified.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void resendWrongCodeThenConfirmSignsIn() throws Exception {
        AppServer server = AppHost.startStandIns();
        // With false here, logging in with the right password leads to the verification screen
        // rather than straight to the categories.
        server.addAccount("verify@example.com", "secret1", false);
        VerifiedActivity verified = AppHost.launch(answer(login("verify@example.com", "secret1")));

        String before = server.getLastCode();
        verified.findViewById(R.id.btn_resend).performClick();
        toast("Verification code sent");
        String code = server.getLastCode();
        // Resend must replace the code, so the one mailed at login is no longer the last.
        assertNotEquals(before, code);

        confirm(verified, code + "9");
        toast("Wrong active code");
        assertNull(shadowOf(verified).getNextStartedActivity());

        confirm(verified, code);
        toast("Account verified");
        assertEquals(CategoryActivity.class.getName(), answer(verified).getComponent().getClassName());
        assertArrayEquals(new String[] { "verify@example.com", "secret1", "Europe" }, SharedPreferenceUtil.readUser(verified));
        // A second login with the same password now reaches the categories directly, so the server
        // marked the account verified.
        assertEquals(CategoryActivity.class.getName(),
                answer(login("verify@example.com", "secret1")).getComponent().getClassName());
    }
}
