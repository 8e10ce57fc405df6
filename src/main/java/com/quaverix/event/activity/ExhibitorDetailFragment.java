/*
 * Shows one exhibitor's stored details and lets the attendee rate, annotate, favourite and request
 * an appointment with it. onCreate reads the exhibitor, attendee and event ids, opens the database
 * adapters, builds the star listener and registers a local broadcast receiver. onCreateView then
 * fills the views from the exhibitor row and from the rating, note and favourite tables. Ratings,
 * notes and favourites are written to the local tables and also passed to the Utils and
 * AgendaDetailFragment submit helpers. An appointment request is sent to HttpRequestService as an
 * intent, and ResponseReceiver handles the local broadcast with the same action, storing the
 * returned timestamp.
 */
package com.quaverix.event.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the platform android.app.Fragment, so getActivity(), getArguments() and the lifecycle
 * callbacks come from that class rather than from androidx.
 */
public class ExhibitorDetailFragment extends Fragment {

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it
     * receives appointment results for the fragment's whole lifetime, not only while its view
     * exists.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * Read from shared preferences in onCreate, with "" when nothing is stored. It is the event
     * key written with every rating, note and favourite row, and it selects the disabled-module
     * rows.
     */
    private String selectedEventId;
    /**
     * Sentinel meaning no note text has been loaded or typed yet. While it holds this value,
     * losing focus on the note field sends and saves nothing.
     */
    private String noteValue = "com.quaverix.isEmptyValue";
    /**
     * Shared analytics tracker from AnalyticsApplication. It is used only in onResume to report a
     * screen view.
     */
    private Tracker mTracker;
    /**
     * Base context of the hosting activity. It is used for the database adapters, toasts, the
     * local broadcast manager and starting the request service.
     */
    private Context mContext;

    private ImageLoader imageLoader;

    //Databases
    private EventDBAdapter eventDB;
    /**
     * Each adapter is opened in openDB and closed in closeDB. Every cursor read below assumes they
     * are open, that is, between onCreate and onDestroy.
     */
    private ExhibitorDBAdapter exhibitorDB;
    private FavouriteDBAdapter favouriteDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private BoothDBAdapter boothDB;
    //Put view in instance variables
    private TextView textViewMainTitle;
    private TextView textViewDescription;
    private CardView cardViewDetail;
    private TextView textViewDetailCountry;
    private TextView textViewDetailAddress;
    private TextView textViewDetailPostalCode;
    private TextView textViewDetailPhone;
    private TextView textViewDetailFax;
    private TextView textViewDetailEmail;
    /**
     * Looked up in onCreateView alongside the appointment text view, which carries the click
     * listener.
     */
    LinearLayout linearLayoutAppointment;
    TextView textViewMakeAppointment;
    private TextView textViewShowMore;
    private CardView cardViewAttachment;
    private RecyclerView recyclerViewAttachment;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Column count used only when the grid layout manager is chosen for the attachment list.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which the layout manager type is read back from savedInstanceState.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Stays null until onCreateView restores it or falls back to the linear type.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private ImageView imageViewExhibitorDetailLogo;
    private ImageView exhibitorFavouriteIcon;
    private EditText exhibitorNote;
    private ImageView exhibitorRating1;
    private ImageView exhibitorRating2;
    private ImageView exhibitorRating3;
    private ImageView exhibitorRating4;
    private ImageView exhibitorRating5;
    private ImageView imageViewAttachment;
    //Variables
    private String selectedExhibitorId;
    String selectedAttendeeId;

    /**
     * Its initial "null" string is replaced in onCreate by the bundle value. Bundle.getString
     * gives null when the key is absent.
     */
    String appointmentDateTime = "null";
    /**
     * Reassigned each time the appointment dialog is built, so setupAlertDialog always toggles the
     * field of the newest dialog.
     */
    EditText appointmentMessage;
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Created empty in onCreate so the field is never null before the first appointment click.
     * Each click replaces it with the dialog actually shown.
     */
    AlertDialog alertDialog;

