/*
 * Pages through dates in a ViewPager pop-up, one page per entry in dateList. Each page shows its
 * date and a ListView of that date's time slots, looked up in the map by the date string. Tapping
 * a slot stores it in MatchMakingFragment2's static selectedTimeSlot and calls updateSendLayout,
 * so the fragment reacts to the pick. Page count and page order follow dateList.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.event.LocalVariable.matchMakingCommonTimeSlot;
import com.quaverix.event.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchMakingTimeSlotPopUpPagerAdapter extends PagerAdapter {

    Context mContext;
    HashMap<String, ArrayList<matchMakingCommonTimeSlot>> matchMakingTimeSlotMap;
    ArrayList<String> dateList;
    Activity activity;

    private static View previousSelectedView;
    private static int previousSelectedItem = -1;
    private static int selectedItem;

    public MatchMakingTimeSlotPopUpPagerAdapter(Context context, HashMap<String, ArrayList<matchMakingCommonTimeSlot>> matchMakingTimeSlotMap, ArrayList<String> dateList, Activity activity) {
        this.mContext = context;
        this.matchMakingTimeSlotMap = matchMakingTimeSlotMap;
        this.dateList = dateList;
        this.activity = activity;

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The date string is both the page's visible title and the key into
        // matchMakingTimeSlotMap, so the two must match exactly.
        String date = dateList.get(position);

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View itemView = mLayoutInflater.inflate(R.layout.pop_match_making_time_slot_layout, container, false);

        // The page is added to the container here because PagerAdapter expects instantiateItem to
        // attach its own view; destroyItem removes it again.
        container.addView(itemView);

        TextView DateTextview = itemView.findViewById(R.id.pop_social_matching_upper_layout_empty_text_view);
        final ListView listView = itemView.findViewById(R.id.pop_match_matching_time_slot_list_view);

        DateTextview.setText(date);

        final ArrayList<matchMakingCommonTimeSlot> commonTimeSlots = matchMakingTimeSlotMap.get(date);

        MatchMakingTimeSlotAdapter2 matchMakingTimeSlotAdapter = new MatchMakingTimeSlotAdapter2(mContext, commonTimeSlots);
        listView.setAdapter(matchMakingTimeSlotAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears the earlier checked state and re-lays out the list before moving the
                // selection to the tapped row.
                listView.clearChoices();
                listView.requestLayout();
                listView.setSelection(position);

                // The slot is taken from the list of the page that was tapped, since each page's
                // listener captures its own commonTimeSlots.
                MatchMakingFragment2.selectedTimeSlot = commonTimeSlots.get(position);
                MatchMakingFragment2.updateSendLayout();

            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        return dateList.size();
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of pop_match_making_time_slot_layout to be a RelativeLayout;
        // any other root type throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
