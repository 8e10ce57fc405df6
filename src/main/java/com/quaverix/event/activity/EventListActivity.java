/*
 * Shows the events stored in the local event table in a RecyclerView, sorted by time and scrolled
 * to the first event that has not ended yet. onCreate opens the event database, restores or
 * defaults the layout manager type, fills the list through setAdapter and then checks Bluetooth.
 * Swipe-to-refresh runs setAdapter again only when the network is available. The static eventObjs
 * list built by setAdapter is the source for the search filter, so typing in the action-bar
 * SearchView narrows the adapter to matching titles. The menu offers logout, which wipes
 * preferences, caches, every listed local table and several folders before opening the login
 * screen, plus password change and a barcode scanner whose result is opened as a URL or shown as
 * text.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.BeaconsReceiver;
import com.quaverix.event.service.BeaconsServices;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.event.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.event.storage.AdvertisementDBAdapter;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.BusinessMatchingDBAdapter;
import com.quaverix.event.storage.CalendarDBAdapter;
import com.quaverix.event.storage.CertificateDBAdapter;
import com.quaverix.event.storage.ContactDBAdapter;
import com.quaverix.event.storage.EventContactDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.EventInfoDBAdapter;
import com.quaverix.event.storage.EventMessageDBAdapter;
import com.quaverix.event.storage.EventReplacementMenuDBAdapter;
import com.quaverix.event.storage.EventSponsorDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.FloorPlanDBAdapter;
import com.quaverix.event.storage.IBeaconsDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.MatchAttendeeDBAdapter;
import com.quaverix.event.storage.MyItineraryDBAdapter;
import com.quaverix.event.storage.PollingDBAdapter;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;
import com.quaverix.event.util.FileCache;
import com.quaverix.event.util.MemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnQueryTextListener so the SearchView created in onCreateOptionsMenu reports each
 * text change to this activity.
 */
