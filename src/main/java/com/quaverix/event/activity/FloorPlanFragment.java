/*
 * Shows an event's floor plans in a zoomable image view and lets the user find an exhibitor's
 * booth, tap a booth cell, draw a walking route between two booths and see the device's own
 * position. onCreate reads floor plans, booths, cells, exhibitors and location beacons from the
 * local databases into the fragment's lists and maps, and onCreateView, the click and spinner
 * handlers and the drawing methods read from them. Each overlay method copies the current floor
 * plan bitmap onto a new canvas and draws pins, beacon icons, a booth highlight, heat circles or
 * route dots on it, scaling floor plan coordinates by bitmap size over the plan's stored width and
 * height. Network requests are HttpRequestService intents, and the replies are taken as local
 * broadcasts by ResponseReceiver, which is registered in onResume and removed in onPause; beacon
 * ranging and the orientation sensor follow the same two calls.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.AnalyticsApplication;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.BoothDBAdapter;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.ExhibitorDBAdapter;
import com.quaverix.event.storage.FloorPlanDBAdapter;
import com.quaverix.event.storage.IBeaconsDBAdapter;
import com.quaverix.event.util.ImageLoader;
import com.quaverix.event.util.PathFinder;
import com.quaverix.event.view.TouchImageView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanFragment extends Fragment implements SensorEventListener {
    /**
     * Only beacon rows whose type column equals this value are loaded by getIbeaconsPos; all other
     * beacon types are ignored on this screen.
     */
    final String beaconTypeLocation = "location";
    /**
     * The literal text "null" marks a missing major or minor in a stored beacon row; such a beacon
     * is still drawn as an icon but is never ranged.
     */
    final String nullItem = "null";
    private Context mContext;
    ImageView positionMarker, imageViewStartNav, imageViewSwap, bottomViewCloseIcon;
    TextView textViewEmptyFloorPlan, boothNameTextView;
    /**
     * The floor plan on screen. Its floorId picks which blocked cells attachFloorPlan loads, and
     * checkIsBooth ignores taps on booths whose floorPlanId differs from it.
     */
    LocalVariable.FloorPlanObj currentFloorPlan;
    public ImageLoader imageLoader;
    private String selectedEventId, selectedEventAttendeeId, androidDeviceId;
    Spinner exhibitorSpinner, boothSpinner;
    RelativeLayout bottomRelativeLayout;
    /**
     * exhibitorObjs and exhibitorName are appended together in getExhibitorList, so spinner
     * position i names exhibitor i; boothObjs holds every booth with its center and bounds derived
     * from its cells.
     */
    ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
    ArrayList<LocalVariable.exhibitorBoothObj> boothObjs = new ArrayList<>();
    ArrayList<String> exhibitorName = new ArrayList<>(), boothNumber = new ArrayList<>();
    /**
     * Maps a beacon id key from the heat counts to a booth id; the heat map draws circles only for
     * keys found here.
     */
    HashMap<String, String> boothBeaconMap = new HashMap<>();
    ListView listViewExhibitorName;
    EditText editTextStartPoint, editTextEndPoint;
    Animation animationBottomUp, animationBottomDown;
    /**
     * Last touch-up position in view coordinates; the touch listener writes it and the click
     * listener, which runs after it, reads it.
     */
    private float clickedXPos, clickedYPos;
    /**
     * Decoded once and reused by every frame of the moving route marker, so the drawable is not
     * decoded again every 100 ms.
     */
    Bitmap resizePin;

    private Tracker mTracker;

    private SensorManager mSensorManager;
    private Sensor mCompass;

    /**
     * Holds the text "null" until getIbeaconsPos finds a rangeable beacon, then the UUID of the
     * last such beacon read; ranging uses this one UUID for the whole event.
     */
    String uuidToMonitor = "null";
    ArrayList<LocalVariable.FloorPlanObj> floorPlanObjs = new ArrayList<>();
    /**
     * Keys are "x_y" in floor plan cell units, for example "35_21". A cell listed by two booths
     * maps to whichever booth getCellInfo read last.
     */
    HashMap<String, LocalVariable.boothObj> cellBoothRelationship = new HashMap<>();
    /**
     * Number of analytics entries seen per beacon id; counts add up across every analytics reply
     * received while the fragment lives.
     */
    HashMap<String, Integer> beaconDataCount = new HashMap<>();
    /**
     * Booth number to the booth's cells, filled only for booths whose cell JSON parsed completely.
     */
    HashMap<String, ArrayList<floorPlanCellObj>> boothCellRelatioship = new HashMap<>();

    /**
     * Entry count of the latest analytics reply, used as the divisor for every heat ratio.
     */
    double totalBeaconAnalyticData;
    ResponseReceiver mResponseReceiver;
    IntentFilter mGetDeviceCoordinateIntentFilter, mCalculateDeviceCoordinateIntentFilter, mGetBeaconAnalyticIntentFilter, mGetFloorPlanBlockedCell;
    EventDBAdapter eventDB;
    IBeaconsDBAdapter beaconDB;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    /**
     * beaconObjs holds every location beacon and is drawn as icons. beaconObjsToMonitor and
     * beaconObjsIdToMonitor are parallel lists: index i of the major strings gives beacon i, which
     * is how discovered beacons are matched.
     */
    ArrayList<LocalVariable.beaconObj> beaconObjs = new ArrayList<>();
    ArrayList<LocalVariable.beaconObj> beaconObjsToMonitor = new ArrayList<>();
    ArrayList<String> beaconObjsIdToMonitor = new ArrayList<>();
    private String floorPlanUrl;
    Region regionForRanging;
    List<String> floorPlanName = new ArrayList<>();
    /**
     * Last pin position in bitmap pixels, written by the combining methods and then read to build
     * the zoom fractions.
     */
    private float pinActualXPos, pinActualYPos;
    /**
     * The floor plan's size in the same units as booth, cell and beacon coordinates; every scale
     * factor is bitmap size divided by these.
     */
    private float floorPlanActualWidth, floorPlanActualHeight;
    /**
     * floorPlanWidth and floorPlanHeight are the pixel size of the last bitmap drawn on; the pin
     * coordinates come from the arguments, with -1 meaning none was given.
     */
    private int floorPlanWidth, floorPlanHeight, boothPinXPos, boothPinYPos;
    /**
     * Static, so all instances share one manager; startBeaconsRanging replaces it with a new one
     * on each resume.
     */
    private static BeaconManager beaconManager;
    TouchImageView imageViewFloorPlanTouch;
    /**
     * currentFloorPlanBitmap is what taps are converted against and what PathFinder receives.
     * bitmapWithBeacons is the last overlay drawn and is the base under the device position
     * marker.
     */
    Bitmap currentFloorPlanBitmap, bitmapWithBeacons;
    /**
     * Compass heading in whole degrees from onSensorChanged; markers are rotated by it when drawn.
     */
    float azimuth = 0;
    /**
     * selectedBoothObj is the last tapped booth and is handed to the booth search screen;
     * startingBoothObj and endingBoothObj are the route ends startNav needs, both non-null.
     */
    LocalVariable.boothObj selectedBoothObj, startingBoothObj, endingBoothObj;
    /**
     * "x_y" keys of cells that PathFinder must route around, from booth cells typed "nonwalkable"
     * and from the stored blocked cells.
     */
    ArrayList<String> nonWalkableCell = new ArrayList<>();

    /**
     * Delay in milliseconds between two frames of the moving route marker.
     */
    private final int interval = 100;
    private Runnable runnable;
    private Handler handler = new Handler();

    /**
     * Loads everything before any view exists: four adapters opened here stay open until
     * onDestroy, and beacons, exhibitors with booths, floor plans and cells are read for the
     * selected event. The arguments must be present; getInt returns 0 for a missing key, so a
     * caller without a booth pin has to pass -1 for both coordinates to get the spinner mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base context is used for database adapters, service intents and local broadcast
        // registration, so none of them hold the activity itself.
        mContext = getActivity().getBaseContext();
        imageLoader = new ImageLoader(mContext.getApplicationContext());

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        Bundle bundle = getArguments();
        boothPinXPos = bundle.getInt("com.quaverix.event.BOOTH_PIN_X_POS");
        boothPinYPos = bundle.getInt("com.quaverix.event.BOOTH_PIN_Y_POS");
        selectedEventAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");

        // The same resource string serves as the preferences file name and the key; an empty
        // string results when no event was chosen.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferences.getString(getString(R.string.quaverix_com_miceapp_selectedEventId), "");
        openDB();

        androidDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The attendee id taken from the arguments is replaced by the one stored on the event row,
        // or by an empty string if the event has no row.
        selectedEventAttendeeId = getEventAttendeeId(selectedEventId);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // values[0] of this sensor is read as the azimuth in onSensorChanged.
        mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Must follow openDB because it reads beaconDB, and must run before onResume so
        // uuidToMonitor is known when ranging starts.
        getIbeaconsPos();
        mGetDeviceCoordinateIntentFilter = new IntentFilter("com.quaverix.event.GET_DEVICE_COORDINATE");
        mCalculateDeviceCoordinateIntentFilter = new IntentFilter("com.quaverix.event.CALCULATE_DEVICE_COORDINATE");
        mGetBeaconAnalyticIntentFilter = new IntentFilter("com.quaverix.event.GET_BEACONS_ANALYTIC");
        mGetFloorPlanBlockedCell = new IntentFilter("com.quaverix.event.GET_FLOOR_PLAN_BLOCKED_CELL");
        getExhibitorList(selectedEventId);
        // With no booths stored yet, the exhibitors and their booths are fetched and stored as the
        // Exhibitors screen does; the view is rebuilt once they are stored.
        if (boothObjs.size() == 0) {
            Intent getExhibitorIntent = new Intent(mContext, HttpRequestService.class);
            getExhibitorIntent.setAction("com.quaverix.event.get_event_exhibitor_with_booth_cells");
            getExhibitorIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            mContext.startService(getExhibitorIntent);
            // These actions are added to the device coordinate filter, so exhibitor replies reach
            // ResponseReceiver through that filter's registration in onResume without a filter of
            // their own.
            mGetDeviceCoordinateIntentFilter.addAction("quaverix.com.miceapp.GET_EXHIBITOR");
            mGetDeviceCoordinateIntentFilter.addAction("com.quaverix.event.STORE_EXHIBITOR_INFO");
        }
        // Floor plans are loaded and sorted here so onCreateView can take index 0 as the default
        // and the options menu lists them in the same order.
        getFloorPlan(selectedEventId);
        getCellInfo(selectedEventId);

        animationBottomUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        animationBottomDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);

        // Kept as a field because drawMovingPoint redraws it every frame.
        resizePin = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.device_position_marker),
                40,
                40,
                true);
    }

    /**
     * Builds the screen in one of three modes: no floor plan gives an empty message, a passed
     * booth pin shows one pin, otherwise exhibitor and booth spinners choose the pin.
     * ResponseReceiver can run this again through detach and attach, reusing the lists that
     * onCreate loaded, since onCreate is not repeated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.floor_plan_fragment, container, false);
        setHasOptionsMenu(true);

        // The first floor plan after sorting is the default; with none, the text "null" marks the
        // missing URL and is tested before the image view is set up.
        if (floorPlanObjs.size() > 0) {
            floorPlanUrl = floorPlanObjs.get(0).floorURL;
            currentFloorPlan = floorPlanObjs.get(0);
        } else {
            floorPlanUrl = "null";
        }

        textViewEmptyFloorPlan = (TextView) rootView.findViewById(R.id.empty_floor_plan_tv);
        // imageViewFloorPlanTouch is only looked up when a floor plan exists, so in the empty mode
        // it stays null and no image is shown.
        textViewEmptyFloorPlan.setText(mContext.getString(R.string.empty_general_message, EventDetailActivity.floorPlanPos));
        textViewEmptyFloorPlan.setVisibility(View.GONE);

        exhibitorSpinner = (Spinner) rootView.findViewById(R.id.exhibitor_selection);
        boothSpinner = (Spinner) rootView.findViewById(R.id.booth_selection);
        boothSpinner.setVisibility(View.GONE);

        bottomRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.floor_plan_bottom_view_layout);
        boothNameTextView = (TextView) rootView.findViewById(R.id.floor_plan_bottom_booth_name);
        bottomViewCloseIcon = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_view_close_icon);
        listViewExhibitorName = (ListView) rootView.findViewById(R.id.exhibitor_list_list_view);

        bottomViewCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAnimation only attaches the slide-out animation; the visibility change on the
                // next line hides the panel at once.
                bottomRelativeLayout.setAnimation(animationBottomDown);
                bottomRelativeLayout.setVisibility(View.GONE);
            }
        });

        editTextStartPoint = (EditText) rootView.findViewById(R.id.floor_plan_bottom_navi_start_edit_text);
        editTextEndPoint = (EditText) rootView.findViewById(R.id.floor_plan_bottom_navi_end_edit_text);

        imageViewSwap = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_navi_swap_icon);
        imageViewSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the texts and the booth objects are swapped, so what the fields show stays
                // the same as what startNav routes between.
                String tempText = editTextStartPoint.getText().toString();
                LocalVariable.boothObj tempBooth = startingBoothObj;

                editTextStartPoint.setText(editTextEndPoint.getText().toString());
                editTextEndPoint.setText(tempText);

                startingBoothObj = endingBoothObj;
                endingBoothObj = tempBooth;
            }
        });

        editTextStartPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 55 marks the start field and 56 the end field; onActivityResult
                // uses the code to decide which booth to set.
                startSearch(55);
            }
        });

        imageViewStartNav = (ImageView) rootView.findViewById(R.id.floor_plan_bottom_navi_go_icon);

        imageViewStartNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNav();
            }
        });

        editTextEndPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(56);
            }
        });

        if (!floorPlanUrl.equals("null")) {
            // The stored width and height are text; a non-numeric value throws
            // NumberFormatException here.
            floorPlanActualWidth = Float.parseFloat(floorPlanObjs.get(0).floorActualWidth);
            floorPlanActualHeight = Float.parseFloat(floorPlanObjs.get(0).floorActualHeight);

            imageViewFloorPlanTouch = (TouchImageView) rootView.findViewById(R.id.floor_plan_image);
            imageViewFloorPlanTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFloorPlanBitmap != null) {
                        // The touch position in view coordinates is mapped through the current
                        // zoom and pan into bitmap pixels before scaling to floor plan units.
                        PointF transformPointF = imageViewFloorPlanTouch.transformCoordTouchToBitmap(clickedXPos, clickedYPos, true);

                        // Convert the touched bitmap position to floor plan coordinates
                        float originalWidth = transformPointF.x * (floorPlanActualWidth / currentFloorPlanBitmap.getWidth());
                        float originalHeight = transformPointF.y * (floorPlanActualHeight / currentFloorPlanBitmap.getHeight());

                        // Example: a tap at bitmap (700, 420) on a 2000 x 1200 bitmap of a 100 x
                        // 60 plan scales by 0.05 to (35, 21), which checkIsBooth looks up as
                        // "35_21".
                        checkIsBooth(Math.round(originalWidth), Math.round(originalHeight));
                    }
                }
            });

            imageViewFloorPlanTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lifting finger is recorded because the click fires after it.
                    // Returning false keeps the view's own touch handling, which raises that
                    // click, running.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        clickedXPos = event.getX();
                        clickedYPos = event.getY();
                    }
                    return false;
                }
            });

            // Both coordinates at -1 means no booth was passed in; anything else draws the passed
            // pin instead of showing spinners.
            if (boothPinYPos == -1 && boothPinXPos == -1) {
                attachFloorPlan();

                if (exhibitorName.size() > 0) {
                    // The last item is the hint caption; it is kept out of the visible count
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, exhibitorName) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            // The spinner's closed view shows the caption at index getCount(),
                            // which is outside the visible count, so its text is set from that
                            // caption item here.
                            if (position == getCount()) {
                                ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(getCount()));
                            }

                            return v;
                        }

                        @Override
                        public int getCount() {
                            // Hides the last item, the caption, from the dropdown. Example: three
                            // exhibitors plus the caption hold four items, and the dropdown lists
                            // three.
                            return super.getCount() - 1;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter wraps exhibitorName itself, so this appends the caption to that
                    // list, at index exhibitorObjs.size().
                    adapter.add(mContext.getString(R.string.floor_plan_default_exhibitor_caption));
                    exhibitorSpinner.setAdapter(adapter);
                    // After the caption is added getCount() equals the number of exhibitors, which
                    // is the caption's index, so the spinner opens showing the caption.
                    exhibitorSpinner.setSelection(adapter.getCount());
                    boothSpinner.setVisibility(View.GONE);
                } else {
                    exhibitorSpinner.setVisibility(View.GONE);
                    boothSpinner.setVisibility(View.GONE);
                }

                exhibitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ArrayAdapter<String> boothAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item);

                        // Positions 0 to size - 1 are exhibitors; the caption position goes to the
                        // else branch, which gives the booth spinner an empty adapter.
                        if (position <= exhibitorObjs.size() - 1) {
                            String selectedExhibitorId = exhibitorObjs.get(position).exhibitorId;

                            // A new list replaces the field, and the booth spinner's listener
                            // reads the field when it fires, so it always indexes the captions of
                            // the latest exhibitor.
                            boothNumber = new ArrayList<>();
                            String temp;

                            for (int i = 0; i < boothObjs.size(); i++) {
                                if (boothObjs.get(i).exhibitorId.equals(selectedExhibitorId)) {
                                    // Each entry is a caption built from the booth number, not the
                                    // bare number; the booth listener gets the number back from
                                    // the text after "#".
                                    temp = mContext.getString(R.string.floor_plan_default_booth_caption, boothObjs.get(i).boothNumber);
                                    boothNumber.add(temp);
                                }
                            }

                            if (boothNumber.size() > 0) {
                                boothAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, boothNumber);
                                boothSpinner.setAdapter(boothAdapter);
                                boothSpinner.setVisibility(View.VISIBLE);
                            } else {
                                boothSpinner.setVisibility(View.GONE);
                                attachFloorPlan();
                            }
                        } else {
                            boothSpinner.setAdapter(boothAdapter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Fills the booth spinner for the first exhibitor before any selection, appending
                // to the field list the booth listener reads.
                if (exhibitorObjs.size() > 0) {
                    String selectedExhibitorId = exhibitorObjs.get(0).exhibitorId;
                    String temp;

                    for (int i = 0; i < boothObjs.size(); i++) {
                        if (boothObjs.get(i).exhibitorId.equals(selectedExhibitorId)) {
                            temp = mContext.getString(R.string.floor_plan_default_booth_caption, boothObjs.get(i).boothNumber);
                            boothNumber.add(temp);
                        }
                    }

                    if (boothNumber.size() > 0) {
                        ArrayAdapter<String> boothAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, boothNumber);
                        boothSpinner.setAdapter(boothAdapter);
                        boothSpinner.setVisibility(View.VISIBLE);

                        // Looks for the booth whose number equals the first caption text and, on a
                        // match, switches to its floor plan and draws its pin.
                        for (int j = 0; j < boothObjs.size(); j++) {
                            if (boothNumber.size() != 0) {
                                if (boothObjs.get(j).boothNumber.equals(boothNumber.get(0))) {
                                    setupFloorPlan(boothObjs.get(j).floorPlanId);
                                    drawPinWithPos(boothObjs.get(j).boothXpos, boothObjs.get(j).boothYpos);
                                    break;
                                }
                            }
                        }
                    } else {
                        boothSpinner.setVisibility(View.GONE);
                        attachFloorPlan();
                    }
                } else {
                    boothSpinner.setVisibility(View.GONE);
                    attachFloorPlan();
                }

                boothSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: for a caption such as "Booth #A12", indexOf gives 6 and the
                        // text from 7 on is "A12". Without a "#", indexOf returns -1 and the whole
                        // caption is compared.
                        String boothNumberString = boothNumber.get(position);
                        int startPosition = boothNumberString.indexOf("#");

                        for (int i = 0; i < boothObjs.size(); i++) {
                            String tempString = boothNumberString.substring(startPosition + 1, boothNumberString.length());
                            if (boothObjs.get(i).boothNumber.equals(boothNumberString.substring(startPosition + 1, boothNumberString.length()))) {
                                setupFloorPlan(boothObjs.get(i).floorPlanId);
                                drawPinWithPos(boothObjs.get(i).boothXpos, boothObjs.get(i).boothYpos);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


            } else {
                exhibitorSpinner.setVisibility(View.GONE);
                boothSpinner.setVisibility(View.GONE);

                // A booth position was passed in, so a single pin is drawn at it on the booth's
                // floor plan and no selection spinners are shown.
                setupFloorPlan(getArguments().getString("com.quaverix.event.BOOTH_FLOOR_PLAN_ID"));
                // drawPin places the pin at the booth coordinates passed in the arguments, on the
                // floor plan chosen by the line above.
                drawPin();
            }

        } else {
            // Nothing else on the plan is set up in this mode; the spinners stay visible but
            // empty.
            textViewEmptyFloorPlan.setVisibility(View.VISIBLE);
        }

        positionMarker = new ImageView(mContext);
        positionMarker.setLayoutParams(new LinearLayout.LayoutParams(36, 36));

        // Analytics are requested on every view creation; the counts arrive through
        // ResponseReceiver's analytics branch.
        getBeaconsAnalytic();

        return rootView;
    }

    /**
     * Receives the booth chosen in the search screen under the "selectedBooth" extra and fills the
     * start or end field according to the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            startingBoothObj = (LocalVariable.boothObj) data.getSerializableExtra("selectedBooth");
            editTextStartPoint.setText(startingBoothObj.boothNumber);
        } else if (requestCode == 56 && resultCode == Activity.RESULT_OK) {
            endingBoothObj = (LocalVariable.boothObj) data.getSerializableExtra("selectedBooth");
            editTextEndPoint.setText(endingBoothObj.boothNumber);
        }
    }

    /**
     * The route animation is stopped before the databases close, since the handler would otherwise
     * keep posting frames to a fragment that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        closeDB();
    }

    /**
     * Starts the screen's live inputs: a screen view hit to the analytics tracker, compass
     * updates, beacon ranging on API 18 and later, and the broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("FloorPlanFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mSensorManager.registerListener(this, mCompass, SensorManager.SENSOR_DELAY_NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startBeaconsRanging();
        }

        // On later resumes the receiver is registered for all three filters; on the first resume,
        // in the branch below, only for the two coordinate filters.
        if (mResponseReceiver != null) {

            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mResponseReceiver,
                    mGetDeviceCoordinateIntentFilter);

            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mResponseReceiver,
                    mCalculateDeviceCoordinateIntentFilter);

            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mResponseReceiver,
                    mGetBeaconAnalyticIntentFilter);

        } else {
            // instantiate our ResponseReceiver
            mResponseReceiver = new ResponseReceiver();
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mResponseReceiver,
                    mGetDeviceCoordinateIntentFilter);

            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mResponseReceiver,
                    mCalculateDeviceCoordinateIntentFilter);
        }
    }

    /**
     * Undoes onResume; ranging stops only when the service had connected and built a region.
     */
    @Override
    public void onPause() {
        super.onPause();
        // regionForRanging stays null until the service connects. If the fragment pauses before
        // then, ranging started later is not stopped here.
        if (regionForRanging != null) {
            beaconManager.stopRanging(regionForRanging);
        }
        // One unregisterReceiver call removes every filter registration of this receiver at once.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

        mSensorManager.unregisterListener(this, mCompass);

    }

    /**
     * Each floor plan name is added with its list index as the item id, which
     * onOptionsItemSelected uses to index floorPlanObjs; the order comes from the sort in
     * getFloorPlan.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_floor_plan, menu);

        for (int i = 0; i < floorPlanName.size(); i++) {
            menu.add(Menu.NONE, i, Menu.NONE, floorPlanName.get(i));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The item id is taken as an index into floorPlanObjs, so only items added in
        // onCreateOptionsMenu map to a floor plan.
        floorPlanUrl = floorPlanObjs.get(id).floorURL;
        currentFloorPlan = floorPlanObjs.get(id);
        if (!floorPlanUrl.equals("null")) {
            floorPlanActualWidth = Float.parseFloat(floorPlanObjs.get(id).floorActualWidth);
            floorPlanActualHeight = Float.parseFloat(floorPlanObjs.get(id).floorActualHeight);

            // Zoom is reset so the newly chosen plan is not shown at the previous plan's zoom and
            // offset.
            imageViewFloorPlanTouch.resetZoom();

            attachFloorPlan();

            if (bottomRelativeLayout != null) {
                bottomRelativeLayout.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Opens the four adapters kept for the fragment's life; closeDB closes the same four in
     * onDestroy. Other methods open their own short-lived adapters instead.
     */
    private void openDB() {
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();

        beaconDB = new IBeaconsDBAdapter(mContext);
        beaconDB.open();

        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        eventDB.close();
        beaconDB.close();
        exhibitorDB.close();
        boothDB.close();
    }

    /**
     * Shows currentFloorPlan and loads its blocked cells. With location beacons, the plan is drawn
     * with their icons; otherwise the image loader shows it directly.
     */
    private void attachFloorPlan() {
        // Blocked cells are appended without clearing, so nonWalkableCell holds the cells of every
        // floor attached so far plus the booth cells from getCellInfo.
        getBlockCell(currentFloorPlan.floorId);

        if (beaconObjs.size() > 0) {
            drawFloorPlanWithBeacons();
        } else {
            imageViewFloorPlanTouch.setTag("floorPlan");
            // The image view is tagged and handed to the image loader with 4096 as an extra
            // argument.
            imageLoader.DisplayImage(floorPlanUrl, imageViewFloorPlanTouch,
                    4096, mContext);
        }
        // The bitmap used for tap conversion and path finding is taken from the loader after the
        // plan is shown.
        currentFloorPlanBitmap = imageLoader.getImageBitmap(floorPlanUrl);
    }

    /**
     * Draws the pin passed in the arguments on the plain floor plan and zooms by 3 toward it.
     * Example: a pin at pixel 700 on a 2000-pixel-wide bitmap gives a width fraction of 0.35.
     */
    private void drawPin() {
        Bitmap bitmapPin = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark),
                40,
                40,
                true);
        Bitmap combinedBitmap = getCombinedBitmap(imageLoader.getImageBitmap(floorPlanUrl), bitmapPin);
        imageViewFloorPlanTouch.setImageBitmap(combinedBitmap);

        float widthZoom = pinActualXPos / floorPlanWidth;
        float heightZoom = pinActualYPos / floorPlanHeight;
        imageViewFloorPlanTouch.setZoom(3, widthZoom, heightZoom);
    }

    /**
     * Like drawPin, but for given floor plan coordinates, zoom 7, and the result is kept as
     * bitmapWithBeacons so the device marker is later drawn over this pin.
     */
    private void drawPinWithPos(float xPos, float yPos) {
        Bitmap bitmapPin = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.booth_mark),
                40,
                40,
                true);

        Bitmap combinedBitmap = getCombinedBitmap(imageLoader.getImageBitmap(floorPlanUrl), bitmapPin, xPos, yPos);
        bitmapWithBeacons = combinedBitmap;
        imageViewFloorPlanTouch.setImageBitmap(combinedBitmap);

        float widthZoom = pinActualXPos / floorPlanWidth;
        float heightZoom = pinActualYPos / floorPlanHeight;
        imageViewFloorPlanTouch.setZoom(7, widthZoom, heightZoom);
    }

    /**
     * Draws heat circles over the plain floor plan and keeps the result as the base for the device
     * marker.
     */
    private void drawFloorPlanWithHeatMap() {
        Bitmap combinedBitmap = getCombinedBitmapWithColorOverlayCircle(imageLoader.getImageBitmap(floorPlanUrl));
        bitmapWithBeacons = combinedBitmap;
        imageViewFloorPlanTouch.setImageBitmap(combinedBitmap);
    }

    /**
     * Copies the floor plan and draws the pin at the argument coordinates. Example: with a
     * 2000-pixel bitmap of a 100-unit plan the factor is 20, so x 35 lands at pixel 700. The int
     * size divided by the float size is float division.
     */
    public Bitmap getCombinedBitmap(Bitmap floorPlan, Bitmap pin){
        Bitmap cs = null;
        float pinxPos = boothPinXPos;
        float pinYPos = boothPinYPos;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = pinxPos * (floorPlanWidth / floorPlanActualWidth);
        pinActualYPos = pinYPos * (floorPlanHeight / floorPlanActualHeight);

        try{
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
            // Offsets of 20 and 40 put the bottom center of the 40 x 40 pin on the point. If
            // bitmap creation throws, null is returned.
            comboImage.drawBitmap(pin, pinActualXPos - 20f, pinActualYPos - 40f, null);
        }catch(Exception e){
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Same drawing as the other overload, but the pin position comes from the parameters rather
     * than from the arguments passed to the fragment.
     */
    public Bitmap getCombinedBitmap(Bitmap floorPlan, Bitmap positionMarker, float xPos, float yPos) {
        Bitmap cs = null;
        float pinxPos = xPos;
        float pinYPos = yPos;

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = pinxPos * (floorPlanWidth / floorPlanActualWidth);
        pinActualYPos = pinYPos * (floorPlanHeight / floorPlanActualHeight);

        try{
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
            comboImage.drawBitmap(positionMarker, pinActualXPos - 20f, pinActualYPos - 40f, null);
        }catch(Exception e){
            e.printStackTrace();
        }

        return cs;
    }


    /**
     * Draws one set of concentric circles per analytics beacon at the center of its mapped booth,
     * sized by the beacon's share of the latest reply's entries.
     */
    public Bitmap getCombinedBitmapWithColorOverlayCircle(Bitmap floorPlan) {
        Canvas comboImage = new Canvas();

        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        Bitmap cs = null;

        try{
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        Set<String> keys = beaconDataCount.keySet();
        for (Object o : keys) {
            String cellKey = o.toString();
            // An Integer over a double divides as double. Example with 20 entries: 4 gives 0.2,
            // tier 1; 3 gives 0.15, tier 2; 2 gives 0.1, tier 3; 1 gives 0.05, tier 4.
            double ratio = beaconDataCount.get(cellKey) / totalBeaconAnalyticData;
            int hotArea = 0;
            if (ratio >= 0.16) {
                //Very hot
                hotArea = 1;
            } else if (ratio >= 0.13) {
                //Medium hot
                hotArea = 2;

            } else if (ratio >= 0.07) {
                //Not hot
                hotArea = 3;
            } else if (ratio > 0.00) {
                //Empty area
                hotArea = 4;
            } else {
                //Never visited area
            }

            // Beacon keys with no booth in boothBeaconMap get no circles.
            if (boothBeaconMap.containsKey(cellKey)) {
                String boothId = boothBeaconMap.get(cellKey);
                for (int i = 0; i < boothObjs.size(); i++) {
                    if (boothObjs.get(i).boothId.equals(boothId)) {
                        int STARTX = Math.round(boothObjs.get(i).boothStartXPos * (floorPlanWidth / floorPlanActualWidth));
                        int ENDX = Math.round(boothObjs.get(i).boothEndXPos * (floorPlanWidth / floorPlanActualWidth));
                        int STARTY = Math.round(boothObjs.get(i).boothStartYPos * (floorPlanWidth / floorPlanActualWidth));
                        int ENDY = Math.round(boothObjs.get(i).boothEndYPos * (floorPlanWidth / floorPlanActualWidth));

                        // The circle center is the booth center from the booth's cells, scaled to
                        // bitmap pixels.
                        int XPOS = Math.round(boothObjs.get(i).boothXpos * (floorPlanWidth / floorPlanActualWidth));
                        int YPOS = Math.round(boothObjs.get(i).boothYpos * (floorPlanWidth / floorPlanActualWidth));

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        // Tier 0, a ratio of zero, matches no case, so nothing is drawn, and the
                        // break below still ends the booth search.
                        switch (hotArea) {
                            case 1:
                                // setAlpha follows setColor each time because setColor also sets
                                // alpha from the color value; 90 of 255 makes each layer partly
                                // transparent.
                                paint.setColor(0xFF0000ff);
                                paint.setAlpha(90);

                                // Radii are bitmap pixels and do not scale with the plan; the
                                // largest circle is drawn first so the smaller ones sit on top.
                                int CIR_OUTER_RADIUS = 250;
                                int CIR_MIDDLE_RADIUS = 160;
                                int CIR_INNER_RADIUS = 90;
                                int CIR_CENTER_RADIUS = 40;

                                comboImage.drawCircle(XPOS, YPOS, CIR_OUTER_RADIUS, paint);

                                paint.setColor(0xFF00ff00);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_MIDDLE_RADIUS, paint);

                                paint.setColor(0xFFffff00);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_INNER_RADIUS, paint);

                                paint.setColor(0xffff0000);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_CENTER_RADIUS, paint);
                                break;

                            case 2:
                                paint.setColor(0xFF0000ff);
                                paint.setAlpha(90);

                                CIR_OUTER_RADIUS = 200;
                                CIR_MIDDLE_RADIUS = 90;
                                CIR_INNER_RADIUS = 60;

                                comboImage.drawCircle(XPOS, YPOS, CIR_OUTER_RADIUS, paint);

                                paint.setColor(0xFF00ff00);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_MIDDLE_RADIUS, paint);

                                paint.setColor(0xFFffff00);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_INNER_RADIUS, paint);
                                break;

                            case 3:
                                paint.setColor(0xFF0000ff);
                                paint.setAlpha(90);

                                CIR_OUTER_RADIUS = 150;
                                CIR_MIDDLE_RADIUS = 70;

                                comboImage.drawCircle(XPOS, YPOS, CIR_OUTER_RADIUS, paint);

                                paint.setColor(0xFF00ff00);
                                paint.setAlpha(90);
                                comboImage.drawCircle(XPOS, YPOS, CIR_MIDDLE_RADIUS, paint);
                                break;

                            case 4:
                                paint.setColor(0xFF0000ff);
                                paint.setAlpha(90);

                                CIR_OUTER_RADIUS = 130;

                                comboImage.drawCircle(XPOS, YPOS, CIR_OUTER_RADIUS, paint);
                                break;
                        }
                        // Stops at the first booth with the mapped id.
                        break;
                    }
                }
            }
        }
        return cs;
    }

    /**
     * Copies the floor plan and fills the given booth's bounding box with a translucent color.
     * Example: x from 30 to 40 units at a factor of 20 fills pixels 600 to 800.
     */
    public Bitmap getCombinedBitmapWithColorOverlay(Bitmap floorPlan, String boothId) {
        Canvas comboImage = new Canvas();
        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        Bitmap cs = null;

        try{
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        for (int i = 0; i < boothObjs.size(); i++) {
            if (boothObjs.get(i).boothId.equals(boothId)) {
                int STARTX = Math.round(boothObjs.get(i).boothStartXPos * (floorPlanWidth / floorPlanActualWidth));
                int ENDX = Math.round(boothObjs.get(i).boothEndXPos * (floorPlanWidth / floorPlanActualWidth));
                int STARTY = Math.round(boothObjs.get(i).boothStartYPos * (floorPlanHeight / floorPlanActualHeight));
                int ENDY = Math.round(boothObjs.get(i).boothEndYPos * (floorPlanHeight / floorPlanActualHeight));

                Paint paint = new Paint();
                Rect rect = new Rect(STARTX, STARTY, ENDX, ENDY);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffff0000);
                paint.setAlpha(90);
                comboImage.drawRect(rect, paint);
                break;
            }
        }
        return cs;
    }

    /**
     * Copies the floor plan and draws one beacon icon at the given floor plan coordinates;
     * drawFloorPlanWithBeacons chains calls so each adds one icon.
     */
    public Bitmap CombinedBitmap(Bitmap floorPlan, Bitmap beaconIcon, float xPos, float yPos) {
        Bitmap cs = null;
        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();
        float iconXPos = (floorPlanWidth / floorPlanActualWidth) * xPos;
        float iconYPos = (floorPlanHeight / floorPlanActualHeight) * yPos;

        // A coordinate beyond the bottom is pulled onto the edge first, so the shift below then
        // lifts the icon fully into view.
        if (iconYPos > floorPlanHeight)
            iconYPos = floorPlanHeight;

        try{
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
            // The 54 and 40 match the size of the beacon icon. When the beacon is within one icon
            // size of the bottom or right edge, the icon shifts up or left so it stays visible.
            if ((floorPlanHeight - iconYPos) < 54f) {
                iconYPos = iconYPos - 54f;
            }

            if ((floorPlanWidth - iconXPos) < 40f) {
                iconXPos = iconXPos - 40f;
            }
            comboImage.drawBitmap(beaconIcon, iconXPos, iconYPos, null);

        }catch(Exception e){
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Draws the device marker rotated to the current azimuth at the given floor plan coordinates,
     * offset 20 right and 40 down of the scaled point.
     */
    public Bitmap getCombinedPosBitmap(Bitmap floorPlan, Bitmap positionMarker, float xPos, float yPos) {
        Bitmap cs = null;
        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();

        pinActualXPos = (floorPlanWidth / floorPlanActualWidth) * xPos;
        pinActualYPos = (floorPlanHeight / floorPlanActualHeight) * yPos;

        Bitmap rotatedArrow = rotateArrow(azimuth, positionMarker);

        try {
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
            comboImage.drawBitmap(rotatedArrow, pinActualXPos + 20f, pinActualYPos + 40f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cs;
    }

    /**
     * Reads this event's beacons by fixed column positions of the beacon table; only location
     * beacons are kept, and those with a usable major and minor are also prepared for ranging.
     */
    private void getIbeaconsPos() {
        beaconObjs = new ArrayList<>();
        Cursor cursor = beaconDB.getBeaconRowByEventId(selectedEventId);
        if (cursor.moveToFirst()) {
            do {
                // Column 5 is the beacon type; rows of any other type are skipped entirely.
                if (cursor.getString(5).equals(beaconTypeLocation)) {
                    String beacon_id = cursor.getString(2);
                    String beacon_company = cursor.getString(3);
                    String beacon_proximity = cursor.getString(4);
                    String beacon_type = cursor.getString(5);
                    String beacon_uuid = cursor.getString(6);
                    String beacon_major = cursor.getString(7);
                    String beacon_minor = cursor.getString(8);
                    String beacon_options = cursor.getString(9);
                    String beacon_label = cursor.getString(10);
                    String beacon_co_x = cursor.getString(IBeaconsDBAdapter.COL_BEACON_COORDINATE_X);
                    String beacon_co_y = cursor.getString(IBeaconsDBAdapter.COL_BEACON_COORDINATE_Y);
                    String beacon_created_at = cursor.getString(13);
                    String beacon_updated_at = cursor.getString(14);
                    String beacon_version = cursor.getString(15);
                    String beacon_eddyaddress = cursor.getString(16);
                    long beacon_serial = cursor.getLong(17);
                    String beacon_eddy_namespace = cursor.getString(18);
                    String beacon_eddy_instance = cursor.getString(19);
                    String beacon_eddy_url = cursor.getString(21);
                    String beacon_eddy_urlscheme = cursor.getString(20);
                    String beacon_category = cursor.getString(22);
                    String event_id = cursor.getString(1);
                    if (beacon_type.equals(beaconTypeLocation) && !beacon_major.equals(nullItem) && !beacon_minor.equals(nullItem)) {
                        // Each qualifying beacon overwrites the UUID, so the last one read sets
                        // the single region UUID.
                        uuidToMonitor = beacon_uuid;
                        LocalVariable.beaconObj beaconObj = new LocalVariable.beaconObj(
                                beacon_id, beacon_company, beacon_proximity, beacon_type, beacon_uuid,
                                beacon_major, beacon_minor, beacon_options, beacon_label, beacon_co_x,
                                beacon_co_y, beacon_created_at, beacon_updated_at, beacon_version,
                                beacon_eddyaddress, beacon_serial, beacon_eddy_namespace, beacon_eddy_instance,
                                beacon_eddy_url, beacon_eddy_urlscheme, beacon_category, event_id);

                        beaconObjsToMonitor.add(beaconObj);
                        // The major is stored as text because discovered beacons are matched by
                        // String.valueOf of their major.
                        beaconObjsIdToMonitor.add(beacon_major);
                    }

                    LocalVariable.beaconObj beaconObj = new LocalVariable.beaconObj(
                            beacon_id, beacon_company, beacon_proximity, beacon_type, beacon_uuid,
                            beacon_major, beacon_minor, beacon_options, beacon_label, beacon_co_x,
                            beacon_co_y, beacon_created_at, beacon_updated_at, beacon_version,
                            beacon_eddyaddress, beacon_serial, beacon_eddy_namespace, beacon_eddy_instance,
                            beacon_eddy_url, beacon_eddy_urlscheme, beacon_category, event_id);

                    beaconObjs.add(beaconObj);
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Starts from the loader's bitmap and passes each result into the next CombinedBitmap call, so
     * every location beacon adds its icon to the same image. Coordinates are parsed as floats, so
     * a non-numeric one throws.
     */
    public void drawFloorPlanWithBeacons() {
        Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
        Bitmap beaconIcon = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.estimote_beacons),
                40,
                54,
                true);

        for (int i = 0; i < beaconObjs.size(); i++) {
            floorPlan = CombinedBitmap(floorPlan, beaconIcon,
                    Float.parseFloat(beaconObjs.get(i).beacon_co_x),
                    Float.parseFloat(beaconObjs.get(i).beacon_co_y));
        }

        bitmapWithBeacons = floorPlan;
        imageViewFloorPlanTouch.setImageBitmap(floorPlan);
    }

    /**
     * Creates a new beacon manager, ranges the single UUID region once its service is ready, and
     * on each callback requests the device coordinate and submits ranges when enough known beacons
     * are heard.
     */
    private void startBeaconsRanging() {
        beaconManager = new BeaconManager(mContext);
        // A one-second scan with no wait between scans makes ranging callbacks arrive about once a
        // second.
        beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    // Major and minor are null, so any beacon with the UUID matches. If
                    // uuidToMonitor is still "null", UUID.fromString throws, the catch swallows
                    // it, and no ranging starts.
                    regionForRanging = new Region("id", UUID.fromString(uuidToMonitor), null, null);
                    beaconManager.startRanging(regionForRanging);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> list) {
                String ibeaconsIdList;
                String ibeaconsRangeList;

                // The device coordinate is requested on every callback, even when no beacon was
                // heard.
                GetDeviceCoordinate(selectedEventAttendeeId, androidDeviceId);

                if (list.size() > 0) {
                    ibeaconsIdList = "";
                    ibeaconsRangeList = "";
                    int count = 0;

                    for (int i = 0; i < list.size(); i++) {
                        // Discovered beacons are matched by major only; with two known beacons
                        // sharing a major, indexOf always picks the first.
                        if (beaconObjsIdToMonitor.contains(String.valueOf(list.get(i).getMajor()))) {
                            int indexToGetBeaconsId = beaconObjsIdToMonitor.indexOf(String.valueOf(list.get(i).getMajor()));
                            String beaconId = beaconObjsToMonitor.get(indexToGetBeaconsId).beacon_id;
                            // The value passed on is the estimated distance from
                            // calculateAccuracy, rounded to two decimals.
                            double rssi = calculateAccuracy(list.get(i).getMeasuredPower(), list.get(i).getRssi());
                            double roundedRssi = round(rssi, 2);
                            count++;

                            // Example: three beacons give ids "a_b_c" and ranges "1.2_3.46_0.8"
                            // once the trailing underscores are removed below.
                            ibeaconsIdList += beaconId + "_";
                            ibeaconsRangeList += roundedRssi + "_";
                        }
                    }

                    if (!ibeaconsIdList.equals("")) {
                        ibeaconsIdList = ibeaconsIdList.substring(0, ibeaconsIdList.length() - 1);
                    }

                    if (!ibeaconsRangeList.equals("")) {
                        ibeaconsRangeList = ibeaconsRangeList.substring(0, ibeaconsRangeList.length() - 1);
                    }

                    // Coordinates are submitted only when at least three known beacons were heard
                    // in this callback.
                    if (count >= 3) {
                        SubmitUserCoordinate(selectedEventAttendeeId, androidDeviceId, ibeaconsIdList, ibeaconsRangeList);
                    }
                }
            }
        });
    }

    /**
     * Draws the device marker on the last overlay, or on the plain plan if none was drawn yet, and
     * shows the result.
     */
    private void drawPinMarker(float xPos, float yPos) {
        Bitmap floorPlanImage;
        if (bitmapWithBeacons == null) {
            floorPlanImage = imageLoader.getImageBitmap(floorPlanUrl);
        } else {
            floorPlanImage = bitmapWithBeacons;
        }

        Bitmap markerPinImage = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.device_position_marker),
                40,
                40,
                true);

        Bitmap combinedBitmap = getCombinedPosBitmap(floorPlanImage, markerPinImage,
                xPos, yPos);
        imageViewFloorPlanTouch.setImageBitmap(combinedBitmap);

    }

    /**
     * Estimates distance from the ratio of received strength to measured power. Example: rssi -50
     * with txPower -59 gives ratio 0.847 and 0.847^10, about 0.19; rssi -70 gives 1.186 and
     * 0.89976 x 1.186^7.7095 + 0.111, about 3.46. Zero rssi returns -1.
     */
    protected static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    /**
     * Example: txPower -59 and rssi -79 give 20 / 10 = 2, so the result is sqrt(10^2) = 10.
     */
    protected static double getRange(int txPower, double rssi) {
        double tempPow = (txPower - rssi) / (10 * 1.0);
        return Math.sqrt(Math.pow(10, tempPow));
    }

    /**
     * Returns the attendee column of the first row for the event, or an empty string when there is
     * none.
     */
    private String getEventAttendeeId(String eventId) {
        String attendeeId = "";
        Cursor cursor = eventDB.getRowByEventId(eventId);
        if (cursor.moveToFirst()) {
            attendeeId = cursor.getString(EventDBAdapter.COL_EVENT_ATTENDEE_ID);
        }
        cursor.close();
        return attendeeId;
    }

    /**
     * Asks the service for the device's stored coordinate; without a network nothing is sent and
     * the marker stays where it was.
     */
    private void GetDeviceCoordinate(String eventAttendeeId, String androidId) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
            mServiceIntent.setAction("get_device_coordinate");
            mServiceIntent.putExtra("event_attendee_id", eventAttendeeId);
            mServiceIntent.putExtra("device_asid", androidId);
            mContext.startService(mServiceIntent);
        }
    }

    /**
     * Sends the joined beacon ids and distances for the coordinate calculation; skipped without a
     * network. The range list is also written to the log.
     */
    private void SubmitUserCoordinate(String eventAttendeeId, String androidId, String ibeaconsId, String ibeaconsRange) {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
            mServiceIntent.setAction("calculate_user_coordinate");
            mServiceIntent.putExtra("event_attendee_id", eventAttendeeId);
            mServiceIntent.putExtra("device_asid", androidId);
            mServiceIntent.putExtra("ibeacons", ibeaconsId);
            mServiceIntent.putExtra("ibeacon_ranges", ibeaconsRange);
            Log.e("beacons ramnge", ibeaconsRange);
            mContext.startService(mServiceIntent);
        }
    }

    /**
     * The device's coordinate is marked on the floor plan; the analytics and blocked-cell actions
     * change state. The calculated coordinate is read and then discarded.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        /**
         * Every reply carries its JSON under the "quaverix.com.miceapp.LOGIN_RESULT" extra and is
         * dispatched by its action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.event.GET_DEVICE_COORDINATE")) {
                String jsonResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    // Expects {"data": {"x": ..., "y": ...}} in floor plan units; a malformed
                    // reply is ignored and the marker is not redrawn.
                    JSONObject coordinate = new JSONObject(jsonResult).getJSONObject("data");
                    drawPinMarker((float) coordinate.getDouble("x"), (float) coordinate.getDouble("y"));
                } catch (JSONException e) {

                }
            } else if (intent.getAction().equals("com.quaverix.event.CALCULATE_DEVICE_COORDINATE")) {
                String jsonResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
            } else if (intent.getAction().equals("com.quaverix.event.GET_BEACONS_ANALYTIC")) {
                String jsonResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Counts entries per "ibeaconID". Example: a reply of 10 entries with 3
                        // for one beacon adds 3 to that beacon's count.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String beaconId = jsonArray.getJSONObject(i).getString("ibeaconID");
                            if (beaconDataCount.containsKey(beaconId)) {
                                int oldDataCount = beaconDataCount.get(beaconId);
                                int newDataCount = oldDataCount + 1;
                                beaconDataCount.put(beaconId, newDataCount);
                            } else {
                                beaconDataCount.put(beaconId, 1);
                            }

                        }

                        // The divisor is this reply's length, while the counts keep totals from
                        // every earlier reply too.
                        totalBeaconAnalyticData = jsonArray.length();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.event.GET_FLOOR_PLAN_BLOCKED_CELL")) {
                String jsonResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                storeBlockedCell(jsonResult);
            } else if (boothObjs.size() == 0 && intent.getAction().equals("quaverix.com.miceapp.GET_EXHIBITOR")) {
                // Exhibitor replies are taken only while no booths are stored; later ones are
                // other screens'.
                Intent storeExhibitorIntent = new Intent(mContext, StorageService.class);
                storeExhibitorIntent.setAction("com.quaverix.event.storeExhibitorInfo");
                // The reply JSON is passed to StorageService through the static
                // LocalVariable.exhibitorInfo rather than as an intent extra.
                LocalVariable.exhibitorInfo = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                storeExhibitorIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
                storeExhibitorIntent.putExtra("type", "com.quaverix.event.storeExhibitorInfo");
                mContext.startService(storeExhibitorIntent);
            } else if (boothObjs.size() == 0 && intent.getAction().equals("com.quaverix.event.STORE_EXHIBITOR_INFO")
                    && intent.getStringExtra("quaverix.com.miceapp.STORAGE_RESULT").equals("store_success")) {
                // Lists are reloaded first because attach runs onCreateView again but not
                // onCreate.
                getExhibitorList(selectedEventId);
                getCellInfo(selectedEventId);
                // Detaching destroys the view; executePendingTransactions applies that before the
                // attach is queued, and the attach builds the view again from the reloaded lists.
                getFragmentManager().beginTransaction().detach(FloorPlanFragment.this).commit();
                getFragmentManager().executePendingTransactions();
                getFragmentManager().beginTransaction().attach(FloorPlanFragment.this).commit();
            }
        }
    }

    /**
     * Rounds half up at the given places. Example: 3.4567 at 2 places gives 3.46. new
     * BigDecimal(double) keeps the exact binary value, so 2.675, stored just below that, rounds to
     * 2.67.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * values[0] of the orientation sensor is the azimuth in degrees, rounded to a whole number for
     * marker rotation.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        azimuth = (float) Math.round(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Rotates a copy of the arrow with filtering. The result can be larger than the source: a 40 x
     * 40 marker turned 45 degrees is about 57 x 57.
     */
    private Bitmap rotateArrow(float degree, Bitmap sourceArrow) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(sourceArrow, 0, 0, sourceArrow.getWidth(), sourceArrow.getHeight(), matrix, true);
    }

    /**
     * Rebuilds exhibitorObjs and boothObjs from three tables: exhibitor ids linked to the event,
     * each exhibitor's row, and each exhibitor's booths with their cell JSON.
     */
    private void getExhibitorList(String eventId) {

        exhibitorObjs = new ArrayList<>();
        boothObjs = new ArrayList<>();

        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(eventId);
        if (exhibitorEventCursor.moveToFirst()) {
            do {
                String exhibitorId = exhibitorEventCursor.getString(1);
                Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                if (exhibitorCursor.moveToFirst()) {
                    do {
                        String exhibitor_name = exhibitorCursor.getString(2);
                        String exhibitor_short_name = exhibitorCursor.getString(3);
                        String exhibitor_id = exhibitorCursor.getString(1);
                        String exhibitor_url = exhibitorCursor.getString(4);
                        String exhibitor_abt = exhibitorCursor.getString(11);
                        String exhibitor_country = exhibitorCursor.getString(13);
                        String exhibitor_city = exhibitorCursor.getString(14);
                        String exhibitor_province = exhibitorCursor.getString(15);
                        String exhibitor_alias = exhibitorCursor.getString(16);

                        LocalVariable.exhibitorObj exhibitorObj = new LocalVariable.exhibitorObj(exhibitor_name,
                                exhibitor_short_name,
                                exhibitor_id,
                                exhibitor_url,
                                exhibitor_abt,
                                exhibitor_country,
                                exhibitor_city,
                                exhibitor_province,
                                "null",
                                "null",
                                "null",
                                "null",
                                "null",
                                "null",
                                "null",
                                "null",
                                exhibitor_alias);
                        exhibitorObjs.add(exhibitorObj);
                        exhibitorName.add(exhibitor_name);

                        // Booths are read per exhibitor, so each booth gets the exhibitor id it
                        // belongs to.
                        Cursor boothCursor = boothDB.getBoothByExhibitorId(exhibitor_id);
                        if (boothCursor.moveToFirst()) {
                            do {
                                ArrayList<LocalVariable.cellObj> cellArrayList = new ArrayList<>();

                                String boothId = boothCursor.getString(1);
                                String boothNumber = boothCursor.getString(4);
                                String boothCellString = boothCursor.getString(9);
                                String floorPlanId = boothCursor.getString(10);

                                try {
                                    JSONArray cellArray = new JSONArray(boothCellString);
                                    for (int i = 0; i < cellArray.length(); i++) {
                                        String id = cellArray.getJSONObject(i).getString("id");
                                        String xPos = cellArray.getJSONObject(i).getString("x");
                                        String yPos = cellArray.getJSONObject(i).getString("y");
                                        String type = cellArray.getJSONObject(i).getString("type");
                                        cellArrayList.add(new LocalVariable.cellObj(id, xPos, yPos, type));
                                    }
                                } catch (JSONException e) {
                                    // A booth whose cell JSON does not parse is skipped; continue
                                    // goes on to the next booth row.
                                    continue;
                                }

                                Collections.sort(cellArrayList, new LocalVariable.cellObj.CompareXPos(false));

                                // An empty cell list, or one with a "null" x at either end,
                                // is skipped.
                                if (cellArrayList.isEmpty() || cellArrayList.get(0).xPos.equals("null") || cellArrayList.get(cellArrayList.size() - 1).xPos.equals("null")) {
                                    continue;
                                }

                                // The ends of the x-sorted list give the x bounds and their
                                // integer midpoint the center. Example: x from 10 to 15 gives 12.
                                int startingXPos = Integer.parseInt(cellArrayList.get(0).xPos);
                                int endingXPos = Integer.parseInt(cellArrayList.get(cellArrayList.size() - 1).xPos);
                                int middleXPos = (startingXPos + endingXPos) / 2;

                                // Sorting again by y gives the y bounds and center the same way.
                                Collections.sort(cellArrayList, new LocalVariable.cellObj.CompareYPos(false));

                                int startingImageYPos = Integer.parseInt(cellArrayList.get(0).yPos);
                                int endingImageYPos = Integer.parseInt(cellArrayList.get(cellArrayList.size() - 1).yPos);
                                int middleYPos = (startingImageYPos + endingImageYPos) / 2;

                                LocalVariable.exhibitorBoothObj exhibitorBoothObj = new LocalVariable.exhibitorBoothObj(exhibitor_id,
                                        boothId,
                                        boothNumber,
                                        middleXPos,
                                        middleYPos,
                                        startingXPos,
                                        endingXPos,
                                        startingImageYPos,
                                        endingImageYPos,
                                        floorPlanId);
                                boothObjs.add(exhibitorBoothObj);


                            } while (boothCursor.moveToNext());
                        }
                        boothCursor.close();
                    } while (exhibitorCursor.moveToNext());
                }
                exhibitorCursor.close();
            } while (exhibitorEventCursor.moveToNext());
        }
        exhibitorEventCursor.close();
    }

    /**
     * Requests the event's beacon statistics; without a network nothing is sent and no heat counts
     * arrive.
     */
    public void getBeaconsAnalytic() {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
            mServiceIntent.setAction("get_ibeacon_statistics");
            mServiceIntent.putExtra("event_id", selectedEventId);
            mContext.startService(mServiceIntent);
        }
    }

    /**
     * Reads the event's floor plans with a short-lived adapter, sorts them with CompareOrder and
     * lists their display names in that same order for the menu.
     */
    public void getFloorPlan(String eventId) {
        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(mContext);
        floorPlanDB.open();
        Cursor cursor = floorPlanDB.getFloorPlanByEventId(eventId);
        if (cursor.moveToFirst()) {
            do {
                LocalVariable.FloorPlanObj floorPlanObj = new LocalVariable.FloorPlanObj(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7));

                floorPlanObjs.add(floorPlanObj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        floorPlanDB.close();

        if (floorPlanObjs.size() > 0) {
            Collections.sort(floorPlanObjs,
                    new LocalVariable.FloorPlanObj.CompareOrder(false));

            for (int i = 0; i < floorPlanObjs.size(); i++) {
                floorPlanName.add(floorPlanObjs.get(i).floorDisplayName);
            }
        }
    }

    /**
     * Maps every cell of every booth of the event to its booth object, records nonwalkable cells,
     * and keeps each booth's cell list by booth number.
     */
    public void getCellInfo(String eventId) {
        BoothDBAdapter boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
        Cursor cursor = boothDB.getBoothByEventId(eventId);
        if (cursor.moveToFirst()) {
            do {
                ArrayList<floorPlanCellObj> cellObjsForHashMap = new ArrayList<>();

                String boothId = cursor.getString(1);
                String boothNumber = cursor.getString(4);
                String cellString = cursor.getString(9);
                String floorPlanId = cursor.getString(10);

                // The booth's route point is its leftmost walkable cell from getBoothPoint, or (0,
                // 0) when it has none.
                Point boothPoint = getBoothPoint(cursor.getString(9));

                LocalVariable.boothObj boothObj = new LocalVariable.boothObj(
                        boothId, boothNumber, boothPoint.x, boothPoint.y, floorPlanId,
                        "null", "null", "null", "null", "null", "null", "null", "null");

                try {
                    JSONArray jsonArray = new JSONArray(cellString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String cellType = jsonArray.getJSONObject(i).getString("type");
                        String cellId = jsonArray.getJSONObject(i).getString("id");
                        // Cells with a "null" id are neither mapped to the booth nor marked as
                        // blocked.
                        if (cellId.equals("null")) {
                            continue;
                        }

                        // Integer.valueOf throws NumberFormatException on a non-numeric
                        // coordinate, which is not caught here.
                        int xPos = Integer.valueOf(jsonArray.getJSONObject(i).getString("x"));
                        int yPos = Integer.valueOf(jsonArray.getJSONObject(i).getString("y"));
                        String cellKey = jsonArray.getJSONObject(i).getString("x") + "_" + jsonArray.getJSONObject(i).getString("y");
                        cellObjsForHashMap.add(new floorPlanCellObj(xPos, yPos));

                        cellBoothRelationship.put(cellKey, boothObj);

                        if (cellType.equals("nonwalkable")) {
                            nonWalkableCell.add(jsonArray.getJSONObject(i).getString("x") + "_" + jsonArray.getJSONObject(i).getString("y"));
                        }

                    }

                    // Reached only when the whole array parsed; on a JSON error, cells mapped
                    // before it stay in cellBoothRelationship but the booth gets no cell list.
                    boothCellRelatioship.put(boothNumber, cellObjsForHashMap);

                } catch (JSONException e) {
                    continue;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        boothDB.close();
    }

    /**
     * Acts only when the tapped cell belongs to a booth on the current floor: stops the route
     * animation, makes the booth the route end with an empty start, highlights it and opens the
     * bottom panel.
     */
    public void checkIsBooth(int xPos, int yPos) {
        String cellKey = String.valueOf(xPos) + "_" + String.valueOf(yPos);
        if (cellBoothRelationship.containsKey(cellKey)) {
            LocalVariable.boothObj boothObj = cellBoothRelationship.get(cellKey);
            if (boothObj.floorPlanId.equals(currentFloorPlan.floorId)) {
                handler.removeCallbacks(runnable);
                selectedBoothObj = boothObj;
                startingBoothObj = null;
                editTextStartPoint.setText("");
                // The tapped booth becomes the destination; the user picks a start through the
                // search screen.
                endingBoothObj = boothObj;

                Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
                floorPlan = getCombinedBitmapWithColorOverlay(floorPlan, boothObj.boothId);
                bitmapWithBeacons = floorPlan;
                imageViewFloorPlanTouch.setImageBitmap(floorPlan);
                setupBottomView(boothObj);
            }
        }
    }

    /**
     * Fills the bottom panel with the booth number and the exhibitors that own rows for this booth
     * id, and opens that exhibitor's details on a list tap.
     */
    public void setupBottomView(LocalVariable.boothObj boothObj) {
        // This local list shadows the field, and the list click listener reads the local one.
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
        BoothDBAdapter boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        Cursor boothCursor = boothDB.getBoothByBoothId(boothObj.boothId);
        if (boothCursor.moveToFirst()) {
            do {
                // Column 2 of the booth row is the exhibitor id.
                Cursor exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(boothCursor.getString(2));
                if (exhibitorCursor.moveToFirst()) {
                    LocalVariable.exhibitorObj exhibitorObj = new LocalVariable.exhibitorObj(
                            exhibitorCursor.getString(2),
                            exhibitorCursor.getString(3),
                            exhibitorCursor.getString(1),
                            exhibitorCursor.getString(4),
                            exhibitorCursor.getString(11),
                            exhibitorCursor.getString(13),
                            exhibitorCursor.getString(14),
                            exhibitorCursor.getString(15),
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            "null",
                            exhibitorCursor.getString(16));

                    exhibitorObjs.add(exhibitorObj);
                }
            } while (boothCursor.moveToNext());
        }
        boothCursor.close();
        exhibitorDB.close();
        boothDB.close();

        boothNameTextView.setText(boothObj.boothNumber);
        editTextEndPoint.setText(boothObj.boothNumber);

        // The adapter and click listener are set only when at least one exhibitor was found.
        if (exhibitorObjs.size() > 0) {
            FloorPlanBottomViewExhibitorAdapter floorPlanBottomViewExhibitorAdapter =
                    new FloorPlanBottomViewExhibitorAdapter(mContext, exhibitorObjs);
            listViewExhibitorName.setAdapter(floorPlanBottomViewExhibitorAdapter);
            listViewExhibitorName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedExhibitorId = exhibitorObjs.get(position).exhibitorId;

                    Fragment fragment = new ExhibitorDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    bundle.putString("attendee_id", selectedEventAttendeeId);
                    bundle.putString("exhibitorAppointmentDateTime",
                            exhibitorObjs.get(position).exhibitorAppointmentTime);
                    fragment.setArguments(bundle);

                    // The detail fragment replaces the event container and is added to the back
                    // stack so Back returns to the floor plan.
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        // The slide-up animation plays only when the panel was hidden, so tapping another booth
        // just refreshes its contents.
        if (bottomRelativeLayout.getVisibility() == View.GONE) {
            bottomRelativeLayout.startAnimation(animationBottomUp);
            bottomRelativeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to the floor plan with the given id; an unknown id changes nothing, and a plan
     * whose URL is "null" becomes current without being drawn.
     */
    public void setupFloorPlan(String floorPlanId) {
        for (int i = 0; i < floorPlanObjs.size(); i++) {
            if (floorPlanObjs.get(i).floorId.equals(floorPlanId)) {
                floorPlanUrl = floorPlanObjs.get(i).floorURL;
                currentFloorPlan = floorPlanObjs.get(i);
                if (!floorPlanUrl.equals("null")) {
                    floorPlanActualWidth = Float.parseFloat(floorPlanObjs.get(i).floorActualWidth);
                    floorPlanActualHeight = Float.parseFloat(floorPlanObjs.get(i).floorActualHeight);

                    imageViewFloorPlanTouch.resetZoom();

                    attachFloorPlan();

                    if (bottomRelativeLayout != null) {
                        bottomRelativeLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * A walkable cell of a booth, used by getBoothPoint to choose the booth's route point.
     */
    public static class cellObj implements Serializable {
        public int x;
        public int y;

        public cellObj(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Orders cells by x, descending when built with true.
         */
        public static class CompareXPos implements Comparator<cellObj> {

            private int mod = 1;

            public CompareXPos(boolean desc) {
                if (desc) {
                    mod = -1;
                }
            }

            @Override
            public int compare(cellObj indoor, cellObj otherIndoor) {
                if (mod == -1) {
                    return otherIndoor.x - indoor.x;
                } else {
                    // With mod 1 this is indoor.x - otherIndoor.x, so ascending. Example: x values
                    // 2 and 5 give -3, putting 2 first.
                    return mod * indoor.x - otherIndoor.x;
                }
            }
        }
    }

    /**
     * One cell of a booth in floor plan units, as stored in boothCellRelatioship.
     */
    public static class floorPlanCellObj {
        public int xPos;
        public int yPos;

        public floorPlanCellObj(int xPos, int yPos) {
            this.xPos = xPos;
            this.yPos = yPos;
        }

    }

    /**
     * Scans the cursor from its first row for a row whose column 1 equals the id and returns its
     * column 0, or -1 when no row matches or the cursor is empty.
     */
    public static int checkBlockedCell(Cursor cursor, String id) {
        int index = -1;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals(id)) {
                    index = cursor.getInt(0);
                    break;
                }
            } while (cursor.moveToNext());
        }

        return index;
    }

    /**
     * Adds the stored blocked cells of one floor as "x_y" keys from columns 4 and 5, the same key
     * form used for booth cells.
     */
    private void getBlockCell(String floorId) {
        FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(mContext);
        floorPlanDB.open();

        Cursor cursor = floorPlanDB.getBlockedCellByFloorPlanId(floorId);

        if (cursor.moveToFirst()) {
            do {
                nonWalkableCell.add(cursor.getString(4) + "_" + cursor.getString(5));
            } while (cursor.moveToNext());
        }
        cursor.close();
        floorPlanDB.close();
    }

    /**
     * Inserts each blocked cell of the reply or updates the row that already has its id; an empty
     * array or a malformed reply stores nothing.
     */
    private void storeBlockedCell(String jsonString) {
        try {
            JSONArray responseJsonArray = new JSONObject(jsonString).getJSONArray("data");
            if (responseJsonArray.length() > 0) {
                FloorPlanDBAdapter floorPlanDB = new FloorPlanDBAdapter(mContext);
                floorPlanDB.open();

                Cursor cursor = floorPlanDB.getAllBlockedCellRows();

                for (int i = 0; i < responseJsonArray.length(); i++) {
                    String id = responseJsonArray.getJSONObject(i).getString("id");
                    String eventFloorPlanId = responseJsonArray.getJSONObject(i).getString("event_floor_plan_id");
                    String xPos = responseJsonArray.getJSONObject(i).getString("x");
                    String yPos = responseJsonArray.getJSONObject(i).getString("y");

                    // checkBlockedCell moves to the first row on every call, so the one cursor can
                    // be scanned again for each cell.
                    long index = checkBlockedCell(cursor, id);
                    if (index == -1) {
                        floorPlanDB.insertBlockedCellRow(id, eventFloorPlanId, selectedEventId, xPos, yPos);
                    } else {
                        floorPlanDB.updateBlockedCellRow(index, id, eventFloorPlanId, selectedEventId, xPos, yPos);
                    }
                }

                cursor.close();
                floorPlanDB.close();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Copies the floor plan and draws each route point, scaled to bitmap pixels, as a dot.
     */
    public Bitmap drawBitMapWithRoadPath(Bitmap floorPlan, ArrayList<Point> roadPath) {
        Canvas comboImage = new Canvas();
        Bitmap cs = null;
        floorPlanWidth = floorPlan.getWidth();
        floorPlanHeight = floorPlan.getHeight();


        try {
            cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
            comboImage = new Canvas(cs);
            comboImage.drawBitmap(floorPlan, 0f, 0f, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(mContext, R.color.red_focused));
        // drawPoint uses the stroke width, so each point is drawn about 10 pixels across.
        paint.setStrokeWidth(10f);


        for (int i = 0; i < roadPath.size(); i++) {
            float startRectX = roadPath.get(i).x * (floorPlanWidth / floorPlanActualWidth);
            float startRectY = roadPath.get(i).y * (floorPlanHeight / floorPlanActualHeight);

            comboImage.drawPoint(startRectX, startRectY, paint);
        }

        return cs;
    }

    /**
     * Requests every blocked cell of the event; this call does not check for a network first.
     */
    private void getBlockedCellFromServer() {
        Intent mServiceIntent = new Intent(mContext, HttpRequestService.class);
        mServiceIntent.setAction("get_event_floorplan_blocked_cells");
        mServiceIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mContext.startService(mServiceIntent);
    }

    /**
     * Opens the booth search screen with the last tapped booth; the request code says which route
     * field the result fills.
     */
    private void startSearch(int requestCode) {
        Intent intent = new Intent(mContext, FloorPlanNavigationSubActivity.class);
        intent.putExtra("selectedBooth", selectedBoothObj);
        intent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Stops any running route animation, then asks PathFinder for a route between the two chosen
     * booths' route points and animates along it, or shows a toast when a booth is missing or no
     * route exists.
     */
    private void startNav() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }

        if (startingBoothObj != null && endingBoothObj != null) {
            Point sPoint = new Point(startingBoothObj.boothXpos, startingBoothObj.boothYpos);
            Point ePoint = new Point(endingBoothObj.boothXpos, endingBoothObj.boothYpos);
            // PathFinder gets booth points in floor plan units, the current bitmap and the blocked
            // cell keys; the route is read afterwards from its static getFinalRoadPath.
            new PathFinder(sPoint, ePoint, currentFloorPlanBitmap, nonWalkableCell);
            ArrayList<Point> finalRoadPath = PathFinder.getFinalRoadPath();

            if (finalRoadPath.size() > 0) {
                Bitmap floorPlan = imageLoader.getImageBitmap(floorPlanUrl);
                floorPlan = drawBitMapWithRoadPath(floorPlan, finalRoadPath);
                imageViewFloorPlanTouch.setImageBitmap(floorPlan);
                drawMovingPoint(floorPlan, finalRoadPath);
            } else {
                Toast.makeText(mContext, "Path not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.floor_plan_navi_empty_start_end_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts itself every interval milliseconds, drawing the rotated marker at one route point per
     * frame on a copy of the bitmap with the route.
     */
    private void drawMovingPoint(Bitmap floorPlan, ArrayList<Point> roadPath) {
        runnable = new Runnable() {
            int i = roadPath.size();

            @Override
            public void run() {
                // The index is lowered before drawing, so the marker walks the route from its last
                // point to its first. Example: a 3-point route draws points 2, 1, 0, then starts
                // over at 2.
                i--;
                // Only the width is reread; floorPlanHeight is the value drawBitMapWithRoadPath
                // set just before the animation started.
                floorPlanWidth = floorPlan.getWidth();

                float pinActualXPos = roadPath.get(i).x * (floorPlanWidth / floorPlanActualWidth);
                float pinActualYPos = roadPath.get(i).y * (floorPlanHeight / floorPlanActualHeight);

                Bitmap rotatedArrow = rotateArrow(azimuth, resizePin);
                Bitmap cs = null;

                try {
                    cs = Bitmap.createBitmap(floorPlanWidth, floorPlanHeight, Bitmap.Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(floorPlan, 0f, 0f, null);
                    // Offsets of 20 center the unrotated 40 x 40 marker on the point.
                    comboImage.drawBitmap(rotatedArrow, pinActualXPos - 20f, pinActualYPos - 20f, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imageViewFloorPlanTouch.setImageBitmap(cs);

                if (i == 0) {
                    i = roadPath.size();
                }

                // sleep time
                handler.postDelayed(runnable, interval);

            }
        };
        // The first frame is drawn at once on the calling thread; later frames come from the
        // handler.
        runnable.run();
    }

    /**
     * Returns the walkable cell with the smallest x, keeping JSON order among equal x since the
     * sort is stable. Example: cells (5,3), (2,7), (2,1) give (2,7). On a JSON error cells parsed
     * so far are used, and with none the point is (0, 0).
     */
    private Point getBoothPoint(String cellString) {
        Point point = new Point(0, 0);
        List<cellObj> cellObjs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(cellString);
            for (int i = 0; i < jsonArray.length(); i++) {
                String cellType = jsonArray.getJSONObject(i).getString("type");
                if (cellType.equals("walkable")) {
                    int xPos = jsonArray.getJSONObject(i).getInt("x");
                    int yPos = jsonArray.getJSONObject(i).getInt("y");
                    cellObjs.add(new cellObj(xPos, yPos));
                }
            }
        } catch (JSONException e) {

        }

        if (cellObjs.size() > 0) {
            Collections.sort(cellObjs, new cellObj.CompareXPos(false));
            point.set(cellObjs.get(0).x, cellObjs.get(0).y);
        }

        return point;
    }

}
