/*
 * Gives typed references to the views of the activity_login layout, whose root is a LinearLayout.
 * The views are grouped by name into login, logout, reset-password and plain user-name/password
 * fields. Either inflate method inflates the layout and passes its root to bind. bind finds each
 * of the seventeen IDs beneath the root, throws a NullPointerException naming the first absent
 * one, and only then calls the private constructor. The binding sets no text and attaches no
 * listeners; it only holds the references.
 */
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

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

/**
 * Every public field is final and non-null after bind, so callers need no null checks on them.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * A LinearLayout, so getRoot returns that type here. This differs from the ConstraintLayout root
   * of other bindings in the same package.
   */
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

  /**
   * loginUserName is an EditText bound to the ID login_userName. It is not bound to the ID
   * loginUserName, which belongs to the TextView field below.
   */
  @NonNull
  public final EditText loginUserName;

  /**
   * loginUserName1 is the TextView bound to the ID loginUserName. The field takes a numeric suffix
   * because the plainer name is already used by the EditText above.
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
   * password and loginPassword are separate EditText fields, bound to the IDs password and
   * login_password.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final Button resetPasswordButton;

  @NonNull
  public final TextView resetPasswordLabel;

  @NonNull
  public final EditText resetUserName;

  /**
   * settingGroup1 and settingGroup2 are LinearLayout containers found under setting_group1 and
   * setting_group2. Being LinearLayouts, a change of container class in the layout fails the cast
   * in bind.
   */
  @NonNull
  public final LinearLayout settingGroup1;

  @NonNull
  public final LinearLayout settingGroup2;

  @NonNull
  public final EditText userName;

  /**
   * Private and positional. Many arguments share a type, such as the five EditTexts and four
   * Buttons, so a reordering in bind's call would compile but cross-wire the fields.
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
    // Attach is always false in this call so that the layout root comes back. It is added to the
    // parent afterwards only when attachToParent is true, and then the parent must not be null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order shown, starting with errorMessage. A layout missing several IDs
   * reports only the first one it reaches.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    TextView errorMessage = ViewBindings.findChildViewById(rootView, R.id.errorMessage);
    if (errorMessage == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.errorMessage)));
    }

    TextView label2 = ViewBindings.findChildViewById(rootView, R.id.label2);
    if (label2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.label2)));
    }

    TextView login = ViewBindings.findChildViewById(rootView, R.id.login);
    if (login == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.login)));
    }

    Button loginButton = ViewBindings.findChildViewById(rootView, R.id.loginButton);
    if (loginButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.loginButton)));
    }

    EditText loginPassword = ViewBindings.findChildViewById(rootView, R.id.login_password);
    if (loginPassword == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.login_password)));
    }

    // Searches for login_userName, with an underscore. Confusing it with loginUserName, two
    // lookups later, would pair a TextView ID with an EditText variable and throw a
    // ClassCastException.
    EditText loginUserName = ViewBindings.findChildViewById(rootView, R.id.login_userName);
    if (loginUserName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.login_userName)));
    }

    // The ID loginUserName is stored in the variable loginUserName1. The exception message names
    // the ID, not the field.
    TextView loginUserName1 = ViewBindings.findChildViewById(rootView, R.id.loginUserName);
    if (loginUserName1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.loginUserName)));
    }

    Button logoutButton = ViewBindings.findChildViewById(rootView, R.id.logoutButton);
    if (logoutButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.logoutButton)));
    }

    TextView logoutLabel = ViewBindings.findChildViewById(rootView, R.id.logoutLabel);
    if (logoutLabel == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.logoutLabel)));
    }

    Button okButton = ViewBindings.findChildViewById(rootView, R.id.okButton);
    if (okButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.okButton)));
    }

    EditText password = ViewBindings.findChildViewById(rootView, R.id.password);
    if (password == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.password)));
    }

    Button resetPasswordButton = ViewBindings.findChildViewById(rootView, R.id.resetPasswordButton);
    if (resetPasswordButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.resetPasswordButton)));
    }

    TextView resetPasswordLabel = ViewBindings.findChildViewById(rootView, R.id.resetPasswordLabel);
    if (resetPasswordLabel == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.resetPasswordLabel)));
    }

    EditText resetUserName = ViewBindings.findChildViewById(rootView, R.id.reset_userName);
    if (resetUserName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.reset_userName)));
    }

    LinearLayout settingGroup1 = ViewBindings.findChildViewById(rootView, R.id.setting_group1);
    if (settingGroup1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.setting_group1)));
    }

    LinearLayout settingGroup2 = ViewBindings.findChildViewById(rootView, R.id.setting_group2);
    if (settingGroup2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.setting_group2)));
    }

    EditText userName = ViewBindings.findChildViewById(rootView, R.id.userName);
    if (userName == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.userName)));
    }

    // The cast to LinearLayout happens only after all seventeen lookups succeed. A root of another
    // class therefore fails here with a ClassCastException.
    return new ActivityLoginBinding((LinearLayout) rootView, errorMessage, label2, login,
        loginButton, loginPassword, loginUserName, loginUserName1, logoutButton, logoutLabel,
        okButton, password, resetPasswordButton, resetPasswordLabel, resetUserName, settingGroup1,
        settingGroup2, userName);
  }
}
