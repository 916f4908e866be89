/*
 * Drives the novel data screens the way a user does. Novels are registered through
 * TestSupport.register from the sites started in setUp. The tests then work the detail screen, the
 * DB management screen (reset, restore from a ZIP backup, conversion between body storage formats)
 * and the in-app browser's bookmark menu. Results are checked through the novel list rows and
 * direct database reads. A map of every fetched episode body, keyed by URL, is taken before and
 * after each operation, so an equal map shows no text was lost. Steps that complete later are
 * awaited with waitFor, polling a dialog message, a dialog title or a view's visibility.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.dialog;
import static com.solleto.novel.TestSupport.findTarget;
import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.message;
import static com.solleto.novel.TestSupport.positive;
import static com.solleto.novel.TestSupport.register;
import static com.solleto.novel.TestSupport.rows;
import static com.solleto.novel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solleto.novel.NovelDetailActivity;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.NarouBookmark;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The screens around the registered novels: the detail screen, the DB management screen and the
 * in-app browser, with novels registered from the stand-in sites (stubs/sitestub) as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelDataScreensTest {
    private static final String KAKUYOMU_URL = "https://kakuyomu.jp/works/16818000000000000101";
    private static final String NAROU_URL = "https://ncode.syosetu.com/n0001st/";

    @Rule
    public TestSupport support = new TestSupport();

    @Before
    public void setUp() throws Exception {
        // Every test registers novels through register, so the sites must be running first.
        support.startSites();
    }

    @Test
    public void detailsEditedAndMovedToAFolderShowInTheNovelList() throws Exception {
        register(NAROU_URL, false);
        // The list activity is kept alive. It is paused and stopped while the detail screen is in
        // front, then restarted so that its rows reflect the edits.
        ActivityController<NovelListActivity> list = Robolectric.buildActivity(NovelListActivity.class).setup();
        ExpandableListView listView = list.get().findViewById(R.id.novelList);
        // The long-click listener is called directly, so a null view and id 0 are enough to
        // address position 0.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();

        ActivityController<NovelDetailActivity> detail = Robolectric.buildActivity(NovelDetailActivity.class, next).setup();
        NovelDetailActivity screen = detail.get();
        assertEquals("図書館の魔導書は貸出禁止です", ((TextView) screen.findViewById(R.id.text_detail_title)).getText().toString());
        answer(screen.findViewById(R.id.button_show_set_title), "魔導書は貸出禁止");
        answer(screen.findViewById(R.id.button_show_set_tag), "司書 魔法");
        answer(screen.findViewById(R.id.button_show_set_group), "読みかけ");
        ((CheckBox) screen.findViewById(R.id.checkBox_auto_update)).performClick();
        // The group text shows the folder just typed, before the screen is closed.
        assertEquals("読みかけ", ((TextView) screen.findViewById(R.id.text_detail_group)).getText().toString());
        detail.pause().stop().destroy();

        list.restart().start().resume();
        // The first row is now the new folder's header, its name followed by a count.
        assertEquals("読みかけ 3", rows(list.get()).get(0));
        listView.performItemClick(null, 0, 0);
        assertTrue(rows(list.get()).get(0), rows(list.get()).get(0).startsWith("魔導書は貸出禁止 "));
        // The edits went to the database: the tags typed with spaces come back as "#司書 #魔法". The
        // checkbox click turned automatic update off.
        FetchTarget ft = findTarget(NAROU_URL);
        assertEquals("#司書 #魔法", ft.getDisplayTags());
        assertFalse(ft.isEnableUpdate());
    }

    @Test
    public void backupRestoredIntoAnEmptiedAppBringsTheNovelsBack() throws Exception {
        register(KAKUYOMU_URL, true);
        register(NAROU_URL, false);
        // This snapshot of every fetched body is taken before the reset and compared after the
        // restore.
        Map<String, String> texts = bodies();
        // The backup is written while the episode files still exist, before the reset deletes
        // them.
        File backup = writeBackup();

        FixDbActivity fixDb = openFixDb();
        click(fixDb, "データベースを初期化");
        positive();
        confirmRestart(fixDb, "初期化が完了しました。アプリを再起動します。");
        // After the reset, a fresh novel list shows no rows at all.
        assertEquals(0, rows(Robolectric.buildActivity(NovelListActivity.class).setup().get()).size());

        // The restore button is laid out for developer builds only; its handler is the restore.
        fixDb = openFixDb();
        click(fixDb, "変換が不完全なバックアップから復元");
        positive();
        // The restore asks for the backup through ACTION_OPEN_DOCUMENT; the test answers that
        // request itself with a content URI.
        Intent pick = shadowOf(fixDb).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The static file is set before the provider is registered and queried. The restore reads
        // the name and size through query and the bytes through openFile.
        BackupDocument.file = backup;
        // The authority here matches the one in the result URI below, so the restore's reads reach
        // BackupDocument.
        Robolectric.setupContentProvider(BackupDocument.class, "com.solleto.novel.test.documents");
        shadowOf(fixDb).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.solleto.novel.test.documents/backup.zip")));
        // After the picked ZIP is read, the restore shows a dialog asking where to store body
        // data; positive() answers it.
        waitFor(() -> dialog() != null && dialog().isShowing() && "本文データ保存先を選択".equals(shadowOf(dialog()).getTitle().toString()));
        positive();
        confirmRestart(fixDb, "復元が完了しました。アプリを再起動します。");

        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        // Both registered novels are listed again, and every body equals the snapshot taken before
        // the reset.
        assertEquals(2, rows(list).size());
        assertEquals(texts, bodies());
    }

    @Test
    public void convertingBodiesToTheDbAndBackToFilesLeavesEveryEpisodeReadable() throws Exception {
        register(KAKUYOMU_URL, true);
        Map<String, String> texts = bodies();
        assertEquals(3, texts.size());
        // The episode file count before any conversion, compared after the round trip.
        int files = epFiles();

        FixDbActivity fixDb = openFixDb();
        assertEquals("現在のDB形式 = 新形式", ((TextView) fixDb.findViewById(R.id.dbMode)).getText().toString());
        click(fixDb, "DB形式を旧形式に変換");
        positive();
        waitFor(() -> "完了しました".equals(message()));
        assertEquals("現在のDB形式 = 旧形式", ((TextView) fixDb.findViewById(R.id.dbMode)).getText().toString());
        // In the old format the bodies live in the database: isDbWithFile is false and no episode
        // files remain, yet every body reads the same.
        assertFalse(WebNovelApplication.isDbWithFile());
        assertEquals(0, epFiles());
        assertEquals(texts, bodies());

        click(fixDb, "DB形式を新形式に変換");
        positive();
        // Converting back asks for a storage location. The first positive() answers that dialog
        // and the second answers the dialog that follows it.
        waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getTitle().toString().startsWith("本文データ保存先を選択"));
        positive();
        positive();
        // The end of the conversion is detected by the progress layout turning GONE; 500 ms is
        // passed to waitFor.
        waitFor(() -> fixDb.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE, Duration.ofMillis(500));
        assertEquals("現在のDB形式 = 新形式", ((TextView) fixDb.findViewById(R.id.dbMode)).getText().toString());
        // The same number of files as before the first conversion, so every episode got its file
        // back.
        assertEquals(files, epFiles());
        assertEquals(texts, bodies());
    }

    @Test
    public void bookmarkSavedInTheBrowserLoadsAgainAndSetsTheUnreadCount() throws Exception {
        register(NAROU_URL, false);
        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        ((ExpandableListView) list.findViewById(R.id.novelList)).performItemClick(null, 0, 0);
        // Clicking a novel in the list opens the in-app browser, not the detail screen.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        // On creation the browser loads the URL it was opened with.
        assertEquals(NAROU_URL, shadowOf(browser.webView).getLastLoadedUrl());
        visit(browser, NAROU_URL);
        visit(browser, NAROU_URL + "2/");
        // Reaching episode page 2 sets the target's unread count to 1.
        assertEquals(1, findTarget(NAROU_URL).unread);
        visit(browser, NAROU_URL + "1/");
        Toolbar toolbar = browser.findViewById(R.id.toolbar2);
        // On an episode page, the save-bookmark menu item is enabled.
        assertTrue(toolbar.getMenu().findItem(R.id.inner_browser_save_bookmark).isEnabled());

        shadowOf(browser).clickMenuItem(R.id.inner_browser_save_bookmark);
        idle();
        positive();
        // Saving the bookmark on episode 1 and confirming the dialog moves the unread count to 2.
        assertEquals(2, findTarget(NAROU_URL).unread);

        visit(browser, NAROU_URL);
        // The next-unread action view shows that same count as text.
        TextView unread = toolbar.getMenu().findItem(R.id.inner_browser_load_bookmark_next).getActionView().findViewById(R.id.next_unread_count);
        assertEquals("2", unread.getText().toString());
        shadowOf(browser).clickMenuItem(R.id.inner_browser_load_bookmark);
        // Loading the bookmark opens episode 1, and the next item then opens episode 2. Neither
        // step changes the stored ep_no, which is still 1.
        assertEquals(NAROU_URL + "1/", shadowOf(browser.webView).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(R.id.inner_browser_load_bookmark_next);
        assertEquals(NAROU_URL + "2/", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(1, (int) inDb(db -> NarouBookmark.findFromUrl(db, NAROU_URL).ep_no));
    }

    /** The WebView tells its client that url (the page it was given, or a tapped link) loads. */
    private static void visit(BrowserActivity browser, String url) {
        // Calls the client's page-started and page-finished callbacks in load order, then idles so
        // any work they posted runs.
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        client.onPageStarted(browser.webView, url, null);
        client.onPageFinished(browser.webView, url);
        idle();
    }

    /** Opened as the settings screen's DB management button opens it. */
    private FixDbActivity openFixDb() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Going through the settings screen also checks that its button starts FixDbActivity.
        settings.findViewById(R.id.fixDb).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        FixDbActivity fixDb = Robolectric.buildActivity(FixDbActivity.class, next).setup().get();
        idle();
        return fixDb;
    }

    /** The restart message, then OK starts the novel list in a new task. */
    private void confirmRestart(FixDbActivity fixDb, String msg) throws Exception {
        waitFor(() -> msg.equals(message()));
        positive();
        Intent restart = shadowOf(fixDb).getNextStartedActivity();
        assertEquals(NovelListActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags are expected: a new task with the old one cleared. Any extra
        // flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    private static void click(Activity activity, String label) {
        // The search covers the whole decor view, so buttons inside nested layouts or scroll
        // containers are found.
        Button button = findButton(activity.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    private static Button findButton(View v, String label) {
        // contentEquals compares the label with the button's CharSequence text, which need not be
        // a String.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            // Depth-first search in child order; the first match wins, and null comes back when
            // nothing matches.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** An edit button, its input dialog, the text typed in and OK. */
    private static void answer(View button, String text) {
        button.performClick();
        idle();
        // The edit dialogs are AppCompat dialogs, so the full class name is used here because the
        // framework AlertDialog is imported.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.inputText)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of every downloaded episode, by url. */
    private Map<String, String> bodies() {
        return inDb(db -> {
            Map<String, String> map = new LinkedHashMap<>();
            for (FetchTarget ft : FetchTarget.searchAll(db)) {
                for (Episode e : Episode.findAllEpisode(db, ft.id)) {
                    // Only episodes with a number above 0 and is_fetched equal to 1 are included.
                    if (e.no > 0 && e.is_fetched == 1) {
                        // Each body comes from a fresh findById lookup of that episode.
                        map.put(e.url, Episode.findById(db, e.id).getPage_data());
                    }
                }
            }
            return map;
        });
    }

    /**
     * A backup ZIP as the restore reads it: the database and the episode files under
     * &lt;fetch target id&gt;/&lt;episode id&gt;. The app has no writer for it.
     */
    private File writeBackup() throws Exception {
        // Closes the shared helper before its database file is copied into the ZIP.
        DatabaseHelper.forceCloseInstance();
        File zip = File.createTempFile("backup", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, "webnovel.db", support.app.getDatabasePath("webnovel.db"));
            File epData = new File(WebNovelApplication.dataFileDir, "ep_data");
            // Expects ep_data to exist with one folder per fetch target, each folder holding that
            // target's episode files.
            for (File ftDir : epData.listFiles()) {
                for (File ep : ftDir.listFiles()) {
                    add(out, "ep_data/" + ftDir.getName() + "/" + ep.getName(), ep);
                }
            }
        }
        return zip;
    }

    private static void add(ZipOutputStream out, String name, File file) throws Exception {
        // Entry names use "/" separators and each file's bytes are copied unchanged.
        out.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }

    /** Episode files under the data folder. */
    private static int epFiles() {
        File[] ftDirs = new File(WebNovelApplication.dataFileDir, "ep_data").listFiles();
        int n = 0;
        // A null from listFiles, such as for a missing folder, counts as zero files.
        for (File ftDir : ftDirs == null ? new File[0] : ftDirs) {
            n += ftDir.listFiles().length;
        }
        return n;
    }

    /** Stands in for the document the system file picker hands back. */
    public static class BackupDocument extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, not the test; it must be set
         * before any query or openFile call.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row with only the display name and size columns, whatever projection is
            // asked for.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{file.getName(), file.length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // A read-only descriptor over the backup file; the requested mode is ignored.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/zip";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
