/*
 * Base for the remote-control pages. Subclasses tag each button with a command string and attach
 * buttonClickListener, which sends that command through ShortcutUtil when the network is online
 * and shows a toast when it is not. onStart also reports a screen view to the application's
 * analytics tracker for every subclass except SoundFragment.
 */
package com.pelvaro.remote.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvaro.remote.R;
import com.pelvaro.remote.application.AdsApplication;
import com.pelvaro.remote.util.NetworkUtil;
import com.pelvaro.remote.util.ShortcutUtil;
import com.pelvaro.remote.util.ToastUtil;

/**
 * AbstractFragment class.
 * Used as skeleton for the others fragments
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * {@link View.OnClickListener} instance attributes
     */
    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view using this listener must carry a tag under KEY_TAG, because the tag's
            // text is the command sent.
            if (NetworkUtil.isOnline(getActivity())) {
                getActivity().setProgressBarIndeterminateVisibility(true);
                Intent intent = ShortcutUtil.getBroadcastCommandSendIntent(getActivity(), v.getTag(KEY_TAG).toString());
                getActivity().startService(intent);
            }
            else {
                ToastUtil.show(getActivity(), R.string.toast_network_error);
            }
        }
    };

    /**
     * AbstractFragment instance attribute
     */
    protected static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * View.setTag with a key needs an app resource id, so R.id.status serves only as that key
     * here.
     */
    protected static int KEY_TAG = R.id.status;

    @Override
    public void onStart() {
        super.onStart();

        // tracker
        if (! (this instanceof SoundFragment)) {
            Tracker tracker = ((AdsApplication) getActivity().getApplication()).getTracker(AdsApplication.TrackerName.APP_TRACKER);
            // The concrete class name is used as the screen name.
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
