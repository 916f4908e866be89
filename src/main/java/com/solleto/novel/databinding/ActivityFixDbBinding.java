/*
 * Gives typed references to the views of the activity_fix_db layout, so callers never look them up
 * by ID themselves. Both inflate methods inflate the layout and then call bind, and bind is the
 * only place that builds an instance. bind finds each ID beneath the root and throws on the first
 * one it cannot find. Only when every ID is found does it pass them all to the private
 * constructor. The root must be a ConstraintLayout, and getRoot returns that same object for
 * setContentView or for adding to a parent. All fields are final, so one binding stays tied to one
 * inflated tree.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solleto.novel.R;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so that code handling bindings in general can reach the root through
 * getRoot. Each public field is non-null once an instance exists, because bind refuses to build
 * one while any view is absent.
 */
public final class ActivityFixDbBinding implements ViewBinding {
  /**
   * Private and reached through getRoot. bind fills it by casting the view it was given, so it is
   * the very object that was inflated or passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The first of the container fields. Like every field here, it is typed to the class bind
   * expects for its ID, and a different class in the layout fails in bind rather than later.
   */
  @NonNull
  public final LinearLayout body;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button changeEpFileDir;

  @NonNull
  public final Button changeToFixDb;

  @NonNull
  public final Button checkDbAndFile;

  @NonNull
  public final Button convertDbToFile;

  @NonNull
  public final Button convertDbToFileRetry;

  @NonNull
  public final Button convertDbToOld;

  /**
   * dbMode is one of several TextView fields, along with dirType, fixedDbStatus, msg and group1 to
   * group5. The binding only holds them and never sets their text.
   */
  @NonNull
  public final TextView dbMode;

  @NonNull
  public final Button deleteEpDataFile;

  @NonNull
  public final Button deleteFixDb;

  @NonNull
  public final TextView dirType;

  /**
   * The divider fields are typed as plain View, so only View methods are available on them without
   * a further cast.
   */
  @NonNull
  public final View divider0;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider5;

  @NonNull
  public final Button fixDb;

  @NonNull
  public final Button fixLoadBkZip;

  @NonNull
  public final Button fixNoUseData;

  @NonNull
  public final TextView fixedDbStatus;

  @NonNull
  public final TextView group1;

  @NonNull
  public final TextView group2;

  @NonNull
  public final TextView group3;

  @NonNull
  public final TextView group4;

  @NonNull
  public final TextView group5;

  @NonNull
  public final TextView msg;

