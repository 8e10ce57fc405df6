/*
 * Shows a splash image, then after a delay opens LoginActivity and finishes itself. The image URL
 * and delay are cached in the database under branding id "0". onCreate shows the cached values
 * through getSplashImage, which then asks HttpRequestService for fresh ones. The service's reply
 * arrives as a local broadcast to ResponseReceiver, which stores any new URL and timeout and
 * starts the countdown; with no network the countdown starts at once.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    Context mContext;
    String imageURL;
    ImageLoader imageLoader;
    /* Splash screen minimum lifetime timeout*/
    int splash_timeout = 2000;
    ImageView imageView;
    ResponseReceiver mResponseReceiver;
    IntentFilter mGetSplashImageAndTimingIntentFilter;


    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle icicle) {
        // Window features must be requested before content is added, which is why this comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen_activity);

        mContext = getApplicationContext();
        imageView = (ImageView) findViewById(R.id.splash_screen_image_view);
        imageLoader = new ImageLoader(mContext);

        //Receiver Filters
        mGetSplashImageAndTimingIntentFilter = new IntentFilter("com.quaverix.itbasia.SPLASH_SCEEN");

        // instantiate receiver
        mResponseReceiver = new ResponseReceiver();

        // Registers the ResponseReceiver and its intent filters
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mResponseReceiver,
                mGetSplashImageAndTimingIntentFilter);

        // The receiver is registered above before this call because getSplashImage starts the
        // service whose reply the receiver must catch.
        getSplashImage();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so a reply that arrives after
        // destruction is not delivered here.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    private  class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaverix.itbasia.SPLASH_SCEEN")) {
                String result = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                // Whatever the reply (no network, a non-200 code or unparsable JSON), control
                // still reaches displaySplashImage below, so the splash never waits indefinitely
                // for a good response.
                if (!result.equals("no_network_available")) {
                    try {
                        // if statusCode is not 200 then an error occurred
                        String serverResponseCode = new JSONObject(result).getString("code");
                        if (serverResponseCode.equals("200")) {
                            String imageUrl = new JSONObject(result).getJSONArray("data").getJSONObject(0).getString("splash_image_url");
                            int timeOut = new JSONObject(result).getJSONArray("data").getJSONObject(0).getInt("splash_time_out"); //timeout in second
                            // The server gives seconds, which are stored and used as milliseconds:
                            // a splash_time_out of 3 becomes 3000. splash_timeout is set before
                            // displaySplashImage runs, so the fresh delay applies to this launch.
                            // The new image appears only on a later launch, when getSplashImage
                            // reads it from the database.
                            splash_timeout = timeOut * 1000;
                            storeImageAndTimeOut(imageUrl, splash_timeout);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            displaySplashImage();
        }
    }

    private void requestSplashImage () {
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent forSyncService = new Intent(getBaseContext(), HttpRequestService.class);
            forSyncService.setAction("get_splash_screen");
            forSyncService.putExtra("branding_id", "0");
            getApplicationContext().startService(forSyncService);
        } else {
            displaySplashImage();
        }
    }

    private void storeImageAndTimeOut (String imageUrl, int timeOut) {
        // The literal text "null" means there is no image; in that case neither the URL nor the
        // timeout is saved.
        if (!imageUrl.equals("null")) {
            EventDBAdapter dbAdapter= new EventDBAdapter(mContext);
            Cursor cursor;
            dbAdapter.open();
            // Update-or-insert: an existing row for branding "0" is updated through its id in
            // column 0, and otherwise a new row is inserted. Repeated launches therefore update
            // this row instead of adding one.
            cursor = dbAdapter.getSplashByBrandingId("0");
            if (cursor.moveToFirst()) {
                dbAdapter.updateSplashRow(cursor.getLong(0), "0", imageUrl, timeOut);
            } else {
                dbAdapter.insertSplashRow("0", imageUrl, timeOut);
            }
            cursor.close();
            dbAdapter.close();
        }
    }

    private void getSplashImage () {
        EventDBAdapter dbAdapter= new EventDBAdapter(mContext);
        Cursor cursor;
        dbAdapter.open();
        cursor = dbAdapter.getSplashByBrandingId("0");
        // Column 2 holds the URL and column 3 the delay in milliseconds, as written by
        // storeImageAndTimeOut. With no row, imageURL stays null and the 2000 ms default remains.
        if (cursor.moveToFirst()) {
            imageURL = cursor.getString(2);
            splash_timeout = cursor.getInt(3);
        }

        cursor.close();
        dbAdapter.close();

        if (imageURL != null) {
            imageLoader.DisplaySplashImage(imageURL, imageView,4096, mContext, R.drawable.splash_image); // overwrite and make sure to resize image b4 display
        }

        // Runs even when a cached image was shown, so the cache is refreshed on each launch.
        requestSplashImage();
    }

    private void displaySplashImage() {
         // The Handler is created on the main thread here, so run executes there after
         // splash_timeout milliseconds. finish removes the splash, so Back from the login screen
         // does not return to it.
         new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                /* Create an Intent that will start the Login-Activity. */
                Intent mainIntent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                SplashScreenActivity.this.finish();
            }}, splash_timeout);
    }
}
