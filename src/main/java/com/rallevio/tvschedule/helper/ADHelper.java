/*
 * Manages banner and interstitial ads for activities. Banners come from AdMob first; if an AdMob
 * banner fails to load, its listener hides it and loads the Kakao AdFit banner from the layout
 * instead. Every AdFit banner that gets loaded is registered in a static map keyed by Context, so
 * the activity can later pause, resume and destroy it. The rectangle ad view and the interstitial
 * are also held statically and shared across activities. The interstitial mutes the music stream
 * while it is open and unmutes it on close.
 */
package com.rallevio.tvschedule.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.rallevio.tvschedule.R;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.util.HashMap;

public class ADHelper {

	/**
	 * Holds one AdFit banner per Context, so lifecycle calls reach the banner registered for that
	 * screen.
	 */
	private static HashMap<Context, BannerAdView> adfitMap = new HashMap<>();
	/**
	 * Once set to true it is never reset, so the interstitial is loaded and shown at most once per
	 * process.
	 */
	private static boolean showedInterstitialAd = false;
	private static InterstitialAd interstitial = null;

	/*
	 * 화면별 adfit 배너 등록
	 */
	public static void putAdfit(Context ctx ,BannerAdView adview){
		try{
			if(adfitMap.containsKey(ctx)){
				adfitMap.remove(ctx);    				
			}    		
			// A second registration for the same Context replaces the earlier banner without
			// destroying it.
			adfitMap.put(ctx, adview);
		}catch(Exception e){
			Log.e("Error", Log.getStackTraceString(e));
		}
	}    

	public static void adfitPause(Context ctx){
		if(adfitMap.containsKey(ctx)){
			try{
				adfitMap.get(ctx).pause();
			}catch(Exception e){
				Log.e("Error", Log.getStackTraceString(e));
			}
		}
	}

	public static void adfitResume(Context ctx){
		if(adfitMap.containsKey(ctx)){
			try{
				adfitMap.get(ctx).resume();
			}catch(Exception e){
				Log.e("Error", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Destroys the banner and then drops its entry, so a later pause or resume for this Context
	 * does nothing.
	 */
	public static void adfitDestroy(Context ctx){
		if(adfitMap.containsKey(ctx)){
			try{
				adfitMap.get(ctx).destroy();
				adfitMap.remove(ctx);
			}catch(Exception e){
				Log.e("Error", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Uses the AdMob view declared in the layout; the AdFit fallback runs only from the failure
	 * callback, never alongside a loaded AdMob banner.
	 */
	public static void settingAd(Activity act) {

		AdRequest adRequest = new AdRequest.Builder().build();
		final AdView admobAdView = act.findViewById(R.id.adview_admob);

		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				try {
					admobAdView.destroy();
					admobAdView.setVisibility(View.GONE);
				} catch (Exception e) {

				}
				// The AdFit view must exist in the activity layout, because it is looked up by id
				// and used without a null check.
				BannerAdView adview = act.findViewById(R.id.adview_adam);
				adview.setVisibility(View.VISIBLE);
				adview.setAdUnitSize("320x50");
				adview.loadAd();
				ADHelper.putAdfit(act, adview);
			}
		});

		admobAdView.setVisibility(View.VISIBLE);
		admobAdView.loadAd(adRequest);
	}

	/**
	 * Builds the AdMob banner in code inside the fl_banner container rather than taking it from
	 * the layout. Loading starts without waiting for MobileAds initialization to finish.
	 */
	public static void settingAdEx(Activity act) {

		MobileAds.initialize(act, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) { }
		});

		final FrameLayout flBanner = act.findViewById(R.id.fl_banner);
		// Clears any banner left by an earlier call, so repeated calls leave only one banner in
		// the container.
		flBanner.removeAllViews();
		flBanner.setVisibility(View.VISIBLE);
		final AdView adView = new AdView(act);

		adView.setAdUnitId(act.getString(R.string.admob_banner_id));

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				try {
					adView.destroy();
					flBanner.setVisibility(View.GONE);
				} catch (Exception e) {

				}
				BannerAdView adview = act.findViewById(R.id.adview_adam);
				adview.setVisibility(View.VISIBLE);
				adview.setAdUnitSize("320x50");
				adview.loadAd();
				ADHelper.putAdfit(act, adview);
			}
		});

		flBanner.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		// The adaptive size is computed from the current screen width before the request is sent.
		adView.setAdSize(getAdSize(act));
		adView.loadAd(adRequest);
	}

	private static AdSize getAdSize(Activity activity) {
		
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp. For example, 1080 px at density 2.625 gives 411 dp, the width
		// passed to the adaptive size.
		int adWidth = (int) (widthPixels / density);

		// Here, an anchored adaptive ad is used.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

	/**
	 * Shows only the AdFit banner. On failure it hides and destroys the banner, but the banner
	 * stays registered in adfitMap.
	 */
	public static void settingAdam(Activity act) {

		final BannerAdView adview = act.findViewById(R.id.adview_adam);
		adview.setVisibility(View.VISIBLE);
		adview.setAdUnitSize("320x50");

		adview.setAdListener(new com.kakao.adfit.ads.AdListener() {
			@Override
			public void onAdFailed(int i) {
				try {
					adview.setVisibility(View.GONE);
					adview.destroy();
				} catch (Exception e) {}
			}

			@Override
			public void onAdClicked() { }

			@Override
			public void onAdLoaded() { }
		});

		adview.loadAd();
		ADHelper.putAdfit(act, adview);
	}

	/**
	 * A single rectangle ad reused across screens, so it is loaded only once per process.
	 */
	private static AdView adRectangleView;

	public static void initRectangleAd(Activity activity) {
		getRectangleAd(activity);
	}

	public static AdView getRectangleAd(Activity activity) {

		// Detaches the cached view from its old parent, so the caller can add it to a new
		// container without an already-has-parent error.
		if (adRectangleView != null) {
			if (adRectangleView.getParent() != null) {
				ViewGroup v = (ViewGroup) adRectangleView.getParent();
				v.removeView(adRectangleView);
			}
			return adRectangleView;
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adRectangleView = new AdView(activity);
			adRectangleView.setAdUnitId(activity.getString(R.string.admob_banner_id));
			adRectangleView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adRectangleView.loadAd(adRequest);
			return adRectangleView;
		}
	}

	/*
	 * admob 전면 광고 로딩
	 */
	public static void loadAdmobInterstitialAd(final Activity _act) {

		// Skips loading once the interstitial has been shown; before that, each call replaces the
		// current interstitial with a new one.
		if (showedInterstitialAd) return;

		interstitial = new InterstitialAd(_act);
		interstitial.setAdUnitId(_act.getString(R.string.admob_full_id));

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				muteSound(_act);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				unmuteSound(_act);
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	/*
	 * admob 전면 광고 보여주기
	 */
	public static void displayInterstitial() {
		// Does nothing if loading has not finished, so a call made too early loses the chance to
		// show it until a later call.
		if (showedInterstitialAd) return;

		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			showedInterstitialAd = true;
		}
	}

	/*
	 * 광고 종료 후 음소거 해제
	 */
	private static void unmuteSound(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	/*
	 * 광고를 위해 음소거
	 */
	private static void muteSound(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

}
