/*
 * Unbound sticky service that hands each start command to EstimoteManager.Create and calls
 * EstimoteManager.stop when it is destroyed.
 */
package com.quaverix.event.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BeaconsServices extends Service {

	Context mContext;
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		try {
			// Create runs again on every start command and rebuilds the static region lists.
			EstimoteManager.Create((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE), this, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return START_STICKY;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mContext is null if onStartCommand never ran; stop skips receiver unregistration in that
		// case.
		EstimoteManager.stop(mContext);
	}
}
