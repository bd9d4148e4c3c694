/*
 * Shows an information dialog saying the server needs updating. It fills a message with the
 * required version from resources and a second line with the server version and localhost value
 * held in ServerData. A button inside the layout opens the server web page after an analytics
 * event, and the single dialog button just cancels. Nothing is entered or saved, and the lifecycle
 * overrides only call through to the superclass.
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
import android.widget.TextView;

import com.pelvaro.remote.R;
import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.util.AnalyticsUtil;

/**
 * ServerUpdateDialog class.
 * Contains the server update dialog.
 */
public class ServerUpdateDialog extends DialogFragment {

    /**
     * {@link View.OnClickListener} instance attributes
     */
    private View.OnClickListener serverClickListener = new View.OnClickListener() {
        // Logs the visit, then opens the server_url resource through ACTION_VIEW.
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
        // Calling cancel rather than dismiss also runs the cancel callback before the dialog is
        // dismissed.
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

    /**
     * ServerUpdateDialog instance attributes.
     */
    public static final String TAG = "ServerUpdateDialog";

    /**
     * Builds the view from the update layout and a custom title with the display icon. Both are
     * inflated without a parent because the dialog attaches them.
     */
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // layout inflater and current view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_server_update, null);

        // dialog title
        TextView textTitle = (TextView) inflater.inflate(R.layout.dialog_title, null);
        textTitle.setText(R.string.server_update_title);
        textTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_display, 0, 0, 0);

        /* properties management */
        // message
        TextView message = (TextView) view.findViewById(R.id.message);
        // Replaces each {version} placeholder in the message with the required version string
        // resource.
        message.setText(getString(R.string.server_update_message).replace("{version}", getString(R.string.server_required_version)));

        // version
        TextView version = (TextView) view.findViewById(R.id.version);
        // String concatenation turns both ServerData fields into text whatever their types, so
        // they can be passed to replace for the two placeholders.
        version.setText(getString(R.string.server_update_version)
                .replace("{version}", ServerData.server_version + "")
                .replace("{localhost}", ServerData.localhost + "")
        );

        // server button
        Button serverButton = (Button) view.findViewById(R.id.server_button);
        serverButton.setOnClickListener(serverClickListener);

        // alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only a negative button is set, labelled OK, so every tap on it goes through
        // clickListener and cancels the dialog.
        builder.setTitle(R.string.server_update_title)
               .setView(view)
               .setCustomTitle(textTitle)
               .setNegativeButton(android.R.string.ok, clickListener);

        // create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Lifecycle overrides that only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
