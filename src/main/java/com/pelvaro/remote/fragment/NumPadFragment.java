/*
 * Builds the numeric keypad page from fragment_numpad, with a layout that depends on
 * AppConfig.isLite. In lite mode it switches off the keypad container's controls and shows a panel
 * whose button opens a store listing. Otherwise it hides that panel and gives every key the
 * inherited buttonClickListener plus a numpad.* string stored under KEY_TAG. The two branches
 * exclude each other, so in lite mode no key gets a listener or a tag.
 */
package com.pelvaro.remote.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelvaro.remote.R;
import com.pelvaro.remote.util.AnalyticsUtil;
import com.pelvaro.remote.util.AppConfig;
import com.pelvaro.remote.util.ViewUtil;

public class NumPadFragment extends AbstractFragment {

  
  /**
   * Puts the section number in the arguments Bundle under "section_number" rather than in a field,
   * since the framework keeps fragment arguments when it recreates a fragment; newInstance(2)
   * gives getArguments().getInt("section_number") == 2.
   */
  public static NumPadFragment newInstance(int sectionNumber) {
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);    
    NumPadFragment fragment = new NumPadFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_numpad, container, false);
    LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.container);
    
    LinearLayout liteLayout = (LinearLayout) rootView.findViewById(R.id.lite);
    // The lite panel is made VISIBLE here and GONE in the other branch, so it only appears in lite
    // mode.
    if (AppConfig.isLite(getActivity())) {
      ViewUtil.disableEnableControls(false, layout);
      Button liteButton = (Button) rootView.findViewById(R.id.lite_button);
      // Clickable is forced on after the container call, so the purchase button responds whatever
      // that call did to it.
      liteButton.setClickable(true);
      liteButton.setOnClickListener(buttonLiteClickListener);
    
      liteLayout.setVisibility(View.VISIBLE);
    } else {
      liteLayout.setVisibility(View.GONE);
    
      // Every key shares one listener, so the string set under KEY_TAG is the per-key value on the
      // view; a new key needs both calls and its own numpad.* string.
      ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.numpad_back);
      imageButton.setOnClickListener(buttonClickListener);
      imageButton.setTag(KEY_TAG, "numpad.back");
      
      imageButton = (ImageButton) rootView.findViewById(R.id.numpad_tab);
      imageButton.setOnClickListener(buttonClickListener);
      imageButton.setTag(KEY_TAG, "numpad.tab");

      imageButton = (ImageButton) rootView.findViewById(R.id.numpad_space);
      imageButton.setOnClickListener(buttonClickListener);  
      imageButton.setTag(KEY_TAG, "numpad.space");

      imageButton = (ImageButton) rootView.findViewById(R.id.numpad_enter);
      imageButton.setOnClickListener(buttonClickListener);
      imageButton.setTag(KEY_TAG, "numpad.enter");
      
      // Each id must exist in fragment_numpad, because findViewById returns null for a missing id
      // and the next call would then throw.
      Button button = (Button) rootView.findViewById(R.id.numpad_0);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.0");

      button = (Button) rootView.findViewById(R.id.numpad_1);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.1");

      button = (Button) rootView.findViewById(R.id.numpad_2);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.2");
      
      button = (Button) rootView.findViewById(R.id.numpad_3);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.3");
      
      button = (Button) rootView.findViewById(R.id.numpad_4);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.4");
      
      button = (Button) rootView.findViewById(R.id.numpad_5);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.5");
      
      button = (Button) rootView.findViewById(R.id.numpad_6);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.6");
      
      button = (Button) rootView.findViewById(R.id.numpad_7);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.7");
      
      button = (Button) rootView.findViewById(R.id.numpad_8);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.8");
      
      button = (Button) rootView.findViewById(R.id.numpad_9);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.9");
      
      button = (Button) rootView.findViewById(R.id.numpad_add);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.add");
      
      button = (Button) rootView.findViewById(R.id.numpad_div);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.div");
      
      button = (Button) rootView.findViewById(R.id.numpad_dot);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.dot");
      
      button = (Button) rootView.findViewById(R.id.numpad_multi);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.multi");
      
      button = (Button) rootView.findViewById(R.id.numpad_sub);
      button.setOnClickListener(buttonClickListener);
      button.setTag(KEY_TAG, "numpad.sub");
    }
    
    return rootView;
  }
  
  // button listener 
  private View.OnClickListener buttonLiteClickListener = new View.OnClickListener() {
    @Override
    public void onClick (View view) {
      // The listener is an instance field, so it exists before onCreateView attaches it; the id
      // check means any view other than lite_button is ignored.
      if (view.getId() == R.id.lite_button) {
        AnalyticsUtil.sendEvent(getActivity(), "command", "lite", "buy");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
            .parse("market://details?id=" + AppConfig.getRegularPackageName(getActivity())));
        startActivity(intent);
      }
    }
  };
}
