/*
 * Renders stored episodes in the reader's WebView and handles moving between them, between split
 * pages of one episode, and along a list of visited link URLs. loadEpisode is the central step: it
 * records the current episode, starts a load timeout, turns the saved page data into HTML through
 * the inherited editData, and loads that HTML on the UI thread. Episode-to-episode moves and taps
 * on recorded links run database and download work on an RxJava IO thread, then report on the main
 * thread. Saved-scroll restore is armed by execScroll and run by scrollIfNeed, which polls until
 * the content height settles. The shared episode field and the inherited lastEditHtml tie these
 * steps together.
 */
package com.solleto.novel;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.accounts.NetworkErrorException;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.solleto.novel.ad.RewardManager;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.EpisodeViewerLogic;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.tategaki.TategakiTextConverter;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.ui.SettingsActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * view, context, pref, vp, lastEditHtml, fontFilePath, editData and performSettings are used below
 * without being declared here, so they come from EditViewClient or above.
 */
public class EpisodeWebViewClient extends EditViewClient {

    /**
     * domain and curDir are only read in this class: getFetchedPage prefixes root-relative links
     * with domain and bare relative links with curDir.
     */
    public String domain;
    public String curDir;
    /**
     * Set to episode.url at the end of each three-argument loadEpisode call.
     */
    public String currentUrl;
    EpisodeActivity activity;
    public NovelWebView webView;
    /**
     * Limits the findByUrl lookup in loadUrl to episodes of one fetch target.
     */
    public long fetch_target_id;
    /**
     * Token of the newest observeTimeout call. Each call overwrites it, so an older watcher thread
     * finds a mismatch when it wakes and does nothing.
     */
    public String timeoutTarget = null;

    /**
     * Visited URLs, with historyIndex pointing at the current entry; -1 means the list is empty.
     */
    private List<String> history = new ArrayList<>();
    private int historyIndex = -1;
    /**
     * needScroll is set by execScroll and cleared by scrollIfNeed. scrollDoing stays true while
     * the polling in setDelayScrollAndVisibile is running.
     */
    private boolean needScroll = false;
    private boolean scrollDoing = false;
    /**
     * Share of the view height, in percent, moved by scrollPageUp/scrollPageDown; 80 moves 80% of
     * the view.
     */
    public int scrollMovingSize = 80;

    /**
     * Trace of scroll steps: S armed, o started, D scrolled, r retry, n height changed, ! done, f
     * gave up, d/x/% other scrollIfNeed outcomes.
     */
    public String debugProccess = "";

    /**
     * The newest content-height sample (heightA) and the one before it (heightB). scrollIfNeed
     * resets both to -1 before polling.
     */
    private int heightA = -1;
    private int heightB = -1;
    /**
     * Held so replaceToast can cancel the previous toast before it shows a new one.
     */
    Toast toast;
    private boolean showScrollRunNotice = false;
    /**
     * Target Y chosen by scrollIfNeed. It is 0, the saved scroll, or Integer.MAX_VALUE for
     * "bottom".
     */
    private int scrollTo = -1 ;

    /**
     * The episode on screen. It is read and replaced from both IO threads and the main thread.
     */
    public Episode episode;

    public EpisodeWebViewClient(Context context, EpisodeActivity activity, NovelWebView webView) {

        super(context, activity, webView);

        this.activity = activity;
        this.webView = webView;

    }

    /**
     * Sets the flag to switch to the tategaki activity when the episode can be shown vertically.
     */
    private void checkChangeToTategaki() {
        // All three must hold: split display is off, the vertical-view preference is 1, and a
        // converter exists for this URL. The method only raises the flag; the next loadEpisode
        // call acts on it.
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        if (!HtmlEditUtils.pixivSplit && preferenceValues.getEnableTategakiView() == 1 && TategakiTextConverter.createInstance(episode.url) != null) {
            activity.onChangeToTategakiActivity = true;
        }
    }


    /**
     * Compares the content height five seconds after the scroll completes with the height captured
     * at completion, and only logs the result.
     */
    private void checkHeightPostComplete() {


        final Episode tgt = this.episode;
        final int heightA = this.heightA;

        Runnable task = () -> {

            // Identity check: if another episode was loaded in the meantime, the captured height
            // no longer applies.
            if (tgt != episode) {
                Log.d("スクロール", "tgt != ep");
                return;
            }

            int contentHeight = webView.getContentHeight();

            Log.d("スクロール", "contentHeight delay = " + contentHeight);

            if (heightA != contentHeight) {
                Log.d("スクロール", "contentHeight delay changed!");
            } else {
                Log.d("スクロール", "contentHeight delay no change.");
            }
        };

        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(task, 5000);

    }

