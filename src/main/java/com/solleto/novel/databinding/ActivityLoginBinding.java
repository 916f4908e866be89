package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

/**
 * Binds the 17 required views of this layout under a LinearLayout root. The login, logout and
 * reset-password inputs are all bound at once, and each one must be present even if a screen state
 * hides it.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView login;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final EditText loginUserName;

  /**
   * A TextView, separate from the EditText loginUserName. Editing one has no effect on the other.
   */
  @NonNull
  public final TextView loginUserName1;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final TextView logoutLabel;

  @NonNull
  public final Button okButton;

  /**
   * password and userName are separate EditTexts from loginPassword, loginUserName and
   * resetUserName. Reading the wrong pair compiles without complaint.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final Button resetPasswordButton;

  @NonNull
  public final TextView resetPasswordLabel;

  @NonNull
  public final EditText resetUserName;

  @NonNull
  public final LinearLayout settingGroup1;

  @NonNull
  public final LinearLayout settingGroup2;

  @NonNull
  public final EditText userName;

  /**
   * Several neighbouring parameters share a type (EditText, TextView, Button), so swapping two of
   * them compiles but binds the wrong view. Keep the argument order the same as the declaration
   * order.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView errorMessage,
      @NonNull TextView label2, @NonNull TextView login, @NonNull Button loginButton,
      @NonNull EditText loginPassword, @NonNull EditText loginUserName,
      @NonNull TextView loginUserName1, @NonNull Button logoutButton, @NonNull TextView logoutLabel,
      @NonNull Button okButton, @NonNull EditText password, @NonNull Button resetPasswordButton,
      @NonNull TextView resetPasswordLabel, @NonNull EditText resetUserName,
      @NonNull LinearLayout settingGroup1, @NonNull LinearLayout settingGroup2,
      @NonNull EditText userName) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.label2 = label2;
    this.login = login;
    this.loginButton = loginButton;
    this.loginPassword = loginPassword;
    this.loginUserName = loginUserName;
    this.loginUserName1 = loginUserName1;
    this.logoutButton = logoutButton;
    this.logoutLabel = logoutLabel;
    this.okButton = okButton;
    this.password = password;
    this.resetPasswordButton = resetPasswordButton;
    this.resetPasswordLabel = resetPasswordLabel;
    this.resetUserName = resetUserName;
    this.settingGroup1 = settingGroup1;
    this.settingGroup2 = settingGroup2;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind needs; parent
    // is used only for LayoutParams.
    View root = inflater.inflate(2131427362, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in the order below, and the first missing one throws. loginUserName1 is
   * looked up after loginUserName even though its id is lower; this order only decides which
   * absent view gets reported.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    TextView errorMessage = (TextView) ViewBindings.findChildViewById(rootView, 2131231098);
    if (errorMessage == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231098)));
    }

    TextView label2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231210);
    if (label2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231210)));
    }

    TextView login = (TextView) ViewBindings.findChildViewById(rootView, 2131231272);
    if (login == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231272)));
    }

    Button loginButton = (Button) ViewBindings.findChildViewById(rootView, 2131231273);
    if (loginButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231273)));
    }

    EditText loginPassword = (EditText) ViewBindings.findChildViewById(rootView, 2131231275);
    if (loginPassword == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231275)));
    }

    EditText loginUserName = (EditText) ViewBindings.findChildViewById(rootView, 2131231276);
    if (loginUserName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231276)));
    }

    TextView loginUserName1 = (TextView) ViewBindings.findChildViewById(rootView, 2131231274);
    if (loginUserName1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231274)));
    }

    Button logoutButton = (Button) ViewBindings.findChildViewById(rootView, 2131231277);
    if (logoutButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231277)));
    }

    TextView logoutLabel = (TextView) ViewBindings.findChildViewById(rootView, 2131231278);
    if (logoutLabel == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231278)));
    }

    Button okButton = (Button) ViewBindings.findChildViewById(rootView, 2131231381);
    if (okButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231381)));
    }

    EditText password = (EditText) ViewBindings.findChildViewById(rootView, 2131231419);
    if (password == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231419)));
    }

    Button resetPasswordButton = (Button) ViewBindings.findChildViewById(rootView, 2131231463);
    if (resetPasswordButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231463)));
    }

    TextView resetPasswordLabel = (TextView) ViewBindings.findChildViewById(rootView, 2131231464);
    if (resetPasswordLabel == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231464)));
    }

    EditText resetUserName = (EditText) ViewBindings.findChildViewById(rootView, 2131231466);
    if (resetUserName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231466)));
    }

    LinearLayout settingGroup1 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231521);
    if (settingGroup1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231521)));
    }

    LinearLayout settingGroup2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231522);
    if (settingGroup2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231522)));
    }

    EditText userName = (EditText) ViewBindings.findChildViewById(rootView, 2131231681);
    if (userName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231681)));
    }

    // rootView must be a LinearLayout, or this cast throws after every lookup has succeeded.
    return new ActivityLoginBinding((LinearLayout) rootView, errorMessage, label2, login,
        loginButton, loginPassword, loginUserName, loginUserName1, logoutButton, logoutLabel,
        okButton, password, resetPasswordButton, resetPasswordLabel, resetUserName, settingGroup1,
        settingGroup2, userName);
  }
}
