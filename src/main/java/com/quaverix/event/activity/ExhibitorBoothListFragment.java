/*
 * Lists the booths of one exhibitor from the local database, placing each booth at the centre of
 * its floor-plan cells. onCreate reads the event and exhibitor ids from the fragment arguments.
 * onCreateView finds the views, calls setupUI to choose a layout manager and set the empty-state
 * text, then calls attachData. attachData queries booths by exhibitor id, looks up each booth's
 * floor-plan name, parses its cells from JSON, and keeps only booths with at least one cell whose
 * id is not "null". The kept booths go to a BoothAdapter; if there are none, the empty-state
 * message is shown instead.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.FloorPlanDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitorBoothListFragment extends Fragment {
    /**
     * The code here only picks the linear layout unless a saved state holds the grid value.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;

    /**
     * Number of columns, used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Bundle key under which setupUI reads back a saved LayoutManagerType.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    String selectedEventId;
    String selectedExhibitorId;
    Context mContext;
    RecyclerView recyclerView;
    TextView emptyBoothTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding these keys; the exhibitor id selects
        // which booths are queried.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.event.selectedEventId");
        selectedExhibitorId = args.getString("com.quaverix.event.selectedExhibitorId");

        // The application context opens the database adapters in attachData.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);

        recyclerView = (RecyclerView)v.findViewById(R.id.speaker_session_list_recycle_view);
        emptyBoothTextView = (TextView)v.findViewById(R.id.speaker_session_list_empty_text_view);

        setupUI(savedInstanceState);
        attachData();

        return v;
    }

    private void setupUI(Bundle savedInstanceState){
        // setRecyclerViewLayoutManager replaces this manager straight away.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // A type saved earlier wins; with none saved, the linear layout is used.
        if (savedInstanceState != null) {
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }

    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {

        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            // The cast also covers GridLayoutManager, which extends LinearLayoutManager. Keeping
            // the first fully visible row stops a layout switch from jumping to the top; on first
            // setup there is no manager yet, so the position stays 0.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        // The empty-state text is set here so it is ready whichever way attachData decides.
        emptyBoothTextView.setText(getString(R.string.empty_booth));
    }


    private void attachData(){
        ArrayList<LocalVariable.boothObj> boothObjs = new ArrayList<>();
        BoothDBAdapter boothDBAdapter = new BoothDBAdapter(mContext);
        boothDBAdapter.open();
        // Booth rows are read by column index: 1 is the name, 4 the type, 9 the cells as JSON, and
        // 10 the floor plan id.
        Cursor cursor = boothDBAdapter.getBoothByExhibitorId(selectedExhibitorId);
        if (cursor.moveToFirst()){
            do {

                List<LocalVariable.cellObj> cellObj = new ArrayList<>();

                String boothName = cursor.getString(1);
                String boothType = cursor.getString(4);
                String boothCellsString = cursor.getString(9);
                String boothFloorPlanId = cursor.getString(10);

                //get floor plan name
                String floorPlanName = "null";
                // A floor-plan adapter is opened and closed once for each booth row.
                FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(mContext);
                floorPlanDBAdapter.open();
                Cursor floorPlanCursor = floorPlanDBAdapter.getFloorPlanByFloorPlanId(boothFloorPlanId);
                if (floorPlanCursor.moveToFirst()){
                    // Column 7 of the floor plan row holds its name.
                    floorPlanName = floorPlanCursor.getString(7);
                }
                floorPlanCursor.close();
                floorPlanDBAdapter.close();

                //get xPos and yPos
                try {
                    // The cells column is a JSON array of objects with id, x, y and type. The
                    // catch sits inside the row loop, so a parse error drops only this booth.
                    JSONArray jsonArray = new JSONArray(boothCellsString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String cellId = jsonArray.getJSONObject(i).getString("id");
                        // Cells whose id is the text "null" are left out of the position.
                        if (!cellId.equals("null")) {
                            String cellXPos = jsonArray.getJSONObject(i).getString("x");
                            String cellYPos = jsonArray.getJSONObject(i).getString("y");
                            String cellType = jsonArray.getJSONObject(i).getString("type");

                            LocalVariable.cellObj cell = new LocalVariable.cellObj(cellId, cellXPos, cellYPos, cellType);
                            cellObj.add(cell);
                        }
                    }

                    // A booth with no usable cells is not listed.
                    if (cellObj.size() > 0) {
                        int boothRawXPos;
                        int boothRawYPos;

                        //sort by x pos, then take the midpoint of the outermost cells
                        Collections.sort(cellObj, new LocalVariable.cellObj.CompareXPos(false));
                        // Cell coordinates are strings that must hold integers for
                        // Integer.parseInt.
                        int boothLeftPos = Integer.parseInt(cellObj.get(0).xPos);
                        int boothRightPos = Integer.parseInt(cellObj.get(cellObj.size() - 1).xPos);
                        // Averages the x of the first and last cell after sorting: extremes 10 and
                        // 20 give (10 + 20) / 2 = 15, and integer division drops any half, so 10
                        // and 15 give 12.
                        boothRawXPos = (boothRightPos + boothLeftPos) / 2;

                        //sort by y pos, then take the midpoint of the outermost cells
                        Collections.sort(cellObj, new LocalVariable.cellObj.CompareYPos(false));
                        int boothTopPos = Integer.parseInt(cellObj.get(0).yPos);
                        int boothBottomPos = Integer.parseInt(cellObj.get(cellObj.size() - 1).yPos);
                        // The same midpoint rule on y gives the booth's vertical centre.
                        boothRawYPos = (boothTopPos + boothBottomPos) / 2;

                        // Only the name, type, centre, floor plan id and floor plan name are
                        // filled; the other fields get the text "null".
                        LocalVariable.boothObj bootObj = new LocalVariable.boothObj(boothName, boothType, boothRawXPos, boothRawYPos, boothFloorPlanId,
                                "null", "null", "null", "null", "null", "null", "null", floorPlanName);

                        boothObjs.add(bootObj);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // Closed only after the loop, so every booth row is read first.
        cursor.close();
        boothDBAdapter.close();

        // Shows the booth list when at least one booth has cells; otherwise only the empty message
        // is visible.
        if(boothObjs.size() > 0){
            emptyBoothTextView.setVisibility(View.GONE);
            BoothAdapter boothListAdapter = new BoothAdapter(boothObjs);
            recyclerView.setAdapter(boothListAdapter);
        }
        else{
            emptyBoothTextView.setVisibility(View.VISIBLE);
        }

    }
}
