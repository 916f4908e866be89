/*
 * Gives typed references to the eight views of the activity_input_text layout. These include two
 * buttons, a check box, a text field, a spinner and three text labels, all under a
 * ConstraintLayout root. Either inflate method inflates the layout and calls bind, which finds
 * each ID beneath the root and throws a NullPointerException naming the first ID it cannot find.
 * Only a complete set reaches the private constructor.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and non-null once bind returns, and getRoot always returns the same root.
 */
public final class ActivityInputTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText inputText;

  /**
   * A Spinner. The binding holds the widget only; no adapter or selection is set here.
   */
  @NonNull
  public final Spinner selectGroup;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to build an instance. btnCancel and btnConfirm share a type,
   * so swapping them in the call would compile but bind the wrong buttons.
   */
  private ActivityInputTextBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull CheckBox checkBox, @NonNull EditText inputText,
      @NonNull Spinner selectGroup, @NonNull TextView subText, @NonNull TextView tips,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.checkBox = checkBox;
    this.inputText = inputText;
    this.selectGroup = selectGroup;
    this.subText = subText;
    this.tips = tips;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to the parent only when asked. A non-null
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_input_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputTextBinding bind(@NonNull View rootView) {
    // The layout ID is btn_cancel, with an underscore, and maps to the camel-case field btnCancel.
    // Lookups of other IDs follow the same pattern, such as check_box and input_text.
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

    CheckBox checkBox = ViewBindings.findChildViewById(rootView, R.id.check_box);
    if (checkBox == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.check_box)));
    }

    EditText inputText = ViewBindings.findChildViewById(rootView, R.id.input_text);
    if (inputText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.input_text)));
    }

    Spinner selectGroup = ViewBindings.findChildViewById(rootView, R.id.select_group);
    if (selectGroup == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.select_group)));
    }

    TextView subText = ViewBindings.findChildViewById(rootView, R.id.sub_text);
    if (subText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.sub_text)));
    }

    TextView tips = ViewBindings.findChildViewById(rootView, R.id.tips);
    if (tips == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.tips)));
    }

    TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.title)));
    }

    // The root is cast to ConstraintLayout only after all eight lookups succeed. A root of another
    // class fails here with a ClassCastException.
    return new ActivityInputTextBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
        checkBox, inputText, selectGroup, subText, tips, title);
  }
}
