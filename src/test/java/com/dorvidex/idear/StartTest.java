/*
 * Boots the host with no user logged in and checks that each of the home screen's login, forgot
 * and register buttons starts its own activity.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvidex.idear.act.ForgotActivity;
import com.dorvidex.idear.act.HomeActivity;
import com.dorvidex.idear.act.LoginActivity;
import com.dorvidex.idear.act.RegisterActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithNoUserLandsOnHomeWhoseButtonsOpenTheirScreens() {
        boot();
        // The two arrays pair by index: button i must start screen i.
        int[] buttons = { R.id.loginBtn, R.id.forgotBtn, R.id.regBtn };
        Class<?>[] screens = { LoginActivity.class, ForgotActivity.class, RegisterActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            // Relaunched on each pass because the previous click left another screen on top.
            host.launch();
            assertTrue(waitFor(() -> host.current() instanceof HomeActivity));
            host.current().findViewById(buttons[i]).performClick();
            // peek reads the started intent without taking it, so the host's run below still
            // switches to that screen.
            assertEquals(screens[i].getName(),
                    shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
            host.run(0);
            assertFalse(host.current() instanceof HomeActivity);
        }
    }
}
