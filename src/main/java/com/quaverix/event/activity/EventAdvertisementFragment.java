/*
 * Shows an event's advertisement pager and an activity feed that mixes one Twitter, YouTube and
 * Instagram post with the event's agenda items and sessions, and can also open a full-screen ad
 * dialog and an exhibitor's detail page. Each remote fetch follows one path: a method starts
 * HttpRequestService with an action, the reply comes back as a local broadcast, and the single
 * ResponseReceiver stores it through the matching database adapter and refreshes the views. Stored
 * rows are read first, so cached ads and posts appear at once and a fetch only replaces them;
 * social rows older than 15 minutes trigger a new fetch. onCreate must run before onCreateView,
 * and the receiver needs the views and feed adapter that onCreateView creates.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.event.storage.AdvertisementDBAdapter;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.view.FullScreenAdvertisement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static (eventAdObjs, viewPagerAd, activityFeedAdapter, runnable, imageLoader,
 * twitterTagToSearch), so a newer instance of this fragment overwrites what an older instance
 * still points at.
 */
public class EventAdvertisementFragment extends Fragment {

    /**
     * 15 * 60 * 1000 = 900,000 ms; a stored social row whose timestamp is older than this makes
     * the matching check method start a new fetch.
     */
    private final long minutes15InMilliSec = 15*60*1000;
    /**
     * The list the ad pager shows; attachAdapter replaces it with a new list on each call, and the
     * rotation runnable reads its size to wrap the position counter.
     */
    private static ArrayList<LocalVariable.eventAdvertisementObj> eventAdObjs;
    /**
     * The text "null" is used as the marker for no configured tag; getSocialMediaSearchTag resets
     * it before reading the event row.
     */
    private String instagramTagToSearch = "null" ;
    private String youtubeChannelId = "null" ;

    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which the layout manager type is looked up when the view is recreated.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Stays null until onCreateView restores it from the saved bundle or defaults it to linear.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Recreated on every onCreate, so the static reference always holds the loader of the newest
     * instance.
     */
    public static ImageLoader imageLoader;
    private Context mContext;

    private String selectedEventId, selectedEventBannerURL, selectedEventTitle, selectedAttendeeId;
    /**
     * Exhibitor whose detail page is waiting for exhibitor data to be fetched and stored; while it
     * is non-null a fetch is pending, and the receiver's two exhibitor branches only act while it
     * is set.
     */
    private String adExhibitorId;

    private TextView textViewEmptyAdList;
    private ImageView imageViewAdBanner;
    /**
     * Static because the rotation runnable, also static, reads it.
     */
    private static ViewPager viewPagerAd;
    /**
     * Static so the receiver can notify it; every receiver branch null-checks it before calling
     * notifyDataSetChanged.
     */
    private static ActivityFeedAdapter activityFeedAdapter;
    private Tracker mTracker;
    /**
     * Compared as strings with the social_media_id of each entry in the event's social media JSON.
     */
    final String twitterMediaType = "184";
    final String instagramMediaType = "94";
    final String youtubeMediaType = "211";
    final String facebookMediaType = "51";
    /**
     * Rebuilt from each full-page ad reply and handed to the full-screen dialog.
     */
    private ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs;

    /**
     * onCreateView sets it to 0, or to 3 when feeds are disabled, and each empty or unreadable
     * feed reply adds one; the receiver subtracts it from the feed adapter's item count to decide
     * whether the empty-list label shows.
     */
    private int disableActivityFeedCount=0; //count twitter, instagram, youtube disabled status
    /**
     * Next pager position the rotation runnable will show; reset to 0 on every view creation.
     */
    private int item_count;
    private Handler handler;
    private static Runnable runnable;
    private RecyclerView recyclerViewActivityFeed;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set by the check methods from the stored row or a placeholder, then passed to
     * ActivityFeedAdapter by attachData.
     */
    private       LocalVariable.twitterFeedObj twitterFeedObj;
    private       LocalVariable.youtubeFeedObj youtubeFeedObj;
    private       LocalVariable.instagramObj instagramObj;

    private final String QuaveRixYoutubeChannelId = "UCdz_qXjHzrn60rQMfuMRHMA";
    public static String twitterTagToSearch = "null";

    /**
     * One receiver instance handles every action this fragment listens for.
     */
    private ResponseReceiver mResponseReceiver;

    private ArrayList<LocalVariable.agendaObj> agendaObjs= new ArrayList<>();
    private ArrayList<LocalVariable.sessionObj> sessionObjs = new ArrayList<>();
    /**
     * Filled by getSession and shown by the feed adapter next to the social posts.
     */
    private ArrayList<LocalVariable.advertisementAgendaSessionObj> advertisementAgendaSessionObjs = new ArrayList<>();
    private float lastX;
    /**
     * Read from the "disable" argument; only the exact text "false" turns the social feeds on, and
     * onCreateView calls equals on it, so the argument must be present.
     */
    String isDisable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this fragment, so it is used for the database adapters,
        // service starts and broadcast registration.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // getArguments must return a bundle holding these keys; a fragment created without
        // arguments fails on the first getString here.
        Bundle data = getArguments();
        selectedEventId = data.getString("com.quaverix.event.selectedEventId");
        selectedEventBannerURL = data.getString("com.quaverix.event.selectedEventBanner");
        selectedEventTitle = data.getString("com.quaverix.event.selectedEventTitle");
        selectedAttendeeId = data.getString("com.quaverix.event.selectedAttendeeId");
        isDisable=data.getString("disable");

        // Each action string must match exactly what the sending service broadcasts; note that the
        // prefixes differ between filters.
        IntentFilter adFilter = new IntentFilter("quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT");
        IntentFilter twitterFilter  = new IntentFilter("com.quaverix.event.GET_TWITTER_FEED");
        IntentFilter youtubeFilter  = new IntentFilter("com.quaverix.event.GET_YOUTUBE_FEED");
        IntentFilter instagramFilter = new IntentFilter("com.quaverix.event.GET_INSTAGRAM_FEED");
        IntentFilter fullPageAdFilter = new IntentFilter("com.micapps.event.GET_FULL_PAGE_AD");

