package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.solleto.novel.R;
import com.solleto.novel.databinding.ListItemEpisodeBinding;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.RegistWorker;
import com.solleto.novel.job.UpdateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.Callable;

import sitestub.SiteServer;

/**
 * The episode list of a novel registered from the stand-in kakuyomu site.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeListActivityTest {
    private static final String WORK_URL = "https://kakuyomu.jp/works/16818000000000000101";
    private Path dataFile;
    private SiteServer server;
    private Context context;
    private ActivityController<EpisodeListActivity> controller;

    @Before
    public void setUp() throws Exception {
        Path dataDir = Files.createTempDirectory("sites");
        dataFile = dataDir.resolve("kakuyomu-lighthouse.txt");
        Files.copy(Paths.get("stubs/sitestub/data/kakuyomu-lighthouse.txt"), dataFile);
        server = new SiteServer(dataDir);
        server.start(0);
        System.setProperty("novel.site.stub", server.address());
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A connected, validated network: the workers' CONNECTED constraint asks for both.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // WorkManager runs work only in the main process, and starts from the manifest's provider,
        // which Robolectric does not install; its statics outlive an earlier test's application.
        context.getApplicationInfo().processName = context.getPackageName();
        setStatic(WorkManagerImpl.class, "sDelegatedInstance");
        setStatic(WorkManagerImpl.class, "sDefaultInstance");
        setStatic(AppInitializer.class, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("novel.site.stub");
        DatabaseHelper.forceCloseInstance();
    }

    /** Shares the work's URL to the app and presses the add button; RegistWorker reads the site. */
    private long register() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, WORK_URL);
        FetchActivity fetch = Robolectric.buildActivity(FetchActivity.class, share).setup().get();
        waitFor(() -> fetch.findViewById(R.id.add_button).isEnabled());
        fetch.findViewById(R.id.add_button).performClick();
        waitForWorker(RegistWorker.class);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            return FetchTarget.searchByUrl(helper.getWritableDatabase(), WORK_URL).get(0).id;
        } finally {
            DatabaseHelper.closeInstance(helper);
        }
    }

    private void waitForWorker(Class<?> worker) throws Exception {
        waitFor(() -> {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
            boolean finished = !infos.isEmpty();
            for (WorkInfo info : infos) {
                finished &= info.getState().isFinished();
            }
            return finished;
        });
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        long limit = System.currentTimeMillis() + 60_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < limit);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private EpisodeListActivity open(long ftId) {
        Intent intent = new Intent(context, EpisodeListActivity.class);
        intent.putExtra("fetch_target_id", ftId);
        controller = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup();
        return controller.get();
    }

    private ListItemEpisodeBinding row(EpisodeListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.episode_list);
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

    @Test
    public void listsEpisodesWithChaptersAndUnreadMarks() throws Exception {
        EpisodeListActivity activity = open(register());

        ListItemEpisodeBinding first = row(activity, rowOf(activity, "一通目の手紙"));
        assertEquals(View.VISIBLE, first.chapterTitle.getVisibility());
        assertTrue(first.chapterTitle.getText().toString().contains("第一章　春"));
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
        list.performItemClick(row(activity, position).getRoot(), position, list.getAdapter().getItemId(position));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ftId, started.getLongExtra("fetch_target_id", -1));
        assertEquals(list.getAdapter().getItemId(position), started.getLongExtra("episode_id", -1));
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
        Files.write(dataFile, "--- 四通目の手紙 | 2024-09-01 07:00\n秋の手紙は、落ち葉と一緒に届いた。\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_update));
        waitForWorker(UpdateWorker.class);

        assertEquals(before + 1, ((ListView) activity.findViewById(R.id.episode_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(activity, rowOf(activity, "四通目の手紙")).read.getVisibility());
    }
}
