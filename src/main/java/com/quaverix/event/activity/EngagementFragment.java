/*
 * Loads an event's engagements and their surveys from a background HTTP service and shows them in
 * an expandable list, one group per engagement and one child per survey. onCreate reads the event
 * id argument, looks up the attendee id in the local event database and registers a local
 * broadcast receiver. onStart then asks HttpRequestService for the data. The receiver parses the
 * JSON reply into nested engagement, survey, dependency and question objects, and attachData turns
 * them into the adapter's header list and name-keyed child map. A child click runs
 * CheckSurveyStatus, which either reports the survey as finished or hands over to CheckDependency,
 * which opens EngagementDetailFragment once the prerequisite surveys are answered.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementFragment extends Fragment {
    private Context mContext;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it keeps receiving
     * replies while this fragment waits on the back stack.
     */
    ResponseReceiver mResponseReceiver;
    IntentFilter mGetEventEngagementIntentFilter;
    /**
     * selectedEventAttendeeId is the empty string when the database has no row for the event, and
     * getEventEngagement then sends no request.
     */
    String selectedEventId, selectedEventAttendeeId;
    EventDBAdapter eventDB;

    /**
     * Filled by ResponseReceiver and swapped for a new list on each 200 reply. It is both the
     * source of the list headers and the set that CheckDependency searches for prerequisite
     * surveys.
     */
    ArrayList<LocalVariable.EngagementObj> engagementObjs = new ArrayList<>();
    /**
     * These three lists are reassigned for each engagement or survey while a reply is parsed. Each
     * new object keeps its own list, so after parsing these fields only point at the last lists
     * built.
     */
    ArrayList<LocalVariable.EngagementSurveyObj> engagementSurveyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementDependencyObj> engagementDependencyObjs = new ArrayList<>();
    ArrayList<LocalVariable.EngagementSurveyQuestionObj> engagementSurveyQuestionObjs = new ArrayList<>();

    ExpandableListView expandableListView;
    ExpandableListAdapter listAdapter;
    /**
     * Static, so every instance of this fragment shares these two fields. After attachData,
     * listDataHeader is the same list object as engagementObjs, not a copy.
     */
    public static List<LocalVariable.EngagementObj> listDataHeader;
    public static HashMap<String, List<LocalVariable.EngagementSurveyObj>> listDataChild;
    TextView textViewEmptyEngagement;
    private Tracker mTracker;
    ProgressBar circularProgressView;
    /**
     * Questions of this type count as finished when their answer object has as many keys as their
     * options object, rather than by the compulsory/"null" rule.
     */
    private static final String textImageBlock = "textimageblock";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity, so the service start, toasts and
        // broadcast registration made with it stay valid after the activity is recreated.
        mContext = getActivity().getApplicationContext();
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The fragment must be created with arguments holding this key, or getArguments() returns
        // null and onCreate fails here.
        selectedEventId = this.getArguments().getString("com.quaverix.event.selectedEventId");
        selectedEventAttendeeId = getAttendeeId(selectedEventId);

        // The action text "miceappps" must match the receiver's check in onReceive and the sender's
        // action exactly.
        mGetEventEngagementIntentFilter = new IntentFilter("com.miceappps.event.GET_EVENT_ENGAGEMENT");
        // The same LocalBroadcastManager instance, taken from the application context, must be
        // used again in onDestroy so the unregister finds this receiver.
        mResponseReceiver = new ResponseReceiver();
        //register receiver for get event engagement
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mGetEventEngagementIntentFilter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.engagement_fragment, container, false);

        //initialize UI layout
        expandableListView = (ExpandableListView) view.findViewById(R.id.exhibitor_expandable_listview);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unconsumed, so the list view still applies its
                // default child click handling.
                CheckSurveyStatus(groupPosition, childPosition);
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        //progress view
        circularProgressView = (ProgressBar) view.findViewById(R.id.engagement_progress_view);
        // themeColor is compared with the text "null", not with a null reference, to decide
        // whether to tint the spinner.
        if (!EventDetailActivity.themeColor.equals("null")) {
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }
        // The spinner stays visible until attachData hides it when a reply arrives.
        circularProgressView.setVisibility(View.VISIBLE);

        textViewEmptyEngagement = (TextView) view.findViewById(R.id.empty_engagement_list);

        // The empty message is formatted with EventDetailActivity.engagementPos and shown only
        // when a reply yields no engagements.
        String emptyExhibitorString = getString(R.string.empty_general_message, EventDetailActivity.engagementPos);
        textViewEmptyEngagement.setText(emptyExhibitorString);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible again, such as after the back stack
        // returns from EngagementDetailFragment, so the list is requested again and reflects
        // answers made there.
        getEventEngagement(selectedEventId, selectedEventAttendeeId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view hit is sent on every resume, not only on the first display.
        mTracker.setScreenName("EngagementFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // onDestroy is not called while the fragment sits on the back stack, so the receiver stays
        // registered in that state.
        super.onDestroy();
        //Deregister Event Engagement Receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    /**
     * Opens the event database, reads the attendee id column from the first row matching the
     * event, and closes the cursor before the database. With no matching row it returns the empty
     * string.
     */
    private String getAttendeeId(String selectedEventId) {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor cursor = eventDB.getRowByEventId(selectedEventId);
        String attendeeId = "";
        if (cursor.moveToFirst()) {
            attendeeId = cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID);
        }

        cursor.close();
        eventDB.close();

        return attendeeId;
    }

    /**
     * Starts HttpRequestService with the "get_event_engagements" action; the reply comes back as a
     * local broadcast handled by ResponseReceiver. Nothing is sent when the attendee id is empty,
     * and only a toast is shown when there is no network.
     */
    private void getEventEngagement(String eventId, String AttendeeId) {
        if (!AttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(mContext)) {
                Intent getEventEngagement = new Intent(mContext, HttpRequestService.class);
                getEventEngagement.setAction("get_event_engagements");
                getEventEngagement.putExtra("event_id", eventId);
                getEventEngagement.putExtra("event_attendee_id", AttendeeId);
                mContext.startService(getEventEngagement);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after every broadcast reply, successful or not, hides the spinner, and rebuilds the
     * static header list and child map before creating a new adapter.
     */
    private void attachData() {
        //build data, then set adapter
        circularProgressView.setVisibility(View.GONE);
        // Both static fields are replaced with new objects, so the click handlers always see data
        // from the latest attachData call.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        if (engagementObjs.size() > 0) {
            // Each engagement's survey list is copied into a new list for the child map, while the
            // header list reuses engagementObjs itself.
            listDataHeader = engagementObjs;
            for (int i = 0; i < engagementObjs.size(); i++) {
                List<LocalVariable.EngagementSurveyObj> tempEngagementSurveyObjs = new ArrayList<>();
                for (int j = 0; j < engagementObjs.get(i).engagementSurveyObjs.size(); j++) {
                    tempEngagementSurveyObjs.add(engagementObjs.get(i).engagementSurveyObjs.get(j));
                }

                // Children are keyed by engagement name. Two engagements with the same name share
                // the later one's survey list, and the lookups in CheckDependency and
                // CheckSurveyStatus depend on this key.
                listDataChild.put(engagementObjs.get(i).engagementName, tempEngagementSurveyObjs);
            }

            // A new adapter is set on each call instead of notifying the old one, because the
            // header list and child map are new objects.
            listAdapter = new EngagementExpandableListAdapter(mContext, listDataHeader, listDataChild);
            expandableListView.setAdapter(listAdapter);
        } else {
            textViewEmptyEngagement.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each dependency id is looked up by surveyId across all engagements. The clicked survey opens
     * once if every matched dependency's compulsory questions are answered; otherwise the user is
     * told to finish each unfinished dependency first. If no dependency id matches a survey,
     * nothing opens.
     */
    private void CheckDependency(int groupPosition, int childPosition) {
        String engagementName = listDataHeader.get(groupPosition).engagementName;
        LocalVariable.EngagementSurveyObj tempEngagementSurveyObj = listDataChild.get(engagementName).get(childPosition);
        String dependencyId = "";

        //find dependency id based on child position clicked, then check the answers of the dependency survey
        if (tempEngagementSurveyObj.engagementDependencyObjs.size() > 0) {
            // dependencyFound is true once any dependency id matches a survey; dependencyFinished
            // becomes false as soon as one matched survey has an unanswered compulsory question.
            boolean dependencyFound = false, dependencyFinished = true;
            for (int i = 0; i < tempEngagementSurveyObj.engagementDependencyObjs.size(); i++) {
                dependencyId = tempEngagementSurveyObj.engagementDependencyObjs.get(i).dependencyId;

                for (int x = 0; x < engagementObjs.size(); x++) {
                    for (int y = 0; y < engagementObjs.get(x).engagementSurveyObjs.size(); y++) {
                        // Every engagement is searched, so a dependency may point to a survey
                        // under a different engagement. If the same survey id appears twice, each
                        // copy is checked and each may raise its own toast.
                        if (engagementObjs.get(x).engagementSurveyObjs.get(y).surveyId.equals(dependencyId)) {
                            dependencyFound = true;
                            //check the answer of survey
                            if (!checkQuestionAnswer(engagementObjs.get(x).engagementSurveyObjs.get(y).engagementSurveyQuestionObjs)) {
                                dependencyFinished = false;
                                Toast.makeText(mContext, "please finish this survey first: " + engagementObjs.get(x).engagementSurveyObjs.get(y).surveyTitle, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            // Example: a survey depends on A and B; A is complete but B has a compulsory question
            // still "null". One toast names B and nothing opens. Once B is answered, both flags
            // pass and the survey opens.
            if (dependencyFound && dependencyFinished) {
                StartEngagementDetailFragment(tempEngagementSurveyObj);
            }
        } else {
            StartEngagementDetailFragment(tempEngagementSurveyObj);
        }
    }

    /**
     * Returns false at the first question that is compulsory and whose answer is still the text
     * "null"; an empty question list returns true. Question types are not considered here, so a
     * text image block is judged by the same rule.
     */
    private boolean checkQuestionAnswer(ArrayList<LocalVariable.EngagementSurveyQuestionObj> engagementSurveyQuestionObjs) {
        boolean questionAnswer = true;

        for (int i = 0; i < engagementSurveyQuestionObjs.size(); i++) {
            LocalVariable.EngagementSurveyQuestionObj tempEngagementSurveyQuestionObj = engagementSurveyQuestionObjs.get(i);
            // The answer is read with getString in ResponseReceiver, so a JSON null answer arrives
            // as the text "null", which is what this comparison tests.
            if (tempEngagementSurveyQuestionObj.questionCompulsory.equals("true") && tempEngagementSurveyQuestionObj.questionAnswer.equals("null")) {
                questionAnswer = false;
                break;
            }
        }
        return questionAnswer;
    }

    /**
     * Decides whether the clicked survey is finished. A finished survey only shows the
     * task_finished toast; an unfinished one goes to CheckDependency, which may open it for
     * answering.
     */
    private void CheckSurveyStatus(int groupPosition, int childPosition) {
        String engagementName = listDataHeader.get(groupPosition).engagementName;
        LocalVariable.EngagementSurveyObj tempEngagementSurveyObj = listDataChild.get(engagementName).get(childPosition);

        JSONObject tempJSONOptions = new JSONObject();
        JSONObject tempJSONAnswers = new JSONObject();
        boolean toNextSurvey = true;

        for (int x = 0; x < tempEngagementSurveyObj.engagementSurveyQuestionObjs.size(); x++) {
            // Example: options with keys "1","2","3" and answers holding only "1" give 1 against
            // 3, so the survey is unfinished. An answer that does not parse as an object counts as
            // empty, so its length 0 matches only an empty options object.
            if (tempEngagementSurveyObj.engagementSurveyQuestionObjs.get(x).questionType.equals(textImageBlock)) {
                try {
                    // If parsing fails, tempJSONOptions is left empty for this question.
                    tempJSONOptions = new JSONObject(tempEngagementSurveyObj.engagementSurveyQuestionObjs.get(x).questionOptions);
                } catch (JSONException e) {
                    tempJSONOptions = new JSONObject();
                    e.printStackTrace();
                }
                try {
                    tempJSONAnswers = new JSONObject(tempEngagementSurveyObj.engagementSurveyQuestionObjs.get(x).questionAnswer);
                } catch (JSONException e) {
                    tempJSONAnswers = new JSONObject();
                    e.printStackTrace();
                }
                if (tempJSONAnswers.length() != tempJSONOptions.length()) {
                    toNextSurvey = false;
                    break;
                }
            } else {
                // For other types, only a compulsory question whose answer is still the text
                // "null" makes the survey unfinished; optional questions never block it.
                if (tempEngagementSurveyObj.engagementSurveyQuestionObjs.get(x).questionAnswer.equals("null") && tempEngagementSurveyObj.engagementSurveyQuestionObjs.get(x).questionCompulsory.equals(
                        "true")) {
                    //start new survey page to finished every question
                    toNextSurvey = false;
                    break;
                }
            }
        }

        // toNextSurvey stays true when the loop finds no unfinished question, including when the
        // survey has no questions at all.
        if (toNextSurvey) {
            Toast.makeText(mContext, mContext.getString(R.string.task_finished), Toast.LENGTH_SHORT).show();
        } else {
            CheckDependency(groupPosition, childPosition);
        }
    }

    /**
     * Passes the clicked survey object as a Serializable argument together with the attendee id,
     * so the detail screen can show and submit its questions.
     */
    private void StartEngagementDetailFragment(LocalVariable.EngagementSurveyObj tempEngagementSurveyObj) {
        Fragment tempFragment = new EngagementDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedEngagementSurveyObj", tempEngagementSurveyObj);
        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedEventAttendeeId);
        tempFragment.setArguments(bundle);

        // replace plus addToBackStack lets the back button bring this fragment back, which
        // triggers onStart and a fresh request.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, tempFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Parses the service's JSON reply into engagementObjs and then calls attachData. Each level of
     * the nested parse has its own try/catch, so a malformed entry is skipped without losing its
     * siblings.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String returnMsg, code = "";
            JSONObject tempJSON;

            // The filter already limits the actions delivered, but the check keeps the parse tied
            // to this one action string.
            if (action.equals("com.miceappps.event.GET_EVENT_ENGAGEMENT")) {
                // The reply text travels in this extra; code must be "200" before the data block
                // is read.
                returnMsg = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    tempJSON = new JSONObject(returnMsg);
                    code = tempJSON.getString("code");

                    if (code.equals("200")) {
                        // A 200 response replaces everything parsed before. Any other code leaves
                        // the previous lists as they were, and attachData still runs below.
                        engagementObjs = new ArrayList<>();
                        engagementSurveyObjs = new ArrayList<>();
                        engagementDependencyObjs = new ArrayList<>();
                        engagementSurveyQuestionObjs = new ArrayList<>();

                        try {
                            // The "data" object maps engagement ids to engagement objects; its
                            // keys become tempEngagementId.
                            JSONObject tempData = tempJSON.getJSONObject("data");

                            JSONObject tempEngagement, tempSurvey, tempDependency;
                            String tempEngagementId, tempEngagementName, tempEngagementDesc;

                            Iterator<String> keys = tempData.keys();
                            while (keys.hasNext()) {
                                // A fresh survey list is started for each engagement, so each
                                // EngagementObj keeps its own surveys.
                                engagementSurveyObjs = new ArrayList<>();

                                tempEngagementId = keys.next();
                                try {
                                    // If the engagement object, its name or its description is
                                    // missing, the catch at the end skips the whole engagement.
                                    tempEngagement = tempData.getJSONObject(tempEngagementId);
                                    tempEngagementName = tempEngagement.getString("engagementName");
                                    tempEngagementDesc = tempEngagement.getString("engagementDescription");

                                    JSONObject tempSurveysObject;
                                    try {
                                        // Without a "surveys" object the catch below is taken and
                                        // the engagement is still added, with an empty survey
                                        // list.
                                        tempSurvey = tempEngagement.getJSONObject("surveys");
                                        Iterator<String> keySurveys = tempSurvey.keys();
                                        //iterate over the surveys
                                        while (keySurveys.hasNext()) {
                                            String tempSurveyId, tempSurveyTitle, tempSurveyDesc, tempSurveyType, tempSurveyOrder;
                                            // Fresh dependency and question lists are started for
                                            // each survey so surveys don't share them.
                                            engagementDependencyObjs = new ArrayList<>();
                                            engagementSurveyQuestionObjs = new ArrayList<>();

                                            tempSurveyId = keySurveys.next();
                                            // A missing order, title, description or type skips
                                            // this survey only; the other surveys of the
                                            // engagement are still read.
                                            try {
                                                tempSurveysObject = tempSurvey.getJSONObject(tempSurveyId);
                                                tempSurveyOrder = tempSurveysObject.getString("surveyOrder");
                                                tempSurveyTitle = tempSurveysObject.getString("surveyTitle");
                                                tempSurveyDesc = tempSurveysObject.getString("surveyDescription");
                                                tempSurveyType = tempSurveysObject.getString("surveyType");

                                                //get dependency for each surveys includes title and id
                                                JSONObject tempDependencyObject;
                                                try {
                                                    // A survey with no "dependency" object keeps an
                                                    // empty dependency list, which CheckDependency
                                                    // treats as having no prerequisites.
                                                    tempDependency = tempSurveysObject.getJSONObject("dependency");
                                                    Iterator<String> keysDependency = tempDependency.keys();
                                                    while (keysDependency.hasNext()) {
                                                        String tempDependencyItem, tempDependencySurveyTitle, tempDependencySurveyDesc;

                                                        tempDependencyItem = keysDependency.next();
                                                        try {
                                                            tempDependencyObject = tempDependency.getJSONObject(tempDependencyItem);
                                                            tempDependencySurveyTitle = tempDependencyObject.getString("dependSurveyTitle");
                                                            tempDependencySurveyDesc = tempDependencyObject.getString("dependSurveyDescription");
                                                            // Each dependency key becomes dependencyId, the
                                                            // survey id that CheckDependency looks for across
                                                            // all engagements.
                                                            engagementDependencyObjs.add(new LocalVariable.EngagementDependencyObj(
                                                                    tempSurveyId,
                                                                    tempDependencyItem,
                                                                    tempDependencySurveyTitle,
                                                                    tempDependencySurveyDesc
                                                            ));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                //get questions for each surveys
                                                JSONObject tempQuestion, tempQuestionObject;
                                                try {
                                                    // A survey with no "questions" object keeps an empty
                                                    // question list and is then reported as finished
                                                    // when clicked.
                                                    tempQuestion = tempSurveysObject.getJSONObject("questions");
                                                    Iterator<String> keysQuestion = tempQuestion.keys();
                                                    while (keysQuestion.hasNext()) {
                                                        String tempQuestionId, tempQuestionTitle, tempQuestionCompulsory, tempQuestionOrder, tempQuestionType, tempQuestionOptions, tempQuestionAnswer;

                                                        tempQuestionId = keysQuestion.next();
                                                        try {
                                                            tempQuestionObject = tempQuestion.getJSONObject(tempQuestionId);
                                                            tempQuestionType = tempQuestionObject.getString("questionType");
                                                            tempQuestionTitle = tempQuestionObject.getString("questionTitle");
                                                            tempQuestionCompulsory = tempQuestionObject.getString("questionCompulsory");
                                                            tempQuestionOrder = tempQuestionObject.getString("questionOrder");

                                                            // Options must be a JSON object; if not,
                                                            // getJSONObject throws and this one question is
                                                            // skipped. The object is rewritten in optionOrder
                                                            // order by sortOption.
                                                            tempQuestionOptions = tempQuestionObject.getJSONObject("options").toString();
                                                            tempQuestionOptions = sortOption(tempQuestionOptions);

                                                            // The answers value is kept as text; for a text
                                                            // image block it is parsed back into an object in
                                                            // CheckSurveyStatus.
                                                            tempQuestionAnswer = tempQuestionObject.getString("answers");

                                                            engagementSurveyQuestionObjs.add(new LocalVariable.EngagementSurveyQuestionObj(
                                                                    tempSurveyId,
                                                                    tempQuestionId,
                                                                    tempQuestionType,
                                                                    tempQuestionTitle,
                                                                    tempQuestionCompulsory,
                                                                    tempQuestionOrder,
                                                                    tempQuestionOptions,
                                                                    tempQuestionAnswer
                                                            ));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // This sort runs before the current survey is added,
                                                // so the newest survey is not yet in order. The sort
                                                // after the loop puts the whole list in order once
                                                // every survey of the engagement has been read.
                                                Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                                // The survey object holds the dependency and
                                                // question lists just built for it.
                                                engagementSurveyObjs.add(new LocalVariable.EngagementSurveyObj(
                                                        tempEngagementId,
                                                        tempSurveyId,
                                                        tempSurveyOrder,
                                                        tempSurveyTitle,
                                                        tempSurveyDesc,
                                                        tempSurveyType,
                                                        engagementDependencyObjs,
                                                        engagementSurveyQuestionObjs
                                                ));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // This sort runs once all surveys of the engagement have been
                                    // added, so the stored survey list follows
                                    // ComparesurveyOrderStamp.
                                    Collections.sort(engagementSurveyObjs, new LocalVariable.EngagementSurveyObj.ComparesurveyOrderStamp(false));
                                    engagementObjs.add(new LocalVariable.EngagementObj(
                                            tempEngagementId,
                                            tempEngagementName,
                                            tempEngagementDesc,
                                            engagementSurveyObjs
                                    ));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for any reply with this action, including a non-200 code or unparseable
                // text, so the spinner is always hidden.
                attachData();
            }
        }
    }

    /**
     * Rebuilds the options JSON text with its entries ordered by each option's "optionOrder"
     * value. Each value must itself be an object; if getJSONObject throws, the loop stops and
     * later keys are left out of the result.
     */
    private String sortOption(String tempQuestionOptions) {
        JSONObject temJSON;
        // Maps each option object back to its key. The lookup after the sort works because
        // getJSONObject returns the same instance that is stored in the list, and JSONObject keys
        // compare by identity.
        HashMap<JSONObject, String> tempJSONObjectStringHashMapSort = new HashMap<>();
        ArrayList<JSONObject> tempJSONObjectArrayList = new ArrayList<>();

        try {
            temJSON = new JSONObject(tempQuestionOptions);
            Iterator<String> tempJsonObject = temJSON.keys();
            while (tempJsonObject.hasNext()) {
                String tempPass = tempJsonObject.next();
                // The map keeps each option's key so it can be written back after the values are
                // sorted.
                tempJSONObjectStringHashMapSort.put(temJSON.getJSONObject(tempPass), tempPass);
                tempJSONObjectArrayList.add(temJSON.getJSONObject(tempPass));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(tempJSONObjectArrayList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                String tempFirst = "";
                String tempSecond = "";
                int result = 0;
                try {
                    tempFirst = first.getString("optionOrder");
                    tempSecond = second.getString("optionOrder");

                    // Orders compare as strings, character by character, so "10" sorts before "2".
                    // If either option lacks optionOrder, the pair counts as equal.
                    result = tempFirst.compareTo(tempSecond);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        // Example: options {"a":{"optionOrder":"2"},"b":{"optionOrder":"1"}} give
        // "{\"b\":{...},\"a\":{...}," before the last comma is trimmed.
        String tempAdd = "{";
        for (int i = 0; i < tempJSONObjectArrayList.size(); i++) {
            String tempString = tempJSONObjectStringHashMapSort.get(tempJSONObjectArrayList.get(i));
            tempAdd += "\"" + tempString + "\":";
            tempAdd += tempJSONObjectArrayList.get(i).toString() + ",";
        }
        // The trailing comma is replaced with "}". With no options the text is just "{", which
        // becomes "}" of length 1, and the check below then returns the input unchanged.
        tempAdd = tempAdd.substring(0, tempAdd.length() - 1) + "}";

        // no options: keep the original string
        if (tempAdd.length() == 1) {
            tempAdd = tempQuestionOptions;
        }

        return tempAdd;
    }
}
