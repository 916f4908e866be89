/*
 * Shows one stored novel episode as vertical text split into pages in a ViewPager2, laid out right
 * to left so page 1 sits at the highest adapter position and the next page is one position lower.
 * An episode is loaded from the database, converted by a site-specific converter, split into pages
 * by a TextParser inside the pager adapter, and pushed into the page fragments; a missing page
 * body is downloaded first, and a failed conversion falls back to the normal episode screen.
 * Around that the activity manages the overlay toolbar and page slider, long-press text selection
 * with drag pointers and a floating action bar, volume-key paging, episode-to-episode moves, saved
 * reading position and a bottom-sheet settings panel. Layout values such as font size and view
 * pager bounds are shared fields, so setSettings and the size listener must run before pages are
 * built.
 */
package com.solleto.novel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.EpisodeWebViewClient;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.BannerManager;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.job.MessagingService;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.EpisodeViewerLogic;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.TargetSiteLogic;
import com.solleto.novel.logic.tategaki.TategakiTextConverter;
import com.solleto.novel.ui.component.PageSlider;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.DomainController;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.FontLib;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TextParser;
import com.solleto.novel.util.font.FontFileReader;
import com.solleto.novel.util.font.TTFFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DataFormatException;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.google.common.io.ByteStreams;

public class TategakiActivity extends AppCompatActivity implements InputTextDialogFragment.InputTextDialogListener {
    public static final String KEY_EPISODE_ID = "episode_id";
    private static final String TAG = "TategakiActivity";
    private static final int DIALOG_CODE_REPORT = 1;
    /**
     * Static flag that onResume checks; when set, the theme is reapplied and the activity is
     * recreated, then the flag is cleared.
     */
    public static boolean changeTheme = false;

    /**
     * Base for the adapter's item IDs; after each episode is parsed it grows by that episode's
     * page count, so a reloaded or next episode gets IDs that do not overlap the previous set.
     * Example: 12 pages move it from 0 to 12, and the next load starts at 12.
     */
    private long itemIdOffset = 0;
    // 表示エリアサイズ
    private int width = -1;
    /**
     * Both stay -1 until the global layout listener from onResume measures the view pager; a width
     * that differs from the stored one is what triggers a new measurement pass.
     */
    private int height = -1;

    /**
     * Screen-space positions filled by setBarSize; the selection code subtracts statusBarHeight
     * from the view pager top and bottom to get coordinates inside the content area.
     */
    private float bottomOfActionBar = 0;
    private float statusBarHeight = 0;
    private float topOfViewPager = 0;
    private float bottomOfViewPager = 0;

    // パラメータ
    Episode ep;
    /**
     * Novel record of the current episode, reloaded from the database when name settings change
     * and passed to the converter with the page HTML.
     */
    private FetchTarget ft;
    public ViewPager2 viewPager;
    /**
     * Read from the "single_page" intent extra; nothing else in this class reads it.
     */
    private boolean isSinglePageMode = false;
    /**
     * True while the toolbar and bottom navigation are visible; showSystemUI and hideSystemUI
     * return early when it already matches, so repeated calls do nothing.
     */
    private boolean showSystemUI = true;
    public String episodeListActivityKeyword;
    public int episodeListActivityMode = 0;

    /**
     * Written from the background query in checkExistsNextEp and then used on the main thread to
     * enable the episode move buttons.
     */
    private boolean existsNextEp;
    private boolean existsPrevEp;

    BannerManager bannerManager;
    private boolean showAd = false;
    private TategakiPagerAdapter pagerAdapter;
    TextParser parser;
    BottomSheet bottomSheet;

    /**
     * Counts touch events swallowed while the pager seems stuck settling; dispatchTouchEvent lets
     * at most one be dropped before passing events through again.
     */
    private int scrollStateFreezeCheck = 0;
    private boolean isScrolling = false;

    ViewGroup bottomNavigation;
    PageSlider pageSlider;

    /**
     * Set from the converter after each load; onCreateOptionsMenu uses it to show the name
     * settings menu item, which is why checkNameSetting invalidates the menu.
     */
    private boolean hasNameSetting = false;

    // apply変数
    private int fontSize;

    // 選択用
    TategakiTextView.DisplayCharSelection selection;
    /**
     * Current selection of displayed characters, or null when nothing is selected; most selection
     * buttons and switchSystemUI check it before acting.
     */
    private SelectedAreaView area; //選択エリア(指定ドロワブルのrect配列として)
    private TextSelectPointer pointerHead;
    private TextSelectPointer pointerTail;

    private LinearLayout selectionAction;//選択アクション
    Toolbar toolbar;

    // 設定
    private TargetSiteLogic targetSiteLogic;

    
    /**
     * Text index kept when scroll saving is off; saveEpScroll writes it and refreshDisplayUsingEp
     * reads and clears it, with -1 meaning no index.
     */
    private int tempBeginIdx = -1;// 描画更新時に保持すべきbeginIdx
    
    

    private boolean isLimitCopyText = false;// テキストのコピーを制限するフラグ

    // 設定:ページング操作をできるようにするフラグ
    private int enableVolumeKeyPaging = 0;//0なら無効, 1なら通常, 2なら逆

    /**
     * When true, paging past either end of the episode loads the neighbouring episode instead of
     * showing the toolbar.
     */
    private boolean enableMoveEpOnPaging = false;//ページングにより話移動

    /**
     * Kept so onResume can remove the previous layout listener before adding a new one; without
     * removal each resume would add another listener on the same observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener sizeListener;

    /**
     * TargetSiteLogic is built here with the activity before onCreate runs; its novel record is
     * set later in onCreate and reloadFt.
     */
    public TategakiActivity() {
        targetSiteLogic = new TargetSiteLogic(this);
    }

  

