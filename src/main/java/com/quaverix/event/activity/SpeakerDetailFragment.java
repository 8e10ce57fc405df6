/*
 * Shows one speaker's profile inside the event detail screen and stores the attendee's rating,
 * note and favourite flag for that speaker. The speaker and event ids come from the fragment
 * arguments in onCreate, which also opens four database adapters that stay open until onDestroy.
 * onCreateView first wires the views. It then loads the disabled-module list, which assignData
 * reads to hide company and contact sections. After that it fills the profile, the file list, the
 * stars, the note and the favourite icon from those databases. Each user change updates the local
 * row and is also passed to Utils.SubmitRatings or AgendaDetailFragment.submitFavoriteInfo.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

public class SpeakerDetailFragment extends Fragment {

    /**
     * The two ways the speaker file list can be laid out; the current choice is kept in
     * mCurrentLayoutManagerType and saved under KEY_LAYOUT_MANAGER so it survives recreation.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Number of columns the file list uses when it is in grid mode.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private Context mContext;
    private Tracker mTracker;

    private SpeakerDBAdapter speakerDB;
    private EventDBAdapter eventDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private FavouriteDBAdapter favouriteDB;

    private ImageLoader imageLoader;

    /**
     * Both ids are read once from the arguments in onCreate and then used as the key for every
     * database query and submission in this fragment.
     */
    private Long selectedSpeakerId;
    private String selectedEventId;
    //Speaker - Detail
    private ImageView imageViewSpeakerDetailPhoto;
    private TextView textViewSpeakerDetailMainName;
    private TextView textViewSpeakerDetailMainCompany;
    private TextView textViewSpeakerDetailMainPosition;
    private TextView textViewSpeakerDetailBio;
    private TextView textViewShowMore;
    private TextView textViewSpeakerCompanyName;
    private TextView textViewSpeakerCompanyAddress;
    private TextView textViewSpeakerCompanySubIndustry;
    private TextView textViewSpeakerDetailInfoEmail;
    private TextView textViewSpeakerDetailInfoHomeNumber;
    private TextView textViewSpeakerDetailInfoWorkNumber;
    private TextView textViewSpeakerDetailInfoMobileNumber;
    private TextView textViewSpeakerDetailInfoFax;
    private LinearLayout positionMainLayout;
    private LinearLayout companyMainLayout;
    /**
     * Filled by getDisableSpeakerModule with one string per disabled-module row; assignData checks
     * it for "63", so it must be filled before assignData runs.
     */
    private ArrayList<String> disableModuleList = new ArrayList<>();

    private CardView cardViewSpeakerDetailInfo;
    private CardView PresentationFileCardView;

    //File
    private RecyclerView speakerFileRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ImageView speakerRating1;
    private ImageView speakerRating2;
    private ImageView speakerRating3;
    private ImageView speakerRating4;
    private ImageView speakerRating5;

    private ImageView speakerFavouriteIcon;

    private EditText speakerNote;
    /**
     * Marker meaning the note was neither loaded nor edited; while noteValue still equals it,
     * losing focus neither submits nor touches the note table.
     */
    private String noteValue = "com.quaverix.isEmptyValue";

    /**
     * Null until onCreateView either restores it from saved state or defaults it to linear;
     * setSpeakerFileRecyclerViewLayoutManager then keeps it in step with the manager actually set.
     */
    private LayoutManagerType mCurrentLayoutManagerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's base context is kept for database adapters, toasts and string lookups
        // throughout the fragment's life.
        mContext = this.getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument silently selects
        // speaker id 0 rather than failing.
        selectedSpeakerId = bundle.getLong("com.quaverix.event.selectedSpeakerId");
        selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
        // The adapters must be open before onCreateView, because setupRating, setupNote,
        // assignData and the other loaders query them while the view is built.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.speaker_detail_fragment, container, false);

        //Speaker - Detail
        imageViewSpeakerDetailPhoto = (ImageView) view.findViewById(R.id.speaker_detail_photo);
        textViewSpeakerDetailMainName = (TextView) view.findViewById(R.id.speaker_detail_main_name_tv);
        textViewSpeakerDetailMainCompany = (TextView) view.findViewById(R.id.speaker_detail_main_company_tv);
        textViewSpeakerDetailMainPosition = (TextView) view.findViewById(R.id.speaker_detail_main_position_tv);
        textViewSpeakerDetailBio = (TextView) view.findViewById(R.id.speaker_detail_bio_bio_tv);
        textViewShowMore = (TextView) view.findViewById(R.id.speaker_detail_show_more_text_view);
        textViewSpeakerCompanyName = (TextView) view.findViewById(R.id.speaker_detail_company_name_tv);
        textViewSpeakerCompanyAddress = (TextView) view.findViewById(R.id.speaker_detail_company_address_tv);
        textViewSpeakerCompanySubIndustry = (TextView) view.findViewById(R.id.speaker_detail_company_sub_industry_tv);

        cardViewSpeakerDetailInfo = (CardView) view.findViewById(R.id.speaker_detail_info_cv);

        textViewSpeakerDetailInfoEmail = (TextView) view.findViewById(R.id.speaker_detail_info_email_tv);
        textViewSpeakerDetailInfoHomeNumber = (TextView) view.findViewById(R.id.speaker_detail_info_home_number_tv);
        textViewSpeakerDetailInfoWorkNumber = (TextView) view.findViewById(R.id.speaker_detail_info_work_number_tv);
        textViewSpeakerDetailInfoMobileNumber = (TextView) view.findViewById(R.id.speaker_detail_info_mobile_number_tv);
        textViewSpeakerDetailInfoFax = (TextView) view.findViewById(R.id.speaker_detail_info_fax_tv);
        positionMainLayout = (LinearLayout) view.findViewById(R.id.speaker_detail_main_position_layout);
        companyMainLayout = (LinearLayout) view.findViewById(R.id.speaker_detail_main_company_layout);

        // Collects the five contact text views so Utils.SetupLinkTextColor receives them together
        // with the event's theme color.
        ArrayList<TextView> textViewList = new ArrayList<TextView>() {{
            add(textViewSpeakerDetailInfoEmail);
            add(textViewSpeakerDetailInfoHomeNumber);
            add(textViewSpeakerDetailInfoWorkNumber);
            add(textViewSpeakerDetailInfoMobileNumber);
            add(textViewSpeakerDetailInfoFax);
        }};
        Utils.SetupLinkTextColor(textViewList, EventDetailActivity.themeColor);


        //File
        PresentationFileCardView = (CardView) view.findViewById(R.id.speaker_detail_file_cv);
        //Rating
        speakerRating1 = (ImageView) view.findViewById(R.id.speaker_rate_star_1);
        // ratingListener is a field initialized when the fragment is constructed, so it is already
        // non-null here even though it is declared further down.
        speakerRating1.setOnClickListener(ratingListener);
        speakerRating2 = (ImageView) view.findViewById(R.id.speaker_rate_star_2);
        speakerRating2.setOnClickListener(ratingListener);
        speakerRating3 = (ImageView) view.findViewById(R.id.speaker_rate_star_3);
        speakerRating3.setOnClickListener(ratingListener);
        speakerRating4 = (ImageView) view.findViewById(R.id.speaker_rate_star_4);
        speakerRating4.setOnClickListener(ratingListener);
        speakerRating5 = (ImageView) view.findViewById(R.id.speaker_rate_star_5);
        speakerRating5.setOnClickListener(ratingListener);
        // Runs only after all five star views are found, since it sets images and color filters on
        // each of them.
        setupRating();
        //Note
        speakerNote = (EditText) view.findViewById(R.id.speaker_note_edit_text);
        // Losing focus is the point where the note is saved. If noteValue is still the marker
        // nothing happens. Otherwise the text is submitted, and the local row is updated or
        // inserted when the text is non-empty. When the user has cleared the text, the stored row
        // is deleted instead.
        speakerNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    // For example, opening a speaker with no saved note and never typing leaves
                    // the marker, so tapping elsewhere sends nothing.
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        if (!noteValue.isEmpty()) {
                            Cursor cursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (cursor.moveToFirst()) {
                                // Column 0 of the existing note row is passed as the row id to
                                // update, so at most the first matching row is rewritten.
                                ratingNoteDB.updateSpeakerNoteRow(cursor.getLong(0), selectedSpeakerId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertSpeakerNoteRow(selectedSpeakerId, noteValue, selectedEventId);
                            }
                            cursor.close();
                        } else {
                            // An emptied note removes the stored row instead of keeping an empty
                            // string; if no row exists the cursor is just closed.
                            Cursor cursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
                            if (cursor.moveToFirst()) {
                                ratingNoteDB.deleteSpeakerNoteRow(cursor.getLong(0));
                            }
                            cursor.close();
                        }

                    }
                }
            }
        });
        // Registered before setupNote, so the setText call there also flows through onTextChanged
        // and noteValue mirrors whatever text is shown.
        speakerNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence noteResult, int start, int before, int count)
            {
                // Every keystroke replaces noteValue with the full current text; nothing is
                // written to storage until focus is lost.
                noteValue = noteResult.toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        setupNote();

        //Speaker - File
        speakerFileRecycleView = (RecyclerView) view.findViewById(R.id.speaker_detail_file_rv);
        // This instance is not attached to the RecyclerView;
        // setSpeakerFileRecyclerViewLayoutManager replaces it with the manager it actually sets.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // After a configuration change the saved type is reused; on a first start
        // savedInstanceState is null and the type falls through to linear below.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setSpeakerFileRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // Must run before assignData, which decides section visibility from disableModuleList.
        getDisableSpeakerModule();
        // Initial Call for assigning all data
        assignData();
        // Needs the layout manager set above and the host activity to be an EventDetailActivity,
        // because it casts getActivity() to read the file adapter callback.
        assignFile();

        // Determine if this page has been added to favourite or not
        speakerFavouriteIcon = (ImageView) view.findViewById(R.id.speaker_detail_favourite_icon);
        // A long press only shows a hint toast; toggling happens on a normal click.
        speakerFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        speakerFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check whether speakerId is saved in favourite table or not
                Cursor cursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);
                // The cursor's row count decides the action. Zero rows means the speaker is not a
                // favourite yet, so a row is inserted and "add" is submitted. Any other count
                // deletes by speaker id and submits "remove".
                if (cursor.getCount() == 0) {
                    // Set speakerId into the favourite database
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertSpeakerFavRow(selectedSpeakerId, selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    // The local table is changed before the submission call, so the icon and the
                    // database agree even if the submission does not succeed.
                    AgendaDetailFragment.submitFavoriteInfo("add", "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, mContext);
                } else {
                    // Delete speakerId from favourite database
                    speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteSpeakerFavRowBySpeakerId(selectedSpeakerId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("remove", "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, mContext);
                }
                cursor.close();
            }
        });
        // Sets the initial icon from the database; the click listener above only updates the icon
        // after a tap.
        assignFavourite();

        // The section header icons and the favourite icon are tinted together with the event's
        // theme color.
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>(){
            {
                add((ImageView) view.findViewById(R.id.speaker_detail_position_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_company_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_bio_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_company_info_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_personal_info_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_presentation_image));
                add((ImageView) view.findViewById(R.id.speaker_detail_rating_image));
                add(speakerFavouriteIcon);
            }
        };
        Utils.SetupStaticImageColor(imageViews, EventDetailActivity.themeColor, mContext);

        return view;
    }

    /**
     * Swaps the file list's layout manager while keeping the scroll position. On the first call
     * from onCreateView no manager is attached yet, so the list starts at position 0.
     */
    private void setSpeakerFileRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (speakerFileRecycleView.getLayoutManager() != null) {
            // The cast holds for both branches because GridLayoutManager is a subclass of
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) speakerFileRecycleView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The default branch makes any unexpected value behave like linear, so
        // mCurrentLayoutManagerType is never left as something other than the manager actually
        // set.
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

        speakerFileRecycleView.setLayoutManager(mLayoutManager);
        // Restores the first fully visible item found before the swap, so switching between grid
        // and linear does not jump back to the top.
        speakerFileRecycleView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        // The enum is Serializable, so it can be stored directly in the bundle and cast back in
        // onCreateView.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
