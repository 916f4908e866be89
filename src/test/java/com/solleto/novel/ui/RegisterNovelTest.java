/*
 * Tests registration end to end against sites that setUp starts. A URL reaches the add screen
 * either as a share intent or typed into the list's add dialog. TestSupport.register then presses
 * add and answers the download question, and each test reads back the stored FetchTarget and
 * Episode rows. The update test appends an episode to a work's data file, runs the list's update
 * action and then the download it offers. Further tests cover the API-only online mode, an unknown
 * work id and a registration stopped by an age check.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.episodes;
import static com.solleto.novel.TestSupport.findTarget;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.positive;
import static com.solleto.novel.TestSupport.register;
import static com.solleto.novel.TestSupport.runWorker;
import static com.solleto.novel.TestSupport.typeUrl;
import static com.solleto.novel.TestSupport.waitForDialog;
import static com.solleto.novel.TestSupport.waitForWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.MultiDownloadWorker;
import com.solleto.novel.job.RegistWorker;
import com.solleto.novel.job.UpdateWorker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Registering, downloading and updating novels from the stand-in sites (stubs/sitestub), entered
 * the way a user does: the URL typed into the list screen's add dialog or shared to FetchActivity,
 * then the add button and the download question.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterNovelTest {
    /**
     * Both works are served with three episodes, as the counts asserted below expect.
     */
    private static final String KAKUYOMU_URL = "https://kakuyomu.jp/works/16818000000000000101";
    private static final String HAMELN_URL = "https://syosetu.org/novel/300001/";

    @Rule
    public TestSupport support = new TestSupport();
    /**
     * Directory the sites read their works from; writing a file here changes what they serve on
     * the next request.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = support.startSites();
    }

    @Test
    public void kakuyomuWorkSharedToTheAppIsRegisteredAndDownloaded() throws Exception {
        // The shared text holds a title before the URL, so the add screen has to pick the URL out
        // of it.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "灯台守と七通の手紙 " + KAKUYOMU_URL);
        registerAndDownload(Robolectric.buildActivity(FetchActivity.class, share).setup().get());

        FetchTarget ft = findTarget(KAKUYOMU_URL);
        assertEquals("灯台守と七通の手紙", ft.getTitle());
        // size is the number of episodes; unread equals it because nothing has been read yet, and
        // FINISH marks every page downloaded.
        assertEquals(3, (int) ft.size);
        assertEquals(3, ft.unread);
        assertEquals(FetchTarget.UPDATE_STATUS_FINISH, ft.updateStatus);
        List<Episode> episodes = episodes(ft.id);
        assertEquals(3, episodes.size());
        assertEquals("三通目の手紙", episodes.get(2).getTitle());
        assertTrue(episodes.get(0).getPage_data().contains("岬の灯台に手紙が届いたのは、三月の最初の朝だった。"));
        assertTrue(episodes.get(2).getPage_data().contains("夏の手紙は、少しだけ潮のにおいがした。"));
    }

    @Test
    public void htmlNovelTypedIntoTheListIsRegisteredAndDownloaded() throws Exception {
        registerAndDownload(typeUrl(HAMELN_URL));

        FetchTarget ft = findTarget(HAMELN_URL);
        assertEquals("雨宿りの喫茶店", ft.getTitle());
        assertEquals(3, (int) ft.size);
        assertEquals(FetchTarget.UPDATE_STATUS_FINISH, ft.updateStatus);
        List<Episode> episodes = episodes(ft.id);
        assertEquals(3, episodes.size());
        // Episode URLs are the work URL plus the page number and .html, and the list starts at 0,
        // so index 1 is 2.html.
        assertEquals(HAMELN_URL + "2.html", episodes.get(1).url);
        assertTrue(episodes.get(1).getPage_data().contains("出てきたのは、湯気の立つナポリタンだった。"));
        // The stored extra data records one chapter for the three episodes.
        assertEquals(1, ft.getExtraData().chapterData.size());
    }

    @Test
    public void updateAddsTheNewEpisodeAsUnreadAndOffersItsDownload() throws Exception {
        registerAndDownload(typeUrl(KAKUYOMU_URL));
        // Appending one more entry in the file's "--- title | date" form makes the site serve a
        // fourth episode.
        Files.write(data.resolve("kakuyomu-lighthouse.txt"),
                "--- 四通目の手紙 | 2024-09-01 07:00\n秋の手紙には、押し花が一枚はさまっていた。\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        // The update menu item starts UpdateWorker for the registered novels.
        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_update);
        waitForWorker(UpdateWorker.class);

        FetchTarget ft = findTarget(KAKUYOMU_URL);
        // The update stores the fourth episode's row but not its page: size and unread rise to 4,
        // the status waits for download and is_fetched stays 0.
        assertEquals(4, (int) ft.size);
        assertEquals(4, ft.unread);
        assertEquals(FetchTarget.UPDATE_STATUS_WAIT_DL, ft.updateStatus);
        List<Episode> episodes = episodes(ft.id);
        assertEquals(4, episodes.size());
        assertEquals("四通目の手紙", episodes.get(3).getTitle());
        assertEquals(0, episodes.get(3).is_read);
        assertEquals(0, episodes.get(3).is_fetched);

        // The dialog lists each updated novel with its count of new episodes; the positive answer
        // starts MultiDownloadWorker, which fetches the page and returns the status to FINISH.
        String message = waitForDialog();
        assertTrue(message, message.contains("■灯台守と七通の手紙 - 1件"));
        positive();
        waitForWorker(MultiDownloadWorker.class);
        assertEquals(FetchTarget.UPDATE_STATUS_FINISH, findTarget(KAKUYOMU_URL).updateStatus);
        assertTrue(episodes(ft.id).get(3).getPage_data().contains("秋の手紙には、押し花が一枚はさまっていた。"));

        // A second bulk update finds the episode served after the first.
        Files.write(data.resolve("kakuyomu-lighthouse.txt"),
                "--- 五通目の手紙 | 2024-10-01 07:00\n冬の手紙は、雪の匂いがした。\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // The same list screen runs a second update; size 5 shows that the new entry in the file
        // was read.
        shadowOf(list).clickMenuItem(R.id.action_update);
        waitForWorker(UpdateWorker.class);
        assertEquals(5, (int) findTarget(KAKUYOMU_URL).size);
    }

    @Test
    public void narouNovelIsRegisteredInOnlineModeFromTheApi() throws Exception {
        // With false, unlike registerAndDownload's true, the completion message names the title
        // and asks no download question.
        assertEquals("登録が完了しました\n\n図書館の魔導書は貸出禁止です", register(typeUrl("https://ncode.syosetu.com/n0001st/"), false));

        FetchTarget ft = findTarget("https://ncode.syosetu.com/n0001st/");
        assertTrue(ft.isOnlineMode());
        assertEquals(3, (int) ft.size);
        assertEquals(3, ft.unread);
        assertEquals("篠原ユウ", ft.userName);
        assertEquals("2024/02/12 12:00", ft.getDisplayUpdateDate());
        // Online mode keeps the episode count, author and update date from the API but stores no
        // episode rows.
        assertEquals(0, episodes(ft.id).size());
    }

    @Test
    public void unknownWorkEndsInTheLoadErrorMessage() throws Exception {
        // A work id the sites do not serve.
        FetchActivity activity = typeUrl("https://kakuyomu.jp/works/16818000000000009999");
        activity.findViewById(R.id.add_button).performClick();
        assertEquals(support.app.getString(R.string.load_err), waitForDialog());
        // A failed load stores no novel.
        assertNull(findTarget("https://kakuyomu.jp/works/16818000000000009999"));
    }

    @Test
    public void registrationStoppedByTheAgeCheckLeavesNoEmptyNovelInTheList() throws Exception {
        String url = "https://syosetu.org/novel/300002/";
        // Copies the served HTML novel under 300002 with the age-check question as its title, so
        // registration meets that question instead of a title.
        String novel = new String(Files.readAllBytes(data.resolve("html-rainshelter.txt")), StandardCharsets.UTF_8)
                .replace("300001", "300002").replace("title: 雨宿りの喫茶店", "title: あなたは18歳以上ですか？");
        Files.write(data.resolve("html-300002.txt"), novel.getBytes(StandardCharsets.UTF_8));
        // As the add screen leaves it: the novel's row, and here no page read ahead for the worker.
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return ft.id;
        });
        // indexPageHtml is static; null makes the worker fetch the index page itself.
        FetchActivity.indexPageHtml = null;

        // The worker request runs directly, without the add screen.
        runWorker(RegistWorker.getRequest(ft.id, RegistWorker.CallFrom.FetchActivity));

        // The row inserted beforehand is deleted once the age check stops registration.
        assertNull(findTarget(url));
    }

    /** Add button, then OK to the question whether to download every page. */
    private static void registerAndDownload(FetchActivity activity) throws Exception {
        assertEquals("登録が完了しました。続けて全てのページをダウンロードしますか？", register(activity, true));
    }
}