    /**
     * The name-setting menu flag copies lastEditHtml.hasNameSetting only when the episode has a
     * series. Otherwise it is forced false. The options menu is rebuilt in both cases so the flag
     * takes effect.
     */
    private void checkNameSetting() {

        if (StringUtil.isNotEmpty(episode.series)) {
            activity.hasNameSetting = lastEditHtml.hasNameSetting;
            activity.invalidateOptionsMenu();
        } else {
            activity.hasNameSetting = false;

            activity.invalidateOptionsMenu();
        }

    }

    private void debugReportTimeout2(int timeout, String message) {

        // Timeouts under 5 seconds are not reported; the report is sent from a new thread.
        if (timeout < 5) {
            return;
        }

        Thread th = new Thread(() -> {

            Map<String, Object> debugParamBase = DevelopUtil.getDebugParamBase(context);
            if (episode != null) {
                debugParamBase.put("url", episode.url);
            }
            debugParamBase.put("timeoutSec", timeout);

            NetworkUtil.sendTestData(context, "timeout2", episode.url, message, "", "", debugParamBase);

        });
        th.start();

    }

    /**
     * Posts to the main looper so it can be called from the IO thread used by the navigation code.
     */
    private void dismissProgressBar()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            Log.d("debug", "プログレスバー消す 2");
            activity.dismissProgressBar();
        });
    }

    /**
     * Moves to the next or previous split page, or else to the adjacent episode. The current
     * scroll is saved first so the episode being left keeps its position.
     */
    private void getDestEpisode(boolean isNext) {

        String message = isNext ? "次へ" : "前へ";

        activity.saveScroll();

        // Split pages are tried first. For example, with outputPage 2 of maxPage 3, "next" shows
        // page 3. On page 3, the call falls through to the next episode, and on page 1 "previous"
        // falls through to the previous episode.
        if (lastEditHtml.outputPage > 0) {
            if (isNext) {
                if (lastEditHtml.outputPage < lastEditHtml.maxPage) {
                    nextSplitPage();
                    return;
                }
            } else {
                if (1 < lastEditHtml.outputPage) {
                    prevSplitPage();
                    return;
                }
            }
        }

        // msg stays empty on success; any text set inside the try becomes an alert on the main
        // thread.
        Single.<String>create(t -> {

            String msg = "";

            String finalMessage = message;
            DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
            SQLiteDatabase db = null;
            try {


                db = helper.getWritableDatabase();


                if (episode != null) {
                    // The static overload below picks the neighbour by number and depth, scoped to
                    // the series keyword in list mode 3.
                    Episode dest = getDestEpisode(db, isNext, episode, activity.episodeListActivityMode, activity.episodeListActivityKeyword);
                    if (dest == null) {
                        msg = "ページが存在しません";
                    } else {
                        checkChangeToTategaki();

                        // If the destination must be downloaded, the client and activity are
                        // switched to it before doFetchPage so the fetch applies to the new
                        // episode. Without a connection, only an error message is set and nothing
                        // changes.
                        if (activity.checkNeedDownload(dest)) {
                            if (!DevelopUtil.isConnected(activity))
                            {
                                msg = activity.getReloadReason() + "ダウンロードが必要ですが、インターネットに接続されていません";
                            } else {
                                showProgressBar();
                                activity.setEpisode(dest);
                                episode = dest;
                                activity.doFetchPage();
                                showMoveToast(finalMessage, activity.getReloadReason());

                                activity.checkData(db, episode);
                            }

                        } else {
                            // Stored-episode path: render right away, mark it read if it was
                            // unread, then arm the saved-scroll restore.
                            activity.setEpisode(dest);
                            episode = dest;

                            loadEpisode(dest, dest.anchor);

                            if (dest.is_read == 0) {
                                dest.unreadToRead(db, activity.target, activity.targetSiteLogic.isUpdateFtUnreadOnReadEp());
                            }

                            execScroll();

                        }
                    }

                } else {
                    msg = "読み込みに失敗しました";
                }
            } finally {
                // The helper is closed only if the database was actually opened.
                if (db != null) DatabaseHelper.closeInstance(helper);
            }

            t.onSuccess(msg);

        }).subscribeOn(Schedulers.io()) // on IOThread (network, db)
                .observeOn(AndroidSchedulers.mainThread()) // on MainThread (UI)
                .subscribe(msg -> {

                    // Success path: reload the ad, hide toolbars, focus the page, show a finished
                    // reward wait, and continue speech.
                    if (StringUtil.isNotEmpty(msg))
                    {
                        DialogUtils.alert(activity, "", msg);
                    } else {

                        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
                        activity.loadAd(preferenceValues, true);
                        activity.hideToolbarAndBottomMenu();
                        webView.requestFocus();

                        Log.d("reward", "waiting check");
                        RewardManager reward = NovelListActivity.rewardManager;
                        if (reward != null && reward.isWaitingEnd()) {
                            reward.showWaitingResult(activity, activity.bannerManager);
                        }

                        // During speech, a pending download only sets a flag to start speech
                        // later; otherwise speech resumes at once through t2t.
                        if (activity.isSpeech()) {
                            if (activity.isDownloading) {
                                activity.isWaitStartSpeech = true;
                            } else {
                                activity.t2t();
                            }
                        }
                    }
                });
    }

    private int getScrollSize() {
        // 100.0 forces floating-point division, so 80 becomes 0.8. A 1000-pixel view then scrolls
        // 800 pixels.
        float ratio = (float)(scrollMovingSize / 100.0);
        return (int) ((view.getHeight() ) * ratio);
    }

    /**
     * Copies the WebView's cookies for url into the app's java.net CookieManager. Each cookie gets
     * the URL's domain, path "/" and version 0, so cookies from the page are also available
     * outside the WebView. One excluded host is skipped. A URL whose domain cannot be found is
     * skipped as well.
     */
    public static void saveCookie(String url) {

        if (url.contains("//play.google.com/")) return;

        String domain = "";
        try {
            domain = FetchTarget.getDomainName(url);
        } catch (Exception e) {
            return;
        }

        if (domain.length() == 0) {

            Log.println(Log.DEBUG, "debug", "クッキーのドメイン取得できず:" + url);

            return;
        }


        CookieManager cookieManager = WebNovelApplication.getCookieManager();
        cookieManager.getCookieStore();

        String coolies = android.webkit.CookieManager.getInstance().getCookie(url);
        if (coolies != null) {
            String[] strs = coolies.split(";");
            for (String coolie : strs) {
                // The limit of 2 splits only at the first "=", so "a=b=c" becomes name "a" and
                // value "b=c". Entries without "=" are logged and skipped.
                String[] coolieSet = coolie.trim().split("=", 2);
                if (coolieSet.length < 2) {
                    Log.e("error", "coolieSet length : " + coolieSet.length);
                    for (int i = 0; i < coolieSet.length; i++) {
                        Log.e("error", "coolieSet " + i + " : " + coolieSet[i]);
                    }
                } else {
                    try {
                        HttpCookie httpCookie = new HttpCookie(coolieSet[0], coolieSet[1]);
                        httpCookie.setDomain(domain);
                        httpCookie.setPath("/");
                        httpCookie.setVersion(0);
                        cookieManager.getCookieStore().add(null, httpCookie);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setDelayVisibile(long ms) {
    }

    /**
     * Polls every ms milliseconds until the page sits at scrollTo and two samples in a row show
     * the same content height. It then dismisses the progress bar. Not being at the target
     * triggers a scroll once the content height is positive. Counts run from 0 to retryLimit, so
     * at most 31 ticks run before the bar is dismissed anyway.
     */
    private void setDelayScrollAndVisibile(long ms, int count) {

        final int retryLimit = 30;

        Runnable task = () -> {

            int contentHeight = webView.getContentHeight();

            Log.d("スクロール", "setDelayScrollAndVisibile " + webView.getScrollY() + " to " + episode.scroll + " / contentHeight=" + contentHeight);

            // heightB takes the previous sample. Right after a reset, heightB is still -1, so the
            // first tick can never count as settled.
            if (heightA != -1) {
                heightB = heightA;
            }

            heightA = webView.getContentHeight();

            Log.d("スクロール", "A=" + heightA + " / B=" + heightB);

            // Being at the target is not enough; a height that is still growing means content
            // above may still shift, so polling continues.
            if (webView.getScrollY() == scrollTo) {

                if (heightA == heightB) {
                    debugProccess += "!";
                    Log.d("スクロール", debugProccess + "/" + webView.getScrollY());

                    activity.dismissProgressBar();

                    scrollDoing = false;

                    checkHeightPostComplete();

                    return;
                } else {
                    debugProccess += "n";
                    Log.d("スクロール", "A!=B");
                }

            } else {
                if (contentHeight > 0) {

                    debugProccess += "D " + contentHeight;
                    Log.d("スクロール", "do " + count);

                    // The flag is set before the programmatic scroll, as in the other scroll
                    // methods of this class.
                    activity.ignoreUpdateScrollPower = true;
                    webView.scrollTo(0, scrollTo);

                    if (showScrollRunNotice) {
                        Toast.makeText(activity, "スクロール実行", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    debugProccess += "r";
                    Log.d("スクロール", "retry " + count);
                }
            }

            if (count < retryLimit) {
                setDelayScrollAndVisibile(ms, count + 1);
            } else {

                debugProccess += "f";
                Log.d("スクロール", "fail " + count);
                Log.d("スクロール", debugProccess);

                activity.dismissProgressBar();

                scrollDoing = false;

            }


        };

        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(task, ms);


    }

    /**
     * Cancelling the old toast before showing the new one keeps rapid moves from queueing toasts.
     */
    private void replaceToast(final String message) {

        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * Shows the reload reason followed by a downloading notice.
     */
    private void showMoveToast(String message, String reloadReason) {

        replaceToast(reloadReason + "ダウンロード中...");

    }

    private void showProgressBar()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("debug", "プログレスバー出す");
                activity.showProgressBar();
            }
        });
    }

    /**
     * Drops any entries after the current one, then appends. For example, [A,B,C] at index 1 plus
     * D gives [A,B,D] at index 2. On an empty list, the index goes from -1 to 0.
     */
    public void addHistory(String url) {
        Log.d("add history", "" + (history.size()) + ", " + (historyIndex));

        if (historyIndex >= 0) {
            history = history.subList(0, historyIndex + 1);
        }
        historyIndex++;
        history.add(url);
    }

    /**
     * Returns an empty response, with no MIME type or stream, to block a resource. For the
     * custom-font URL it returns a stream of the local font file. It returns null to let the
     * WebView load the resource normally.
     */
    public WebResourceResponse checkUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mine = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // MimeTypeMap returns null for unknown extensions. The empty string keeps the contains
        // check below from failing.
        if (mine == null) mine = "";

        if (url.contains("youtube.com")) {
            return new WebResourceResponse(null, null, null);
        }

        // The Access-Control-Allow-Origin header lets pages of any origin use the served font.
        if (url.equals("https://solleto.com/customfont") && fontFilePath != null) {
            File fontFile = new File(fontFilePath);
            if (fontFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(fontFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                Log.d("debug", "★font file replace! " + fontFilePath);
                WebResourceResponse res = new WebResourceResponse("application/x-font-ttf", "UTF-8", fis);
                res.setResponseHeaders(new HashMap<String, String>() {{
                    put("Access-Control-Allow-Origin", "*");
                }});
                return res;
            } else {
                Log.d("debug", "★font file not found! " + fontFilePath);
            }
        }

        if (url.contains("facebook.com/tr?")) {
            Log.d("debug", "★ignore resource.");
            return new WebResourceResponse(null, null, null);
        }

        // Icons are dropped when the URL contains "favicon" or the extension maps to a MIME type
        // containing "icon".
        if (url.contains("favicon") || mine.contains("icon")) {
            Log.d("debug", "★ignore resource.");
            return new WebResourceResponse(null, null, null);
        }

        return null;
    }

    public void execScroll() {

        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        // Restore is armed only when scroll saving is on and the episode has a saved scroll above
        // 0. A null episode also arms it.
        if (!preferenceValues.isScrollSave() || (episode != null && episode.scroll <= 0)) {
            Log.d("scroll", "しない");
            return;
        } else {
            Log.d("scroll", "する");
        }
        needScroll = true;
        debugProccess = "S";
        activity.ignoreUpdateScrollPower = false;
    }

    public String getFetchedPage(String strUrl) {

        if (strUrl.startsWith("/")) {
            return domain + strUrl;
        } else if (strUrl.startsWith("http")) {
            return strUrl;
        } else {
            return curDir + strUrl;
        }
    }

    /**
     * No-op at index 0 or on an empty list. It goes through loadUrl, so only URLs that map to
     * recorded episodes open, and history is not extended.
     */
    public void goBack() {
        Log.d("go back / historyIndex", "" + (history.size()) + ", " + (historyIndex));

        if (historyIndex <= 0) return;
        historyIndex--;

        loadUrl(view, history.get(historyIndex));
    }

    /**
     * Despite the name, this moves to the previous episode in order, not back in history.
     */
    public void goBackByIndex() {

        getDestEpisode(false);
    }

    public void goForward() {
        Log.d("go forward historyIndex", "" + (history.size()) + ", " + (historyIndex));

        if (historyIndex + 1 == history.size()) return;
        historyIndex++;
        loadUrl(view, history.get(historyIndex));
    }

    /**
     * Moves to the next episode in order, or to the next split page.
     */
    public void goForwardByIndex() {
        getDestEpisode(true);
    }

    /**
     * Load episode.
     * @param episode episode obj
     * @param anchor anchor. appended to the URL only when no scroll position is saved.
     */
    public void loadEpisode(Episode episode, String anchor) {

        int page = 0;

        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);

        if (preferenceValues.getPixivEpSplit() == 1) {
            HtmlEditUtils.pixivSplit = true;
            page = episode.getPageFromAnchor();

            if (anchor != null) anchor = episode.getAnchor();
        } else {
            HtmlEditUtils.pixivSplit = false;

        }

        loadEpisode(episode, anchor, page);

    }

    /**
     * Resolves url against domain/curDir and looks it up synchronously in this fetch target's
     * episodes. It returns true and loads the episode in the background when a record exists; it
     * returns false otherwise so the caller can decide.
     */
    public boolean loadUrl(WebView view, String url) {

        String fetchedUrl = getFetchedPage(url);

        Episode episode = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        try {

            db = databaseHelper.getWritableDatabase();
            Log.d("リンクurl", "" + url);
            Log.d("リンクdomain", "" + domain);
            Log.d("リンクcur", "" + curDir);
            Log.d("リンクfetchedUrl", "" + fetchedUrl);
            episode = Episode.findByUrl(db, fetch_target_id, fetchedUrl);
        } finally {
            if (db != null) DatabaseHelper.closeInstance(databaseHelper);
        }

        final Episode episode3 = episode;
        if (episode != null) {

            Log.println(Log.DEBUG, "link click", "レコードあり");
            showProgressBar();

            Single.<String>create(t -> {

                String msg = "";

                DatabaseHelper helper = DatabaseHelper.getInstance(activity.getApplicationContext());
                SQLiteDatabase db2 = null;
                try {

                    db2 = helper.getWritableDatabase();
                    // Downloads first if the episode was never fetched or has no page data, then
                    // marks it read and renders it.
                    if (episode3.is_fetched != 1 || !episode3.hasPage_data()) {
                        Fetch.fetchPageAsync(db2, episode3, DevelopUtil.getMobileModeUA(), context);
                    }

                    episode3.unreadToRead(db2, activity.target, activity.targetSiteLogic.isUpdateFtUnreadOnReadEp());
                    String anchor = StringUtil.getAnchorFromUrl(fetchedUrl);

                    checkChangeToTategaki();

                    loadEpisode(episode3, anchor);
                    this.episode = episode3;
                    activity.setEpisode(episode3);

                } catch (NetworkErrorException e) {
                    Log.e("test", "なんか出たで4");
                    e.printStackTrace();

                    msg = "ダウンロードに失敗しました";

                } catch (final FileNotFoundException e) {
                    e.printStackTrace();

                    msg = activity.getString(R.string.message_not_found_episode_data);
                } catch (final NoConnectionException e) {
                    e.printStackTrace();

                    msg = activity.getString(R.string.message_need_connection);
                } catch (final NoLoginException e) {
                    e.printStackTrace();

                    msg = activity.getString(R.string.message_need_login);
                } finally {

                    if (db2 != null) {
                        DatabaseHelper.closeInstance(helper);
                    }

                }

                t.onSuccess(msg);

            }).subscribeOn(Schedulers.io()) // on IOThread (network, db)
                    .observeOn(AndroidSchedulers.mainThread()) // on MainThread (UI)
                    .subscribe(msg -> {

                        // The progress bar is dismissed here only on error. On success it stays up
                        // for the page-load and scroll code to dismiss.
                        if (!StringUtil.isEmpty(msg)) {
                            DialogUtils.alertError(activity, msg);
                            Log.d("debug", "プログレスバー消す 3");
                            activity.dismissProgressBar();
                        }
                    });

            return true;
        }

        Log.println(Log.DEBUG, "link click", "レコードなし");
        return false;
    }

    /**
     * Acts only when the episode is split (outputPage above 0) and not on the last page.
     */
    public void nextSplitPage() {

        if (lastEditHtml.outputPage > 0 && lastEditHtml.outputPage < lastEditHtml.maxPage) {

            loadEpisode(episode, null, lastEditHtml.outputPage + 1);

        }
    }

    /**
     * Each call issues a new UUID token and starts a thread that sleeps for the configured number
     * of seconds, for example 30 gives 30000 ms. The page is stopped and the user told only if no
     * newer call replaced the token in the meantime.
     */
    public void observeTimeout(String resource) {

        if (episode == null) {
            Log.d("timeout", "episode is null.");
            return;
        }

        String kickedEpTarget = timeoutTarget = UUID.randomUUID().toString();
        Thread th = new Thread(() -> {

            PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
            int timeoutSec = preferenceValues.getEpisodeViewTimeout();
            long timeoutMs = timeoutSec * 1000;

            Log.d("timeout", "observe start " + timeoutSec + "sec. ep=" + kickedEpTarget + " resource=" + resource);

            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (kickedEpTarget.equals(timeoutTarget)) {

                Log.d("timeout", "★timeout!（タイムアウト発生） " + timeoutSec + " " + kickedEpTarget);

                // WebView and Toast calls must run on the UI thread, not on the watcher thread.
                activity.runOnUiThread(() -> {
                    webView.stopLoading();
                    Toast.makeText(activity, "タイムアウトが発生しました。（タイムアウト時間は設定画面で指定できます）", Toast.LENGTH_LONG).show();
                });
            } else {
                Log.d("timeout", "ignore timeout " + timeoutSec + " kick=" + kickedEpTarget + " now=" + timeoutTarget);
            }

        });
        th.start();

    }

    /**
     * Syncs cookies for the finished URL, then lets the activity run its post-load steps.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("debug39", "★Client onPageFinish");

        saveCookie(url);

        Log.d("debug", "progress bar dismiss 1 : onPageFinished");
        debugProccess += "F";

        activity.loadFinishedProcess();

    }

    /**
     * Re-arms the scroll restore at the start of every page load.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d("debug", "★Client onPageStarted");

        execScroll();

    }

    /**
     * Logs the hit and leaves the response to the default handling.
     */
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        Log.d("debug", "★onSafeBrowsingHit=" + request.getUrl());

        super.onSafeBrowsingHit(view, request, threatType, callback);
    }

    /**
     * Acts only when the episode is split and the current page is after page 1.
     */
    public void prevSplitPage() {
        if (lastEditHtml.outputPage > 0 && 1 < lastEditHtml.outputPage) {
            loadEpisode(episode, null, lastEditHtml.outputPage - 1);

        }
    }

    /**
     * Requires a connection and a URL that may be downloaded. Any exception during the URL check,
     * such as one from a null episode, aborts without a message. Only then are the progress bar
     * and the fetch started.
     */
    public void redownloadPage() {
        if (!DevelopUtil.isConnected(activity)) {
            DialogUtils.alert(activity, "エラー", activity.getString(R.string.message_need_connection));
            return;
        }

        try {
            String strUrl = episode.url;

            if (NoRegistUrlManager.isNoRegistUrl(activity, strUrl)) {
                DialogUtils.alert(activity, "エラー", activity.getString(R.string.message_cannnot_download_on_webview));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        showProgressBar();
        activity.doFetchPage();
    }

    /**
     * reload
     */
    public void reload() {
        loadEpisode(episode, null);
    }

    /**
     * Consumes the flag set by execScroll and starts polling. If scrolling is already in progress,
     * the progress bar is dismissed only when early dismissal is enabled. When no restore was
     * armed, it is dismissed at once.
     */
    public void scrollIfNeed() {
        if (needScroll) {
            needScroll = false;
            scrollDoing = true;
            Log.d("scroll", "scroll need");

            debugProccess += "o";

            heightA = -1;
            heightB = -1;

            int p = episode.getPageFromAnchor();
            // With split pages, the saved page p is compared with the page on screen. If p=2 and
            // page 3 is on screen, the target is 0 (top). If page 2 is on screen, the target is
            // the saved scroll. If page 1 is on screen, the target is Integer.MAX_VALUE (bottom).
            if (HtmlEditUtils.pixivSplit && lastEditHtml.outputPage > 0 && p > 0) {
                if (p < lastEditHtml.outputPage) {
                    scrollTo = 0;
                } else if (p == lastEditHtml.outputPage) {
                    scrollTo = episode.scroll;
                } else {
                    scrollTo = Integer.MAX_VALUE;
                }
                Log.d("split", "doScroll : p=" + p + " sc=" + scrollTo);
            } else {
                scrollTo = episode.scroll;
            }

            setDelayScrollAndVisibile(EpisodeActivity.debugScrollWaitTime, 0);
        } else {
            if (scrollDoing) {
                debugProccess += "d";

                Log.d("scroll", "scroll doing");

                if (EpisodeActivity.earlyDismissProgressBar) {
                    debugProccess += "%";

                    activity.dismissProgressBar();
                }
            } else {
                debugProccess += "x";
                Log.d("scroll", "scroll not need");
                activity.dismissProgressBar();
            }
        }
    }

    public void scrollPageDown() {
        int nowY = view.getScrollY();
        int dest = nowY + getScrollSize();
        int contentHeight = view.getContentHeight();
        // Maximum scroll is the scaled content height minus the view height. For example, 2000 ×
        // 1.5 − 1000 gives 2000.
        double maxScroll = Math.floor(contentHeight*view.getScale() - view.getHeight());

        // Already at the bottom: with soft-scroll episode moves enabled, go to the next page or
        // episode instead of scrolling.
        if (maxScroll <= nowY && activity.enableMoveEpOnSoftScroll) {
            goForwardByIndex();
            return;
        }

        if (dest > maxScroll) {
            dest = (int)maxScroll;
        }
        activity.ignoreUpdateScrollPower = true;
        view.scrollTo(0, dest);

        activity.saveScroll();

    }

    /**
     * Only an exact 0 counts as the top. A page above it moves up by one step, clamped at 0.
     */
    public void scrollPageUp() {
        int nowY = view.getScrollY();
        int dest = nowY - getScrollSize();

        if (nowY == 0 && activity.enableMoveEpOnSoftScroll) {
            goBackByIndex();
            return;
        }

        if (dest < 0) {
            dest = 0;
        }
        activity.ignoreUpdateScrollPower = true;
        view.scrollTo(0, dest);

        activity.saveScroll();
    }

    public void scrollToBottom() {
        activity.ignoreUpdateScrollPower = true;

        int contentHeight = view.getContentHeight();
        // Same maximum as scrollPageDown but without floor; the int cast truncates the fraction.
        float maxScroll = contentHeight*view.getScale() - view.getHeight();

        view.scrollTo(0, (int)maxScroll);
    }

    public void scrollToTop() {
        activity.ignoreUpdateScrollPower = true;
        view.scrollTo(0, 0);
        ((NovelWebView)view).scroll(0);
    }

    /**
     * String overload of the platform callback; it applies the same checkUrl filter as the
     * request-based overload below.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String newUrl) {

        WebResourceResponse res = checkUrl(newUrl);
        if (res != null) {
            Log.d("debug", "★shouldInterceptRequest(old)(i) = " + newUrl);
            return res;
        }

        Log.d("debug", "★shouldInterceptRequest(old) = " + newUrl);

        return super.shouldInterceptRequest(view, newUrl);
    }

    /**
     * Each branch returns true, so the WebView never navigates by itself. Recorded episodes load
     * in place. Artwork-page links go to an external app. The split-page marker suffixes page
     * within the episode. Any other URL asks for confirmation before it opens in an external
     * browser. The database lookup in loadUrl runs before the marker checks.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {

        Log.d("link click", "★override : " + newUrl);
        activity.saveScroll();

        if (loadUrl(view, newUrl)) {
            // The destination is recorded: currentUrl still holds the page being left, because
            // loadEpisode updates it only on the IO thread.
            addHistory(newUrl);
            return true;
        } else if (newUrl.contains("pixiv.net/artworks/")) {
            Uri uri = Uri.parse(newUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(activity, "リンクに対応するアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (newUrl.endsWith("wnr_next_page")) {
            nextSplitPage();
            return true;
        } else if (newUrl.endsWith("wnr_prev_page")) {
            prevSplitPage();
            return true;
        }

        DialogUtils.alert(activity, null, "目次に無いURLのため外部ブラウザで開きます\n\n" + newUrl + "\n\n※URL判定に失敗する可能性もあるため、次ページへの移動は画面下部の「次へ」ボタンを推奨", (DialogInterface dialog, int which) -> {
            Uri uri = Uri.parse(newUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(activity, "リンクに対応するアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();

        WebResourceResponse res = checkUrl(url);
        if (res != null) {
            Log.d("debug", "★shouldInterceptRequest(i) = " + url);
            return res;
        }

        Log.d("debug", "★shouldInterceptRequest = " + url);
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Sets the current episode, or hands off to the vertical reader if checkChangeToTategaki
     * raised the flag. Otherwise it starts the timeout watch, sets the title, edits the HTML for
     * the given page, and loads it on the UI thread. It then saves the last page and seeds history
     * with the first URL shown.
     */
    public void loadEpisode(Episode episode, String anchor, int page) {

        this.episode = episode;
        activity.setEpisode(episode);

        Log.println(Log.DEBUG, "link click", "取得済みのページを開く : " + episode.url + " : " + anchor + " : " + episode.scroll + " p=" + page);

        if (activity.onChangeToTategakiActivity) {

            SettingsActivity.changedToTategaki = false;

            activity.openTategakiActivity();
            activity.onChangeToTategakiActivity = false;
            return;
        }

        GetIndexPixiv.migrationNameParam(activity, activity.target, episode);

        // ページ表示のタイムアウト判定
        observeTimeout(this.episode.url);

        EpisodeViewerLogic.setTitle(activity, episode);

        String page_data = episode.getPage_data();

        // 設定読み込み
        vp = PreferenceUtils.loadViewPreferences(pref);
        String editedHtmlStr = editData(page_data, episode.url, page);

        checkNameSetting();

        String url = episode.url;
        // A saved scroll position takes precedence: the anchor is appended only when the scroll is
        // 0 or less.
        if (episode.scroll <= 0 && anchor != null) {
            url += anchor;
        }

        String finalUrl = url;

        activity.runOnUiThread(() -> {

            // false clears the in-memory cache but keeps disk cache files. Using the episode URL
            // as the base URL makes relative links and resources resolve against that site.
            view.clearCache(false);
            performSettings(episode.url);

            Log.d("debug", "プログレスバー出す");
            activity.showProgressBar();

            view.loadDataWithBaseURL(finalUrl, editedHtmlStr, "text/html", "UTF-8", null);

        });

        EpisodeActivity.saveLastPage(activity, episode);

        currentUrl = episode.url;

        // Only the first URL shown is added here; later entries come from link taps.
        if (history.size() == 0) {
            addHistory(currentUrl);
        }

    }

    /**
     * Returns null for a null episode. List mode 3 searches within the series matching the
     * keyword; any other mode searches by number and depth within the same fetch target.
     */
    public static Episode getDestEpisode(SQLiteDatabase db, boolean isNext, Episode episode, int episodeListActivityMode, String episodeListActivityKeyword) {
        if (episode == null) return null;

        long fetch_target_id = episode.fetch_target_id;

        if (isNext) {

            if (episodeListActivityMode == 3) {
                return Episode.findNextNoInSeries(db, fetch_target_id, episode.no, episode.depth, episodeListActivityKeyword);
            } else {
                return Episode.findNextNo(db, fetch_target_id, episode.no, episode.depth);
            }
        } else {

            if (episodeListActivityMode == 3) {
                return Episode.findPreviewNoInSeries(db, fetch_target_id, episode.no, episode.depth, episodeListActivityKeyword);
            } else {
                return Episode.findPreviewNo(db, fetch_target_id, episode.no, episode.depth);
            }
        }
    }

}
