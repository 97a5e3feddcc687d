package com.ralsalia.endusertest.activity;

import static com.ralsalia.endusertest.activity.LoginActivityTest.answer;
import static com.ralsalia.endusertest.activity.LoginActivityTest.login;
import static com.ralsalia.endusertest.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestorePwdActivityTest {

    /**
     * Replaces the whole text of the EditText with this id; the cast fails if the view is of
     * another type.
     */
    private static void type(BaseActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        AppServer server = AppHost.startStandIns();
        server.addAccount("forgot@example.com", "oldpass1", true);
        LoginActivity login = login("forgot@example.com", null);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // answer(login) is the intent the login screen started after the forget click, and
        // launching it opens the restore screen.
        RestorePwdActivity restore = AppHost.launch(answer(login));
        String code = server.getLastCode();

        // Appending a digit always gives a code unlike the mailed one, so the screen must refuse
        // it and start nothing.
        type(restore, R.id.et_enter_verfication_code, code + "9");
        restore.findViewById(R.id.bt_next).performClick();
        toast("please input correct verification code");
        assertNull(shadowOf(restore).getNextStartedActivity());
        type(restore, R.id.et_enter_verfication_code, code);
        restore.findViewById(R.id.bt_next).performClick();
        Intent toReset = answer(restore);
        ResetPwdActivity reset = AppHost.launch(toReset);

        // Two different passwords only reveal the password_wrong hint; the later try with matching
        // ones goes through.
        type(reset, R.id.et_reset_enter_pwd, "newpass1");
        type(reset, R.id.et_reset_comfirm_pwd, "newpass2");
        reset.findViewById(R.id.bt_next).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.password_wrong).getVisibility());
        type(reset, R.id.et_reset_comfirm_pwd, "newpass1");
        reset.findViewById(R.id.bt_next).performClick();
        toast("Password reset");
        assertEquals(CategoryActivity.class.getName(), answer(reset).getComponent().getClassName());
        assertArrayEquals(new String[] { "forgot@example.com", "newpass1", "Europe" }, SharedPreferenceUtil.readUser(reset));

        // Logging in with the new password reaches the categories, so the server stored the
        // change, not just the device.
        assertEquals(CategoryActivity.class.getName(),
                answer(login("forgot@example.com", "newpass1")).getComponent().getClassName());

        // The mailed code is used up, so the server refuses a second reset with it.
        ResetPwdActivity again = AppHost.launch(toReset);
        type(again, R.id.et_reset_enter_pwd, "newpass3");
        type(again, R.id.et_reset_comfirm_pwd, "newpass3");
        again.findViewById(R.id.bt_next).performClick();
        toast("Resetting the password failed");
    }
}
