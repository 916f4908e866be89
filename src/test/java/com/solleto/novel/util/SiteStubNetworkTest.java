/*
 * Sends the app's own network calls to site pages and Narou API answers that are built from novel
 * text files written into the folder that TestSupport.startSites returns. The tests cover a
 * kakuyomu work page, a Narou API answer that follows a change to its file, a 404 for a work the
 * files lack, and the text a pixiv page yields when its novel is embedded as escaped JSON.
 */
package com.solleto.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.solleto.novel.TestSupport;
import com.solleto.novel.logic.NarouApi;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** The app's HTTP traffic pointed (novel.site.stub) at the stand-in site server, which serves a novel file. */
@RunWith(RobolectricTestRunner.class)
public class SiteStubNetworkTest {
    @Rule
    public TestSupport support = new TestSupport();
    private Application app;
    private Path data;

    @Before
    public void setUp() throws Exception {
        app = support.app;
        // The files must be in this folder before a request is made, because the pages are built
        // from them.
        data = support.startSites();
        // Each "--- title | time" line starts an episode whose text follows it. The trailing empty
        // element makes the file end in a newline, so a later append starts on a line of its own.
        Files.write(data.resolve("kakuyomu.txt"), String.join("\n",
                "site: kakuyomu", "id: 16818000000000000901", "title: 霧の港の見張り番", "author: 試験 太郎",
                "* 第一章　霧",
                "--- 霧笛の夜 | 2024-04-01 07:00", "港に霧笛が鳴った。",
                "--- 見張り台の朝 | 2024-04-08 07:00", "朝の見張り台は冷たかった。", "").getBytes(StandardCharsets.UTF_8));
        Files.write(data.resolve("narou.txt"), String.join("\n",
                "site: narou", "id: n0901zz", "title: 砂時計の図書室", "author: 試験 花子",
                "--- 一冊目 | 2024-05-01 12:00", "砂が落ちる。",
                "--- 二冊目 | 2024-05-02 12:00", "砂が積もる。", "").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void kakuyomuWorkPageIsLoadedFromTheData() throws Exception {
        // The id in the URL matches the id line of kakuyomu.txt, so the page is built from that
        // file.
        String html = NetworkUtil.loadUrl("https://kakuyomu.jp/works/16818000000000000901", null, app);

        assertTrue(html.contains("__NEXT_DATA__"));
        assertTrue(html.contains("霧の港の見張り番"));
        assertTrue(html.contains("霧笛の夜"));
        assertTrue(html.contains("見張り台の朝"));
    }

    /** The Narou API through the app's own client; a new episode in the data changes the answer. */
    @Test
    public void narouApiAnswerIsComputedFromTheData() throws Exception {
        // The ncode in the URL matches the id line of narou.txt.
        NarouApi.NarouResponseItem item = new NarouApi().fetchSingleData("https://ncode.syosetu.com/n0901zz/");
        assertEquals("砂時計の図書室", item.title);
        // Two "---" lines in the file give two episodes.
        assertEquals(2, item.general_all_no);
        // The last episode's time, given to the minute in the file, comes back with ":00" seconds
        // added.
        assertEquals("2024-05-02 12:00:00", item.general_lastup);

        // The answer is rebuilt from the file on each request, so appending a third episode
        // changes the next fetch.
        Files.write(data.resolve("narou.txt"), "--- 三冊目 | 2024-05-09 12:00\n砂が止まる。\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        item = new NarouApi().fetchSingleData("https://ncode.syosetu.com/n0901zz/");
        assertEquals(3, item.general_all_no);
        assertEquals("2024-05-09 12:00:00", item.general_lastup);
    }

    @Test
    public void workTheDataDoesNotHoldEndsInNotFound() throws Exception {
        try {
            // No data file holds this id, so the server answers 404.
            NetworkUtil.loadUrl("https://kakuyomu.jp/works/16818000000000009999", null, app);
            fail("a work the site doesn't have must not load");
        } catch (FileNotFoundException expected) {
            // loadUrl reports the 404 as a FileNotFoundException whose message includes the status
            // code.
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    /** A pixiv show.php page whose novel is embedded as JSON: quotes in the text are escaped there and must not end it. */
    @Test
    public void embeddedJsonNovelKeepsTheTextAfterAQuote() {
        NetworkUtil.MyLoader loader = new NetworkUtil.MyLoader("https://www.pixiv.net/novel/show.php?id=901", new Handler(Looper.getMainLooper()));
        String page = "<html><head><title>霧の港</title></head><body><div id=\"root\"></div><script>var d = {\"id\":\"901\","
                + "\"description\":\"\\\"港\\\"の話\",\"content\":\"彼は\\\"霧笛\\\"と言った。\\n港に朝が来た。\"};</script></body></html>";

        loader.setCount(0);
        // The page is passed in as the source viewSource receives, so no network is used; the
        // loader keeps the page it builds for getSource.
        new NetworkUtil.JsInterface(loader, app).viewSource(true, page);

        // The escaped \" in the JSON decode to plain quotes and do not end the string, and the
        // escaped \n splits the content into two lines, which jsoup's text() joins with a space.
        // The description comes first, then the title, then the content.
        assertEquals("\"港\"の話 霧の港 彼は\"霧笛\"と言った。 港に朝が来た。", Jsoup.parse(loader.getSource()).body().text());
    }
}
