/*
 * Shows one event's activity feed in a RecyclerView, reading the list from a local database.
 * Server calls go out as HttpRequestService intents. Replies come back as local broadcasts to
 * ResponseReceiver, which writes the JSON into ActivityFeedMiceDBAdapter tables and then either
 * rebuilds the list through attachAdapter or changes feedObjs entries in place. onCreate must run
 * before onCreateView, because it reads the event and attendee ids from the arguments and
 * registers the receiver that onDestroy removes. The adapter drives loading of older items through
 * the ActivityFeedMICEInterface callback that this fragment implements.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.quaverix.event.LocalVariable.attendeeObj;
import com.quaverix.event.LocalVariable.feedCommentObj;
import com.quaverix.event.LocalVariable.feedFavObj;
import com.quaverix.event.LocalVariable.feedMediaObj;
import com.quaverix.event.LocalVariable.feedObj;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.view.TouchImageView;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityFeedMICEInterface so the adapter can call activityFeedLoadMoreIntent; the
 * instance reaches the adapter through the static activityFeedMICEInterface field in
 * attachAdapter.
 */
public class ActivityFeedMICEFragment extends Fragment implements ActivityFeedMICEInterface {

    /**
     * Both ids come from the fragment arguments and key every database query and server request
     * here. selectedOlderTimestamp holds the cut-off of the last load-more call, because
     * storeOlderFeed runs later from a broadcast and needs it to repeat the local query.
     */
    String selectedEventId, selectedAttendeeId, selectedOlderTimestamp;
    /**
     * Each tag stays the literal string "null" unless the event's social-media JSON supplies a
     * value. They go unchanged into the adapter constructor, so they must be set before
     * attachAdapter runs.
     */
    String facebookTag = "null", twitterTag = "null", instagramTag = "null";

    /**
     * Codes matched against each entry's "social_media_id" string in getSocialMediaSearchTag. They
     * are final String fields with literal values, which makes them constant expressions, the only
     * kind a String switch accepts as case labels.
     */
    final String twitterMediaType = "184";
    final String instagramMediaType = "94";
    final String youtubeMediaType = "211";
    final String facebookMediaType = "51";

    /**
     * Set to the application context in onCreate; the receiver registration, database adapters,
     * toasts and service starts all use it rather than the activity.
     */
    Context mContext;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * One receiver instance serves all six actions; onDestroy unregisters it once, and
     * LocalBroadcastManager then removes every filter registered for it.
     */
    ResponseReceiver mResponseReceiver;

    /**
     * Replaced by a new list on each attachAdapter call and passed to the adapter's constructor.
     * loadOlderPostFromLocalDb appends to it, and storeFeedComment and storeFeedFav index it with
     * positions the adapter reports, so its order must match the adapter's.
     */
    ArrayList<feedObj> feedObjs;
    /**
     * Filled from the event row by getAttendeeObj during onCreate and handed to each new adapter.
     */
    attendeeObj attendeeObj;

    ProgressBar circularProgressView;
    TextView textViewEmptyFeed;
    ActivityFeedMICEAdapter mAdapter;
    /**
     * These public static view fields point at the views of the most recently created view
     * hierarchy; every onCreateView overwrites them.
     */
    public static RecyclerView recycleView;
    /**
     * First item to show after a layout-manager change: 0 by default, restored from saved state in
     * setupUI, or read from the current layout manager in setRecyclerViewLayoutManager.
     */
    int scrollPosition;

    public static ActionButton actionButtonCreateNewFeed, actionButtonScrollToTop;

    /**
     * Only setRecyclerViewLayoutManager switches on it; setupUI picks LINEAR_LAYOUT_MANAGER unless
     * saved state holds a type.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Bundle keys that setupUI reads from the saved instance state; SPAN_COUNT is the column count
     * of the grid variant.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final String KEY_LAYOUT_SCROLL_POS = "layout_scroll_pos";
    private static final int SPAN_COUNT = 2;

    /**
     * Full-screen zoomable image shown over the list. The back key and a tap both hide it, reset
     * zoom to 1 and bring back the list and both buttons.
     */
    public static TouchImageView fullPageImageView;

    /**
     * Holds this fragment after onCreate; attachAdapter passes it to each adapter as the callback.
     */
    public static ActivityFeedMICEInterface activityFeedMICEInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is called here, so the fragment must already be attached when onCreate runs.
        mContext = this.getActivity().getApplicationContext();

        // getArguments must be non-null and should carry both ids, because every later query and
        // request uses them as read here.
        selectedEventId = this.getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = this.getArguments().getString("com.quaverix.event.selectedAttendeeId");

        // Runs after the ids are read because it queries the event row by selectedEventId.
        getAttendeeObj();

        // Initialises the Facebook SDK with the application context before any view is built.
        FacebookSdk.sdkInitialize(mContext);

        // Two variable names differ from their action strings: GET_NEW_FEED_BY_TIME listens for
        // GET_FEED_BY_TIME and GET_OLDER_FEED for GET_OLDER_FEED_BY_TIME. onReceive compares
        // against the action strings, not these names.
        IntentFilter GET_ACTIVITY_FEED_FIRST_TIME = new IntentFilter("com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME");
        IntentFilter GET_NEW_FEED_BY_TIME = new IntentFilter("com.quaverix.event.GET_FEED_BY_TIME");
        IntentFilter SUBMIT_FEED_COMMENT = new IntentFilter("com.quaverix.event.SUBMIT_FEED_COMMENT");
        IntentFilter SUBMIT_FEED_FAV = new IntentFilter("com.quaverix.event.SUBMIT_FEED_FAV");
        IntentFilter GET_OLDER_FEED = new IntentFilter("com.quaverix.event.GET_OLDER_FEED_BY_TIME");
        IntentFilter GET_DELETED_POST = new IntentFilter("com.quaverix.event.GET_DELETED_FEED");
        mResponseReceiver = new ResponseReceiver();

        // Registered in onCreate rather than in onCreateView, so replies keep arriving for the
        // whole fragment lifetime, including while another fragment replaces it through
        // createNewFeedDialog.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, GET_ACTIVITY_FEED_FIRST_TIME);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, SUBMIT_FEED_COMMENT);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, SUBMIT_FEED_FAV);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, GET_NEW_FEED_BY_TIME);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, GET_OLDER_FEED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, GET_DELETED_POST);

