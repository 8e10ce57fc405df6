/*
 * Starts or stops the BeaconsServices service as the Bluetooth adapter turns on or off. The static
 * estimoteServiceIntent holds the running service's intent and acts as the flag that prevents
 * double starts or stops. On API levels below 18 it does nothing.
 */
package com.quaverix.event.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BeaconsReceiver extends BroadcastReceiver {
	Context mContext;
	
	/**
	 * Non-null only while this receiver has started the service; it is shared by every receiver
	 * instance in the process, because Android creates a new receiver object per broadcast.
	 */
	public static Intent estimoteServiceIntent = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
	        BeaconsIntent(intent, "bluetooth");
	}

	private void BeaconsIntent(Intent intent, String sender) {
		String action = intent.getAction();
	    
		// Only adapter state changes are handled; TURNING_ON and OFF fall through the switch
		// unchanged.
		if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	        switch(state) {
	            case BluetoothAdapter.STATE_TURNING_OFF:
	            	//bluetooth turning off
	            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
		            	if(estimoteServiceIntent!=null){
		            		mContext.stopService(estimoteServiceIntent);
		            		estimoteServiceIntent = null;
		            	}
	            	}
	            	break;
	            case BluetoothAdapter.STATE_ON:
	            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
	            		//bluetooth on
	                    if(estimoteServiceIntent==null){
	                    	estimoteServiceIntent = new Intent(mContext, BeaconsServices.class);
	    	                mContext.startService(estimoteServiceIntent);
	                    }
	            	}
	            	break;
	        }
		}
	}
}
