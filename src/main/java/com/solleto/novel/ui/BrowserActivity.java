package com.solleto.novel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.solleto.novel.EpisodeWebViewClient;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.InterstitialManager;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.NarouBookmark;
import com.solleto.novel.extlib.CustomWebView;
import com.solleto.novel.extlib.CustomWebViewClient;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.util.List;

public class BrowserActivity extends androidx.appcompat.app.AppCompatActivity implements androidx.appcompat.app.AppCompatCallback {

    CustomWebView webView;

    private final ToolbarController toolbarController = new ToolbarController(this);
    boolean isSaveCookie = true;
    boolean needRefreshToolbar = false;

    private static final int NAROU_AD_TRIGGER = 3;
    private static int narouEpViewCounter = 0;

    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;

    private String title;
    private String url;
    private boolean  enableUpdateOldNarouData = false;
    private boolean moveToSettings = false;

    private void addNovelDialog() {
        if (!url.contains(".syosetu.com")) {
            Log.d("debug", "not syosetu");
            return;
        }

        createNovel(url);

    }

    private void applySettings() {
        WebSettings settings = webView.getSettings();
        SharedPreferences pref = PreferenceUtils.getPreferences(this);
        int fontSize = pref.getInt("browser_font_size", 100);
        Log.d("debug", "font size = " + fontSize);
        settings.setTextZoom(fontSize);

        boolean safeScroll = pref.getBoolean("browser_safe_scroll", true);
        Log.d("debug", "safe scroll = " + safeScroll);
        webView.setEnableSafeScroll(safeScroll);
        boolean useCustomFont = pref.getBoolean("browser_use_custom_font", false);
        boolean needReload = client.getUseCustomFont() != useCustomFont;
        if (needReload){
            if (useCustomFont){
                String fontFile = PreferenceValues.getInstance(this).getFontFile();
                if (StringUtil.isNotEmpty(fontFile)){
                    client.setUseCustomFont(true, fontFile);
                    client.applyFont(webView);
                } else {
                    useCustomFont = false;
                }
            }

            if (!useCustomFont){
                client.setUseCustomFont(false, null);
                webView.reload();
            }
        }
    }

    private void copyUrl() {
        DevelopUtil.copyToClipboard(this, "", this.url);
    }

    CustomWebViewClient client;


    private void dialogSaveBookmark() {
        DialogUtils.alert(this, "", "しおりを現在のページに移動しますか？", (dialogInterface, i) -> {
            saveBookmark();
        });

    }

    private void dialogSetStartPage() {
        DialogUtils.alert(this, "", "現在のページをスタートページに設定しますか？\n" + url, (dialogInterface, i) -> {
            setStartPage();
        });

    }