  /**
   * progressBar is a LinearLayout, not a ProgressBar. The ProgressBar widgets are progressBarBody
   * and progressCircle, so calls such as setProgress belong on those.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final ProgressBar progressBarBody;

  @NonNull
  public final TextView progressBarMsg;

  @NonNull
  public final ProgressBar progressCircle;

  @NonNull
  public final Button resetDb;

  /**
   * Uses the androidx.appcompat Toolbar, as the import shows, not android.widget.Toolbar. A layout
   * view of the other class makes bind throw a ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button vacuum;

  /**
   * Private, so instances come only from bind. All arguments are positional and many share a type.
   * Swapping two Button arguments would still compile but would attach the wrong widget to a
   * field, so bind's call must keep this exact order.
   */
  private ActivityFixDbBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout body,
      @NonNull Button cancelBtn, @NonNull Button changeEpFileDir, @NonNull Button changeToFixDb,
      @NonNull Button checkDbAndFile, @NonNull Button convertDbToFile,
      @NonNull Button convertDbToFileRetry, @NonNull Button convertDbToOld, @NonNull TextView dbMode,
      @NonNull Button deleteEpDataFile, @NonNull Button deleteFixDb, @NonNull TextView dirType,
      @NonNull View divider0, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull View divider5, @NonNull Button fixDb,
      @NonNull Button fixLoadBkZip, @NonNull Button fixNoUseData, @NonNull TextView fixedDbStatus,
      @NonNull TextView group1, @NonNull TextView group2, @NonNull TextView group3,
      @NonNull TextView group4, @NonNull TextView group5, @NonNull TextView msg,
      @NonNull LinearLayout progressBar, @NonNull ProgressBar progressBarBody,
      @NonNull TextView progressBarMsg, @NonNull ProgressBar progressCircle,
      @NonNull Button resetDb, @NonNull Toolbar toolbar, @NonNull Button vacuum) {
    this.rootView = rootView;
    this.body = body;
    this.cancelBtn = cancelBtn;
    this.changeEpFileDir = changeEpFileDir;
    this.changeToFixDb = changeToFixDb;
    this.checkDbAndFile = checkDbAndFile;
    this.convertDbToFile = convertDbToFile;
    this.convertDbToFileRetry = convertDbToFileRetry;
    this.convertDbToOld = convertDbToOld;
    this.dbMode = dbMode;
    this.deleteEpDataFile = deleteEpDataFile;
    this.deleteFixDb = deleteFixDb;
    this.dirType = dirType;
    this.divider0 = divider0;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider5 = divider5;
    this.fixDb = fixDb;
    this.fixLoadBkZip = fixLoadBkZip;
    this.fixNoUseData = fixNoUseData;
    this.fixedDbStatus = fixedDbStatus;
    this.group1 = group1;
    this.group2 = group2;
    this.group3 = group3;
    this.group4 = group4;
    this.group5 = group5;
    this.msg = msg;
    this.progressBar = progressBar;
    this.progressBarBody = progressBarBody;
    this.progressBarMsg = progressBarMsg;
    this.progressCircle = progressCircle;
    this.resetDb = resetDb;
    this.toolbar = toolbar;
    this.vacuum = vacuum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same stored object on every call; no new view is created here.
    return rootView;
  }

  @NonNull
  public static ActivityFixDbBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false. The root therefore gets no layout parameters from a parent
    // and is left detached for the caller to place, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFixDbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are built for it, but attach is always
    // false here. That makes inflate return the layout root itself rather than the parent. When
    // attachToParent is true the parent must not be null, because parent.addView is then called on
    // it.
    View root = inflater.inflate(R.layout.activity_fix_db, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the layout root, never the parent, so its lookups run over this layout's own
    // tree.
    return bind(root);
  }

  /**
   * Can also be used on a tree inflated elsewhere. The lookups run in the order shown, so if
   * several IDs are absent the exception names only the first in that order, starting with body.
   */
  @NonNull
  public static ActivityFixDbBinding bind(@NonNull View rootView) {
    // findChildViewById searches beneath the root view, and assigning its result to a LinearLayout
    // casts it. A view with the body ID but of another class throws a ClassCastException, not the
    // NullPointerException below.
    LinearLayout body = ViewBindings.findChildViewById(rootView, R.id.body);
    if (body == null) {
      // The message ends with the full resource name from getResourceName, in package:type/entry
      // form. For this check it ends in id/body.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.body)));
    }

    // The layout ID is cancel_btn while the field is cancelBtn. Renaming the ID in the layout
    // means updating this lookup, or binding fails here.
    Button cancelBtn = ViewBindings.findChildViewById(rootView, R.id.cancel_btn);
    if (cancelBtn == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.cancel_btn)));
    }

    Button changeEpFileDir = ViewBindings.findChildViewById(rootView, R.id.changeEpFileDir);
    if (changeEpFileDir == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.changeEpFileDir)));
    }

    Button changeToFixDb = ViewBindings.findChildViewById(rootView, R.id.changeToFixDb);
    if (changeToFixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.changeToFixDb)));
    }

    Button checkDbAndFile = ViewBindings.findChildViewById(rootView, R.id.checkDbAndFile);
    if (checkDbAndFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.checkDbAndFile)));
    }

    Button convertDbToFile = ViewBindings.findChildViewById(rootView, R.id.convertDbToFile);
    if (convertDbToFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.convertDbToFile)));
    }

    Button convertDbToFileRetry = ViewBindings.findChildViewById(rootView, R.id.convertDbToFileRetry);
    if (convertDbToFileRetry == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.convertDbToFileRetry)));
    }

    Button convertDbToOld = ViewBindings.findChildViewById(rootView, R.id.convertDbToOld);
    if (convertDbToOld == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.convertDbToOld)));
    }

    TextView dbMode = ViewBindings.findChildViewById(rootView, R.id.dbMode);
    if (dbMode == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.dbMode)));
    }

    Button deleteEpDataFile = ViewBindings.findChildViewById(rootView, R.id.deleteEpDataFile);
    if (deleteEpDataFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.deleteEpDataFile)));
    }

    Button deleteFixDb = ViewBindings.findChildViewById(rootView, R.id.deleteFixDb);
    if (deleteFixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.deleteFixDb)));
    }

    TextView dirType = ViewBindings.findChildViewById(rootView, R.id.dirType);
    if (dirType == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.dirType)));
    }

    // Typed as View, so a view of any class with this ID passes. Only its absence fails.
    View divider0 = ViewBindings.findChildViewById(rootView, R.id.divider0);
    if (divider0 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.divider0)));
    }

    View divider1 = ViewBindings.findChildViewById(rootView, R.id.divider1);
    if (divider1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.divider1)));
    }

    View divider2 = ViewBindings.findChildViewById(rootView, R.id.divider2);
    if (divider2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.divider2)));
    }

    View divider3 = ViewBindings.findChildViewById(rootView, R.id.divider3);
    if (divider3 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.divider3)));
    }

    View divider5 = ViewBindings.findChildViewById(rootView, R.id.divider5);
    if (divider5 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.divider5)));
    }

    Button fixDb = ViewBindings.findChildViewById(rootView, R.id.fixDb);
    if (fixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.fixDb)));
    }

    Button fixLoadBkZip = ViewBindings.findChildViewById(rootView, R.id.fixLoadBkZip);
    if (fixLoadBkZip == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.fixLoadBkZip)));
    }

    Button fixNoUseData = ViewBindings.findChildViewById(rootView, R.id.fixNoUseData);
    if (fixNoUseData == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.fixNoUseData)));
    }

    TextView fixedDbStatus = ViewBindings.findChildViewById(rootView, R.id.fixedDbStatus);
    if (fixedDbStatus == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.fixedDbStatus)));
    }

    TextView group1 = ViewBindings.findChildViewById(rootView, R.id.group1);
    if (group1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.group1)));
    }

    TextView group2 = ViewBindings.findChildViewById(rootView, R.id.group2);
    if (group2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.group2)));
    }

    TextView group3 = ViewBindings.findChildViewById(rootView, R.id.group3);
    if (group3 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.group3)));
    }

    TextView group4 = ViewBindings.findChildViewById(rootView, R.id.group4);
    if (group4 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.group4)));
    }

    TextView group5 = ViewBindings.findChildViewById(rootView, R.id.group5);
    if (group5 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.group5)));
    }

    TextView msg = ViewBindings.findChildViewById(rootView, R.id.msg);
    if (msg == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.msg)));
    }

    // Expects a LinearLayout under the progressBar ID. Placing a real ProgressBar there would fail
    // the cast on assignment.
    LinearLayout progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
    if (progressBar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.progressBar)));
    }

    ProgressBar progressBarBody = ViewBindings.findChildViewById(rootView, R.id.progressBarBody);
    if (progressBarBody == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.progressBarBody)));
    }

    TextView progressBarMsg = ViewBindings.findChildViewById(rootView, R.id.progressBarMsg);
    if (progressBarMsg == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.progressBarMsg)));
    }

    ProgressBar progressCircle = ViewBindings.findChildViewById(rootView, R.id.progressCircle);
    if (progressCircle == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.progressCircle)));
    }

    Button resetDb = ViewBindings.findChildViewById(rootView, R.id.resetDb);
    if (resetDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.resetDb)));
    }

    // The unchecked cast to the androidx Toolbar happens on this assignment.
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.toolbar)));
    }

    Button vacuum = ViewBindings.findChildViewById(rootView, R.id.vacuum);
    if (vacuum == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.vacuum)));
    }

    // The cast to ConstraintLayout runs only after every lookup has succeeded. A root of another
    // class therefore throws a ClassCastException here even when all child views were found. The
    // argument order must match the constructor's parameters one for one.
    return new ActivityFixDbBinding((ConstraintLayout) rootView, body, cancelBtn, changeEpFileDir,
        changeToFixDb, checkDbAndFile, convertDbToFile, convertDbToFileRetry, convertDbToOld,
        dbMode, deleteEpDataFile, deleteFixDb, dirType, divider0, divider1, divider2, divider3,
        divider5, fixDb, fixLoadBkZip, fixNoUseData, fixedDbStatus, group1, group2, group3, group4,
        group5, msg, progressBar, progressBarBody, progressBarMsg, progressCircle, resetDb,
        toolbar, vacuum);
  }
}
