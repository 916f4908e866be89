/*
 * Tests reading a novel. register inserts the work and runs RegistWorker, and also DownloadWorker
 * when asked to. openFromList taps a row in EpisodeListActivity and builds the EpisodeActivity
 * that it starts. What the reader shows is read from the shadow WebView's last
 * loadDataWithBaseURL, whose baseUrl is the episode URL, and pageLoaded plays the page layout and
 * load events that the test WebView doesn't produce. Speech tests start TTSService by hand, bind
 * it to the reader and report the engine ready with engineReady, and tearDown releases the static
 * speech engine after every test.
 */
package com.solleto.novel.ui;

import static com.solleto.novel.TestSupport.episodes;
import static com.solleto.novel.TestSupport.idle;
import static com.solleto.novel.TestSupport.inDb;
import static com.solleto.novel.TestSupport.popupItem;
import static com.solleto.novel.TestSupport.runWorker;
import static com.solleto.novel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.SafeEpisode2Activity;
import com.solleto.novel.SafeEpisodeActivity;
import com.solleto.novel.TestSupport;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.RegistWorker;
import com.solleto.novel.job.TTSService;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.TextToSpeechUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reading a novel registered and downloaded from the stand-in kakuyomu site: the WebView reader, the safe
 * viewers and text-to-speech.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeReaderTest {
    private static final String WORK_URL = "https://kakuyomu.jp/works/16818000000000000101";

    @Rule
    public TestSupport support = new TestSupport();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = support.app;
        // Only the site data is needed here; its path is not kept.
        support.startSites();
    }

    @After
    public void tearDown() {
        // The speech engine is kept in statics, as in the app's process; a test leaves none behind.
        TextToSpeechUtil.getInstance().releaseResource();
    }

    @Test
    public void episodeOpenedFromTheListIsShownInTheChosenSettings() throws Exception {
        long ftId = register(true);
        HtmlEditUtils.ViewPreferences vp = PreferenceUtils.loadViewPreferences(PreferenceUtils.getPreferences(app));
        // A fontSize of 30 comes out as font-size:21.0pt in the page (30 × 0.7), and the colours
        // appear as #112233 and #eeddcc.
        vp.fontSize = 30;
        vp.textColor = Color.rgb(0x11, 0x22, 0x33);
        vp.backgroundColor = Color.rgb(0xee, 0xdd, 0xcc);
        vp.save(PreferenceUtils.getPreferences(app));

        EpisodeActivity reader = openFromList(ftId, "二通目の手紙").get();

        ShadowWebView.LoadDataWithBaseURL page = shadowOf(reader.webView).getLastLoadDataWithBaseURL();
        // get(1) is the opened second episode, and the page is loaded with that episode's URL as
        // its base.
        assertEquals(episodes(ftId).get(1).url, page.baseUrl);
        assertTrue(page.data, page.data.contains("二通目は、一通目とちょうど同じ時刻に届いた。"));
        assertTrue(page.data, page.data.contains("color:#112233 !important; font-size:21.0pt"));
        assertTrue(page.data, page.data.contains("background-color:#eeddcc"));
        // Opening marks only the shown episode as read.
        assertEquals(1, episodes(ftId).get(1).is_read);
        assertEquals(0, episodes(ftId).get(0).is_read);
    }

    @Test
    public void episodeAddressNotStoredClosesTheReaderWithAMessage() throws Exception {
        long ftId = register(false);
        // An episode URL that belongs to none of the work's rows.
        Intent intent = new Intent(app, EpisodeActivity.class).putExtra("fetch_target_id", ftId)
                .putExtra("episode_url", WORK_URL + "/episodes/16818000000000009999");

        // A screen that finishes in onCreate goes on to neither onStart nor onResume.
        EpisodeActivity reader = Robolectric.buildActivity(EpisodeActivity.class, intent).create().get();

        assertTrue(reader.isFinishing());
        assertEquals("データの読み込みに失敗しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextDownloadsTheFollowingEpisodeWhenItIsNotStored() throws Exception {
        long ftId = register(false);
        EpisodeActivity reader = openFromList(ftId, "一通目の手紙").get();
        List<Episode> eps = episodes(ftId);
        // Without download, the first page is fetched before it is shown; the test polls until its
        // URL is the last base URL loaded.
        waitFor(() -> eps.get(0).url.equals(shownUrl(reader)));

        // Clicking button2 moves on to the next episode, which is fetched, stored and marked read.
        reader.findViewById(R.id.button2).performClick();
        waitFor(() -> eps.get(1).url.equals(shownUrl(reader)));

        assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains("郵便配達の少年は、首をかしげながら帽子をとった。"));
        Episode stored = episodes(ftId).get(1);
        assertTrue(stored.getPage_data().contains("郵便配達の少年は、首をかしげながら帽子をとった。"));
        assertEquals(1, stored.is_read);
    }

    @Test
    public void readingPositionComesBackOnReopening() throws Exception {
        long ftId = register(true);
        ActivityController<EpisodeActivity> first = openFromList(ftId, "一通目の手紙");
        // The scroll position is saved when the reader closes; waitFor polls because the save can
        // finish after destroy returns.
        first.get().webView.scrollTo(0, 1200);
        first.pause().stop().destroy();
        waitFor(() -> episodes(ftId).get(0).scroll == 1200);

        EpisodeActivity reader = Robolectric.buildActivity(EpisodeActivity.class, first.getIntent()).setup().get();
        // The progress bar covers the page until it has loaded and the position has been restored.
        assertEquals(View.VISIBLE, reader.progressBar.getVisibility());
        // The reader was reopened with the same intent; the saved scroll of 1200 fits inside the
        // 5000px height that pageLoaded reports.
        pageLoaded(reader);

        assertEquals(1200, reader.webView.getScrollY());
        assertEquals(View.GONE, reader.progressBar.getVisibility());
    }

    @Test
    public void linkHistoryGoesBackAndForwardToTheDestination() throws Exception {
        long ftId = register(true);
        EpisodeActivity reader = openFromList(ftId, "一通目の手紙").get();
        List<Episode> eps = episodes(ftId);

        // The reader's client handles a link to the third episode, loading it in place and
        // recording back and forward history.
        reader.client.shouldOverrideUrlLoading(reader.webView, eps.get(2).url);
        waitFor(() -> eps.get(2).url.equals(shownUrl(reader)));
        reader.client.goBack();
        waitFor(() -> eps.get(0).url.equals(shownUrl(reader)));
        reader.client.goForward();
        waitFor(() -> eps.get(2).url.equals(shownUrl(reader)));
        assertEquals(1, episodes(ftId).get(2).is_read);
    }

    @Test
    public void popupMenuEnlargesTheTextAndClosesAsUnread() throws Exception {
        long ftId = register(true);
        ActivityController<EpisodeActivity> controller = openFromList(ftId, "二通目の手紙");
        EpisodeActivity reader = controller.get();
        // The default size 16 shows as 16 × 0.7 pt; 文字を大きく raises it one step, to 17 × 0.7.
        assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains("font-size:" + 16 * 0.7 + "pt"));

        popupItem(reader, "文字を大きく");
        assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains("font-size:" + 17 * 0.7 + "pt"));
        popupItem(reader, "未読にして閉じる");

        assertTrue(reader.isFinishing());
        // Closing as unread resets is_read of the shown episode to 0.
        assertEquals(0, episodes(ftId).get(1).is_read);
    }

    @Test
    public void aRewardedReaderMovingOnIsOfferedTheRewardInterstitial() throws Exception {
        long ftId = register(true);
        PreferenceValues pv = PreferenceValues.getInstance(app);
        pv.setSuggestForRewardedUser(true);
        Robolectric.buildActivity(NovelListActivity.class).setup();
        ActivityController<EpisodeActivity> controller = openFromList(ftId, "一通目の手紙");
        EpisodeActivity reader = controller.get();
        // A pause, a resume and an idle let the banner ad be set up.
        controller.pause().resume();
        idle();
        assertTrue(reader.bannerManager.getAdView() != null);

        reader.findViewById(R.id.button2).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Moving to the next episode brings up the reward offer dialog and shows the full cover
        // view behind it.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("動画広告を視聴すると12時間広告を解除できます"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.full_cover).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(View.GONE, reader.findViewById(R.id.full_cover).getVisibility());
        // Accepting the offer hides the cover and turns ads off.
        assertFalse(pv.isShowAd());
    }

    @Test
    public void safeTextViewerShowsTheSameTextAndMovesOn() throws Exception {
        long ftId = register(true);
        PreferenceValues.getInstance(app).setEnableSafeEpView2(true);
        EpisodeActivity reader = openFromList(ftId, "一通目の手紙").get();

        // With safe view 2 on, the reader hands the episode over to SafeEpisode2Activity and
        // finishes.
        Intent handedOver = shadowOf(reader).getNextStartedActivity();
        assertEquals(SafeEpisode2Activity.class.getName(), handedOver.getComponent().getClassName());
        assertTrue(reader.isFinishing());
        SafeEpisode2Activity safe = Robolectric.buildActivity(SafeEpisode2Activity.class, handedOver).setup().get();
        TextView text = safe.findViewById(R.id.text_view);
        assertTrue(text.getText().toString().contains("差出人の名前はなく、宛名には「灯台守さま」とだけ書かれている。"));

        // The next menu item replaces the text with the second episode and marks that episode
        // read.
        shadowOf(safe).clickMenuItem(R.id.action_next);
        assertTrue(text.getText().toString().contains("郵便配達の少年は、首をかしげながら帽子をとった。"));
        assertEquals(1, episodes(ftId).get(1).is_read);
    }

    @Test
    public void safeWebViewerShowsTheSameText() throws Exception {
        long ftId = register(true);
        PreferenceValues.getInstance(app).setEnableSafeEpView(true);
        EpisodeActivity reader = openFromList(ftId, "三通目の手紙").get();

        Intent handedOver = shadowOf(reader).getNextStartedActivity();
        assertEquals(SafeEpisodeActivity.class.getName(), handedOver.getComponent().getClassName());
        SafeEpisodeActivity safe = Robolectric.buildActivity(SafeEpisodeActivity.class, handedOver).setup().get();
        // The safe web viewer loads the third episode's HTML with that episode's URL as its base.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) safe.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals(episodes(ftId).get(2).url, page.baseUrl);
        assertTrue(page.data.contains("便箋の端に、小さな貝殻の絵が描かれていた。"));
    }

    @Test
    public void textToSpeechSpeaksTheParagraphsInOrderAndGoesOnToTheNextEpisode() throws Exception {
        long ftId = register(true);
        EpisodeActivity reader = openFromList(ftId, "一通目の手紙").get();
        TTSService service = startSpeech(reader);
        TextToSpeechFragment panel = reader.fragment;
        RecyclerView list = panel.getView().findViewById(R.id.recycler_view);
        assertTrue(lines(list).contains("差出人の名前はなく、宛名には「灯台守さま」とだけ書かれている。"));

        panel.getView().findViewById(R.id.btn_setting).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.autoNext)).setChecked(true);
        // Speech starts only once the engine's init is reported.
        engineReady();

        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        int first = spoken.indexOf("岬の灯台に手紙が届いたのは、三月の最初の朝だった。");
        int second = spoken.indexOf("差出人の名前はなく、宛名には「灯台守さま」とだけ書かれている。");
        int nextEpisode = spoken.indexOf("二通目は、一通目とちょうど同じ時刻に届いた。");
        int last = spoken.indexOf("便箋の端に、小さな貝殻の絵が描かれていた。");
        // Checks order only: the first episode's two paragraphs, then the second episode's
        // opening, then the third episode's line, each later than the one before.
        assertTrue(spoken.toString(), 0 <= first && first < second && second < nextEpisode && nextEpisode < last);
        assertTrue(lines(list).contains("便箋の端に、小さな貝殻の絵が描かれていた。"));
        assertEquals(1, episodes(ftId).get(2).is_read);

        // Closing the panel leaves the reader on the last episode spoken, and the service stops
        // itself.
        panel.getView().findViewById(R.id.tts_close_btn).performClick();
        idle();
        assertEquals(episodes(ftId).get(2).url, shownUrl(reader));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void textToSpeechSpeaksFromTheTappedParagraph() throws Exception {
        long ftId = register(true);
        EpisodeActivity reader = openFromList(ftId, "二通目の手紙").get();
        startSpeech(reader);
        engineReady();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The number of utterances before the tap, so that only the later ones are compared.
        int spokenBefore = engine.getSpokenTextList().size();

        RecyclerView list = reader.fragment.getView().findViewById(R.id.recycler_view);
        int row = lines(list).indexOf("郵便配達の少年は、首をかしげながら帽子をとった。");
        ((TextToSpeechRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row)).mContentView.performClick();
        idle();

        assertEquals(Arrays.asList("郵便配達の少年は、首をかしげながら帽子をとった。", "「この岬に、灯台守さんはあなたしかいませんよね」"),
                engine.getSpokenTextList().subList(spokenBefore, engine.getSpokenTextList().size()));
    }

    @Test
    public void notificationOfTheSpeechReopensTheEpisode() throws Exception {
        long ftId = register(true);
        ActivityController<EpisodeActivity> controller = openFromList(ftId, "二通目の手紙");
        TTSService service = startSpeech(controller.get());
        // The reader is destroyed, so the notification's intent has to build it again.
        controller.pause().stop().destroy();

        // The content intent of the foreground notification, as saved by the shadow PendingIntent.
        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        EpisodeActivity reader = Robolectric.buildActivity(EpisodeActivity.class, tapped).setup().get();

        assertFalse(reader.isFinishing());
        assertEquals(episodes(ftId).get(1).url, shownUrl(reader));
    }

    @Test
    public void speakingAnotherEpisodeKeepsOnlyOneWakeLock() throws Exception {
        long ftId = register(true);
        TTSService service = startSpeech(openFromList(ftId, "一通目の手紙").get());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());

        // Reading another episode aloud starts the running service again.
        popupItem(openFromList(ftId, "二通目の手紙").get(), "テキストを読み上げ");
        idle();
        Intent again;
        // Other services may have been started in between; the loop skips ahead to the intent that
        // carries PARAM_EP_ID.
        do {
            again = shadowOf(app).getNextStartedService();
        } while (!again.hasExtra(TTSService.PARAM_EP_ID));
        // Start id 2 follows the 1 used by the first start command.
        service.onStartCommand(again, 0, 2);
        idle();
        // After stopService neither the first wake lock nor the latest one is held, so the restart
        // did not leave the first lock held.
        service.stopService();

        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The popup's "テキストを読み上げ": the service is started and bound, and the panel shows. */
    private TTSService startSpeech(EpisodeActivity reader) {
        // Makes the shadow engine report Japanese as available before the service sets up speech.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        popupItem(reader, "テキストを読み上げ");
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class, start);
        // The binder from onBind is registered for the component, so the reader's bindService
        // connects to this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTSService.class), service.get().onBind(start));
        // create and startCommand run the service for the popup's start intent, and idle delivers
        // the bind callbacks.
        service.create().startCommand(0, 1);
        idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.speech_container).getVisibility());
        return service.get();
    }

    /** The speech engine reports that it is ready; its utterances then end one after another. */
    private static void engineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    /** The address of the page last handed to the reader's WebView. */
    private static String shownUrl(EpisodeActivity reader) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(reader.webView).getLastLoadDataWithBaseURL();
        // null before anything has loaded, so the waitFor conditions simply return false until
        // then.
        return page == null ? null : page.baseUrl;
    }

    private static List<String> lines(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        TextToSpeechRecyclerViewAdapter adapter = (TextToSpeechRecyclerViewAdapter) list.getAdapter();
        // Collects the displayContent of every adapter item, in adapter order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            lines.add(adapter.getItem(i).displayContent);
        }
        return lines;
    }

    /**
     * The WebView engine's part, which Robolectric does not play: the page is laid out 5000px
     * high, then the load is reported started and finished.
     */
    private static void pageLoaded(EpisodeActivity reader) {
        WebView view = reader.webView;
        // A proxy over the provider's first interface answers getContentHeight with 5000 and
        // passes every other call on to the real provider.
        Object engine = ReflectionHelpers.getField(view, "mProvider");
        Class<?> type = engine.getClass().getInterfaces()[0];
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getContentHeight") ? 5000 : method.invoke(engine, args)));
        String url = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
        reader.client.onPageStarted(view, url, null);
        reader.client.onPageFinished(view, url);
        // Runs the main looper four seconds ahead, so tasks posted within that time after the page
        // finishes also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Registers the work as FetchActivity does: the row, then RegistWorker for its table of
     * contents and, when asked, DownloadWorker for every page.
     */
    private long register(boolean download) throws Exception {
        FetchTarget ft = new FetchTarget();
        ft.url = WORK_URL;
        ft.target_link = "";
        ft.max_link = 9999;
        ft.fetch_condition = "";
        inDb(db -> {
            FetchTarget.insertFetchTarget(db, ft);
            return ft.id;
        });
        // RegistWorker adds the episode rows; without download their pages stay unfetched, which
        // the next-episode download test depends on.
        runWorker(RegistWorker.getRequest(ft.id, RegistWorker.CallFrom.FetchActivity));
        if (download) {
            runWorker(DownloadWorker.getRequest(ft.id, DownloadWorker.CallFrom.FetchActivity));
        }
        return ft.id;
    }

    /** Taps the episode's row in the episode list and starts the reader it opens. */
    private ActivityController<EpisodeActivity> openFromList(long ftId, String title) {
        Intent intent = new Intent(app, EpisodeListActivity.class).putExtra("fetch_target_id", ftId);
        EpisodeListActivity list = Robolectric.buildActivity(EpisodeListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.episode_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // Every row whose title matches is clicked; with unique titles that is exactly
                // one.
                listView.performItemClick(row, i, listView.getAdapter().getItemId(i));
            }
        }
        // The intent the list started carries the ids that the reader needs.
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EpisodeActivity.class, started).setup();
    }
}
