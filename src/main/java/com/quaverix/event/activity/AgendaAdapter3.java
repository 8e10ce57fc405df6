/*
 * Binds an event's agenda into a two-level expandable list: each agenda item is a group, and the
 * sessions stored under its id in agendaSessionData are its children. getGroupType picks the group
 * layout. An agenda with no sessions shows as a full card with favourite and live-question
 * buttons. An agenda with sessions shows as an expandable header that spans its sessions.
 * Favourite taps change the bound object in memory and write through setupFav. Card taps report
 * the object to the callback set by setCallback, so setCallback must run before any card is
 * tapped, and then open a detail fragment in the event detail container.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quaverix.event.LocalVariable.agendaObj;
import com.quaverix.event.LocalVariable.sessionObj;
import com.quaverix.event.R;
import com.quaverix.event.storage.FavouriteDBAdapter;

import java.util.HashMap;
import java.util.List;

class AgendaAdapter3 extends BaseExpandableListAdapter {
    /**
     * View-type ids handed to the list. Children have one layout, and groups have two whose ids 0
     * and 1 stay inside the count of 2 from getGroupTypeCount.
     */
    private final static int CHILD_TYPE_1 = 0;
    private final static int GROUP_TYPE_1 = 0;
    private final static int GROUP_TYPE_2 = 1;

    private Activity activity;
    private List<agendaObj> agendaObjList;
    /**
     * Session lists keyed by agendaId. Every agenda in agendaObjList needs an entry, even an empty
     * list, because getGroupType, getChild, getChildrenCount and getGroupView call a method on the
     * result of get without a null check.
     */
    private HashMap<String, List<sessionObj>> agendaSessionData;
    /**
     * Unboxed during binding, so it must be non-null. When true it hides the live-question button
     * on every card, whatever enableQA each item holds.
     */
    private Boolean isLiveQuestionDisable;
    /**
     * Stored with each favourite row that setupFav inserts, and passed to every fragment opened
     * from this list.
     */
    private String selectedEventId;
    private String selectedAttendeeId;
    /**
     * Stays null until setCallback runs. Both card click handlers call it.
     */
    private AgendaFragmentInterface agendaFragmentInterface;
    private ExpandableListView expandableListView;

    AgendaAdapter3(
            Activity activity,
            List<agendaObj> agendaObjList,
            HashMap<String, List<sessionObj>> agendaSessionData,
            ExpandableListView expandableListView,
            String selectedEventId,
            Boolean isLiveQuestionDisable,
            String selectedAttendeeId)
    {
        this.activity = activity;
        this.agendaObjList = agendaObjList;
        this.agendaSessionData = agendaSessionData;
        this.expandableListView = expandableListView;
        this.selectedEventId = selectedEventId;
        this.isLiveQuestionDisable = isLiveQuestionDisable;
        this.selectedAttendeeId = selectedAttendeeId;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        agendaObj m1 = agendaObjList.get(groupPosition);
        List<sessionObj> s1 = agendaSessionData.get(m1.agendaId);

        if (s1.size() > 0){
            return GROUP_TYPE_2;
        }
        else {
            return GROUP_TYPE_1;
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_TYPE_1;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        agendaObj m1 = agendaObjList.get(groupPosition);
        return agendaSessionData.get(m1.agendaId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        //WHOLE LAYOUT
        final sessionObj sessionObj = (sessionObj) getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = activity.getLayoutInflater();

        Integer type = new Integer(getChildType(groupPosition, childPosition));

        if (convertView == null || convertView.getTag() != type) {
            // A freshly inflated card is tagged with its type, and the tag check above reads that
            // tag.
            if (type.intValue() == 0) {
                convertView = infalInflater.inflate(R.layout.agenda_cv_ori_3, null);
                convertView.setTag(type);
            }
        }

        switch (type.intValue()) {
            case 0:
                //AGENDA CARD VIEW
                CardView agenda_cv = (CardView) convertView.findViewById(R.id.agenda_cv);
                TextView agenda_title = (TextView) convertView.findViewById(R.id.agenda_title);
                TextView agenda_start_time_tv = (TextView) convertView.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_tv = (TextView) convertView.findViewById(R.id.agenda_end_time_main_text_view);
                TextView agenda_venue_tv = (TextView) convertView.findViewById(R.id.agenda_venue);
                LinearLayout agenda_venue_layout = (LinearLayout) convertView.findViewById(R.id.agenda_venue_layout);
                View color_bar_v = (View) convertView.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout agenda_calendar_layout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout agenda_live_question_layout = (LinearLayout) convertView.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView agenda_fav_image_view = (ImageView) convertView.findViewById(R.id.agenda_bottom_calendar_image_view);


                // Session favourites are the strings "true" and "false", unlike the boolean isFav
                // on agendas. Any value other than "true" shows the unfilled icon.
                if (sessionObj.isFavourite.equals("true")) {
                    agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                } else {
                    agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                }

                //ON CLICK FAV
                agenda_calendar_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // The tap flips the state in three steps: it writes the change to the
                    // database, swaps the icon, and updates sessionObj itself. Because the object
                    // is updated, a later rebind of this row shows the new state without
                    // reloading.
                    if (sessionObj.isFavourite.equals("true")) {
                        setupFav(false, sessionObj.sessionId, "session");
                        agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                        sessionObj.isFavourite = "false";
                    } else {
                        setupFav(true, sessionObj.sessionId, "session");
                        agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                        sessionObj.isFavourite = "true";
                    }
                    }
                });

                //ON CLICK QUESTION
                if (isLiveQuestionDisable) {
                    agenda_live_question_layout.setVisibility(View.GONE);
                } else {
                    // Only the exact string "false" hides the button. Any other enableQA value,
                    // including "null", leaves it visible.
                    if (sessionObj.enableQA.equals("false")) {
                        agenda_live_question_layout.setVisibility(View.GONE);
                    } else {
                        agenda_live_question_layout.setVisibility(View.VISIBLE);
                    }
                }

                agenda_live_question_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    Fragment liveQuestionFragment = new LiveQuestionFragment();
                    Bundle args = new Bundle();
                    // The question screen gets the session id plus type "session", which tells it
                    // what kind of id it holds. The attendee id comes from the static
                    // EventDetailActivity.selectedEventAttendeeId, not from this adapter's
                    // selectedAttendeeId field.
                    args.putString("com.quaverix.event.selectedSessionId", sessionObj.sessionId);
                    args.putString("type", "session");
                    args.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    liveQuestionFragment.setArguments(args);

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, liveQuestionFragment);
                    // Added to the back stack, so Back returns from the replaced container to the
                    // agenda list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    }
                });


                //ADD CONTENT
                agenda_title.setText(sessionObj.sessionTitle);

                // The literal string "null" marks a missing venue, and the venue row is then
                // hidden.
                if (sessionObj.sessionVenue.equals("null")) {
                    agenda_venue_layout.setVisibility(View.GONE);
                } else {
                    agenda_venue_layout.setVisibility(View.VISIBLE);
                    agenda_venue_tv.setText(sessionObj.sessionVenue);
                }

                // A session colour is parsed as given, so it must already carry its leading '#'.
                // Color.parseColor throws IllegalArgumentException on text it cannot read. Agenda
                // colours below get the '#' added instead.
                if (!sessionObj.colorCode.equals("null")) {
                    color_bar_v.setBackgroundColor(Color.parseColor(sessionObj.colorCode));
                }

                // Session cards use lightGrey2, while agenda cards and headers use lightGrey3.
                agenda_cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey2));
                // Keeps characters 11 to 15 of the timestamp. For a value laid out as yyyy-MM-dd
                // HH:mm:ss, that slice is HH:mm. Shorter strings make substring throw.
                agenda_start_time_tv.setText(sessionObj.sessionStartTime.substring(11, 16));
                agenda_end_time_tv.setText(sessionObj.sessionEndTime.substring(11, 16));

                //ON CLICK SESSION
                agenda_cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    //pass the selected sessionObj to the callback
                    agendaFragmentInterface.submitSelectedSessionAStatusInterface(sessionObj);

                    //GO SESSION DETAIL
                    SessionDetailFragmentWithTab sessionDetailFragmentWithTab = new SessionDetailFragmentWithTab();
                    Bundle bundle = new Bundle();

                    // The first visible row is saved before the fragment is replaced, while the
                    // list view is still attached. Only session taps save it; agenda taps do not.
                    AgendaFragment3.scrollY = expandableListView.getFirstVisiblePosition();

                    bundle.putString("com.quaverix.event.selectedSessionId", String.valueOf(sessionObj.sessionId));
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                    sessionDetailFragmentWithTab.setArguments(bundle);

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragmentWithTab);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    }
                });

                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        agendaObj m1 = agendaObjList.get(groupPosition);
        return agendaSessionData.get(m1.agendaId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return agendaObjList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return agendaObjList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //WHOLE LAYOUT
        LayoutInflater infalInflater = activity.getLayoutInflater();
        final agendaObj agendaObj = (agendaObj) getGroup(groupPosition);

        Integer type = new Integer(getGroupType(groupPosition));
        View v;

        if (convertView == null || convertView.getTag() != type) {
            if (type.intValue() == GROUP_TYPE_1) {
                v = infalInflater.inflate(R.layout.agenda_cv_ori_3, null);
            } else if (type.intValue() == GROUP_TYPE_2) {
                v = infalInflater.inflate(R.layout.agenda_cv_header_with_session, null);
            } else {
                v = convertView;
            }
        }else {
            v = convertView;
        }

        switch (type.intValue()) {
            case GROUP_TYPE_1:
                //AGENDA CARD VIEW
                TextView agenda_title = (TextView) v.findViewById(R.id.agenda_title);
                TextView agenda_end_time_tv = (TextView) v.findViewById(R.id.agenda_end_time);
                TextView agenda_start_time_tv = (TextView) v.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_main_tv = (TextView) v.findViewById(R.id.agenda_end_time_main_text_view);
                TextView agenda_venue_tv = (TextView) v.findViewById(R.id.agenda_venue);
                LinearLayout agenda_venue_layout = (LinearLayout) v.findViewById(R.id.agenda_venue_layout);
                View color_bar_v = (View) v.findViewById(R.id.agenda_cv_3_color_bar);
                LinearLayout agenda_layout = (LinearLayout) v.findViewById(R.id.agenda_cv_main_layout);
                LinearLayout agenda_calendar_layout = (LinearLayout) v.findViewById(R.id.agenda_cv_3_bottom_calendar_layout);
                LinearLayout agenda_live_question_layout = (LinearLayout) v.findViewById(R.id.agenda_cv_3_bottom_live_question_layout);
                final ImageView agenda_fav_image_view = (ImageView) v.findViewById(R.id.agenda_bottom_calendar_image_view);

                // Agenda favourites are kept in the boolean isFav, which the click handler below
                // also flips.
                if (agendaObj.isFav) {
                    agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                } else {
                    agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                }

                //ON CLICK FAV
                agenda_calendar_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    if (agendaObj.isFav) {
                        // Uses the "agenda" type, so setupFav writes to the agenda favourite rows
                        // rather than the session rows.
                        setupFav(false, agendaObj.agendaId, "agenda");
                        agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_unfilled));
                        agendaObj.isFav = false;
                    } else {
                        setupFav(true, agendaObj.agendaId, "agenda");
                        agenda_fav_image_view.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.agenda_bottom_fav_filled));
                        agendaObj.isFav = true;
                    }
                    }
                });

                //ON CLICK QUESTION
                if (isLiveQuestionDisable) {
                    agenda_live_question_layout.setVisibility(View.GONE);
                } else {
                    if (agendaObj.enableQA.equals("false")) {
                        agenda_live_question_layout.setVisibility(View.GONE);
                    } else {
                        agenda_live_question_layout.setVisibility(View.VISIBLE);
                    }
                }

                agenda_live_question_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    Fragment liveQuestionFragment = new LiveQuestionFragment();
                    Bundle args = new Bundle();
                    // The agenda id goes under the selectedSessionId key, and type "agenda" tells
                    // the question screen to read it as an agenda.
                    args.putString("com.quaverix.event.selectedSessionId", agendaObj.agendaId);
                    args.putString("type", "agenda");
                    args.putString("com.quaverix.event.selectedAttendeeId", EventDetailActivity.selectedEventAttendeeId);
                    args.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    liveQuestionFragment.setArguments(args);

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, liveQuestionFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    }
                });

                //ADD CONTENT
                agenda_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));
                CardView agenda_cv = (CardView) v.findViewById(R.id.agenda_cv);

                //ON CLICK AGENDA
                agenda_cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    //pass the selected agendaObj to the callback
                    agendaFragmentInterface.submitSelectedAgendaStatusInterface(agendaObj);

                    //GO AGENDA DETAIL
                    AgendaDetailFragmentWithTab agendaDetailFragmentWithTab = new AgendaDetailFragmentWithTab();
                    Bundle bundle = new Bundle();

                    bundle.putString("com.quaverix.event.selectedAgendaId", agendaObj.agendaId);
                    bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);

                    agendaDetailFragmentWithTab.setArguments(bundle);

                    FragmentManager fragmentManager = activity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.event_detail_fragment_container, agendaDetailFragmentWithTab);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    }
                });

                agenda_title.setText(agendaObj.agendaTitle);
                // Same HH:mm slice as on session cards, taken from the agenda's own start and end
                // times.
                agenda_end_time_main_tv.setText(agendaObj.agendaEndTime.substring(11, 16));
                agenda_start_time_tv.setText(agendaObj.agendaStartTime.substring(11, 16));

                // A colour is skipped when it is the literal "null" or empty. Otherwise '#' is put
                // in front, so a stored value such as "FF8800" is parsed as "#FF8800".
                if (agendaObj.colorCode.equals("null") || agendaObj.colorCode.length() == 0) {
                } else {
                    color_bar_v.setBackgroundColor(Color.parseColor("#" + agendaObj.colorCode));
                }

                if (agendaObj.agendaVenue.equals("null")) {
                    agenda_venue_layout.setVisibility(View.GONE);
                } else {
                    agenda_venue_tv.setText(agendaObj.agendaVenue);
                    agenda_venue_layout.setVisibility(View.VISIBLE);
                }

                break;

            case GROUP_TYPE_2:
                //AGENDA WITH SESSION CARD VIEW HEADER (Can expand collapse)
                RelativeLayout agendaheader_layout = (RelativeLayout) v.findViewById(R.id.agenda_cv_header_layout);
                TextView agendaheader_title = (TextView) v.findViewById(R.id.agenda_cv_header_with_session);
                TextView agenda_start_time_main_tv2 =
                        (TextView) v.findViewById(R.id.agenda_start_time_main_text_view);
                TextView agenda_end_time_main_tv2 = (TextView) v.findViewById(R.id.agenda_end_time_main_text_view);
                ImageView agendaheader_group_icon = (ImageView) v.findViewById(R.id.agenda_cv_header_group_icon);
                View color_bar_header_with_session = (View) v.findViewById(R.id.agenda_cv_header_with_session_color_bar);

                // This header type is only chosen when this list is non-empty, so the time span is
                // read from the sessions.
                List<sessionObj> sessionArray = agendaSessionData.get(agendaObj.agendaId);

                if (sessionArray.size() > 0){
                    // The span runs from the first session's start to the last session's end,
                    // which assumes the list is in time order. For example, sessions at
                    // 09:00-10:00 and 10:30-12:00 give a header of 09:00 to 12:00.
                    agenda_start_time_main_tv2.setText(sessionArray.get(0).sessionStartTime.substring(11, 16));
                    agenda_end_time_main_tv2.setText(sessionArray.get(sessionArray.size() - 1).sessionEndTime.substring(11, 16));
                }
                else{
                    agenda_start_time_main_tv2.setText(agendaObj.agendaStartTime.substring(11, 16));
                    agenda_end_time_main_tv2.setText(agendaObj.agendaEndTime.substring(11, 16));
                }

                agendaheader_title.setText(agendaObj.agendaTitle);
                agendaheader_layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.lightGrey3));

                // The arrow follows the expanded state that the list passes in on each bind:
                // collapse when open, expand when closed.
                if (isExpanded) {
                    agendaheader_group_icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_collapse));
                } else {
                    agendaheader_group_icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.arrow_expand));
                }

                if (agendaObj.colorCode.equals("null") || agendaObj.colorCode.length() <= 0) {
                } else {
                    color_bar_header_with_session.setBackgroundColor(Color.parseColor("#" + agendaObj.colorCode));
                }

                break;
        }

        return v;
    }

    /**
     * Each call opens its own FavouriteDBAdapter and closes it at the end. Type "session" or
     * "agenda" picks the table. isfav true inserts a row tied to selectedEventId, and false
     * deletes by the item id alone. Any other type string opens and closes the adapter without
     * writing anything.
     */
    private void setupFav(Boolean isfav, String id, String type) {
        FavouriteDBAdapter favDBAdapter = new FavouriteDBAdapter(activity);
        favDBAdapter.open();

        if (type.equals("session")) {
            if (isfav) {
                favDBAdapter.insertSessionFavRow(id, selectedEventId);
            } else {
                favDBAdapter.deleteSessionFavRowBySessionId(id);
            }
        } else if (type.equals("agenda")) {
            if (isfav) {
                favDBAdapter.insertAgendaFavRow(id, selectedEventId);
            } else {
                favDBAdapter.deleteAgendaFavRowByAgendaId(id);
            }
        }

        favDBAdapter.close();
    }

    /**
     * Must be called before any card is tapped, because both click handlers call this interface.
     */
    void setCallback(AgendaFragmentInterface agendaFragmentInterface) {
        this.agendaFragmentInterface = agendaFragmentInterface;
    }
}
