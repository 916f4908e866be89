/*
 * Binds the views of the activity_settings layout to typed, final fields so callers can reach each
 * control without their own findViewById calls. A caller either inflates the layout through one of
 * the inflate overloads, which then pass the inflated tree to bind, or passes an already inflated
 * tree straight to bind. bind looks up each required child by its resource ID in a fixed order and
 * builds the object only when all of them are found. The first lookup that returns null stops the
 * search and becomes a NullPointerException naming that ID. Once built, the object holds nothing
 * but these view references, and getRoot returns the root FrameLayout.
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.solleto.novel.NovelWebView;
import com.solleto.novel.R;

/**
 * Immutable holder: every field is final and set once in the private constructor. The only ways to
 * get an instance are bind and the inflate overloads that call it, and bind null-checks each
 * looked-up view before constructing.
 */
public final class ActivitySettingsBinding {
  /**
   * Top of the bound tree, kept private and reached through getRoot. It is the same object as
   * mainLayout, because bind passes the same cast root view for both parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Spinner admobPosition;

  @NonNull
  public final EditText bgcolor;

  @NonNull
  public final Button bgcolorPicker;

  @NonNull
  public final TextView browserError;

  @NonNull
  public final TextView browserVersionWarning;

  @NonNull
  public final Button deleteBizudg;

  @NonNull
  public final Button deleteBizudm;

  @NonNull
  public final Button deleteKlee;

  @NonNull
  public final Button deleteKosugimaru;

  @NonNull
  public final Button deleteNotog;

  @NonNull
  public final Button deleteNotom;

  @NonNull
  public final CheckBox disableNagaoshi;

  @NonNull
  public final CheckBox disableNavButtonOnTouch;

  @NonNull
  public final CheckBox enableDarkTheme;

  @NonNull
  public final CheckBox enableFastScrollEp;

  @NonNull
  public final CheckBox enableFlick;

  @NonNull
  public final CheckBox enableHideToolbar;

  @NonNull
  public final CheckBox enableMoveEpOnVolumeKeyScroll;

  @NonNull
  public final CheckBox enableScrollSave;

  @NonNull
  public final CheckBox enableShowImage;

  @NonNull
  public final CheckBox enableTategakiView;

  @NonNull
  public final CheckBox enableTouchScroll;

  @NonNull
  public final CheckBox enableVolumeKeyScroll;

  @NonNull
  public final CheckBox enableVolumeKeyScrollReverse;

  @NonNull
  public final CheckBox enableZoom;

  /**
   * Typed SeekBar, so its setting is read as an integer progress within the bar's own range, not
   * as text.
   */
  @NonNull
  public final SeekBar episodeViewTimeout;

  @NonNull
  public final CheckBox flickDirection;

  /**
   * Typed EditText, so its value comes back from getText() as text and is not parsed into a number
   * here.
   */
  @NonNull
  public final EditText flickDistance;

  /**
   * Typed LinearLayoutCompat, while settingGroup1 is a plain LinearLayout. The layout element for
   * each ID must be of the matching class, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayoutCompat fontSettingGroup;

  @NonNull
  public final SeekBar fontSizeBar;

  @NonNull
  public final Button helpTimeout;

  /**
   * Fields from label1 through labelKosugimaru are all TextView and are looked up like the
   * controls. A layout lacking any one of them therefore fails bind, even if no caller ever
   * touches that label.
   */
  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label100;

  @NonNull
  public final TextView label101;

  @NonNull
  public final TextView label115;

  @NonNull
  public final TextView label151;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label53;

  @NonNull
  public final TextView label54;

  @NonNull
  public final TextView label542;

  @NonNull
  public final TextView label543;

  @NonNull
  public final TextView label544;

  @NonNull
  public final TextView label7;

  @NonNull
  public final TextView labelBizudg;

  @NonNull
  public final TextView labelBizudm;

  @NonNull
  public final TextView labelDistance;

  @NonNull
  public final TextView labelEnableTouchScroll;

  @NonNull
  public final TextView labelEpisodeViewTimeout;

