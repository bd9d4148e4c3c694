/*
 * Builds the volume page from fragment_sound. The down, mute and up image buttons share the
 * inherited buttonClickListener and carry sound.decrease, sound.mute and sound.increase under
 * KEY_TAG, with no lite check.
 */
package com.pelvaro.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvaro.remote.R;

public class SoundFragment extends AbstractFragment {
    
  /**
   * Keeps the section number in the arguments under "section_number" so a recreated fragment still
   * has it.
   */
  public static SoundFragment newInstance(int sectionNumber) {
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);    
    SoundFragment fragment = new SoundFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_sound, container, false);
    
    ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.media_volume_down);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "sound.decrease");
    
    imageButton = (ImageButton) rootView.findViewById(R.id.media_volume_mute);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "sound.mute");

    imageButton = (ImageButton) rootView.findViewById(R.id.media_volume_up);
    imageButton.setOnClickListener(buttonClickListener);    
    imageButton.setTag(KEY_TAG, "sound.increase");
    
    return rootView;
  }

}