    private void enableMenu(MenuItem menuItem, boolean enable) {
        menuItem.setEnabled(enable);
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            if (enable) {
                icon.setAlpha(0xff);
            } else {
                icon.setAlpha(0x40);
            }
        }
    }

    private void enableMenuActionLayout(final MenuItem menuItem, boolean enable) {
        menuItem.setVisible(true);
        menuItem.setEnabled(enable);

        View actionView = menuItem.getActionView();

        if (actionView != null) {
            if (enable) {
                actionView.setAlpha(1.0f);
                actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
            } else {
                actionView.setAlpha(0.25098040f);
            }
        }
    }

    private FetchTarget getFocusFt(List<FetchTarget> ftList) {

        FetchTarget focusFt = null;

        for (FetchTarget ft : ftList) {
            if (ft.isOnlineMode()) {
                focusFt = ft;
                break;
            }

            if (enableUpdateOldNarouData) {
                if (focusFt == null) {
                    focusFt = ft;
                } else if (ft.isEnableAutoUpdate()) {
                    focusFt = ft;
                }
            }
        }
        return focusFt;
    }

    public static boolean isShowAd() {
        return narouEpViewCounter >= NAROU_AD_TRIGGER;
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
        super.onBackPressed();
    }

    private void loadBookamrk() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            NarouBookmark bookmark = NarouBookmark.findFromUrl(db, url);

            if (bookmark == null){
                Toast.makeText(this, "しおりが見つかりませんでした", Toast.LENGTH_SHORT).show();
                return;
            }

            String loadUrl = bookmark.getUrl();

            if (StringUtil.isEmpty(loadUrl)){
                Toast.makeText(this, "しおりが見つかりませんでした", Toast.LENGTH_SHORT).show();
                return;

            }

            if (url.equals(loadUrl)){
                Log.d("bookmark", "same url");
            } else {
                Log.d("bookmark", "load bookmark > " + loadUrl);
                webView.loadUrl(loadUrl);
            }

            toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);

        } finally {
            if (db != null){
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    private void loadBookamrkNext() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            NarouBookmark bookmark = NarouBookmark.findFromUrl(db, url);

            if (bookmark == null){
                Toast.makeText(this, "しおりが見つかりませんでした", Toast.LENGTH_SHORT).show();
                return;
            }

            String loadUrl = bookmark.getNextUrl();

            if (StringUtil.isEmpty(loadUrl)){
                Toast.makeText(this, "しおりが見つかりませんでした", Toast.LENGTH_SHORT).show();
                return;

            }

            if (url.equals(loadUrl)){
                Log.d("bookmark", "same url");
            } else {
                Log.d("bookmark", "load bookmark > " + loadUrl);
                webView.loadUrl(loadUrl);
            }

            toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);

        } finally {
            if (db != null){
                DatabaseHelper.closeInstance(helper);
            }
        }
    }


    private void onOpenNarouEpUrl(int type, String ncode, int episode_id, int ep_no, String title) {

        Log.d("debug", "onOpenNarouEpUrl = " + ncode + " : " + ep_no);

        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            if (!needRefreshToolbar){
                narouEpViewCounter = narouEpViewCounter + 1;
                Log.d("debug", "viewCounter++ " + narouEpViewCounter );

                if (PreferenceValues.getInstance(this).isShowAd() && WebNovelApplication.initializedAdMob){

                    if (isShowAd()){
                        tryLoadAd();
                    }
                }
            }


            List<FetchTarget> ftList = FetchTarget.searchByUrlLike2Mini(db, "%syosetu.com/" + ncode + "/%");

            FetchTarget focusFt = getFocusFt(ftList);

            if (focusFt != null){

                NarouBookmark bookmark = NarouBookmark.findByTypeNcode(db, type, ncode, episode_id);
                if (bookmark == null){

                    bookmark = new NarouBookmark(type, ncode, episode_id, ep_no, "", 0.f);
                    bookmark.insert(db);

                    Log.d("bookmark", "insert bookmark > " + bookmark.ep_no);

                    toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);

                } else {
                    int bookmark_ep_no = bookmark.ep_no;

                    if (bookmark_ep_no < ep_no) {

                        bookmark.ep_no = ep_no;
                        bookmark.title = title;
                        bookmark.update(db);
                        Log.d("bookmark", "update bookmark > " + bookmark.ep_no);
                        toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);

                    } else if (bookmark_ep_no == ep_no) {

                        Log.d("bookmark", "at bookmark = " + bookmark.ep_no);
                        toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);

                    } else {
                        Log.d("bookmark", "newer bookmark = " + bookmark.ep_no );
                        toolbarController.setState(ToolbarController.State.SAVE_AND_LOAD_BOOKMARK);
                    }


                }

                for (FetchTarget ft : ftList) {
                    if (!ft.isOnlineMode()){
                        if (!enableUpdateOldNarouData){
                            continue;
                        }
                    }
                    int unread = ft.size - ep_no;
                    if (unread < 0){
                        unread = 0;
                    }
                    if (ft.unread > unread){
                        ft.unread = unread;
                        ft.update(db);
                    }
                }

                toolbarController.setUnreadCount(focusFt.unread);

            } else {
                //not regist
                toolbarController.setState(ToolbarController.State.MINIMUM_BUTTONS);

            }

        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    private void onOpenNarouIndex(String url) {
        if (!StringUtil.matchString(url, "https*://.*?\\.syosetu\\.com/[^/]+/*$")) {
            toolbarController.setState(ToolbarController.State.MINIMUM_BUTTONS);
            return;
        }

        String ncode = StringUtil.getNarouCode(url);

        if (ncode != null) {

            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();

                List<FetchTarget> ftList = FetchTarget.searchByUrlLike2Mini(db, "%syosetu.com/" + ncode + "/%");

                FetchTarget focusFt = getFocusFt(ftList);

                if (focusFt != null) {

                    NarouBookmark bookmark = NarouBookmark.findFromUrl(db, url);


                    boolean enableHistory = false;
                    if (bookmark != null) {
                        Log.d("bookmark", "found bookmark > " + bookmark.ep_no);
                        toolbarController.setState(ToolbarController.State.LOAD_BOOKMARK);
                        enableHistory = true;
                    } else {
                        toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);
                    }

                    if (focusFt.isShortNovel()) {
                        if (focusFt.unread > 0) {
                            Log.d("debug", "short novel : unread = 0");
                            focusFt.unread = 0;
                            focusFt.update(db);
                        }
                    }


                    if (enableHistory) {
                        toolbarController.setUnreadCount(focusFt.unread);
                    } else {

                        toolbarController.setUnreadCount(-1);
                    }

                } else {

                    Log.d("bookmark", "not regist = " + ncode);
                    //not regist
                    toolbarController.setState(ToolbarController.State.ADD_NOVEL);

                }

            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(helper);
                }
            }

        }
    }

    private void onOpenUrl(String url) {
        this.url = url;

        if (url.contains(".syosetu.com")) {

            boolean isNarouEpisodeUrl = StringUtil.matchString(url, "https*://.*?\\.syosetu\\.com/[^/]+/([0-9]+)/*$");

            if (StringUtil.matchString(url, "https*://.*?\\.syosetu\\.com/[^/]+/*$")) {
                //index

                onOpenNarouIndex(url);

            } else if (isNarouEpisodeUrl){
                //episode

                String ncode_ = StringUtil.getNarouCode(url);

                String epNoStr = StringUtil.getMatchString(url, "https*://.*?\\.syosetu\\.com/[^/]+/([0-9]+)/*$");
                int epNo_ = Integer.parseInt(epNoStr);

                int narouType = 0;
                if (url.contains("novel18")){
                    narouType = 1;
                }

                title = null;

                onOpenNarouEpUrl(narouType, ncode_, 0, epNo_, null);


            } else {
                toolbarController.setState(ToolbarController.State.MINIMUM_BUTTONS);
            }



        } else {
            //syosetu.com では無い
            toolbarController.setState(ToolbarController.State.MINIMUM_BUTTONS);
        }


        runOnUiThread(() -> {
            toolbarController.setCanGoBack(webView.canGoBack());
            toolbarController.setCanGoForward(webView.canGoForward());
            toolbarController.apply();
        });


    }

    private void openSettings() {

        Intent intent = new Intent(this, BrowserSettingsActivity.class);
        startActivity(intent);
        moveToSettings = true;
    }


    private void openStart() {
        String start = PreferenceValues.getInstance(this).getStartPageUrl();
        webView.loadUrl(start);
    }


    private void openUrlByBrowser(String url) {
        if (url == null){
            Toast.makeText(this, "URLが取得できません", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    public static void resetShowAdCounter(){
        narouEpViewCounter = 0;
    }

    private void saveBookmark() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            NarouBookmark bookmark = NarouBookmark.findFromUrl(db, url);

            if (bookmark == null) {
                bookmark = new NarouBookmark(this.url);
                Log.d("bookmark", "insert bookmark > " + bookmark.ep_no);
                bookmark.insert(db);
            } else {
                bookmark.setUrl(this.url);

                bookmark.update(db);
                Log.d("bookmark", "update bookmark > " + bookmark.ep_no);
            }

            List<FetchTarget> ftList = FetchTarget.searchByUrlLike2Mini(db, "%syosetu.com/" + bookmark.ncode + "/%");

            for (FetchTarget ft : ftList) {
                if (!ft.isOnlineMode()) {
                    if (!enableUpdateOldNarouData) {
                        continue;
                    }
                }

                int unread = ft.size - bookmark.ep_no;

                if (unread < 0) {
                    unread = 0;
                }

                if (ft.unread != unread) {
                    ft.unread = unread;
                    ft.update(db);
                }


            }

            FetchTarget focusFt = getFocusFt(ftList);

            toolbarController.setUnreadCount(focusFt.unread);

            Toast.makeText(this, "保存しました", Toast.LENGTH_SHORT).show();

            toolbarController.setState(ToolbarController.State.DISABLED_BOOKMARK);
            toolbarController.apply();

        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    private void setStartPage() {
        PreferenceValues.getInstance(this).setStartPageUrl(this.url);

        Toast.makeText(this, "スタートページを設定しました", Toast.LENGTH_SHORT).show();
    }

    private void tryLoadAd() {

        InterstitialManager interstitialManager = NovelListActivity.getInterstitialManager();

        if (interstitialManager == null) return;

        interstitialManager.tryLoad();
    }

    public void createNovel(String url){
        Intent intent = new Intent(this, FetchActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        needRefreshToolbar = true;
    }

    String lastUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        appBarLayout = findViewById(R.id.app_bar_layout);

        setTitle("");

        PreferenceValues pref = PreferenceValues.getInstance(getApplicationContext());
        DevelopUtil.setTheme(pref, this);


        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        lastUrl = intent.getStringExtra("url");
        String msg = intent.getStringExtra("msg");
        isSaveCookie = intent.getBooleanExtra("saveCookie", true);
        if (!StringUtil.isEmpty(msg)) {
            DialogUtils.alert(this, "", msg);
        }
        webView = findViewById(R.id.webview1);
        webView.setVerticalScrollbarOverlay(true);

        WebSettings settings = webView.getSettings();


        if (DevelopUtil.isDeveloper()) {
            CustomWebViewClient.isDebug = true;
        }

        client = new InnerBrowserWebViewClient(this);
        webView.setWebViewClient(client);

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);


        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        applySettings();

        if (lastUrl == null || lastUrl.length() <= 0) {
            lastUrl = "https://www.google.com";
        }
        webView.loadUrl(lastUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inner_browser, menu);

        PreferenceValues pref = PreferenceValues.getInstance(this);
        MenuItem startMenu = menu.findItem(R.id.inner_browser_set_start_page);
        startMenu.setVisible(pref.getShowStartPage());


        enableMenu(menu.findItem(R.id.inner_browser_back), toolbarController.getCanGoBack());

        enableMenu(menu.findItem(R.id.inner_browser_forward), toolbarController.getCanGoForward());

        ToolbarController.State state = toolbarController.getState();

        Log.d("debug", "state = " + state);

        MenuItem saveItem = menu.findItem(R.id.inner_browser_save_bookmark);
        MenuItem loadItem = menu.findItem(R.id.inner_browser_load_bookmark);
        MenuItem nextItem = menu.findItem(R.id.inner_browser_load_bookmark_next);
        MenuItem addNovelItem = menu.findItem(R.id.inner_browser_add_novel);

        if (state == ToolbarController.State.MINIMUM_BUTTONS) {

            saveItem.setVisible(false);
            loadItem.setVisible(false);
            nextItem.setVisible(false);
            addNovelItem.setVisible(false);

        } else if (state == ToolbarController.State.DISABLED_BOOKMARK) {

            enableMenuActionLayout(saveItem, false);
            enableMenuActionLayout(loadItem, false);

            addNovelItem.setVisible(false);

        } else if (state == ToolbarController.State.SAVE_AND_LOAD_BOOKMARK) {

            enableMenuActionLayout(saveItem, true);
            enableMenuActionLayout(loadItem, true);

            addNovelItem.setVisible(false);

        } else if (state == ToolbarController.State.ADD_NOVEL) {

            saveItem.setVisible(false);
            loadItem.setVisible(false);
            nextItem.setVisible(false);
            addNovelItem.setVisible(true);

        } else if (state == ToolbarController.State.LOAD_BOOKMARK) {

            enableMenuActionLayout(saveItem, false);
            enableMenuActionLayout(loadItem, true);
            addNovelItem.setVisible(false);

        } else {
            nextItem.setVisible(false);
            return true;

        }

        switch (state){

            case LOAD_BOOKMARK:
            case DISABLED_BOOKMARK:
            case SAVE_AND_LOAD_BOOKMARK:

                int unread = toolbarController.getUnreadCount();

                enableMenuActionLayout(nextItem, unread > 0);

                TextView tv = nextItem.getActionView().findViewById(R.id.next_unread_count);

                if (unread >= 0){
                    tv.setText(String.valueOf(unread));
                } else {
                    tv.setText("―");

                }


                break;

            default:
                nextItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("debug", "onOptionsItemSelected " + item.getItemId());
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.inner_browser_back) {
            webView.goBack();
            return true;
        } else if (id == R.id.inner_browser_forward) {
            webView.goForward();
            return true;
        } else if (id == R.id.inner_browser_save_bookmark) {
            dialogSaveBookmark();
            return true;
        } else if (id == R.id.inner_browser_load_bookmark) {
            loadBookamrk();
            return true;

        } else if (id == R.id.inner_browser_load_bookmark_next) {
            loadBookamrkNext();
            return true;

        } else if (id == R.id.inner_browser_settings){
            openSettings();
            return true;
        } else if (id == R.id.inner_browser_open_by_browser) {
            openUrlByBrowser(this.url);
            return true;
        } else if (id == R.id.inner_browser_copy_url) {
            copyUrl();
        } else if (id == R.id.inner_browser_start){
            openStart();
        } else if (id == R.id.inner_browser_add_novel){
            addNovelDialog();
        } else if (id == R.id.inner_browser_set_start_page){
            dialogSetStartPage();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isSaveCookie) {
            EpisodeWebViewClient.saveCookie(lastUrl);
            WebNovelApplication.saveCookie(this);
            WebNovelApplication.checkedPixivLogin = false;
            WebNovelApplication.saveUA(webView.getSettings().getUserAgentString(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PreferenceValues pref = PreferenceValues.getInstance(this);
        enableUpdateOldNarouData = pref.getEnableNarouAPIForOldData();

        if (needRefreshToolbar){
            onOpenUrl(url);
            needRefreshToolbar = false;
        }
        if (moveToSettings){
            applySettings();
            invalidateOptionsMenu();
        }

    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    public static class ToolbarController {
        private State state = State.MINIMUM_BUTTONS;
        private boolean canGoBack = false;
        private boolean canGoForward = false;
        private int unreadCount = 0;
        private boolean isChangedState;


        private final BrowserActivity browserActivity;

        public enum State {
            MINIMUM_BUTTONS, //登録できるような小説の情報が無い。ブラウザとして戻る、進む。スタートページ、他のブラウザで開くのみ有効
            ADD_NOVEL,
            DISABLED_BOOKMARK, //しおり保存の状態なのでしおり保存機能が無効になっている状態
            SAVE_AND_LOAD_BOOKMARK, //しおり保存ができる。しおりをロードできる状態
            LOAD_BOOKMARK //しおり保存はできない。しおりをロードできる状態
        }

        public ToolbarController(BrowserActivity activity) {
            this.browserActivity = activity;
        }

        public void apply() {
            if (isChangedState) {
                browserActivity.invalidateOptionsMenu();
            }
        }

        public boolean getCanGoBack() {
            return canGoBack;
        }

        public boolean getCanGoForward() {
            return canGoForward;
        }

        public State getState() {
            return state;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setCanGoBack(boolean canGoBack) {
            if (this.canGoBack == canGoBack) return;
            this.canGoBack = canGoBack;
            isChangedState = true;
        }

        public void setCanGoForward(boolean canGoForward) {
            if (this.canGoForward == canGoForward) return;
            this.canGoForward = canGoForward;
            isChangedState = true;
        }

        public void setState(State state) {
            if (this.state == state) return;
            this.state = state;
            isChangedState = true;
        }

        public void setUnreadCount(int unreadCount) {
            if (this.unreadCount != unreadCount) {
                isChangedState = true;
            }
            this.unreadCount = unreadCount;
        }
    }

    public static class InnerBrowserWebViewClient extends CustomWebViewClient {
        BrowserActivity activity;

        public InnerBrowserWebViewClient(BrowserActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.lastUrl = url;
            if (activity.isSaveCookie) {
                EpisodeWebViewClient.saveCookie(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            activity.onOpenUrl(url);
        }
    }


}
