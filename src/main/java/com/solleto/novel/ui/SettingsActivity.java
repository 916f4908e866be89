/*
 * Builds the settings screen from several layout bindings that are all bound onto the same root
 * group, and gives every control its stored value before attaching its listener. The small helpers
 * bindCheck, bindSeek and bindSpinner take a setter lambda, so each control is wired in one line
 * to a PreferenceValues setter or to an edit of the ViewPreferences copy. Public static flags and
 * the two battery-optimization helpers are read or called by other screens and jobs. Text fields
 * are read back only in onPause, where saveTexts runs before pv.saveAll.
 */
package com.solleto.novel.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.databinding.ActivitySettingsBackgroundBinding;
import com.solleto.novel.databinding.ActivitySettingsBinding;
import com.solleto.novel.databinding.ActivitySettingsDebugBinding;
import com.solleto.novel.databinding.ActivitySettingsEpListBinding;
import com.solleto.novel.databinding.ActivitySettingsListBinding;
import com.solleto.novel.databinding.ActivitySettingsNovelListBinding;
import com.solleto.novel.databinding.ActivitySettingsOtherBinding;
import com.solleto.novel.databinding.ActivitySettingsUpdateBinding;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.job.BackgroundUpdate;
import com.solleto.novel.job.BackgroundUpdateReceiver;
import com.solleto.novel.job.NarouUpdateReceiver;
import com.solleto.novel.license.AliceLisence;
import com.solleto.novel.license.FreeTypeLisence;
import com.solleto.novel.license.IPAFontLisence;
import com.solleto.novel.logic.DataFixTool;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.FontRepository;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import de.psdev.licensesdialog.LicenseResolver;
import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;

