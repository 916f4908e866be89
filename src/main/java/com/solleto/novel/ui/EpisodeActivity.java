/*
 * Shows one stored web-novel episode in a NovelWebView, fetching its page in the background when
 * no page data is stored, and keeps its read state, scroll position and last-viewed id up to date.
 * onCreate works out which episode to show from saved state, the static movePageId, intent extras
 * or a stored preference, in that order of priority. It then looks up the episode's fetch target,
 * wires an EpisodeWebViewClient, and either loads the stored page or starts DoFetchPageTask. The
 * options menu and the popup built by createPopupMenuItems both send (group, itemId) pairs through
 * processMenu. onResume may hand the episode to TategakiActivity or one of the SafeEpisode
 * activities, reload settings or recreate the screen, and drive banner and reward ads. Speech runs
 * through TTSService and a TextToSpeechFragment, and several static fields pass one-shot requests
 * between this screen and others.
 */
package com.solleto.novel.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.EpisodeWebViewClient;
import com.solleto.novel.NovelDetailActivity;
import com.solleto.novel.NovelWebView;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.SafeEpisode2Activity;
import com.solleto.novel.SafeEpisodeActivity;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.BannerManager;
import com.solleto.novel.ad.InterstitialManager;
import com.solleto.novel.ad.RewardInterstitialManager;
import com.solleto.novel.ad.RewardManager;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.job.TTSService;
import com.solleto.novel.logic.DataCheckTool;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.EpisodeViewerLogic;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.TargetSiteLogic;
import com.solleto.novel.ui.component.PopupMenuAdapter;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.DomainController;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.FontRepository;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class EpisodeActivity
        extends AppCompatActivity
        implements AppCompatCallback
{
    /**
     * Request code passed to SettingsActivity.checkIgnoreBatteryOptimizations when onResume finds
     * the one-shot battery-optimization flag set.
     */
    private static final int REQUEST_CODE_BATTERY_OPT = 110;
    /**
     * Episode id to jump to, shared across instances; -1 means no pending move. onCreate uses it
     * in place of the intent's id, and closeFragmentTTS loads it once speech ends. Both reset it
     * to -1 after reading, so each request is used once.
     */
    public static long movePageId = -1;
    /**
     * When true, the next onPause skips writing KEY_LAST_VIEW_PAGE and clears the flag. A pending
     * reset also stops onResume from recreating the screen after a return from settings.
     */
    public static boolean resetTheme;
    /**
     * Set to request a theme change; onResume re-applies the theme and recreates, and onCreate
     * clears it after applying the theme.
     */
    public static boolean changeTheme;
    /**
     * Flipped only by debug item 7 in processMenu. Nothing else in this class reads it.
     */
    public static boolean earlyDismissProgressBar;
    /**
     * Scroll wait in milliseconds. Debug items change it in steps of 100, and each onPause reloads
     * it from pv.getEpisodeViewWait(), so a debug change lasts only until the screen pauses.
     */
    public static int debugScrollWaitTime = 100;
    /**
     * Set by setEpisode for .syosetu.com URLs; while true, createPopupMenuItems leaves out the
     * re-download item.
     */
    private boolean isStopDownload = false;
    @NonNull
    public BannerManager bannerManager;
    NovelWebView webView;
    public int episodeListActivityMode;
    public String episodeListActivityKeyword;
    public boolean inBottom = false;
    @NonNull
    public EpisodeWebViewClient client;
    public boolean onChangeToTategakiActivity = false;
    PreferenceValues pv;
    /**
     * Prefix for the "download needed but offline" toast. checkNeedDownload fills it when the page
     * data is empty; otherwise it stays empty.
     */
    String reloadReason = "";
    /**
     * Set just before opening SettingsActivity from the menu. onResume consumes it to reload view
     * settings and, unless a theme reset is pending, recreate the screen.
     */
    private boolean isBackFromSetting = false;
    public FetchTarget target = null;
    private PreferenceValues.Theme theme;
    private Episode ep = null;
    public boolean isPageSearch = false;
    public View progressBar;
    /**
     * From the "single_page" extra; it adds the novel-detail and send-data items to the popup
     * menu.
     */
    private boolean isSinglePageMode = false;
    /**
     * When true, the popup menu offers the word-conversion screen (group 12, item 1).
     */
    public boolean hasNameSetting = false;
    /**
     * Mirrors the limit set on the web view in onCreate when the episode URL is copy-limited.
     */
    private boolean isLimitCopy = false;
    public TargetSiteLogic targetSiteLogic = new TargetSiteLogic(this);
    /**
     * Scroll Y from the previous scroll event, used to compute the next delta.
     */
    int oldY = 0;
    /**
     * Signed scroll delta of the latest scroll event; positive means the page moved down. It is
     * forced to 0 at the top or bottom of the page and on configuration changes.
     */
    int scrollPower = 0;
    /**
     * One-shot flag: the next scroll event is ignored for scrollPower and only updates oldY. It is
     * set before rotations and programmatic debug scrolls.
     */
    public boolean ignoreUpdateScrollPower = false;
    Toolbar toolbar;
    ViewGroup toolbarBox;
    View bottomMenu;
    View bottomMenuSearch;
    View bottomMenuShadow;
    /**
     * True from t2t until closeFragmentTTS; read through isSpeech().
     */
    private boolean speechOn = false;
    /**
     * Non-null while the speech panel is open. onBackPressed closes the panel instead of leaving
     * the screen whenever this is set.
     */
    TextToSpeechFragment fragment;
    /**
     * Copied from the volume-scroll episode-move preference at the end of loadAd.
     */
    public boolean enableMoveEpOnSoftScroll = false;
    /**
     * True while DoFetchPageTask runs; doFetchPage sets it and the task's finally block clears it,
     * even when the fetch fails.
     */
    public boolean isDownloading = false;
    /**
     * When true, the fetch task starts speech once the downloaded page is loaded.
     */
    public boolean isWaitStartSpeech = false;
    /**
     * Stopped and shut down in onDestroy when it is set.
     */
    private TextToSpeech textToSpeech;

    /**
     * Downloads the current episode with the mobile user agent, then shows it. Its arguments are
     * positional and must arrive as activity, episode, fetch target and web-view client, the order
     * doFetchPage passes them in.
     */
    private static class DoFetchPageTask extends AsyncTask<Object, Void, Void>
    {
        @Override
        protected Void doInBackground(@NonNull final Object... objects)
        {
            EpisodeActivity parentActivity = (EpisodeActivity) objects[0];
            Episode ep = (Episode) objects[1];
            FetchTarget ft = (FetchTarget) objects[2];
            EpisodeWebViewClient client = (EpisodeWebViewClient) objects[3];

            DatabaseHelper helper = DatabaseHelper.getInstance(parentActivity.getApplicationContext());
            SQLiteDatabase db = null;
            try
            {
                db = helper.getWritableDatabase();
                // The episode is marked read in memory before the fetch. isUnread remembers
                // whether it had been unread, so the target's unread count is lowered only for a
                // first read.
                boolean isUnread = false;
                if (ep.is_read == 0)
                {
                    isUnread = true;
                    ep.is_read = 1;
                }

                // Fetch.fetchPageAsync runs here on the task's background thread with the open
                // database.
                Fetch.fetchPageAsync(db, ep, DevelopUtil.getMobileModeUA(), parentActivity);

                // Example: a target with unread = 5 fetching an unread episode ends with unread =
                // 4 written back; fetching an already-read episode leaves it at 5.
                if (isUnread)
                {
                    // 未読を既読にする処理
                    ft.unread--;
                    ft.update(db);
                }
                // The fetched episode is shown at its stored anchor, so a saved page position
                // inside the episode is kept.
                client.loadEpisode(ep, ep.anchor);
                // Speech waits for the page to be stored and loaded. t2t is called from this
                // background thread, which is why it posts its view change to the UI thread. The
                // wait is used up here, so a later download does not start speech again.
                if (parentActivity.isWaitStartSpeech)
                {
                    parentActivity.isWaitStartSpeech = false;
                    parentActivity.t2t();
                }
            }
            catch (NetworkErrorException e)
            {
                // Each known failure below shows an error dialog whose button closes the activity,
                // because there is no page to show.
                e.printStackTrace();
                DialogUtils.alertThenExec(parentActivity,"エラー","ダウンロード失敗", (dialog, which) -> {
                    parentActivity.finish();
                });
            }
            catch (NoRegistException e)
            {
                DialogUtils.alertThenExec(parentActivity,"エラー",parentActivity.getString(R.string.error_no_regist), (dialog, which) -> {
                    parentActivity.finish();
                });
            }
            catch (FileNotFoundException e)
            {
                DialogUtils.alertThenExec(parentActivity,"エラー",parentActivity.getString(R.string.error_file_not_found), (dialog, which) -> {
                    parentActivity.finish();
                });
            }
            catch (NoConnectionException e)
            {
                DialogUtils.alertThenExec(parentActivity,"エラー",parentActivity.getString(R.string.error_no_connection), (dialog, which) -> {
                    parentActivity.finish();
                });
            }
            catch (NoLoginException e)
            {
                DialogUtils.alertThenExec(parentActivity,"エラー",parentActivity.getString(R.string.error_no_login), (dialog, which) -> {
                    parentActivity.finish();
                });
            }
            catch (Exception e)
            {
                // A disk-full failure is recorded as the crash reason before the exception is
                // rethrown. Any exception not caught above therefore still ends the task with an
                // error.
                if (DevelopUtil.isDiskFullException(e))
                {
                    PreferenceValues.getInstance(parentActivity).setCrashReason("空き容量が不足しています。");
                }

                throw e;
            }
            finally
            {
                // Runs on success and failure alike. The shared helper is released only if a
                // database was actually opened.
                parentActivity.isDownloading = false;
                if (db != null)
                {
                    DatabaseHelper.closeInstance(helper);
                }
            }

            return null;
        }
    }

    /**
     * Re-downloads the current episode with the PC user agent for the debug menu. Errors are
     * reported in a dialog, but the screen stays open.
     */
    private static class PCGet extends AsyncTask<Void, Void, Void>
    {
        /**
         * Held weakly so the pending task does not keep a closed activity alive; doInBackground
         * does nothing once it has been collected.
         */
        WeakReference<EpisodeActivity> act;

        PCGet(@NonNull final EpisodeActivity parentActivity)
        {
            act = new WeakReference<>(parentActivity);
        }

        @Override
        protected Void doInBackground(final Void... vs)
        {
            EpisodeActivity parentActivity = act.get();
            if (parentActivity == null)
            {
                return null;
            }

            DatabaseHelper helper = DatabaseHelper.getInstance(parentActivity.getApplicationContext());
            SQLiteDatabase db = null;
            try
            {
                db = helper.getWritableDatabase();
                // Reads ep and client from the activity at run time, so a change of episode before
                // the task runs makes it fetch the newer one.
                Fetch.fetchPageAsync(db, parentActivity.ep, DevelopUtil.getPcModeUA(), parentActivity);
                parentActivity.client.loadEpisode(parentActivity.ep, parentActivity.ep.anchor);
            }
            catch (NetworkErrorException e)
            {
                e.printStackTrace();
                DialogUtils.alertError(parentActivity,"ネットワークエラー");
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                DialogUtils.alertError(parentActivity,parentActivity.getString(R.string.error_file_not_found));
            }
            catch (NoConnectionException e)
            {
                DialogUtils.alertError(parentActivity,parentActivity.getString(R.string.error_no_connection));
            }
            catch (NoLoginException e)
            {
                DialogUtils.alertError(parentActivity,parentActivity.getString(R.string.error_no_login));
            }
            finally
            {
                if (db != null)
                {
                    DatabaseHelper.closeInstance(helper);
                }
            }

            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pv = PreferenceValues.getInstance(getApplicationContext());
        theme = WebNovelApplication.getNowTheme();
        Log.d("theme", "Episode - theme " + theme);
        // The theme is applied before setContentView, which is the point where a theme must be set
        // for the inflated views to use it.
        DevelopUtil.setTheme(pv, this);
        // Clears any pending theme-change request, because this onCreate has just applied the
        // current theme.
        changeTheme = false;
        setContentView(R.layout.act_episode);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        bottomMenu = findViewById(R.id.episode_bottom_menu);
        bottomMenuSearch = findViewById(R.id.episode_bottom_menu_search);
        bottomMenuShadow = findViewById(R.id.episode_bottom_menu_shadow);
        // Empty click listeners make these bars consume taps, so touches on them do not fall
        // through to the page underneath.
        bottomMenu.setOnClickListener(v -> {});
        bottomMenuSearch.setOnClickListener(v -> {});
        findViewById(R.id.ad_view).setOnClickListener(v -> {});

        // ツールバーの表示切り替え
        if (pv.isHideToolbar())
        {
            // In hide-toolbar mode the toolbar is moved from appbar into the appbar_hide container
            // at index 0. toolbarBox records whichever container holds it, and every later show or
            // hide acts on that container.
            ViewGroup box = findViewById(R.id.appbar);
            box.removeView(toolbar);
            box.setVisibility(View.GONE);
            box = findViewById(R.id.appbar_hide);
            box.addView(toolbar, 0);
            box.setVisibility(View.VISIBLE);
            toolbarBox = box;
        }
        else
        {
            ViewGroup box = findViewById(R.id.appbar);
            box.setVisibility(View.VISIBLE);
            toolbarBox = box;

            findViewById(R.id.appbar_hide).setVisibility(View.GONE);
        }

        Log.d("debug", "プログレスバーshow");
        // The progress view is looked up before the banner manager and web view are created,
        // because showProgressBar reads it.
        progressBar = findViewById(R.id.progressbar);
        this.showProgressBar();

        bannerManager = new BannerManager(this, BannerManager.ActivityType.EP_PAGE);

        WebNovelApplication.backToNovelList = true;

        FrameLayout layout = findViewById(R.id.webview_as_contents);

        // WebView
        final HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(pv.getPreferences());
        // The web view layout depends on the background color: a background close to the
        // night-theme color uses webview_nearly, any other uses webview_normal.
        try
        {
            if (HtmlEditUtils.isNearColor(vp.backgroundColor, getResources().getColor(R.color.colorNightTheme)))
            {
                webView = (NovelWebView) getLayoutInflater().inflate(R.layout.webview_nearly, null);
                Log.d("debug", "use webview alt");
            }
            else
            {
                webView = (NovelWebView) getLayoutInflater().inflate(R.layout.webview_normal, null);
                Log.d("debug", "use webview normal");
            }
        }
        catch (InflateException ex)
        {
            String msg = ex.getMessage();
            if (msg != null && msg.toLowerCase().contains("webview"))
            {
                Toast.makeText(this,
                        "AndroidシステムのWebViewが見つかりませんでした",
                        Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }
            else
            {
                throw ex;
            }
        }

        layout.addView(webView, 0);

        // The color is rebuilt from its red, green and blue parts, which drops the alpha and makes
        // it opaque; for example 0x80FFFFFF becomes 0xFFFFFFFF.
        final int color_vp = Color.rgb(Color.red(vp.backgroundColor), Color.green(vp.backgroundColor), Color.blue(vp.backgroundColor));
        progressBar.setBackgroundColor(color_vp);
        webView.setBackgroundColor(color_vp);

        // スクロール量を記録する
        webView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Example: oldY = 300 and y = 340 gives scrollPower 40; a later y = 280 gives -60.
            // Reaching 0 or getMaxScrollY() resets it to 0.
            int y = webView.getScrollY();

            // onConfigurationChanged保険
            if (ignoreUpdateScrollPower)
            {
                // The ignored event still updates oldY at the end, so the next delta is measured
                // from the post-rotation position.
                ignoreUpdateScrollPower = false;
            }
            else if (y == 0)
            {
                // 一番上になった場合
                setScrollPower(0);
            }
            else if (y == webView.getMaxScrollY())
            {
                // 一番下になった場合
                setScrollPower(0);
            }
            else
            {
                setScrollPower(y - oldY);
            }

            // oldY is updated on every event, including ignored ones and those at either end of
            // the page.
            oldY = y;
        });

        webView.setVerticalScrollbarOverlay(true);

        webView.setActivity(this);

        WebSettings settings = webView.getSettings();

        WebChromeClient webChromeClient = new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Once loading reaches 100, loadFinishedProcess clears the client's timeout target
                // and asks it to restore the scroll position. "P" is appended to the client's
                // debug trace.
                if (progress >= 100)
                {
                    Log.d("debug", "progress bar dismiss 2 : progress=" + progress);
                    client.debugProccess += "P";
                    loadFinishedProcess();
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);

        // JavaScript starts off; onCreate turns it back on below only for the listed hosts.
        settings.setJavaScriptEnabled(false);

        SharedPreferences prefs = PreferenceUtils.getPreferences(this);
        int size = prefs.getInt("font_size", settings.getDefaultFontSize());
        Log.d("test", "size=" + size);

        final DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try
        {
            // Everything up to the listeners runs with this open database. The finally below
            // releases it even on the early returns that close the screen.
            db = helper.getWritableDatabase();
            Intent intent = getIntent();
            // Both ids default to -1, which later code treats as "not given".
            long ftId = intent.getLongExtra("fetch_target_id", -1);
            String episodeUrl = intent.getStringExtra("episode_url");
            long epId = intent.getLongExtra("episode_id", -1);
            episodeListActivityMode = intent.getIntExtra("mode", 0);
            episodeListActivityKeyword = intent.getStringExtra("keyword");
            isSinglePageMode = intent.getBooleanExtra("single_page", false);

            // The speech notification opens this screen without extras: the episode left last
            // (written on every pause) is shown.
            if (epId == -1 && episodeUrl == null)
            {
                epId = pv.getPreferences().getLong(PreferenceValues.KEY_RTN_EP_ID, -1);
            }

            // A pending move request takes priority over the intent and is used up here.
            if (movePageId != -1)
            {
                epId = movePageId;
                movePageId = -1;
            }

            // Saved ids win over both the intent and movePageId, but only when both ids were
            // saved. Example: saved (-1, 42) is ignored, saved (7, 42) replaces ftId and epId.
            if (savedInstanceState != null)
            {
                Log.d("onCreate", "savedInstanceState load");
                // These keys match the ones written in onSaveInstanceState.
                long savedFtId = savedInstanceState.getLong("fetch_target_id", -1);
                long savedEpId = savedInstanceState.getLong("episode_id", -1);

                // 保存値が揃っている場合のみ採用する
                if (savedFtId != -1 && savedEpId != -1)
                {
                    ftId = savedFtId;
                    epId = savedEpId;
                }
            }

            Log.d("EpisodeActivity create", String.format("ftId=%s, epId=%s, mode=%s, keyword=%s", ftId, epId, episodeListActivityMode, episodeListActivityKeyword));

            FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
            c.log("ftid: " + ftId);
            // With a URL the episode is looked up within ftId, and epId is not used. A URL with no
            // match leaves ep null, which the check below handles.
            if (episodeUrl != null)
            {
                c.log("episodeUrl: " + episodeUrl);
                Episode found = Episode.findByUrl(db, ftId, episodeUrl);
                if (found != null)
                {
                    setEpisode(found);
                }
            }
            else
            {
                c.log("episodeId: " + epId);
                try
                {
                    // A missing row closes the screen at once with a toast.
                    Episode ep = Episode.findById(db, epId);
                    if (ep == null)
                    {
                        Toast.makeText(this, "データが存在しません", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    setEpisode(ep);
                }
                catch (SQLiteDatabaseCorruptException | SQLiteBlobTooBigException e)
                {
                    // Corrupt rows or rows too large to read close the screen instead of crashing
                    // it.
                    Toast.makeText(this, "データの読み取りに失敗しました", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }

            Log.d("debug", "★load EpisodeActivity, ftid=" + ftId + " epid=" + epId);

            // Crashlytics keys record the inputs that led to no episode, so they can be seen with
            // later reports.
            if (ep == null)
            {
                c.setCustomKey("ep null. ftid", ftId);
                c.setCustomKey("ep null. episodeUrl", episodeUrl);
                c.setCustomKey("ep null. episodeId", epId);
                Toast.makeText(this, "データの読み込みに失敗しました", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // JavaScript and DOM storage are enabled only for pages from these hosts. A kakuyomu
            // works page whose URL lacks "episode" is on the list only when the view overwrite
            // setting is off.
            boolean isOverwrite = vp.overwrite;
            // JSが必要なページ？
            if (ep.url.contains("plus.fm-p.jp")
                    || ep.url.contains("mnsl.web.fc2.com")
                    || ep.url.contains("/memodream.blog53.fc2.com/")
                    || ep.url.contains("/paintedout.web.fc2.com/")
                    || (!isOverwrite && ep.url.contains("/kakuyomu.jp/works/") && !(ep.url.contains("episode")))
            )
            {
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
            }
            // コピー制限ページならば
            if (DomainController.isLimitCopy(ep.url) && !pv.getDisableNagaoshi())
            {
                // The copy limit is applied only when the URL is copy-limited and the
                // getDisableNagaoshi preference is false.
                webView.setLimitCopy(true);
                isLimitCopy = true;
            }
            c.log("Episode " + ep.url);
            Log.d("debug", "★load EpisodeActivity, url=" + ep.url + " title=" + ep.getTitle());

            // A download is needed exactly when the stored page data is empty.
            boolean needFetch = checkNeedDownload(ep);
            if (needFetch)
            {
                // checkData reports only when the episode is also flagged as fetched, which here
                // means it is flagged fetched while its data is empty.
                checkData(db, ep);
            }

            // The target is looked up after the episode checks, and the screen closes if it is
            // missing. Later steps read its URL parts and ids. Without the extra it is the
            // episode's own.
            if (ftId == -1)
            {
                ftId = ep.fetch_target_id;
            }
            // The target lookup runs only after the episode is known, since ftId may come from the
            // episode itself.
            target = FetchTarget.findById(db, ftId);
            if (target == null)
            {
                finish();
                return;
            }
            // Later calls such as isUpdateFtUnreadOnReadEp and refreshPref work on this target.
            targetSiteLogic.setFt(target);

            // An unread episode is marked read as soon as it is opened. Whether the target's
            // unread count changes too is left to the target logic's setting.
            if (ep.is_read == 0)
            {
                // 未読状態なので既読に自動更新
                ep.unreadToRead(db, target, targetSiteLogic.isUpdateFtUnreadOnReadEp());
            }

            // The client is given the target's domain, current directory and id before it is
            // attached, and its episode and URL are set before anything loads.
            client = new EpisodeWebViewClient(this, this, webView);
            client.domain = target.getUrlPrefixDomain();
            client.curDir = target.getUrlPrefixCurrentDir();
            client.fetch_target_id = ftId;
            webView.setWebViewClient(client);

            client.episode = ep;
            client.currentUrl = ep.url;

            // Stored data is shown directly. Otherwise the screen needs a connection, and without
            // one it closes with a toast that starts with reloadReason.
            if (!needFetch)
            {
                client.loadEpisode(ep, ep.anchor);
            }
            else
            {
                if (!DevelopUtil.isConnected(this))
                {
                    Toast.makeText(this, getReloadReason() + "ダウンロードが必要ですが、インターネットに接続されていません", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // The download continues in DoFetchPageTask, which also shows the page when it
                // finishes.
                Toast.makeText(this, "ダウンロード中...", Toast.LENGTH_SHORT).show();
                this.doFetchPage();
            }

            ((Button)findViewById(R.id.button1)).setOnClickListener(view -> {
                // button1 and button2 step back and forward through the episode list by index.
                client.goBackByIndex();
            });

            ((Button)findViewById(R.id.button2)).setOnClickListener(view -> {
                client.goForwardByIndex();
            });

        }
        catch (IllegalStateException ex)
        {
            // データ読み取りに失敗
            ex.printStackTrace();
            // An IllegalStateException while reading data closes the screen with a short toast.
            Toast.makeText(this, "データ読込失敗", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        catch(Exception ex)
        {
            // A corrupt database closes the screen with a message. Any other failure is logged
            // with its class and rethrown wrapped in a RuntimeException.
            if (ex instanceof SQLiteDatabaseCorruptException)
            {
                // データベースが破損している
                Toast.makeText(this, "データデースが破損している可能性があります", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            Log.e("debug", "EpisodeActivityのOnCreate失敗：" + ex.getClass());
            throw new RuntimeException(ex);
        }
        finally
        {
            // Runs on every path through the try, including each early return after finish().
            if (db != null)
            {
                DatabaseHelper.closeInstance(helper);
            }
        }

        // hideToolbar acts only in hide-toolbar mode while the box is visible, so in normal mode
        // the toolbar stays shown.
        hideToolbar();

    }

    public boolean isSpeech()
    {
        return speechOn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.act_episode, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items from the options menu go through the same processMenu as popup items.
        int group = item.getGroupId();
        int itemId = item.getItemId();
        Log.d("メニュー", "onOptionsItemSelected id=" + item.getItemId() + " title=" + item.getTitle() + " grp=" + group);

        if (processMenu(group, itemId)) return true;

        return false;
    }

    /**
     * Group codes: 10 font size, 11 detail, unread-close and data sending, 1 navigation, 2 share,
     * browser, copy and speech, 3 settings and search, 12 word conversion, 9999 debug. It returns
     * true for home, more, the group 10 and group 11 items shown, and false otherwise. For
     * example, group 1 item 2 scrolls to the top and then returns false.
     */
    private boolean processMenu(int group, int itemId) {
        WebSettings settings = ((WebView) findViewById(R.id.webview)).getSettings();

        // Home closes the screen; saving the scroll position is left to onPause.
        if (itemId == android.R.id.home)
        {
            Log.d("debug", "戻る");
            finish();
            return true;
        }
        else if (itemId == R.id.action_more)
        {
            this.showMenu();

            return true;
        }

        // Example: group 10 item 0 calls setFontSize with +1 and item 1 with -1, so a stored size
        // of 16 becomes 17 or 15.
        if (group == 10)
        {
            // 文字サイズ
            if (itemId == 0)
            {
                this.setFontSize(settings, 1);

                return true;
            }
            if (itemId == 1)
            {
                this.setFontSize(settings, -1);

                return true;
            }
            if (itemId == 2)
            {

                return true;
            }
        }
        else if (group == 11)
        {
            if (itemId == 0)
            {
                openDetail();
                return true;
            }
            else if (itemId == 1)
            {
                closeAsUnread();
                return true;
            }
            else if (itemId == 2)
            {
                sendDebugData();
                return true;
            }
        }
        else if (group == 1)
        {
            if (itemId == 0)
            {
                client.goBack();
            }
            else if (itemId == 1)
            {
                client.goForward();
            }
            else if (itemId == 2)
            {
                client.scrollToTop();
            }
            else if (itemId == 3)
            {
                client.scrollToBottom();
            }
            else if (itemId == 4)
            {
                client.redownloadPage();
            }
            else if (itemId == 5)
            {
                client.goBackByIndex();
            }
            else if (itemId == 6)
            {
                client.goForwardByIndex();
            }
        }
        else if (group == 2)
        {
            // Share, browser and copy use the client's current URL.
            String url = client.currentUrl;
            if (itemId == 0)
            {
                // The scroll position is saved before another app takes focus.
                saveScroll();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(sendIntent);
            }
            else if (itemId == 1)
            {
                saveScroll();
                try
                {
                    // Opening a URL that no app handles, or that is refused by the system, shows a
                    // toast instead of crashing.
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (ActivityNotFoundException | SecurityException e)
                {
                    Toast.makeText(this, "リンクに対応するアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
                }
            }
            else if (itemId == 2)
            {
                saveScroll();
                // The shared text is the target title, the episode title and the URL, separated by
                // spaces.
                String title = target.getTitle() + " " + client.episode.getTitle() + " " + url;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(sendIntent);
            }
            else if (itemId == 3)
            {
                // The copy-limit check is repeated on the current URL, so a copy-limited page
                // cannot be copied through this item.
                if (DomainController.isLimitCopy(url))
                {
                    Snackbar.make(webView, R.string.msg_cannot_copy, Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    // The stored page is stripped of overwrite styles, parsed with Jsoup, and its
                    // body HTML turned into plain text by HtmlCompat legacy mode before it is
                    // copied.
                    String sourcePage = ep.getPage_data();
                    HtmlEditUtils.ViewPreferences copyPv = PreferenceUtils.loadViewPreferences(pv.getPreferences());
                    sourcePage = new HtmlEditUtils().clearStyleForOverwrite(this, copyPv, sourcePage, url, target);
                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(sourcePage);
                    String replaced = HtmlCompat.fromHtml(doc.body().outerHtml(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                    DevelopUtil.copyToClipboard(this, "", replaced);
                    Toast.makeText(this, "コピーしました", Toast.LENGTH_SHORT).show();
                }
            }
            else if (itemId == 4)
            {
                t2t();
            }
        }
        else if (group == 3)
        {
            if (itemId == 0)
            {
                // The flag makes onResume reload view settings when the user returns from
                // SettingsActivity.
                isBackFromSetting = true;
                startActivity(new Intent(this, SettingsActivity.class));
            }
            else if (itemId == 1)
            {
                find();
            }
        }
        else if (group == 12)
        {
            if (itemId == 1)
            {
                // 単語変換設定
                Intent intent2 = new Intent(EpisodeActivity.this, NameSettingActivity.class);
                // The word-conversion screen receives this episode's id; when it reports a change,
                // onResume reloads the target and the page.
                intent2.putExtra("ep_id", ep.id);
                EpisodeActivity.this.startActivity(intent2);
            }
        }
        else if (group == 9999)
        {
            // The debug items below appear only when the debug menu or debug build conditions in
            // createPopupMenuItems hold.
            switch (itemId)
            {
                case 1:
                    {
                        // ソース表示
                        org.jsoup.nodes.Document src = org.jsoup.Jsoup.parse("<html><body></body></html>");
                        // Each '#' is replaced by a full-width sign, because loadData would treat
                        // a raw '#' as the start of a URL fragment and cut the shown source there.
                        String s = ep.getPage_data().replaceAll("#", "＃");
                        src.body().appendElement("code").text(s);
                        webView.loadData(src.outerHtml(), "text/html", "utf-8");
                        Toast.makeText(this, "fetch_condition=" + target.fetch_condition, Toast.LENGTH_LONG).show();
                        DevelopUtil.copyToClipboard(this, "", ep.getPage_data());
                    }
                    break;
                case 2:
                    {
                        // PCモードで再取得
                        if (!DevelopUtil.isConnected(this))
                        {
                            // A PC-mode refetch needs a connection; offline it shows the reason
                            // toast and returns false without starting PCGet.
                            Toast.makeText(this, getReloadReason() + "ダウンロードが必要ですが、インターネットに接続されていません", Toast.LENGTH_LONG).show();
                            return false;
                        }

                        (new PCGet(EpisodeActivity.this)).execute();
                    }
                    break;
                case 3:
                    {
                        // Shows the edited HTML that the client builds for the page it last
                        // output, in place of the raw source.
                        String pd = ep.getPage_data();
                        String dist = client.editData(pd, ep.url, client.lastEditHtml.outputPage);

                        org.jsoup.nodes.Document src = org.jsoup.Jsoup.parse("<html><body></body></html>");
                        String s = dist.replaceAll("#", "＃");
                        src.body().appendElement("code").text(s);
                        webView.loadData(src.outerHtml(), "text/html", "utf-8");

                        String a = "AAA\\nAAA";
                        String aa2 = a.replaceAll("\\n", "\n");
                        String aa3 = a.replaceAll("\\\\n", "\n");
                        Toast.makeText(this, "AAA\\nAAA" + "\n"
                                + aa2 + "\n"
                                + aa3
                                , Toast.LENGTH_LONG).show();

                        DevelopUtil.copyToClipboard(this, "", dist);
                    }
                    break;
                case 4:
                    {
                        // ScrollTest
                        ignoreUpdateScrollPower = true;
                        // The ignore flag set above keeps this programmatic jump out of
                        // scrollPower.
                        webView.scrollTo(0, ep.scroll);
                        Map<String, Object> params0 = DevelopUtil.getDebugParamBase(this);
                        params0.put("ft.url", target.url);
                        params0.put("ep.url", ep.url);
                        params0.put("ep.scroll", ep.scroll);
                        params0.put("debugProccess", client.debugProccess);
                        params0.put("contentHeight", webView.getContentHeight());
                        params0.put("webView.scrollY", webView.scrollY);
                        params0.put("webView.getScrollY", webView.getScrollY());
                        DevelopUtil.sendDebugData(this, "debug/scrollTest1", params0);
                        Toast.makeText(this, "完了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    {
                        // 待機時間増加
                        debugScrollWaitTime += 100;
                        // Example: three presses starting from 100 give 200, 300 and 400 ms.
                        Toast.makeText(this, "待機時間(ms)=" + debugScrollWaitTime, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    {
                        // 待機時間減少
                        if (debugScrollWaitTime > 100)
                        {
                            // The wait never drops below 100 here: 200 becomes 100, and 100 stays
                            // at 100.
                            debugScrollWaitTime -= 100;
                        }
                        Toast.makeText(this, "待機時間(ms)=" + debugScrollWaitTime, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    {
                        // 非表示先行解除の切り替え
                        earlyDismissProgressBar = earlyDismissProgressBar ? false : true;
                        // Toggles the shared flag and shows its new state.
                        Toast.makeText(this, "非表示先行解除=" + (earlyDismissProgressBar ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Stores the episode id under "last_page_" plus the target id. Example: episode 345 of target
     * 12 is written as last_page_12 = 345, replacing any earlier value for that target.
     */
    public static void saveLastPage(Activity activity, Episode episode)
    {
        SharedPreferences.Editor editor = PreferenceUtils.getPreferences(activity).edit();
        editor.putLong("last_page_" + episode.fetch_target_id, episode.id);
        editor.apply();
        Log.d("episode", "for open episode, saveLastPage = " + episode.id);
    }

    private void checkNeedToShowImportantInfo()
    {
        // 重要なお知らせがある場合は案内する
        if (MessagingService.needToShowImportantInfo)
        {
            // The flag is cleared after the dialog, so the notice is shown once per flag set.
            DialogUtils.alertImportant(this, "", "重要なお知らせが存在しています。小説一覧画面を開いてください。");
            MessagingService.needToShowImportantInfo = false;
        }
    }

    /**
     * Marks the current episode unread and closes the screen. The database is released in finally
     * even though finish() was called first, since finish() does not stop the method.
     */
    private void closeAsUnread()
    {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try
        {
            db = helper.getWritableDatabase();

            int i = Episode.countNovelSize(db, target.id);
            // 話数が1以下かどうか
            boolean fewEp = (i <= 1);
            // fewEp is true when the novel has 0 or 1 stored episodes, and setUnreadAndUpdate
            // receives it along with the target logic's unread-count setting.
            ep.setUnreadAndUpdate(db, fewEp, targetSiteLogic.isUpdateFtUnreadOnReadEp());

            finish();
        }
        finally
        {
            if (db != null)
            {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    /**
     * Opens the novel detail screen for the current target's id.
     */
    private void openDetail()
    {
        Intent intent = new Intent(this, NovelDetailActivity.class);
        intent.putExtra ("fetch_target_id", target.id);
        startActivity(intent);
    }

    private void sendDebugData()
    {
        DevelopUtil.sendEpData(this, target, ep);
    }

    private void setAdViewBgColor()
    {
        View view = bannerManager.getAdView();
        if (view != null)
        {
            view.getParent();
        }
    }

    /**
     * Uses the view background color when overwrite is on. Otherwise it copies the toolbar's
     * color, which requires the toolbar background to be a ColorDrawable; any other drawable
     * throws ClassCastException at the cast.
     */
    private void setProgressColor()
    {
        HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(pv.getPreferences());
        if (vp.overwrite)
        {
            int bgColor = vp.backgroundColor;
            progressBar.setBackgroundColor(bgColor);

            webView.setBackgroundColor(bgColor);
        }
        else
        {
            Toolbar bar = (Toolbar)findViewById(R.id.toolbar);
            Drawable d = bar.getBackground();
            int bgColor = ((ColorDrawable) d).getColor();
            progressBar.setBackgroundColor(bgColor);

            webView.setBackgroundColor(bgColor);
        }
    }

    /**
     * Stores the episode as the one shown. A .syosetu.com URL turns off the re-download item.
     */
    public void setEpisode(Episode ep)
    {
        this.ep = ep;

        // syosetu.comの場合はデータ再取得を無効にする
        if (ep.url.contains(".syosetu.com"))
        {
            isStopDownload = true;
        }

        // An is_updated of 2 is reset to 0 and written at once, so the flag is cleared the first
        // time the episode is opened.
        if (ep.is_updated == 2)
        {
            // 更新フラグを戻して保存
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try
            {
                db = helper.getWritableDatabase();
                ep.is_updated = 0;
                ep.update(db);
            }
            finally
            {
                if (db != null)
                {
                    DatabaseHelper.closeInstance(helper);
                }
            }
        }
    }

    /**
     * Opens the popup menu sized from the toolbar and web view; each chosen item runs processMenu,
     * and its return value is ignored.
     */
    private void showMenu()
    {
        PopupMenuAdapter.PopupLayout pl = DevelopUtil.getPopupLayout(this, toolbar, webView);

        // In hide-toolbar mode the popup height is reduced by the toolbar's height.
        if (pv.isHideToolbar())
        {
            pl.height = pl.height - toolbar.getHeight();
        }

        PopupMenuAdapter popup = new PopupMenuAdapter(this, R.layout.popup_menu_item, this.createPopupMenuItems(), pl);
        popup.setOnItemClickListener(item -> {
            this.processMenu(item.group, item.itemId);
        });
        popup.showPopup(this);
    }

    /**
     * Each item carries the (group, itemId) pair that processMenu expects, and the list order is
     * the display order. Optional items depend on isSinglePageMode, hasNameSetting, isStopDownload
     * and the debug conditions.
     */
    private List<PopupMenuAdapter.PopupMenuItem> createPopupMenuItems()
    {
        List<PopupMenuAdapter.PopupMenuItem> list = new ArrayList<>();

        PreferenceValues pref = PreferenceValues.getInstance(this);

        list.add(new PopupMenuAdapter.PopupMenuItem(3, 0, 0, "設定"));

        if (isSinglePageMode)
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(11, 0, 0, "小説情報・設定"));
        }

        if (hasNameSetting)
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(12, 1, 0, "単語変換設定"));
        }

        list.add(new PopupMenuAdapter.PopupMenuItem(11, 1, 0, "未読にして閉じる"));
        list.add(new PopupMenuAdapter.PopupMenuItem(10, 1, 0, "文字を小さく"));
        list.add(new PopupMenuAdapter.PopupMenuItem(10, 0, 0, "文字を大きく"));

        list.add(new PopupMenuAdapter.PopupMenuItem(1,5, 0, "前のページ(目次)"));
        list.add(new PopupMenuAdapter.PopupMenuItem(1,6, 0, "次のページ(目次)"));
        list.add(new PopupMenuAdapter.PopupMenuItem(3,1, 0, "ページ内検索"));
        list.add(new PopupMenuAdapter.PopupMenuItem(1,2, 0, "ページ先頭に移動"));
        list.add(new PopupMenuAdapter.PopupMenuItem(1,3, 0, "ページ最下部に移動"));

        if (!isStopDownload)
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(1,4, 0, "データ再取得"));
        }

        list.add(new PopupMenuAdapter.PopupMenuItem(2, 0, 0, "共有"));
        list.add(new PopupMenuAdapter.PopupMenuItem(2, 2, 0, "共有(タイトル付)"));
        list.add(new PopupMenuAdapter.PopupMenuItem(2, 1, 0, "ブラウザで開く"));
        list.add(new PopupMenuAdapter.PopupMenuItem(2, 3, 0, "全てのテキストをコピー"));
        list.add(new PopupMenuAdapter.PopupMenuItem(2, 4, 0, "テキストを読み上げ"));
        if (isSinglePageMode)
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(11, 2, 0, "◆開発者にデータを提供"));
        }

        // The four scroll and progress debug items appear when the debug-menu preference is on or
        // the app instance id equals a fixed string.
        if (pref.getEnableDebugMenu() || WebNovelApplication.getInstanceId().equals("YOUR_DEBUG_INSTANCE_ID"))
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 4, 0, "◆デバッグ◆スクロール処理テスト"));
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 5, 0, "◆デバッグ◆スクロール待機時間+"));
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 6, 0, "◆デバッグ◆スクロール待機時間-"));
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 7, 0, "◆デバッグ◆非表示先行解除ON/OFF"));
        }

        // The two source-view items appear only in debug builds or on an emulator.
        if (WebNovelApplication.isDebug() || DevelopUtil.isEmulator())
        {
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 1, 0, "◆デバッグ◆ソース表示"));
            list.add(new PopupMenuAdapter.PopupMenuItem(9999, 3, 0, "◆デバッグ◆ソース表示(編集)"));
        }

        return list;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("onPause");

        // デフォルトUA保存
        WebSettings settings = webView.getSettings();
        // The web view's user agent is stored through WebNovelApplication on every pause.
        String ua = settings.getUserAgentString();
        WebNovelApplication.saveUA(ua, this);
        if (client.episode == null)
        {
            Log.d("debug", "★null pause");
        }

        bannerManager.pause();
        // Saves the scroll position first, then stores cookies.
        saveScroll();

        WebNovelApplication.saveCookie(this);

        // Records the episode being left under KEY_RTN_EP_ID.
        pv.getEdit().putLong("KEY_RTN_EP_ID", ep.id).apply();

        // A pending theme reset skips the last-viewed write for this pause and is used up.
        if (!resetTheme)
        {
            Log.d("theme", "resetTheme is false");
            pv.getEdit().putLong("KEY_LAST_VIEW_PAGE", ep.id).apply();
        }
        else
        {
            Log.d("theme", "resetTheme is true");
            resetTheme = false;
        }

        // Reloads the scroll wait from preferences, discarding any debug change made while the
        // screen was shown.
        debugScrollWaitTime = pv.getEpisodeViewWait();
        Log.d("スクロール", "debugScrollWaitTime=" + debugScrollWaitTime);
    }

    @Override
    public void onBackPressed()
    {
        // 読み上げ中は読み上げ画面を閉じる
        if (fragment != null)
        {
            // The fragment's close path calls closeFragmentTTS through the listener set in t2t,
            // which ends speech mode.
            fragment.close();
        }
        else
        {
            super.onBackPressed();
        }
    }

    // 回転したときなどに呼ばれる
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // A rotation moves the scroll offset. Zeroing scrollPower and ignoring the next scroll
        // event keeps that jump from being read as a user scroll.
        super.onConfigurationChanged(newConfig);
        setScrollPower(0);
        ignoreUpdateScrollPower = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        Log.d("debug", "EpisodeActivity - onPostCreate2");

        super.onPostCreate(savedInstanceState);
        // Focus order for key navigation: down from the web view goes to button2, and up from
        // either button returns to the web view.
        webView.requestFocus();
        webView.setNextFocusDownId(R.id.button2);
        findViewById(R.id.button2).setNextFocusUpId(R.id.webview);
        findViewById(R.id.button1).setNextFocusUpId(R.id.webview);
        // Applies the view settings to the web view once creation has finished.
        webView.loadSettingValue(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("EpisodeActivity", "onResume : movePageId=" + movePageId);
        // Clears the speech fragment's pending page move each time this screen returns.
        TextToSpeechFragment.movePageId = -1;

        // エラーログ用
        FirebaseCrashlytics.getInstance().log("EpisodeActivity " + (target != null ? target.url : "") + " ep="+ (ep != null ? ep.url : ""));
        PreferenceValues instance = PreferenceValues.getInstance(this);

        // A theme change only switches the night mode and returns; the rest of onResume is skipped
        // on this pass.
        if (this.theme != instance.getTheme())
        {
            Log.d("theme", "theme changed");
            this.theme = instance.getTheme();
            WebNovelApplication.setNightMode(instance);
            return;
        }

        // 縦書きモード
        if (SettingsActivity.changedToTategaki && instance.getEnableTategakiView() == 1)
        {
            // The vertical-writing switch from settings is one-shot and is acted on only if
            // vertical view is enabled; TategakiActivity then replaces this screen.
            SettingsActivity.changedToTategaki = false;
            openTategakiActivity();
            return;
        }

        // セーフモード
        else if (instance.getEnableSafeEpView2())
        {
            // SafeEpisode2Activity is checked before SafeEpisodeActivity, so with both preferences
            // on the second one is never chosen.
            Log.d("safemode", "changed to safe mode");
            openSafeEpisode2Activity();
            return;
        }
        // The WebView safe viewer, chosen by its own preference.
        else if (instance.getEnableSafeEpView())
        {
            Intent intent = new Intent(EpisodeActivity.this, SafeEpisodeActivity.class);
            intent.putExtra("fetch_target_id", ep.fetch_target_id);
            intent.putExtra("episode_id", ep.id);
            intent.putExtra("mode", episodeListActivityMode);
            intent.putExtra("keyword", episodeListActivityKeyword);
            startActivity(intent);
            finish();
            return;
        }

        // A pending theme change is applied and the screen recreated, and the flag is cleared
        // first so it is not applied twice.
        if (changeTheme)
        {
            DevelopUtil.setTheme(instance, this);
            changeTheme = false;
            this.recreate();
        }

        // The steps from here run only when no branch above has left the screen.
        checkNeedToShowImportantInfo();

        targetSiteLogic.refreshPref(instance);

        // isBackKey is false here, so loadAd only preloads reward ads and never shows a reward
        // dialog from onResume.
        this.loadAd(instance, false);

        // The shared reward manager is pointed at this activity and its banner manager.
        if (NovelListActivity.rewardManager != null)
        {
            NovelListActivity.rewardManager.setOther(this, bannerManager);
        }

        // Returning from settings reloads the view settings and recreates the screen, unless a
        // theme reset is pending.
        if (isBackFromSetting)
        {
            isBackFromSetting = false;
            // セッティングビューからのバックの場合
            Log.d("debug", "call:isBackFromSetting");
            webView.loadSettingValue(this);

            if (!resetTheme)
            {
                Log.d("theme", "recreate ep for setting change");
                this.recreate();
            }
        }

        // After word-conversion changes, the target is reloaded from the database and the page
        // re-rendered at its anchor.
        if (NameSettingActivity.isChanged)
        {
            NameSettingActivity.isChanged = false;

            final DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try
            {
                db = helper.getWritableDatabase();
                target = FetchTarget.findById(db, ep.fetch_target_id);
                targetSiteLogic.setFt(target);
            }
            finally
            {
                if (db != null)
                {
                    DatabaseHelper.closeInstance(helper);
                }
            }

            client.loadEpisode(ep, ep.anchor);
        }

        SharedPreferences prefs = instance.getPreferences();

        // Network images are blocked whenever the show-image preference is off.
        webView.getSettings().setBlockNetworkImage(!PreferenceUtils.isEnableShowImage(prefs));

        NovelListActivity.showBgUpdMsgIfDisplay(prefs, this);

        // The battery-optimization check requested by settings runs once, here.
        if (SettingsActivity.needCheckIgnoreBatteryOpt)
        {
            SettingsActivity.needCheckIgnoreBatteryOpt = false;
            SettingsActivity.checkIgnoreBatteryOptimizations(this, instance, REQUEST_CODE_BATTERY_OPT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under the keys onCreate reads; onCreate uses them only when both are present.
        outState.putLong("fetch_target_id", ep.fetch_target_id);
        outState.putLong("episode_id", ep.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.d("メニュー", "onMenuItemSelected " + item.getItemId() + " " + item.getTitle());

        return super.onContextItemSelected(item);
    }

    /**
     * Stores the client's current episode position. The fields are set on the calling thread, and
     * the database write runs on the io scheduler.
     */
    public void saveScroll()
    {
        PreferenceValues tpv = PreferenceValues.getInstance(getApplicationContext());
        // Does nothing while scroll saving is turned off.
        if (!tpv.isScrollSave())
        {
            return;
        }

        // The client's episode is used here, not the ep field, so the position is stored for the
        // page actually shown.
        Episode ep = client.episode;

        int sc = webView.getScrollY();
        int p = client.lastEditHtml.outputPage;
        // For split pages (outputPage > 0) the page number is stored in the anchor as well.
        // Example: page 2 at scrollY 1500 stores scroll = 1500 and anchor page 2.
        if (p > 0)
        {
            ep.scroll = sc;
            ep.setPageIntoAnchor(p);
            Log.d("split", "svScroll : p=" + p + " sc=" + sc + " anchor=" + ep.anchor);
        }
        else
        {
            ep.scroll = sc;
            // On an unsplit view an anchor holding a page number is cleared, so a stale page is
            // not restored later.
            if (ep.getPageFromAnchor() > 0)
            {
                ep.anchor = null;
            }
        }

        // The write runs off the main thread; the completion handler is empty, so nothing waits
        // for it.
        Completable.fromAction(() ->
        {
            final DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try
            {
                db = helper.getWritableDatabase();
                // ここで現在の位置をDBに保存
                ep.updateScroll(db);
                Log.d("debug", "スクロール位置保存：" + ep.scroll);
            }
            finally
            {
                if (db != null)
                {
                    DatabaseHelper.closeInstance(helper);
                }
            }
        })
        .subscribeOn(Schedulers.io())
            .subscribe(() -> {})
        ;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        bannerManager.stop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        bannerManager.destroy();
        // The TextToSpeech engine is stopped and shut down only if one was created.
        if (textToSpeech != null)
        {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Passes the same four extras onCreate reads, then finishes this screen so only the vertical
     * viewer stays.
     */
    public void openTategakiActivity()
    {
        Intent intent = new Intent(EpisodeActivity.this, TategakiActivity.class);
        intent.putExtra("fetch_target_id", ep.fetch_target_id);
        intent.putExtra("episode_id", ep.id);
        intent.putExtra("mode", episodeListActivityMode);
        intent.putExtra("keyword", episodeListActivityKeyword);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off as openTategakiActivity, but to SafeEpisode2Activity.
     */
    private void openSafeEpisode2Activity()
    {
        Intent intent = new Intent(EpisodeActivity.this, SafeEpisode2Activity.class);
        intent.putExtra("fetch_target_id", ep.fetch_target_id);
        intent.putExtra("episode_id", ep.id);
        intent.putExtra("mode", episodeListActivityMode);
        intent.putExtra("keyword", episodeListActivityKeyword);
        startActivity(intent);
        finish();
    }

    /**
     * Visibility changes only when it differs from the current state. The shadow shows whenever
     * the bottom menu or the search bar is visible.
     */
    public void setVisibleBottomMenu(boolean visible)
    {
        if (visible)
        {
            if (bottomMenu.getVisibility() != View.VISIBLE)
            {
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (bottomMenu.getVisibility() == View.VISIBLE)
            {
                bottomMenu.setVisibility(View.GONE);
            }
        }
        if (bottomMenu.getVisibility() == View.VISIBLE || bottomMenuSearch.getVisibility() == View.VISIBLE)
        {
            bottomMenuShadow.setVisibility(View.VISIBLE);
        }
        else
        {
            bottomMenuShadow.setVisibility(View.GONE);
        }
    }

    public void findPrev(View v)
    {
        webView.findNext(false);
    }

    public void findNext(View v)
    {
        webView.findNext(true);
    }

    /**
     * Clears the highlights, hides the search bar, and ends search mode, so bottom-menu toggling
     * by tap works again.
     */
    public void findClose(View v)
    {
        webView.clearMatches();
        bottomMenuSearch.setVisibility(View.GONE);
        this.hideToolbarAndBottomMenu();
        isPageSearch = false;
    }

    /**
     * Asks for a search string. The dialog's positive button highlights every match and switches
     * to search mode.
     */
    public void find()
    {
        TextView textView = new TextView(this);
        textView.setText("検索文字列");
        final EditText edittext = new EditText(this);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);

        (new AlertDialog.Builder(this))
                .setTitle("ページ内検索")
                .setView(edittext)
                .setPositiveButton("検索", (dialog, which) ->
                {
                    String str = edittext.getText().toString();
                    // Empty input shows a toast and starts no search.
                    if (StringUtil.isEmpty(str))
                    {
                        Toast.makeText(this, "文字を入力してください", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // findAllAsync highlights matches without blocking; findPrev and findNext then
                    // step through them.
                    webView.findAllAsync(str);
                    bottomMenuSearch.setVisibility(View.VISIBLE);
                    bottomMenuShadow.setVisibility(View.VISIBLE);
                    // Search mode keeps changeVisibleBottomMenu from reopening the bottom menu
                    // while the search bar is shown.
                    isPageSearch = true;
                    hideToolbarAndBottomMenu();
                })
                .setNegativeButton("キャンセル", (dialog, which) ->
                {
                })
                .show();
    }

    /**
     * Starts the speech service for the current episode from index 0 and opens the speech panel.
     */
    public void t2t()
    {
        FontRepository.init(this);

        // 音声合成開始
        Context context = getApplicationContext();
        // The service receives the episode id, a start index of 0, and the list mode and keyword
        // so it can navigate the same episode list.
        Intent intent = new Intent(context, TTSService.class);
        intent.putExtra("ep_id", ep.id);
        intent.putExtra("start_index", 0);
        intent.putExtra("episode_list_act_mode", episodeListActivityMode);
        intent.putExtra("episode_list_act_keyword", episodeListActivityKeyword);
        DevelopUtil.startForegroundService(context, intent);

        boolean isShowAd = pv.isShowAd();

        final EpisodeActivity activity = this;
        fragment = TextToSpeechFragment.newInstance(ep.id, isShowAd, (String) getTitle());
        // Closing the panel ends speech mode, and "next" moves forward by index, the same as
        // button2.
        fragment.setOnCloseListener(() -> {
            activity.closeFragmentTTS();
        });
        fragment.setOnNextListener(() -> {
            client.goForwardByIndex();
        });
        // speechOn is set before the fragment transaction is committed.
        speechOn = true;
        getSupportFragmentManager().beginTransaction().add(R.id.speech_container, fragment).commit();
        runOnUiThread(() -> {
            findViewById(R.id.speech_container).setVisibility(View.VISIBLE);
        });
    }

    /**
     * Removes the speech fragment but leaves the container and speechOn as they are;
     * closeFragmentTTS is the path that ends speech mode.
     */
    public void closeFragment()
    {
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        }
    }

    /**
     * Hides the speech container, drops the fragment reference and clears speechOn, then handles a
     * pending page move.
     */
    private void closeFragmentTTS()
    {
        findViewById(R.id.speech_container).setVisibility(View.GONE);
        if (fragment != null)
        {
            fragment = null;
        }
        speechOn = false;

        // 読み上げ終了後のページ遷移対応
        if (movePageId != -1)
        {
            // A page move requested during speech is carried out here and then cleared.
            loadEp(movePageId);
            movePageId = -1;
        }

    }

    /**
     * Shows another episode in place. An unknown id leaves the current page unchanged.
     */
    private void loadEp(long newEpId)
    {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try
        {
            db = helper.getWritableDatabase();
            Episode newEp = Episode.findById(db, newEpId);
            // An id with no row returns before anything changes, and finally still releases the
            // database.
            if (newEp == null)
            {
                return;
            }
            setEpisode(newEp);
            // The client's episode is replaced before loading, so saveScroll then records
            // positions for the new episode.
            client.episode = newEp;
            client.loadEpisode(newEp, newEp.anchor);
        }
        finally
        {
            if (db != null)
            {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    /**
     * Called when loading reaches 100: the timeout target is cleared, and the client restores the
     * saved scroll position if needed.
     */
    public void loadFinishedProcess()
    {
        Log.d("timeout", "finish observe " + client.timeoutTarget);
        client.timeoutTarget = null;
        client.scrollIfNeed();
    }

    /**
     * Keeps the stored title in line with the page title, writing only when it changes.
     */
    public void updateTitle(String title)
    {
        // タイトルが同じ場合は何もしない
        if(title.equals(ep.getTitle()))
        {
            return;
        }

        // 話数がある場合はタイトルに付与する
        if (StringUtil.isNotEmpty(ep.series_no))
        {
            // Example: series_no "12" turns "Chapter" into "#12 Chapter", and "#12 Chapter" is
            // left as it is.
            String no = "#" + ep.series_no;
            if (!title.startsWith(no))
            {
                title = no + " " + title;
            }
        }

        // タイトルが同じ場合は何もしない
        if(title.equals(ep.getTitle()))
        {
            // The second comparison catches a title that only matches once the number prefix is
            // added, which avoids a needless write.
            return;
        }

        final DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try
        {
            db = helper.getWritableDatabase();
            // The new title is written to the database and then passed to
            // EpisodeViewerLogic.setTitle.
            ep.setTitle(title);
            ep.update(db);
            EpisodeViewerLogic.setTitle(this, ep);
        }
        finally
        {
            if (db != null)
            {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    public void goBackByIndex()
    {
        client.goBackByIndex();
    }

    public void goForwardByIndex()
    {
        client.goForwardByIndex();
    }

    public void showToolbar()
    {
        // Acts only in hide-toolbar mode while the box is hidden; otherwise it returns without
        // change.
        if (!NovelWebView.hideToolbar || toolbarBox.getVisibility() == View.VISIBLE)
        {
            return;
        }

        toolbarBox.setVisibility(View.VISIBLE);
        if (pv.getAdmobPosition() == PreferenceValues.AdmobPosition.TOP)
        {
            findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        }
    }

    public void showToolbarAndBottomMenu()
    {
        showToolbar();
        setVisibleBottomMenu(true);
    }

    public void hideToolbarAndBottomMenu()
    {
        hideToolbar();
        setVisibleBottomMenu(false);
    }

    public void hideToolbar()
    {
        // Mirror of showToolbar: it acts only in hide-toolbar mode while the box is visible.
        if (!NovelWebView.hideToolbar || toolbarBox.getVisibility() != View.VISIBLE)
        {
            return;
        }
        toolbarBox.setVisibility(View.GONE);
        // Hiding the toolbar also hides a top-positioned ad. Showing the toolbar restores it.
        PreferenceValues.AdmobPosition pos = pv.getAdmobPosition();
        if (pos == PreferenceValues.AdmobPosition.TOP)
        {
            findViewById(R.id.ad_view).setVisibility(View.GONE);
        }
    }

    /**
     * Outside hide-toolbar mode it does nothing, so the toolbar stays shown.
     */
    public void changeVisibleToolbar()
    {
        if (NovelWebView.hideToolbar)
        {
            if (toolbarBox.getVisibility() == View.VISIBLE)
            {
                hideToolbar();
            }
            else
            {
                showToolbar();
            }
        }
    }

    /**
     * The bottom menu is forced hidden during page search or when the no-nav-buttons-on-touch
     * preference is set; otherwise a tap toggles it.
     */
    public void changeVisibleBottomMenu()
    {
        if (isPageSearch)
        {
            setVisibleBottomMenu(false);
        }
        else if (pv.isDisableNavButtonOnTouch())
        {
            setVisibleBottomMenu(false);
        }
        else
        {
            if (bottomMenu.getVisibility() == View.VISIBLE)
            {
                setVisibleBottomMenu(false);
            }
            else
            {
                setVisibleBottomMenu(true);
            }
        }
    }

    public void changeVisibleOnTap()
    {
        // ツールバー非表示かつボトムメニュー表示中はツールバーのみ切り替える
        if (toolbarBox.getVisibility() != View.VISIBLE && bottomMenu.getVisibility() == View.VISIBLE)
        {
            // Here the toolbar is hidden, so this toggle shows it and the bottom menu stays open.
            // Example: toolbar hidden and menu shown leads to both shown.
            this.changeVisibleToolbar();
        }
        else
        {
            // In every other case both bars are toggled.
            this.changeVisibleToolbar();
            this.changeVisibleBottomMenu();
        }
    }

    public void dismissProgressBar()
    {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar()
    {
        // スクロール位置保存が有効で前回値がある場合のみ表示する
        PreferenceValues tpv = PreferenceValues.getInstance(this);
        // The scroll-saving and episode checks come before any state change, so nothing is shown
        // when either fails.
        if (!tpv.isScrollSave())
        {
            Log.d("scroll", "無効");
            return;
        }

        // The check on ep covers calls made before an episode is set.
        if (ep == null)
        {
            return;
        }

        if (ep.scroll > 0)
        {
            Log.d("scroll", "前回値あり progress show ");
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.d("scroll", "前回値なし " + ep.scroll);
        }
    }

    /**
     * Returns true only when the stored page data is empty, and then sets reloadReason for the
     * offline toast.
     */
    public boolean checkNeedDownload(@NonNull Episode ep)
    {
        boolean nofetched = false;
        if (StringUtil.isEmpty(ep.getPage_data()))
        {
            // 未ダウンロード
            reloadReason = "未ダウンロードのため";
            nofetched = true;
        }
        else if(ep.url.contains("alphapolis.co.jp"))
        {
            // Alphapolis data containing the "LoadingEpisode" marker triggers a warning toast, but
            // the method still returns false and the data is shown.
            String pd = ep.getPage_data();
            if (pd.contains("\"LoadingEpisode\""))
            {
                // The toast is posted to the main looper, so it is shown on the UI thread
                // whichever thread calls this.
                Handler mainHandler = new Handler(this.getMainLooper());
                mainHandler.post(() -> Toast.makeText(this, "恐らく不完全なデータのため再取得を推奨", Toast.LENGTH_LONG).show());
            }
        }

        Log.d("episode", "★showAfterFetch = " + nofetched);
        return nofetched;
    }

    public void checkData(final SQLiteDatabase db, @NonNull final Episode ep)
    {
        // ページデータが無い場合
        if (ep.is_fetched != 1) return;

        // Reports an episode flagged as fetched (is_fetched == 1) that still needs data; episodes
        // not flagged return before this point.
        final StringBuilder sb = new StringBuilder();
        // Extra row diagnostics are added only when checkDataById returns something.
        Object[] arr = Episode.checkDataById(db, ep.id);
        if (arr != null)
        {
            DataCheckTool.makeText(arr, sb);
        }

        // The failure status constant and the episode's fetch and visibility flags are always
        // appended.
        sb.append("EPエラーコード=").append(Episode.STATUS_READ_FAILED).append("\n");
        sb.append("is_fetched=").append(ep.is_fetched).append("\n");
        sb.append("is_visible=").append(ep.is_visible).append("\n");

        Log.d("checkData", sb.toString());

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("_errReadErrCnt", FileUtil.ERR_CNT_READ_FILE);
        crashlytics.setCustomKey("_errWriteErrCnt", FileUtil.ERR_CNT_WRITE_FILE);
        crashlytics.setCustomKey("_errReadOkCnt", FileUtil.SUCCESS_CNT_READ_FILE);
        crashlytics.setCustomKey("_errWriteOkCnt", FileUtil.SUCCESS_CNT_WRITE_FILE);
        // Recorded as a non-fatal exception with the file read and write counters attached as
        // custom keys.
        crashlytics.recordException(new Exception(sb.toString()));
    }

    public String getReloadReason()
    {
        return reloadReason;
    }

    public int getScrollPower()
    {
        return scrollPower;
    }

    /**
     * Also called with 0 on rotation and at either end of the page.
     */
    public void setScrollPower(final int value)
    {
        this.scrollPower = value;
    }

    /**
     * Starts the mobile-UA download of the current episode with the target and client;
     * isDownloading is set before the task starts.
     */
    public void doFetchPage()
    {
        isDownloading = true;
        (new DoFetchPageTask()).execute(
                this,
                ep,
                target,
                client
        );
    }

    /**
     * Changes the saved font size by diff (+1 or -1), saves the scroll position, and reloads the
     * page with the new size.
     */
    public void setFontSize(WebSettings settings, int diff)
    {
        SharedPreferences prefs = PreferenceUtils.getPreferences(this);
        HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(prefs);
        // No bounds are checked here; each call adds diff to the stored size.
        vp.fontSize += diff;
        vp.save(prefs);
        saveScroll();
        client.reload();

        Log.d("test", "size=" + vp.fontSize);
    }


    /**
     * Hides the full-screen cover that loadAd shows behind reward dialogs.
     */
    public void dismissFullCover()
    {
        findViewById(R.id.full_cover).setVisibility(View.GONE);
    }

    private void showFullCover()
    {
        findViewById(R.id.full_cover).setVisibility(View.VISIBLE);
    }

    /**
     * Does ad work only when ads are shown. A back-key call may show a reward dialog; other calls
     * only preload reward ads.
     */
    public void loadAd(PreferenceValues pv, boolean isBackKey)
    {
        if (pv.isShowAd())
        {
            // The banner area is prepared on every call made while ads are shown.
            bannerManager.initDisplayArea();

            // If AdMob has not been initialized yet, this call only starts initialization and
            // loads nothing.
            if (WebNovelApplication.initializedAdMob)
            {
                bannerManager.resume();
                // Reward handling needs the shared reward-interstitial manager and the
                // suggest-for-rewarded-user preference.
                if (NovelListActivity.rewardInterstitialManager != null && pv.getSuggestForRewardedUser())
                {
                    RewardInterstitialManager rewardInterstitialManager = NovelListActivity.rewardInterstitialManager;
                    RewardManager rewardManager = NovelListActivity.rewardManager;

                    // Without a reward manager the method returns early, so
                    // enableMoveEpOnSoftScroll is not refreshed on that path.
                    if (rewardManager == null)
                    {
                        Log.d("debug", "ad obj missing.");
                        return;
                    }

                    // On the back key the reward interstitial is tried first, then the
                    // reward-video suggestion. Each covers the screen, resets the interstitial
                    // count, and returns.
                    if (isBackKey)
                    {
                        // The interstitial is offered only to users not marked to skip it and when
                        // its manager can show one.
                        if (!pv.isRewardInterSkipUser() && rewardInterstitialManager.canShow())
                        {
                            showFullCover();
                            rewardInterstitialManager.showRewardInterstitialDialog(this, bannerManager, (dialog) -> {
                                dismissFullCover();
                            });
                            // The count reset and the return happen as soon as the dialog is
                            // requested; the cover is removed by the dialog's close callback.
                            InterstitialManager.countReset(this);
                            return;
                        }
                        else if (pv.isEnabledRewardSuggest() && rewardManager.isPreparedAdVideo())
                        {
                            // リワードダイアログ表示
                            showFullCover();
                            rewardManager.suggestRewardDialog(this, bannerManager);
                            InterstitialManager.countReset(this);
                            rewardManager.isLoadForSuggest = false;
                            return;
                        }
                    }

                    // Preloading prefers the reward interstitial unless it has failed or the user
                    // skips it. Otherwise a reward video is prepared, unless its loading errored
                    // or suggestions are off.
                    if (!RewardInterstitialManager.failedFlag && !pv.isRewardInterSkipUser())
                    {
                        rewardInterstitialManager.loadAd(this.getApplicationContext());
                    }
                    else if (rewardManager.isLoadingError() || !pv.isEnabledRewardSuggest())
                    {
                    }
                    else
                    {
                        Log.d("Reward", "事前ロード");
                        rewardManager.prepareAdVideo(true, true);
                    }
                }
            }
            else
            {
                // AdMob未初期化の場合は初期化する
                WebNovelApplication.initMobileAds(getApplicationContext(), pv, bannerManager, this.getApplication());
            }
        }

        // Reached only when no branch above has returned.
        enableMoveEpOnSoftScroll = pv.getEnableMoveEpOnVolumeScoll();
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback)
    {
        // アクションモードを使用しない

        return null;
    }

    // 音量キーでのスクロール
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Key-up events pass straight through, so only key-down events scroll.
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            return super.dispatchKeyEvent(event);
        }

        // Example: with the preference "1", volume down scrolls a page down and volume up a page
        // up; with "2" the directions are swapped.
        int keyCode = event.getKeyCode();
        if ( KeyEvent.KEYCODE_VOLUME_DOWN == keyCode )
        {
            String val = PreferenceValues.getInstance(this).getEnableVolumeKeyScroll();
            if ("2".equals(val))
            {
                client.scrollPageUp();
                return true;
            }
            else if ("1".equals(val))
            {
                client.scrollPageDown();
                return true;
            }
        }
        else if ( KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() )
        {
            // The volume-up branch mirrors the volume-down one with the directions reversed;
            // returning true consumes the key, so the volume does not change.
            String val = PreferenceValues.getInstance(this).getEnableVolumeKeyScroll();
            if ("2".equals(val))
            {
                client.scrollPageDown();
                return true;
            }
            else if ("1".equals(val))
            {
                client.scrollPageUp();
                return true;
            }
        }

        // With any other preference value, or for other keys, the default handling runs, so volume
        // keys change the volume as usual.
        return super.dispatchKeyEvent(event);
    }

}
