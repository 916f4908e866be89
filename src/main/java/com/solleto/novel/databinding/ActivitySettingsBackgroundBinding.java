/*
 * Gives typed, non-null access to the views of the activity_settings_background layout: five
 * buttons, four check boxes, six text views and one nested LinearLayout, all found under a
 * LinearLayout root. Both inflate overloads hand the inflated root to bind, and bind can also be
 * called directly on a root inflated elsewhere. bind looks up every child by resource ID before it
 * calls the private constructor, so an instance exists only when all sixteen children were found.
 * getRoot and getRoot_2 return the same stored root, typed as View and as LinearLayout.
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

public final class ActivitySettingsBackgroundBinding {
   @NonNull
   public final Button clearNarouCheck1;
   @NonNull
   public final Button clearNarouCheck2;
   @NonNull
   public final CheckBox enableAutoUpdateAlt;
   @NonNull
   public final CheckBox enableAutoUpdateAlt2;
   @NonNull
   public final CheckBox enableAutoupdate;
   @NonNull
   public final CheckBox enableKeepWakeup;
   @NonNull
   public final TextView label102;
   @NonNull
   public final TextView label8;
   @NonNull
   public final TextView labelAutoupdate;
   @NonNull
   public final TextView labelNarouCheck;
   @NonNull
   public final TextView labelNarouCheck1;
   @NonNull
   public final TextView labelNarouCheck2;
   @NonNull
   public final Button pickTime;
   @NonNull
   public final Button pickTimeNarouCheck1;
   @NonNull
   public final Button pickTimeNarouCheck2;
   @NonNull
   private final LinearLayout rootView;
   /**
    * A LinearLayout found under the root by ID, separate from rootView; bind throws
    * ClassCastException if the view with this ID has another type.
    */
   @NonNull
   public final LinearLayout settingGroup2;

   /**
    * Stores the references unchanged and checks none of them, relying on bind to have rejected
    * nulls. Several parameters share a type, such as the three pickTime buttons, so arguments
    * passed out of order would still compile but attach fields to the wrong views.
    */
   private ActivitySettingsBackgroundBinding(@NonNull LinearLayout rootView, @NonNull Button clearNarouCheck1, @NonNull Button clearNarouCheck2, @NonNull CheckBox enableAutoUpdateAlt, @NonNull CheckBox enableAutoUpdateAlt2, @NonNull CheckBox enableAutoupdate, @NonNull CheckBox enableKeepWakeup, @NonNull TextView label102, @NonNull TextView label8, @NonNull TextView labelAutoupdate, @NonNull TextView labelNarouCheck, @NonNull TextView labelNarouCheck1, @NonNull TextView labelNarouCheck2, @NonNull Button pickTime, @NonNull Button pickTimeNarouCheck1, @NonNull Button pickTimeNarouCheck2, @NonNull LinearLayout settingGroup2) {
      this.rootView = rootView;
      this.clearNarouCheck1 = clearNarouCheck1;
      this.clearNarouCheck2 = clearNarouCheck2;
      this.enableAutoUpdateAlt = enableAutoUpdateAlt;
      this.enableAutoUpdateAlt2 = enableAutoUpdateAlt2;
      this.enableAutoupdate = enableAutoupdate;
      this.enableKeepWakeup = enableKeepWakeup;
      this.label102 = label102;
      this.label8 = label8;
      this.labelAutoupdate = labelAutoupdate;
      this.labelNarouCheck = labelNarouCheck;
      this.labelNarouCheck1 = labelNarouCheck1;
      this.labelNarouCheck2 = labelNarouCheck2;
      this.pickTime = pickTime;
      this.pickTimeNarouCheck1 = pickTimeNarouCheck1;
      this.pickTimeNarouCheck2 = pickTimeNarouCheck2;
      this.settingGroup2 = settingGroup2;
   }

   @NonNull
   public static ActivitySettingsBackgroundBinding bind(@NonNull View view) {
      int id = R.id.clear_narou_check_1;
      // ViewBindings.findChildViewById searches below the given root and returns null when no view
      // carries the ID, the one failure the nesting handles.
      Button clearNarouCheck1 = (Button)ViewBindings.findChildViewById(view, R.id.clear_narou_check_1);
      if (clearNarouCheck1 != null) {
         id = R.id.clear_narou_check_2;
         Button clearNarouCheck2 = (Button)ViewBindings.findChildViewById(view, R.id.clear_narou_check_2);
         if (clearNarouCheck2 != null) {
            id = R.id.enable_auto_update_alt;
            CheckBox enableAutoUpdateAlt = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_auto_update_alt);
            if (enableAutoUpdateAlt != null) {
               id = R.id.enable_auto_update_alt2;
               CheckBox enableAutoUpdateAlt2 = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_auto_update_alt2);
               if (enableAutoUpdateAlt2 != null) {
                  id = R.id.enable_autoupdate;
                  CheckBox enableAutoupdate = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_autoupdate);
                  if (enableAutoupdate != null) {
                     id = R.id.enable_keep_wakeup;
                     CheckBox enableKeepWakeup = (CheckBox)ViewBindings.findChildViewById(view, R.id.enable_keep_wakeup);
                     if (enableKeepWakeup != null) {
                        // Trace for a layout without label102: the six lookups above succeed, id
                        // is set to R.id.label102, this lookup returns null, the if below fails,
                        // and every enclosing block falls through to the throw with id still
                        // holding R.id.label102.
                        id = R.id.label102;
                        TextView label102 = (TextView)ViewBindings.findChildViewById(view, R.id.label102);
                        if (label102 != null) {
                           id = R.id.label8;
                           TextView label8 = (TextView)ViewBindings.findChildViewById(view, R.id.label8);
                           if (label8 != null) {
                              id = R.id.label_autoupdate;
                              TextView labelAutoupdate = (TextView)ViewBindings.findChildViewById(view, R.id.label_autoupdate);
                              if (labelAutoupdate != null) {
                                 id = R.id.label_narou_check;
                                 TextView labelNarouCheck = (TextView)ViewBindings.findChildViewById(view, R.id.label_narou_check);
                                 if (labelNarouCheck != null) {
                                    id = R.id.label_narou_check_1;
                                    TextView labelNarouCheck1 = (TextView)ViewBindings.findChildViewById(view, R.id.label_narou_check_1);
                                    if (labelNarouCheck1 != null) {
                                       id = R.id.label_narou_check_2;
                                       TextView labelNarouCheck2 = (TextView)ViewBindings.findChildViewById(view, R.id.label_narou_check_2);
                                       if (labelNarouCheck2 != null) {
                                          id = R.id.pickTime;
                                          Button pickTime = (Button)ViewBindings.findChildViewById(view, R.id.pickTime);
                                          if (pickTime != null) {
                                             id = R.id.pickTime_narou_check_1;
                                             Button pickTimeNarouCheck1 = (Button)ViewBindings.findChildViewById(view, R.id.pickTime_narou_check_1);
                                             if (pickTimeNarouCheck1 != null) {
                                                id = R.id.pickTime_narou_check_2;
                                                Button pickTimeNarouCheck2 = (Button)ViewBindings.findChildViewById(view, R.id.pickTime_narou_check_2);
                                                if (pickTimeNarouCheck2 != null) {
                                                   id = R.id.setting_group2;
                                                   LinearLayout settingGroup2 = (LinearLayout)ViewBindings.findChildViewById(view, R.id.setting_group2);
                                                   if (settingGroup2 != null) {
                                                      // The root is cast to LinearLayout, so bind accepts
                                                      // only a tree whose root is a LinearLayout, even
                                                      // though its parameter is typed View.
                                                      return new ActivitySettingsBackgroundBinding((LinearLayout)view, clearNarouCheck1, clearNarouCheck2, enableAutoUpdateAlt, enableAutoUpdateAlt2, enableAutoupdate, enableKeepWakeup, label102, label8, labelAutoupdate, labelNarouCheck, labelNarouCheck1, labelNarouCheck2, pickTime, pickTimeNarouCheck1, pickTimeNarouCheck2, settingGroup2);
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

      // Reached only after a lookup returned null. getResourceName turns the numeric id into a
      // package:type/entry name, so in the trace above the message ends in id/label102.
      String resourceName = view.getResources().getResourceName(id);
      // Throwing here means callers get either a fully bound object or an exception, never a
      // partly filled one.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static ActivitySettingsBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivitySettingsBackgroundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.activity_settings_background, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      // bind runs after addView, so if a child is absent the exception is thrown with the view
      // already added to parent.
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
