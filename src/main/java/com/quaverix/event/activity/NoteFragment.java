/*
 * Lists the notes a user saved for one kind of item in the current event, and exports those notes
 * as a semicolon-separated file that is offered through a share chooser. onCreate reads the event
 * id from shared preferences and the item type from the arguments, then opens six database
 * adapters that stay open until onDestroy. onCreateView builds the list for that type, and the
 * floating button starts the export chain: exportNote, then CreateCSV, then the filename, header
 * and body builders, then WritetoCSVFile, then SendEmailWithAttachment. The export path opens its
 * own adapters and reads the type and event title from fields set earlier in that chain.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.storage.AgendaDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.RatingNoteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;
import com.scalified.fab.ActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Expects its arguments bundle to be set before creation, with a "type" string and an attendee id;
 * onCreate reads both without a null check on the bundle.
 */
public class NoteFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores the layout type, so a recreated view keeps
     * the same list layout.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used when the grid layout type is applied.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Static, so every instance shares the last application context assigned in onCreate; the
     * adapters, toasts, string lookups and export paths all use it.
     */
    private static Context mContext;
    /**
     * The five type keys come from EventDetailActivity. Each one is compared with the "type"
     * argument to pick a branch, and the same string is also written into the export's Category
     * cell and the file name.
     */
    public static final String agenda = EventDetailActivity.agendaPos;
    public static final String speaker = EventDetailActivity.speakerPos;
    public static final String exhibitor = EventDetailActivity.exhibitorPos;
    public static final String session = EventDetailActivity.sessionPos;
    public static final String abstractFragment = EventDetailActivity.abstractPos;
    /**
     * Written after the header and after each body row, so every record, including the last, ends
     * with a newline.
     */
    private static final String NEW_LINE_SEPARATOR = "\n";
    private RecyclerView noteRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until onCreateView restores it or defaults it to linear; saved again in
     * onSaveInstanceState.
     */
    private NoteFragment.LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Shown with a type-specific message only when the built list is empty; the export button is
     * hidden in that case.
     */
    private TextView textViewEmptyNoteList;
    private ActionButton actionButtonExportNote;

    private boolean userSelect = false;
    private Tracker mTracker;
    /**
     * The literal string "null" is the default; onCreateView builds no list while it still holds
     * that value.
     */
    private String selectType = "null";
    private int count = 0;
    private int selectedPos = 0;
    /**
     * Falls back to "" when no event has been stored, and then every note query runs with an empty
     * id.
     */
    private String selectedEventId;
    private String selectedAttendeeId;
    Spinner menuSpinner;
    /**
     * Set only by exportNote; createCSVBody reads this field rather than taking a parameter, so it
     * must be set first.
     */
    private String selectedMenuItem;
    /**
     * Filled by CreateCSV before the body is built; every exported row repeats it in the Event
     * Title cell.
     */
    private String selectedEventTitle;
    /**
     * The six adapters are opened in onCreate and closed in onDestroy, and they serve only the
     * list views; the export code opens separate instances.
     */
    private AgendaDBAdapter agendaDB;
    private SpeakerDBAdapter speakerDB;
    private ExhibitorDBAdapter exhibitorDB;
    private RatingNoteDBAdapter ratingNoteDB;
    private SessionDBAdapter sessionDB;
    private AbstractDBAdapter abstractDB;
    /**
     * Holds agenda and session notes together for the agenda view, each tagged with its source
     * type.
     */
    ArrayList<LocalVariable.noteAgendaSessionObj> agendaSessionObjs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, so keeping it in the static field does
        // not keep the activity alive.
        mContext = getActivity().getApplicationContext();
        // Application Analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // The same string resource names both the preferences file and the key read inside it.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPref.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");

        // getArguments returns null if no bundle was attached, and the next line would then throw.
        Bundle data = getArguments();
        selectType = data.getString("type");
        selectedAttendeeId = data.getString("com.quaverix.event.selectedAttendeeId");
        // Opened here rather than in onCreateView, so the connections survive view recreation and
        // are released only in onDestroy.
        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.note_list_view, container, false);

        textViewEmptyNoteList = (TextView) rootView.findViewById(R.id.empty_note_list_tv);
        noteRecyclerView = (RecyclerView) rootView.findViewById(R.id.drawer_note_recycle_view);
        // A provisional manager; setRecyclerViewLayoutManager below replaces it with a new
        // instance of the chosen type.
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Only a recreated fragment has saved state; on first creation the type stays null and the
        // default below applies.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (NoteFragment.LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = NoteFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        // On first creation the RecyclerView has no layout manager yet, so the method keeps scroll
        // position 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        actionButtonExportNote = (ActionButton) rootView.findViewById(R.id.button_export_note);
        actionButtonExportNote.setButtonColor(getResources().getColor(R.color.fab_material_blue_500));
        actionButtonExportNote.setButtonColorPressed(getResources().getColor(R.color.fab_material_blue_900));
        actionButtonExportNote.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);
        actionButtonExportNote.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        actionButtonExportNote.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_csv));
        // Scrolling down (positive dy) hides the export button and scrolling up shows it; a zero
        // dy leaves it as it is.
        noteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    actionButtonExportNote.hide();
                } else if (dy < 0) {
                    actionButtonExportNote.show();
                }
            }
        });
        // Each branch passes the constant that equals selectType, so a known type exports itself
        // and any other value makes the click do nothing.
        actionButtonExportNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectType.equals(agenda)) {
                    exportNote(NoteFragment.agenda);
                } else if (selectType.equals(speaker)) {
                    exportNote(NoteFragment.speaker);
                } else if (selectType.equals(exhibitor)) {
                    exportNote(NoteFragment.exhibitor);
                } else if (selectType.equals(session)) {
                    exportNote(NoteFragment.session);
                } else if (selectType.equals(abstractFragment)) {
                    exportNote(NoteFragment.abstractFragment);
                }
            }
        });

        // With the "null" sentinel no adapter is set, and the empty-text view and button keep
        // their layout defaults.
        if (!selectType.equals("null")) {
            setAdapterToRecycleView(selectType);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Google Analytics
        mTracker.setScreenName("NotesFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Keeps the user's place when switching layouts: reads the first fully visible position from
     * the current manager, installs a new manager of the requested type, records that type for
     * saving, then scrolls back to the recorded position.
     */
    public void setRecyclerViewLayoutManager(NoteFragment.LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (noteRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both layout
            // types.
            scrollPosition = ((LinearLayoutManager) noteRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = NoteFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = NoteFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Unreachable with the two enum values, but any added value would fall back to a
            // linear list.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = NoteFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        noteRecyclerView.setLayoutManager(mLayoutManager);
        noteRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the layout type is saved; the list itself is rebuilt from the database in
        // onCreateView.
        outState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(outState);
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Opens a fresh adapter for each table; closeDB closes the same six fields, so the two methods
     * must stay in step when a table is added.
     */
    private void openDB() {
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();

        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();

        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        ratingNoteDB = new RatingNoteDBAdapter(mContext);
        ratingNoteDB.open();

        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();

        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on fragment destruction, not view destruction, matching the open in onCreate.
        closeDB();
    }

    private void closeDB() {

        agendaDB.close();

        speakerDB.close();

        exhibitorDB.close();

        ratingNoteDB.close();

        sessionDB.close();

        abstractDB.close();

    }

    /**
     * For the given type, reads the event's note rows from the rating-note table, looks up each
     * noted item by the id in column 1 of its note row, builds display objects, sorts them, sets a
     * new adapter and toggles the empty text and export button. A type that matches no branch
     * leaves the current adapter unchanged.
     */
    private void setAdapterToRecycleView(String selectItem) {
        // The agenda view merges two note sets, agenda notes first and then session notes, into
        // one list that the sort then reorders.
        if (selectItem.equals(agenda)) {//agenda
            agendaSessionObjs = new ArrayList<LocalVariable.noteAgendaSessionObj>();

            // In each note row, column 1 holds the noted item's id and column 3 the note text.
            Cursor noteCursor = ratingNoteDB.getAgendaNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    String id = noteCursor.getString(1);
                    String note = noteCursor.getString(3);

                    //get agenda data by agendaId
                    Cursor agendaCursor = agendaDB.getAgendaRowByAgendaId(id);
                    // The type tag lets the shared row objects tell agenda entries from session
                    // entries after they are merged.
                    String type = "agenda";
                    String title = agendaCursor.getString(2);
                    String timeDate = agendaCursor.getString(5);
                    String time = agendaCursor.getString(6);
                    String place = agendaCursor.getString(4);
                    agendaCursor.close();
                    agendaSessionObjs.add(new LocalVariable.noteAgendaSessionObj(id, type, title,
                            timeDate, time, place, note));

                } while (noteCursor.moveToNext());
            }
            noteCursor.close();

            // The first cursor is already closed, so the variable can be reused for the session
            // notes.
            noteCursor = ratingNoteDB.getSessionNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    String id = noteCursor.getString(1);
                    String note = noteCursor.getString(3);

                    Cursor sessionCursor = sessionDB.getSessionRowBySessionId(id);
                    String type = "session";
                    String title = "";
                    String timeDate = "";
                    String time = "";
                    String place = "";
                    // The add sits inside this check, so a session note whose session row no
                    // longer exists is left out of the list.
                    if (sessionCursor.moveToFirst()) {
                        title = sessionCursor.getString(2);
                        timeDate = sessionCursor.getString(5);
                        time = sessionCursor.getString(6);
                        place = sessionCursor.getString(4);
                        agendaSessionObjs.add(new LocalVariable.noteAgendaSessionObj(id, type, title,
                                timeDate, time, place, note));
                    }
                    sessionCursor.close();

                } while (noteCursor.moveToNext());
            }
            noteCursor.close();

            //sorting
            Collections.sort(agendaSessionObjs, new LocalVariable.noteAgendaSessionObj.CompareTimeStamp(false));

            // A new adapter is created on each call, so rebuilding always shows the latest
            // database contents.
            mAdapter = new AgendaSessionFavAdapter(agendaSessionObjs);
            noteRecyclerView.setAdapter(mAdapter);

            // set visibility
            if (agendaSessionObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                // The message argument is the lower-cased agenda key.
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_notes_fav_type, agenda.toLowerCase()));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        } else if (selectItem.equals(speaker)) {//speaker
            // Each speaker note is turned into a speaker object whose display name is assembled
            // below.
            ArrayList<LocalVariable.speakerObj> speakerNames = new ArrayList<>();

            Cursor noteCursor = ratingNoteDB.getSpeakerNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    //get speaker data by speakerId
                    Cursor speakerCursor = speakerDB.getSpeakerRowBySpeakerId(noteCursor.getLong(1));
                    // The speaker id is read back from the speaker row, and the object carries it
                    // to the adapter.
                    long speakerId = speakerCursor.getLong(1);
                    String lastname = speakerCursor.getString(9);
                    String firstname = speakerCursor.getString(8);
                    String middlename = speakerCursor.getString(10);
                    String suffix = speakerCursor.getString(11);
                    // Built in the order first, last, middle, suffix, skipping parts that are ""
                    // or "null". With first "X", last "Y", middle "null" and suffix "", the name
                    // is "X Y"; if the first name is skipped the result starts with a space, as in
                    // " Y".
                    String fullName = "";
                    if (!firstname.equals("") && !firstname.equals("null")) {
                        fullName = firstname;
                    }
                    if (!lastname.equals("") && !lastname.equals("null")) {
                        fullName = fullName + " " + lastname;
                    }
                    if (!middlename.equals("") && !middlename.equals("null")) {
                        fullName = fullName + " " + middlename;
                    }
                    if (!suffix.equals("") && !suffix.equals("null")) {
                        fullName = fullName + " " + suffix;
                    }
                    // Company, position and photo are passed straight through, even when they hold
                    // the "null" string.
                    String company = speakerCursor.getString(15);
                    String position = speakerCursor.getString(18);
                    String photo = speakerCursor.getString(24);

                    speakerCursor.close();
                    speakerNames.add(new LocalVariable.speakerObj(lastname, middlename, suffix, fullName,
                            company, position, speakerId, photo));
                } while (noteCursor.moveToNext());
            }
            noteCursor.close();
            // The false argument is passed to every comparator in this class; speakers are ordered
            // by the first-name comparator.
            Collections.sort(speakerNames, new LocalVariable.speakerObj.CompareFirstName(false));

            // Passing data into adapter to set the recycleView
            mAdapter = new SpeakerAdapter(speakerNames, selectedEventId);
            // The speaker adapter also receives the event id, unlike the agenda and session
            // adapters.
            noteRecyclerView.setAdapter(mAdapter);

            // set visibility
            if (speakerNames.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                // Unlike the agenda branch, the message argument here is the type key as it
                // stands.
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, speaker));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        } else if (selectItem.equals(exhibitor)) {//exhibitor
            // Each exhibitor note is resolved to the exhibitor's row, and only found rows become
            // list entries.
            ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
            Cursor noteCursor = ratingNoteDB.getExhibitorNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    //get exhibitor data by exhibitorId
                    Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(noteCursor.getString(1));
                    // A note whose exhibitor row no longer exists is skipped.
                    if (!exhibitorCursor.moveToFirst()) {
                        // In a do-while, continue jumps to the while test, so the note cursor
                        // still advances after the skipped row is closed.
                        exhibitorCursor.close();
                        continue;
                    }
                    String exhibitorName = exhibitorCursor.getString(2);
                    String email = exhibitorCursor.getString(3);
                    // The booth number comes from column 1 and the name from column 2; the note
                    // passed on below comes from the exhibitor row, not from the note cursor.
                    String boothNumber = exhibitorCursor.getString(1);
                    String dialNumber = exhibitorCursor.getString(4);
                    String number1 = exhibitorCursor.getString(11);
                    String number2 = exhibitorCursor.getString(13);
                    String webAddress = exhibitorCursor.getString(14);
                    String thumbnail = exhibitorCursor.getString(15);
                    String note = exhibitorCursor.getString(16);
                    // Fields the list does not show get the "null" string; the locals named
                    // speaker and agenda hide the static constants of the same names inside this
                    // block.
                    String category = "null";
                    String speaker = "null";
                    String agenda = "null";
                    String poster = "null";
                    String document = "null";
                    String attachFile = "null";
                    String news = "null";
                    String announcement = "null";

                    exhibitorObjs.add(new LocalVariable.exhibitorObj(exhibitorName, email, boothNumber,
                            dialNumber, number1, number2, webAddress, thumbnail, category, speaker,
                            agenda, poster, document, attachFile, news, announcement, note));
                    // Closed only after every value has been copied into the new object.
                    exhibitorCursor.close();

                } while (noteCursor.moveToNext());
            }
            noteCursor.close();
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));

            // Passing data into adapter to set the recycleView
            mAdapter = new ExhibitorAdapterOri(exhibitorObjs, mContext);
            noteRecyclerView.setAdapter(mAdapter);

            // set visibility
            if (exhibitorObjs.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, exhibitor));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        } else if (selectItem.equals(session)) {//session
            // Reads the same session notes as the agenda branch's second pass, but builds the
            // fuller session objects the session adapter expects.
            ArrayList<LocalVariable.sessionObj> sessionList = new ArrayList<>();

            Cursor noteCursor = ratingNoteDB.getSessionNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    String id = noteCursor.getString(1);

                    Cursor sessionCursor = sessionDB.getSessionRowBySessionId(id);
                    // As in the agenda branch, a note whose session row is missing is skipped.
                    if (sessionCursor.moveToFirst()) {
                        String header = sessionCursor.getString(2);
                        String thumbnail = sessionCursor.getString(5);
                        String time = sessionCursor.getString(6);
                        String place = sessionCursor.getString(4);
                        String track = sessionCursor.getString(9);

                        String room = sessionCursor.getString(10);
                        String type = sessionCursor.getString(3);
                        String certificate = sessionCursor.getString(8);
                        String caption = sessionCursor.getString(7);
                        // Alert is always the "null" string for entries built here.
                        String alert = "null";

                        sessionList.add(new LocalVariable.sessionObj(header, id, thumbnail, time, place,
                                type, track, room, certificate, caption, alert));
                    }
                    sessionCursor.close();
                } while (noteCursor.moveToNext());
            }
            noteCursor.close();
            // Sorted by the timestamp comparator, the same kind used for the merged agenda list.
            Collections.sort(sessionList, new LocalVariable.sessionObj.CompareTimeStamp(false));

            // Passing data into adapter to set the recycleView
            mAdapter = new SessionFavAdapter(sessionList);
            noteRecyclerView.setAdapter(mAdapter);

            // set visibility
            if (sessionList.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, session));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        } else if (selectItem.equals(abstractFragment)) {//abstract
            // Each abstract note is resolved to its abstract row, and missing rows are skipped.
            ArrayList<LocalVariable.AbstractObj> abstractNames = new ArrayList<>();

            Cursor noteCursor = ratingNoteDB.getAbstractNoteRowByEventId(selectedEventId);
            if (noteCursor.moveToFirst()) {
                do {
                    String id = noteCursor.getString(1);

                    Cursor abstractCursor = abstractDB.getAbstractByAbstractId(id);
                    if (abstractCursor.moveToFirst()) {
                        // Header and title both read column 2; only the title goes through
                        // AbstractFragment.removeSymbol, so the header keeps the raw text.
                        String header = abstractCursor.getString(2);
                        String title = abstractCursor.getString(2);
                        String authors = abstractCursor.getString(3);
                        String presenter = abstractCursor.getString(4);

                        title = AbstractFragment.removeSymbol(title);

                        String topic = abstractCursor.getString(5);
                        String track = abstractCursor.getString(6);
                        String keyword = abstractCursor.getString(7);
                        String session = abstractCursor.getString(8);
                        String room = abstractCursor.getString(9);
                        String timeDate = abstractCursor.getString(10);
                        String time = abstractCursor.getString(11);
                        String status = abstractCursor.getString(13);
                        String score = abstractCursor.getString(14);
                        String note = abstractCursor.getString(15);
                        // The event id comes from the stored selection rather than from the
                        // abstract row.
                        String eventId = selectedEventId;
                        String pdf = abstractCursor.getString(16);
                        String publishedLink = abstractCursor.getString(17);
                        String notesDate = abstractCursor.getString(18);

                        abstractNames.add(new LocalVariable.AbstractObj(id, header, title,
                                authors, presenter, topic, track, keyword, session, room, timeDate, time,
                                status, score, note, status, eventId, pdf, publishedLink, notesDate));
                    }

                    abstractCursor.close();
                } while (noteCursor.moveToNext());
            }
            noteCursor.close();

            // Abstracts are ordered by the title comparator, which sees the cleaned title.
            Collections.sort(abstractNames, new LocalVariable.AbstractObj.CompareAbstractTitle(false));

            // Passing data into adapter to set the recycleView
            mAdapter = new AbstractAdapter(abstractNames, 3, selectedAttendeeId, selectedEventId);
            // The attendee id from the arguments reaches only this adapter.
            noteRecyclerView.setAdapter(mAdapter);

            // set visibility
            if (abstractNames.size() > 0) {
                textViewEmptyNoteList.setVisibility(View.GONE);
                actionButtonExportNote.setVisibility(View.VISIBLE);
            } else {
                textViewEmptyNoteList.setText(getResources().getString(R.string.empty_general_message, abstractFragment));
                textViewEmptyNoteList.setVisibility(View.VISIBLE);
                actionButtonExportNote.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stores the type before CreateCSV because createCSVBody reads selectedMenuItem, not a
     * parameter.
     */
    private void exportNote(String exportMenuItem) {
        selectedMenuItem = exportMenuItem;
        CreateCSV(exportMenuItem, selectedEventId);
    }

    /**
     * Opens its own event adapter for one lookup and returns the title from column 4, or "" when
     * the event id has no row.
     */
    public String getEventTitle(String eventId) {
        String eventTitle = "";
        EventDBAdapter eventDB = new EventDBAdapter(mContext);
        eventDB.open();
        Cursor event = eventDB.getRowByEventId(eventId);
        if (event.moveToFirst()) {
            eventTitle = event.getString(4);
        }
        eventDB.close();
        return eventTitle;
    }

    /**
     * Picks the column names for the export: session, abstract and agenda share five columns,
     * speaker has ten and exhibitor nine. Each cell is quoted and followed by ";", so the line
     * ends with a semicolon. An unknown type gives "", which still becomes an empty first line.
     */
    public String createCSVHeader(String exportMenuItem) {
        String header = "";
        if (exportMenuItem.equals(session) || exportMenuItem.equals(abstractFragment) || exportMenuItem.equals(agenda)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Title\";";
            header += "\"Note\";";
        } else if (exportMenuItem.equals(speaker)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Speaker Name\";";
            header += "\"Email\";";
            header += "\"Home Number\";";
            header += "\"Work Number\";";
            header += "\"Mobile Number\";";
            header += "\"Fax\";";
            header += "\"Note\";";
        } else if (exportMenuItem.equals(exhibitor)) {
            header = "\"No.\";";
            header += "\"Event Title\";";
            header += "\"Category\";";
            header += "\"Exhibitor Name\";";
            header += "\"Email\";";
            header += "\"Address\";";
            header += "\"Phone Number\";";
            header += "\"Fax\";";
            header += "\"Note\";";
        }
        return header;
    }

    /**
     * Builds one line per note for selectedMenuItem and selectedEventTitle, numbering rows from 1.
     * A first agenda row reads "1";"<event title>";"<category>";"<item title>";"<note>"; and each
     * branch opens and closes its own rating-note and item adapters.
     */
    private ArrayList<String> createCSVBody() {
        ArrayList<String> bodyArray = new ArrayList<>();
        String body = "";
        // selectedMenuItem must already be set; only exportNote sets it, so CreateCSV depends on
        // being reached through that method.
        if (/*agenda*/ selectedMenuItem.equals(agenda)) {
            String category = NoteFragment.agenda;
            RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(mContext);
            ratingNoteDBAdapter.open();
            Cursor cs = ratingNoteDBAdapter.getAgendaNoteRowByEventId(selectedEventId);

            AgendaDBAdapter agendaDB = new AgendaDBAdapter(mContext);
            agendaDB.open();
            if (cs.moveToFirst()) {
                int i = 1;
                do {
                    // The row counter counts note rows, so numbering stays continuous even when an
                    // item lookup fails.
                    body = "\"" + i + "\";";
                    body += "\"" + selectedEventTitle + "\";";
                    body += "\"" + category + "\";";
                    Cursor sn = agendaDB.getAgendaRowByAgendaId(cs.getString(1));
                    // When the agenda row is missing, no title cell is written and this line has
                    // one cell fewer than the header.
                    if (sn.moveToFirst()) {
                        body += "\"" + sn.getString(2) + "\";";
                    }
                    sn.close();
                    // The note text comes from the note row, so it is written whether or not the
                    // item lookup succeeded.
                    body += "\"" + cs.getString(3) + "\";";

                    bodyArray.add(body);
                    i++;
                } while (cs.moveToNext());
            }
            agendaDB.close();
            cs.close();
            ratingNoteDBAdapter.close();
        } else if (/*speaker*/ selectedMenuItem.equals(NoteFragment.speaker)) {

            // The category cell repeats the type key, matching the Category header column.
            String category = NoteFragment.speaker;
            RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(mContext);
            ratingNoteDBAdapter.open();
            Cursor cs = ratingNoteDBAdapter.getSpeakerNoteRowByEventId(selectedEventId);

            SpeakerDBAdapter speakerDB = new SpeakerDBAdapter(mContext);
            speakerDB.open();
            if (cs.moveToFirst()) {
                int i = 1;
                do {
                    body = "\"" + i + "\";";
                    body += "\"" + selectedEventTitle + "\";";
                    body += "\"" + category + "\";";
                    Cursor spk = speakerDB.getSpeakerRowBySpeakerId(cs.getLong(1));
                    if (spk.moveToFirst()) {
                        // Speaker columns 8 to 11 are passed in order as the first, middle, last
                        // and suffix parameters of getFullName.
                        String name = getFullName(spk.getString(8), spk.getString(9),
                                spk.getString(10), spk.getString(11));
                        body += "\"" + name + "\";";
                        // Columns 19 to 23 fill the Email, Home, Work, Mobile and Fax headers in
                        // that order; a stored "null" string becomes "-".
                        if (!spk.getString(19).equals("null")) {
                            body += "\"" + spk.getString(19) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!spk.getString(20).equals("null")) {
                            body += "\"" + spk.getString(20) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!spk.getString(21).equals("null")) {
                            body += "\"" + spk.getString(21) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!spk.getString(22).equals("null")) {
                            body += "\"" + spk.getString(22) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!spk.getString(23).equals("null")) {
                            body += "\"" + spk.getString(23) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                    }
                    spk.close();
                    body += "\"" + cs.getString(3) + "\";";

                    bodyArray.add(body);
                    i++;
                } while (cs.moveToNext());
            }
            speakerDB.close();
            cs.close();
            ratingNoteDBAdapter.close();

        } else if (/*exhibitor*/ selectedMenuItem.equals(NoteFragment.exhibitor)) {

            // Exhibitor rows have nine cells, matching the exhibitor header.
            String category = NoteFragment.exhibitor;
            RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(mContext);
            ratingNoteDBAdapter.open();
            Cursor cs = ratingNoteDBAdapter.getExhibitorNoteRowByEventId(selectedEventId);

            ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
            exhibitorDB.open();
            if (cs.moveToFirst()) {
                int i = 1;
                do {
                    body = "\"" + i + "\";";
                    body += "\"" + selectedEventTitle + "\";";
                    body += "\"" + category + "\";";
                    Cursor exh = exhibitorDB.getExhibitorRowByExhibitorId(cs.getString(1));
                    if (exh.moveToFirst()) {
                        // The name comes from column 2, then columns 9, 6, 7 and 8 fill Email,
                        // Address, Phone Number and Fax, with "null" written as "-".
                        body += "\"" + exh.getString(2) + "\";";
                        if (!exh.getString(9).equals("null")) {
                            body += "\"" + exh.getString(9) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!exh.getString(6).equals("null")) {
                            body += "\"" + exh.getString(6) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!exh.getString(7).equals("null")) {
                            body += "\"" + exh.getString(7) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                        if (!exh.getString(8).equals("null")) {
                            body += "\"" + exh.getString(8) + "\";";
                        } else {
                            body += "\"-\";";
                        }
                    }
                    exh.close();
                    body += "\"" + cs.getString(3) + "\";";

                    bodyArray.add(body);
                    i++;
                } while (cs.moveToNext());
            }
            exhibitorDB.close();
            cs.close();
            ratingNoteDBAdapter.close();

        } else if (/*session*/ selectedMenuItem.equals(NoteFragment.session)) {
            // Session rows use the shared five-column layout: number, event title, category,
            // session title and note.
            String category = NoteFragment.session;
            RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(mContext);
            ratingNoteDBAdapter.open();
            Cursor cs = ratingNoteDBAdapter.getSessionNoteRowByEventId(selectedEventId);

            SessionDBAdapter sessionDB = new SessionDBAdapter(mContext);
            sessionDB.open();
            if (cs.moveToFirst()) {
                int i = 1;
                do {
                    body = "\"" + i + "\";";
                    body += "\"" + selectedEventTitle + "\";";
                    body += "\"" + category + "\";";
                    Cursor csn = sessionDB.getSessionRowBySessionId(cs.getString(1));
                    if (csn.moveToFirst()) {
                        body += "\"" + csn.getString(2) + "\";";
                    }
                    csn.close();
                    body += "\"" + cs.getString(3) + "\";";
                    bodyArray.add(body);
                    i++;
                } while (cs.moveToNext());
            }
            sessionDB.close();
            cs.close();
            ratingNoteDBAdapter.close();

        } else if (/*abstract*/ selectedMenuItem.equals(NoteFragment.abstractFragment)) {
            // Abstract rows take the raw column 2 text as the title, without the symbol removal
            // used in the list.
            String category = NoteFragment.abstractFragment;
            RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(mContext);
            ratingNoteDBAdapter.open();
            Cursor cs = ratingNoteDBAdapter.getAbstractNoteRowByEventId(selectedEventId);

            AbstractDBAdapter abstractDB = new AbstractDBAdapter(mContext);
            abstractDB.open();
            if (cs.moveToFirst()) {
                int i = 1;
                do {
                    body = "\"" + i + "\";";
                    body += "\"" + selectedEventTitle + "\";";
                    body += "\"" + category + "\";";
                    Cursor csn = abstractDB.getAbstractByAbstractId(cs.getString(1));
                    if (csn.moveToFirst()) {
                        body += "\"" + csn.getString(2) + "\";";
                    }
                    csn.close();
                    body += "\"" + cs.getString(3) + "\";";
                    bodyArray.add(body);
                    i++;
                } while (cs.moveToNext());
            }
            abstractDB.close();
            cs.close();
            ratingNoteDBAdapter.close();

        }

        return bodyArray;
    }

    private String createCSVFilename(String exportMenuItem) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; the name takes the
        // form <timestamp>_<category>.csv.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.ENGLISH);
        String filename = s.format(new Date());

        // A type that matches no branch leaves the category empty, so the name becomes
        // <timestamp>_.csv.
        String category = "";
        if (exportMenuItem.equals(agenda)) {
            category = NoteFragment.agenda;
        } else if (exportMenuItem.equals(NoteFragment.speaker)) {
            category = NoteFragment.speaker;
        } else if (exportMenuItem.equals(NoteFragment.exhibitor)) {
            category = NoteFragment.exhibitor;
        } else if (exportMenuItem.equals(NoteFragment.session)) {
            category = NoteFragment.session;
        } else if (exportMenuItem.equals(NoteFragment.abstractFragment)) {
            category = NoteFragment.abstractFragment;
        }

        filename = filename + "_" + category + ".csv";
        return filename;
    }

    /**
     * Writes the file under a QuaveRix folder on external storage and, only after the write
     * succeeds, opens the share chooser. When the storage is not mounted, the user sees a toast
     * and nothing is written.
     */
    private void WritetoCSVFile(String filename, String csvHeader, ArrayList<String> body) {
        boolean sdAvailable = false;
        String sdStatus = Environment.getExternalStorageState();
        // Only a mounted state counts as writable; any other state shows the toast and skips the
        // export.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            sdAvailable = true;
        }
        if (!sdAvailable) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.no_sd_card_found),
                    Toast.LENGTH_SHORT).show();
        } else {
            // create a directory
            String directory = mContext.getExternalFilesDir(null) + File.separator + "QuaveRix";
            // mkdirs also creates missing parent folders, and it has nothing to do when the folder
            // already exists.
            File directoryFile = new File(directory);
            directoryFile.mkdirs();

            try {
                // create a file on the sdcard to export the
                // database contents to
                File myFile = new File(directory, filename);

                // Two exports of the same type within one second produce the same name; the output
                // stream below truncates the existing file and overwrites it.
                if (!myFile.exists())
                    myFile.createNewFile();

                FileOutputStream fOut = null;
                try {
                    // getBytes here uses the platform default charset to encode the header and
                    // rows.
                    fOut = new FileOutputStream(myFile);

                    // writing header
                    fOut.write(csvHeader.getBytes());
                    // write separator
                    fOut.write(NEW_LINE_SEPARATOR.getBytes());

                    // writing body
                    for (int s = 0; s < body.size(); s++) {
                        fOut.write(body.get(s).getBytes());
                        fOut.write(NEW_LINE_SEPARATOR.getBytes());
                    }

                    // Flushing and closing before sharing lets the receiving app read the whole
                    // file. The share starts only if every write succeeds; an IOException is
                    // printed and nothing is shared.
                    fOut.flush();
                    fOut.close();

                    SendEmailWithAttachment(directory, filename);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file as a content URI instead of a raw path. getUriForFile throws
     * IllegalArgumentException when the file lies outside the paths configured for that authority.
     */
    public void SendEmailWithAttachment(String directory, String filename) {
        String attachmentFile = directory + File.separator + filename;
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("vnd.android.cursor.dir/email");
        // The authority string must match the FileProvider declared for the app, or the URI cannot
        // be built.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.quaverix.event.provider", new File(attachmentFile)));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
        // setFlags replaces any earlier flags, so the read grant is added afterwards with
        // addFlags; the grant lets the chosen app open the URI.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(Intent.createChooser(sendIntent, "Send email with..."));
    }

    /**
     * Reads the event title first because every body row embeds it, then builds the name and
     * header from the argument and the body from selectedMenuItem, and writes the file last.
     */
    public void CreateCSV(String exportMenuItem, String eventId) {
        selectedEventTitle = getEventTitle(eventId);
        String filename = createCSVFilename(exportMenuItem);
        String header = createCSVHeader(exportMenuItem);
        ArrayList<String> bodyArray = createCSVBody();
        WritetoCSVFile(filename, header, bodyArray);
    }

    /**
     * Joins the parts with single spaces, skipping only the literal "null". For "X", "null", "Y",
     * "null" it returns "X Y"; an empty middle part still adds a space, giving "X  Y".
     */
    private String getFullName(String firstname, String middlename, String lastname, String suffix) {
        String fullname = "";

        if (!firstname.equals("null"))
            fullname += firstname;
        if (!middlename.equals("null"))
            fullname += " " + middlename;
        if (!lastname.equals("null"))
            fullname += " " + lastname;
        if (!suffix.equals("null"))
            fullname += " " + suffix;

        return fullname;
    }
}
