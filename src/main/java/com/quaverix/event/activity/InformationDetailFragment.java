/*
 * Shows one stored information entry: onCreate takes its id from the fragment arguments, and
 * onCreateView finds the header and web views and then fills them from the local event-info table.
 * The header text and the HTML body come from the row whose information id matches.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaverix.event.R;
import com.quaverix.event.storage.EventInfoDBAdapter;

public class InformationDetailFragment extends Fragment {

    /**
     * Base context of the host activity, kept only to build the database adapter in attachData.
     */
    Context mContext;
    String selectedInformationId;
    TextView textViewHeader;
    WebView webViewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity().getBaseContext();

        /*get selectedInformationId*/
        Bundle bundle = this.getArguments();
        // The key must match the one InformationFragment puts when it opens this fragment for a
        // single entry.
        selectedInformationId = bundle.getString("selectedInformationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*inflate layout*/
        View view = inflater.inflate(R.layout.information_detail_fragment, container, false);

        /*instantiate*/
        textViewHeader = (TextView) view.findViewById(R.id.event_information_detail_header);
        webViewContent = (WebView) view.findViewById(R.id.event_information_detail_content_wv);

        // Runs after both views are found, because attachData writes into them; it repeats each
        // time the view is recreated.
        attachData();

        return view;
    }

    /**
     * Opens its own adapter for a single lookup and closes it before returning; if no row matches,
     * both views keep their inflated defaults.
     */
    void attachData () {
        EventInfoDBAdapter eventInfoDBAdapter = new EventInfoDBAdapter(mContext);
        eventInfoDBAdapter.open();
        Cursor eventInfoRow = eventInfoDBAdapter.getEventInfoRowByInformationId(selectedInformationId);
        if (eventInfoRow.moveToFirst()) {
            // Column 2 holds the header and column 3 the HTML content, the same columns
            // InformationFragment reads for these fields.
            textViewHeader.setText(eventInfoRow.getString(2));
            // the style keeps images within the screen width
            webViewContent.loadDataWithBaseURL("","<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + eventInfoRow.getString(3), "text/html", "UTF-8", null);
        }
        // The cursor is closed before the adapter that produced it.
        eventInfoRow.close();
        eventInfoDBAdapter.close();
    }
}