    /**
     * Module ids from the event's disabled-module rows. assignData checks this list to decide
     * whether the detail card is shown.
     */
    private ArrayList<String> disableExhibitorModule = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base context is captured once here and reused by every listener and the receiver
        // after this point.
        mContext = getActivity().getBaseContext();
        //Set up image loader
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundle = getArguments();
        // getArguments() must return a bundle; a fragment created without arguments fails here
        // with a NullPointerException.
        selectedExhibitorId = bundle.getString("com.quaverix.event.selectedExhibitorId");
        selectedAttendeeId = bundle.getString("attendee_id");
        appointmentDateTime = bundle.getString("exhibitorAppointmentDateTime");
        //Get Eventid
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        // The preferences file name and the key inside it are the same string resource.
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // The adapters must be open before onCreateView, because its setup methods query them at
        // once.
        openDB();
        // Built here rather than in onCreateView so it already exists when the five star views are
        // wired up there.
        ratingListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every star view needs a tag in the layout. A view without a tag throws a
                // NullPointerException on toString().
                String viewTag = view.getTag().toString();
                // If the tag matches none of the cases, "0" is still submitted and stored, and the
                // star images are not redrawn.
                String rating = "0";
                switch (viewTag) {
                    case "exhibitor_rate_star_5":
                        setupRating("5");
                        rating = "5";
                        break;
                    case "exhibitor_rate_star_4":
                        setupRating("4");
                        rating = "4";
                        break;
                    case "exhibitor_rate_star_3":
                        setupRating("3");
                        rating = "3";
                        break;
                    case "exhibitor_rate_star_2":
                        setupRating("2");
                        rating = "2";
                        break;
                    case "exhibitor_rate_star_1":
                        setupRating("1");
                        rating = "1";
                        break;
                }
                //submit
                Utils.SubmitRatings(mContext, "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, "rating_rate", rating);
                //insert or update rate to sqlite
                Cursor exhibitorRatingList = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
                // Upsert by exhibitor: if a row exists, its column 0 is taken as the row id and
                // that row is updated. Otherwise a new row is inserted. For example, a first tap
                // on star 4 inserts "4", and a later tap on star 2 rewrites the same row to "2".
                if (exhibitorRatingList.moveToFirst()) {
                    ratingNoteDB.updateExhibitorRatingRow(exhibitorRatingList.getLong(0), selectedExhibitorId, rating, selectedEventId);
                } else {
                    ratingNoteDB.insertExhibitorRatingRow(selectedExhibitorId, rating, selectedEventId);
                }
                exhibitorRatingList.close();
            }
        };
        //Set up receiver
        IntentFilter filter = new IntentFilter("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        // A placeholder builder and dialog; appointmentListener overwrites both fields on each
        // click.
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialog = alertDialogBuilder.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.exhibitor_detail_fragment, container, false);
        //Initialize variables with view
        imageViewExhibitorDetailLogo = (ImageView) rootView.findViewById(R.id.exhibitor_detail_logo);
        textViewMainTitle = (TextView) rootView.findViewById(R.id.exh_main_title_tv);
        textViewDescription = (TextView) rootView.findViewById(R.id.exh_description_tv);
        cardViewDetail = (CardView) rootView.findViewById(R.id.exh_detail_info_cv);
        textViewDetailCountry = (TextView) rootView.findViewById(R.id.exh_detail_country_tv);
        textViewDetailAddress = (TextView) rootView.findViewById(R.id.exh_detail_address_tv);
        textViewDetailPostalCode = (TextView) rootView.findViewById(R.id.exh_detail_postal_code_tv);
        textViewDetailPhone = (TextView) rootView.findViewById(R.id.exh_detail_phone_tv);
        textViewDetailFax = (TextView) rootView.findViewById(R.id.exh_detail_fax_tv);
        textViewDetailEmail = (TextView) rootView.findViewById(R.id.exh_detail_email_tv);
        linearLayoutAppointment = (LinearLayout) rootView.findViewById(R.id.exh_main_appointment_layout);
        textViewMakeAppointment = (TextView) rootView.findViewById(R.id.exh_detail_appointment_text_view);
        // The string "null" marks an unset theme colour. Any other value must be a colour string
        // Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            int textIntColor = Color.parseColor(EventDetailActivity.themeColor);
            textViewDetailPhone.setLinkTextColor(textIntColor);
            textViewDetailFax.setLinkTextColor(textIntColor);
            textViewDetailEmail.setLinkTextColor(textIntColor);
        }

        textViewShowMore = (TextView) rootView.findViewById(R.id.exh_description_show_more_text_view);
        // This must run before assignData, which reads disableExhibitorModule. Each run appends
        // the rows again, which does not change the result of contains.
        getDisableModule();
        // Needs textViewShowMore and all detail views already looked up, since it sets their text,
        // listeners and visibility.
        assignData();
        //rating

        exhibitorRating1 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_1);
        exhibitorRating1.setOnClickListener(ratingListener);
        exhibitorRating2 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_2);
        exhibitorRating2.setOnClickListener(ratingListener);
        exhibitorRating3 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_3);
        exhibitorRating3.setOnClickListener(ratingListener);
        exhibitorRating4 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_4);
        exhibitorRating4.setOnClickListener(ratingListener);
        exhibitorRating5 = (ImageView) rootView.findViewById(R.id.exhibitor_rate_star_5);
        exhibitorRating5.setOnClickListener(ratingListener);
        // Runs only after all five stars are found, because setupRating(String) sets images on
        // every one of them.
        setupRating();
        //note
        exhibitorNote = (EditText) rootView.findViewById(R.id.exhibitor_note_edit_text);
        // 仮想キーボードが出ている状態でEditTextからフォーカスが外れたら仮想キーボードを引っ込める
        exhibitorNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // EditTextからフォーカスが外れたら実行
                if (!hasFocus) {
                    // Besides hiding the keyboard, focus loss is the only point where the note is
                    // sent and saved. onPause triggers this same path.
                    LocalUtil.hideKeyboard(view, mContext);

                    //Submit note to server
                    if (!noteValue.equals("com.quaverix.isEmptyValue")) {
                        Utils.SubmitRatings(mContext, "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, "note_string", noteValue);
                        //Save
                        if (!noteValue.isEmpty()) {
                            // A non-empty note is upserted the same way as the rating: update the
                            // first row by its column 0 id, or insert one.
                            Cursor exhibitorNoteList = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
                            if (exhibitorNoteList.moveToFirst()) {
                                ratingNoteDB.updateExhibitorNoteRow(exhibitorNoteList.getLong(0), selectedExhibitorId, noteValue, selectedEventId);
                            } else {
                                ratingNoteDB.insertExhibitorNoteRow(selectedExhibitorId, noteValue, selectedEventId);
                            }
                            exhibitorNoteList.close();
                        } else {
                            // An emptied note removes the stored row. For example, erasing all of
                            // the text leaves noteValue "", which is still submitted, and then the
                            // local row is deleted.
                            Cursor exhibitorNoteList = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
                            if (exhibitorNoteList.moveToFirst()) {
                                ratingNoteDB.deleteExhibitorNoteRow(exhibitorNoteList.getLong(0));
                            }
                            exhibitorNoteList.close();
                        }
                    }
                }

            }
        });
        // Only onTextChanged does any work; the other two callbacks are required by the interface.
        exhibitorNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires when setupNote calls setText. The note text is therefore
                // mirrored in noteValue whether it came from the table or from typing.
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Called after the watcher is attached; setupNote assigns noteValue itself in any case.
        setupNote();
        //Favourite
        exhibitorFavouriteIcon = (ImageView) rootView.findViewById(R.id.exhibitor_detail_favourite_icon);
        // A long press shows a hint and does not toggle the favourite.
        exhibitorFavouriteIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(mContext, getString(R.string.long_click_favourite), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        exhibitorFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on row count: no row adds the favourite, while any row count removes all
                // of this exhibitor's rows and reports "remove". The icon, the local table and the
                // remote call always change together.
                Cursor exhibitorFavList = favouriteDB.getExhibitorFavRowByExhibitorId(selectedExhibitorId);
                if (exhibitorFavList.getCount() == 0) {
                    exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
                    favouriteDB.insertExhibitorFavRow(selectedExhibitorId, selectedEventId);
                    Toast.makeText(mContext, getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("add", "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, mContext);
                } else {
                    exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
                    favouriteDB.deleteExhibitorFavRowByExhibitorId(selectedExhibitorId);
                    Toast.makeText(mContext, getResources().getString(R.string.removed_from_fav), Toast.LENGTH_SHORT).show();
                    AgendaDetailFragment.submitFavoriteInfo("remove", "exhibitor", selectedExhibitorId, EventDetailActivity.selectedEventAttendeeId, mContext);
                }
                exhibitorFavList.close();
            }
        });
        // Sets the initial icon from the table after the listeners are attached, then applies the
        // theme tint.
        setupFavourite();
        cardViewAttachment = (CardView) rootView.findViewById(R.id.exhibitor_detail_attachment_card_view);
        recyclerViewAttachment = (RecyclerView) rootView.findViewById(R.id.exhibitor_detail_attachment_recycleview);
        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A restored type takes priority. With no saved state, or no value under the key, the null
        // check below falls back to linear.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // The layout manager must be set before setupAttachment gives the list its adapter.
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        setupAttachment();
        //Static
        ArrayList<ImageView> staticImageView = new ArrayList<>();
        // These decorative icons, with the favourite icon added last, are tinted together by
        // Utils.SetupStaticImageColor using the theme colour.
        staticImageView.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_description_image));

        staticImageView.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_exhibitor_detail_image));
        staticImageView.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_rating_image));
        staticImageView.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_appointment_image_view));
        staticImageView.add((ImageView) rootView.findViewById(R.id.exhibitor_detail_attachment_image));
        staticImageView.add(exhibitorFavouriteIcon);
        Utils.SetupStaticImageColor(staticImageView, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Swaps the attachment list's layout manager and keeps the first fully visible item in view.
     * The cast also works when a grid manager is installed, because GridLayoutManager extends
     * LinearLayoutManager.
     */
    private void setAttachmentRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAttachment.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // Each branch records the type it installed, so mCurrentLayoutManagerType always matches
        // the manager in use.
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

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Column 12 of the exhibitor row holds the attachments as a JSON array of objects with id,
     * filename, filetype and path_of_file. The string "null", text that is not an array, or any
     * object missing one of those keys hides the whole attachment card. "[]" gives an empty
     * adapter and leaves the card visible.
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> attachmentList = new ArrayList<>();
        Cursor exhibitorDetailList = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        String attachment = exhibitorDetailList.getString(12);
        if (!attachment.equals("null")) {
            try {
                //JSON object
                JSONArray jsonArray = new JSONArray(attachment);
                for (int i = 0; i < jsonArray.length(); i++) {
                    attachmentList.add(new LocalVariable.attachmentObj(
                            jsonArray.getJSONObject(i).getString("id"),
                            jsonArray.getJSONObject(i).getString("filename"),
                            jsonArray.getJSONObject(i).getString("filetype"),
                            jsonArray.getJSONObject(i).getString("path_of_file")
                    ));
                }
                //Set adapter
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(attachmentList, "exhibitor", getActivity());
                // The hosting activity must be an EventDetailActivity; its interface becomes the
                // adapter's callback for taps on attachments.
                attachmentAdapter.setCallback(((EventDetailActivity) getActivity()).eventDetailActivityInterface);
                recyclerViewAttachment.setAdapter(attachmentAdapter);
            } catch (JSONException e) {
                //not JSON Array hide this
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on the shared tracker before each hit, so every resume is
        // reported as this screen.
        mTracker.setScreenName("ExhibitorDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the note's focus listener directly, as if focus were lost, so a note being edited
        // is submitted and saved before the fragment pauses.
        if (exhibitorNote.hasFocus()) {
            exhibitorNote.getOnFocusChangeListener().onFocusChange(exhibitorNote, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same mContext that registered the receiver in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        // Closes the adapters here rather than in onDestroyView, since they were opened in
        // onCreate.
        closeDB();
    }

    //Set up menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only called because onCreate enabled the options menu with setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_detail_page, menu);
    }

    /**
     * The empty body without a super call leaves the inflated items as they are.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for every item reports it as handled, with no action taken and no further
        // dispatch.
        return true;
    }

    /**
     * The four main adapters are opened without a guard. For the booth adapter, an exception is
     * printed and swallowed, so the fragment still starts.
     */
    private void openDB() {
        //Open database
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();
        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();
        try {
            boothDB = new BoothDBAdapter(mContext);
            boothDB.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes all five adapters. It is called only from onDestroy.
     */
    private void closeDB() {
        eventDB.close();
        exhibitorDB.close();
        favouriteDB.close();
        ratingNoteDB.close();
        boothDB.close();
    }

    private void assignData() {
        // Column use in the exhibitor row: 2 title, 3 HTML description, 4 logo URL, 5 to 10
        // contact fields, 11 appointment timestamp.
        Cursor exhibitorDetailList = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        textViewMainTitle.setText(exhibitorDetailList.getString(2));
        //Show more
        textViewShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams params = textViewDescription.getLayoutParams();
                // For example, a collapsed view (height 250) expands to WRAP_CONTENT and shows
                // "show less". Any other height, including WRAP_CONTENT's negative constant,
                // collapses back to 250.
                if (params.height == 250) {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    textViewShowMore.setText(mContext.getString(R.string.show_less));
                } else {
                    params.height = 250;
                    textViewShowMore.setText(mContext.getString(R.string.show_more));
                }
                textViewDescription.setLayoutParams(params);
            }
        });
        if (!(exhibitorDetailList.getString(3).equals("null")) && !(exhibitorDetailList.getString(3).equals(""))) {
            // The description column is rendered as HTML, so markup stored there becomes styled
            // text.
            textViewDescription.setText(Html.fromHtml(exhibitorDetailList.getString(3)));
            // Collapse long descriptions to a fixed height once laid out
            textViewDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The height is known only after layout. Taller than 250 px collapses the
                    // view; otherwise nothing can expand, so the show-more button is hidden. The
                    // listener removes itself so this runs once.
                    if (textViewDescription.getHeight() > 250) {
                        ViewGroup.LayoutParams params = textViewDescription.getLayoutParams();
                        params.height = 250;
                        textViewDescription.setLayoutParams(params);
                    } else {
                        textViewShowMore.setVisibility(View.GONE);
                    }
                    //Remove Listener
                    textViewDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            // A "null" or empty description shows the empty-string resource and no show-more
            // button.
            textViewDescription.setText(getResources().getString(R.string.empty_string));
            textViewShowMore.setVisibility(View.GONE);
        }



        // If "64" is among the disabled module ids, the whole detail card is hidden. Otherwise
        // each contact line is formatted through its string resource, or hidden when its column is
        // "null" or empty.
        if (disableExhibitorModule.contains("64")) {
            cardViewDetail.setVisibility(View.GONE);
        } else {
            if (!(exhibitorDetailList.getString(5).equals("null")) && !(exhibitorDetailList.getString(5).equals("")))
                textViewDetailCountry.setText(getResources().getString(R.string.exhibitor_detail_country, exhibitorDetailList.getString(5)));
            else
                textViewDetailCountry.setVisibility(View.GONE);
            if (!(exhibitorDetailList.getString(6).equals("null")) && !(exhibitorDetailList.getString(6).equals("")))
                textViewDetailAddress.setText(getResources().getString(R.string.exhibitor_detail_address, exhibitorDetailList.getString(6)));
            else
                textViewDetailAddress.setVisibility(View.GONE);
            if (!(exhibitorDetailList.getString(10).equals("null")) && !(exhibitorDetailList.getString(10).equals("")))
                textViewDetailPostalCode.setText(getResources().getString(R.string.exhibitor_detail_postal_code, exhibitorDetailList.getString(10)));
            else
                textViewDetailPostalCode.setVisibility(View.GONE);
            if (!(exhibitorDetailList.getString(7).equals("null")) && !(exhibitorDetailList.getString(7).equals("")))
                textViewDetailPhone.setText(getResources().getString(R.string.exhibitor_detail_phone_number, exhibitorDetailList.getString(7)));
            else
                textViewDetailPhone.setVisibility(View.GONE);
            if (!(exhibitorDetailList.getString(8).equals("null")) && !(exhibitorDetailList.getString(8).equals("")))
                textViewDetailFax.setText(getResources().getString(R.string.exhibitor_detail_fax, exhibitorDetailList.getString(8)));
            else
                textViewDetailFax.setVisibility(View.GONE);
            if (!(exhibitorDetailList.getString(9).equals("null")) && !(exhibitorDetailList.getString(9).equals("")))
                textViewDetailEmail.setText(getResources().getString(R.string.exhibitor_detail_email, exhibitorDetailList.getString(9)));
            else
                textViewDetailEmail.setVisibility(View.GONE);
        }
        //process date
        if (exhibitorDetailList.getString(11).equals("null")) {
            // Column 11 equal to "null" means no appointment yet: the link gets the theme colour
            // (forest green by default) and opens the dialog. Any other value is shown in the
            // "appointment made" text, with no listener.
            textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_make_appointment));
            if (!EventDetailActivity.themeColor.equals("null"))
            {
                int textIntColor = Color.parseColor(EventDetailActivity.themeColor);
                textViewMakeAppointment.setTextColor(textIntColor);
            } else {
                textViewMakeAppointment.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
            }
            textViewMakeAppointment.setOnClickListener(appointmentListener);
        } else {
            textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_appointment_made, exhibitorDetailList.getString(11)));
        }
        //Set image
        imageLoader.DisplayImage(exhibitorDetailList.getString(4),
                imageViewExhibitorDetailLogo, 100, mContext);
        // Closed only after the last read, the logo URL in column 4, which the image loader
        // displays at size 100.
        exhibitorDetailList.close();
    }

    /**
     * Builds a fresh dialog on every click and stores the builder, message field and dialog in
     * fields, so setupAlertDialog and ResponseReceiver act on the dialog currently shown.
     */
    View.OnClickListener appointmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View convertView = inflater.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(convertView);
            appointmentMessage = (EditText) convertView.findViewById(R.id.create_appoinment_edit_text);
            ImageView profilePic = (ImageView) convertView.findViewById(R.id.create_appoinment_company_logo);
            // The shared popup layout has a logo and a description that this screen does not use,
            // so both are hidden.
            profilePic.setVisibility(View.GONE);
            TextView description = (TextView) convertView.findViewById(R.id.create_appointment_company_description);
            description.setVisibility(View.GONE);
            // With setCancelable(false), back and outside taps do nothing. The dialog closes only
            // through Cancel or a successful response.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                        // Giving a listener makes the dialog create the SEND button. getButton
                        // returns null until show(), so its real handler can only be attached
                        // afterwards.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Replace the positive button handler so the dialog stays open until the request completes
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty message shows an error toast, and the dialog stays open with its
                    // controls enabled.
                    if (appointmentMessage.getText().length() > 0) {
                        Toast.makeText(mContext, getString(R.string.creating_appointment), Toast.LENGTH_SHORT).show();
                        //Create appointment
                        submitAppointment(appointmentMessage.getText().toString());
                    } else {
                        Toast.makeText(mContext, getString(R.string.error_exhibitor_appointment_message_empty), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    };

    /**
     * Sends the attendee id from the fragment arguments, the exhibitor id and the message to
     * HttpRequestService. It then disables the dialog until ResponseReceiver either dismisses it
     * or re-enables it.
     */
    void submitAppointment(String message) {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT");
        intent.putExtra("event_attendee_id", selectedAttendeeId);
        intent.putExtra("event_exhibitor_id", selectedExhibitorId);
        intent.putExtra("message", message);
        mContext.startService(intent);
        setupAlertDialog(false);
    }

    /**
     * Enables or disables both dialog buttons and the message field together. It needs a dialog
     * that has been shown and an assigned appointmentMessage, which holds on every path that
     * reaches it.
     */
    void setupAlertDialog(boolean status)
    {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(status);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(status);
        appointmentMessage.setEnabled(status);
    }

    /**
     * Handles the appointment result broadcast. Success stores and shows the timestamp; every
     * failure path re-enables the dialog so the attendee can retry.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only this action.
            if (intent.getAction().equals("com.quaverix.event.SUBMIT_EXHIBITOR_APPOINTMENT")) {
                String loginResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // The literal "no_network_available" marks a request that could not be sent. Any
                // other value is parsed as JSON.
                if (!loginResult.equals("no_network_available")) {
                    //JSON Object
                    try {
                        JSONObject jsonObject = new JSONObject(loginResult);
                        try {
                            // Success requires the shape {"data":{"status":"true","timestamp":T}},
                            // with status compared as the string "true". Any other status shows an
                            // unknown-error toast. A missing data object or a parse error is
                            // caught and also re-enables the dialog.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            //Get and Set Status
                            if (dataObject.getString("status").equals("true")) {
                                //Success
                                updateExhibitorAppointment(dataObject);
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                    // getString and getResources need an attached fragment. If it
                                    // is detached, the database update and dismissal still happen,
                                    // but the views are left alone.
                                    if (isAdded()) {
                                        textViewMakeAppointment.setText(getString(R.string.exhibitor_detail_appointment_made, dataObject.getString("timestamp")));
                                        textViewMakeAppointment.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                                        // Removing the listener and turning the text grey stops a
                                        // second request for the same exhibitor.
                                        textViewMakeAppointment.setOnClickListener(null);
                                        Toast.makeText(mContext, getString(R.string.success_create_appointment), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                //Failed
                                Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                // Re-enabling instead of dismissing keeps the typed message so it
                                // can be resent.
                                setupAlertDialog(true);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            setupAlertDialog(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setupAlertDialog(true);
                    }
                } else {
                    //No network available
                    Toast.makeText(mContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    setupAlertDialog(true);
                }
            }
        }
    }

    /**
     * Assigned once in onCreate and shared by all five star views.
     */
    private View.OnClickListener ratingListener;

    /**
     * Fills the first N stars and empties the rest. A value outside "1" to "5", such as "0",
     * leaves the images as they are. The theme tint is applied in every case.
     */
    private void setupRating(String rating) {
        switch (rating) {
            case "5":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star_filled);
                exhibitorRating5.setImageResource(R.drawable.star_filled);
                break;
            case "4":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star_filled);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "3":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star_filled);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "2":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star_filled);
                exhibitorRating3.setImageResource(R.drawable.star);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
            case "1":
                exhibitorRating1.setImageResource(R.drawable.star_filled);
                exhibitorRating2.setImageResource(R.drawable.star);
                exhibitorRating3.setImageResource(R.drawable.star);
                exhibitorRating4.setImageResource(R.drawable.star);
                exhibitorRating5.setImageResource(R.drawable.star);
                break;
        }
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            int textIntColor = Color.parseColor(EventDetailActivity.themeColor);
            exhibitorRating1.setColorFilter(textIntColor);
            exhibitorRating2.setColorFilter(textIntColor);
            exhibitorRating3.setColorFilter(textIntColor);
            exhibitorRating4.setColorFilter(textIntColor);
            exhibitorRating5.setColorFilter(textIntColor);
        }
    }

    /**
     * Restores the stored rating from column 3 of the first row. With no row, "0" is passed, which
     * only applies the tint and leaves the layout's default star images.
     */
    private void setupRating() {
        Cursor ratingList = ratingNoteDB.getExhibitorRatingRowByExhibitorId(selectedExhibitorId);
        if (ratingList.moveToFirst()) {
            String rating = ratingList.getString(3);
            switch (rating) {
                case "5":
                    setupRating("5");
                    break;
                case "4":
                    setupRating("4");
                    break;
                case "3":
                    setupRating("3");
                    break;
                case "2":
                    setupRating("2");
                    break;
                case "1":
                    setupRating("1");
                    break;
            }
        } else {
            setupRating("0");
        }
    }

    /**
     * Loads the stored note from column 3. With no row, noteValue keeps the sentinel, so focus
     * loss without any typing submits nothing.
     */
    private void setupNote() {
        Cursor exhibitorNoteList = ratingNoteDB.getExhibitorNoteRowByExhibitorId(selectedExhibitorId);
        if (exhibitorNoteList.moveToFirst()) {
            noteValue = exhibitorNoteList.getString(3);
            exhibitorNote.setText(noteValue);
        }
        exhibitorNoteList.close();
    }

    /**
     * No row shows the removed icon and any row shows the added one, the same rule the click
     * toggle uses.
     */
    private void setupFavourite() {
        //Favourite
        Cursor exhibitorFavList = favouriteDB.getExhibitorFavRowByExhibitorId(selectedExhibitorId);
        if (exhibitorFavList.getCount() == 0) {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_removed);
        } else {
            exhibitorFavouriteIcon.setImageResource(R.drawable.favourite_added);
        }
        exhibitorFavList.close();
        if (!EventDetailActivity.themeColor.equals("null"))
        {
            int textIntColor = Color.parseColor(EventDetailActivity.themeColor);
            exhibitorFavouriteIcon.setColorFilter(textIntColor);
        }
    }

    /**
     * Opens its own exhibitor adapter (the local variable hides the field) and closes it again. It
     * writes the response timestamp into the row found by column 0; a missing timestamp is printed
     * and leaves the row unchanged.
     */
    void updateExhibitorAppointment(JSONObject jsonObject) {
        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        Cursor exhibitorList = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        if (exhibitorList.moveToFirst()) {
            //Update Appointment
            try {
                String appointmentDate = jsonObject.getString("timestamp");
                exhibitorDB.updateExhibitorAppointDate(exhibitorList.getLong(0), appointmentDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        exhibitorList.close();
        exhibitorDB.close();
    }

    /**
     * Collects column 2 of every disabled-module row for the selected event. An event with no rows
     * leaves the list empty, so the detail card stays visible.
     */
    private void getDisableModule() {
        Cursor disableModuleList = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (disableModuleList.moveToFirst()) {
            do {
                //Disable exhibitor module
                disableExhibitorModule.add(disableModuleList.getString(2));
            } while (disableModuleList.moveToNext());
        }
    }
}
