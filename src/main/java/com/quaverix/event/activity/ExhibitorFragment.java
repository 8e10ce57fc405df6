/*
 * Shows the exhibitors of an event in a sticky-header RecyclerView, read from the local exhibitor
 * database and refreshed over the network through a chain of service calls and local broadcasts.
 * onStart calls attachAdapter(true); if the database has no exhibitors for the event, it asks
 * HttpRequestService for them. The GET_EXHIBITOR reply is passed to StorageService. A successful
 * STORE_EXHIBITOR_INFO reply starts the appointment request. The GET_EXHIBITOR_APPOINTMENT reply
 * writes appointment dates into the exhibitor rows and finally calls attachAdapter(false) to
 * render the list. Pull-to-refresh enters the same chain, and the databases and receiver live from
 * onCreate to onDestroy.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Fragment listing the exhibitors of the selected event
 */
public class ExhibitorFragment extends Fragment {
	// Storage
	ExhibitorDBAdapter exhibitorDB;
	BoothDBAdapter boothDB;

	// Backbone
	private static final String KEY_LAYOUT_MANAGER = "layoutManager";
	/**
	 * One receiver instance is registered for all three actions, and it dispatches on the intent's
	 * action string.
	 */
	ResponseReceiver mResponseReceiver;
	protected ProgressBar exhibitorLoadingProgress;

	// Element
	protected RecyclerView exhibitorRecyclerView;
	private TextView textViewEmptyExhibitorList;
	private static final int SPAN_COUNT = 2;

	// Data
	public static String result;
	private String selectedEventId;
	/**
	 * This field is static, so it holds the attendee id of the most recently created instance;
	 * getAppointmentInfo sends it.
	 */
	public static String selectedAttendeeId;
	private Tracker mTracker;

	// Layout and Manager
	protected RecyclerView.LayoutManager mLayoutManager;
	protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
	private Context mContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for the broadcast manager, databases, services and
		// toasts used throughout the fragment.
		mContext = getActivity().getApplicationContext();

		mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

		Bundle bundle = this.getArguments();
		// The fragment must be created with an arguments Bundle; a null Bundle would fail here.
		selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
		selectedAttendeeId = bundle.getString("attendee_id");


		// Register response Receiver
		IntentFilter getExhibitorFilter = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
		IntentFilter storeExhibitorFilter = new IntentFilter("com.quaverix.event.STORE_EXHIBITOR_INFO");
		IntentFilter getExhibitorAppointmentFilter = new IntentFilter("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT");

		// These action strings must match the ones the services broadcast, including the
		// differently prefixed GET_EXHIBITOR action.
		mResponseReceiver = new ResponseReceiver();