  @NonNull
  public final TextView labelKlee;

  @NonNull
  public final TextView labelKosugimaru;

  @NonNull
  public final SeekBar lineHeightBar;

  @NonNull
  public final EditText linkcolor;

  @NonNull
  public final Button linkcolorPicker;

  /**
   * Not found by ID lookup. bind casts the root view itself into this field, so for every instance
   * built through bind, mainLayout and getRoot() return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final CheckBox overwriteStyleCheckbox;

  /**
   * Typed FrameLayout even though the name suggests a progress widget. The field of type
   * ProgressBar is progressBarBody, so ProgressBar methods such as setProgress are only available
   * through that field.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final ProgressBar progressBarBody;

  /**
   * Also a FrameLayout container rather than a ProgressBar, so only generic view operations such
   * as setVisibility apply to it directly.
   */
  @NonNull
  public final FrameLayout progressCircle;

  @NonNull
  public final CheckBox registWithDl;

  @NonNull
  public final CheckBox removeHeaderCheckbox;

  @NonNull
  public final CheckBox removePixivDescription;

  @NonNull
  public final CheckBox removePixivEpSplit;

  @NonNull
  public final Button resetFont;

  /**
   * EditText like flickDistance: whatever size it holds is kept as text in the widget, not as a
   * number.
   */
  @NonNull
  public final EditText scrollMovingSize;

  @NonNull
  public final Button searchFontsHelp;

  @NonNull
  public final TextView setFontLabel;

  @NonNull
  public final LinearLayout settingGroup1;

  @NonNull
  public final Button showFontSettings;

  @NonNull
  public final SeekBar sidePaddingBar;

  @NonNull
  public final EditText textcolor;

  @NonNull
  public final Button textcolorPicker;

