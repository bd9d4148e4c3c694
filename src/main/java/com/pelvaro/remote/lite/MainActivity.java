/*
 * Adds timed interstitial ads to the base activity. Resuming and every user interaction cancel and
 * re-post one delayed callback, so loading starts only after a stretch without interaction, and
 * stopping cancels it. The callback builds and loads an InterstitialAd, which the listener shows
 * once loaded. Closed ads are counted, and the count lengthens later delays and is kept through
 * saved state.
 */
package com.pelvaro.remote.lite;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pelvaro.remote.lite.util.AdsBuilder;
import com.pelvaro.remote.util.AppConfig;
import com.pelvaro.remote.util.PreferenceUtil;

public class MainActivity extends com.pelvaro.remote.MainActivity {
  private static final String TAG = "MainActivity";
  private static final String TAG_ADS_COUNT = "ads.count";
  /**
   * Millisecond delays for postDelayed: 30 s until adsCount exceeds 2, then 60 s.
   */
  public  static final long   INTERSTITIAL_FIRST_TIMEOUT = 30 * 1000;
  public  static final long   INTERSTITIAL_TIMEOUT = 60 * 1000;
  public  static final long   INTERSTITIAL_REPLAY  = 20 * 60;
  
  // ads
  private InterstitialAd interstitial;
  private Handler interstitialHandler = new Handler();
  private int     adsCount;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
    // A fresh launch starts at zero, while a recreated activity restores its count and so keeps
    // any longer delay.
    if (savedInstanceState != null) {
      adsCount = savedInstanceState.getInt(TAG_ADS_COUNT, 0);
    } else {
      adsCount = 0;
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt(TAG_ADS_COUNT, adsCount);
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onUserInteraction() {
    resetInterstitialTimer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    resetInterstitialTimer();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    stopInterstitialTimer();
  }
  
  @Override
  protected void onDestroy() {
    // With the reference cleared, a load that completes after destruction skips show() in
    // onAdLoaded.
    interstitial = null;
    super.onDestroy();
  }
  
  // interstitial ads timer
  private Runnable interstitialCallback = new Runnable() {
    @Override
    public void run() {
      if (AppConfig.isAds(MainActivity.this)) {
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdListener(adListener);
        interstitial.setAdUnitId(getString(R.string.ad_main));
        interstitial.loadAd(AdsBuilder.getRequest(MainActivity.this));  
      }      
    }
  };
  
  private void resetInterstitialTimer() {
    // Removing first leaves at most one pending callback, so each interaction pushes the ad back
    // instead of queuing another. For example, adsCount 2 posts 30000 ms, and after the third
    // close it is 3 and posts 60000 ms.
    interstitialHandler.removeCallbacks(interstitialCallback);
    
    if (AppConfig.isAds(this) && PreferenceUtil.isConfig(this)) {
      interstitialHandler.postDelayed(interstitialCallback, adsCount > 2 ? INTERSTITIAL_TIMEOUT : INTERSTITIAL_FIRST_TIMEOUT);
    }
  }
  
  private void stopInterstitialTimer() {
    interstitialHandler.removeCallbacks(interstitialCallback);
  }
  // interstitial listener  
  private AdListener adListener = new AdListener() {
    
    @Override
    public void onAdClosed() {
      adsCount++;
    }
    
    @Override
    public void onAdFailedToLoad(int errorCode) {
      super.onAdFailedToLoad(errorCode);
      Log.e (TAG, "ad load fail: " + errorCode);
    }
    
    @Override
    public void onAdLoaded() {
      closeProperties();
      
      if (interstitial != null && !isFinishing()) {
        interstitial.show();
      }
    }
    
    @Override
    public void onAdOpened() {
    }
  };
  
}