// Google Analytics Stuff
        mTracker.setScreenName("SpeakerDetailFragment");
        // A screen view is sent on each resume, not only on first creation, so returning to this
        // page counts again.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the focus listener by hand so an edited note is saved even when the fragment goes
        // away while the note still has focus.
        if (speakerNote.hasFocus()) {
            speakerNote.getOnFocusChangeListener().onFocusChange(speakerNote, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    /**
     * Left empty, so the inflated menu items are shown unchanged.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it, which also stops the selection
        // from being passed on to other handlers.
        return true;
    }

    /**
     * Opens the speaker, favourite, rating/note and event adapters; closeDB closes the same four
     * in onDestroy.
     */
    private void openDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        speakerDB.close();
        favouriteDB.close();
        ratingNoteDB.close();
        eventDB.close();
    }

    /**
     * Reads the speaker row and fills the header, bio, company and contact sections. It uses fixed
     * column positions 8 to 24 of the returned cursor. A field equal to "" or the text "null"
     * hides its view or layout instead of showing a blank or the literal word.
     */
    private void assignData() {
        Cursor cursor = speakerDB.getSpeakerRowBySpeakerId(selectedSpeakerId);

        String speakerTitle = cursor.getString(8);
        String speakerFirstName = cursor.getString(9);
        String speakerMiddleName = cursor.getString(10);
        String speakerSurname = cursor.getString(11);

        // Parts are joined with a leading space each. For example, title "null", first name "Ana",
        // middle "" and surname "Lee" give " Ana Lee", with the leading space kept.
        String finalPrintName = "";
        if (!(speakerTitle.equals("") || speakerTitle.equals("null"))) {
            finalPrintName += speakerTitle;
        }
        if (!(speakerFirstName.equals("") || speakerFirstName.equals("null"))) {
            finalPrintName += " " + speakerFirstName;
        }
        if (!(speakerMiddleName.equals("") || speakerMiddleName.equals("null"))) {
            finalPrintName += " " + speakerMiddleName;
        }
        if (!(speakerSurname.equals("") || speakerSurname.equals("null"))) {
            finalPrintName += " " + speakerSurname;
        }
        //Info
        textViewSpeakerDetailMainName.setText(finalPrintName);
        // Column 15 feeds both the header company line and, further down, the company name in the
        // company section.
        if (cursor.getString(15).equals("null") || cursor.getString(15).equals("")) {
            companyMainLayout.setVisibility(View.GONE);
        } else {
            textViewSpeakerDetailMainCompany.setText(cursor.getString(15));
        }
        if (cursor.getString(18).equals("null") || cursor.getString(18).equals("")) {
            positionMainLayout.setVisibility(View.GONE);
        } else {
            textViewSpeakerDetailMainPosition.setText(cursor.getString(18));
        }
        //Bio
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bio between a 250 px cap and full height. If the height is 250 it
                // becomes WRAP_CONTENT and the label reads show_less. Otherwise it goes back to
                // 250 and the label reads show_more.
                ViewGroup.LayoutParams layoutParams = textViewSpeakerDetailBio.getLayoutParams();
                if (layoutParams.height == 250) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    layoutParams.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                textViewSpeakerDetailBio.setLayoutParams(layoutParams);
            }
        });
        // An empty bio gets the empty_string resource, and the toggle is hidden because there is
        // nothing to expand.
        if (cursor.getString(14).equals("null") || cursor.getString(14).equals("")) {
            textViewSpeakerDetailBio.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        } else {
            textViewSpeakerDetailBio.setText(Html.fromHtml(cursor.getString(14)));
            // The bio's height is only known after layout, so the cap is applied in a one-shot
            // global layout listener rather than right after setText.
            textViewSpeakerDetailBio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // For example, a bio laid out 400 px tall is clamped to 250 and keeps the
                    // toggle, while one laid out 180 px tall keeps its height and hides the
                    // toggle.
                    if (textViewSpeakerDetailBio.getHeight() > 250) {
                        ViewGroup.LayoutParams layoutParams = textViewSpeakerDetailBio.getLayoutParams();
                        layoutParams.height = 250;
                        textViewSpeakerDetailBio.setLayoutParams(layoutParams);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }
                    // This is needed to remove the listener in order to prevent
                    // getting called more times than expected, as its a listener
                    // that is always listening and it never stops.
                    textViewSpeakerDetailBio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        //Company
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanyName.setVisibility(View.GONE);
        } else {
            // Each company line is hidden when its module is disabled or its column is empty;
            // otherwise the value is formatted into a string resource.
            if (cursor.getString(15).equals("null") || cursor.getString(15).equals("")) {
                textViewSpeakerCompanyName.setVisibility(View.GONE);
            } else {
                textViewSpeakerCompanyName.setText(getResources().getString(R.string.speaker_comapny_name, cursor.getString(15)));
            }
        }
        // The same "63" check is repeated per view, so it hides the company name, address,
        // sub-industry and the whole contact card together.
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanyAddress.setVisibility(View.GONE);
        } else {
            if (cursor.getString(16).equals("null") || cursor.getString(16).equals("")) {
                textViewSpeakerCompanyAddress.setVisibility(View.GONE);
            } else {
                textViewSpeakerCompanyAddress.setText(getResources().getString(R.string.speaker_company_address, cursor.getString(16)));
            }
        }
        if (disableModuleList.contains("63")) {
            textViewSpeakerCompanySubIndustry.setVisibility(View.GONE);
        } else {
            if (cursor.getString(17).equals("null") || cursor.getString(17).equals("")) {
                textViewSpeakerCompanySubIndustry.setVisibility(View.GONE);
            } else {
                textViewSpeakerCompanySubIndustry.setText(getResources().getString(R.string.speaker_company_industry, cursor.getString(17)));
            }
        }
        //Personal
        if (disableModuleList.contains("63")) {
            // With the module disabled the whole contact card is hidden; otherwise each contact
            // line below is hidden on its own when its column is empty.
            cardViewSpeakerDetailInfo.setVisibility(View.GONE);
        } else {
            if (cursor.getString(19).equals("null") || cursor.getString(19).equals("")) {
                textViewSpeakerDetailInfoEmail.setVisibility(View.GONE);
            } else {
                textViewSpeakerDetailInfoEmail.setText(getResources().getString(R.string.speaker_personal_email, cursor.getString(19)));
            }
            if (cursor.getString(20).equals("null") || cursor.getString(20).equals("")) {
                textViewSpeakerDetailInfoHomeNumber.setVisibility(View.GONE);
            } else {
                textViewSpeakerDetailInfoHomeNumber.setText(getResources().getString(R.string.speaker_personal_home_number, cursor.getString(20)));
            }
            if (cursor.getString(21).equals("null") || cursor.getString(21).equals("")) {
                textViewSpeakerDetailInfoWorkNumber.setVisibility(View.GONE);
            } else {
                textViewSpeakerDetailInfoWorkNumber.setText(getResources().getString(R.string.speaker_personal_work_number, cursor.getString(21)));
            }
            if (cursor.getString(22).equals("null") || cursor.getString(22).equals("")) {
                textViewSpeakerDetailInfoMobileNumber.setVisibility(View.GONE);
            } else {
                textViewSpeakerDetailInfoMobileNumber.setText(getResources().getString(R.string.speaker_personal_mobile_number, cursor.getString(22)));
            }
            if (cursor.getString(23).equals("null") || cursor.getString(23).equals("")) {
                textViewSpeakerDetailInfoFax.setVisibility(View.GONE);
            } else {
                textViewSpeakerDetailInfoFax.setText(getResources().getString(R.string.speaker_personal_fax, cursor.getString(23)));
            }
        }
        //Photo
        imageLoader.DisplayImage(cursor.getString(24), imageViewSpeakerDetailPhoto, 100, mContext);

        // Column 24 is handed to the image loader together with the photo view before the cursor
        // is closed; every column read in this method happens before the close.
        cursor.close();
    }

    /**
     * Builds one file object per row for this speaker and gives them to a new SpeakerFileAdapter.
     * The presentation card is hidden when no rows exist, so an empty list never shows as an empty
     * card.
     */
    private void assignFile() {
        ArrayList<LocalVariable.speakerFileObj> arrayList = new ArrayList<>();
        Cursor cursor = speakerDB.getSpeakerFileBySpeakerId(selectedSpeakerId);
        if (cursor.moveToFirst()) {
            do {
                String txtFileTitle = cursor.getString(2);
                String txtFilePath = cursor.getString(3);
                String txtFileType = cursor.getString(4);
                // The extension is everything after the last dot. For example, "docs/slides.pdf"
                // gives "pdf". A path without a dot gives lastIndexOf -1, so the whole path is
                // used.
                String txtFileExt = txtFilePath.substring(txtFilePath.lastIndexOf(".") + 1);
                arrayList.add(new LocalVariable.speakerFileObj(txtFileTitle, selectedSpeakerId.longValue(), txtFileType, txtFilePath, txtFileExt));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SpeakerFileAdapter adapter = new SpeakerFileAdapter(arrayList, this.getActivity());
        // The adapter's callback comes from the host activity, which must be an
        // EventDetailActivity or this cast throws.
        adapter.setCallback(((EventDetailActivity) getActivity()).eventDetailActivityInterface);
        speakerFileRecycleView.setAdapter(adapter);
        if (arrayList.size() == 0) {
            PresentationFileCardView.setVisibility(View.GONE);
        } else {
            PresentationFileCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds which star was tapped from the view tag, not the view id. It redraws the stars and
     * submits the value, then upserts the local rating row.
     */
    private final View.OnClickListener ratingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String rating;
            switch (view.getTag().toString()) {
                case "speaker_rate_star_1":
                    setupRating("1");
                    rating = "1";
                    break;
                case "speaker_rate_star_2":
                    setupRating("2");
                    rating = "2";
                    break;
                case "speaker_rate_star_3":
                    setupRating("3");
                    rating = "3";
                    break;
                case "speaker_rate_star_4":
                    setupRating("4");
                    rating = "4";
                    break;
                case "speaker_rate_star_5":
                    setupRating("5");
                    rating = "5";
                    break;
                default:
                    // An unrecognized tag still submits and stores "0" but leaves the star images
                    // unchanged.
                    rating = "0";
                    break;
            }
            Utils.SubmitRatings(mContext, "speaker", String.valueOf(selectedSpeakerId), EventDetailActivity.selectedEventAttendeeId, "rating_rate", rating);
            // Get from DB
            Cursor cursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);
            // Column 0 of an existing row is its id, so at most one rating row per speaker is
            // updated rather than a second one being added.
            if (cursor.moveToFirst()) {
                // Existing Set
                ratingNoteDB.updateSpeakerRatingRow(cursor.getLong(0), selectedSpeakerId, rating, selectedEventId);

            } else {
                // No Existing Set
                ratingNoteDB.insertSpeakerRatingRow(selectedSpeakerId, rating, selectedEventId);
            }
            cursor.close();
        }
    };

    /**
     * Fills the first N stars and empties the rest for "1" to "5". Any other value, including the
     * "0" used when no rating exists, keeps the current images. Either way, the theme color filter
     * is applied to all five stars when a theme color is set.
     */
    private void setupRating(String count) {
        switch (count) {
            case "1":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                speakerRating1.setImageResource(R.drawable.star_filled);
                speakerRating2.setImageResource(R.drawable.star_filled);
                speakerRating3.setImageResource(R.drawable.star_filled);
                speakerRating4.setImageResource(R.drawable.star_filled);
                speakerRating5.setImageResource(R.drawable.star_filled);
                break;
        }
        // The theme color is compared with the text "null" before parsing, because
        // Color.parseColor throws on a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            speakerRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    private void setupRating() {
        // First check DB
        Cursor cursor = ratingNoteDB.getSpeakerRatingRowBySpeakerId(selectedSpeakerId);
        // Restores the stored rating from column 3. A stored value outside "1" to "5" matches no
        // case and calls nothing, so the color filter is then skipped too. With no row, "0" is
        // passed, which only applies the filter.
        if (cursor.moveToFirst()) {
            // Existing Set
            String ratingValue = cursor.getString(3);
            switch (ratingValue) {
                case "1":
                    setupRating("1");
                    break;
                case "2":
                    setupRating("2");
                    break;
                case "3":
                    setupRating("3");
                    break;
                case "4":
                    setupRating("4");
                    break;
                case "5":
                    setupRating("5");
                    break;
            }
        } else {
            // No Existing Set
            setupRating("0");
        }
        cursor.close();
    }

    private void setupNote() {
        // First check DB
        Cursor cursor = ratingNoteDB.getSpeakerNoteRowBySpeakerId(selectedSpeakerId);
        if (cursor.moveToFirst()) {
            // Existing Set
            noteValue = cursor.getString(3);
            // setText fires the TextWatcher, so noteValue is set to the same text again; a loaded
            // note makes the focus listener save on the next focus loss.
            speakerNote.setText(noteValue);
        }
        // Only the selection highlight is tinted here; the note text color is left as the layout
        // defines it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerNote.setHighlightColor(Color.parseColor(EventDetailActivity.themeColor));
        }
        cursor.close();
    }

    /**
     * Only the row count matters: zero rows means not a favourite. The icon is tinted afterwards
     * whenever a theme color is set.
     */
    private void assignFavourite() {
        // Determine if this page has been added to favourite or not
        Cursor cursor = favouriteDB.getSpeakerFavRowBySpeakerId(selectedSpeakerId);
        // The same count check as the click handler, so the initial icon and the toggle logic
        // agree on what counts as a favourite.
        if (cursor.getCount() == 0) {
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            speakerFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        cursor.close();
        if (!EventDetailActivity.themeColor.equals("null")) {
            speakerFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Appends column 2 of every disabled-module row for the event. The list is never cleared, so
     * building the view again adds duplicates, which does not change any contains check.
     */
    private void getDisableSpeakerModule() {
        Cursor cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            do {
                // Values are stored as strings, which is why assignData compares against the
                // string "63".
                disableModuleList.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
