/*
 * Holds typed references to the views of the episode activity layout: ad boxes, toolbar
 * containers, find and navigation buttons, cover frames and the web view box. inflate builds the
 * layout and hands its root to bind. bind resolves every required id in a fixed order and either
 * constructs the holder or throws, naming the first id it could not find. The bottom menu shadow
 * comes from an included layout, so it is stored as its own nested binding rather than as a plain
 * view.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityEpisodeBinding {
  @NonNull
  public final FrameLayout adBoxBottom;

  @NonNull
  public final FrameLayout adBoxTop;

  @NonNull
  public final FrameLayout adBoxTopCover;

  @NonNull
  public final LinearLayout bottomMenu;

  @NonNull
  public final LinearLayout bottomMenuSearch;

  /**
   * This is a nested binding wrapping the included shadow layout; reach its views through this
   * object.
   */
  @NonNull
  public final ToolbarShadowReverseBinding bottomMenuShadow;

  @NonNull
  public final Button findClose;

  @NonNull
  public final Button findNext;

  @NonNull
  public final Button findPrev;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout fullCover;

  @NonNull
  public final Button goBack;

  @NonNull
  public final Button goNext;

  /**
   * This view is not looked up by id: bind uses the root view itself, so this field and rootView
   * point to the same FrameLayout.
   */
  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarBox1;

  @NonNull
  public final LinearLayoutCompat toolbarBox2;

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout webviewBox;

  /**
   * The constructor is private, so instances come only from bind, which passes it no null
   * argument.
   */
  private ActivityEpisodeBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adBoxBottom,
      @NonNull FrameLayout adBoxTop, @NonNull FrameLayout adBoxTopCover,
      @NonNull LinearLayout bottomMenu, @NonNull LinearLayout bottomMenuSearch,
      @NonNull ToolbarShadowReverseBinding bottomMenuShadow, @NonNull Button findClose,
      @NonNull Button findNext, @NonNull Button findPrev, @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout fullCover, @NonNull Button goBack, @NonNull Button goNext,
      @NonNull FrameLayout mainLayout, @NonNull FrameLayout progressBar, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarBox1, @NonNull LinearLayoutCompat toolbarBox2,
      @NonNull FrameLayout webviewBox) {
    this.rootView = rootView;
    this.adBoxBottom = adBoxBottom;
    this.adBoxTop = adBoxTop;
    this.adBoxTopCover = adBoxTopCover;
    this.bottomMenu = bottomMenu;
    this.bottomMenuSearch = bottomMenuSearch;
    this.bottomMenuShadow = bottomMenuShadow;
    this.findClose = findClose;
    this.findNext = findNext;
    this.findPrev = findPrev;
    this.fragmentContainer = fragmentContainer;
    this.fullCover = fullCover;
    this.goBack = goBack;
    this.goNext = goNext;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarBox1 = toolbarBox1;
    this.toolbarBox2 = toolbarBox2;
    this.webviewBox = webviewBox;
  }

  @NonNull
  public View getRoot() {
    // Returns the same object as getRootLayout, typed as View for callers that need only the
    // general type.
    return getRootLayout();
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater, because attaching is always done by
    // addView below; a true flag therefore needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEpisodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block to one shared error path; control
    // leaves the block normally only through the return.
    missingId: {
      id = R.id.ad_box_bottom;
      FrameLayout adBoxBottom = ViewBindings.findChildViewById(rootView, id);
      if (adBoxBottom == null) {
        break missingId;
      }

      id = R.id.ad_box_top;
      FrameLayout adBoxTop = ViewBindings.findChildViewById(rootView, id);
      if (adBoxTop == null) {
        break missingId;
      }

      id = R.id.ad_box_top_cover;
      FrameLayout adBoxTopCover = ViewBindings.findChildViewById(rootView, id);
      if (adBoxTopCover == null) {
        break missingId;
      }

      id = R.id.bottom_menu;
      LinearLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.bottom_menu_search;
      LinearLayout bottomMenuSearch = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuSearch == null) {
        break missingId;
      }

      id = R.id.bottom_menu_shadow;
      // The shadow is first found as a plain View, so a missing include is reported the same way
      // as any other missing id before it is wrapped.
      View bottomMenuShadow = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuShadow == null) {
        break missingId;
      }
      // Wraps the found view in its own binding; id still holds bottom_menu_shadow until the next
      // lookup resets it.
      ToolbarShadowReverseBinding bindingBottomMenuShadow = ToolbarShadowReverseBinding.bind(bottomMenuShadow);

      id = R.id.find_close;
      Button findClose = ViewBindings.findChildViewById(rootView, id);
      if (findClose == null) {
        break missingId;
      }

      id = R.id.find_next;
      Button findNext = ViewBindings.findChildViewById(rootView, id);
      if (findNext == null) {
        break missingId;
      }

      id = R.id.find_prev;
      Button findPrev = ViewBindings.findChildViewById(rootView, id);
      if (findPrev == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.full_cover;
      FrameLayout fullCover = ViewBindings.findChildViewById(rootView, id);
      if (fullCover == null) {
        break missingId;
      }

      id = R.id.go_back;
      Button goBack = ViewBindings.findChildViewById(rootView, id);
      if (goBack == null) {
        break missingId;
      }

      id = R.id.go_next;
      Button goNext = ViewBindings.findChildViewById(rootView, id);
      if (goNext == null) {
        break missingId;
      }

      // Casts the root itself, which throws ClassCastException if it is not a FrameLayout; this
      // happens only after the first thirteen lookups succeed.
      FrameLayout mainLayout = (FrameLayout) rootView;

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_box1;
      FrameLayout toolbarBox1 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBox1 == null) {
        break missingId;
      }

      id = R.id.toolbar_box2;
      LinearLayoutCompat toolbarBox2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBox2 == null) {
        break missingId;
      }

      id = R.id.webview_box;
      FrameLayout webviewBox = ViewBindings.findChildViewById(rootView, id);
      if (webviewBox == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as mainLayout.
      return new ActivityEpisodeBinding((FrameLayout) rootView, adBoxBottom, adBoxTop,
          adBoxTopCover, bottomMenu, bottomMenuSearch, bindingBottomMenuShadow, findClose, findNext,
          findPrev, fragmentContainer, fullCover, goBack, goNext, mainLayout, progressBar, toolbar,
          toolbarBox1, toolbarBox2, webviewBox);
    }
    // Example: if ad_box_top_cover is missing, the first two lookups succeed, id still holds
    // R.id.ad_box_top_cover, and the message ends with its resource name, of the form
    // package:id/ad_box_top_cover.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