  /**
   * This is the AppCompat Toolbar imported above, not android.widget.Toolbar. Code that hands it
   * to an AppCompat activity gets the class that API expects.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button useBizudg;

  @NonNull
  public final Button useBizudm;

  @NonNull
  public final Button useKlee;

  @NonNull
  public final Button useKosugimaru;

  @NonNull
  public final Button useNotog;

  @NonNull
  public final Button useNotom;

  @NonNull
  public final SeekBar verticalPaddingBar;

  /**
   * Typed as the app's own NovelWebView class, so the layout element with ID webview must be that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final NovelWebView webview;

  /**
   * Only stores references and does no validation, because bind performs all the null checks
   * before calling it. The argument order in bind must match this parameter order exactly. Many
   * neighbouring parameters share a type, such as the long run of TextView labels, so a swap would
   * still compile but wire the wrong view to a field.
   */
  private ActivitySettingsBinding(@NonNull FrameLayout rootView, @NonNull Spinner admobPosition,
      @NonNull EditText bgcolor, @NonNull Button bgcolorPicker, @NonNull TextView browserError,
      @NonNull TextView browserVersionWarning, @NonNull Button deleteBizudg,
      @NonNull Button deleteBizudm, @NonNull Button deleteKlee, @NonNull Button deleteKosugimaru,
      @NonNull Button deleteNotog, @NonNull Button deleteNotom, @NonNull CheckBox disableNagaoshi,
      @NonNull CheckBox disableNavButtonOnTouch, @NonNull CheckBox enableDarkTheme,
      @NonNull CheckBox enableFastScrollEp, @NonNull CheckBox enableFlick,
      @NonNull CheckBox enableHideToolbar, @NonNull CheckBox enableMoveEpOnVolumeKeyScroll,
      @NonNull CheckBox enableScrollSave, @NonNull CheckBox enableShowImage,
      @NonNull CheckBox enableTategakiView, @NonNull CheckBox enableTouchScroll,
      @NonNull CheckBox enableVolumeKeyScroll, @NonNull CheckBox enableVolumeKeyScrollReverse,
      @NonNull CheckBox enableZoom, @NonNull SeekBar episodeViewTimeout,
      @NonNull CheckBox flickDirection, @NonNull EditText flickDistance,
      @NonNull LinearLayoutCompat fontSettingGroup, @NonNull SeekBar fontSizeBar,
      @NonNull Button helpTimeout, @NonNull TextView label1, @NonNull TextView label100,
      @NonNull TextView label101, @NonNull TextView label115, @NonNull TextView label151,
      @NonNull TextView label2, @NonNull TextView label3, @NonNull TextView label4,
      @NonNull TextView label5, @NonNull TextView label53, @NonNull TextView label54,
      @NonNull TextView label542, @NonNull TextView label543, @NonNull TextView label544,
      @NonNull TextView label7, @NonNull TextView labelBizudg, @NonNull TextView labelBizudm,
      @NonNull TextView labelDistance, @NonNull TextView labelEnableTouchScroll,
      @NonNull TextView labelEpisodeViewTimeout, @NonNull TextView labelKlee,
      @NonNull TextView labelKosugimaru, @NonNull SeekBar lineHeightBar, @NonNull EditText linkcolor,
      @NonNull Button linkcolorPicker, @NonNull FrameLayout mainLayout,
      @NonNull CheckBox overwriteStyleCheckbox, @NonNull FrameLayout progressBar,
      @NonNull ProgressBar progressBarBody, @NonNull FrameLayout progressCircle,
      @NonNull CheckBox registWithDl, @NonNull CheckBox removeHeaderCheckbox,
      @NonNull CheckBox removePixivDescription, @NonNull CheckBox removePixivEpSplit,
      @NonNull Button resetFont, @NonNull EditText scrollMovingSize,
      @NonNull Button searchFontsHelp, @NonNull TextView setFontLabel,
      @NonNull LinearLayout settingGroup1, @NonNull Button showFontSettings,
      @NonNull SeekBar sidePaddingBar, @NonNull EditText textcolor,
      @NonNull Button textcolorPicker, @NonNull Toolbar toolbar, @NonNull Button useBizudg,
      @NonNull Button useBizudm, @NonNull Button useKlee, @NonNull Button useKosugimaru,
      @NonNull Button useNotog, @NonNull Button useNotom, @NonNull SeekBar verticalPaddingBar,
      @NonNull NovelWebView webview) {
    // Plain assignments: the constructor copies no views and registers no listeners, so the
    // binding holds exactly the objects bind found.
    this.rootView = rootView;
    this.admobPosition = admobPosition;
    this.bgcolor = bgcolor;
    this.bgcolorPicker = bgcolorPicker;
    this.browserError = browserError;
    this.browserVersionWarning = browserVersionWarning;
    this.deleteBizudg = deleteBizudg;
    this.deleteBizudm = deleteBizudm;
    this.deleteKlee = deleteKlee;
    this.deleteKosugimaru = deleteKosugimaru;
    this.deleteNotog = deleteNotog;
    this.deleteNotom = deleteNotom;
    this.disableNagaoshi = disableNagaoshi;
    this.disableNavButtonOnTouch = disableNavButtonOnTouch;
    this.enableDarkTheme = enableDarkTheme;
    this.enableFastScrollEp = enableFastScrollEp;
    this.enableFlick = enableFlick;
    this.enableHideToolbar = enableHideToolbar;
    this.enableMoveEpOnVolumeKeyScroll = enableMoveEpOnVolumeKeyScroll;
    this.enableScrollSave = enableScrollSave;
    this.enableShowImage = enableShowImage;
    this.enableTategakiView = enableTategakiView;
    this.enableTouchScroll = enableTouchScroll;
    this.enableVolumeKeyScroll = enableVolumeKeyScroll;
    this.enableVolumeKeyScrollReverse = enableVolumeKeyScrollReverse;
    this.enableZoom = enableZoom;
    this.episodeViewTimeout = episodeViewTimeout;
    this.flickDirection = flickDirection;
    this.flickDistance = flickDistance;
    this.fontSettingGroup = fontSettingGroup;
    this.fontSizeBar = fontSizeBar;
    this.helpTimeout = helpTimeout;
    this.label1 = label1;
    this.label100 = label100;
    this.label101 = label101;
    this.label115 = label115;
    this.label151 = label151;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label53 = label53;
    this.label54 = label54;
    this.label542 = label542;
    this.label543 = label543;
    this.label544 = label544;
    this.label7 = label7;
    this.labelBizudg = labelBizudg;
    this.labelBizudm = labelBizudm;
    this.labelDistance = labelDistance;
    this.labelEnableTouchScroll = labelEnableTouchScroll;
    this.labelEpisodeViewTimeout = labelEpisodeViewTimeout;
    this.labelKlee = labelKlee;
    this.labelKosugimaru = labelKosugimaru;
    this.lineHeightBar = lineHeightBar;
    this.linkcolor = linkcolor;
    this.linkcolorPicker = linkcolorPicker;
    this.mainLayout = mainLayout;
    this.overwriteStyleCheckbox = overwriteStyleCheckbox;
    this.progressBar = progressBar;
    this.progressBarBody = progressBarBody;
    this.progressCircle = progressCircle;
    this.registWithDl = registWithDl;
    this.removeHeaderCheckbox = removeHeaderCheckbox;
    this.removePixivDescription = removePixivDescription;
    this.removePixivEpSplit = removePixivEpSplit;
    this.resetFont = resetFont;
    this.scrollMovingSize = scrollMovingSize;
    this.searchFontsHelp = searchFontsHelp;
    this.setFontLabel = setFontLabel;
    this.settingGroup1 = settingGroup1;
    this.showFontSettings = showFontSettings;
    this.sidePaddingBar = sidePaddingBar;
    this.textcolor = textcolor;
    this.textcolorPicker = textcolorPicker;
    this.toolbar = toolbar;
    this.useBizudg = useBizudg;
    this.useBizudm = useBizudm;
    this.useKlee = useKlee;
    this.useKosugimaru = useKosugimaru;
    this.useNotog = useNotog;
    this.useNotom = useNotom;
    this.verticalPaddingBar = verticalPaddingBar;
    this.webview = webview;
  }

