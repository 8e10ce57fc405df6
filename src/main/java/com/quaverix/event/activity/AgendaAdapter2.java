/*
 * Adapter that shows agenda items as list rows, each with its title and start and end times
 * rendered from HTML, plus a round letter icon. The icon's colour is derived from the title.
 * getView builds a fresh row for each position from the list passed to the constructor.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class AgendaAdapter2 extends ArrayAdapter<LocalVariable.agendaObj> {
    private final List<LocalVariable.agendaObj> agendaObjs;
    Context mContext;

    /**
     * getView reads items from the stored field rather than from getItem, so this field and
     * ArrayAdapter must refer to the same list.
     */
    AgendaAdapter2(Context mContext, List<LocalVariable.agendaObj> agendaObjs) {
        // agenda_cv passed here is not the layout getView uses; rows are inflated from
        // agenda_cv_ori.
        super(mContext, R.layout.agenda_cv, agendaObjs);
        this.mContext = mContext;
        this.agendaObjs = agendaObjs;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a new row.
        View rowView = inflater.inflate(R.layout.agenda_cv_ori, parent, false);

        rowView.getContext();


        TextView title = (TextView) rowView.findViewById(R.id.agenda_title);
        TextView startTime = (TextView) rowView.findViewById(R.id.agenda_start_time);
        TextView endTime = (TextView) rowView.findViewById(R.id.agenda_end_time);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.agenda_icon);

        // Each text is parsed as HTML, so tags and entities in the data render as formatting
        // rather than as literal text.
        title.setText(Html.fromHtml(agendaObjs.get(position).agendaTitle));

        startTime.setText(Html.fromHtml(agendaObjs.get(position).agendaStartTime));

        endTime.setText(Html.fromHtml(agendaObjs.get(position).agendaEndTime));


        String letterTile = agendaObjs.get(position).agendaTitle;
        // The title must be non-null; an empty one gets no letter. The first character is taken
        // from the raw title, before any HTML is interpreted.
        String letter = letterTile.isEmpty() ? "" : letterTile.toUpperCase().substring(0, 1);

        int color = calculateColorBase(letterTile);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(letter, color);
        imageView.setImageDrawable(drawable);



        return rowView;
    }
    /**
     * Masks the hash with 0xeeeeee, which keeps 24 bits and clears the low bit of each hex digit,
     * then prefixes full alpha. Example: a hash ending in 0x345678 gives 0x244668 and the colour
     * #ff244668. The same title always gets the same colour.
     */
    private static int calculateColorBase(String toText)
    {
        // opaque color derived from the text's hash
        String hex = String.format("#ff"+"%06X", toText.hashCode() & 0xeeeeee);
        return Color.parseColor(hex);
    }


}
