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
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FloorPlanDBAdapter;
import com.quaverix.event.storage.IBeaconsDBAdapter;
import com.quaverix.event.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the attendee in, keeps the credentials and badge code, stores the attendee's events with
 * their disabled modules, beacons and floor plans (fetching the floor plan images, which the floor
 * plan draws on as it opens), then opens the event list. Credentials kept from an earlier sign-in
 * are sent again at once.
 */
public class LoginActivity extends BaseActivity {
    EditText editTextUsername;
    EditText editTextPassword;
    Button buttonLogin;
    ResponseReceiver mResponseReceiver;
    String username;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextUsername = (EditText) findViewById(R.id.login_username);
        editTextPassword = (EditText) findViewById(R.id.login_password);
        buttonLogin = (Button) findViewById(R.id.login_button);

        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver,
                new IntentFilter("com.quaverix.event.LOGIN"));

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(editTextUsername.getText().toString(), editTextPassword.getText().toString());
            }
        });

        String storedUsername = readPreference(R.string.quaverix_com_miceapp_username);
        String storedPassword = readPreference(R.string.quaverix_com_miceapp_password);
        if (!storedUsername.equals("") && !storedPassword.equals("")) {
            editTextUsername.setText(storedUsername);
            editTextPassword.setText(storedPassword);
            login(storedUsername, storedPassword);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    private void login(String username, String password) {
        if (!LocalUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        this.username = username;
        this.password = password;
        buttonLogin.setEnabled(false);
        Intent loginIntent = new Intent(getApplicationContext(), HttpRequestService.class);
        loginIntent.setAction("com.quaverix.event.login_request");
        loginIntent.putExtra("username", username);
        loginIntent.putExtra("password", password);
        getApplicationContext().startService(loginIntent);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            buttonLogin.setEnabled(true);
            if (result.equals("no_network_available")) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject reply = new JSONObject(result);
                if (reply.getString("code").equals("200")) {
                    storeLogin(reply.getJSONObject("data"));
                    startActivity(new Intent(getApplicationContext(), EventListActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_refused), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_no_reply), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the stored events, disabled modules, beacons and floor plans with those of this
     * sign-in, then keeps the credentials and badge code.
     */
    private void storeLogin(JSONObject data) throws JSONException {
        JSONObject attendee = data.getJSONObject("attendee");
        JSONArray events = data.getJSONArray("events");
        String firstName = attendee.getString("first_name");
        String middleName = attendee.getString("middle_name");
        String lastName = attendee.getString("last_name");
        String fullName = LocalUtil.getFullName(firstName, middleName, lastName, "null").trim();

        EventDBAdapter eventDB = new EventDBAdapter(getApplicationContext());
        IBeaconsDBAdapter beaconDB = new IBeaconsDBAdapter(getApplicationContext());
        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(getApplicationContext());
        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
        eventDB.open();
        beaconDB.open();
        floorPlanDB.open();
        eventDB.deleteAllItem();
        beaconDB.deleteAllItem();
        floorPlanDB.deleteAllItem();
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                String eventId = event.getString("event_id");
                String eventAttendeeId = event.getString("event_attendee_id");
                eventDB.insertRow(eventId, event.getString("detect_ibeacon"), event.getString("ibeacon_range_freq"),
                        event.getString("title"), event.getString("location"), event.getString("start_date_time"),
                        event.getString("end_date_time"), event.getString("icon"), event.getString("banner"),
                        eventAttendeeId, firstName, middleName, lastName, attendee.getString("username"),
                        attendee.getString("company_name"), attendee.getString("country"), event.getString("reg_type"),
                        event.getString("attendee_code"), event.getString("home_page"), event.getString("website"),
                        event.getJSONArray("social_media").toString(), event.getString("social_matching_send_request"),
                        event.getString("social_matching_receive_request"), event.getString("ar_file_id"),
                        event.getString("ar_file"), event.getString("ar_time_stamp"), event.getString("latitude"),
                        event.getString("longitude"), event.getString("place_name"), event.getString("theme_color"),
                        event.getString("background_image"), attendee.getString("photo"), event.getString("badge_name"),
                        event.getString("visibility"), event.getString("login_elead"));

                JSONArray modules = event.getJSONArray("disabled_modules");
                for (int j = 0; j < modules.length(); j++) {
                    eventDB.insertDisableModuleRow(eventId, modules.getJSONObject(j).getString("id"),
                            modules.getJSONObject(j).getString("name"));
                }

                JSONArray beacons = event.getJSONArray("beacons");
                for (int j = 0; j < beacons.length(); j++) {
                    JSONObject beacon = beacons.getJSONObject(j);
                    beaconDB.insertBeaconRow(eventId, beacon.getString("beacon_id"), beacon.getString("background_monitoring"),
                            beacon.getString("required_distance"), beacon.getString("beacon_type"), beacon.getString("uuid"),
                            beacon.getString("major"), beacon.getString("minor"), beacon.getString("coordinate_x"),
                            beacon.getString("coordinate_y"), beacon.getString("push_notification_id"),
                            beacon.getString("push_notification_title"), beacon.getString("push_notification_detail"),
                            beacon.getString("push_notification_action"), eventAttendeeId, fullName, 0,
                            beacon.getString("push_notification_status"), beacon.getString("push_notification_total_to_push"),
                            beacon.getString("push_notification_interval_type"), beacon.getString("push_notification_interval"));
                }

                JSONArray floorPlans = event.getJSONArray("floor_plans");
                for (int j = 0; j < floorPlans.length(); j++) {
                    JSONObject floorPlan = floorPlans.getJSONObject(j);
                    floorPlanDB.insertFloorPlanRow(floorPlan.getString("id"), eventId, floorPlan.getString("url"),
                            floorPlan.getString("actual_width"), floorPlan.getString("actual_height"),
                            floorPlan.getString("order"), floorPlan.getString("display_name"));
                    imageLoader.preload(floorPlan.getString("url"));
                    JSONArray cells = floorPlan.getJSONArray("blocked_cells");
                    for (int k = 0; k < cells.length(); k++) {
                        JSONObject cell = cells.getJSONObject(k);
                        floorPlanDB.insertBlockedCellRow(cell.getString("id"), cell.getString("event_floor_plan_id"),
                                eventId, cell.getString("x"), cell.getString("y"));
                    }
                }
            }
        } finally {
            eventDB.close();
            beaconDB.close();
            floorPlanDB.close();
        }

        writePreference(R.string.quaverix_com_miceapp_username, username);
        writePreference(R.string.quaverix_com_miceapp_password, password);
        writePreference(R.string.quaverix_com_miceapp_badge_code, attendee.getString("badge_code"));
    }
}
