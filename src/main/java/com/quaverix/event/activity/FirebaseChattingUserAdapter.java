/*
 * Shows a list of chat users as checkable rows with name and round photo, and keeps
 * FirebaseChattingMainFragment.selectedUserList in step with each checkbox. That list is static
 * and shared with the fragment: a checked box adds the user, an unchecked box removes them, and
 * the fragment's create-group-chat button is enabled on add and disabled once the list is empty. A
 * tap on the card only flips the checkbox, so both gestures go through the same change listener.
 * The user list, context and image loader are static, so every adapter and holder reads the values
 * set most recently.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.util.ImageLoaderRound;

import java.util.List;

public class FirebaseChattingUserAdapter extends RecyclerView.Adapter<FirebaseChattingUserAdapter.ViewHolder> {

    /**
     * Static, so each new adapter replaces the list that every live holder indexes with
     * getAdapterPosition() in its listener.
     */
    private static List<LocalVariable.firebaseUserClass> mUserObjs;
    private static Context mContext;
    /**
     * Assigned in each ViewHolder constructor, not here; onBindViewHolder relies on RecyclerView
     * creating a holder before binding it.
     */
    private static ImageLoaderRound imageLoader;

    FirebaseChattingUserAdapter(List<LocalVariable.firebaseUserClass> userObj) {
        mUserObjs = userObj;
    }

    @Override
    public int getItemCount() {
        return mUserObjs != null ? mUserObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pop_contact_cv, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The name is taken from full_name as is, with no null or HTML handling.
        viewHolder.contactName.setText(mUserObjs.get(i).full_name);
        // setChecked fires the change listener, so the binding flag makes it return early;
        // otherwise restoring a recycled row's state would add or remove the user again.
        viewHolder.binding = true;
        // Membership is decided by contains, so it depends on the user class's equals, not on row
        // position.
        viewHolder.checkBox.setChecked(FirebaseChattingMainFragment.selectedUserList.contains(mUserObjs.get(i)));
        viewHolder.binding = false;
        // Skips loading when the URL is null or the literal string "null"; the ImageView is then
        // cleared so a recycled row does not show another user's photo.
        if (mUserObjs.get(i).photo_URL != null && !"null".equals(mUserObjs.get(i).photo_URL)) {
            imageLoader.DisplayImage(mUserObjs.get(i).photo_URL, viewHolder.imageViewIcon, 100);
        } else {
            viewHolder.imageViewIcon.setImageDrawable(null);
        }
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView contactName;
        final CardView cardView;
        final ImageView imageViewIcon;
        final CheckBox checkBox;
        /**
         * True only while onBindViewHolder sets the checkbox; read by the listener to tell
         * programmatic changes from user taps.
         */
        boolean binding;

        public ViewHolder(final View view) {
            super(view);
            mContext = view.getContext();
            // A new loader is built for every holder and replaces the static one, so rows bound
            // later use the most recently created loader.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            contactName = (TextView) view.findViewById(R.id.QB_pop_contact_name);
            cardView = (CardView) view.findViewById(R.id.QB_pop_contact_cv);
            imageViewIcon = (ImageView) view.findViewById(R.id.QB_pop_contact_icon);
            checkBox = (CheckBox) view.findViewById(R.id.QB_pop_checkbox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                    if (binding) {
                        return;
                    }
                    // The box's current state decides between add and remove.
                    if (checkBox.isChecked()) {
                        FirebaseChattingMainFragment.selectedUserList.add(mUserObjs.get(getAdapterPosition()));
                        FirebaseChattingMainFragment.actionButtonCreateGroupChat.setEnabled(true);
                    } else {
                        // The contains check makes unchecking a user who is not in the list a
                        // no-op; remove drops only the first matching entry.
                        if (FirebaseChattingMainFragment.selectedUserList.contains(mUserObjs.get(getAdapterPosition()))) {
                            FirebaseChattingMainFragment.selectedUserList.remove(mUserObjs.get(getAdapterPosition()));
                        }
                        // The button is disabled only when the last selected user is removed, so
                        // it stays enabled while any selection remains.
                        if (FirebaseChattingMainFragment.selectedUserList.size() == 0) {
                            FirebaseChattingMainFragment.actionButtonCreateGroupChat.setEnabled(false);
                        }
                    }
                }
            });

            // Tapping anywhere on the card inverts the checkbox, which then triggers the change
            // listener above to update the selection.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });
        }
    }
}
