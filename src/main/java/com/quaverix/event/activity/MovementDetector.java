/*
 * Turns sensor readings into a single movement strength for a listener. Each event's first three
 * values are combined into the length of their vector, which is logged and then passed on as an
 * int. Events are dropped while no listener is set.
 */
package com.quaverix.event.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class MovementDetector implements SensorEventListener {
    protected final String TAG = this.getClass().getSimpleName();
    private OnMoveListener mListener;

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        mListener = onMoveListener;
    }

    public interface OnMoveListener {
        void onMove(int acc);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Without a listener the event is ignored, so nothing is computed or logged.
        if (mListener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Magnitude of the acceleration vector
            float G_force = (float) Math.sqrt(x * x + y * y + z * z);
            Log.d(TAG,String.valueOf(G_force));
            // The cast truncates toward zero. For example, values 3, 4, 0 give a magnitude of 5.0,
            // which is passed as 5; a magnitude of 9.9 is passed as 9.
            mListener.onMove((int) G_force);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
