/*
 * Shows one poll question to an event attendee, lets them answer it, and can chart how all answers
 * were spread as a bar or pie graph. onCreate reads the event, attendee and poll ids from the
 * fragment arguments and registers one ResponseReceiver for three local broadcast actions.
 * onCreateView binds the views and asks HttpRequestService for the poll detail. The detail reply
 * updates the poll's status in the local database and draws the question; it also fills fields
 * such as questionType, optionArray and statisticType, which the submit and result paths read
 * later. Option views are found again by string tags built from the poll id and option index, so
 * the code that draws options and the code that reads answers must use the same tag scheme.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import chong.weechien.com.basicgraph.Bar;
import chong.weechien.com.basicgraph.BarGraph;
import chong.weechien.com.basicgraph.PieGraph;
import chong.weechien.com.basicgraph.PieSlice;

import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.PollingDBAdapter;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled in three stages: ids and the receiver in onCreate, view references in
 * onCreateView, and the question fields once the detail reply has been drawn.
 */
public class PollingDetailFragment extends Fragment {
    View rootView;
    LinearLayout questionLinearLayout;
    LinearLayout resultLinearLayout;
    ProgressBar progressView;
    Context mContext;
    ActionButton actionButtonGetResult;
    ActionButton actionButtonSubmit;
    /**
     * Taken from the fragment arguments and passed on as extras with each service request.
     */
    String selectedEventId;
    String selectedAttendeeId;
    String selectedPollingId;
    BarGraph barGraph;
    PieGraph pieGraph;
    /**
     * Options of the current question as last received; its length sets how many tagged option
     * views the answer readers look up.
     */
    JSONArray optionArray;
    /**
     * One instance serves all three actions; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private ResponseReceiver mResponseReceiver;

    /**
     * These raw strings from the detail reply stay null until drawQuestion runs, and the result
     * handler checks for null before drawing a chart.
     */
    String isEditable;
    String isShowStatistic;
    String questionStatus;
    String statisticType;
    String questionType;
    String isAnswered;
    private int ansNumber = 0;
    /**
     * Values of the server's "type" field, matched by the switches in drawQuestion and
     * getSurveyResult.
     */
    final String typeRadioButton = "radio";
    final String typeCheckBox = "checkbox";
    final String typeDropDown = "dropdown";
    final String questionStatusOpen = "open";
    final String questionStatusClosed = "close";
    /**
     * Flags are compared as the strings "1" and "0" because the reply carries them as JSON
     * strings, read with getString.
     */
    final String questionIsSelected = "1";
    final String questionIsNotSelected = "0";
    final String questionIsOther = "1";
    final String questionNotOther = "0";
    /**
     * Keys of each answer object in the JSON array sent on submit.
     */
    final String staticOptionId = "option_id";
    final String staticOptionIsOther = "option_is_others";
    final String staticOptionValue = "option_value";
    /**
     * Values of "statistic_type"; any other value makes drawPollingResult draw nothing.
     */
    final String statisticTypeBar = "bar";
    final String statisticTypePie = "pie";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present: a null bundle or a missing key fails here or later, when
        // the ids are compared or sent.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedPollingId = bundle.getString("polling_id");
        // The application context is used for services, colours, toasts and the broadcast manager,
        // while the question views are built from getActivity().
        mContext  = getActivity().getApplicationContext();

        IntentFilter filterGetPollingDetail = new IntentFilter("com.quaverix.event.GET_POLLING_DETAIL");
        IntentFilter filterGetPollingResult = new IntentFilter("com.quaverix.event.GET_POLLING_RESULT");
        IntentFilter filterSubmitPollingResult = new IntentFilter("com.quaverix.event.SUBMIT_POLLING_RESULT");

        // The receiver is registered before any view exists and stays registered until onDestroy,
        // so onReceive branches on the action to tell the three replies apart.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterGetPollingDetail);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterGetPollingResult);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filterSubmitPollingResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before setupUI because setupUI styles and wires them, and the detail
        // request is sent last so its reply finds them ready.
        rootView = inflater.inflate(R.layout.polling_detail_fragment, container, false);
        questionLinearLayout = rootView.findViewById(R.id.polling_detail_question_linear_layout);
        resultLinearLayout = rootView.findViewById(R.id.polling_detail_result_linear_layout);
        progressView = rootView.findViewById(R.id.polling_detail_progress_view);
        actionButtonSubmit = rootView.findViewById(R.id.polling_detail_submit_answer_button);
        actionButtonGetResult = rootView.findViewById(R.id.polling_detail_get_result_answer_button);

