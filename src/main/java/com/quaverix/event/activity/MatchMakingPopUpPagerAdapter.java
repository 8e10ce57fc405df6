/*
 * Supplies the two fixed pages of the attendee dialog's ViewPager. Page 0 shows the attendee's
 * profile: name, title, company and email, plus a round photo or, when there is no photo, a grey
 * circle with the initials. Page 1 shows the attendee's appointments in a vertical RecyclerView
 * through MatchMakingPopUpPassAppointmentAdapter, with an empty-state text when the list is empty.
 * Each page is inflated, added to the container and returned as its own key, which is what
 * isViewFromObject and destroyItem rely on.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.event.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.ArrayList;

/**
 * All data comes in through the constructor and is only read when pages are built; the appointment
 * list is used as given, not copied.
 */
public class MatchMakingPopUpPagerAdapter extends PagerAdapter {
    Context mContext;
    matchMakingAttendeeObj matchMakingAttendeeObj;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;
    private LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView.LayoutManager mLayoutManager;
    ArrayList<matchMakingAppointmentObj> appointmentObjs;

    Activity activity;


    public MatchMakingPopUpPagerAdapter(Context mContext, matchMakingAttendeeObj matchMakingAttendeeObj, ArrayList<matchMakingAppointmentObj> appointmentObjs, Activity activity) {
        this.mContext = mContext;
        this.matchMakingAttendeeObj = matchMakingAttendeeObj;
        this.appointmentObjs = appointmentObjs;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Always two pages, which the dialog's dot indicator relies on for its dot count.
        return 2;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated page view itself as the page key.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 builds the profile page; any other position builds the appointments page.
        if (position == 0) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false and then added by hand, because a PagerAdapter must
            // add its page to the container itself.
            View view = mLayoutInflater.inflate(R.layout.pop_social_matching_upper_layout_attendee_content, container, false);
            container.addView(view);
            TextView attendeeName = (TextView) view.findViewById(R.id.attendee_name_text_view);
            TextView attendeePositionTextView = (TextView) view.findViewById(R.id.attendee_position_text_view);
            TextView attendeeCompanyTextView = (TextView) view.findViewById(R.id.attendee_company_text_view);
            TextView attendeeEmailTextView = (TextView) view.findViewById(R.id.attendee_email_text_view);
            ImageView attendeePhotoImageView = (ImageView) view.findViewById(R.id.attendee_photo_image_view);
            ImageLoaderRound imageLoader = new ImageLoaderRound(mContext);

            TextView textViewBadgeName = (TextView) view.findViewById(R.id.attendee_badge_text_view);

            attendeeName.setText(LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName));
            // As in the list, the literal text "null" marks a missing field, and that field's view
            // is hidden.
            if (!matchMakingAttendeeObj.companyName.equals("null")) {
                attendeeCompanyTextView.setVisibility(View.VISIBLE);
                attendeeCompanyTextView.setText(matchMakingAttendeeObj.companyName);
            } else {
                attendeeCompanyTextView.setVisibility(View.GONE);
            }


            if (!matchMakingAttendeeObj.title.equals("null")) {
                attendeePositionTextView.setVisibility(View.VISIBLE);
                attendeePositionTextView.setText(matchMakingAttendeeObj.title);
            } else {
                attendeePositionTextView.setVisibility(View.GONE);
            }


            if (!matchMakingAttendeeObj.email.equals("null")) {
                attendeeEmailTextView.setVisibility(View.VISIBLE);
                attendeeEmailTextView.setText(matchMakingAttendeeObj.email);
            } else {
                attendeeEmailTextView.setVisibility(View.GONE);
            }


            if (!matchMakingAttendeeObj.photoURL.equals("null")) {
                // Unlike the list cards, this page sets title and company as plain text, without
                // Html.fromHtml.
                imageLoader.DisplayImage(matchMakingAttendeeObj.photoURL, attendeePhotoImageView, 512);
            } else {
                // Builds up to two initials from the trimmed first and last names; for example "
                // Ann " and "Lee" give "AL", a blank last name gives "A", and two blank names give
                // an empty label on the grey circle.
                String firstNameInitial = matchMakingAttendeeObj.firstName.trim();
                String lastNameInitial = matchMakingAttendeeObj.lastName.trim();
                String nameInitial = "";
                if (firstNameInitial.length() > 0) {
                    nameInitial = nameInitial + firstNameInitial.substring(0, 1);
                }
                if (lastNameInitial.length() > 0) {
                    nameInitial = nameInitial + lastNameInitial.substring(0, 1);
                }

                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(nameInitial, ContextCompat.getColor(mContext, R.color.grey));

                attendeePhotoImageView.setImageDrawable(drawable);
            }


            textViewBadgeName.setVisibility(View.GONE);


            return view;

        } else {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            View view = mLayoutInflater.inflate(R.layout.pop_social_matching_upper_layout_pass_appointment, container, false);
            container.addView(view);

            TextView emptyTextView = (TextView) view.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.pop_social_matching_upper_layout_recycle_view);
            // The appointments page always uses the linear layout manager.
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
            setRecyclerViewLayoutManager(mCurrentLayoutManagerType, mRecyclerView);

            // The empty-state text only toggles visibility; the adapter is attached either way, so
            // an empty list just shows no rows.
            if (appointmentObjs.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            } else
                emptyTextView.setVisibility(View.GONE);


            MatchMakingPopUpPassAppointmentAdapter adapter = new MatchMakingPopUpPassAppointmentAdapter(appointmentObjs, matchMakingAttendeeObj);
            mRecyclerView.setAdapter(adapter);


            return view;

        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as this page's key.
        container.removeView((RelativeLayout) object);

    }


    /**
     * Installs a fresh layout manager of the requested type, built on the activity. If the
     * RecyclerView already had a manager, it first keeps that manager's first fully visible item
     * and scrolls back to it afterwards; otherwise it scrolls to 0.
     */
    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType, RecyclerView mRecyclerView) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            // The cast accepts both manager types here, since GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(activity, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(activity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }
}
