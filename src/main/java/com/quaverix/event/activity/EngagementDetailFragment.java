/*
 * Shows one engagement survey as a column of cards, one card per question, then reads the answers
 * back from those widgets and hands them to a background service for submission. onCreate takes
 * the survey object from the fragment arguments and registers a local receiver for the submit
 * reply, and onCreateView builds the screen through drawResult, which picks a setup method by
 * question type. Each option widget is tagged with the question id plus its position, and
 * getSurveyResult and the per-type readers rebuild those tags to find the widgets again and build
 * the result JSON. Text-image block questions hide the submit button, so their answers are sent
 * only after a scanned code matches the tapped image's text. The answer counter ansNumber and the
 * tapped image text selectedImageViewText are the state these paths share.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.event.LocalVariable.EngagementSurveyObj;
import com.quaverix.event.LocalVariable.EngagementSurveyQuestionObj;
import com.quaverix.event.LocalVariable.surveyQuestionObj;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.util.ImageLoader;
import com.scalified.fab.ActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on the framework android.app.Fragment, so getArguments, getFragmentManager and
 * startActivityForResult below are that class's methods, and onActivityResult receives the scanner
 * result started from this fragment.
 */
public class EngagementDetailFragment extends Fragment {
    /**
     * Base context of the host activity, set in onCreate. Toasts, colours, the local broadcast
     * registration and the service start all go through it, so onCreate must run before any of
     * them.
     */
    Context mContext;
    LinearLayout surveyMainLayout;
    View rootView;
    TextView textViewEmptySurveyList;
    private Tracker mTracker;
    private String selectedEventId;
    private String selectedEventAttendeeId;
    private String surveyTitle;
    private String surveyDescription;
    private ArrayList<surveyQuestionObj> surveyQuestionObjs;
    private String surveyId;
    /**
     * Raw reply string from the last submit broadcast, kept only as a field between receives.
     */
    private String intentResult;
    private String selectedAgendaId;
    /**
     * Survey id sent with the submission, or the literal text "null" when the survey object
     * carries no id.
     */
    private String selectedTypeId;
    private String selectedSurveyType;

    /**
     * Running number used as the key of every answer put into the result JSON. It starts at 0, is
     * only ever increased, and keeps counting across questions and across repeated submit
     * attempts, so keys within one result stay distinct but do not restart at 1 for each question.
     */
    private int ansNumber = 0;
    private String ans = "ans";

    ImageLoader imageLoader;

    /**
     * Survey passed in the arguments. Its question list is both drawn and read back, and
     * drawResult sorts that same list in place, so index i refers to the same question when
     * drawing and when reading.
     */
    private EngagementSurveyObj selectedEngagementSurveyObj;

    /**
     * Suffix of the free-text field in the "with other" question types. Joined as id + "_" +
     * other, it matches the tag built by createEditTextAsOther.
     */
    final String other = "other";
    /**
     * Tag values put on each text-image block row: green marks a finished task, red an open one.
     * The image click handler reads this tag to decide whether to open the scanner.
     */
    private final String imageGreen = "imageGreen";
    private final String imageRed = "imageRed";

    /**
     * Text of the image last tapped in an open text-image block, set just before the scanner
     * starts. While it is empty, scan results are ignored, and getQuestionResultTextImageBlock
     * also matches image tags against it.
     */
    private String selectedImageViewText = "";
    private final String questionTitle = "title";
    private final String questionType = "type";
    private final String questionId = "id";
    private final String questionPlaceHolder = "place_holder";
    private final String questionOptions = "options";
    /**
     * Question type values as they appear in each question's type field; they must match exactly,
     * since both switch statements compare against them. Being final fields with literal values,
     * they are constants, which is what lets them serve as case labels.
     */
    private final String questionTypeCheckBox = "checkbox";
    private final String questionTypeRadioButton = "radiobutton";
    private final String questionType1LineText = "1linetext";
    private final String questionTypeParagraph = "paragraph";
    private final String questionTypeNumber = "number";
    private final String questionTypeRadioButtonWithTextImage = "textimageblockwithradiobutton";
    private final String questionTypeTextImageBlock = "textimageblock";
    private final String questionTypeSectionTitle = "sectionTitle";
    private final String questionTypeCheckBoxWithOther = "checkbox_with_other";
    private final String questionTypeRadioButtonWithOther = "radiobutton_with_other";

    private final String optionText = "optionText";
    private final String optionImage = "optionImage";
    /**
     * resultUnselected is the flag handed to the question-order comparator in drawResult.
     */
    private final boolean resultSelected = true;
    private final boolean resultUnselected = false;
    /**
     * A question is compulsory only when its compulsory field is exactly the text "true"; any
     * other value, including "TRUE", counts as optional.
     */
    private final String isCompulsoryQuestion = "true";

    /**
     * Registered in onCreate and unregistered in onDestroy, both through the local broadcast
     * manager of mContext.
     */
    ResponseReceiver mResponseReceiver;

    ActionButton submitButton;


    /**
     * Request code for the scanner activity; onActivityResult handles only results carrying this
     * code.
     */
    static final int scanBarcodeIntent = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base context is taken here, while widgets are created with getActivity(), so views
        // take the activity's theme and these other calls use mContext.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        imageLoader = new ImageLoader(mContext);

        // The application object must be the AnalyticsApplication subclass, or this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        Bundle bundle = getArguments();

