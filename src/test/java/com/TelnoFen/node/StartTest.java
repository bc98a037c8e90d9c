/*
 * Checks under Robolectric that launching the app with nobody logged in finishes the launcher
 * screen at once and opens LoginOne with its email field, password field and a labelled login
 * button visible, against a fresh backend server started before the test and stopped after it.
 */
package com.TelnoFen.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.TelnoFen.node.server.BackendServer;
import com.TelnoFen.node.ui.activity.LoginOne;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherSendsLoggedOutUserToLogin() {
        Activity main = Harness.launch();
        // The launcher must already be finishing right after launch, because with no logged-in
        // user it hands over to the login screen instead of staying open.
        assertTrue(main.isFinishing());
        LoginOne login = Harness.next(main, LoginOne.class);
        EditText email = login.findViewById(R.id.editText1);
        EditText password = login.findViewById(R.id.editText2);
        Button button = login.findViewById(R.id.LoginOneButton);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // A non-empty label shows the button's text was bound, not just its view inflated.
        assertTrue(button.getText().length() > 0);
    }
}
