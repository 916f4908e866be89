/*
 * Loads a fixed web page into whichever web view type the layout's content view is, with
 * JavaScript and DOM storage turned on and the toolbar hidden. After the first layout pass, it
 * passes the toolbar and a header height to the AppBarLinkedWebView variant. A scroll listener
 * keeps a running toolbar offset between minus the toolbar height and zero. Back presses move
 * through the web view's history before falling back to the default behavior.
 */
package com.solleto.novel.ui;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.solleto.novel.R;
import com.solleto.novel.extlib.AppBarLinkedWebView;
import com.solleto.novel.extlib.CustomWebView;
import com.solleto.novel.extlib.CustomWebViewClient;
import com.solleto.novel.util.DevelopUtil;

import androidx.constraintlayout.motion.widget.MotionLayout;

public class TestActivity extends AppCompatActivity {


    private CustomWebView webView;
    private WebView webViewR;
    /**
     * Set only when the content view is this type; it has package access, unlike the other two
     * view fields.
     */
    AppBarLinkedWebView appBarLinkedWebView;

    private ConstraintLayout rootLayout;

    private Toolbar toolbar;

    private View spacer;


    int maxScroll = 200;

    /**
     * Running toolbar shift in pixels; the scroll listener keeps it within minus the toolbar
     * height and zero.
     */
    int toolbarOffset = 0;

    int toolbarHeight = 0;

    @Override
    public void onBackPressed() {
        // Uses webView, then appBarLinkedWebView, then webViewR.
        WebView wv = webView;
        if (wv == null) {
            wv = appBarLinkedWebView;
        }
        if (wv == null) {
            wv = webViewR;
        }
        // Goes back in the page history while there is one; otherwise the default back handling
        // runs.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private MotionLayout motionLayout;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        View v = findViewById(R.id.content);


        // The subclass types are checked before plain WebView, so a subclass view lands in its
        // typed field and not in webViewR.
        if (v instanceof CustomWebView) {
            webView = (CustomWebView) v;
        } else if (v instanceof AppBarLinkedWebView) {
            appBarLinkedWebView = (AppBarLinkedWebView) v;
        } else if (v instanceof WebView) {
            webViewR = (WebView) v;
        }

        // At most one field was assigned above, so wv ends up as the content view whenever it is
        // one of these types.
        WebView wv = webView;
        if (wv == null) {
            wv = appBarLinkedWebView;
        }
        if (webViewR != null) {
            wv = webViewR;
        }

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // A fixed starting value; the scroll listener replaces it with the toolbar's real height
        // on every event.
        toolbarHeight = 147;
        toolbar.setVisibility(View.GONE);

        int appDisplayHeight = DevelopUtil.getAppDisplayHeight(this);
        //画面サイズの高さ
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        Rect r = new Rect();
        //ウィンドウのサイズ
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int windowHeight = r.height();
        if (appBarLinkedWebView != null) {
            appBarLinkedWebView.setToolbarFixed(false);
            appBarLinkedWebView.setImmediateExpand(true);
        }


        View decorView = getWindow().getDecorView();
        // Waits for the first layout pass so the visible frame and toolbar have real sizes. Header
        // height is visible height minus toolbar height: 1800 and 150 give 1650.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                //Activityの表示域（画面全体 - ステータスバー）
                int windowHeight = r.height();

                //画面サイズでの高さ
                int displayHeight = getResources().getDisplayMetrics().heightPixels;
                int statusBarHeight = DevelopUtil.getStatusBarSize(TestActivity.this);
                int appDisplayHeight = DevelopUtil.getAppDisplayHeight(TestActivity.this);
                int toolbarHeight = toolbar.getHeight();
                int headerHeight = windowHeight - toolbarHeight;
                if (appBarLinkedWebView != null) {
                    appBarLinkedWebView.initialize(toolbar, toolbarHeight, headerHeight);
                }
                // Removing the listener makes initialize run once, not on every later layout.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        CustomWebViewClient safeWebViewClient = new CustomWebViewClient();
        if (webView != null) {
            webView.setEnableSafeScroll(false);
        }
        // The client goes on whichever view was chosen, so all three view types get it.
        wv.setWebViewClient(safeWebViewClient);

        wv.loadUrl("https://ncode.syosetu.com/n8797jx/");


        toolbar.getHeight();
        maxScroll = 200;
        Log.d("TEST21", String.valueOf(maxScroll));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener on View exists only from API 23, hence the version check.
            wv.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                int lastWebViewHeightDiff;
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // shift the toolbar by the scroll delta, clamped to [-toolbarHeight, 0]
                    toolbarOffset += -(i1 - i3);
                    // Reads the live height on each event. Example: a height of 150, an offset of
                    // -140 and a downward scroll of 30 give -170, which is clamped to -150.
                    toolbarHeight = toolbar.getHeight();
                    if (toolbarOffset < -toolbarHeight) {
                        toolbarOffset = -toolbarHeight;
                    } else if (toolbarOffset > 0) {
                        toolbarOffset = 0;
                    }
                    int appDisplayHeight = DevelopUtil.getAppDisplayHeight(TestActivity.this);
                    int toolbarCurrentHeight = toolbarHeight + toolbarOffset;
                }
            });
        }

    }
}
