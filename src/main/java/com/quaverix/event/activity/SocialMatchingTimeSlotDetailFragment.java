/*
 * Shows the details of one matching time slot that the caller passes in the arguments bundle.
 * onCreate must run first: it reads the serialized slot object, sets up the rounded image loader
 * and gets the analytics tracker. onCreateView then binds the views, tints the two icons with the
 * event theme colour and fills every view from the slot object through attachedData. Each time the
 * fragment resumes, onResume reports a screen view to analytics.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.util.ImageLoaderRound;

public class SocialMatchingTimeSlotDetailFragment extends Fragment {

    private LocalVariable.MatchingTimeSlotobj timeSlotObj;
    private TextView textViewTime;
    private TextView textViewDate;

    private TextView textViewName;
    private ImageView imageViewAttendeePhoto;
    private TextView textViewPosition;
    private TextView textViewCompanyName;

    private ImageLoaderRound imageLoader;
    private Context mContext;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The base context of the hosting activity is kept for the image loader, which is built at
        // the end of onCreate.
        mContext = getActivity().getBaseContext();
        setHasOptionsMenu(true);
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        //get data
        Bundle bundle = getArguments();
        // The caller must store the slot object under this exact key. attachedData reads every
        // displayed field from it, so it has to be set before onCreateView runs.
        timeSlotObj = (LocalVariable.MatchingTimeSlotobj) bundle.getSerializable("com.quaverix.event.TIME_SLOT_DETAIL_OBJECT");

        //image loader
        imageLoader = new ImageLoaderRound(mContext);
    }

    /**
     * The views are looked up before attachedData is called, because attachedData writes straight
     * into these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.social_matching_time_slot_detail_fragment, container, false);

        textViewTime = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_time_tv);
        textViewDate = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_date_tv);

        textViewName = (TextView)rootView.findViewById(R.id.matching_time_slot_detail_attendee_full_name);
        imageViewAttendeePhoto = (ImageView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_photo);
        textViewPosition = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_position);
        textViewCompanyName = (TextView) rootView.findViewById(R.id.matching_time_slot_detail_attendee_company);

        ImageView positionImageView = (ImageView)rootView.findViewById(R.id.matching_time_slot_detail_position_image);
        ImageView departmentImageView = (ImageView)rootView.findViewById(R.id.matching_time_slot_detail_department_image);

        // themeColor holds a colour string, and the literal text "null" means no theme is set. In
        // that case the icons keep the tint from the layout. Otherwise Color.parseColor turns a
        // form such as "#RRGGBB" into the filter colour.
        if(!EventDetailActivity.themeColor.equals("null")) {
            positionImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            departmentImageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        //attached data
        attachedData();

        return rootView;
    }

    /**
     * Copies the slot's time, date, full name, position and company into their text views and
     * hands the photo value to the image loader. It relies on onCreate having set timeSlotObj and
     * imageLoader and on onCreateView having bound the views.
     */
    private void attachedData() {

        textViewTime.setText(timeSlotObj.timeSlotTime);
        textViewDate.setText(timeSlotObj.timeSlotDate);
        textViewName.setText(timeSlotObj.attendeeFullName);
        imageLoader.DisplayImage(timeSlotObj.attendeePhoto, imageViewAttendeePhoto, 100);
        textViewPosition.setText(timeSlotObj.attendeePosition);
        textViewCompanyName.setText(timeSlotObj.attendeeCompanyName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on the shared tracker before the hit is built, so this and later
        // hits carry it.
        mTracker.setScreenName("MatchingTimeSlotDetailFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
