/*
 * Shows the live question list for one session, lets the attendee post a question, and mirrors
 * vote results on the visible rows. requestQuestion and postQuestion do not talk to the network
 * themselves. They start HttpRequestService with an action string, and results arrive as local
 * broadcasts that ResponseReceiver parses, sorts and binds to a new LiveQuestionAdapter. A handler
 * re-requests the list every 10 seconds while the view exists, and pull-to-refresh does the same
 * on demand. The anonymous-posting choice is read from the local event database in onCreate and
 * written back when the ask dialog is confirmed. The receiver is registered only between onResume
 * and onPause.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.quaverix.event.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its arguments bundle to be set before onCreate, which reads the session id, type,
 * attendee id and event id from it without checking the bundle for null.
 */
public class LiveQuestionFragment extends Fragment {

    private Context mContext;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns, used only when the grid layout manager is chosen; the default linear list
     * ignores it.
     */
    private static final int SPAN_COUNT = 2;

    protected RecyclerView.LayoutManager mLayoutManager;
    protected ActionButton askQuestionButton;
    protected RecyclerView liveQuestionRecyclerView;
    protected SwipeRefreshLayout liveQuestionSwipeRefreshLayout;
    protected ProgressBar circularProgressView;
    protected TextView empty_question_list_textView;
    String selectedEventId;
    /**
     * Static, so each new instance overwrites it in onCreate and the most recently created
     * fragment's attendee id is the one every reader sees.
     */
    public static String selectedEventAttendeeId;

    // view
    private static LiveQuestionAdapter mAdapter;
    /**
     * Replaced with a fresh empty list at the start of every broadcast, including vote and post
     * results, so it holds parsed questions only after a GET_QUESTION result.
     */
    private static ArrayList<LocalVariable.questionObj> questionObjs;

    // Receiver
    ResponseReceiver mResponseReceiver;
    IntentFilter getQuestionIntentFilter;
    IntentFilter postQuestionIntentFilter;
    IntentFilter voteQuestionIntentFilter;
    private boolean userSelect = false;
    /**
     * Set when an empty first load arrives while the fragment is not visible, so
     * setUserVisibleHint can open the ask dialog later; any later load clears it.
     */
    private boolean isShowPopUp = false;
    /**
     * True until the first poll tick or the first ask dialog; while true, an empty list result
     * opens the ask dialog automatically.
     */
    boolean isFirstTime;

    private int count = 0;

    Handler refreshHandler;
    Runnable refreshRunnable;

    private String selectedId;
    String selectedType;

    final int menuSelectedPos = 1;

    private Tracker mTracker;

    final String statusApproved = "approved";

    protected LayoutManagerType mCurrentLayoutManagerType;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    // database
    EventDBAdapter eventDB;
    /**
     * Values stored both in the database and in askAsAnonymousSelection for the anonymous choice;
     * the dialog treats any value other than "yes" as unchecked.
     */
    final String isSelected = "yes";
    final String isNotSelected = "no";

    // local variable
    String askAsAnonymousSelection = "no";
    /**
     * Stays -1 when no database row matches selectedEventId, and storeAnonymousSelection then
     * writes nothing.
     */
    long selectedRowId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored once and used for service starts, toasts, resources and every broadcast
        // registration and removal below.
        mContext = getActivity().getBaseContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        Bundle bundle = getArguments();
        selectedId = bundle.getString("com.quaverix.event.selectedSessionId");
        selectedType = bundle.getString("type");
        selectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedEventId =  bundle.getString("com.quaverix.event.selectedEventId");
        // Marks the next list result as the first load, which may open the ask dialog when the
        // list is empty.
        isFirstTime = true;

        // prepare intent filter for receiving broadcast
        getQuestionIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_QUESTION");
        postQuestionIntentFilter = new IntentFilter("quaverix.com.miceapp.POST_QUESTION");
        voteQuestionIntentFilter = new IntentFilter("quaverix.com.miceapp.VOTE_QUESTION");

        // One receiver instance serves all three filters; onReceive tells the actions apart, and
        // onResume registers it once per filter.
        mResponseReceiver = new ResponseReceiver();

        // Opened here so askAsAnonymousSelection and selectedRowId are loaded before any dialog
        // can show; it needs selectedEventId, which is read from the arguments above.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.live_question_fragment, container, false);

        empty_question_list_textView = (TextView) rootView.findViewById(R.id.empty_question_list_tv);
        // Hidden until a list result is known to be empty.
        empty_question_list_textView.setVisibility(View.GONE);

        liveQuestionSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.live_question_swipe_refresh);
        liveQuestionSwipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.green, R.color.blue, R.color.orange);
        liveQuestionSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, because no request is started
                // and so no broadcast would arrive to stop it.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    liveQuestionSwipeRefreshLayout.setRefreshing(true);
                    empty_question_list_textView.setVisibility(View.GONE);
                    // The spinner stays on until the GET_QUESTION branch of the receiver calls
                    // onRefreshComplete.
                    requestQuestion();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        liveQuestionSwipeRefreshLayout.setEnabled(true);

        liveQuestionRecyclerView = (RecyclerView) rootView.findViewById(R.id.live_question_recycle_view);
        liveQuestionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling up (negative dy) shows the ask button and scrolling down hides it; a
                // dy of 0 leaves it as it is. The button is assigned further down in this method,
                // before the view is returned.
                if(dy < 0) {
                    askQuestionButton.show();
                } else if(dy > 0) {
                    askQuestionButton.hide();
                }
            }
        });


        // This linear manager is replaced by setRecyclerViewLayoutManager below, which builds its
        // own manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Falls back to the linear list on a first creation or when no type was saved.
        if(mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Only starts the service; the result arrives later by broadcast and is bound to the list,
        // and the progress view looked up below is hidden then.
        requestQuestion();

        circularProgressView = (ProgressBar) rootView.findViewById(R.id.live_question_progress_view);
        // The theme color is compared with the literal text "null", not with a null reference. Any
        // other value must be a color string that Color.parseColor accepts, such as "#RRGGBB", or
        // that call throws.
        if (!EventDetailActivity.themeColor.equals("null")){
            int colorInt = Color.parseColor(EventDetailActivity.themeColor);
            circularProgressView.getIndeterminateDrawable().setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        }
        else{
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        // fab button
        askQuestionButton = (ActionButton) rootView.findViewById(R.id.live_question_ask_question_button);
        askQuestionButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        askQuestionButton.setButtonColorPressed(ContextCompat.getColor(mContext,
                R.color.fab_material_blue_900));
        askQuestionButton.setImageDrawable(ContextCompat.getDrawable(mContext,
                R.drawable.add_new_time_slot));
        askQuestionButton.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        askQuestionButton.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);

        askQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAskQuestionDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the 10-second polling started in onViewCreated; a new handler and runnable are
        // created the next time the view is created.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // poll the question list every 10 seconds
        refreshHandler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // A tick without network skips the request but still re-posts itself below, so
                // polling continues until onDestroyView removes the runnable.
                if(LocalUtil.isNetworkAvailable(mContext)) {
                    // A poll tick counts as a later load, so an empty result from it shows the
                    // empty text but no longer opens the ask dialog.
                    isFirstTime = false;
                    requestQuestion();
                }
                refreshHandler.postDelayed(this, 10000);
            }
        };

        // The first poll runs 10,000 ms after the view is created; the immediate first load comes
        // from requestQuestion in onCreateView.
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }

    /**
     * Builds a fresh dialog that cannot be dismissed by tapping outside or pressing back. The
     * checkbox starts from askAsAnonymousSelection, so the last saved choice is offered again.
     */
    private void showAskQuestionDialog() {
        // show pop up asking user to enter a question
        isFirstTime = false;

        // isFirstTime is cleared above, so every list result after this dialog takes the
        // later-load branch and will not open the dialog again by itself.
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_question_layout, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set popup_question_layout.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.question_data_edit_text);
        final CheckBox askAsAnonymous = (CheckBox) promptsView.findViewById(R.id.question_ask_as_anonymous_check);
        // get stored ask anonymous selection
        if(askAsAnonymousSelection.equals(isSelected)) {
            askAsAnonymous.setChecked(true);
        } else {
            askAsAnonymous.setChecked(false);
        }
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // store ask anonymous selection
                                storeAnonymousSelection(askAsAnonymous.isChecked());

                                // storeAnonymousSelection runs first so that
                                // askAsAnonymousSelection holds the new choice when postQuestion
                                // copies it into the request. When no database row was found, that
                                // field keeps its earlier value. The text is sent as typed,
                                // including an empty string.
                                postQuestion(userInput.getText().toString(), askAsAnonymousSelection);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * The database stays open for the fragment's whole life and is closed by closeDB in onDestroy.
     * When the event has no row, the defaults "no" and -1 are kept.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        Cursor result = eventDB.getRowByEventId(selectedEventId);
        if(result.moveToFirst()){
            // column 33 holds the ask-as-anonymous selection, column 0 the row id
            askAsAnonymousSelection = result.getString(33);
            selectedRowId = result.getLong(0);
        }
        result.close();
    }

    private void closeDB() {
        eventDB.close();
    }

    /**
     * Keeps the first fully visible position across the switch: if row 7 is at the top, the new
     * manager is scrolled to 7. The cast also works for the grid, because GridLayoutManager
     * extends LinearLayoutManager. With no manager set yet, the list starts at position 0.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (liveQuestionRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) liveQuestionRecyclerView.getLayoutManager())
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

        liveQuestionRecyclerView.setLayoutManager(mLayoutManager);
        liveQuestionRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_live_question_page_itinerary, menu);
    }

    // hide the edit action while the drawer is open
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reads the drawer state from static fields of EventDetailActivity, so it relies on that
        // activity having set up its drawer layout and list.
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_edit).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Writes the choice to the event's row and mirrors it in askAsAnonymousSelection; with
     * selectedRowId at -1, neither the database nor the field changes.
     */
    private void storeAnonymousSelection(boolean isChecked) {
        if(selectedRowId != -1) {
            if(isChecked) {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, isSelected);
                askAsAnonymousSelection = isSelected;
            } else {
                eventDB.updateQuestionAnonymousSelection(selectedRowId, isNotSelected);
                askAsAnonymousSelection = isNotSelected;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so results broadcast while the fragment is
        // paused are not delivered to it; the next poll after resuming reloads the list.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                getQuestionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                postQuestionIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                voteQuestionIntentFilter);

        // Reports a screen view to the analytics tracker each time the fragment resumes.
        mTracker.setScreenName("LiveQuestionFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        closeDB();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the fragment is not visible
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Opens the ask dialog that an empty first load deferred, once the fragment becomes
        // visible. isShowPopUp stays set until the next list result clears it, so becoming visible
        // again before then shows the dialog again.
        if (isShowPopUp && isVisibleToUser) {
            showAskQuestionDialog();
        }
    }

    /**
     * Stops both the pull-to-refresh spinner and the initial circular progress view; it is called
     * after every list result and after a refresh attempted without network.
     */
    private void onRefreshComplete() {
        liveQuestionSwipeRefreshLayout.setRefreshing(false);
        circularProgressView.setVisibility(View.GONE);
    }

    private void requestQuestion() {
        // Nothing is sent when the type argument is missing or there is no network, and then no
        // GET_QUESTION result follows from this call.
        if(selectedType != null) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent login = new Intent(mContext, HttpRequestService.class);
                // The service selects the request from this action string; the receiver reads list
                // results from the GET_QUESTION broadcast.
                login.setAction("com.quaverix.event.get_question_request");
                login.putExtra("com.quaverix.event.selectedSessionId", selectedId);
                login.putExtra("attendee_id", selectedEventAttendeeId);
                login.putExtra("type", selectedType);
                mContext.startService(login);
            }
        }
    }

    private void postQuestion(String question, String askAsAnonymous) {
        if(selectedType != null) {
            if (!LocalUtil.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                Intent postQuestion = new Intent(mContext, HttpRequestService.class);
                postQuestion.setAction("com.quaverix.event.post_question_request");
                postQuestion.putExtra("com.quaverix.event.selectedSessionId", selectedId);
                postQuestion.putExtra("attendee_id", selectedEventAttendeeId);
                postQuestion.putExtra("ask_as_anonymous", askAsAnonymousSelection);
                postQuestion.putExtra("question", question);
                postQuestion.putExtra("type", selectedType);
                mContext.startService(postQuestion);

                // This toast appears as soon as the service is started, before any answer. The
                // list is reloaded only when a POST_QUESTION result reports "true".
                Toast.makeText(mContext, getString(R.string.live_question_waiting_approval),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // handle network request result
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the broadcast action, and every branch reads the service's JSON text from
         * the same LOGIN_RESULT extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            questionObjs = new ArrayList<LocalVariable.questionObj>();
            if (intent.getAction().equals("quaverix.com.miceapp.GET_QUESTION")) {
                String searchResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // A JSONException stops parsing at the failing item. Items already added are
                    // still sorted and shown, and an error at the top level, such as a missing
                    // "data" array, leaves the list empty.
                    JSONObject jsonObject = new JSONObject(searchResult);
                    JSONArray data = jsonObject.getJSONArray("data");
                    if(data.length() > 0) {
                        for(int i=0; i<data.length(); i++) {
                            String id = data.getJSONObject(i).getString("questionID");
                            String questionerId = data.getJSONObject(i).getString("questioner");
                            String question = data.getJSONObject(i).getString("question");
                            String status = data.getJSONObject(i).getString("status");
                            String timeStamp = data.getJSONObject(i).getString("postTimestamp");
                            String voterCount = data.getJSONObject(i).getString("numberOfVoter");
                            String isVotedByAttendee = data.getJSONObject(i).getString("isVotedByAttendee");
                            String salutation = data.getJSONObject(i).getString("questioner_salutation");
                            String firstName = data.getJSONObject(i).getString("questioner_first_name");
                            String middleName = data.getJSONObject(i).getString("questioner_middle_name");
                            String lastName = data.getJSONObject(i).getString("questioner_last_name");
                            String isAskAsAnonymous = data.getJSONObject(i).getString("ask_as_anonymous");

                            // Every field, including the vote count and the voted flag, is kept as
                            // a string exactly as the server sent it.
                            questionObjs.add(new LocalVariable.questionObj(id, questionerId, question, status,
                                    timeStamp, voterCount, isVotedByAttendee, salutation, firstName, middleName,
                                    lastName, isAskAsAnonymous));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // sort
                Collections.sort(questionObjs, new LocalVariable.questionObj.CompareTime(true));

                // A new adapter is created and set for every result instead of updating the old
                // one, so the rows are rebound from the freshly sorted list each time.
                mAdapter = new LiveQuestionAdapter(questionObjs, selectedType);
                liveQuestionRecyclerView.setAdapter(mAdapter);

                // On the first load, an empty list opens the ask dialog at once if the fragment is
                // visible, or defers it through isShowPopUp. Later loads only toggle the empty
                // text and clear any deferred prompt.
                if(isFirstTime) {
                    if(questionObjs.size() == 0) {
                        empty_question_list_textView.setText(getResources().getString(R.string.empty_question_list));
                        empty_question_list_textView.setVisibility(View.VISIBLE);
                        if(getUserVisibleHint()){
                            showAskQuestionDialog();
                        } else{
                            isShowPopUp = true;
                        }
                    } else {
                        empty_question_list_textView.setVisibility(View.GONE);
                    }
                } else {
                    isShowPopUp = false;
                    if(questionObjs.size() == 0) {
                        empty_question_list_textView.setText(getResources().getString(R.string.empty_question_list));
                        empty_question_list_textView.setVisibility(View.VISIBLE);
                    } else {
                        empty_question_list_textView.setVisibility(View.GONE);
                    }
                }

                onRefreshComplete();
            } else if(intent.getAction().equals("quaverix.com.miceapp.VOTE_QUESTION")) {
                // LiveQuestionAdapter.pos is taken as the row that was voted on.
                // findViewHolderForAdapterPosition returns null when that row is not laid out, and
                // then neither the row nor the model changes.
                RecyclerView.ViewHolder viewHolder = liveQuestionRecyclerView.findViewHolderForAdapterPosition(LiveQuestionAdapter.pos);
                String searchResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(searchResult);
                    String data = jsonObject.getString("data");
                    if(data.equals("true") && viewHolder != null) {
                        ImageView voteIcon = (ImageView) viewHolder.itemView.findViewById(R.id.vote_icon);
                        TextView voteText = (TextView) viewHolder.itemView.findViewById(R.id.vote_count_text_tv);
                        // The vote is toggled based on what the row currently shows. With the tag
                        // "true" and a count of 5, the vote is removed, giving 4 and the tag
                        // "false"; with "false" and 5, the result is 6 and "true". The count text
                        // must parse as an integer.
                        int voteCount = Integer.parseInt(voteText.getText().toString());
                        if(voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                            // already voted, this time is to cancel the vote
                            voteIcon.setImageResource(R.drawable.thumb_up);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");

                            voteCount--;
                            voteText.setText(String.valueOf(voteCount));

                            // The adapter's static list is updated as well, so the row keeps its
                            // new state when rebound, until the next list result replaces the
                            // adapter.
                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).isVotedByAttendee = "false";
                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(voteCount);
                        } else {
                            // not voted yet, this time is to vote
                            voteIcon.setImageResource(R.drawable.thumb_up_filled);
                            voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");

                            voteCount = voteCount + 1;
                            voteText.setText(String.valueOf(voteCount));

                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).isVotedByAttendee = "true";
                            LiveQuestionAdapter.mQuestionObj.get(LiveQuestionAdapter.pos).numberOfVoter = String.valueOf(voteCount);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(intent.getAction().equals("quaverix.com.miceapp.POST_QUESTION")) {
                String searchResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(searchResult);
                    String data = jsonObject.getString("data");
                    // Only a "data" value of the text "true" reloads the list; any other value or
                    // unparsable JSON leaves the list as it is, with no message to the user.
                    if(data.equals("true")) {
                        requestQuestion();
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
