/*
 * Gives typed, non-null access to the views of the activity_settings_list layout: three check
 * boxes, two text views and a spinner, all found under a LinearLayout root. The inflate overloads
 * and direct callers all hand the root to bind. bind looks up the six children in order and builds
 * the binding only if all are found. getRoot and getRoot_2 both return that same root.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsListBinding {
   @NonNull
   public final CheckBox enableListFastScroll;
   @NonNull
   public final CheckBox enableUpdateBtn;
   @NonNull
   public final TextView label105;
   @NonNull
   public final TextView label71;
   @NonNull
   public final CheckBox listItemThin;
   /**
    * bind casts the view under listTextSize to Spinner, so that layout entry must be a Spinner or
    * a subclass.
    */
   @NonNull
   public final Spinner listTextSize;
   @NonNull
   private final LinearLayout rootView;

   private ActivitySettingsListBinding(@NonNull LinearLayout rootView, @NonNull CheckBox enableListFastScroll, @NonNull CheckBox enableUpdateBtn, @NonNull TextView label105, @NonNull TextView label71, @NonNull CheckBox listItemThin, @NonNull Spinner listTextSize) {
      this.rootView = rootView;
      this.enableListFastScroll = enableListFastScroll;
      this.enableUpdateBtn = enableUpdateBtn;
      this.label105 = label105;
      this.label71 = label71;
      this.listItemThin = listItemThin;
      this.listTextSize = listTextSize;
   }

   @NonNull
   public static ActivitySettingsListBinding bind(@NonNull View view) {
      int id = R.id.enable_list_fast_scroll;
      CheckBox enableListFastScroll = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_list_fast_scroll);
      if (enableListFastScroll != null) {
         id = R.id.enable_update_btn;
         CheckBox enableUpdateBtn = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_update_btn);
         if (enableUpdateBtn != null) {
            id = R.id.label105;
            TextView label105 = (TextView)ViewBindings.findChildViewById(view, R.id.label105);
            if (label105 != null) {
               id = R.id.label71;
               TextView label71 = (TextView)ViewBindings.findChildViewById(view, R.id.label71);
               if (label71 != null) {
                  id = R.id.list_item_thin;
                  CheckBox listItemThin = (CheckBox)ViewBindings.findChildViewById(view, R.id.list_item_thin);
                  if (listItemThin != null) {
                     id = R.id.listTextSize;
                     Spinner listTextSize = (Spinner)ViewBindings.findChildViewById(view, R.id.listTextSize);
                     if (listTextSize != null) {
                        // The root cast means bind accepts only a LinearLayout root.
                        return new ActivitySettingsListBinding((LinearLayout)view, enableListFastScroll, enableUpdateBtn, label105, label71, listItemThin, listTextSize);
                     }
                  }
               }
            }
         }
      }

      // Converts the failing ID to its resource name for the message.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivitySettingsListBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivitySettingsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the returned view is the layout root that bind expects. Attaching
      // is left to addView, which needs a non-null parent when attachToParent is true.
      View view = inflater.inflate(R.layout.activity_settings_list, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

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
