/*
 * Holds the views of the fetch activity layout: input fields, a group spinner, a check box, the
 * fetch button, status and error texts, and a progress overlay with its spinner. The inflate
 * methods build the layout and pass its root to bind. bind looks up each required id in order and
 * either constructs the holder or throws, naming the first missing id. The root FrameLayout
 * doubles as mainLayout.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityFetchBinding {
  @NonNull
  public final EditText conditionText;

  @NonNull
  public final LinearLayout exContent;

  @NonNull
  public final Button fetchButton;

  @NonNull
  public final EditText group;

  @NonNull
  public final TextView labelGroup;

  /**
   * This is the same FrameLayout as rootView; bind uses the root here instead of looking up an id.
   */
  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final CheckBox numberCheck;

  /**
   * This is a FrameLayout container, separate from progressCircle, which is the actual ProgressBar
   * widget.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final Spinner selectGroup;

  @NonNull
  public final EditText targetLinkText;

  @NonNull
  public final TextView textOnlineMode;

  /**
   * Each of textView1 to textView5 is required; if any is missing, bind throws.
   */
  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textViewErr;

  @NonNull
  private final FrameLayout rootView;

  /**
   * The constructor is private; bind is the only caller, and it passes only views that were found.
   */
  private ActivityFetchBinding(@NonNull FrameLayout rootView, @NonNull EditText conditionText,
      @NonNull LinearLayout exContent, @NonNull Button fetchButton, @NonNull EditText group,
      @NonNull TextView labelGroup, @NonNull FrameLayout mainLayout, @NonNull CheckBox numberCheck,
      @NonNull FrameLayout progressBar, @NonNull ProgressBar progressCircle,
      @NonNull Spinner selectGroup, @NonNull EditText targetLinkText,
      @NonNull TextView textOnlineMode, @NonNull TextView textView1, @NonNull TextView textView2,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextView textView5,
      @NonNull TextView textViewErr) {
    this.rootView = rootView;
    this.conditionText = conditionText;
    this.exContent = exContent;
    this.fetchButton = fetchButton;
    this.group = group;
    this.labelGroup = labelGroup;
    this.mainLayout = mainLayout;
    this.numberCheck = numberCheck;
    this.progressBar = progressBar;
    this.progressCircle = progressCircle;
    this.selectGroup = selectGroup;
    this.targetLinkText = targetLinkText;
    this.textOnlineMode = textOnlineMode;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textViewErr = textViewErr;
  }

  @NonNull
  public View getRoot() {
    // Returns the same object as getRootLayout, typed as View.
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityFetchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFetchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done by addView when requested, so
    // passing true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_fetch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFetchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this labeled block to the error path; normal exit happens only
    // through the return at its end.
    missingId: {
      id = R.id.condition_text;
      EditText conditionText = ViewBindings.findChildViewById(rootView, id);
      if (conditionText == null) {
        break missingId;
      }

      id = R.id.ex_content;
      LinearLayout exContent = ViewBindings.findChildViewById(rootView, id);
      if (exContent == null) {
        break missingId;
      }

      id = R.id.fetchButton;
      Button fetchButton = ViewBindings.findChildViewById(rootView, id);
      if (fetchButton == null) {
        break missingId;
      }

      id = R.id.group;
      EditText group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.labelGroup;
      TextView labelGroup = ViewBindings.findChildViewById(rootView, id);
      if (labelGroup == null) {
        break missingId;
      }

      // Casts the root itself; a root that is not a FrameLayout throws ClassCastException, once
      // the first five lookups have succeeded.
      FrameLayout mainLayout = (FrameLayout) rootView;

      id = R.id.numberCheck;
      CheckBox numberCheck = ViewBindings.findChildViewById(rootView, id);
      if (numberCheck == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // progressCircle is looked up separately from progressBar; both must exist, and this one
      // must be a ProgressBar.
      id = R.id.progressCircle;
      ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.select_group;
      Spinner selectGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectGroup == null) {
        break missingId;
      }

      id = R.id.targetLinkText;
      EditText targetLinkText = ViewBindings.findChildViewById(rootView, id);
      if (targetLinkText == null) {
        break missingId;
      }

      id = R.id.textOnlineMode;
      TextView textOnlineMode = ViewBindings.findChildViewById(rootView, id);
      if (textOnlineMode == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textViewErr;
      TextView textViewErr = ViewBindings.findChildViewById(rootView, id);
      if (textViewErr == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as mainLayout.
      return new ActivityFetchBinding((FrameLayout) rootView, conditionText, exContent, fetchButton,
          group, labelGroup, mainLayout, numberCheck, progressBar, progressCircle, selectGroup,
          targetLinkText, textOnlineMode, textView1, textView2, textView3, textView4, textView5,
          textViewErr);
    }
    // Example: if only textViewErr, the last lookup, is missing, every earlier one succeeded, id
    // holds R.id.textViewErr, and the message ends with a name of the form package:id/textViewErr.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
