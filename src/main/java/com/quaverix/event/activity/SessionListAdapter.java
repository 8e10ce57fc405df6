/*
 * Renders each session as a list row with its title, start time, end time and venue, taken from
 * the list given to the constructor. The times and the venue are formatted through string
 * resources.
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

class SessionListAdapter extends ArrayAdapter<LocalVariable.sessionObj> {

    Context mContext;
    Activity activity;
    private final List<LocalVariable.sessionObj> sessionObjs;
    private FragmentInterface myInterface;

    SessionListAdapter(Context context,
                       List<LocalVariable.sessionObj> sessionObj, Activity activity) {
        super(context, R.layout.session_cv, sessionObj);
        this.mContext = context;
        this.sessionObjs = sessionObj;
        this.activity = activity;
    }
    // callback
    void setCallback(FragmentInterface callback) {
        // Stores the callback that SessionListFragment passes in from SessionListFragmentWithTab.
        myInterface = callback;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so no state from an earlier row carries over, such
        // as a venue line left hidden.
        View rowView = inflater.inflate(R.layout.session_cv, parent, false);

        TextView textViewSessionTitle = (TextView) rowView.findViewById(R.id.session_list_title);
        TextView textViewSessionStartTime = (TextView) rowView.findViewById(R.id.session_list_start_time);
        TextView textViewSessionEndTime = (TextView) rowView.findViewById(R.id.session_list_end_time);
        TextView textViewSessionVenue = (TextView) rowView.findViewById(R.id.session_list_venue);

        textViewSessionTitle.setText(sessionObjs.get(position).sessionTitle);
        textViewSessionStartTime.setText(mContext.getString(R.string.agenda_start_time,sessionObjs.get(position).sessionStartTime));
        textViewSessionEndTime.setText(mContext.getString(R.string.agenda_end_time,sessionObjs.get(position).sessionEndTime));

        // A venue stored as the text "null" hides the venue line; any other value is shown through
        // the agenda_venue format.
        if (sessionObjs.get(position).sessionVenue.equals("null")){
            textViewSessionVenue.setVisibility(View.GONE);
        }else{
            textViewSessionVenue.setText(mContext.getString(R.string.agenda_venue,sessionObjs.get(position).sessionVenue));
        }

        return rowView;
    }


}
