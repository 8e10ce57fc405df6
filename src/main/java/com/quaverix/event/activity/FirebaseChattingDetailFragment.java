/*
 * Shows one chat group's messages live from the Firebase Realtime Database and lets the attendee
 * post to it. onCreate reads the group, attendee, members, photo and name maps, event id and title
 * from the fragment arguments. onCreateView finds the views and wires input and layout in setupUI.
 * onStart attaches a FirebaseRecyclerAdapter on messages/<groupId>, and onStop cleans it up.
 * Sending pushes a message, updates the group's summary and stamps last_edit_timestamp for each
 * member under users/<eventId>, while onDetach records the attendee's last_seen_timestamp for the
 * group.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.util.ImageLoaderRound;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseChattingDetailFragment extends Fragment {
    FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder> adapter;
    EditText editText;
    ActionButton buttonSubmit;
    RelativeLayout relativeLayout;
    RecyclerView recyclerView;
    /**
     * Database layout used here: messages/<group> holds the messages, groups/<group> holds the
     * summary, and users/<event>/<user>/belong_groups/<group> holds per-member timestamps.
     */
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference refUsers = ref.child("users");
    DatabaseReference refGroups = ref.child("groups");
    DatabaseReference refMessages = ref.child("messages");
    View rootView;
    Context mContext;
    String selectedGroupId, attendeeId, eventId, title;
    /**
     * Keyed by user id, the same value a message carries in create_by; used for other senders'
     * avatars.
     */
    HashMap<String, String> userPhotoList;
    /**
     * Keyed by user id like userPhotoList; gives the sender name shown under other users'
     * messages.
     */
    HashMap<String, String> userFullNameList;
    /**
     * Group members; each one's belong_groups entry gets the new last_edit_timestamp when a
     * message is sent.
     */
    ArrayList<LocalVariable.firebaseUserClass> userList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; the Serializable casts are unchecked, and both maps must be
        // non-null before another user's message is bound.
        selectedGroupId = getArguments().getString("group_id");
        attendeeId = getArguments().getString("attendee_id");
        userList = (ArrayList<LocalVariable.firebaseUserClass>) getArguments().getSerializable("members");
        userPhotoList = (HashMap<String, String>) getArguments().getSerializable("photo_URL");
        userFullNameList = (HashMap<String, String>) getArguments().getSerializable("full_name");
        eventId = getArguments().getString("event_id");
        title = getArguments().getString("title");
        // The application context is kept in mContext for the colours and drawables that the text
        // watcher and setupUI read later.
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_chatting_detail_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_recycle_view);
        buttonSubmit = (ActionButton) rootView.findViewById(R.id.firebase_chatting_submit_button);
        editText = (EditText) rootView.findViewById(R.id.firebase_chatting_edit_text);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.firebase_chatting_detail_layout);

        // setupUI dereferences the views found above, so it must run after them.
        setupUI(savedInstanceState);

        // The activity title changes only when a title argument was given.
        if (title != null) {
            getActivity().setTitle(title);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, listening on this group's message node and
        // mapping each child to firebaseMessageClass shown with qb_message_cv.
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseMessageClass, MessageViewHolder>(LocalVariable.firebaseMessageClass.class, R.layout.qb_message_cv, MessageViewHolder.class, refMessages.child(selectedGroupId)) {
            @Override
            protected void populateViewHolder(MessageViewHolder viewHolder, LocalVariable.firebaseMessageClass model, int position) {
                // Messages without create_by skip all binding.
                if (model.create_by != null) {
                    // The attendee's own messages are end-aligned in the own-message bubble
                    // without an avatar; everyone else's are start-aligned with avatar and sender
                    // name.
                    if (model.create_by.equals(attendeeId)) {
                        viewHolder.relativeLayout.setGravity(Gravity.END);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_own);
                        viewHolder.textViewDate.setText(model.create_time);
                        viewHolder.textViewMessage.setText(model.message_body);
                        viewHolder.imageView.setVisibility(View.GONE);
                    } else {
                        viewHolder.relativeLayout.setGravity(Gravity.START);
                        viewHolder.messageDetailLayout.setBackgroundResource(R.drawable.chat_message_other);
                        viewHolder.textViewDate.setText(model.create_time);
                        viewHolder.textViewMessage.setText(model.message_body);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        // Known senders get their photo loaded round at size 100; unknown ones get
                        // the bundled profile drawable, and the name is set only when the map has
                        // one.
                        if (userPhotoList.containsKey(model.create_by)) {
                            viewHolder.imageLoaderRound.DisplayImage(userPhotoList.get(model.create_by), viewHolder.imageView, 100);
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(viewHolder.context, R.drawable.drawer_profile);
                            viewHolder.imageView.setImageDrawable(drawable);
                        }
                        if (userFullNameList.containsKey(model.create_by)) {
                            viewHolder.textViewSentBy.setText(userFullNameList.get(model.create_by));
                        }
                    }
                }
            }
        };

        // Only inserts act: each one scrolls the list toward its end so new messages come into
        // view. The other overrides just call super.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });


        // The adapter is attached after its observer is registered, so inserts from the first load
        // also trigger the scroll.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stores the current time in milliseconds as the attendee's last_seen_timestamp for this
        // group when the fragment detaches.
        refUsers.child(eventId).child(attendeeId).child("belong_groups").child(selectedGroupId).child("last_seen_timestamp").setValue(new Date().getTime());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listeners of the adapter built in onStart; each start and stop pair works on
        // its own adapter.
        adapter.cleanup();
    }

    private void setupUI(Bundle savedInstanceState) {

        // The send button is enabled only while the field holds text: grey when disabled, blue
        // shades when enabled.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0) {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
                } else {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
                    buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The disabled state is set here because the watcher fires only on changes and the field
        // starts empty.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setButtonColor(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.grey));
        buttonSubmit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_arrow));
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editText.getText().toString();
                if (message.length() > 0) {
                    // push creates a new unique child under the group; the three fields are then
                    // written separately, so a listener can see the message before create_by is
                    // set, which populateViewHolder skips.
                    DatabaseReference messageRef = refMessages.child(selectedGroupId).push();
                    messageRef.child("message_body").setValue(message);
                    messageRef.child("create_by").setValue(attendeeId);
                    // Formatted as yyyy-MM-dd HH:mm:ss in the device locale; the same string
                    // becomes the message's create_time and the group's last_edit.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    messageRef.child("create_time").setValue(date);
                    // Clearing the field fires the watcher, which disables the button again.
                    editText.setText("");

                    // One millisecond timestamp is shared by the group's last_edit_timestamp and
                    // every member's entry so they agree.
                    long time = new Date().getTime();
                    refGroups.child(selectedGroupId).child("last_edit").setValue(date);
                    refGroups.child(selectedGroupId).child("last_message").setValue(message);
                    refGroups.child(selectedGroupId).child("last_edit_timestamp").setValue(time);
                    // Each member in userList, including the sender when listed, gets the new
                    // timestamp under this event.
                    for(int i=0; i<userList.size(); i++) {
                        refUsers.child(eventId).child(userList.get(i).user_id).child("belong_groups").child(selectedGroupId).child("last_edit_timestamp").setValue(time);
                    }

                }
            }

        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom and opens the list at its
        // end.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LocalUtil.hideKeyboard(rootView, mContext);
                // Returning false leaves the touch to the RecyclerView, so scrolling still works
                // after the keyboard is hidden.
                return false;
            }
        });
        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.message_background));

    }

    /**
     * Public and static with a View constructor so FirebaseRecyclerAdapter can create it from the
     * class it is given.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView textViewMessage;
        RelativeLayout relativeLayout;
        TextView textViewDate;
        TextView textViewSentBy;
        LinearLayout messageDetailLayout;
        ImageLoaderRound imageLoaderRound;
        ImageView imageView;
        Context context;
        public MessageViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            // Each holder owns its own ImageLoaderRound, built from the item view's context.
            imageLoaderRound = new ImageLoaderRound(this.context);
            imageView = (ImageView) itemView.findViewById(R.id.sent_by_image_view);
            textViewMessage = (TextView) itemView.findViewById(R.id.message_text_view);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.message_layout);
            messageDetailLayout = (LinearLayout) itemView.findViewById(R.id.messge_detail_layout);
            textViewDate = (TextView) itemView.findViewById(R.id.message_sent_time_text_view);
            textViewSentBy = (TextView) itemView.findViewById(R.id.message_sent_by_text_view);
            // Tapping a bubble shows or hides the time and sender name together, based on whether
            // the time is visible.
            messageDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(textViewDate.getVisibility() == View.VISIBLE ) {
                        textViewDate.setVisibility(View.GONE);
                        textViewSentBy.setVisibility(View.GONE);
                    } else {
                        textViewDate.setVisibility(View.VISIBLE);
                        textViewSentBy.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }
}
