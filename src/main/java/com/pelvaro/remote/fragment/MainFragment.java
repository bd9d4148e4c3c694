/*
 * Builds the main page. A status line is filled from saved preferences. The monitor on, monitor
 * off and restart buttons send their tagged commands through the shared listener. The shutdown
 * button opens ShutdownDialog on a click or long click instead of sending a command directly, and
 * the dialog then sends system.shutdown with the chosen delay. newInstance stores the section
 * number in the arguments Bundle.
 */
package com.pelvaro.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvaro.remote.R;
import com.pelvaro.remote.dialog.ShutdownDialog;
import com.pelvaro.remote.util.PreferenceUtil;

/**
 * MainFragment class.
 */
public class MainFragment extends AbstractFragment {

    /**
     * {@link View.OnLongClickListener} instance attributes
     */
    private View.OnLongClickListener shutdownLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long click, so no ordinary click follows and only one
            // dialog opens.
            new ShutdownDialog().show(getChildFragmentManager(), getTag());
            return true;
        }
    };

    /**
     * {@link View.OnClickListener} instance attributes
     */
    private View.OnClickListener shutdownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is shown through the child fragment manager, tagged with this fragment's
            // own tag.
            new ShutdownDialog().show(getChildFragmentManager(), getTag());
        }
    };

    /**
     * MainFragment instance attributes
     */
    private TextView status;

    /**
     * Static factory method
     * @param sectionNumber
     * @return MainFragment
     */
    public static MainFragment newInstance(int sectionNumber) {
        // Arguments survive fragment re-creation, so the section number is kept in a Bundle.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // status message
        status = (TextView) rootView.findViewById(R.id.status);
        // Shows the last status stored in preferences; the field is assigned only here.
        status.setText(PreferenceUtil.getServerStatus(getActivity()));

        // display button
        ImageButton button;
        button = (ImageButton) rootView.findViewById(R.id.display_off);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "system.monitor.off");
        button = (ImageButton) rootView.findViewById(R.id.display_on);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "system.monitor.on");

        // system button
        button = (ImageButton) rootView.findViewById(R.id.system_restart);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "system.restart");

        button = (ImageButton) rootView.findViewById(R.id.system_shutdown);
        button.setOnClickListener(shutdownClickListener);
        button.setOnLongClickListener(shutdownLongClickListener);
        // Neither shutdown listener reads this tag; the dialog builds the command itself.
        button.setTag(KEY_TAG, "system.shutdown");

        return rootView;
    }
}
