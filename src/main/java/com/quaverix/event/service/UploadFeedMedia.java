/*
 * Handles each queued intent on the IntentService worker thread, one at a time. When the network
 * is up, it reads the photo file, Base64-encodes it without line breaks into a form with the
 * attendee, post id and caption, and posts the form using the intent's action. It then broadcasts
 * the reply text locally under UPLOAD_FEED_MEDIA.
 */
package com.quaverix.event.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Uploads a new feed post's photo (the file at extra feedMediaPath) for the post feedId, and
 * broadcasts the backend's reply body as UPLOAD_FEED_MEDIA.
 */
public class UploadFeedMedia extends IntentService {
    public static final String UPLOAD_FEED_MEDIA = "com.miceapp.event.UPLOAD_FEED_MEDIA";
    public static final String RESULT = "om.miceapp.event.REQUEST_RESULT";

    public UploadFeedMedia() {
        super("UploadFeedMedia");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String body;
        if (!LocalUtil.isNetworkAvailable(this)) {
            body = "no_network_available";
        } else {
            try {
                // A missing or unreadable file throws IOException here, so it is reported with the
                // same time-out text as a failed post.
                byte[] media = UploadProfilePic.read(intent.getStringExtra("feedMediaPath"));
                Bundle form = new Bundle();
                form.putString("attendee_id", intent.getStringExtra("attendee_id"));
                form.putString("feedId", intent.getStringExtra("feedId"));
                form.putString("caption", intent.getStringExtra("caption"));
                form.putString("media", Base64.encodeToString(media, Base64.NO_WRAP));
                body = HttpRequestService.post(this, intent.getAction(), form);
            } catch (IOException e) {
                body = "request time out";
            }
        }
        // Receivers read either the backend reply or one of the two error texts from the RESULT
        // extra.
        Intent result = new Intent(UPLOAD_FEED_MEDIA);
        result.putExtra(RESULT, body);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
