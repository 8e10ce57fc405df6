/*
 * Binds a list of contact records to card views in a RecyclerView. onCreateViewHolder inflates the
 * contact_cv card, and ContactViewHolder looks up its text views once. onBindViewHolder then fills
 * those views from the record at the given position: it shows the description as HTML, tints link
 * text with EventDetailActivity.themeColor, and hides each contact field that is the text "null"
 * or empty. Each time a card is attached to the window, onViewAttachedToWindow runs the
 * AdapterAnimation entry animation on it.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.view.AdapterAnimation;

import java.util.List;

class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    /**
     * Markers for a missing value: a field equal to either string is hidden rather than shown. The
     * "null" marker is compared as text, so a field holding that literal word counts as missing.
     */
    private static final String emptyItem = "";
    private static final String nullItem = "null";

    /**
     * Static, so every instance reads the list passed to the most recently constructed adapter.
     * The list is held by reference, so changes the caller makes to it show up on the next bind.
     */
    private static List<LocalVariable.contactObj> mContactObj;
    private Context mContext;

    public static int pos = -1;

    ContactAdapter(List<LocalVariable.contactObj> contactObj, Context context) {
        mContactObj = contactObj;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of a NullPointerException, so the adapter can be
        // attached before any data exists.
        if (mContactObj != null)
            return mContactObj.size();
        else
            return 0;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_cv, viewGroup, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder viewHolder, final int i) {
        // The description is parsed as HTML markup and shown as styled text. It is set on every
        // bind and has no missing-value check, unlike the fields below.
        viewHolder.contactDescription.setText(Html.fromHtml(mContactObj.get(i).contactDescription));

        // The theme colour is applied only when it is not the text "null". Color.parseColor throws
        // IllegalArgumentException for any other string it cannot parse. The link colour only
        // affects parts of the text that are links.
        if (!EventDetailActivity.themeColor.equals(nullItem)) {
            viewHolder.contactPhoneNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            viewHolder.contactMobileNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            viewHolder.contactFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
            viewHolder.contactEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }

        // Each field follows the same rule: the "null" text or an empty string hides the view, and
        // any other value is formatted into its string resource and the view is shown. Both
        // branches set visibility because holders are recycled; without the GONE branch a reused
        // card would keep the previous contact's line. Each field must be non-null, since equals
        // is called on it. For example, a phone number of 555 0100 becomes the format argument of
        // event_contact_phone_number, and the view is made VISIBLE.
        if (!mContactObj.get(i).contactPhoneNumber.equals(nullItem))
            if (!mContactObj.get(i).contactPhoneNumber.equals(emptyItem)) {
                viewHolder.contactPhoneNumber.setText(mContext.getString(R.string.event_contact_phone_number, mContactObj.get(i).contactPhoneNumber));
                viewHolder.contactPhoneNumber.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactPhoneNumber.setVisibility(View.GONE);
            }
        else
            viewHolder.contactPhoneNumber.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactMobileNumber.equals(nullItem))
            if (!mContactObj.get(i).contactMobileNumber.equals(emptyItem)) {
                viewHolder.contactMobileNumber.setText(mContext.getString(R.string.event_contact_mobile_number, mContactObj.get(i).contactMobileNumber));
                viewHolder.contactMobileNumber.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactMobileNumber.setVisibility(View.GONE);
            }
        else
            viewHolder.contactMobileNumber.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactFax.equals(nullItem))
            if (!mContactObj.get(i).contactFax.equals(emptyItem)) {
                viewHolder.contactFax.setText(mContext.getString(R.string.event_contact_fax, mContactObj.get(i).contactFax));
                viewHolder.contactFax.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactFax.setVisibility(View.GONE);
            }
        else
            viewHolder.contactFax.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactEmail.equals(nullItem))
            if (!mContactObj.get(i).contactEmail.equals(emptyItem)) {
                viewHolder.contactEmail.setText(mContext.getString(R.string.event_contact_email, mContactObj.get(i).contactEmail));
                viewHolder.contactEmail.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactEmail.setVisibility(View.GONE);
            }
        else
            viewHolder.contactEmail.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactAddress1.equals(nullItem))
            if (!mContactObj.get(i).contactAddress1.equals(emptyItem)) {
                viewHolder.contactAddr1.setText(mContext.getString(R.string.event_contact_addr1, mContactObj.get(i).contactAddress1));
                viewHolder.contactAddr1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactAddr1.setVisibility(View.GONE);
            }
        else
            viewHolder.contactAddr1.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactAddress2.equals(nullItem))
            if (!mContactObj.get(i).contactAddress2.equals(emptyItem)) {
                viewHolder.contactAddr2.setText(mContext.getString(R.string.event_contact_addr2, mContactObj.get(i).contactAddress2));
                viewHolder.contactAddr2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactAddr2.setVisibility(View.GONE);
            }
        else
            viewHolder.contactAddr2.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactCity.equals(nullItem))
            if (!mContactObj.get(i).contactCity.equals(emptyItem)) {
                viewHolder.contactCity.setText(mContext.getString(R.string.event_contact_city, mContactObj.get(i).contactCity));
                viewHolder.contactCity.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactCity.setVisibility(View.GONE);
            }
        else
            viewHolder.contactCity.setVisibility(View.GONE);

        if (!mContactObj.get(i).contactPostalCode.equals(nullItem))
            if (!mContactObj.get(i).contactPostalCode.equals(emptyItem)) {
                viewHolder.contactPostalCode.setText(mContext.getString(R.string.event_contact_postal_code, mContactObj.get(i).contactPostalCode));
                viewHolder.contactPostalCode.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contactPostalCode.setVisibility(View.GONE);
            }
        else
            viewHolder.contactPostalCode.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * This runs on every attach, including when a recycled card scrolls back into view, so the
     * entry animation replays each time a card reappears and not only on its first bind.
     */
    @Override
    public void onViewAttachedToWindow(ContactViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        AdapterAnimation.setAnimationIn(viewHolder.cardView, mContext);
    }

    /**
     * Holds the card's views so that each bind reuses the same references instead of searching the
     * view tree again.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView contactDescription;
        TextView contactPhoneNumber;
        TextView contactMobileNumber;
        TextView contactFax;
        TextView contactEmail;
        TextView contactAddr1;
        TextView contactAddr2;
        TextView contactCity;
        TextView contactPostalCode;
        CardView cardView;
        Context mContext;

        ContactViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            contactDescription = (TextView) itemView.findViewById(R.id.event_contact_description);
            contactPhoneNumber = (TextView) itemView.findViewById(R.id.event_contact_phone_number);
            contactMobileNumber = (TextView) itemView.findViewById(R.id.event_contact_mobile_number);
            contactFax = (TextView) itemView.findViewById(R.id.event_contact_fax);
            contactEmail = (TextView) itemView.findViewById(R.id.event_contact_email);
            contactAddr1 = (TextView) itemView.findViewById(R.id.event_contact_addr1);
            contactAddr2 = (TextView) itemView.findViewById(R.id.event_contact_addr2);
            contactCity = (TextView) itemView.findViewById(R.id.event_contact_city);
            contactPostalCode = (TextView) itemView.findViewById(R.id.event_contact_postal_code);

            // The card itself is the view that onViewAttachedToWindow animates.
            cardView = (CardView) itemView.findViewById(R.id.event_contact_main_cv);
        }
    }
}
