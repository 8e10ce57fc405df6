package com.quaverix.event.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the attendee's new profile picture, read from the given path, to the backend and
 * broadcasts the backend's reply ({"status": <the picture's address>}) under
 * com.miceapp.event.UPLOAD_PROFILE_PIC.
 */
public class UploadProfilePic extends IntentService {

    public UploadProfilePic() {
        super("UploadProfilePic");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String body;
        if (!LocalUtil.isNetworkAvailable(this)) {
            body = "no_network_available";
        } else {
            try {
                Bundle form = new Bundle();
                form.putString("attendee_id", intent.getStringExtra("attendee_id"));
                form.putString("profile_pic", Base64.encodeToString(read(intent.getStringExtra("profilePicPath")), Base64.NO_WRAP));
                body = HttpRequestService.post(this, intent.getAction(), form);
            } catch (IOException e) {
                body = "request time out";
            }
        }
        // This action and key are literals. The key equals UploadFeedMedia.RESULT, and receivers
        // must use exactly these strings.
        Intent result = new Intent("com.miceapp.event.UPLOAD_PROFILE_PIC");
        result.putExtra("om.miceapp.event.REQUEST_RESULT", body);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /** The bytes of the file at path; UploadFeedMedia reads its photo with it too. */
    static byte[] read(String path) throws IOException {
        // Try-with-resources closes the file even when a read fails. A missing file throws
        // FileNotFoundException, which is an IOException the callers catch.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file and never 0 with this non-empty buffer, so an empty
            // file gives an empty array.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