        // The arguments must hold the survey under "selectedEngagementSurveyObj". Its fields are
        // read on the next lines, so a missing entry fails here with a NullPointerException.
        selectedEngagementSurveyObj = (EngagementSurveyObj) bundle.getSerializable("selectedEngagementSurveyObj");
        selectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
        selectedSurveyType = selectedEngagementSurveyObj.surveyType;

        // A null id is replaced with the string "null", so the value put into the submit intent is
        // never null.
        if(selectedEngagementSurveyObj.surveyId != null){
            selectedTypeId = selectedEngagementSurveyObj.surveyId;
        }
        else {
            selectedTypeId = "null";
        }

        // The preferences file name and the key inside it come from the same string resource; an
        // absent entry yields "".
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPrefs.getString(
                getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Only broadcasts with this exact action reach ResponseReceiver, which checks the action
        // again before reading the reply.
        IntentFilter filter = new IntentFilter("quaverix.com.miceapp.SUBMIT_SURVEY");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mResponseReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.survey_fragment, container, false);

        surveyMainLayout = (LinearLayout) rootView.findViewById(R.id.survey_main_layout);

        submitButton = (ActionButton) rootView.findViewById(R.id.button_survey_send);
        submitButton.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_500));
        submitButton.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_deep_purple_900));
        submitButton.setImageResource(R.drawable.survey_submit);
        submitButton.setVisibility(View.VISIBLE);
        // The submit button reads the current widget states from rootView. drawResult hides it
        // when a text-image block question is present.
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { getSurveyResult(rootView); }
        });

        textViewEmptySurveyList = (TextView) rootView.findViewById(R.id.empty_survey_list_tv);

        // Cards are appended to surveyMainLayout in question order. The button is set up first so
        // that drawResult can hide it.
        drawResult(selectedEngagementSurveyObj);
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate; both use mContext, so the same
        // LocalBroadcastManager instance is reached.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sends one screen-view hit on every resume, so coming back from the scanner activity
        // counts as another view.
        mTracker.setScreenName("EngagementDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results are handled only when the result code is 0, the value of RESULT_CANCELED,
        // and an intent came back.
        if (requestCode == scanBarcodeIntent) {

            if (resultCode == 0) {
                if (data != null) {
                    try {
                        // First tries a Barcode parcelable. If it is absent, pp is null and
                        // reading displayValue throws, which sends control to the string-extra
                        // fallback below. A Base64 error here (IllegalArgumentException) also
                        // lands in that fallback, because the inner catch takes only
                        // UnsupportedEncodingException.
                        Barcode pp = (Barcode) data.getParcelableExtra("barcode");
                        String barcode = pp.displayValue;

                        // A scan counts only after an open image was tapped. The code's content is
                        // Base64 with default flags, decoded as UTF-8 and compared with the tapped
                        // image's text; a code holding the Base64 of "Booth A" matches an image
                        // whose text is "Booth A" and triggers submission.
                        if(!selectedImageViewText.equals("")){
                            String text = "";
                            try {
                                text = new String(Base64.decode(barcode, 0), "UTF-8");
                                if(text.equals(selectedImageViewText))
                                {
                                    Toast.makeText(mContext, "match", Toast.LENGTH_SHORT).show();
                                    // On a match the whole survey is read and submitted at once.
                                    // The text-image block reader finds the tapped image through
                                    // selectedImageViewText.
                                    getSurveyResult(rootView);
                                }
                                else {
                                    Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        // Fall back to a plain string extra when no Barcode parcelable is delivered
                        String barcode = data.getStringExtra("barcode");

                        // Same comparison as above. Here every failure, including a null extra or
                        // bad Base64, is caught and shown as "Not match".
                        if(!selectedImageViewText.equals("")){
                            String text = "";
                            try {
                                text = new String(Base64.decode(barcode, 0), "UTF-8");
                                if(text.equals(selectedImageViewText))
                                {
                                    Toast.makeText(mContext, "match", Toast.LENGTH_SHORT).show();
                                    getSurveyResult(rootView);
                                }
                                else {
                                    Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e1) {
                                Toast.makeText(mContext, "Not match", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one card per question into surveyMainLayout. Each question's options text is parsed
     * into option objects sorted by optionOrder, then the type picks the setup method. A question
     * whose options text is not valid JSON is logged and skipped, and an unknown type draws
     * nothing.
     */
    private void drawResult(EngagementSurveyObj result) {

        // Sorts the survey's own list in place. getSurveyResult later walks the same list, so
        // drawing and reading see the questions in the same order.
        Collections.sort(result.engagementSurveyQuestionObjs, new EngagementSurveyQuestionObj.CompareQuestionOrderStamp(resultUnselected));

        for (int i = 0; i < result.engagementSurveyQuestionObjs.size(); i++) {

            String questionIdCurrent = result.engagementSurveyQuestionObjs.get(i).questionId;
            String questionTitleCurrent = result.engagementSurveyQuestionObjs.get(i).questionTitle;
            String questionTypeCurrent = result.engagementSurveyQuestionObjs.get(i).questionType;
            // No placeholder is read from the question, so every text field is drawn without a
            // hint.
            String questionPlaceHolderCurrent = "null";
            String questionIsCompulsory = result.engagementSurveyQuestionObjs.get(i).questionCompulsory;

            // Read from selectedEngagementSurveyObj by index; when called from onCreateView this
            // is the same object as result. The answer text "null" means there is no earlier
            // answer and leaves an empty JSON object, and bad JSON is logged and also leaves it
            // empty.
            String questionAnswer = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionAnswer;

            JSONObject jsonQuestionAnswerObject = new JSONObject();
            if(!questionAnswer.equals("null")){
                try {
                    jsonQuestionAnswerObject = new JSONObject(questionAnswer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Options are parsed for every type, including section titles, so each question
                // needs a valid JSON object in its options field to be drawn at all.
                ArrayList<JSONObject> options = sortJSONObj(new JSONObject(result.engagementSurveyQuestionObjs.get(i).questionOptions));
                switch (questionTypeCurrent) {

                    case questionTypeCheckBox:
                        setupCheckBoxQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    case questionTypeRadioButton:
                        setupRadioBoxQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    // Paragraph questions below reuse the one-line builder, so both types get the
                    // same EditText of at most three lines.
                    case questionType1LineText:
                        setup1LineTextQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    case questionTypeParagraph:
                        setup1LineTextQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    // Number questions get no card, and getSurveyResult adds nothing for them
                    // either.
                    case questionTypeNumber:
                        break;
                    case questionTypeRadioButtonWithTextImage:
                        setupRadioBoxWithTextImageQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    case questionTypeTextImageBlock:
                        // Any text-image block hides the submit button for the whole survey.
                        // Submission then happens only through a matching scan in
                        // onActivityResult.
                        submitButton.setVisibility(View.GONE);
                        setupTextImageBlockQuestion(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, jsonQuestionAnswerObject, questionIsCompulsory);
                        break;
                    case questionTypeSectionTitle:
                        setupSectionText(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    case questionTypeCheckBoxWithOther:
                        setupCheckBoxQuestionWithOther(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                    case questionTypeRadioButtonWithOther:
                        setupRadioBoxQuestionWithOther(questionIdCurrent, questionTitleCurrent, questionPlaceHolderCurrent, questionTypeCurrent, options, questionIsCompulsory);
                        break;
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Starts HttpRequestService with the result JSON text; the reply comes back later as the
     * SUBMIT_SURVEY broadcast. The survey type sent is always "engagement", and the surveyType
     * argument is not put into the intent.
     */
    private void submitSurvey(String result, String surveyType, String selectedAttendeeId, String typeId){

        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_event_survey");
        intent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        intent.putExtra("com.quaverix.event.typeOfSurvey", "engagement");
        intent.putExtra("com.quaverix.event.selectedSurveyId", typeId);
        intent.putExtra("com.quaverix.event.selectedSurveyResult", result);

        Toast.makeText(mContext, getResources().getString(R.string.submitting_survey), Toast.LENGTH_SHORT).show();
        // Starting the service returns at once, so the toast above tells the user the request is
        // under way before any reply arrives.
        mContext.startService(intent);
    }
    ///////////////////////////////////////////////Methods for creating widgets//////////////////////////////////////////////
    private CardView createCardView(){
        CardView cv = new CardView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10 px bottom margin, not converted from dp, separates cards. Compat padding adds room
        // for the card shadow.
        lp.setMargins(0, 0, 0, 10);
        cv.setLayoutParams(lp);
        cv.setUseCompatPadding(true);

        return cv;
    }

    /**
     * Grey body text with a 5 dp margin on every side.
     */
    private TextView createTextView(String text){
        TextView tvDescription = new TextView(getActivity());
        LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(5);
        lpDescription.setMargins(margin, margin, margin, margin);
        tvDescription.setLayoutParams(lpDescription);
        tvDescription.setText(text);
        tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return tvDescription;
    }

    /**
     * Same as createTextView except that the bottom margin is 0, so the label sits directly above
     * the image added after it.
     */
    private TextView createTextViewWithImage(String text){
        TextView tvDescription = new TextView(getActivity());
        LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(5);
        lpDescription.setMargins(margin, margin, margin, 0);
        tvDescription.setLayoutParams(lpDescription);
        tvDescription.setText(text);
        tvDescription.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        return tvDescription;
    }

    /**
     * Bold black title. A compulsory title gets " *" appended, so "Rate the talk" becomes "Rate
     * the talk *". Html.fromHtml then receives the builder's plain string, so markup in a title is
     * rendered and the displayed text is whatever that HTML parse yields.
     */
    private TextView createTitleTextView(String text, String isCompulsory){
        TextView tvTitle = new TextView(getActivity());
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.setMargins(0, 0, 0, 10);
        tvTitle.setLayoutParams(lpTitle);

        if(isCompulsory.equals(isCompulsoryQuestion)){
            String tvText = text + " *";
            SpannableStringBuilder tvBuilder = new SpannableStringBuilder(tvText);

            ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.rgb(255,0,0));
            tvBuilder.setSpan(fcsRed, tvText.length()-1, tvText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvTitle.setText(Html.fromHtml(tvBuilder.toString()));
        }
        else {
            tvTitle.setText(Html.fromHtml(text));
        }
        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        tvTitle.setTypeface(null, Typeface.BOLD);
        return tvTitle;
    }

    /**
     * Outer column of each card: width and height match the parent, with 5 dp margins and padding,
     * a 20 dp bottom margin and vertical children.
     */
    private LinearLayout createLinearLayout(){
        LinearLayout innerLinearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int bottomMargin = dpToPx(20);
        int margin = dpToPx(5);
        lp.setMargins(margin, margin, margin, bottomMargin);
        innerLinearLayout.setLayoutParams(lp);
        innerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        innerLinearLayout.setPadding(margin, margin, margin, margin);
        return innerLinearLayout;
    }

    /**
     * Row for one text-image option. It wraps its content height and has the same margins as
     * createLinearLayout but no padding; its background and tag are set later to show whether the
     * task is done.
     */
    private LinearLayout createInnerLinearLayout(){
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int bottomMargin = dpToPx(20);
        int margin = dpToPx(5);
        lp.setMargins(margin, margin, margin, bottomMargin);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Image for a text-image block option. The tag argument is not used. The plain tag is id + "_"
     * + position, read by getQuestionResultTextImageBlock, and the keyed tag TAG_IMAGE_TEXT holds
     * the option text compared with scans; the keyed setTag does not replace the plain tag.
     */
    private ImageView createImageView(String tag, int q, String previousConstructedTag, String imageText){
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(5);
        lpImageView.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(lpImageView);
        imageView.setTag(previousConstructedTag + "_" + q);
        imageView.setTag(R.id.TAG_IMAGE_TEXT, imageText);
        imageView.setPadding(margin, margin, margin, margin);
        return imageView;
    }

    /**
     * Plain wrap-content image with no tag, used by the radio-with-image type, whose answer is
     * read from the radio buttons only.
     */
    private ImageView createImageView(){
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lpImageView);
        return imageView;
    }

    /**
     * Check box tagged id + "_" + position: the third option of question "q7" gets "q7_2", and the
     * readers rebuild the same tag to find it. Its text turns forest green while ticked and grey
     * otherwise.
     */
    private CheckBox createCheckBox(String text, int q, String previousConstructedTag){
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(text);
        checkBox.setTextColor(getResources().getColor(R.color.grey));
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    checkBox.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        checkBox.setTag(previousConstructedTag + "_" + q);
        return checkBox;
    }

    /**
     * Radio counterpart of createCheckBox, with the same tag scheme and colour switching; the
     * RadioGroup it is added to allows only one choice.
     */
    private RadioButton createRadioBox(String text, int q, String previousConstructedTag){
        final RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(text);
        radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                } else {
                    radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                }
            }
        });
        radioButton.setTag(previousConstructedTag + "_" + q);
        return radioButton;
    }

    /**
     * Text field tagged with the bare question id, which getQuestionResult1LineText looks up
     * directly. A hint is shown only for a placeholder other than "null" or "", and the field
     * shows at most three lines.
     */
    private EditText createEditText(String tag, String placeHolder){
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        if(!placeHolder.equals("null") && !placeHolder.equals("")){
            editText.setHint(placeHolder);
        }
        editText.setTag(tag);
        return editText;
    }

    /**
     * Free-text field for the last option of a "with other" question, tagged id + "_other"; the
     * readers find it with id + "_" + other.
     */
    private EditText createEditTextAsOther(String tag, String placeHolder){
        EditText editText = new EditText(getActivity());
        editText.setMaxLines(3);
        if(!placeHolder.equals("null") && !placeHolder.equals("")){
            editText.setHint(placeHolder);
        }
        editText.setTag(tag + "_other");
        return editText;
    }

    ///////////////////////////////////////////////Methods for creating card view question//////////////////////////////////////////////
    private void setupSurveyTitleCardView(String title, String description, String isCompulsory){
        // One card with a bold title and a grey description under it; the compulsory flag only
        // controls the asterisk.
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        TextView tvDescription = createTextView(description);
        innerLinearLayout.addView(tvTitle);
        innerLinearLayout.addView(tvDescription);
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * One check box per sorted option. The position counter rises only after a box is made, so an
     * option lacking optionText or optionImage is skipped and later boxes take its position
     * number.
     */
    private void setupCheckBoxQuestion(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for(int q = 0; q < options.size(); q++) {
            try {
                JSONObject option = options.get(q);
                String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                CheckBox checkBox = createCheckBox(optionText, position, previousConstructedTag);
                position++;
                innerLinearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * The last option is taken as the "other" choice. Its free text comes from the "_other"
     * field added after the boxes, which is shown while the last box is ticked.
     */
    private void setupCheckBoxQuestionWithOther(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for(int q = 0; q < options.size(); q++) {
            try {
                JSONObject option = options.get(q);
                String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                CheckBox checkBox = createCheckBox(optionText, position, previousConstructedTag);
                position++;
                innerLinearLayout.addView(checkBox);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The "other" field is added hidden, below the boxes, and is shown only while the last box
        // is ticked.
        final EditText eOther = createEditTextAsOther(previousConstructedTag, placeHolder);
        eOther.setVisibility(View.GONE);
        innerLinearLayout.addView(eOther);
        // The last box has the tag id + "_" + (size - 1), for example "q4_3" for four options. A
        // click listener is used rather than a checked-change one, so the colour listener set in
        // createCheckBox stays in place; if no box has that tag, the field stays hidden.
        final CheckBox otherBox = (CheckBox) innerLinearLayout.findViewWithTag(previousConstructedTag + "_" + (options.size() - 1));
        if(otherBox != null){
            otherBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eOther.setVisibility(otherBox.isChecked() ? View.VISIBLE : View.GONE);
                }
            });
        }

        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * The radio buttons go into one RadioGroup so only one can be picked. The group, not the card
     * column, holds them, and all share one layout params object.
     */
    private void setupRadioBoxQuestion(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms;
        rprms = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for(int q = 0; q < options.size(); q++) {
            try {
                JSONObject option = options.get(q);
                String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                RadioButton radioButton = createRadioBox(optionText, position, previousConstructedTag);
                position++;
                radioGroup.addView(radioButton, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        innerLinearLayout.addView(radioGroup);
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }


    /**
     * Like setupRadioBoxQuestion, plus a hidden free-text field after the group for the last
     * option.
     */
    private void setupRadioBoxQuestionWithOther(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms;
        rprms = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for(int q = 0; q < options.size(); q++) {
            try {
                JSONObject option = options.get(q);
                String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                RadioButton radioButton = createRadioBox(optionText, position, previousConstructedTag);
                position++;
                radioGroup.addView(radioButton, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        innerLinearLayout.addView(radioGroup);

        final EditText eOther = createEditTextAsOther(previousConstructedTag, placeHolder);
        eOther.setVisibility(View.GONE);
        final String otherTag = previousConstructedTag + "_" + (options.size() - 1);
        // On every change in the group the last button is looked up by tag. The field is visible
        // only while that button is the checked one, so picking another option hides it again
        // without clearing its text.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton otherButton = (RadioButton) group.findViewWithTag(otherTag);
                eOther.setVisibility(otherButton != null && otherButton.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        innerLinearLayout.addView(eOther);

        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * Title plus one text field; used for both the one-line and the paragraph types.
     */
    private void setup1LineTextQuestion(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);

        EditText editText = createEditText(previousConstructedTag, placeHolder);
        innerLinearLayout.addView(editText);

        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * A title-only card with no input widget. getSurveyResult has no case for section titles, so
     * nothing is submitted for them.
     */
    private void setupSectionText(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * Each option shows a radio button followed by its image, in ascending optionOrder. The
     * options are first sorted in descending order and each pair is inserted at the top of the
     * group: for orders "1","2","3" the inserts run 3, 2, 1, giving radio 1, image 1, radio 2,
     * image 2, radio 3, image 3. Position tags follow the descending list, so "_0" is the option
     * with the highest order.
     */
    private void setupRadioBoxWithTextImageQuestion(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, String isCompulsory) {
        // Sorts the list given to it in place and returns that same list.
        ArrayList<JSONObject> sortedOptions = reverseOrder(options);
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        final RadioGroup radioGroup = new RadioGroup(getActivity());
        RadioGroup.LayoutParams rprms;
        rprms = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for (int q = 0; q < sortedOptions.size(); q++) {
            try {
                JSONObject option = sortedOptions.get(q);
                String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                RadioButton radioButton = createRadioBox(optionText, position, previousConstructedTag);
                ImageView imageView = createImageView();
                position++;
                imageLoader.DisplayImage(optionImage, imageView, 200, mContext);
                // Index 0 puts the radio button at the top and index 1 puts its image just after
                // it, ahead of the pairs added earlier.
                radioGroup.addView(radioButton, 0, rprms);
                radioGroup.addView(imageView, 1, rprms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        innerLinearLayout.addView(radioGroup);
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    /**
     * One row per option, with its label above its image. A row is green when any value in the
     * earlier answer equals the option text, and red otherwise. Tapping a red row's image
     * remembers its text and opens the scanner; tapping a green one shows the finished message.
     */
    private void setupTextImageBlockQuestion(String previousConstructedTag, String title, String placeHolder, String type, ArrayList<JSONObject> options, JSONObject answerObject, String isCompulsory){
        CardView cv = createCardView();
        LinearLayout innerLinearLayout = createLinearLayout();
        TextView tvTitle = createTitleTextView(title, isCompulsory);
        innerLinearLayout.addView(tvTitle);
        int position = 0;
        for(int q = 0; q < options.size(); q++) {
            try {
                JSONObject option = options.get(q);
                final String optionText = option.getString("optionText");
                String optionImage = option.getString("optionImage");
                final LinearLayout linearLayoutIndividual = createInnerLinearLayout();
                TextView textView = createTextViewWithImage(optionText);
                // The image carries both the position tag and the option text; the text is what a
                // scan must match.
                final ImageView imageView = createImageView(optionText, position, previousConstructedTag, optionText);
                position++;
                imageLoader.DisplayImage(optionImage, imageView, 200, mContext);
                linearLayoutIndividual.addView(textView, 0);
                linearLayoutIndividual.addView(imageView, 1);
                boolean isTaskCompleted = false;
                // A task counts as completed when an earlier answer holds this option's text
                Iterator<String> iter = answerObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = answerObject.getString(key);
                    if(value.equals(optionText)){
                        isTaskCompleted = true;
                        break;
                    }
                }

                if(isTaskCompleted){
                    linearLayoutIndividual.setBackgroundResource(R.drawable.green_border);
                    linearLayoutIndividual.setTag(imageGreen);
                }
                else {
                    linearLayoutIndividual.setBackgroundResource(R.drawable.red_border);
                    linearLayoutIndividual.setTag(imageRed);
                }
                innerLinearLayout.addView(linearLayoutIndividual);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectedImageViewText is set before the scanner starts, because
                        // onActivityResult compares the decoded scan against it.
                        if(linearLayoutIndividual.getTag().toString().equals(imageRed)){
                            selectedImageViewText = imageView.getTag(R.id.TAG_IMAGE_TEXT).toString();
                            Intent intent = new Intent(mContext, ScanBarCodeActivity.class);
                            startActivityForResult(intent, scanBarcodeIntent);
                        }
                        else {
                            Toast.makeText(mContext, mContext.getString(R.string.task_finished), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.addView(innerLinearLayout);
        surveyMainLayout.addView(cv);
    }

    ///////////////////////////////////////////////Post Survey to server//////////////////////////////////////////////

    private void getSurveyResult(View v){
        // Reads every question's widgets, checks the compulsory ones and joins the answers into
        // one JSON object string keyed by question id. The first unanswered compulsory question
        // shows a toast and returns without submitting, and an empty question list submits
        // nothing.
        JSONObject jsonSurveyResult = new JSONObject();

        if(selectedEngagementSurveyObj.engagementSurveyQuestionObjs.size() > 0){
            String mainResultString = "";
            for(int i = 0; i < selectedEngagementSurveyObj.engagementSurveyQuestionObjs.size(); i++){
                String questionIdCurrent = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionId;
                String questionTitleCurrent = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionTitle;
                String questionIsCompulsory = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionCompulsory;
                String questionTypeCurrent = selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionType;

                try {
                    JSONObject questionOptions = new JSONObject(selectedEngagementSurveyObj.engagementSurveyQuestionObjs.get(i).questionOptions);

                    // This local int hides the field of the same name within this method. It maps
                    // the type text to a code for the second switch; types without a case, such as
                    // section title, number or unknown, keep -1 and add no entry to the result.
                    int questionTypeNumber = -1;

                    switch(questionTypeCurrent) {
                        case questionTypeCheckBox:
                            questionTypeNumber = 0;
                            break;
                        case questionTypeRadioButton:
                            questionTypeNumber = 1;
                            break;
                        case questionType1LineText:
                            questionTypeNumber = 2;
                            break;
                        case questionTypeParagraph:
                            questionTypeNumber = 3;
                            break;
                        case questionTypeRadioButtonWithTextImage:
                            questionTypeNumber = 4;
                            break;
                        case questionTypeTextImageBlock:
                            questionTypeNumber = 5;
                            break;
                        case questionTypeCheckBoxWithOther:
                            questionTypeNumber = 6;
                            break;
                        case questionTypeRadioButtonWithOther:
                            questionTypeNumber = 7;
                            break;
                    }

                    JSONObject resultForSpecificQuestion = new JSONObject();
                    switch(questionTypeNumber){
                        case 0:
                            resultForSpecificQuestion = getQuestionResultCheckBox(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            // A check-box question counts as answered when at least one box is
                            // ticked, that is, when its object is not "{}".
                            if(questionIsCompulsory.equals(isCompulsoryQuestion) && resultForSpecificQuestion.toString().equals("{}")){
                                Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // An unanswered optional question is written as an empty JSON string,
                            // so an unticked question "q1" adds "q1":"" to the result.
                            String toBeInsertedLessAnswer = "\"\"";
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInsertedLessAnswer = resultForSpecificQuestion.toString();
                            }
                            // Entries are joined by hand as "id":value. The first one has no
                            // leading comma, and the braces are added once all are joined.
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInsertedLessAnswer;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInsertedLessAnswer;
                            }
                            break;
                        case 1:
                            resultForSpecificQuestion = getQuestionResultRadioBox(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            // An unselected radio question still returns one entry, with the value
                            // "" under the current counter, such as {"2":""}. The compulsory check
                            // below catches this, and an optional question submits it as it is.
                            String toBeInserted = "\"\"";
                            if(questionIsCompulsory.equals(isCompulsoryQuestion)){
                                boolean compulsoryCheck = false;
                                Iterator<String> iter = resultForSpecificQuestion.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = resultForSpecificQuestion.getString(key);
                                    if(value.equals("")){
                                        compulsoryCheck = true;
                                        break;
                                    }
                                }
                                if(compulsoryCheck){
                                    Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInserted = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInserted;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInserted;
                            }
                            break;
                        // Paragraph shares the one-line path. The text reader returns {} for empty
                        // input, so a required question with no keys counts as unanswered.
                        case 2:
                        case 3:
                            resultForSpecificQuestion = getQuestionResult1LineText(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            String toBeInserteLineText = "\"\"";
                            if(questionIsCompulsory.equals(isCompulsoryQuestion)){
                                boolean compulsoryCheck = resultForSpecificQuestion.length() == 0;
                                Iterator<String> iter = resultForSpecificQuestion.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = resultForSpecificQuestion.getString(key);
                                    if(value.equals("")){
                                        compulsoryCheck = true;
                                        break;
                                    }
                                }
                                if(compulsoryCheck){
                                    Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInserteLineText = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInserteLineText;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInserteLineText;
                            }
                            break;
                        case 4:
                            // Radio-with-image questions are read with the plain radio reader,
                            // since their images carry no answer.
                            resultForSpecificQuestion = getQuestionResultRadioBox(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            String toBeInsertedTextImage = "\"\"";
                            if(questionIsCompulsory.equals(isCompulsoryQuestion)){
                                boolean compulsoryCheck = false;
                                Iterator<String> iter = resultForSpecificQuestion.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = resultForSpecificQuestion.getString(key);
                                    if(value.equals("")){
                                        compulsoryCheck = true;
                                        break;
                                    }
                                }
                                if(compulsoryCheck){
                                    Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInsertedTextImage = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInsertedTextImage;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInsertedTextImage;
                            }
                            break;
                        case 5:
                            // There is no compulsory check here. A block whose scan never matched
                            // submits its key with an empty value.
                            resultForSpecificQuestion = getQuestionResultTextImageBlock(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            String toBeInsertedImageBlock = "\"\"";
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInsertedImageBlock = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInsertedImageBlock;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInsertedImageBlock;
                            }
                            break;
                        case 6:
                            // Ticking the last box submits the typed "other" text instead of the
                            // box label; an empty typed text is kept as "".
                            resultForSpecificQuestion = getQuestionResultCheckBoxWithOther(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            if(questionIsCompulsory.equals(isCompulsoryQuestion) && resultForSpecificQuestion.toString().equals("{}")){
                                Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String toBeInsertedCheckBoxAnswer = "\"\"";
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInsertedCheckBoxAnswer = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInsertedCheckBoxAnswer;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInsertedCheckBoxAnswer;
                            }
                            break;
                        case 7:
                            // When the last button is chosen, the typed text replaces its label,
                            // and an empty typed text then fails the compulsory check.
                            resultForSpecificQuestion = getQuestionResultRadioBoxWithOther(questionIdCurrent, questionTypeCurrent, questionOptions, v);
                            String toBeInsertedOther = "\"\"";
                            if(questionIsCompulsory.equals(isCompulsoryQuestion)){
                                boolean compulsoryCheck = false;
                                Iterator<String> iter = resultForSpecificQuestion.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = resultForSpecificQuestion.getString(key);
                                    if(value.equals("")){
                                        compulsoryCheck = true;
                                        break;
                                    }
                                }
                                if(compulsoryCheck){
                                    Toast.makeText(mContext, getResources().getString(R.string.finish_compulsory_question), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if(!resultForSpecificQuestion.toString().equals("{}")){
                                toBeInsertedOther = resultForSpecificQuestion.toString();
                            }
                            if(mainResultString.equals("")){
                                mainResultString = "\"" + questionIdCurrent + "\":" + toBeInsertedOther;
                            }
                            else {
                                mainResultString = mainResultString + ",\"" + questionIdCurrent + "\":" + toBeInsertedOther;
                            }
                            break;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Wraps the joined entries, so "q1":{"1":"Red"},"q2":"" becomes
            // {"q1":{"1":"Red"},"q2":""}. Question ids go in unescaped, so the text is valid JSON
            // only while the ids contain no quote or backslash.
            mainResultString = "{" + mainResultString + "}";
            // Questions that were skipped, such as those whose options failed to parse, simply
            // have no entry.
            submitSurvey(mainResultString, selectedSurveyType, selectedEventAttendeeId, selectedTypeId);
        }

    }

    /**
     * Reads the boxes for q from 0 up to the number of keys in the options object. Each ticked box
     * takes the next counter value as its key: with ansNumber at 0 and "Red" and "Blue" ticked,
     * the result is {"1":"Red","2":"Blue"}. No ticks gives {} and leaves the counter unchanged.
     */
    private JSONObject getQuestionResultCheckBox(String constructedPreviousTag, String type, JSONObject options, View v){
        String toBeInserted = "";
        JSONObject jsonQuestionObject = new JSONObject();
        for(int q = 0; q < options.length(); q++){
            CheckBox checkBox = (CheckBox) v.findViewWithTag(constructedPreviousTag + "_" + q);
            if(checkBox != null && checkBox.isChecked()){
                toBeInserted = checkBox.getText().toString();
                // The counter is raised before the put, so the first answer ever read gets the key
                // "1".
                ansNumber++;
                try {
                    jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInserted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonQuestionObject;
    }

    /**
     * Same as getQuestionResultCheckBox, except that the last position reads the "_other" text
     * field instead of the box label.
     */
    private JSONObject getQuestionResultCheckBoxWithOther(String constructedPreviousTag, String type, JSONObject options, View v){
        String toBeInserted = "";
        JSONObject jsonQuestionObject = new JSONObject();
        for(int q = 0; q < options.length(); q++){
            CheckBox checkBox = (CheckBox) v.findViewWithTag(constructedPreviousTag + "_" + q);
            if(checkBox != null && checkBox.isChecked()){
                if(q == options.length() - 1){
                    EditText leDescription = (EditText) v.findViewWithTag(constructedPreviousTag + "_" + other);
                    toBeInserted = leDescription.getText().toString();
                }
                else {
                    toBeInserted = checkBox.getText().toString();
                }
                ansNumber++;
                try {
                    jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInserted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonQuestionObject;
    }

    /**
     * Stops at the first checked button. The put after the loop always runs, so one entry is
     * returned even when nothing is chosen; in that case the counter is not raised, and the value
     * is "" under the last key used.
     */
    private JSONObject getQuestionResultRadioBox(String constructedPreviousTag, String type, JSONObject options, View v){
        String toBeInserted = "";
        JSONObject jsonQuestionObject = new JSONObject();
        for(int q = 0; q < options.length(); q++){
            RadioButton rButton = (RadioButton) v.findViewWithTag(constructedPreviousTag + "_" + q);
            // Each position from 0 to the options count must have a button with that tag, since
            // the result is used without a null check.
            if(rButton.isChecked()){
                toBeInserted = rButton.getText().toString();
                ansNumber++;
                break;
            }
        }
        try {
            jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInserted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonQuestionObject;
    }

    /**
     * Radio reader for the "with other" type: a checked last button yields the text of the
     * "_other" field.
     */
    private JSONObject getQuestionResultRadioBoxWithOther(String constructedPreviousTag, String type, JSONObject options, View v){
        String toBeInserted = "";
        JSONObject jsonQuestionObject = new JSONObject();
        for(int q = 0; q < options.length(); q++){
            RadioButton rButton = (RadioButton) v.findViewWithTag(constructedPreviousTag + "_" + q);
            if(rButton.isChecked()){
                if(q == options.length() - 1){
                    EditText leDescription = (EditText) v.findViewWithTag(constructedPreviousTag + "_" + other);
                    toBeInserted = leDescription.getText().toString();
                }
                else {
                    toBeInserted = rButton.getText().toString();
                }
                ansNumber++;
                break;
            }
        }
        try {
            jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInserted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonQuestionObject;
    }

    /**
     * Finds the image whose stored text equals selectedImageViewText and puts that text under the
     * next counter value. With no match it puts "" under the current value, as the radio reader
     * does.
     */
    private JSONObject getQuestionResultTextImageBlock(String constructedPreviousTag, String type, JSONObject options, View v){
        String toBeInserted = "";
        JSONObject jsonQuestionObject = new JSONObject();
        for(int q = 0; q < options.length(); q++){
            ImageView imageView = (ImageView) v.findViewWithTag(constructedPreviousTag + "_" + q);
            if(imageView.getTag(R.id.TAG_IMAGE_TEXT).toString().equals(selectedImageViewText)){
                toBeInserted = selectedImageViewText;
                ansNumber++;
                break;
            }
        }
        try {
            jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInserted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonQuestionObject;
    }

    /**
     * Looks up the field by the bare question id. The counter rises even for empty text, so an
     * empty answer uses up a key number, and only non-empty text is put, so empty input returns
     * {}.
     */
    private JSONObject getQuestionResult1LineText(String constructedPreviousTag, String type, JSONObject options, View v){
        JSONObject jsonQuestionObject = new JSONObject();
        EditText description = (EditText) v.findViewWithTag(constructedPreviousTag);
        String toBeInsertedString = description.getText().toString();
        ansNumber++;
        if(!toBeInsertedString.equals("")){
            try {
                jsonQuestionObject.accumulate(String.valueOf(ansNumber), toBeInsertedString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonQuestionObject;
    }

    /**
     * Inverse of dpToPx, also based on the horizontal physical dpi; at an xdpi of 320, 10 px gives
     * 5 dp.
     */
    public int pxToDp(int px){
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int dp = Math.round(px/(displayMetrics.xdpi/ DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Scales by xdpi / 160, DENSITY_DEFAULT being 160, in float arithmetic and then rounds. At an
     * xdpi of 320, 5 dp becomes 10 px and 20 dp becomes 40 px. The screen's measured horizontal
     * dpi is used, not the density bucket.
     */
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp*(displayMetrics.xdpi/ DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Collects each value of the options object, which must itself be a JSON object, and sorts
     * them by optionOrder. Values that are not objects are logged and left out, so the list can be
     * shorter than the options object.
     */
    private ArrayList<JSONObject> sortJSONObj(JSONObject options){
        ArrayList<JSONObject> optionsObjs = new ArrayList<JSONObject>();
        HashMap<JSONObject, String> map = new HashMap<JSONObject, String>();
        Iterator<String> iter = options.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                optionsObjs.add(options.getJSONObject(key));
                map.put(options.getJSONObject(key), key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // optionOrder is compared as text, so "10" sorts before "2". An option missing optionOrder
        // is logged and treated as equal to the other option.
        Collections.sort(optionsObjs, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int comp = 0;
                try {
                    String tagA = a.getString("optionOrder");
                    String tagB = b.getString("optionOrder");
                    comp = tagA.compareTo(tagB);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return comp;
            }
        });
        return optionsObjs;
    }

    /**
     * Sorts the given list in place, in descending optionOrder text, and returns it.
     */
    private ArrayList<JSONObject> reverseOrder(ArrayList<JSONObject> options){
        Collections.sort(options, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int comp = 0;
                try {
                    String tagA = a.getString("optionOrder");
                    String tagB = b.getString("optionOrder");
                    comp = tagA.compareTo(tagB);
                    // Negating the comparison flips the order, so "1","2","3" becomes "3","2","1".
                    comp = comp * -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return comp;
            }
        });
        return options;
    }
    ///////////////////////////////////////////////Response from server activity//////////////////////////////////////////////
    private class ResponseReceiver extends BroadcastReceiver {
        private ResponseReceiver() {
        }

        /**
         * Handles the reply to a submission. Success needs the reply to be JSON with code "200",
         * which shows the success toast and leaves this screen. Any other code shows the failure
         * message, and a reply that is not JSON is shown as a time-out.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            surveyQuestionObjs = new ArrayList<surveyQuestionObj>();

            String action = intent.getAction();
            // The reply text is read from the LOGIN_RESULT extra even though this is a survey
            // reply. "no_network_available" shows the no-network toast.
            if (action.equals("quaverix.com.miceapp.SUBMIT_SURVEY")) {
                intentResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Two plain-text markers are checked before parsing: "no_network_available" and
                // "request time out".
                if(!intentResult.equals("no_network_available")){

                    if (!intentResult.equals("request time out")) {
                        try {
                            JSONObject jsonObj = new JSONObject(intentResult);
                            String resultCode = jsonObj.getString("code");
                            if(resultCode.equals("200")){

                                Toast.makeText(mContext, getResources().getString(R.string.survey_submitted), Toast.LENGTH_SHORT).show();
                                FragmentManager fragmentManager = getFragmentManager();
                                // Pops immediately, so the survey screen is removed before the
                                // receiver returns; the receiver stays registered until onDestroy.
                                fragmentManager.popBackStackImmediate();
                            }
                            else {
                                Toast.makeText(mContext, getResources().getString(R.string.survey_submission_failed), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
