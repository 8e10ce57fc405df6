/*
 * Shows the custom text sections of one abstract as HTML in a WebView. onCreate reads the ids in
 * the same way as the author tab, and onCreateView finds the WebView and then calls attachData.
 * attachData joins every custom row into one HTML string, with the heading in bold followed by the
 * body, or hides the WebView when there are no rows.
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
import android.webkit.WebView;
import android.widget.ImageView;

import com.quaverix.event.R;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

public class AbstractContentFragment extends Fragment {

    private Context mContext;

    private String selectedAbstractId;

    String selectedAttendeeId;
    String selectedEventId;

    private WebView webViewContent;

    public AbstractContentFragment () {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        mContext = getActivity ().getApplicationContext ();
        setHasOptionsMenu (true);

        Bundle extra = this.getArguments ();
        selectedAbstractId = extra.getString ("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = extra.getString ("com.quaverix.event.selectedAttendeeId");

        // The event id comes from shared preferences under the resource-named key, with "" as the
        // default.
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences (getString (R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferences.getString (getString (R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.abstract_content_fragment, container, false);

        webViewContent = rootView.findViewById(R.id.abstract_detail_content_wv);

        attachData();

        ArrayList<ImageView> themeImageView = new ArrayList<>();
        themeImageView.add((ImageView) rootView.findViewById(R.id.abstract_detail_content_image));

        Utils.SetupStaticImageColor(themeImageView, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Reads the custom rows for the selected abstract and loads them into the WebView that
     * onCreateView found.
     */
    private void attachData() {
        AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter (mContext);
        abstractDBAdapter.open ();

        Cursor abstractCustomCursor = abstractDBAdapter.getAbstractCustomByAbstractId(selectedAbstractId);

        if(abstractCustomCursor.moveToFirst()) {
            String textOut = "";
            do {
                // Columns 4 and 5 hold the heading and the body. The body is appended as it is,
                // with no separator, so its own markup decides the layout: ("Aim", "<p>x</p>") and
                // ("Methods", "<p>y</p>") give "<b>Aim</b><p>x</p><b>Methods</b><p>y</p>".
                String customHeadingFull = abstractCustomCursor.getString(4);
                String customText = abstractCustomCursor.getString(5);

                textOut += "<b>" + customHeadingFull + "</b>";
                textOut += customText;
            } while (abstractCustomCursor.moveToNext ());

            webViewContent.loadUrl("javascript:document.paragraph.style.color ='#848484';");
            // Loads the joined string as UTF-8 HTML, with an empty base URL and no history URL.
            webViewContent.loadDataWithBaseURL("", textOut, "text/html", "UTF-8", null);
        }
        else {
            // With no custom rows, the WebView takes no space.
            webViewContent.setVisibility(View.GONE);
        }

        abstractCustomCursor.close();
    }

}
