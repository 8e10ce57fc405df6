/*
 * Lets the user search the booths that share a floor plan with the booth passed in, and pick one.
 * onCreate reads the booth and the event id from the intent, fills an exhibitor id-to-name map,
 * loads that event's booths whose floor plan id matches, and gives each one a point taken from its
 * cell JSON. The list is then sorted and handed to FloorPlanNavAdapter. Each change to the
 * SearchView text filters the full list by booth number or exhibitor name and animates the adapter
 * to the result; the selection itself is returned by the adapter's row click.
 */
package com.quaverix.event.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FloorPlanNavigationSubActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Key under which the layout manager type is read back from savedInstanceState.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only in grid mode.
     */
    private static final int SPAN_COUNT = 2;
    private LayoutManagerType mCurrentLayoutManagerType;

    private RecyclerView.LayoutManager mLayoutManager;

    RecyclerView recyclerView;
    FloorPlanNavAdapter mAdapter;
    /**
     * The full, unfiltered booth list; filter always starts from it, so shortening the query
     * brings back booths that were hidden.
     */
    ArrayList<LocalVariable.boothObj> boothObjs = new ArrayList<>();
    Context mContext;
    String selectedEventId;
    LocalVariable.boothObj selectedBooth;
    /**
     * Exhibitor id (column 1 of the exhibitor row) to name (column 2); a repeated id keeps the
     * last name put.
     */
    Map<String, String> exhibitorList = new LinkedHashMap<String, String>();

    /**
     * Grid cell coordinates parsed from a booth's cell JSON.
     */
    public static class cellObj implements Serializable {
        public int x;
        public int y;

        cellObj(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Orders cells by x: descending when desc is true (second.x - first.x), otherwise
         * ascending. For x values 3 and 5 ascending, compare returns -2, so 3 sorts first.
         */
        static class CompareXPos implements Comparator<FloorPlanNavigationSubActivity.cellObj>
        {
            private int mod = 1;

            CompareXPos(boolean desc)
            {
                if (desc) {
                    mod = -1;
                }
            }

            @Override
            public int compare(cellObj first, cellObj second)
            {
                if (mod == -1) {
                    return second.x-first.x;
                } else {
                    // mod is 1 on this branch, so this is first.x - second.x.
                    return mod*first.x - second.x;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floor_plan_navigation_activity);

        Bundle extras = getIntent().getExtras();
        // Extras must hold "selectedBooth"; getBoothAtSameFloor dereferences its floorPlanId.
        selectedBooth = (LocalVariable.boothObj) extras.getSerializable("selectedBooth");
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");
        mContext = getApplicationContext();
        // Must run before setupRecycleView, which creates the adapter only when booths were
        // loaded.
        getBoothAtSameFloor();

        recyclerView = (RecyclerView) findViewById(R.id.floor_plan_nav_search_recycle_view);

        mLayoutManager = new LinearLayoutManager(this);

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no saved type, the list defaults to linear.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        setupRecycleView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * A search intent only shows its query as a toast; the filtering itself happens in
     * onQueryTextChange.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(mContext, query, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(this);
        // Links the SearchView to this activity's searchable configuration, so a submitted query
        // can return as an ACTION_SEARCH intent through onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-filters the full list, not the list currently shown.
        final List<LocalVariable.boothObj> filteredModelList = filter(boothObjs, newText);
        // mAdapter is created only when the floor has booths.
        if (mAdapter != null) {
            mAdapter.animateTo(filteredModelList);
        }
        // Jumps to the top so the first match is in view after the list changes.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling.
        return false;
    }

    private List<LocalVariable.boothObj> filter(List<LocalVariable.boothObj> models, String query) {
        // Both sides are lowercased, so matching is a case-insensitive substring test; an empty
        // query keeps every booth because contains("") is true.
        query = query.toLowerCase();

        final List<LocalVariable.boothObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.boothObj model : models) {
            final String boothNumber = model.boothNumber.toLowerCase();
            final String exhibitorName = model.exhibitorName == null ? "" : model.exhibitorName.toLowerCase();
            if (boothNumber.contains(query) || exhibitorName.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also works for GridLayoutManager, which extends LinearLayoutManager; the
            // first fully visible row is kept across the switch.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mContext);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }

    private void setupRecycleView() {
        // With no booths no adapter is set, which is why onQueryTextChange checks mAdapter for
        // null.
        if (boothObjs.size() > 0) {
            // The list is sorted here, before the adapter copies it, so the adapter's starting
            // order is this sort.
            Collections.sort(boothObjs, (new LocalVariable.boothObj.CompareBoothNumber(false)));
            mAdapter = new FloorPlanNavAdapter(boothObjs, this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    private void getBoothAtSameFloor() {
        getExhibitorName();
        // getExhibitorName runs first because each booth looks up its exhibitor name in the map it
        // fills.
        BoothDBAdapter dbHelper = new BoothDBAdapter(mContext);
        dbHelper.open();
        Cursor boothRowByEventID = dbHelper.getBoothByEventId(selectedEventId);
        if (boothRowByEventID.moveToFirst()) {
            do {
                // Only rows whose column 10 equals the selected booth's floor plan id are kept;
                // column 9 holds the booth's cell JSON.
                if (boothRowByEventID.getString(10).equals(selectedBooth.floorPlanId)) {
                    Point boothPoint = getBoothPoint(boothRowByEventID.getString(9));
                    LocalVariable.boothObj tmp = new LocalVariable.boothObj(
                            boothRowByEventID.getString(1),
                            boothRowByEventID.getString(4),
                            boothPoint.x,
                            boothPoint.y,
                            boothRowByEventID.getString(10),
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null");
                    // Column 2 is looked up in the exhibitor map; a booth with no matching
                    // exhibitor gets a null name, which filter() treats as empty.
                    tmp.setExhibitorName(exhibitorList.get(boothRowByEventID.getString(2)));
                    boothObjs.add(tmp);
                }
            } while (boothRowByEventID.moveToNext());
        }
        // The cursor and the database are closed once all rows have been read.
        boothRowByEventID.close();
        dbHelper.close();
    }

    private void getExhibitorName() {
        ExhibitorDBAdapter exhibitorDBHelper = new ExhibitorDBAdapter(mContext);
        exhibitorDBHelper.open();
        Cursor exhibitorRowByEventId = exhibitorDBHelper.getExhibitorEventRowByEventId(selectedEventId);
        if (exhibitorRowByEventId.moveToFirst()) {
            do {
                // One extra query per exhibitor linked to the event, taking the exhibitor id from
                // column 1 of the event row.
                Cursor exhibitorRow = exhibitorDBHelper.getExhibitorRowByExhibitorId(exhibitorRowByEventId.getString(1));
                if (exhibitorRow.moveToFirst()) {
                    // If the exhibitor row is not found, nothing is added, and booths pointing to
                    // that id get a null name.
                    exhibitorList.put(exhibitorRow.getString(1), exhibitorRow.getString(2));
                }
                exhibitorRow.close();
            } while (exhibitorRowByEventId.moveToNext());
        }
        exhibitorRowByEventId.close();
        exhibitorDBHelper.close();
    }

    /**
     * Returns the walkable cell with the smallest x, or (0,0) if there is none. Collections.sort
     * is stable, so ties keep JSON order: walkable cells (4,1), (2,7), (2,3) give (2,7).
     */
    private Point getBoothPoint(String boothJsonArray) {
        Point point = new Point(0, 0);
        List<cellObj> walkableCells = new ArrayList<>();
        try {
            JSONArray tmpArray = new JSONArray(boothJsonArray);
            for (int i = 0; i < tmpArray.length(); i++) {
                // A JSONException, such as a missing "type", stops parsing, but cells collected
                // before it are still used.
                if (tmpArray.getJSONObject(i).getString("type").equals("walkable")) {
                    walkableCells.add(new cellObj(tmpArray.getJSONObject(i).getInt("x"),
                            tmpArray.getJSONObject(i).getInt("y")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (walkableCells.size() > 0) {
            Collections.sort(walkableCells, (new cellObj.CompareXPos(false)));
            point.set(walkableCells.get(0).x, walkableCells.get(0).y);
        }

        return point;
    }
}
