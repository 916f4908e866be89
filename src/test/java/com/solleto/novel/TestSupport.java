package com.solleto.novel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.google.common.util.concurrent.ListenableFuture;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.dialog.MultiFetchDialogForLoop;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.FetchActivity;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.ui.SettingsActivity;
import com.solleto.novel.util.AccessLimiter;
import com.solleto.novel.util.NetworkUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import sitestub.SiteServer;

/**
 * What the Robolectric tests share (a JUnit rule: {@code @Rule public TestSupport support = new
 * TestSupport();}). Before each test the app starts as on a fresh device: Robolectric keeps one
 * class loader for the whole suite, so the statics an earlier test's application left (the
 * settings singleton, the DB mode and data folder, the shared database helper, WorkManager and
 * androidx.startup, the per-host access times, the bulk-job locks, the settings screen's change
 * flags) are cleared and set up again for this test's application. On request the stand-in site
 * server serves a copy of stubs/sitestub/data.
 */
public class TestSupport extends ExternalResource {
    private static final long TIMEOUT_MS = 120_000;

    public Application app;
    private SiteServer server;
    private Path siteData;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        clearStatics();
        // What WebNovelApplication.onCreate read from the settings, read again from this
        // application's own (still empty) settings.
        PreferenceValues pv = PreferenceValues.init(app);
        WebNovelApplication.setNightMode(pv);
        WebNovelApplication.initDbMode(app, pv);
        prepareDevice(app);
    }

    @Override
    protected void after() {
        // Work still running would go on into the next test.
        WorkManager.getInstance(app).cancelAllWork();
        if (server != null) {
            server.stop();
            System.clearProperty("novel.site.stub");
            try (DirectoryStream<Path> files = Files.newDirectoryStream(siteData)) {
                for (Path f : files) {
                    Files.delete(f);
                }
                Files.delete(siteData);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The next test's application reads these in its onCreate.
        clearStatics();
    }

    private static void clearStatics() {
        ReflectionHelpers.setStaticField(PreferenceValues.class, "singleInstance", null);
        DatabaseHelper.forceCloseInstance();
        ReflectionHelpers.setStaticField(AccessLimiter.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkUtil.class, "lastTime", null);
        ListUpdateDialogForLoop.destroyBegin();
        ListUpdateDialogForLoop.destroyBeginMultiUpdate();
        MultiFetchDialogForLoop.destroyBegin();
        // Else this test's night mode would recreate the activities that earlier tests left.
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        SettingsActivity.changedTheme = false;
        SettingsActivity.changedToTategaki = false;
        MessagingService.needToShowImportantInfo = false;
    }

    /**
     * What a device gives the app and Robolectric leaves out: a connected, validated network (the
     * workers' CONNECTED constraint asks for both), the notification permission granted, and
     * WorkManager started by the manifest's startup provider (Robolectric installs no providers)
     * for this application, its statics and constraint trackers made afresh.
     */
    private static void prepareDevice(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Trackers.setInstance(null);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    /**
     * Starts the stand-in site server on a copy of stubs/sitestub/data and points the app's HTTP
     * traffic at it; returns the copy, which a test may change. Stopped after the test.
     */
    public Path startSites() throws IOException {
        siteData = Files.createTempDirectory("sitedata");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/sitestub/data"))) {
            for (Path f : files) {
                Files.copy(f, siteData.resolve(f.getFileName()));
            }
        }
        server = new SiteServer(siteData);
        server.start(0);
        System.setProperty("novel.site.stub", server.address());
        return siteData;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where the workers start and the screens get their answers, until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, Duration.ZERO);
    }

    /** The same with the looper's clock moving on by step each round, for screens that poll. */
    public static void waitFor(Callable<Boolean> done, Duration step) throws Exception {
        long limit = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < limit);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
        idle();
    }

    /** Waits until every work of that worker class (its tag) has finished. */
    public static void waitForWorker(Class<?> worker) throws Exception {
        waitFor(() -> finished(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(worker.getName())));
    }

    public static void waitForUniqueWork(String name) throws Exception {
        waitFor(() -> finished(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name)));
    }

    private static boolean finished(ListenableFuture<List<WorkInfo>> work) throws Exception {
        List<WorkInfo> infos = work.get();
        boolean finished = !infos.isEmpty();
        for (WorkInfo info : infos) {
            finished &= info.getState().isFinished();
        }
        return finished;
    }

    /** Enqueues the request, as the app's screens do, and waits until it has finished. */
    public static void runWorker(WorkRequest request) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        workManager.enqueue(request);
        waitFor(() -> workManager.getWorkInfoById(request.getId()).get().getState().isFinished());
    }

    /** The list screen's add menu: the URL typed into its dialog, OK, and the FetchActivity it opens. */
    public static ActivityController<FetchActivity> typeUrl(Activity list, String url) {
        shadowOf(list).clickMenuItem(R.id.action_add);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.editText)).setText(url);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return Robolectric.buildActivity(FetchActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    /** Typed into a new list screen's add dialog: the FetchActivity it opens. */
    public static FetchActivity typeUrl(String url) {
        return typeUrl(Robolectric.buildActivity(NovelListActivity.class).setup().get(), url).get();
    }

    /**
     * The add button once the page is read; returns the message registration ends in. With
     * download, OK to its question whether to download every page, and the download waited for.
     */
    public static String register(FetchActivity fetch, boolean download) throws Exception {
        waitFor(() -> fetch.findViewById(R.id.add_button).isEnabled());
        fetch.findViewById(R.id.add_button).performClick();
        String shown = waitForDialog();
        if (download) {
            positive();
            waitForWorker(DownloadWorker.class);
        }
        ShadowAlertDialog.reset();
        return shown;
    }

    /** The URL typed into the list's add dialog and registered, with download all its pages downloaded. */
    public static void register(String url, boolean download) throws Exception {
        register(typeUrl(url), download);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog in front, if it shows one. */
    public static String message() {
        AlertDialog d = dialog();
        return d != null && d.isShowing() && shadowOf(d).getMessage() != null ? shadowOf(d).getMessage().toString() : null;
    }

    /** Waits for a dialog other than a progress dialog; returns its message. */
    public static String waitForDialog() throws Exception {
        waitFor(() -> message() != null && !(dialog() instanceof ProgressDialog));
        return message();
    }

    /** OK (the positive button) of the dialog in front. */
    public static void positive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the reader's toolbar popup menu and taps the item with that label. */
    public static void popupItem(EpisodeActivity reader, String label) {
        shadowOf(reader).clickMenuItem(R.id.action_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.popup_listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                items.getAdapter().getView(i, null, items).performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + label);
    }

    /** Runs the query on the app's shared database. */
    public static <T> T inDb(Function<SQLiteDatabase, T> query) {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        try {
            return query.apply(helper.getWritableDatabase());
        } finally {
            DatabaseHelper.closeInstance(helper);
        }
    }

    /** The registered novel of that URL, or null. */
    public static FetchTarget findTarget(String url) {
        List<FetchTarget> found = inDb(db -> FetchTarget.searchByUrl(db, url));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The episodes after the table of contents (no 0), with their text. */
    public static List<Episode> episodes(long ftId) {
        return inDb(db -> {
            List<Episode> list = new ArrayList<>();
            for (Episode e : Episode.findAllEpisode(db, ftId)) {
                if (e.no > 0) {
                    e.loadPageData(db);
                    list.add(e);
                }
            }
            return list;
        });
    }

    /** The visible texts of each row of the novel list, as the list draws them. */
    public static List<String> rows(NovelListActivity activity) {
        return rows((ExpandableListView) activity.findViewById(R.id.novelList));
    }

    public static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(adapter.getGroupView(i, list.isGroupExpanded(i), null, list), sb);
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
