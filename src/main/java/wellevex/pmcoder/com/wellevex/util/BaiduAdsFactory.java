/*
 * Creates Baidu appx SDK banner and interstitial ads with the fixed app key and ad unit ids below,
 * and attaches listeners that only log each ad event.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.app.Activity;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;

public class BaiduAdsFactory {
    public static final boolean isInChina = true;
    public static final String APPKEY = "YOUR_BAIDU_APP_KEY";
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_ID";
    public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_ID";
    public static final String TAG = "BaiduAdsFactory";

    public static BDBannerAd initBannerAD(Activity activity) {

        // The banner is configured and returned without a load call here.
        BDBannerAd bannerAdView =  new BDBannerAd(activity, APPKEY, BANNER_AD_ID);
        bannerAdView.setAdSize(0);  //设置广告大小
        bannerAdView.setAdListener(new BDBannerAd.BannerAdListener() {

            //广告条曝光时调用
            @Override
            public void onAdvertisementViewDidShow() {
                // Every callback logs through LogUtil.e, whether or not the event is a failure.
                LogUtil.e(TAG,"on show");
            }

            //广告条点击时调用
            @Override
            public void onAdvertisementViewDidClick() {
                LogUtil.e(TAG,"on click");
            }

            //广告数据拉取成功时调用
            @Override
            public void onAdvertisementDataDidLoadSuccess() {
                LogUtil.e(TAG,"load success");

            }

            //广告数据拉取失败时调用
            @Override
            public void onAdvertisementDataDidLoadFailure() {
                LogUtil.e(TAG,"load failure");

            }

            //退出应用(唤起浏览器或AppStore)时调用
            @Override
            public void onAdvertisementViewWillStartNewIntent() {
                LogUtil.e(TAG,"leave app");

            }
        });
        return bannerAdView;
    }

    public static BDInterstitialAd addBDInterstitialAd(Activity activity) {

        // Uses the same app key as the banner but its own interstitial unit id.
        BDInterstitialAd appxInterstitialAdView = new BDInterstitialAd(activity, APPKEY, INTERSTITIAL_AD_ID);
        appxInterstitialAdView.setAdListener(new BDInterstitialAd.InterstitialAdListener() {
            //广告曝光时调用
            @Override
            public void onAdvertisementViewDidShow() {
                LogUtil.e(TAG,"on show");
            }

            //广告数据拉取成功后调用
            @Override
            public void onAdvertisementDataDidLoadSuccess() {
                LogUtil.e(TAG,"load success");

            }

            @Override
            public void onAdvertisementDataDidLoadFailure() {
                LogUtil.e(TAG,"load failure");

            }

            @Override
            public void onAdvertisementViewDidClick() {
            //广告被点击时调用
                LogUtil.e(TAG,"on click");

            }

            //广告开始其他程序意图，插屏消失
            @Override
            public void onAdvertisementViewWillStartNewIntent() {
                LogUtil.e(TAG,"leave");

            }

            //关闭插屏返回时调用
            @Override
            public void onAdvertisementViewDidHide() {
                LogUtil.e(TAG,"on hide");

            }
        });

        // Loading starts before the ad is returned, so the caller receives an interstitial that
        // has already requested its data.
        appxInterstitialAdView.loadAd(); // 加载广告
        return appxInterstitialAdView;
    }
}
