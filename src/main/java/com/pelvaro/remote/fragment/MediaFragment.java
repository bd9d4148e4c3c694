/*
 * Builds the media page: seven buttons for backward, forward, next, pause, play, previous and
 * stop. Each is wired to AbstractFragment's shared listener with a media command tag that is sent
 * when the button is clicked. newInstance stores the section number in the arguments Bundle.
 */
package com.pelvaro.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvaro.remote.R;

/**
 * MediaFragment class.
 */
public class MediaFragment extends AbstractFragment {

    /**
     * Static factory method
     * @param sectionNumber
     * @return MediaFragment
     */
    public static MediaFragment newInstance(int sectionNumber) {
        // Kept in the arguments so the fragment system can restore it after re-creation.
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // layout
        View rootView = inflater.inflate(R.layout.fragment_media, container, false);

        // button
        ImageButton button;

        // Each group of three calls binds one layout id to one command. Adding a button means a
        // new id in the layout plus the same three calls with a new tag.
        button = (ImageButton) rootView.findViewById(R.id.media_backward);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.backward");
        button = (ImageButton) rootView.findViewById(R.id.media_forward);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.forward");
        button = (ImageButton) rootView.findViewById(R.id.media_next);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.next");
        button = (ImageButton) rootView.findViewById(R.id.media_pause);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.pause");
        button = (ImageButton) rootView.findViewById(R.id.media_play);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.play");
        button = (ImageButton) rootView.findViewById(R.id.media_previous);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.previous");
        button = (ImageButton) rootView.findViewById(R.id.media_stop);
        button.setOnClickListener(buttonClickListener);
        button.setTag(KEY_TAG, "media.stop");

        return rootView;
    }
}
