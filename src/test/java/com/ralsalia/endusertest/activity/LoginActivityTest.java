package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.utils.SharedPreferenceUtil;
import com.ralsalia.stub.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
    }

    /**
     * A null password only opens the screen, leaving the caller to type later.
     */
    static LoginActivity login(String email, String password) throws Exception {
        Intent intent = new Intent(AppHost.context(), LoginActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("region", "Europe");
        LoginActivity login = AppHost.launch(intent);
        if (password != null) {
            type(login, password);
        }
        return login;
    }

    static void type(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_login_enter_pwd)).setText(password);
        login.findViewById(R.id.bt_next).performClick();
    }

    /**
     * Accepts any BaseActivity. It waits until the screen starts another one, then consumes that
     * intent so later calls see only newer starts.
     */
    static Intent answer(BaseActivity screen) throws Exception {
        AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static void toast(String text) throws Exception {
        AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after the match matters. Without it, a second toast call with the same text,
        // as with the two length errors below, would pass at once on the old toast.
        ShadowToast.reset();
    }

    @Test
    public void wrongPasswordThenRightOneSignsIn() throws Exception {
        server.addAccount("login@example.com", "secret1", true);
        LoginActivity login = login("login@example.com", "secret2");
        toast("Password is wrong");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPreferenceUtil.readUser(login)[0]);

        type(login, "secret1");
        assertEquals(CategoryActivity.class.getName(), answer(login).getComponent().getClassName());
        // A successful sign-in stores email, password and region, in that order.
        assertArrayEquals(new String[] { "login@example.com", "secret1", "Europe" }, SharedPreferenceUtil.readUser(login));
    }

    @Test
    public void passwordRuleAndServerAnswers() throws Exception {
        LoginActivity login = login("nobody@example.com", "abc12");
        toast("The password must be 6 to 20 characters long.");
        type(login, "abcdefghijklmnopqrstu");
        toast("The password must be 6 to 20 characters long.");
        type(login, "secret1");
        toast("Email is wrong");
        int closed;
        // Binding port 0 yields a free port, which is closed again when the try block ends.
        // Pointing the server setting at it makes the next request fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SharedPreferenceUtil.saveServer(login, "127.0.0.1:" + closed + ":" + closed);
        type(login, "secret1");
        toast("Network error");
        // After the network failure the next button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.bt_next).isEnabled());
        AppHost.startStandIns();

        // An account added with false leads to VerifiedActivity with the email and password passed
        // along, and no user is stored.
        server.addAccount("inactive@example.com", "secret1", false);
        Intent verify = answer(login("inactive@example.com", "secret1"));
        assertEquals(VerifiedActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("inactive@example.com", verify.getStringExtra(VerifiedActivity.INTENT_EMAIL));
        assertEquals("secret1", verify.getStringExtra(VerifiedActivity.INTENT_PSW));
        assertEquals("", SharedPreferenceUtil.readUser(login)[0]);
    }
}
