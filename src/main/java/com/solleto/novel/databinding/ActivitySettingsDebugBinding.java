/*
 * Gives typed, non-null access to the views of the activity_settings_debug layout: ten buttons,
 * ten check boxes and one text view, all found under a LinearLayout root. The layout is either
 * inflated by an inflate overload or supplied already inflated, and in both cases its root passes
 * through bind. bind resolves the twenty-one children one at a time in a fixed order and builds
 * the binding only when every lookup succeeds; otherwise it throws, naming the first absent ID.
 * getRoot returns the stored root as a View and getRoot_2 returns it as a LinearLayout.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance, and bind never returns
 * one with a null field.
 */
public final class ActivitySettingsDebugBinding {
   @NonNull
   public final Button debugInfo;
   /**
    * Fields, constructor parameters and bind lookups all follow the character order of the names,
    * which places debugInfo15 between debugInfo and debugInfo2.
    */
   @NonNull
   public final Button debugInfo15;
   @NonNull
   public final Button debugInfo2;
   @NonNull
   public final Button debugInfo3;
   @NonNull
   public final Button debugInfo4;
   @NonNull
   public final Button debugPixivApiStatus;
   @NonNull
   public final Button debugPixivLoginCheck;
   @NonNull
   public final Button debugSendLastAd;
   @NonNull
   public final Button debugSendLastAdReward;
   @NonNull
   public final Button debugUserid;
   /**
    * This field and the nine after it are check boxes; bind casts the views under their IDs to
    * CheckBox, so a plain Button under one of those IDs would fail with ClassCastException.
    */
   @NonNull
   public final CheckBox disablePixivApi;
   @NonNull
   public final CheckBox enableDebugMenu;
   @NonNull
   public final CheckBox enableEinkMode;
   @NonNull
   public final CheckBox enableForceCert;
   @NonNull
   public final CheckBox enableForestGetWv;
   @NonNull
   public final CheckBox enableInputActivity;
   @NonNull
   public final CheckBox enableLimitAdSrc;
   @NonNull
   public final CheckBox enableSafeEpView2;
   @NonNull
   public final CheckBox enableSendPixivErr;
   @NonNull
   public final CheckBox enableWebviewDlTimeoutLong;
   @NonNull
   public final TextView label107;
   /**
    * Holds the exact view given to bind rather than a child looked up by ID; callers reach it
    * through getRoot_2 or getRoot.
    */
   @NonNull
   private final LinearLayout rootView;

   /**
    * Assigns each argument to its field with no checks. The twenty-one children have only three
    * types between them, so swapping two Button or two CheckBox arguments would still compile but
    * attach field names to the wrong views.
    */
   private ActivitySettingsDebugBinding(@NonNull LinearLayout rootView, @NonNull Button debugInfo, @NonNull Button debugInfo15, @NonNull Button debugInfo2, @NonNull Button debugInfo3, @NonNull Button debugInfo4, @NonNull Button debugPixivApiStatus, @NonNull Button debugPixivLoginCheck, @NonNull Button debugSendLastAd, @NonNull Button debugSendLastAdReward, @NonNull Button debugUserid, @NonNull CheckBox disablePixivApi, @NonNull CheckBox enableDebugMenu, @NonNull CheckBox enableEinkMode, @NonNull CheckBox enableForceCert, @NonNull CheckBox enableForestGetWv, @NonNull CheckBox enableInputActivity, @NonNull CheckBox enableLimitAdSrc, @NonNull CheckBox enableSafeEpView2, @NonNull CheckBox enableSendPixivErr, @NonNull CheckBox enableWebviewDlTimeoutLong, @NonNull TextView label107) {
      this.rootView = rootView;
      this.debugInfo = debugInfo;
      this.debugInfo15 = debugInfo15;
      this.debugInfo2 = debugInfo2;
      this.debugInfo3 = debugInfo3;
      this.debugInfo4 = debugInfo4;
      this.debugPixivApiStatus = debugPixivApiStatus;
      this.debugPixivLoginCheck = debugPixivLoginCheck;
      this.debugSendLastAd = debugSendLastAd;
      this.debugSendLastAdReward = debugSendLastAdReward;
      this.debugUserid = debugUserid;
      this.disablePixivApi = disablePixivApi;
      this.enableDebugMenu = enableDebugMenu;
      this.enableEinkMode = enableEinkMode;
      this.enableForceCert = enableForceCert;
      this.enableForestGetWv = enableForestGetWv;
      this.enableInputActivity = enableInputActivity;
      this.enableLimitAdSrc = enableLimitAdSrc;
      this.enableSafeEpView2 = enableSafeEpView2;
      this.enableSendPixivErr = enableSendPixivErr;
      this.enableWebviewDlTimeoutLong = enableWebviewDlTimeoutLong;
      this.label107 = label107;
   }

