/*
 * Builds the arrow-key page: four arrow buttons plus enter, escape and space. Each gets
 * AbstractFragment's shared listener and a key command tag, such as key.down, that the listener
 * sends when the button is clicked. newInstance creates it with the section number placed in the
 * fragment arguments.
 */
package com.pelvaro.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelvaro.remote.R;

/**
 * ArrowFragment class.
 */
public class ArrowFragment extends AbstractFragment {

    /**
     * Static factory method
     * @param sectionNumber
     * @return ArrowFragment
     */
    public static ArrowFragment newInstance(int sectionNumber) {
        // Arguments survive fragment re-creation, unlike constructor parameters, so the number
        // goes into a Bundle.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        ArrowFragment fragment = new ArrowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_arrow, container, false);

        // arrow buttons
        ImageButton button;

        // arrow down button
        button = (ImageButton) rootView.findViewById(R.id.arrow_down);
        // The tag is read only at click time, so setting it after the listener is fine.
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.down");

        // arrow up button
        button = (ImageButton) rootView.findViewById(R.id.arrow_up);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.up");

        // arrow left button
        button = (ImageButton) rootView.findViewById(R.id.arrow_left);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.left");

        // arrow right button
        button = (ImageButton) rootView.findViewById(R.id.arrow_right);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.right");

        // return button
        button = (ImageButton) rootView.findViewById(R.id.key_enter);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.enter");

        // escape button
        Button buttonEscape = (Button) rootView.findViewById(R.id.key_escape);
        // Escape is a plain Button rather than an ImageButton, so it needs its own variable and
        // cast.
        buttonEscape.setOnClickListener(buttonClickListener);
        buttonEscape.setTag(KEY_TAG, "key.escape");

        // space button
        button = (ImageButton) rootView.findViewById(R.id.key_space);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "key.space");

        return rootView;
    }
}