/**
 * Shows every setting with its stored value and writes a change back through PreferenceValues.
 * Settings kept in PreferenceValues fields reach storage through saveAll in onPause; the text view
 * settings (size, colours, spacing) are saved at once through ViewPreferences.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * One-shot flags for the reading screens, which read and clear them on resume.
     */
    public static boolean changedToTategaki = false;
    public static boolean changedTheme = false;
    public static boolean changedPixivPageInfo = false;
    /**
     * Set to true by checkAndSetLogIgnoringBatteryOpt when an auto-update finds battery
     * optimization still active. The auto-update box also sets it to the box's new state, so
     * turning auto-update off clears it.
     */
    public static boolean needCheckIgnoreBatteryOpt = false;

    // The font size bar starts at 8, the line height bar at 1.0 in steps of 0.1, and the timeout
    // bar at 5 seconds.
    private static final int FONT_SIZE_MIN = 8;
    private static final int TIMEOUT_MIN = 5;

    private ActivitySettingsBinding binding;
    /**
     * These three section bindings are kept as fields because onResume and saveTexts read their
     * text fields later. The other sections are bound to locals and used only during onCreate.
     */
    private ActivitySettingsNovelListBinding novelList;
    private ActivitySettingsUpdateBinding update;
    private ActivitySettingsOtherBinding other;
    private PreferenceValues pv;
    /**
     * Loaded once in onCreate and then edited in place; saveViewPreferences and saveTexts write it
     * back with vp.save.
     */
    private HtmlEditUtils.ViewPreferences vp;

    /**
     * Lets a method reference such as pv::setHideToolbar, or a lambda, be passed straight to
     * bindCheck.
     */
    private interface BoolSetter {
        void set(boolean value);
    }

    /**
     * Setter shape shared by bindSeek and bindSpinner; it receives the raw bar progress or spinner
     * position, and each caller maps that to the stored value.
     */
    private interface IntSetter {
        void set(int value);
    }

    /**
     * Returns "#rrggbb" for a colour, dropping the alpha, e.g. Color.RED gives "#ff0000".
     */
    public static String getRGBStringWithSharp(int color) {
        // Masking with 0xffffff drops the alpha byte, and %06x pads to six digits, so 0x80112233
        // gives "#112233" and opaque blue 0xff0000ff gives "#0000ff".
        return String.format("#%06x", color & 0xffffff);
    }

    /**
     * Asks to exclude the app from battery optimization while auto-update is on and the app is
     * not excluded yet; OK opens the system request with requestCode.
     */
    public static void checkIgnoreBatteryOptimizations(Activity activity, PreferenceValues pv, int requestCode) {
        // The battery-optimization exemption API exists only from Marshmallow (API 23), and the
        // request only matters while auto-update is on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !pv.isEnableAutoUpdate()) {
            return;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return;
        }
        // The dialog has no title. Only its positive button sends the system request, and the
        // outcome returns to the calling activity's onActivityResult under requestCode.
        DialogUtils.alert(activity, "", activity.getString(R.string.settings_battery_opt_msg), (dialog, which) -> {
            // The "package:" URI names this app as the one the request is for.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        });
    }

    /**
     * Called when an auto-update starts: notes in the job log when battery optimization still
     * applies to the app, and sets needCheckIgnoreBatteryOpt so the next reading screen asks.
     */
    public static void checkAndSetLogIgnoringBatteryOpt(Context context) {
        // Same API 23 guard as checkIgnoreBatteryOptimizations, because
        // isIgnoringBatteryOptimizations does not exist below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
            // The note goes to BackgroundUpdate.logger, the same log the update jobs write to.
            BackgroundUpdate.logger.add(context, "電池の最適化が有効");
            needCheckIgnoreBatteryOpt = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pv = PreferenceValues.getInstance(getApplicationContext());
        // Called before the layout is inflated, which is the order in which an activity theme
        // takes effect on its views.
        DevelopUtil.setTheme(pv, this);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // vp must be loaded before setupView and setupOther, because both read its fields to set
        // the initial state of their controls.
        vp = PreferenceUtils.loadViewPreferences(pv.getPreferences());
        setupView();
        // The sections are included into the first group, so each binds from it.
        setupList(ActivitySettingsListBinding.bind(binding.settingGroup1));
        novelList = ActivitySettingsNovelListBinding.bind(binding.settingGroup1);
        setupNovelList();
        setupEpList(ActivitySettingsEpListBinding.bind(binding.settingGroup1));
        update = ActivitySettingsUpdateBinding.bind(binding.settingGroup1);
        setupUpdate();
        setupBackground(ActivitySettingsBackgroundBinding.bind(binding.settingGroup1));
        other = ActivitySettingsOtherBinding.bind(binding.settingGroup1);
        setupOther();
        setupDebug(ActivitySettingsDebugBinding.bind(binding.settingGroup1));
        // First render of the sample, once vp holds the stored view settings.
        showPreview();
    }

    private void setupView() {
        // NovelListActivity.onResume compares the stored theme with
        // WebNovelApplication.getNowTheme and switches night mode when they differ, so the new
        // value only needs to be set here.
        bindCheck(binding.enableDarkTheme, pv.getTheme() == PreferenceValues.Theme.DARK, b -> {
            pv.setTheme(b ? PreferenceValues.Theme.DARK : PreferenceValues.Theme.LIGHT);
            changedTheme = true;
        });
        // Stored as the int 1 or 0. changedToTategaki follows the box's last state, so turning
        // vertical writing on and then off again leaves the flag false.
        bindCheck(binding.enableTategakiView, pv.getEnableTategakiView() == 1, b -> {
            pv.setEnableTategakiView(b ? 1 : 0);
            changedToTategaki = b;
        });
        bindCheck(binding.enableHideToolbar, pv.isHideToolbar(), pv::setHideToolbar);
        // The stored value is inverted: a checked box writes 0 and an unchecked box writes 1. It
        // goes straight to the preference editor, so it is saved at once rather than through
        // saveAll.
        bindCheck(binding.enableShowImage, PreferenceUtils.isEnableShowImage(pv.getPreferences()),
                b -> pv.getEdit().putInt("PREF_SHOW_IMAGE", b ? 0 : 1).apply());
        bindCheck(binding.enableZoom, pv.getSupportZoom(), pv::setSupportZoom);
        // Each ViewPreferences change is saved immediately and redraws the preview, unlike the
        // PreferenceValues fields, which wait for onPause.
        bindCheck(binding.overwriteStyleCheckbox, vp.overwrite, b -> {
            vp.overwrite = b;
            saveViewPreferences();
        });
        bindCheck(binding.removeHeaderCheckbox, vp.removeHeader, b -> {
            vp.removeHeader = b;
            saveViewPreferences();
        });
        bindCheck(binding.removePixivDescription, pv.isRemovePixivDescription(), b -> {
            pv.setRemovePixivDescription(b);
            changedPixivPageInfo = true;
        });
        // Split 1 divides pixiv pages at their page breaks; the box removes that split.
        bindCheck(binding.removePixivEpSplit, pv.getPixivEpSplit() != 1, b -> {
            // Inverted as well: a checked box stores split 0 and an unchecked box stores 1.
            pv.setPixivEpSplit(b ? 0 : 1);
            changedPixivPageInfo = true;
        });

        // The bar spans 0 to 32, so font sizes run from 8 to 40; for example, progress 12 stores a
        // font size of 20.
        bindSeek(binding.fontSizeBar, 32, vp.fontSize - FONT_SIZE_MIN, v -> {
            vp.fontSize = v + FONT_SIZE_MIN;
            saveViewPreferences();
        });
        // Progress p maps to 1 + p/10, so the range is 1.0 to 3.0; progress 5 gives 1.5.
        // Math.round turns a float such as 0.3000001 × 10 back into step 3.
        bindSeek(binding.lineHeightBar, 20, Math.round((vp.lineHeight - 1) * 10), v -> {
            vp.lineHeight = 1 + v / 10f;
            saveViewPreferences();
        });
        // Both paddings use whole steps from 0 to 40, and a stored fractional padding is rounded
        // to the nearest step for display.
        bindSeek(binding.sidePaddingBar, 40, Math.round(vp.sidePadding), v -> {
            vp.sidePadding = v;
            saveViewPreferences();
        });
        bindSeek(binding.verticalPaddingBar, 40, Math.round(vp.verticalPadding), v -> {
            vp.verticalPadding = v;
            saveViewPreferences();
        });
        // The colours are only shown here; edits to these fields are parsed and saved by saveTexts
        // when the screen is left.
        binding.textcolor.setText(getRGBStringWithSharp(vp.textColor));
        binding.bgcolor.setText(getRGBStringWithSharp(vp.backgroundColor));
        binding.linkcolor.setText(getRGBStringWithSharp(vp.linkColor));

        showFontLabel();
        // This class only ever shows the font group; nothing here hides it again.
        binding.showFontSettings.setOnClickListener(v -> binding.fontSettingGroup.setVisibility(View.VISIBLE));
        // File names as the vertical reader's font sheet downloads them.
        bindFont(binding.useNotog, binding.deleteNotog, "NotoSansJP-Regular_v2.ttf");
        bindFont(binding.useNotom, binding.deleteNotom, "NotoSerifJP-Regular_v2.otf");
        bindFont(binding.useBizudg, binding.deleteBizudg, "BIZUDGothic-Regular.ttf");
        bindFont(binding.useBizudm, binding.deleteBizudm, "BIZUDMincho-Regular.ttf");
        bindFont(binding.useKosugimaru, binding.deleteKosugimaru, "KosugiMaru-Regular.ttf");
        bindFont(binding.useKlee, binding.deleteKlee, "KleeOne-Regular.ttf");
        // An empty path selects the default font, and showFontLabel then shows the not-set label.
        binding.resetFont.setOnClickListener(v -> setFontFile(""));

        bindCheck(binding.enableScrollSave, pv.isScrollSave(), pv::setScrollSave);
        bindCheck(binding.enableFastScrollEp, pv.isEnableFastScrollEp(), pv::setEnableFastScrollEp);
        // Volume key scroll is "0" off, "1" on and "2" reversed.
        String volumeKey = pv.getEnableVolumeKeyScroll();
        // Both boxes call saveVolumeKeyScroll, which rebuilds the three-way value from the two box
        // states instead of using b. A checked reverse box with the main box off still stores "0".
        bindCheck(binding.enableVolumeKeyScroll, "1".equals(volumeKey) || "2".equals(volumeKey), b -> saveVolumeKeyScroll());
        bindCheck(binding.enableVolumeKeyScrollReverse, "2".equals(volumeKey), b -> saveVolumeKeyScroll());
        bindCheck(binding.enableMoveEpOnVolumeKeyScroll, pv.getEnableMoveEpOnVolumeScoll(), pv::setEnableMoveEpOnVolumeScoll);
        bindCheck(binding.enableTouchScroll, pv.isEnableTouchScroll(), pv::setEnableTouchScroll);
        bindCheck(binding.disableNavButtonOnTouch, pv.isDisableNavButtonOnTouch(), pv::setDisableNavButtonOnTouch);
        // Scroll size and flick distance are typed numbers that saveTexts parses on pause.
        binding.scrollMovingSize.setText(String.valueOf(pv.getScrollMovingSize()));
        bindCheck(binding.enableFlick, pv.getEnableFlick(), pv::setEnableFlick);
        bindCheck(binding.flickDirection, pv.isFlickDirection(), pv::setFlickDirection);
        binding.flickDistance.setText(String.valueOf(pv.getFlickDistance()));
        bindCheck(binding.disableNagaoshi, pv.getDisableNagaoshi(), pv::setDisableNagaoshi);

        // Initial label text; the bar listener below rewrites it with the new value on each move.
        binding.labelEpisodeViewTimeout.setText(getString(R.string.settings_timeout_value, pv.getEpisodeViewTimeout()));
        // The bar spans 0 to 55, so timeouts run from 5 to 60 seconds; progress 10 stores 15.
        bindSeek(binding.episodeViewTimeout, 55, pv.getEpisodeViewTimeout() - TIMEOUT_MIN, v -> {
            pv.setEpisodeViewTimeout(v + TIMEOUT_MIN);
            binding.labelEpisodeViewTimeout.setText(getString(R.string.settings_timeout_value, v + TIMEOUT_MIN));
        });
        // The spinner position is the enum ordinal in both directions, so the spinner entries must
        // follow the order of AdmobPosition's constants.
        bindSpinner(binding.admobPosition, pv.getAdmobPosition().ordinal(),
                v -> pv.setAdmobPosition(PreferenceValues.AdmobPosition.values()[v]));
        bindCheck(binding.registWithDl, pv.getRegistWithDl(), pv::setRegistWithDl);
    }

    private void setupList(ActivitySettingsListBinding list) {
        bindCheck(list.enableListFastScroll, pv.getEnableListFastScroll(), pv::setEnableListFastScroll);
        bindCheck(list.enableUpdateBtn, pv.isUpdateBtn(), pv::setUpdateBtn);
        // Written to the editor at once, before applyListItemHeight runs, so the new height takes
        // effect without waiting for onPause.
        bindCheck(list.listItemThin, pv.getPreferences().getBoolean(PreferenceValues.KEY_LIST_ITEM_THIN, false), b -> {
            pv.getEdit().putBoolean(PreferenceValues.KEY_LIST_ITEM_THIN, b).apply();
            WebNovelApplication.applyListItemHeight();
        });
        // The entries are the sizes 8, 9 and 10 in order.
        bindSpinner(list.listTextSize, pv.getListTextSize() - PreferenceValues.LIST_TEXT_SIZE_EXTRA_SMALL,
                v -> pv.setListTextSize(v + PreferenceValues.LIST_TEXT_SIZE_EXTRA_SMALL));
    }

    private void setupNovelList() {
        bindCheck(novelList.showAuthor, pv.isShowAuthor(), pv::setShowAuthor);
        bindCheck(novelList.showSize, pv.getShowSize(), pv::setShowSize);
        bindCheck(novelList.showUnread, pv.getShowUnread(), pv::setKeyShowUnread);
        bindCheck(novelList.showUpdateTime, pv.isShowUpdateDate(), pv::setShowUpdateDate);
        bindCheck(novelList.showUrl, pv.isShowUrl(), pv::setShowUrl);
        bindCheck(novelList.enableTrimNovelTitle, pv.getTrimNovelTitle(), pv::setTrimNovelTitle);
        // The spinner position maps to a FolderNum ordinal. NovelListActivity.showList uses this
        // choice to decide whether folder counts add unread episodes or count novels.
        bindSpinner(novelList.folderNum, pv.getFolderNum().ordinal(),
                v -> pv.setFolderNum(PreferenceValues.FolderNum.values()[v]));
        bindCheck(novelList.enableShowStartPage, pv.getShowStartPage(), pv::setShowStartPage);
        bindCheck(novelList.enableNarouOpenBrowser, pv.getNarouOpenBrowser(), pv::setNarouOpenBrowser);
        // Refreshed again in onResume and stored by saveTexts.
        novelList.startPageUrl.setText(pv.getStartPageUrl());
        // The browser's menu sets its current page as the start page.
        novelList.selectStartPage.setOnClickListener(v -> {
            // Opens the URL currently typed in the field, which may differ from the stored one
            // until saveTexts runs.
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", novelList.startPageUrl.getText().toString());
            startActivity(intent);
        });
    }

    private void setupEpList(ActivitySettingsEpListBinding epList) {
        // Stored as 0 or 1, and any nonzero stored value shows as checked.
        bindCheck(epList.epListColor, pv.getEpListColor() != 0, b -> pv.setEpListColor(b ? 1 : 0));
        bindCheck(epList.epListMetaSize, pv.getEpListMetaSize() == PreferenceValues.META_SIZE_LARGE,
                b -> pv.setEpListMetaSize(b ? PreferenceValues.META_SIZE_LARGE : PreferenceValues.META_SIZE_DEFAULT));
        bindCheck(epList.epListShowMin, pv.getEpisodeListShowMin(), pv::setEpisodeListShowMin);
        bindCheck(epList.removeNovelInfo, pv.isRemoveNovelInfo(), pv::setRemoveNovelInfo);
        bindCheck(epList.showSeriesEp, pv.isShowSeries_ep(), pv::setShowSeries_ep);
        bindCheck(epList.showTagsEp, pv.isShowTags_ep(), pv::setShowTags_ep);
        bindCheck(epList.showUpdateTimeEp, pv.isShowUpdateDate_ep(), pv::setShowUpdateDate_ep);
        bindCheck(epList.showUrlEp, pv.isShowUrl_ep(), pv::setShowUrl_ep);
        bindCheck(epList.enableSkipSinglePageNovel, pv.isEnableSkipSinglePageNovel(), pv::setEnableSkipSinglePageNovel);
    }

    private void setupUpdate() {
        // Minimum update is 1 when used.
        bindCheck(update.disableMinimumUpdate, pv.getMinimumUpdate() != 1, b -> pv.setMinimumUpdate(b ? 0 : 1));
        bindCheck(update.enableCheckUpdateDate, pv.getEnableCheckUpdateDate(), pv::setEnableCheckUpdateDate);
        bindCheck(update.enableNarouApiForOldData, pv.getEnableNarouAPIForOldData(), pv::setEnableNarouAPIForOldData);
        bindCheck(update.enableSingleNovelDlWithUpdatedPage, pv.getSingleNovelDlWithUpdatedPage(), pv::setSingleNovelDlWithUpdatedPage);
        bindCheck(update.ignoreAlphapolisFree, pv.isIgnoreAlphapolisFree(), pv::setIgnoreAlphapolisFree);
        // Saved as typed by saveTexts on pause.
        update.dreamName.setText(pv.getDreamName());
    }

    private void setupBackground(ActivitySettingsBackgroundBinding background) {
        // A null result shows only the time, without a parenthesised result.
        showAutoUpdateTime(background.labelAutoupdate, null);
        // saveAll runs here rather than being left to onPause, so storage already holds the new
        // state when startAlarmAll is called.
        bindCheck(background.enableAutoupdate, pv.isEnableAutoUpdate(), b -> {
            pv.setEnableAutoUpdate(b);
            pv.saveAll();
            BackgroundUpdateReceiver.startAlarmAll(this);
            needCheckIgnoreBatteryOpt = b;
        });
        // The picker opens at the stored time and uses the 24-hour clock (the final true).
        background.pickTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            pv.setAutoUpdateHour(hour);
            pv.setAutoUpdateMin(minute);
            pv.saveAll();
            // isInit drops the time saved for the previous setting.
            String result = BackgroundUpdate.startAlarm(this, false, true, false);
            // The string returned by startAlarm is shown in parentheses after the time.
            showAutoUpdateTime(background.labelAutoupdate, result);
        }, pv.getAutoUpdateHour(), pv.getAutoUpdateMin(), true).show());
        bindCheck(background.enableAutoUpdateAlt, pv.isEnableAutoUpdateAlt(), pv::setEnableAutoUpdateAlt);
        bindCheck(background.enableKeepWakeup, pv.isEnableKeepWakeup(), pv::setEnableKeepWakeup);

        showNarouCheckTimes(background);
        // The picker always opens at 7:00 (19:00 for the second slot), not at the stored time. The
        // minute is padded but the hour is not, so 7:05 is stored as "7:05" and 19:30 as "19:30".
        background.pickTimeNarouCheck1.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            pv.setNarouCheckTime1(hour + ":" + String.format("%02d", minute));
            NarouUpdateReceiver.startAlarm(this);
            showNarouCheckTimes(background);
        }, 7, 0, true).show());
        background.pickTimeNarouCheck2.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            pv.setNarouCheckTime2(hour + ":" + String.format("%02d", minute));
            NarouUpdateReceiver.startAlarm(this);
            showNarouCheckTimes(background);
        }, 19, 0, true).show());
        // An empty time cancels that slot's alarm.
        background.clearNarouCheck1.setOnClickListener(v -> {
            // Setting the slot to null and then calling startAlarm again is how a slot's alarm is
            // removed.
            pv.setNarouCheckTime1(null);
            NarouUpdateReceiver.startAlarm(this);
            showNarouCheckTimes(background);
        });
        background.clearNarouCheck2.setOnClickListener(v -> {
            pv.setNarouCheckTime2(null);
            NarouUpdateReceiver.startAlarm(this);
            showNarouCheckTimes(background);
        });
    }

    private void setupOther() {
        // The analytics choice is kept in ViewPreferences, and applyOptOut runs after it is saved.
        bindCheck(other.enableAnalyticsCheckbox, vp.enableGoogleAnalytics, b -> {
            vp.enableGoogleAnalytics = b;
            saveViewPreferences();
            WebNovelApplication.applyOptOut(this);
        });
        bindCheck(other.enableAutoOffUpdateForDeletedNovel, pv.isEnableAutoOffUpdateForDeletedNovel(), pv::setEnableAutoOffUpdateForDeletedNovel);
        // A plain field rather than a setter, so it reaches storage only through saveAll in
        // onPause.
        bindCheck(other.enableDisableUpdateForMulti, pv.disableUpdateForMulti, b -> pv.disableUpdateForMulti = b);
        bindCheck(other.enableDoubleTask, pv.getEnableDoubleTask(), pv::setEnableDoubleTask);
        bindCheck(other.enableNoDlRead, pv.getNoDlRead(), pv::setNoDlRead);
        bindCheck(other.enableRegistHameln, pv.getHamelnPermission(), pv::setHamelnPermission);
        // Parsed back by saveTexts; text that does not parse keeps the stored wait.
        other.scrollWait.setText(String.valueOf(pv.getEpisodeViewWait()));
        // "1" titles a series with its author, "0" with its name only.
        bindSpinner(other.pixivSeriesTitle, "1".equals(pv.getPixivSeriesTitle()) ? 1 : 0,
                v -> pv.setPixivSeriesTitle(String.valueOf(v)));
        other.fixDb.setOnClickListener(v -> {
            // allowBack marks this as a voluntary repair. NovelListActivity.onDbBroken instead
            // passes a message and finishes itself before opening the same screen.
            Intent intent = new Intent(this, FixDbActivity.class);
            intent.putExtra("allowBack", true);
            startActivity(intent);
        });
        other.fixGroupSlashToDiv.setOnClickListener(v -> {
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                // closeInstance runs only if the database opened, matching the open-and-close
                // pattern NovelListActivity uses around its reads.
                db = helper.getWritableDatabase();
                DataFixTool.fixGroupNameSlashCharToDiv(db);
            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(helper);
                }
            }
            Toast.makeText(this, R.string.settings_done, Toast.LENGTH_SHORT).show();
        });
        other.debugRemoveCookie.setOnClickListener(v -> {
            // The in-memory store is emptied first, and then saveCookie writes that empty state
            // back.
            WebNovelApplication.getCookieManager().getCookieStore().removeAll();
            WebNovelApplication.saveCookie(this);
            Toast.makeText(this, R.string.settings_done, Toast.LENGTH_SHORT).show();
        });
        other.debugResetDisableSuggest.setOnClickListener(v -> {
            // Both reward-suggestion counters go back to zero.
            pv.setSuggestRewardCnt(0);
            pv.setRewardSuggestSkippedCnt(0);
            Toast.makeText(this, R.string.settings_done, Toast.LENGTH_SHORT).show();
        });
        // raw/license_notices names these three licences besides the ones LicensesDialog knows.
        other.showLicenses.setOnClickListener(v -> {
            // The three licences are registered on each click, before the dialog reads the notices
            // that refer to them.
            LicenseResolver.registerLicense(new AliceLisence());
            LicenseResolver.registerLicense(new FreeTypeLisence());
            LicenseResolver.registerLicense(new IPAFontLisence());
            new LicensesDialog.Builder(this).setNotices(R.raw.license_notices).build().show();
        });
    }

    private void setupDebug(ActivitySettingsDebugBinding debug) {
        bindCheck(debug.enableDebugMenu, pv.getEnableDebugMenu(), pv::setEnableDebugMenu);
        bindCheck(debug.enableEinkMode, pv.isEInkMode(), b -> {
            // The E-ink mode is stored through its setter, and the screens below are flagged to
            // apply their theme again.
            pv.setEInkMode(b);
            // The screens apply the theme again when they resume; the reader's own recreate for
            // a settings change waits for that one.
            EpisodeActivity.changeTheme = true;
            EpisodeActivity.resetTheme = true;
            TategakiActivity.changeTheme = true;
            FixDbActivity.changeTheme = true;
        });
        bindCheck(debug.enableForceCert, pv.getForceCert(), pv::setForceCert);
        bindCheck(debug.enableInputActivity, pv.isEnableInputActivity(), pv::setEnableInputActivity);
        bindCheck(debug.enableLimitAdSrc, pv.isLimitAdSrc(), pv::setLimitAdSrc);
        bindCheck(debug.enableSafeEpView2, pv.getEnableSafeEpView2(), pv::setEnableSafeEpView2);
        bindCheck(debug.enableSendPixivErr, pv.getSendPixivErr(), pv::setSendPixivErr);
        bindCheck(debug.enableWebviewDlTimeoutLong, pv.getEnableWebViewDlTimeoutLong(), pv::setEnableWebViewDlTimeoutLong);
        bindCheck(debug.disablePixivApi, pv.getDisablePixivApi(), pv::setDisablePixivApi);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The browser may have set a new start page.
        novelList.startPageUrl.setText(pv.getStartPageUrl());
    }

    @Override
    protected void onPause() {
        // saveTexts runs first because it sets pv fields, such as scroll size and start page, that
        // saveAll then writes to storage.
        super.onPause();
        saveTexts();
        pv.saveAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Text fields are read when the screen is left; a number or colour that does not parse keeps
     * the stored value.
     */
    private void saveTexts() {
        // A field that does not parse falls back to the colour already held in vp, so vp.save
        // always writes a valid colour.
        vp.textColor = parseColor(binding.textcolor, vp.textColor);
        vp.backgroundColor = parseColor(binding.bgcolor, vp.backgroundColor);
        vp.linkColor = parseColor(binding.linkcolor, vp.linkColor);
        vp.save(pv.getPreferences());
        pv.setScrollMovingSize(parseInt(binding.scrollMovingSize, pv.getScrollMovingSize()));
        pv.setFlickDistance(parseInt(binding.flickDistance, pv.getFlickDistance()));
        pv.setEpisodeViewWait(parseInt(other.scrollWait, pv.getEpisodeViewWait()));
        // The start page URL and dream name are stored as typed, including when they are empty.
        pv.setStartPageUrl(novelList.startPageUrl.getText().toString());
        pv.setDreamName(update.dreamName.getText().toString());
    }

    private static int parseColor(EditText text, int old) {
        try {
            // trim lets " #ff0000 " parse. An unknown name or bad hex throws
            // IllegalArgumentException, and an empty field throws StringIndexOutOfBoundsException
            // at its first character; both keep the old colour.
            return Color.parseColor(text.getText().toString().trim());
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.d(TAG, "color not saved: " + text.getText());
            return old;
        }
    }

    private static int parseInt(EditText text, int old) {
        try {
            // "12 " parses as 12 after trim, while empty or non-numeric text keeps the old value;
            // a negative number is accepted as typed.
            return Integer.parseInt(text.getText().toString().trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "number not saved: " + text.getText());
            return old;
        }
    }

    private void saveViewPreferences() {
        vp.save(pv.getPreferences());
        showPreview();
    }

    /**
     * Renders a sample with the same style the reader applies to an episode.
     */
    private void showPreview() {
        String html = new HtmlEditUtils().clearStyleForOverwrite(this, vp, getString(R.string.settings_preview_html), "", null);
        // The HTML is loaded as inline data with no base URL.
        binding.webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void saveVolumeKeyScroll() {
        if (!binding.enableVolumeKeyScroll.isChecked()) {
            pv.setEnableVolumeKeyScroll("0");
        } else {
            // Reverse counts only when the main box is on: main on with reverse off stores "1",
            // and both on stores "2".
            pv.setEnableVolumeKeyScroll(binding.enableVolumeKeyScrollReverse.isChecked() ? "2" : "1");
        }
    }

    private void showFontLabel() {
        String fontFile = pv.getFontFile();
        // Only the file name is shown, not the full path; an empty path shows the not-set label.
        binding.setFontLabel.setText(StringUtil.isEmpty(fontFile) ? getString(R.string.settings_time_not_set) : new File(fontFile).getName());
    }

    private void setFontFile(String path) {
        pv.setFontFile(path);
        // Called after the new path is stored, and before the label is refreshed.
        FontRepository.init(this);
        showFontLabel();
    }

    /**
     * The font must already be downloaded; deleting the font in use returns to the default.
     */
    private void bindFont(Button use, Button delete, String name) {
        // The File is resolved once, at bind time, but its existence and length are checked on
        // each click.
        File file = FileUtil.getFontFileObj(this, name);
        use.setOnClickListener(v -> {
            // An empty file is refused in the same way as a missing one.
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(this, R.string.settings_no_font_file, Toast.LENGTH_LONG).show();
                return;
            }
            setFontFile(file.getPath());
        });
        delete.setOnClickListener(v -> {
            // The in-use font is recognised by comparing path strings; it is reset to the default
            // before the file is deleted.
            if (file.getPath().equals(pv.getFontFile())) {
                setFontFile("");
            }
            file.delete();
        });
    }

    private void showAutoUpdateTime(TextView label, String result) {
        // Both parts are zero-padded, so hour 6 and minute 5 show as "06:05", unlike the unpadded
        // hour in the Narou check times.
        String time = String.format("%02d:%02d", pv.getAutoUpdateHour(), pv.getAutoUpdateMin());
        label.setText(result == null ? time : time + " (" + result + ")");
    }

    private void showNarouCheckTimes(ActivitySettingsBackgroundBinding background) {
        String time1 = pv.getNarouCheckTime1();
        String time2 = pv.getNarouCheckTime2();
        // An empty or null slot shows the not-set label.
        background.labelNarouCheck1.setText(StringUtil.isEmpty(time1) ? getString(R.string.settings_time_not_set) : time1);
        background.labelNarouCheck2.setText(StringUtil.isEmpty(time2) ? getString(R.string.settings_time_not_set) : time2);
    }

    private static void bindCheck(CheckBox view, boolean value, BoolSetter setter) {
        // The initial value is set before the listener is attached, so filling in the box does not
        // call the setter and write the value back.
        view.setChecked(value);
        view.setOnCheckedChangeListener((v, isChecked) -> setter.set(isChecked));
    }

    private static void bindSeek(SeekBar view, int max, int value, IntSetter setter) {
        // The max is set before the progress, which is clamped to it, and the listener comes last
        // so the initial position is not written back.
        view.setMax(max);
        view.setProgress(value);
        view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, whether or not it comes from the user, and saves
                // each step at once.
                setter.set(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private static void bindSpinner(Spinner view, int position, IntSetter setter) {
        // The initial selection is set without animation and before the listener is attached.
        view.setSelection(position, false);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Passes the raw position; each caller maps it to an enum ordinal, an offset size
                // or a string.
                setter.set(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
