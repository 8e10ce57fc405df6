/*
 * Shows one session's details and lets the attendee rate it, keep a note, mark it as a favourite
 * and add it to an itinerary. onCreate reads the session and attendee ids from the arguments and
 * the event id from shared preferences, opens the long-lived database adapters and builds the star
 * listener. onCreateView then binds the views, loads each piece of saved state from local tables
 * and wires the click, focus and text handlers. Each user change repaints its icon, writes or
 * deletes a local row and, for rating, note and favourite, hands the value to Utils.SubmitRatings
 * or AgendaDetailFragment.submitFavoriteInfo. The description WebView starts collapsed to 250
 * pixels, with a show more toggle.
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
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

public class SessionDetailFragment extends Fragment {

    /**
     * Every lookup and write in this fragment is keyed by this id.
     */
    private String selectedSessionId;
    /**
     * Used only when building an itinerary row; the rating, note and favourite calls pass
     * EventDetailActivity.selectedEventAttendeeId instead.
     */
    private String selectedAttendeeId;
    /**
     * Read from shared preferences, falling back to "" when nothing is stored, and saved alongside
     * each rating, note, favourite and itinerary row.
     */
    private String selectedEventId;

    private TextView textViewSessionDetailTitle;
    private TextView textViewSessionDetailStartTime;
    private TextView textViewSessionDetailEndTime;
    private TextView textViewSessionDetailVenue;
    private TextView textViewSessionDetailDescription;
    /**
     * Toggles the description height, and is hidden when the description fits in 250 pixels or is
     * empty.
     */
    private TextView textViewShowMore;
    private WebView webViewSessionDetailDescription;

    private ImageView sessionFavouriteIcon;
    private ImageView sessionRating1;
    private ImageView sessionRating2;
    private ImageView sessionRating3;
    private ImageView sessionRating4;
    private ImageView sessionRating5;

    private EditText sessionNote;
    private ImageView imageViewAddToCalendar;

    /**
     * The calendar icon carries one of these two tags, and its click handler compares the tag with
     * addedToCalendar to choose between removing and adding. setupCalendarIcon therefore has to
     * set a tag before the first click.
     */
    private String noAddedToCalendar = "addToCalendar";
    private String addedToCalendar = "addedToCalendar";

    /**
     * One listener is shared by all five stars, which it tells apart by their view tags.
     */
    private View.OnClickListener ratingListener;
    /**
     * The sentinel means the note is untouched: nothing was loaded and nothing was typed, so
     * losing focus submits nothing. After a load or an edit this holds the current text, and ""
     * means the user cleared the note.
     */
    private String noteValue = "com.quaverix.isEmptyValue";


    private SessionDBAdapter sessionDB;
    private FavouriteDBAdapter favouriteDB;
    private SpeakerDBAdapter speakerDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private EventDBAdapter eventDB;


    /**
     * The activity's base context, used for the adapters, preferences, toasts and string lookups.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();

        // The arguments must carry the session and attendee ids under these keys.
        Bundle b = getArguments();
        selectedSessionId = b.getString("com.quaverix.event.selectedSessionId");
        selectedAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");
        // The same string resource serves both as the preferences file name and as the key inside
        // it.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferences.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        // The adapters are opened here so they are ready before onCreateView runs the setup
        // queries.
        openDB();

        // Maps the clicked star's tag to a count, repaints the stars, submits the value and then
        // saves it locally. For example, star 3 gives "3", so stars 1 to 3 are filled and "3" is
        // stored.
        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view whose tag matches no case leaves the stars as they are, but "0" is still
                // submitted and stored.
                String rateCount = "0";
                final String string = view.getTag().toString();
                switch (string) {
                    case "session_rate_star_1":
                        setupRating("1");
                        rateCount = "1";
                        break;
                    case "session_rate_star_2":
                        setupRating("2");
                        rateCount = "2";
                        break;
                    case "session_rate_star_3":
                        setupRating("3");
                        rateCount = "3";
                        break;
                    case "session_rate_star_4":
                        setupRating("4");
                        rateCount = "4";
                        break;
                    case "session_rate_star_5":
                        setupRating("5");
                        rateCount = "5";
                        break;
                    default:
                        break;
                }
                // The rating is submitted with kind "session" and field "rating_rate" before the
                // local row is written.
                Utils.SubmitRatings(mContext,
                        "session",
                        selectedSessionId,
                        EventDetailActivity.selectedEventAttendeeId,
                        "rating_rate",
                        rateCount);

                // Upserts the rating: the first existing row for the session, identified by its id
                // in column 0, is updated; otherwise a new row is inserted.
                Cursor cursor = ratingNoteDB.getSessionRatingRowBySessionId(selectedSessionId);
                if (cursor.moveToFirst()) {
                    ratingNoteDB.updateSessionRatingRow(cursor.getLong(0),
                            selectedSessionId,
                            rateCount,
                            selectedEventId);
                } else {
                    ratingNoteDB.insertSessionRatingRow(selectedSessionId,
                            rateCount,
                            selectedEventId);
                }
                cursor.close();
            }
        };


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.session_detail_fragment, container, false);

        textViewSessionDetailTitle = (TextView) v.findViewById(R.id.session_detail_sessionTitle);
        textViewSessionDetailStartTime = (TextView) v.findViewById(R.id.session_detail_start_time_tv);
        textViewSessionDetailEndTime = (TextView) v.findViewById(R.id.session_detail_end_time_tv);
        textViewSessionDetailVenue = (TextView) v.findViewById(R.id.session_detail_venue_tv);
        textViewSessionDetailDescription = (TextView) v.findViewById(R.id.session_detail_description_tv);
        webViewSessionDetailDescription = (WebView) v.findViewById(R.id.session_detail_description_wv);
        textViewShowMore = (TextView) v.findViewById(R.id.session_detail_show_more_text_view);

        // ratingListener is already built, because onCreate runs before onCreateView.
        sessionRating1 = (ImageView) v.findViewById(R.id.session_rate_star_1);
        sessionRating1.setOnClickListener(ratingListener);

        sessionRating2 = (ImageView) v.findViewById(R.id.session_rate_star_2);
        sessionRating2.setOnClickListener(ratingListener);

        sessionRating3 = (ImageView) v.findViewById(R.id.session_rate_star_3);
        sessionRating3.setOnClickListener(ratingListener);

        sessionRating4 = (ImageView) v.findViewById(R.id.session_rate_star_4);
        sessionRating4.setOnClickListener(ratingListener);

        sessionRating5 = (ImageView) v.findViewById(R.id.session_rate_star_5);
        sessionRating5.setOnClickListener(ratingListener);

        // Runs only after all five stars are bound, because it touches every one of them.
        setupRating();

        sessionNote = (EditText) v.findViewById(R.id.session_note_edit_text);
        // When the field loses focus and the note was loaded or edited, the text is submitted as
        // "note_string". A non-empty note is then upserted, and an empty one deletes the stored
        // row.
        sessionNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Saving happens only when focus leaves the note field, not on each keystroke. A
                // note that is still focused when the screen pauses is saved from onPause.
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(v, mContext);
                    // The sentinel means no load and no edit happened, so there is nothing to
                    // submit.
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "session", selectedSessionId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        // Clearing the text removes the row instead of storing "". For example, a
                        // stored "abc" erased to "" is submitted as "" and its row is deleted.
                        if (!noteValue.isEmpty()) {
                            Cursor noteCursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);
                            if (noteCursor.moveToFirst()) {
                                ratingNoteDB.updateSessionNoteRow(noteCursor.getLong(0), selectedSessionId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertSessionNoteRow(selectedSessionId, noteValue, selectedEventId);
                            }
                            noteCursor.close();
                        } else {
                            Cursor cursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);
                            if (cursor.moveToFirst()) {
                                ratingNoteDB.deleteSessionNoteRow(cursor.getLong(0));
                            }
                            cursor.close();
                        }
                    }
                }
            }
        });

        // Keeps noteValue equal to the field's text after each edit, so the focus handler can read
        // it directly.
        sessionNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The watcher is already attached, so setText here also sets noteValue. Either way,
        // noteValue ends up equal to the stored note.
        setupNote();


        // Needs the title, time, venue, description and toggle views bound above.
        assignData();


        sessionFavouriteIcon = (ImageView) v.findViewById(R.id.session_detail_favourite_icon);
        // Whether a favourite row exists decides whether the click adds or removes. The icon, the
        // local table, a toast and the submitted action ("add" or "remove") all change together.
        sessionFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = favouriteDB.getSessionFavRowBySessionId(selectedSessionId);
                // A count of zero means the session is not a favourite yet, so it is added.
                // Otherwise the rows are deleted by session id.
                if (cursor.getCount() == 0) {
                    sessionFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertSessionFavRow(selectedSessionId, selectedEventId);

                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();

                    AgendaDetailFragment.submitFavoriteInfo(
                            "add",
                            "session",
                            selectedSessionId,
                            EventDetailActivity.selectedEventAttendeeId,
                            mContext);
                } else {
                    sessionFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteSessionFavRowBySessionId(selectedSessionId);

                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();

                    AgendaDetailFragment.submitFavoriteInfo(
                            "remove",
                            "session",
                            selectedSessionId, EventDetailActivity.selectedEventAttendeeId,
                            mContext);
                }
                cursor.close();
            }
        });
        // Shows the saved favourite state once the icon view exists.
        setupFavourite();

        imageViewAddToCalendar = (ImageView) v.findViewById(R.id.session_detail_calender_icon);
        imageViewAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the drawable, records whether the session is in the itinerary.
                if (imageViewAddToCalendar.getTag().equals(addedToCalendar)) {
                    removeFromItinerary();
                } else {
                    addToItinerary();
                }
            }
        });
        // Sets the initial tag that the click handler above depends on.
        setupCalendarIcon();

        // Tints the four section icons with the event theme colour.
        ArrayList<ImageView> imageViews = new ArrayList<>();
        ImageView info = (ImageView) v.findViewById(R.id.session_detail_description_image);
        ImageView rating = (ImageView) v.findViewById(R.id.session_detail_rating_image);
        ImageView calender = imageViewAddToCalendar;
        ImageView favorite = sessionFavouriteIcon;
        imageViews.add(info);
        imageViews.add(rating);
        imageViews.add(calender);
        imageViews.add(favorite);
        Utils.SetupStaticImageColor(imageViews, EventDetailActivity.themeColor, mContext);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the fragment pauses while the note still has focus, focus never leaves, so the
        // listener is called directly with hasFocus false. This saves the edit in progress and
        // also hides the keyboard.
        if (sessionNote.hasFocus()) {
            sessionNote.getOnFocusChangeListener().onFocusChange(sessionNote, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the adapters opened in onCreate.
        closeDB();
    }

    /**
     * Opens the five adapters that live as long as the fragment; closeDB closes the same five.
     */
    private void openDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        favouriteDB.close();
        sessionDB.close();
        speakerDB.close();
        ratingNoteDB.close();
        eventDB.close();
    }


    /**
     * Fills the header from the session row. Column 2 is the title, 3 the description HTML, 4 the
     * venue, 5 the start time and 6 the end time.
     */
    private void assignData() {
        Cursor cursor = sessionDB.getSessionRowBySessionId(selectedSessionId);
        textViewSessionDetailTitle.setText(cursor.getString(2));

        // Both the text "null" and "" count as missing, and a missing value is formatted with the
        // empty_string resource. A start of "09:00" is formatted into session_detail_start_time.
        if (!cursor.getString(5).equals("null") &&
                !cursor.getString(5).equals("")) {
            textViewSessionDetailStartTime.setText(getResources().getString(
                    R.string.session_detail_start_time, cursor.getString(5)));
        } else {
            textViewSessionDetailStartTime.setText(getResources().getString(
                    R.string.session_detail_start_time, getResources().getString(R.string.empty_string)));
        }


        if (!cursor.getString(6).equals("null") &&
                !cursor.getString(6).equals("")) {
            textViewSessionDetailEndTime.setText(getResources().getString(
                    R.string.session_detail_end_time, cursor.getString(6)));
        } else {
            textViewSessionDetailEndTime.setText(getResources().getString(
                    R.string.session_detail_end_time, getResources().getString(R.string.empty_string)));
        }

        if (!cursor.getString(4).equals("null") && !cursor.getString(4).equals("")) {
            textViewSessionDetailVenue.setText(getResources().getString(R.string.session_detail_venue, cursor.getString(4)));
        } else {
            textViewSessionDetailVenue.setText(getResources().getString(R.string.session_detail_venue, getResources().getString(R.string.empty_string)));
        }
        // Toggles the description between its collapsed height and full height
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collapsed state is tracked only by the height being exactly 250. Clicking at
                // 250 switches to WRAP_CONTENT with the label show_less; clicking again restores
                // 250 with the label show_more.
                ViewGroup.LayoutParams param = webViewSessionDetailDescription.getLayoutParams();
                if (param.height == 250) {
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    param.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                webViewSessionDetailDescription.setLayoutParams(param);
            }
        });

        if (!cursor.getString(3).equals("null") && !cursor.getString(3).equals("")) {
            // The description is rendered as HTML with an empty base URL.
            webViewSessionDetailDescription.loadDataWithBaseURL("", cursor.getString(3), "text/html", "UTF-8", "");
            // After the first layout the WebView has its natural height. Above 250 it is clamped
            // and the toggle stays visible; otherwise nothing is hidden, so the toggle goes. The
            // listener then removes itself, so a later layout, such as one after expanding, does
            // not clamp the description again.
            webViewSessionDetailDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (webViewSessionDetailDescription.getHeight() > 250) {
                        ViewGroup.LayoutParams layoutParams = webViewSessionDetailDescription.getLayoutParams();
                        layoutParams.height = 250;
                        webViewSessionDetailDescription.setLayoutParams(layoutParams);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }

                    webViewSessionDetailDescription.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            // A missing description shows "-", and the toggle is hidden.
            webViewSessionDetailDescription.loadDataWithBaseURL("", "-", "text/html", "UTF-8", "");
            textViewShowMore.setVisibility(View.GONE);
        }

        cursor.close();

    }

    /**
     * Fills the first n stars for "1" to "5" and leaves the rest outlined. Any other value,
     * including "0", leaves the images unchanged, and the theme tint is applied in every case.
     */
    private void setupRating(final String flagRate) {
        switch (flagRate) {
            case "1":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star);
                sessionRating3.setImageResource(R.drawable.star);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;

            case "2":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;

            case "3":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star);
                sessionRating5.setImageResource(R.drawable.star);
                break;

            case "4":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star_filled);
                sessionRating5.setImageResource(R.drawable.star);
                break;

            case "5":
                sessionRating1.setImageResource(R.drawable.star_filled);
                sessionRating2.setImageResource(R.drawable.star_filled);
                sessionRating3.setImageResource(R.drawable.star_filled);
                sessionRating4.setImageResource(R.drawable.star_filled);
                sessionRating5.setImageResource(R.drawable.star_filled);
                break;
            default:
        }

        // The text "null" means no theme colour, so the stars keep their untinted images.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            sessionRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Restores the saved rating from column 3. A stored "1" to "5" repaints and tints the stars.
     * Any other stored value calls nothing, so no tint is applied. With no row, "0" is passed,
     * which only applies the tint.
     */
    private void setupRating() {
        Cursor cursor = ratingNoteDB.getSessionRatingRowBySessionId(selectedSessionId);
        if (cursor.moveToFirst()) {
            String dbRatingValue = cursor.getString(3);
            switch (dbRatingValue) {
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
                default:
                    break;
            }
        } else {
            setupRating("0");
        }

        cursor.close();
    }

    /**
     * Column 3 holds the note text. With no row, noteValue keeps its sentinel, so leaving the
     * field without typing submits nothing.
     */
    private void setupNote() {
        Cursor cursor = ratingNoteDB.getSessionNoteRowBySessionId(selectedSessionId);

        if (cursor.moveToFirst()) {
            noteValue = cursor.getString(3);
            sessionNote.setText(noteValue);
        }
        cursor.close();
    }

    /**
     * An empty result shows the removed icon, and any row shows the added one; the theme tint
     * follows.
     */
    private void setupFavourite() {
        Cursor cursor = favouriteDB.getSessionFavRowBySessionId(selectedSessionId);

        if (cursor.getCount() == 0) {
            sessionFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            sessionFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        cursor.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            sessionFavouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * Opens a short-lived itinerary adapter, sets the icon and its tag from whether a row exists,
     * and closes the adapter again.
     */
    private void setupCalendarIcon() {

        ItineraryDBAdapter2 itineraryDB2 = new ItineraryDBAdapter2(mContext);
        itineraryDB2.open();

        Cursor cursor = itineraryDB2.getSessionBySessionId(selectedSessionId);
        if (cursor.moveToFirst()) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            imageViewAddToCalendar.setTag(addedToCalendar);
        } else {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            imageViewAddToCalendar.setTag(noAddedToCalendar);
        }

        cursor.close();
        itineraryDB2.close();


        if (!EventDetailActivity.themeColor.equals("null")) {
            imageViewAddToCalendar.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }


    /**
     * The icon, tag and toast change only when the delete reports success; otherwise the session
     * still shows as added.
     */
    private void removeFromItinerary() {
        if (removeItineraryFromDB()) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            imageViewAddToCalendar.setTag(noAddedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.session_remove_from_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the adapter's delete result, and closes the adapter in either case.
     */
    private boolean removeItineraryFromDB() {
        ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();

        boolean result = false;

        if (itineraryDB.deleteSessionBySessionId(selectedSessionId)) {
            result = true;
        }

        itineraryDB.close();
        return result;
    }

    /**
     * The UI switches to the added state only when the insert succeeds.
     */
    private void addToItinerary() {
        if (addItineraryToDB()) {
            imageViewAddToCalendar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            imageViewAddToCalendar.setTag(addedToCalendar);
            Toast.makeText(mContext, mContext.getString(R.string.session_add_to_itinerary), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Copies the session into the itinerary table: title from column 2, start from 5, end from 6,
     * venue from 4, plus selectedAttendeeId. Returns false when the session row is absent.
     */
    private boolean addItineraryToDB() {
        boolean result = false;
        Cursor cursor = sessionDB.getSessionRowBySessionId(selectedSessionId);
        if (cursor.moveToFirst()) {
            String eventId = selectedEventId;
            // The name saved as eventName is column 2 of the session's agenda row.
            String eventName = sessionDB.getSessionAgendaRowBySessionId(selectedSessionId).getString(2);
            ItineraryDBAdapter2 itineraryDB2 = new ItineraryDBAdapter2(mContext);
            itineraryDB2.open();

            long dbResult = itineraryDB2.insertSessionRow(
                    selectedSessionId,
                    eventName,
                    eventId,
                    cursor.getString(2),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(4),
                    selectedAttendeeId

            );
            // A result of -1 is treated as a failed insert, and any other id as success.
            if (dbResult != -1) {
                result = true;
            }

            itineraryDB2.close();
        }
        cursor.close();
        return result;
    }



}
