/*
 * Robolectric tests of changing the password. One goes through the event list menu against a stub
 * backend and checks the new password by signing in with it. The other checks that mismatched new
 * passwords are refused before anything is sent.
 */
package com.quaverix.event.activity;

import android.app.Application;
import android.widget.EditText;

import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordChangedFromTheEventListMenuSignsInAfterwards() throws Exception {
        // Only this test needs the backend, so it is started here and stopped in finally even when
        // an assertion fails.
        BackendServer server = Attendee.startServer();
        try {
            EventListActivity events = Attendee.signIn("alice", "alice123");
            shadowOf(events).clickMenuItem(R.id.action_change_password);
            // The activity that the menu item started is built from its recorded intent.
            ChangePasswordActivity activity = Attendee.next(events, ChangePasswordActivity.class).get();
            ((EditText) activity.findViewById(R.id.change_password_old)).setText("alice123");
            ((EditText) activity.findViewById(R.id.change_password_new)).setText("summit2027");
            ((EditText) activity.findViewById(R.id.change_password_confirm)).setText("summit2027");
            activity.findViewById(R.id.change_password_button).performClick();
            Drive.services();
            assertEquals(app.getString(R.string.change_password_done), ShadowToast.getTextOfLatestToast());
            // The screen closes itself once the change is confirmed.
            assertTrue(activity.isFinishing());

            shadowOf(events).clickMenuItem(R.id.action_logout);
            // Signing out and back in with the new password is the check that the change reached
            // the stub server.
            Attendee.signIn("alice", "summit2027");
        } finally {
            server.stop();
        }
    }

    @Test
    public void newPasswordsThatDoNotMatchSendNothing() {
        // Built directly, with no backend running.
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.change_password_old)).setText("alice123");
        ((EditText) activity.findViewById(R.id.change_password_new)).setText("summit2027");
        ((EditText) activity.findViewById(R.id.change_password_confirm)).setText("summit2028");
        activity.findViewById(R.id.change_password_button).performClick();

        assertEquals(app.getString(R.string.change_password_mismatch), ShadowToast.getTextOfLatestToast());
        // No service start was recorded, which is how the test sees that no request went out.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
