/*
 * Renders itinerary rows from each item's stored JSON text and wires up their clicks. getView
 * parses the JSON, picks a title and module colour by type id, fills the row and a round coloured
 * icon, then attaches a click handler. Session rows call the host through the FragmentInterface
 * given to setCallback. Business meetings open a rating dialog built from the rating list on
 * MyItineraryFragmentWithTab, and the choice goes back through the same callback. Static state on
 * MyItineraryFragmentWithTab is read at bind and click time, so it has to be filled before rows
 * are shown or tapped.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of "my itinerary": a row per item with its title, times and module. A session opens
 * its live questions (unless the event turns them off); a business meeting opens its rating,
 * with the event's rating choices.
 */
class MyItineraryAdapter extends ArrayAdapter<LocalVariable.myItineraryObj> {
    private final Context mContext;
    private final List<LocalVariable.myItineraryObj> itineraryObjs;
    private final Activity activity;
    private final String attendeeId;
    /**
     * Stays null until setCallback runs, and both click paths call through it, so setCallback has
     * to be called before any row can be tapped.
     */
    private FragmentInterface fragmentInterface;

    MyItineraryAdapter(Context mContext, List<LocalVariable.myItineraryObj> itineraryObjs, Activity activity, String attendeeId) {
        // The list given to ArrayAdapter is the same object kept below, so the superclass's count
        // and getView's lookups always index one list.
        super(mContext, R.layout.itinerary_adapter, itineraryObjs);
        this.mContext = mContext;
        this.itineraryObjs = itineraryObjs;
        this.activity = activity;
        this.attendeeId = attendeeId;
    }

    void setCallback(FragmentInterface fragmentInterface) {
        this.fragmentInterface = fragmentInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every position, so no click listener from an earlier binding
        // carries over; rows of types that get no listener stay inert.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.itinerary_adapter, parent, false);
        final LocalVariable.myItineraryObj obj = itineraryObjs.get(position);
        JSONObject item;
        // Unparseable text falls back to an empty object, so every optString below returns its
        // default (empty, or the type name in the default branch) instead of throwing.
        try {
            item = new JSONObject(obj.myItineraryString);
        } catch (JSONException e) {
            item = new JSONObject();
        }

        String title;
        int color;
        // Each known type id picks its own JSON title field and module colour; a business
        // meeting's title is built by meetingTitle instead of read directly.
        switch (obj.myItineraryTypeId) {
            case MyItineraryFragmentWithTab.SessionId:
                title = item.optString("session_title");
                color = R.color.color_module_session;
                break;
            case MyItineraryFragmentWithTab.AgendaId:
                title = item.optString("agenda_title");
                color = R.color.color_module_agenda;
                break;
            case MyItineraryFragmentWithTab.BusinessMakingId:
                title = meetingTitle(item);
                color = R.color.color_module_bus_matching;
                break;
            default:
                // Example: an item of an unlisted type with a title field of Lunch shows Lunch,
                // and one with no title field shows the row's type name.
                title = item.optString("title", obj.myItineraryType);
                color = R.color.color_module_free_text;
        }

        ((TextView) rowView.findViewById(R.id.itinerary_title_text_view)).setText(title);
        ((TextView) rowView.findViewById(R.id.itinerary_adapter_start_time)).setText(obj.myItineraryStartTime);
        ((TextView) rowView.findViewById(R.id.itinerary_adapter_end_time)).setText(obj.myItineraryEndTime.equals("null") ? "" : obj.myItineraryEndTime);
        ((TextView) rowView.findViewById(R.id.itinerary_adapter_type)).setText(obj.myItineraryType);
        ((ImageView) rowView.findViewById(R.id.itinerary_icon)).setImageDrawable(
                TextDrawable.builder().buildRound("", ContextCompat.getColor(mContext, color)));

        // The anonymous listener below can only capture a final variable, and item itself is
        // reassigned in the catch, hence this copy.
        final JSONObject finalItem = item;
        // Session rows are clickable only while the static live Q&A flag allows it; when it is set
        // they get no listener at all.
        if (obj.myItineraryTypeId.equals(MyItineraryFragmentWithTab.SessionId) && !MyItineraryFragmentWithTab.isLiveQandADisable) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentInterface.myItineraryStartIntent(obj, attendeeId);
                }
            });
        } else if (obj.myItineraryTypeId.equals(MyItineraryFragmentWithTab.BusinessMakingId)) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection may be null when the item lacks it; the dialog still opens,
                    // but its submit button then does nothing.
                    showRatingDialog(finalItem.optJSONObject("EventBusinessMatchingSelection"));
                }
            });
        }
        return rowView;
    }

    /** Names the other attendee of the meeting, as asked by or asked to this attendee. */
    private String meetingTitle(JSONObject item) {
        JSONObject selection = item.optJSONObject("EventBusinessMatchingSelection");
        // This attendee counts as the asker when the selection's attendee_a equals attendeeId; a
        // missing selection counts as not asked.
        boolean asked = selection != null && selection.optString("attendee_a").equals(attendeeId);
        // Example: attendee_a equals attendeeId, so the Receiver is named through
        // requester_message; otherwise the Requestor is named through receiver_message.
        JSONObject other = item.optJSONObject(asked ? "Receiver" : "Requestor");
        // Missing name parts are passed as the text null, and a missing party gives an empty name.
        String name = other == null ? "" : LocalUtil.getFullName(other.optString("salutation", "null"), other.optString("first_name", "null"),
                other.optString("middle_name", "null"), other.optString("last_name", "null")).trim();
        return mContext.getString(asked ? R.string.requester_message : R.string.receiver_message, name);
    }

    private void showRatingDialog(final JSONObject selection) {
        // A null parent is used because the view goes into an AlertDialog rather than a list.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.pop_itinerary_business_match_rating, null);
        final RadioGroup choices = (RadioGroup) dialogView.findViewById(R.id.itinerary_rating_choices);
        final EditText remark = (EditText) dialogView.findViewById(R.id.itinerary_rating_remark);
        // One radio button per rating choice, in list order; the generated id lets the RadioGroup
        // track which is checked, and the tag holds the rating id that gets submitted while the
        // text is only the label.
        for (LocalVariable.businessMatchingRatingObj rating : MyItineraryFragmentWithTab.businessMatchingRatingObjs) {
            RadioButton choice = new RadioButton(activity);
            choice.setId(View.generateViewId());
            choice.setText(rating.rating);
            choice.setTag(rating.id);
            choices.addView(choice);
        }

        // Created before the submit listener is set so that listener can dismiss this same dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        dialogView.findViewById(R.id.itinerary_rating_submit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen getCheckedRadioButtonId is -1 and findViewById returns null,
                // so submitting without a choice just leaves the dialog open.
                View checked = choices.findViewById(choices.getCheckedRadioButtonId());
                if (checked == null || selection == null) {
                    return;
                }
                // Hands the schedule id, both attendees, the chosen rating id and the remark text
                // to the host; the dialog closes only after that call returns.
                fragmentInterface.submitItineraryBusinessMatchingRating(selection.optString("event_business_matching_schedule_id"),
                        selection.optString("attendee_a"), selection.optString("attendee_b"),
                        checked.getTag().toString(), remark.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
