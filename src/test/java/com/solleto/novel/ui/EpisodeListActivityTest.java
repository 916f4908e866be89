/*
 * Exercises EpisodeListActivity on a novel registered from the site data. register adds the novel
 * through TestSupport.register, open starts the list for its id, and row and rowOf build rows
 * through the adapter to read their view bindings. tick changes settings by clicking a checkbox on
 * a real SettingsActivity, and updates are started from the menu and awaited with waitForWorker.
 * tearDown closes the last activity that open left in controller.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.episodes;
import static com.solleto.novel.TestSupport.findTarget;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.waitForWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.databinding.ListItemEpisodeBinding;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.UpdateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * The episode list of a novel registered from the stand-in kakuyomu site.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListActivityTest {
    private static final String WORK_URL = "https://kakuyomu.jp/works/16818000000000000101";

    @Rule
    public TestSupport support = new TestSupport();
    private Path dataFile;
    private ActivityController<EpisodeListActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The contents file of the registered work; tests append to it to make a new episode
        // appear on the site.
        dataFile = support.startSites().resolve("kakuyomu-lighthouse.txt");
    }

    @After
    public void tearDown() {
        // controller is null when a test never opened the list.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Typed into the list's add dialog and registered; RegistWorker reads the site. */
    private long register() throws Exception {
        TestSupport.register(WORK_URL, false);
        return findTarget(WORK_URL).id;
    }

    private EpisodeListActivity open(long ftId) {
        Intent intent = new Intent(support.app, EpisodeListActivity.class);
        intent.putExtra("fetch_target_id", ftId);
        controller = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup();
        return controller.get();
    }

    private ListItemEpisodeBinding row(EpisodeListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.episode_list);
        // getView with no recycled view inflates a fresh row, and the row's tag holds its
        // ListItemEpisodeBinding.
        View view = list.getAdapter().getView(position, null, list);
        return (ListItemEpisodeBinding) view.getTag();
    }

    private int rowOf(EpisodeListActivity activity, String title) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.episode_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(row(activity, i).title.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A checkbox of the settings screen ticked, as a user does, and the screen left. */
    private void tick(int id) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // performClick toggles the box as a tap does; closing the screen afterwards keeps the
        // change for the next list that opens.
        settings.get().findViewById(id).performClick();
        settings.pause().stop().destroy();
    }

    /** The settings of the episode list: the novel's header, the update button, the rows' meta lines. */
    @Test
    public void settingsChangeHeaderUpdateButtonAndRows() throws Exception {
        long ftId = register();
        EpisodeListActivity activity = open(ftId);
        String info = ((TextView) activity.findViewById(R.id.novel_info)).getText().toString();
        // The header must contain the novel's display update date; the assertion message is the
        // header text itself.
        assertTrue(info, info.contains(findTarget(WORK_URL).getDisplayUpdateDate()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meta_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_update_button).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).url.getVisibility());
        // The text size of the url line before the meta size setting, compared again after it is
        // ticked.
        float metaSize = row(activity, 0).url.getTextSize();
        // The list is closed before the settings change, so the next open reads them afresh.
        controller.pause().stop().destroy();

        // Hides the novel header, shows the update button and enlarges the meta text, as the next
        // three assertions check.
        tick(R.id.remove_novel_info);
        tick(R.id.enable_update_btn);
        tick(R.id.ep_list_meta_size);
        activity = open(ftId);
        assertEquals(View.GONE, activity.findViewById(R.id.meta_info).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_update_button).getVisibility());
        assertTrue(row(activity, 0).url.getTextSize() > metaSize);
        controller.pause().stop().destroy();

        // ep_list_show_min hides each row's url line but keeps its title.
        tick(R.id.ep_list_show_min);
        activity = open(ftId);
        assertEquals(View.GONE, row(activity, 0).url.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).title.getVisibility());
    }

    /** With revised pages downloaded too, an update finds a revised page and downloads it again. */
    @Test
    public void updateWithRevisedPagesSettingDownloadsTheRevisedText() throws Exception {
        // A narou novel kept from before online mode: its contents page is crawled.
        FetchTarget ft = new FetchTarget();
        ft.url = "https://ncode.syosetu.com/n0001st/";
        ft.fetch_condition = "/n0001st/";
        inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return ft.id;
        });
        // Ticked before the list opens, so the updates below run with revised pages included.
        tick(R.id.enable_single_novel_dl_with_updated_page);
        EpisodeListActivity activity = open(ft.id);
        // The first update and download read the original pages.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        waitForWorker(UpdateWorker.class);
        shadowOf(activity).clickMenuItem(R.id.action_download);
        waitForWorker(DownloadWorker.class);
        Path narou = dataFile.resolveSibling("narou-library.txt");
        // Edits the narou site file: a revision time is added after the page's time, and its body
        // text changes, which the next update must detect.
        Files.write(narou, new String(Files.readAllBytes(narou), StandardCharsets.UTF_8)
                .replace("12:00\n王立", "12:00 | 2024-12-01 10:00\n改稿後の王立").getBytes(StandardCharsets.UTF_8));

        shadowOf(activity).clickMenuItem(R.id.action_update);
        waitForWorker(UpdateWorker.class);
        // The first episode's stored body now holds the revised text, so the update both detected
        // the revision and downloaded it again.
        assertTrue(episodes(ft.id).get(0).getPage_data().contains("改稿後の王立"));
    }

    @Test
    public void listsEpisodesWithChaptersAndUnreadMarks() throws Exception {
        EpisodeListActivity activity = open(register());

        // Rows are looked up by title rather than by position.
        ListItemEpisodeBinding first = row(activity, rowOf(activity, "一通目の手紙"));
        assertEquals(View.VISIBLE, first.chapterTitle.getVisibility());
        // The first and third letters open chapters and show the chapter title; the second letter
        // starts no chapter, so its title view is gone.
        assertTrue(first.chapterTitle.getText().toString().contains("第一章　春"));
        // The unread mark is visible on episodes that have not been opened.
        assertEquals(View.VISIBLE, first.read.getVisibility());
        assertEquals(View.GONE, row(activity, rowOf(activity, "二通目の手紙")).chapterTitle.getVisibility());
        ListItemEpisodeBinding third = row(activity, rowOf(activity, "三通目の手紙"));
        assertTrue(third.chapterTitle.getText().toString().contains("第二章　夏"));
        assertEquals(View.VISIBLE, third.read.getVisibility());
    }

    @Test
    public void openingAnEpisodeMarksItRead() throws Exception {
        long ftId = register();
        EpisodeListActivity activity = open(ftId);
        int position = rowOf(activity, "二通目の手紙");
        ListView list = activity.findViewById(R.id.episode_list);
        // A click on the row starts the reader with the novel id and the row's item id as
        // episode_id.
        list.performItemClick(row(activity, position).getRoot(), position, list.getAdapter().getItemId(position));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ftId, started.getLongExtra("fetch_target_id", -1));
        assertEquals(list.getAdapter().getItemId(position), started.getLongExtra("episode_id", -1));
        // The list is stopped, the reader runs its whole lifecycle, and the list then restarts and
        // resumes as on back navigation, which refreshes the marks.
        controller.pause().stop();
        Robolectric.buildActivity(EpisodeActivity.class, started).setup().pause().stop().destroy();
        controller.restart().resume();

        assertEquals(View.INVISIBLE, row(activity, rowOf(activity, "二通目の手紙")).read.getVisibility());
        assertEquals(View.VISIBLE, row(activity, rowOf(activity, "一通目の手紙")).read.getVisibility());
    }

    @Test
    public void updateFromTheMenuAddsTheNewEpisode() throws Exception {
        EpisodeListActivity activity = open(register());
        int before = ((ListView) activity.findViewById(R.id.episode_list)).getAdapter().getCount();
        // Appends a new episode section to the site file: a line starting with "---" that holds
        // the title and time, then the body.
        Files.write(dataFile, "--- 四通目の手紙 | 2024-09-01 07:00\n秋の手紙は、落ち葉と一緒に届いた。\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_update));
        waitForWorker(UpdateWorker.class);

        // The list has one row more than before, and the new row shows the unread mark.
        assertEquals(before + 1, ((ListView) activity.findViewById(R.id.episode_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(activity, rowOf(activity, "四通目の手紙")).read.getVisibility());
    }
}