		// Register the receiver for each action
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getExhibitorFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storeExhibitorFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getExhibitorAppointmentFilter);

		// Open the database
		openDB();
	}

	@Override
	public void onStart() {
		super.onStart();

		// This runs on every start, but a network fetch starts only when the database holds no
		// exhibitor rows for the event.
		attachAdapter(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		mTracker.setScreenName("ExhibitorFragmentOri");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Close the database
		closeDB();

		// Unregister Receiver
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Load the layout
		View view = inflater.inflate(R.layout.exhibitor_fragment,
				container, false);

		textViewEmptyExhibitorList = (TextView) view.findViewById(R.id.empty_exhibitor_list_tv);
		textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));

		//SwipeRefreshLayout
		exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.exhibitor_list_swipe_refresh);
		exhibitorSwipeRefreshLayout.setColorSchemeResources(
				R.color.red,
				R.color.green,
				R.color.blue,
				R.color.orange);
		//set up pull-to-refresh
		exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A manual refresh always fetches from the network, even when cached rows exist.
				// Without a network connection, the spinner is stopped and a toast is shown.
				if (LocalUtil.isNetworkAvailable(mContext)) {
					exhibitorSwipeRefreshLayout.setRefreshing(true);
					textViewEmptyExhibitorList.setVisibility(View.GONE);
					requestExhibitor();
				} else {
					onRefreshComplete();
					Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Set layout manager
		exhibitorRecyclerView = (RecyclerView) view.findViewById(R.id.exhibitor_recycle_view);
		exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

		exhibitorLoadingProgress = (ProgressBar) view.findViewById(R.id.exhibitor_progress_view);
		// The literal string "null" means no theme colour is set, so the default progress tint is
		// kept.
		if (!com.quaverix.event.activity.EventDetailActivity.themeColor.equals("null")) {
			exhibitorLoadingProgress.getIndeterminateDrawable()
					.setColorFilter(Color.parseColor(com.quaverix.event.activity.EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
		super.onSaveInstanceState(savedInstanceState);
	}

	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER,
		LINEAR_LAYOUT_MANAGER
	}

	protected LayoutManagerType mCurrentLayoutManagerType;

	/**
	 * Request the event's exhibitors with their booth cells
	 */
	private void requestExhibitor() {
		// The reply comes back as the GET_EXHIBITOR broadcast, which ResponseReceiver handles.
		Intent getExhibitorIntent = new Intent(mContext, HttpRequestService.class);
		getExhibitorIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
		getExhibitorIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		mContext.startService(getExhibitorIntent);
	}

	/**
	 * Open the database
	 */
	private void openDB() {
		// Both adapters are opened in onCreate, so they are ready before attachAdapter runs from
		// onStart.
		exhibitorDB = new ExhibitorDBAdapter(mContext);
		exhibitorDB.open();

		boothDB = new BoothDBAdapter(mContext);
		boothDB.open();
	}

	/**
	 * Close the Database
	 */
	private void closeDB() {
		exhibitorDB.close();
		boothDB.close();
	}

	/**
	 * Stop the refresh indicator
	 */
	private void onRefreshComplete() {
		exhibitorSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Attach the adapter
	 */
	private void attachAdapter(boolean refreshNeeded) {
		// Reads the event's exhibitor rows, looks up each exhibitor's detail row, and builds one
		// exhibitorObj per event row. The list is sorted and then bound to a new adapter. A true
		// argument lets an empty database trigger a fetch; after the fetch chain the call passes
		// false, so a still-empty result shows the empty message instead of fetching again.
		ArrayList<LocalVariable.exhibitorObj> eL = new ArrayList<LocalVariable.exhibitorObj>();
		Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

		// If have no data
		if (exhibitorEventCursor.getCount() == 0 && refreshNeeded) {
			exhibitorEventCursor.close();
			if (LocalUtil.isNetworkAvailable(mContext)) {
				exhibitorLoadingProgress.setVisibility(View.VISIBLE);
				exhibitorSwipeRefreshLayout.setRefreshing(true);
				requestExhibitor();
			} else {
				onRefreshComplete();
				Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Initialize all the fields
		if (exhibitorEventCursor.moveToFirst()) {
			String eventExhibitorId = "";
			String exhibitor_at_eventId = "";
			String eventExhibitorName = "";
			String companyName = "";
			String pictureArticleDes = "";
			String pictureArticleUrl = "";
			String version = "";


			String tag1 = "";
			String tag2 = "";
			String tag3 = "null";
			String tag4 = "null";
			String tag5 = "null";
			String tag6 = "null";
			String tag7 = "null";

			String type = "null";
			String type_order_color = "null";
			String appointmentDate = "0";

			do {
				// Column 1 of the event row holds the exhibitor id used to look up the detail row.
				String exhibitorId = exhibitorEventCursor.getString(1);
				Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);

				// The column indices must match the exhibitor table layout: tags 1–2 are at
				// columns 14–15, tags 3–7 at columns 5–9, the type at 10, the type order colour at
				// 12 and the appointment date at 16.
				if (exhibitorCursor.moveToFirst()) {
					eventExhibitorId = exhibitorCursor.getString(2);
					version = exhibitorCursor.getString(3);
					exhibitor_at_eventId = exhibitorCursor.getString(1);
					companyName = exhibitorCursor.getString(4);
					pictureArticleDes = exhibitorCursor.getString(11);
					pictureArticleUrl = exhibitorCursor.getString(13);
					tag1 = exhibitorCursor.getString(14);
					tag2 = exhibitorCursor.getString(15);

					tag3 = exhibitorCursor.getString(5);
					tag4 = exhibitorCursor.getString(6);
					tag5 = exhibitorCursor.getString(7);
					tag6 = exhibitorCursor.getString(8);
					tag7 = exhibitorCursor.getString(9);

					type = exhibitorCursor.getString(10);
					type_order_color = exhibitorCursor.getString(12);

					appointmentDate = exhibitorCursor.getString(16);

				}
				exhibitorCursor.close();

				LocalVariable.exhibitorObj e = new LocalVariable.exhibitorObj(eventExhibitorId, version, exhibitor_at_eventId, companyName, pictureArticleDes, pictureArticleUrl, tag1, tag2,
						tag3, tag4, tag5, tag6, tag7, type, type_order_color, selectedEventId, appointmentDate);

				eL.add(e);

			} while (exhibitorEventCursor.moveToNext());

		}
		// The list is sorted with the type-order comparator before it reaches the adapter, so the
		// adapter receives the rows already in type order.
		Collections.sort(eL, new LocalVariable.exhibitorObj.CompareTypeOrder(false));

		// Check if exhibitor is available
		if (eL.size() > 0) {
			// Setup the adapter
			ExhibitorAdapter2 mAdapter = new ExhibitorAdapter2();
			// The adapter receives the list, the context and the event id, plus a header colour
			// only when a theme colour is set.
			mAdapter.setExhibitors(eL);
			mAdapter.setmContext(mContext);
			mAdapter.setSelectedEventId(selectedEventId);
			if (!com.quaverix.event.activity.EventDetailActivity.themeColor.equals("null")) {
				mAdapter.setHeaderBackgroundColor(com.quaverix.event.activity.EventDetailActivity.themeColor);
			}

			// bind the adapter and view
			exhibitorRecyclerView.setAdapter(mAdapter);
		} else {
			// Reached when no rows were found and no fetch was started, for example after the
			// chain ends with attachAdapter(false).
			textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
		}
		// This closes the cursor on every path that does not return early.
		exhibitorEventCursor.close();
	}

	/**
	 * Use StorageService to store the Exhibitor Data
	 *
	 * @param exhibitorInfo The exhibitor data
	 */
	private void storeExhibitorInfo(String exhibitorInfo) {
		Intent storeExhibitorIntent = new Intent(mContext, StorageService.class);
		storeExhibitorIntent.setAction("com.quaverix.event.storeExhibitorInfo");
		// The payload goes into a static field only, because large JSON strings can exceed intent
		// size limits.
		LocalVariable.exhibitorInfo = exhibitorInfo;
		// Only the event id and a type marker travel in the intent; the JSON payload is read from
		// LocalVariable.exhibitorInfo.
		storeExhibitorIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		storeExhibitorIntent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");
		mContext.startService(storeExhibitorIntent);
	}

	/**
	 * Use HttpRequestService to get the attendee's exhibitor appointments
	 */
	private void getAppointmentInfo() {
		Intent getAttendeeIntent = new Intent(mContext, HttpRequestService.class);
		getAttendeeIntent.setAction("com.quaverix.event.get_event_exhibitor_appointment");
		getAttendeeIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
		getAttendeeIntent.putExtra("attendee_id", selectedAttendeeId);
		mContext.startService(getAttendeeIntent);
	}

	private class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch handles one step of the fetch chain, keyed by the action the receiver
			// was registered for.
			if (intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
				// Read the response
				String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

				// Call Storage Service to store the response
				try {
					// Clearing the shared payload first means that a failed parse leaves it empty
					// rather than holding an earlier response.
					LocalVariable.exhibitorInfo = "";
					JSONObject jsonObject = new JSONObject(result);
					try {
						// getJSONObject throws if "data" is missing or is not an object, and the
						// inner catch treats that as an empty list. A "data" value of {} has
						// length 0 and also shows the empty message.
						JSONObject dataJSON = jsonObject.getJSONObject("data");
						// If exhibitor return data is success
						if (dataJSON.length() > 0) {
							// The whole raw response is stored, not only its data object.
							storeExhibitorInfo(result);
						} else {
							onRefreshComplete();
							exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
							textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// If exhibitor return data is empty
						onRefreshComplete();
						exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
						textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// Reaching the outer catch means the response was not valid JSON, which is
					// reported as a timeout. The loading indicators are stopped here as well.
					onRefreshComplete();
					exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
				}
			} else if (intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")) {
				// Read the storage result
				String result = intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT");

				// On success fetch the appointments, otherwise show the empty list
				if (result.equals("store_success")) {
					// The early return keeps the spinner running until the appointment reply
					// arrives and the list is drawn.
					getAppointmentInfo();
					return;
				} else {
					onRefreshComplete();
					exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
					textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("com.quaverix.event.GET_EXHIBITOR_APPOINTMENT")) {
				// The appointment reply uses the same result extra key as the exhibitor reply.
				String jsonData = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

				// Store each appointment date into the matching exhibitor row
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					try {
						JSONArray dataJSON = jsonObject.getJSONArray("data");

						// A local adapter, which shadows the field, is opened for these updates
						// and closed after the loop.
						ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
						exhibitorDB.open();

						for (int i = 0; i < dataJSON.length(); i++) {
							// If any item lacks one of these keys, the inner catch ends the loop;
							// updates already made for earlier items remain in the database.
							String eventExhibitorId = dataJSON.getJSONObject(i).getString("event_exhibitor_id");
							String dateTime = dataJSON.getJSONObject(i).getString("date_time");
							// Rows are matched by event_exhibitor_id. Column 0 of the matched row
							// is the row id passed to the update, and ids with no matching row are
							// skipped.
							Cursor dbCursor = exhibitorDB.getExhibitorRowByExhibitorId(eventExhibitorId);
							if (dbCursor.moveToFirst()) {
								exhibitorDB.updateExhibitorAppointDate(dbCursor.getLong(0), dateTime);
							}
							dbCursor.close();
						}
						exhibitorDB.close();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Load the data into RecycleView
				attachAdapter(false);
				// This runs whatever the parse outcome was, so the list is drawn from whatever has
				// been stored. The false argument above prevents a further fetch.
				onRefreshComplete();
				exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
			}
		}
	}
}