        // Default value; setupUI may replace it with a saved one.
        scrollPosition = 0;

        activityFeedMICEInterface = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        final View rootView = inflater.inflate(R.layout.activity_feed_mice_fragment, container, false);

        textViewEmptyFeed = (TextView)rootView.findViewById(R.id.activity_feed_mice_empty_feed);
        recycleView = (RecyclerView)rootView.findViewById(R.id.activity_feed_mice_recycle_view);
        actionButtonCreateNewFeed = (ActionButton)rootView.findViewById(R.id.submit_new_feed_action_button);
        actionButtonScrollToTop = (ActionButton)rootView.findViewById(R.id.scroll_to_top_action_button);
        circularProgressView = (ProgressBar)rootView.findViewById(R.id.activity_feed_mice_progress_view);
        fullPageImageView = (TouchImageView)rootView.findViewById(R.id.feeds_list_full_page_image_view);

        // The tags must be read before attachAdapter because they go into the adapter constructor;
        // setupUI and attachAdapter both use the view fields found just above, so this order
        // matters.
        getSocialMediaSearchTag();

        setupUI(savedInstanceState);

        // fetch=true downloads the feed when the local table is empty and asks for deleted ids
        // otherwise; requestNewFeed=true asks the server for items after the first list item's
        // timestamp when local items exist.
        attachAdapter(true, true);

