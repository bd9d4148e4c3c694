/*
 * Lets the user edit the server address and port, then asks SocketService to connect.
 * onCreateDialog builds the dialog and fills both fields from PreferenceUtil. On the save button,
 * validate checks the text and writes the values back to preferences, and the click handler then
 * reads them from preferences to build the connect intent. The other dialog button only cancels,
 * and a separate button opens the server web page in a browser after logging an analytics event.
 * Both EditText fields are assigned in onCreateDialog, so onResume and validate rely on it having
 * run first.
 */
package com.pelvaro.remote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.remote.R;
import com.pelvaro.remote.service.SocketService;
import com.pelvaro.remote.util.AnalyticsUtil;
import com.pelvaro.remote.util.IPAddressValidator;
import com.pelvaro.remote.util.PortNumberValidator;
import com.pelvaro.remote.util.PreferenceUtil;
import com.pelvaro.remote.util.ToastUtil;

/**
 * ServerPropsDialog class.
 * Contains the properties server dialog.
 */
public class ServerPropsDialog extends DialogFragment {

    /**
     * {@link View.OnClickListener} instance attributes
     */
    private View.OnClickListener serverClickListener = new View.OnClickListener() {
        // Logs a navigation event, then hands the server_url string resource to whatever activity
        // handles ACTION_VIEW for that Uri.
        @Override
        public void onClick(View v) {
            // tracker event
            AnalyticsUtil.sendEvent(getActivity(), "navigation", "server", "Get server page");

            // start browser action
            Uri uri       = Uri.parse(getString(R.string.server_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * {@link DialogInterface.OnClickListener} instance attributes
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            switch (id) {
                case DialogInterface.BUTTON_POSITIVE:
                    // validate also saves the address and port, so the preference reads below
                    // return the values just entered rather than the earlier ones.
                    if (validate()) {
                        // Turns on the activity's title-bar progress spinner before the service is
                        // started.
                        getActivity().setProgressBarIndeterminateVisibility(true);
                        String address = PreferenceUtil.getAddress(getActivity());
                        int port       = PreferenceUtil.getPort(getActivity());

                        // services
                        Intent intent = new Intent(getActivity(), SocketService.class);
                        // The service gets the command name, the address string and the port int
                        // as extras under these keys.
                        intent.putExtra("command", "connect");
                        intent.putExtra("address", address);
                        intent.putExtra("port", port);
                        getActivity().startService(intent);
                    }
                    break;

                // Reached by the negative button, whose label is the system cancel string.
                default:
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * ServerPropsDialog instance attributes.
     */
    public static final String TAG = "ServerPropsDialog";
    /**
     * Input fields, null until onCreateDialog assigns them; onResume and validate read them.
     */
    private EditText address;
    private EditText port;

    /**
     * Inflates the layout without a parent because the dialog supplies its own container. Prefills
     * the fields from saved preferences and attaches one listener to both dialog buttons, which
     * tells them apart by the button id.
     */
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // layout inflater and current view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_server_properties, null);

        // dialog title
        TextView textTitle = (TextView) inflater.inflate(R.layout.dialog_title, null);
        textTitle.setText(R.string.server_properties_title);
        textTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_display, 0, 0, 0);

        /* properties management */
        // address
        address = (EditText)view.findViewById(R.id.address);
        address.setText(PreferenceUtil.getAddress(getActivity()));

        // port
        port = (EditText)view.findViewById(R.id.port);
        // The port is stored as an int, so it is turned into text for the field.
        port.setText(String.valueOf(PreferenceUtil.getPort(getActivity())));

        // server button
        Button serverButton = (Button) view.findViewById(R.id.server_button);
        serverButton.setOnClickListener(serverClickListener);

        // alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.server_properties_title)
               .setView(view)
               .setCustomTitle(textTitle)
               .setPositiveButton(R.string.server_properties_save, clickListener)
               .setNegativeButton(android.R.string.cancel, clickListener);

        // create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Puts the cursor after the last character of the address, so typing appends to the saved
     * value.
     */
    @Override
    public void onResume() {
        super.onResume();
        address.setSelection(address.getText().toString().length());
    }

    /**
     * Cancel and dismiss overrides only delegate to the superclass.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Validates the dialog properties.
     * @return boolean
     */
    private boolean validate() {
        // Starts true and is cleared by whichever check fails.
        boolean valid = true;
        String address = this.address.getText().toString();
        int port;
        try {
            port = Integer.parseInt(this.port.getText().toString());
        }
        catch (NumberFormatException e) {
            // empty or non-numeric input fails the range check below
            port = -1;
        }

        // The address is checked first and the port only when the address passes, so each attempt
        // marks at most one field and shows one toast.
        if (! (new IPAddressValidator().validate(address))) {
            this.address.setError(getString(R.string.toast_properties_address_invalid));
            ToastUtil.show(getActivity(), R.string.toast_properties_address_invalid, Toast.LENGTH_LONG);
            valid = false;
        }
        else if ( ! PortNumberValidator.validate(port)) {
            this.port.setError(getString(R.string.toast_properties_port_invalid));
            ToastUtil.show(getActivity(), R.string.toast_properties_port_invalid, Toast.LENGTH_LONG);
            valid = false;
        }

        // Preferences change only when both checks pass. For example, with a valid address and
        // port text "abc", the port parses to -1, and if the port check rejects it nothing is
        // saved.
        if (valid) {
            PreferenceUtil.setAddress(getActivity(), address);
            PreferenceUtil.setPort(getActivity(), port);
        }

        return valid;
    }
}
