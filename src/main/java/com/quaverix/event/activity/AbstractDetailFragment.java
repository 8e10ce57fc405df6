/*
 * Shows one abstract of an event and lets the attendee rate it with one to five stars, keep a note
 * on it, mark it as a favourite and add it to or remove it from the itinerary. onCreate reads the
 * abstract and attendee ids from the arguments and the event id from shared preferences, then
 * opens three database adapters that stay open until onDestroy. onCreateView binds the views and
 * loads the saved state in turn: rating, note, abstract fields, favourite, itinerary and
 * attachments. Ratings, notes and favourites are written to local tables and also passed to submit
 * helpers. The itinerary adapter is opened and closed inside each call that needs it.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uses the platform Fragment and expects EventDetailActivity as its host: it reads that activity's
 * static theme colour and attendee id, and casts getActivity() to it when wiring attachments.
 */
public class AbstractDetailFragment extends Fragment {

    private Context mContext;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private AbstractDBAdapter abstractDB;
    /**
     * Key for every local lookup in this fragment, taken from the fragment arguments in onCreate.
     */
    private String selectedAbstractId;
    /**
     * Only stored with a new itinerary row; ratings, notes and favourites pass
     * EventDetailActivity.selectedEventAttendeeId instead.
     */
    private String selectedAttendeeId;
    /**
     * Falls back to "" when the preference is absent; it is saved with every rating, note and
     * favourite row.
     */
    private String selectedEventId;
    private TextView textViewAbstractTitle, textViewAbstractTheme, textViewAbstractTopic, textViewAbstractCode, textViewKeywords, textViewRequiredEquipment, textViewAbstractStartTime, textViewAbstractEndTime, textViewAbstractVenue;
    private EditText abstractNote;
    private ImageView abstractRating1, abstractRating2, abstractRating3, abstractRating4, abstractRating5;
    private ImageView favouriteIcon, addItineraryIcon;
    /**
     * The two tag values mark whether the abstract is in the itinerary; addRemoveItinerary reads
     * the icon's tag to pick between adding and removing.
     */
    private static String addedItinerary = "addedItinerary";
    private static String removedItinerary = "removedItinerary";
    /**
     * Built in onCreate and attached to all five stars in onCreateView, so onCreate must run first
     * or the stars get a null listener.
     */
    private View.OnClickListener ratingListener;
    /**
     * Sentinel meaning "no stored note and no edit yet"; the focus listener saves nothing while
     * noteValue still holds it. setupNote or any keystroke replaces it.
     */
    private String noteValue = "com.quaverix.isEmptyValue";

