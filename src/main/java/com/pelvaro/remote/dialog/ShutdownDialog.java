/*
 * Lets the user pick a shutdown delay and sends a system.shutdown command carrying it through
 * ShortcutUtil's command intent. onCreateDialog fills a NumberPicker with delay labels. OK maps
 * the picked index to a number through a parallel integer array, the neutral button uses a delay
 * of 0, and the negative button cancels. shutdown sends the command only while NetworkUtil reports
 * the device online; otherwise it shows a toast.
 */
package com.pelvaro.remote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelvaro.remote.R;
import com.pelvaro.remote.util.NetworkUtil;
import com.pelvaro.remote.util.ShortcutUtil;
import com.pelvaro.remote.util.ToastUtil;

/**
 * ShutdownDialog class.
 * Contains the shutdown dialog
 */
public class ShutdownDialog extends DialogFragment {

    /**
     * {@link DialogInterface.OnClickListener} instance attributes
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            switch (id) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Reads the picker's current index, so the picker built in onCreateDialog must
                    // exist by the time a button is pressed.
                    shutdown(getDelayValue(shutdownDelay.getValue()));
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    shutdown(0);
                    break;

                default:
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * ShutdownDialog instance attributes.
     */
    private static final String SEPARATOR  = "|";
    public  static final String TAG        = "ShutdownDialog";
    /**
     * Picker whose values are indexes into the label array; assigned in onCreateDialog.
     */
    private NumberPicker shutdownDelay;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // layout inflater and current view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_shutdown, null);

        /* delay management */
        // array
        String [] delays = getResources().getStringArray(R.array.shutdown_delays_label);

        // number picker
        shutdownDelay = (NumberPicker) view.findViewById(R.id.shutdown_delay);
        shutdownDelay.setDisplayedValues(delays);
        // A minimum of 0 and a maximum of length - 1 make every selectable value a valid index
        // into the label array. The same index is later used on the values array.
        shutdownDelay.setMinValue(0);
        shutdownDelay.setMaxValue(delays.length - 1);
        shutdownDelay.clearFocus(); // no keyboard

        // dialog title
        TextView textTitle = (TextView) inflater.inflate(R.layout.dialog_title, null);
        textTitle.setText(R.string.shutdown_title);
        textTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_shutdown, 0, 0, 0);

        // alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.shutdown_title)
               .setView(view)
               .setCustomTitle(textTitle)
               .setPositiveButton(android.R.string.ok, clickListener)
               .setNeutralButton(R.string.shutdown_now, clickListener)
               .setNegativeButton(android.R.string.cancel, clickListener);

        // create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Returns the current value corresponding to a delay.
     * @param id index of the selected delay label
     */
    private int getDelayValue(int id) {
        // The label and value arrays are parallel: label i is shown for values[i]. Both must list
        // the same delays in the same order, and the values array must be at least as long as the
        // labels.
        int [] values = this.getResources().getIntArray(R.array.shutdown_delays_values);
        return values[id];
    }

    /**
     * Start the system.shutdown command.
     * @param delay shutdown delay value
     */
    private void shutdown(int delay) {
        // When offline, nothing is sent and the spinner is not shown.
        if (NetworkUtil.isOnline(getActivity())) {
            getActivity().setProgressBarIndeterminateVisibility(true);
            // The payload is the command name, SEPARATOR and the delay. For example, a delay of 60
            // gives "system.shutdown|60", and the neutral button gives "system.shutdown|0".
            Intent intent = ShortcutUtil.getBroadcastCommandSendIntent(getActivity(), "system.shutdown" + SEPARATOR + delay);
            getActivity().startService(intent);
        }
        else {
            ToastUtil.show(getActivity(), R.string.toast_network_error);
        }
    }
}
