package com.ralsalia.endusertest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralsalia.endusertest.AppHost;
import com.ralsalia.endusertest.R;
import com.ralsalia.stub.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterEmailActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startStandIns();
    }

    /**
     * Returns without waiting for any outcome. From the assertions, spinner position 1 gives
     * "Europe", 2 gives "North America", and 0 leaves no region chosen.
     */
    private static EnterEmailActivity enter(String email, int region) throws Exception {
        EnterEmailActivity enter = AppHost.launch(new Intent(AppHost.context(), EnterEmailActivity.class));
        ((Spinner) enter.findViewById(R.id.sp_select_language)).setSelection(region);
        ((EditText) enter.findViewById(R.id.et_enter_email)).setText(email);
        // Runs pending main-thread work so the selection and the text have taken effect before the
        // click. With an empty address the button stays disabled, as the second test checks.
        AppHost.idle();
        enter.findViewById(R.id.bt_next).performClick();
        return enter;
    }

    private static Intent answer(EnterEmailActivity enter) throws Exception {
        // Waits until the screen has started another one, then takes that intent off the queue so
        // a later check cannot see it again.
        AppHost.waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        return shadowOf(enter).getNextStartedActivity();
    }

    @Test
    public void knownAddressGoesToLoginAndNewOneToRegister() throws Exception {
        server.addAccount("known@example.com", "secret1", true);
        Intent login = answer(enter("known@example.com", 1));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("known@example.com", login.getStringExtra("email"));
        assertEquals("Europe", login.getStringExtra("region"));

        Intent register = answer(enter("fresh@example.com", 2));
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("fresh@example.com", register.getStringExtra("email"));
        assertEquals("North America", register.getStringExtra("region"));
    }

    @Test
    public void addressAndRegionAreCheckedBeforeAsking() throws Exception {
        EnterEmailActivity enter = enter("", 1);
        assertFalse(enter.findViewById(R.id.bt_next).isEnabled());

        String[] cases = { "user@example", "This email address is not valid.",
                "user@example.com", "Please choose your region." };
        for (int i = 0; i < cases.length; i += 2) {
            // The array alternates input and expected toast. At i = 0 the malformed user@example
            // goes in with region 1. At i = 2 a well-formed address goes in with region 0. Each
            // case therefore fails exactly one check, and no screen is started.
            enter = enter(cases[i], i == 0 ? 1 : 0);
            String toast = cases[i + 1];
            AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(enter).getNextStartedActivity());
        }
    }
}
