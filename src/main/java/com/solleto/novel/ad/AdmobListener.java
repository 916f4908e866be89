/*
 * Receives banner load callbacks from the Mobile Ads SDK and reports each outcome back to the
 * BannerManager that created it. When a load fails for any reason other than a network error, it
 * logs the details, reports the error through the manager, and asks the manager to try the next ad
 * type in its priority list. When a load succeeds, it can hide the view if muteNend is set and the
 * mediation adapter matches.
 */
package com.solleto.novel.ad;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Admob広告ロードリスナー
 */
public class AdmobListener extends AdListener {
	/**
	 * Tag for log output only.
	 */
	private final String TAG = "BannerManager_lis";
	private BannerManager bannerManager;
	private String src;
	public boolean muteNend = false;

	public AdmobListener(BannerManager manager, String src) {
		super();
		this.bannerManager = manager;
		this.src = src;
	}

	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError) {
		super.onAdFailedToLoad(loadAdError);

		int code = loadAdError.getCode();
		// A network error returns here, so no analytics event is sent and no fallback to the next
		// ad type happens.
		if (AdRequest.ERROR_CODE_NETWORK_ERROR == code) {
			return;
		}

		ResponseInfo info = loadAdError.getResponseInfo();
		if (null != info) {
			Log.d(TAG, "mediation=" + info.getMediationAdapterClassName());
		}
		Log.d(TAG, "domain=" + loadAdError.getDomain());
		Log.d(TAG, "msg=" + loadAdError.getMessage());

		if (AdRequest.ERROR_CODE_NO_FILL == code) {
			Log.d(TAG, "バナー広告のロードに失敗した(在庫)");
		} else {
			Log.d(TAG, "バナー広告のロードに失敗した(その他)");
		}

		// The event type joins the source tag and the error code; for example, source "admob" and
		// code 3 give "admob_3".
		this.bannerManager.error(src + "_" + code, loadAdError);

		// 次の優先順位の広告を表示する
		this.bannerManager.show();
	}

	@Override
	public void onAdLoaded() {
		// The view comes from the manager, not from this callback, so this relies on the manager
		// still holding the view that just loaded.
		View ad = bannerManager.getAdView();
		if (ad instanceof AdView) {
			AdView adView = (AdView)ad;
			ResponseInfo adapterResponse = adView.getResponseInfo();
			if(adapterResponse != null) {
				String className = adapterResponse.getMediationAdapterClassName();
				Log.d(TAG, "広告アダプタ=" + className);
				if(muteNend && className.contains("NendAdapter")) {
					Log.d(TAG, "mute nend banner.");
					// INVISIBLE keeps the banner's space in the layout while hiding its content.
					adView.setVisibility(View.INVISIBLE);
				}
			}
		}
		super.onAdLoaded();
	}
}
