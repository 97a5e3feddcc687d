package com.ralsalia.endusertest.activity;

import static com.ralsalia.endusertest.activity.LoginActivityTest.answer;
import static com.ralsalia.endusertest.activity.LoginActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
    }

    private static RegisterActivity register(String email) throws Exception {
        Intent intent = new Intent(AppHost.context(), RegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("region", "Europe");
        return AppHost.launch(intent);
    }

    private static void type(RegisterActivity register, String password, String again) {
        ((EditText) register.findViewById(R.id.et_login_enter_pwd)).setText(password);
        ((EditText) register.findViewById(R.id.et_comfirm_pwd)).setText(again);
        register.findViewById(R.id.bt_next).performClick();
    }

    @Test
    public void newAddressSignsUp() throws Exception {
        // The last code is read before sign-up so the test can see that sign-up replaced it.
        String before = server.getLastCode();
        RegisterActivity register = register("signup@example.com");
        type(register, "secret1", "secret1");
        assertEquals(CategoryActivity.class.getName(), answer(register).getComponent().getClassName());
        assertArrayEquals(new String[] { "signup@example.com", "secret1", "Europe" }, SharedPreferenceUtil.readUser(register));
        assertNotEquals(before, server.getLastCode());
    }

    @Test
    public void passwordsMustMatchBeLongEnoughAndTheAddressNew() throws Exception {
        RegisterActivity register = register("taken@example.com");
        // A mismatch makes the password_wrong view visible rather than showing a toast. Equal
        // passwords of 3 characters then break the 6 to 20 length rule.
        View mismatch = register.findViewById(R.id.password_wrong);
        type(register, "secret1", "secret2");
        assertEquals(View.VISIBLE, mismatch.getVisibility());
        type(register, "abc", "abc");
        toast("The password must be 6 to 20 characters long.");

        // The address is registered only after the screen opened, so the duplicate is detected
        // when next is clicked.
        server.addAccount("taken@example.com", "other12", true);
        type(register, "secret1", "secret1");
        toast("Email already registered");
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", SharedPreferenceUtil.readUser(register)[0]);
    }
}
