/*
 * Checks the database layer through one writable SQLiteDatabase taken from DatabaseHelper. It
 * inserts FetchTarget and Episode rows and reads them back by URL, by id and by novel. It stores
 * an episode body either in the database or in a file, chosen by the DB mode, and checks that
 * deleting a novel removes its files. It also checks that the password is kept encrypted in
 * preferences. The helpers insertNovel and insertEpisode depend on insertFetchTarget and
 * Episode.insert writing the generated id back into the object they are given.
 */
package com.solleto.novel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.TestSupport;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private static final String URL = "https://kakuyomu.jp/works/16818000000000000101";

    @Rule
    public TestSupport support = new TestSupport();
    private Application app;
    private PreferenceValues pv;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = support.app;
        pv = PreferenceValues.getInstance(app);
        // Opened before each test, after TestSupport has prepared app; every helper below writes
        // through this one handle.
        db = DatabaseHelper.getInstance(app).getWritableDatabase();
    }

    private FetchTarget insertNovel() {
        FetchTarget ft = new FetchTarget();
        ft.url = URL;
        ft.setTitle("灯台守と七通の手紙");
        ft.setGroup("海");
        FetchTarget.insertFetchTarget(db, ft);
        return ft;
    }

    private Episode insertEpisode(FetchTarget ft, int no, String title, String body) {
        // The episode URL is the work URL plus "/episodes/" and the number, so episode 2 gets URL
        // + "/episodes/2", the key findByUrl looks up in the first test.
        Episode ep = new Episode(ft.id, no, URL + "/episodes/" + no);
        ep.setTitle(title);
        // A null body leaves the page data unset; the two mode tests pass HTML so that the storage
        // path is exercised.
        ep.setPage_data(body);
        Episode.insert(db, ep);
        return ep;
    }

    @Test
    public void novelInsertedIsFoundByUrlAndIdWithItsEpisodes() {
        FetchTarget ft = insertNovel();
        // Episode 2 is inserted before episode 1, so the list assertion below shows that
        // findAllEpisode returns them in number order rather than insert order.
        insertEpisode(ft, 2, "二通目の手紙", null);
        insertEpisode(ft, 1, "一通目の手紙", null);

        List<FetchTarget> byUrl = FetchTarget.searchByUrl(db, URL);
        assertEquals(1, byUrl.size());
        assertEquals(ft.id, byUrl.get(0).id);
        FetchTarget byId = FetchTarget.findById(db, ft.id);
        assertEquals("灯台守と七通の手紙", byId.getTitle());
        assertEquals("海", byId.group);
        // An id one past the only row matches nothing, and findById yields null instead of
        // throwing.
        assertNull(FetchTarget.findById(db, ft.id + 1));

        List<Episode> episodes = Episode.findAllEpisode(db, ft.id);
        assertEquals(Arrays.asList("一通目の手紙", "二通目の手紙"),
                Arrays.asList(episodes.get(0).getTitle(), episodes.get(1).getTitle()));
        assertEquals("二通目の手紙", Episode.findByUrl(db, ft.id, URL + "/episodes/2").getTitle());
        // countById reports the two episode rows of this novel.
        assertEquals(2, FetchTarget.countById(db, ft.id));
    }

    @Test
    public void episodeBodyIsSavedAndReadBackInDbMode() {
        WebNovelApplication.setDbMode(app, WebNovelApplication.DB_MODE_DATA_AT_DB, pv);
        FetchTarget ft = insertNovel();
        Episode ep = insertEpisode(ft, 1, "一通目の手紙", "<p>岬の灯台に手紙が届いた。</p>");

        Episode read = Episode.findById(db, ep.id);
        assertEquals("<p>岬の灯台に手紙が届いた。</p>", read.getPage_data());
        // In DB mode page_data_type is anything but 3, the value file mode writes, and no episode
        // data file exists.
        assertNotEquals(3, read.page_data_type);
        assertFalse(FileUtil.existsEpDataFile(read));
    }

    @Test
    public void episodeBodyIsSavedAndReadBackInFileMode() {
        WebNovelApplication.setDbMode(app, WebNovelApplication.DB_MODE_DATA_AT_FILE, pv);
        FetchTarget ft = insertNovel();
        Episode ep = insertEpisode(ft, 1, "一通目の手紙", "<p>岬の灯台に手紙が届いた。</p>");

        // File mode writes the body under the app's files dir at ep_data/<novel id>/<episode id>;
        // for example, novel 1 with episode 1 gives ep_data/1/1.
        File file = new File(app.getFilesDir(), "ep_data/" + ft.id + "/" + ep.id);
        assertTrue(file.exists());
        Episode read = Episode.findById(db, ep.id);
        // Type 3 marks a body held in a file, yet getPage_data still returns the same HTML, so
        // callers don't need to know where the body lives.
        assertEquals(3, read.page_data_type);
        assertEquals("<p>岬の灯台に手紙が届いた。</p>", read.getPage_data());

        // Deleting the novel takes its episode files with it.
        FetchTarget.deleteById(db, ft.id);
        assertFalse(file.exists());
    }

    @Test
    public void passwordIsStoredEncryptedAndReadBackAfterRestart() {
        pv.setPassword("灯台-secret");
        String stored = pv.getPreferences().getString("KEY_PASSWORD", null);
        // The raw preference value must not contain the plain text of the password.
        assertFalse(stored.contains("secret"));

        // init builds fresh values from the stored preferences, as after a restart, and the
        // password must decrypt back to the original.
        assertEquals("灯台-secret", PreferenceValues.init(app).getPassword());
    }
}