        setupUI(rootView);
        requestPollingDetail();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance through the same context that registered it in
        // onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    void setupUI(final View rootView) {
        // A theme colour held as the text "null" means none is set, and the forest green resource
        // is used instead; any other value goes to Color.parseColor, which throws
        // IllegalArgumentException if it cannot parse it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        } else {
            progressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green), PorterDuff.Mode.SRC_IN);
        }

        actionButtonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.polling_submit));
        actionButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answers are read from the views at click time, so this sends whatever is
                // checked at that moment.
                getSurveyResult(rootView);
            }
        });

        // Stays hidden until drawQuestion decides from the poll's status and is_answered flag
        // whether results may be shown.
        actionButtonGetResult.setVisibility(View.GONE);
        actionButtonGetResult.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_brown_500));
        actionButtonGetResult.setButtonColor(ContextCompat.getColor(mContext,R.color.fab_material_brown_900));
        actionButtonGetResult.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.polling_statistic));
        actionButtonGetResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old chart is cleared before the new request, so repeated taps replace the
                // chart instead of stacking graphs in the result area.
                resultLinearLayout.removeAllViews();
                getPollingResult();
            }
        });
    }

    /**
     * ResponseReceiver listens for the GET_POLLING_DETAIL broadcast and draws the question from
     * it.
     */
    void requestPollingDetail() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.micapps.event.GET_POLLING_DETAIL_ACTION");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("polling_id", selectedPollingId);
        mContext.startService(intent);
    }

    /**
     * The chart is drawn when the GET_POLLING_RESULT broadcast arrives, and only if the detail
     * fields have been set by then.
     */
    void getPollingResult() {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.GET_POLLING_RESULT_ACTION");
        intent.putExtra("polling_id", selectedPollingId);
        mContext.startService(intent);
    }

    /**
     * Builds the answer array from the current widget states and submits it, or shows a toast when
     * nothing can be sent. The readers loop over optionArray, so they depend on drawQuestion
     * having drawn one view per option with matching tags.
     */
    void getSurveyResult(final View view) {
        JSONArray ansArray = new JSONArray();

        // Dropdown questions, and any type not listed here, leave ansArray empty, so the submit
        // ends at the empty-question toast. questionType is null until the detail response
        // arrives; it is then switched on as the text "null", which matches no case.
        switch (String.valueOf(questionType)) {
            case typeCheckBox:
                ansArray = getQuestionResultCheckBox(selectedPollingId, questionType, optionArray, view);
                break;
            case typeDropDown:
                break;
            case typeRadioButton:
                ansArray = getQuestionResultRadioBox(selectedPollingId, questionType, optionArray, view);
                break;
        }

        // For example, with two checkboxes ticked the array holds two objects, each with
        // option_id, option_is_others and option_value, and it is sent as a single JSON string
        // extra.
        if (ansArray.length() > 0) {
            submitPollingSelection(ansArray.toString());
        } else {
            Toast.makeText(mContext, "cannot submit empty question", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the question fields into the shared state, sets the state of both buttons and draws
     * the option views. Each getString throws if its key is missing, and the catch then skips
     * every later step, so fields read before the failure keep their new values while no views are
     * drawn.
     */
    void drawQuestion(final JSONObject result) {
        try {
            String pollingId = result.getString("id");
            questionStatus = result.getString("status");
            questionType = result.getString("type");
            String questionTitle = result.getString("question");
            optionArray = result.getJSONArray("options");

            isEditable = result.getString("is_editable");
            isShowStatistic = result.getString("show_statistic");
            isAnswered = result.getString("is_answered");
            statisticType = result.getString("statistic_type");

            // Results can be shown for a closed poll always, and for an open poll only once this
            // attendee has answered; an open, unanswered poll leaves the button hidden as set in
            // setupUI.
            if (questionStatus.equals(questionStatusOpen)) {
                if (isAnswered.equals(questionIsSelected))
                    actionButtonGetResult.setVisibility(View.VISIBLE);
            } else {
                actionButtonGetResult.setVisibility(View.VISIBLE);
            }

            // Answers can be submitted only while the status is exactly "open"; any other status
            // greys out and disables the submit button.
            if (questionStatus.equals(questionStatusOpen)) {
                actionButtonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
                actionButtonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
                actionButtonSubmit.setEnabled(true);
            } else {
                actionButtonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
                actionButtonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
                actionButtonSubmit.setEnabled(false);
            }

            // A dropdown question, or any type not listed, adds no views to the question area.
            switch (questionType) {
                case typeRadioButton:
                    drawRadioButton(questionStatus, questionTitle, optionArray, pollingId);
                    break;
                case typeCheckBox:
                    drawCheckBox(questionStatus, questionTitle, optionArray, pollingId);
                    break;
                case typeDropDown:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the chart by the statistic_type read in drawQuestion; the receiver calls this only
     * after that field group has been filled.
     */
    void drawPollingResult(final JSONObject result) {
        if (statisticType.equals(statisticTypeBar)) {
            drawBarGraph(result);
        } else if (statisticType.equals(statisticTypePie)) {
            drawPieGraph(result);
        }
    }

    void drawBarGraph(final JSONObject result) {
        // Converts 300 dp to pixels, rounding by adding 0.5 before the cast; at density 2.0 this
        // is 600.5, truncated to 600 px.
        int graphHeight = (int)(300 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        barGraph = new BarGraph(mContext);
        barGraph.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, graphHeight));
        ArrayList<Bar> barPoints = new ArrayList<Bar>();
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        try {
            JSONObject resultDetails = result.getJSONObject("data");
            // The total is read but not kept; the call still throws JSONException if the key is
            // absent, which skips the whole loop.
            resultDetails.getString("total_answers");
            JSONArray detailsArray = resultDetails.getJSONArray("answers_distribution");

            // Each entry in the distribution becomes one bar, named by its option text and sized
            // by its count.
            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject obj = detailsArray.getJSONObject(i);
                String optionValue = obj.getString("option_value");
                String count = obj.getString("count");

                Bar point = new Bar();
                point.setName(optionValue);
                // The count arrives as a string; Integer.parseInt throws NumberFormatException on
                // a non-numeric value, and the JSONException catch below does not handle that.
                point.setValue(Integer.parseInt(count));

                // Each bar gets a random opaque colour, so the colours differ each time the chart
                // is drawn.
                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                point.setColor(color);

                barPoints.add(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Bars parsed before any JSONException are still shown, so a failing reply can give a
        // partial chart or an empty one.
        barGraph.setBars(barPoints);
        resultLinearLayout.addView(barGraph);
    }

    /**
     * Adds one slice per distribution entry and a matching legend row whose text uses the slice's
     * colour, so each label can be matched to its slice.
     */
    void drawPieGraph(final JSONObject result) {
        int graphHeight = (int)(300 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        pieGraph = new PieGraph(mContext);
        pieGraph.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, graphHeight));

        LinearLayout itemDescription = new LinearLayout(mContext);
        itemDescription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemDescription.setOrientation(LinearLayout.VERTICAL);

        try {
            JSONObject resultDetails = result.getJSONObject("data");
            resultDetails.getString("total_answers");
            JSONArray detailsArray = resultDetails.getJSONArray("answers_distribution");

            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject obj = detailsArray.getJSONObject(i);
                String optionValue = obj.getString("option_value");
                String count = obj.getString("count");

                PieSlice slice = new PieSlice();
                slice.setValue(Integer.parseInt(count));
                slice.setTitle(optionValue);
                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                slice.setColor(color);
                pieGraph.addSlice(slice);

                // Each legend row is inflated with no parent and then added to the vertical legend
                // list.
                View itemLayout = getActivity().getLayoutInflater().inflate(R.layout.polling_detail_custom_item_adapter, null);
                final TextView textViewName = itemLayout.findViewById(R.id.polling_detail_custom_item_name);
                textViewName.setText(optionValue);
                textViewName.setTextColor(color);
                final TextView textViewValue = itemLayout.findViewById(R.id.polling_detail_custom_item_value);
                textViewValue.setText(count);
                textViewValue.setTextColor(color);

                itemDescription.addView(itemLayout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The pie is added first, so the legend appears below it.
        resultLinearLayout.addView(pieGraph);
        resultLinearLayout.addView(itemDescription);
    }
    /**
     * Builds one card holding the title, a radio group with one button per option, and a hidden
     * free-text field for an "others" answer.
     */
    void drawRadioButton(final String pollingStatus, final String pollingTitle, JSONArray optionArray, final String pollingId) {
        CardView cardView = createCardView();
        LinearLayout cardLinearLayout = createLinearLayout();
        TextView textView = createTitleTextView(pollingTitle, pollingStatus);
        cardLinearLayout.addView(textView);

        RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A JSONException on one option skips only that option's button.
        for (int i = 0; i < optionArray.length(); i++) {
            try {
                RadioButton radioButton = createRadioButton(pollingStatus, optionArray.getJSONObject(i), pollingId, i);
                radioGroup.addView(radioButton, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The RadioGroup allows only one checked button among its children that have ids.
        cardLinearLayout.addView(radioGroup);

        // One free-text field is shared by all options of the question; with an empty hint none is
        // set.
        EditText editText = createEditTextForOthers(pollingId, "");
        cardLinearLayout.addView(editText);

        cardView.addView(cardLinearLayout);
        questionLinearLayout.addView(cardView);
    }

    /**
     * Same card layout as the radio version, but the checkboxes sit directly in the card layout,
     * so any number of them can be ticked.
     */
    void drawCheckBox(final String pollingStatus, final String pollingTitle, JSONArray optionArray, final String pollingId) {
        CardView cardView = createCardView();
        LinearLayout cardLinearLayout = createLinearLayout();
        TextView textView = createTitleTextView(pollingTitle, pollingStatus);
        cardLinearLayout.addView(textView);

        for (int i = 0; i < optionArray.length(); i++) {
            try {
                CheckBox checkBox = createCheckBox(pollingStatus, optionArray.getJSONObject(i), pollingId, i);
                cardLinearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        EditText editText = createEditTextForOthers(pollingId, "");
        cardLinearLayout.addView(editText);
        cardView.addView(cardLinearLayout);
        questionLinearLayout.addView(cardView);
    }

    private CardView createCardView() {
        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(lprms);
        cardView.setUseCompatPadding(true);
        return cardView;
    }

    private LinearLayout createLinearLayout() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, not dp.
        layout.setPadding(5, 5, 5, 5);
        return layout;
    }

    private TextView createTitleTextView(final String title, String status) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lprms.setMargins(0, 0, 0, 10);
        textView.setLayoutParams(lprms);
        textView.setText(title);
        // The title is black only while the poll is open; every other status shows it in grey.
        if (status.equals(questionStatusOpen)) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Builds one option button with its display text, its enabled state and tags that the answer
     * reader and listener use later.
     */
    private RadioButton createRadioButton(final String pollingStatus, JSONObject jsonObject, final String pollingId, int index) {
        RadioButton radioButton = new RadioButton(getActivity());
        // The id is set before a stored answer checks the button, so the group unchecks it when
        // another option is chosen.
        radioButton.setId(View.generateViewId());
        try {
            radioButton.setText(jsonObject.getString("value"));
            radioButton.setPadding(0, 30, 0, 30);
            // Options can be changed only while the status is exactly "open".
            if (pollingStatus.equals(questionStatusOpen)) {
                radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                radioButton.setEnabled(true);
            } else {
                radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                radioButton.setEnabled(false);
            }

            // When a button becomes checked it turns green and shows the free-text field only if
            // this option is the "others" one; checking any other option hides the field again.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        // While a stored answer is being restored, the card is not yet attached
                        // under rootView, so this lookup finds no field and the is-other tag,
                        // which is still unset then, is not read.
                        if (rootView != null) {
                            EditText editTextForOthers = rootView.findViewWithTag(pollingId + "_-1");
                            if (editTextForOthers != null) {
                                if (radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals(questionIsOther)) {
                                    editTextForOthers.setVisibility(View.VISIBLE);
                                } else {
                                    editTextForOthers.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                }
            });

            // A stored "is_selected" answer starts out checked, which is the state the submit
            // code reads.
            if (jsonObject.getString("is_selected").equals(questionIsSelected))
                radioButton.setChecked(true);
            // For example, poll "12" with its third option gets the tag "12_2"; both answer
            // readers rebuild this same string to find the button.
            radioButton.setTag(pollingId + "_" + index);
            radioButton.setTag(R.id.TAG_POLLING_OPTION_ID, jsonObject.getString("id"));

            // Normalises is_others so that the tag holds exactly "1" or "0".
            if (jsonObject.getString("is_others").equals(questionIsOther)) {
                radioButton.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, questionIsOther);
            } else {
                radioButton.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, questionNotOther);
            }

            // The keyed tags hold the option id and value for the submit payload, separately from
            // the text shown.
            radioButton.setTag(R.id.TAG_POLLING_OPTION_VALUE, jsonObject.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return radioButton;
    }

    /**
     * Builds one option checkbox with the same tag scheme as the radio buttons; it starts grey,
     * and a stored is_selected value is not read here.
     */
    private CheckBox createCheckBox(final String pollingStatus, JSONObject jsonObject, final String pollingId, int index) {
        CheckBox checkBox = new CheckBox(getActivity());
        try {
            checkBox.setText(jsonObject.getString("value"));
            checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));

            // Only the exact status "close" disables the box, so any other non-open status leaves
            // it enabled.
            if (pollingStatus.equals(questionStatusClosed)) {
                checkBox.setEnabled(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking the "others" box shows the free-text field, and unticking it hides
                    // the field; ticking or unticking other boxes leaves the field as it is.
                    if (isChecked) {
                        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                        if (rootView != null) {
                            EditText editTextForOthers = rootView.findViewWithTag(pollingId + "_-1");
                            if (editTextForOthers != null) {
                                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals(questionIsOther)) {
                                    editTextForOthers.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));

                        checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();
                        if (rootView != null) {
                            EditText editTextForOthers = rootView.findViewWithTag(pollingId + "_-1");
                            if (editTextForOthers != null) {
                                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals(questionIsOther)) {
                                    editTextForOthers.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            });

            checkBox.setTag(pollingId + "_" + index);
            checkBox.setTag(R.id.TAG_POLLING_OPTION_ID, jsonObject.getString("id"));
            if (jsonObject.getString("is_others").equals(questionIsOther)) {
                checkBox.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, questionIsOther);
            } else {
                checkBox.setTag(R.id.TAG_POLLING_OPTION_IS_OTHER, questionNotOther);
            }

            checkBox.setTag(R.id.TAG_POLLING_OPTION_VALUE, jsonObject.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkBox;
    }

    /**
     * The hint is skipped when empty or the text "null"; the field starts hidden until an "others"
     * option is checked.
     */
    private EditText createEditTextForOthers(final String pollingId, String hint) {
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(1);
        editText.setVisibility(View.GONE);
        if (!hint.equals(("null")) && !hint.equals("")) {
            editText.setHint(hint);
        }

        // The "_-1" suffix cannot match an option tag, because option indexes start at 0.
        editText.setTag(pollingId + "_-1");
        return editText;
    }

    /**
     * Scans the buttons in option order and stops at the first checked one, then returns an array
     * with one answer object, or an empty array.
     */
    private JSONArray getQuestionResultRadioBox(String pollingId, String questionType, JSONArray jsonAnsArray, View view) {
        JSONArray jresArray = new JSONArray();
        JSONObject jres = new JSONObject();
        String valueOptionID = "";
        String valueIsOthers = "";
        String valueSelectedAns = "";

        for (int i = 0; i < jsonAnsArray.length(); i++) {
            RadioButton radioButton = view.findViewWithTag(pollingId + "_" + i);
            if (radioButton.isChecked()) {
                valueOptionID = radioButton.getTag(R.id.TAG_POLLING_OPTION_ID).toString();
                valueIsOthers = radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();

                // an "others" option takes its answer from the free-text field
                if (radioButton.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals(questionIsOther)) {
                    EditText editText = view.findViewWithTag(pollingId + "_-1");
                    if (editText != null) {
                        valueSelectedAns = editText.getText().toString();
                    } else {
                        valueSelectedAns = radioButton.getText().toString();
                    }
                } else {
                    valueSelectedAns = radioButton.getText().toString();
                }
                ansNumber++;
                break;
            }
        }
        // No checked button, or an "others" choice left blank, leaves the text empty and returns
        // an empty array, which ends at the empty-question toast.
        if (!valueSelectedAns.equals("")) {
            try {
                jres.accumulate(staticOptionId, valueOptionID);
                jres.accumulate(staticOptionIsOther, valueIsOthers);
                jres.accumulate(staticOptionValue, valueSelectedAns);
                jresArray.put(jres);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jresArray;
    }

    /**
     * Returns one answer object for each ticked box with non-empty text, in option order. For
     * example, with options A, B and Others, ticking A and Others with the text "x" gives two
     * objects with the values "A" and "x".
     */
    private JSONArray getQuestionResultCheckBox(String pollingId, String questionType, JSONArray jsonAnsArray, View view) {
        JSONArray jresArray = new JSONArray();

        for (int i = 0; i < jsonAnsArray.length(); i++) {
            // A fresh object is made on each pass, so answers never share keys; accumulate on a
            // reused object would merge values into arrays.
            JSONObject jres = new JSONObject();
            CheckBox checkBox = view.findViewWithTag(pollingId + "_" + i);
            if (checkBox.isChecked()) {
                String valueOptionID = checkBox.getTag(R.id.TAG_POLLING_OPTION_ID).toString();
                String valueIsOthers = checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).toString();
                String valueSelectedAns = "";
                if (checkBox.getTag(R.id.TAG_POLLING_OPTION_IS_OTHER).equals(questionIsOther)) {
                    EditText editText = view.findViewWithTag(pollingId + "_-1");
                    if (editText != null) {
                        valueSelectedAns = editText.getText().toString();
                    } else {
                        valueSelectedAns = checkBox.getText().toString();
                    }
                } else {
                    valueSelectedAns = checkBox.getText().toString();
                }

                ansNumber++;

                // skip answers without text, e.g. an "others" option left empty
                if (!valueSelectedAns.equals("")) {
                    try {
                        jres.accumulate(staticOptionId, valueOptionID);
                        jres.accumulate(staticOptionIsOther, valueIsOthers);
                        jres.accumulate(staticOptionValue, valueSelectedAns);
                        jresArray.put(jres);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jresArray;
    }

    /**
     * The answers travel as one JSON array string in the "answers" extra; the
     * SUBMIT_POLLING_RESULT branch of the receiver handles the reply.
     */
    void submitPollingSelection(String result) {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.SUBMIT_POLLING_ANSWER_ACTION");
        intent.putExtra("polling_id", selectedPollingId);
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("answers", result);
        mContext.startService(intent);
    }

    /**
     * Pops the activity's fragment back stack, which removes this screen after a successful
     * submit.
     */
    void closePollingDetail() {
        FragmentManager fm = getActivity().getFragmentManager();
        fm.popBackStack();
    }

    /**
     * Copies the poll's latest status into the local database row, if one exists for this poll
     * within the selected event.
     */
    void updatePollingInfo(JSONObject jsonObject) {
        PollingDBAdapter pollingDBAdapter = new PollingDBAdapter(mContext);
        pollingDBAdapter.open();
        Cursor cursorPolling = pollingDBAdapter.getPollingByEventId(selectedEventId);

        try {
            long rowId = StorageService.checkPolling(cursorPolling, jsonObject.getString("id"));

            // A row id of -1 means no stored row matched, so nothing is written.
            if (rowId != -1) {
                pollingDBAdapter.updatePollingStatus(rowId, jsonObject.getString("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cursor and adapter are closed after a JSONException too, since that exception is
        // caught above.
        cursorPolling.close();
        pollingDBAdapter.close();
    }

    /**
     * Dispatches the three service replies by action; each carries its JSON text in the same
     * string extra, and the "code" field is compared as the string "200".
     */
    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {

        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_POLLING_DETAIL")) {
                String content = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("code").equals("200")) {
                        // The spinner is hidden only on success; after a failure it keeps spinning
                        // next to the error toast.
                        progressView.setVisibility(View.GONE);
                        // The local status is updated before drawing, so drawing from the same
                        // data object does not depend on the database write.
                        updatePollingInfo(jsonObject.getJSONObject("data"));
                        drawQuestion(jsonObject.getJSONObject("data"));
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_get_polling_detail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_get_polling_detail), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_POLLING_RESULT")) {
                String content = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("code").equals("200")) {
                        // A result reply is ignored until the detail has filled these fields,
                        // since the chart type comes from that reply.
                        if (isShowStatistic != null && questionStatus != null && isEditable != null) {
                            drawPollingResult(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.SUBMIT_POLLING_RESULT")) {
                String content = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject json = new JSONObject(content);
                    // A non-200 submit reply shows nothing and leaves the screen open so the
                    // answer can be sent again.
                    if (json.getString("code").equals("200")) {
                        Toast.makeText(mContext, "submit success", Toast.LENGTH_SHORT).show();
                        closePollingDetail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
