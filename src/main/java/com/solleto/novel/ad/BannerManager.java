/*
 * Chooses, places and loads banner ads for one activity, falling back through an ordered list of
 * ad types. The constructor builds the priority list from the static adPtn and the screen type.
 * show() takes the entry at cursor, advances cursor, discards the previous view and builds a new
 * AdView whose unit id depends on activityType and displayedAdType. When a load fails,
 * AdmobListener calls show() again, so each later entry is tried until the list runs out;
 * showBanner() restarts from the first entry. The view goes into one of two layout boxes chosen by
 * the TOP/BOTTOM preference, and pause/resume/destroy forward to the current AdView.
 */
package com.solleto.novel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.Constants;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerManager {

	public enum AdType {
		ADMOB,
		AMAZON,
		MAIO,
		ADFURI,
		ADMOB_HIGH,
		ADMOB_SUPER_HIGH,
		AB_TEST,
		AB_TEST_HIGH,
	}

	public enum ActivityType {
		NOVEL_LIST, // 小説一覧
		EP_LIST, // 本文一覧
		EP_PAGE, // 本文
	}

	private static final String TAG = "BannerManager";

	/**
	 * adPtn is read once in the constructor: 2, 3 and 4 have their own lists, and any other value
	 * gives ADMOB alone. The cast to int drops the upper bits.
	 */
	public static long adPtn;
	/**
	 * Only consulted for EP_LIST screens, where 2L selects a separate unit id.
	 */
	public static long abTest;

	// admob
	private boolean isList = false;
	/**
	 * Assigned in every branch of setupAdViewForAdmob and passed to AdUtils.getAdRequest, so it
	 * always matches the most recently built view.
	 */
	private boolean isAPSMediation = false;

	private ActivityType activityType;
	private Activity activity;
	private View adView;
	/**
	 * Index of the next priority entry that show() will try; a value at or past the list size
	 * means the list is exhausted.
	 */
	private int cursor;
	private List<AdType> priority; // 表示する優先順位。adPtnによって変わる。
	/**
	 * show() sets this before building the view, because setupAdViewForAdmob picks the unit id
	 * from it; resume() also reads it.
	 */
	private AdType displayedAdType = null;
	private ViewGroup mainLayout = null;

	private boolean isEpisodePage = false;

	public BannerManager(Activity activity, ActivityType type) {
		this.activityType = type;
		// Exactly one of isList and isEpisodePage becomes true.
		if (type == ActivityType.NOVEL_LIST || type == ActivityType.EP_LIST) {
			isList = true;
		} else {
			isEpisodePage = true;
		}
		this.activity = activity;
		priority = new ArrayList<>();
		// Example: adPtn 4 on EP_PAGE gives ADMOB_SUPER_HIGH, AB_TEST_HIGH, AB_TEST, while the
		// same value on a list screen gives only AB_TEST; adPtn 3 on a list screen also gives only
		// AB_TEST.
		switch ((int)adPtn) {
			case 2: {
				Log.d(TAG, "ptn AMAZON");
				priority.add(AdType.AMAZON);
				break;
			}
			case 3: {
				// 高単価優位
				if (isEpisodePage) {
					Log.d(TAG, "ptn ADMOB HIGH");
					priority.add(AdType.ADMOB_HIGH);
				} else {
					// 高単価入らない場合
					Log.d(TAG, "ptn ADMOB HIGH (not EP)");
				}
				priority.add(AdType.AB_TEST);
				break;
			}
			case 4: {
				//  超高単価優位
				if (isEpisodePage) {
					Log.d(TAG, "ptn ADMOB SUPER HIGH");
					priority.add(AdType.ADMOB_SUPER_HIGH);
					priority.add(AdType.AB_TEST_HIGH);
				} else {
					// 高単価入らない場合
					Log.d(TAG, "ptn ADMOB HIGH (not EP)");
				}
				priority.add(AdType.AB_TEST);
				break;
			}
			default : {
				Log.d(TAG, "ptn ADMOB");
				// admob単体。固定。
				priority.add(AdType.ADMOB);
			}
		}

		cursor = 0;
	}

	public void destroy() {
		Log.d(TAG, "バナー"+" "+" destroy");
		// Destroys the SDK view only; it stays attached and adView keeps the reference.
		destroyAd(adView);
	}

	/**
	 * バナー広告の非表示
	 */
	public void hide() {
		// removeOld clears adView, so a later resume() sees null and runs the whole priority chain
		// again.
		removeOld();

		ViewGroup group = getMainLayout();

		group.findViewById(R.id.adLayout1).setVisibility(View.GONE);
		group.findViewById(R.id.adLayout2).setVisibility(View.GONE);
	}

	/**
	 * 広告タイプに関係なく、広告用の領域を確保する。
	 */
	public void initDisplayArea() {
		ViewGroup parent = getMainLayout();

		AdSize adSize = getAdSize();

		ViewGroup adLayout = getAdBox(parent);
		// Reserves the banner's pixel height in the chosen box before any ad view is added.
		adLayout.setMinimumHeight(adSize.getHeightInPixels(activity));
	}

	public void pause() {
		pauseAd(adView);
	}

	public void resume() {
		// If there is no current view, or the last type shown was AMAZON, the chain restarts with
		// a new request. Otherwise the existing view is reattached and resumed without loading
		// again.
		if(adView == null || displayedAdType == AdType.AMAZON) {
			Log.d(TAG, "show banner");
			showBanner();
		} else {
			// 取ってこない
			setAdmobPosition(getMainLayout(), adView, activity);
		}
	}

	public void stop() {
	}

	public View getAdView() {
		return adView;
	}

	private void setAdView(View ad) {
		adView = ad;
	}

	/**
	 * TOP/BOTTOM
	 */
	public void setAdmobPosition(ViewGroup layout, View adView, Context context) {
		// With ads turned off in preferences, both boxes are hidden and the view is neither
		// attached nor resumed.
		if (!PreferenceValues.getInstance(context).isShowAd()) {
			layout.findViewById(R.id.adLayout1).setVisibility(View.GONE);
			layout.findViewById(R.id.adLayout2).setVisibility(View.GONE);
			return;
		}

		// 場所を変更する場合があるので再配置
		layout.removeView(adView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		adView.setLayoutParams(lp);

		{
			ViewGroup view = (ViewGroup) adView.getParent();
			if (view != null) {
				view.removeView(adView);
			}
		}

		ViewGroup adLayout = getAdBox(layout);
		adLayout.addView(adView);

		// Pairs with pauseAd in pause(), so a reattached view starts running again.
		resumeAd(adView);
	}

	private void removeOld() {
		if (adView == null)
			return;

		// removeAd pauses, destroys and detaches the view, in that order.
		removeAd(adView);

		setAdView(null);
	}

	public void requestAd(View adView) {
		// Views that are not an AdView are ignored, and no request is made.
		if (adView instanceof AdView) {
			AdView ad = (AdView) adView;
			AdRequest request = AdUtils.getAdRequest(isAPSMediation);
			loadAd(ad, request);
		}
	}

	/**
	 * Builds a new AdView with a listener tagged by src; the listener's muteNend stays at its
	 * default false. The new view replaces adView, so callers must remove the old one first, as
	 * show() does through removeOld.
	 */
	private void setupAdViewForAdmob(String src) {
		AdView adView = new AdView(activity);
		AdmobListener lis = new AdmobListener(this, src);
		String admobId = null;

		boolean allowDebugId = DevelopUtil.isDeveloper();

		// 一覧ページ？
		if(this.activityType == ActivityType.NOVEL_LIST) {
			Log.d(TAG, "小説一覧用バナー");
			admobId = Constants.ADMOB_MY_AD_UNIT_ID_IN_LIST;
			isAPSMediation = true;
		} else if(this.activityType == ActivityType.EP_LIST) {
			// Only the value 2L selects the separate unit id; any other value reuses the list unit
			// id.
			if(abTest == 2L) {
				Log.d(TAG, "目次画面用バナー");
				admobId = Constants.ADMOB_BANNER_EP_LIST;
				isAPSMediation = true;
			} else {
				Log.d(TAG, "小説一覧用バナー@目次");
				admobId = Constants.ADMOB_MY_AD_UNIT_ID_IN_LIST;
				isAPSMediation = true;
			}
		} else {
			// On episode pages the unit follows displayedAdType, which show() has just set; ADMOB
			// and AMAZON fall through to the last branch.
			if(displayedAdType == AdType.ADMOB_HIGH) {
				// 高単価
				Log.d(TAG, "高単価バナー");
				admobId = Constants.ADMOB_BANNER_HIGH;
				isAPSMediation = false;
			} else if(displayedAdType == AdType.AB_TEST_HIGH) {
				// 高単価
				Log.d(TAG, "高単価バナー@AB");
				admobId = Constants.ADMOB_BANNER_HIGH;
				isAPSMediation = false;
			} else if(displayedAdType == AdType.ADMOB_SUPER_HIGH) {
				// 超高単価
				Log.d(TAG, "超高単価バナー");
				admobId = Constants.ADMOB_BANNER_SUPER_HIGH;
				isAPSMediation = false;
			} else if(displayedAdType == AdType.AB_TEST) {
				// AB通常
				Log.d(TAG, "本文用バナー@AB");
				admobId = Constants.ADMOB_MY_AD_UNIT_ID;
				admobId = fixIdForPubNativeAtAndroid4(admobId);
				isAPSMediation = true;
			} else {
				// 本文（通常）
				Log.d(TAG, "本文用バナー 通常");
				admobId = Constants.ADMOB_MY_AD_UNIT_ID;
				admobId = fixIdForPubNativeAtAndroid4(admobId);
				isAPSMediation = true;
			}
		}

		adView.setAdUnitId(admobId);
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		// The minimum height equals the chosen size's height, so the view holds that space before
		// content arrives.
		adView.setMinimumHeight(adSize.getHeightInPixels(activity));
		adView.setAdListener(lis);

		setAdView(adView);
	}

	// API 23未満ではPubNativeを含まない広告ユニットを使う
	private String fixIdForPubNativeAtAndroid4(String admobId) {
		// Below API 23 the given id is always replaced; otherwise it is returned unchanged.
		if(Build.VERSION.SDK_INT < 23) {
			Log.d(TAG, "本文用バナー 通常(4.x)");
			admobId = Constants.ADMOB_MY_AD_UNIT_ID_NO_PUBNATIVE;
		}
		return admobId;
	}

	private void showAdmob() {
		setupAdViewForAdmob("admob");
		setAdmobPosition(getMainLayout(), adView, activity);
		// Only this path goes through requestAd and loadAd, which catch NoClassDefFoundError;
		// showAdmob2 and showAmazon call the view's loadAd directly.
		requestAd(adView);
	}

	private void showAdmob2() {
		// Shared by ADMOB_HIGH, ADMOB_SUPER_HIGH and AB_TEST_HIGH; the unit differs through
		// displayedAdType, not through src.
		setupAdViewForAdmob("admob_high");
		setAdmobPosition(getMainLayout(), adView, activity);
		AdRequest request = AdUtils.getAdRequest(isAPSMediation);
		((AdView)adView).loadAd(request);
	}


	private void showAdfuri() {
		// 今はナシ
	}

	private void showAmazon() {
		// Used for both AMAZON and AB_TEST, so failures from either are reported with the "amazon"
		// tag.
		setupAdViewForAdmob("amazon");
		setAdmobPosition(getMainLayout(), adView, activity);
		AdRequest request = AdUtils.getAdRequest(isAPSMediation);
		((AdView)adView).loadAd(request);
	}

	public void error(String type, LoadAdError error) {
		// All banner failures use the event name "BANNER_FAILED"; type carries the source and
		// code.
		error(activity, "BANNER_FAILED", type, error);
	}

	public void show() {
		// Returns before removeOld, so when every type has failed, the last failed view stays
		// attached.
		if(cursor >= priority.size()) {
			Log.d(TAG, "バナー広告 どれも表示できず");
			return;
		}
		// Post-increment: with three entries, successive calls try indexes 0, 1 and 2, and the
		// fourth call stops here.
		AdType currentAdType = priority.get(cursor++);
		removeOld();
		Log.d(TAG, "バナー広告 表示 " + currentAdType.name());

		switch (currentAdType) {

			case ADMOB: {
				displayedAdType = AdType.ADMOB;
				showAdmob();
				break;
			}
			case AMAZON: {
				displayedAdType = AdType.AMAZON;
				showAmazon();
				break;
			}
			case ADFURI: {
				displayedAdType = AdType.ADFURI;
				showAdfuri();
				break;
			}
			case ADMOB_HIGH: {
				displayedAdType = AdType.ADMOB_HIGH;
				showAdmob2();
				break;
			}
			case AB_TEST: {
				displayedAdType = AdType.AB_TEST;
				showAmazon();
				break;
			}
			case ADMOB_SUPER_HIGH: {
				displayedAdType = AdType.ADMOB_SUPER_HIGH;
				showAdmob2();
				break;
			}
			case AB_TEST_HIGH: {
				displayedAdType = AdType.AB_TEST_HIGH;
				showAdmob2();
				break;
			}
		}
	}

	public void showBanner() {
		// Resets the fallback chain so the first priority entry is tried again.
		cursor = 0;
		show();
	}

	private ViewGroup getMainLayout() {
		if (mainLayout == null) {
			// Without an explicit layout, the view is looked up again on every call, so the
			// activity must contain mainLinearLayout.
			return (ViewGroup) activity.findViewById(R.id.mainLinearLayout);
		} else {
			return mainLayout;
		}
	}

	public void setMainLayout(ViewGroup mainLayout) {
		this.mainLayout = mainLayout;
	}

	public void setDisplayedAdType(AdType displayedAdType) {
		this.displayedAdType = displayedAdType;
	}

	/*******************************************************************************
	 *
	 * static methods
	 *
	 */
	public static void removeAd(View view) {
		// The view is paused and destroyed before it is detached from its parent.
		pauseAd(view);
		destroyAd(view);

		ViewGroup parent2 = (ViewGroup) view.getParent();
		if (parent2 != null) {
			parent2.removeView(view);
		}
	}

	public static void resumeAd(View adView) {
		if (adView instanceof AdView) {
			((AdView) adView).resume();
		}
	}

	public static void pauseAd(View adView) {
		if (adView instanceof AdView) {
			((AdView) adView).pause();
		}
	}

	public static void destroyAd(View adView) {
		if (adView instanceof AdView) {
			((AdView) adView).destroy();
		}
	}



	/**
	 * Only NoClassDefFoundError is caught. It is recorded with the Play services availability code
	 * as a custom key and otherwise swallowed.
	 */
	public static void loadAd(AdView adview, AdRequest request) {
		try {
			adview.loadAd(request);
		} catch (NoClassDefFoundError e) {
			// Google Play開発者サービスの状態を付けてCrashlyticsに記録する
			int statusGoo = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(adview.getContext());

			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setCustomKey("GoogleApi", statusGoo);
			crashlytics.recordException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 一時対策。大きい広告なら、無視して標準のバナーを貼る。
	 */
	private AdSize getAdSize() {
		AdSize ret = getAdSize(activity);
		// getHeight is in dp. For example, an anchored size 120 dp tall is reported and replaced
		// with the fixed AdSize.BANNER.
		if(ret.getHeight() >= 100) {
			// 細くしよう！
			Log.d("adsize", ret.toString());
			Log.d("adsize", String.valueOf(ret.getHeight()));

			sendDebug1(activity, ret.getHeight());

			ret = AdSize.BANNER;
			Log.d(TAG, "change to smart banner");
		}
		return ret;
	}

	private void sendDebug1(Context context, int adHeight) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Converts the screen height to dp; for example, 2400 px at density 3.0 gives 800, and
		// adHeight_max becomes 120.0.
		int height = (int)(displayMetrics.heightPixels / displayMetrics.density);

		Log.d("adsize", "displayHeight = " + height);
		Map<String, Object> param = DevelopUtil.getDebugParamBase(context);
		param.put("displayHeight", height);
		param.put("adHeight", adHeight);
		param.put("adHeight_max", (height * 0.15));
		// The report is sent on a new background thread, so the network call stays off the calling
		// thread.
		new Thread(() -> {
			NetworkUtil.sendTestData(context, "adSize1", "" ,"-" ,"" ,"" , param);
		}).start();
	}

	public static void error(Context context, String event, String type, LoadAdError error) {
		// Nothing is logged in debug builds or on an emulator.
		if(WebNovelApplication.isDebug() || DevelopUtil.isEmulator()) return;

		Bundle bundle =new Bundle();
		bundle.putString("type", type);

		// With a null error, the bundle carries only the type.
		if (null != error) {
			bundle.putString("domain", error.getDomain());
			bundle.putString("message", error.getMessage());

			ResponseInfo info = error.getResponseInfo();
			if (null != info) {
				bundle.putString("medAdpt", info.getMediationAdapterClassName());
			} else {
				bundle.putString("medAdpt", "null");
			}
		}
		WebNovelApplication.getFirebase(context).logEvent(event, bundle);
	}

	private AdSize getAdSize(Activity activity) {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Width in dp; for example, 1080 px at density 2.625 gives 411. That is passed for an
		// anchored adaptive size in the current orientation.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

	private ViewGroup getAdBox(View view) {

		// TOP uses adLayout1 and any other position uses adLayout2. The other box is hidden, so
		// only one box is visible after this call.
		if (PreferenceValues.getInstance(activity).getAdmobPosition() == PreferenceValues.AdmobPosition.TOP) {
			ViewGroup group = (ViewGroup) view.findViewById(R.id.adLayout1);

			group.setVisibility(View.VISIBLE);
			((ViewGroup)view.findViewById(R.id.adLayout2)).setVisibility(View.GONE);

			return group;
		} else {
			ViewGroup group = (ViewGroup) view.findViewById(R.id.adLayout2);

			group.setVisibility(View.VISIBLE);
			((ViewGroup)view.findViewById(R.id.adLayout1)).setVisibility(View.GONE);

			return group;
		}
	}
}