    /**
     * Re-renders the page fragments that already exist without splitting the text into pages
     * again: each TategakiFragment keeps its page number, receives that page's data and the
     * adapter's current settings, and is refreshed. Used when only colors or ruby size change, and
     * after the font engine is first initialized.
     */
    private void applySettings() {
        try {
            Log.d(TAG, "apply settings");

            // 再描画
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f instanceof TategakiFragment) {
                    TategakiFragment tf = (TategakiFragment) f;
                    int p = tf.getCurPageNum();

                    int pages = pagerAdapter.getItemCount();
                    // A fragment whose page number is beyond the current page count belongs to an
                    // old layout and is only logged, not given data.
                    if (p <= pages) {
                        tf.setData(pagerAdapter.getPageDataByPageNum(p), pages, p);
                        pagerAdapter.applySettingsToFragment(tf);
                        tf.refresh();
                    } else {
                        Log.d(TAG, "apply settings:ページ外fragment");
                    }
                    Log.d(TAG, "[1]apply settings:refresh fragment p:" + p);
                }
            }


        } catch (Exception e) {
            // Any failure during the refresh is printed and swallowed, so a settings change cannot
            // crash the reader.
            e.printStackTrace();
        }

    }

    /**
     * Runs the two neighbour-episode lookups on an io thread, using the same list mode and keyword
     * the episode list used so the order matches, then enables the next and previous buttons on
     * the main thread from the results.
     */
    private void checkExistsNextEp() {
        Completable.fromAction(() -> {
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();

                this.existsNextEp = EpisodeWebViewClient.getDestEpisode(db, true, this.ep, this.episodeListActivityMode, this.episodeListActivityKeyword) != null;
                this.existsPrevEp = EpisodeWebViewClient.getDestEpisode(db, false, this.ep, this.episodeListActivityMode, this.episodeListActivityKeyword) != null;
            } finally {
                // The helper instance is closed only when the database was actually opened.
                if (db != null)
                    DatabaseHelper.closeInstance(oh);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Button nextEpBtn = (Button) findViewById(R.id.btnMoveNextEp1);
                    nextEpBtn.setEnabled(this.existsNextEp);
                    Button prevEpBtn = (Button) findViewById(R.id.btnMovePrevEp1);
                    prevEpBtn.setEnabled(this.existsPrevEp);
                    Log.d(TAG, "set next enable " + this.existsNextEp + " : " + this.existsPrevEp);
                });

    }

    private void checkNameSetting(boolean has) {
        hasNameSetting = has;
        invalidateOptionsMenu();
    }

    /**
     * Shows the important-notice dialog once and clears the shared flag so later resumes do not
     * show it again.
     */
    private void checkNeedToShowImportantInfo() {
        if (MessagingService.needToShowImportantInfo) {
            DialogUtils.alertImportant(this, "", "重要なお知らせが存在しています。小説一覧画面を開いてください。");
            MessagingService.needToShowImportantInfo = false;
        }
    }

    

    private int countFragment() {
        int count = 0;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {

            if (f instanceof TategakiFragment) {
                count++;
            }
        }
        return count;
    }

    private void dismissProgress() {
        this.findViewById(R.id.progressBar3).setVisibility(View.GONE);
    }

    /**
     * Downloads a missing episode body on an io thread and then retries loadEp on the main thread.
     * A NoRegistException is carried out of the background lambda through the atomic flag, because
     * the completion callback runs on another thread.
     */
    private void downloadPage(Episode ep) {
        showProgress();

        AtomicReference<Boolean> needToLogin = new AtomicReference<>(false);

        Completable.fromAction(() -> {
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();

                // Passes the mobile user agent; what the fetch stores into the episode is read
                // back by the checks in the completion callback.
                Fetch.fetchPageAsync(db, ep, DevelopUtil.getMobileModeUA(), this);

            } catch (NoRegistException e) {
                needToLogin.set(true);
            } catch (Exception e) {
                // Other failures are only printed; the empty page-data check below then handles
                // the result as a failed download.
                e.printStackTrace();
            } finally {
                if (db != null) DatabaseHelper.closeInstance(oh);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (needToLogin.get()) {
                        Toast.makeText(this, "登録禁止の小説です", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Still-empty page data finishes the activity instead of calling loadEp, which
                    // would otherwise start another download for the same episode.
                    if (StringUtil.isEmpty(ep.getPage_data())) {
                        Toast.makeText(this, "未ダウンロードのページをダウンロードできませんでした", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    loadEp(ep);

                    dismissProgress();

                });


    }

    /**
     * Uses the measured height of the selection action bar, or 48dp before it has been laid out
     * (the first time it is shown it has width and height 0).
     */
    private int getActionBarHeight() {
        int actionBarHeight = this.selectionAction.getHeight();
        if (actionBarHeight > 0) {
            Log.d(TAG, "actionBarHeight(fix):" + actionBarHeight);
            return actionBarHeight;
        } else {
            actionBarHeight = DevelopUtil.convertDpToPx(this, 48);
            Log.d(TAG, "actionBarHeight(def):" + actionBarHeight);
            return actionBarHeight;
        }
    }

    /**
     * Starts at the selection's left edge and, if the bar would run past the view width, moves it
     * left to leave a 4dp margin. Example: width 1080, left 950, bar 356 and margin 8 gives 1080 −
     * 356 − 8 = 716.
     */
    private int getActionBarLeft(Rect argSelectionRect, int actionBarWidth) {
        int actionBarLeft = argSelectionRect.left;
        if (this.width < actionBarLeft + actionBarWidth) {
            int margin = DevelopUtil.convertDpToPx(this, 4);
            actionBarLeft = this.width - actionBarWidth - margin;
        }
        return actionBarLeft;
    }

    /**
     * Picks the action bar's top in content coordinates by trying three places in turn: above the
     * selection, below it, and otherwise from the view pager top, stepping down past whichever
     * selection pointer it would cover. The usable band is the view pager bounds minus the status
     * bar, shrunk by a 4dp margin on each side.
     */
    private int getActionBarTop(Rect argSelectionRect, int actionBarHeight, int actionBarWidth) {
        int margin = DevelopUtil.convertDpToPx(this, 4);
        float topOfAvailArea = this.topOfViewPager - this.statusBarHeight + margin;
        float bottomOfAvailArea = this.bottomOfViewPager - this.statusBarHeight - margin;
        int actionBarTop = 0;

        // Example: selection top 500, bar height 96 and margin 8 gives 396, which is kept when it
        // is at or below the top of the usable band.
        actionBarTop = argSelectionRect.top - actionBarHeight - margin;// 選択範囲の上に表示
        if (actionBarTop >= (int) (topOfAvailArea))
            return actionBarTop;

        // This is the highest top that still keeps the bar inside the band's bottom; if the
        // selection's bottom plus margin is at or above it, the bar can sit just under the
        // selection.
        actionBarTop = (int) (bottomOfAvailArea - actionBarHeight);// 選択範囲の下に表示
        if (actionBarTop >= argSelectionRect.bottom + margin) {
            Log.d("選択", "スペース下");
            return argSelectionRect.bottom + margin;
        }

        // 上下に余裕がない場合はビューページャ上端を起点に、ポインタと重ならない位置を探す
        actionBarTop = (int) (this.topOfViewPager - this.statusBarHeight);
        // In this last case the margin becomes one and a half font sizes, so the bar keeps a
        // text-sized gap from the pointers.
        margin = (int) (this.fontSize * 1.5);
        Rect actionRectWithMargin = new Rect(argSelectionRect.left, //
                actionBarTop - margin,//
                argSelectionRect.left + actionBarWidth, //
                actionBarTop + actionBarHeight + margin//
        );

        Rect pointerRectHead = this.pointerHead.getRect();
        Rect pointerRectTail = this.pointerTail.getRect();
        // Android's Rect.intersect overwrites the rect with the overlap when it returns true, so
        // the padded rect is rebuilt after each move instead of being reused.
        while (true) {
            if (actionRectWithMargin.intersect(pointerRectHead)) {
                // Moves the bar below the head pointer: its bottom margin plus the padding gives
                // the new top, and the loop then checks the new spot against the tail pointer too.
                actionBarTop = margin + this.pointerHead.getMarginBottom();
                actionRectWithMargin = new Rect(argSelectionRect.left, //
                        actionBarTop - margin,//
                        argSelectionRect.left + actionBarWidth, //
                        actionBarTop + actionBarHeight + margin//
                );
                continue;
            }

            // コンテンツに重ならない限り現在の位置
            if (!actionRectWithMargin.intersect(pointerRectTail))
                return actionBarTop;

            // Same step for the tail pointer; the loop then checks the head pointer again at the
            // new position.
            actionBarTop = margin + this.pointerTail.getMarginBottom();
            actionRectWithMargin = new Rect(argSelectionRect.left, //
                    actionBarTop - margin,//
                    argSelectionRect.left + actionBarWidth, //
                    actionBarTop + actionBarHeight + margin//
            );
        }
    }

    /**
     * Measured width of the action bar, or 178dp before the first layout.
     */
    private int getActionBarWidth() {
        int actionBarWidth = this.selectionAction.getWidth();
        if (actionBarWidth > 0) {
            Log.d(TAG, "actionBarWidth(fix):" + actionBarWidth);
            return actionBarWidth;
        } else {
            actionBarWidth = DevelopUtil.convertDpToPx(this, 178);
            Log.d(TAG, "actionBarWidth(def):" + actionBarWidth);
            return actionBarWidth;
        }
    }

    /**
     * Finds the attached fragment whose adapter position equals the pager's current item; returns
     * null when that page's fragment is not in the fragment manager.
     */
    private TategakiFragment getCurrentFragment() {
        int pageNo = getPageNo();
        int item = getItem();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof TategakiFragment) {
                TategakiFragment tf = (TategakiFragment) f;
                if (tf.getPosition() == item) {
                    return tf;
                }
            }
        }
        return null;
    }

    /**
     * Returns the adapter's page data for the current pager position; the result may be null,
     * which saveEpScroll checks.
     */
    private TextParser.TPage getCurrentPageInfo() {
        int position = this.viewPager.getCurrentItem();
        TextParser.TPage page = pagerAdapter.getPageData(position);
        if (page != null) {
            int begin = page.getBeginIdx();
            Log.d("tate", "page=" + page.getPageNo() + " : beginIdx=" + begin);
        }
        return page;
    }

    /**
     * Builds the bounding box of the selection as shown on screen: the union of both pointer views
     * and every highlighted rect. The highlight rects are in text-view coordinates, so each is
     * shifted down by the view pager top minus the status bar height; the right edge comes only
     * from those rects, starting at 0.
     */
    private Rect getSelectionViewOutline() {
        int top = this.pointerHead.getMarginTop();
        int bottom = this.pointerHead.getMarginTop() + this.pointerHead.getLayoutParams().height;
        int left = this.pointerHead.getMarginLeft();
        int right = 0;

        int marginTop = this.pointerTail.getMarginTop();
        if (top > marginTop) top = marginTop;
        int tailBottom = this.pointerTail.getMarginTop() + this.pointerTail.getLayoutParams().height;
        if (bottom < tailBottom) bottom = tailBottom;
        if (this.pointerTail.getMarginLeft() < left) left = this.pointerTail.getMarginLeft();

        // 選択エリアの中で最大を取得
        for (Rect r : area.getRect()) {
            int t = r.top + (int) (this.topOfViewPager - this.statusBarHeight);
            int b = r.bottom + (int) (this.topOfViewPager - this.statusBarHeight);
            if (top > t)
                top = t;
            if (bottom < b)
                bottom = b;
            if (right < r.right)
                right = r.right;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Initializes the native font engine once. Returns true only when it was initialized by this
     * call, after re-rendering the existing fragments; returns false when it was already ready or
     * failed, the failure also showing a toast and being reported with the font file path.
     */
    private boolean initFontFile() {
        if (!FontLib.isInitialized()) {
            if (FontLib.initFreeType(this)) {
                applySettings();
                return true;
            } else {
                Toast.makeText(this, "フォントの初期化に失敗", Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(new IOException("font init err : " + FontLib.getFontFilePath()));
            }
        }
        return false;
    }

    /**
     * Starts banner ads once per activity when the preference allows them; the showAd flag stops
     * onCreate and each onResume from setting up the display area twice. If the ad SDK is already
     * initialized the banner is resumed, otherwise the application initializes it.
     */
    private void loadAd(PreferenceValues pref) {

        if (showAd || !pref.isShowAd())
            return;

        // 広告が有効の場合、広告を表示する

        showAd = true;

        bannerManager.initDisplayArea();

        if (WebNovelApplication.initializedAdMob) {
            bannerManager.resume();
        } else {
            WebNovelApplication.initMobileAds(getApplicationContext(), pref, bannerManager, getApplication());
        }
    }

    /**
     * Makes the given episode current and rebuilds all pages: reset the kept index, refresh the
     * neighbour buttons and title, pick a converter by URL, convert the stored HTML, paginate,
     * then migrate name parameters, update the name menu and possibly the stored title. Any
     * failure opens the normal episode screen and finishes this one.
     */
    private void loadEp(Episode ep) {
        Log.d("TategakiActivity", "loadEp");
        this.ep = ep;
        this.tempBeginIdx = -1;
        this.checkExistsNextEp();

        EpisodeViewerLogic.setTitle(this, this.ep);

        //　変換
        TategakiTextConverter converter = TategakiTextConverter.createInstance(this.ep.url);
        // A null converter means the URL belongs to a site without vertical-text support.
        if (converter == null) {
            //　対象外の小説
            Log.d(TAG, "対象外URL");
            this.showFailedMessge();
            this.openNormalEpisodeActivity();
            return;
        } else {

            String pageData = this.ep.getPage_data();

            // ここで未ダウンロードの場合はダウンロードする
            if (StringUtil.isEmpty(pageData)) {
                // Returns here and lets downloadPage call loadEp again once the body is stored.
                this.downloadPage(this.ep);
                return;
            }

            converter.setHtml(pageData, ep.url, this.ft);

            if (!converter.convert(this)) {
                Log.d(TAG, "変換失敗");
                this.showFailedMessge();
                this.openNormalEpisodeActivity();
                return;
            }

            Log.d("tate", "load ep " + this.ep.getTitle());

            try {
                // DataFormatException is the only checked failure from pagination;
                // refreshDisplayUsingEp wraps other exceptions into it.
                this.refreshDisplayUsingEp(converter);
            } catch (DataFormatException e) {
                Log.d(TAG, "変換失敗B");
                this.showFailedMessge();
                this.openNormalEpisodeActivity();
                return;
            }

            GetIndexPixiv.migrationNameParam(this,this.ft,this.ep );

            // 名前設定可能か
            checkNameSetting(converter.hasNameSetting());

            // タイトル変更
            String title = converter.parseTitleByHtmlEditUtil();
            // Only a non-empty parsed title is passed on; updateTitle still skips the write when
            // nothing would change.
            if (StringUtil.isNotEmpty(title))
                this.updateTitle(title);
        }
    }

    

    /**
     * Moves one end of the selection to the character under a point given in text-view
     * coordinates, keeping the other end fixed. Nothing happens without an active selection,
     * without a current fragment, when no character is at the point, or when the new selection
     * would be empty.
     */
    private void movePointer(float argX, float argY, TextSelectPointer argPointer) {

        float x = argX;
        float y = argY;
        TategakiTextView.DisplayChar dc;

        if (this.selection == null) {
            Log.d(TAG, "未選択状態でmovePointerが呼ばれた(要確認)");
            return;
        }

        TategakiFragment fragment;
        fragment = getCurrentFragment();
        if (fragment != null) {
            TategakiTextView textView = fragment.getTategakiTextView();
            dc = textView.getDisplayCharAtPoint((int) x, (int) y);
            if (dc != null) {

                if (argPointer == this.pointerTail) {
                    // 始点は固定
                    TategakiTextView.DisplayCharSelection newSelection = textView.getDisplayCharSelection(this.selection.getHead(), dc);
                    if (!newSelection.isEmpty()) {
                        changeSelection(newSelection);
                    }
                } else {

                    // 終点は固定
                    TategakiTextView.DisplayCharSelection newSelection = textView.getDisplayCharSelection(dc, this.selection.getTail());
                    if (!newSelection.isEmpty()) {
                        changeSelection(newSelection);
                    }
                }

            }
        }

    }

    /**
     * Looks up the next episode in the list's order on the main thread, saves the current reading
     * position, loads the new episode and hides the overlay; shows a toast and stays when there is
     * none.
     */
    private void moveToNextEp() {
        DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = oh.getWritableDatabase();
            Episode destEp = EpisodeWebViewClient.getDestEpisode(db, true, this.ep, this.episodeListActivityMode, this.episodeListActivityKeyword);
            if (destEp == null) {
                Toast.makeText(this, "次ページが見つかりません", Toast.LENGTH_SHORT).show();
                return;
            }
            this.saveEpScroll();
            this.loadEp(destEp);
            hideSystemUI();
        } finally {
            if (db != null)
                DatabaseHelper.closeInstance(oh);
        }
    }

    /**
     * Mirror of moveToNextEp for the previous episode, with the same save-then-load order.
     */
    private void moveToPrevEp() {
        DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = oh.getWritableDatabase();

            Episode destEp = EpisodeWebViewClient.getDestEpisode(db, false, this.ep, this.episodeListActivityMode, this.episodeListActivityKeyword);
            if (destEp == null) {
                Toast.makeText(this, "前ページが見つかりません", Toast.LENGTH_SHORT).show();
                return;
            }

            this.saveEpScroll();

            this.loadEp(destEp);
            hideSystemUI();
        } finally {
            if (db != null)
                DatabaseHelper.closeInstance(oh);
        }

    }

    /**
     * Mode 1 makes volume down turn to the next page and mode 2 reverses it; other values do
     * nothing.
     */
    private void onPushVolumeDown() {
        if (this.enableVolumeKeyPaging == 1)
            nextPage();
        else if (this.enableVolumeKeyPaging == 2)
            prevPage();
    }

    private void onPushVolumeUp() {
        if (this.enableVolumeKeyPaging == 1)
            prevPage();
        else if (this.enableVolumeKeyPaging == 2)
            nextPage();
    }

    private void openNameSetting() {
        Intent intent;
        intent = new Intent(this, NameSettingActivity.class);
        intent.putExtra("ep_id", this.ep.id);
        startActivity(intent);
    }

    /**
     * Falls back to the normal episode screen with the same novel, episode, list mode and keyword,
     * then finishes this activity so Back does not return to the failed vertical view.
     */
    private void openNormalEpisodeActivity() {
        Intent intent = new Intent(this, EpisodeActivity.class);
        intent.putExtra("fetch_target_id", this.ep.fetch_target_id);
        intent.putExtra("episode_id", this.ep.id);
        intent.putExtra("mode", this.episodeListActivityMode);
        intent.putExtra("keyword", this.episodeListActivityKeyword);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the text, background and link colors for the chosen vertical color into the given
     * object and returns that same object, so callers see it changed. Any value not listed,
     * including the default color, leaves the loaded view preferences as they were.
     */
    private HtmlEditUtils.ViewPreferences overwriteByColorSetting(HtmlEditUtils.ViewPreferences pref, int color) {
        Resources res = this.getResources();
        switch (color) {
            case PreferenceValues.TATE_COLOR_WHITE:// ノーマル
                pref.textColor = res.getColor(R.color.light_theme_font_color);
                pref.backgroundColor = res.getColor(R.color.light_theme_background_color);
                pref.linkColor = res.getColor(R.color.light_theme_link_color);
                break;
            case PreferenceValues.TATE_COLOR_YELLOW:// 黄色
                pref.textColor = res.getColor(R.color.yellow_theme_font_color);
                pref.backgroundColor = res.getColor(R.color.yellow_theme_background_color);
                pref.linkColor = res.getColor(R.color.light_theme_link_color);
                break;
            case PreferenceValues.TATE_COLOR_GREEN:// 緑
                pref.textColor = res.getColor(R.color.green_theme_font_color);
                pref.backgroundColor = res.getColor(R.color.green_theme_background_color);
                pref.linkColor = res.getColor(R.color.light_theme_link_color);
                break;
            case PreferenceValues.TATE_COLOR_BLACK:// 黒
                pref.textColor = res.getColor(R.color.dark_theme_font_color);
                pref.backgroundColor = res.getColor(R.color.dark_theme_background_color);
                pref.linkColor = res.getColor(R.color.dark_theme_link_color);
                break;
        }
        return pref;

    }

    /**
     * Records that the episode was displayed. An unread episode is marked read, clearing an update
     * state of 2 first and letting the site logic decide whether the novel's unread count is
     * updated. A read episode with update state 2 only has that state reset. Ads are loaded
     * afterwards in both cases.
     */
    private void postDisplayedEp() {

        if (this.ep.is_read == 0) {

            // 未読の場合は既読に変更して保存
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();
                if (this.ep.is_updated == 2) {
                    this.ep.is_updated = 0;
                }
                this.ep.setRead(db, false, this.targetSiteLogic.isUpdateFtUnreadOnReadEp());
            } finally {
                if (db != null)
                    DatabaseHelper.closeInstance(oh);
            }

        } else if (this.ep.is_updated == 2) {

            // 既読で更新が行われていた場合は更新のみ
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();
                this.ep.is_updated = 0;
                this.ep.update(db);
            } finally {
                if (db != null)
                    DatabaseHelper.closeInstance(oh);
            }

        }

        // 広告を読み込む
        PreferenceValues pref = PreferenceValues.getInstance(this);
        this.loadAd(pref);

    }

    /**
     * Full reload after a setting change: settings first so pagination uses the new sizes, then
     * the position is saved, then the episode is rebuilt.
     */
    private void refreshDisplay() {
        this.setSettings();
        this.saveEpScroll();
        this.loadEp(this.ep);
    }

    /**
     * Builds a new parser from the converted data, paginates it in the adapter and reattaches the
     * adapter so the pager drops old pages. It then picks the page to show from the saved index
     * and sets page data on the fragments. Finally it marks the episode read and resizes the page
     * slider.
     */
    private void refreshDisplayUsingEp(TategakiTextConverter converter) throws DataFormatException {
        try {
            int beforePages = this.pagerAdapter.getItemCount();
            FirebaseCrashlytics.getInstance().log("Tate load " + this.ep.url);
            FirebaseCrashlytics.getInstance().setCustomKey("t_url", this.ep.url);
            this.parser = new TextParser();

            this.pagerAdapter.setParser(this.parser);
            this.parser.setConvertedData(converter);

            this.pagerAdapter.parsePages();
            // The adapter needs the parser before the episode, as the trailing comment says, so
            // this order must stay.
            this.pagerAdapter.setEp(ep);// setParser後に呼ぶ
            this.pagerAdapter.setItemIdOffset(this.itemIdOffset);

            long itemCount = this.pagerAdapter.getItemCount();
            this.itemIdOffset += itemCount;// 次のアイテムIDとするため進める

            if (this.viewPager.getAdapter() == null) {
                this.viewPager.setAdapter(this.pagerAdapter);// アダプター:初回用
            } else {

                this.viewPager.setAdapter(this.pagerAdapter);// アダプター:2回目以降用
            }

            // Default is page 1; with reversed positions that is position itemCount − 1.
            int shift = 1;
            
            // ビューページャをずらす。途中で開いた小説の場合、位置を引き継ぐ
            int beginIdx = -1;
            if(PreferenceValues.getInstance(this).isScrollSave()){
                 // 固定タイミング
                beginIdx = ep.getBeginIndexFromAnchor();
            } else {
                // 更新タイミング:スクロールしない
                beginIdx = this.tempBeginIdx;
                this.tempBeginIdx = -1;//１度処理すれば保持不要
            }
            
            if (beginIdx != -1) {
                // The adapter returns the page number that holds the index, -2 when the index is
                // past the text (show the last page), and -1 when unknown (show page 1). Example:
                // 12 pages and the index on page 4 gives position 12 − 4 = 8.
                shift = this.pagerAdapter.getPageContainsIndex(beginIdx);
                if (shift == -2)
                    shift = this.getPages();// 最終ページへ
                else if (shift == -1)
                    shift = 1;//不明の場合1ページ目に。
            }

            int currentPosition = this.viewPager.getCurrentItem();
            int newPosition = this.pagerAdapter.getItemCount() - shift;

            // 文字情報をフラグメントに設定
            this.setPageDataToFragments();

            // 左スライドで次ページ
            if (currentPosition == newPosition)
                ;
            else
                this.viewPager.setCurrentItem(newPosition, false);


            Log.d(TAG, "from " + this.getPageNo() + " to page : " + shift + " idx:" + newPosition);
            

            // 既読処理
            this.postDisplayedEp();

            // The slider runs from 1 to the page count and is hidden for a single page, since a
            // slider with equal ends has nothing to select.
            this.pageSlider.setValueFrom(1);
            this.pageSlider.setValueTo(this.getPages());

            if (this.getPages() <= 1)
                this.pageSlider.setVisibility(View.GONE);
            else
                this.pageSlider.setVisibility(View.VISIBLE);
        } catch (DataFormatException e) {
            // Both paths report to Crashlytics and rethrow as DataFormatException, which loadEp
            // treats as a failed conversion.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new DataFormatException(e.getMessage());
        }

    }

    /**
     * Reloads the novel record and gives it to the site logic; used after name settings change so
     * the next conversion sees the new values.
     */
    private void reloadFt() {
        DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = oh.getWritableDatabase();
            this.ft = FetchTarget.findById(db, this.ep.fetch_target_id);
            this.targetSiteLogic.setFt(this.ft);
        } finally {
            if (db != null)
                DatabaseHelper.closeInstance(oh);
        }
    }

    /**
     * Opens a required-text dialog under DIALOG_CODE_REPORT; the text comes back through
     * inputTextDialogConfirmed, which calls sendReport.
     */
    private void reportDialog() {
        InputTextDialogFragment it = InputTextDialogFragment.newInstance(DIALOG_CODE_REPORT, "表示の問題を報告", "", "縦書き表示の問題について詳細を記載してください。(必須)\n送信データには表示中の小説データや設定等の情報が含まれます。", null, true, new Bundle());
        it.show(getSupportFragmentManager(), "report_tategaki");

        if (DevelopUtil.isDeveloper()) {
            TextParser.TPage p = this.getCurrentPageInfo();
            Log.d(TAG, "本文=" + p.toString());
        }
    }

    /**
     * Keeps the first text index of the current page. With scroll saving on it is stored in the
     * episode's anchor and written to the database; otherwise it is only kept in tempBeginIdx. No
     * page data means nothing is saved in the first mode and nothing changes in the second.
     */
    private void saveEpScroll() {
        if (PreferenceValues.getInstance(this).isScrollSave()) {
            // 固定タイミング

            TextParser.TPage p = this.getCurrentPageInfo();
            if (p == null)
                return;

            // 保存
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();

                int beginIdx = p.getBeginIdx();
                this.ep.setBeginIndexIntoAnchor(beginIdx);
                this.ep.updateScroll(db);

            } finally {
                if (db != null)
                    DatabaseHelper.closeInstance(oh);
            }
        } else {
            // 更新タイミング：スクロールしない
            TextParser.TPage p = this.getCurrentPageInfo();
            if (p != null)
                this.tempBeginIdx = p.getBeginIdx();
        }

    }

    /**
     * Sends a debug report of the display size, URL, page counts, layout preferences, current page
     * text, font file details and the episode HTML with the user's message. Only IOException is
     * caught, which shows an error toast; the overlay is hidden in both outcomes.
     */
    private void sendReport(String userInputText) {
        PreferenceValues pref = PreferenceValues.getInstance(this);

        try {
            Log.d(TAG, "=====報告=====");
            String fontFilePath = FontLib.getFontFilePath();
            TTFFile font = FontFileReader.readTTF(fontFilePath);

            Map<String, Object> params = DevelopUtil.getDebugParamBase(this);
            params.put("width", this.width);
            params.put("height", this.height);
            params.put("url", this.ep.url);
            params.put("allPage", this.getPages());
            params.put("currentPage", this.getPageNo());
            params.put("上下余白", pref.getTategakiMarginV());
            params.put("行間", pref.getTategakiLineSpace());
            params.put("ルビサイズ", pref.getTategakiRubySize());

            TextParser.TPage p = this.getCurrentPageInfo();
            params.put("本文", p.toString());
            params.put("fontFilePath", fontFilePath);
            params.put("fontName", font.getFullName());
            params.put("fontSubFamily", font.getSubFamilyName());
            params.put("load_gsub", FontLib.getLoadGsubStatus());
            params.put("vert_check", FontLib.getVerticalCheck());
            params.put("userInputText", userInputText);
            params.put("html", this.ep.getPage_data());
            DevelopUtil.sendDebugData(this, "debug/tategaki", params);

            Toast.makeText(this, "報告が完了しました", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show();
        }
        this.hideSystemUI();
    }

    /**
     * Records the status bar height and the view pager's top and bottom in screen coordinates,
     * which the selection code uses to convert between screen and text-view positions. From
     * Android 11 the window insets give the status bar height ignoring visibility; older versions
     * use the top of the visible display frame.
     */
    private void setBarSize() {

        float actionBarHeight = 0;

        // ステータスバー高さ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = this.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            this.statusBarHeight = insets.top;
        } else {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            this.statusBarHeight = rect.top;
        }

        PreferenceValues pref = PreferenceValues.getInstance(this.getApplicationContext());
        if (!pref.isShowAd()) {
            actionBarHeight = this.getSupportActionBar().getHeight();
            this.bottomOfActionBar = actionBarHeight;
            this.topOfViewPager = this.statusBarHeight + this.viewPager.getTop();
            this.bottomOfViewPager = this.statusBarHeight + this.viewPager.getBottom();
        } else {
            if (pref.getAdmobPosition() == PreferenceValues.AdmobPosition.TOP) {
                actionBarHeight = this.getSupportActionBar().getHeight();
                this.bottomOfActionBar = actionBarHeight;
                this.topOfViewPager = this.statusBarHeight + this.viewPager.getTop();
                this.bottomOfViewPager = this.statusBarHeight + this.viewPager.getBottom();
            } else {
                actionBarHeight = this.getSupportActionBar().getHeight();
                this.bottomOfActionBar = actionBarHeight;
                this.topOfViewPager = this.statusBarHeight + this.viewPager.getTop();
                this.bottomOfViewPager = this.statusBarHeight + this.viewPager.getBottom();
            }
        }

    }

    

    /**
     * Gives page data to fragments created before the data existed, mapping each fragment's
     * adapter position to a page number; fragments that already hold data are left alone.
     */
    private void setPageDataToFragments() {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {

            if (f instanceof TategakiFragment) {
                TategakiFragment tf = (TategakiFragment) f;

                if (!tf.hasPageData()) {
                    // pageDataの未設定時
                    int p = this.getPageNo(tf.getPosition());
                    tf.setData(this.pagerAdapter.getPageDataByPageNum(p), this.getPages(), p);

                    tf.refresh();
                }
            }

        }
    }

    /**
     * The bottom sheet sizes its scroll area from screenHeight, so it is set before show.
     */
    private void showBottomSheet() {
        this.bottomSheet.screenHeight = this.getScreenHeight();
        this.bottomSheet.show(getSupportFragmentManager(), this.bottomSheet.getTag());
        this.hideSystemUI();
    }

    /**
     * Shows the fallback toast when the episode number is above 0, or when the novel count query
     * for its novel ID returns exactly 1; otherwise it falls back without a message.
     */
    private void showFailedMessge() {
        if (this.ep.no > 0)
            Toast.makeText(this, "縦書き表示に失敗したため通常表示します", Toast.LENGTH_SHORT).show();
        else {
            DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = oh.getWritableDatabase();
                if (FetchTarget.countById(db, this.ep.fetch_target_id) == 1L) {
                    Toast.makeText(this, "縦書き表示に失敗したため通常表示します", Toast.LENGTH_SHORT).show();
                }
            } finally {
                if (db != null)
                    DatabaseHelper.closeInstance(oh);
            }
        }
    }

    private void showFullTitle() {
        DialogUtils.alert(this, "", this.ep.getDisplayTitle());
    }

    private void showHelp() {
        DialogUtils.alertImportant(this, "操作説明", "" +
                "・画面の中央をタッチすると操作パネルを表示します\n" +
                "・画面の左側か右側をタッチするとページ移動します\n" +
                "・スワイプ操作でページ移動します\n" +
                "・本文の文字を長押しすると文字選択します"
        );
    }

    /**
     * Shows the help dialog the first time only, then clears the preference.
     */
    private void showHelpIfNeed() {
        PreferenceValues pref = PreferenceValues.getInstance(this.getApplicationContext());
        if (pref.getShowTategakiHelp()) {
            this.showHelp();
            pref.setShowTategakiHelp(false);
        }
    }

    private void showProgress() {
        this.findViewById(R.id.progressBar3).setVisibility(View.VISIBLE);
    }

    

    /**
     * Shows the toolbar, bottom navigation and page slider. The slider is set to the current page
     * and given a listener mapping a slider value back to a pager position, acting only while the
     * overlay is visible.
     */
    private void showSystemUI() {
        if (this.showSystemUI)
            return;

        View decorView = getWindow().getDecorView();
        getSupportActionBar().show();

        this.bottomNavigation.setVisibility(View.VISIBLE);

        Log.d("tate", "ui show 5");


        this.showSystemUI = true;

        this.pageSlider.setValue((float) getPageNo());
        this.pageSlider.setOnPageChangeListener((slider, value, fromUser) -> {
            if (this.showSystemUI)
                viewPager.setCurrentItem(this.getItem(value), false);
        });
    }

    /**
     * Draws the selection highlight and both pointers, then places the action bar. The work is
     * posted to the UI thread because pointer moves come from touch handlers and callers may be on
     * other threads. All views are offset by the view pager top minus the status bar so text-view
     * rects line up on screen.
     */
    private void showTextPointer(TategakiTextView.DisplayCharSelection selection) {
        runOnUiThread(() -> {

            int top = (int) (this.topOfViewPager - this.statusBarHeight);

            // 位置調整
            area.setOffsetY(top);
            pointerHead.setOffsetY(top);
            pointerTail.setOffsetY(top);

            // 選択中の文字におけるRectを取得
            // View空間における表示位置に変更
            List<Rect> listRect = selection.selectedArea();
            area.setRect(listRect);
            area.setVisibility(View.VISIBLE);
            area.invalidate();

            // The head pointer goes to the first highlighted rect and the tail to the last; an
            // empty list leaves both pointers where they were.
            if (listRect.size() >= 1) {
                Rect headR = listRect.get(0);
                pointerHead.setVisibility(View.VISIBLE);
                pointerHead.moveToPoint(headR);

                Rect tailR = listRect.get(listRect.size() - 1);
                pointerTail.setVisibility(View.VISIBLE);
                pointerTail.moveToPoint(tailR);
            }

            Rect actionOutLine = this.getSelectionViewOutline();
            int actionBarHeight = this.getActionBarHeight();
            int actionBarWidth = this.getActionBarWidth();
            int actionBarTop = this.getActionBarTop(actionOutLine, actionBarHeight, actionBarWidth);
            int actionBarLeft = this.getActionBarLeft(actionOutLine, actionBarWidth);

            this.selectionAction.setVisibility(View.VISIBLE);

            // マージン設定
            ViewGroup.LayoutParams actionLayParam = this.selectionAction.getLayoutParams();
            // A fresh RelativeLayout.LayoutParams copy carries the computed left and top as
            // margins, which is how the bar is positioned inside its parent.
            ViewGroup.MarginLayoutParams mlp = new RelativeLayout.LayoutParams(actionLayParam);
            mlp.setMargins(actionBarLeft, actionBarTop, 0, 0);
            this.selectionAction.setLayoutParams(mlp);
        });

    }

    /**
     * Stores a new title for the episode. When a series number is set, "#<number> " is prepended
     * unless already there, e.g. number "12" and "Foo" gives "#12 Foo". The equality check is
     * repeated after that step so an unchanged title does not hit the database.
     */
    private void updateTitle(String newTitle) {

        if (newTitle.equals(this.ep.getTitle()))
            return;

        if (StringUtil.isNotEmpty(this.ep.series_no)){
            // 話番号が設定されている場合は話番号付加
            String noTitle = "#" + this.ep.series_no;
            if(!newTitle.startsWith(noTitle)) {
                newTitle = noTitle + " " + newTitle;
            }
        }

        // 変更されていない場合は抜ける
        if (newTitle.equals(this.ep.getTitle()))
            return;

        DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = oh.getWritableDatabase();

            this.ep.setTitle(newTitle);
            this.ep.update(db);

        } finally {
            if (db != null)
                DatabaseHelper.closeInstance(oh);
        }

    }

    public void applySettingsToFragment(TategakiFragment fragment) {
        this.pagerAdapter.applySettingsToFragment(fragment);
    }

    /**
     * テキスト選択をキャンセルする
     */
    public void cancelSelection() {
        if (this.selection == null) {
            return;
        }
        this.selection = null;

        runOnUiThread(() -> {
            area.setVisibility(View.GONE);// 選択エリア（ドロワブル描画部分）
            pointerHead.setVisibility(View.GONE);//ポインタ：始点
            pointerTail.setVisibility(View.GONE);//ポインタ：終点

            selectionAction.setVisibility(View.GONE);// ウインドウ(コピー、共有、検索等の各ボタン)
        });

        Log.d(TAG, "cancel selection");
    }

    /**
     * Replaces the selection and redraws it; movePointer and the text views route every selection
     * change through here.
     */
    public void changeSelection(TategakiTextView.DisplayCharSelection newSelection) {
        this.selection = newSelection;
        this.showTextPointer(selection);
    }

    /**
     * スクロール状態に応じてUIを動的に表示・非表示
     *
     * @param yPosOffset Y変化量
     */
    public void checkScrollUIShow(float yPosOffset) {
        if (this.getPageNo() == 1) {
            if (yPosOffset > 0) {
                showSystemUI();
                return;
            }
        } else if (this.getPageNo() == this.getPages()) {
            if (yPosOffset < 0) {
                showSystemUI();
                return;
            }
        }
        hideSystemUI();
    }

    public void clickLink(String url) {
        DevelopUtil.openBrowser(this, url, this.ep.url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A consumed volume key press returns true so the system does not change the volume;
        // key-up events still go to the default handling.
        if (this.enableVolumeKeyPaging > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int code = event.getKeyCode();
                if (KeyEvent.KEYCODE_VOLUME_DOWN == code) {
                    onPushVolumeDown();
                    return true;
                } else if (KeyEvent.KEYCODE_VOLUME_UP == code) {
                    onPushVolumeUp();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // スクロール中に固まった場合、一度だけタッチイベントを捨てる
        if (this.viewPager.getScrollState() == ViewPager2.SCROLL_STATE_SETTLING && this.isScrolling) {
            Log.d(TAG, "stop dispatch event(これが出続ける場合、不具合の疑い)");
            if (this.scrollStateFreezeCheck < 1) {
                this.scrollStateFreezeCheck++;
                return true;
            }
        }

        this.scrollStateFreezeCheck = 0;
        return super.dispatchTouchEvent(ev);
    }

    public int getItem() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * Pages run right to left, so page n is at position itemCount − n. Example: 10 pages, page 3
     * is position 7 and page 10 is position 0.
     */
    public int getItem(int pageNo) {
        return this.pagerAdapter.getItemCount() - pageNo;
    }

    public int getPageNo() {
        int item = this.viewPager.getCurrentItem();
        return this.pagerAdapter.positionToPage(item);
    }

    public int getPageNo(int position) {
        return this.pagerAdapter.positionToPage(position);
    }


    public int getPages() {
        return this.pagerAdapter.getItemCount();
    }

    /**
     * Uses the default display's metrics, so the height includes the status bar.
     */
    public int getScreenHeight() {
        // ステータスバー含む値を取得
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * UIを隠す
     */
    public void hideSystemUI() {
        // Hides the toolbar, bottom navigation and both episode move bars; the early return keeps
        // repeated calls cheap.
        if (!this.showSystemUI)
            return;

        View decorView = getWindow().getDecorView();
        getSupportActionBar().hide();

        this.bottomNavigation.setVisibility(View.GONE);

        Log.d("tate", "ui hide 5");
        this.showSystemUI = false;

        ViewGroup nextEpBar = (ViewGroup) findViewById(R.id.nextEpBar);
        nextEpBar.setVisibility(View.GONE);

        ViewGroup prevEpBar = (ViewGroup) findViewById(R.id.prevEpBar);
        prevEpBar.setVisibility(View.GONE);
    }

    @Override
    public void inputTextDialogConfirmed(DialogFragment dialog, String inputText, Boolean checked, int code, Bundle args) {

        // An empty message shows an alert and returns without sending, so the dialog result is
        // dropped and the report is not sent.
        if (code == DIALOG_CODE_REPORT) {
            if (StringUtil.isEmpty(inputText)) {
                DialogUtils.alert(this, "", "メッセージを入力してください");
                return;
            }

            this.sendReport(inputText);
        }

    }

    /**
     * Page 1 is at the highest position and the last page at position 0, following the reversed
     * layout.
     */
    public boolean isFirstPage() {
        return this.viewPager.getCurrentItem() == this.pagerAdapter.getItemCount() - 1;
    }

    public boolean isLastPage() {
        return this.viewPager.getCurrentItem() == 0;
    }


    public boolean isLimitCopyText() {
        return isLimitCopyText;
    }


    public boolean isShowSystemUI() {
        return showSystemUI;
    }

    /**
     * Going forward lowers the position by one. Past position 0 it either moves to the next
     * episode or shows the overlay, depending on the paging preference. The selection is cancelled
     * first so it does not stay on a page that is no longer shown.
     */
    public void nextPage() {
        this.cancelSelection();
        int pos = this.viewPager.getCurrentItem();
        pos--;
        if (pos < 0) {
            // 先頭より１前:-1
            if (enableMoveEpOnPaging) {
                this.moveToNextEp();
            } else {
                this.showSystemUI();
            }

            return;
        }

        this.viewPager.setCurrentItem(pos);
        Log.d(TAG, "nextpage " + pos);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Window features must be requested before setContentView; the overlay lets the toolbar
        // show over the pages instead of pushing them down.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        PreferenceValues pref = PreferenceValues.getInstance(getApplicationContext());
        DevelopUtil.setTheme(pref, this);
        changeTheme = false;

        setContentView(R.layout.activity_tategaki);

        // ツールバーをアクションバーとして設定
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.viewPager = (ViewPager2) this.findViewById(R.id.pager);

        this.pagerAdapter = new TategakiPagerAdapter(this);
        // The measure callback is left empty; page size comes from setDisplaySize in the layout
        // listener instead.
        this.pagerAdapter.setOnMeasureListener((w, h) -> {
        });

        this.toolbar.setOnClickListener(view -> {
            this.showFullTitle();
        });

        this.bottomSheet = new BottomSheet();
        this.bottomNavigation = (ViewGroup) findViewById(R.id.bottomNavigation);
        this.pageSlider = (PageSlider) findViewById(R.id.pageSlider);

        bannerManager = new BannerManager(this, BannerManager.ActivityType.EP_PAGE);
        // Called before the episode is read, so an ad may start even if the activity finishes
        // below for missing data.
        this.loadAd(pref);

        // Settings go to the adapter before it gets the pager, so the first pagination uses the
        // stored font, margins and colors.
        this.setSettings();
        this.pagerAdapter.setViewPager(viewPager);

        Intent intent = getIntent();
        long epID = intent.getLongExtra(KEY_EPISODE_ID, -1L);
        if (epID == -1L) {
            Toast.makeText(this, "画面遷移情報が不足しています", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        } else if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TategakiActivity.KEY_EPISODE_ID)) {
                epID = savedInstanceState.getLong(TategakiActivity.KEY_EPISODE_ID);
            }
        }

        DatabaseHelper oh = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = oh.getWritableDatabase();

            this.ep = Episode.findById(db, epID);
            if (this.ep == null) {
                Toast.makeText(this, "データが存在しません", Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            ft = FetchTarget.findById(db, this.ep.fetch_target_id);
            this.targetSiteLogic.setFt(this.ft);

        } finally {
            if (db != null)
                DatabaseHelper.closeInstance(oh);
        }

        episodeListActivityMode = intent.getIntExtra("mode", 0);
        episodeListActivityKeyword = intent.getStringExtra("keyword");
        this.isSinglePageMode = intent.getBooleanExtra("single_page", false);

        // 操作制限
        if (DomainController.isLimitCopy(this.ep.url)) {
            this.isLimitCopyText = true;
        }

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any non-zero offset counts as scrolling; dispatchTouchEvent reads this flag.
                isScrolling = positionOffset != 0;

                if (viewPager.getScrollState() == ViewPager2.SCROLL_STATE_DRAGGING) {

                    // While dragging at rest on page 1 (highest position) or the last page
                    // (position 0) the overlay is shown; any drag between pages cancels the
                    // selection and hides it.
                    if (position == pagerAdapter.getItemCount() - 1 && positionOffsetPixels == 0) {// 先頭ページの場合
                        showSystemUI();
                    } else if (position == 0 && positionOffsetPixels == 0) {// 最終ページの場合
                        showSystemUI();
                    } else if (isScrolling) {
                        cancelSelection();
                        hideSystemUI();
                    }

                }
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        // The overlay starts hidden; showSystemUI starts as true so this call goes through.
        this.hideSystemUI();
        ((Button) this.findViewById(R.id.btnMoveNextEp1)).setOnClickListener((view) -> {
            moveToNextEp();
        });
        ((Button) this.findViewById(R.id.btnMovePrevEp1)).setOnClickListener((view) -> {
            moveToPrevEp();
        });

        // The highlight and the two pointers are overlay views; each pointer is a square 24dp
        // across.
        this.area = (SelectedAreaView) findViewById(R.id.selectarea);
        int pointerSize = DevelopUtil.convertDpToPx(this, 24);
        this.pointerHead = (TextSelectPointer) findViewById(R.id.pointerHead);
        this.pointerHead.setHead(true);
        this.pointerHead.setWidth(pointerSize);
        this.pointerHead.setHeight(pointerSize);
        this.pointerTail = (TextSelectPointer) findViewById(R.id.pointerTail);
        this.pointerTail.setHead(false);
        this.pointerTail.setWidth(pointerSize);
        this.pointerTail.setHeight(pointerSize);

        // タッチ処理
        View.OnTouchListener listener = (v, e) -> {
            TextSelectPointer tp = (TextSelectPointer) v;

            float x, y;

            // タッチイベントの座標を本文座標に変換
            x = e.getX() + tp.getLeft();
            // Converts the touch to text-view coordinates: the pointer's left and top are added,
            // and the view pager top minus the status bar is removed.
            y = e.getY() + tp.getTop() - this.topOfViewPager + this.statusBarHeight;

            Log.d(TAG, "pointer: t x:" + x + " y:" + y + " " + e.getAction());


            // ポインタの中心付近の文字を選択させる
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.performClick();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The target point is half a pointer plus half a font size from the touch:
                    // right of it for both, below it for the head pointer and above it for the
                    // tail. Example: 48px pointer and 40px font give a 44px offset.
                    this.movePointer(x + (tp.getWidth() + this.fontSize) / 2.0F, tp == this.pointerHead ? y + (tp.getHeight() + this.fontSize) / 2.0F : y - (tp.getHeight() + this.fontSize) / 2.0F, tp);
                    return true;
            }
            return false;
        };
        this.pointerHead.setOnTouchListener(listener);
        this.pointerTail.setOnTouchListener(listener);

        this.selectionAction = (LinearLayout) this.findViewById(R.id.selectionAction);

        //選択テキストコピーボタン
        ((Button) this.findViewById(R.id.btnCopy_selectionAction)).setOnClickListener(view -> {
            if (this.selection == null) {
                return;
            }
            String text = this.selection.text();
            Log.d(TAG, "copy : " + text);
            DevelopUtil.copyToClipboard(this, "", text);
            Toast.makeText(this, "コピーしました", Toast.LENGTH_SHORT).show();

            this.cancelSelection();

        });

        // 選択テキスト共有ボタン
        ((Button) this.findViewById(R.id.btnShare_selectionAction)).setOnClickListener(view -> {
            if (this.selection == null) {
                return;
            }
            String src = this.selection.text();

            // 共有処理呼び出し
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, src);
            startActivity(sendIntent);

            this.cancelSelection();
        });

        //選択テキスト検索ボタン
        ((Button) this.findViewById(R.id.btnSearch_selectionAction)).setOnClickListener(view -> {
            if (this.selection == null) {
                Toast.makeText(this, "選択した文字が取得できませんでした", Toast.LENGTH_SHORT).show();
                return;
            }
            String word = this.selection.text();

            Intent intent1 = new Intent(Intent.ACTION_WEB_SEARCH);
            intent1.putExtra("query", word);//パラメータに検索したい文字を指定
            // When no activity is found the start is still tried once, and a failure there only
            // shows a toast.
            if (intent1.resolveActivity(getPackageManager()) != null) {
                startActivity(intent1);
            } else {
                Log.d(TAG, "resolveActivity return null");
                try {
                    startActivity(intent1);
                } catch (Exception e) {
                    Toast.makeText(this, "ブラウザの起動に失敗", Toast.LENGTH_SHORT).show();
                }

            }
            this.cancelSelection();
        });

        this.showHelpIfNeed();
        // Fonts are prepared after the views exist, because a successful first initialization
        // re-renders fragments through applySettings.
        this.initFontFile();    //フォント読み込み準備

        // Global flag set for navigation elsewhere in the app.
        WebNovelApplication.backToNovelList = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tategaki_bar, menu);
        if (hasNameSetting) {
            // The name item is looked up by index 2 and shown only if its ID matches, so
            // reordering the menu resource hides it silently.
            MenuItem menuItem = menu.getItem(2);
            if (menuItem.getItemId() == R.id.action_tategaki_name) {
                menuItem.setVisible(true);
            }
        }

        if (DevelopUtil.isDeveloper()) {
            // Developer-only item under group 9999 and ID 1, handled at the end of
            // onOptionsItemSelected.
            menu.add(9999, 1, 9999, "▲表示中データ");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerManager != null)
            bannerManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int groupId = item.getGroupId();
        int id = item.getItemId();

        if (id == android.R.id.home) {

            this.onBackPressed();
            return true;
        }

        // Settings opens in another activity; onResume then applies whatever changed there.
        if (id == R.id.action_tategaki_settings) {
            this.hideSystemUI();
            startActivity(new Intent(this, SettingsActivity.class));

            return true;

        } else if (id == R.id.action_tategaki_name) {
            this.openNameSetting();
            return true;

        } else if (id == R.id.action_tategaki_menu) {
            this.showBottomSheet();
            return true;

        } else if (id == R.id.action_tategaki_help) {
            this.showHelp();
            return true;

        } else if (id == R.id.action_tategaki_open_ep)//open browser
        {
            // Opens the episode URL in an outside app; a missing handler or a refused start only
            // shows a toast.
            try {
                Uri uri = Uri.parse(this.ep.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(this, "リンクに対応するアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_tategaki_report) {
            this.reportDialog();
        }

        // Logs the current page text for the developer item.
        if (groupId == 9999 && id == 1) {
            TextParser.TPage p = this.getCurrentPageInfo();
            Log.d(TAG, "本文=" + p.toString());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause keeps the reading position when the user leaves the screen or the
        // activity is torn down.
        this.saveEpScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PreferenceValues pref = PreferenceValues.getInstance(this);

        // テーマ変更対応
        if (SettingsActivity.changedTheme) {
            SettingsActivity.changedTheme = false;
            Log.d("theme", "theme changed");
            WebNovelApplication.setNightMode(pref);
            return;
        }

        // 設定変更対応
        if (pref.getEnableTategakiView() == 0) {
            this.openNormalEpisodeActivity();
            return;
        }

        if (changeTheme) {
            DevelopUtil.setTheme(pref, this);
            changeTheme = false;
            recreate();
        }

        // サイト設定更新
        this.targetSiteLogic.refreshPref(pref);

        this.loadAd(pref);

        // Changed page-info settings reload episodes whose URL contains that site's host; changed
        // name settings reload the novel record first so the converter sees the new names.
        if (SettingsActivity.changedPixivPageInfo && this.ep.url.contains("pixiv.net")) {
            this.refreshDisplay();
            SettingsActivity.changedPixivPageInfo = false;
        } else if (NameSettingActivity.isChanged) {
            NameSettingActivity.isChanged = false;
            this.reloadFt();
            this.refreshDisplay();
        }

        this.checkNeedToShowImportantInfo();

        // サイズ取得
        if (this.sizeListener != null)
            this.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this.sizeListener);
        // Runs on every global layout but only acts when the pager width changed: it stores the
        // new size, recomputes bar positions and passes the size to the adapter. If no pages exist
        // yet, the episode is loaded, since pagination needs a known size.
        this.sizeListener = () -> {

            if (this.width != this.viewPager.getWidth()) {
                Log.d(TAG, "size:set------");
                Log.d(TAG, "size:viewPager幅 = " + this.viewPager.getWidth());
                Log.d(TAG, "size:viewPager高さ = " + this.viewPager.getHeight());

                this.width = this.viewPager.getWidth();
                this.height = this.viewPager.getHeight();

                // 高さ
                this.setBarSize();

                this.pagerAdapter.setDisplaySize(this.width, this.height);

                if (this.getPages() == 0) {
                    Log.d(TAG, "size change and pages 0, load ep");
                    this.loadEp(this.ep);
                }

                Log.d(TAG, "size:statusBarHeight = " + this.statusBarHeight);
                Log.d(TAG, "size:topOfViewPager = " + this.topOfViewPager);
                Log.d(TAG, "size:bottomOfViewPager = " + this.bottomOfViewPager);
            }

        };
        this.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(this.sizeListener);

        // True only right after the font engine is first initialized, in which case pages are
        // rebuilt with the new font metrics.
        boolean needToSetting = this.initFontFile();
        if (needToSetting) {
            this.setSettings();
            this.saveEpScroll();
            this.loadEp(this.ep);
        }


        String volumeKey = pref.getEnableVolumeKeyScroll();
        // The preference string is expected to parse as an integer mode: 0 off, 1 normal, 2
        // reversed.
        if (volumeKey != null)
            this.enableVolumeKeyPaging = Integer.parseInt(volumeKey);
        this.enableMoveEpOnPaging = pref.getEnableMoveEpOnVolumeScoll();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the episode ID so onCreate can restore the same episode after the activity is
        // recreated.
        outState.putLong(KEY_EPISODE_ID, this.ep.id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Going back raises the position by one. At itemCount it either moves to the previous episode
     * or shows the overlay, mirroring nextPage.
     */
    public void prevPage() {
        this.cancelSelection();
        int pos = this.viewPager.getCurrentItem();
        pos++;
        if (pos >= this.pagerAdapter.getItemCount()) {// 最終ページ:itemCount-1
            this.pagerAdapter.getItemCount();
            if (enableMoveEpOnPaging) {
                this.moveToPrevEp();
            } else {
                this.showSystemUI();
            }
            return;
        }

        this.viewPager.setCurrentItem(pos);
        Log.d(TAG, "prevpage " + pos);
    }

    /**
     * Converts the stored preferences into layout values and passes them to the adapter: the top
     * margin from the vertical margin setting, line height 140 plus 20 per line-space step, font
     * size from dp to pixels, ruby size as a percentage of the font, and the chosen colors. It
     * also sets the pager background.
     */
    public void setSettings() {
        Log.d(TAG, "setSettings");

        PreferenceValues pref = PreferenceValues.getInstance(this);

        HtmlEditUtils.ViewPreferences viewPref = PreferenceUtils.loadViewPreferences(pref.getPreferences());
        int marginTop = DevelopUtil.convertDpToPx(this, pref.getTategakiMarginV() * 12 + 8);// 20,32,44,56
        int maxHeight = 100;
        final int dimensionExtraHeight = 20 * pref.getTategakiLineSpace();

        // 行間
        final int fontSizeDp = pref.getTategakiFontSize();
        final int fontSize = DevelopUtil.convertDpToPx(this, fontSizeDp);
        // Example: line-space setting 2 gives 140 + 40 = 180.
        int lineHeight = 140 + dimensionExtraHeight;
        Log.d(TAG, String.format("font size pixel[%s] dp[%s]", fontSize, fontSizeDp));

        this.fontSize = fontSize;

        // ルビサイズ
        int rubySizePer = 80;
        // Medium ruby uses 50 percent and any other value 80 percent; a 40px font gives 20px or
        // 32px.
        if (pref.getTategakiRubySize() == PreferenceValues.RUBY_SIZE_MEDIUM)
            rubySizePer = 50;
        int rubyFontSizePixcel = (int) (fontSize * rubySizePer / 100.0);

        viewPref = overwriteByColorSetting(viewPref, pref.getTategakiColor());

        pagerAdapter.setSettings(fontSize, lineHeight, marginTop, maxHeight, viewPref.textColor, viewPref.backgroundColor, viewPref.linkColor, rubyFontSizePixcel);

        viewPager.setBackgroundColor(viewPref.backgroundColor);
        changeAdBg(viewPref.backgroundColor);


    }

    /**
     * A tap first clears any selection; only a tap with nothing selected toggles the overlay.
     */
    public void switchSystemUI() {
        if (this.selection != null) {
            this.cancelSelection();
            return;
        }

        // システムUIとシークバーの表示切替
        if (this.showSystemUI) {
            this.hideSystemUI();
        } else {
            this.showSystemUI();
        }
    }

    private void changeAdBg(int color)
    {
    }

    

   

    /**
     * Bottom-sheet panel for the reading settings: font file, vertical margin, line spacing, ruby
     * size, font size and color. Each handler stores the preference and tells the activity to
     * rebuild. Changes that alter page layout call saveEpScroll and loadEp; color and ruby only
     * call applySettings to re-render the current pages.
     */
    public static class BottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
        public int screenHeight;
        Button expand;
        Button normal;
        Button margin_v_small;
        Button margin_v_medium;
        Button margin_v_large;
        Button line_space_small;
        Button line_space_medium;
        Button line_space_large;
        Button ruby_size_medium;
        Button ruby_size_large;
        Slider font_size_slider;
        Button color_white;
        Button color_yellow;
        Button color_green;
        Button color_black;
        Button color_default;
        List<FontDefine> fontDefines = new ArrayList<>();

        /**
         * Stores the font choice (null for the built-in one), marks the font as changed and
         * rebuilds the activity's pages with it before updating the buttons; without a host
         * activity only a log line is written.
         */
        private void applyFont(String filename) {
            Context context = this.getContext();
            PreferenceValues pref = PreferenceValues.getInstance(context);
            pref.setTategakiFont(filename);

            FontLib.changedFontFile();
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac != null) {
                ac.initFontFile();
                ac.setSettings();
                ac.saveEpScroll();
                ac.loadEp(ac.ep);

                // ボタン選択状態変更
                this.changeFontButton(filename);
            } else {
                Log.d("tate", "activity is null");
            }

        }

        /**
         * Marks the button whose key matches with the thicker selected outline and the rest with
         * the thin one.
         */
        private void changeButtonColorSelected(int key, KeyAndButton... keyAndButtons) {
            for (KeyAndButton kb : keyAndButtons) {
                if (kb.key == key)
                    this.setButtonColorSelected((MaterialButton) kb.button);
                else
                    this.setButtonColorNotSelected((MaterialButton) kb.button);
            }
        }

        private void changeButtonSelected(int key, KeyAndButton... keyAndButtons) {
            for (KeyAndButton kb : keyAndButtons) {
                if (kb.key == key)
                    this.setButtonStyleSelected(kb.button);
                else
                    this.setButtonStyleNormal(kb.button);
            }
        }

        /**
         * Color only changes drawing, so fragments are re-rendered with applySettings and the text
         * is not paginated again.
         */
        private void changeColor(int color) {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            pref.setTategakiColor(color);

            ac.setSettings();
            ac.applySettings();

            this.changeColorButton(color);
        }

        private void changeColorButton(int key) {
            this.changeButtonColorSelected(key, //
                    new KeyAndButton(PreferenceValues.TATE_COLOR_WHITE, color_white), //
                    new KeyAndButton(PreferenceValues.TATE_COLOR_YELLOW, color_yellow), //
                    new KeyAndButton(PreferenceValues.TATE_COLOR_GREEN, color_green), //
                    new KeyAndButton(PreferenceValues.TATE_COLOR_BLACK, color_black), //
                    new KeyAndButton(PreferenceValues.TATE_COLOR_DEFAULT, color_default) //
            );
        }

        /**
         * A null definition selects the built-in font. A font file that is missing or zero bytes
         * is offered for download with its size, and it is applied only after the download
         * succeeds.
         */
        private void changeFont(FontDefine fontDefine) {
            Context context = this.getContext();
            if (fontDefine == null) {
                // 通常
                this.applyFont(null);

            } else {
                // フォント

                File file = FileUtil.getFontFileObj(context, fontDefine.name);
                if (!file.exists() || file.length() == 0) {

                    TategakiActivity ac = (TategakiActivity) this.getActivity();

                    String text = String.format("(%.1fMB)", fontDefine.sizeMB);
                    new AlertDialog.Builder(ac)
                            .setMessage("フォントファイルをダウンロードしますか？" + text)
                            .setPositiveButton("OK", (dialogInterface, i) -> {

                                ac.showProgress();
                                this.downloadFont(fontDefine.name, fontDefine.url);

                            })
                            .setNegativeButton("キャンセル", (dialogInterface, i) -> {
                            })
                            .show();
                    return;
                }

                this.applyFont(fontDefine.name);
            }

        }

        /**
         * Highlights the button whose file name matches the stored one; the built-in button is
         * highlighted when the name is null.
         */
        private void changeFontButton(String filename) {
            // ボタン選択状態変更
            for (FontDefine def : fontDefines) {
                if (def.name.equals(filename))
                    this.setButtonStyleSelected(def.btn);
                else
                    this.setButtonStyleNormal(def.btn);
            }

            if (filename == null)
                this.setButtonStyleSelected(normal);
            else
                this.setButtonStyleNormal(normal);

            Log.d("tate", "change button style : " + filename);
        }


        /**
         * Driven by the slider, so no button state is updated here.
         */
        private void changeFontSize(int size) {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            pref.setTategakiFontSize(size);

            ac.setSettings();
            ac.saveEpScroll();
            ac.loadEp(ac.ep);
        }

        private void changeLineSpace(int size) {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            pref.setTategakiLineSpace(size);

            ac.setSettings();
            ac.saveEpScroll();
            ac.loadEp(ac.ep);

            this.changeLineSpaceButton(size);
        }

        private void changeLineSpaceButton(int key) {
            this.changeButtonSelected(key, new KeyAndButton(PreferenceValues.LINE_SPACE_SMALL, line_space_small), new KeyAndButton(PreferenceValues.LINE_SPACE_MEDIUM, line_space_medium),
                    new KeyAndButton(PreferenceValues.LINE_SPACE_LARGE, line_space_large)
            );
        }

        private void changeMarginVButton(int size) {
            this.changeButtonSelected(size, new KeyAndButton(PreferenceValues.MARGIN_V_SMALL, margin_v_small), new KeyAndButton(PreferenceValues.MARGIN_V_MEDIUM, margin_v_medium),
                    new KeyAndButton(PreferenceValues.MARGIN_V_LARGE, margin_v_large)
            );
        }

        private void changeMarginVertical(int size) {
            Context context = getContext();

            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            pref.setTategakiMarginV(size);

            ac.setSettings();
            ac.saveEpScroll();
            ac.loadEp(ac.ep);

            this.changeMarginVButton(size);
        }

        /**
         * Like changeColor, ruby size is applied by re-rendering the existing pages instead of
         * reloading the episode.
         */
        private void changeRubySize(int size) {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            pref.setTategakiRubySize(size);

            ac.setSettings();
            ac.applySettings();

            this.changeRubySizeButton(size);
        }

        private void changeRubySizeButton(int key) {
            this.changeButtonSelected(key, new KeyAndButton(PreferenceValues.RUBY_SIZE_MEDIUM, ruby_size_medium), new KeyAndButton(PreferenceValues.RUBY_SIZE_LARGE, ruby_size_large)
            );
        }

        private void dismissProgress() {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            ac.dismissProgress();
        }

        /**
         * Downloads a zipped font on an io thread and emits a message string: empty on success, or
         * a reason on failure. The archive is written to a temporary file, one file is extracted
         * under the font's name, the archive is deleted, and the result must exist and be
         * non-empty. Any exception not caught inside ends as an error with a general toast.
         */
        private void downloadFont(String filename, String urlStr) {
            Single.create(emitter -> {
                String tempFilename = "temp.zip";

                Context context = this.getContext();

                try (InputStream in = NetworkUtil.fileDownloadOkhttp3(urlStr)) {
                    byte[] bytes = ByteStreams.toByteArray(in);
                    if (!FileUtil.writeFile(context, tempFilename, bytes)) {
                        // ERROR
                        emitter.onSuccess("フォントファイルがダウンロードできませんでした");
                        return;
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();

                    emitter.onSuccess("サーバに接続できません");
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    emitter.onSuccess("サーバにフォントファイルが存在しません");
                    return;
                }

                // The temporary archive is deleted on both the failure and success paths, so a
                // later download starts with no leftover archive.
                boolean hasOne = FileUtil.extractOneFile(context, tempFilename, filename);
                if (!hasOne) {
                    context.deleteFile(tempFilename);
                    // ERROR

                    emitter.onSuccess("圧縮ファイルを解凍できませんでした");
                    return;
                }

                context.deleteFile(tempFilename);

                File file = FileUtil.getFontFileObj(context, filename);
                if (!file.exists() || file.length() == 0) {
                    emitter.onSuccess("フォントファイルがダウンロードできませんでした");
                    return;
                }

                Log.d("font", "font file downloaded");
                emitter.onSuccess("");
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        this.dismissProgress();
                        throwable.printStackTrace();
                        Toast.makeText(this.getContext(), "フォントファイルがダウンロードできませんでした", Toast.LENGTH_SHORT).show();
                        Log.d("font", "font file download failed!");
                    })
                    .subscribe(obj -> {
                        this.dismissProgress();

                        Context context = getContext();

                        String error = (String) obj;
                        // A non-empty string is an error message to show; only the empty string
                        // applies the font.
                        if (StringUtil.isNotEmpty(error)) {
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        this.applyFont(filename);
                    }, throwable -> {
                        // 通知はdoOnErrorで実施済み
                    });

        }

        /**
         * Shows every font button and swaps the expand button for the built-in one.
         */
        private void expandFontButton() {
            // 展開状態
            for (int i = 0; i < fontDefines.size(); i++) {
                fontDefines.get(i).btn.setVisibility(View.VISIBLE);
            }
            this.expand.setVisibility(View.GONE);
            this.normal.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.bottomsheet_tategaki_menu, container, false);

            this.normal = view.findViewById(R.id.btnFontFileNormal);
            this.margin_v_small = view.findViewById(R.id.btnMarginVSmall);
            this.margin_v_medium = view.findViewById(R.id.btnMarginVMedium);
            this.margin_v_large = view.findViewById(R.id.btnMarginVLarge);
            this.line_space_small = view.findViewById(R.id.btnLineSpaceSmall);
            this.line_space_medium = view.findViewById(R.id.btnLineSpaceMedium);
            this.line_space_large = view.findViewById(R.id.btnLineSpaceLarge);
            this.ruby_size_medium = view.findViewById(R.id.btnRubySizeMedium_selected);
            this.ruby_size_large = view.findViewById(R.id.btnRubySizeLarge_selected);
            this.font_size_slider = view.findViewById(R.id.sliderFontSize_selected);
            this.color_white = view.findViewById(R.id.btnColorWhite);
            this.color_yellow = view.findViewById(R.id.btnColorYellow);
            this.color_green = view.findViewById(R.id.btnColorGreen);
            this.color_black = view.findViewById(R.id.btnColorBlack);
            this.color_default = view.findViewById(R.id.btnColorDefault);
            this.expand = view.findViewById(R.id.btnFFontBtnAll);

            // The list is cleared first because onCreateView runs again each time the sheet's view
            // is rebuilt, and each definition is tied to a button from this inflation.
            fontDefines.clear();
            fontDefines.add(new FontDefine("NotoSansJP-Regular_v2.ttf", "https://fonts.example/fonts/NotoSansJP-Regular_v2.zip", view.findViewById(R.id.btnFFontNotoSansJP), 3.2F));
            fontDefines.add(new FontDefine("NotoSerifJP-Regular_v2.otf", "https://fonts.example/fonts/NotoSerifJP-Regular_v2.zip", view.findViewById(R.id.btnFFontNotoSerifJP), 5.1F));
            fontDefines.add(new FontDefine("BIZUDGothic-Regular.ttf", "https://fonts.example/fonts/BIZ_UDGothic.zip", view.findViewById(R.id.btnFFontBIZUDGothic), 4.4f));
            fontDefines.add(new FontDefine("BIZUDMincho-Regular.ttf", "https://fonts.example/fonts/BIZ_UDMincho.zip", view.findViewById(R.id.btnFFontBIZUDMincho), 5.8f));
            fontDefines.add(new FontDefine("KosugiMaru-Regular.ttf", "https://fonts.example/fonts/Kosugi_Maru.zip", view.findViewById(R.id.btnFFontKosugiMaru), 3.5f));
            fontDefines.add(new FontDefine("KleeOne-Regular.ttf", "https://fonts.example/fonts/KleeOne-Regular.zip", view.findViewById(R.id.btnFFontKleeOne), 4.1f));

            PreferenceValues pref = PreferenceValues.getInstance(this.getContext());
            String filename = pref.getTategakiFont();
            this.changeFontButton(filename);

            this.setButtonStyleNormal(expand);

            expand.setOnClickListener(e -> {
                this.expandFontButton();
            });

            this.changeMarginVButton(pref.getTategakiMarginV());
            this.changeLineSpaceButton(pref.getTategakiLineSpace());
            this.initColorButton();
            this.changeColorButton(pref.getTategakiColor());
            this.changeRubySizeButton(pref.getTategakiRubySize());

            // Setting the value before adding the change listener keeps this initial value from
            // triggering a reload.
            this.font_size_slider.setValue((float) pref.getTategakiFontSize());

            for (FontDefine def : fontDefines)
                def.btn.setOnClickListener(e -> this.changeFont(def));
            this.normal.setOnClickListener(e -> {
                this.changeFont(null);
            });

            margin_v_small.setOnClickListener(e -> this.changeMarginVertical(PreferenceValues.MARGIN_V_SMALL));
            margin_v_medium.setOnClickListener(e -> this.changeMarginVertical(PreferenceValues.MARGIN_V_MEDIUM));
            margin_v_large.setOnClickListener(e -> this.changeMarginVertical(PreferenceValues.MARGIN_V_LARGE));

            line_space_small.setOnClickListener(e -> this.changeLineSpace(PreferenceValues.LINE_SPACE_SMALL));
            line_space_medium.setOnClickListener(e -> this.changeLineSpace(PreferenceValues.LINE_SPACE_MEDIUM));
            line_space_large.setOnClickListener(e -> this.changeLineSpace(PreferenceValues.LINE_SPACE_LARGE));

            ruby_size_medium.setOnClickListener(e -> this.changeRubySize(PreferenceValues.RUBY_SIZE_MEDIUM));
            ruby_size_large.setOnClickListener(e -> this.changeRubySize(PreferenceValues.RUBY_SIZE_LARGE));

            this.font_size_slider.addOnChangeListener((slider, value, fromUser) -> this.onFontSizeSliderChanged(slider, value, fromUser));

            color_white.setOnClickListener(e -> this.changeColor(PreferenceValues.TATE_COLOR_WHITE));
            color_yellow.setOnClickListener(e -> this.changeColor(PreferenceValues.TATE_COLOR_YELLOW));
            color_green.setOnClickListener(e -> this.changeColor(PreferenceValues.TATE_COLOR_GREEN));
            color_black.setOnClickListener(e -> this.changeColor(PreferenceValues.TATE_COLOR_BLACK));
            color_default.setOnClickListener(e -> this.changeColor(PreferenceValues.TATE_COLOR_DEFAULT));

            // 選択中以外のフォントボタンを畳む
            this.minimizeFontButton(filename);

            // bottomSheetサイズを設定
            NestedScrollView elementsScrollView = view.findViewById(R.id.nsvCommon);
            ViewGroup.LayoutParams tempLayoutParams = elementsScrollView.getLayoutParams();
            // The scroll area is 60 percent of the screen height, e.g. 1440px on a 2400px screen.
            tempLayoutParams.height = (int) (this.screenHeight * 0.6);
            elementsScrollView.requestLayout();

            return view;
        }

        /**
         * Paints each color button with the colors it would apply. The default button is painted
         * first because overwriteByColorSetting changes the same view preferences object on every
         * following call.
         */
        private void initColorButton() {
            TategakiActivity ac = (TategakiActivity) this.getActivity();
            if (ac == null)
                return;

            PreferenceValues tempPref = PreferenceValues.getInstance(ac.getApplicationContext());
            HtmlEditUtils.ViewPreferences viewPref = PreferenceUtils.loadViewPreferences(tempPref.getPreferences());

            // button background viewer theme color
            this.setButtonColor(this.color_default, viewPref);
            this.setButtonColor(this.color_white, ac.overwriteByColorSetting(viewPref, 1));
            this.setButtonColor(this.color_yellow, ac.overwriteByColorSetting(viewPref, 2));
            this.setButtonColor(this.color_green, ac.overwriteByColorSetting(viewPref, 3));
            this.setButtonColor(this.color_black, ac.overwriteByColorSetting(viewPref, 4));
        }

        /**
         * Folds the font list. With a custom font selected, that button and the first other font
         * stay and the built-in button is hidden; with none selected, the built-in button and the
         * first font stay. Counting starts at 1 with a limit of 2, so only one non-selected font
         * passes; the expand button reveals the rest.
         */
        private void minimizeFontButton(String filename) {

            // フォントボタンを2つ表示(通常は排除)
            if (filename != null)
                normal.setVisibility(View.GONE);
            else
                normal.setVisibility(View.VISIBLE);

            int maxSize = 2;

            int count = 1;
            for (int i = 0; i < fontDefines.size(); i++) {
                FontDefine def = fontDefines.get(i);
                if (def.name.equals(filename))
                    continue;

                if (count < maxSize) {

                    count++;
                } else
                    def.btn.setVisibility(View.GONE);
            }

            this.expand.setVisibility(View.VISIBLE);
        }

        /**
         * The slider's float value is cut to a whole size, and every change reloads the episode.
         */
        private void onFontSizeSliderChanged(Slider slider, float value, boolean isFromUser) {
            int val = (int) value;
            this.changeFontSize(val);
        }

        private void setButtonColor(Button button, HtmlEditUtils.ViewPreferences viewPref) {
            MaterialButton b = (MaterialButton) button;
            b.setBackgroundColor(viewPref.backgroundColor);
            b.setTextColor(viewPref.textColor);
            this.setButtonColorNotSelected(b);
        }

        /**
         * Thin 1dp outline for an unselected color; the stroke color is set even when no context
         * is available to convert the width.
         */
        private void setButtonColorNotSelected(MaterialButton button) {
            button.setStrokeColorResource(R.color.button_stroke_color_tategaki_3);

            Context context = this.getContext();
            if (context == null)
                return;
            button.setStrokeWidth(DevelopUtil.convertDpToPx(context, 1));
        }

        private void setButtonColorSelected(MaterialButton button) {
            button.setStrokeColorResource(R.color.button_stroke_color_tategaki_4);

            Context context = this.getContext();
            if (context == null)
                return;
            button.setStrokeWidth(DevelopUtil.convertDpToPx(context, 2));
        }

        private void setButtonStyleNormal(Button button) {
            Context context = this.getContext();
            if (context == null)
                return;
            MaterialButton b = (MaterialButton) button;
            b.setStrokeWidth(DevelopUtil.convertDpToPx(context, 1));
            b.setStrokeColorResource(R.color.button_stroke_color_tategaki_3);
        }

        private void setButtonStyleSelected(Button button) {
            Context context = this.getContext();
            if (context == null)
                return;
            MaterialButton b = (MaterialButton) button;
            b.setStrokeWidth(DevelopUtil.convertDpToPx(context, 2));
            b.setStrokeColorResource(R.color.button_stroke_color_tategaki_4);
        }

        /**
         * Applies a typeface from a font file to a button, doing nothing when the file is null or
         * missing and printing any loading error.
         */
        private void setFontToButton(Button button, File fontFile) {
            if (fontFile == null || !fontFile.exists())
                return;

            try {
                Typeface face = Typeface.createFromFile(fontFile);
                button.setTypeface(face);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setFontToButton(Button button, String filePath) {
            if (StringUtil.isEmpty(filePath))
                return;

            try {
                Typeface face = Typeface.createFromFile(filePath);
                button.setTypeface(face);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Pairs a preference value with its button so the selection helpers can compare keys.
         */
        private class KeyAndButton {
            int key;
            Button button;

            public KeyAndButton(int key, Button button) {
                this.key = key;
                this.button = button;
            }
        }
    }

    /**
     * One downloadable font: the file name it is stored under, the archive URL, its button in the
     * sheet and the size shown in the download prompt.
     */
    public static class FontDefine {
        String name;
        String url;
        Button btn;
        float sizeMB;

        FontDefine(String fileName, String url, Button btn, float sizeMB) {
            this.name = fileName;
            this.url = url;
            this.btn = btn;
            this.sizeMB = sizeMB;

        }

    }

}
