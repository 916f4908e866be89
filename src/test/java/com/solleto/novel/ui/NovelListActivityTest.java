package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solleto.novel.R;
import com.solleto.novel.StartApp;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.BroadcastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sitestub.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class NovelListActivityTest {
    private Application app;
    private long lighthouse;
    private long library;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lighthouse = insert("灯台守と七通の手紙", "https://kakuyomu.jp/works/16818000000000000101", null, 2);
        library = insert("図書館の魔導書は貸出禁止です", "https://ncode.syosetu.com/n0001st/", "異世界", 5);
        insert("雨上がりの郵便局", "https://syosetu.org/novel/300002/", "異世界/短編", 1);
    }

    private long insert(String title, String url, String group, int unread) {
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        ft.setTitle(title);
        ft.setGroup(group);
        ft.unread = unread;
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        FetchTarget.insertFetchTarget(helper.getWritableDatabase(), ft);
        DatabaseHelper.closeInstance(helper);
        return ft.id;
    }

    private FetchTarget find(long id) {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        FetchTarget ft = FetchTarget.findById(db, id);
        DatabaseHelper.closeInstance(helper);
        return ft;
    }

    /** Started as the launcher is: the manifest's MAIN/LAUNCHER intent. */
    private ActivityController<NovelListActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NovelListActivity> controller = Robolectric.buildActivity(NovelListActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The visible texts of each row, as the list draws them. */
    private static List<String> rows(NovelListActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.novelList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(adapter.getGroupView(i, false, null, list), sb);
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

    /** The registration worker FetchActivity started has ended. */
    private boolean registered() {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("com.solleto.novel.RegistWorker").get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tapRow(NovelListActivity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.novelList);
        list.performItemClick(null, position, 0);
    }

    @Test
    public void startShowsFoldersAndNovelsWithUnreadCounts() {
        NovelListActivity activity = start().get();
        assertEquals(Arrays.asList("異世界 6", "灯台守と七通の手紙 https://kakuyomu.jp/works/16818000000000000101 2"), rows(activity));

        tapRow(activity, 0);
        assertEquals("異世界", activity.getTitle().toString());
        assertEquals(Arrays.asList("短編 1", "図書館の魔導書は貸出禁止です https://ncode.syosetu.com/n0001st/ 5"), rows(activity));

        activity.onBackPressed();
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void unreadBroadcastRefreshesRowAndFolderCount() {
        NovelListActivity activity = start().get();
        Intent intent = new Intent("com.solleto.novel.UPD_UNREAD");
        intent.putExtra("id", library);
        intent.putExtra("unread", 8);
        intent.putExtra("pre_unread", 5);
        intent.putExtra("group", "異世界");
        intent.putExtra("update_date", -1L);
        BroadcastUtil.send(app, intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("異世界 9", rows(activity).get(0));
        tapRow(activity, 0);
        assertEquals("図書館の魔導書は貸出禁止です https://ncode.syosetu.com/n0001st/ 8", rows(activity).get(1));
    }

    @Test
    public void novelAddedFromMenuAppearsInList() throws Exception {
        SiteServer site = new SiteServer(Paths.get("stubs/sitestub/data"));
        site.start(0);
        System.setProperty("novel.site.stub", site.address());
        StartApp.prepareDevice(app);
        try {
            ActivityController<NovelListActivity> list = start();
            shadowOf(list.get()).clickMenuItem(R.id.action_add);
            AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.editText)).setText("https://syosetu.org/novel/300001/");
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartApp.idle();
            list.pause();

            FetchActivity fetch = Robolectric.buildActivity(FetchActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
            fetch.findViewById(R.id.add_button).performClick();
            StartApp.idleUntil(() -> registered());
            list.resume();

            assertEquals("雨宿りの喫茶店 https://syosetu.org/novel/300001/ 3", rows(list.get()).get(2));
        } finally {
            site.stop();
            System.clearProperty("novel.site.stub");
        }
    }

    @Test
    public void moveToFolderChangesListAndDb() {
        NovelListActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.action_move_folder);
        tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_check_done);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("保管庫");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("保管庫 2", "異世界 6"), rows(activity));
        assertEquals("保管庫", find(lighthouse).group);
    }

    @Test
    public void deleteRemovesNovelFromListAndDb() {
        NovelListActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.action_delete_novel);
        tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_check_done);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("異世界 6"), rows(activity));
        assertNull(find(lighthouse));
    }
}
