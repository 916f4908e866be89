/*
 * Drives the background jobs end to end under Robolectric. A boot broadcast or an app start
 * schedules the alarms. Firing an alarm starts an IntentService, which runStartedService runs by
 * hand, and the test then waits for the named unique work before it checks rows, notifications and
 * the next alarm. alarmOf finds each alarm by its target class and request code: 0 for the daily
 * update, 1 and 2 for the two Narou check slots. Novels are inserted through inDb, and secondWork
 * copies the first work's site data under a new id and title.
 */
package com.solleto.novel.job;

import static com.solleto.novel.TestSupport.episodes;
import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.waitFor;
import static com.solleto.novel.TestSupport.waitForUniqueWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.MultiFetchDialogForLoop;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

/**
 * The jobs that run without a screen: the daily update alarm and the Narou check alarms, the
 * notifications of the update and their download and cancel buttons, and push messages. The
 * novels are rows of the data layer; the sites are the stand-in server (stubs/sitestub).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String LIGHTHOUSE = "https://kakuyomu.jp/works/16818000000000000101";

    @Rule
    public TestSupport support = new TestSupport();
    private Application app;
    private Path data;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = support.app;
        data = support.startSites();
        // Lets the shadow report exact alarms as permitted before any scheduling code runs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void bootSetsTheUpdateAlarmAndBothNarouChecksAtTheirTimes() {
        // Hours away from now: an alarm set for the current minute would go off at once.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PreferenceValues pv = PreferenceValues.getInstance(app);
        pv.setEnableAutoUpdate(true);
        // The hour wraps at 24: at 23 o'clock, (23 + 2) % 24 = 1, so the alarm falls on the next
        // day and still lies ahead.
        pv.setAutoUpdateHour((hour + 2) % 24);
        pv.setAutoUpdateMin(45);
        // saveAll writes the auto-update settings before boot reads them.
        pv.saveAll();
        pv.setNarouCheckTime1((hour + 3) % 24 + ":00");
        pv.setNarouCheckTime2((hour + 4) % 24 + ":30");

        boot();

        // One daily update alarm plus the two Narou slots, each set as an alarm clock, as the
        // AlarmClockInfo check below confirms.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertAlarmAt(alarmOf(BackgroundUpdate.class, 0), (hour + 2) % 24, 45);
        assertAlarmAt(alarmOf(NarouUpdateReceiver.class, 1), (hour + 3) % 24, 0);
        assertAlarmAt(alarmOf(NarouUpdateReceiver.class, 2), (hour + 4) % 24, 30);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertNotNull(alarm.getAlarmClockInfo());
        }
    }

    @Test
    public void appStartAfterAMissedRunSetsTheAlarmForTodaysTimeStillAhead() {
        Calendar in2h = autoUpdateInTwoHours();
        // The alarm last set went by a day ago, with the device off.
        Calendar missed = (Calendar) in2h.clone();
        missed.add(Calendar.DAY_OF_MONTH, -1);
        // Stores the last trigger time a day in the past, as if the device had been off when it
        // came.
        PreferenceValues.getInstance(app).getPreferences().edit().putLong("PREF_AUTO_UPDATE_TIME", missed.getTimeInMillis()).apply();

        BackgroundUpdateReceiver.startAlarmAll(app);

        // Compared in whole minutes (ms / 60000), so seconds and milliseconds that differ between
        // the test's Calendar and the scheduler's don't matter.
        assertEquals(in2h.getTimeInMillis() / 60000, alarmOf(BackgroundUpdate.class, 0).getTriggerAtMs() / 60000);
    }

    @Test
    public void alternateSchedulingSetsExactAlarmsInsteadOfAlarmClocks() {
        PreferenceValues pv = PreferenceValues.getInstance(app);
        pv.setEnableAutoUpdate(true);
        pv.setEnableAutoUpdateAlt(true);
        pv.saveAll();
        pv.setNarouCheckTime1("7:00");

        boot();

        // Two alarms: one fewer than in the boot test, where both Narou times are set.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // In alt mode the alarms are exact and allowed while idle, so none of them carries
            // AlarmClockInfo.
            assertNull(alarm.getAlarmClockInfo());
            assertTrue(alarm.isAllowWhileIdle());
        }
    }

    @Test
    public void firedUpdateAlarmUpdatesEveryNovelNotifiesAndSetsTomorrow() throws Exception {
        long lighthouse = registered(LIGHTHOUSE, "灯台守と七通の手紙");
        long second = registered(secondWork("16818000000000000201", "潮騒の駅"), "潮騒の駅");
        Calendar in2h = autoUpdateInTwoHours();
        boot();

        // The fired alarm starts BackgroundUpdate, which is run by hand; the test then waits for
        // the MultiUpdate work that it enqueues.
        runStartedService(fire(alarmOf(BackgroundUpdate.class, 0)), BackgroundUpdate.class);
        waitForUniqueWork("MultiUpdate");

        // Each work has three episodes in its site data, so the two novels give six new pages, the
        // count shown in the title.
        assertEquals(3, episodes(lighthouse).size());
        assertEquals(3, episodes(second).size());
        Notification result = notifications.getNotification(MultiDownloadWorker.NOTIFY_ID_NEED_DL);
        assertEquals("新着ページを検出しました(6件)", text(result, Notification.EXTRA_TITLE));
        assertEquals(NotificationHelper.CHANNEL_ID_RESULT, result.getChannelId());
        assertEquals(NovelListActivity.class.getName(),
                shadowOf(result.contentIntent).getSavedIntent().getComponent().getClassName());
        // The run's line in the job log, under the key the debug report reads (NetworkUtil).
        assertTrue(PreferenceUtils.getPreferences(app).getString("joblog2", "").contains("完了"));
        // The next run: the same time tomorrow.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar next = at(alarmOf(BackgroundUpdate.class, 0));
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(in2h.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
        assertEquals(in2h.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
    }

    @Test
    public void downloadButtonOfTheResultDownloadsTheWaitingEpisodes() throws Exception {
        long ft = registered(LIGHTHOUSE, "灯台守と七通の手紙");
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        for (int no = 1; no <= 3; no++) {
            // Three unfetched rows whose URLs append the episode number to a fixed prefix, so
            // number 3 ends in ...0003, matching the site's episode pages.
            Episode.insert(helper.getWritableDatabase(), new Episode(ft, no, LIGHTHOUSE + "/episodes/16818000000000000101000" + no));
        }
        DatabaseHelper.closeInstance(helper);
        // As an automatic update that found new pages leaves it.
        NotificationHelper.notifyWithDownloadBtn(app, MultiDownloadWorker.NOTIFY_ID_NEED_DL, "新着ページを検出しました(3件)", "今すぐダウンロードしますか？");

        Notification.Action download = notifications.getNotification(MultiDownloadWorker.NOTIFY_ID_NEED_DL).actions[0];
        assertEquals("ダウンロードする", download.title.toString());
        // Sending the action's PendingIntent starts StartDownloadService, which is run by hand
        // before the test waits for the MULTI_DL work.
        download.actionIntent.send();
        runStartedService(shadowOf(app).getNextStartedService(), StartDownloadService.class);
        waitForUniqueWork("MULTI_DL");

        List<Episode> episodes = episodes(ft);
        assertEquals(3, episodes.size());
        for (Episode e : episodes) {
            assertEquals(1, e.is_fetched);
        }
        assertTrue(episodes.get(2).getPage_data().contains("夏の手紙は、少しだけ潮のにおいがした。"));
        // The download removes the notification asking for a download and posts its result under
        // NOTIFY_ID_LOOP + 1.
        assertNull(notifications.getNotification(MultiDownloadWorker.NOTIFY_ID_NEED_DL));
        assertEquals("完了(3件)", text(notifications.getNotification(MultiFetchDialogForLoop.NOTIFY_ID_LOOP + 1), Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelButtonStopsARunningUpdate() throws Exception {
        long first = registered(LIGHTHOUSE, "灯台守と七通の手紙");
        registered(secondWork("16818000000000000201", "潮騒の駅"), "潮騒の駅");
        long last = registered(secondWork("16818000000000000301", "風見鶏の丘"), "風見鶏の丘");
        // Started directly rather than by an alarm; with three novels the run is still busy when
        // the progress for the second one (2/3) shows.
        runStartedService(new Intent(app, BackgroundUpdate.class), BackgroundUpdate.class);

        // The second novel waits its turn at the site (the app's per-host wait) while its progress shows.
        waitFor(() -> {
            Notification progress = notifications.getNotification(ListUpdateDialog.NOTIFY_ID);
            // Waits until the progress notification has its actions and its title ends in the 2/3
            // count, so the cancel button exists.
            return progress != null && progress.actions != null
                    && String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith("2/3");
        });
        Notification.Action cancel = notifications.getNotification(ListUpdateDialog.NOTIFY_ID).actions[0];
        assertEquals("処理を中止する", cancel.title.toString());
        cancel.actionIntent.send();
        waitForUniqueWork("MultiUpdate");

        // The first novel finished before the cancel, and the third was never reached, so it has
        // no episodes.
        assertEquals(3, episodes(first).size());
        assertEquals(0, episodes(last).size());
        assertNull(notifications.getNotification(ListUpdateDialog.NOTIFY_ID));
    }

    @Test
    public void narouCheckRunsTheApiUpdateAndSetsItsSlotAgain() throws Exception {
        FetchTarget online = new FetchTarget();
        online.url = "https://ncode.syosetu.com/n0001st/";
        online.setTitle("図書館の魔導書は貸出禁止です");
        // Size and unread start at 2, so seeing both at 3 afterwards shows that the API update
        // ran.
        online.target_type = "OL";
        online.size = 2;
        online.unread = 2;
        insert(online);
        // Three hours ahead, wrapped at 24, so the slot time is still in the future after the run
        // resets the alarm.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        PreferenceValues.getInstance(app).setNarouCheckTime2(hour + ":00");
        boot();

        runStartedService(fire(alarmOf(NarouUpdateReceiver.class, 2)), NarouUpdateReceiver.class);
        waitForUniqueWork("MultiUpdate");

        FetchTarget updated = find(online.id);
        assertEquals(3, (int) updated.size);
        assertEquals(3, updated.unread);
        assertEquals("篠原ユウ", updated.userName);
        // After the run, slot 2 is set again at the same hour and minute 0, and assertAlarmAt also
        // requires it to lie in the future.
        assertAlarmAt(alarmOf(NarouUpdateReceiver.class, 2), hour, 0);
    }

    @Test
    public void pushMessagePostsTheImportantNotice() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "重要なお知らせ")
                .putExtra("gcm.n.body", "メンテナンスのお知らせです")
                .putExtra("url", "https://example.com/info");
        // Delivers the message intent straight to the messaging service through startCommand; the
        // gcm.n. extras carry the title and body.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);

        assertEquals(1, notifications.size());
        Notification notice = notifications.getAllNotifications().get(0);
        assertEquals(NotificationHelper.CHANNEL_ID_IMPORTANT, notice.getChannelId());
        assertEquals("重要なお知らせ", text(notice, Notification.EXTRA_TITLE));
        assertEquals("メンテナンスのお知らせです", text(notice, Notification.EXTRA_TEXT));
        assertEquals(NovelListActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so a failing
        // assertion shows what was there.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    /** The boot broadcast, as the system sends it to the manifest's receiver. */
    /** The daily update switched on for two hours from now; returns that time. */
    private Calendar autoUpdateInTwoHours() {
        // Adding two hours through Calendar rolls into the next day near midnight; the returned
        // Calendar keeps the minute as well, which callers compare with the alarm.
        Calendar in2h = Calendar.getInstance();
        in2h.add(Calendar.HOUR_OF_DAY, 2);
        PreferenceValues pv = PreferenceValues.getInstance(app);
        pv.setEnableAutoUpdate(true);
        pv.setAutoUpdateHour(in2h.get(Calendar.HOUR_OF_DAY));
        pv.setAutoUpdateMin(in2h.get(Calendar.MINUTE));
        pv.saveAll();
        return in2h;
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the receiver handle the broadcast and schedule its alarms
        // before the test inspects them.
        idle();
    }

    /**
     * Matches both the class the PendingIntent targets and its request code; if nothing matches,
     * AssertionError fails the test and names the service and code.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> service, int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName())
                    && shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + service.getSimpleName() + " " + requestCode);
    }

    private static Calendar at(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at;
    }

    private static void assertAlarmAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = at(alarm);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The trigger must also be later than now, so an alarm set for a time of today that has
        // already passed fails.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
    }

    /** The alarm goes off: its PendingIntent starts the service. Returns the started intent. */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // The shadow alarm manager sends the operation, and the resulting intent is then taken
        // from the app's queue of started services.
        return shadowOf(app).getNextStartedService();
    }

    private <T extends android.app.IntentService> void runStartedService(Intent intent, Class<T> service) {
        // Checks that the intent targets the expected service, then runs handleIntent directly on
        // the test thread after create.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    /** A kakuyomu work like the stand-in's first one, under another id and title. */
    private String secondWork(String id, String title) throws Exception {
        // Copies the first work's site file with its id and title replaced and saves it beside the
        // original as kakuyomu-<id>.txt, so the new work URL has data of its own.
        String text = new String(Files.readAllBytes(data.resolve("kakuyomu-lighthouse.txt")), StandardCharsets.UTF_8)
                .replace("16818000000000000101", id).replace("灯台守と七通の手紙", title);
        Files.write(data.resolve("kakuyomu-" + id + ".txt"), text.getBytes(StandardCharsets.UTF_8));
        return "https://kakuyomu.jp/works/" + id;
    }

    /** A registered novel whose table of contents is not read yet. */
    private static long registered(String url, String title) {
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        ft.setTitle(title);
        insert(ft);
        return ft.id;
    }

    private static void insert(FetchTarget ft) {
        // The lambda's return value is not used; insertFetchTarget sets ft.id, which callers read
        // afterwards.
        inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return ft.id;
        });
    }

    private static FetchTarget find(long id) {
        return inDb(db -> FetchTarget.findById(db, id));
    }
}
