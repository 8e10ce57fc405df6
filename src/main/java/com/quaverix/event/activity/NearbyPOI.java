/*
 * Shows a map centred on an event's venue and marks nearby points of interest on it. onCreate
 * registers a local broadcast receiver and may request location permission, and onCreateView finds
 * the nested map fragment and asks for the map asynchronously. When onMapReady delivers the map,
 * it turns on the my-location layer if both location permissions are granted, starts
 * HttpRequestService to fetch the places, and marks the venue read from the local event table. The
 * places arrive as a GET_NEARBY_POI broadcast, and ResponseReceiver adds one marker per place to
 * that same map. onDestroy removes the map fragment and unregisters the receiver.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.storage.EventDBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPOI extends android.app.Fragment implements OnMapReadyCallback {

    /**
     * Camera zoom used when centring on the venue.
     */
    static final private Float zoomLevel = 14f;

    private Context mContext;

    /**
     * Set in onMapReady; ResponseReceiver draws on it, so place markers can only be added once the
     * map has been delivered.
     */
    private GoogleMap maps;

    private String selectedEventId;

    private View rootView;

    MapFragment mapFragment;

    /**
     * Kept so onDestroy can unregister this same instance; it is set to null afterwards so the
     * unregister runs once.
     */
    private ResponseReceiver mDownloadStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        Bundle extras = getArguments();
        selectedEventId = extras.getString("com.quaverix.event.selectedEventId");

        // The receiver is registered on the application context and is unregistered in
        // onDestroy.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.event.GET_NEARBY_POI");
        // Instantiates a new ResponseReceiver
        mDownloadStateReceiver =
                new ResponseReceiver();
        // Registers the ResponseReceiver and its intent filter
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mDownloadStateReceiver,
                mStatusIntentFilter);

        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        // Asks for coarse and fine location when fine is not granted and no rationale is due; the
        // request uses code 3, the one onRequestPermissionsResult handles.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field; if it is still attached to a parent from an
        // earlier call it is detached first, since a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // If inflation fails the exception is only printed and rootView keeps its previous value,
        // which may be null.
        try {
            rootView = inflater.inflate(R.layout.nearby_poi_fragment, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        setHasOptionsMenu(true);

        // Below API 21 the map fragment is looked up in this fragment's own manager, from 21 on in
        // the child manager; onDestroy uses the same split to remove it.
        if (Build.VERSION.SDK_INT < 21) {

            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.nearby_poi_map);

        }else{

            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_poi_map);
        }

        // The map arrives later in onMapReady; nothing in this method touches maps.
        mapFragment.getMapAsync(this);

        // With a null name and the inclusive flag, every entry on the back stack of the manager
        // holding this fragment is popped.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {
            // Request code 3 is the one onCreate uses; the map is asked for again, so onMapReady
            // turns the my-location layer on.
            case 3:

                // Only the first result is checked; it belongs to coarse location, the first
                // permission in the onCreate request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // If onCreateView has not run yet, mapFragment is null and the map will be
                    // requested there instead.
                    if(mapFragment != null) {
                        mapFragment.getMapAsync(this);
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }

                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removes the nested map fragment through the same manager onCreateView used; a commit
        // after the state has been saved throws IllegalStateException, which is only printed here.
        try{
            if (Build.VERSION.SDK_INT < 21) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            }else{
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        // Unregisters from the same LocalBroadcastManager and application context used for
        // registration in onCreate.
        if (mDownloadStateReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDownloadStateReceiver);
            mDownloadStateReceiver = null;
        }

        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Stored before the request below starts, so the receiver has a map to add markers to when
        // the answer arrives.
        maps = map;

        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);

        // The location layer needs both permissions; if either is missing the map still loads
        // without it.
        if(permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);

        }

        // Each delivery of the map, including the one requested again after permission is granted,
        // starts a new fetch.
        getNearbyPOI(selectedEventId);

        LocalVariable.eventObj venue = getVenueInfo(selectedEventId);

        // Coordinates are stored as text, and the literal "null" marks a missing value, in which
        // case neither camera nor marker is set; otherwise each string is parsed as a double, so a
        // non-numeric value throws here.
        if(!venue.eventLatitude.equals("null") && !venue.eventLongitude.equals("null")){

            LatLng venueLocation = new LatLng(Double.parseDouble(venue.eventLatitude), Double.parseDouble(venue.eventLongitude));

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(venueLocation, zoomLevel));

            // The marker needs a place name; without one the camera still moves to the venue.
            if(!venue.eventPlaceName.equals("null")){

                map.addMarker(new MarkerOptions().position(venueLocation).title(venue.eventPlaceName));

            }

        }
    }

    /**
     * Returns at once; the places are handled only when a GET_NEARBY_POI broadcast reaches
     * ResponseReceiver.
     */
    private void getNearbyPOI(String eventId){

        Intent intent = new Intent(mContext, HttpRequestService.class);

        intent.setAction("get_event_interest_places");

        intent.putExtra("com.quaverix.event.selectedEventId", eventId);

        mContext.startService(intent);
    }

    /**
     * Builds an eventObj from fixed column indexes of the event row; the index order must follow
     * the constructor's parameter order, and onMapReady reads eventLatitude, eventLongitude and
     * eventPlaceName from the result.
     */
    private LocalVariable.eventObj getVenueInfo(String eventId){

        EventDBAdapter eventDetailDB = new EventDBAdapter(mContext);
        eventDetailDB.open();

        Cursor eventCursor = eventDetailDB.getRowByEventId(eventId);

        LocalVariable.eventObj eventObj = new LocalVariable.eventObj(eventCursor.getString(4), eventCursor.getString(6), eventCursor.getString(7),
                eventCursor.getString(1), eventCursor.getString(8), eventCursor.getString(5), eventCursor.getString(9), eventCursor.getString(18),
                eventCursor.getString(11), eventCursor.getString(12), eventCursor.getString(13), eventCursor.getString(20), eventCursor.getString(21),
                eventCursor.getString(10), eventCursor.getString(28), eventCursor.getString(27), eventCursor.getString(29), eventCursor.getString(30), eventCursor.getString(31));

        return eventObj;
    }

    /**
     * Parses the JSON reply broadcast for nearby places. Codes "404", "401" and any other code do
     * nothing; "200" adds one marker per element of "data", using its latitude, longitude and
     * place fields.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.quaverix.event.GET_NEARBY_POI")){

                // The reply JSON travels under this extra key; a malformed string ends in the
                // outer catch with no markers added.
                String returnString = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");

                try {

                    JSONObject returnObj = new JSONObject(returnString);

                    String responseCode = returnObj.getString("code");

                    switch (responseCode){

                        case "404":

                            break;

                        case "401":

                            break;

                        case "200":
                            try {

                                JSONArray dataArray = returnObj.getJSONArray("data");

                                for(int a = 0; a < dataArray.length(); a++){

                                    // A missing or non-numeric coordinate throws and stops the
                                    // loop; markers already added stay.
                                    LatLng marker = new LatLng(Double.parseDouble(dataArray.getJSONObject(a).getString("google_map_latitude")), Double.parseDouble((dataArray.getJSONObject(a).getString("google_map_longitude"))));

                                    // Each marker is titled with the element's "place" value; a
                                    // data array of three places gives three markers.
                                    maps.addMarker(new MarkerOptions().position(marker).title(dataArray.getJSONObject(a).getString("place")));
                                }

                            }catch (JSONException | NumberFormatException e){

                                e.printStackTrace();
                            }

                            break;

                    }

                } catch (JSONException e) {

                    // A reply whose text is not valid JSON, or has no "code" field, is printed and
                    // otherwise ignored.
                    e.printStackTrace();

                }

            }

        }

    }
}
