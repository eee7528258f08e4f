/*
 * Stand-in for the Baidu Appx banner ad view (not served by any registry here). It is an empty
 * view that keeps its size and listener; no ad is fetched.
 */
package com.baidu.appx;

import android.app.Activity;
import android.view.View;

public class BDBannerAd extends View {

    private int adSize;
    private BannerAdListener adListener;

    public interface BannerAdListener {
        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidClick();

        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementViewWillStartNewIntent();
    }

    public BDBannerAd(Activity activity, String appKey, String adId) {
        super(activity);
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }
}
