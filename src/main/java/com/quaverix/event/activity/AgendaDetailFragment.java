/*
 * Shows one agenda item of the selected event and lets the attendee rate it, keep a note on it,
 * mark it as a favourite and add it to their itinerary. onCreate reads the agenda id from the
 * fragment arguments and the event id from shared preferences, then opens the database adapters.
 * onCreateView fills the views from the agenda row and draws the saved rating, note, favourite and
 * itinerary state. Each user action writes the local database first. Ratings, notes and favourites
 * are also sent to the server through Utils or an HttpRequestService intent. The adapters opened
 * in onCreate stay open until onDestroy, so every view callback can use them in between.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.ItineraryDBAdapter2;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

/**
 * The fields below are filled in onCreate and onCreateView and then shared by the listeners, which
 * run only after both have finished.
 */
public class AgendaDetailFragment extends Fragment {

    private Context mContext;

    private Tracker mTracker;

    /**
     * Holds the container passed to onCreateView.
     */
    ViewGroup viewGroup;
    /**
     * Agenda id from the fragment arguments; every database lookup and server submission below is
     * keyed on it.
     */
    private String selectedAgendaId;

    /**
     * These adapters are opened in onCreate and closed in onDestroy; any code that uses them
     * between those calls can assume they are open.
     */
    private AgendaDBAdapter agendaDB;
    private SessionDBAdapter sessionDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private SpeakerDBAdapter speakerDB;

    private FavouriteDBAdapter favouriteDB;

    private TextView textViewAgendaDetailTitle;
    private TextView textViewAgendaDetailVenue;
    private TextView textViewAgendaDetailDescription;
    private TextView textViewAgendaDetailStartTime;
    private TextView textViewAgendaDetailEndTime;

    private TextView textViewShowMore;

    /**
     * The five star views share ratingListener, which tells them apart by the tag string each one
     * carries.
     */
    private ImageView agendaRating1, agendaRating2, agendaRating3, agendaRating4, agendaRating5;

    private WebView webViewDescription;

    private EditText agendaNote;
    /**
     * Sentinel meaning "no note loaded or typed yet". While noteValue still equals it, losing
     * focus saves nothing, so a note the user never touched is not sent. Any real text, including
     * the empty string, replaces it.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    /**
     * selectedAttendeeId comes from the arguments and is only written into itinerary rows;
     * ratings, notes and favourites use EventDetailActivity.selectedEventAttendeeId instead.
     */
    private String selectedAttendeeId, selectedEventId;

    private ImageView favouriteIcon;

    private ImageView addToCalender;
    /**
     * These two strings are stored as the calendar icon's tag, and the click handler reads the tag
     * back to decide whether to add or remove. The tag therefore has to be updated in step with
     * the icon image.
     */
    final String noAddedToCalendar = "addToCalendar";
    final String addedToCalendar = "addedToCalendar";

    EventDBAdapter eventDB;
    /**
     * Set once in onCreate from checkIsModuleDisable.
     */
    boolean isDisable = false;

    //image view
    ImageView imageViewStartTime, imageViewEndTime, imageViewVenue, imageViewDescription, imageViewRating;

    /**
     * Built in onCreate, before onCreateView attaches it to the stars; if that order changed, the
     * stars would get a null listener.
     */
    private View.OnClickListener ratingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        //get data from activity by getarguement
        Bundle data = getArguments();
        // Both ids come from the keys the launching activity put in the arguments; getArguments
        // must not return null here.
        selectedAgendaId = data.getString("com.quaverix.event.selectedAgendaId");
        selectedAttendeeId = data.getString("com.quaverix.event.selectedAttendeeId");

        // The same resource string is used for both the preferences file name and the key inside
        // it. A missing value becomes the empty string.
        SharedPreferences sharedPreferencesAttendeeId = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferencesAttendeeId.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // The adapters have to be open before onCreateView runs, because it reads ratings, notes,
        // favourites and the agenda row straight away.
        openFavouriteDB();
        openAgendaDB();
        openSessionDB();
        openRatingNoteDB();
        openSpeakerDB();

        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag string picks the rating, for example "agenda_rate_star_3" gives 3, so
                // every star must carry one of these five tags.
                String cache = view.getTag().toString();

