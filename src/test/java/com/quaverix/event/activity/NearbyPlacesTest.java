/*
 * Checks NearbyPOI for the Summit: each test picks the drawer entry and calls onMapReady with a
 * GoogleMap built on java.lang.reflect.Proxy delegates. Each delegate call named moveCamera,
 * addMarker or setMyLocationEnabled is appended to shown as a string. Tests therefore assert the
 * exact sequence of camera moves and markers, and whether the location layer was turned on. Every
 * other map call returns null and leaves no entry.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.event.Attendee;
import com.quaverix.event.Drive;
import com.quaverix.event.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map is drawn by Google Play services, which these machines lack, so they never hand the
 * screen its map: the test hands it one in their place, whose drawing side records what the screen
 * asks it to show.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {
    private BackendServer server;
    private EventDetailActivity event;
    /**
     * Shared by every map built during one test, so a second map() appends to the same list. JUnit
     * creates a new instance per test, so each test starts with it empty.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void openEvent() throws Exception {
        server = Attendee.startServer();
        event = Attendee.openEvent("Quaverix Summit 2027");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the drawer's Nearby Places module, then hands the screen its map as Google Play services do once loaded. */
    private void openNearbyPlaces() {
        Attendee.pick("Nearby Places");
        NearbyPOI screen = (NearbyPOI) event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        screen.onMapReady(map());
        // Runs after onMapReady. The expected lists put the venue's camera and marker before the
        // places, which come from the server's reply.
        Drive.services();
    }

    /** A map whose drawing side notes each camera move and marker, with its position and title. */
    private GoogleMap map() {
        // Loading the maps module sets up the camera updates (MapsInitializer); these keep their arguments.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(args)));
        // The camera factory delegate returns each call's own argument array wrapped, so a
        // CameraUpdate carries, for example, [position, 14.0]. moveCamera unwraps it and logs
        // elements 0 and 1, giving "camera lat/lng: (1.2644,103.822) zoom 14.0".
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("moveCamera")) {
                        Object[] update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                        shown.add("camera " + update[0] + " zoom " + update[1]);
                    } else if (method.getName().equals("addMarker")) {
                        MarkerOptions marker = (MarkerOptions) args[0];
                        // Logged as title then LatLng.toString(), e.g. "marker VivoCity lat/lng:
                        // (1.2643,103.822)".
                        shown.add("marker " + marker.getTitle() + " " + marker.getPosition());
                    } else if (method.getName().equals("setMyLocationEnabled")) {
                        shown.add("my location " + args[0]);
                    }
                    // Null is returned for every call, including the three recorded above.
                    return null;
                }));
    }

    @Test
    public void theVenueAndThePlacesNearItAreMarked() {
        openNearbyPlaces();

        // lastRequest reads the parameters of the latest request by name; the places request must
        // carry event id 102 under this key.
        assertEquals("102", server.lastRequest("get_event_interest_places").get("com.quaverix.event.selectedEventId"));
        assertEquals(Arrays.asList(
                "camera lat/lng: (1.2644,103.822) zoom 14.0",
                "marker Harbourfront Convention Centre lat/lng: (1.2644,103.822)",
                "marker VivoCity lat/lng: (1.2643,103.822)",
                "marker Sentosa Boardwalk lat/lng: (1.262,103.82)",
                "marker Mount Faber Park lat/lng: (1.2717,103.8188)"), shown);
    }

    @Test
    public void grantingLocationTurnsOnTheMyLocationLayer() {
        openNearbyPlaces();
        // Opening the screen asks for coarse and fine location together. Until they are granted,
        // no "my location true" entry is logged.
        ShadowActivity.PermissionsRequest asked = shadowOf(event).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        assertFalse(shown.contains("my location true"));

        // After the grant the screen asks its mapFragment for the map again. The replacement calls
        // back at once with a new proxy map, which appends to the same shown list.
        shadowOf(event.getApplication()).grantPermissions(asked.requestedPermissions);
        NearbyPOI screen = (NearbyPOI) event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
        // Google Play services hand the screen its map again when it asks for it
        screen.mapFragment = new MapFragment() {
            @Override
            public void getMapAsync(OnMapReadyCallback callback) {
                callback.onMapReady(map());
            }
        };
        // Delivered to the activity with both permissions granted; the new map must then log "my
        // location true".
        event.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(shown.contains("my location true"));
    }

    @Test
    public void aReplyOtherThan200AddsNoPlaces() throws Exception {
        // Iterates backwards so that each remove() leaves the unvisited indices valid. With no
        // places left for event 102, only the venue's camera and marker are logged.
        JSONArray places = server.list("interest_places");
        for (int i = places.length() - 1; i >= 0; i--) {
            if (places.getJSONObject(i).getString("event_id").equals("102")) {
                places.remove(i);
            }
        }

        openNearbyPlaces();

        assertEquals(Arrays.asList(
                "camera lat/lng: (1.2644,103.822) zoom 14.0",
                "marker Harbourfront Convention Centre lat/lng: (1.2644,103.822)"), shown);
    }
}
