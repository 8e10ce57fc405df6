/*
 * Drives a scrolling event activity feed. Each feed row shows an initials badge, the author's
 * name, a timestamp, the text, the first media image, like and comment counts and a like toggle,
 * and one extra row at the end asks for older feeds. Clicks in a feed row go from FeedViewHolder
 * to the ActivityFeedMICEAdapterInterface methods this adapter implements. Those methods open like
 * and comment dialogs or a share sheet, or start HttpRequestService with an action name and
 * extras. The feed list, the image loader and the last clicked positions are static, so every
 * instance and the static LoadMoreViewHolder share them. The load-more row hands the last feed's
 * timestamp to the ActivityFeedMICEInterface callback, which must be set with setCallback before
 * that row is created.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.view.PopCommentListAdapter;
import com.quaverix.event.view.PopFavListAdapter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows 0 to size-1 are feeds and row size is the load-more card. Because the list it reads is
 * static, constructing another adapter replaces the feeds every existing instance shows.
 */
class ActivityFeedMICEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityFeedMICEAdapterInterface {
    /**
     * Static copy of the feeds, replaced by each constructor call and grown by addFeedItem. Click
     * handlers index it by adapter position at click time, not at bind time.
     */
    private static List<LocalVariable.feedObj> mFeedObj;

    /**
     * Assigned a new ImageLoader each time a FeedViewHolder is built, so it holds the one from the
     * most recent holder. onBindViewHolder and the share handlers use it only once at least one
     * feed holder exists.
     */
    private static ImageLoader imageLoader;

    private String facebookTag;
    private String twitterTag;
    private String instagramTag;
    private Context mContext;

    /**
     * Set to the index of the last feed each time the load-more card is clicked.
     */
    private static int lastEndPos = -1;

    private static final int TYPE_FEED = 0;
    private static final int TYPE_LOAD_MORE = 2;

    /**
     * Values passed as requestFrom to showCommentInfo. With 1 the dialog opens even when there are
     * no comments; with 2 it opens only when comments exist.
     */
    private static final int callFromCommentLayout = 1;
    private static final int callFromTotalComment = 2;

    private String selectedAttendeeId;

    /**
     * Written by FeedViewHolder clicks just before the dialog or request starts, and read back
     * through the getters so other code can tell which feed was acted on. Both stay -1 until the
     * first click.
     */
    private static int selectedFeedCommentPos = -1;
    private static int selectedFeedFavPos = -1;

    /**
     * Passed into LoadMoreViewHolder when that holder is created, so a later setCallback does not
     * reach a holder that is already built.
     */
    private ActivityFeedMICEInterface activityFeedMICEInterface;

    /**
     * The attendee whose name and initials label comments added locally in the comment dialogs.
     */
    private LocalVariable.attendeeObj attendeeObj;

    private Activity activity;

    /**
     * Copies feedObj, so later changes the caller makes to its own list are not seen and new feeds
     * must come in through addFeedItem. The three tags are compared with the literal string "null"
     * when sharing, so they must themselves be non-null.
     */
    ActivityFeedMICEAdapter(List<LocalVariable.feedObj> feedObj, Activity activity, String selectedAttendeeId, LocalVariable.attendeeObj attendeeObj, Context c, String facebookTag, String twitterTag, String instagramTag) {
        mFeedObj = new ArrayList<>(feedObj);
        this.activity = activity;
        mContext = c;
        this.selectedAttendeeId = selectedAttendeeId;
        this.attendeeObj = attendeeObj;
        this.facebookTag = facebookTag;
        this.twitterTag = twitterTag;
        this.instagramTag = instagramTag;
    }

