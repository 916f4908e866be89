/*
 * Tests what NovelListActivity and FixDbActivity do when the app starts, each on the fresh
 * application and statics that the TestSupport rule sets up before every test. Most tests first
 * seed state (rows in fetch_target, a kept crash reason, a data folder path, a received message or
 * a held bulk-update lock) and then open the list through start(). They read each dialog with
 * message() and answer it with positive(), and they use waitFor where the next dialog only appears
 * once background work has ended.
 */
package com.solleto.novel;

import static com.solleto.novel.TestSupport.dialog;
import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.message;
import static com.solleto.novel.TestSupport.positive;
import static com.solleto.novel.TestSupport.rows;
import static com.solleto.novel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.ui.FixDbActivity;
import com.solleto.novel.ui.NovelListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * What the novel list joins at the start of the app: the check of a damaged DB and the repair
 * screen, the messages kept for it, the important notice, and the bulk-update lock.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {
    @Rule
    public TestSupport support = new TestSupport();

    /**
     * The URL comes from the title's hash code, so the titles used here get URLs of their own; the
     * id returned is ft.id as it stands after insertFetchTarget has run on it.
     */
    private static long insert(String title) {
        FetchTarget ft = new FetchTarget();
        ft.url = "https://kakuyomu.jp/works/" + title.hashCode();
        ft.setTitle(title);
        inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return null;
        });
        return ft.id;
    }

    /** A novel whose row no longer fits a cursor window: reading it fails as on a damaged DB. */
    private static long insertBroken(String title) {
        long id = insert(title);
        // 3 * 1024 * 1024 gives 3,145,728 'x' characters written into ext_data, enough to make the
        // row unreadable as the comment above says.
        char[] big = new char[3 * 1024 * 1024];
        Arrays.fill(big, 'x');
        inDb(db -> {
            db.execSQL("update fetch_target set ext_data = ? where _id = ?", new Object[]{new String(big), id});
            return null;
        });
        return id;
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then runs what those
     * steps posted, such as the start-up dialogs.
     */
    private static NovelListActivity start() {
        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        idle();
        return list;
    }

    /**
     * An unset key reads as false, so a fresh install counts as not being in check mode.
     */
    private boolean checkMode() {
        return PreferenceValues.getInstance(support.app).getPreferences().getBoolean(PreferenceValues.KEY_DB_CHECK_MODE, false);
    }

    @Test
    public void damagedNovelIsFoundAndDeletedWhenTheListCannotBeRead() throws Exception {
        long kept = insert("灯台守と七通の手紙");
        long broken = insertBroken("壊れた小説");

        NovelListActivity list = start();
        // The first dialog reports the damage and has already switched check mode on; its OK
        // starts the check.
        assertTrue(message(), message().startsWith("データベースの破損を検出しました"));
        assertTrue(checkMode());
        positive();
        waitFor(() -> message() != null && message().startsWith("以下の小説データが破損しています"));
        // The damaged titles are listed one to a line, each followed by a newline, so only the
        // broken novel appears here.
        assertTrue(message(), message().endsWith("\n壊れた小説\n"));
        positive();
        waitFor(() -> "破損データの削除が完了しました。".equals(message()));
        positive();

        assertNull(inDb(db -> FetchTarget.findById(db, broken)));
        assertEquals("灯台守と七通の手紙", inDb(db -> FetchTarget.findById(db, kept)).getTitle());
        assertEquals(1, rows(list).size());
        assertFalse(checkMode());
    }

    @Test
    public void listStillUnreadableAfterTheCheckOpensTheRepairScreen() {
        insertBroken("壊れた小説");
        // With check mode already on before the list opens, the test expects the list to hand over
        // to FixDbActivity and finish, not to offer the check again.
        WebNovelApplication.enableDbCheckMode();

        NovelListActivity list = start();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FixDbActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());

        // The started intent is passed on so FixDbActivity receives whatever extras the list put
        // in it.
        FixDbActivity fixDb = Robolectric.buildActivity(FixDbActivity.class, next).setup().get();
        idle();
        assertEquals("データベースを読み込めませんでした。データベースの修復を実行してください。", message());
        // Masking with DISPLAY_HOME_AS_UP gives 0, so the repair screen shows no up arrow to go
        // back to the unreadable list.
        assertEquals(0, fixDb.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void conversionResultIsShownWhenItEnds() throws Exception {
        // The conversion in this test starts from the DATA_AT_DB mode.
        WebNovelApplication.setDbMode(support.app, WebNovelApplication.DB_MODE_DATA_AT_DB, PreferenceValues.getInstance(support.app));
        FixDbActivity fixDb = Robolectric.buildActivity(FixDbActivity.class).setup().get();
        idle();
        click(fixDb.getWindow().getDecorView(), "DB形式を新形式に変換");
        positive();
        // The choice of where page text is stored comes after the first confirmation, and is
        // identified by the start of its title.
        waitFor(() -> dialog().isShowing() && shadowOf(dialog()).getTitle().toString().startsWith("本文データ保存先を選択"));
        positive();
        positive();
        // The screen polls the conversion every 500 ms. With no episode in the DB nothing moves.
        waitFor(() -> message() != null, Duration.ofMillis(500));
        assertEquals("対象がありませんでした。", message());
        // The result is shown once and not also kept as a reserved message for the next start.
        assertNull(PreferenceValues.getInstance(support.app).getReservedDialogMsg());
    }

    @Test
    public void crashReasonKeptByTheLastRunIsShownAtTheStart() {
        PreferenceValues.getInstance(support.app).setCrashReason("空き容量が不足しています。");
        start();
        assertEquals("空き容量が不足しています。", message());
    }

    @Test
    public void missingDataFolderIsReportedAtTheStart() {
        // The test never creates this folder under the files dir.
        WebNovelApplication.dataFileDir = support.app.getFilesDir().getPath() + "/lost-card/ep";
        start();
        assertTrue(message(), message().startsWith("本文データの保存先が見つかりません。"));
    }

    @Test
    public void importantNoticeFromAMessageIsShownByTheList() {
        // The extras follow the keys of a Firebase notification message: gcm.n.title, gcm.n.body,
        // plus a url data field.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "重要なお知らせ")
                .putExtra("gcm.n.body", "メンテナンスのお知らせです")
                .putExtra("url", "https://example.com/info");
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        assertTrue(MessagingService.needToShowImportantInfo);

        start();
        assertEquals("重要なお知らせ", shadowOf(dialog()).getTitle().toString());
        assertEquals("メンテナンスのお知らせです\n\nhttps://example.com/info", message());
        assertFalse(MessagingService.needToShowImportantInfo);
        assertEquals("", PreferenceValues.getInstance(support.app).getImportantMsg());
    }

    @Test
    public void updateAllIsRefusedWhileAnotherBulkJobHoldsTheLock() {
        NovelListActivity list = start();
        // The test takes the bulk-update lock itself; the assertion checks that the lock was free
        // before that.
        assertTrue(ListUpdateDialogForLoop.beginMultiUpdate(support.app));
        shadowOf(list).clickMenuItem(R.id.action_update);
        idle();
        assertEquals(support.app.getString(R.string.in_progress_multi_update), message());
    }

    /**
     * Walks the whole view tree and clicks every Button whose text equals label, comparing as a
     * CharSequence through contentEquals.
     */
    private static void click(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
            v.performClick();
            idle();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), label);
            }
        }
    }
}
