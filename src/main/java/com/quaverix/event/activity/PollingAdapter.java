/*
 * Lists polls in a RecyclerView as cards, each with a round letter badge colored by poll status,
 * the title, and a private marker when the poll has an access code. Tapping a card opens
 * PollingDetailFragment in the event detail container. It opens directly when the poll's access
 * code is the string "null", and otherwise only after the code is entered in a dialog. The event
 * and attendee ids are static so that the static view holder and the static dialog helper can read
 * them. animateTo brings the shown list to a new one with removals, then additions, then moves,
 * and reports each change to RecyclerView so it can animate it.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.ArrayList;
import java.util.List;

class PollingAdapter extends RecyclerView.Adapter<PollingAdapter.PollingViewHolder> {

    /**
     * Receives the adapter's own list rather than a copy, so a click reads the poll at the
     * holder's current position even after animateTo has changed the list.
     */
    static class PollingViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final CardView cardView;
        final TextView pollingTitle;
        final ImageView pollingImage;
        final TextView pollingPrivate;


        PollingViewHolder(View view, final List<LocalVariable.pollingObj> pollingObjs, final Activity context) {
            super(view);
            // This context is later cast to Activity to reach the fragment manager, so the list
            // must be inflated in an Activity context.
            mContext = view.getContext();

            pollingTitle = (TextView) view.findViewById(R.id.polling_title);
            pollingImage = (ImageView) view.findViewById(R.id.polling_image);
            pollingPrivate = (TextView) view.findViewById(R.id.polling_private);
            cardView = (CardView) view.findViewById(R.id.polling_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder whose item is being removed or not yet laid out reports NO_POSITION
                    // (-1). Returning here avoids indexing the list with it.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String pollingId = pollingObjs.get(getAdapterPosition()).id;
                    String accessCode = pollingObjs.get(getAdapterPosition()).accessCode;
                    // The text "null" marks a poll without an access code, and such a poll opens
                    // at once. Any other code must be typed into the dialog first.
                    if(accessCode.equals("null")) {
                        Fragment fragment = null;
                        fragment = new PollingDetailFragment();
                        Bundle b = new Bundle();
                        b.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        b.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                        b.putString("polling_id", pollingId);
                        fragment.setArguments(b);
                        ((Activity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                    }else{
                        showPopUpForAccessCode(accessCode,mContext,context,pollingId);
                    }
                }
            });


        }
    }

    private Activity activity;

    /**
     * Static, and set in onAttachedToRecyclerView to the same list object as mPollingObjs rather
     * than a copy, so it reflects every later edit to that list.
     */
    private static List<LocalVariable.pollingObj> originalObjs;

    private List<LocalVariable.pollingObj> mPollingObjs;
    private static String selectedEventId;
    private static String selectedAttendeeId;

    PollingAdapter(List<LocalVariable.pollingObj> pollingObjs, String eventId, String attendeeId,Activity context) {
        // Copies the caller's list, so later edits to that list do not change what the adapter
        // shows; animateTo applies a new list.
        mPollingObjs = new ArrayList<>(pollingObjs);
        // These fields are static, so constructing another adapter replaces the ids used by clicks
        // in every existing adapter.
        selectedAttendeeId = attendeeId;
        selectedEventId = eventId;
        activity = context;
    }

    @Override
    public int getItemCount() {
        return mPollingObjs != null ? mPollingObjs.size() : 0;
    }

    @Override
    public PollingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.polling_adapter, parent, false);
        return new PollingViewHolder(v, mPollingObjs, activity);
    }

    @Override
    public void onBindViewHolder(PollingViewHolder holder, int position) {
        // The badge letter is the first ASCII letter or digit of the title, with its case kept.
        String getFirstChar = getTitleFirstChar(mPollingObjs.get(position).title);
        int color = getColorCode(mPollingObjs.get(position).status,holder.mContext);
        TextDrawable drawable = TextDrawable.builder().buildRound(getFirstChar, color);
        holder.pollingImage.setImageDrawable(drawable);
        holder.pollingTitle.setText(mPollingObjs.get(position).title);
        // Both visibility branches are set because holders are recycled and may still show the
        // private marker from a previous poll.
        if(!mPollingObjs.get(position).accessCode.equals("null")){
            holder.pollingPrivate.setVisibility(View.VISIBLE);
        }else{
            holder.pollingPrivate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAttachedToWindow(PollingViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        originalObjs = mPollingObjs;
    }


    /*getTitleFirstChar*/
    private String getTitleFirstChar(String title) {
        // For example "#2 Vote" yields "2". A title that is empty or has no ASCII letter or digit
        // yields "", and the badge shows no letter.
        String titleFirstChar = "";
        for (int i = 0; i < title.length(); ++i) {
            if (String.valueOf(title.charAt(i)).matches("[a-zA-Z0-9]")) {
                titleFirstChar = String.valueOf(title.charAt(i));
                break;
            }
        }
        return titleFirstChar;
    }

    /*getColorCode*/

    private int getColorCode(String status,Context context) {
        int colorCode = 0;
        // Only the exact, case-sensitive status "open" is green. Any other status, such as "Open"
        // or "closed", is red.
        if(status.equals("open")){
            colorCode = ContextCompat.getColor(context,R.color.forest_green);
        }else{
            colorCode = ContextCompat.getColor(context,R.color.red);
        }
        return colorCode;
    }


    private LocalVariable.pollingObj removeItem(int position) {

        // Each helper edits the list first and then sends the matching single-item notification.
        // RecyclerView can then animate one row instead of rebinding all of them.
        final LocalVariable.pollingObj pollingObj = mPollingObjs.remove(position);
        notifyItemRemoved(position);
        return pollingObj;
    }

    private void addItem(int position, LocalVariable.pollingObj pollingObj) {
        mPollingObjs.add(position, pollingObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.pollingObj pollingObj = mPollingObjs.remove(fromPosition);
        mPollingObjs.add(toPosition, pollingObj);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * The order matters. After removals the list holds only items also found in the new list.
     * Additions then place the missing items at their new indexes, and moves finish the ordering.
     * Items are matched with equals on pollingObj.
     */
    public void animateTo(List<LocalVariable.pollingObj> langObjs) {
        applyAndAnimateRemovals(langObjs);
        applyAndAnimateAdditions(langObjs);
        applyAndAnimateMovedItems(langObjs);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.pollingObj> newModels) {
        // Walks from the end so that removing index i does not shift the items still to be
        // checked.
        for (int i = mPollingObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.pollingObj model = mPollingObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.pollingObj> newModels) {
        // Example: current [A, C], new [A, B, C]. B is missing, so addItem(1, B) gives [A, B, C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.pollingObj model = newModels.get(i);
            if (!mPollingObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.pollingObj> newModels) {
        // Each item, taken from the end of the new list, is moved to its target index. Example:
        // current [B, A], new [A, B]. At toPosition 1, B is found at 0 and moved, giving [A, B]; A
        // is then already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.pollingObj model = newModels.get(toPosition);
            final int fromPosition = mPollingObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Reuses the forgotten-password popup layout and replaces its caption and hint with the access
     * code texts.
     */
    private static void showPopUpForAccessCode(final String accessCode, final Context context, final Activity activity, final String pollingId) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View promptsView = inflater.inflate(R.layout.popup_forget_pwd_layout,
                null);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

        alertDialogBuilder.setView(promptsView);

        final TextView caption = (TextView) promptsView.findViewById(R.id.forget_pwd_caption);
        final EditText editTextAccessCode = (EditText) promptsView.findViewById(R.id.forget_pwd_edit_text);

        caption.setText(context.getString(R.string.access_code_caption));
        editTextAccessCode.setHint(context.getString(R.string.access_code));
        // Not cancelable, so pressing back or touching outside leaves the dialog open; only Cancel
        // or a correct code closes it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // handled by the listener set after show()
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // The dialog's buttons exist only once it is shown, so this listener is set after show().
        // Replacing the button's click listener stops the dialog from closing on its own, so it
        // stays open after a wrong code.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text must equal the code exactly, with case and surrounding spaces
                // counted. A mismatch shows a toast and leaves the dialog open.
                if(editTextAccessCode.getText().toString().equals(accessCode)){
                    alertDialog.dismiss();
                    Fragment fragment = null;
                    fragment = new PollingDetailFragment();
                    Bundle b = new Bundle();
                    b.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    b.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    b.putString("polling_id", pollingId);
                    fragment.setArguments(b);
                    ((Activity) context).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                }else{
                    Toast.makeText(context,context.getString(R.string.error_access_code),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
