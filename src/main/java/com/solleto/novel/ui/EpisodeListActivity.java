package com.solleto.novel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.NovelDetailActivity;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.databinding.ActivityEpisodeListBinding;
import com.solleto.novel.databinding.ListItemEpisodeBinding;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.UpdateWorker;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.EpisodeManager;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.tategaki.TategakiTextConverter;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The episodes of one novel (extra fetch_target_id), with their chapter headings and read,
 * revised and downloaded marks. Tapping one opens the reader; the menu updates the index,
 * downloads the episodes and opens the novel's details. While this screen is shown the jobs it
 * starts answer with a UPD_FETCH broadcast, and the list is read again.
 */
public class EpisodeListActivity extends AppCompatActivity {
    private static final String TAG = "EpisodeListActivity";
    public static final String RECEIVER_ACTION = "com.solleto.novel.UPD_FETCH";

    /**
     * True between onResume and onPause. DownloadWorker and UpdateWorker send their result as a
     * broadcast instead of a notification while it is set.
     */
    public static boolean isShowing = false;
    /**
     * Set by NovelDetailActivity after saving: the novel is read again on return.
     */
    public static boolean needFtReload = false;
    /**
     * Set by every Episode.update: the list is read again on return.
     */
    public static boolean needReload = false;

    private ActivityEpisodeListBinding binding;
    private PreferenceValues pv;
    private long ftId;
    private FetchTarget ft;
    private final List<Episode> episodes = new ArrayList<>();
    private final Map<Long, String> chapterTitles = new HashMap<>();
    private final EpisodeAdapter adapter = new EpisodeAdapter();
    private UpdateReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pv = PreferenceValues.getInstance(getApplicationContext());
        DevelopUtil.setTheme(pv, this);
        binding = ActivityEpisodeListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ftId = getIntent().getLongExtra("fetch_target_id", -1);
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ft = FetchTarget.findById(db, ftId);
            if (ft != null) {
                ft.updateLastOpen(db);
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
        if (ft == null) {
            Toast.makeText(this, R.string.ep_list_no_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        binding.episodeList.setAdapter(adapter);
        binding.episodeList.setOnItemClickListener((parent, view, position, id) -> openEpisode(episodes.get(position)));
        binding.listUpdateButton.setOnClickListener(v -> updateList());
        binding.listUpdateButton.setVisibility(pv.isUpdateBtn() ? View.VISIBLE : View.GONE);
        binding.multiFetchBtn.setOnClickListener(v -> download());
        refreshList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        try {
            BroadcastUtil.registerReceiver(getApplicationContext(), receiver, filter);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            receiver = null;
        }
        // Back from the reader (read marks), from a job's work, or from the novel's details.
        if (needReload || needFtReload) {
            boolean reloadFt = needFtReload;
            needFtReload = false;
            refreshList(reloadFt);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.episode_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_update) {
            updateList();
            return true;
        } else if (id == R.id.action_download) {
            download();
            return true;
        } else if (id == R.id.openDetail) {
            Intent intent = new Intent(this, NovelDetailActivity.class);
            intent.putExtra("fetch_target_id", ft.id);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the episodes and the chapter headings again; reloadFt reads the novel too (its title,
     * chapters and counts may have changed).
     */
    public void refreshList(boolean reloadFt) {
        needReload = false;
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            if (reloadFt) {
                FetchTarget reloaded = FetchTarget.findById(db, ftId);
                if (reloaded != null) {
                    ft = reloaded;
                }
            }
            // Chapters whose first episode was not stored yet when they were read are matched
            // now (in memory only).
            List<EpisodeManager.ChapterData> chapters = EpisodeManager.getChapterDataList(ft);
            EpisodeManager.fillEpisodeIdOfNaroChapterData(db, ft, chapters);
            chapterTitles.clear();
            for (EpisodeManager.ChapterData cd : chapters) {
                if (cd.beginEpId != -1) {
                    chapterTitles.put(cd.beginEpId, cd.chapterTitle);
                }
            }
            boolean isCheckTarget = isCheckTarget(ft);
            episodes.clear();
            for (Episode ep : Episode.findAllEpisode(db, ft.id)) {
                if (!checkEpIsUnshowableData(ft, ep, isCheckTarget)) {
                    episodes.add(ep);
                }
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
        setTitle(ft.getTitle());
        showNovelInfo();
        adapter.notifyDataSetChanged();
    }

    /**
     * The novel's author, series, tags and last update above the episodes, unless the settings
     * leave it out.
     */
    private void showNovelInfo() {
        StringBuilder info = new StringBuilder();
        for (String line : new String[]{ft.userName == null ? null : "作者: " + ft.userName, ft.series, ft.getDisplayTags(),
                ft.getDisplayUpdateDate()}) {
            if (StringUtil.isNotEmpty(line)) {
                info.append(info.length() > 0 ? "\n" : "").append(line);
            }
        }
        ((TextView) findViewById(R.id.novel_info)).setText(info);
        binding.metaInfo.setVisibility(pv.isRemoveNovelInfo() || info.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A pixiv novel registered for one tag: its episodes are checked against that tag.
     */
    public static boolean isCheckTarget(FetchTarget ft) {
        return ft.url.contains("pixiv.net") && GetIndexPixiv.getTargetTag(ft.url) != null;
    }

    /**
     * True for an episode the list never shows: on a check target, one whose known tags lack the
     * novel's tag (the test Fetch.checkPixivTag makes on a fetched page). Unknown tags keep it.
     */
    public static boolean checkEpIsUnshowableData(FetchTarget ft, Episode ep, boolean isCheckTarget) {
        if (!isCheckTarget) {
            return false;
        }
        String epTag = ep.getTagsForDisplay();
        if (StringUtil.isEmpty(epTag)) {
            return false;
        }
        try {
            String targetTag = URLDecoder.decode(GetIndexPixiv.getTargetTag(ft.url), "UTF-8");
            return !epTag.contains(targetTag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The vertical reader when it is chosen in the settings and can show this site, else the
     * normal one (which itself hands over to the safe reader when that is chosen).
     */
    private void openEpisode(Episode ep) {
        Class<?> reader = EpisodeActivity.class;
        if (pv.getEnableTategakiView() == 1 && TategakiTextConverter.createInstance(ep.url) != null) {
            reader = TategakiActivity.class;
        }
        Intent intent = new Intent(this, reader);
        intent.putExtra("fetch_target_id", ft.id);
        intent.putExtra("episode_id", ep.id);
        startActivity(intent);
    }

    private void updateList() {
        if (!ListUpdateDialogForLoop.beginMultiUpdate(getApplicationContext())) {
            DialogUtils.alert(this, null, getString(R.string.in_progress_multi_update));
            return;
        }
        // Revised pages are looked for and downloaded again when the settings ask for it.
        boolean withUpdated = pv.getSingleNovelDlWithUpdatedPage();
        WorkManager.getInstance(getApplicationContext())
                .enqueue(UpdateWorker.getRequest(ft.id, UpdateWorker.CallFrom.EpisodeList, false, withUpdated, withUpdated, false));
        Toast.makeText(this, R.string.ep_list_update_started, Toast.LENGTH_SHORT).show();
    }

    private void download() {
        if (!ListUpdateDialogForLoop.beginMultiUpdate(getApplicationContext())) {
            DialogUtils.alert(this, null, getString(R.string.in_progress_multi_update));
            return;
        }
        pv.setDlResultInfo("");
        // With revised pages too: only those once every page is downloaded.
        boolean allFetched = true;
        for (Episode ep : episodes) {
            allFetched &= ep.is_fetched == 1;
        }
        WorkManager.getInstance(getApplicationContext()).enqueue(!pv.getSingleNovelDlWithUpdatedPage()
                ? DownloadWorker.getRequest(ft.id, DownloadWorker.CallFrom.EpisodeList)
                : allFetched ? DownloadWorker.getRequestDownloadUpdatedEp(ft.id, DownloadWorker.CallFrom.EpisodeList)
                : DownloadWorker.getRequestDownloadNotDlAndUpdated(ft.id, DownloadWorker.CallFrom.EpisodeList));
        Toast.makeText(this, R.string.ep_list_download_started, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result of an update or download started here.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra(BroadcastUtil.EXTRA_TEXT);
            if (StringUtil.isNotEmpty(msg)) {
                Toast.makeText(EpisodeListActivity.this, msg, Toast.LENGTH_LONG).show();
            }
            refreshList(true);
        }
    }

    private class EpisodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Episode getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return episodes.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemEpisodeBinding item;
            if (convertView == null) {
                item = ListItemEpisodeBinding.inflate(getLayoutInflater(), parent, false);
                item.getRoot().setTag(item);
            } else {
                item = (ListItemEpisodeBinding) convertView.getTag();
            }
            Episode ep = episodes.get(position);
            String chapterTitle = chapterTitles.get(ep.id);
            setText(item.chapterTitle, chapterTitle, chapterTitle != null);
            String title = ep.getDisplayTitle();
            item.title.setText(StringUtil.isEmpty(title) ? ep.url : title);
            // Grey until the text is downloaded.
            item.title.setTextColor(ContextCompat.getColor(EpisodeListActivity.this,
                    ep.is_fetched == 1 ? R.color.text : R.color.textNoCache));
            item.read.setVisibility(ep.is_read == 0 ? View.VISIBLE : View.INVISIBLE);
            // Revised on the site (1), or revised text not read yet (2).
            item.isUpdate.setVisibility(ep.is_updated != 0 ? View.VISIBLE : View.GONE);
            item.checkbox.setVisibility(View.GONE);
            // The minimal rows leave out the meta lines; their size is a setting.
            boolean meta = !pv.getEpisodeListShowMin();
            setText(item.url, ep.url, meta && pv.isShowUrl_ep());
            SQLiteDate date = ep.getUpdateDate();
            setText(item.updateDate, date != null ? new SimpleDateFormat(TimeUtil.FORMAT_1).format(date) : null,
                    meta && pv.isShowUpdateDate_ep());
            setText(item.tags, ep.getTagsForDisplay(), meta && pv.isShowTags_ep());
            setText(item.series, ep.series, meta && pv.isShowSeries_ep());
            int metaSize = pv.getEpListMetaSize() == PreferenceValues.META_SIZE_LARGE ? 14 : 12;
            for (TextView text : new TextView[]{item.url, item.updateDate, item.tags, item.series}) {
                text.setTextSize(metaSize);
            }
            item.getRoot().setBackgroundColor(ContextCompat.getColor(EpisodeListActivity.this,
                    pv.getEpListColor() == 1 && ep.is_read == 1 ? R.color.list_item_read : R.color.list_item));
            return item.getRoot();
        }

        private void setText(TextView view, String text, boolean show) {
            if (show && StringUtil.isNotEmpty(text)) {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads one page for Fetch's asynchronous page loads: executeOnExecutor, then get(). The page
     * source is the result, null on failure; NetworkUtil.loadUrl's exceptions are kept in the
     * flags for the caller to read after get().
     */
    public static class AsyncLoadUrl extends AsyncTask<String, Void, String> {
        private final String userAgent;
        private final Context context;
        public boolean isNoRegist = false;
        public boolean isNotFound = false;
        public boolean isNoConnection = false;
        public boolean isNoLogin = false;

        public AsyncLoadUrl(String userAgent, Context context) {
            this.userAgent = userAgent;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                return NetworkUtil.loadUrl(urls[0], userAgent, context);
            } catch (Exception e) {
                // loadUrl throws its checked exceptions undeclared. NoRegistException is a
                // FileNotFoundException, so it is tested first.
                if (e instanceof NoRegistException) {
                    isNoRegist = true;
                } else if (e instanceof FileNotFoundException) {
                    isNotFound = true;
                } else if (e instanceof NoConnectionException) {
                    isNoConnection = true;
                } else if (e instanceof NoLoginException) {
                    isNoLogin = true;
                }
                Log.d(TAG, "load failed " + urls[0] + " : " + e);
                return null;
            }
        }
    }
}