public class EventListActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Static, so it is shared by every instance; setAdapter rebuilds it from scratch each time.
     * onQueryTextChange always filters this full list rather than the adapter's current subset, so
     * clearing the query brings every event back.
     */
    public static List<LocalVariable.eventObj> eventObjs;
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult matches on
     * it and hands any other code to the superclass.
     */
    final static int scanBarcodeIntent = 0; // value for intent request code
    /**
     * Number of columns used when the grid layout is chosen.
     */
    private final static int SPAN_COUNT = 2;
    /**
     * Bundle key from which onCreate reads the saved layout manager type.
     */
    private final static String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Opened in onCreate and closed in onDestroy; setAdapter queries it each time the list is
     * rebuilt.
     */
    EventDBAdapter eventDB;
    public RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until onCreate restores it from saved state or defaults it to linear.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Replaced by a new instance on every setAdapter call; onQueryTextChange animates it to the
     * filtered list.
     */
    protected EventAdapter mAdapter;
    /**
     * Application context, used for toasts and for the private-file calls in deleteFile.
     */
    private Context mContext;
    /**
     * Receives a screen view hit on every onResume.
     */
    private Tracker mTracker;

    /**
     * Setup order matters: the database is opened before the first setAdapter query, and the
     * layout manager is attached before the adapter so the scroll done in setAdapter applies to
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        openEventDB();
        mContext = getApplicationContext();

        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mRecyclerView = (RecyclerView) findViewById(R.id.event_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.event_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Method for the refresh if there is any adjustment in the Event.db, refresh the layout manually
            @Override
            public void onRefresh() {
                // A refresh only rereads the local table; on the offline path setAdapter is
                // skipped, and setAdapter is what normally stops the spinner, so it is stopped
                // here instead.
                if (LocalUtil.isNetworkAvailable(getBaseContext())) {
                    setAdapter();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Overwritten by setRecyclerViewLayoutManager below before it is attached to the view.
        mLayoutManager = new LinearLayoutManager(this);

        // Requests the Firebase instance ID asynchronously; only success or failure is logged, and
        // the result is not used anywhere else here.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }

                        // The token itself is not written to the log
                        Log.d("TAG", "getInstanceId succeeded");

                    }
                });

        // A type saved in the Bundle wins; on a fresh start, or when the key is absent, the check
        // below falls back to linear.
        if (savedInstanceState != null)
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);

        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setAdapter();

        // The launching intent is handled here because onNewIntent only covers intents delivered
        // later to the running instance.
        handleIntent(getIntent());
        checkBluetoothStatus();
    }
    /**
     * Receives search intents sent to the running instance; getIntent still returns the original
     * launching intent.
     */
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH intents do anything, and the query is just shown in a toast; the list
     * itself is filtered by onQueryTextChange.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(mContext,query,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Swaps between linear and grid layout while keeping the position: the first completely
     * visible item of the old manager is read and the new one is scrolled to it. The cast holds
     * for both types because GridLayoutManager extends LinearLayoutManager. Example: if item 7 is
     * the first fully visible row, switching to grid scrolls the grid to item 7.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null)
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getBaseContext(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Falls back to linear so mCurrentLayoutManagerType always ends up set to a value that
            // matches the installed manager.
            default:
                mLayoutManager = new LinearLayoutManager(getBaseContext());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search_event).getActionView();
        searchView.setOnQueryTextListener(this);

        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final List<LocalVariable.eventObj> filteredModelList = filter(eventObjs, newText);
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Case-insensitive substring match on eventTitle that keeps the input order, so the time
     * sorting from setAdapter carries over. An empty query matches every title and returns a copy
     * of the whole list.
     */
    private List<LocalVariable.eventObj> filter(List<LocalVariable.eventObj> models, String query) {
        query = query.toLowerCase();
        final List<LocalVariable.eventObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.eventObj model : models) {
            final String text = model.eventTitle.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            // All local data is wiped first; only then is LoginActivity started and this activity
            // finished.
            clearAllInformation(getApplicationContext());
            // Three locations are deleted recursively: a named folder at the root of external
            // storage, the app-specific external files directory and a second named folder. Each
            // deleteFile call also tries to remove the stored profile picture.
            deleteFile(new File(Environment.getExternalStorageDirectory(), "QuaverixList"));
            deleteFile(getExternalFilesDir(null));
            deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator + "QuaveRix"));
            Toast.makeText(getBaseContext(),"Logout",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            finish();
        } else if (id == R.id.action_change_password) {
            Intent changePasswordIntent = new Intent(getApplication(),ChangePasswordActivity.class);
            startActivity(changePasswordIntent);
        }
        else if (id == R.id.action_start_scanner) {
            Intent startScannerIntent = new Intent(mContext, ScanBarCodeActivity.class);
            // The scan result comes back to onActivityResult under scanBarcodeIntent.
            startActivityForResult(startScannerIntent,scanBarcodeIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Sends the screen name and a screen view each time the activity comes to the foreground,
        // including the first start.
        super.onResume();
        mTracker.setScreenName("EventListActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        super.onDestroy();
        closeEventDB();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    // Handles the result returned by ScanBarCodeActivity: open the scanned value as a URL, or show it as text
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a SUCCESS result that carries data is acted on; other result codes, or a null
        // intent, do nothing.
        switch (requestCode) {
            case scanBarcodeIntent:
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    if (resultData != null) {
                        Barcode barcode = resultData.getParcelableExtra("barcode");
                        try {
                            // java.net.URL accepts any string that starts with a known protocol
                            // such as http or https; a value like "ABC-123" throws
                            // MalformedURLException and falls through to the toast.
                            URL url = new URL(barcode.displayValue);
                            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url.toString()));
                            startActivity(i);
                        } catch (MalformedURLException e) {
                            Toast.makeText(mContext,barcode.displayValue,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    //open database
    private void openEventDB() {
        // Built with the activity context and kept open until closeEventDB runs from onDestroy.
        eventDB = new EventDBAdapter(this);
        eventDB.open();
    }

    //close database
    private void closeEventDB() {
        eventDB.close();
    }

    /**
     * Stops the swipe spinner; called at the end of setAdapter and on the offline refresh path.
     */
    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    // initialize the event list adapter
    private void setAdapter() {
        // Reads every row of the event table by fixed column index, skips rows whose redirect
        // column equals "hide", sorts the rest by time and installs a new adapter. The indices
        // must match the event table's column layout: for example column 4 is the title, 6 and 7
        // the start and end times, and 35 the redirect flag.
        eventObjs = new ArrayList<>();
        Cursor cursor = eventDB.getAllRows();
        if (cursor.moveToFirst()) {
            do {
                String eventTitle = cursor.getString(4);
                // Start and end times are stored with a label from resources in front;
                // getScrollPos later strips the end-time label by its length before parsing, so
                // the two must use the same string.
                String eventStartTime = getResources().getString(R.string.event_list_start_time) + cursor.getString(6);
                String eventEndTime = getResources().getString(R.string.event_list_end_time) + cursor.getString(7);
                String eventId = cursor.getString(1);
                String eventIconUrl = cursor.getString(8);
                String eventVenue = cursor.getString(5);
                String eventBanner = cursor.getString(9);
                String eventAttendeeCode = cursor.getString(18);
                String eventAttendeeFirstName = cursor.getString(11);
                String eventAttendeeMiddleName = cursor.getString(12);
                String eventAttendeeLastName = cursor.getString(13);
                String eventHomePage = cursor.getString(20);
                String eventWebSite = cursor.getString(21);
                String eventAttendeeId = cursor.getString(10);
                String eventLatitude = cursor.getString(28);
                String eventLongitude = cursor.getString(27);
                String eventPlaceName = cursor.getString(29);
                String eventThemeColor = cursor.getString(30);
                String eventBackgroundImage = cursor.getString(31);
                String redirect = cursor.getString(35);
                if (!redirect.equals("hide")) // if the redirect entity in database is hide, do not reserve the data for the later access
                    eventObjs.add(new LocalVariable.eventObj(eventTitle, eventStartTime, eventEndTime, eventId, eventIconUrl, eventVenue, eventBanner, eventAttendeeCode, eventAttendeeFirstName, eventAttendeeMiddleName, eventAttendeeLastName, eventHomePage, eventWebSite, eventAttendeeId, eventLatitude, eventLongitude, eventPlaceName, eventThemeColor, eventBackgroundImage));
            } while (cursor.moveToNext());
        }
        // Sorting happens before the adapter is built, so the positions getScrollPos returns match
        // the order shown on screen.
        Collections.sort(eventObjs, new LocalVariable.eventObj.CompareTimeStamp(true)); // time sorting
        mAdapter = new EventAdapter(eventObjs);
        mRecyclerView.setAdapter(mAdapter);
        // Scrolls to the first event that has not ended yet, or to the top if every event has
        // ended.
        mRecyclerView.scrollToPosition(getScrollPos());
        // Safe to close here because every value was already copied into strings inside the loop.
        cursor.close();
        // Also stops the spinner after the first load in onCreate, where it was never started.
        onRefreshComplete();
    }

    // Method to check whether the bluetooth is available. If not prompt the user to turn on the bluetooth
    private void checkBluetoothStatus() {
        // Only acts when the device has a Bluetooth adapter and runs API 18 or later. With
        // Bluetooth on, the beacon service is started once; with it off, a dialog offers to turn
        // it on.
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            if (mBluetoothAdapter.isEnabled()) {
                // The static intent in BeaconsReceiver acts as a started flag, so only the first
                // caller starts the service.
                if (BeaconsReceiver.estimoteServiceIntent == null) {
                    // The intent is stored before the service starts, so later calls from any
                    // instance find it set and skip the start.
                    BeaconsReceiver.estimoteServiceIntent = new Intent(getApplicationContext(), BeaconsServices.class);
                    getApplicationContext().startService(BeaconsReceiver.estimoteServiceIntent);
                }
            } else {
                AlertDialog.Builder bluetoothAlert = new AlertDialog.Builder(this);
                // Not cancelable, so the user must pick one of the two buttons.
                bluetoothAlert.setCancelable(false)
                        .setMessage(R.string.start_bluetooth)
                        .setPositiveButton(R.string.start_bluetooth_positive_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // BluetoothAdapter.enable returns at once while the radio turns on
                                // in the background; this path does not start the beacon service.
                                mBluetoothAdapter.enable();
                            }
                        })
                        .setNegativeButton(R.string.start_bluetooth_negative_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_start_bluetooth), Toast.LENGTH_SHORT).show();
                            }
                        });
                AlertDialog bt = bluetoothAlert.create();
                bt.show();
            }
        }
    }

    // Method for finding the current event in the event list: returns the position of the first event that has not ended yet, or 0.
    private int getScrollPos() {
        // Each end time has its label prefix removed and is parsed as "yyyy-MM-dd HH:mm:ss" in the
        // device's default time zone. Example: if events 0 and 1 have ended and event 2 ends
        // later, the result is 2; if all have ended, it is 0.
        Date today_date = Calendar.getInstance().getTime();
        long currentTime = today_date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (int i = 0; i < eventObjs.size(); i++) {
            String str_eventEndTime = eventObjs.get(i).eventEndTime.substring(getString(R.string.event_list_end_time).length());
            // If parsing fails, this Date, made after currentTime was read, is kept, so
            // endTimeStamp is not below currentTime and an unparsable entry counts as not ended
            // and its index is returned.
            Date eventEndTime = new Date();
            try {
                eventEndTime = sdf.parse(str_eventEndTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long endTimeStamp = eventEndTime.getTime();
            // An event whose end time equals the current time still counts as not ended.
            if (currentTime <= endTimeStamp) {
                return i;
            }
        }
        return 0;
    }

    // Logout and terminate the current session. Clearing the stored credentials, caches and databases.
    private void clearAllInformation(Context context) {
        // Username, password and badge code each live in their own preferences file, named by the
        // same resource string as the key. Each value is overwritten with an empty string rather
        // than removed, and apply writes to disk in the background.
        SharedPreferences editSharePreferenceUsername = this.getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_username), 0);
        SharedPreferences.Editor settingsUsername = editSharePreferenceUsername.edit();
        settingsUsername.putString(getString(R.string.quaverix_com_miceapp_username), "");
        settingsUsername.apply();

        SharedPreferences editSharePreferencePassword = this.getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_password), 0);
        SharedPreferences.Editor settingsPassword = editSharePreferencePassword.edit();
        settingsPassword.putString(getString(R.string.quaverix_com_miceapp_password), "");
        settingsPassword.apply();

        SharedPreferences editSharePreferenceBadgeCode = this.getApplicationContext().getSharedPreferences(getString(R.string.quaverix_com_miceapp_badge_code), 0);
        SharedPreferences.Editor settingsBadgeCode = editSharePreferenceBadgeCode.edit();
        settingsBadgeCode.putString(getString(R.string.quaverix_com_miceapp_badge_code), "");
        settingsBadgeCode.apply();

        // The memory and file caches are cleared before any table is emptied.
        MemoryCache memoryCache = new MemoryCache();
        memoryCache.clear();

        FileCache fileCache = new FileCache(getApplicationContext());
        fileCache.clear();

        // Each table is emptied with the same open, deleteAllItem, close steps on a short-lived
        // adapter that is closed right after its delete. An exception in one step stops every step
        // after it.
        ItineraryDBAdapter itineraryDB = new ItineraryDBAdapter(context);
        itineraryDB.open();
        itineraryDB.deleteAllItem();
        itineraryDB.close();

        BusinessMatchingDBAdapter businessMatchingDB = new BusinessMatchingDBAdapter(context);
        businessMatchingDB.open();
        businessMatchingDB.deleteAllItem();
        businessMatchingDB.close();

        MyItineraryDBAdapter myItineraryDB = new MyItineraryDBAdapter(context);
        myItineraryDB.open();
        myItineraryDB.deleteAllItem();
        myItineraryDB.close();

        PollingDBAdapter pollingDB = new PollingDBAdapter(context);
        pollingDB.open();
        pollingDB.deleteAllItem();
        pollingDB.close();

        AdvertisementDBAdapter advertisementDB = new AdvertisementDBAdapter(context);
        advertisementDB.open();
        advertisementDB.deleteAllItem();
        advertisementDB.close();

        AgendaDBAdapter agendaDB = new AgendaDBAdapter(context);
        agendaDB.open();
        agendaDB.deleteAllItem();
        agendaDB.close();

        BoothDBAdapter boothDB = new BoothDBAdapter(context);
        boothDB.open();
        boothDB.deleteAllItem();
        boothDB.close();

        CalendarDBAdapter calendarDB = new CalendarDBAdapter(context);
        calendarDB.open();
        calendarDB.deleteAllItem();
        calendarDB.close();

        ContactDBAdapter contactDB = new ContactDBAdapter(context);
        contactDB.open();
        contactDB.deleteAllItem();
        contactDB.close();

        EventContactDBAdapter eventContactDB = new EventContactDBAdapter(context);
        eventContactDB.open();
        eventContactDB.deleteAllItem();
        eventContactDB.close();

        // A separate adapter on the event table, not the eventDB field, which stays open until
        // onDestroy.
        EventDBAdapter eventDB = new EventDBAdapter(context);
        eventDB.open();
        eventDB.deleteAllItem();
        eventDB.close();

        EventInfoDBAdapter eventInfoDB = new EventInfoDBAdapter(context);
        eventInfoDB.open();
        eventInfoDB.deleteAllItem();
        eventInfoDB.close();

        EventMessageDBAdapter eventMessageDB = new EventMessageDBAdapter(context);
        eventMessageDB.open();
        eventMessageDB.deleteAllItem();
        eventMessageDB.close();

        EventSponsorDBAdapter eventSponsorDB = new EventSponsorDBAdapter(context);
        eventSponsorDB.open();
        eventSponsorDB.deleteAllItem();
        eventSponsorDB.close();

        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(context);
        exhibitorDB.open();
        exhibitorDB.deleteAllItem();
        exhibitorDB.close();

        FavouriteDBAdapter favouriteDB = new FavouriteDBAdapter(context);
        favouriteDB.open();
        favouriteDB.deleteAllItem();
        favouriteDB.close();

        IBeaconsDBAdapter iBeaconsDB = new IBeaconsDBAdapter(context);
        iBeaconsDB.open();
        iBeaconsDB.deleteAllItem();
        iBeaconsDB.close();

        RatingNoteDBAdapter ratingNoteDB = new RatingNoteDBAdapter(context);
        ratingNoteDB.open();
        ratingNoteDB.deleteAllItem();
        ratingNoteDB.close();

        SessionDBAdapter sessionDB = new SessionDBAdapter(context);
        sessionDB.open();
        sessionDB.deleteAllItem();
        sessionDB.close();

        SpeakerDBAdapter speakerDB = new SpeakerDBAdapter(context);
        speakerDB.open();
        speakerDB.deleteAllItem();
        speakerDB.close();

        ActivityFeedSocialMediaDBAdapter activityFeedSocialMediaDB = new ActivityFeedSocialMediaDBAdapter(context);
        activityFeedSocialMediaDB.open();
        activityFeedSocialMediaDB.deleteAllItem();
        activityFeedSocialMediaDB.close();

        AbstractDBAdapter abstractDB = new AbstractDBAdapter(context);
        abstractDB.open();
        abstractDB.deleteAllItem();
        abstractDB.close();

        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(context);
        floorPlanDB.open();
        floorPlanDB.deleteAllItem();
        floorPlanDB.close();

        CertificateDBAdapter certificateDB = new CertificateDBAdapter(context);
        certificateDB.open();
        certificateDB.deleteAllItem();
        certificateDB.close();

        ActivityFeedMiceDBAdapter activityFeedMiceDB = new ActivityFeedMiceDBAdapter(context);
        activityFeedMiceDB.open();
        activityFeedMiceDB.deleteAllItem();
        activityFeedMiceDB.close();

        EventReplacementMenuDBAdapter eventReplacementMenuDB = new EventReplacementMenuDBAdapter(context);
        eventReplacementMenuDB.open();
        eventReplacementMenuDB.deleteAllItem();
        eventReplacementMenuDB.close();

        MatchAttendeeDBAdapter matchAttendeeDB = new MatchAttendeeDBAdapter(context);
        matchAttendeeDB.open();
        matchAttendeeDB.deleteAllItem();
        matchAttendeeDB.close();

        ItineraryDBAdapter2 itineraryDB2 = new ItineraryDBAdapter2(context);
        itineraryDB2.open();
        itineraryDB2.deleteAllItem();
        itineraryDB2.close();
    }

    // Recursively delete a file or directory, and also remove the stored profile picture. If any error, print in the logcat
    private void deleteFile(File fileList){
        // Depth-first: a folder's entries are deleted before the folder itself, since File.delete
        // fails on a folder that is not empty. A null result from listFiles, as for a folder that
        // cannot be read, is treated as empty. Example: for dir/a/b.txt it deletes b.txt, then a,
        // then dir.
        if(fileList.isDirectory()){
            File[] entries = fileList.listFiles();
            for (File entry : entries != null ? entries : new File[0]) {
                deleteFile(entry);
            }
        }
        // File.delete returns false instead of throwing, so a failure here is not reported.
        fileList.delete();
        try {
            // openFileInput throws FileNotFoundException, which is an IOException, when the
            // private file does not exist; it is caught and printed here.
            FileInputStream fis = mContext.openFileInput("profile_pic.jpg");
            fis.close();
            File file = new File("profile_pic.jpg");
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Context.deleteFile removes the file from the app's private files directory and returns
        // true only when a file was actually removed.
        if(mContext.deleteFile("profile_pic.jpg")){
            Log.e("delete file", "deleted");
        }
        // This resolves to the inherited Context.deleteFile(String), not this method, which takes
        // a File; it targets the same private file as the call above.
        if (deleteFile("profile_pic.jpg")) {
            Log.i("Image Delete", "Image delete");
        }
    }
    /**
     * The two layouts setRecyclerViewLayoutManager can install; the value is read back from the
     * saved-state Bundle as a Serializable, which Java enums are.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
}
