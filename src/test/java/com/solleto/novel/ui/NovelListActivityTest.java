/*
 * Drives the novel list screen under Robolectric against a database seeded with three novels: one
 * at the top level, one in the 異世界 folder and one in that folder's 短編 subfolder. Each test starts
 * the screen and acts on it through row taps, menu items, dialogs or a broadcast. It then checks
 * the rows read back through TestSupport.rows and, where data changes, the stored FetchTarget.
 * Seeding happens in setUp before any start, so the list's first load already holds all three
 * novels.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.rows;
import static com.solleto.novel.TestSupport.typeUrl;
import static com.solleto.novel.TestSupport.waitForWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.RegistWorker;
import com.solleto.novel.util.BroadcastUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NovelListActivityTest {
    @Rule
    public TestSupport support = new TestSupport();
    private Application app;
    /**
     * Ids of the seeded top-level novel and of the novel in 異世界, kept for the broadcast and for
     * reading the database back.
     */
    private long lighthouse;
    private long library;

    @Before
    public void setUp() {
        app = support.app;
        lighthouse = insert("灯台守と七通の手紙", "https://kakuyomu.jp/works/16818000000000000101", null, 2);
        library = insert("図書館の魔導書は貸出禁止です", "https://ncode.syosetu.com/n0001st/", "異世界", 5);
        // The slash in the group puts this novel in a 短編 subfolder inside 異世界 rather than adding a
        // third top-level row.
        insert("雨上がりの郵便局", "https://syosetu.org/novel/300002/", "異世界/短編", 1);
    }

    /**
     * Stores a novel through the data layer and returns the id the insert gave ft; a null group
     * leaves it at the top level.
     */
    private long insert(String title, String url, String group, int unread) {
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        ft.setTitle(title);
        ft.setGroup(group);
        ft.unread = unread;
        return inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return ft.id;
        });
    }

    private FetchTarget find(long id) {
        return inDb(db -> FetchTarget.findById(db, id));
    }

    /** Started as the launcher is: the manifest's MAIN/LAUNCHER intent. */
    private ActivityController<NovelListActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NovelListActivity> controller = Robolectric.buildActivity(NovelListActivity.class, launch).setup();
        idle();
        return controller;
    }

    private static void tapRow(NovelListActivity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.novelList);
        // The view argument can be null; the position counts the flat visible rows, with folders
        // listed before novels.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void startShowsFoldersAndNovelsWithUnreadCounts() {
        NovelListActivity activity = start().get();
        // The folder shows 6, the 5 unread of its own novel plus the 1 of the novel in its
        // subfolder, while the top-level novel keeps its own 2.
        assertEquals(Arrays.asList("異世界 6", "灯台守と七通の手紙 https://kakuyomu.jp/works/16818000000000000101 2"), rows(activity));

        // Tapping a folder row enters it: the title becomes the folder name and its subfolder and
        // novel replace the top level.
        tapRow(activity, 0);
        assertEquals("異世界", activity.getTitle().toString());
        assertEquals(Arrays.asList("短編 1", "図書館の魔導書は貸出禁止です https://ncode.syosetu.com/n0001st/ 5"), rows(activity));

        // Back leaves the folder instead of closing the screen, so the two top-level rows return.
        activity.onBackPressed();
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void unreadBroadcastRefreshesRowAndFolderCount() {
        NovelListActivity activity = start().get();
        // The extras carry the new count 8 and the previous count 5, so the folder total goes from
        // 6 up by the difference of 3 to 9 while the novel's row shows 8.
        Intent intent = new Intent("com.solleto.novel.UPD_UNREAD");
        intent.putExtra("id", library);
        intent.putExtra("unread", 8);
        intent.putExtra("pre_unread", 5);
        intent.putExtra("group", "異世界");
        intent.putExtra("update_date", -1L);
        BroadcastUtil.send(app, intent);
        idle();

        assertEquals("異世界 9", rows(activity).get(0));
        tapRow(activity, 0);
        assertEquals("図書館の魔導書は貸出禁止です https://ncode.syosetu.com/n0001st/ 8", rows(activity).get(1));
    }

    @Test
    public void novelAddedFromMenuAppearsInList() throws Exception {
        // The sites must be serving before the add screen fetches the typed URL.
        support.startSites();
        ActivityController<NovelListActivity> list = start();
        ActivityController<FetchActivity> fetch = typeUrl(list.get(), "https://syosetu.org/novel/300001/");
        // The list is paused while the add screen works and resumed after RegistWorker ends, as
        // when the user comes back to it; the new row is expected only after that resume.
        list.pause();
        fetch.get().findViewById(R.id.add_button).performClick();
        waitForWorker(RegistWorker.class);
        list.resume();

        // The new novel is the third row, after the folder and the seeded top-level novel, with
        // all 3 of its episodes unread.
        assertEquals("雨宿りの喫茶店 https://syosetu.org/novel/300001/ 3", rows(list.get()).get(2));
    }

    /** With the setting on, a novel that has only its contents page opens that page in the reader. */
    @Test
    public void singlePageNovelSkipsEpisodeListWhenSet() {
        String url = "https://syosetu.org/novel/300003/";
        long single = insert("一話きりの物語", url, null, 1);
        // Its only episode has the novel's own URL, so the novel has nothing but its contents
        // page.
        long page = inDb(db -> {
            Episode ep = new Episode(single, 0, url);
            Episode.insert(db, ep);
            return ep.id;
        });
        NovelListActivity activity = start().get();
        int row = rows(activity).indexOf("一話きりの物語 " + url + " 1");
        tapRow(activity, row);
        // Before the setting is turned on, the same tap opens the episode list.
        assertEquals(EpisodeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceValues.getInstance(app).setEnableSkipSinglePageNovel(true);
        tapRow(activity, row);
        // getNextStartedActivity removes the intent it returns, so this reads the second tap's
        // intent, not the first.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives that page's id and the single_page flag.
        assertEquals(page, reader.getLongExtra("episode_id", -1));
        assertTrue(reader.getBooleanExtra("single_page", false));
    }

    @Test
    public void moveToFolderChangesListAndDb() {
        NovelListActivity activity = start().get();
        // Move mode: pick rows, confirm with the check item, then name the target folder in the
        // dialog that follows.
        shadowOf(activity).clickMenuItem(R.id.action_move_folder);
        // Row 1 is the top-level novel, because the folder row comes first.
        tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_check_done);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("保管庫");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The new folder carries the moved novel's 2 unread and is listed before 異世界; the stored
        // group changes too.
        assertEquals(Arrays.asList("保管庫 2", "異世界 6"), rows(activity));
        assertEquals("保管庫", find(lighthouse).group);
    }

    @Test
    public void deleteRemovesNovelFromListAndDb() {
        NovelListActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.action_delete_novel);
        tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_check_done);
        idle();

        // Deleting asks for confirmation before anything is removed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("異世界 6"), rows(activity));
        // findById returns null once the novel's row is gone from the database.
        assertNull(find(lighthouse));
    }
}
