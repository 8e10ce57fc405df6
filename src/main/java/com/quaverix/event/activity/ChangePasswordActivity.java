/*
 * Collects the old, new and confirmed passwords, checks them on the device, then asks
 * HttpRequestService to change the password and waits for its answer as a local broadcast. The
 * button stays disabled from sending until a reply arrives. The receiver is registered in onCreate
 * and removed in onDestroy, and it stores the new password under the saved password preference
 * only when the server answers with code "200".
 */
package com.quaverix.event.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in attendee's password on the server and keeps the new one for the next
 * sign-in.
 */
public class ChangePasswordActivity extends BaseActivity {
    EditText editTextOldPassword;
    EditText editTextNewPassword;
    EditText editTextConfirmPassword;
    Button buttonChangePassword;
    ResponseReceiver mResponseReceiver;
    /**
     * The password actually sent, kept until the reply so that a success saves this value rather
     * than whatever the field holds by then.
     */
    String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        editTextOldPassword = (EditText) findViewById(R.id.change_password_old);
        editTextNewPassword = (EditText) findViewById(R.id.change_password_new);
        editTextConfirmPassword = (EditText) findViewById(R.id.change_password_confirm);
        buttonChangePassword = (Button) findViewById(R.id.change_password_button);

        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver,
                new IntentFilter("com.quaverix.event.CHANGE_PASSWORD"));

        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no reply is delivered to a destroyed screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    private void changePassword() {
        String oldPassword = editTextOldPassword.getText().toString();
        String password = editTextNewPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();
        // Checks run in order and stop at the first failure: any empty field, then a new password
        // and confirmation that differ (new "abc" with confirmation "abd" shows the mismatch
        // message), then no network; a request is sent only when all of them pass.
        if (oldPassword.equals("") || password.equals("") || confirmPassword.equals("")) {
            showToast(R.string.change_password_empty);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.change_password_mismatch);
        } else if (!LocalUtil.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
        } else {
            newPassword = password;
            // Disabled so a second tap cannot send a second request; the receiver re-enables it on
            // every reply.
            buttonChangePassword.setEnabled(false);
            Intent changePasswordIntent = new Intent(getApplicationContext(), HttpRequestService.class);
            changePasswordIntent.setAction("com.quaverix.event.change_password_request");
            // The username comes from the preference saved at sign-in and is empty if none was
            // stored.
            changePasswordIntent.putExtra("username", readPreference(R.string.quaverix_com_miceapp_username));
            changePasswordIntent.putExtra("old_password", oldPassword);
            changePasswordIntent.putExtra("new_password", password);
            getApplicationContext().startService(changePasswordIntent);
        }
    }

    private void showToast(int text) {
        Toast.makeText(getApplicationContext(), getString(text), Toast.LENGTH_SHORT).show();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service answers under the sign-in result key, holding either the marker
            // "no_network_available" or the server's JSON text.
            String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            buttonChangePassword.setEnabled(true);
            if (result.equals("no_network_available")) {
                showToast(R.string.no_network);
                return;
            }
            try {
                // The code is compared as a string; a reply that is not JSON or has no "code"
                // field throws and shows the no-reply message instead.
                if (new JSONObject(result).getString("code").equals("200")) {
                    writePreference(R.string.quaverix_com_miceapp_password, newPassword);
                    showToast(R.string.change_password_done);
                    finish();
                } else {
                    showToast(R.string.change_password_refused);
                }
            } catch (JSONException e) {
                showToast(R.string.login_no_reply);
            }
        }
    }
}
