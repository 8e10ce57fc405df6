/*
 * Feeds a RecyclerView with three social cards (a tweet, a YouTube video and an Instagram post) at
 * positions 0 to 2, followed by one card per agenda or session entry. The constructor stores all
 * data in static fields, so the static view holder classes and their click listeners read whatever
 * the most recently built adapter supplied. getItemViewType maps a position to a card type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it,
 * subtracting the three social slots to index the agenda and session list. Tapping a social card
 * opens its web link through an ACTION_VIEW intent, while tapping an agenda or session card swaps
 * in a detail fragment inside the host activity.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the activity feed: the twitter, youtube and instagram cards followed by the agenda and session cards.
 */

class ActivityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type constants are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; TYPE_AGENDA has no case of its own there and is handled by the default
     * branches.
     */
    private static final int TYPE_TWITTER = 0;
    private static final int TYPE_YOUTUBE = 1;
    private static final int TYPE_AGENDA = 2;
    private static final int TYPE_INSTAGRAM = 3;
    /**
     * getItemCount, onBindViewHolder and the agenda click listener all offset by this value, so it
     * must equal the number of fixed social positions in getItemViewType.
     */
    private static final int socialMediaType = 3;//number of social feed cards shown before the agenda and session cards
    /**
     * These fields are static, so building a new adapter overwrites them for every live holder,
     * and the click listeners read them at click time rather than at bind time.
     */
    static LocalVariable.twitterFeedObj twitterFeedObj;
    static LocalVariable.youtubeFeedObj youtubeFeedObj;
    static LocalVariable.instagramObj instagramObj;
    static List<LocalVariable.advertisementAgendaSessionObj> mAdvertisementAgendaSessionObjs;
    static String selectedEventId, selectedAttendeeId;


    /**
     * Assigned only in the youtube, twitter and instagram holder constructors; onBindViewHolder
     * uses it only in those three branches, which cannot run before such a holder exists, and the
     * agenda branch never touches it.
     */
    private static ImageLoader imageLoader;
    private Activity activity;


    /**
     * Copies the agenda and session list into a new ArrayList, so later changes to the caller's
     * list do not reach the feed until a new adapter is built. The social objects may be null;
     * binding then hides their cards instead of dropping the rows.
     */
    ActivityFeedAdapter(LocalVariable.twitterFeedObj twitter, List<LocalVariable.advertisementAgendaSessionObj> agendaSessionObjs, LocalVariable.youtubeFeedObj youtube, LocalVariable.instagramObj instagram, Activity activity, String eventId, String attendeeId) {
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
        twitterFeedObj = twitter;
        mAdvertisementAgendaSessionObjs = new ArrayList<>(agendaSessionObjs);
        youtubeFeedObj = youtube;
        instagramObj = instagram;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        // Adds the three social slots to the list size, e.g. four agenda and session entries give
        // seven rows; the social rows are counted even when their objects are null.
        return mAdvertisementAgendaSessionObjs != null ? mAdvertisementAgendaSessionObjs.size() + socialMediaType : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v;
        RecyclerView.ViewHolder vh = null;
        // Each layout is inflated against the parent with attachToRoot false, so the card gets the
        // parent's layout params while the RecyclerView does the attaching.
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_YOUTUBE:
                v = (ViewGroup) li.inflate(R.layout.activity_feed_youtube_cv, parent, false);
                vh = new youtubeViewHolder(v, activity);
                break;

            case TYPE_TWITTER:
                v = (ViewGroup) li.inflate(R.layout.activity_feed_twitter_cv, parent, false);
                vh = new twitterViewHolder(v, activity);
                break;
            case TYPE_INSTAGRAM:
                v = (ViewGroup) li.inflate(R.layout.activity_feed_instagram_cv, parent, false);
                vh = new instagramViewHolder(v, activity);
                break;
            // TYPE_AGENDA and any other view type fall through to the agenda layout and holder.
            default:
                v = (ViewGroup) li.inflate(R.layout.agenda_cv, parent, false);
                vh = new agendaViewHolder(v, activity);
                break;

        }
        return vh;
    }





    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type rather than the position; the two agree because
        // getItemViewType derives the type from that same position.
        switch (holder.getItemViewType()) {
            case TYPE_YOUTUBE:

                youtubeViewHolder youtubeView = (youtubeViewHolder) holder;
                // A null YouTube object hides the whole card.
                if (youtubeFeedObj != null) {
                    youtubeView.youtubeTitle.setText(youtubeFeedObj.youtubeTitle);
                    youtubeView.youtubeDescription.setText(youtubeFeedObj.youtubeDescription);
                    imageLoader.DisplayImage(youtubeFeedObj.youtubeCover, youtubeView.youtubeCoverImage, 512, activity.getApplicationContext());

                    // An id of "-1" leaves the card's visibility as it already was, whether from
                    // the layout or from an earlier bind of this reused holder.
                    if (!youtubeFeedObj.youtubeVideoId.equals("-1")) {
                        youtubeView.youtubeCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    youtubeView.youtubeCardView.setVisibility(View.GONE);
                }

                break;

            case TYPE_TWITTER:

                twitterViewHolder twitterView = (twitterViewHolder) holder;
                // A null Twitter object hides the whole card.
                if (twitterFeedObj != null) {
                    twitterView.twitterTitle.setText(twitterFeedObj.twitterText);

                    // The image URL is compared with the literal text "null": that value hides the
                    // image view, any other shows it and loads the picture.
                    if (!twitterFeedObj.twitterImageURL.equals("null")) {
                        twitterView.twitterImageView.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(twitterFeedObj.twitterImageURL, twitterView.twitterImageView, 512, activity.getApplicationContext());
                    } else {
                        twitterView.twitterImageView.setVisibility(View.GONE);
                    }

                    // As with the YouTube card, an id of "-1" leaves the card's visibility
                    // unchanged.
                    if (!twitterFeedObj.twitterId.equals("-1")) {
                        twitterView.twitterCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    twitterView.twitterCardView.setVisibility(View.GONE);
                }
                break;
            case TYPE_INSTAGRAM:

                instagramViewHolder instagramView = (instagramViewHolder) holder;
                if (instagramObj != null) {
                    instagramView.instagramCaption.setText(instagramObj.caption);
                    imageLoader.DisplayImage(instagramObj.imageURL, instagramView.instagramImageView, 512, activity.getApplicationContext());

                    // An id of "-1" leaves the Instagram card's visibility unchanged; a null
                    // object hides it below.
                    if (!instagramObj.id.equals("-1")) {
                        instagramView.instagramCardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    instagramView.instagramCardView.setVisibility(View.GONE);
                }
                break;
            default:
                // List index is position minus three, so position 3 shows the first entry and
                // position 5 the third.
                agendaViewHolder agendaSessionView = (agendaViewHolder) holder;
                //positions 0,1,2 are social feeds, so the agenda and session items start at position 3
                agendaSessionView.agendaTitle.setText(Html.fromHtml(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).title));
                agendaSessionView.agendaStartTime.setText(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).startTime);
                agendaSessionView.agendaEndTime.setText(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).endTime);
                agendaSessionView.agendaVenue.setText(mAdvertisementAgendaSessionObjs.get(position - socialMediaType).venue);


                // The raw title, before any HTML parsing, feeds both the icon letter and its
                // colour.
                final String title = mAdvertisementAgendaSessionObjs.get(position - socialMediaType).title;
                // Takes the first character of the upper-cased title as the round icon's letter;
                // an empty title gets no letter.
                final String firstLetter = title.isEmpty() ? "" : title.toUpperCase().substring(0, 1);
                // Deriving the colour from the title gives the same title the same colour on every
                // bind.
                int colorBase = calculateColorBase(title);

                TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, colorBase);
                agendaSessionView.agendaImageView.setImageDrawable(drawable);

                // themeColor is a static on EventDetailActivity; the text "null" skips tinting,
                // and any other value must be a string Color.parseColor accepts, such as #RRGGBB,
                // or it throws IllegalArgumentException. A skipped tint leaves any filter from an
                // earlier bind on a reused holder.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    agendaSessionView.imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    agendaSessionView.imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    agendaSessionView.imageViewVenue.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }

                break;
        }
    }

    /**
     * Turns a title into an opaque colour: the hash is masked, formatted as six hex digits behind
     * an ff alpha byte, and parsed back to an int.
     */
    private static int calculateColorBase(String title) {
        int colorBase = title.hashCode();
        // The mask keeps only the low 24 bits, so a negative hash becomes non-negative, and clears
        // the lowest bit of each hex digit. For the title "A" the hash is 65 (0x41), which masks
        // to 0x40, formats as #ff000040 and parses to an opaque dark blue.
        colorBase = colorBase & 0xeeeeee;

        //formatString: #ff%06X
        String formatString = "#ff" + "%06X";

        //convert to string by using formatString
        String colorStringHex = String.format(formatString, colorBase);

        //convert to int
        return Color.parseColor(colorStringHex);

    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 are fixed to twitter, youtube and instagram in that order; every
        // later position is an agenda or session card.
        if (position == 0) {
            return TYPE_TWITTER;
        } else if (position == 1) {
            return TYPE_YOUTUBE;
        } else if (position == 2) {
            return TYPE_INSTAGRAM;
        } else {
            return TYPE_AGENDA;
        }
    }

    /**
     * Looks up the agenda card's views once, hides the bottom section and the round letter icon,
     * and attaches a click listener that opens the tapped entry's detail fragment.
     */
    private static class agendaViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;

        final TextView agendaTitle;
        final TextView agendaStartTime;
        final TextView agendaEndTime;
        final TextView agendaVenue;
        final ImageView agendaImageView;

        final ImageView imageViewVenue;
        final ImageView imageViewStartTime;
        final ImageView imageViewEndTime;

        final CardView cardView;
        final LinearLayout bottomView;

        agendaViewHolder(View view, final Activity activity) {
            super(view);

            mContext = view.getContext();
            agendaTitle = (TextView) view.findViewById(R.id.agenda_title);
            agendaStartTime = (TextView) view.findViewById(R.id.agenda_start_time);
            agendaEndTime = (TextView) view.findViewById(R.id.agenda_end_time);
            agendaImageView = (ImageView) view.findViewById(R.id.agenda_icon);
            cardView = (CardView) view.findViewById(R.id.agenda_cv);
            agendaVenue = (TextView) view.findViewById(R.id.agenda_venue);
            imageViewVenue = (ImageView) view.findViewById(R.id.agenda_cv_venue_time_image);
            imageViewStartTime = (ImageView) view.findViewById(R.id.agenda_cv_start_time_image);
            imageViewEndTime = (ImageView) view.findViewById(R.id.agenda_cv_end_time_image);

            bottomView = (LinearLayout) view.findViewById(R.id.bottom_view);

            // Both are hidden only here; onBindViewHolder never changes their visibility, though
            // it still sets the icon's drawable.
            bottomView.setVisibility(View.GONE);
            agendaImageView.setVisibility(View.GONE);

            // The listener is attached once per holder but finds its entry through
            // getAdapterPosition at click time, so a recycled holder opens the item it currently
            // shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //skip the social feed cards at the top
                    final int position = getAdapterPosition() - socialMediaType;
                    LocalVariable.advertisementAgendaSessionObj feedObj = mAdvertisementAgendaSessionObjs.get(position);

                    Fragment fragment;
                    Bundle bundle;

                    // The entry's type picks the fragment: "agenda" opens
                    // AgendaDetailFragmentWithTab, "session" opens SessionDetailFragmentWithTab,
                    // and any other type makes the tap do nothing.
                    if (feedObj.type.equals("agenda")) {
                        String agendaId = feedObj.id;
                        fragment = new AgendaDetailFragmentWithTab();
                        bundle = new Bundle();
                        // Each branch passes the entry's own id together with the event and
                        // attendee ids held in the static fields.
                        bundle.putString("com.quaverix.event.selectedAgendaId", agendaId);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        fragment.setArguments(bundle);
                        // Replacing the container's fragment and adding the transaction to the
                        // back stack lets the back button return to this feed.
                        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();

                    } else if (feedObj.type.equals("session")) {
                        String sessionId = feedObj.id;
                        fragment = new SessionDetailFragmentWithTab();
                        bundle = new Bundle();
                        bundle.putString("com.quaverix.event.selectedSessionId", sessionId);
                        bundle.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        bundle.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        fragment.setArguments(bundle);
                        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();

                    }
                }
            });
        }

    }

    /**
     * Creating this holder also replaces the shared static ImageLoader with a new one built on the
     * application context, as the twitter and instagram holders do.
     */
    private static class youtubeViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView youtubeTitle;
        final TextView youtubeDescription;
        final ImageView youtubeCoverImage;

        final CardView youtubeCardView;


        youtubeViewHolder(View view, final Activity activity) {
            super(view);

            mContext = view.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            youtubeTitle = (TextView) view.findViewById(R.id.activity_feed_youtube);
            youtubeCardView = (CardView) view.findViewById(R.id.youtube_cv);
            youtubeDescription = (TextView)view.findViewById(R.id.activity_feed_youtube_description);
            youtubeCoverImage = (ImageView)view.findViewById(R.id.youtube_image);

            youtubeCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video id is read from the static object when tapped and appended to the
                    // watch URL; ACTION_VIEW lets the system choose an app that handles that URL.
                    String video = youtubeFeedObj.youtubeVideoId;
                    String url = "http://www.youtube.com/watch?v=" + video;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });

        }
    }

    /**
     * Holds the tweet card's text, optional image and card views; its constructor likewise renews
     * the shared ImageLoader.
     */
    private static class twitterViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView twitterTitle;
        final ImageView twitterImageView;

        final CardView twitterCardView;

        twitterViewHolder(View view, final Activity activity) {
            super(view);

            mContext = view.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            twitterTitle = (TextView) view.findViewById(R.id.activity_feed_twitter);
            twitterImageView = (ImageView) view.findViewById(R.id.twitter_content_image_view);

            twitterCardView = (CardView) view.findViewById(R.id.twitter_cv);

            twitterCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tweetID = twitterFeedObj.twitterId;
                    String creatorScreenName = twitterFeedObj.twitterCreatorScreenName;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + creatorScreenName + "/status/" + tweetID));
                    activity.startActivity(intent);

                }
            });
        }
    }

    /**
     * Holds the Instagram card's caption, image and card views; its constructor also renews the
     * shared ImageLoader.
     */
    private static class instagramViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView instagramCaption;
        final ImageView instagramImageView;

        final CardView instagramCardView;

        instagramViewHolder(View view, final Activity activity) {
            super(view);

            mContext = view.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            instagramCaption = (TextView) view.findViewById(R.id.activity_feed_instagram);
            instagramCardView = (CardView) view.findViewById(R.id.instagram_cv);
            instagramImageView = (ImageView) view.findViewById(R.id.instagram_image);

            instagramCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A link of "-1" makes the tap do nothing; any other value is parsed as a URI
                    // and opened with ACTION_VIEW.
                    if(!instagramObj.link.equals("-1")){
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramObj.link)));
                    }
                }
            });

        }
    }

}
