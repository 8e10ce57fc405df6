/*
 * Binds each sessionObj to a recycled or newly inflated row, formatting the start time, end time
 * and venue through string resources.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

/**
 * Session rows for one day: title, start and end time, and venue unless it is "null".
 */
class SessionMainAdapter extends ArrayAdapter<LocalVariable.sessionObj> {
    Context mContext;
    Activity activity;
    String selectedEventId;
    private final List<LocalVariable.sessionObj> sessionObjs;

    SessionMainAdapter(Context context, List<LocalVariable.sessionObj> sessionObjs, Activity activity, String selectedEventId) {
        // The list given to ArrayAdapter is the same one read in getView, so positions and count
        // always agree.
        super(context, R.layout.session_cv, sessionObjs);
        this.mContext = context;
        this.sessionObjs = sessionObjs;
        this.activity = activity;
        this.selectedEventId = selectedEventId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every view is set on each call; this is why venue visibility is set
        // in both branches.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.session_cv, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.session_list_title);
        TextView startTime = (TextView) rowView.findViewById(R.id.session_list_start_time);
        TextView endTime = (TextView) rowView.findViewById(R.id.session_list_end_time);
        TextView venue = (TextView) rowView.findViewById(R.id.session_list_venue);

        LocalVariable.sessionObj session = sessionObjs.get(position);
        title.setText(session.sessionTitle);
        startTime.setText(mContext.getString(R.string.agenda_start_time, session.sessionStartTime));
        endTime.setText(mContext.getString(R.string.agenda_end_time, session.sessionEndTime));
        // A missing venue arrives as the text null and hides the venue line; the field itself must
        // be non-null. Example: a venue of Hall A shows through the agenda_venue format.
        if (session.sessionVenue.equals("null")) {
            venue.setVisibility(View.GONE);
        } else {
            venue.setVisibility(View.VISIBLE);
            venue.setText(mContext.getString(R.string.agenda_venue, session.sessionVenue));
        }
        return rowView;
    }
}