    /**
     * Must be called before the RecyclerView creates the load-more row, because onCreateViewHolder
     * passes the current value into that holder.
     */
    void setCallback(ActivityFeedMICEInterface activityFeedMICEInterface) {
        this.activityFeedMICEInterface = activityFeedMICEInterface;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the load-more card: 3 feeds give 4 rows, with positions 0 to 2 for
        // feeds and 3 for the card. A null list gives no rows at all, not even the card.
        if (mFeedObj != null)
            return mFeedObj.size() + 1;
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size, which is the slot just past the last feed,
        // becomes the load-more row.
        return position == mFeedObj.size() ? TYPE_LOAD_MORE : TYPE_FEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Feed holders get this adapter as their interface, so their clicks come back to
        // showLikeInfo, showCommentInfo, submitFav and showShareBottomDialog here.
        if (viewType == TYPE_FEED) {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.activity_feed_mice_adapter, parent, false);
            return new FeedViewHolder(v, this);
        } else {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.adapter_load_more, parent, false);
            return new LoadMoreViewHolder(v, activityFeedMICEInterface);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The load-more row needs no binding, because its click handler reads the shared list when
        // it is tapped.
        if (holder.getItemViewType() == TYPE_FEED) {
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;

            // isShown is a string, and only the exact value "true" shows the card. Any other
            // value, including "True" or "1", hides it.
            if (mFeedObj.get(position).isShown.equals("true")) {
                feedViewHolder.cardView.setVisibility(View.VISIBLE);
                feedViewHolder.feedAttendeeName.setText(SocialMatchingFragment.getFullName(mFeedObj.get(position).firstName, mFeedObj.get(position).middleName, mFeedObj.get(position).lastName));

                // For example, "Ann", "null", "Lee" gives "AL", drawn as a round badge in dark
                // grey. Names with no usable characters give an empty badge.
                String shortName = getShortName(mFeedObj.get(position).firstName, mFeedObj.get(position).middleName, mFeedObj.get(position).lastName);
                TextDrawable drawable = TextDrawable.builder().buildRound(shortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                feedViewHolder.feedAttendeePhoto.setImageDrawable(drawable);

                feedViewHolder.feedTimeStamp.setText(mFeedObj.get(position).timestamp);
                feedViewHolder.feedDetail.setText(mFeedObj.get(position).feeds);

                // Only the first media item is loaded, requested at size 512, so a feed with three
                // items still shows one image. The click handler on feedMedia relies on this
                // branch, because the view is visible only when at least one item exists.
                if (mFeedObj.get(position).feedMediaObjs.size() > 0) {
                    feedViewHolder.feedMedia.setVisibility(View.VISIBLE);
                    imageLoader.DisplayImage(HttpRequestService.serverUrl(mContext) + "EventMedia/get_media/" + mFeedObj.get(position).feedMediaObjs.get(0).mediaId, feedViewHolder.feedMedia, 512, mContext);
                } else {
                    feedViewHolder.feedMedia.setVisibility(View.GONE);
                }

                // For example, two favorites give "2 " followed by the localized likes word; the
                // comment count is built the same way.
                feedViewHolder.feedTotalLike.setText(String.valueOf(mFeedObj.get(position).favObjs.size()).concat(" ").concat(mContext.getString(R.string.likes)));
                feedViewHolder.feedTotalComment.setText(String.valueOf(mFeedObj.get(position).commentObjs.size()).concat(" ").concat(mContext.getString(R.string.comments)));

                // The icon follows isFav in the data. submitFav does not change isFav, so the icon
                // changes only once the data is updated and the row is bound again.
                if (mFeedObj.get(position).isFav) {
                    feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_filled));
                } else {
                    feedViewHolder.favImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.agenda_bottom_fav_unfilled));
                }
            } else {
                // The card is hidden here and set back to VISIBLE in the other branch, so a
                // recycled holder that once hid a card is shown again when it is reused for a
                // feed that should be shown.
                feedViewHolder.cardView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLikeInfo(ArrayList<LocalVariable.feedFavObj> feedFavObjs) {
        if (feedFavObjs.size() > 0) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            // Uses the same layout as the comment dialogs. The add-comment bar is hidden because
            // this dialog only lists people, and the caption stays visible, unlike in the comment
            // dialogs.
            View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            final LinearLayout popFavListView = promptsView.findViewById(R.id.pop_feed_fav_list_view);
            LinearLayout bottomAddCommentLayout = promptsView.findViewById(R.id.bottom_add_new_comment_layout);
            bottomAddCommentLayout.setVisibility(View.GONE);

            // Each person is a PopFavListAdapter view added straight into the LinearLayout. All
            // rows are built up front with no recycling, so a long list costs one view per like.
            PopFavListAdapter[] popFavListAdapters = new PopFavListAdapter[feedFavObjs.size()];
            for (int i = 0; i < feedFavObjs.size(); i++) {
                PopFavListAdapter popFavListAdapter = new PopFavListAdapter(getActivity());
                TextView fullName = popFavListAdapter.findViewById(R.id.pop_fav_list_name_text_view);
                fullName.setText(SocialMatchingFragment.getFullName(feedFavObjs.get(i).firstName, feedFavObjs.get(i).middleName, feedFavObjs.get(i).lastName));

                ImageView photo = popFavListAdapter.findViewById(R.id.pop_fav_list_image_view);
                String shortName = getShortName(feedFavObjs.get(i).firstName, feedFavObjs.get(i).middleName, feedFavObjs.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder().buildRound(shortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                photo.setImageDrawable(drawable);
                popFavListView.addView(popFavListAdapter);
                popFavListAdapters[i] = popFavListAdapter;
            }

            alertDialogBuilder.setView(promptsView);
            // Not cancelable, so back presses and outside taps do nothing and only Close dismisses
            // it.
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Joins the first usable character of up to three name parts. A part is skipped when it is
     * null or equals the literal string "null". Example: "Ann", "null", "_Lee" gives "A" + "L" =
     * "AL". If every part is missing, the result is an empty string.
     */
    private static String getShortName(String firstName, String middleName, String lastName) {
        String shortName = "";

        if (firstName != null && !firstName.equals("null")) {
            shortName += getFirstChar(firstName);
        }
        if (middleName != null && !middleName.equals("null")) {
            shortName += getFirstChar(middleName);
        }
        if (lastName != null && !lastName.equals("null")) {
            shortName += getFirstChar(lastName);
        }

        return shortName;
    }

    /**
     * Returns the first ASCII letter or digit in name and skips everything else, so "_Lee" gives
     * "L" and "Émile" gives "m". If no character matches, as with "@@" or "", the result is empty.
     */
    private static String getFirstChar(String name) {
        String n = "";
        for (int h = 0; h < name.length(); h++) {
            String c = String.valueOf(name.charAt(h));
            if (c.matches("[a-zA-Z0-9]")) {
                n = String.valueOf(name.charAt(h));
                break;
            }
        }

        return n;
    }

    /**
     * @param requestFrom     1. call from comment icon
     *                        2. call from comment total number view in feed comment total number
     */
    @Override
    public void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> feedCommentObjs, final int selectedPos, int requestFrom) {

        // Both requestFrom branches build the same dialog: a scrollable list of the feed's
        // comments plus an add-comment bar. They differ only in whether an empty comment list
        // still opens it. selectedPos is the adapter position captured at click time and is used
        // to pick the feed id when posting.
        final EditText editTextComment;
        final ImageView imageViewSubmit;
        final LinearLayout commentListView;

        // From the total-count view, nothing opens when the feed has no comments.
        if (requestFrom == callFromTotalComment) {
            if (feedCommentObjs.size() > 0) {

                LayoutInflater li = LayoutInflater.from(activity);
                // The caption is hidden and the add-comment bar stays visible, which is how this
                // differs from the like dialog built on the same layout.
                final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                commentListView = promptsView.findViewById(R.id.pop_feed_fav_list_view);
                final ScrollView scrollView = promptsView.findViewById(R.id.pop_feed_fav_scroll_view);
                TextView caption = promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
                caption.setVisibility(View.GONE);

                imageViewSubmit = promptsView.findViewById(R.id.submit_appointment_icon);
                editTextComment = promptsView.findViewById(R.id.add_new_comment_edit_text);

                // Only swaps the submit icon between its enabled and disabled look, based on the
                // trimmed text. It does not block the click handler, which makes its own check.
                editTextComment.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString().trim().length() > 0) {
                            imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon));
                        } else {
                            imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon_disable));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                imageViewSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the untrimmed length, then network availability. Each failure
                        // shows a short toast, and the dialog stays open.
                        if (editTextComment.getText().toString().length() > 0) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                LocalUtil.hideKeyboard(promptsView, mContext);
                                // The text is read here and in the next step before the field is
                                // cleared below. Clearing first would send and show an empty
                                // comment.
                                submitComment(selectedPos, editTextComment.getText().toString());

                                // Shows the new comment at once, built from the local attendee and
                                // the device clock, without waiting for the service. The feed's
                                // commentObjs and the count in the row are not changed here.
                                PopCommentListAdapter newPopCommentListAdapter = updateCommentListAdapter(editTextComment.getText().toString());
                                commentListView.addView(newPopCommentListAdapter);

                                // Waits 1000 ms so fullScroll runs after the new row has been laid
                                // out and can reach it.
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                }, 1000);

                                editTextComment.setText("");
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Builds one row per existing comment, in list order, showing the server's
                // timestamp string as given.
                PopCommentListAdapter[] popCommentListAdapters = new PopCommentListAdapter[feedCommentObjs.size()];
                for (int i = 0; i < feedCommentObjs.size(); i++) {
                    PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);
                    TextView fullName = popCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
                    fullName.setText(SocialMatchingFragment.getFullName(feedCommentObjs.get(i).firstName, feedCommentObjs.get(i).middleName, feedCommentObjs.get(i).lastName));

                    ImageView photo = popCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
                    String shortName = getShortName(feedCommentObjs.get(i).firstName, feedCommentObjs.get(i).middleName, feedCommentObjs.get(i).lastName);
                    TextDrawable drawable = TextDrawable.builder().buildRound(shortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                    photo.setImageDrawable(drawable);

                    TextView comment = popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
                    comment.setText(feedCommentObjs.get(i).comment);

                    TextView commentTimeStamp = popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                    commentTimeStamp.setText(feedCommentObjs.get(i).timestamp);
                    commentListView.addView(popCommentListAdapter);
                    popCommentListAdapters[i] = popCommentListAdapter;
                }

                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                // Created and shown only in the non-empty case, so an empty list from the
                // total-count view shows nothing.
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else if (requestFrom == callFromCommentLayout) {

            LayoutInflater li = LayoutInflater.from(activity);
            final View promptsView = li.inflate(R.layout.pop_feed_fav_list, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            commentListView = promptsView.findViewById(R.id.pop_feed_fav_list_view);
            final ScrollView scrollView = promptsView.findViewById(R.id.pop_feed_fav_scroll_view);

            TextView caption = promptsView.findViewById(R.id.pop_feed_fav_caption_text_view);
            caption.setVisibility(View.GONE);

            imageViewSubmit = promptsView.findViewById(R.id.submit_appointment_icon);
            editTextComment = promptsView.findViewById(R.id.add_new_comment_edit_text);

            // Same enabled and disabled icon swap as in the other branch.
            editTextComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().length() > 0) {
                        imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon));
                    } else {
                        imageViewSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.next_icon_disable));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            imageViewSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same checks as in the other branch: untrimmed length first, then network.
                    if (editTextComment.getText().toString().length() > 0) {
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            LocalUtil.hideKeyboard(promptsView, mContext);
                            // The same ordering applies here: the text is posted and shown before
                            // the field is cleared.
                            submitComment(selectedPos, editTextComment.getText().toString());

                            PopCommentListAdapter newPopCommentListAdapter = updateCommentListAdapter(editTextComment.getText().toString());
                            commentListView.addView(newPopCommentListAdapter);

                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }, 1000);

                            editTextComment.setText("");
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "No text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Lists whatever comments exist, which may be none. In that case the dialog holds only
            // the add-comment bar.
            PopCommentListAdapter[] popCommentListAdapters = new PopCommentListAdapter[feedCommentObjs.size()];
            for (int i = 0; i < feedCommentObjs.size(); i++) {
                PopCommentListAdapter popCommentListAdapter = new PopCommentListAdapter(activity);
                TextView fullName = popCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
                fullName.setText(SocialMatchingFragment.getFullName(feedCommentObjs.get(i).firstName, feedCommentObjs.get(i).middleName, feedCommentObjs.get(i).lastName));

                ImageView photo = popCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
                String shortName = getShortName(feedCommentObjs.get(i).firstName, feedCommentObjs.get(i).middleName, feedCommentObjs.get(i).lastName);
                TextDrawable drawable = TextDrawable.builder().buildRound(shortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
                photo.setImageDrawable(drawable);

                TextView comment = popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
                comment.setText(feedCommentObjs.get(i).comment);

                TextView commentTimeStamp = popCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
                commentTimeStamp.setText(feedCommentObjs.get(i).timestamp);
                commentListView.addView(popCommentListAdapter);
                popCommentListAdapters[i] = popCommentListAdapter;
            }

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder
                    .setCancelable(false)
                    .setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            // Closing this dialog does not rebind the feed row, so its comment count stays as it
            // was until the data changes elsewhere.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Starts HttpRequestService with the comment action. An empty comment id sends it as a new
     * comment, and pos picks the feed id from the shared list. No network check happens here; the
     * submit click handlers check before calling.
     */
    private void submitComment(int pos, String comment) {
        Intent intent = new Intent(mContext, HttpRequestService.class);
        intent.setAction("submit_activity_feed_comment");
        intent.putExtra("activity_feed_comment_id", "");
        intent.putExtra("activity_feed_id", mFeedObj.get(pos).id);
        intent.putExtra("attendee_id", selectedAttendeeId);
        intent.putExtra("comment", comment);
        intent.putExtra("action", "comment");
        mContext.startService(intent);
    }

    /**
     * Builds one comment row for the local attendee with the given text, as a stand-alone view
     * that the caller adds to the dialog's list.
     */
    private PopCommentListAdapter updateCommentListAdapter(String comment) {
        PopCommentListAdapter newPopCommentListAdapter = new PopCommentListAdapter(activity);
        TextView fullName = newPopCommentListAdapter.findViewById(R.id.pop_comment_list_name_text_view);
        fullName.setText(SocialMatchingFragment.getFullName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName));

        ImageView photo = newPopCommentListAdapter.findViewById(R.id.pop_comment_list_image_view);
        String shortName = getShortName(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName);
        TextDrawable drawable = TextDrawable.builder().buildRound(shortName, ContextCompat.getColor(mContext, R.color.dark_grey_2));
        photo.setImageDrawable(drawable);

        TextView commentText = newPopCommentListAdapter.findViewById(R.id.pop_comment_list_comment_text_view);
        commentText.setText(comment);

        // The timestamp is device local time in this pattern and default locale. It can differ in
        // form from the server timestamps shown in the other rows.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String dateStr = df.format(date);

        TextView commentTimeStamp = newPopCommentListAdapter.findViewById(R.id.pop_comment_list_comment_time_stamp_text_view);
        commentTimeStamp.setText(dateStr);
        return newPopCommentListAdapter;
    }

    @Override
    public void submitFav(int pos) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("submit_activity_feed_favorite");
            intent.putExtra("favorite_type", "like");
            intent.putExtra("attendee_id", selectedAttendeeId);
            intent.putExtra("activity_feed_favorite_id", mFeedObj.get(pos).favId);

            if (mFeedObj.get(pos).isFav) {
                intent.putExtra("activity_feed_id", "");
                intent.putExtra("action", "un_fav");
            } else {
                intent.putExtra("activity_feed_id", mFeedObj.get(pos).id);
                intent.putExtra("action", "fav");
            }

            mContext.startService(intent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showShareBottomDialog(final int pos) {
        // Builds a full-width sheet pinned to the bottom of the window with the three share
        // targets. The sheet closes before each target runs.
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_feed_mice_share_bottom_view, null);
        LinearLayout shareFacebook = view.findViewById(R.id.share_facebook_layout);
        LinearLayout shareTwitter = view.findViewById(R.id.share_twitter_layout);
        LinearLayout shareInstagram = view.findViewById(R.id.share_instagram_layout);

        // The Instagram option is hidden for feeds without media, because that share sends an
        // image.
        if (mFeedObj.get(pos).feedMediaObjs.size() == 0) {
            shareInstagram.setVisibility(View.GONE);
        }

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                ShareDialog shareDialog = new ShareDialog(activity);

                // With media, shares the first image's bitmap from the image loader. Without
                // media, it shares link content that holds at most the hashtag.
                if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                    Bitmap im = imageLoader.getImageBitmap(HttpRequestService.serverUrl(mContext) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);

                    // Create the SharePhoto
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(im)
                            .build();

                    // When canShow is false, the tap only closes the sheet.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        SharePhotoContent content;
                        // A facebookTag equal to "null" means no hashtag is attached.
                        if (!facebookTag.equals("null")) {
                            content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            content = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .build();
                        }
                        shareDialog.show(content);
                    }
                } else {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content;
                        if (!facebookTag.equals("null")) {
                            content = new ShareLinkContent.Builder()
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag(facebookTag)
                                            .build())
                                    .build();
                        } else {
                            content = new ShareLinkContent.Builder()
                                    .build();
                        }
                        shareDialog.show(content);
                    }
                }
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                // A twitter tag goes on its own line before the text: tag "#expo" and text "Hi"
                // give "#expo\nHi".
                String message = mFeedObj.get(pos).feeds;

                if (!twitterTag.equals("null")) {
                    message = twitterTag + "\n" + message;
                }

                try {
                    // Create the new Intent using the 'Send' action.
                    Intent share = new Intent(Intent.ACTION_SEND);

                    // Set the MIME type
                    share.setType("text/plain");

                    Bitmap icon;

                    boolean isExistTwitter = false;

                    // Targets the first activity whose package starts with com.twitter.android by
                    // setting its component explicitly. With no match the intent is never started,
                    // and a toast is shown instead.
                    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resInfo) {
                        if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                            share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            isExistTwitter = true;
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        }
                    }

                    share.putExtra(Intent.EXTRA_TEXT, message);
                    // An image is attached only when the feed has media and the loader returns a
                    // bitmap.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        icon = imageLoader.getImageBitmap(HttpRequestService.serverUrl(mContext) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        if (icon != null) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            // Saves the image to the device gallery so it has a content Uri that
                            // another app can open. If the save fails and path is null, the text is
                            // shared without the image.
                            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), icon, "Title", null);
                            if (path != null) {
                                Uri imageUri = Uri.parse(path);
                                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                        }
                    }

                    // Launching the explicit component can still throw ActivityNotFoundException,
                    // which the catch below turns into the same toast.
                    if (isExistTwitter) {
                        activity.startActivity(share);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                // An instagram tag is put in front of the text the same way as the twitter one.
                String message = mFeedObj.get(pos).feeds;

                if (!instagramTag.equals("null")) {
                    message = instagramTag + "\n" + message;
                }

                try {
                    // Create the new Intent using the 'Send' action.
                    Intent share = new Intent(Intent.ACTION_SEND);

                    // Set the MIME type
                    share.setType("image/*");

                    Bitmap icon;

                    boolean isExistInstagram = false;

                    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resInfo) {
                        if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
                            share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            isExistInstagram = true;
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        }
                    }

                    // Attaches the first media image through a MediaStore content Uri when one can
                    // be saved. Otherwise only the text extra is sent.
                    if (mFeedObj.get(pos).feedMediaObjs.size() > 0) {
                        icon = imageLoader.getImageBitmap(HttpRequestService.serverUrl(mContext) + "EventMedia/get_media/" + mFeedObj.get(pos).feedMediaObjs.get(0).mediaId);
                        if (icon != null) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), icon, "Title", null);
                            if (path != null) {
                                Uri imageUri = Uri.parse(path);
                                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                        }
                    }

                    // The text is set after the stream, and both extras go in the same intent.
                    share.putExtra(Intent.EXTRA_TEXT, message);

                    if (isExistInstagram) {
                        activity.startActivity(share);
                    } else {
                        Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A static nested class, so it reaches the feeds and lastEndPos only because they are static
     * fields. The callback comes in through the constructor.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        Context mContext;
        final CardView cardView;

        LoadMoreViewHolder(View root,
                           final ActivityFeedMICEInterface activityFeedMICEInterface) {
            super(root);

            // Kept from the root view and not otherwise used by the click handler.
            mContext = root.getContext();
            cardView = root.findViewById(R.id.adapter_load_more_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the last feed's timestamp as the point to load older feeds from; if
                    // there are no feeds, there is no such point and nothing is requested.
                    if (mFeedObj.isEmpty()) {
                        return;
                    }
                    // For example, 10 feeds give lastEndPos 9, and feed 9's timestamp is passed on
                    // as the point to load from.
                    lastEndPos = mFeedObj.size() - 1;
                    getOlderFeed(mFeedObj.get(lastEndPos).timestamp, activityFeedMICEInterface);
                }
            });
        }
    }

    /**
     * Only forwards the timestamp to the callback. The callback decides how to fetch and add the
     * older feeds.
     */
    private static void getOlderFeed(String timestamp, ActivityFeedMICEInterface activityFeedMICEInterface) {
        activityFeedMICEInterface.activityFeedLoadMoreIntent(timestamp);
    }

    /**
     * Appends to the shared static list only and sends no change notification itself.
     */
    void addFeedItem(LocalVariable.feedObj f) {
        mFeedObj.add(f);
    }

    /**
     * Returns the position stored by the last comment click, or -1 if there was none.
     */
    int getSelectedFeedCommentPos() {
        return selectedFeedCommentPos;
    }

    /**
     * Returns the position stored by the last like click, or -1 if there was none.
     */
    int getSelectedFeedFavPos() {
        return selectedFeedFavPos;
    }

    /**
     * An inner class, so it reads the adapter's mContext. Its listeners are set once at creation
     * and look up the position with getAdapterPosition when clicked, so a recycled holder acts on
     * the feed it currently shows.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final ImageView feedAttendeePhoto;
        final ImageView feedMedia;
        final TextView feedAttendeeName;
        final TextView feedTimeStamp;
        final TextView feedDetail;
        final TextView feedTotalLike;
        final TextView feedTotalComment;
        final LinearLayout shareLayout;
        final LinearLayout favLayout;
        final LinearLayout commentLayout;
        final ImageView favImageView;

        ActivityFeedMICEAdapterInterface adapterInterface;

        FeedViewHolder(View root, final ActivityFeedMICEAdapterInterface adapterInterface) {
            super(root);

            this.adapterInterface = adapterInterface;
            // Replaces the shared static loader each time a feed holder is created.
            imageLoader = new ImageLoader(root.getContext());
            feedAttendeePhoto = root.findViewById(R.id.feed_attendee_photo);
            feedMedia = root.findViewById(R.id.feed_media);
            feedAttendeeName = root.findViewById(R.id.feed_attendee_name_tv);
            feedTimeStamp = root.findViewById(R.id.feed_timestamp);
            feedDetail = root.findViewById(R.id.feed_detail);
            feedTotalLike = root.findViewById(R.id.feed_total_like);
            feedTotalComment = root.findViewById(R.id.feed_total_comment);

            shareLayout = root.findViewById(R.id.feed_bottom_view_share_layout);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterInterface.showShareBottomDialog(getAdapterPosition());
                }
            });

            feedTotalLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the feed's favObjs list itself to showLikeInfo, which opens nothing
                    // when the list is empty.
                    adapterInterface.showLikeInfo(mFeedObj.get(getAdapterPosition()).favObjs);
                }
            });

            feedTotalComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the dialog opens, so getSelectedFeedCommentPos reports this
                    // feed while the dialog is open.
                    selectedFeedCommentPos = getAdapterPosition();
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition()).commentObjs, selectedFeedCommentPos, callFromTotalComment);
                }
            });

            cardView = root.findViewById(R.id.feed_main_cv);

            favLayout = root.findViewById(R.id.feed_bottom_view_fav_layout);
            favImageView = root.findViewById(R.id.feed_bottom_view_fav_icon);

            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the request starts, so whatever handles the service result can
                    // find the feed through getSelectedFeedFavPos.
                    selectedFeedFavPos = getAdapterPosition();
                    adapterInterface.submitFav(selectedFeedFavPos);
                }
            });

            commentLayout = root.findViewById(R.id.feed_bottom_view_comment_layout);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFeedCommentPos = getAdapterPosition();
                    adapterInterface.showCommentInfo(mFeedObj.get(getAdapterPosition()).commentObjs, selectedFeedCommentPos, callFromCommentLayout);
                }
            });

            // Hides the fragment's list and both action buttons, then loads the first media image
            // at size 4096 into the fragment's full-page view. It can only be tapped when the feed
            // has media, because onBindViewHolder hides it otherwise.
            feedMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityFeedMICEFragment.recycleView.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonCreateNewFeed.setVisibility(View.GONE);
                    ActivityFeedMICEFragment.actionButtonScrollToTop.setVisibility(View.GONE);
                    String url = HttpRequestService.serverUrl(mContext) + "EventMedia/get_media/" + mFeedObj.get(getAdapterPosition()).feedMediaObjs.get(0).mediaId;
                    imageLoader.DisplayImage(url, ActivityFeedMICEFragment.fullPageImageView, 4096, mContext);
                    ActivityFeedMICEFragment.fullPageImageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns the Activity given to the constructor; the dialogs and share sheet are built on it.
     */
    private Activity getActivity() {
        return activity;
    }

}
