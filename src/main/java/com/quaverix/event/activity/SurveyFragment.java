/*
 * Shows a survey fetched over the network as a list of cards and sends the user's answers back. On
 * creation the fragment registers one broadcast receiver for a fetch action and a submit action.
 * Its view then asks HttpRequestService for the survey of the current event and type. The reply
 * arrives as a local broadcast whose JSON becomes a title card plus one card per checkbox, radio,
 * one-line or paragraph question, and each rendered question is recorded in surveyQuestionObjs.
 * Input widgets are tagged with the question id, or the id plus an option position, so on submit
 * the answers are found again by tag, joined into one JSON string keyed by question id and handed
 * to the service, whose reply returns through the same receiver. The database opened in onCreate
 * must be ready before onCreateView reads the attendee id, and both it and the receiver are
 * released in onDestroy.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One receiver handles both broadcast actions. The submit button stays hidden until a survey has
 * been parsed, so submission cannot run before the question list exists.
 */
public class SurveyFragment extends Fragment {
    //--Local Scope Variable
    private int ansNumber = 0;
    /**
     * Filters for the fetch reply and the submit reply; both are registered to mResponseReceiver,
     * which tells them apart by action string.
     */
    IntentFilter mStatusIntentFilter;
    IntentFilter mSubmitIntentFilter;
    ResponseReceiver mResponseReceiver;
    Context mContext;
    private String selectedTypeId;
    private String selectedSurveyType;
    /**
     * Filled by the fetch handler with one entry per rendered question, in display order, and
     * walked on submit to find each question's widgets; it stays null until the first fetch reply
     * arrives.
     */
    private ArrayList<LocalVariable.surveyQuestionObj> surveyQuestionObjs;
    private String selectedEventId;
    LinearLayout surveyMainLayout;
    EventDBAdapter eventDB;
    ActionButton submitButton;
    private String selectedEventAttendeeId;
    ProgressBar surveyProgressView;
    TextView textViewEmptySurveyList;
    //--Local Variable
    private final String questionTitle = "title";
    /**
     * Keys read from each question object in the fetch reply.
     */
    private final String questionType = "type";
    private final String questionId = "id";
    private final String questionPlaceHolder = "place_holder";
    private final String questionOptions = "options";
    /**
     * Type strings matched in both type switches; as final fields with constant values they are
     * legal case labels, and only checkbox, radiobutton, 1linetext and paragraph are mapped to a
     * widget.
     */
    private final String questionTypeCheckBox = "checkbox";
    private final String questionTypeRadioButton = "radiobutton";
    private final String questionType1LineText = "1linetext";
    private final String questionTypeParagraph = "paragraph";

    private final String questionTypeNumber = "number";
    private final String questionTypeRadioButtonWithTextImage = "textimageblockwithradiobutton";
    private final String questionTypeTextImageBlock = "textimageblock";

    private final boolean resultSelected = true;
    private final boolean resultUnselected = false;