  /**
   * Returns the FrameLayout that bind received, for callers to pass to setContentView or add to a
   * parent. It is stored once and never looked up again.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: it passes null and false, so the new tree gets no layout params from
   * a parent and is not attached. The caller must attach getRoot() itself, for example through
   * setContentView.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and then binds it. When attachToParent is true, parent must be non-null,
   * because the code calls parent.addView directly and a null parent would throw
   * NullPointerException there.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only to build layout params for the root, while
    // still returning the new root. With true, LayoutInflater.inflate would return parent instead,
    // and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Attached here, after inflation, so root is still the layout's own top view when it is
      // handed to bind below.
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing, the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree inflated from activity_settings, including one inflated elsewhere. The
   * root must be a FrameLayout, and each listed ID must exist among its descendants with a
   * compatible class, or bind throws. Lookups run in the order written, so the ID reported is the
   * first missing one in that order, not necessarily the only one.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value survives the break and identifies
    // which lookup failed.
    int id;
    // Labeled block used as a forward jump. Any break missingId skips the remaining lookups and
    // the constructor call and lands on the error code after the block. The block ends in a
    // return, so execution never falls out of it normally.
    missingId: {
      // Each step assigns id before its lookup. If that order were reversed, a failure would
      // report the previous step's ID instead of the missing one.
      id = R.id.admob_position;
      // findChildViewById is generic, so the result is cast to Spinner at this assignment. A view
      // with this ID but of another class throws ClassCastException here rather than being
      // reported as missing; a null result only means no descendant has the ID.
      Spinner admobPosition = ViewBindings.findChildViewById(rootView, id);
      // Null means the layout lacks this view. The break abandons the partially collected locals,
      // so no binding object is ever built with a null field.
      if (admobPosition == null) {
        break missingId;
      }

      id = R.id.bgcolor;
      EditText bgcolor = ViewBindings.findChildViewById(rootView, id);
      if (bgcolor == null) {
        break missingId;
      }

      id = R.id.bgcolor_picker;
      Button bgcolorPicker = ViewBindings.findChildViewById(rootView, id);
      if (bgcolorPicker == null) {
        break missingId;
      }

      id = R.id.browser_error;
      TextView browserError = ViewBindings.findChildViewById(rootView, id);
      if (browserError == null) {
        break missingId;
      }

      id = R.id.browser_version_warning;
      TextView browserVersionWarning = ViewBindings.findChildViewById(rootView, id);
      if (browserVersionWarning == null) {
        break missingId;
      }

      id = R.id.delete_bizudg;
      Button deleteBizudg = ViewBindings.findChildViewById(rootView, id);
      if (deleteBizudg == null) {
        break missingId;
      }

      id = R.id.delete_bizudm;
      Button deleteBizudm = ViewBindings.findChildViewById(rootView, id);
      if (deleteBizudm == null) {
        break missingId;
      }

      id = R.id.delete_klee;
      Button deleteKlee = ViewBindings.findChildViewById(rootView, id);
      if (deleteKlee == null) {
        break missingId;
      }

      id = R.id.delete_kosugimaru;
      Button deleteKosugimaru = ViewBindings.findChildViewById(rootView, id);
      if (deleteKosugimaru == null) {
        break missingId;
      }

      id = R.id.delete_notog;
      Button deleteNotog = ViewBindings.findChildViewById(rootView, id);
      if (deleteNotog == null) {
        break missingId;
      }

      id = R.id.delete_notom;
      Button deleteNotom = ViewBindings.findChildViewById(rootView, id);
      if (deleteNotom == null) {
        break missingId;
      }

      id = R.id.disable_nagaoshi;
      CheckBox disableNagaoshi = ViewBindings.findChildViewById(rootView, id);
      if (disableNagaoshi == null) {
        break missingId;
      }

      // This ID is camelCase while most IDs here are snake_case. The lookup works the same way;
      // only the R.id constant name differs in style.
      id = R.id.disableNavButtonOnTouch;
      CheckBox disableNavButtonOnTouch = ViewBindings.findChildViewById(rootView, id);
      if (disableNavButtonOnTouch == null) {
        break missingId;
      }

      id = R.id.enable_dark_theme;
      CheckBox enableDarkTheme = ViewBindings.findChildViewById(rootView, id);
      if (enableDarkTheme == null) {
        break missingId;
      }

      id = R.id.enable_fast_scroll_ep;
      CheckBox enableFastScrollEp = ViewBindings.findChildViewById(rootView, id);
      if (enableFastScrollEp == null) {
        break missingId;
      }

      id = R.id.enable_flick;
      CheckBox enableFlick = ViewBindings.findChildViewById(rootView, id);
      if (enableFlick == null) {
        break missingId;
      }

      id = R.id.enable_hide_toolbar;
      CheckBox enableHideToolbar = ViewBindings.findChildViewById(rootView, id);
      if (enableHideToolbar == null) {
        break missingId;
      }

      id = R.id.enable_move_ep_on_volume_key_scroll;
      CheckBox enableMoveEpOnVolumeKeyScroll = ViewBindings.findChildViewById(rootView, id);
      if (enableMoveEpOnVolumeKeyScroll == null) {
        break missingId;
      }

      id = R.id.enable_scroll_save;
      CheckBox enableScrollSave = ViewBindings.findChildViewById(rootView, id);
      if (enableScrollSave == null) {
        break missingId;
      }

      id = R.id.enable_show_image;
      CheckBox enableShowImage = ViewBindings.findChildViewById(rootView, id);
      if (enableShowImage == null) {
        break missingId;
      }

      id = R.id.enable_tategaki_view;
      CheckBox enableTategakiView = ViewBindings.findChildViewById(rootView, id);
      if (enableTategakiView == null) {
        break missingId;
      }

      id = R.id.enableTouchScroll;
      CheckBox enableTouchScroll = ViewBindings.findChildViewById(rootView, id);
      if (enableTouchScroll == null) {
        break missingId;
      }

      id = R.id.enable_volume_key_scroll;
      CheckBox enableVolumeKeyScroll = ViewBindings.findChildViewById(rootView, id);
      if (enableVolumeKeyScroll == null) {
        break missingId;
      }

      id = R.id.enable_volume_key_scroll_reverse;
      CheckBox enableVolumeKeyScrollReverse = ViewBindings.findChildViewById(rootView, id);
      if (enableVolumeKeyScrollReverse == null) {
        break missingId;
      }

      id = R.id.enable_zoom;
      CheckBox enableZoom = ViewBindings.findChildViewById(rootView, id);
      if (enableZoom == null) {
        break missingId;
      }

      id = R.id.episodeViewTimeout;
      SeekBar episodeViewTimeout = ViewBindings.findChildViewById(rootView, id);
      if (episodeViewTimeout == null) {
        break missingId;
      }

      id = R.id.flickDirection;
      CheckBox flickDirection = ViewBindings.findChildViewById(rootView, id);
      if (flickDirection == null) {
        break missingId;
      }

      id = R.id.flickDistance;
      EditText flickDistance = ViewBindings.findChildViewById(rootView, id);
      if (flickDistance == null) {
        break missingId;
      }

      // The local's declared type, LinearLayoutCompat, decides the cast. A plain LinearLayout with
      // this ID would be found but then fail the cast with ClassCastException.
      id = R.id.font_setting_group;
      LinearLayoutCompat fontSettingGroup = ViewBindings.findChildViewById(rootView, id);
      if (fontSettingGroup == null) {
        break missingId;
      }

      id = R.id.font_size_bar;
      SeekBar fontSizeBar = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeBar == null) {
        break missingId;
      }

      id = R.id.help_timeout;
      Button helpTimeout = ViewBindings.findChildViewById(rootView, id);
      if (helpTimeout == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_100;
      TextView label100 = ViewBindings.findChildViewById(rootView, id);
      if (label100 == null) {
        break missingId;
      }

      id = R.id.label_101;
      TextView label101 = ViewBindings.findChildViewById(rootView, id);
      if (label101 == null) {
        break missingId;
      }

      id = R.id.label_115;
      TextView label115 = ViewBindings.findChildViewById(rootView, id);
      if (label115 == null) {
        break missingId;
      }

      id = R.id.label_151;
      TextView label151 = ViewBindings.findChildViewById(rootView, id);
      if (label151 == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label_3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label_4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label_5;
      TextView label5 = ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label_53;
      TextView label53 = ViewBindings.findChildViewById(rootView, id);
      if (label53 == null) {
        break missingId;
      }

      id = R.id.label_54;
      TextView label54 = ViewBindings.findChildViewById(rootView, id);
      if (label54 == null) {
        break missingId;
      }

      // ID label_54_2 maps to the field label542, because underscores are dropped in the Java
      // name. label542 is therefore not a 542nd label, and label543 and label544 follow the same
      // pattern from label_54_3 and label_54_4.
      id = R.id.label_54_2;
      TextView label542 = ViewBindings.findChildViewById(rootView, id);
      if (label542 == null) {
        break missingId;
      }

      id = R.id.label_54_3;
      TextView label543 = ViewBindings.findChildViewById(rootView, id);
      if (label543 == null) {
        break missingId;
      }

      id = R.id.label_54_4;
      TextView label544 = ViewBindings.findChildViewById(rootView, id);
      if (label544 == null) {
        break missingId;
      }

      id = R.id.label_7;
      TextView label7 = ViewBindings.findChildViewById(rootView, id);
      if (label7 == null) {
        break missingId;
      }

      id = R.id.label_bizudg;
      TextView labelBizudg = ViewBindings.findChildViewById(rootView, id);
      if (labelBizudg == null) {
        break missingId;
      }

      id = R.id.label_bizudm;
      TextView labelBizudm = ViewBindings.findChildViewById(rootView, id);
      if (labelBizudm == null) {
        break missingId;
      }

      id = R.id.label_distance;
      TextView labelDistance = ViewBindings.findChildViewById(rootView, id);
      if (labelDistance == null) {
        break missingId;
      }

      // Mixed-style ID label_enableTouchScroll becomes labelEnableTouchScroll: the underscore is
      // dropped and the next letter is capitalised.
      id = R.id.label_enableTouchScroll;
      TextView labelEnableTouchScroll = ViewBindings.findChildViewById(rootView, id);
      if (labelEnableTouchScroll == null) {
        break missingId;
      }

      id = R.id.label_episodeViewTimeout;
      TextView labelEpisodeViewTimeout = ViewBindings.findChildViewById(rootView, id);
      if (labelEpisodeViewTimeout == null) {
        break missingId;
      }

      id = R.id.label_klee;
      TextView labelKlee = ViewBindings.findChildViewById(rootView, id);
      if (labelKlee == null) {
        break missingId;
      }

      id = R.id.label_kosugimaru;
      TextView labelKosugimaru = ViewBindings.findChildViewById(rootView, id);
      if (labelKosugimaru == null) {
        break missingId;
      }

      id = R.id.line_height_bar;
      SeekBar lineHeightBar = ViewBindings.findChildViewById(rootView, id);
      if (lineHeightBar == null) {
        break missingId;
      }

      id = R.id.linkcolor;
      EditText linkcolor = ViewBindings.findChildViewById(rootView, id);
      if (linkcolor == null) {
        break missingId;
      }

      id = R.id.linkcolor_picker;
      Button linkcolorPicker = ViewBindings.findChildViewById(rootView, id);
      if (linkcolorPicker == null) {
        break missingId;
      }

      // The root itself is reused as mainLayout instead of being looked up, since
      // findChildViewById searches the descendants of rootView. The cast throws ClassCastException
      // if the root is not a FrameLayout. Because it sits here, it is only reached after the
      // lookups up to linkcolor_picker have succeeded.
      FrameLayout mainLayout = (FrameLayout) rootView;

      id = R.id.overwrite_style_checkbox;
      CheckBox overwriteStyleCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (overwriteStyleCheckbox == null) {
        break missingId;
      }

      // progress_bar resolves to a FrameLayout, matching the field's type. A ProgressBar element
      // with this ID would fail the cast at this assignment.
      id = R.id.progress_bar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_body;
      ProgressBar progressBarBody = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBody == null) {
        break missingId;
      }

      id = R.id.progress_circle;
      FrameLayout progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.regist_with_dl;
      CheckBox registWithDl = ViewBindings.findChildViewById(rootView, id);
      if (registWithDl == null) {
        break missingId;
      }

      id = R.id.remove_header_checkbox;
      CheckBox removeHeaderCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (removeHeaderCheckbox == null) {
        break missingId;
      }

      id = R.id.remove_pixiv_description;
      CheckBox removePixivDescription = ViewBindings.findChildViewById(rootView, id);
      if (removePixivDescription == null) {
        break missingId;
      }

      id = R.id.remove_pixiv_ep_split;
      CheckBox removePixivEpSplit = ViewBindings.findChildViewById(rootView, id);
      if (removePixivEpSplit == null) {
        break missingId;
      }

      id = R.id.reset_font;
      Button resetFont = ViewBindings.findChildViewById(rootView, id);
      if (resetFont == null) {
        break missingId;
      }

      id = R.id.scrollMovingSize;
      EditText scrollMovingSize = ViewBindings.findChildViewById(rootView, id);
      if (scrollMovingSize == null) {
        break missingId;
      }

      id = R.id.searchFontsHelp;
      Button searchFontsHelp = ViewBindings.findChildViewById(rootView, id);
      if (searchFontsHelp == null) {
        break missingId;
      }

      id = R.id.set_font_label;
      TextView setFontLabel = ViewBindings.findChildViewById(rootView, id);
      if (setFontLabel == null) {
        break missingId;
      }

      id = R.id.setting_group_1;
      LinearLayout settingGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (settingGroup1 == null) {
        break missingId;
      }

      id = R.id.show_font_settings;
      Button showFontSettings = ViewBindings.findChildViewById(rootView, id);
      if (showFontSettings == null) {
        break missingId;
      }

      id = R.id.side_padding_bar;
      SeekBar sidePaddingBar = ViewBindings.findChildViewById(rootView, id);
      if (sidePaddingBar == null) {
        break missingId;
      }

      id = R.id.textcolor;
      EditText textcolor = ViewBindings.findChildViewById(rootView, id);
      if (textcolor == null) {
        break missingId;
      }

      id = R.id.textcolor_picker;
      Button textcolorPicker = ViewBindings.findChildViewById(rootView, id);
      if (textcolorPicker == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Expects the AppCompat Toolbar class imported above. A platform android.widget.Toolbar with
      // this ID would fail the cast at this assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.useBizudg;
      Button useBizudg = ViewBindings.findChildViewById(rootView, id);
      if (useBizudg == null) {
        break missingId;
      }

      id = R.id.useBizudm;
      Button useBizudm = ViewBindings.findChildViewById(rootView, id);
      if (useBizudm == null) {
        break missingId;
      }

      id = R.id.useKlee;
      Button useKlee = ViewBindings.findChildViewById(rootView, id);
      if (useKlee == null) {
        break missingId;
      }

      id = R.id.useKosugimaru;
      Button useKosugimaru = ViewBindings.findChildViewById(rootView, id);
      if (useKosugimaru == null) {
        break missingId;
      }

      id = R.id.useNotog;
      Button useNotog = ViewBindings.findChildViewById(rootView, id);
      if (useNotog == null) {
        break missingId;
      }

      id = R.id.useNotom;
      Button useNotom = ViewBindings.findChildViewById(rootView, id);
      if (useNotom == null) {
        break missingId;
      }

      id = R.id.verticalPaddingBar;
      SeekBar verticalPaddingBar = ViewBindings.findChildViewById(rootView, id);
      if (verticalPaddingBar == null) {
        break missingId;
      }

      id = R.id.webview;
      // Last lookup. Reaching the null check here means every earlier view was found and had the
      // expected class.
      NovelWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The root is cast again for the rootView
      // parameter, so the private rootView and the public mainLayout end up as the same
      // FrameLayout.
      return new ActivitySettingsBinding((FrameLayout) rootView, admobPosition, bgcolor,
          bgcolorPicker, browserError, browserVersionWarning, deleteBizudg, deleteBizudm,
          deleteKlee, deleteKosugimaru, deleteNotog, deleteNotom, disableNagaoshi,
          disableNavButtonOnTouch, enableDarkTheme, enableFastScrollEp, enableFlick, enableHideToolbar,
          enableMoveEpOnVolumeKeyScroll, enableScrollSave, enableShowImage, enableTategakiView,
          enableTouchScroll, enableVolumeKeyScroll, enableVolumeKeyScrollReverse, enableZoom,
          episodeViewTimeout, flickDirection, flickDistance, fontSettingGroup, fontSizeBar,
          helpTimeout, label1, label100, label101, label115, label151, label2, label3, label4,
          label5, label53, label54, label542, label543, label544, label7, labelBizudg, labelBizudm,
          labelDistance, labelEnableTouchScroll, labelEpisodeViewTimeout, labelKlee,
          labelKosugimaru, lineHeightBar, linkcolor, linkcolorPicker, mainLayout,
          overwriteStyleCheckbox, progressBar, progressBarBody, progressCircle, registWithDl,
          removeHeaderCheckbox, removePixivDescription, removePixivEpSplit, resetFont,
          scrollMovingSize, searchFontsHelp, setFontLabel, settingGroup1, showFontSettings,
          sidePaddingBar, textcolor, textcolorPicker, toolbar, useBizudg, useBizudm, useKlee,
          useKosugimaru, useNotog, useNotom, verticalPaddingBar, webview);
    }
    // Reached only through a break, with id still holding the ID of the failed lookup.
    // getResourceName turns it into a name of the form package:id/entry; a missing toolbar, for
    // example, is reported with the entry name toolbar. If id were not a valid resource,
    // getResourceName would itself throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a fully bound object or an
    // exception, never a partial binding. Example: with the progress_circle view absent, lookups
    // through progress_bar_body pass and id is set to R.id.progress_circle. The null check then
    // breaks out, and the message ends with id/progress_circle.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
