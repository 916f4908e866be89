/*
 * Checks that settings changed on the settings screen reach where they are used: the reader's
 * generated page, the night mode, the choice of vertical reader, stored colours, the update alarm
 * and the licence dialog. Changes go through the screen's own views, and each test leaves the
 * screen (pause, stop, destroy) before checking. restartApp reloads the preferences from storage
 * as at app start, so a value that was never stored would not survive it. Readers are built from
 * the intent that downloadedEpisode returns for one stored episode.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.popupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.BackgroundUpdate;
import com.solleto.novel.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public TestSupport support = new TestSupport();

    /** What the app does at start: settings read again from the file, night mode applied. */
    private void restartApp() {
        WebNovelApplication.setNightMode(PreferenceValues.init(support.app));
    }

    private ActivityController<SettingsActivity> openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /** Changes one setting as a user would and leaves the screen. */
    private void changeSetting(int id) {
        ActivityController<SettingsActivity> settings = openSettings();
        View view = settings.get().findViewById(id);
        // A seek bar is moved six steps up; any other view is toggled by a click.
        if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(((SeekBar) view).getProgress() + 6);
        } else {
            view.performClick();
        }
        // The change is checked only after the screen has gone through pause, stop and destroy.
        settings.pause().stop().destroy();
    }

    /** A downloaded episode of a site the vertical reader converts. */
    private Intent downloadedEpisode() {
        // The helper is closed after the inserts; the reader loads the episode again from the ids
        // in the returned intent.
        DatabaseHelper helper = DatabaseHelper.getInstance(support.app);
        SQLiteDatabase db = helper.getWritableDatabase();
        FetchTarget ft = new FetchTarget();
        ft.url = "https://kakuyomu.jp/works/16818000000000000101";
        ft.setTitle("灯台守と七通の手紙");
        FetchTarget.insertFetchTarget(db, ft);
        Episode ep = new Episode(ft.id, 1, "https://kakuyomu.jp/works/16818000000000000101/episodes/16818000000000000102");
        ep.setTitle("第一話");
        // The body sits in a widget-episodeBody element, with one paragraph of text.
        ep.setPage_data("<html><body><div class=\"widget-episodeBody\"><p>灯台の灯が消えた夜。</p></div></body></html>");
        Episode.insert(db, ep);
        DatabaseHelper.closeInstance(helper);
        return new Intent(support.app, EpisodeActivity.class).putExtra("fetch_target_id", ft.id).putExtra("episode_id", ep.id);
    }

    private static String shownPage(EpisodeActivity reader) {
        // A WebView draws nothing under Robolectric; its shadow keeps the last HTML given to
        // loadDataWithBaseURL, which is the page the reader built.
        return shadowOf(reader.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void textSizeReachesReaderAfterRestart() {
        Intent episode = downloadedEpisode();
        changeSetting(R.id.font_size_bar);

        restartApp();
        EpisodeActivity reader = Robolectric.buildActivity(EpisodeActivity.class, episode).setup().get();
        String page = shownPage(reader);
        // 22 * 0.7 is a double that Java prints as 15.399999999999999, so the page must hold that
        // exact text.
        assertTrue(page, page.contains("font-size:" + 22 * 0.7 + "pt"));
    }

    @Test
    public void darkThemeReachesReaderAndRestart() {
        ActivityController<EpisodeActivity> reader = Robolectric.buildActivity(EpisodeActivity.class, downloadedEpisode()).setup();
        // The reader is stopped while the setting changes and restarted afterwards, as when the
        // user comes back from settings.
        reader.pause().stop();
        changeSetting(R.id.enable_dark_theme);
        reader.restart().resume();
        // Coming back to the reader leaves the default night mode at yes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Resetting to NO first means the next check can only pass if restartApp reads the stored
        // setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        restartApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void verticalReadingReachesReaderAndRestart() {
        Intent episode = downloadedEpisode();
        ActivityController<EpisodeActivity> reader = Robolectric.buildActivity(EpisodeActivity.class, episode).setup();
        // The popup's settings item is only checked for its intent; changeSetting opens the
        // settings screen separately.
        popupItem(reader.get(), "設定");
        assertEquals(SettingsActivity.class.getName(), shadowOf(reader.get()).getNextStartedActivity().getComponent().getClassName());
        reader.pause().stop();
        changeSetting(R.id.enable_tategaki_view);
        reader.restart().resume();
        // On resume with vertical reading on, the reader passes its episode to TategakiActivity
        // and finishes itself.
        Intent next = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(TategakiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(episode.getLongExtra("episode_id", -1), next.getLongExtra("episode_id", -1));
        assertTrue(reader.get().isFinishing());

        // After a restart the table of contents opens episodes in the vertical reader.
        restartApp();
        Intent contents = new Intent(support.app, EpisodeListActivity.class).putExtra("fetch_target_id", episode.getLongExtra("fetch_target_id", -1));
        EpisodeListActivity list = Robolectric.buildActivity(EpisodeListActivity.class, contents).setup().get();
        ListView rows = list.findViewById(R.id.episode_list);
        // performItemClick needs a row view, so one is built from the adapter for position 0
        // together with that row's id.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(TategakiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptiedColourFieldKeepsItsColourWhileTheOthersAreSaved() {
        Intent episode = downloadedEpisode();
        // The text colour as stored before the edit, read the way the app reads view preferences.
        int textColor = PreferenceUtils.loadViewPreferences(PreferenceUtils.getPreferences(support.app)).textColor;
        ActivityController<SettingsActivity> settings = openSettings();
        ((EditText) settings.get().findViewById(R.id.textcolor)).setText("");
        ((EditText) settings.get().findViewById(R.id.bgcolor)).setText("#eeddcc");
        // Emptying the text colour field must leave the old colour in place, while the background
        // colour is still saved.
        settings.pause().stop().destroy();

        restartApp();
        assertEquals(textColor, PreferenceUtils.loadViewPreferences(PreferenceUtils.getPreferences(support.app)).textColor);
        String page = shownPage(Robolectric.buildActivity(EpisodeActivity.class, episode).setup().get());
        assertTrue(page, page.contains("background-color:#eeddcc"));
    }

    @Test
    public void pickedUpdateTimeSchedulesAlarm() {
        // Lets canScheduleExactAlarms report true, so the screen may set an exact alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ActivityController<SettingsActivity> settings = openSettings();
        ((CheckBox) settings.get().findViewById(R.id.enable_autoupdate)).performClick();
        settings.get().findViewById(R.id.pickTime).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours away from now: an alarm set for the current minute would go off at once.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        // At 23:10, for example, hour is (23 + 2) % 24 = 1, so the alarm lands at 01:30 on the
        // next day and is still in the future.
        dialog.updateTime(hour, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) support.app.getSystemService(Context.ALARM_SERVICE));
        // Turning updates on and then picking a time must leave exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // The alarm's PendingIntent starts BackgroundUpdate.
        assertEquals(BackgroundUpdate.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void licenseButtonShowsNotices() {
        openSettings().get().findViewById(R.id.show_licenses).performClick();
        // The notices are HTML in the dialog's WebView, which draws nothing here: read what it was given.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        // The WebView is the first child of the dialog's custom panel.
        WebView notices = (WebView) custom.getChildAt(0);
        String html = shadowOf(notices).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("FreeType") && html.contains("IPAフォント") && html.contains("jsoup"));
        // A custom licence's text comes from its raw resource, which names it.
        assertTrue(html, html.contains("IPAフォントライセンスV1.0") && html.contains("FreeType License (FTL)"));
    }
}
