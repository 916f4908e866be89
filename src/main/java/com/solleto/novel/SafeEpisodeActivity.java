/*
 * Screen that shows one stored episode's downloaded HTML in a WebView and lets the user step to
 * the next or previous episode from the menu. onCreate lays out the toolbar, sets up an optional
 * banner ad and the WebView, then reads the fetch-target and episode ids from the Intent and loads
 * that episode. Each page change opens the database, resolves the target episode, and ends in
 * loadPage, which marks the episode read, rewrites its HTML and hands it to the WebView. The
 * fields ft, ep and the two list-mode values are shared state across these steps. The ad view is
 * paused, resumed and destroyed with the activity lifecycle.
 */
package com.solleto.novel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

/**
 * Webviewまわりの要注意ページ
 */
public class SafeEpisodeActivity extends AppCompatActivity {
    /**
     * Stays null when ads are turned off, which is why every lifecycle method null-checks it.
     */
    private AdView mAdView;
    private WebView mWebView;
    /**
     * Fetch target the current episode belongs to; openIntentPage only looks it up while it is
     * null, and loadPage passes it to both the read-marking and the HTML rewrite.
     */
    FetchTarget ft;
    /**
     * Episode currently shown; moveToNext and moveToPrev replace it before reloading.
     */
    private Episode ep;
    /**
     * List mode and search keyword received from the Intent, passed unchanged to getDestEpisode so
     * next and previous follow the same ordering or filter as the list screen.
     */
    public int episodeListActivityMode;
    public String episodeListActivityKeyword;

    /**
     * Builds an anchored adaptive banner size for the full screen width, which the ads library
     * expects in dp rather than pixels.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncating toward zero; for example 1080 px at density 3.0 gives
        // 360 dp, and 1080 px at 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads ep into the WebView using the open database; callers must have set ep and ft first.
     */
    private void loadPage(SQLiteDatabase db) {
        // The episode is marked read before the download check, so an episode without page data is
        // still marked read even though the screen then closes.
        ep.unreadToRead(db, ft, true);
        String url = ep.url;
        String data = ep.getPage_data();
        // No downloaded page data means nothing can be shown, so the activity closes instead of
        // showing a blank page.
        if (StringUtil.isEmpty(data)) {
            Toast.makeText(this, "ダウンロードが完了していません", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(PreferenceValues.getInstance(this).getPreferences());
        String safeHtml = new HtmlEditUtils().clearStyleForOverwrite(this,vp, data, url, ft);
        // The episode URL is the base URL so relative links and resources in the stored HTML
        // resolve against the original site.
        mWebView.loadDataWithBaseURL(url, safeHtml, "text/html", "UTF-8", null);
    }


    /**
     * 次ページに移動する
     */
    private void moveToNext() {
        // Opens the database for one step and closes the helper in finally, whether the step
        // succeeds, shows a toast or throws.
        DatabaseHelper openHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            // The true flag asks for the following episode in the current list mode and keyword.
            Episode next = EpisodeWebViewClient.getDestEpisode(db, true, ep, episodeListActivityMode, episodeListActivityKeyword);
            // When nothing follows, ep and the page stay unchanged and only a toast is shown.
            if (next == null) {
                Toast.makeText(this, "次ページが見つかりません", Toast.LENGTH_SHORT).show();
                return ;
            }
            // ep is replaced before loading; if the new episode has no data, loadPage closes the
            // activity.
            ep = next;
            loadPage(db);
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(openHelper);
            }
        }
    }