   @NonNull
   public static ActivitySettingsDebugBinding bind(@NonNull View view) {
      // Starting id at the first ID means an absent debug_info is still reported correctly, even
      // though no later assignment runs.
      int id = R.id.debug_info;
      // findChildViewById returns null when nothing under the root has this ID. Casting null
      // succeeds, so the null check below is what catches the absence.
      Button debugInfo = (Button)ViewBindings.findChildViewById(view, R.id.debug_info);
      if (debugInfo != null) {
         id = R.id.debug_info15;
         Button debugInfo15 = (Button)ViewBindings.findChildViewById(view, R.id.debug_info15);
         if (debugInfo15 != null) {
            id = R.id.debug_info2;
            Button debugInfo2 = (Button)ViewBindings.findChildViewById(view, R.id.debug_info2);
            if (debugInfo2 != null) {
               id = R.id.debug_info3;
               Button debugInfo3 = (Button)ViewBindings.findChildViewById(view, R.id.debug_info3);
               if (debugInfo3 != null) {
                  id = R.id.debug_info4;
                  Button debugInfo4 = (Button)ViewBindings.findChildViewById(view, R.id.debug_info4);
                  if (debugInfo4 != null) {
                     id = R.id.debug_pixiv_api_status;
                     Button debugPixivApiStatus = (Button)ViewBindings.findChildViewById(view, R.id.debug_pixiv_api_status);
                     if (debugPixivApiStatus != null) {
                        id = R.id.debug_pixiv_login_check;
                        Button debugPixivLoginCheck = (Button)ViewBindings.findChildViewById(view, R.id.debug_pixiv_login_check);
                        if (debugPixivLoginCheck != null) {
                           id = R.id.debug_send_last_ad;
                           Button debugSendLastAd = (Button)ViewBindings.findChildViewById(view, R.id.debug_send_last_ad);
                           if (debugSendLastAd != null) {
                              id = R.id.debug_send_last_ad_reward;
                              Button debugSendLastAdReward = (Button)ViewBindings.findChildViewById(view, R.id.debug_send_last_ad_reward);
                              if (debugSendLastAdReward != null) {
                                 id = R.id.debug_userid;
                                 Button debugUserid = (Button)ViewBindings.findChildViewById(view, R.id.debug_userid);
                                 if (debugUserid != null) {
                                    // Reached only once all ten Button lookups above have
                                    // succeeded; the CheckBox lookups start here.
                                    id = R.id.disable_pixiv_api;
                                    CheckBox disablePixivApi = (CheckBox)ViewBindings.findChildViewById(view, R.id.disable_pixiv_api);
                                    if (disablePixivApi != null) {
                                       id = R.id.enable_debug_menu;
                                       CheckBox enableDebugMenu = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_debug_menu);
                                       if (enableDebugMenu != null) {
                                          id = R.id.enable_eink_mode;
                                          CheckBox enableEinkMode = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_eink_mode);
                                          if (enableEinkMode != null) {
                                             id = R.id.enable_force_cert;
                                             CheckBox enableForceCert = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_force_cert);
                                             if (enableForceCert != null) {
                                                id = R.id.enable_forest_get_wv;
                                                CheckBox enableForestGetWv = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_forest_get_wv);
                                                if (enableForestGetWv != null) {
                                                   id = R.id.enable_input_activity;
                                                   CheckBox enableInputActivity = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_input_activity);
                                                   if (enableInputActivity != null) {
                                                      id = R.id.enable_limit_ad_src;
                                                      CheckBox enableLimitAdSrc = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_limit_ad_src);
                                                      if (enableLimitAdSrc != null) {
                                                         id = R.id.enable_safe_ep_view2;
                                                         CheckBox enableSafeEpView2 = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_safe_ep_view2);
                                                         if (enableSafeEpView2 != null) {
                                                            id = R.id.enable_send_pixiv_err;
                                                            CheckBox enableSendPixivErr = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_send_pixiv_err);
                                                            if (enableSendPixivErr != null) {
                                                               id = R.id.enable_webview_dl_timeout_long;
                                                               CheckBox enableWebviewDlTimeoutLong = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_webview_dl_timeout_long);
                                                               if (enableWebviewDlTimeoutLong != null) {
                                                                  // The fixed order decides the message: if both
                                                                  // debug_info2 and label107 were absent, the chain
                                                                  // stops at debug_info2, id keeps R.id.debug_info2,
                                                                  // and label107 is never looked up or reported.
                                                                  id = R.id.label107;
                                                                  TextView label107 = (TextView)ViewBindings.findChildViewById(view, R.id.label107);
                                                                  if (label107 != null) {
                                                                     // All twenty-one children were found. The root is
                                                                     // cast to LinearLayout, so a tree with any other
                                                                     // root type fails here with ClassCastException even
                                                                     // after every child matched.
                                                                     return new ActivitySettingsDebugBinding((LinearLayout)view, debugInfo, debugInfo15, debugInfo2, debugInfo3, debugInfo4, debugPixivApiStatus, debugPixivLoginCheck, debugSendLastAd, debugSendLastAdReward, debugUserid, disablePixivApi, enableDebugMenu, enableEinkMode, enableForceCert, enableForestGetWv, enableInputActivity, enableLimitAdSrc, enableSafeEpView2, enableSendPixivErr, enableWebviewDlTimeoutLong, label107);
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Resolves the failing numeric ID to its package:type/entry resource name for the message,
      // for example one ending in id/debug_info2 in the case above.
      String resourceName = view.getResources().getResourceName(id);
      // Thrown so that no partly bound object ever reaches the caller.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivitySettingsDebugBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivitySettingsDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.activity_settings_debug, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      // Binding happens after any addView, so a failing bind leaves the view already attached to
      // parent.
      return bind(view);
   }

   @NonNull
   public View getRoot() {
      return this.getRoot_2();
   }

   @NonNull
   public LinearLayout getRoot_2() {
      return this.rootView;
   }
}