    /**
     * Runs before onCreateView: reads the survey type and target id from the arguments and the
     * event id from shared preferences (empty string when none is saved), registers the receiver
     * and opens the database that onCreateView queries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base context is kept for preferences, broadcasts, colours and toasts; the views
        // themselves are built with the activity.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        selectedSurveyType = bundle.getString("action_type");
        selectedTypeId = bundle.getString("com.quaverix.event.selectedTypeId");

        SharedPreferences pref = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), 0);
        selectedEventId = pref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        //--
        mStatusIntentFilter = new IntentFilter("quaverix.com.miceapp.GET_SURVEY");
        mSubmitIntentFilter = new IntentFilter("quaverix.com.miceapp.SUBMIT_SURVEY");
        // Instantiate a new ResponseReceiver
        mResponseReceiver = new ResponseReceiver();
        // The same receiver is registered under both filters, so the single unregister in
        // onDestroy removes it for both actions.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, mSubmitIntentFilter);
        //--
        openDB();
    }

    /**
     * Builds the empty screen with the spinner showing and the submit button hidden, reads the
     * attendee id, then starts the fetch whose reply fills surveyMainLayout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.survey_fragment, container, false);
        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);

        //--Send Button
        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        submitButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        submitButton.setImageResource(R.drawable.survey_submit);
        // Kept hidden until the fetch handler has rendered a survey; a press before then would
        // read surveyQuestionObjs while it is still null.
        submitButton.hide();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rootView is the tree searched by tag for every answer widget.
                getSurveyResult(rootView);
            }
        });

        // Relies on eventDB having been opened in onCreate; column 10 of the row found for the
        // selected event is kept as the attendee id sent with the submission.
        selectedEventAttendeeId = eventDB.getRowByEventId(selectedEventId).getString(10);

        //-- ProgressBar
        surveyProgressView = (ProgressBar) rootView.findViewById(R.id.survey_progress_view);
        // themeColor holds the text "null" when no theme is set; any other value goes to
        // Color.parseColor, which throws on text it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            surveyProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor((EventDetailActivity.themeColor)), PorterDuff.Mode.SRC_IN);
        } else {
            surveyProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // Shown while the fetch runs; the receiver hides it once a fetch reply has been handled.
        surveyProgressView.setVisibility(View.VISIBLE);
        //--Text
        textViewEmptySurveyList = (TextView) rootView.findViewById(R.id.empty_survey_list_tv);
        textViewEmptySurveyList.setText(mContext.getString(R.string.empty_survey_list));
        //--
        getSurvey();
        return rootView;
    }

    /**
     * Opened in onCreate and closed in onDestroy, so the adapter lives exactly as long as the
     * fragment.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }


    private void closeDB() {
        eventDB.close();
    }

    /**
     * Undoes the registration and database open from onCreate; broadcasts sent after this are no
     * longer delivered to the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        closeDB();
    }

    /**
     * Hands the fetch to HttpRequestService with the event id and survey type; nothing is returned
     * here, because the result is broadcast back.
     */
    private void getSurvey() {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
        mServiceIntent.setAction("com.quaverix.event.get_survey_request");
        mServiceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mServiceIntent.putExtra("com.quaverix.event.typeOfSurvey", selectedSurveyType);
        mContext.startService(mServiceIntent);
    }

    /**
     * surveyResult is the JSON text built by getSurveyResult, and surveyId is the target id from
     * the fragment arguments; the service's reply arrives as a SUBMIT_SURVEY broadcast.
     */
    private void submitSurvey(String surveyResult, String surveyType, String attendeeId, String surveyId) {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
        mServiceIntent.setAction("submit_event_survey");
        mServiceIntent.putExtra("com.quaverix.event.selectedAttendeeId", attendeeId);
        mServiceIntent.putExtra("com.quaverix.event.typeOfSurvey", surveyType);
        mServiceIntent.putExtra("com.quaverix.event.selectedSurveyId", surveyId);
        mServiceIntent.putExtra("com.quaverix.event.selectedSurveyResult", surveyResult);
        mContext.startService(mServiceIntent);
    }
    //-- Create the question block
    private CardView createCardView() {
        // The title and every question get their own full-width card sized to its content; compat
        // padding reserves room for the card shadow.
        CardView mView = new CardView(getActivity());
        mView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        mView.setUseCompatPadding(true);
        return mView;
    }

    private TextView createTextView(String text) {
        // Grey body text with a 5-pixel bottom margin, used for the survey description.
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        paramsTV.setMargins(0, 0, 0, 5);
        tv.setLayoutParams(paramsTV);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return tv;
    }

    private TextView createTitleTextView(String text) {
        // Bold black heading with a 10-pixel bottom margin, used for the survey title and for each
        // question title.
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        paramsTV.setMargins(0, 0, 0, 10);
        tv.setLayoutParams(paramsTV);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        tv.setTypeface(null, Typeface.BOLD);
        return tv;
    }

    private LinearLayout createLinearLayout() {
        // Vertical container inside each card, so a title always sits above its inputs.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        return linearLayout;
    }

