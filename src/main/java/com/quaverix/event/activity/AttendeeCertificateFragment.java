/*
 * Shows one attendee's certificates for one event in a RecyclerView, backed by a local certificate
 * table. On start, if the network is up it asks HttpRequestService for the list and shows a
 * spinner; otherwise it builds the list from stored rows. The service answers with a local
 * broadcast. ResponseReceiver then replaces the event's stored rows and rebuilds the list from the
 * database, so the list is always drawn from the table. The receiver is registered in onCreate and
 * unregistered in onDestroy, and only the chosen layout type survives recreation.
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

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.CertificateDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeCertificateFragment extends Fragment {

    private Context mContext;
    private String selectedEventId, selectedAttendeeId;
    /**
     * Static, so each new view this class inflates replaces the spinner that every instance shows
     * and hides.
     */
    public static ProgressBar certificateLoadingProgress;
    private ResponseReceiver mResponseReceiver;
    private TextView textViewEmptyCertList;
    RecyclerView recyclerViewCertificate;

    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Bundle key under which the layout type is saved and restored across recreation.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This same context is used to unregister the receiver in onDestroy, and to open the
        // database and start the service.
        mContext = getActivity().getBaseContext();
        // Arguments must be set before onCreate; a null bundle would throw on the next line.
        Bundle bundle = this.getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        // The receiver checks this same action string again in onReceive, so the two must stay
        // identical.
        IntentFilter filter = new IntentFilter("com.quaverix.event.GERTIFICATE");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attendee_certificate_fragment, container, false);
        certificateLoadingProgress = (ProgressBar) rootView.findViewById(R.id.cert_progress_view);
        textViewEmptyCertList = rootView.findViewById(R.id.empty_cert_list_tv);
        textViewEmptyCertList.setText(mContext.getString(R.string.empty_certificate));


        recyclerViewCertificate = (RecyclerView) rootView.findViewById(R.id.attendee_certificate_recycle_view);

        // Placeholder only; setRecyclerViewLayoutManager below replaces it with a new instance.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // After recreation the saved type is restored; on a first creation the null check below
        // falls back to a linear list.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Skipped when the theme color holds the text "null"; otherwise it is parsed as a color
        // string and tints the spinner, and an unparsable value throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            certificateLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewCertificate.getLayoutManager() != null) {
            // The cast holds for both types because GridLayoutManager extends LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewCertificate.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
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

        recyclerViewCertificate.setLayoutManager(mLayoutManager);
        // Keeps the first fully visible item in view after the manager is swapped.
        recyclerViewCertificate.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start goes through the first-request path, so each visit refetches when the device
        // is online.
        attachAdapter(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * With isFirstRequest true and a network, it closes the cursor and returns after starting a
     * request; the list is built later when the broadcast calls back with false. Offline with no
     * stored rows, it hides the spinner and shows a toast. In every other case it builds the list
     * from the stored rows.
     */
    private void attachAdapter(boolean isFirstRequest) {
        ArrayList<LocalVariable.certificateObj> certObj = new ArrayList<LocalVariable.certificateObj>();

        CertificateDBAdapter certDB = new CertificateDBAdapter(mContext);
        certDB.open();

        Cursor c1 = certDB.getCertRowByEventId(selectedEventId);

        if (isFirstRequest) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                certificateLoadingProgress.setVisibility(View.VISIBLE);
                // The cursor and database are closed before each early return because the
                // method-end cleanup is not reached.
                c1.close();
                certDB.close();
                requestCert();
                return;
            } else {
                if (c1.getCount() == 0) {
                    c1.close();
                    certDB.close();
                    onRefreshComplete();
                    Toast.makeText(mContext, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Columns are read by position, so this depends on the column order of the cursor the
        // adapter returns.
        if (c1.moveToFirst()) {
            do {
                String cert_id = c1.getString(1);
                String name = c1.getString(2);
                String description = c1.getString(3);
                String url = c1.getString(4);
                String certificate_profile_photo_url = c1.getString(5);

                certObj.add(new LocalVariable.certificateObj(cert_id, name, description, url, certificate_profile_photo_url));
            } while (c1.moveToNext());
        }

        // An empty result shows the empty-list text instead of attaching an adapter.
        if (certObj.size() > 0) {
            // The list is sorted with the name comparator before it reaches the adapter, so the
            // stored row order does not matter.
            Collections.sort(certObj, new LocalVariable.certificateObj.CompareName(false));
            CertificateAdapter adapter = new CertificateAdapter(certObj, getActivity());
            recyclerViewCertificate.setAdapter(adapter);
        } else {
            textViewEmptyCertList.setVisibility(View.VISIBLE);
        }

        onRefreshComplete();
        c1.close();
        certDB.close();
    }

    private void onRefreshComplete() {
        certificateLoadingProgress.setVisibility(View.GONE);
    }

    private void requestCert() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.getCertificate");
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(intent);
    }

    private int checkCert(Cursor cursor, String cert_id) {
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(3).equals(cert_id)) {
                    return cursor.getInt(0);
                }
            } while (cursor.moveToNext());
        }
        return -1;
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quaverix.event.GERTIFICATE")) {
                // The extra must be JSON with a "data" array of objects that each carry
                // certificate_name and certificate_URL.
                String jsonResponse = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                CertificateDBAdapter certDB = new CertificateDBAdapter(mContext);
                certDB.open();

                try {
                    JSONArray jsonArray = new JSONObject(jsonResponse).getJSONArray("data");
                    // This first pass only reads both fields of every entry. A missing field
                    // throws JSONException here, before the delete, so the old stored rows stay
                    // intact and the catch redraws them.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c_value = jsonArray.getJSONObject(i);
                        c_value.getString("certificate_name");
                        c_value.getString("certificate_URL");
                    }

                    // Replace the stored certificates of this event with the server's list
                    certDB.deleteCertRowbyEventId(selectedEventId);

                    // With an empty "data" array the event's rows are only deleted, and the
                    // rebuilt list shows the empty text.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c_value = jsonArray.getJSONObject(i);
                            // Only the name and URL come from the reply; the other values are
                            // passed as fixed literals.
                            certDB.insertCertRow("0",selectedEventId,c_value.getString("certificate_name"), c_value.getString("certificate_URL"), "");
                        }
                    }
                    // False skips the network branch, so rebuilding does not start another request
                    // and loop.
                    attachAdapter(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the list is still rebuilt from whatever the table holds,
                    // and the spinner is hidden.
                    attachAdapter(false);
                }
                // attachAdapter opens and closes its own adapter, so this one is closed separately
                // after it returns.
                certDB.close();
            }
        }
    }
}
