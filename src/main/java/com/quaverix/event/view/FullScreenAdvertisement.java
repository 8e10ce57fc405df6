/*
 * A full-screen dialog holding a ViewPager with one FullScreenAdFragment per ad. A single
 * Runnable, nextPage, is rescheduled whenever a page is selected, with that ad's adDuration. When
 * it fires, it moves on or dismisses after the last ad. Swiping by hand restarts the timer for the
 * new page. The list must hold at least one ad, since showFor(0) reads it.
 */
package com.quaverix.event.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.FullScreenAdFragment;

import java.util.ArrayList;

/**
 * The event's full-page ads across the whole screen, one page each, every page staying for its
 * duration in seconds; after the last one the dialog closes. Shown once while the event is open.
 */
public class FullScreenAdvertisement extends DialogFragment {

    private ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs;
    private ViewPager viewPager;
    /**
     * Bound to the looper of the creating thread, the main thread for fragments.
     */
    private final Handler handler = new Handler();
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // getCurrentItem reflects any swipe, so the advance starts from the page actually
            // shown.
            int next = viewPager.getCurrentItem() + 1;
            if (next < fullScreenAdObjs.size()) {
                viewPager.setCurrentItem(next);
            } else {
                // The timer may fire after state is saved, where dismiss would throw an
                // IllegalStateException.
                dismissAllowingStateLoss();
            }
        }
    };

    public static FullScreenAdvertisement newInstance(ArrayList<LocalVariable.fullScreenAdObj> fullScreenAdObjs) {
        FullScreenAdvertisement fullScreenAdvertisement = new FullScreenAdvertisement();
        Bundle bundle = new Bundle();
        // Passed in the arguments, so the list survives the fragment being recreated.
        bundle.putSerializable("com.quaverix.event.fullScreenAds", fullScreenAdObjs);
        fullScreenAdvertisement.setArguments(bundle);
        return fullScreenAdvertisement;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is created, hence its place in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fullScreenAdObjs = (ArrayList<LocalVariable.fullScreenAdObj>) getArguments().getSerializable("com.quaverix.event.fullScreenAds");
        EventDetailActivity.isFullPageAdShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_screen_advertisement, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.full_screen_ad_pager);
        // The child fragment manager makes the page fragments belong to this dialog; the state
        // adapter keeps only nearby pages alive.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new FullScreenAdFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.quaverix.event.selectedFullScreenAd", fullScreenAdObjs.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return fullScreenAdObjs.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for both timed advances and swipes, but not for the first page, which is
                // why onCreateView calls showFor(0) itself.
                showFor(position);
            }
        });

        rootView.findViewById(R.id.full_screen_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        showFor(0);
        return rootView;
    }

    private void showFor(int position) {
        // Removing first keeps at most one pending advance.
        handler.removeCallbacks(nextPage);
        // adDuration is whole seconds as text: "5" becomes 5000 ms, while text that is not a
        // number makes Long.parseLong throw NumberFormatException.
        handler.postDelayed(nextPage, Long.parseLong(fullScreenAdObjs.get(position).adDuration) * 1000);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending advance so it never runs against a destroyed pager.
        handler.removeCallbacks(nextPage);
        super.onDestroyView();
    }
}
