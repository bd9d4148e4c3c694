/*
 * Builds the shortcut page from fragment_shortcut and gives each of its six image buttons the
 * inherited buttonClickListener and a command string under KEY_TAG. Four buttons get
 * system.launch.* values (explorer, mail, media, web) and two get system.app.* values (close,
 * refresh). There is no lite branch, so these buttons are wired in every configuration.
 */
package com.pelvaro.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelvaro.remote.R;

public class ShortcutFragment extends AbstractFragment {
    
  /**
   * Stores the section number in the arguments under "section_number", the same key the other
   * pages use, so it survives fragment recreation.
   */
  public static ShortcutFragment newInstance(int sectionNumber) {
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);    
    ShortcutFragment fragment = new ShortcutFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_shortcut, container, false);
    
    // A missing id makes findViewById return null and the following setOnClickListener throw, so
    // every id here must exist in the layout.
    ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.launch_explorer);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "system.launch.explorer");
    
    imageButton = (ImageButton) rootView.findViewById(R.id.launch_mail);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "system.launch.mail");

    imageButton = (ImageButton) rootView.findViewById(R.id.launch_media);
    imageButton.setOnClickListener(buttonClickListener);    
    imageButton.setTag(KEY_TAG, "system.launch.media");

    imageButton = (ImageButton) rootView.findViewById(R.id.launch_web);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "system.launch.web");
    
    imageButton = (ImageButton) rootView.findViewById(R.id.system_app_close);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "system.app.close");
    
    imageButton = (ImageButton) rootView.findViewById(R.id.system_app_refresh);
    imageButton.setOnClickListener(buttonClickListener);
    imageButton.setTag(KEY_TAG, "system.app.refresh");
    
    return rootView;
  }

}
