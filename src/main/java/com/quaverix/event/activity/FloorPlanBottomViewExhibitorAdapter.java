/*
 * Shows each exhibitor from the given list as one row whose name is parsed as HTML, so markup in
 * the stored name is rendered as styled text.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

class FloorPlanBottomViewExhibitorAdapter extends ArrayAdapter<LocalVariable.exhibitorObj> {

    Context mContext;
    /**
     * The same list handed to the ArrayAdapter superclass; getView indexes it by position.
     */
    private final List<LocalVariable.exhibitorObj> exhibitorObjs;

    FloorPlanBottomViewExhibitorAdapter(Context context, List<LocalVariable.exhibitorObj> list) {
        super(context, R.layout.floor_plan_bottom_exhibitor_view, list);
        mContext = context;
        this.exhibitorObjs = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView= inflater.inflate(R.layout.floor_plan_bottom_exhibitor_view, parent, false);
        TextView exhibitorName = (TextView) rowView.findViewById(R.id.exhibitor_name_text_view);
        // Html.fromHtml turns tags and entities in the name into spans before display.
        exhibitorName.setText(Html.fromHtml(exhibitorObjs.get(position).exhibitorName));
        return rowView;
    }
}
