/*
 * Monitors beacon regions built from the stored beacon table. On entry it posts throttled
 * notifications and reports inside/outside statistics. Create resets the shared static lists,
 * loads the enabled rows into regions and matching beaconObj records, registers a local receiver,
 * and connects the BeaconManager, whose ready callback starts monitoring the regions. The
 * monitoring listener matches each entered or exited region against beaconObjs, then calls
 * postNotificationIntent, updateNotificationSendTime and updateIbeaconsStatistic. All three read
 * the static currentContext, so Create must run before them. stop ends monitoring and removes the
 * receiver registration.
 */
package com.quaverix.event.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.activity.BeaconsActivity;
import com.quaverix.event.activity.EventDetailActivity;
import com.quaverix.event.activity.EventListActivity;
import com.quaverix.event.storage.EventDBAdapter;
import com.quaverix.event.storage.IBeaconsDBAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EstimoteManager {
	
	private static NotificationManager notificationManager;
	private static BeaconManager beaconManager;
	
	/**
	 * Set by Create. It is used for database access, the statistics service and pending intents,
	 * so those calls need Create to have run first.
	 */
	private static Context currentContext;
	
	/**
	 * Both lists are filled together by registerRegions, one entry per enabled row. They are
	 * replaced on each Create.
	 */
	private static ArrayList<Region> regions = new ArrayList<Region>();
	private static ArrayList<LocalVariable.beaconObj> beaconObjs = new ArrayList<LocalVariable.beaconObj>();
	
	static int notificationCount = 0;

	/**
	 * Order matters: the lists are rebuilt and filled before connect, so onServiceReady sees every
	 * region. registerRegions runs outside the try, so a malformed UUID or number in a row throws
	 * out of Create to the caller.
	 */
	public static void Create(NotificationManager notificationMgr, Context context, Intent intent) {
		// Fresh lists keep a repeated Create from monitoring and matching each row twice.
		regions = new ArrayList<Region>();
		beaconObjs = new ArrayList<LocalVariable.beaconObj>();
		
		registerRegions(context);
		
		//listen for beacon status updates
		mUpdateBeaconStatusIntentFilter = new IntentFilter("com.quaverix.event.UPDATE_BEACONS_STATUS");
		mResponseReceiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(mResponseReceiver, mUpdateBeaconStatusIntentFilter);
		
		try{
			notificationManager = notificationMgr;
		    currentContext = context;
		    beaconManager = new BeaconManager(currentContext);
		    
		    // Background scans last one second, with zero wait between scan cycles.
		    beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);
		    
		    beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
		    	@Override
		    	public void onEnteredRegion(Region region, List<Beacon> beacons) {
		    		String regionId = region.getIdentifier();
		    		//check main beacons or promotion beacons
		    		if(region.getMinor()!=null){
		    			// Regions with a minor come only from rows whose type is not mainBeacon,
		    			// so a row must match uuid, major and minor exactly. The row UUID is
		    			// lowercased because java.util.UUID.toString produces lowercase hex.
		    			String regionBeaconUuid = region.getProximityUUID().toString();
		    			String regionBeaconMajor = region.getMajor().toString();
		    			String regionBeaconMinor = region.getMinor().toString();		    			
		    			// Only the first matching row is handled; the return below stops the loop,
		    			// so later duplicate rows are ignored.
		    			for(int i =0;i<beaconObjs.size();i++){
		    				//check identifier
		    				String beacon_uuid = beaconObjs.get(i).beacon_uuid.toLowerCase();
		    				String beacon_major = beaconObjs.get(i).beacon_major;
		    				String beaco_minor = beaconObjs.get(i).beaco_minor;
		    				String beacon_notify_title = beaconObjs.get(i).beacon_notify_title;
		    				String beacon_notify_detail = beaconObjs.get(i).beacon_notify_detail;
		    				String beacon_notify_action = beaconObjs.get(i).beacon_notify_action;
		    				String beacon_notify_id = beaconObjs.get(i).beacon_notify_id;
		    				String attendee_id = beaconObjs.get(i).attendee_id;
		    				String attendee_fullname = beaconObjs.get(i).attendee_fullname;
		    				String beacon_id = beaconObjs.get(i).beacon_id;
		    				Long messageSendTime = beaconObjs.get(i).messageSendTime;
		    				String status = beaconObjs.get(i).status;
		    				String interval = beaconObjs.get(i).interval;
		    				String intervalType = beaconObjs.get(i).intervalType;
		    				String totalToPush = beaconObjs.get(i).totalToPush;
		    				String totalHashPushed = beaconObjs.get(i).totalHashPushed;
		    				String eventId = beaconObjs.get(i).eventId;
		    				
		    				if(beacon_uuid.equals(regionBeaconUuid)){
		    					//if found, check major
		    					if(beacon_major.equals(regionBeaconMajor)){
		    						if(beaco_minor.equals(regionBeaconMinor)){
		    							// "null" is the stored text for a missing value. A
		    							// notification goes out only when a notify id exists,
		    							// status is "enable", and the push cap allows it.
		    							// totalToPush "0" means no cap; totalToPush "3" with
		    							// totalHashPushed "3" gives 3 > 3, which is false, so
		    							// nothing is sent. Both counts must parse as integers.
		    							if(!beacon_notify_id.equals("null")){
		    								//check beacon enable or disable push notification
		    								if(status.equals("enable")){
		    									//if push notification still remaining
		    									if(Integer.parseInt(totalToPush)==0 || Integer.parseInt(totalToPush) > Integer.parseInt(totalHashPushed)){
				    								//check last notification sent time, if over 'interval' that set by user, notify again 
				    								Long timenow = System.currentTimeMillis();
				    								// The interval is converted to milliseconds by unit:
				    								// "2" with "hour" gives 7,200,000 and "30" with
				    								// "minute" gives 1,800,000. Any other unit leaves
				    								// the raw number as milliseconds.
				    								Long intervalMillisecond = Long.parseLong(interval);
				    								if(intervalType.equals("hour")){
				    									intervalMillisecond = intervalMillisecond * 3600000;
				    								}else if(intervalType.equals("minute")){
				    									intervalMillisecond = intervalMillisecond * 60000;
				    								}
				    								
				    								// The comparison is strict. With a 30-minute
				    								// interval and the last send at T, an entry at
				    								// T+1,000,000 ms is skipped and one at T+1,900,000
				    								// ms sends. A stored send time of 0 lets the first
				    								// entry send.
				    								if((timenow-messageSendTime)>intervalMillisecond){
				    									//push notification
						    							postNotificationIntent(beacon_notify_title, beacon_notify_detail, beacon_notify_action, beacon_notify_id, attendee_fullname, eventId, currentContext);
				    									//update notification sent time
						    							updateNotificationSendTime(beacon_id, timenow, Integer.parseInt(totalHashPushed));
				    									// Updating the in-memory copy as well as the
				    									// database keeps the next entry event within the
				    									// same run from sending again early or past the total.
				    									beaconObjs.get(i).messageSendTime = timenow;
				    									// Example: "2" becomes "3", which is the same value
				    									// updateNotificationSendTime writes to the row.
				    									beaconObjs.get(i).totalHashPushed = String.valueOf(Integer.parseInt(totalHashPushed) + 1);
				    								}
		    									}
		    								}
		    							}
		    							// The inside statistic is reported for every matching
		    							// entry, whether or not a notification was sent.
		    							updateIbeaconsStatistic("inside", beacon_id, attendee_id);
		    							
		    							return;
		    						}
		    					}
		    				}
		    			}
		    		}else{
		    			//promotion beacon
		    			String regionBeaconUuid = region.getProximityUUID().toString();
		    			// A region without a minor is built only from mainBeacon rows, whose minor
		    			// is stored as "null". A region without a major matches on uuid alone.
		    			for(int i =0;i<beaconObjs.size();i++){		    				
		    				String beacon_uuid = beaconObjs.get(i).beacon_uuid.toLowerCase();
		    				String beaco_minor = beaconObjs.get(i).beaco_minor;
		    				String beacon_notify_title = beaconObjs.get(i).beacon_notify_title;
		    				String beacon_notify_detail = beaconObjs.get(i).beacon_notify_detail;
		    				String beacon_notify_action = beaconObjs.get(i).beacon_notify_action;
		    				String beacon_notify_id = beaconObjs.get(i).beacon_notify_id;
		    				String attendee_id = beaconObjs.get(i).attendee_id;
		    				String attendee_fullname = beaconObjs.get(i).attendee_fullname;
		    				String beacon_id = beaconObjs.get(i).beacon_id;
		    				Long messageSendTime = beaconObjs.get(i).messageSendTime;
		    				String status = beaconObjs.get(i).status;
		    				String interval = beaconObjs.get(i).interval;
		    				String intervalType = beaconObjs.get(i).intervalType;
		    				String totalToPush = beaconObjs.get(i).totalToPush;
		    				String totalHashPushed = beaconObjs.get(i).totalHashPushed;
		    				String eventId = beaconObjs.get(i).eventId;
		    				
		    				// Only rows whose minor is stored as "null" match a region without a minor;
		    				// when the region has a major, the row's major must match it too.
		    				if(beacon_uuid.equals(regionBeaconUuid) && beaco_minor.equals("null")
		    						&& (region.getMajor()==null || beaconObjs.get(i).beacon_major.equals(region.getMajor().toString()))){
		    					if(!beacon_notify_id.equals("null")){
		    						//check beacon enable or disable push notification
		    						if(status.equals("enable")){
		    							//check '0' mean not set will always push notification
		    							if(Integer.parseInt(totalToPush)==0 || Integer.parseInt(totalToPush) > Integer.parseInt(totalHashPushed)){
				    						//check last notification sent time, if over 'interval' that set by user, notify again 
				    						Long timenow = System.currentTimeMillis();
				    						Long intervalMillisecond = Long.parseLong(interval);
				    						if(intervalType.equals("hour")){
				    							intervalMillisecond = intervalMillisecond * 3600000;
				    						}else if(intervalType.equals("minute")){
				    							intervalMillisecond = intervalMillisecond * 60000;
				    						}
				    						
				    						// Uses the same cap and interval throttling as the
				    						// branch above. This branch does not report an inside
				    						// statistic.
				    						if((timenow-messageSendTime)>intervalMillisecond){
				    							//push notification
				    							postNotificationIntent(beacon_notify_title, beacon_notify_detail, beacon_notify_action, beacon_notify_id, attendee_fullname, eventId, context);
				    							//update notification sent time
				    							updateNotificationSendTime(beacon_id, timenow, Integer.parseInt(totalHashPushed));
				    							beaconObjs.get(i).messageSendTime = timenow;
				    							beaconObjs.get(i).totalHashPushed = String.valueOf(Integer.parseInt(totalHashPushed) + 1);
				    						}
		    							}
		    						}
		    					}
		    					
		    					// Returns on the first row that matches, even when no notification
		    					// was sent.
		    					return;
		    				}
		    			}
		    		}
		    	}

		    	@Override
		    	public void onExitedRegion(Region region) {
		    		// Only regions with a minor report an exit, so leaving a uuid-only or
		    		// uuid+major region records nothing.
		    		if(region.getMinor()!=null){
		    			String regionBeaconUuid = region.getProximityUUID().toString();
		    			String regionBeaconMajor = region.getMajor().toString();
		    			String regionBeaconMinor = region.getMinor().toString();		    			
		    			for(int i =0;i<beaconObjs.size();i++){
		    				//check identifier
		    				String beacon_uuid = beaconObjs.get(i).beacon_uuid.toLowerCase();
		    				String beacon_major = beaconObjs.get(i).beacon_major;
		    				String beaco_minor = beaconObjs.get(i).beaco_minor;
		    				String beacon_notify_title = beaconObjs.get(i).beacon_notify_title;
		    				String beacon_notify_detail = beaconObjs.get(i).beacon_notify_detail;
		    				String beacon_notify_action = beaconObjs.get(i).beacon_notify_action;
		    				String beacon_notify_id = beaconObjs.get(i).beacon_notify_id;
		    				String attendee_id = beaconObjs.get(i).attendee_id;
		    				String attendee_fullname = beaconObjs.get(i).attendee_fullname;
		    				String beacon_id = beaconObjs.get(i).beacon_id;
		    				
		    				if(beacon_uuid.equals(regionBeaconUuid)){
		    					//if found, check major
		    					if(beacon_major.equals(regionBeaconMajor)){
		    						if(beaco_minor.equals(regionBeaconMinor)){
		    							updateIbeaconsStatistic("outside", beacon_id, attendee_id);
		    							
		    							return;
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
	    	});
		    
		    // Connects to the Beacon service & set up region
		    beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
		    	// One try wraps the whole loop, so the first region that fails to start stops
		    	// monitoring of the remaining ones.
		    	@Override public void onServiceReady() {
		    		try {
						for(int i=0;i<regions.size();i++){
			    			beaconManager.startMonitoring(regions.get(i));
			    		}
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    });
			}catch(Exception e){
			}
	}
	
	/**
	 * Loads the event row for eventId, saves it as the selected event and attendee in shared
	 * preferences, then posts a big-text notification whose id is notify_id parsed as an int.
	 * Posting again with the same notify_id replaces the earlier notification. If no event row
	 * exists, nothing is saved or posted.
	 */
	public static void postNotificationIntent(String notify_title, String notify_detail, String notify_action, String notify_id, String attendeeFullName, String eventId, Context context){
		EventDBAdapter eventAdapter =  new EventDBAdapter(currentContext);
		eventAdapter.open();
		Cursor cursorEventSelected = eventAdapter.getRowByEventId(eventId);
		if (cursorEventSelected.moveToFirst()){
			// The numbers are column positions in the row returned by getRowByEventId. Columns 30
			// and 31 may be null and are normalised below.
			String event_theme_color = cursorEventSelected.getString(30);
			String eevnt_background_image = cursorEventSelected.getString(31);
			
			String selectedEventTitle = cursorEventSelected.getString(4);
			String selectedEventVenue = cursorEventSelected.getString(5);
			String selectedEventStartTime = cursorEventSelected.getString(6);
			String selectedEventEndTime = cursorEventSelected.getString(7);
			String selectedEventVIconURL = cursorEventSelected.getString(8);
			String selectedEventVBanner = cursorEventSelected.getString(9);

			String attendeeCode = cursorEventSelected.getString(18);
			String firstName = cursorEventSelected.getString(11);
			String middleName = cursorEventSelected.getString(12);
			String lastName = cursorEventSelected.getString(13);		
			String attendee_id = cursorEventSelected.getString(10);
			
			String home_page = cursorEventSelected.getString(20);
			String event_website = cursorEventSelected.getString(21);
			String attendeeId = cursorEventSelected.getString(10);
		
			// Converts null to the "null" text so the extras carry the same marker used elsewhere
			// for a missing value.
			if(event_theme_color==null){
				event_theme_color = "null";
			}
			if(eevnt_background_image==null){
				eevnt_background_image = "null";
			}
			
			//save selected event
			SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
		    // The preference file name and the key are the same string resource; apply writes
		    // asynchronously.
		    SharedPreferences.Editor prefsEditor = sharedPref.edit();
		    prefsEditor.putString(context.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
		    prefsEditor.apply();
		    
		 	//save selected event attendeeid
			SharedPreferences sharedPrefEventAtteendeeId = context.getSharedPreferences(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
		    SharedPreferences.Editor prefsEditorEventAttendeeId = sharedPrefEventAtteendeeId.edit();
		    prefsEditorEventAttendeeId.putString(context.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendee_id);
		    prefsEditorEventAttendeeId.apply();			
			
			Bundle extras = new Bundle();
			// The extra's key is the notify id and its value is the action. BeaconsActivity
			// receives it through getPendingIntent.
			extras.putString(notify_id, notify_action);
			
			// The text has three lines: "Hi, " plus the full name, then the title, then the
			// detail.
			String message = "Hi, "+attendeeFullName + "\n" + notify_title + "\n" + notify_detail;
			
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(currentContext)
					    .setSmallIcon(R.mipmap.ic_launcher)
					    .setContentTitle(notify_title)
					    .setContentText(message)
					    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();  
			bigTextStyle.setBigContentTitle(notify_title);
			bigTextStyle.bigText(message);
			mBuilder.setStyle(bigTextStyle);
			
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setAutoCancel(true);
			
			//go to event profile
			Intent resultIntent = new Intent(context, EventDetailActivity.class);
			//pass data
			resultIntent.putExtra("com.quaverix.event.selectedEventId", eventId);
			resultIntent.putExtra("com.quaverix.event.selectedEventTitle", selectedEventTitle);
			resultIntent.putExtra("com.quaverix.event.selectedEventIconURL", selectedEventVIconURL);
			resultIntent.putExtra("com.quaverix.event.selectedEventStartTime", selectedEventStartTime);
			resultIntent.putExtra("com.quaverix.event.selectedEventEndTime", selectedEventEndTime);
			resultIntent.putExtra("com.quaverix.event.selectedEventVenue", selectedEventVenue);
			resultIntent.putExtra("com.quaverix.event.selectedEventBanner", selectedEventVBanner);
			resultIntent.putExtra("com.quaverix.event.selectedFunctionPage", "0");
			
			resultIntent.putExtra("attendeeCode", attendeeCode);
			resultIntent.putExtra("firstName", firstName);
			resultIntent.putExtra("middleName", middleName);
			resultIntent.putExtra("lastName", lastName);
			resultIntent.putExtra("home_page", home_page);
			resultIntent.putExtra("event_website", event_website);
			resultIntent.putExtra("attendee_id", attendeeId);
			
			resultIntent.putExtra("event_theme_color", event_theme_color);
			resultIntent.putExtra("eevnt_background_image", eevnt_background_image);
			
			Intent successIntent = new Intent(context, EventListActivity.class);
			
			// EventListActivity sits under EventDetailActivity, so Back from the detail screen
			// returns to the list rather than leaving the app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);  
		    stackBuilder.addNextIntent(successIntent);  
		    stackBuilder.addNextIntent(resultIntent); 
		    
			// A stored action opens BeaconsActivity. Without one, tapping opens the event detail
			// on the stack built above.
			if(!notify_action.equals("null")){
				// notify_id doubles as the request code, so it must be numeric. Different ids keep
				// separate pending intents.
				mBuilder.setContentIntent(getPendingIntent(extras, Integer.parseInt(notify_id)));
			}else{
				mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
				mBuilder.setContentIntent(stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			
			//heads up notification
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			
			mBuilder.setAutoCancel(true);
			
			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(Integer.parseInt(notify_id), mBuilder.build());
		}
		
		// Runs whether or not a row was found, so the cursor and adapter are released either way.
		cursorEventSelected.close();
		eventAdapter.close();
	}
	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same request
	 * code, so the newest action for a beacon wins.
	 */
	private static PendingIntent getPendingIntent(Bundle extras, int notificationId) {
		Intent intent = new Intent(currentContext, BeaconsActivity.class);
		intent.putExtras(extras);
		intent.putExtra("com.quaverix.event.BeaconKey", String.valueOf(notificationId));
		return PendingIntent.getActivity(currentContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Every exception, including one from a null beaconManager when Create failed early, is
	 * swallowed so that the receiver is still unregistered.
	 */
	public static void stop(Context context) {
        Region region;
        try {
        	for (int i=0; i< regions.size();i++){
                region = regions.get(i);
                
                beaconManager.stopMonitoring(region);
                //onStop
                beaconManager.disconnect();
            }
        }catch(Exception e){}
        
		if(context!=null){
			LocalBroadcastManager.getInstance(context).unregisterReceiver(mResponseReceiver);
		}
    }
	
	/**
	 * Reads every beacon row and, for rows whose enable column is "true", appends a Region and a
	 * beaconObj. Column numbers are positions in the row returned by getAllBeaconRows; event_id
	 * comes from column 1.
	 */
	private static void registerRegions(Context context){
		String beacon_id = "";
		String event_id = "";
		String beacon_uuid = "";
		String enable = "";
		String beacon_name = "";
		String beacon_major = "";
		String beacon_minor = "";
		String beacon_type = "";
		String beacon_notify_title = "";
		String beacon_notify_detail = "";
		String beacon_notify_action = "";
		String beacon_notify_id = "";
		String attendee_id = "";
		String attendee_fullname = "";
		String row_id = "";
		String status = "";
		String totalToPush = "";
		String totalHashPushed = "";
		Long messageSendTime = (long) 0;
		String interval = "";
		String intervalType = "";
		String beacon_extra = "";
		
		IBeaconsDBAdapter ibeaconsAdapter =  new IBeaconsDBAdapter(context);
		ibeaconsAdapter.open();
		
		Cursor dbCursor = ibeaconsAdapter.getAllBeaconRows();
		if (dbCursor.moveToFirst()) {
			do {
				//get id
				beacon_id = dbCursor.getString(2);
				enable = dbCursor.getString(3);
				beacon_name = dbCursor.getString(4);
				beacon_type = dbCursor.getString(5);
				beacon_uuid = dbCursor.getString(6);
				beacon_major = dbCursor.getString(7);
				beacon_minor = dbCursor.getString(8);
				beacon_notify_title = dbCursor.getString(9);
				beacon_notify_detail = dbCursor.getString(10);
				beacon_notify_action = dbCursor.getString(11);
				beacon_notify_id = dbCursor.getString(12);
				attendee_id = dbCursor.getString(13);
				attendee_fullname = dbCursor.getString(14);
				row_id = dbCursor.getString(15);
				status = dbCursor.getString(16);
				messageSendTime = dbCursor.getLong(17);
				interval = dbCursor.getString(18);
				
				totalToPush = dbCursor.getString(19);
				
				intervalType = dbCursor.getString(20);
				totalHashPushed = dbCursor.getString(21);
				beacon_extra = dbCursor.getString(22);
				
				event_id = dbCursor.getString(1);
				
				if(enable.equals("true")){
					// Rows that are not mainBeacon need numeric major and minor. mainBeacon rows
					// monitor uuid plus major, or uuid alone when major is "null". Example: a
					// mainBeacon row with major "5" gives Region(id, uuid, 5, null).
					if(!beacon_type.equals("mainBeacon")){
						regions.add(new Region(beacon_id, java.util.UUID.fromString(beacon_uuid), Integer.parseInt(beacon_major), Integer.parseInt(beacon_minor)));
					}else{
						if(!beacon_major.equals("null")){
							regions.add(new Region(beacon_id, java.util.UUID.fromString(beacon_uuid), Integer.parseInt(beacon_major), null));
						}else{
							regions.add(new Region(beacon_id, java.util.UUID.fromString(beacon_uuid), null, null));
						}
					}
					
					// Keeps the raw strings, including "null", because the listener compares
					// against them.
					beaconObjs.add(new LocalVariable.beaconObj(beacon_id, enable, beacon_name, beacon_type, beacon_uuid, beacon_major, 
							beacon_minor, beacon_notify_title, beacon_notify_detail, beacon_notify_action, beacon_notify_id, 
							attendee_id, attendee_fullname, row_id, status, messageSendTime, interval, totalToPush, totalHashPushed, intervalType, beacon_extra, event_id));
				}
			}while(dbCursor.moveToNext());
		}

		// Closing both the cursor and the adapter here ensures each Create opens and releases the
		// database once.
		dbCursor.close();

		ibeaconsAdapter.close();
	}
	
	/**
	 * beacons statistic 
	 */
	static IntentFilter mUpdateBeaconStatusIntentFilter;
	static ResponseReceiver mResponseReceiver;
	static final String beaconsMotionInside = "inside", beaconsMotionOutside = "outside";
	/**
	 * Sends the motion state for one beacon and attendee to HttpRequestService using the shared
	 * context, so Create must have run first. The action string is also the one ResponseReceiver
	 * listens for.
	 */
	public static void updateIbeaconsStatistic(String motionState, String beaconId,String event_attendee_id){
		Intent mServiceIntent = new Intent(currentContext, HttpRequestService.class);
		mServiceIntent.setAction("com.quaverix.event.UPDATE_BEACONS_STATUS");
		mServiceIntent.putExtra("beacon_id", beaconId);
		mServiceIntent.putExtra("event_attendee_id", event_attendee_id);
		mServiceIntent.putExtra("motion_state", motionState);
		currentContext.startService(mServiceIntent);
	}
	/**
	 * Registered in Create and unregistered in stop. It reacts only to the beacon status action,
	 * reading the result string from the broadcast.
	 */
	private static class ResponseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.quaverix.event.UPDATE_BEACONS_STATUS")){
				String updateResult = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
			}
		}
	}
	/*
	 * udpate beacon notification send/push time
	 */
	public static void updateNotificationSendTime(String beaconId, Long sendTime, int pushedHash){
		// Finds the row id for the beacon, writes the new send time, and stores pushedHash + 1 as
		// the pushed count. For example, pushedHash 2 stores "3".
		IBeaconsDBAdapter ibeaconsAdapter =  new IBeaconsDBAdapter(currentContext);
		ibeaconsAdapter.open();
		Cursor c = ibeaconsAdapter.getBeaconRowByBeaconId(beaconId);
		long testRowId = checkBeacons(c, beaconId);
		// testRowId is -1 when no row in the cursor carries this beacon id.
		ibeaconsAdapter.updateBeaconRowSentTime(testRowId, sendTime);
		//update Pushed hash
		ibeaconsAdapter.updatePushedTime(testRowId, String.valueOf(pushedHash+1));
		
		c.close();
		ibeaconsAdapter.close();
	}
	/**
	 * Scans the cursor for the first row whose column 2 equals beaconId and returns its column 0.
	 * It returns -1 for an empty cursor or when no row matches.
	 */
	private static int checkBeacons(Cursor c, String beaconId){
		if (c.moveToFirst()) {
			do {
				String beaconIdFromDB = c.getString(2);
				if(beaconIdFromDB.equals(beaconId)){
					return c.getInt(0);
				}		
			} while (c.moveToNext());
		}
		return -1;
	}
}