    /**
     * 前ページに戻る
     */
    private void moveToPrev() {
        // Same flow as moveToNext, but the false flag to getDestEpisode asks for the preceding
        // episode.
        DatabaseHelper openHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            Episode next = EpisodeWebViewClient.getDestEpisode(db, false, ep, episodeListActivityMode, episodeListActivityKeyword);
            if (next == null) {
                Toast.makeText(this, "前ページが見つかりません", Toast.LENGTH_SHORT).show();
                return ;
            }
            ep = next;
            loadPage(db);
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(openHelper);
            }
        }
    }


    /**
     * Resolves the episode and, if not yet known, its fetch target from the Intent ids, then shows
     * the page; either lookup returning null closes the activity with a toast.
     */
    private void openIntentPage(long fetchTargetId, long episodeId) {
        DatabaseHelper openHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            ep = Episode.findById(db, episodeId);
            if (ep == null) {
                Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // A fetch target already set is kept, so fetchTargetId is only consulted when ft is
            // null.
            if (ft == null) {
                ft = FetchTarget.findById(db, fetchTargetId);
                if (ft == null) {
                    Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            loadPage(db);
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(openHelper);
            }
        }
    }

    /**
     * Shows at most one of the two ad containers, chosen by the saved position preference; when
     * ads are disabled both are hidden and mAdView is left null.
     */
    private void setupAd() {
        Log.d("safe","setup ad");
        PreferenceValues pref = PreferenceValues.getInstance(this);
        // Both containers are hidden here so no empty space stays reserved for an ad.
        if (!pref.isShowAd() ) {
            findViewById(R.id.admobcontainer_top).setVisibility(View.GONE);
            findViewById(R.id.admobcontainer_bottom).setVisibility(View.GONE);
            return;
        }
        ViewGroup adContainerView = null;
        // Any position other than TOP falls back to the bottom container, and the container not
        // used is hidden.
        if (pref.getAdmobPosition() == PreferenceValues.AdmobPosition.TOP) {
            adContainerView = findViewById(R.id.admobcontainer_top);
            findViewById(R.id.admobcontainer_bottom).setVisibility(View.GONE);
        } else {
            adContainerView = findViewById(R.id.admobcontainer_bottom);
            findViewById(R.id.admobcontainer_top).setVisibility(View.GONE);
        }
        // Create an ad view.
        mAdView = new AdView(this);
        // The view is added to the container before its size and unit id are set; the request is
        // only sent at the end of this method.
        adContainerView.addView(mAdView);
        mAdView.setAdSize(getAdSize());
        // Reserves the adaptive banner height up front so the layout does not jump when the ad
        // arrives.
        mAdView.setMinimumHeight(getAdSize().getHeightInPixels(this));
        mAdView.setAdUnitId(Constants.ADMOB_MY_AD_UNIT_ID);

        // All listener callbacks are empty, so load failures and clicks have no effect on this
        // screen.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Must run before any page load, because loadPage writes into mWebView.
     */
    private void setupWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(PreferenceValues.getInstance(this).getPreferences());
        // Rebuilding the color from its red, green and blue parts drops the alpha, so the
        // background is always opaque; for example 0x80FF0000 becomes 0xFFFF0000.
        int bg = Color.rgb(Color.red(vp.backgroundColor), Color.green(vp.backgroundColor),Color.blue(vp.backgroundColor));
        mWebView.setBackgroundColor(bg);

        // The client blocks YouTube requests and sends link taps to outside apps instead of
        // navigating inside this view.
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {

            // This overload takes a URL string; the one below takes a WebResourceRequest, and both
            // apply the same YouTube check so the block holds whichever one the WebView calls.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A substring test, so any URL containing the domain text is matched, including
                // query strings; the empty response with null type and data stops the WebView from
                // fetching it.
                if (url.contains("youtube.com")) {
                    // YouTubeコンテンツを処理しないようにする
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().toString().contains("youtube.com")) {
                    // YouTubeコンテンツを処理しないようにする
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }

        // リンク押下時に外部ブラウザでページを開くようにする
        // WebViewClient#shouldOverrideUrlLoadingを処理する
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link URL is handed to an ACTION_VIEW Intent, so the chosen external app, not
                // this WebView, opens it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException | SecurityException exp) {
                    Toast.makeText(SafeEpisodeActivity.this, "リンクに対応するアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
                }
                // Returning true tells the WebView not to load the URL itself, even when no app
                // could open it.
                return true;
            }
        });

    }


    /**
     * Setup order matters: the layout must be set before findViewById, and setupWebView must
     * finish before openIntentPage loads a page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_episode);
        Log.d("safeep", "onCreate");

        // ツールバーの設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("safe1");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true); // 戻るボタン表示
            ab.setDisplayShowHomeEnabled(true); // アプリアイコン表示

        }

        // 広告
        setupAd();

        // WebViewの準備
        setupWebView();

        Intent intent = getIntent();
        // Missing extras default to -1 for ids, 0 for mode and null for keyword.
        long fetchTargetId = intent.getLongExtra("fetch_target_id", -1);
        long episodeId = intent.getLongExtra("episode_id", -1);
        episodeListActivityMode = intent.getIntExtra("mode", 0);
        episodeListActivityKeyword = intent.getStringExtra("keyword");

        // Only the episode id is checked here; a missing fetch target id is left for
        // openIntentPage's lookup to reject.
        if (episodeId == -1) {
            Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }

        openIntentPage(fetchTargetId, episodeId);

    }

    /**
     * The ad is paused before the activity pauses, resumed after it resumes, and destroyed before
     * the activity is destroyed.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_safe_episode_menu, menu);
        return true;
    }

    /**
     * Up navigation closes the screen; next and previous swap the episode in place without
     * starting a new activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int groupId = item.getGroupId();
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_next : {
                moveToNext();
                return true;
            }
            case R.id.action_prev: {
                moveToPrev();
                return true;
            }
        }
        // False lets the framework handle any other menu item.
        return false;
    }

}
