/*
 * Gives typed, non-null access to the views of the activity_settings_ep_list layout: nine check
 * boxes and one text view, all found under a LinearLayout root. Inflating through either inflate
 * overload and binding an existing root both end in bind. bind looks up the ten children in a
 * fixed order and builds the binding only when all are present. getRoot exposes the root as a View
 * and getRoot_2 exposes it as a LinearLayout.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

public final class ActivitySettingsEpListBinding {
   @NonNull
   public final CheckBox enableSkipSinglePageNovel;
   @NonNull
   public final CheckBox epListColor;
   @NonNull
   public final CheckBox epListMetaSize;
   @NonNull
   public final CheckBox epListShowMin;
   @NonNull
   public final TextView label110;
   @NonNull
   public final CheckBox removeNovelInfo;
   /**
    * The view handed to bind itself, and the only field not found by ID.
    */
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final CheckBox showSeriesEp;
   @NonNull
   public final CheckBox showTagsEp;
   @NonNull
   public final CheckBox showUpdateTimeEp;
   @NonNull
   public final CheckBox showUrlEp;

   /**
    * Plain assignment with no checks. Nine parameters are CheckBox, so their order must match the
    * fields, because the compiler will not catch a swap.
    */
   private ActivitySettingsEpListBinding(@NonNull LinearLayout rootView, @NonNull CheckBox enableSkipSinglePageNovel, @NonNull CheckBox epListColor, @NonNull CheckBox epListMetaSize, @NonNull CheckBox epListShowMin, @NonNull TextView label110, @NonNull CheckBox removeNovelInfo, @NonNull CheckBox showSeriesEp, @NonNull CheckBox showTagsEp, @NonNull CheckBox showUpdateTimeEp, @NonNull CheckBox showUrlEp) {
      this.rootView = rootView;
      this.enableSkipSinglePageNovel = enableSkipSinglePageNovel;
      this.epListColor = epListColor;
      this.epListMetaSize = epListMetaSize;
      this.epListShowMin = epListShowMin;
      this.label110 = label110;
      this.removeNovelInfo = removeNovelInfo;
      this.showSeriesEp = showSeriesEp;
      this.showTagsEp = showTagsEp;
      this.showUpdateTimeEp = showUpdateTimeEp;
      this.showUrlEp = showUrlEp;
   }

   @NonNull
   public static ActivitySettingsEpListBinding bind(@NonNull View view) {
      int id = R.id.enableSkipSinglePageNovel;
      CheckBox enableSkipSinglePageNovel = (CheckBox)ViewBindings.findChildViewById(view, R.id.enableSkipSinglePageNovel);
      if (enableSkipSinglePageNovel != null) {
         id = R.id.ep_list_color;
         CheckBox epListColor = (CheckBox)ViewBindings.findChildViewById(view, R.id.ep_list_color);
         if (epListColor != null) {
            id = R.id.ep_list_meta_size;
            CheckBox epListMetaSize = (CheckBox)ViewBindings.findChildViewById(view, R.id.ep_list_meta_size);
            if (epListMetaSize != null) {
               id = R.id.ep_list_show_min;
               CheckBox epListShowMin = (CheckBox)ViewBindings.findChildViewById(view, R.id.ep_list_show_min);
               if (epListShowMin != null) {
                  id = R.id.label110;
                  // The only child that is not a CheckBox. CheckBox is itself a TextView subclass,
                  // so a check box under label110 would also pass this cast.
                  TextView label110 = (TextView)ViewBindings.findChildViewById(view, R.id.label110);
                  if (label110 != null) {
                     id = R.id.remove_novel_info;
                     CheckBox removeNovelInfo = (CheckBox)ViewBindings.findChildViewById(view, R.id.remove_novel_info);
                     if (removeNovelInfo != null) {
                        id = R.id.show_series_ep;
                        CheckBox showSeriesEp = (CheckBox)ViewBindings.findChildViewById(view, R.id.show_series_ep);
                        if (showSeriesEp != null) {
                           id = R.id.show_tags_ep;
                           CheckBox showTagsEp = (CheckBox)ViewBindings.findChildViewById(view, R.id.show_tags_ep);
                           if (showTagsEp != null) {
                              id = R.id.show_update_time_ep;
                              CheckBox showUpdateTimeEp = (CheckBox)ViewBindings.findChildViewById(view, R.id.show_update_time_ep);
                              if (showUpdateTimeEp != null) {
                                 id = R.id.show_url_ep;
                                 CheckBox showUrlEp = (CheckBox)ViewBindings.findChildViewById(view, R.id.show_url_ep);
                                 if (showUrlEp != null) {
                                    // The root is cast to LinearLayout, so bind rejects any tree
                                    // with another root type by throwing ClassCastException.
                                    return new ActivitySettingsEpListBinding((LinearLayout)view, enableSkipSinglePageNovel, epListColor, epListMetaSize, epListShowMin, label110, removeNovelInfo, showSeriesEp, showTagsEp, showUpdateTimeEp, showUrlEp);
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

      // Turns the failing numeric ID into its package:type/entry name for the exception message.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivitySettingsEpListBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivitySettingsEpListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.activity_settings_ep_list, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @NonNull
   public View getRoot() {
      // Same object as getRoot_2, widened to View.
      return this.getRoot_2();
   }

   @NonNull
   public LinearLayout getRoot_2() {
      return this.rootView;
   }
}