    private CardView cardViewAttachment;
    private RecyclerView recyclerViewAttachment;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Read from the saved state under KEY_LAYOUT_MANAGER when present, otherwise set to linear in
     * onCreateView.
     */
    private AbstractDetailFragment.LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context kept here serves the database adapters, shared preferences,
        // strings and toasts for the whole lifetime of the fragment.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        // The fragment must be created with an arguments Bundle; a null Bundle makes the next line
        // throw.
        Bundle data = getArguments();
        selectedAbstractId = data.getString("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = data.getString("com.quaverix.event.selectedAttendeeId");
        // The same string resource is used as both the preferences file name and the key inside
        // it.
        SharedPreferences pref = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = pref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // Adapters are opened here so they are ready before onCreateView queries them; closeDB in
        // onDestroy releases them.
        openDB();

        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star's tag maps to an index of 0 to 4, which the second switch turns into
                // the text "1" to "5". For example, the view tagged "abstract_rate_star_3" gives
                // value 2, valueString "3", and fills the first three stars. A view with no tag
                // makes getTag().toString() throw.
                String tag = v.getTag().toString();
                int value = -1;
                switch (tag) {
                    case "abstract_rate_star_1":
                        value = 0;
                        break;
                    case "abstract_rate_star_2":
                        value = 1;
                        break;
                    case "abstract_rate_star_3":
                        value = 2;
                        break;
                    case "abstract_rate_star_4":
                        value = 3;
                        break;
                    case "abstract_rate_star_5":
                        value = 4;
                        break;
                }
                String valueString;
                switch (value) {
                    case 0:
                        valueString = "1";
                        setupRating(valueString);
                        break;
                    case 1:
                        valueString = "2";
                        setupRating(valueString);
                        break;
                    case 2:
                        valueString = "3";
                        setupRating(valueString);
                        break;
                    case 3:
                        valueString = "4";
                        setupRating(valueString);
                        break;
                    case 4:
                        valueString = "5";
                        setupRating(valueString);
                        break;
                    // An unknown tag leaves the stars untouched but still submits and stores "0".
                    default:
                        valueString = "0";
                        break;
                }

                /*Submit the ratings*/
                Utils.SubmitRatings(mContext, "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", valueString);

                /*Save the changes to the database*/
                Cursor cursorRating = ratingNoteDB.getAbstractRatingRowByAbstractId(selectedAbstractId);
                // An existing rating row is updated by its id in column 0; otherwise a new row is
                // inserted, so repeated taps rewrite the same row.
                if (cursorRating.moveToFirst()) {
                    ratingNoteDB.updateAbstractRatingRow(cursorRating.getLong(0), selectedAbstractId, valueString, selectedEventId);
                } else {
                    ratingNoteDB.insertAbstractRatingRow(selectedAbstractId, valueString, selectedEventId);
                }
                cursorRating.close();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views below are looked up from this inflated layout, so this must come first.
        View rootView = inflater.inflate(R.layout.abstract_detail_fragment, container, false);
        textViewAbstractTitle = rootView.findViewById(R.id.abstract_detail_main_title_tv);
        textViewAbstractTheme = rootView.findViewById(R.id.abstract_detail_theme_tv);
        textViewAbstractTopic = rootView.findViewById(R.id.abstract_detail_topic_tv);
        textViewAbstractCode = rootView.findViewById(R.id.abstract_detail_abstract_code_tv);
        textViewKeywords = rootView.findViewById(R.id.abstract_detail_keywords_tv);
        textViewRequiredEquipment = rootView.findViewById(R.id.abstract_detail_required_equipment_tv);
        textViewAbstractStartTime = rootView.findViewById(R.id.abstract_detail_start_time_tv);
        textViewAbstractEndTime = rootView.findViewById(R.id.abstract_detail_end_time_tv);
        textViewAbstractVenue = rootView.findViewById(R.id.abstract_detail_venue_tv);
        addItineraryIcon = rootView.findViewById(R.id.abstract_detail_add_itinerary);

        // Starts as "not in itinerary"; assignItinerary switches the tag to added when a stored
        // row exists.
        addItineraryIcon.setTag(removedItinerary);

        // A theme colour of the literal text "null" means no tint; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        if (!EventDetailActivity.themeColor.equals("null")) {
            addItineraryIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        abstractRating1 = rootView.findViewById(R.id.abstract_rate_star_1);
        abstractRating1.setOnClickListener(ratingListener);
        abstractRating2 = rootView.findViewById(R.id.abstract_rate_star_2);
        abstractRating2.setOnClickListener(ratingListener);
        abstractRating3 = rootView.findViewById(R.id.abstract_rate_star_3);
        abstractRating3.setOnClickListener(ratingListener);
        abstractRating4 = rootView.findViewById(R.id.abstract_rate_star_4);
        abstractRating4.setOnClickListener(ratingListener);
        abstractRating5 = rootView.findViewById(R.id.abstract_rate_star_5);
        abstractRating5.setOnClickListener(ratingListener);

        // Restores the stored rating. It needs all five star views assigned above.
        setupRating();

        abstractNote = rootView.findViewById(R.id.abstract_note_edit_text);

        // Losing focus is the save point for the note. The keyboard is hidden, and nothing is
        // saved while noteValue is still the sentinel. Otherwise the text is submitted; non-empty
        // text updates or inserts the note row, and empty text deletes any existing row. Example:
        // clearing a saved note sets noteValue to "", submits "" and removes the row.
        abstractNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    /*Only save the note when the pre-note value is not default*/
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        /*Submit the note to the server*/
                        Utils.SubmitRatings(mContext, "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);

                        if (!noteValue.isEmpty()) {
                            Cursor cursorNote = ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
                            if (cursorNote.moveToFirst()) {
                                ratingNoteDB.updateAbstractNoteRow(cursorNote.getLong(0), selectedAbstractId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertAbstractNoteRow(selectedAbstractId, noteValue, selectedEventId);
                            }
                            cursorNote.close();
                        } else {
                            Cursor cursorNote = ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
                            if (cursorNote.moveToFirst()) {
                                ratingNoteDB.deleteAbstractNoteRow(cursorNote.getLong(0));
                            }
                            cursorNote.close();
                        }
                    }
                }
            }
        });

        // Each edit copies the full text into noteValue, which the focus listener and onPause
        // later save.
        abstractNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Runs after the text watcher is added, so the setText in setupNote also passes through
        // onTextChanged. attachData may then hide the itinerary icon when a time is missing.
        setupNote();
        attachData();

        favouriteIcon = rootView.findViewById(R.id.abstract_detail_favourite_icon);
        // Returning true consumes the long press, so a long press only shows the hint and does not
        // also toggle the favourite.
        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavouriteInfo();
            }
        });
        // Sets the initial favourite image from the database and tints it.
        assignFavourite();

        addItineraryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRemoveItinerary();
            }
        });
        // Must run after the tag is set to removedItinerary above, because it only ever switches
        // the tag to added.
        assignItinerary();

        // These icons get the theme colour through Utils.SetupStaticImageColor; favouriteIcon is
        // tinted both here and in assignFavourite.
        ArrayList<ImageView> imageViewArrayList = new ArrayList<>();
        imageViewArrayList.add((ImageView) rootView.findViewById(R.id.abstract_detail_rating_image));
        imageViewArrayList.add((ImageView) rootView.findViewById(R.id.abstract_detail_attachment_image));
        imageViewArrayList.add(favouriteIcon);

        Utils.SetupStaticImageColor(imageViewArrayList, EventDetailActivity.themeColor, mContext);

        cardViewAttachment = rootView.findViewById(R.id.abstract_detail_attachment_card_view);
        recyclerViewAttachment = rootView.findViewById(R.id.abstract_detail_attachment_recycleview);

        // Placeholder only; setAttachmentRecyclerViewLayoutManager replaces it.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (AbstractDetailFragment.LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        // With no saved state, or no saved value, the attachment list defaults to linear.
        if (mCurrentLayoutManagerType == null)
            mCurrentLayoutManagerType = AbstractDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // The layout manager is set before setupAttachment attaches the adapter.
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();

        return rootView;
    }

    /**
     * Set RecyclerView's LayoutManager
     */
    private void setAttachmentRecyclerViewLayoutManager(AbstractDetailFragment.LayoutManagerType layoutManagerType) {
        // Keeps the scroll position when the manager is swapped. The cast also covers
        // GridLayoutManager, which extends LinearLayoutManager.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAttachment.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Each branch creates the manager and records the matching type, so
        // mCurrentLayoutManagerType always describes the manager in use; the default branch falls
        // back to linear.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = AbstractDetailFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AbstractDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AbstractDetailFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Column 18 of the abstract row holds the attachments as JSON array text. Each element must
     * have id, filename, filetype and path_of_file; a missing key, invalid JSON or the literal
     * "null" hides the whole card. An empty array "[]" still sets an adapter with no items and
     * leaves the card visible.
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> attachmentObjArrayList = new ArrayList<>();

        Cursor cursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        String attachmentString = cursor.getString(18);

        if (!attachmentString.equals("null")) {
            try {
                JSONArray attachment = new JSONArray(attachmentString);
                for (int i = 0; i < attachment.length(); i++) {
                    attachmentObjArrayList.add(new LocalVariable.attachmentObj(attachment.getJSONObject(i).getString("id"), attachment.getJSONObject(i).getString("filename"), attachment.getJSONObject(i).getString("filetype"), attachment.getJSONObject(i).getString("path_of_file")));
                }

                AttachmentAdapter adapter = new AttachmentAdapter(attachmentObjArrayList, "abstract", getActivity());
                // The adapter's callback comes from the host activity, so hosting this fragment
                // anywhere other than EventDetailActivity throws ClassCastException here.
                adapter.setCallback(((EventDetailActivity) getActivity()).eventDetailActivityInterface);
                recyclerViewAttachment.setAdapter(adapter);
            } catch (JSONException e) {
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The focus listener is called directly so that a note still being edited is saved when the
     * fragment pauses, even though focus never left the field.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (abstractNote.hasFocus()) {
            abstractNote.getOnFocusChangeListener().onFocusChange(abstractNote, false);
        }
    }

    /**
     * Closes the three adapters opened in onCreate; nothing in this fragment queries them after
     * this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
    }

    /**
     * Opens the adapters in the fragment's context. The itinerary adapter is not among them,
     * because it is opened per call.
     */
    private void openDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        abstractDB = new AbstractDBAdapter(mContext);

        favouriteDB.open();
        ratingNoteDB.open();
        abstractDB.open();
    }

    private void closeDB() {
        favouriteDB.close();
        ratingNoteDB.close();
        abstractDB.close();
    }

    /**
     * Column 3 of the rating row holds the stored value as text. "1" to "5" redraw and tint the
     * stars; any other stored value, such as the "0" from an unknown tag, calls nothing, so the
     * stars keep their layout images and no tint. With no row, setupRating("0") only tints the
     * stars.
     */
    private void setupRating() {
        Cursor cursorRating = ratingNoteDB.getAbstractRatingRowByAbstractId(selectedAbstractId);
        if (cursorRating.moveToFirst()) {
            String value = cursorRating.getString(3);
            int position = -1;
            switch (value) {
                case "1":
                    position = 0;
                    setupRating("1");
                    break;
                case "2":
                    position = 1;
                    setupRating("2");
                    break;
                case "3":
                    position = 2;
                    setupRating("3");
                    break;
                case "4":
                    position = 3;
                    setupRating("4");
                    break;
                case "5":
                    position = 4;
                    setupRating("5");
                    break;
            }
        } else {
            setupRating("0");
        }
        cursorRating.close();
    }

    /**
     * Maps "1" to "5" onto positions 0 to 4, fills every star up to that position and resets the
     * rest. For example, "4" gives position 3: stars one to four filled and star five reset. "0"
     * or any other text leaves position at -1, so the images stay as they are and only the tint is
     * applied.
     */
    private void setupRating(String value) {
        int position = -1;
        switch (value) {
            case "1":
                position = 0;
                break;
            case "2":
                position = 1;
                break;
            case "3":
                position = 2;
                break;
            case "4":
                position = 3;
                break;
            case "5":
                position = 4;
                break;
        }
        switch (position) {
            case 0:
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star); //Reset
                abstractRating3.setImageResource(R.drawable.star);  //Reset
                abstractRating4.setImageResource(R.drawable.star); //Reset
                abstractRating5.setImageResource(R.drawable.star); //Reset
                break;
            case 1:
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star);  //Reset
                abstractRating4.setImageResource(R.drawable.star); //Reset
                abstractRating5.setImageResource(R.drawable.star); //Reset
                break;
            case 2:
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star); //Reset
                abstractRating5.setImageResource(R.drawable.star); //Reset
                break;
            case 3:
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star_filled);
                abstractRating5.setImageResource(R.drawable.star); //Reset
                break;
            case 4:
                abstractRating1.setImageResource(R.drawable.star_filled);
                abstractRating2.setImageResource(R.drawable.star_filled);
                abstractRating3.setImageResource(R.drawable.star_filled);
                abstractRating4.setImageResource(R.drawable.star_filled);
                abstractRating5.setImageResource(R.drawable.star_filled);
                break;
        }
        // Tint is applied after the images are set and runs for every value, including "0".
        if (!EventDetailActivity.themeColor.equals("null")) {
            abstractRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            abstractRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Only a found row changes the icon; when there is none, the layout image and the removed tag
     * set in onCreateView remain.
     */
    private void assignItinerary() {
        ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();
        Cursor cursor = itineraryDB.getAbstractByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
            addItineraryIcon.setTag(addedItinerary);
        }
        cursor.close();
        itineraryDB.close();
    }

    /**
     * The icon and tag change only when the database call returns true, so a failed insert or
     * delete leaves the displayed state matching the table.
     */
    private void addRemoveItinerary() {
        if (addItineraryIcon.getTag().toString().equals(addedItinerary)) {
            if (removeItineraryFromDB()) {
                addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add));
                addItineraryIcon.setTag(removedItinerary);
                /*Notify the user*/
                Toast.makeText(mContext, mContext.getString(R.string.abstract_removed_from_itinerary), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (addItineraryToDB()) {
                addItineraryIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.item_add_filled));
                addItineraryIcon.setTag(addedItinerary);
                /*Notify the user*/
                Toast.makeText(mContext, mContext.getString(R.string.abstract_added_to_itinerary), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the result of deleteAbstractByAbstractId, which addRemoveItinerary uses to decide
     * whether to flip the icon.
     */
    private boolean removeItineraryFromDB() {
        ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();
        boolean delete = itineraryDB.deleteAbstractByAbstractId(selectedAbstractId);
        itineraryDB.close();
        return delete;
    }

    /**
     * Copies code (16), title (2), start (13), end (14) and venue (15) from the abstract row, plus
     * the attendee id, into the itinerary table. The same column numbers are used in attachData.
     * An insert result of -1 counts as failure, and a missing abstract row returns false without
     * opening the itinerary adapter.
     */
    private boolean addItineraryToDB() {
        boolean boo = false;
        Cursor cursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
            itineraryDB.open();
            boo = itineraryDB.insertAbstractRow(selectedAbstractId, cursor.getString(16), cursor.getString(2), cursor.getString(13), cursor.getString(14), cursor.getString(15), selectedAttendeeId) != -1;
            itineraryDB.close();
        }
        cursor.close();
        return boo;
    }

    /**
     * Column 3 of the note row is the note text. With no row, noteValue keeps its sentinel, so
     * leaving the field without typing saves nothing.
     */
    private void setupNote() {
        Cursor cursorNote = ratingNoteDB.getAbstractNoteRowByAbstractId(selectedAbstractId);
        if (cursorNote.moveToFirst()) {
            noteValue = cursorNote.getString(3);
            abstractNote.setText(noteValue);
        }
        cursorNote.close();
    }

    /**
     * Toggles on the number of rows: with none, a favourite row is inserted, and otherwise every
     * favourite row for this abstract is deleted. The local table and icon change before the
     * submit helper is called, and that call's outcome is not checked here.
     */
    private void saveFavouriteInfo() {
        /*Check the DB for existing favourite*/
        Cursor cursorYes = favouriteDB.getAbstractFavRowByAbstractId(selectedAbstractId);
        if (cursorYes.getCount() == 0) {
            /*Set the imageIcon to be favourite*/
            favouriteIcon.setImageResource(R.drawable.favourite_added);
            /*Save the information to the database*/
            favouriteDB.insertAbstractFavRow(selectedAbstractId, selectedEventId);
            /*Show a notification to user*/
            Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
            /*Submit the favourite to server*/
            AgendaDetailFragment.submitFavoriteInfo("add", "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, mContext);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
            favouriteDB.deleteAbstractFavRowByAbstractId(selectedAbstractId);
            Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
            /*Submit the removal to server*/
            AgendaDetailFragment.submitFavoriteInfo("remove", "abstract", selectedAbstractId, EventDetailActivity.selectedEventAttendeeId, mContext);
        }
        cursorYes.close();
    }

    /**
     * Same row-count test as saveFavouriteInfo, so the icon reflects the table when the view is
     * created.
     */
    private void assignFavourite() {
        /*Check with DB to see if it is a favourite*/
        Cursor cursorDB = favouriteDB.getAbstractFavRowByAbstractId(selectedAbstractId);
        if (cursorDB.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        cursorDB.close();
        if (!EventDetailActivity.themeColor.equals("null")) {
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Fills the text fields from the abstract row. Title is in column 2, topic in 4, theme in 6,
     * keywords in 8 and code in 16. Column 17 must be "true" or "false" to show the equipment
     * line. Columns 13, 14 and 15 are hidden when they hold the text "null". Example: start
     * "10:00" with end "null" shows the start time, hides the end time and hides the itinerary
     * icon.
     */
    private void attachData() {
        Cursor cursor = abstractDB.getAbstractByAbstractId(selectedAbstractId);
        if (cursor.moveToFirst()) {
            textViewAbstractTitle.setText(cursor.getString(2));
            textViewAbstractTheme.setText(mContext.getString(R.string.abstract_theme_caption, cursor.getString(6)));
            textViewAbstractTopic.setText(mContext.getString(R.string.abstract_topic_caption, cursor.getString(4)));
            textViewAbstractCode.setText(getString(R.string.abstract_code_caption, cursor.getString(16)));

            /*If Keywords is available, show it, otherwise hide it*/
            if (!cursor.getString(8).equals("") && !cursor.getString(8).equals("null")) {
                textViewKeywords.setText(getString(R.string.abstract_keyword_caption, cursor.getString(8)));
            } else {
                textViewKeywords.setVisibility(View.GONE);
            }

            /*If required Equipment is available, show it, otherwise hide it*/
            if (cursor.getString(17).equals("true")) {
                textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_yes_replacement)));
            } else if (cursor.getString(17).equals("false")) {
                textViewRequiredEquipment.setText(getString(R.string.abstract_required_equipment, getString(R.string.abstract_no_replacement)));
            } else {
                textViewRequiredEquipment.setVisibility(View.GONE);
            }

            /*If Start time is available, show it, otherwise hide it*/
            if (cursor.getString(13).equals("null")) {
                textViewAbstractStartTime.setVisibility(View.GONE);
            } else {
                textViewAbstractStartTime.setText(getString(R.string.abstract_start_time_title, cursor.getString(13)));
            }

            /*If end time is available, show it, otherwise hide it*/
            if (cursor.getString(14).equals("null")) {
                textViewAbstractEndTime.setVisibility(View.GONE);
            } else {
                textViewAbstractEndTime.setText(getString(R.string.abstract_end_time_title, cursor.getString(14)));
            }

            /*If Venue is available, show it, otherwise hide it*/
            if (cursor.getString(15).equals("null")) {
                textViewAbstractVenue.setVisibility(View.GONE);
            } else {
                textViewAbstractVenue.setText(getString(R.string.abstract_venue_title, cursor.getString(15)));
            }

            /*If start time or end time is missing, hide the itinerary icon*/
            if (cursor.getString(13).equals("null") || cursor.getString(14).equals("null")) {
                addItineraryIcon.setVisibility(View.GONE);
            }
        }

        // Closed on both paths, including when no row was found.
        cursor.close();
    }
}
