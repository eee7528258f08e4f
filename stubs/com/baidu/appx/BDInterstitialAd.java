/*
 * Stand-in for the Baidu Appx interstitial ad (not served by any registry here). loadAd succeeds
 * when the device has a connected network and fails otherwise; showAd shows a loaded ad once.
 * Each outcome is told to the listener. No ad is fetched or drawn.
 */
package com.baidu.appx;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BDInterstitialAd {

    private final Activity activity;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public interface InterstitialAdListener {
        void onAdvertisementViewDidShow();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementViewDidClick();

        void onAdvertisementViewWillStartNewIntent();

        void onAdvertisementViewDidHide();
    }

    public BDInterstitialAd(Activity activity, String appKey, String adId) {
        this.activity = activity;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (loaded) {
            adListener.onAdvertisementDataDidLoadSuccess();
        } else {
            adListener.onAdvertisementDataDidLoadFailure();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            adListener.onAdvertisementViewDidShow();
        }
    }
}
