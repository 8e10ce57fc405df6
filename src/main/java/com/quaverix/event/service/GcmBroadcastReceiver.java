package com.quaverix.event.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them over to {@code GCMMessageHandler_v2}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

  /**
   * The wake lock taken for this intent is released by the handler through completeWakefulIntent.
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    // Explicitly specify that GCMMessageHandler_v2 will handle the intent.
    GCMMessageHandler_v2.enqueueWork(context, intent);
  }
}