        // The root view must be focusable and hold focus for its OnKeyListener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true while the image overlay is visible consumes the back key, so it
                // closes the overlay instead of leaving the screen; in every other case false lets
                // normal back handling run. The key action is not checked, so key-down and key-up
                // both reach this test.
                if (keyCode == KeyEvent.KEYCODE_BACK && fullPageImageView.getVisibility() == View.VISIBLE) {
                    fullPageImageView.setVisibility(View.GONE);
                    fullPageImageView.setZoom(1f);
                    recycleView.setVisibility(View.VISIBLE);
                    actionButtonCreateNewFeed.setVisibility(View.VISIBLE);
                    actionButtonScrollToTop.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    return false;
                }
            }

        });

        return rootView;
    }

    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // One call removes the receiver from all six actions registered in onCreate.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mResponseReceiver);
    }

    /**
     * Resets all three tags, then reads column 32 of the event row as a JSON array of objects with
     * "social_media_id" and "value". Ids matching none of the three cases are ignored, and a
     * repeated id keeps its last value. Example: two entries with id twitterMediaType and values
     * "#a" then "#b" leave twitterTag as "#b" and the other two tags as "null".
     */
    void getSocialMediaSearchTag() {
        twitterTag = "null";
        facebookTag = "null";
        instagramTag = "null";

        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        Cursor c = eventDBAdapter.getRowByEventId(selectedEventId);
        // Only the first event row is read; with no row all tags stay "null".
        if (c.moveToFirst()) {
            String jsonSocialMedia = c.getString(32);
            // The stored string "null" means no social-media data, so parsing is skipped. A
            // JSONException partway through keeps the tags already set by earlier entries.
            if (!jsonSocialMedia.equals("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonSocialMedia);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        switch (jsonArray.getJSONObject(i).getString("social_media_id")) {
                            case twitterMediaType:
                                twitterTag = jsonArray.getJSONObject(i).getString("value");
                                break;
                            case instagramMediaType:
                                instagramTag = jsonArray.getJSONObject(i).getString("value");
                                break;
                            case facebookMediaType:
                                facebookTag = jsonArray.getJSONObject(i).getString("value");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        c.close();
        eventDBAdapter.close();
    }

    private void setupUI(Bundle savedInstanceState) {
        // The empty-feed message is formatted with EventDetailActivity.activityFeedMICE;
        // attachAdapter or the first-time reply makes it visible when they find no items.
        textViewEmptyFeed.setText(mContext.getString(R.string.empty_general_message, EventDetailActivity.activityFeedMICE));

        // This manager is replaced right away by setRecyclerViewLayoutManager; only that later
        // assignment reaches the RecyclerView.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Saved state may supply the layout type and scroll position under KEY_LAYOUT_MANAGER and
        // KEY_LAYOUT_SCROLL_POS; a type that is absent reads as null and falls to the linear
        // default below.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
            scrollPosition = savedInstanceState.getInt(KEY_LAYOUT_SCROLL_POS);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both buttons get the same colours and jump animations; hide() and show() in the scroll
        // listener below play these animations.
        actionButtonCreateNewFeed.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.qb_new_message));
        actionButtonCreateNewFeed.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateNewFeed.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateNewFeed.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonCreateNewFeed.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

        // Opens the compose screen in place of this fragment; see createNewFeedDialog.
        actionButtonCreateNewFeed.setOnClickListener(new ActionButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewFeedDialog();
            }
        });

        actionButtonScrollToTop.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonScrollToTop.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonScrollToTop.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonScrollToTop.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonScrollToTop.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));

        // Jumps to the first position, then asks the server for items after the first item's
        // timestamp and for deleted ids. The replies reach ResponseReceiver, whose branches store
        // them and rebuild the list with attachAdapter.
        actionButtonScrollToTop.setOnClickListener(new ActionButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycleView.scrollToPosition(0);
                requestNewFeedByTime();
                getDeletedPost();
            }
        });

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hide the buttons when scrolling down, show them when scrolling up
                if (dy > 0) {
                    actionButtonCreateNewFeed.hide();
                    actionButtonScrollToTop.hide();
                } else if (dy < 0) {
                    actionButtonCreateNewFeed.show();
                    actionButtonScrollToTop.show();

                }
            }
        });

        // EventDetailActivity.themeColor uses the string "null" for no theme. Any other value goes
        // to Color.parseColor, which throws IllegalArgumentException for a format it does not
        // recognise.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        // Tapping the image does the same as the back-key handler in onCreateView; the two blocks
        // must stay in step.
        fullPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullPageImageView.setVisibility(View.GONE);
                fullPageImageView.setZoom(1f);
                recycleView.setVisibility(View.VISIBLE);
                actionButtonCreateNewFeed.setVisibility(View.VISIBLE);
                actionButtonScrollToTop.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the first fully visible item from the current manager before swapping, then scrolls
     * the new manager to it, so switching between grid and list keeps the user's place. The cast
     * to LinearLayoutManager also works for the grid, because GridLayoutManager extends it.
     * findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no item is
     * fully visible.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        if (recycleView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recycleView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Two columns per row in grid mode; mCurrentLayoutManagerType is set alongside so
                // the current type is known on the next switch.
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

        // The position read above is applied here, or, on the first setup when the RecyclerView
        // has no manager yet, the saved or default value.
        recycleView.setLayoutManager(mLayoutManager);
        recycleView.scrollToPosition(scrollPosition);
    }

    /**
     * Called by the adapter through the callback set in attachAdapter. The timestamp is stored
     * first because storeOlderFeed, triggered by a later broadcast, repeats the local lookup with
     * it.
     */
    @Override
    public void activityFeedLoadMoreIntent(String timeStamp) {
        selectedOlderTimestamp = timeStamp;
        loadOlderPostFromLocalDb(timeStamp, true);
    }

    /**
     * Appends the rows from getOlderFeedRowByTimeAndEventId to both feedObjs and the adapter, then
     * refreshes the adapter. Unlike attachAdapter it neither filters on is_shown nor sorts, so
     * appended items follow the current ones in cursor order. fromServer decides what an empty
     * result means: true sends a server request, while false, used after the server's older items
     * were stored, shows "no more feeds", so the two methods cannot call each other endlessly.
     */
    void loadOlderPostFromLocalDb(String timeStamp, boolean fromServer) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor cFeed = activityFeedMiceDBAdapter.getOlderFeedRowByTimeAndEventId(timeStamp, selectedEventId);
        if (cFeed.moveToFirst()) {
            do {
                // Cursor columns: 1 id, 2 event id, 3 attendee id, 4 type, 5 feeds, 6 timestamp, 7
                // is_shown, 8 to 11 username and the three name parts. attachAdapter uses the same
                // mapping, so a schema change must update both.
                feedObj feed = new feedObj();
                feed.setId(cFeed.getString(1));
                feed.setEventId(cFeed.getString(2));
                feed.setType(cFeed.getString(4));
                feed.setFeeds(cFeed.getString(5));
                feed.setTimestamp(cFeed.getString(6));
                feed.setIsShown(cFeed.getString(7));
                feed.setAttendeeId(cFeed.getString(3));
                feed.setUsername(cFeed.getString(8));
                feed.setFirstName(cFeed.getString(9));
                feed.setMiddleName(cFeed.getString(10));
                feed.setLastName(cFeed.getString(11));
                // Each of these five helpers opens its own database adapter and runs its own query
                // for this row, so N rows cost 5N extra queries.
                feed.setFeedMediaObjs(getFeedMedia(cFeed.getString(1)));
                feed.setCommentObjs(getFeedComment(cFeed.getString(1)));
                feed.setFavObjs(getFeedFav(cFeed.getString(1)));
                feed.setIsFav(getIsFav(cFeed.getString(1)));
                feed.setFavId(getFavId(cFeed.getString(1)));
                // Added to feedObjs and to the adapter with addFeedItem; the single
                // notifyDataSetChanged after the loop redraws once for the whole batch.
                feedObjs.add(feed);
                mAdapter.addFeedItem(feed);
            } while (cFeed.moveToNext());

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (fromServer) {
                requestOlderFeedByTime(timeStamp);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_more_feeds), Toast.LENGTH_SHORT).show();
            }
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Offline, shows a toast and sends nothing. Online, starts the service with action
     * get_older_feed, type "older" and the cut-off timestamp. The receiver's
     * GET_OLDER_FEED_BY_TIME branch stores what comes back and calls storeOlderFeed.
     */
    void requestOlderFeedByTime(String timeStamp) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mIntent = new Intent(mContext, HttpRequestService.class);
            mIntent.setAction("get_older_feed");
            mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            mIntent.putExtra("type", "older");
            mIntent.putExtra("timestamp", timeStamp);
            mContext.startService(mIntent);

            // The toast appears as soon as the request is started, before any reply.
            Toast.makeText(mContext, mContext.getString(R.string.loading_from_server), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the timestamp of feedObjs[0], the first item after attachAdapter's
     * CompareTimeStamp(false) sort, as the point to fetch from. With an empty list nothing is sent
     * and no message shown; offline shows the no-network toast. The GET_FEED_BY_TIME branch
     * handles the reply.
     */
    void requestNewFeedByTime() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            if (feedObjs.size()>0) {
                String timeStamp = feedObjs.get(0).timestamp;
                Intent mIntent = new Intent(mContext, HttpRequestService.class);
                mIntent.setAction("get_activity_feed_items_by_time");
                mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
                mIntent.putExtra("timestamp", timeStamp);
                mContext.startService(mIntent);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has no network check of its own. Its only caller, attachAdapter, checks first and shows the
     * progress spinner, which the GET_ACTIVITY_FEED_FIRST_TIME branch hides.
     */
    void requestActivityFeedFirstTime() {
        Intent mIntent = new Intent(mContext, HttpRequestService.class);
        mIntent.setAction("get_activity_feed");
        mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mIntent.putExtra("type", "newer");
        mContext.startService(mIntent);
    }

    /**
     * Passes the same event and attendee ids to ActivityFeedCreateNewFeedFragment and replaces
     * this fragment in event_detail_fragment_container. addToBackStack makes back return here; the
     * view is then rebuilt by onCreateView, which calls attachAdapter(true, true) and so reads
     * whatever was stored in the meantime.
     */
    void createNewFeedDialog() {
        Fragment fragment = new ActivityFeedCreateNewFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        fragment.setArguments(bundle);

        getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Copies the current attendee's fields from columns 10 to 14 and 19 of the event row. With no
     * row the object stays empty but non-null, so the adapter never receives null.
     */
    void getAttendeeObj() {
        EventDBAdapter mEventDBAdapter = new EventDBAdapter(mContext);
        mEventDBAdapter.open();

        attendeeObj = new attendeeObj();

        // Reads the same event row as getSocialMediaSearchTag; only the first row is used.
        Cursor c = mEventDBAdapter.getRowByEventId(selectedEventId);
        if(c.moveToFirst()) {
            attendeeObj.setId(c.getString(10));
            attendeeObj.setFirstName(c.getString(11));
            attendeeObj.setMiddleName(c.getString(12));
            attendeeObj.setLastName(c.getString(13));
            attendeeObj.setUsername(c.getString(14));
            attendeeObj.setPhotoURL(c.getString(19));
        }
        c.close();
        mEventDBAdapter.close();
    }

    /**
     * Stores a first full download. Each item carries the feed fields, an attendee_info object,
     * and media, comments and favourite arrays, all written with plain inserts; the
     * update-or-insert lookups live only in the storeNewFeed* methods.
     */
    void storeFeedToDB(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            String id, eventId, eventAttendeeId, type, feeds, actionTimestamp, isShown;
            String attendeeUsername, attendeeFirstName, attendeeMiddleName, attendeeLastName;

            // A JSONException drops only the rest of that item: rows already inserted for it stay,
            // and the loop moves on. Example: an item with a feed row, two media and no "comments"
            // key keeps the feed row and both media rows but stores none of its favourites.
            try {
                JSONObject jo = JSONArray.getJSONObject(i);
                id = jo.getString("id");
                eventId = jo.getString("event_id");
                eventAttendeeId = jo.getString("event_attendee_id");
                type = jo.getString("type");
                feeds = jo.getString("feeds");
                actionTimestamp = jo.getString("action_timestamp");
                isShown = jo.getString("is_shown");
                attendeeUsername = jo.getJSONObject("attendee_info").getString("username");
                attendeeFirstName = jo.getJSONObject("attendee_info").getString("first_name");
                attendeeMiddleName = jo.getJSONObject("attendee_info").getString("middle_name");
                attendeeLastName = jo.getJSONObject("attendee_info").getString("last_name");
                // insertFeedRow takes the seven feed fields followed by the four attendee_info
                // strings; updateFeedRow in storeNewFeedToDb uses the same order.
                activityFeedMiceDBAdapter.insertFeedRow(id, eventId, eventAttendeeId, type, feeds, actionTimestamp, isShown,
                        attendeeUsername, attendeeFirstName, attendeeMiddleName, attendeeLastName);

                String feedMediaId, captionMedia, feedId, mediaId, mediaType, timestampMedia, isShownMedia;
                // The media array is fetched again on each access. Every media entry needs all
                // seven keys, or the item's remaining media, comments and favourites are skipped.
                for (int f=0; f<jo.getJSONArray("media").length(); f++) {
                    feedMediaId = jo.getJSONArray("media").getJSONObject(f).getString("id");
                    feedId = jo.getJSONArray("media").getJSONObject(f).getString("event_activity_feed_id");
                    captionMedia = jo.getJSONArray("media").getJSONObject(f).getString("caption");
                    mediaId = jo.getJSONArray("media").getJSONObject(f).getString("media_id");
                    mediaType = jo.getJSONArray("media").getJSONObject(f).getString("media_type");
                    timestampMedia = jo.getJSONArray("media").getJSONObject(f).getString("action_timestamp");
                    isShownMedia = jo.getJSONArray("media").getJSONObject(f).getString("is_shown");

                    activityFeedMiceDBAdapter.insertFeedMediaRow(feedMediaId, feedId, captionMedia, mediaId, mediaType, timestampMedia, isShownMedia);
                }

                String commentId, commentFeedId, comment, commentTimestamp, isShownComment;
                String commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName;
                // Comment entries nest the comment under EventActivityFeedEventAttendeeComment and
                // its author under EventAttendee; the newer-items payload in storeNewFeedComment
                // names the comment object EventActivityFeedComment instead.
                for (int f=0; f<jo.getJSONArray("comments").length(); f++) {
                    commentId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("id");
                    commentFeedId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("event_activity_feed_id");
                    comment = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("comment");
                    commentTimestamp = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("action_timestamp");
                    isShownComment = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("is_shown");

                    commentAttendeeId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("id");
                    commentAttendeeUsername = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("username");
                    commentAttendeeFirstName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("first_name");
                    commentAttendeeMiddleName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("middle_name");
                    commentAttendeeLastName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("last_name");

                    activityFeedMiceDBAdapter.insertFeedCommentRow(commentId, commentFeedId, comment, commentTimestamp, isShownComment,
                            commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName);
                }

                String favId, favFeedId, favType, favTimeStamp, favIsShown;
                String favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName;
                // Favourites follow the same shape under EventActivityFeedEventAttendeeFavourite;
                // the newer-items payload in storeNewFeedFav names it EventActivityFavourite.
                for (int f=0; f<jo.getJSONArray("favourite").length(); f++) {
                    favId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("id");
                    favFeedId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("event_activity_feed_id");
                    favType = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("favourite_type");
                    favTimeStamp = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("action_timestamp");
                    favIsShown = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("is_shown");

                    favAttendeeId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("id");
                    favAttendeeUsername = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("username");
                    favAttendeeFirstName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("first_name");
                    favAttendeeMiddleName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("middle_name");
                    favAttendeeLastName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("last_name");

                    activityFeedMiceDBAdapter.insertFeedFavRow(favId, favFeedId, favType, favTimeStamp, favIsShown,
                            favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Closed before attachAdapter, which opens its own adapter instance.
        activityFeedMiceDBAdapter.close();

        // Rebuilds from the database with fetch and requestNewFeed both false, so this reply
        // triggers no further request.
        attachAdapter(false, false);
    }

    /**
     * Same parsing and per-item error handling as storeFeedToDB, but for the older-items reply.
     * Instead of rebuilding the list it repeats loadOlderPostFromLocalDb with the saved cut-off
     * and fromServer false, appending the rows just stored; if the query still finds none, a "no
     * more feeds" toast ends the chain instead of another request.
     */
    void storeOlderFeed(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            String id, eventId, eventAttendeeId, type, feeds, actionTimestamp, isShown;
            String attendeeUsername, attendeeFirstName, attendeeMiddleName, attendeeLastName;

            try {
                JSONObject jo = JSONArray.getJSONObject(i);
                id = jo.getString("id");
                eventId = jo.getString("event_id");
                eventAttendeeId = jo.getString("event_attendee_id");
                type = jo.getString("type");
                feeds = jo.getString("feeds");
                actionTimestamp = jo.getString("action_timestamp");
                isShown = jo.getString("is_shown");
                attendeeUsername = jo.getJSONObject("attendee_info").getString("username");
                attendeeFirstName = jo.getJSONObject("attendee_info").getString("first_name");
                attendeeMiddleName = jo.getJSONObject("attendee_info").getString("middle_name");
                attendeeLastName = jo.getJSONObject("attendee_info").getString("last_name");
                activityFeedMiceDBAdapter.insertFeedRow(id, eventId, eventAttendeeId, type, feeds, actionTimestamp, isShown,
                        attendeeUsername, attendeeFirstName, attendeeMiddleName, attendeeLastName);

                String feedMediaId, captionMedia, feedId, mediaId, mediaType, timestampMedia, isShownMedia;
                for (int f=0; f<jo.getJSONArray("media").length(); f++) {
                    feedMediaId = jo.getJSONArray("media").getJSONObject(f).getString("id");
                    feedId = jo.getJSONArray("media").getJSONObject(f).getString("event_activity_feed_id");
                    captionMedia = jo.getJSONArray("media").getJSONObject(f).getString("caption");
                    mediaId = jo.getJSONArray("media").getJSONObject(f).getString("media_id");
                    mediaType = jo.getJSONArray("media").getJSONObject(f).getString("media_type");
                    timestampMedia = jo.getJSONArray("media").getJSONObject(f).getString("action_timestamp");
                    isShownMedia = jo.getJSONArray("media").getJSONObject(f).getString("is_shown");

                    activityFeedMiceDBAdapter.insertFeedMediaRow(feedMediaId, feedId, captionMedia, mediaId, mediaType, timestampMedia, isShownMedia);
                }

                String commentId, commentFeedId, comment, commentTimestamp, isShownComment;
                String commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName;
                for (int f=0; f<jo.getJSONArray("comments").length(); f++) {
                    commentId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("id");
                    commentFeedId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("event_activity_feed_id");
                    comment = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("comment");
                    commentTimestamp = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("action_timestamp");
                    isShownComment = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeComment").getString("is_shown");

                    commentAttendeeId = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("id");
                    commentAttendeeUsername = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("username");
                    commentAttendeeFirstName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("first_name");
                    commentAttendeeMiddleName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("middle_name");
                    commentAttendeeLastName = jo.getJSONArray("comments").getJSONObject(f).getJSONObject("EventAttendee").getString("last_name");

                    activityFeedMiceDBAdapter.insertFeedCommentRow(commentId, commentFeedId, comment, commentTimestamp, isShownComment,
                            commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName);
                }

                String favId, favFeedId, favType, favTimeStamp, favIsShown;
                String favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName;
                for (int f=0; f<jo.getJSONArray("favourite").length(); f++) {
                    favId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("id");
                    favFeedId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("event_activity_feed_id");
                    favType = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("favourite_type");
                    favTimeStamp = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("action_timestamp");
                    favIsShown = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("is_shown");

                    favAttendeeId = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("id");
                    favAttendeeUsername = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("username");
                    favAttendeeFirstName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("first_name");
                    favAttendeeMiddleName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("middle_name");
                    favAttendeeLastName = jo.getJSONArray("favourite").getJSONObject(f).getJSONObject("EventAttendee").getString("last_name");

                    activityFeedMiceDBAdapter.insertFeedFavRow(favId, favFeedId, favType, favTimeStamp, favIsShown,
                            favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activityFeedMiceDBAdapter.close();

        loadOlderPostFromLocalDb(selectedOlderTimestamp, false);
    }

    /**
     * Maps every media row for the feed id to a feedMediaObj, passing columns 1 to 7 in order; an
     * empty cursor gives an empty list, never null.
     */
    private ArrayList<feedMediaObj> getFeedMedia(String processId) {
        ArrayList<feedMediaObj> feedMediaObjs = new ArrayList<>();
        // Each helper opens and closes its own ActivityFeedMiceDBAdapter while the caller's
        // adapter instance is still open.
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor cFeedMedia = activityFeedMiceDBAdapter.getFeedMediaRowByFeedId(processId);
        if (cFeedMedia.moveToFirst()) {
            do {
                feedMediaObj feedMediaObj = new feedMediaObj(cFeedMedia.getString(1), cFeedMedia.getString(2),
                        cFeedMedia.getString(3), cFeedMedia.getString(4), cFeedMedia.getString(5),
                        cFeedMedia.getString(6), cFeedMedia.getString(7));
                feedMediaObjs.add(feedMediaObj);
            } while (cFeedMedia.moveToNext());
        }

        cFeedMedia.close();
        activityFeedMiceDBAdapter.close();
        return feedMediaObjs;
    }

    /**
     * Same as getFeedMedia for comments, with columns 1 to 10 passed in order; no column is
     * checked, so every comment row for the feed is kept.
     */
    private ArrayList<feedCommentObj> getFeedComment(String processId) {
        ArrayList<feedCommentObj> feedCommentObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor cFeedComment = activityFeedMiceDBAdapter.getFeedCommentRowByFeedId(processId);
        if (cFeedComment.moveToFirst()) {
            do {
                feedCommentObj feedCommentObj = new feedCommentObj(cFeedComment.getString(1), cFeedComment.getString(2),
                        cFeedComment.getString(3), cFeedComment.getString(4), cFeedComment.getString(5),
                        cFeedComment.getString(6), cFeedComment.getString(7), cFeedComment.getString(8),
                        cFeedComment.getString(9), cFeedComment.getString(10));
                feedCommentObjs.add(feedCommentObj);
            } while (cFeedComment.moveToNext());
        }

        cFeedComment.close();
        activityFeedMiceDBAdapter.close();
        return feedCommentObjs;
    }

    /**
     * Unlike the comment helper, keeps only rows whose column 5 is the string "true"; any other
     * value, "false" included, drops the row, so only those rows reach feedObj.favObjs.
     */
    private ArrayList<feedFavObj> getFeedFav(String processId) {
        ArrayList<feedFavObj> feedFavObjs = new ArrayList<>();
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor cFeedFav = activityFeedMiceDBAdapter.getFeedFavRowByFeedId(processId);
        if (cFeedFav.moveToFirst()) {
            do {
                if (cFeedFav.getString(5).equals("true")) {
                    feedFavObj feedFavObj = new feedFavObj(cFeedFav.getString(1), cFeedFav.getString(2),
                            cFeedFav.getString(3), cFeedFav.getString(4), cFeedFav.getString(5),
                            cFeedFav.getString(6), cFeedFav.getString(7), cFeedFav.getString(8),
                            cFeedFav.getString(9), cFeedFav.getString(10));
                    feedFavObjs.add(feedFavObj);
                }
            } while (cFeedFav.moveToNext());
        }

        cFeedFav.close();
        activityFeedMiceDBAdapter.close();
        return feedFavObjs;
    }

    /**
     * Handles the reply to a submitted comment: inserts the row, then appends the comment to the
     * feed at mAdapter.getSelectedFeedCommentPos(). That position indexes feedObjs, so the list
     * must keep its order between submit and reply. On a JSONException nothing is inserted or
     * added, because the insert comes after every key has been read.
     */
    private void storeFeedComment(JSONObject JSONObject) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        String commentId, feedId, comment, commentTimestamp, isShownComment;
        String commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName;

        try {
            commentId = JSONObject.getJSONObject("EventActivityFeedEventAttendeeComment").getString("id");
            feedId = JSONObject.getJSONObject("EventActivityFeedEventAttendeeComment").getString("event_activity_feed_id");
            comment = JSONObject.getJSONObject("EventActivityFeedEventAttendeeComment").getString("comment");
            commentTimestamp = JSONObject.getJSONObject("EventActivityFeedEventAttendeeComment").getString("action_timestamp");
            isShownComment = JSONObject.getJSONObject("EventActivityFeedEventAttendeeComment").getString("is_shown");

            commentAttendeeId = JSONObject.getJSONObject("EventAttendee").getString("id");
            commentAttendeeUsername = JSONObject.getJSONObject("EventAttendee").getString("username");
            commentAttendeeFirstName = JSONObject.getJSONObject("EventAttendee").getString("first_name");
            commentAttendeeMiddleName = JSONObject.getJSONObject("EventAttendee").getString("middle_name");
            commentAttendeeLastName = JSONObject.getJSONObject("EventAttendee").getString("last_name");

            activityFeedMiceDBAdapter.insertFeedCommentRow(commentId, feedId, comment, commentTimestamp, isShownComment,
                    commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName);

            feedCommentObj feedCommentObj = new feedCommentObj(commentId, feedId, comment, commentTimestamp, isShownComment,
                    commentAttendeeId, commentAttendeeUsername, commentAttendeeFirstName, commentAttendeeMiddleName, commentAttendeeLastName);

            feedObjs.get(mAdapter.getSelectedFeedCommentPos()).commentObjs.add(feedCommentObj);
            // The adapter shows the appended comment only after this notification.
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Handles the reply to a favourite toggle. With an existing row for that feed and attendee,
     * the row is updated: is_shown "false" clears isFav and removes the first favObjs entry with
     * the same id, any other value sets isFav and appends. With no row, it inserts, appends,
     * stores the id as favId and sets isFav. Example: the first reply inserts id 7 and sets favId
     * to 7; a later reply for id 7 with is_shown "false" updates that row and removes entry 7.
     */
    private void storeFeedFav(JSONObject JSONObject) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        String favId, feedId, favType, favTimeStamp, favIsShown;
        String favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName;

        try {
            favId = JSONObject.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("id");
            feedId = JSONObject.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("event_activity_feed_id");
            favType = JSONObject.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("favourite_type");
            favTimeStamp = JSONObject.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("action_timestamp");
            favIsShown = JSONObject.getJSONObject("EventActivityFeedEventAttendeeFavourite").getString("is_shown");

            favAttendeeId = JSONObject.getJSONObject("EventAttendee").getString("id");
            favAttendeeUsername = JSONObject.getJSONObject("EventAttendee").getString("username");
            favAttendeeFirstName = JSONObject.getJSONObject("EventAttendee").getString("first_name");
            favAttendeeMiddleName = JSONObject.getJSONObject("EventAttendee").getString("middle_name");
            favAttendeeLastName = JSONObject.getJSONObject("EventAttendee").getString("last_name");

            feedFavObj feedFav = new feedFavObj(favId, feedId, favType, favTimeStamp, favIsShown,
                    favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName);

            // Looked up by feed and by the attendee named in the reply, not by selectedAttendeeId;
            // c.getLong(0) is the local row key handed to updateFeedFavRow.
            Cursor c = activityFeedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(feedId, favAttendeeId);
            if(c.moveToFirst()) {
                activityFeedMiceDBAdapter.updateFeedFavRow( c.getLong(0), favId, feedId, favType, favTimeStamp, favIsShown,
                        favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName);

                if (favIsShown.equals("false")) {
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(false);
                    for(int d=0; d<feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.size(); d++) {
                        if (feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.get(d).id.equals(feedFav.id)) {
                            feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.remove(d);
                            break;
                        }
                    }
                } else {
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(true);
                    feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.add(feedFav);
                }
            } else {
                activityFeedMiceDBAdapter.insertFeedFavRow(favId, feedId, favType, favTimeStamp, favIsShown,
                        favAttendeeId, favAttendeeUsername, favAttendeeFirstName, favAttendeeMiddleName, favAttendeeLastName);
                feedObjs.get(mAdapter.getSelectedFeedFavPos()).favObjs.add(feedFav);
                feedObjs.get(mAdapter.getSelectedFeedFavPos()).setFavId(feedFav.id);
                feedObjs.get(mAdapter.getSelectedFeedFavPos()).setIsFav(true);
            }
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Update-or-insert for the newer-items feed array: each item wraps the feed under
     * EventActivityFeed and the author under EventAttendee. The feed id picks the local row, whose
     * column 0 key goes to updateFeedRow. A JSONException skips only that item.
     */
    void storeNewFeedToDb(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            try {
                Cursor c = activityFeedMiceDBAdapter.getFeedRowByFeedId(JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("id"));
                if(c.moveToFirst()) {
                    activityFeedMiceDBAdapter.updateFeedRow(c.getLong(0), JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("type"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("feeds"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                } else {
                    activityFeedMiceDBAdapter.insertFeedRow(JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("type"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("feeds"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeed").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                }
                c.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same update-or-insert for media wrapped as ActivityFeedMedia, matched on its "id" field
     * through getFeedMediaRowByMediaId, not on "media_id".
     */
    void storeNewFeedMedia(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            try {
                Cursor c = activityFeedMiceDBAdapter.getFeedMediaRowByMediaId(JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("id"));
                if(c.moveToFirst()) {
                    activityFeedMiceDBAdapter.updateFeedMediaRow(c.getLong(0), JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("caption"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_type"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("is_shown"));
                } else {
                    activityFeedMiceDBAdapter.insertFeedMediaRow(JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("caption"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_id"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("media_type"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("ActivityFeedMedia").getString("is_shown"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same update-or-insert for comments wrapped as EventActivityFeedComment, with the author
     * under EventAttendee, matched on the comment id.
     */
    void storeNewFeedComment(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            try {
                Cursor c = activityFeedMiceDBAdapter.getFeedCommentRowByCommentId(JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("id"));
                if(c.moveToFirst()) {
                    activityFeedMiceDBAdapter.updateFeedCommentRow(c.getLong(0), JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("comment"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                } else {
                    activityFeedMiceDBAdapter.insertFeedCommentRow(JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("comment"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFeedComment").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Same update-or-insert for favourites wrapped as EventActivityFavourite and matched on the
     * favourite id; unlike storeFeedFav it leaves feedObjs alone and relies on the rebuild at the
     * end of storeNewFeedByTime.
     */
    void storeNewFeedFav(JSONArray JSONArray) {
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        for (int i=0; i<JSONArray.length(); i++) {
            try {
                Cursor c = activityFeedMiceDBAdapter.getFeedFavRowByFavId(JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("id"));
                if(c.moveToFirst()) {
                    activityFeedMiceDBAdapter.updateFeedFavRow(c.getLong(0), JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("favourite_type"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                } else {
                    activityFeedMiceDBAdapter.insertFeedFavRow(JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("event_activity_feed_id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("favourite_type"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("action_timestamp"),
                            JSONArray.getJSONObject(i).getJSONObject("EventActivityFavourite").getString("is_shown"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("id"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("username"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("first_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("middle_name"),
                            JSONArray.getJSONObject(i).getJSONObject("EventAttendee").getString("last_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Stores a newer-items reply whose data holds four arrays. Each array has its own try, so an
     * absent key skips only that table, and empty arrays are not passed on. Feeds are stored
     * before their media, comments and favourites.
     */
    void storeNewFeedByTime(JSONObject JSONObject) {

        try {
            JSONArray activityFeedTable = JSONObject.getJSONArray("activity_feeds");
            if (activityFeedTable.length() > 0) {
                storeNewFeedToDb(activityFeedTable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray activityFeedMediaTable = JSONObject.getJSONArray("activity_feed_media");
            if (activityFeedMediaTable.length() > 0) {
                storeNewFeedMedia(activityFeedMediaTable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray activityFeedCommentTable = JSONObject.getJSONArray("activity_feed_comment");
            if (activityFeedCommentTable.length() > 0) {
                storeNewFeedComment(activityFeedCommentTable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray activityFeedFavTable = JSONObject.getJSONArray("activity_feed_favourite");
            if (activityFeedFavTable.length() > 0) {
                storeNewFeedFav(activityFeedFavTable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds with requestNewFeed false: true would call requestNewFeedByTime again from
        // inside the handling of its own reply and keep asking the server.
        attachAdapter(false, false);
    }

    /**
     * Looks only at the current attendee's row for this feed: column 5 equal to "true" means
     * favourited. Without a row the result is false.
     */
    private boolean getIsFav(String processId) {
        boolean isFav = false;
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        // Queries by selectedAttendeeId only, whereas getFeedFav returns the rows of every
        // attendee.
        Cursor c = activityFeedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(processId, selectedAttendeeId);
        if (c.moveToFirst()) {
            if (c.getString(5).equals("true"))
                isFav = true;
            else
                isFav = false;
        }
        c.close();
        activityFeedMiceDBAdapter.close();
        return isFav;
    }

    /**
     * Returns column 1 of selectedAttendeeId's favourite row for this feed, or the string "-1"
     * when there is none, whatever that row's column 5 holds.
     */
    private String getFavId(String processId) {
        String favId = "-1";
        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor c = activityFeedMiceDBAdapter.getFeedFavRowByFeedIdAndAttendeeId(processId, selectedAttendeeId);
        if (c.moveToFirst()) {
            favId = c.getString(1);
        }
        c.close();
        activityFeedMiceDBAdapter.close();
        return favId;
    }

    /**
     * Rebuilds the whole list from the database: a new feedObjs, a new adapter per non-empty call,
     * rows whose is_shown is not "true" dropped, then a sort with CompareTimeStamp(false). fetch
     * and requestNewFeed control the extra server calls; onCreateView passes true for both, and
     * every broadcast-driven rebuild passes false for both.
     */
    private void attachAdapter(boolean fetch, boolean requestNewFeed) {
        feedObjs = new ArrayList<>();

        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
        activityFeedMiceDBAdapter.open();

        Cursor cFeed = activityFeedMiceDBAdapter.getFeedRowByEventId(selectedEventId);
        // Empty local table with fetch set: starts the first download if online, otherwise only
        // shows a toast. Returning early skips building an adapter and getDeletedPost; the list is
        // filled when the GET_ACTIVITY_FEED_FIRST_TIME branch calls storeFeedToDB. With fetch
        // false an empty table falls through and shows the empty message.
        if (cFeed.getCount() == 0 && fetch) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                requestActivityFeedFirstTime();
                circularProgressView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mContext, this.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            cFeed.close();
            return;
        }

        if (cFeed.moveToFirst()) {
            do {
                feedObj feed = new feedObj();
                feed.setId(cFeed.getString(1));
                feed.setEventId(cFeed.getString(2));
                feed.setType(cFeed.getString(4));
                feed.setFeeds(cFeed.getString(5));
                feed.setTimestamp(cFeed.getString(6));
                feed.setIsShown(cFeed.getString(7));
                feed.setAttendeeId(cFeed.getString(3));
                feed.setUsername(cFeed.getString(8));
                feed.setFirstName(cFeed.getString(9));
                feed.setMiddleName(cFeed.getString(10));
                feed.setLastName(cFeed.getString(11));
                // Five lookups per row, each opening its own database adapter, so a rebuild costs
                // 1 + 5N queries for N rows.
                feed.setFeedMediaObjs(getFeedMedia(cFeed.getString(1)));
                feed.setCommentObjs(getFeedComment(cFeed.getString(1)));
                feed.setFavObjs(getFeedFav(cFeed.getString(1)));
                feed.setIsFav(getIsFav(cFeed.getString(1)));
                feed.setFavId(getFavId(cFeed.getString(1)));

                // Rows whose is_shown is not "true", such as those the GET_DELETED_FEED branch
                // sets to "false", are built but not added.
                if (feed.isShown.equals("true")) {
                    feedObjs.add(feed);
                }
            } while (cFeed.moveToNext());
        }

        cFeed.close();

        // When the list is empty the RecyclerView keeps whatever adapter it had and only the empty
        // message is made visible.
        if (feedObjs.size() > 0) {
            Collections.sort(feedObjs, new feedObj.CompareTimeStamp(false));
            // Gets the three tags read in onCreateView and attendeeObj from onCreate; setCallback
            // wires the load-more path to activityFeedLoadMoreIntent.
            mAdapter = new ActivityFeedMICEAdapter( feedObjs, getActivity(), selectedAttendeeId, attendeeObj, mContext, facebookTag, twitterTag, instagramTag);
            mAdapter.setCallback(activityFeedMICEInterface);
            recycleView.setAdapter(mAdapter);

            // Only with existing items, since requestNewFeedByTime needs a first item's timestamp.
            if (requestNewFeed) {
                requestNewFeedByTime();
            }
        } else {
            textViewEmptyFeed.setVisibility(View.VISIBLE);
        }

        // fetch is true only from onCreateView, so this method asks for deleted ids once per view
        // creation when local data exists.
        if (fetch) {
            getDeletedPost();
        }

        activityFeedMiceDBAdapter.close();
    }

    /**
     * Has no network check; the GET_DELETED_FEED branch marks the returned ids as not shown.
     */
    private void getDeletedPost() {
        Intent mIntent = new Intent(mContext, HttpRequestService.class);
        mIntent.setAction("get_deleted_feed");
        mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mIntent);
    }

    /**
     * All replies carry the payload JSON string in the "quaverix.com.miceapp.LOGIN_RESULT" extra
     * with the useful part under "data". A null or malformed result makes JSONObject throw, so it
     * is logged and that reply is ignored.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        private ResponseReceiver() {
        }

        /**
         * Dispatches on the action string. Each branch parses the reply's "data" field into the
         * shape its store method expects: an array for the first-time, older and deleted replies,
         * and an object for the comment, favourite and newer-items replies.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.quaverix.event.GET_ACTIVITY_FEED_FIRST_TIME")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);
                    JSONArray feeds = j.getJSONArray("data");

                    // An empty array leaves the list unchanged and only shows the empty message.
                    if (feeds.length()>0)
                        storeFeedToDB(feeds);
                    else
                        textViewEmptyFeed.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits after the try, so the spinner shown by attachAdapter is hidden even when
                // the reply could not be parsed.
                circularProgressView.setVisibility(View.GONE);

            } else if (intent.getAction().equals("com.quaverix.event.SUBMIT_FEED_COMMENT")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);
                    JSONObject feedComment = j.getJSONObject("data");
                    // storeFeedComment changes feedObjs in place rather than rebuilding the list.
                    storeFeedComment(feedComment);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.quaverix.event.SUBMIT_FEED_FAV")) {

                // Like the comment branch, the favourite reply changes the current list through
                // storeFeedFav rather than rebuilding it.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);
                    JSONObject feedFav = j.getJSONObject("data");
                    storeFeedFav(feedFav);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_FEED_BY_TIME")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);

                    try {
                        // Here data is an object holding activity_feeds, activity_feed_media,
                        // activity_feed_comment and activity_feed_favourite arrays, handed whole
                        // to storeNewFeedByTime.
                        JSONObject JSONObject = j.getJSONObject("data");
                        storeNewFeedByTime(JSONObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_OLDER_FEED_BY_TIME")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);
                    JSONArray feedsObj = j.getJSONArray("data");

                    // An empty array ends the load-more chain with a toast; storeOlderFeed is
                    // called only when items arrived.
                    if (feedsObj.length()>0) {
                        storeOlderFeed(feedsObj);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_more_feeds), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_DELETED_FEED")) {

                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {
                    JSONObject j = new JSONObject(result);

                    try {
                        // data is a list of objects with a feed "id". Matching local rows get
                        // is_shown "false" rather than being deleted, so attachAdapter drops them
                        // on rebuild while their media, comments and favourites stay stored; ids
                        // with no local row are ignored. The list is rebuilt only when at least
                        // one id arrived.
                        JSONArray JSONArray = j.getJSONArray("data");
                        if (JSONArray.length()>0) {
                            ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
                            activityFeedMiceDBAdapter.open();

                            // Each id is looked up with getFeedRowByFeedId, and column 0 is the
                            // local row key passed to updateFeedRowIsShown; a JSONException for
                            // one entry skips only that id.
                            for (int i=0; i<JSONArray.length(); i++) {
                                try {
                                    Cursor c = activityFeedMiceDBAdapter.getFeedRowByFeedId(JSONArray.getJSONObject(i).getString("id"));
                                    if(c.moveToFirst()) {
                                        activityFeedMiceDBAdapter.updateFeedRowIsShown(c.getLong(0), "false");
                                    }
                                    c.close();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            activityFeedMiceDBAdapter.close();

                            attachAdapter(false, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
