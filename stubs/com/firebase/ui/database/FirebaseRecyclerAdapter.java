/*
 * Stand-in for FirebaseUI's com.firebase.ui.database.FirebaseRecyclerAdapter (firebase-ui-database
 * 0.6-2.x, built on the support library's RecyclerView, which the app's androidx RecyclerView can't
 * take): a RecyclerView adapter over the children of a query, one row each, kept in step with the
 * query as it changes; each row's holder is made from the model layout and bound to the child read
 * as the model class.
 */
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final Query query;
    private final ValueEventListener listener;
    private List<DataSnapshot> snapshots = new ArrayList<>();

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        query = ref;
        listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                update(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /** Stops following the query. */
    public void cleanup() {
        query.removeEventListener(listener);
    }

    /** Takes the query's children and tells the list which rows came, went, moved or changed. */
    private void update(DataSnapshot dataSnapshot) {
        final List<DataSnapshot> before = snapshots;
        final List<DataSnapshot> after = new ArrayList<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            after.add(child);
        }
        snapshots = after;
        // Diffs the whole list on each value, where FirebaseUI notifies per child event; rows
        // match by key, and contents by map equality.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return before.size();
            }

            @Override
            public int getNewListSize() {
                return after.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return before.get(oldPosition).getKey().equals(after.get(newPosition).getKey());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return Objects.equals(before.get(oldPosition).getValue(), after.get(newPosition).getValue());
            }
        }).dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't make a " + viewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, snapshots.get(position).getValue(modelClass), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
