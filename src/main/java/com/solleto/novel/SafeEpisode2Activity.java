/*
 * Displays one stored episode of a novel as styled text inside a scroll view, and lets the reader
 * step to neighbouring episodes without leaving the screen. onCreate reads the intent extras and
 * sets up the toolbar, ad and text views, then calls openIntentPage, which loads the episode and
 * its fetch target from the database and hands off to loadPage for rendering. Next and previous
 * navigation saves the old page's scroll offset through onCloseEp, swaps the episode field and
 * calls loadPage again. The scrollTo field is shared between loadPage, which sets a pending
 * offset, and the scroll view's layout listener, which applies it once. onResume may hand the
 * episode to EpisodeActivity instead, or restart this activity after the settings screen closes.
 */
package com.solleto.novel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.EpisodeViewerLogic;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.EpisodeScrollView;
import com.solleto.novel.ui.EpisodeTextView;
import com.solleto.novel.ui.SettingsActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.DomainController;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

public class SafeEpisode2Activity extends AppCompatActivity {
    /**
     * Novel that owns the episode; openIntentPage only looks it up when it is still null, and it
     * is used for unread counting, rendering and the intents that open other screens.
     */
    FetchTarget fetchTarget;
    private Episode episode;
    /**
     * List mode and keyword taken from the intent; getDestEpisode uses them to choose neighbouring
     * episodes, and they are forwarded whenever this screen relaunches itself or hands off to
     * EpisodeActivity.
     */
    public int episodeListActivityMode;
    public String episodeListActivityKeyword;
    /**
     * Its only effect is to make the action_detail menu item visible.
     */
    private boolean isSinglePageMode = false;
    private Toolbar toolbar;
    private EpisodeTextView mTextView;
    private EpisodeScrollView scrollView;
    PreferenceValues preferenceValues;
    /**
     * Theme captured at creation; onResume compares it with the current preference to detect a
     * change made while the activity was paused.
     */
    private PreferenceValues.Theme theme;
    private ViewGroup toolbarBox;
    private ViewGroup bottomMenu;
    private AdView mAdView;
    /**
     * Pending scroll offset: -1 means nothing pending, loadPage sets 0 or a saved offset, and the
     * scroll view's layout listener applies it and resets it to -1.
     */
    private int scrollTo = -1;
    /**
     * Set by openSettings, so that onResume relaunches this screen with the current episode and
     * rebuilds the views under the new settings.
     */
    private boolean isBackFromSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_episode2);
        theme = WebNovelApplication.getNowTheme();
        preferenceValues = PreferenceValues.getInstance(getApplicationContext());
        Log.d("safeep2", "onCreate");


        HtmlEditUtils.pixivSplit = false;

        toolbar = findViewById(R.id.toolbar_episodemenu);
        setSupportActionBar(toolbar);
        setTitle("safe2");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // With toolbar hiding on, the toolbar is moved out of the fixed container into the
        // hideable one so that dismissToolbar and showToolbar can toggle it; toolbarBox records
        // whichever container ends up holding it.
        if(preferenceValues.isHideToolbar()) {
            ViewGroup vg = findViewById(R.id.toolbar_container);
            vg.removeView(toolbar);
            vg.setVisibility(View.GONE);
            vg = findViewById(R.id.hidding_toolbar_container);
            vg.addView(toolbar, 0);
            vg.setVisibility(View.VISIBLE);
            toolbarBox = vg;
        } else {
            ViewGroup vg = findViewById(R.id.toolbar_container);
            vg.setVisibility(View.VISIBLE);
            toolbarBox = vg;
            vg = findViewById(R.id.hidding_toolbar_container);
            vg.setVisibility(View.GONE);
        }


        WebNovelApplication.backToNovelList = true;


        // Both must run before openIntentPage, because loadPage writes into mTextView; bottomMenu
        // is likewise assigned before then because loadPage calls dismissBottomMenu.
        setupAd();
        setupWebView();

        // consume taps on these areas
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.setOnClickListener(v -> {
        });
        findViewById(R.id.hide_bottom_menu_place).setOnClickListener(v -> {
        });


        Intent intent = getIntent();
        // Missing extras default to -1. Only a missing episode id is rejected here; the fetch
        // target id is passed on, and openIntentPage finishes the activity if no fetch target is
        // found for it.
        long fetchTargetId = intent.getLongExtra("fetch_target_id", -1);
        long episodeId = intent.getLongExtra("episode_id", -1);
        episodeListActivityMode = intent.getIntExtra("mode", 0);
        episodeListActivityKeyword = intent.getStringExtra("keyword");

        isSinglePageMode = intent.getBooleanExtra("single_page", false);


        Log.d("Safe2 create", String.format("ftId=%s, epId=%s, mode=%s, keyword=%s",
                fetchTargetId, episodeId, episodeListActivityMode, episodeListActivityKeyword));

        // Returning early skips both the database access and the focus setup below.
        if(episodeId == -1) {
            Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        openIntentPage(fetchTargetId, episodeId);


        // Sets the D-pad focus chain: down from the text goes to the next-page button, and up from
        // either page button goes to the view with the webview id.
        mTextView.requestFocus();
        mTextView.setNextFocusDownId(R.id.button_next_page);
        findViewById(R.id.button_next_page).setNextFocusUpId(R.id.webview);
        findViewById(R.id.button_prev_page).setNextFocusUpId(R.id.webview);
    }

    /**
     * Marks the current episode unread and closes the screen. The second argument to
     * setUnreadAndUpdate is true when countNovelSize reports one or fewer for this fetch target.
     * If getWritableDatabase throws, db stays null and the helper is not closed.
     */
    private void closeAsUnread() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();

            boolean unreadYomikake = (Episode.countNovelSize(db, fetchTarget.id) <= 1);
            episode.setUnreadAndUpdate(db, unreadYomikake, true);
            finish();
        } finally {
            if(db != null)
                DatabaseHelper.closeInstance(databaseHelper);
        }
    }

    /**
     * Does nothing unless toolbar hiding is enabled. With the ad at the top, it also hides
     * hide_bottom_menu_place; showToolbar reverses both steps.
     */
    private void dismissToolbar() {
        if(!preferenceValues.isHideToolbar())
            return;
        toolbarBox.setVisibility(View.GONE);
        PreferenceValues.AdmobPosition admobPosition = preferenceValues.getAdmobPosition();
        if(admobPosition == PreferenceValues.AdmobPosition.TOP)
            findViewById(R.id.hide_bottom_menu_place).setVisibility(View.GONE);
    }

    /**
     * showBottomMenu makes the same two views visible again, so the menu and the touch-blocking
     * zone always change together.
     */
    public void dismissBottomMenu() {
        bottomMenu.setVisibility(View.GONE);
        //画面タッチイベント無視場所を壊す
        findViewById(R.id.no_screen_touch_zone).setVisibility(View.GONE);
    }

    /**
     * Only acts while the bottom menu is visible, so calling it with the menus already hidden has
     * no effect.
     */
    public void dismissToolbarAndBottomMenu() {
        if(bottomMenu.getVisibility() == View.VISIBLE) {
            dismissToolbar();
            dismissBottomMenu();
        }
    }

    /**
     * Menu action that jumps back to the saved offset; a saved value of 0 or less is ignored.
     */
    private void execScroll() {
        if(episode.scroll > 0) {
            Log.d("safe", "scroll exec " + episode.scroll);
            scrollView.smoothScrollTo(0, episode.scroll);
        }
    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.625 gives 411 dp, with the fraction truncated. setupAd calls this
     * twice, once for the size and once for the minimum height.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Requires episode and fetchTarget to be set. An empty page_data shows a toast and finishes
     * the activity; when reached from moveToNext or moveToPrev, the old page's scroll offset has
     * already been saved and the episode field already replaced.
     */
    private void loadPage(SQLiteDatabase db) {
        String url = episode.url;

        String page_data = episode.getPage_data();

        if(StringUtil.isEmpty(page_data)) {
            Toast.makeText(this, "ダウンロードが完了していません", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // The episode is marked read before rendering, so it counts as read even if rendering
        // later fails.
        episode.unreadToRead(db, fetchTarget, true);

        // With scroll saving on and a saved offset of 350, scrollTo becomes 350. With scroll
        // saving off, or no saved offset, it becomes 0 and the new page opens at the top.
        scrollTo = 0;
        if(preferenceValues.isScrollSave() && episode.scroll > 0)
            scrollTo = episode.scroll;
        Log.d("safe", String.format("scrollTo = %d", episode.scroll));

        if(preferenceValues.isHideToolbar()) {
            dismissToolbar();
        }
        // Each page load closes the bottom menu, so tapping next or previous in the menu also
        // hides it.
        dismissBottomMenu();

        HtmlEditUtils htmlEditUtils = new HtmlEditUtils();
        // Turns the stored HTML into a Spanned, using the page URL and the fetch target.
        Spanned data = htmlEditUtils.getSpannedForTextView(this, page_data, url, fetchTarget);

        mTextView.setText(data);
        EpisodeViewerLogic.setTitle(this, episode);

        SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Remembers the last opened episode per novel; for example, key "last_page_12" maps to
        // episode id 345. apply() writes asynchronously.
        editor.putLong("last_page_" + episode.fetch_target_id, episode.id);
        editor.apply();
        Log.d("episode", "for open episode, saveLastPage = " + episode.id);

    }

    /**
     * Asks getDestEpisode for the following episode, passing true, within the current list mode
     * and keyword. When none exists, a toast is shown and the page is unchanged. onCloseEp must
     * run before the episode field is replaced, because it reads the scroll view's position, which
     * still belongs to the old page.
     */
    private void moveToNext()  {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            Episode next = EpisodeWebViewClient.getDestEpisode(db, true, episode, episodeListActivityMode, episodeListActivityKeyword);
            if(next == null) {
                Toast.makeText(this, "次ページが見つかりません", Toast.LENGTH_SHORT).show();
            } else {
                onCloseEp(db, episode);
                episode = next;
                loadPage(db);
            }

        } finally {
            if(db != null)
                DatabaseHelper.closeInstance(databaseHelper);
        }
    }

    /**
     * Mirror of moveToNext, passing false to getDestEpisode for the preceding episode.
     */
    private void moveToPrev()  {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();

            Episode prev = EpisodeWebViewClient.getDestEpisode(db, false, episode, episodeListActivityMode, episodeListActivityKeyword);
            if(prev == null) {
                Toast.makeText(this, "前ページが見つかりません", Toast.LENGTH_SHORT).show();
            } else {
                onCloseEp(db, episode);
                episode = prev;
                loadPage(db);
            }

        } finally {
            if(db != null)
                DatabaseHelper.closeInstance(databaseHelper);
        }
    }

    /**
     * Only runs when scroll saving is enabled. It writes the scroll view's current Y offset into
     * the episode it is given, not the field it shadows, and persists that with update. Called
     * from onPause and before each page switch.
     */
    private void onCloseEp(SQLiteDatabase db, Episode episode) {
        if(preferenceValues.isScrollSave()) {
            episode.scroll = scrollView.getScrollY();
            episode.update(db);
            Log.d("safe", "save ep.scroll = " + episode.scroll + " of id=" + episode.id);
        }
    }

    /**
     * Both button handlers delegate exactly as the action_next and action_prev menu items do.
     */
    public void onClickNextButtton(View v) {
        moveToNext();
    }

    public void onClickPrevButtton(View v) {
        moveToPrev();
    }

    private void openBrowser() {
        DevelopUtil.openBrowser(this, episode.url);
    }

    private void openDetail() {
        Intent intent = new Intent(this, NovelDetailActivity.class);
        intent.putExtra("fetch_target_id", fetchTarget.id);
        startActivity(intent);
    }

    /**
     * The return statements inside try still run the finally block, so the helper is closed on
     * every path where the database was opened. In onCreate, fetchTarget is always null at this
     * point, so it is always looked up here.
     */
    private void openIntentPage(long fetchTargetId, long episodeId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            episode = Episode.findById(db, episodeId);
            if(episode == null) {
                Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
            Log.d("safe", "load ep.scroll = " + episode.scroll + " of id=" + episode.id);

            if(fetchTarget == null) {
                fetchTarget = FetchTarget.findById(db, fetchTargetId);
            }
            if(fetchTarget == null) {
                Toast.makeText(this, "データが見つかりませんでした", Toast.LENGTH_SHORT).show();
                this.finish();
                return;

            }

            loadPage(db);
        } finally {
            if(db != null)
                DatabaseHelper.closeInstance(databaseHelper);
        }

    }

    /**
     * Forwards the same four extras to EpisodeActivity and finishes, so the other viewer replaces
     * this screen in the back stack.
     */
    private void openNormalEpisodeActivity() {
        Intent intent = new Intent(this, EpisodeActivity.class);
        intent.putExtra("fetch_target_id", fetchTarget.id);
        intent.putExtra("episode_id", episode.id);
        intent.putExtra("mode", episodeListActivityMode);
        intent.putExtra("keyword", episodeListActivityKeyword);
        startActivity(intent);
        finish();
    }

    /**
     * The flag is set before the settings screen starts, so the onResume that follows its return
     * sees it.
     */
    private void openSettings() {
        isBackFromSetting = true;
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * When ads are off, both containers are hidden and mAdView stays null, which onDestroy checks
     * for. With the ad at the top, the hideable container is used; otherwise the fixed one is
     * used, and the unused container is hidden.
     */
    private void setupAd() {
        Log.d("safe", "setup ad");

        if(!preferenceValues.isShowAd()) {
            findViewById(R.id.hidding_ad_container).setVisibility(View.GONE);
            findViewById(R.id.fixed_ad_container).setVisibility(View.GONE);
            return;
        }

        ViewGroup container;
        if(preferenceValues.getAdmobPosition() == PreferenceValues.AdmobPosition.TOP) {
            container = findViewById(R.id.hidding_ad_container);
            findViewById(R.id.fixed_ad_container).setVisibility(View.GONE);
        } else {
            container = findViewById(R.id.fixed_ad_container);
            findViewById(R.id.hidding_ad_container).setVisibility(View.GONE);
        }

        mAdView = new AdView(this);
        container.addView(mAdView);

        mAdView.setAdSize(getAdSize());
        mAdView.setMinimumHeight(getAdSize().getHeightInPixels(this));
        mAdView.setAdUnitId(Constants.ADMOB_MY_AD_UNIT_ID);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);


    }

    /**
     * Builds a scroll view holding the text view; no web view is created. The alternate-colour
     * layout is chosen when isNearColor reports that the background colour is close to
     * colorTriangle.
     */
    private void setupWebView() {

        ViewGroup frame = findViewById(R.id.safe_ep2_frame);

        HtmlEditUtils.ViewPreferences viewPref = PreferenceUtils.loadViewPreferences(preferenceValues.getPreferences());
        if(HtmlEditUtils.isNearColor(viewPref.backgroundColor, getResources().getColor(R.color.colorTriangle))) {
            scrollView = (EpisodeScrollView) getLayoutInflater().inflate(R.layout.scrollview_novelepisode_nonest_altcolor, null);
            Log.d("debug", "use tv alt");
        } else {
            scrollView = (EpisodeScrollView) getLayoutInflater().inflate(R.layout.scrollview_novelepisode_nonest, null);
            Log.d("debug", "use tv normal");
        }
        mTextView = scrollView.findViewById(R.id.text_view);
        frame.addView(scrollView);
        scrollView.setActivity(this);

        mTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        mTextView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Log.d("safe", "4");
        });
        // Scrolling waits for this listener so that it runs after the new text has been laid out.
        // An offset of 0 jumps straight to the top. Any other value, say 350, first jumps to 0 and
        // then smooth-scrolls to 350. setWaitShowBottomMenu is turned off during this programmatic
        // scroll and back on afterwards. Resetting to -1 stops later layout changes from scrolling
        // the page again.
        scrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Log.d("safe", "1");
            if(scrollTo >= 0){
                Log.d("safe", "scroll exec(B) " + scrollTo);
                scrollView.setWaitShowBottomMenu(false);
                if(scrollTo == 0)
                    scrollView.scrollTo(0, scrollTo);
                else {
                    scrollView.scrollTo(0, 0);
                    scrollView.smoothScrollTo(0, scrollTo);
                }
                scrollTo = -1;
                scrollView.setWaitShowBottomMenu(true);
            }
        });

        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d("safe", "2");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d("safe", "3");
            }
        });

        // A single tap on the text shows or hides the menus.
        mTextView.setOnSingleTapListener(() -> this.toggleBottomMenu());

        mTextView.setTextIsSelectable(true);

        mTextView.setBackgroundColor(viewPref.backgroundColor);
        mTextView.setTextColor(viewPref.textColor);
        mTextView.setLinkTextColor(viewPref.linkColor);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            mTextView.setFallbackLineSpacing(false);

        // Font size is given in points, scaled by 0.44, so 20 becomes 8.8 pt. The line-spacing
        // multiplier halves the extra height: lineHeight 1.8 gives 1.4. Values below 1, such as
        // 0.6, which would give 0.8, are clamped to 1.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) (viewPref.fontSize * 0.44));
        float lineSpacing = 1.0f + (viewPref.lineHeight - 1) * 0.5f;
        if(lineSpacing < 1)
            lineSpacing = 1;
        mTextView.setLineSpacing(0, lineSpacing);

        // sidePadding is cast to int before doubling and used as raw pixels, so 8 gives 16 px per
        // side. The top and bottom padding are converted from 4 dp and 64 dp.
        int sidePadding = (int) (viewPref.sidePadding) * 2;
        int topPadding = DevelopUtil.convertDpToPx(this, 4);
        int bottomPadding = DevelopUtil.convertDpToPx(this, 64);
        mTextView.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);

        mTextView.requestFocus();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.episode, menu);
        // Outside single-page mode, the detail item keeps whatever visibility the menu resource
        // gives it.
        if(isSinglePageMode){
            final MenuItem keywordSearchOption = menu.findItem(R.id.action_detail);
            keywordSearchOption.setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int group = item.getGroupId();
        int itemId = item.getItemId();
        switch (itemId) {
            // Finishing also triggers onPause, which saves the scroll offset.
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.action_prev:
                moveToPrev();
                return true;
            case R.id.action_next:
                moveToNext();
                return true;
            case R.id.action_detail:
                openDetail();
                return true;
            case R.id.action_open_browser:
                openBrowser();
                return true;
            case R.id.action_close_as_unread:
                closeAsUnread();
                return true;
            case R.id.action_exec_scroll:
                execScroll();
                return true;
            case R.id.action_setting:
                openSettings();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        // Saves the current page's scroll offset each time the screen is left, using the same path
        // as page switching.
        super.onPause();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            onCloseEp(db, episode);
        } finally {
            if(db != null)
                DatabaseHelper.closeInstance(databaseHelper);
        }
    }

    @Override
    protected void onDestroy() {
        // mAdView is null when ads are disabled, so only an ad that was actually created is
        // destroyed.
        if(mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The order of checks matters: the viewer-disabled redirect comes first, a theme change
        // returns after setNightMode without the remaining setup, and a return from settings
        // relaunches this screen.
        super.onResume();

        if(!preferenceValues.getEnableSafeEpView2()) {
            openNormalEpisodeActivity();
            return;
        }

        if(theme != preferenceValues.getTheme()) {
            Log.d("theme", "theme changed");
            theme = preferenceValues.getTheme();
            WebNovelApplication.setNightMode(preferenceValues);
            return;
        }

        if(isBackFromSetting) {
            // Relaunches with the current novel, episode, mode and keyword, so onCreate rebuilds
            // the layout and the text styling from the new preferences.
            Intent intent = new Intent(this, SafeEpisode2Activity.class);
            intent.putExtra("fetch_target_id", fetchTarget.id);
            intent.putExtra("episode_id", episode.id);
            intent.putExtra("mode", episodeListActivityMode);
            intent.putExtra("keyword", episodeListActivityKeyword);
            startActivity(intent);
            finish();
            return;
        }

        // Applied on every resume, so changes to these preferences take effect without rebuilding
        // the views.
        scrollView.enableFastScroll = preferenceValues.isEnableFastScrollEp();

        // Text selection is enabled unless getDisableNagaoshi is set. For URLs where isLimitCopy
        // is true, selection that would otherwise be on is turned off instead, and the
        // limited-selection mode is switched on.
        mTextView.setEnableSelectText(!preferenceValues.getDisableNagaoshi());
        if(DomainController.isLimitCopy(episode.url) && !preferenceValues.getDisableNagaoshi()) {
            mTextView.setEnableSelectText(false);
            mTextView.setLimitSelectTextForUrl(true);
        }

        checkNeedToShowImportantInfo();

    }



    /**
     * Does nothing unless toolbar hiding is enabled; otherwise the toolbar stays in its fixed
     * container and is always shown.
     */
    public void showToolbar() {
        if(!preferenceValues.isHideToolbar())
            return;
        toolbarBox.setVisibility(View.VISIBLE);
        PreferenceValues.AdmobPosition admobPosition = preferenceValues.getAdmobPosition();
        if(admobPosition == PreferenceValues.AdmobPosition.TOP)
            findViewById(R.id.hide_bottom_menu_place).setVisibility(View.VISIBLE);
    }

    public void showBottomMenu() {
        bottomMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.no_screen_touch_zone).setVisibility(View.VISIBLE);
    }

    /**
     * The visibility of bottomMenu decides the direction, and the toolbar follows it only when
     * toolbar hiding is enabled.
     */
    private void toggleBottomMenu() {
        if(bottomMenu.getVisibility() == View.VISIBLE) {
            if(preferenceValues.isHideToolbar())
                dismissToolbar();
            dismissBottomMenu();
        } else {
            if(preferenceValues.isHideToolbar())
                showToolbar();
            showBottomMenu();
        }
    }


    /**
     * Uses a static flag on MessagingService that is checked on every resume. The flag is cleared
     * after the dialog is shown, so the notice appears once rather than on each later resume.
     */
    private void checkNeedToShowImportantInfo() {
        Log.d("debug", "get need imp " + MessagingService.needToShowImportantInfo);
        if(MessagingService.needToShowImportantInfo) {
            DialogUtils.alertImportant(this,"", "重要なお知らせが存在しています。小説一覧画面を開いてください。");
            MessagingService.needToShowImportantInfo = false;
        }
    }


}
