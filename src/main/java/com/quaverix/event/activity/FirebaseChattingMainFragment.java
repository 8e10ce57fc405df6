/*
 * Shows the chat groups that the current attendee of an event belongs to, and lets them start a
 * new group, using the Firebase Realtime Database nodes "users" and "groups". onStart registers a
 * listener on all groups, then loads the attendee from the local event database and checks that a
 * user node exists under users/eventId/attendeeId, creating it if needed. Once the node exists,
 * two listeners run: one on the attendee's belong_groups, which rebuilds the list adapter on every
 * change, and one on every user of the event, which fills the user list and the photo and name
 * maps. Each row reads its title, last message and members from the latest groups snapshot, and
 * tapping it opens the detail fragment through static fields shared with the view holder. onStop
 * removes every listener that is still registered.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.EventDBAdapter;
import com.scalified.fab.ActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseChattingMainFragment extends Fragment {
    /**
     * Application context, used for colours, drawables, toasts and the local database, so it does
     * not hold on to the activity.
     */
    Context mContext;
    /**
     * Static so that the static goToChattingDetail, reached from the static view holder, can reach
     * a fragment manager; it holds the activity from the latest onCreate.
     */
    static Activity activity;
    /**
     * Replaced by displayGroups each time the belong_groups listener fires; the old one is cleaned
     * up first.
     */
    FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder>
            adapter;
    DatabaseReference ref, refUsers, refGroups, refMessages;
    /**
     * Static and shared with the new-group dialog; cleared when the add button opens the dialog,
     * and read by createNewGroupChat for the member entries and number_user.
     */
    public static ArrayList<LocalVariable.firebaseUserClass> selectedUserList = new ArrayList<LocalVariable.firebaseUserClass>();
    /**
     * Updated on every keystroke in the dialog's name field and written as group_title when a
     * group is created.
     */
    public static String createNewGroupTitle = "";

    View rootView;
    RecyclerView recyclerView;
    ProgressBar progressView;
    /**
     * Static and reassigned each time the dialog is built, so it always refers to the button of
     * the most recent dialog.
     */
    public static ActionButton actionButtonCreateGroupChat;
    ActionButton actionButtonCreateNewChat;
    TextView textViewEmptyGroup;
    ActionButton actionButton1, actionButton2;

    LocalVariable.attendeeObj attendeeObj;
    Iterable<DataSnapshot> userBelongGroupsList;
    boolean isUserFound;
    /**
     * Read from the arguments in onCreate and kept static because the view holder's click handler
     * and goToChattingDetail are static.
     */
    static String eventId, attendeeId, fragmentTitle;
    /**
     * Latest snapshots from the listeners; groupsSnapshot is null until the first groups event
     * arrives, and populateViewHolder checks for that.
     */
    DataSnapshot usersSnapshot, userBelongGroupsSnapshot, groupsSnapshot;

    /**
     * The same list object is handed to userAdapter, so refilling it in place and calling
     * notifyDataSetChanged updates the dialog.
     */
    ArrayList<LocalVariable.firebaseUserClass> usersList = new ArrayList<LocalVariable.firebaseUserClass>();
    /**
     * Maps keyed by user_id; the users listener clears the photo map on each update but only adds
     * to the name map, so names from earlier snapshots remain.
     */
    static HashMap<String, String> userPhotoMap = new HashMap<>();
    static HashMap<String, String> userFullNameMap = new HashMap<>();
    FirebaseChattingUserAdapter userAdapter;
    /**
     * Kept so onStop can detach exactly these listeners; each is null when it is not registered.
     */
    ValueEventListener belongGroupsListener, usersListener, groupsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        ref = FirebaseDatabase.getInstance().getReference();
        refUsers = ref.child("users");
        refGroups = ref.child("groups");
        refMessages = ref.child("messages");

        eventId = getArguments().getString("com.quaverix.event.selectedEventId");
        attendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");
        fragmentTitle = getArguments().getString("title");
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.firebase_main_chatting_fragment,
                container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.firebase_chatting_main_recycle_view);
        textViewEmptyGroup = (TextView) rootView.findViewById(R.id.empty_firebase_chatting__main_group);
        progressView = (ProgressBar) rootView.findViewById(R.id.firebase_chatting_main_progress_view);
        actionButtonCreateNewChat = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_new_chat_action_button);
        actionButton1 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_1);
        actionButton2 = (ActionButton) rootView.findViewById(R.id.firebase_chatting_add_2);

        // Views must be found before setupUI, which colours and wires them.
        setupUI(savedInstanceState);

        if (fragmentTitle != null) {
            getActivity().setTitle(fragmentTitle);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getGroupSnapshot();
        getUser();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (groupsListener != null) {
            refGroups.removeEventListener(groupsListener);
            groupsListener = null;
        }
        if (belongGroupsListener != null) {
            refUsers.child(eventId).child(attendeeId).child("belong_groups").removeEventListener(belongGroupsListener);
            belongGroupsListener = null;
        }
        if (usersListener != null) {
            refUsers.child(eventId).removeEventListener(usersListener);
            usersListener = null;
        }
    }

    private void getGroupSnapshot() {
        // This listener stays registered until onStop and refreshes groupsSnapshot on every change
        // under "groups".
        refGroups.addValueEventListener(groupsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is replaced wholesale, and rows already bound against the old one
                // are redrawn.
                groupsSnapshot = dataSnapshot;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setupUI(Bundle savedInstanceState) {
        // Reverse layout with stack-from-end puts the last adapter item at the top; since the
        // adapter is ordered by ascending last_edit_timestamp, the most recently edited group
        // appears first.
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setStackFromEnd(true);
        linearLayout.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayout);

        // EventDetailActivity.chatPos is formatted into the empty-list message.
        textViewEmptyGroup.setText(getString(R.string.empty_general_message, EventDetailActivity.chatPos));

        actionButtonCreateNewChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateNewChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateNewChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.add_new_time_slot));

        actionButtonCreateNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedUserList.clear();
                displayUserList();
            }
        });

        // themeColor is compared with the literal text "null"; any other value goes to
        // Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
        if (!EventDetailActivity.themeColor.equals("null")) {
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        // Created once per view, over the list that getCurrentEventUsers refills.
        userAdapter = new FirebaseChattingUserAdapter(usersList);
    }

    private void getUser() {
        // Reads the first local row for eventId. The Firebase chain starts only when such a row
        // exists, so with no row the list keeps showing the progress bar.
        EventDBAdapter dbAdapter = new EventDBAdapter(mContext);
        dbAdapter.open();
        attendeeObj = new LocalVariable.attendeeObj();
        Cursor attendee = dbAdapter.getRowByEventId(eventId);

        if (attendee.moveToFirst()) {
            // Columns are read by fixed index; the setters show which attendee field each index
            // fills.
            attendeeObj.setFirstName(attendee.getString(11));
            attendeeObj.setMiddleName(attendee.getString(12));
            attendeeObj.setLastName(attendee.getString(13));
            attendeeObj.setPhotoURL(attendee.getString(19));
            attendeeObj.setUsername(attendee.getString(14));
            attendeeObj.setId(attendee.getString(10));
            checkFireBaseUser();
        }
        // The cursor and database can be closed here because attendeeObj was already filled before
        // the asynchronous Firebase read began.
        attendee.close();
        dbAdapter.close();
    }

    private void checkFireBaseUser() {
        // A one-time read of every user of the event, used only to test whether this attendee's
        // node exists.
        refUsers.child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node is keyed by attendeeId from the arguments, while its user_id value
                // comes from the local row's id.
                if (dataSnapshot.hasChild(attendeeId)) {
                    isUserFound = true;
                    getCurrentUserBelongGroups();
                    getCurrentEventUsers();
                } else {
                    // createUser writes the node and then calls back into this method, so the
                    // check runs again. If the node is still absent, the write and check repeat.
                    createUser();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    private void createUser() {
        // Each field is written by its own setValue call, and the four writes are not grouped into
        // one update.
        refUsers.child(eventId).child(attendeeId).child("user_id").setValue(attendeeObj.id);
        // See getFullname: the literal text "null" in a name part is treated as missing.
        refUsers.child(eventId).child(attendeeId).child("full_name").setValue(getFullname(attendeeObj.firstName, attendeeObj.middleName, attendeeObj.lastName));
        refUsers.child(eventId).child(attendeeId).child("photo_URL").setValue(attendeeObj.photoURL);
        refUsers.child(eventId).child(attendeeId).child("username").setValue(attendeeObj.username);

        checkFireBaseUser();
    }


    private void getCurrentUserBelongGroups() {
        // A persistent listener; every change to the attendee's group memberships, including
        // timestamp updates, rebuilds the adapter via displayGroups.
        refUsers.child(eventId).child(attendeeId).child("belong_groups").addValueEventListener(belongGroupsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                userBelongGroupsList = dataSnapshot.getChildren();
                userBelongGroupsSnapshot = dataSnapshot;

                if (userBelongGroupsSnapshot.getChildrenCount() > 0) {
                    textViewEmptyGroup.setVisibility(View.GONE);
                } else {
                    textViewEmptyGroup.setVisibility(View.VISIBLE);
                }
                // The snapshot's own reference is the belong_groups node, which becomes the
                // adapter's query.
                DatabaseReference query = userBelongGroupsSnapshot.getRef();
                displayGroups(query);
                // Hidden after the first membership data arrives, whether or not it is empty.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void getCurrentEventUsers() {
        refUsers.child(eventId).addValueEventListener(usersListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list and photo map are rebuilt from scratch on every change, so removed
                // users disappear from both.
                usersList.clear();
                userPhotoMap.clear();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    // Each child of the event node must be a map of fields; a plain value there
                    // would fail this cast.
                    HashMap<String, Object> obj = (HashMap<String, Object>) dsp.getValue();
                    LocalVariable.firebaseUserClass fc = new LocalVariable.firebaseUserClass();
                    // String.valueOf keeps numeric ids working and turns a missing user_id into
                    // the text "null".
                    fc.setId(String.valueOf(obj.get("user_id")));
                    fc.setFullName((String) obj.get("full_name"));
                    fc.setPhotoURL((String) obj.get("photo_URL"));
                    fc.setUsername((String) obj.get("username"));

                    usersList.add(fc);
                    if (obj.get("photo_URL") != null) {
                        userPhotoMap.put(String.valueOf(obj.get("user_id")), (String) obj.get("photo_URL"));
                    }

                    if (obj.get("full_name") != null) {
                        userFullNameMap.put(String.valueOf(obj.get("user_id")), (String) obj.get("full_name"));
                    }
                }

                userAdapter.notifyDataSetChanged();
                usersSnapshot = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void displayGroups(DatabaseReference query) {
        if (adapter != null) {
            // cleanup detaches the previous adapter's database listener before a new adapter
            // replaces it.
            adapter.cleanup();
        }
        adapter = new FirebaseRecyclerAdapter<LocalVariable.firebaseUserListeningGroupClass, GroupViewHolder>(LocalVariable.firebaseUserListeningGroupClass.class,
                R.layout.firebase_chatting_main_adapter, GroupViewHolder.class, query.orderByChild("last_edit_timestamp")) {
            @Override
            protected void populateViewHolder(GroupViewHolder viewHolder, LocalVariable.firebaseUserListeningGroupClass model, int position) {
                // A row is filled only when its membership entry has a group_id and that group is
                // present in the latest groups snapshot.
                if (model.group_id != null) {
                    if (groupsSnapshot != null && groupsSnapshot.hasChild(model.group_id)) {
                        viewHolder.textView.setText(groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class));
                        viewHolder.groupId = model.group_id;
                        if (groupsSnapshot.child(model.group_id).child("last_message").getValue(String.class) != null) {
                            viewHolder.textViewLastMessage.setVisibility(View.VISIBLE);
                            viewHolder.textViewLastMessage.setText(groupsSnapshot.child(model.group_id).child("last_message").getValue(String.class));
                        } else {
                            viewHolder.textViewLastMessage.setVisibility(View.GONE);
                            // The placeholder text is set even though the view is hidden.
                            viewHolder.textViewLastMessage.setText(getString(R.string.empty_message_group));
                        }

                        if (groupsSnapshot.child(model.group_id).child("last_edit").getValue(String.class) != null) {
                            viewHolder.textViewLastEdit.setVisibility(View.VISIBLE);
                            viewHolder.textViewLastEdit.setText(groupsSnapshot.child(model.group_id).child("last_edit").getValue(String.class));
                        } else {
                            viewHolder.textViewLastEdit.setVisibility(View.GONE);
                        }

                        // An empty title is substituted so the detail fragment never receives a
                        // null title.
                        if (groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class) != null) {
                            viewHolder.groupTitle = groupsSnapshot.child(model.group_id).child("group_title").getValue(String.class);
                        } else {
                            viewHolder.groupTitle = "";
                        }

                        // Each member key becomes a user entry; a member with no known photo gets
                        // the literal text "null" as its photo URL.
                        Iterable<DataSnapshot> userInGroups = groupsSnapshot.child(model.group_id).child("members").getChildren();
                        viewHolder.userList = new ArrayList<>();
                        while (userInGroups.iterator().hasNext()) {
                            String s = userInGroups.iterator().next().getKey();
                            LocalVariable.firebaseUserClass fuc = new LocalVariable.firebaseUserClass();
                            fuc.setId(s);
                            if (userPhotoMap.containsKey(s)) {
                                fuc.setPhotoURL(userPhotoMap.get(s));
                            } else{
                                fuc.setPhotoURL("null");
                            }
                            viewHolder.userList.add(fuc);
                        }

                        // Highlight groups edited since the user last looked at them
                        if (model.last_edit_timestamp > model.last_seen_timestamp) {
                            viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightYellow));
                        } else {
                            // Example: last_edit_timestamp 1500 and last_seen_timestamp 1200 gives
                            // the yellow highlight. A freshly created group has both set to the
                            // same value, so it lands here with no background.
                            viewHolder.relativeLayout.setBackground(null);
                        }
                    }
                }

            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the name from its parts, skipping any part equal to "null". For example, "Ana",
     * "null", "Lee" gives "Ana Lee", and "null", "B", "C" gives " B C" with a leading space. A
     * middle name of a single space is also skipped, and a null argument throws
     * NullPointerException because equals is called on it.
     */
    private String getFullname(String firstName, String middleName, String lastName) {
        if (firstName.equals("null")) {
            firstName = "";
        }

        if (!middleName.equals("null") && !middleName.equals(" ")) {
            firstName = firstName + " " + middleName;
        }

        if (!lastName.equals("null")) {
            firstName = firstName + " " + lastName;
        }

        return firstName;
    }

    private void displayUserList() {
        // The dialog cannot be cancelled by back or an outside tap, so it closes only through its
        // two buttons.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.firebase_create_new_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PopUpDialogTheme);
        builder.setView(view);
        builder.setCancelable(false);

        ActionButton actionButtonCancelCreateGroupChat = (ActionButton) view.findViewById(R.id.firebase_chatting_cancel_add_new_action_button);
        actionButtonCreateGroupChat = (ActionButton) view.findViewById(R.id.firebase_chatting_create_action_button);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.user_recycle_view);
        final EditText groupName = (EditText) view.findViewById(R.id.firebase_chatting_add_new_group_name_edit_text);

        actionButtonCancelCreateGroupChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_red_500));
        actionButtonCancelCreateGroupChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_red_900));
        actionButtonCancelCreateGroupChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.delete));

        actionButtonCreateGroupChat.setButtonColor(ContextCompat.getColor(mContext, R.color.fab_material_blue_500));
        actionButtonCreateGroupChat.setButtonColorPressed(ContextCompat.getColor(mContext, R.color.fab_material_blue_900));
        actionButtonCreateGroupChat.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.checkmark));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reuses the fragment's userAdapter, so the user list in the dialog stays in step with the
        // users listener while it is open.
        recyclerView.setAdapter(userAdapter);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        alertDialog.show();

        actionButtonCancelCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        actionButtonCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is written before the dialog is dismissed, using the title and
                // selection held in the static fields.
                createNewGroupChat();
                alertDialog.dismiss();
            }
        });

        // Starts disabled and is enabled only while the name field holds at least one character.
        actionButtonCreateGroupChat.setEnabled(false);

        groupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createNewGroupTitle = s.toString();
                if (s.toString().length() > 0) {
                    actionButtonCreateGroupChat.setEnabled(true);
                } else {
                    actionButtonCreateGroupChat.setEnabled(false);
                    // Shown whenever the text becomes empty, for example after deleting the last
                    // character.
                    Toast.makeText(mContext, getString(R.string.empty_group_name), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void createNewGroupChat() {
        // push creates a new child key under "groups"; the same key is then used for each member's
        // belong_groups entry.
        DatabaseReference postRef = refGroups.push();
        postRef.child("group_title").setValue(createNewGroupTitle);
        postRef.child("number_user").setValue(selectedUserList.size());

        // The display string uses the device's default locale and zone, while the millisecond
        // timestamp is what the list orders by.
        String lastEdit = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Long timestamp = (new Date()).getTime();
        postRef.child("last_edit").setValue(lastEdit);
        postRef.child("last_edit_timestamp").setValue(timestamp);

        // Only users in selectedUserList become members; each gets a membership entry whose
        // last_seen equals last_edit, so the new group is not highlighted. Fields are written one
        // by one, so listeners may briefly see a partly filled group, which populateViewHolder
        // tolerates through its null checks.
        for (int i = 0; i < selectedUserList.size(); i++) {
            postRef.child("members").child(selectedUserList.get(i).user_id).setValue(selectedUserList.get(i).user_id);
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(postRef.getKey()).child("group_id").setValue(postRef.getKey());
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(postRef.getKey()).child("last_edit_timestamp").setValue(timestamp);
            refUsers.child(eventId).child(selectedUserList.get(i).user_id).child("belong_groups").child(postRef.getKey()).child("last_seen_timestamp").setValue(timestamp);

        }
    }

    /**
     * Public and static with a View constructor so FirebaseRecyclerAdapter can create it from its
     * class. groupId, groupTitle and userList are set in populateViewHolder and read when the card
     * is tapped.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView textView, textViewLastMessage, textViewLastEdit;
        Context context;
        CardView cardView;
        RelativeLayout relativeLayout;
        String groupId, groupTitle;
        ArrayList<LocalVariable.firebaseUserClass> userList;

        public GroupViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            textView = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_title);
            textViewLastMessage = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_last_message);
            textViewLastEdit = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_last_edit);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.firebase_chatting_relative_layout);
            cardView = (CardView) itemView.findViewById(R.id.firebase_chatting_main_card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventId here is the outer class's static field; if the row was never filled,
                    // groupId and userList are still null.
                    goToChattingDetail(eventId, groupId, userList, groupTitle);
                }
            });
        }

    }

    /**
     * Opens the detail fragment in place of this one and adds the transaction to the back stack,
     * so Back returns to the group list. The static attendee id and the shared photo and name maps
     * are passed along with the group's data.
     */
    static private void goToChattingDetail(String eventId, String groupId, ArrayList<LocalVariable.firebaseUserClass> userList, String title) {
        Fragment newFragment = new FirebaseChattingDetailFragment();
        Bundle bundleS = new Bundle();
        bundleS.putString("event_id", eventId);
        bundleS.putString("group_id", groupId);
        bundleS.putString("attendee_id", attendeeId);
        bundleS.putSerializable("members", userList);
        bundleS.putSerializable("photo_URL", userPhotoMap);
        bundleS.putSerializable("full_name", userFullNameMap);
        bundleS.putString("title", title);
        newFragment.setArguments(bundleS);
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, newFragment)
                .addToBackStack(null).commit();
    }
}
