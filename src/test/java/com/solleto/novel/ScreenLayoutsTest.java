/*
 * Inflates every layout in SCREENS and checks that each listed id resolves to a view of the listed
 * class, so a removed id or a changed view class in the XML shows up here. Each SCREENS row is
 * flat. It starts with the layout number, followed by Class entries and ids mixed together. A
 * Class sets the expected type for every id after it until the next Class, and ROOT stands for the
 * view that inflate returns. Inflation errors, missing ids and wrong classes are all gathered into
 * one list and reported in a single assertion.
 */
package com.solleto.novel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.slider.Slider;
import com.solleto.novel.extlib.CustomWebView;
import com.solleto.novel.ui.EpisodeScrollView;
import com.solleto.novel.ui.EpisodeTextView;
import com.solleto.novel.ui.SelectedAreaView;
import com.solleto.novel.ui.TategakiTextView;
import com.solleto.novel.ui.TextSelectPointer;
import com.solleto.novel.ui.component.EndDetectingScrollView;
import com.solleto.novel.ui.component.PageSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each layout the screens, dialogs and adapters inflate by their own names holds the views their
 * code looks up, of the class the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {
    /** Stands for the inflated root itself (the code casts what inflate returns). */
    private static final int ROOT = 0;

    /** layout, then ids; a class applies to the ids after it. */
    private static final Object[][] SCREENS = {
            {R.layout.act_episode, Toolbar.class, R.id.toolbar, FrameLayout.class, R.id.webview_as_contents,
                    Button.class, R.id.button1, R.id.button2, ViewGroup.class, R.id.appbar, R.id.appbar_hide,
                    R.id.mainLinearLayout, R.id.adLayout1, R.id.adLayout2, R.id.speech_container, View.class,
                    R.id.episode_bottom_menu, R.id.episode_bottom_menu_search, R.id.episode_bottom_menu_shadow,
                    R.id.ad_view, R.id.progressbar, R.id.full_cover},
            {R.layout.webview_normal, NovelWebView.class, ROOT, WebView.class, R.id.webview},
            {R.layout.webview_nearly, NovelWebView.class, ROOT, WebView.class, R.id.webview},
            {R.layout.popup_menu_item, TextView.class, R.id.list_item_text_view, ImageView.class, R.id.list_item_image_view},
            {R.layout.popup_item, TextView.class, R.id.list_item_text_view, ImageView.class, R.id.list_item_image_view},
            {R.layout.popup_layout, ListView.class, R.id.popup_listview},
            {R.layout.activity_browser, Toolbar.class, R.id.toolbar2, AppBarLayout.class, R.id.app_bar_layout,
                    CustomWebView.class, R.id.webview1},
            {R.layout.menu_inner_browser_next, TextView.class, R.id.next_unread_count},
            {R.layout.activity_fix_db_open, Toolbar.class, R.id.toolbar, ProgressBar.class, R.id.progress_bar,
                    TextView.class, R.id.progress_bar_msg, R.id.dbMode, R.id.dataFileDirText, R.id.fixedDbFileSize,
                    R.id.messageFixMode, Button.class, R.id.btnConvertRetry, R.id.cancelBtn, View.class,
                    R.id.progress_bar_layout, R.id.progress_bar_spin, R.id.btnConvertDbToFile, R.id.btnCheckDbFile,
                    R.id.btnLoadBk, R.id.btnVacuumDb, R.id.btnDevInfo, R.id.btnConvertDbToOld, R.id.btnFixDb,
                    R.id.btnFixNoUseData, R.id.changeToFixDb, R.id.deleteFixDb},
            {R.layout.my_select_dialog_singlechoice, TextView.class, ROOT},
            {R.layout.activity_login, LinearLayout.class, R.id.layout_mail_input, R.id.layout_forget_pw,
                    Button.class, R.id.login, R.id.btn_signin, R.id.back_to_login, R.id.request_pw, EditText.class,
                    R.id.input_mail, R.id.input_pw_login, R.id.input_mail_register, R.id.input_pw_register,
                    R.id.input_mail_forget, TextView.class, R.id.error_msg},
            {R.layout.activity_novel_list, Toolbar.class, R.id.toolbar, ExpandableListView.class, R.id.novelList,
                    ViewGroup.class, R.id.mainLinearLayout, R.id.adLayout1, R.id.adLayout2, View.class,
                    R.id.progressBar, R.id.full_cover},
            {R.layout.list_main_item, TextView.class, R.id.title, R.id.url, R.id.unreadSize, R.id.oldUpdateDate,
                    R.id.authorName, R.id.onlineAccess, R.id.size, LinearLayout.class, R.id.sizeLayout,
                    CheckBox.class, R.id.checkbox, View.class, R.id.unreadLeft},
            {R.layout.list_main_item_child, TextView.class, R.id.title, R.id.url, R.id.unreadSize, R.id.oldUpdateDate,
                    R.id.authorName, R.id.onlineAccess, R.id.size, LinearLayout.class, R.id.sizeLayout,
                    CheckBox.class, R.id.checkbox, View.class, R.id.unreadLeft},
            {R.layout.list_main_parent, ImageView.class, R.id.arrow, TextView.class, R.id.title, R.id.count},
            {R.layout.activity_safe_episode, Toolbar.class, R.id.toolbar, WebView.class, R.id.webview,
                    ViewGroup.class, R.id.admobcontainer_top, R.id.admobcontainer_bottom},
            {R.layout.activity_safe_episode2, Toolbar.class, R.id.toolbar_episodemenu, ViewGroup.class,
                    R.id.toolbar_container, R.id.hidding_toolbar_container, R.id.bottom_menu, R.id.safe_ep2_frame,
                    R.id.hidding_ad_container, R.id.fixed_ad_container, View.class, R.id.hide_bottom_menu_place,
                    R.id.button_next_page, R.id.button_prev_page, R.id.no_screen_touch_zone},
            {R.layout.scrollview_novelepisode_nonest, EpisodeScrollView.class, ROOT, EpisodeTextView.class, R.id.text_view},
            {R.layout.scrollview_novelepisode_nonest_altcolor, EpisodeScrollView.class, ROOT, EpisodeTextView.class, R.id.text_view},
            {R.layout.activity_tategaki, Toolbar.class, R.id.toolbar, ViewPager2.class, R.id.pager,
                    PageSlider.class, R.id.pageSlider, SelectedAreaView.class, R.id.selectarea,
                    TextSelectPointer.class, R.id.pointerHead, R.id.pointerTail, LinearLayout.class,
                    R.id.selectionAction, Button.class, R.id.btnMoveNextEp1, R.id.btnMovePrevEp1,
                    R.id.btnCopy_selectionAction, R.id.btnShare_selectionAction, R.id.btnSearch_selectionAction,
                    ViewGroup.class, R.id.bottomNavigation, R.id.nextEpBar, R.id.prevEpBar, R.id.mainLinearLayout,
                    R.id.adLayout1, R.id.adLayout2, View.class, R.id.progressBar3},
            {R.layout.bottomsheet_tategaki_menu, Button.class, R.id.btnFontFileNormal, R.id.btnMarginVSmall,
                    R.id.btnMarginVMedium, R.id.btnMarginVLarge, R.id.btnLineSpaceSmall, R.id.btnLineSpaceMedium,
                    R.id.btnLineSpaceLarge, R.id.btnRubySizeMedium_selected, R.id.btnRubySizeLarge_selected,
                    R.id.btnColorWhite, R.id.btnColorYellow, R.id.btnColorGreen, R.id.btnColorBlack,
                    R.id.btnColorDefault, R.id.btnFFontBtnAll, R.id.btnFFontNotoSansJP, R.id.btnFFontNotoSerifJP,
                    R.id.btnFFontBIZUDGothic, R.id.btnFFontBIZUDMincho, R.id.btnFFontKosugiMaru, R.id.btnFFontKleeOne,
                    Slider.class, R.id.sliderFontSize_selected, NestedScrollView.class, R.id.nsvCommon},
            {R.layout.fragment_tategaki, TategakiTextView.class, R.id.tateTextView},
            {R.layout.activity_test2, Toolbar.class, R.id.toolbar, View.class, R.id.content},
            {R.layout.fetch_layout, TextView.class, R.id.target_url, R.id.regist_msg, R.id.target_link,
                    R.id.infoMessage, CheckBox.class, R.id.regist_short_novel, EditText.class, R.id.fetch_condition,
                    R.id.input_group, Button.class, R.id.add_button, LinearLayout.class, R.id.addEditLayout,
                    Spinner.class, R.id.folder_list, View.class, R.id.http_username, R.id.http_pass,
                    R.id.param_text, R.id.max_link_text, R.id.processlayout, R.id.progress_circle_abs},
            {R.layout.part_name_edittext, EditText.class, ROOT},
            {R.layout.part_text, TextView.class, ROOT},
            {R.layout.name_setting_layout, LinearLayout.class, R.id.scroll_box, Button.class, R.id.save_button,
                    View.class, R.id.cancel_button},
            {R.layout.novel_detail, Toolbar.class, R.id.toolbar_detail, TextView.class, R.id.text_detail_title,
                    R.id.text_detail_url, R.id.text_detail_username, R.id.text_detail_tag, R.id.text_detail_series,
                    R.id.text_detail_group, R.id.text_detail_namesetting, CheckBox.class, R.id.checkBox_auto_update,
                    View.class, R.id.button_show_set_title, R.id.button_show_set_username, R.id.button_show_set_series,
                    R.id.button_show_set_tag, R.id.button_show_set_group},
            {R.layout.fragment_item_list, RecyclerView.class, R.id.recycler_view, Button.class, R.id.tts_close_btn,
                    R.id.btn_play, R.id.btn_setting, R.id.tts_next_btn, TextView.class, R.id.tts_top_title,
                    ViewGroup.class, ROOT, R.id.adLayout1, R.id.adLayout2},
            {R.layout.tts_menu, View.class, R.id.tts_menu_open_tts_setting, CheckBox.class, R.id.autoNext},
            {R.layout.fragment_result, WebView.class, R.id.webview},
            {R.layout.input_text_layout, EditText.class, R.id.inputText, AppCompatTextView.class, R.id.sub_text,
                    CheckBox.class, R.id.checkbox},
            {R.layout.item_edittext, EditText.class, R.id.editText},
            {R.layout.item_edittext_group, EditText.class, R.id.editText, Spinner.class, R.id.folder_spinner},
            {R.layout.dialog_register_permission, TextView.class, R.id.permissionMessage, CheckBox.class,
                    R.id.checkboxRead, EndDetectingScrollView.class, R.id.message_scroll},
            {R.layout.dialog_request_permission, TextView.class, R.id.permissionMessage, CheckBox.class,
                    R.id.checkboxRead, EndDetectingScrollView.class, R.id.message_scroll},
    };

    /**
     * Only presence and class are checked; attributes, visibility and nesting of the found views
     * are not compared.
     */
    @Test
    public void screenLayoutsHoldTheViewsTheirCodeLooksUp() {
        // The created AppCompatActivity supplies the context, resources and layout inflater used
        // for every layout below.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // Each problem is appended here instead of failing at once, so one run lists every broken
        // layout.
        List<String> failures = new ArrayList<>();
        // A row can mix ROOT and ids, as webview_normal does, checking the root as NovelWebView
        // and an inner view as WebView.
        for (Object[] screen : SCREENS) {
            // The entry name, e.g. act_episode, labels the messages. It is read before inflating
            // so that a layout which fails to inflate is still named.
            String layout = activity.getResources().getResourceEntryName((Integer) screen[0]);
            View root;
            try {
                // With attachToRoot false, inflate returns the layout's own root rather than the
                // FrameLayout, which is what ROOT entries check; the parent only lets the root's
                // layout parameters resolve.
                root = activity.getLayoutInflater().inflate((Integer) screen[0], new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // An inflation error, such as an unknown view class, is recorded and the layout's
                // ids are skipped, since there is no root to search.
                failures.add(layout + ": " + e);
                continue;
            }
            // Ids placed before any Class entry are only checked to be views.
            Class<?> expected = View.class;
            // Index 0 is the layout number. The rest is read left to right, because each Class
            // entry changes the type expected of the ids after it.
            for (int i = 1; i < screen.length; i++) {
                if (screen[i] instanceof Class) {
                    // In the popup_menu_item row this sets TextView for list_item_text_view, then
                    // ImageView for list_item_image_view. In act_episode, ViewGroup.class covers
                    // appbar through speech_container until View.class takes over.
                    expected = (Class<?>) screen[i];
                    continue;
                }
                // Every entry that is not a Class must be an Integer; any other object throws
                // ClassCastException and ends the test.
                int id = (Integer) screen[i];
                // ROOT is 0, which is never a valid resource id, so it cannot collide with a real
                // R.id value. findViewById searches the root and its descendants, and when an id
                // occurs more than once only the view it returns is checked.
                View view = id == ROOT ? root : root.findViewById(id);
                // The root is not looked up by id, so it gets a fixed label.
                String name = id == ROOT ? "(root)" : activity.getResources().getResourceEntryName(id);
                // A null result means the id is absent from this layout.
                if (view == null) {
                    failures.add(layout + ": no " + name);
                } else if (!expected.isInstance(view)) {
                    failures.add(layout + ": " + name + " is " + view.getClass().getSimpleName() + ", not " + expected.getSimpleName());
                }
            }
        }
        // The joined list is the assertion message, one failure per line; the test passes only
        // when the list is empty.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
