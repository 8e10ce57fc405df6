/*
 * Shows the detail page of one sponsor of an event: its logo, name, a collapsible HTML
 * description, a contact card and a list of attachments. onCreate reads the sponsor and event ids
 * from the fragment arguments and opens both database adapters. onCreateView binds the views,
 * loads the event's disabled-module ids, and then fills the page from the sponsor's row through
 * assignData and setupAttachment. The adapters stay open until onDestroy closes them. A column
 * holding the literal text "null" or an empty string counts as missing, and its view is hidden.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.EventSponsorDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorDetailFragment extends Fragment {

    private ImageLoader imageLoader;
    private Context mContext;

    /**
     * The stored text "null" stands for a missing column value, so values are compared with this
     * string rather than checked for a Java null.
     */
    private static final String nullItem = "null";
    private static final String emptyItem = "";

    private TextView textViewPostalCode, textViewCountry, textViewPhoneNumber, textViewFax, textViewEmail, textViewWebsite, textViewShowMore;
    private TextView textViewSponsorName, textViewSponsorDescription, textViewSponsorAddress;

    private ImageView imageViewSponsorLogo, imageViewAttachment;
    private CardView cardViewSponsorDetail, cardViewAttachment;

    private RecyclerView recyclerViewAttachment;

    private String selectedSponsorId, selectedEventId;

    private EventSponsorDBAdapter sponsorDB;
    private EventDBAdapter eventDB;

    /**
     * Holds the values of column 2 from each disabled-module row of the selected event. assignData
     * checks this list, so it must be filled before assignData runs.
     */
    private ArrayList<String> disableSponsorModule = new ArrayList<>();

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the attachment list is in grid mode.
     */
    private static final int SPAN_COUNT = 2;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved for database, image loading and string lookups. onCreate runs before onCreateView,
        // so openDB here makes sure both adapters are open before any query.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        setHasOptionsMenu(true);

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        Bundle extras = getArguments();
        // Both ids must be present in the arguments under these keys, because every later query is
        // keyed on them.
        selectedSponsorId = extras.getString("com.quaverix.event.selectedSponsorId");
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");

        openDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sponsor_detail_fragment, container, false);

        imageViewSponsorLogo = (ImageView) v.findViewById(R.id.sponsor_detail_logo);
        textViewSponsorName = (TextView) v.findViewById(R.id.sponsor_main_title_tv);
        textViewSponsorDescription = (TextView) v.findViewById(R.id.sponsor_description_tv);

        cardViewSponsorDetail = (CardView) v.findViewById(R.id.sponsor_detail_info_cv);
        textViewSponsorAddress = (TextView) v.findViewById(R.id.sponsor_detail_address_tv);
        textViewPostalCode = (TextView) v.findViewById(R.id.sponsor_detail_postal_code_tv);
        textViewCountry = (TextView) v.findViewById(R.id.sponsor_detail_country_tv);
        textViewPhoneNumber = (TextView) v.findViewById(R.id.sponsor_detail_phone_tv);
        textViewFax = (TextView) v.findViewById(R.id.sponsor_detail_fax_tv);
        textViewEmail = (TextView) v.findViewById(R.id.sponsor_detail_email_tv);
        textViewWebsite = (TextView) v.findViewById(R.id.sponsor_detail_website_tv);
        textViewShowMore = (TextView) v.findViewById(R.id.exhibitor_company_profile_sohw_more_text_view);

        // A theme colour of "null" keeps the default link colours. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException if the value is not in a format
        // it accepts.
        if (!EventDetailActivity.themeColor.equals(nullItem)) {
            textViewPhoneNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            textViewWebsite.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        ArrayList<ImageView> imageViewAttachment = new ArrayList<>();

        imageViewAttachment.add((ImageView) v.findViewById(R.id.sponsor_detail_description_image));
        imageViewAttachment.add((ImageView) v.findViewById(R.id.sponsor_detail_exhibitor_detail_image));

        // Tints the two static section icons with the event theme colour.
        Utils.SetupStaticImageColor(imageViewAttachment, EventDetailActivity.themeColor, mContext);

        // Must run before assignData, which hides the contact card when the list contains "65".
        getDisableModule();

        assignData();

        // Both attachment views are looked up only after assignData. setupAttachment uses them, so
        // it has to come after these lookups.
        cardViewAttachment = (CardView) v.findViewById(R.id.sponsor_detail_attachment_card_view);

        recyclerViewAttachment = (RecyclerView) v.findViewById(R.id.sponsor_detail_attachment_recycleview);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // If the saved state holds a type under KEY_LAYOUT_MANAGER, that type is reused. Otherwise
        // the list falls back to a linear layout.
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null){
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setAttachmentRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        setupAttachment();

        return v;
    }

    /**
     * Swaps the attachment list's layout manager and tries to keep the first fully visible item in
     * view. The cast to LinearLayoutManager also works in grid mode, because GridLayoutManager
     * extends it. On the first call nothing is attached yet, since the field set in onCreateView
     * is never given to the view, so the scroll position stays 0.
     */
    private void setAttachmentRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewAttachment.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerViewAttachment.getLayoutManager())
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
            // Any unexpected value falls back to the linear layout, the same as the default when
            // nothing was restored.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewAttachment.setLayoutManager(mLayoutManager);
        // Restores the position read before the swap. For example, if item 4 was the first fully
        // visible item, the new layout also starts at item 4.
        recyclerViewAttachment.scrollToPosition(scrollPosition);
    }

    /**
     * Builds the attachment list from column 18 of the sponsor row. That column holds a JSON array
     * whose objects have the keys id, filename, filetype and path_of_file. If the text is "null",
     * or parsing fails at any element, the whole attachment card is hidden and no adapter is set.
     */
    private void setupAttachment() {
        ArrayList<LocalVariable.attachmentObj> data = new ArrayList<>();

        Cursor cursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);
        String attachmentObjString = cursor.getString(18);
        cursor.close();

        if (!attachmentObjString.equals(nullItem)) {
            try {
                JSONArray array = new JSONArray(attachmentObjString);

                for (int i = 0; i < array.length(); i++) {
                    data.add(new LocalVariable.attachmentObj(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("filename"),
                            array.getJSONObject(i).getString("filetype"), array.getJSONObject(i).getString("path_of_file")));
                }

                AttachmentAdapter adapter = new AttachmentAdapter(data, "sponsor", getActivity());

                // The host activity must be an EventDetailActivity, because clicks on attachments
                // are sent to its interface.
                adapter.setCallback(((EventDetailActivity) getActivity()).eventDetailActivityInterface);

                recyclerViewAttachment.setAdapter(adapter);

            } catch (JSONException e) {
                cardViewAttachment.setVisibility(View.GONE);
            }
        } else {
            cardViewAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapters opened in onCreate. Any query after this point would run on closed
        // adapters.
        closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen-view hit on every resume, so coming back to this screen counts again.
        mTracker.setScreenName("SponsorDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void openDB() {
        sponsorDB = new EventSponsorDBAdapter(mContext);
        sponsorDB.open();

        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    private void closeDB() {
        sponsorDB.close();
        eventDB.close();
    }

    /**
     * Fills the header and contact card from the first row returned for the sponsor id. If no row
     * comes back, every view keeps its layout default, and the cursor is still closed at the end.
     */
    private void assignData() {
        Cursor cursor = sponsorDB.getSponsorBySponsorId(selectedSponsorId);

        if (cursor.moveToFirst()) {
            // Column 13 is passed to the image loader as the source of the logo.
            imageLoader.DisplayImage(cursor.getString(13), imageViewSponsorLogo, 100, mContext);

            textViewSponsorName.setText(cursor.getString(2));

            textViewShowMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the description between the collapsed height of 250 and
                    // WRAP_CONTENT. The current height decides which way to go. For example, at
                    // 250 a tap expands it and sets the label to "show less", and the next tap
                    // collapses it back to 250.
                    ViewGroup.LayoutParams params = textViewSponsorDescription.getLayoutParams();

                    if (params.height == 250) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        textViewShowMore.setText(mContext.getString(R.string.show_less));
                    } else {
                        params.height = 250;
                        textViewShowMore.setText(mContext.getString(R.string.show_more));
                    }

                    textViewSponsorDescription.setLayoutParams(params);
                }
            });

            // The description in column 3 is HTML and is rendered through Html.fromHtml.
            if (!cursor.getString(3).equals(nullItem) && !cursor.getString(3).equals(emptyItem)) {

                textViewSponsorDescription.setText(Html.fromHtml(cursor.getString(3)));
                // An unconstrained measure gives the text's natural height before layout. For
                // example, a measured height of 300 is more than 137, so the view is clamped to
                // 250 and the "show more" toggle stays visible. A height of 120 hides the toggle
                // and leaves the text at full size.
                textViewSponsorDescription.measure(0, 0);

                if (textViewSponsorDescription.getMeasuredHeight() > 137) {
                    ViewGroup.LayoutParams params = textViewSponsorDescription.getLayoutParams();

                    params.height = 250;
                    textViewSponsorDescription.setLayoutParams(params);
                } else {
                    textViewShowMore.setVisibility(View.GONE);
                }
            } else {
                textViewSponsorDescription.setText(mContext.getString(R.string.empty_string));
                textViewShowMore.setVisibility(View.GONE);
            }



            // When the disabled-module ids contain "65", the whole contact card is hidden and none
            // of its columns are read.
            if (disableSponsorModule.contains("65")) {
                cardViewSponsorDetail.setVisibility(View.GONE);
            } else {
                // Joins columns 4, 5 and 6 with single spaces, skipping missing ones. For example,
                // "Main St", "Unit 3" and "null" give "Main St Unit 3". If column 4 is missing but
                // column 5 is present, the result starts with a space.
                String address = "";

                if (!cursor.getString(4).equals(nullItem) && !cursor.getString(4).equals(emptyItem)) {
                    address = cursor.getString(4);
                }

                if (!cursor.getString(5).equals(nullItem) && !cursor.getString(5).equals(emptyItem)) {
                    address += " " + cursor.getString(5);
                }

                if (!cursor.getString(6).equals(nullItem) && !cursor.getString(6).equals(emptyItem)) {
                    address += " " + cursor.getString(6);
                }

                // The address line is hidden only when all three parts were missing.
                if (address.equals(emptyItem)) {
                    textViewSponsorAddress.setVisibility(View.GONE);
                } else {
                    textViewSponsorAddress.setText(getString(R.string.sponsor_detail_address, address));
                }

                // Each contact line below follows the same rule: a present value is formatted into
                // its string resource, and a missing one hides its view. The columns are 8 for
                // postal code, 7 for country, 11 for phone, 12 for fax, 10 for email and 9 for
                // website.
                if (!cursor.getString(8).equals(nullItem) && !cursor.getString(8).equals(emptyItem)) {
                    textViewPostalCode.setText(getString(R.string.sponsor_detail_postal_code, cursor.getString(8)));
                } else {
                    textViewPostalCode.setVisibility(View.GONE);
                }

                if (!cursor.getString(7).equals(nullItem) && !cursor.getString(7).equals(emptyItem)) {
                    textViewCountry.setText(getString(R.string.sponsor_detail_country, cursor.getString(7)));
                } else {
                    textViewCountry.setVisibility(View.GONE);
                }

                if (!cursor.getString(11).equals(nullItem) && !cursor.getString(11).equals(emptyItem)) {
                    textViewPhoneNumber.setText(getString(R.string.sponsor_detail_phone_number, cursor.getString(11)));
                } else {
                    textViewPhoneNumber.setVisibility(View.GONE);
                }

                if (!cursor.getString(12).equals(nullItem) && !cursor.getString(12).equals(emptyItem)) {
                    textViewFax.setText(getString(R.string.sponsor_detail_fax, cursor.getString(12)));
                } else {
                    textViewFax.setVisibility(View.GONE);
                }

                if (!cursor.getString(10).equals(nullItem) && !cursor.getString(10).equals(emptyItem)) {
                    textViewEmail.setText(getString(R.string.sponsor_detail_email, cursor.getString(10)));
                } else {
                    textViewEmail.setVisibility(View.GONE);
                }

                if (!cursor.getString(9).equals(nullItem) && !cursor.getString(9).equals(emptyItem)) {
                    textViewWebsite.setText(getString(R.string.sponsor_detail_website, cursor.getString(9)));
                } else {
                    textViewWebsite.setVisibility(View.GONE);
                }
            }
        }

        cursor.close();
    }

    /**
     * Collects column 2 of every disabled-module row for the selected event into
     * disableSponsorModule. The list is appended to, never cleared, so a second call would add
     * duplicate entries.
     */
    private void getDisableModule() {
        Cursor cursor;
        cursor = eventDB.getDisableModuleRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            do {
                disableSponsorModule.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
