/*
 * Holds the views of the browser activity layout as typed final fields, so callers reach them
 * without further lookups. The inflate methods build the layout and pass its root to bind. bind
 * looks up each required view by id and either builds the holder or throws, naming the first id it
 * could not find.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.solleto.novel.R;
import com.solleto.novel.extlib.CustomWebView;

import androidx.viewbinding.ViewBindings;

public final class ActivityBrowserBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * This is the same object as mainLayout, because bind passes the root, cast to ConstraintLayout,
   * for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomWebView webview;

  private ActivityBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout mainLayout,
      @NonNull Toolbar toolbar, @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.mainLayout = mainLayout;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for it; attaching is
    // always deferred to addView below, so a true flag with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The root itself serves as mainLayout; a root that is not a ConstraintLayout throws
      // ClassCastException here, once appBarLayout has been found.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      CustomWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityBrowserBinding((ConstraintLayout) rootView, appBarLayout, mainLayout,
          toolbar, webview);
    }
    // This is reached only through a break, so id holds the lookup that returned null, and its
    // resource name, of the form package:id/webview, ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
