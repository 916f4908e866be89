package com.solleto.novel.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.solleto.novel.NovelDetailActivity;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.BannerManager;
import com.solleto.novel.ad.InterstitialManager;
import com.solleto.novel.ad.RewardInterstitialManager;
import com.solleto.novel.ad.RewardManager;
import com.solleto.novel.data.ResultData;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.job.MultiDownloadWorker;
import com.solleto.novel.job.UpdateWorker;
import com.solleto.novel.logic.DbCheck;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The launcher: the registered novels of the current folder, below header rows for its sub
 * folders. A header opens its folder and Back goes up to the parent. The menu registers a novel,
 * updates the current folder, and switches the check modes whose chosen novels get their update
 * flag, a folder, deletion, an unread reset or their downloaded text dropped.
 * It also owns the ad managers the other screens read.
 */
public class NovelListActivity extends AppCompatActivity {
    private static final String ACTION_UPD_UNREAD = "com.solleto.novel.UPD_UNREAD";
    private static final String ACTION_REFRESH_LIST = "com.solleto.novel.REFRESH_LIST";

    /**
     * True between onResume and onPause; workers and the reward manager answer on this screen only
     * while it is showing.
     */
    public static boolean isShowing = false;
    /**
     * Set after a registration. The list is read again on every resume, which clears it.
     */
    public static boolean removeCacheFlag = false;
    public static RewardManager rewardManager;
    public static RewardInterstitialManager rewardInterstitialManager;
    private static InterstitialManager interstitialManager;

    /**
     * Full paths of the folders shown as header rows, and the folder shown (null for the top).
     */
    public ArrayList<String> subDirNames = new ArrayList<>();
    public String currentDir = null;
    /**
     * Per folder path, the unread episodes or the novels of the folder and its sub folders,
     * as PreferenceValues.FolderNum selects.
     */
    public Map<String, Long> groupCount = new HashMap<>();
    /**
     * Novels checked or unchecked by the user in the current check mode, kept while folders change.
     */
    public Set<Long> selectedFtId = new HashSet<>();
    public Set<Long> unselectedFtId = new HashSet<>();

    private PreferenceValues pv;
    private NovelListAdapter adapter;
    private ArrayList<FetchTarget> allFtList = new ArrayList<>();
    private BannerManager bannerManager;
    private BroadcastReceiver receiver;

    public static InterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    /**
     * Loads the pixiv top page in a WebView and stores whether the user is logged in there
     * (NetworkUtil.checkLogin). It waits for the WebView, so it runs off the main thread. The
     * activity may be null; the check does not need it.
     */
    public static void checkLoginPixiv(Context context, Activity activity, boolean isTest) throws NetworkErrorException {
        String url = "https://www.pixiv.net";
        try {
            String html = NetworkUtil.getFromWebViewPublic(url, context, isTest, NetworkUtil.MODE_NORMAL);
            NetworkUtil.checkLogin(context, html, url);
        } catch (IOException e) {
            throw new NetworkErrorException(e);
        }
    }

    /**
     * Asks a showing list to read the novels again from the DB.
     */
    public static void sendBroadcastRefreshList(Context context) {
        BroadcastUtil.send(context, new Intent(ACTION_REFRESH_LIST));
    }

