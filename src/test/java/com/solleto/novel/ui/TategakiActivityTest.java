/*
 * Exercises the vertical reader on three episodes that setUp stores and downloads through the
 * app's page fetch, with vertical view on, its help hidden and a font path set. open() starts the
 * reader with the extras the episode screen sends and waits until pages are counted and the
 * current item's fragment has its text view. shownFragment finds that fragment, and the tests act
 * on its TategakiTextView through synthetic touches, key events, the pager, the slider or by
 * drawing it into a bitmap. The controller field holds the open reader so tearDown can close it; a
 * test that closes the reader itself sets the field to null.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.FontLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The vertical reader on episodes downloaded from the stand-in kakuyomu site, with
 * the machine's IPA Gothic stored as the font (the settings screen's font path), or a copy of
 * it downloaded from the stand-in font server through the reader's font sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class TategakiActivityTest {
    private static final String WORK_ID = "16818000000000000101";
    private static final String WORK_URL = "https://kakuyomu.jp/works/" + WORK_ID;
    private static final String[] TITLES = {"一通目の手紙", "二通目の手紙", "三通目の手紙"};
    /**
     * An absolute path on the machine running the tests; the font download test compares the
     * downloaded file's length with this file.
     */
    private static final String FONT = "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf";

    @Rule
    public TestSupport support = new TestSupport();
    private Context context;
    private List<Episode> episodes;
    /**
     * Set by open() and closed in tearDown; a test that closes the reader itself sets it to null.
     */
    private ActivityController<TategakiActivity> controller;

    @Before
    public void setUp() throws Exception {
        support.startSites();
        context = support.app;
        // The preferences are written before any reader opens, so the reader starts with them.
        PreferenceValues pref = PreferenceValues.getInstance(context);
        pref.setEnableTategakiView(1);
        pref.setShowTategakiHelp(false);
        pref.setFontFile(FONT);
        episodes = downloadEpisodes();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The work and its episodes stored through the data layer, each page downloaded from the
     * stand-in site with the app's page fetch.
     */
    private List<Episode> downloadEpisodes() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            FetchTarget ft = new FetchTarget();
            ft.url = WORK_URL;
            ft.setTitle("灯台守と七通の手紙");
            ft.target_link = "";
            ft.max_link = 9999;
            ft.fetch_condition = "";
            FetchTarget.insertFetchTarget(db, ft);
            List<Episode> list = new ArrayList<>();
            for (int no = 1; no <= TITLES.length; no++) {
                // The episode URL ends in the work id followed by the number padded to four
                // digits, so episode 1 ends in /episodes/168180000000000001010001.
                Episode ep = new Episode(ft.id, no, WORK_URL + "/episodes/" + WORK_ID + String.format("%04d", no));
                ep.setTitle(TITLES[no - 1]);
                Episode.insert(db, ep);
                // Each page is fetched synchronously with the mobile user agent, so every episode
                // has page data before a reader opens.
                Fetch.fetchPageSync(db, ep, DevelopUtil.getMobileModeUA(), context);
                list.add(ep);
            }
            return list;
        } finally {
            // Closed in finally, so the helper is released even when a fetch throws.
            DatabaseHelper.closeInstance(helper);
        }
    }

    /** Opens the reader as EpisodeActivity.openTategakiActivity does and waits for the first pages. */
    private TategakiActivity open(Episode ep) throws Exception {
        Intent intent = new Intent(context, TategakiActivity.class);
        intent.putExtra("fetch_target_id", ep.fetch_target_id);
        intent.putExtra("episode_id", ep.id);
        intent.putExtra("mode", 0);
        intent.putExtra("keyword", (String) null);
        controller = Robolectric.buildActivity(TategakiActivity.class, intent).setup();
        TategakiActivity activity = controller.get();
        // The reader can be used only once pages are counted and the fragment at the current item
        // has created its text view; open waits for both.
        waitFor(() -> activity.getPages() > 0 && shownFragment(activity) != null);
        return activity;
    }

    private static TategakiFragment shownFragment(TategakiActivity activity) {
        // The fragment manager can also hold fragments for other pages; only the one at the
        // current item whose text view exists is taken, and null is returned while there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TategakiFragment && ((TategakiFragment) f).getPosition() == activity.getItem()
                    && ((TategakiFragment) f).getTategakiTextView() != null) {
                return (TategakiFragment) f;
            }
        }
        return null;
    }

    private static void tap(View view, float x) {
        // A down and an up at the same point 50 ms apart, at half the view's height; x chooses the
        // tap zone, and idling the main looper lets the tap be handled.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void episodeIsLaidOutInVerticalPagesThatFollowTheFontSize() throws Exception {
        TategakiActivity activity = open(episodes.get(0));
        int pages = activity.getPages();
        // The first episode fills more than one page at the starting size, and the reader opens on
        // page 1.
        assertTrue(pages > 1);
        assertEquals(1, activity.getPageNo());
        assertTrue(activity.ep.getTitle().contains("一通目の手紙"));

        shadowOf(activity).clickMenuItem(R.id.action_tategaki_menu);
        ShadowLooper.idleMainLooper();
        Slider size = activity.bottomSheet.getView().findViewById(R.id.sliderFontSize_selected);
        // Size 30 must be stored and must lay the episode out in more pages than before.
        size.setValue(30);
        // A size change rebuilds the fragments, so the shown one is waited for again.
        waitFor(() -> shownFragment(activity) != null);

        assertEquals(30, PreferenceValues.getInstance(context).getTategakiFontSize());
        assertTrue(activity.getPages() > pages);
    }

    /** Draws the shown page as the screen would; returns the number of inked pixels in its text columns. */
    private static int drawPage(TategakiActivity activity) {
        TategakiTextView page = shownFragment(activity).getTategakiTextView();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        // The top-left pixel is taken as the background colour.
        int background = bitmap.getPixel(0, 0);
        int ink = 0;
        // Only the right half is scanned, where vertical text starts, leaving out the bottom 40
        // rows; a pixel that differs from the background counts as ink.
        for (int x = page.getWidth() / 2; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight() - 40; y++) {
                if (bitmap.getPixel(x, y) != background) {
                    ink++;
                }
            }
        }
        return ink;
    }

    @Test
    public void fontDownloadedFromTheSheetDrawsGlyphsInTheirVerticalForms() throws Exception {
        TategakiActivity activity = open(episodes.get(0));
        shadowOf(activity).clickMenuItem(R.id.action_tategaki_menu);
        ShadowLooper.idleMainLooper();
        // The button's font is not on the device yet, so the reader asks whether to download it.
        activity.bottomSheet.getView().findViewById(R.id.btnFFontBIZUDGothic).performClick();
        assertTrue(TestSupport.waitForDialog().startsWith("フォントファイルをダウンロードしますか？"));
        TestSupport.positive();
        // Where the app keeps a downloaded font under this file name.
        File font = FileUtil.getFontFileObj(context, "BIZUDGothic-Regular.ttf");
        // The download is finished once FontLib has switched to the new file and the shown
        // fragment has been rebuilt.
        waitFor(() -> font.getPath().equals(FontLib.getFontFilePath()) && shownFragment(activity) != null);
        assertEquals(new File(FONT).length(), font.length());
        // More than 200 inked pixels shows the page was drawn with the downloaded font.
        assertTrue(drawPage(activity) > 200);
        assertTrue(FontLib.isInitialized());
        // GSUB is the OpenType glyph substitution table, which holds the vertical forms that the
        // checks below look up.
        assertTrue(FontLib.getLoadGsubStatus());

        // For the corner bracket and the long vowel mark, the vertical lookup (last argument 0)
        // gives a converted glyph and the horizontal one (1) does not, and the two bitmaps differ
        // in which side is longer.
        for (String c : new String[]{"「", "ー"}) {
            FontLib.GlyphBitmap vertical = new FontLib.GlyphBitmap();
            FontLib.GlyphBitmap horizontal = new FontLib.GlyphBitmap();
            assertEquals(0, FontLib.getGlyph(c, vertical, 0, 0));
            assertEquals(0, FontLib.getGlyph(c, horizontal, 0, 1));
            assertTrue(c, vertical.converted);
            assertTrue(c, !horizontal.converted);
            assertNotEquals(c, horizontal.width > horizontal.height, vertical.width > vertical.height);
        }
        FontLib.GlyphBitmap kana = new FontLib.GlyphBitmap();
        // あ comes back unconverted even from the vertical lookup.
        assertEquals(0, FontLib.getGlyph("あ", kana, 0, 0));
        assertTrue(!kana.converted);

        // The settings screen's 使う for that font now finds it.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.useBizudg).performClick();
        assertEquals(font.getPath(), PreferenceValues.getInstance(context).getFontFile());
    }

    @Test
    public void pagesTurnByTapZonesVolumeKeysAndSlider() throws Exception {
        // Volume keys turn pages only with this setting on.
        PreferenceValues.getInstance(context).setEnableVolumeKeyScroll("1");
        TategakiActivity activity = open(episodes.get(0));
        View text = shownFragment(activity).getTategakiTextView();

        // A tap near the left edge goes forward and one near the right edge goes back, as vertical
        // text reads right to left.
        tap(text, text.getWidth() * 0.1f);
        assertEquals(2, activity.getPageNo());
        tap(text, text.getWidth() * 0.9f);
        assertEquals(1, activity.getPageNo());

        // Volume down moves forward one page.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getPageNo());

        activity.viewPager.beginFakeDrag();
        // A rightward drag of 60% of the width moves forward; the looper runs for two seconds so
        // the pager can settle.
        activity.viewPager.fakeDragBy(text.getWidth() * 0.6f);
        activity.viewPager.endFakeDrag();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(3, activity.getPageNo());

        // A centre tap shows the system UI instead of turning the page; the slider then jumps
        // straight back to page 1.
        tap(text, text.getWidth() * 0.5f);
        assertTrue(activity.isShowSystemUI());
        activity.pageSlider.setValue(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getPageNo());
    }

    @Test
    public void longPressedWordIsCopied() throws Exception {
        TategakiActivity activity = open(episodes.get(0));
        drawPage(activity);
        TategakiTextView text = shownFragment(activity).getTategakiTextView();
        // After the page is drawn, steps left from the right edge at a third of the height until a
        // character lies under the point.
        int x = text.getWidth() - 1;
        int y = text.getHeight() / 3;
        while (text.getDisplayCharAtPoint(x, y) == null) {
            x--;
        }
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second between down and up makes the press long enough to select.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectionAction).getVisibility());
        // The highlight is drawn below the action bar, and redrawing it leaves its rects in place.
        SelectedAreaView area = activity.findViewById(R.id.selectarea);
        Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        area.draw(new Canvas(bitmap));
        assertEquals(activity.selection.selectedArea(), area.getRect());
        String word = activity.selection.text();

        activity.findViewById(R.id.btnCopy_selectionAction).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the selected word, which must be non-empty and appear in the
        // episode's page data, and copying hides the selection action bar.
        assertEquals(word, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(word.length() > 0 && episodes.get(0).getPage_data().contains(word));
        assertEquals(View.GONE, activity.findViewById(R.id.selectionAction).getVisibility());
    }

    @Test
    public void nextEpisodeButtonLoadsTheFollowingEpisode() throws Exception {
        TategakiActivity activity = open(episodes.get(0));
        View text = shownFragment(activity).getTategakiTextView();
        tap(text, text.getWidth() * 0.5f);
        View next = activity.findViewById(R.id.btnMoveNextEp1);
        View prev = activity.findViewById(R.id.btnMovePrevEp1);
        // On the first episode the previous button ends up disabled, so waiting for that shows the
        // controls are set.
        waitFor(() -> !prev.isEnabled());
        assertTrue(next.isShown() && next.isEnabled());
        assertTrue(prev.isShown());

        next.performClick();
        waitFor(() -> shownFragment(activity) != null);

        // The next episode opens on its first page, shows its own title, and is marked read.
        assertEquals(episodes.get(1).id, activity.ep.id);
        assertEquals(1, activity.getPageNo());
        assertTrue(shownFragment(activity).getPageData().toString().contains("二通目の手紙"));
        assertEquals(1, activity.ep.is_read);
    }

    @Test
    public void rubyWithoutRbShowsItsReadingOnlyAsRuby() throws Exception {
        Episode ep = episodes.get(0);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            // Wraps 岬 in ruby with an rt reading and rp parentheses but no rb element.
            ep.setPage_data(ep.getPage_data().replaceFirst("岬の灯台",
                    "<ruby>岬<rp>(</rp><rt>みさき</rt><rp>)</rp></ruby>の灯台"));
            ep.update(helper.getWritableDatabase());
        } finally {
            DatabaseHelper.closeInstance(helper);
        }
        TategakiActivity activity = open(ep);
        // The edited phrase is expected on the second page.
        activity.nextPage();
        ShadowLooper.idleMainLooper();
        String text = shownFragment(activity).getPageData().toString();
        assertTrue(text, text.contains("岬の灯台"));
        // The reading must not appear in the page text itself, only as ruby.
        assertTrue(text, !text.contains("みさき"));
    }

    @Test
    public void readingPositionComesBackOnReopening() throws Exception {
        TategakiActivity activity = open(episodes.get(0));
        activity.nextPage();
        activity.nextPage();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.getPageNo());
        // Closing the reader stores the position; the field is cleared so tearDown does not close
        // it a second time.
        controller.pause().stop().destroy();
        controller = null;

        // A new reader on the same episode opens on page 3 again.
        assertEquals(3, open(episodes.get(0)).getPageNo());
    }
}
