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

import androidx.viewbinding.ViewBindings;

/**
 * Holds one reference for each of the 34 views this screen's layout must contain, so callers use
 * fields instead of id lookups. An instance exists only if bind found every one of them, so no
 * field is ever null.
 */
public final class ActivityFixDbBinding implements ViewBinding {
  /**
   * Reached only through getRoot(), which exposes it as the ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final TextView dbMode;

  @NonNull
  public final Button deleteEpDataFile;

  @NonNull
  public final Button deleteFixDb;

  @NonNull
  public final TextView dirType;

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
   * This is a LinearLayout, not a ProgressBar. The ProgressBar widgets are progressBarBody and
   * progressCircle.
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

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button vacuum;

  /**
   * Only bind calls this constructor. Many neighbouring parameters share a type (Button, TextView,
   * View), so swapping two of them still compiles but wires a field to the wrong view. Keep the
   * argument order the same as the declaration order.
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
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root's layout_
   * attributes are dropped until a caller adds it to a container.
   */
  @NonNull
  public static ActivityFixDbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFixDbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutParams fit its type, but attachToRoot stays false. With true,
    // inflate would return the parent instead of the layout root, and bind would then search and
    // cast the wrong view.
    View root = inflater.inflate(2131427360, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each required view under rootView in the order below. The first one not found throws, so
   * a partly filled binding is never returned and only that first absent view is reported.
   */
  @NonNull
  public static ActivityFixDbBinding bind(@NonNull View rootView) {
    // If a view with this id exists but has another class, the cast throws ClassCastException
    // rather than the NullPointerException below.
    LinearLayout body = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131230855);
    if (body == null) {
      // getResourceName turns the id into its package:type/name form for the message. It throws
      // Resources.NotFoundException if the id is not among the app's resources.
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230855)));
    }

    Button cancelBtn = (Button) ViewBindings.findChildViewById(rootView, 2131230898);
    if (cancelBtn == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230898)));
    }

    Button changeEpFileDir = (Button) ViewBindings.findChildViewById(rootView, 2131230909);
    if (changeEpFileDir == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230909)));
    }

    Button changeToFixDb = (Button) ViewBindings.findChildViewById(rootView, 2131230910);
    if (changeToFixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230910)));
    }

    Button checkDbAndFile = (Button) ViewBindings.findChildViewById(rootView, 2131230913);
    if (checkDbAndFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230913)));
    }

    Button convertDbToFile = (Button) ViewBindings.findChildViewById(rootView, 2131230948);
    if (convertDbToFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230948)));
    }

    Button convertDbToFileRetry = (Button) ViewBindings.findChildViewById(rootView, 2131230949);
    if (convertDbToFileRetry == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230949)));
    }

    Button convertDbToOld = (Button) ViewBindings.findChildViewById(rootView, 2131230950);
    if (convertDbToOld == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230950)));
    }

    TextView dbMode = (TextView) ViewBindings.findChildViewById(rootView, 2131230971);
    if (dbMode == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230971)));
    }

    Button deleteEpDataFile = (Button) ViewBindings.findChildViewById(rootView, 2131230988);
    if (deleteEpDataFile == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230988)));
    }

    Button deleteFixDb = (Button) ViewBindings.findChildViewById(rootView, 2131230989);
    if (deleteFixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131230989)));
    }

    TextView dirType = (TextView) ViewBindings.findChildViewById(rootView, 2131231007);
    if (dirType == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231007)));
    }

    // The dividers are typed as plain View, so any view class under these ids passes.
    View divider0 = ViewBindings.findChildViewById(rootView, 2131231018);
    if (divider0 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231018)));
    }

    View divider1 = ViewBindings.findChildViewById(rootView, 2131231019);
    if (divider1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231019)));
    }

    View divider2 = ViewBindings.findChildViewById(rootView, 2131231020);
    if (divider2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231020)));
    }

    View divider3 = ViewBindings.findChildViewById(rootView, 2131231021);
    if (divider3 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231021)));
    }

    View divider5 = ViewBindings.findChildViewById(rootView, 2131231022);
    if (divider5 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231022)));
    }

    Button fixDb = (Button) ViewBindings.findChildViewById(rootView, 2131231120);
    if (fixDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231120)));
    }

    Button fixLoadBkZip = (Button) ViewBindings.findChildViewById(rootView, 2131231121);
    if (fixLoadBkZip == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231121)));
    }

    Button fixNoUseData = (Button) ViewBindings.findChildViewById(rootView, 2131231122);
    if (fixNoUseData == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231122)));
    }

    TextView fixedDbStatus = (TextView) ViewBindings.findChildViewById(rootView, 2131231126);
    if (fixedDbStatus == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231126)));
    }

    TextView group1 = (TextView) ViewBindings.findChildViewById(rootView, 2131231153);
    if (group1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231153)));
    }

    TextView group2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231154);
    if (group2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231154)));
    }

    TextView group3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231155);
    if (group3 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231155)));
    }

    TextView group4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231156);
    if (group4 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231156)));
    }

    TextView group5 = (TextView) ViewBindings.findChildViewById(rootView, 2131231157);
    if (group5 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231157)));
    }

    TextView msg = (TextView) ViewBindings.findChildViewById(rootView, 2131231325);
    if (msg == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231325)));
    }

    LinearLayout progressBar = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231439);
    if (progressBar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231439)));
    }

    ProgressBar progressBarBody = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231440);
    if (progressBarBody == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231440)));
    }

    TextView progressBarMsg = (TextView) ViewBindings.findChildViewById(rootView, 2131231442);
    if (progressBarMsg == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231442)));
    }

    // The same id number is looked up for progressCircle in ActivityNameSettingBinding. Each bind
    // searches only its own root, but renaming the id affects both.
    ProgressBar progressCircle = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231443);
    if (progressCircle == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231443)));
    }

    Button resetDb = (Button) ViewBindings.findChildViewById(rootView, 2131231462);
    if (resetDb == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231462)));
    }

    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, 2131231644);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231644)));
    }

    Button vacuum = (Button) ViewBindings.findChildViewById(rootView, 2131231683);
    if (vacuum == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(2131231683)));
    }

    // The root is cast only after every child lookup has succeeded. If it is not a
    // ConstraintLayout, this throws ClassCastException even though all children were found.
    return new ActivityFixDbBinding((ConstraintLayout) rootView, body, cancelBtn, changeEpFileDir,
        changeToFixDb, checkDbAndFile, convertDbToFile, convertDbToFileRetry, convertDbToOld,
        dbMode, deleteEpDataFile, deleteFixDb, dirType, divider0, divider1, divider2, divider3,
        divider5, fixDb, fixLoadBkZip, fixNoUseData, fixedDbStatus, group1, group2, group3, group4,
        group5, msg, progressBar, progressBarBody, progressBarMsg, progressCircle, resetDb,
        toolbar, vacuum);
  }
}
