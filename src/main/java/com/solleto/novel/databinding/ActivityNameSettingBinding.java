/*
 * Gives typed references to the five views of the activity_name_setting layout: two buttons, a
 * content container, a progress circle and a scroll view, under a LinearLayout root. The inflate
 * methods inflate the layout and call bind, which finds each ID beneath the root. It throws a
 * NullPointerException on the first absent ID and otherwise builds the binding through the private
 * constructor.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

/**
 * All fields are final and non-null once bind returns. getRoot returns the stored LinearLayout.
 */
public final class ActivityNameSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  /**
   * exContent is a LinearLayout, so a caller can add child views to it at run time.
   */
  @NonNull
  public final LinearLayout exContent;

  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final ScrollView scrollView;

  private ActivityNameSettingBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull LinearLayout exContent,
      @NonNull ProgressBar progressCircle, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.exContent = exContent;
    this.progressCircle = progressCircle;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNameSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNameSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to the parent only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_name_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNameSettingBinding bind(@NonNull View rootView) {
    // btn_cancel and btn_confirm are also used by the input-text binding. Each lookup searches
    // only beneath this root, so the same IDs in another layout do not clash.
    Button btnCancel = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
    if (btnCancel == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.btn_cancel)));
    }

    Button btnConfirm = ViewBindings.findChildViewById(rootView, R.id.btn_confirm);
    if (btnConfirm == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.btn_confirm)));
    }

    LinearLayout exContent = ViewBindings.findChildViewById(rootView, R.id.exContent);
    if (exContent == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.exContent)));
    }

    ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, R.id.progressCircle);
    if (progressCircle == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.progressCircle)));
    }

    ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
    if (scrollView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.scroll_view)));
    }

    // The cast to LinearLayout runs after all five lookups succeed. The argument order must match
    // the constructor's parameters.
    return new ActivityNameSettingBinding((LinearLayout) rootView, btnCancel, btnConfirm,
        exContent, progressCircle, scrollView);
  }
}
