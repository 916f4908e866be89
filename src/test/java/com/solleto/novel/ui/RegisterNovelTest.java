package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.MultiDownloadWorker;
import com.solleto.novel.job.UpdateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sitestub.SiteServer;

/**
 * Registering, downloading and updating novels from the stand-in sites (stubs/sitestub), entered
 * the way a user does: the URL typed into the list screen's add dialog or shared to FetchActivity,
 * then the add button and the download question.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterNovelTest {
    private static final String KAKUYOMU_URL = "https://kakuyomu.jp/works/16818000000000000101";
    private static final String HAMELN_URL = "https://syosetu.org/novel/300001/";

    private Application app;
    private Path data;
    private SiteServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The settings singleton would still read an earlier test's preference file.
        PreferenceValues.init(app);
        data = Files.createTempDirectory("sitedata");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/sitestub/data"))) {
            for (Path f : files) {
                Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        server = new SiteServer(data);
        server.start(0);
        System.setProperty("novel.site.stub", server.address());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A connected, validated network: the workers' CONNECTED constraint asks for both.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Robolectric installs no manifest provider and, from API 28, leaves the process name
        // empty (a device uses the package name), so WorkManager would stay uninitialised or take
        // this for a secondary process and run nothing. Its instance and androidx.startup's also
        // live in statics that outlive an earlier test's application in this sandbox. The
        // manifest's provider starts WorkManager for this application.
        app.getApplicationInfo().processName = app.getPackageName();
        setStatic(WorkManagerImpl.class, "sDelegatedInstance");
        setStatic(WorkManagerImpl.class, "sDefaultInstance");
        setStatic(AppInitializer.class, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("novel.site.stub");
        DatabaseHelper.forceCloseInstance();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(data)) {
            for (Path f : files) {
                Files.delete(f);
            }
        }
        Files.delete(data);
    }

    @Test
    public void kakuyomuWorkSharedToTheAppIsRegisteredAndDownloaded() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "灯台守と七通の手紙 " + KAKUYOMU_URL);
        registerAndDownload(Robolectric.buildActivity(FetchActivity.class, share).setup().get());

        FetchTarget ft = findTarget(KAKUYOMU_URL);
        assertEquals("灯台守と七通の手紙", ft.getTitle());
        assertEquals(3, (int) ft.size);
        assertEquals(3, ft.unread);
        assertEquals(FetchTarget.UPDATE_STATUS_FINISH, ft.updateStatus);
        List<Episode> episodes = episodes(ft);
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
        List<Episode> episodes = episodes(ft);
        assertEquals(3, episodes.size());
        assertEquals(HAMELN_URL + "2.html", episodes.get(1).url);
        assertTrue(episodes.get(1).getPage_data().contains("出てきたのは、湯気の立つナポリタンだった。"));
        assertEquals(1, ft.getExtraData().chapterData.size());
    }

    @Test
    public void updateAddsTheNewEpisodeAsUnreadAndOffersItsDownload() throws Exception {
        registerAndDownload(typeUrl(KAKUYOMU_URL));
        Files.write(data.resolve("kakuyomu-lighthouse.txt"),
                "--- 四通目の手紙 | 2024-09-01 07:00\n秋の手紙には、押し花が一枚はさまっていた。\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);

        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_update);
        waitForWorker(UpdateWorker.class);

        FetchTarget ft = findTarget(KAKUYOMU_URL);
        assertEquals(4, (int) ft.size);
        assertEquals(4, ft.unread);
        assertEquals(FetchTarget.UPDATE_STATUS_WAIT_DL, ft.updateStatus);
        List<Episode> episodes = episodes(ft);
        assertEquals(4, episodes.size());
        assertEquals("四通目の手紙", episodes.get(3).getTitle());
        assertEquals(0, episodes.get(3).is_read);
        assertEquals(0, episodes.get(3).is_fetched);

        AlertDialog result = waitForDialog();
        String message = shadowOf(result).getMessage().toString();
        assertTrue(message, message.contains("■灯台守と七通の手紙 - 1件"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForWorker(MultiDownloadWorker.class);
        assertEquals(FetchTarget.UPDATE_STATUS_FINISH, findTarget(KAKUYOMU_URL).updateStatus);
        assertTrue(episodes(ft).get(3).getPage_data().contains("秋の手紙には、押し花が一枚はさまっていた。"));
    }

    @Test
    public void narouNovelIsRegisteredInOnlineModeFromTheApi() throws Exception {
        FetchActivity activity = typeUrl("https://ncode.syosetu.com/n0001st/");
        waitFor(() -> activity.findViewById(R.id.add_button).isEnabled());
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog done = waitForDialog();
        assertEquals("登録が完了しました\n\n図書館の魔導書は貸出禁止です", shadowOf(done).getMessage().toString());

        FetchTarget ft = findTarget("https://ncode.syosetu.com/n0001st/");
        assertTrue(ft.isOnlineMode());
        assertEquals(3, (int) ft.size);
        assertEquals(3, ft.unread);
        assertEquals("篠原ユウ", ft.userName);
        assertEquals("2024/02/12 12:00", ft.getDisplayUpdateDate());
        assertEquals(0, episodes(ft).size());
    }

    @Test
    public void unknownWorkEndsInTheLoadErrorMessage() throws Exception {
        FetchActivity activity = typeUrl("https://kakuyomu.jp/works/16818000000000009999");
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog error = waitForDialog();
        assertEquals(app.getString(R.string.load_err), shadowOf(error).getMessage().toString());
        assertNull(findTarget("https://kakuyomu.jp/works/16818000000000009999"));
    }

    /** The list screen's add dialog: type the URL, press OK, and FetchActivity opens. */
    private FetchActivity typeUrl(String url) {
        NovelListActivity list = Robolectric.buildActivity(NovelListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.editText)).setText(url);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(FetchActivity.class, next).setup().get();
    }

    /** Add button, then OK to the question whether to download every page. */
    private void registerAndDownload(FetchActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.add_button).isEnabled());
        activity.findViewById(R.id.add_button).performClick();
        AlertDialog question = waitForDialog();
        assertEquals("登録が完了しました。続けて全てのページをダウンロードしますか？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForWorker(DownloadWorker.class);
    }

    private AlertDialog waitForDialog() throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void waitForWorker(Class<?> worker) throws Exception {
        waitFor(() -> {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get();
            boolean finished = !infos.isEmpty();
            for (WorkInfo info : infos) {
                finished &= info.getState().isFinished();
            }
            return finished;
        });
    }

    /** Runs the main looper, where the workers start and the screens get their answers. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long limit = System.currentTimeMillis() + 180_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < limit);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private FetchTarget findTarget(String url) {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        try {
            List<FetchTarget> list = FetchTarget.searchByUrl(helper.getWritableDatabase(), url);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            DatabaseHelper.closeInstance(helper);
        }
    }

    /** The episodes after the table of contents (no 0), with their text. */
    private List<Episode> episodes(FetchTarget ft) {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            List<Episode> list = new ArrayList<>();
            for (Episode e : Episode.findAllEpisode(db, ft.id)) {
                if (e.no > 0) {
                    e.loadPageData(db);
                    list.add(e);
                }
            }
            return list;
        } finally {
            DatabaseHelper.closeInstance(helper);
        }
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
