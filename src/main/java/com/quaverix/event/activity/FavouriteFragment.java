/*
 * Shows one category of the user's favourites for the selected event as a scrolling list. onCreate
 * reads the event id from shared preferences and the category and attendee id from the fragment
 * arguments, then opens six database adapters, which onDestroy closes. onCreateView sets up the
 * RecyclerView's layout manager and, unless the category is the string "null", calls
 * setAdapterToRecycleView. That method reads the event's favourite ids, looks up each item's full
 * row in its own table, builds item objects, sorts them and installs the adapter for that
 * category. onPause saves the current category back to shared preferences.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.FavouriteDBAdapter;
import com.quaverix.event.storage.SessionDBAdapter;
import com.quaverix.event.storage.SpeakerDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class FavouriteFragment extends Fragment {

    /**
     * Assigned only in onCreateView, so setRecyclerViewLayoutManager and setAdapterToRecycleView
     * must not run before the view is inflated.
     */
    protected RecyclerView favouriteRecyclerView;
    /**
     * Hidden when the built list has items; otherwise shown with a message naming the category.
     */
    private TextView textViewEmptyFavouriteList;
    /**
     * Base context of the host activity, taken in onCreate; every database adapter and both
     * shared-preference reads and writes use it.
     */
    private Context mContext;
    /**
     * Application-wide tracker; onResume sends a screen view through it.
     */
    private Tracker mTracker;

    /**
     * Opened together in openDB and closed together in closeDB; setAdapterToRecycleView queries
     * favouriteDB plus the adapter for the chosen category.
     */
    AgendaDBAdapter agendaDB;
    AbstractDBAdapter abstractDB;
    SpeakerDBAdapter speakerDB;
    ExhibitorDBAdapter exhibitorDB;
    FavouriteDBAdapter favouriteDB;
    SessionDBAdapter sessionDB;

    /**
     * Kept in the saved-instance bundle so the chosen layout survives recreation of the fragment.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * Null until onCreateView restores it from saved state or defaults it to linear.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key shared by onSaveInstanceState and onCreateView.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    /**
     * Replaced with a new instance on every call to setRecyclerViewLayoutManager.
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    int selectedPos = 0;

    private String selectedEventId;
    private String selectedAttendeeId;
    /**
     * The literal string "null" means no category is chosen; onCreate overwrites it from the
     * "type" argument.
     */
    private String selectedFavouriteType = "null";
    /**
     * Category names taken from EventDetailActivity's static fields when the fragment is
     * constructed; setAdapterToRecycleView matches the selected type against them and uses them in
     * the empty-list messages.
     */
    private final String agenda = EventDetailActivity.agendaPos;
    private final String speaker = EventDetailActivity.speakerPos;
    private final String exhibitor = EventDetailActivity.exhibitorPos;
    private final String session = EventDetailActivity.sessionPos;
    private final String abstractFragment = EventDetailActivity.abstractPos;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = this.getActivity().getBaseContext();
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        // The preferences file name and the key come from the same string resource; an empty
        // string is read if no event id was stored.
        SharedPreferences settings = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId),0);
        selectedEventId = settings.getString(getString(R.string.quaverix_com_miceapp_selectedEventId),"");
        // The fragment must be created with arguments holding "type" and the attendee id key.
        Bundle extras = getArguments();
        selectedFavouriteType = extras.getString("type");
        selectedAttendeeId = extras.getString("com.quaverix.event.selectedAttendeeId");


        // Opened here, before onCreateView runs, because building the list queries these adapters
        // straight away.
        openDB();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.favourite_list_view, container, false);
        textViewEmptyFavouriteList = (TextView) rootView.findViewById(R.id.empty_favourite_list_tv);
        favouriteRecyclerView = (RecyclerView) rootView.findViewById(R.id.favourite_recycle_view);
        // Placeholder; setRecyclerViewLayoutManager below replaces it with the instance actually
        // used.
        mLayoutManager = new LinearLayoutManager(getActivity());

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // On first creation, or when nothing was saved, the list starts as linear.
        if(mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // With the "null" category no adapter is set and the empty message keeps its layout
        // defaults.
        if(!selectedFavouriteType.equals("null")){
            setAdapterToRecycleView(selectedFavouriteType);
        }
        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Stores the category currently shown, using one string resource for both the preferences
        // file name and the key.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_favSelectedSpinner),0).edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_favSelectedSpinner),selectedFavouriteType);
        editor.apply();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen view.
        mTracker.setScreenName("FavouriteFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the reading position across a layout switch: if the first fully visible item is 7,
        // the new manager scrolls to 7. The cast also covers the grid case because
        // GridLayoutManager extends LinearLayoutManager; on the first call no manager is set yet,
        // so position 0 is used.
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (favouriteRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) favouriteRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Unreachable with the two enum values, but it falls back to linear in the same way.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        favouriteRecyclerView.setLayoutManager(mLayoutManager);
        favouriteRecyclerView.scrollToPosition(scrollPosition);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        // The saved type is read back in onCreateView when the fragment is recreated.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each adapter is built on mContext and opened before use; closeDB closes the same six.
     */
    private void openDB(){
        agendaDB = new AgendaDBAdapter(mContext);
        agendaDB.open();

        speakerDB = new SpeakerDBAdapter(mContext);
        speakerDB.open();

        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        favouriteDB = new FavouriteDBAdapter(mContext);
        favouriteDB.open();

        sessionDB = new SessionDBAdapter(mContext);
        sessionDB.open();

        abstractDB = new AbstractDBAdapter(mContext);
        abstractDB.open();
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        // Pairs with openDB in onCreate, so the cursors in setAdapterToRecycleView are only made
        // while the adapters are open.
        closeDB();

    }
    private void closeDB(){
        agendaDB.close();
        speakerDB.close();
        exhibitorDB.close();
        favouriteDB.close();
        sessionDB.close();
        abstractDB.close();
    }
    /**
     * Every branch takes column 1 of each favourite row as the item id, fetches that item's row,
     * reads columns by index, closes the per-item cursor inside the loop and the favourite cursor
     * after it, then sorts, sets the adapter and toggles the empty message. A type that matches no
     * category leaves the list unchanged.
     */
    private void setAdapterToRecycleView(String selectedType){
        if(selectedType.equals(agenda)){
            // The agenda tab mixes agenda and session favourites in one list, each object tagged
            // "agenda" or "session".
            ArrayList<LocalVariable.noteAgendaSessionObj> mArrayList = new ArrayList<>();
            String agendaId, agendaDate, agendaTime, agendaVenue , agendaTitle;
            Cursor favCursor = favouriteDB.getAgendaFavRowByEventId(selectedEventId);
            if(favCursor.moveToFirst()){
                do {
                    agendaId = favCursor.getString(1);
                    Cursor agendaRow = agendaDB.getAgendaRowByAgendaId(agendaId);
                    // A favourite whose agenda row no longer exists is skipped, as for sessions below.
                    if(agendaRow.moveToFirst()){
                        agendaTitle = agendaRow.getString(2);
                        agendaDate = agendaRow.getString(5);
                        agendaTime = agendaRow.getString(6);
                        agendaVenue = agendaRow.getString(4);

                        // The last field is passed as the string "null".
                        mArrayList.add(new LocalVariable.noteAgendaSessionObj(agendaId, "agenda", agendaTitle, agendaDate, agendaTime, agendaVenue, "null") );
                    }
                    // Closed on every pass, including when the lookup found no row.
                    agendaRow.close();
                } while (favCursor.moveToNext());
            }
            favCursor.close();

            // Session favourites are added to the same list so they appear on the agenda tab too.
            Cursor sessionFavCursor = favouriteDB.getSessionFavRowByEventId(selectedEventId);
            if(sessionFavCursor.moveToFirst()){
                do{
                    String sessionDate, sessionTime, sessionVenue, sessionTitle, sessionId , sessionStartDateTime;
                    sessionId = sessionFavCursor.getString(1);
                    Cursor bbb = sessionDB.getSessionRowBySessionId(sessionId);
                    if(bbb.moveToFirst()){
                        sessionTitle = bbb.getString(2);
                        sessionDate = bbb.getString(5);
                        sessionTime = bbb.getString(6);
                        sessionVenue = bbb.getString(4);
                        sessionStartDateTime = bbb.getString(3);
                        mArrayList.add(new LocalVariable.noteAgendaSessionObj(sessionId, "session", sessionTitle, sessionDate, sessionTime, sessionVenue, "null") );
                    }
                    bbb.close();
                }while (sessionFavCursor.moveToNext());
            }
            sessionFavCursor.close();
            // Sorting after both loops interleaves agenda and session items by time instead of
            // keeping them in two blocks.
            Collections.sort(mArrayList, new LocalVariable.noteAgendaSessionObj.CompareTimeStamp(false));
            AgendaSessionFavAdapter aAdapter = new AgendaSessionFavAdapter(mArrayList);
            favouriteRecyclerView.setAdapter(aAdapter);
            if(mArrayList.size() > 0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }
            else{
                // Only this branch lower-cases the category name in the message.
                textViewEmptyFavouriteList.setText(this.getResources().getString(R.string.empty_general_message, agenda.toLowerCase()));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
        else if(selectedType.equals(speaker)){
            ArrayList<LocalVariable.speakerObj> mArrayList = new ArrayList<>();
            Cursor favCursor = favouriteDB.getSpeakerFavRowByEventId(selectedEventId);
            if(favCursor.moveToFirst()){
                do {
                    // The speaker id in the favourite row is read as a long here, unlike the
                    // string ids used in the other branches.
                    Cursor speakerRow = speakerDB.getSpeakerRowBySpeakerId(favCursor.getLong(1));
                    long speakerId = speakerRow.getLong(1);
                    String salutation = speakerRow.getString(9);
                    String firstName =  speakerRow.getString(8);
                    String lastName= speakerRow.getString(10);
                    String aliasName= speakerRow.getString(11);

                    // Each part is appended only when it is neither empty nor the string "null",
                    // in the order first name, salutation, last name, alias. For example "Ana",
                    // "Dr", "null", "" gives "Ana Dr". With no first name the result starts with a
                    // space: "", "Dr", "Lee" gives " Dr Lee".
                    String fullName="";
                    if(!firstName.equals("") && !firstName.equals("null")){
                        fullName+=firstName;
                    }
                    if(!salutation.equals("") && !salutation.equals("null")){
                        fullName+=" "+salutation;
                    }

                    if(!lastName.equals("") && !lastName.equals("null")){
                        fullName+=" "+lastName;
                    }
                    if(!aliasName.equals("") && !aliasName.equals("null")){
                        fullName+=" "+aliasName;
                    }
                    String companyName = speakerRow.getString(15);
                    String jobTitle = speakerRow.getString(18);
                    String extraInformation = speakerRow.getString(24);

                    mArrayList.add(new LocalVariable.speakerObj(salutation,lastName,aliasName,fullName,companyName,jobTitle,speakerId, extraInformation) );

                    speakerRow.close();
                } while (favCursor.moveToNext());
            }
            favCursor.close();
            // Uses the speakerObj comparator CompareFirstName, passing false.
            Collections.sort(mArrayList, new LocalVariable.speakerObj.CompareFirstName(false));
            // Unlike the other adapters here, SpeakerAdapter is also given the event id.
            SpeakerAdapter sAdapter = new SpeakerAdapter(mArrayList, selectedEventId);
            favouriteRecyclerView.setAdapter(sAdapter);
            if(mArrayList.size() > 0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }
            else{
                textViewEmptyFavouriteList.setText(this.getResources().getString(R.string.empty_general_message, speaker));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
        else if(selectedType.equals(exhibitor)){
            ArrayList<LocalVariable.exhibitorObj> mArrayList = new ArrayList<>();
            String exhibitorId, exhibitorName, exhibitorAddress, exhibitorNo, exhibitorEmail, exhibitorPhone, exhibitorWebsite, exhibitorFax,
                    exhibitorCountryIso, exhibitorCountry, exhibitorRemark;
            Cursor favCursor = favouriteDB.getExhibitorFavRowByEventId(selectedEventId);
            if(favCursor.moveToFirst()){
                do {
                    exhibitorId = favCursor.getString(1);
                    Cursor exhibitorRow = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                    // A favourite whose exhibitor row no longer exists is skipped.
                    if(!exhibitorRow.moveToFirst()){
                        exhibitorRow.close();
                        // continue in a do-while jumps to the loop condition, so favCursor still
                        // advances after a skipped favourite.
                        continue;
                    }
                    exhibitorName = exhibitorRow.getString(2);
                    exhibitorAddress = exhibitorRow.getString(3);
                    exhibitorNo = exhibitorRow.getString(1);
                    exhibitorEmail = exhibitorRow.getString(4);
                    exhibitorPhone = exhibitorRow.getString(11);
                    exhibitorWebsite = exhibitorRow.getString(13);
                    exhibitorFax = exhibitorRow.getString(14);
                    exhibitorCountryIso = exhibitorRow.getString(16);
                    exhibitorCountry = exhibitorRow.getString(15);

                    // Fields that are not read from the row are passed as the string "null", with
                    // the country ISO code last.
                    mArrayList.add(new LocalVariable.exhibitorObj(exhibitorName,exhibitorAddress,exhibitorNo,exhibitorEmail,exhibitorPhone, exhibitorWebsite, exhibitorFax, exhibitorCountry, "null","null","null","null","null","null","null","null",exhibitorCountryIso));

                    exhibitorRow.close();
                } while (favCursor.moveToNext());
            }
            favCursor.close();
            Collections.sort(mArrayList, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            // The exhibitor adapter is the only one here that is given the context.
            ExhibitorAdapterOri eAdapter = new ExhibitorAdapterOri(mArrayList, mContext);
            favouriteRecyclerView.setAdapter(eAdapter);
            if(mArrayList.size() > 0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }
            else{
                textViewEmptyFavouriteList.setText(this.getResources().getString(R.string.empty_general_message, exhibitor));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
        else if(selectedType.equals(session)){
            // The session tab lists only session favourites, without the agenda items that the
            // agenda tab merges in.
            ArrayList<LocalVariable.sessionObj> mArrayList = new ArrayList<>();
            String sessionId, sessionTitle, sessionDate, sessionTime, sessionVenue, sessionCat, sessionChair, sessionTimeDate, sessionSpeakers;
            Cursor favCursor = favouriteDB.getSessionFavRowByEventId(selectedEventId);
            if(favCursor.moveToFirst()){
                do {
                    sessionId = favCursor.getString(1);
                    Cursor sessionRow = sessionDB.getSessionRowBySessionId(sessionId);
                    if(sessionRow.moveToFirst()){
                        sessionTitle = sessionRow.getString(2);
                        sessionDate = sessionRow.getString(5);
                        sessionTime = sessionRow.getString(6);
                        sessionVenue = sessionRow.getString(4);
                        sessionCat = sessionRow.getString(3);
                        sessionChair = sessionRow.getString(9);
                        sessionTimeDate = sessionRow.getString(10);
                        sessionSpeakers = sessionRow.getString(8);

                        // Column 7 goes straight into the object without a named local.
                        mArrayList.add(new LocalVariable.sessionObj(sessionTitle,sessionId ,sessionDate , sessionTime, sessionVenue, sessionCat, sessionChair,sessionTimeDate,sessionSpeakers,sessionRow.getString(7),"null"));
                    }
                    sessionRow.close();
                } while (favCursor.moveToNext());
            }
            favCursor.close();
            // Ordered by the session comparator CompareTimeStamp, passing false.
            Collections.sort(mArrayList, new LocalVariable.sessionObj.CompareTimeStamp(false));
            SessionFavAdapter aAdapter = new SessionFavAdapter(mArrayList);
            favouriteRecyclerView.setAdapter(aAdapter);
            if(mArrayList.size() > 0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }
            else{
                textViewEmptyFavouriteList.setText(this.getResources().getString(R.string.empty_general_message, session));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }
        else if(selectedType.equals(abstractFragment)){
            // Abstract favourites are looked up in the abstract table one by one, like the other
            // categories.
            ArrayList<LocalVariable.AbstractObj> mArrayList = new ArrayList<>();
            String abstractId, abstractName;
            Cursor favCursor = favouriteDB.getAbstractFavRowByEventId(selectedEventId);
            if(favCursor.moveToFirst()){
                do {
                    abstractId = favCursor.getString(1);
                    Cursor abstractRow = abstractDB.getAbstractByAbstractId(abstractId);
                    if(abstractRow.moveToFirst()){
                        abstractName = abstractRow.getString(2);
                        String abstractAuthor = abstractRow.getString(3);
                        String abstractCode = abstractRow.getString(4);
                        String abstractDownloadLink = abstractRow.getString(5);
                        String abstractDownloadButtonlabel = abstractRow.getString(6);
                        String abstractAbstract = abstractRow.getString(7);
                        String abstractAbstractLabel = abstractRow.getString(8);
                        String abstractAbstractUrl = abstractRow.getString(9);
                        String abstractAbstractUrlLabel = abstractRow.getString(10);
                        String abstractSession = abstractRow.getString(11);
                        String abstractSessionLabel = abstractRow.getString(13);
                        String abstractSessionStartDateTime = abstractRow.getString(14);
                        String abstractSessionEndDateTime = abstractRow.getString(15);
                        String abstractVenue = abstractRow.getString(13);
                        // The track field is filled with the selected event id, not a column
                        // value.
                        String abstractTrack = selectedEventId;
                        String abstractAllowReviews = abstractRow.getString(16);
                        String abstractCardAlias = abstractRow.getString(17);
                        String abstractImage = abstractRow.getColumnName(18);

                        // The object holds the raw name and also the name passed through
                        // AbstractFragment.removeSymbol.
                        mArrayList.add(new LocalVariable.AbstractObj(abstractId, abstractName, AbstractFragment.removeSymbol(abstractName), abstractAuthor,
                                abstractCode, abstractDownloadLink, abstractDownloadButtonlabel, abstractAbstract, abstractAbstractLabel, abstractAbstractUrl,
                                abstractAbstractUrlLabel, abstractSession, abstractVenue, abstractSessionStartDateTime, abstractSessionEndDateTime,
                                abstractSessionLabel, abstractTrack,abstractAllowReviews,abstractCardAlias, abstractImage));                    }
                    abstractRow.close();
                } while (favCursor.moveToNext());
            }
            favCursor.close();
            Collections.sort(mArrayList, new LocalVariable.AbstractObj.CompareAbstractTitle(false));
            // Besides the list and the constant 3, the adapter is given the attendee id from the
            // arguments and the event id from preferences.
            AbstractAdapter aAdapter = new AbstractAdapter(mArrayList, 3, selectedAttendeeId, selectedEventId);
            favouriteRecyclerView.setAdapter(aAdapter);
            if(mArrayList.size() > 0){
                textViewEmptyFavouriteList.setVisibility(View.GONE);
            }
            else{
                textViewEmptyFavouriteList.setText(this.getResources().getString(R.string.empty_general_message, abstractFragment));
                textViewEmptyFavouriteList.setVisibility(View.VISIBLE);
            }
        }

    }
}
