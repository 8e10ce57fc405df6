/*
 * Opens a time picker preset to the current time and sends the chosen hour and minute, with its
 * "title" argument, to the target fragment. Before showing it, the caller must set a "title"
 * argument and a target fragment that implements TimePickerDialogSetTimeListener.
 */
package com.quaverix.event.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker titled by its "title" argument; the time chosen goes, with that title, to the
 * target fragment.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface TimePickerDialogSetTimeListener {
        void onFinishEditDialog(int hour, int minute, String title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The final true makes the picker 24-hour, so onTimeSet gets hourOfDay from 0 to 23; at
        // 2:05 pm it opens at 14:05.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setTitle(getArguments().getString("title"));
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((TimePickerDialogSetTimeListener) getTargetFragment())
                .onFinishEditDialog(hourOfDay, minute, getArguments().getString("title"));
    }
}