    /**
     * The tag questionId_pos is how getQuestionResultCheckBox finds this box again, so pos must
     * count options in the same order the reader counts them; the listener only recolours the
     * label, green when ticked and grey when not.
     */
    private CheckBox createCheckBox(String text, int pos, final String questionId) {
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(text);
        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        checkBox.setTag(questionId + "_" + pos);
        return checkBox;
    }

    /**
     * Tagged like the check boxes so that getQuestionResultRadioBox can look each button up by
     * questionId_pos.
     */
    private RadioButton createRadioBox(String text, int pos, final String questionId) {
        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(text);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        radioButton.setTag(questionId + "_" + pos);
        return radioButton;
    }

    /**
     * Serves both one-line and paragraph questions and is tagged with the bare question id that
     * getQuestionResult1LineText searches for. No hint is set for an empty placeholder or for the
     * text "null", which is what getString yields when the reply holds a JSON null.
     */
    private EditText createEditText(String questionId, String placeHolderText) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        if (!placeHolderText.equals("null") && !placeHolderText.equals("")) {
            editText.setHint(placeHolderText);
        }
        editText.setTag(questionId);
        return editText;
    }
    //-- Add Block into Main Layout
    private void setupSurveyTitleCardView(String surveyTitle, String surveyDescription) {
        // The title card is added first, so question cards added afterwards appear below it.
        CardView mView = createCardView();
        LinearLayout layout = createLinearLayout();

        TextView titleTextView = createTitleTextView(surveyTitle);
        TextView title = createTextView(surveyDescription);

        layout.addView(titleTextView);
        layout.addView(title);
        mView.addView(layout);
        surveyMainLayout.addView(mView);
    }

    private void setupCheckBoxQuestion(String questionId, String title, String hintText, String questionType, JSONObject options) {
        CardView mView = createCardView();
        LinearLayout layout = createLinearLayout();
        TextView titleTextView = createTitleTextView(title);
        layout.addView(titleTextView);

        // pos advances only after a box has been added, so the tags run 0, 1, 2 in the order
        // keys() returns them; options {"a":"Red","b":"Blue"} for question q1 give boxes tagged
        // q1_0 and q1_1.
        Iterator<String> iterator = options.keys();
        String key;
        int pos = 0;
        CheckBox checkBox;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                checkBox = createCheckBox(options.getString(key), pos, questionId);
                layout.addView(checkBox);
                pos++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mView.addView(layout);
        surveyMainLayout.addView(mView);
    }

    private void setupRadioBoxQuestion(String questionId, String title, String hintText, String questionType, JSONObject options) {
        CardView mView = createCardView();
        LinearLayout layout = createLinearLayout();
        // The RadioGroup is what makes the choices exclusive; the buttons live in the group rather
        // than the card layout, and findViewWithTag still reaches them through the tree.
        RadioGroup rg = new RadioGroup(getActivity());
        RadioGroup.LayoutParams paramsRB = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );
        TextView titleTV = createTitleTextView(title);
        layout.addView(titleTV);
        Iterator<String> iterator = options.keys();
        String key;
        int pos = 0;
        RadioButton radioButton;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                radioButton = createRadioBox(options.getString(key), pos, questionId);
                rg.addView(radioButton, paramsRB);
                pos++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        layout.addView(rg);
        mView.addView(layout);
        surveyMainLayout.addView(mView);
    }

    /**
     * Builds the card for both one-line and paragraph questions: a title over one text field.
     */
    private void setup1LineTextQuestion(String questionId, String title, String hintText, String questionType, JSONObject options) {
        CardView mView = createCardView();
        LinearLayout layout = createLinearLayout();
        TextView titleTV = createTitleTextView(title);
        layout.addView(titleTV);
        EditText editText = createEditText(questionId, hintText);
        layout.addView(editText);

        mView.addView(layout);
        surveyMainLayout.addView(mView);
    }


    /**
     * Builds the submission by hand as a JSON object text keyed by question id, each value being
     * the reader's object, or "" when the reader returned an empty one. With ansNumber at 0, a
     * checkbox question q1 with its first and third boxes ticked as a and c, followed by a text
     * question q2 holding hi, gives {"q1":{"1":"a","2":"c"},"q2":{"3":"hi"}}. With no questions
     * nothing is sent.
     */
    private void getSurveyResult(View view) {
        if (surveyQuestionObjs.size() > 0) {
            int questionType = -1;
            String subQuestionResult = "";
            for (int i = 0; i < surveyQuestionObjs.size(); i++) {
                String selectedQuestionId = surveyQuestionObjs.get(i).questionId;
                String selectedQuestionType = surveyQuestionObjs.get(i).questionType;
                JSONObject selectedQuestionOption = surveyQuestionObjs.get(i).questionOption;
                String questionResult;
                // Maps the type string to the same codes the fetch handler uses; a type outside
                // the four leaves -1, and that question adds nothing to the result.
                switch (selectedQuestionType) {
                    case questionTypeCheckBox:
                        questionType = 0;
                        break;
                    case questionTypeRadioButton:
                        questionType = 1;
                        break;
                    case questionType1LineText:
                        questionType = 2;
                        break;
                    case questionTypeParagraph:
                        questionType = 3;
                }
                switch (questionType) {
                    case 0:
                        JSONObject resultCheckBox = getQuestionResultCheckBox(selectedQuestionId, selectedQuestionType, selectedQuestionOption, view);
                        // An empty reader result is written as the JSON empty string, so the key
                        // is still sent; a checkbox question with nothing ticked becomes "q1":"".
                        if (!resultCheckBox.toString().equals("{}")) {
                            questionResult = resultCheckBox.toString();
                        } else {
                            questionResult = "\"\"";
                        }
                        // The first member has no leading comma and later ones are appended after
                        // one, giving a comma-separated member list for the closing step to wrap.
                        if (subQuestionResult.equals("")) {
                            subQuestionResult = "\"" + selectedQuestionId + "\":" + questionResult;
                        } else {
                            subQuestionResult = subQuestionResult + ",\"" + selectedQuestionId + "\":" + questionResult;
                        }
                        break;
                    case 1:
                        // The radio reader always adds one member, even when nothing is picked, so
                        // its result is never {} and an unanswered radio question is sent as an
                        // object with an empty value.
                        JSONObject resultRadioBox = getQuestionResultRadioBox(selectedQuestionId, selectedQuestionType, selectedQuestionOption, view);
                        if (!resultRadioBox.toString().equals("{}")) {
                            questionResult = resultRadioBox.toString();
                        } else {
                            questionResult = "\"\"";
                        }
                        if (subQuestionResult.equals("")) {
                            subQuestionResult = "\"" + selectedQuestionId + "\":" + questionResult;
                        } else {
                            subQuestionResult = subQuestionResult + ",\"" + selectedQuestionId + "\":" + questionResult;
                        }
                        break;
                    case 2:
                    case 3:
                        // Paragraph and one-line questions are read the same way, from the text
                        // field tagged with the bare question id.
                        JSONObject resultEditText = getQuestionResult1LineText(selectedQuestionId, selectedQuestionType, selectedQuestionOption, view);
                        if (!resultEditText.toString().equals("{}")) {
                            questionResult = resultEditText.toString();
                        } else {
                            questionResult = "\"\"";
                        }
                        if (subQuestionResult.equals("")) {
                            subQuestionResult = "\"" + selectedQuestionId + "\":" + questionResult;
                        } else {
                            subQuestionResult = subQuestionResult + ",\"" + selectedQuestionId + "\":" + questionResult;
                        }
                        break;
                }
                //-- Reset
                questionType = -1;
            }
            // Wrapping the comma-joined members in braces turns them into a single JSON object
            // text, which travels to the service as a string extra.
            subQuestionResult = "{" + subQuestionResult + "}";
            // selectedTypeId from the fragment arguments is sent as the survey id.
            submitSurvey(subQuestionResult, selectedSurveyType, selectedEventAttendeeId, selectedTypeId);
        }
    }

    /**
     * Each ticked box adds one member whose key is ansNumber after incrementing and whose value is
     * the box label; with nothing ticked the object stays empty.
     */
    private JSONObject getQuestionResultCheckBox(String selectedQuestionId, String selectedQuestionType, JSONObject selectedQuestionOption, View view) {
        JSONObject jsonObjectQuestionResult = new JSONObject();
        CheckBox checkBox;
        String jsonQuestionValue = "";
        // Option positions 0..length()-1 must match the tags set when the boxes were built, which
        // only holds if every option string parsed; a skipped option leaves a gap, findViewWithTag
        // returns null for the last position, and that position is passed over.
        for (int surveyQuestionPos = 0; surveyQuestionPos < selectedQuestionOption.length(); surveyQuestionPos++) {
            checkBox = (CheckBox) view.findViewWithTag(selectedQuestionId + "_" + surveyQuestionPos);
            if (checkBox != null && checkBox.isChecked()) {
                jsonQuestionValue = checkBox.getText().toString();
                // ansNumber is a fragment field shared by all three readers and is only ever
                // incremented, so keys keep counting across questions and across later submissions
                // from the same fragment instance.
                ansNumber += 1;
                try {
                    jsonObjectQuestionResult.accumulate(String.valueOf(ansNumber), jsonQuestionValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObjectQuestionResult;
    }

    /**
     * Stops at the first checked button, which the RadioGroup makes the only one. ansNumber grows
     * only when a button is checked, but a member is added either way: with none checked and
     * ansNumber at 2, the result is {"2":""}.
     */
    private JSONObject getQuestionResultRadioBox(String selectedQuestionId, String selectedQuestionType, JSONObject selectedQuestionOption, View view) {
        JSONObject jsonObjectQuestionResult = new JSONObject();
        RadioButton radioButton;
        String jsonQuestionValue = "";
        for (int radioButtonPos = 0; radioButtonPos < selectedQuestionOption.length(); radioButtonPos++) {
            radioButton = (RadioButton) view.findViewWithTag(selectedQuestionId + "_" + radioButtonPos);
            if (radioButton.isChecked()) {
                jsonQuestionValue = radioButton.getText().toString();
                ansNumber += 1;
                break;
            }
        }
        try {
            jsonObjectQuestionResult.accumulate(String.valueOf(ansNumber), jsonQuestionValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectQuestionResult;
    }

    /**
     * ansNumber grows for every text question, even an empty one, so an unanswered field still
     * uses up a key number; only non-empty text is stored, and an empty field returns {}.
     */
    private JSONObject getQuestionResult1LineText(String selectedQuestionId, String selectedQuestionType, JSONObject selectedQuestionOption, View view) {
        JSONObject jsonObjectQuestionResult = new JSONObject();
        EditText editText = (EditText) view.findViewWithTag(selectedQuestionId);
        String jsonQuestionValue = editText.getText().toString();
        ansNumber += 1;
        if (!jsonQuestionValue.equals("")) {
            try {
                jsonObjectQuestionResult.accumulate(String.valueOf(ansNumber), jsonQuestionValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObjectQuestionResult;
    }


    // Broadcast receiver for receiving responses from HttpRequestService
    private class ResponseReceiver extends BroadcastReceiver {
        /**
         * Both replies carry the service result in the LOGIN_RESULT extra, and the no-network and
         * time-out strings are checked before any JSON parsing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("quaverix.com.miceapp.GET_SURVEY")) {
                // Rebuilt on each fetch reply, so submission covers only the questions rendered
                // from this reply.
                surveyQuestionObjs = new ArrayList<>();
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                if (!result.equals("no_network_available")) {
                    if (!result.equals("request time out")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any code other than 200 is treated as no survey and shows the
                            // empty-list text.
                            if (jsonObject.getString("code").equals("200")) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                jsonObjectData.getString("id");
                                String surveyTitle = jsonObjectData.getString("title");
                                String surveyDescription = jsonObjectData.getString("description");
                                // The title card and the button appear before the questions are
                                // parsed; if a later question throws, the cards already added stay
                                // on screen and the empty-list text is shown as well.
                                setupSurveyTitleCardView(surveyTitle, surveyDescription);
                                submitButton.setVisibility(View.VISIBLE);
                                submitButton.show();
                                //-- Question
                                JSONArray questionArray = jsonObjectData.getJSONArray("question");
                                if (questionArray.length() > 0) {
                                    int questionType = -1;
                                    String selectedQuestionId = "";
                                    String selectedQuestionTitle = "";
                                    String selectedQuestionHintText = "";
                                    String selectedQuestionType = "";
                                    JSONObject selectedQuestionOption;
                                    for (int questionPos = 0; questionPos < questionArray.length(); questionPos++) {
                                        // getString throws when id, title, place_holder or type is
                                        // missing, which ends the loop and falls to the
                                        // empty-survey catch.
                                        selectedQuestionId = questionArray.getJSONObject(questionPos).getString(questionId);
                                        selectedQuestionTitle = questionArray.getJSONObject(questionPos).getString(questionTitle);
                                        selectedQuestionHintText = questionArray.getJSONObject(questionPos).getString(questionPlaceHolder);
                                        selectedQuestionType = questionArray.getJSONObject(questionPos).getString(SurveyFragment.this.questionType);
                                        try {
                                            // A missing or non-object options value becomes an
                                            // empty object, so a checkbox or radio question
                                            // renders with no choices instead of aborting the
                                            // loop.
                                            selectedQuestionOption = questionArray.getJSONObject(questionPos).getJSONObject(questionOptions);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            selectedQuestionOption = new JSONObject();
                                        }
                                        //--
                                        switch (selectedQuestionType) {
                                            case questionTypeCheckBox:
                                                questionType = 0;
                                                break;
                                            case questionTypeRadioButton:
                                                questionType = 1;
                                                break;
                                            case questionTypeParagraph:
                                                questionType = 3;
                                                break;
                                            case questionType1LineText:
                                                questionType = 2;
                                                break;
                                        }
                                        switch (questionType) {
                                            case 0:
                                                setupCheckBoxQuestion(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption));
                                                break;
                                            case 1:
                                                setupRadioBoxQuestion(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption));
                                                break;
                                            case 2:
                                            case 3:
                                                setup1LineTextQuestion(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption);
                                                surveyQuestionObjs.add(new LocalVariable.surveyQuestionObj(selectedQuestionId, selectedQuestionTitle, selectedQuestionHintText, selectedQuestionType, selectedQuestionOption));
                                                break;
                                        }
                                        //-- Reset
                                        questionType = -1;
                                    }
                                }
                            } else {
                                //--Empty Survey
                                textViewEmptySurveyList.setText(R.string.empty_survey_list);
                                textViewEmptySurveyList.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            //--Empty Survey
                            textViewEmptySurveyList.setText(R.string.empty_survey_list);
                            textViewEmptySurveyList.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
                // Hides the spinner after each fetch outcome handled above, including the
                // no-network and time-out replies.
                surveyProgressView.setVisibility(View.GONE);
            } else if (intent.getAction().equals("quaverix.com.miceapp.SUBMIT_SURVEY")) {
                // Submit replies use the same extra and the same no-network and time-out strings
                // as fetch replies.
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                if (!result.equals("no_network_available")) {
                    if (!result.equals("request time out")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getString("code").equals("200")) {
                                Toast.makeText(mContext, getResources().getString(R.string.survey_submitted), Toast.LENGTH_SHORT).show();
                                //-- On agenda, session, speaker and exhibitor if submitted the survey, it can be submit again
                                if (!selectedSurveyType.equals("agenda") && !selectedSurveyType.equals("session") && !selectedSurveyType.equals("speaker") && !selectedSurveyType.equals("exhibitor")) {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            } else {
                                Toast.makeText(mContext, getResources().getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows no message to the user; the
                            // stack trace is only printed.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
