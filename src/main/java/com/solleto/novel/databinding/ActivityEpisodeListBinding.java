/*
 * Binds the episode list activity layout, exposing the list view, toolbar, ad boxes, progress area
 * and several button rows as final typed fields. The inflate methods create the layout and pass
 * its root to bind. bind resolves every required id in sequence and throws NullPointerException
 * naming the first one that is absent, so a returned holder has all its fields set. The root
 * LinearLayout is exposed both as mainLayout and through getRoot.
 */
package com.solleto.novel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityEpisodeListBinding {
  @NonNull
  public final LinearLayout adBoxBottom;

  @NonNull
  public final LinearLayout adBoxTop;

  @NonNull
  public final LinearLayout btnBox;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final LinearLayout btnFinishBox;

  @NonNull
  public final LinearLayout btnOnlineBox;

  @NonNull
  public final Button btnOpenIndex;

  @NonNull
  public final Button cancelSearchButton;

  @NonNull
  public final ListView episodeList;

  @NonNull
  public final Button listUpdBtn;

  @NonNull
  public final Button listUpdateButton;

  /**
   * This is the same object as rootView; bind takes it from the root rather than from an id
   * lookup.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout metaInfo;

  @NonNull
  public final Button multiFetchBtn;

  /**
   * Despite its name, this is a LinearLayout container; if the view with this id is of another
   * type, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final Button showAllButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  private final LinearLayout rootView;

  /**
   * The constructor is private, so bind is the only way to create an instance, and it supplies
   * only non-null views.
   */
  private ActivityEpisodeListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adBoxBottom, @NonNull LinearLayout adBoxTop,
      @NonNull LinearLayout btnBox, @NonNull Button btnCancel, @NonNull Button btnFinish,
      @NonNull LinearLayout btnFinishBox, @NonNull LinearLayout btnOnlineBox,
      @NonNull Button btnOpenIndex, @NonNull Button cancelSearchButton,
      @NonNull ListView episodeList, @NonNull Button listUpdBtn, @NonNull Button listUpdateButton,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout metaInfo,
      @NonNull Button multiFetchBtn, @NonNull LinearLayout progressBar,
      @NonNull Button showAllButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adBoxBottom = adBoxBottom;
    this.adBoxTop = adBoxTop;
    this.btnBox = btnBox;
    this.btnCancel = btnCancel;
    this.btnFinish = btnFinish;
    this.btnFinishBox = btnFinishBox;
    this.btnOnlineBox = btnOnlineBox;
    this.btnOpenIndex = btnOpenIndex;
    this.cancelSearchButton = cancelSearchButton;
    this.episodeList = episodeList;
    this.listUpdBtn = listUpdBtn;
    this.listUpdateButton = listUpdateButton;
    this.mainLayout = mainLayout;
    this.metaInfo = metaInfo;
    this.multiFetchBtn = multiFetchBtn;
    this.progressBar = progressBar;
    this.showAllButton = showAllButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRoot() {
    // Returns the same object as getRootLayout, widened to View.
    return getRootLayout();
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public static ActivityEpisodeListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, with no parent for layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEpisodeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never given to the inflater; the root is added below instead, which
    // requires a non-null parent whenever the flag is true, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_episode_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEpisodeListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any lookup that returns null breaks to the shared error path after this block, so the return
    // inside runs only when every required view was found.
    missingId: {
      id = R.id.ad_box_bottom;
      LinearLayout adBoxBottom = ViewBindings.findChildViewById(rootView, id);
      if (adBoxBottom == null) {
        break missingId;
      }

      id = R.id.ad_box_top;
      LinearLayout adBoxTop = ViewBindings.findChildViewById(rootView, id);
      if (adBoxTop == null) {
        break missingId;
      }

      id = R.id.btn_box;
      LinearLayout btnBox = ViewBindings.findChildViewById(rootView, id);
      if (btnBox == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_finish_box;
      LinearLayout btnFinishBox = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishBox == null) {
        break missingId;
      }

      id = R.id.btn_online_box;
      LinearLayout btnOnlineBox = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlineBox == null) {
        break missingId;
      }

      id = R.id.btn_open_index;
      Button btnOpenIndex = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenIndex == null) {
        break missingId;
      }

      id = R.id.cancel_search_button;
      Button cancelSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      id = R.id.episode_list;
      ListView episodeList = ViewBindings.findChildViewById(rootView, id);
      if (episodeList == null) {
        break missingId;
      }

      // list_upd_btn and list_update_button are separate ids; both must be present, and each is
      // stored in its own field.
      id = R.id.list_upd_btn;
      Button listUpdBtn = ViewBindings.findChildViewById(rootView, id);
      if (listUpdBtn == null) {
        break missingId;
      }

      id = R.id.list_update_button;
      Button listUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (listUpdateButton == null) {
        break missingId;
      }

      // Casts the root itself; a non-LinearLayout root throws ClassCastException here, and only
      // after the first twelve lookups succeed.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.meta_info;
      LinearLayout metaInfo = ViewBindings.findChildViewById(rootView, id);
      if (metaInfo == null) {
        break missingId;
      }

      id = R.id.multi_fetch_btn;
      Button multiFetchBtn = ViewBindings.findChildViewById(rootView, id);
      if (multiFetchBtn == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.show_all_button;
      Button showAllButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as mainLayout.
      return new ActivityEpisodeListBinding((LinearLayout) rootView, adBoxBottom, adBoxTop, btnBox,
          btnCancel, btnFinish, btnFinishBox, btnOnlineBox, btnOpenIndex, cancelSearchButton,
          episodeList, listUpdBtn, listUpdateButton, mainLayout, metaInfo, multiFetchBtn,
          progressBar, showAllButton, toolbar);
    }
    // Example: if ad_box_bottom is absent, the very first lookup breaks, id holds
    // R.id.ad_box_bottom, and the message ends with a name of the form package:id/ad_box_bottom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