        // The same receiver is registered under several filters, and the single unregisterReceiver
        // call in onDestroy removes every one of those registrations.
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                adFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                twitterFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                youtubeFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                instagramFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                fullPageAdFilter);
        // Both steps of the exhibitor chain share one filter: the fetch reply, then the storage
        // result.
        IntentFilter exhibitorFilter = new IntentFilter("quaverix.com.miceapp.GET_EXHIBITOR");
        exhibitorFilter.addAction("com.quaverix.event.STORE_EXHIBITOR_INFO");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                exhibitorFilter);

        // Built from the application context so it does not hold the activity.
        imageLoader = new ImageLoader(mContext.getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_advertisement_fragment, container, false);

        // Both counters reset per view creation so counts from an earlier view do not carry over.
        disableActivityFeedCount=0;
        item_count=0;
        textViewEmptyAdList = (TextView) root.findViewById(R.id.empty_ad_list_tv);
        textViewEmptyAdList.setText(getString(R.string.select_drawer_to_begin));

        imageViewAdBanner = (ImageView) root.findViewById(R.id.ad_list_header);
        // The banner URL comes from the fragment arguments read in onCreate.
        imageLoader.DisplayImage(selectedEventBannerURL, imageViewAdBanner, 4096, mContext);

        viewPagerAd = (ViewPager) root.findViewById(R.id.ad_pager);
        // Created on the main thread here, so the rotation runnable runs on the main thread and
        // may touch the pager.
        handler = new Handler();

        // rotate the advertisement pager every 3 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                // Shows item_count and then advances it; with three ads the positions sent are 0,
                // 1, 2, 3, after which the counter wraps to 0. It reposts itself every 3000 ms
                // until onPause removes it.
                viewPagerAd.setCurrentItem(item_count);
                if (item_count == eventAdObjs.size()) {
                    item_count = 0;
                } else
                    item_count++;
                handler.postDelayed(this, 3000);
            }
        };

        // With a network the first call only requests ads and returns; the pager is filled when
        // the reply arrives and the receiver calls attachAdapter(false). Offline it shows the
        // stored rows at once.
        attachAdapter(true);

        recyclerViewActivityFeed = (RecyclerView) root.findViewById(R.id.activity_feed_recycle_view);
        // Replaced by setRecyclerViewLayoutManager below, which also records the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());

        /* set recycle view*/
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        // No saved state, or a bundle without the key, falls back to a linear list.
        if(mCurrentLayoutManagerType==null)
        {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        /* connect social media */
        if(isDisable.equals("false")) {
            // The tags must be read before the check methods run, because any fetch they start
            // sends these tag fields.
            getSocialMediaSearchTag();
            checkTwitterFeed();
            checkYoutubeFeed();
            checkInstagramFeed();
        } else {
            // Counting all three social feeds as disabled makes the empty-list label depend only
            // on the remaining feed items.
            disableActivityFeedCount=3;
        }

        // Runs after the checks because attachData hands both the feed objects built by the checks
        // and the list built by getSession to the new adapter.
        getSession();
        attachData();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested once the view exists, since the reply opens a dialog over this screen.
        getEventFullPageAd();
    }


    void getEventFullPageAd(){
        Intent getEventFullPageAdIntent = new Intent(mContext, HttpRequestService.class);
        getEventFullPageAdIntent.setAction("com.quaverix.event.getFullPageAd");
        getEventFullPageAdIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);

        // The reply comes back as the GET_FULL_PAGE_AD broadcast handled by the receiver.
        mContext.startService(getEventFullPageAdIntent);
    }


    void getSocialMediaSearchTag()
    {
        // Reset first so a tag from a previously opened event does not remain in the static or
        // instance fields.
        twitterTagToSearch = "null";
        instagramTagToSearch = "null";
        youtubeChannelId="null";
        String socialMediaId="";
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor eventCursor = eventDBAdapter.getRowByEventId(selectedEventId);
        // Column 32 of the event row holds a JSON array whose entries carry social_media_id and
        // value; if two entries share an id, the later one wins.
        if(eventCursor.moveToFirst()){
            /*social_media*/
            String socialMedia = eventCursor.getString(32);
            // The text "null" means the event has no social media set; a JSONException stops the
            // loop but keeps the values already read.
            if(!socialMedia.equals("null")){
                try {
                    JSONArray socialMediaJsonArray = new JSONArray(socialMedia);
                    for(int i=0; i < socialMediaJsonArray.length(); i++){

                        socialMediaId = socialMediaJsonArray.getJSONObject(i).getString("social_media_id");

                        switch (socialMediaId)
                        {
                            case twitterMediaType:
                                twitterTagToSearch = socialMediaJsonArray.getJSONObject(i).getString("value");
                                break;
                            case instagramMediaType:
                                instagramTagToSearch = socialMediaJsonArray.getJSONObject(i).getString("value");
                                break;
                            case youtubeMediaType:
                                youtubeChannelId  = socialMediaJsonArray.getJSONObject(i).getString("value");
                                break;
                            default:
                                /** do nothing */
                                break;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        eventCursor.close();
        eventDBAdapter.close();

    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewActivityFeed.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both types
            // this method installs, and the scroll position survives switching between them.
            scrollPosition = ((LinearLayoutManager) recyclerViewActivityFeed.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // SPAN_COUNT gives a grid of 2 columns.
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

        recyclerViewActivityFeed.setLayoutManager(mLayoutManager);
        // Keeps the user at the same item after the manager is swapped.
        recyclerViewActivityFeed.scrollToPosition(scrollPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends one screen view hit to the analytics tracker each time the fragment resumes.
        mTracker.setScreenName("AdvertisementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ad rotation; onResume does not post it again, and only attachAdapter, when it
        // builds a pager, starts it.
        handler.removeCallbacks(runnable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister since the fragment is about to be destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Scans the cursor from its first row, comparing column 1 with the ad id, and returns the row
     * id in column 0 for the first match or -1 when none matches. Each call starts with
     * moveToFirst, so one cursor can be scanned again for every ad in the reply.
     */
    private int checkAd(Cursor cursor, String adId){

        if (cursor.moveToFirst()){
            do{
                if(cursor.getString(1).equals(adId)){
                    return cursor.getInt(0);
                }
            }while (cursor.moveToNext());
        }
        return -1;
    }


    /**
     * Dispatches on the broadcast action; each reply carries its body under the same extra key,
     * and each branch parses it, stores it and refreshes the matching view.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * After every branch the empty-list label is updated: with a feed adapter count of 3 and
         * three disabled feeds, 3 - 3 = 0, so the label is shown; any positive difference hides
         * it. This step reads activityFeedAdapter and the label view, so it needs onCreateView to
         * have run.
         */
        @Override
        public void onReceive(Context context, Intent intent) {


                    /* check Advertisement event */
                    if(intent.getAction().equals("quaverix.com.miceapp.GET_EVENT_ADVERTISEMENT")){

                        String resultString  = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        JSONObject jsonObject;
                        JSONArray adsJsonArray;

                        try {
                            jsonObject = new JSONObject(resultString);
                            try {
                                adsJsonArray = jsonObject.getJSONArray("data");
                                // An empty data array leaves the stored ads as they are.
                                if(adsJsonArray.length() > 0)
                                {
                                    /* store advertisement data locally */
                                    AdvertisementDBAdapter advertisementDBAdapter = new AdvertisementDBAdapter(mContext);
                                    advertisementDBAdapter.open();
                                    // Old rows for this event are deleted before the new set is
                                    // written, so ads dropped on the server side disappear. The
                                    // cursor fetched next holds only this event's rows, so an id
                                    // that another event also has is inserted for this event and
                                    // leaves the other event's row alone.
                                    advertisementDBAdapter.deleteAdByEventId(selectedEventId);
                                    // Read after the delete, so each id in the reply is checked
                                    // against what remains for this event.
                                    Cursor cursor = advertisementDBAdapter.getAdRowByEventId(selectedEventId);

                                    for(int i  = 0; i < adsJsonArray.length(); i++){

                                        String adId = adsJsonArray.getJSONObject(i).getString("adID");
                                        String adImage = adsJsonArray.getJSONObject(i).getString("adImage");
                                        String adWebsite = adsJsonArray.getJSONObject(i).getString("adWebsite");
                                        String adOrder = adsJsonArray.getJSONObject(i).getString("order");
                                        String linkTo = adsJsonArray.getJSONObject(i).getString("link_to");
                                        String exhibitor_id = adsJsonArray.getJSONObject(i).getString("exhibitor_id");

                                        // An id found in the cursor updates that row by its row
                                        // id; any other id is inserted as a new row.
                                        int isAdvertisementIdFound = checkAd(cursor, adId);
                                        if(isAdvertisementIdFound == -1){
                                            advertisementDBAdapter.insertAdRow(adId, adImage, adWebsite, selectedEventId,
                                                    adOrder, linkTo, exhibitor_id);
                                        }else{
                                            advertisementDBAdapter.updateAdRow(isAdvertisementIdFound, adId, adImage, adWebsite, selectedEventId,
                                                    adOrder, linkTo, exhibitor_id);
                                        }

                                    }
                                    cursor.close();
                                    advertisementDBAdapter.close();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse error, so the pager is rebuilt from whatever is
                        // stored; passing false keeps attachAdapter from requesting again and
                        // looping.
                        attachAdapter(false);
                        onRefreshComplete();
                    }
                    else if(intent.getAction().equals("com.quaverix.event.GET_TWITTER_FEED")){
                        String resultString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        JSONObject respondJsonObject;
                        JSONArray statusesJsonArray;

                        try {
                            respondJsonObject = new JSONObject(resultString);

                            try {
                                statusesJsonArray = respondJsonObject.getJSONArray("statuses");
                                if(statusesJsonArray.length()>0)
                                {
                                    // Only the first status in the reply is used for the feed.
                                    JSONObject statusesJsonObject = statusesJsonArray.getJSONObject(0);
                                    String tweetMediaURL = "null";
                                    String tweetId = statusesJsonObject.getString("id_str");
                                    String tweetText = statusesJsonObject.getString("text");
                                    String tweetCreatedAt = statusesJsonObject.getString("created_at");
                                    String tweetName = statusesJsonObject.getJSONObject("user").getString("name");
                                    String tweetScreenName = statusesJsonObject.getJSONObject("user").getString("screen_name");
                                    String tweetImageUrl = statusesJsonObject.getJSONObject("user").getString("profile_image_url");
                                    // Media is optional: when entities or media is absent, or the
                                    // array is empty, tweetMediaURL keeps the text "null".
                                    try {
                                        JSONArray entitiesJsonArray = statusesJsonObject.getJSONObject("entities").getJSONArray("media");
                                        if(entitiesJsonArray.length() > 0 ) {
                                            tweetMediaURL = entitiesJsonArray.getJSONObject(0).getString("media_url_https");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Storing stamps the row with the current time, which
                                    // checkTwitterFeed later compares against the 15-minute limit.
                                    storeTwitterInfo(tweetId, tweetText, tweetCreatedAt, tweetName, tweetMediaURL, tweetImageUrl, tweetScreenName);

                                    // The adapter reads its post from this static field, so
                                    // assigning it and notifying is how the new tweet reaches the
                                    // list.
                                    ActivityFeedAdapter.twitterFeedObj = new LocalVariable.twitterFeedObj(tweetId, tweetText, tweetCreatedAt, tweetName, tweetMediaURL, tweetImageUrl, tweetScreenName);
                                    if(activityFeedAdapter != null)
                                        activityFeedAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty statuses array clears the tweet and counts the feed
                                    // as disabled, the same as the parse failures below.
                                    ActivityFeedAdapter.twitterFeedObj = null;
                                    if(activityFeedAdapter != null)
                                        activityFeedAdapter.notifyDataSetChanged();
                                    disableActivityFeedCount++;
                                }

                            } catch (JSONException e) {
                                ActivityFeedAdapter.twitterFeedObj = null;
                                if(activityFeedAdapter != null)
                                    activityFeedAdapter.notifyDataSetChanged();
                                disableActivityFeedCount++;

                            }
                        } catch (JSONException e) {
                            ActivityFeedAdapter.twitterFeedObj = null;
                            if(activityFeedAdapter != null)
                                activityFeedAdapter.notifyDataSetChanged();
                            disableActivityFeedCount++;
                        }
                    }else if(intent.getAction().endsWith("com.quaverix.event.GET_YOUTUBE_FEED")){

                        String resultString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        JSONObject respondJsonObject;

                        try {
                            respondJsonObject = new JSONObject(resultString);

                            try {
                                // Only items[0] is used; an empty items array makes getJSONObject
                                // throw, so the reply ends in the catch below and counts as
                                // disabled.
                                JSONArray itemsJsonArray = respondJsonObject.getJSONArray("items");

                                JSONObject idJsonObject = itemsJsonArray.getJSONObject(0).getJSONObject("id");
                                String videoId = idJsonObject.getString("videoId");

                                JSONObject snippetJsonObject = itemsJsonArray.getJSONObject(0).getJSONObject("snippet");

                                String publishedDate = snippetJsonObject.getString("publishedAt");
                                String videoTitle = snippetJsonObject.getString("title");
                                String videoDescription = snippetJsonObject.getString("description");

                                // The image is the high thumbnail URL; a missing thumbnails or
                                // high object also ends in the catch.
                                String videoImageUrl = snippetJsonObject.getJSONObject("thumbnails").getJSONObject("high").getString("url");

                                storeYoutubeInfo(videoId, publishedDate, videoTitle, videoDescription, videoImageUrl);

                                ActivityFeedAdapter.youtubeFeedObj = new LocalVariable.youtubeFeedObj(videoId, videoTitle, videoDescription, publishedDate, videoImageUrl);
                                if(activityFeedAdapter != null)
                                    activityFeedAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                ActivityFeedAdapter.youtubeFeedObj = null;
                                if(activityFeedAdapter != null)

                                    activityFeedAdapter.notifyDataSetChanged();
                                disableActivityFeedCount++;
                            }
                        } catch (JSONException e) {
                            ActivityFeedAdapter.youtubeFeedObj = null;
                            if(activityFeedAdapter != null)
                                activityFeedAdapter.notifyDataSetChanged();
                            disableActivityFeedCount++;
                        }
                    }
                    else if(intent.getAction().endsWith("com.quaverix.event.GET_INSTAGRAM_FEED")){

                        String resultString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                        JSONObject respondJsonObject;

                        try {
                            respondJsonObject = new JSONObject(resultString);
                            try {
                                JSONArray dataJsonArray = respondJsonObject.getJSONArray("data");
                                // Tells the no-match case apart from a match, since the loop only
                                // breaks on a match.
                                boolean found = false;
                                for( int i=0; i < dataJsonArray.length(); i++){

                                    JSONObject tempDataJsonObject = dataJsonArray.getJSONObject(i);
                                    // A post without a caption object throws here, which abandons
                                    // the whole loop into the catch even if a later post would
                                    // match.
                                    String captionText = tempDataJsonObject.getJSONObject("caption").getString("text");
                                    // When no tag was configured, the literal text "null" is what
                                    // the caption is searched for.
                                    if(captionText.contains(instagramTagToSearch)){
                                        /* first post whose caption contains the tag */
                                        found = true;
                                        String instagramId = tempDataJsonObject.getString("id");
                                        captionText = tempDataJsonObject.getJSONObject("caption").getString("text");
                                        String captionImageUrl = tempDataJsonObject.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                                        String captionCreatedDate = tempDataJsonObject.getString("created_time");
                                        String captionLink = tempDataJsonObject.getString("link");

                                        storeInstagramInfo(instagramId, captionText, captionImageUrl, captionCreatedDate, captionLink);

                                        ActivityFeedAdapter.instagramObj = new LocalVariable.instagramObj(instagramId, captionImageUrl, captionCreatedDate, captionText, captionLink);
                                        if(activityFeedAdapter != null)
                                            activityFeedAdapter.notifyDataSetChanged();

                                        break;
                                    }
                                }
                                // No caption contained the tag: the post is cleared and the feed
                                // counts as disabled.
                                if(!found){
                                    ActivityFeedAdapter.instagramObj = null;
                                    if(activityFeedAdapter != null)
                                        activityFeedAdapter.notifyDataSetChanged();
                                    disableActivityFeedCount++;
                                }

                            } catch (JSONException e) {
                                ActivityFeedAdapter.instagramObj = null;
                                if(activityFeedAdapter != null)
                                    activityFeedAdapter.notifyDataSetChanged();
                                disableActivityFeedCount++;
                            }

                        } catch (JSONException e) {
                            ActivityFeedAdapter.instagramObj = null;
                            if(activityFeedAdapter != null)
                                activityFeedAdapter.notifyDataSetChanged();
                            disableActivityFeedCount++;
                        }
                    }else if(adExhibitorId != null && intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")){
                        // The ad's exhibitor was not stored: the exhibitors are stored as the Exhibitors screen does.
                        LocalVariable.exhibitorInfo = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        // The raw exhibitor reply is put in LocalVariable.exhibitorInfo rather
                        // than in the intent; StorageService is then started with the event id and
                        // a type extra.
                        Intent storeIntent = new Intent(mContext, StorageService.class);
                        storeIntent.setAction("com.quaverix.event.storeExhibitorInfo");
                        storeIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
                        storeIntent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");
                        mContext.startService(storeIntent);
                    }else if(adExhibitorId != null && intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")){
                        // Only a "store_success" result opens the detail page, which now finds the
                        // stored exhibitor row.
                        if("store_success".equals(intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT")))
                            goToExhibitorDetail(adExhibitorId);
                        // Cleared on success and failure alike, so a failed store drops the
                        // pending navigation and a later tap can start a new fetch.
                        adExhibitorId = null;
                    }else if(intent.getAction().equals("com.micapps.event.GET_FULL_PAGE_AD")){
                        String resultString  = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                        JSONObject jsonObject;
                        JSONArray adsJsonArray;

                        try {
                            jsonObject = new JSONObject(resultString);
                            // Unlike the ad branch, a missing data key and a bad element share one
                            // catch, so any parse error leaves the earlier list in place and shows
                            // no dialog.
                            adsJsonArray = jsonObject.getJSONArray("data");
                            if(adsJsonArray.length() > 0)
                            {
                                 fullScreenAdObjs = new ArrayList<>();

                                for(int i  = 0; i < adsJsonArray.length(); i++){
                                    // Each element must have all five keys; the list is then
                                    // ordered by CompareOrder before display.
                                    fullScreenAdObjs.add(new LocalVariable.fullScreenAdObj(adsJsonArray.getJSONObject(i).getString("subtype"),
                                    adsJsonArray.getJSONObject(i).getString("type_URL"),
                                    adsJsonArray.getJSONObject(i).getString("duration"),
                                    adsJsonArray.getJSONObject(i).getString("link_URL"),
                                    adsJsonArray.getJSONObject(i).getString("order")));
                                }
                                Collections.sort(fullScreenAdObjs, new LocalVariable.fullScreenAdObj.CompareOrder(true));
                                // The dialog opens only while
                                // EventDetailActivity.isFullPageAdShown is false.
                                if(!EventDetailActivity.isFullPageAdShown){
                                    startFullScreenAdDialog(fullScreenAdObjs);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                // display is empty or not
                if(activityFeedAdapter.getItemCount() - disableActivityFeedCount <= 0)
                    textViewEmptyAdList.setVisibility(View.VISIBLE);
                else
                    textViewEmptyAdList.setVisibility(View.GONE);
            }
    }

    /**
     * Opens the exhibitor detail page when the exhibitor is stored; otherwise it starts a fetch,
     * and the receiver calls this method again once the data is stored.
     */
    void goToExhibitorDetail(String exhibitorId) {

        String appointmentDateTime = "null";

        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
        exhibitorDBAdapter.open();
        Cursor cursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
        // A stored exhibitor row is needed before navigating, because the detail page reads that
        // row.
        if(cursor.moveToFirst()){
            // Column 11 of the exhibitor row is passed on as the appointment time.
            appointmentDateTime = cursor.getString(11);
        }else{
            // The detail reads the stored exhibitor, so the exhibitors are fetched and stored first.
            if(adExhibitorId == null){
                // Records the pending exhibitor; while one is pending, a call for another missing
                // exhibitor starts no request and its id is not kept.
                adExhibitorId = exhibitorId;
                Intent serviceIntent = new Intent(mContext, HttpRequestService.class);
                serviceIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
                serviceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
                mContext.startService(serviceIntent);
            }
            // The early return closes the cursor and adapter here, since the closing lines below
            // are skipped.
            cursor.close();
            exhibitorDBAdapter.close();
            return;
        }
        cursor.close();
        exhibitorDBAdapter.close();

        Fragment fragment;
        FragmentManager fragmentManager;
        // The detail page replaces this fragment in the event container and is added to the back
        // stack, so Back returns here.
        fragment = new ExhibitorDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.event.selectedExhibitorId", exhibitorId);
        bundle.putString("attendee_id", selectedAttendeeId );
        bundle.putString("exhibitorAppointmentDateTime", appointmentDateTime);

        fragment.setArguments(bundle);

        fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void attachAdapter(boolean isFirstTime){


        // A new list on each call, so the rotation runnable sees the size of the latest load.
        eventAdObjs = new ArrayList<>();
        AdvertisementDBAdapter advertisementDBAdapter = new AdvertisementDBAdapter(mContext);
        advertisementDBAdapter.open();
        Cursor cursor = advertisementDBAdapter.getAdRowByEventId(selectedEventId);
        /* on first load with network, fetch from server; the response reloads from the database */
        if(isFirstTime && LocalUtil.isNetworkAvailable(mContext)){
            // Returns before any row is read, so on a first load with a network the pager stays
            // empty until the reply's broadcast calls attachAdapter(false).
            requestAdvertisement();
            return;
        }
        /* Display Advertisement */
        if (cursor.moveToFirst()){
            do{
                // Columns 1, 2, 3, 5, 6 and 7 are read; column 4 is skipped and selectedEventId is
                // passed in its place.
                String advertisementId = cursor.getString(1);
                String advertisementImagePath = cursor.getString(2);
                String advertisementLink = cursor.getString(3);
                String order = cursor.getString(5);
                String linkTo = cursor.getString(6);
                String exhibitorId = cursor.getString(7);
                eventAdObjs.add(new LocalVariable.eventAdvertisementObj(advertisementId, advertisementImagePath, advertisementLink, selectedEventId, order, linkTo, exhibitorId));
            }while (cursor.moveToNext());
        } else{
            // Shown when this event has no stored ads, which is the case on a first load without a
            // network.
            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        advertisementDBAdapter.close();

        if(eventAdObjs.size() > 0){
            // Sorted with CompareOrder(false) before being handed to the pager adapter.
            Collections.sort(eventAdObjs, new LocalVariable.eventAdvertisementObj.CompareOrder(false));
            EventAdvertisementAdapter EventAdvertisementAdapter = new EventAdvertisementAdapter(mContext, eventAdObjs, getActivity());
            viewPagerAd.setAdapter(EventAdvertisementAdapter);
            // Starts the rotation only when there is at least one ad; the runnable then keeps
            // reposting itself.
            handler.postDelayed(runnable, 3000);
        } else {
            // No ads: the empty-list label is shown and no rotation is started.
            textViewEmptyAdList.setVisibility(View.VISIBLE);
        }

    }

    private void requestAdvertisement() {
        // Checks the network again so a direct call without one shows the no-network message
        // instead of starting the service.
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent getEventAdvertisementIntent = new Intent(mContext, HttpRequestService.class);
            getEventAdvertisementIntent.setAction("com.quaverix.event.get_event_advertisement");
            getEventAdvertisementIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            mContext.startService(getEventAdvertisementIntent);
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            onRefreshComplete();
        }
    }

    private void onRefreshComplete() {
    }

    /* check twitter */
    private void checkTwitterFeed(){

        // Shows the stored tweet right away and fetches a new one only when the stored copy is
        // missing or stale.
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();

        Cursor cursor = adapter.getTwitterRowByEventId(selectedEventId);

        if(cursor.moveToFirst()) /* data in database */
        {
            // Column layout of the Twitter row: 1 id, 2 created time, 3 name, 4 stored timestamp,
            // 6 text, 7 media URL, 8 profile image URL, 9 screen name.
            String tweetId = cursor.getString(1);
            String tweetCreatedAt = cursor.getString(2);
            String tweetText = cursor.getString(6);
            String tweetName = cursor.getString(3);
            String tweetTimeStamp = cursor.getString(4);
            String tweetMediaURL = cursor.getString(7);
            String tweetImageUrl = cursor.getString(8);
            String tweetScreenName = cursor.getString(9);

            long currentTimeStamp = System.currentTimeMillis();

            twitterFeedObj = new LocalVariable.twitterFeedObj(tweetId, tweetText, tweetCreatedAt, tweetName, tweetMediaURL, tweetImageUrl, tweetScreenName);

            // The stored timestamp is milliseconds as text; stored 1,200,000 ms ago gives
            // 1,200,000 > 900,000, so a fetch starts, while 600,000 ms ago keeps the stored tweet.
            if(currentTimeStamp - Long.parseLong(tweetTimeStamp) > minutes15InMilliSec){
                getTwitterFeed();
            }

        }else { /* there is no data in database*/
            // The "-1" id marks a placeholder that shows a waiting message until the first reply
            // arrives.
            twitterFeedObj = new LocalVariable.twitterFeedObj("-1", getResources().getString(R.string.get_information_from_social_network), "-1", "-1", "null", "-", "-");
            getTwitterFeed();
        }

        cursor.close();
        adapter.close();

    }

    private void getTwitterFeed(){
        // Semicolon-separated tags become an OR query, e.g. "expo;summit" gives "expo+OR+summit";
        // the static field is rewritten, so a second call finds no semicolon and sends the same
        // text, and the "null" marker is sent unchanged.
        if(!twitterTagToSearch.equals("null"))
            twitterTagToSearch = twitterTagToSearch.replace(";", "+OR+");
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_twitter_feed_request");
        intent.putExtra("tagToSearch", twitterTagToSearch);

        mContext.startService(intent);
    }

    /**
     * Keeps one Twitter row per event: the event's existing row is updated, otherwise a new row is
     * inserted.
     */
    private void storeTwitterInfo(String tweetId, String tweetText, String createdDate, String name, String mediaUrl,String tweetImageUrl, String tweetScreenName){
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();
        Cursor cursor = adapter.getAllTwitterRows();
        int isEventIdFound = checkTwitterStorage(cursor, selectedEventId);

        // Current time in milliseconds as text, the value checkTwitterFeed parses for the
        // 15-minute check.
        String timestamp = String.valueOf(System.currentTimeMillis());
        if(isEventIdFound == -1){
            adapter.insertTwitterRow(tweetId, createdDate, name, timestamp, selectedEventId, tweetText, mediaUrl, tweetImageUrl, tweetScreenName);
        } else {
            adapter.updateTwitterRow(isEventIdFound, tweetId, createdDate, name, timestamp, selectedEventId, tweetText, mediaUrl, tweetImageUrl, tweetScreenName);
        }

        adapter.close();


    }

    /**
     * Scans all Twitter rows for column 5 equal to the event id and returns that row's id from
     * column 0, or -1 when none matches.
     */
    private int checkTwitterStorage(Cursor cursor, String eventId){

        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(5).equals(eventId)){
                    return cursor.getInt(0);
                }
            }while(cursor.moveToNext());
        }
        return -1;

    }

    /* check youtube */

    private void checkYoutubeFeed(){
        // Same cache-then-fetch pattern as the Twitter check, using the YouTube row.
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();

        Cursor cursor = adapter.getYoutubeRowByEventId(selectedEventId);

        if(cursor.moveToFirst()) /* data in database */
        {
            // Column layout of the YouTube row: 1 video id, 2 title, 3 description, 4 published
            // date, 5 image URL, 7 stored timestamp.
            String videoId = cursor.getString(1);
            String videoTitle = cursor.getString(2);
            String videoDescription = cursor.getString(3);
            String videoPublishedDate = cursor.getString(4);
            String videoImageUrl = cursor.getString(5);
            String videoTimeStamp = cursor.getString(7);
            long currentTimeStamp = System.currentTimeMillis();

            youtubeFeedObj = new LocalVariable.youtubeFeedObj(videoId, videoTitle, videoDescription, videoPublishedDate, videoImageUrl);

            // Stale after 900,000 ms, as for Twitter.
            if(currentTimeStamp - Long.parseLong(videoTimeStamp) > minutes15InMilliSec){
                getYoutubeFeed();
            }

        }else { /* there is no data in database*/
            // Placeholder with id "-1" and a waiting message in both title and description until a
            // reply arrives.
            youtubeFeedObj = new LocalVariable.youtubeFeedObj("-1",
                    getResources().getString(R.string.get_information_from_social_network),
                    getResources().getString(R.string.get_information_from_social_network), "-1", "-1");
            getYoutubeFeed();
        }

        cursor.close();
        adapter.close();
    }

    private void getYoutubeFeed(){

        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_youtube_feed_request");
        // Sends the channel id read from the event's social media entries, or the "null" marker
        // when none was set.
        intent.putExtra("youtubeChannelId", youtubeChannelId);

        mContext.startService(intent);

    }

    /**
     * Keeps one YouTube row per event, updated in place when the event already has one.
     */
    private void storeYoutubeInfo(String videoId, String publishedDate, String videoTitle, String description, String imageUrl){
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();
        Cursor cursor = adapter.getAllYoutubeRows();
        int isEventIdFound = checkYoutubeStorage(cursor, selectedEventId);

        String timestamp = String.valueOf(System.currentTimeMillis());
        if(isEventIdFound == -1){
            adapter.insertYoutubeRow(videoId, videoTitle, description, publishedDate, imageUrl, selectedEventId, timestamp);
        } else {
            adapter.updateYoutubeRow(isEventIdFound, videoId, videoTitle, description, publishedDate, imageUrl, selectedEventId, timestamp);
        }

        adapter.close();
    }

    /**
     * The YouTube table keeps the event id in column 6, unlike the Twitter and Instagram tables,
     * which use column 5.
     */
    private int checkYoutubeStorage(Cursor cursor, String eventId){

        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(6).equals(eventId)){
                    return cursor.getInt(0);
                }
            }while(cursor.moveToNext());
        }
        return -1;

    }

    /* check Instagram */

    private void checkInstagramFeed(){
        // Same cache-then-fetch pattern, using the Instagram row.
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();

        Cursor cursor = adapter.getInstagramRowByEventId(selectedEventId);

        if(cursor.moveToFirst()) /* data in database */
        {
            // Column layout of the Instagram row: 1 id, 2 image URL, 3 created date, 4 caption, 6
            // stored timestamp, 7 link.
            String instagramId = cursor.getString(1);
            String instagramImageUrl = cursor.getString(2);
            String instagramCreatedDate = cursor.getString(3);
            String instagramCaptionText = cursor.getString(4);
            String instagramTimeStamp = cursor.getString(6);
            String instagramLink = cursor.getString(7);
            long currentTimeStamp = System.currentTimeMillis();

            instagramObj = new LocalVariable.instagramObj(instagramId, instagramImageUrl, instagramCreatedDate, instagramCaptionText, instagramLink);

            if(currentTimeStamp - Long.parseLong(instagramTimeStamp) > minutes15InMilliSec){
                getInstagramFeed();
            }

        }else { /* there is no data in database*/
            // Placeholder with id "-1" whose caption carries the waiting message.
            instagramObj = new LocalVariable.instagramObj("-1", "-1", "-1", getResources().getString(R.string.get_information_from_social_network), "-1");
            getInstagramFeed();
        }

        cursor.close();
        adapter.close();
    }

    private void getInstagramFeed(){
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("get_instagram_feed_request");
        // Sends the tag as stored; the reply's captions are later searched for this same text.
        intent.putExtra("tagToSearch", instagramTagToSearch);
        mContext.startService(intent);
    }

    /**
     * Callers pass caption before image URL, while the row write orders image URL, created date,
     * then caption.
     */
    private void storeInstagramInfo(String instagramId, String instagramCaptionText, String instagramImageUrl, String instagramCreatedDate, String instagramLink){
        ActivityFeedSocialMediaDBAdapter adapter = new ActivityFeedSocialMediaDBAdapter(mContext);
        adapter.open();
        Cursor cursor = adapter.getAllInstagramRows();
        int isEventIdFound = checkInstagramStorage(cursor, selectedEventId);

        String timestamp = String.valueOf(System.currentTimeMillis());
        if(isEventIdFound == -1){
            adapter.insertInstagramRow(instagramId, instagramImageUrl, instagramCreatedDate, instagramCaptionText, selectedEventId, timestamp, instagramLink);
        } else {
            adapter.updateInstagramRow(isEventIdFound, instagramId, instagramImageUrl, instagramCreatedDate, instagramCaptionText, selectedEventId, timestamp, instagramLink);
        }

        adapter.close();
    }

    /**
     * Scans all Instagram rows for column 5 equal to the event id and returns that row's id, or -1
     * when none matches.
     */
    private int checkInstagramStorage(Cursor cursor, String eventId){

        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(5).equals(eventId)){
                    return cursor.getInt(0);
                }
            }while(cursor.moveToNext());
        }
        return -1;
    }

    /**
     * Builds the list of agenda items and sessions shown in the feed: an agenda with sessions
     * contributes its sessions, and an agenda without sessions contributes itself, each only if
     * its dates pass the checks below.
     */
    private void getSession()
    {
        agendaObjs = new ArrayList<>();
        sessionObjs = new ArrayList<>();
        advertisementAgendaSessionObjs = new ArrayList<>();

        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
        sessionDBAdapter.open();

        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        agendaDBAdapter.open();
        Cursor cursor;
        Cursor sessionAgendaCursor;
        Cursor sessionCursor;
        // Each row links the event to one agenda, whose id is in column 1.
        Cursor agendaCursor = agendaDBAdapter.getAgendaEventRowByEventId(selectedEventId);

        if(agendaCursor.moveToFirst()){
            do{
                String agendaId = agendaCursor.getString(1);
                // Column positions of the agenda row: 2 title, 4 location, 5 start, 6 end.
                cursor = agendaDBAdapter.getAgendaRowByAgendaId(agendaId);
                String agendaStartDate = cursor.getString(5);
                String agendaEndDate = cursor.getString(6);
                String agendaTitle = cursor.getString(2);
                String agendaLocation = cursor.getString(4);

                // Both formats are rebuilt for each agenda; the current time is formatted and
                // parsed back, so it is compared at whole-second precision.
                SimpleDateFormat dateTimeSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDateTime = dateTimeSDF.format(new Date());
                SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                String currentDate = dateSDF.format(new Date());

                // Sessions linked to this agenda; the else branch below handles agendas that have
                // none.
                sessionAgendaCursor = sessionDBAdapter.getSessionAgendaRowByAgendaId(agendaId);
                if(sessionAgendaCursor.moveToFirst()){
                    do{
                        String sessionId = sessionAgendaCursor.getString(1);
                        sessionCursor = sessionDBAdapter.getSessionRowBySessionId(sessionId);

                        if(sessionCursor.moveToFirst()){
                            // Start and end must begin with yyyy-MM-dd HH:mm:ss; a ParseException
                            // skips just this session.
                            String sessionStartDate = sessionCursor.getString(5); // for check agenda session status
                            String sessionEndDate = sessionCursor.getString(6); // for check agenda session status

                            Date sessionSDF;
                            Date currentSDF;
                            Date sessionStartSDF;
                            Date sessionEndSDF;
                            Date currentDateSDF;

                            try {
                                sessionSDF = dateTimeSDF.parse(sessionStartDate);
                                currentSDF = dateTimeSDF.parse(currentDateTime);
                                // The first 10 characters give the day alone, parsed to that day's
                                // midnight for the day-level comparisons.
                                sessionStartSDF = dateSDF.parse(sessionStartDate.substring(0,10)); // yyyy-MM-dd
                                sessionEndSDF = dateSDF.parse(sessionEndDate.substring(0,10)); // yyyy-MM-dd
                                currentDateSDF = dateSDF.parse(currentDate);

                                // Adds the session when today lies strictly between its start and
                                // end days and the current time is still before its start time.
                                if(currentDateSDF.before(sessionEndSDF) && currentDateSDF.after(sessionStartSDF)){
                                    if(currentSDF.before(sessionSDF)){

                                        advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(sessionCursor.getString(1),
                                                "session", sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(2), sessionCursor.getString(4)));

                                    }
                                } else if(currentDateSDF.equals(sessionEndSDF) || currentDateSDF.equals(sessionSDF)) {
                                    // Reached when today is the session's end day or equals its
                                    // start instant; currentDateSDF is today's midnight, so the
                                    // second case matches only a session starting at 00:00:00.
                                    // Either way the current time must be before the start.
                                    if(currentSDF.before(sessionSDF)){

                                        advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(sessionCursor.getString(1),
                                                "session", sessionCursor.getString(5), sessionCursor.getString(6), sessionCursor.getString(2), sessionCursor.getString(4)));

                                    }
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each session cursor is closed inside the loop, so only one is open at a
                        // time.
                        sessionCursor.close();
                    }while(sessionAgendaCursor.moveToNext());
                } else {

                    Date agendaSDF;// for check agenda status
                    Date currentSDF;
                    Date agendaStartSDF;
                    Date agendaEndSDF;
                    Date currentDateSDF;

                    try {
                        // An agenda's dates follow the same format rule; a ParseException skips
                        // the agenda.
                        agendaSDF = dateTimeSDF.parse(agendaStartDate);
                        // The end time is parsed only to check its format; the result is
                        // discarded.
                        dateTimeSDF.parse(agendaEndDate);
                        currentSDF = dateTimeSDF.parse(currentDateTime);
                        agendaStartSDF = dateSDF.parse(agendaStartDate.substring(0,10)); // yyyy-MM-dd
                        agendaEndSDF = dateSDF.parse(agendaEndDate.substring(0,10)); // yyyy-MM-dd
                        currentDateSDF = dateSDF.parse(currentDate);

                        // Unlike the session branch, the current time, not today's midnight, is
                        // compared with the start day.
                        if(currentDateSDF.before(agendaEndSDF) && currentSDF.after(agendaStartSDF)){

                            if(currentSDF.before(agendaSDF)) {

                                // Agenda entries use the agenda id and the type "agenda", so the
                                // feed can tell them from sessions.
                                advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(agendaId, "agenda", agendaStartDate, agendaEndDate, agendaTitle, agendaLocation));

                            }

                        } else if(currentDateSDF.equals(agendaEndSDF) || currentSDF.equals(agendaStartSDF)) {

                            if(currentSDF.before(agendaSDF)) {

                                advertisementAgendaSessionObjs.add(new LocalVariable.advertisementAgendaSessionObj(agendaId, "agenda", agendaStartDate, agendaEndDate, agendaTitle, agendaLocation));

                            }

                        }

                    } catch (ParseException e) {
                        // A bad date only drops this agenda; the loop continues with the next one.
                        e.printStackTrace();
                    }

                }
                // Closed once per agenda, whether or not it had sessions.
                sessionAgendaCursor.close();
            }while(agendaCursor.moveToNext());
        }
        // All cursors are closed before the adapters, which are closed in the reverse order of
        // opening.
        agendaCursor.close();
        agendaDBAdapter.close();
        sessionDBAdapter.close();
    }

    private void attachData() {


        Collections.sort(sessionObjs,new LocalVariable.sessionObj.CompareTimeStamp(false));
        /* Display activity feed */

        activityFeedAdapter = new ActivityFeedAdapter(twitterFeedObj, advertisementAgendaSessionObjs, youtubeFeedObj, instagramObj, getActivity(), selectedEventId, selectedAttendeeId);
        // Stored in the static field so the receiver can notify this adapter; its later updates go
        // through the static feed fields on ActivityFeedAdapter rather than through this
        // constructor.
        recyclerViewActivityFeed.setAdapter(activityFeedAdapter);
    }

    /**
     * Shows the full-screen ad list as a dialog fragment tagged "dialog", replacing any dialog
     * already shown under that tag.
     */
    void startFullScreenAdDialog(ArrayList<LocalVariable.fullScreenAdObj> objects){
            FullScreenAdvertisement fullScreenAdvertisement = FullScreenAdvertisement.newInstance(objects);

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        // An earlier dialog with the same tag is removed in the same transaction, so at most one
        // shows.
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Added to the back stack so Back dismisses the dialog.
        ft.addToBackStack(null);

            try {
                // show commits the transaction; if the activity has already saved its state the
                // commit throws IllegalStateException, which is caught so a late reply does not
                // crash the screen.
                fullScreenAdvertisement.show(ft, "dialog");
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
    }

}