    /**
     * Shows once the result that an update left in the BG_UPD_MSG* preferences, with a download
     * button when new episodes wait for their text.
     */
    public static void showBgUpdMsgIfDisplay(SharedPreferences prefs, Activity activity) {
        if (!prefs.getBoolean("BG_UPD_MSG_DISPLAY", false)) {
            return;
        }
        ResultData data = new Gson().fromJson(prefs.getString("BG_UPD_MSG", ""), ResultData.class);
        boolean needDownload = prefs.getBoolean("BG_UPD_MSG_NEED_DOWNLOAD", false);
        prefs.edit().putBoolean("BG_UPD_MSG_DISPLAY", false).apply();

        String upper = data != null && data.getMsg() != null ? data.getMsg() : activity.getString(R.string.bg_upd_msg_done);
        String lower = (data != null && data.getMsg2() != null ? data.getMsg2() : "") + prefs.getString("BG_UPD_MSG_END_TIME", "");
        DialogUtils.alertTable(activity, activity.getString(R.string.update_list), data != null ? data.getData() : null, upper, lower,
                activity.getString(R.string.download), needDownload ? (dialog, which) -> MultiDownloadWorker.exec(activity) : null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pv = PreferenceValues.getInstance(getApplicationContext());
        DevelopUtil.setTheme(pv, this);
        setContentView(R.layout.activity_novel_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        bannerManager = new BannerManager(this, BannerManager.ActivityType.NOVEL_LIST);
        rewardManager = new RewardManager(this, bannerManager, pv.isLimitAdSrc());
        rewardInterstitialManager = new RewardInterstitialManager(this);
        interstitialManager = new InterstitialManager(this, pv.isLimitAdSrc());

        adapter = new NovelListAdapter(this, pv);
        ExpandableListView listView = findViewById(R.id.novelList);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            NovelListElement el = (NovelListElement) adapter.getGroup(groupPosition);
            if (el.isParent()) {
                currentDir = el.getGroup();
                showList();
            } else if (adapter.getCheckMode() != NovelListAdapter.CHECK_MODE_OFF) {
                checkboxChanged(el);
            } else {
                openNovel(el.getFetchTarget());
            }
            return true;
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            long packed = listView.getExpandableListPosition(position);
            NovelListElement el = (NovelListElement) adapter.getGroup(ExpandableListView.getPackedPositionGroup(packed));
            if (el.isParent()) {
                return false;
            }
            Intent intent = new Intent(this, NovelDetailActivity.class);
            intent.putExtra("fetch_target_id", el.getId());
            startActivity(intent);
            return true;
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveUpdate(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPD_UNREAD);
        filter.addAction(ACTION_REFRESH_LIST);
        BroadcastUtil.registerReceiver(getApplicationContext(), receiver, filter);

        // At the start: a missing data folder, and the messages kept for it.
        WebNovelApplication.checkSdCardLost(this);
        DevelopUtil.showReservedMsg(this, pv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        pv = PreferenceValues.getInstance(getApplicationContext());
        // A theme changed in the settings: night mode recreates this screen.
        if (WebNovelApplication.getNowTheme() != pv.getTheme()) {
            WebNovelApplication.setNightMode(pv);
            return;
        }
        // Registration, reading and the detail screen all change the novels, so the list is read
        // again on each return.
        removeCacheFlag = false;
        WebNovelApplication.isChangedFetchTargetData = false;
        ((ExpandableListView) findViewById(R.id.novelList)).setFastScrollEnabled(pv.getEnableListFastScroll());
        loadList();
        loadAd();
        showBgUpdMsgIfDisplay(pv.getPreferences(), this);
        showImportantMsg();
    }

    @Override
    protected void onPause() {
        isShowing = false;
        bannerManager.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
        bannerManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (adapter.getCheckMode() != NovelListAdapter.CHECK_MODE_OFF) {
            endCheckMode();
        } else if (currentDir != null) {
            String[] dirs = StringUtil.splitPath(currentDir);
            currentDir = dirs.length > 1 ? currentDir.substring(0, currentDir.length() - dirs[dirs.length - 1].length() - 1) : null;
            showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.novel_list, menu);
        return true;
    }

    /**
     * A check mode shows only its done and cancel items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean checking = adapter.getCheckMode() != NovelListAdapter.CHECK_MODE_OFF;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            boolean checkItem = item.getItemId() == R.id.action_check_done || item.getItemId() == R.id.action_check_cancel;
            item.setVisible(checkItem == checking);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            DialogUtils.inputDialog(this, getString(R.string.NewNovelRegistMsg), "", (dialog, which) -> {
                EditText editText = ((AlertDialog) dialog).findViewById(R.id.editText);
                Intent intent = new Intent(this, FetchActivity.class);
                intent.putExtra("url", editText.getText().toString());
                startActivity(intent);
            });
        } else if (id == R.id.action_update || id == R.id.action_update_and_dl) {
            // The current folder and its sub folders, or every novel at the top. UpdateWorker
            // releases the lock when it ends.
            if (!ListUpdateDialogForLoop.beginMultiUpdate(getApplicationContext())) {
                DialogUtils.alert(this, null, getString(R.string.in_progress_multi_update));
                return true;
            }
            // The result and progress of the last run are cleared, as BackgroundUpdate does.
            pv.setMultiUpdateResultInfo("");
            pv.getPreferences().edit().remove("PREF_UPDATE_PROGRESS").apply();
            WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(UpdateWorker.UNIQUE_WORK_NAME_FOR_MULTI, ExistingWorkPolicy.KEEP,
                    UpdateWorker.getRequestForMulti(UpdateWorker.CallFrom.NoveliList, id == R.id.action_update_and_dl, currentDir, false));
        } else if (id == R.id.action_select_update) {
            startCheckMode(NovelListAdapter.CHECK_MODE_UPDATE);
        } else if (id == R.id.action_move_folder) {
            startCheckMode(NovelListAdapter.CHECK_MODE_MOVE_FOLDER);
        } else if (id == R.id.action_delete_novel) {
            startCheckMode(NovelListAdapter.CHECK_MODE_DELETE);
        } else if (id == R.id.action_reset_read) {
            startCheckMode(NovelListAdapter.CHECK_MODE_RESET);
        } else if (id == R.id.action_drop_cache) {
            startCheckMode(NovelListAdapter.CHECK_MODE_DROP_CACHE);
        } else if (id == R.id.action_reward) {
            rewardManager.startShow(this, bannerManager, false);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_check_done) {
            finishCheckMode();
        } else if (id == R.id.action_check_cancel) {
            endCheckMode();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void checkboxChanged(NovelListElement el) {
        boolean checked = !el.isChecked();
        el.setChecked(checked);
        if (checked) {
            selectedFtId.add(el.getId());
            unselectedFtId.remove(el.getId());
        } else {
            selectedFtId.remove(el.getId());
            unselectedFtId.add(el.getId());
        }
        adapter.notifyDataSetChanged();
    }

    public void showProgressBar() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public void dismissFullCover() {
        findViewById(R.id.full_cover).setVisibility(View.GONE);
    }

    /**
     * A novel whose only page is its contents page opens that page in the reader's single-page
     * mode when the settings skip such lists.
     */
    private void openNovel(FetchTarget ft) {
        Intent intent;
        List<Episode> episodes = Collections.emptyList();
        if (pv.isEnableSkipSinglePageNovel()) {
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            try {
                episodes = Episode.findAllEpisode(helper.getWritableDatabase(), ft.id);
            } finally {
                DatabaseHelper.closeInstance(helper);
            }
        }
        if (ft.isOnlineMode()) {
            intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", ft.url);
        } else if (episodes.size() == 1 && episodes.get(0).no == 0) {
            intent = new Intent(this, EpisodeActivity.class);
            intent.putExtra("fetch_target_id", ft.id);
            intent.putExtra("episode_id", episodes.get(0).id);
            intent.putExtra("single_page", true);
        } else {
            intent = new Intent(this, EpisodeListActivity.class);
            intent.putExtra("fetch_target_id", ft.id);
        }
        startActivity(intent);
    }

    private void loadList() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            allFtList = FetchTarget.searchAll(db);
        } catch (SQLiteException e) {
            onDbBroken();
            return;
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
        if (pv.getPreferences().getBoolean(PreferenceValues.KEY_DB_CHECK_MODE, false)) {
            WebNovelApplication.disableDbCheckMode();
        }
        showList();
    }

    /**
     * The novels could not be read. The first time DbCheck finds and deletes the broken novels and
     * the list is read again; the check mode stays stored until a read succeeds, so a read that
     * still fails (after the check, or in a later start) opens the repair screen instead.
     */
    private void onDbBroken() {
        if (!pv.getPreferences().getBoolean(PreferenceValues.KEY_DB_CHECK_MODE, false)) {
            WebNovelApplication.enableDbCheckMode();
            new DbCheck().showConfirm(this, title -> showProgressBar(), () -> {
                dismissProgressBar();
                loadList();
            });
            return;
        }
        Intent intent = new Intent(this, FixDbActivity.class);
        intent.putExtra("msg", "データベースを読み込めませんでした。データベースの修復を実行してください。");
        startActivity(intent);
        finish();
    }

    /**
     * The important notice MessagingService kept, once; it is looked for at each start of the app
     * and after each message.
     */
    private void showImportantMsg() {
        if (!MessagingService.needCheckImportantInfo) {
            return;
        }
        MessagingService.needCheckImportantInfo = false;
        MessagingService.needToShowImportantInfo = false;
        MessagingService.ImportantMsg msg = MessagingService.ImportantMsg.fromJson(pv.getImportantMsg());
        if (msg != null) {
            pv.setImportantMsg("");
            DialogUtils.alertImportant(this, msg.title, StringUtil.isEmpty(msg.url) ? msg.body : msg.body + "\n\n" + msg.url);
        }
    }

    /**
     * Builds the rows of currentDir from the novels read last: its direct sub folders, then its
     * own novels.
     */
    private void showList() {
        adapter.setSetting(pv);
        groupCount.clear();
        subDirNames = new ArrayList<>();
        ArrayList<FetchTarget> ftList = new ArrayList<>();
        for (FetchTarget ft : allFtList) {
            String group = StringUtil.isEmpty(ft.group) ? null : ft.group;
            if (Objects.equals(group, currentDir)) {
                ftList.add(ft);
            }
            if (group == null) {
                continue;
            }
            addGroupCount(group, adapter.getFolderNum() == PreferenceValues.FolderNum.FOLDER_NUM_UNREAD ? ft.unread : 1);
            String subDir = getSubDir(group);
            if (subDir != null && !subDirNames.contains(subDir)) {
                subDirNames.add(subDir);
            }
        }
        Collections.sort(subDirNames);
        adapter.set(ftList, true, subDirNames);
        adapter.notifyDataSetChanged();
        setTitle(currentDir == null ? getString(R.string.app_name) : StringUtil.getDisplayGroup(currentDir));
    }

    /**
     * Adds to the count of the folder and of each folder above it.
     */
    private void addGroupCount(String group, long count) {
        String path = null;
        for (String dir : StringUtil.splitPath(group)) {
            path = path == null ? dir : path + "/" + dir;
            Long old = groupCount.get(path);
            groupCount.put(path, (old == null ? 0L : old) + count);
        }
    }

    /**
     * The direct sub folder of currentDir that holds the group, or null when it lies elsewhere.
     */
    private String getSubDir(String group) {
        String rest;
        if (currentDir == null) {
            rest = group;
        } else if (group.startsWith(currentDir + "/")) {
            rest = group.substring(currentDir.length() + 1);
        } else {
            return null;
        }
        String dir = StringUtil.splitPath(rest)[0];
        return currentDir == null ? dir : currentDir + "/" + dir;
    }

    /**
     * UPD_UNREAD carries one novel's new unread count (from ListUpdateDialogForLoop), the result
     * message of an update (show_upd_msg, or the text of UpdateWorker); REFRESH_LIST asks for a
     * new read.
     */
    private void receiveUpdate(Intent intent) {
        if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
            loadList();
            return;
        }
        if (intent.getBooleanExtra("show_upd_msg", false)) {
            showBgUpdMsgIfDisplay(pv.getPreferences(), this);
            return;
        }
        String text = intent.getStringExtra(BroadcastUtil.EXTRA_TEXT);
        if (text != null) {
            DialogUtils.alert(this, getString(R.string.update_list), text);
            return;
        }
        long id = intent.getLongExtra("id", -1);
        int unread = intent.getIntExtra("unread", 0);
        long updateDate = intent.getLongExtra("update_date", -1);
        for (FetchTarget ft : allFtList) {
            if (ft.id == id) {
                ft.unread = unread;
                if (updateDate != -1) {
                    ft.setUpdate_date(new SQLiteDate(new Date(updateDate)));
                }
            }
        }
        String group = intent.getStringExtra("group");
        if (StringUtil.isNotEmpty(group) && adapter.getFolderNum() == PreferenceValues.FolderNum.FOLDER_NUM_UNREAD) {
            addGroupCount(group, unread - intent.getIntExtra("pre_unread", 0));
        }
        adapter.notifyDataSetChanged();
    }

    private void loadAd() {
        if (pv.isShowAd()) {
            bannerManager.initDisplayArea();
            if (WebNovelApplication.initializedAdMob) {
                bannerManager.resume();
            } else {
                WebNovelApplication.initMobileAds(getApplicationContext(), pv, bannerManager, getApplication());
            }
            rewardManager.setOther(this, bannerManager);
            // An interstitial that the browser loaded is shown on return here.
            interstitialManager.tryShow();
            // A reward video that finished loading while another screen showed is offered here.
            if (rewardManager.isWaitingEnd()) {
                rewardManager.showWaitingResult(this, bannerManager);
            }
        } else {
            bannerManager.hide();
        }
    }

    private void startCheckMode(int mode) {
        selectedFtId.clear();
        unselectedFtId.clear();
        adapter.setCheckMode(mode);
        showList();
        invalidateOptionsMenu();
    }

    private void endCheckMode() {
        adapter.setCheckMode(NovelListAdapter.CHECK_MODE_OFF);
        selectedFtId.clear();
        unselectedFtId.clear();
        loadList();
        invalidateOptionsMenu();
    }

    /**
     * Done in a check mode: the update flags are written at once; moving asks for the folder, and
     * the other modes for a confirmation.
     */
    private void finishCheckMode() {
        int mode = adapter.getCheckMode();
        if (mode == NovelListAdapter.CHECK_MODE_UPDATE) {
            applyToChecked(mode, null);
        } else if (selectedFtId.isEmpty()) {
            endCheckMode();
        } else if (mode == NovelListAdapter.CHECK_MODE_MOVE_FOLDER) {
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                DialogUtils.inputGroupDialog(db, this, getString(R.string.action_move_folder), currentDir, (dialog, which) -> {
                    EditText editText = ((AlertDialog) dialog).findViewById(R.id.editText);
                    applyToChecked(mode, editText.getText().toString());
                });
            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(helper);
                }
            }
        } else {
            int msg = mode == NovelListAdapter.CHECK_MODE_DELETE ? R.string.confirm_delete_novel
                    : mode == NovelListAdapter.CHECK_MODE_RESET ? R.string.confirm_reset_read : R.string.confirm_drop_cache;
            DialogUtils.alert(this, getString(R.string.confirm), getString(msg, selectedFtId.size()), (dialog, which) -> applyToChecked(mode, null));
        }
    }

    /**
     * Writes the check mode's change for the chosen novels, then leaves the mode.
     */
    private void applyToChecked(int mode, String group) {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (long id : selectedFtId) {
                FetchTarget ft = FetchTarget.findById(db, id);
                if (mode == NovelListAdapter.CHECK_MODE_UPDATE) {
                    ft.setEnableUpdate(true);
                    ft.update(db);
                    ft.updateFetchStopFlg(db);
                } else if (mode == NovelListAdapter.CHECK_MODE_MOVE_FOLDER) {
                    ft.setGroup(group);
                    ft.update(db);
                } else if (mode == NovelListAdapter.CHECK_MODE_DELETE) {
                    FetchTarget.deleteById(db, id);
                } else if (mode == NovelListAdapter.CHECK_MODE_RESET) {
                    for (Episode ep : Episode.findAllEpisode(db, id)) {
                        if (ep.setUnreadWithoutUpd(ft, false)) {
                            ep.update(db);
                        }
                    }
                    FetchTarget.updateUnread(db, id);
                } else {
                    for (Episode ep : Episode.findAllEpisode(db, id)) {
                        if (ep.is_fetched == 1) {
                            ep.dropCache(ft);
                            ep.update(db);
                        }
                    }
                }
            }
            if (mode == NovelListAdapter.CHECK_MODE_UPDATE) {
                for (long id : unselectedFtId) {
                    FetchTarget ft = FetchTarget.findById(db, id);
                    ft.setEnableUpdate(false);
                    ft.update(db);
                    ft.updateFetchStopFlg(db);
                }
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
        endCheckMode();
    }
}
