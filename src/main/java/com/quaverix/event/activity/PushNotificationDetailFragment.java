/*
 * Shows one stored push notification in full. onCreate takes the message id from the fragment
 * arguments, and onCreateView then looks that row up in the local message table before filling the
 * title, time stamp and HTML body. getNotification must run before attachData, because attachData
 * renders only when the lookup set selectedNotificationObj.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.EventMessageDBAdapter;

public class PushNotificationDetailFragment extends Fragment {

    TextView textViewTitle, textViewTimeStamp;
    WebView webViewContent;
    LocalVariable.pushNotificationObj selectedNotificationObj;
    Context mContext;
    String notificationId;

    public PushNotificationDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // The fragment must be created with an arguments Bundle holding this key; the id is read
        // once here and used later by onCreateView.
        notificationId = getArguments().getString("selectedNotificationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_notification_detail_fragment, container, false);

        textViewTitle = (TextView) rootView.findViewById(R.id.push_notification_detail_title);
        textViewTimeStamp = (TextView) rootView.findViewById(R.id.push_notification_detail_time_stamp);

        webViewContent = (WebView) rootView.findViewById(R.id.push_notification_detail_content_wv);

        getNotification(notificationId);
        attachData();

        return rootView;
    }

    /**
     * Opens its own message adapter and reads cursor columns 1 to 5 in the same order the list
     * fragment reads them: id, title, content, status and time stamp. If no row matches,
     * selectedNotificationObj stays null, and both the cursor and the adapter are closed either
     * way.
     */
    void getNotification(String selectedId) {

        EventMessageDBAdapter eventMessageDB = new EventMessageDBAdapter(mContext);
        eventMessageDB.open();
        Cursor notificationRow = eventMessageDB.getMessageByMessageId(selectedId);
        if (notificationRow.moveToFirst()) {
            selectedNotificationObj = new LocalVariable.pushNotificationObj(notificationRow.getString(1),
                    notificationRow.getString(2), notificationRow.getString(3),
                    notificationRow.getString(4), notificationRow.getString(5));
        }
        notificationRow.close();
        eventMessageDB.close();
    }

    void attachData() {

        // When the lookup found nothing, the views keep their layout defaults.
        if (selectedNotificationObj != null) {
            textViewTitle.setText(Html.fromHtml(selectedNotificationObj.title));
            textViewTimeStamp.setText(selectedNotificationObj.timestamp);
            // A style rule is put before the stored body so every image fills the WebView width
            // and keeps its proportions through the automatic height.
            String htmlString = "<style>img{display: inline;height: auto;min-width: 100%; max-width: 100%;}</style>" + selectedNotificationObj.content;
            // The base URL is empty and there is no history URL, so the body is loaded as a
            // standalone string.
            webViewContent.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", null);
        }
    }
}
