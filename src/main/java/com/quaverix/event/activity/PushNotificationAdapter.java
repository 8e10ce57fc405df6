package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.Utils;

import java.util.List;

/**
 * Lists push notifications; unread items have a light yellow background and a click opens the
 * detail page.
 */
class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.MessageViewHolder> {
    /**
     * Static so getObject and updateAdapter can reach the list without an instance; every new
     * adapter replaces it for all callers.
     */
    private static List<LocalVariable.pushNotificationObj> mPushNotificationObj;


    PushNotificationAdapter(List<LocalVariable.pushNotificationObj> push) {
        mPushNotificationObj = push;
    }

    //get the number of push notifications in the list
    @Override
    public int getItemCount() {
        if (mPushNotificationObj != null)
            return mPushNotificationObj.size();
        return 0;
    }

    //this function does the actual inflation of the layout when given to a RecyclerView.ViewHolder
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //inflate the card layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.push_notification_cv, viewGroup, false);
        //return message view holder with view passed in to constructor
        return new MessageViewHolder(v);
    }

    //set values of components in each item of recycle view
    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {

        //set up the push notification component
        messageViewHolder.messageTitle.setText(Html.fromHtml(mPushNotificationObj.get(i).title));
        // Tags are replaced with spaces; the next line covers a tag left open at a line break, and
        // the one after drops text before a stray leading ">".
        String content = mPushNotificationObj.get(i).content.replaceAll("<(.*?)\\>", " ");
        content = content.replaceAll("<(.*?)\\\n", " ");
        content = content.replaceFirst("(.*?)\\>", " ");
        // Both entities become spaces before Html.fromHtml, so "&amp;" shows as a space, not "&".
        content = content.replaceAll("&nbsp;", " ");
        content = content.replaceAll("&amp;", " ");
        messageViewHolder.messageDescription.setText(Html.fromHtml(content));
        String timestamp = Utils.convertDateStringToDateStringWithDay(mPushNotificationObj.get(i).timestamp);
        messageViewHolder.messageTimeStamp.setText(Html.fromHtml(timestamp));
        // if the push notification item containing the new push notification, set the background color to light yellow; otherwise set it to white
        if (mPushNotificationObj.get(i).status.equals("unread"))
            messageViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(messageViewHolder.mContext, R.color.lightYellow));
        else
            messageViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(messageViewHolder.mContext, R.color.white));
    }


    //handlers for clicked recycle view item
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView messageTitle;
        final TextView messageDescription;
        final TextView messageTimeStamp;
        final CardView cardView;

        MessageViewHolder(final View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            messageTitle = (TextView) itemView.findViewById(R.id.push_notification_title);
            messageDescription = (TextView) itemView.findViewById(R.id.push_notification_description);
            messageTimeStamp = (TextView) itemView.findViewById(R.id.push_notification_time_stamp);
            cardView = (CardView) itemView.findViewById(R.id.push_notification_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Go to the push notification detail page fragment after the user clicks on the selected push notification listed in the recycle view
                    int tempPosition = getAdapterPosition();
                    // Recolored right away, ahead of any rebind that would apply the status.
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    PushNotificationFragment.updateAdapterStatus(tempPosition, mContext);
                    String notificationId = mPushNotificationObj.get(getAdapterPosition()).notificationId;
                    Fragment pushNotification = new PushNotificationDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedNotificationId", notificationId);
                    pushNotification.setArguments(bundle);
                    ((Activity) mContext).getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, pushNotification)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }
    }

    @Override
    public void onViewAttachedToWindow(MessageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns a new object built from the fields, so changes to it do not reach the list;
     * updateAdapter copies the status back.
     */
    static LocalVariable.pushNotificationObj getObject(int adapterPosition) {
        String notificationId = mPushNotificationObj.get(adapterPosition).notificationId;
        String title = mPushNotificationObj.get(adapterPosition).title;
        String content = mPushNotificationObj.get(adapterPosition).content;
        String status = mPushNotificationObj.get(adapterPosition).status;
        String timestamp = mPushNotificationObj.get(adapterPosition).timestamp;
        return new LocalVariable.pushNotificationObj(notificationId, title, content, status, timestamp);
    }

    static void updateAdapter(int tempPosition, LocalVariable.pushNotificationObj pushNotificationObj){
        // Only the status changes; callers must notify the adapter for the new background to show.
        mPushNotificationObj.get(tempPosition).status = pushNotificationObj.status;
    }
}
