/*
 * Backs a ViewPager of advertisement images. Each page inflates a layout, loads the ad image and
 * handles a tap on it. A tap either opens an exhibitor's detail through EventAdvertisementFragment
 * or opens the ad's website with an ACTION_VIEW intent. The ad list and the ImageLoader are
 * static, so a new adapter replaces them for every existing instance.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.List;

class EventAdvertisementAdapter
        extends PagerAdapter
{
    Context mContext;
    Activity activity;
    LayoutInflater mLayoutInflater;

    static List<LocalVariable.eventAdvertisementObj> mEventAdObjs;

    private static ImageLoader imageLoader;

    EventAdvertisementAdapter(Context context, List<LocalVariable.eventAdvertisementObj> eventAdObjs, Activity activity)
    {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Assigned through this but stored in the static field; the list is kept by reference and
        // not copied.
        this.mEventAdObjs = eventAdObjs;
        imageLoader = new ImageLoader(mContext.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return (mEventAdObjs != null ? mEventAdObjs.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Each page is keyed by its own root view, the same object instantiateItem returns.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View itemView = mLayoutInflater.inflate(R.layout.main_advertisement_pager_item, container, false);

        ImageView adImage = (ImageView)itemView.findViewById(R.id.event_ad_iv);
        // Ad images are loaded with a size argument of 512.
        imageLoader.DisplayImage(mEventAdObjs.get(position).adImageURL, adImage, 512, mContext);
        // The page must be added to the container here, because PagerAdapter does not add it
        // itself.
        container.addView(itemView);

        adImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String linkTo = mEventAdObjs.get(position).linkTo;

                if (linkTo.equals("exhibitor"))
                {
                    String selectedExhibitorID = mEventAdObjs.get(position).exhibitorId;

                    // An exhibitor id equal to the text "null" does nothing. Any linkTo value
                    // other than "exhibitor" or "website" is ignored as well.
                    if(selectedExhibitorID.equals("null"))
                    {

                    }
                    else
                    {
                        goToExhibitorDetail(selectedExhibitorID);
                    }
                }
                else if (linkTo.equals("website"))
                {
                    String weblink = mEventAdObjs.get(position).adWebsite;
                    openURL(weblink, activity);
                }
            }
        });


        return itemView;
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object)
    {
        // Expects the page root to be a RelativeLayout; the cast throws ClassCastException
        // otherwise.
        container.removeView((RelativeLayout)object);
    }

    private void openURL(String Url, Activity activity){
        Intent i = null;
        // Empty and "null" URLs open nothing.
        if(!Url.equals("") && !Url.equals("null")){
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(Url));
            activity.startActivity(i);
        }


    }

    /**
     * Needs an EventAdvertisementFragment attached to event_detail_fragment_container in the
     * activity's framework FragmentManager, or the cast or the call fails.
     */
    private void goToExhibitorDetail(String selectedExhibitorID)
    {
        ((EventAdvertisementFragment) activity.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container)).goToExhibitorDetail(selectedExhibitorID);
    }

}
