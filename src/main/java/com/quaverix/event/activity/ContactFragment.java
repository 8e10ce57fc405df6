/*
 * Shows the contacts of one event, read from a local database and refreshed from the network.
 * onCreate reads the event id from the arguments, opens the database and registers a local
 * broadcast receiver. onCreateView builds the swipe-to-refresh list, and onStart fills it from the
 * database. When the database has no rows for the event, or the user pulls to refresh, a request
 * goes to HttpRequestService; its reply arrives as a GET_CONTACT broadcast, which ResponseReceiver
 * writes into the database before rebuilding the list. onDestroy closes the database and
 * unregisters the receiver, so all database use falls between onCreate and onDestroy.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventContactDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {
    /**
     * Which layout the list uses. The choice is stored in the saved-instance bundle so that it
     * survives recreation.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    ArrayList<LocalVariable.contactObj> contactObjs;

    ProgressBar contactProgressView;
    private TextView textViewEmptyContactList;
    ResponseReceiver mResponseReceiver;
    Context mContext;

    protected SwipeRefreshLayout contactSwipeRefreshLayout;

    protected RecyclerView contactRecyclerView;

    protected RecyclerView.LayoutManager mLayoutManager;

    protected LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Number of columns when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Taken from the fragment arguments. It scopes every database query, the delete in the
     * receiver, and the network request.
     */
    private String selectedEventId;

    private EventContactDBAdapter eventContactDB;
    private Tracker mTracker;

    public ContactFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same context is used both to register and to unregister the receiver, since
        // LocalBroadcastManager.getInstance is called with it in both places. It is also used for
        // the database, toasts and starting the service.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);


        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The fragment must be created with arguments; a null bundle here throws a
        // NullPointerException.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");

        // The receiver is registered in onCreate and removed in onDestroy rather than tied to the
        // view. This lets a reply that arrives while the view is being rebuilt still update the
        // database.
        IntentFilter filter = new IntentFilter("quaverix.com.miceapp.GET_CONTACT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);

        // Opened before onStart, because attachAdapter reads from eventContactDB as soon as the
        // fragment starts.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.contact_fragment, viewGroup, false);

        contactSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contact_list_swipe_refresh);
        contactSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        contactSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The empty-list label is hidden while the request runs. The spinner stays on
                // until ResponseReceiver calls onRefreshComplete. Without a network connection,
                // the spinner is stopped at once and a toast is shown instead.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    contactSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyContactList.setVisibility(View.GONE);
                    requestContact();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactRecyclerView = (RecyclerView) rootView.findViewById(R.id.contact_recycle_view);

        // Replaced right away by setRecyclerViewLayoutManager below, which builds the manager that
        // is actually used.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // The saved type is null on first creation, so it falls back to the linear layout.
        if (savedInstanceState != null)
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);

        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        contactProgressView = (ProgressBar) rootView.findViewById(R.id.contact_progress_view);

        // Tints the loading spinner with the theme colour unless that colour is the text "null".
        if (!EventDetailActivity.themeColor.equals("null")) {
            contactProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        textViewEmptyContactList = (TextView) rootView.findViewById(R.id.empty_contact_list_tv);
        textViewEmptyContactList.setText(getString(R.string.empty_contact_list));

        return rootView;
    }

    /**
     * Swaps the layout manager but keeps the list position. On the first call the RecyclerView has
     * no manager yet, so the position stays 0. Later calls read the first fully visible item from
     * the old manager. The cast to LinearLayoutManager also covers the grid case, because
     * GridLayoutManager extends LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (contactRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) contactRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        contactRecyclerView.setLayoutManager(mLayoutManager);
        contactRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save currently selected layout manager.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true means an empty database for this event triggers a network fetch each time
        // the fragment starts, not only on its first start.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit to the analytics tracker each time the fragment resumes.
        mTracker.setScreenName("ContactFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void openDB() {
        eventContactDB = new EventContactDBAdapter(mContext);
        eventContactDB.open();
    }

    private void closeDB() {
        eventContactDB.close();
    }

    private void onRefreshComplete() {
        contactSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The service is given the event id. Its reply comes back through the GET_CONTACT broadcast
     * that ResponseReceiver handles.
     */
    private void requestContact() {
        Intent getContactIntent = new Intent(mContext, HttpRequestService.class);
        getContactIntent.setAction("com.quaverix.event.get_contact_request");
        getContactIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(getContactIntent);
    }

    /**
     * A linear scan for a contact id. Column 1 holds the contact id and column 0 the row id. It
     * restarts from the first row on each call, so repeated lookups on the same cursor work. An
     * empty cursor or no match returns -1. For example, with rows (7, c1) and (9, c2), looking up
     * c2 returns 9.
     */
    private int checkContact(Cursor contact, String contactId) {
        if (contact.moveToFirst()) {
            do {
                String rowEventId = contact.getString(1);

                if (rowEventId.equals(contactId)) {
                    return contact.getInt(0);
                }
            } while (contact.moveToNext());
        }
        return -1;
    }

    /**
     * Rebuilds the displayed list from the database on every call, so the list always reflects
     * what is stored rather than the last network reply.
     */
    private void attachAdapter(boolean isFirstTime) {
        contactObjs = new ArrayList<>();

        Cursor contacts = eventContactDB.getEventContactRowByEventId(selectedEventId);

        // The cursor is closed here because this early return skips the close at the end of the
        // method. On this path the empty label stays hidden, since a fetch is in progress or has
        // just failed for lack of network.
        if (contacts.getCount() == 0 && isFirstTime) {
            contacts.close();

            if (LocalUtil.isNetworkAvailable(mContext)) {
                contactProgressView.setVisibility(View.VISIBLE);
                contactSwipeRefreshLayout.setRefreshing(true);
                requestContact();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

            return;
        }

        if (contacts.moveToFirst()) {
            do {
                // Columns are read by position: 1 id, 2 type, 3 description, 4 phone, 5 mobile, 6
                // fax, 7 email, 8 and 9 address lines, 10 city, 11 postal code. Email is read
                // before fax to match the constructor's argument order.
                String contactId = contacts.getString(1);
                String contactType = contacts.getString(2);
                String contactDescription = contacts.getString(3);
                String contactPhoneNumber = contacts.getString(4);
                String contactMobileNumber = contacts.getString(5);
                String contactEmail = contacts.getString(7);
                String contactFax = contacts.getString(6);
                String contactAddr1 = contacts.getString(8);
                String contactAddr2 = contacts.getString(9);
                String contactCity = contacts.getString(10);
                String contactPostalCode = contacts.getString(11);

                contactObjs.add(new LocalVariable.contactObj(contactId, contactType, contactDescription,
                        contactPhoneNumber, contactMobileNumber, contactEmail, contactFax,
                        contactAddr1, contactAddr2, contactCity, contactPostalCode));

            } while (contacts.moveToNext());
        }

        // The records are sorted with the comparator from LocalVariable before display. A new
        // adapter is set each time, so the RecyclerView shows this rebuilt list.
        if (contactObjs.size() > 0) {
            Collections.sort(contactObjs, new LocalVariable.contactObj.CompareName(false));

            ContactAdapter contactCVAdapter = new ContactAdapter(contactObjs, mContext);
            contactRecyclerView.setAdapter(contactCVAdapter);
        } else {
            // Reached when there are no rows and no fetch was started, for example after a reply
            // that stored nothing. The label is shown instead of fetching again.
            textViewEmptyContactList.setVisibility(View.VISIBLE);
        }

        contacts.close();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the response holds a data array, the event's existing rows are deleted before
            // the cursor is taken, and the cursor holds only this event's rows. Because of this,
            // checkContact finds no row, and every contact of this event is inserted fresh. If the
            // response fails to parse, the stored rows are kept.
            try {
                new JSONObject(intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT")).getJSONArray("data");
                eventContactDB.deleteAllEventContactByEventId(selectedEventId);
            } catch (JSONException JSON) {
                JSON.printStackTrace();
            }
            Cursor contacts = eventContactDB.getEventContactRowByEventId(selectedEventId);

            String actionIntent = intent.getAction();

            if (actionIntent.equals("quaverix.com.miceapp.GET_CONTACT")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject jobj = new JSONObject(result);
                    JSONArray jdata = jobj.getJSONArray("data");

                    // Every object needs all eleven keys. getString throws JSONException on a
                    // missing key, which ends the loop, so contacts before the bad entry are kept
                    // and the ones after it are not stored.
                    if (jdata.length() > 0) {
                        for (int j = 0; j < jdata.length(); j++) {
                            String contactId = jdata.getJSONObject(j).getString("contactID");
                            String contactType = jdata.getJSONObject(j).getString("type");
                            String contactDescription = jdata.getJSONObject(j).getString("description");
                            String contactPhoneNumber = jdata.getJSONObject(j).getString("phoneNumber");
                            String contactMobileNumber = jdata.getJSONObject(j).getString("mobileNumber");
                            String contactFax = jdata.getJSONObject(j).getString("fax");
                            String contactEmail = jdata.getJSONObject(j).getString("email");
                            String contactAddr1 = jdata.getJSONObject(j).getString("addr1");
                            String contactAddr2 = jdata.getJSONObject(j).getString("addr2");
                            String contactCity = jdata.getJSONObject(j).getString("city");
                            String postalCode = jdata.getJSONObject(j).getString("postalCode");

                            int contactRowId = checkContact(contacts, contactId);

                            if (contactRowId == -1) {
                                eventContactDB.insertEventContactRow(contactId, contactType,
                                        contactDescription, contactPhoneNumber, contactMobileNumber,
                                        contactEmail, contactFax, contactAddr1, contactAddr2,
                                        contactCity, postalCode, selectedEventId);
                            } else {
                                eventContactDB.updateContactRow(contactRowId, contactId, contactType,
                                        contactDescription, contactPhoneNumber, contactMobileNumber,
                                        contactEmail, contactFax, contactAddr1, contactAddr2,
                                        contactCity, postalCode, selectedEventId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cursor is closed before attachAdapter opens a new one. attachAdapter is
                // called with false so that an empty reply shows the empty label instead of
                // starting another request. onRefreshComplete then stops the spinner started by
                // the pull or by the first load.
                contacts.close();

                contactProgressView.setVisibility(View.INVISIBLE);
                attachAdapter(false);
                onRefreshComplete();
            }
        }
    }
}
