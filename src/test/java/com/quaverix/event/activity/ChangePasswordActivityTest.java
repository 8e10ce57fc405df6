package com.quaverix.event.activity;

import android.app.Application;
import android.widget.EditText;

import com.quaverix.event.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newPasswordsThatDoNotMatchSendNothing() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.change_password_old)).setText("alice123");
        ((EditText) activity.findViewById(R.id.change_password_new)).setText("summit2027");
        ((EditText) activity.findViewById(R.id.change_password_confirm)).setText("summit2028");
        activity.findViewById(R.id.change_password_button).performClick();

        assertEquals(app.getString(R.string.change_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
