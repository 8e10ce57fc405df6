/*
 * Builds a Play Services barcode detector whose processor passes the first detection to
 * returnBarcode on the UI thread, plus a CameraSource that feeds it frames. The camera starts in
 * onResume only once the CAMERA permission is held. It stops in onPause and is released in
 * onDestroy. If the detector is not operational, no camera source is made and only a status
 * message is shown.
 */
package com.quaverix.event.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.quaverix.event.R;

import java.io.IOException;

/**
 * Reads a badge or QR code with the camera and returns the first one found as the "barcode"
 * extra with CommonStatusCodes.SUCCESS. Leaving without a code returns no data.
 */
public class ScanBarCodeActivity extends BaseActivity {
    static final int CAMERA_PERMISSION_REQUEST = 1;
    TextView textViewStatus;
    /**
     * Left null when the detector is not operational; every lifecycle method checks for that
     * before touching it.
     */
    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bar_code);
        textViewStatus = (TextView) findViewById(R.id.scan_status);

        BarcodeDetector detector = new BarcodeDetector.Builder(getApplicationContext()).build();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Detections arrive on the detector's own thread, so the result is posted to the
                // UI thread before the activity is touched; when a frame holds several codes only
                // index 0 is returned.
                if (barcodes.size() > 0) {
                    final Barcode barcode = barcodes.valueAt(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnBarcode(barcode);
                        }
                    });
                }
            }
        });
        if (detector.isOperational()) {
            cameraSource = new CameraSource.Builder(getApplicationContext(), detector).build();
            // The permission dialog pauses this activity, and the onResume that follows starts the
            // camera once the permission is held.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        } else {
            detector.release();
            textViewStatus.setText(R.string.scan_unavailable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled; in that case or on denial only
        // the status text changes and the activity stays open.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            textViewStatus.setText(R.string.scan_unavailable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraSource != null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // start throws IOException when the camera cannot be opened, and the status text
                // then says scanning is unavailable.
                cameraSource.start();
            } catch (IOException e) {
                textViewStatus.setText(R.string.scan_unavailable);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    void returnBarcode(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra("barcode", barcode);
        // The caller reads the Parcelable Barcode back from the result Intent under the barcode
        // key, with SUCCESS as the result code.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
