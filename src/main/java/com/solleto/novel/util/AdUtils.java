/*
 * Static helpers for ad sound and for building ad requests. MuteSound and UnmuteSound toggle the
 * music stream through AudioManager, and OnStartApp mutes ads in the Mobile Ads SDK. getAdRequest
 * returns either a plain AdRequest or one carrying an APS banner bundle as network extras for the
 * APS AdMob custom event.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.solleto.novel.Constants;

public class AdUtils {

  public static void MuteSound(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Mutes the music stream itself, which stays muted until UnmuteSound is called.
    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
  }

  public static void OnStartApp() {
    MobileAds.setAppMuted(true);
  }

  public static void PostLoadVideo() {
  }

  public static void PreLoadVideo() {
  }

  public static void UnmuteSound(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
  }

  public static AdRequest getAdRequest(boolean useAps) {
    AdRequest adRequest = null;
    if (useAps) {
      adRequest = getAdRequestWithAPS();
    } else {
      Log.d("AdUtils", "getAdRequest");
      adRequest = new AdRequest.Builder().build();
    }
    return adRequest;
  }

  public static AdRequest getAdRequestWithAPS() {
    Log.d("AdUtils", "getAdRequestForAPS");

    // APS用のSDKで、UUIDを指定
    String amazonUUID = Constants.AMAZON_APS_BANNER_UUID;

    // 320 by 50 is the banner size the APS bundle is built for.
    Bundle dtbBundle = DTBAdUtil.createAdMobBannerRequestBundle(amazonUUID, 320, 50);

    AdRequest adRequest = new AdRequest.Builder()
        .addNetworkExtrasBundle(APSAdMobCustomEvent.class, dtbBundle)
        .build();
    return adRequest;
  }

}