                // Starts as "5" so that the star-5 case needs no assignment of its own. Any
                // unknown tag falls to default, which submits "0" and leaves the star images as
                // they are.
                String submitRating = "5";
                //set up rating
                switch (cache) {
                    case "agenda_rate_star_1":
                        setupRating("1");
                        submitRating = "1";
                        break;
                    case "agenda_rate_star_2":
                        setupRating("2");
                        submitRating = "2";
                        break;
                    case "agenda_rate_star_3":
                        setupRating("3");
                        submitRating = "3";
                        break;
                    case "agenda_rate_star_4":
                        setupRating("4");
                        submitRating = "4";
                        break;
                    case "agenda_rate_star_5":
                        setupRating("5");
                        break;
                    default:
                        submitRating = "0";
                        break;
                }

                // The rating goes to the server first and is then stored locally. The local store
                // is an upsert: if a rating row exists for this agenda, its id in column 0 is
                // updated; otherwise a new row is inserted. This keeps at most one rating row per
                // agenda from this path.
                Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", submitRating);

                //save rating to db here, insert new row if not exist
                Cursor ratingRow = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
                if (ratingRow.moveToFirst()) {
                    ratingNoteDB.updateAgendaRatingRow(ratingRow.getLong(0), selectedAgendaId, submitRating, selectedEventId);
                } else {
                    ratingNoteDB.insertAgendaRatingRow(selectedAgendaId, submitRating, selectedEventId);
                }
                ratingRow.close();
            }
        };

        // The result says whether this event's disabled-module list contains the "Real Time Q&A"
        // entry.
        isDisable = checkIsModuleDisable(selectedEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //get view from xml and attach
        View rootView = inflater.inflate(R.layout.agenda_detail_fragment, container, false);
        // Stores the parent container; it is not read again in this class.
        viewGroup = container;

        textViewAgendaDetailTitle = (TextView) rootView.findViewById(R.id.agenda_detail_main_title_tv);
        textViewAgendaDetailStartTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_start_time_tv);
        textViewAgendaDetailEndTime = (TextView) rootView.findViewById(R.id.agenda_detail_main_end_time_tv);
        textViewAgendaDetailVenue = (TextView) rootView.findViewById(R.id.agenda_detail_main_venue_tv);
        textViewAgendaDetailDescription = (TextView) rootView.findViewById(R.id.agenda_detail_description_tv);
        webViewDescription = (WebView) rootView.findViewById(R.id.agenda_detail_description_wv);
        textViewShowMore = (TextView) rootView.findViewById(R.id.agenda_detail_show_more_text_view);

        // Each star gets the shared listener; pressing the third star, for example, fills stars 1
        // to 3 and submits "3".
        agendaRating1 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_1);
        agendaRating1.setOnClickListener(ratingListener);
        agendaRating2 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_2);
        agendaRating2.setOnClickListener(ratingListener);
        agendaRating3 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_3);
        agendaRating3.setOnClickListener(ratingListener);
        agendaRating4 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_4);
        agendaRating4.setOnClickListener(ratingListener);
        agendaRating5 = (ImageView) rootView.findViewById(R.id.agenda_rate_star_5);
        agendaRating5.setOnClickListener(ratingListener);

        // Draws the stored rating; it must run after all five star fields are assigned, because
        // setupRating(String) touches every one of them.
        setupRating();

        agendaNote = (EditText) rootView.findViewById(R.id.agenda_note_edit_text);
        // The note is saved only when the field loses focus, not on each keystroke. Leaving the
        // screen while the field still has focus runs the same save from onPause.
        agendaNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The work runs only when focus is lost; gaining focus does nothing.
                if (!hasFocus) {
                    LocalUtil.hideKeyboard(view, mContext);

                    //saving note
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);

                        if (!noteValue.isEmpty()) {
                            Cursor ratingRow = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (ratingRow.moveToFirst()) {
                                ratingNoteDB.updateAgendaNoteRow(ratingRow.getLong(0), selectedAgendaId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertAgendaNoteRow(selectedAgendaId, noteValue, selectedEventId);
                            }
                            ratingRow.close();
                        } else {
                            Cursor ratingRow = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
                            if (ratingRow.moveToFirst()) {
                                ratingNoteDB.deleteAgendaNoteRow(ratingRow.getLong(0));
                            }
                            ratingRow.close();
                        }
                    }
                }
            }
        });
        // The watcher copies the text on every change, so the focus handler always sees the latest
        // value. Because it is added before setupNote, the setText there also goes through it.
        agendaNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //save data continuously
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Loads the stored note after both listeners are attached; when a row exists, noteValue
        // becomes the stored text and no longer holds the sentinel.
        setupNote();

        // Fills the title, times, venue and description from the agenda row.
        attachData();

        //set up favourite button
        favouriteIcon = (ImageView) rootView.findViewById(R.id.agenda_detail_favourite_icon);
        favouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the favourite: it is added if no row exists and removed if one
                // does.
                saveFavouriteInfo();
            }
        });
        // Draws the icon from the stored favourite state; this must run after favouriteIcon is
        // assigned above.
        assignFavourite();

        addToCalender = (ImageView) rootView.findViewById(R.id.agenda_detail_calender_icon);
        addToCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set by setupCalendarIcon, addToItinerary or removeFromItinerary tells
                // which action applies; any tag other than addedToCalendar counts as not added.
                if (addToCalender.getTag().equals(addedToCalendar)) {
                    removeFromItinerary();
                } else {
                    addToItinerary();
                }
            }
        });
        // Sets the first image and tag; the click handler depends on that tag being present.
        setupCalendarIcon();


        imageViewStartTime = (ImageView) rootView.findViewById(R.id.agenda_detail_start_time_image);
        imageViewEndTime = (ImageView) rootView.findViewById(R.id.agenda_detail_end_time_image);
        imageViewVenue = (ImageView) rootView.findViewById(R.id.agenda_detail_venue_image);
        imageViewDescription = (ImageView) rootView.findViewById(R.id.agenda_detail_description_image);
        imageViewRating = (ImageView) rootView.findViewById(R.id.agenda_detail_rating_image);

        // The start, end, venue, description and rating icons, plus the favourite and calendar
        // icons, are tinted together with the event theme color by Utils.
        ArrayList<ImageView> imageViewList = new ArrayList<>();
        imageViewList.add(imageViewStartTime);
        imageViewList.add(imageViewEndTime);
        imageViewList.add(imageViewVenue);
        imageViewList.add(imageViewDescription);
        imageViewList.add(imageViewRating);
        imageViewList.add(favouriteIcon);
        imageViewList.add(addToCalender);
        Utils.SetupStaticImageColor(imageViewList, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports one screen view under this fixed screen name.
        mTracker.setScreenName("AgendaDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the note field still has focus when the fragment pauses, the focus listener would not
        // fire, so it is called by hand with hasFocus false to save the note.
        if (agendaNote.hasFocus()) {
            agendaNote.getOnFocusChangeListener().onFocusChange(agendaNote, false);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the five adapters opened in onCreate; the itinerary and event adapters are opened
        // and closed inside their own methods.
        super.onDestroy();
        closeFavouriteDB();
        closeAgendaDB();
        closeSessionDB();
        closeRatingNoteDB();
        closeSpeakerDB();
    }

    private void openFavouriteDB() {
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
    }

    private void closeFavouriteDB() {
        favouriteDB.close();
    }


    private void openAgendaDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();
    }

    private void closeAgendaDB() {
        agendaDB.close();
    }

    private void openSessionDB() {
        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();
    }

    private void closeSessionDB() {
        sessionDB.close();
    }

    private void openRatingNoteDB() {
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
    }

    private void closeRatingNoteDB() {
        ratingNoteDB.close();
    }

    private void openSpeakerDB() {
        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();
    }

    private void closeSpeakerDB() {
        speakerDB.close();
    }


    private void attachData() {
        // The agenda row is read by column position: 2 is the title, 3 the description HTML, 4 the
        // venue, 5 the start time and 6 the end time.
        Cursor agendaRow = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);

        textViewAgendaDetailTitle.setText(agendaRow.getString(2));

        // Both the literal text "null" and the empty string are treated as missing and shown with
        // the empty_string resource in the formatted label.
        if (agendaRow.getString(5).equals("null") || agendaRow.getString(5).equals("")) {
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, getResources().getString(R.string.empty_string)));
        } else {
            textViewAgendaDetailStartTime.setText(getResources().getString(R.string.agenda_start_time, agendaRow.getString(5)));
        }
        if (agendaRow.getString(6).equals("null") || agendaRow.getString(6).equals("")) {
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, getResources().getString(R.string.empty_string)));
        } else {
            textViewAgendaDetailEndTime.setText(getResources().getString(R.string.agenda_end_time, agendaRow.getString(6)));
        }
        if (agendaRow.getString(4).equals("null") || agendaRow.getString(4).equals("")) {
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, getResources().getString(R.string.empty_string)));
        } else {
            textViewAgendaDetailVenue.setText(getResources().getString(R.string.agenda_venue, agendaRow.getString(4)));
        }

        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle uses the 250-pixel height as its "collapsed" marker. A height of
                // exactly 250 expands to WRAP_CONTENT and the label becomes "show less"; any other
                // height collapses back to 250. If collapsed height ever changed in only one
                // place, the toggle would stop recognising the collapsed state.
                ViewGroup.LayoutParams layoutParams = webViewDescription.getLayoutParams();
                if (layoutParams.height == 250) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    layoutParams.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                webViewDescription.setLayoutParams(layoutParams);
            }
        });
        // When there is no description, a single "-" is shown and the show-more toggle is hidden.
        if (agendaRow.getString(3).equals("null") || agendaRow.getString(3).equals("")) {
            webViewDescription.loadDataWithBaseURL("", "-", "text/html", "UTF-8", "");
            textViewShowMore.setVisibility(View.GONE);
        } else {
            webViewDescription.loadDataWithBaseURL("", agendaRow.getString(3), "text/html", "UTF-8", "");
            // Height is only known after layout, so a one-shot global layout listener checks it.
            // Content taller than 250 pixels is clamped to 250; otherwise the toggle is hidden.
            // For example, 600 becomes 250 with the toggle shown, and 180 stays 180 with the
            // toggle gone.
            webViewDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (webViewDescription.getHeight() > 250) {
                        ViewGroup.LayoutParams layoutParams = webViewDescription.getLayoutParams();
                        layoutParams.height = 250;
                        webViewDescription.setLayoutParams(layoutParams);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }

                    // Removing the listener makes the check run once; otherwise each later layout,
                    // including the expand done by the toggle, would clamp the view back to 250.
                    webViewDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        agendaRow.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections are reported as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }


    /**
     * Reads the stored rating from column 3 of the rating row. The text "1" to "5" draws that many
     * filled stars; an empty value, any other value or no row at all is passed on as "0".
     */
    private void setupRating() {
        Cursor ratingRow = ratingNoteDB.getAgendaRatingRowByAgendaId(selectedAgendaId);
        if (ratingRow.moveToFirst()) {
            switch (ratingRow.getString(3)) {
                case "":
                    setupRating("0");
                    break;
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
                    setupRating("0");
                    break;

            }
        } else {
            setupRating("0");
        }
        ratingRow.close();
    }

    private void setupNote() {
        Cursor ratingRow = ratingNoteDB.getAgendaNoteRowByAgendaId(selectedAgendaId);
        if (ratingRow.moveToFirst()) {
            noteValue = ratingRow.getString(3);
            agendaNote.setText(noteValue);
        }
        ratingRow.close();
    }

    /**
     * Only "1" to "5" change the images, filling that many stars from the left and outlining the
     * rest; "0" or any other value leaves the current images as they are. For example, "3" fills
     * stars 1, 2 and 3 and outlines 4 and 5.
     */
    private void setupRating(String rating) {

        switch (rating) {
            case "0":
                break;
            case "1":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "4":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star);
                break;
            case "5":
                agendaRating1.setImageResource(R.drawable.star_filled);
                agendaRating2.setImageResource(R.drawable.star_filled);
                agendaRating3.setImageResource(R.drawable.star_filled);
                agendaRating4.setImageResource(R.drawable.star_filled);
                agendaRating5.setImageResource(R.drawable.star_filled);
                break;
        }

        // The tint applies unless themeColor is the text "null"; any other value goes to
        // Color.parseColor, so it must be a color string that method accepts.
        if (!EventDetailActivity.themeColor.equals("null")) {
            agendaRating1.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating2.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating3.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating4.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            agendaRating5.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * A favourite is present when the lookup returns at least one row; zero rows shows the
     * "removed" icon.
     */
    private void assignFavourite() {
        Cursor favouriteRow = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);
        if (favouriteRow.getCount() == 0) {
            favouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            favouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        favouriteRow.close();

        if (!EventDetailActivity.themeColor.equals("null")) {
            favouriteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    /**
     * The favourite state is flipped locally first: a row is inserted when none exists, or all
     * rows for this agenda are deleted when one does. A toast is shown, and then the change is
     * sent to the server with the action "add" or "remove".
     */
    private void saveFavouriteInfo() {
        Cursor favouriteRow = favouriteDB.getAgendaFavRowByAgendaId(selectedAgendaId);
        if (favouriteRow.getCount() == 0) {

            Utils.ImageViewAnimatedChange(mContext, favouriteIcon,  ContextCompat.getDrawable(mContext, R.drawable.favourite_added));
            favouriteDB.insertAgendaFavRow(selectedAgendaId, selectedEventId);

            Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();

            submitFavoriteInfo("add", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        } else {
            Utils.ImageViewAnimatedChange(mContext, favouriteIcon,  ContextCompat.getDrawable(mContext, R.drawable.favourite_removed));
            favouriteDB.deleteAgendaFavRowByAgendaId(selectedAgendaId);

            Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();

            submitFavoriteInfo("remove", "agenda", selectedAgendaId, EventDetailActivity.selectedEventAttendeeId, mContext);
        }
        favouriteRow.close();



    }


    /**
     * A temporary itinerary adapter is opened and closed here. Any row for this agenda sets the
     * "added" image and tag; no row sets the "add" image and tag.
     */
    private void setupCalendarIcon() {
        ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();

        Cursor agendaRow = itineraryDB.getAgendaByAgendaId(selectedAgendaId);
        if (agendaRow.moveToFirst()) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);
        } else {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            addToCalender.setTag(noAddedToCalendar);
        }

        if (!EventDetailActivity.themeColor.equals("null")) {
            addToCalender.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
        agendaRow.close();
        itineraryDB.close();
    }


    /**
     * The icon and tag change only when the delete reports true, so a failed delete leaves the
     * screen showing the item as still added.
     */
    private void removeFromItinerary() {
        boolean isItineraryRemoved = removeItineraryFromDB();

        if (isItineraryRemoved) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_calendar));
            addToCalender.setTag(noAddedToCalendar);

            Toast.makeText(mContext, mContext.getString(R.string.agenda_remove_from_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean removeItineraryFromDB() {
        ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
        itineraryDB.open();

        boolean result = itineraryDB.deleteAgendaByAgendaId(selectedAgendaId);

        itineraryDB.close();

        return result;
    }

    /**
     * The icon and tag change only when the insert succeeds; otherwise nothing visible happens.
     */
    private void addToItinerary() {
        boolean isItineraryAdded = addItineraryToDB();

        if (isItineraryAdded) {
            addToCalender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));
            addToCalender.setTag(addedToCalendar);

            Toast.makeText(mContext, mContext.getString(R.string.agenda_add_to_itinerary), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The itinerary row copies the title, start, end and venue from the agenda row in its current
     * state. If no agenda row exists, nothing is inserted and the result stays false.
     */
    private boolean addItineraryToDB() {
        boolean result = false;

        Cursor agendaRow = agendaDB.getAgendaRowByAgendaId(selectedAgendaId);
        if (agendaRow.moveToFirst()) {
            ItineraryDBAdapter2 itineraryDB = new ItineraryDBAdapter2(mContext);
            itineraryDB.open();

            long rowID = itineraryDB.insertAgendaRow(selectedAgendaId, selectedEventId, agendaRow.getString(2),
                    agendaRow.getString(5), agendaRow.getString(6), agendaRow.getString(4), selectedAttendeeId);

            // A row id of -1 is treated as a failed insert; any other id counts as success.
            if (rowID != -1)
                result = true;

            itineraryDB.close();
        }
        agendaRow.close();

        return result;
    }


    /**
     * Static so other screens can call it with their own context. It sends one
     * "add_remove_event_favorite" request to HttpRequestService, with the action, type, target id
     * and attendee id as extras, by starting the service.
     */
    public static void submitFavoriteInfo(String action, String type, String targetId, String attendeeId, Context mContext) {
        Intent i = new Intent(mContext, HttpRequestService.class);
        i.setAction("add_remove_event_favorite");
        i.putExtra("action", action);
        i.putExtra("type", type);
        i.putExtra("target_id", targetId);
        i.putExtra("attendee_id", attendeeId);
        mContext.startService(i);
    }

    /**
     * Opens the event adapter just for this lookup and closes it afterwards. The loop walks the
     * event's disabled-module rows and stops at the first one whose name equals "Real Time Q&A".
     * No rows, or no match, gives false.
     */
    private boolean checkIsModuleDisable(String eventId) {
        boolean result = false;

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor moduleRow = eventDB.getDisableModuleRowByEventId(eventId);
        if (moduleRow.moveToFirst()) {

            do {
                if (moduleRow.getString(EventDBAdapter.COL_DISABLE_MODULE_NAME).equals("Real Time Q&A")) {

                    result = true;
                    break;
                }

            } while (moduleRow.moveToNext());
        }
        moduleRow.close();
        eventDB.close();

        return result;
    }
}
