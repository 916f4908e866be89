/*
 * Reads an episode's text aloud in a foreground service, one item at a time. onStartCommand loads
 * the episode's items through TextToSpeechUtil, holds a partial wake lock and starts at the
 * requested index. Each finished utterance calls back into speakNextText, which advances the
 * shared currentTextIndex until the items run out. At the end the service either stops or, when
 * isAutoNextPage is set, loads the next episode chosen by the list screen's mode and keyword and
 * keeps going. Progress, errors and page moves are broadcast with the TTS_SIGNAL action, and the
 * one notification is rewritten on each state change.
 */
package com.solleto.novel.job;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.solleto.novel.EpisodeWebViewClient;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.TextToSpeechFragment;
import com.solleto.novel.ui.placeholder.PlaceholderContent;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TextToSpeechUtil;

import java.util.List;

public class TTSService extends Service {

    /**
     * Index into items of the entry being spoken. speakNextText pre-increments it, so callers that
     * want item i set it to i and go through speakCurrentText.
     */
    private int currentTextIndex = 0;

    /**
     * Speakable entries of the current episode, rebuilt by loadEpData and moveToNextPage; entries
     * with empty speakContent are skipped when speaking.
     */
    private List<PlaceholderContent.PlaceholderItem> items;

    public static final String PARAM_EP_ID = "ep_id";

    public static final String PARAM_START_INDEX = "start_index";
    // 一覧画面から開いたときのモード
    public static final String PARAM_EPISODE_LIST_ACT_MODE = "episode_list_act_mode";
    public static final String PARAM_EPISODE_LIST_ACT_KEYWORD = "episode_list_act_keyword";
    /**
     * Taken from the start intent (default 0) and passed with the keyword to getDestEpisode, so
     * the next page follows the list screen's filter.
     */
    private int episodeListActivityMode;

    // 一覧画面のキーワード
    private String episodeListActivityKeyword;

    /**
     * Id of the episode whose items are loaded; it is -1 when the start intent lacks PARAM_EP_ID
     * and is replaced by moveToNextPage.
     */
    private long epId;

    TextToSpeechUtil ttsUtil;

    PowerManager.WakeLock wakeLock;

    private final IBinder binder = new LocalBinder();

    /**
     * Last state given to setSpeaking, used to post notifications only on transitions; the public
     * isSpeaking() asks ttsUtil instead.
     */
    private boolean isSpeaking = false;

    /**
     * True from a successful start or page move until stopService; while it is false,
     * speakNextText only shows a toast.
     */
    private boolean isReady = false;

    /**
     * When true, running out of items moves on to the next episode instead of broadcasting
     * stopped.
     */
    public boolean isAutoNextPage = false;

    /**
     * Set by onPageMoved and not reset anywhere in this class.
     */
    private boolean isPageMoved = false;

    /**
     * Shared by startForeground, notify and cancel, so each state replaces the same single
     * notification.
     */
    public static final int NOTIFY_ID = 1700;

    // インナークラスとしてBinderクラスを定義する。
    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process call this instance's public methods directly.
         */
        public TTSService getService() {
            // サービス起動元へこのサービス自身を返す。
            return TTSService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ttsS", "onCreate");
    }

    private boolean canSpeak() {
        return isReady;
    }

    /**
     * Steps back one so that speakNextText's pre-increment lands on currentTextIndex itself: index
     * 3 becomes 2, then item 3 is spoken, or item 4 if item 3 is empty.
     */
    private void speakCurrentText() {
        currentTextIndex--;
        speakNextText();
    }

    /**
     * All signals share the TTS_SIGNAL action and differ only in their extra: position, error,
     * stopped, noNext or movePageId.
     */
    private void sendToActivityPosition() {
        Intent intentError = new Intent("com.solleto.novel.TTS_SIGNAL");
        intentError.putExtra("position", currentTextIndex);
        BroadcastUtil.send(this, intentError);
    }

    private void sendToActivityError() {
        Intent intentError = new Intent("com.solleto.novel.TTS_SIGNAL");
        intentError.putExtra("error", true);
        BroadcastUtil.send(this, intentError);
    }

    private void sendToActivityFinished() {
        Intent intentError = new Intent("com.solleto.novel.TTS_SIGNAL");
        intentError.putExtra("stopped", true);
        BroadcastUtil.send(this, intentError);
    }

    private void sendToActivityNoNext() {
        Intent intentError = new Intent("com.solleto.novel.TTS_SIGNAL");
        intentError.putExtra("noNext", true);
        BroadcastUtil.send(this, intentError);
    }

    private void sendToActivityMovePage() {
        Intent intentError = new Intent("com.solleto.novel.TTS_SIGNAL");
        intentError.putExtra("movePageId", epId);
        BroadcastUtil.send(this, intentError);
    }

    private void speakNextText() {
        if (!canSpeak()) {
            Toast.makeText(this, "読み上げ準備中です", Toast.LENGTH_SHORT).show();
            return;
        }
        String text = getNextSpeakContent();
        // Empty items are skipped; the loop ends at the first non-empty item, or at null once the
        // index is past the end.
        while (text != null && text.isEmpty()) {
            text = getNextSpeakContent();
        }
        // Past the last item: with auto-next the next episode is loaded; otherwise the UI is told
        // speech stopped and the notification switches to stopped.
        if (text == null) {
            if (isAutoNextPage) {
                moveToNextPage();
            } else {
                sendToActivityFinished();
                setSpeaking(false);
            }
            return;
        }

        if (ttsUtil.isChangedDefaultEngine()) {
            Log.d("tts", "エンジン再起動");
            ttsUtil.releaseResource();
        }
        // onSuccess chains to the next item, so speech continues until the items run out or an
        // error occurs; on error the service is stopped before the error broadcast goes out.
        ttsUtil.speakText(this, text, new TextToSpeechUtil.OnSpeakFinishedListener() {
            @Override
            public void onSuccess() {
                // 読み上げ完了したらまた読み上げ
                speakNextText();
            }

            @Override
            public void onError() {
                stopService();
                sendToActivityError();
            }
        });
        // Reports currentTextIndex, which now points at the item just handed to the engine.
        sendToActivityPosition();
        setSpeaking(true);
    }

    /**
     * Returns null once the index reaches items.size(); with 5 items, index 4 becomes 5 and null
     * is returned.
     */
    private String getNextSpeakContent() {
        currentTextIndex++;
        if (currentTextIndex < items.size()) {
            return items.get(currentTextIndex).speakContent;
        }
        return null;
    }

    /**
     * Posts the initializing notification as the foreground notification; on a first start ttsUtil
     * is still unset here, so the title keeps its default.
     */
    private void callStartForeground() {
        String title = "";
        if (ttsUtil != null) {
            title = ttsUtil.getTitle();
        }
        startForeground(NOTIFY_ID,
                NotificationHelper.createForegroundServiceNotification(getApplicationContext(), NOTIFY_ID,
                        "初期化中", title, null, null, true));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ttsS", "onStartCommand");
        Context context = getApplicationContext();
        // A sticky restart can deliver a null intent; with no episode id to read, the service
        // shows the stopped notification and a toast, then stops.
        if (intent == null) {
            notificationPausing();
            Log.d("ttsS", "intent null");
            Toast.makeText(context, "パラメータ不足により読み上げを開始できませんでした", Toast.LENGTH_SHORT).show();
            stopService();
            return START_NOT_STICKY;
        }
        // 最初にやらなければならない
        callStartForeground();

        ttsUtil = TextToSpeechUtil.getInstance();

        epId = intent.getLongExtra(PARAM_EP_ID, -1);
        episodeListActivityMode = intent.getIntExtra(PARAM_EPISODE_LIST_ACT_MODE, 0);
        episodeListActivityKeyword = intent.getStringExtra(PARAM_EPISODE_LIST_ACT_KEYWORD);
        // Text is loaded before the index and isReady are set, so items exist when
        // speakCurrentText runs.
        loadEpData(epId);
        notificationPlaying();
        currentTextIndex = intent.getIntExtra(PARAM_START_INDEX, 0);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off. It has no timeout
        // and is released in stopService, or here when a new start replaces it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebNovel:TTS");
        wakeLock.acquire();
        // Ready only once the text and wake lock are in place; speakCurrentText then begins at
        // PARAM_START_INDEX (default 0).
        isReady = true;
        speakCurrentText();
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart is what delivers the null intent handled above.
        return START_STICKY;
    }


    /**
     * Fetches the episode's text by id through ttsUtil and splits it into items with createItems.
     */
    private void loadEpData(long epId) {
        String fileContent = ttsUtil.getText(getApplicationContext(), epId);
        items = ttsUtil.createItems(fileContent);
    }

    /**
     * Posts the playing or stopped notification only when the flag actually changes, so repeated
     * calls during continuous speech do not re-post it.
     */
    private void setSpeaking(boolean isSpeaking) {
        if (!this.isSpeaking && isSpeaking) {
            notificationPlaying();
        }
        if (this.isSpeaking && !isSpeaking) {
            notificationPausing();
        }
        this.isSpeaking = isSpeaking;
    }

    private void notificationPlaying() {
        String title = "";
        if (ttsUtil != null) {
            title = ttsUtil.getTitle();
        }
        NotificationHelper.notify(getApplicationContext(), NOTIFY_ID,
                NotificationHelper.createForegroundServiceNotification(getApplicationContext(), NOTIFY_ID,
                        "読み上げ中", title, null, null, true));
    }

    private void notificationPausing() {
        String title = "";
        if (ttsUtil != null) {
            title = ttsUtil.getTitle();
        }
        Log.d("ttsS", "notificationPausing");
        NotificationHelper.notify(getApplicationContext(), NOTIFY_ID,
                NotificationHelper.createForegroundServiceNotification(getApplicationContext(), NOTIFY_ID,
                        "読み上げ停止", title, null, null, true));
    }

    /**
     * Same as notificationPausing, but the text tells the user that the next page has not been
     * downloaded.
     */
    private void notificationPausingByNotDL() {
        String title = "";
        if (ttsUtil != null) {
            title = ttsUtil.getTitle();
        }
        Log.d("ttsS", "notificationPausing");
        NotificationHelper.notify(getApplicationContext(), NOTIFY_ID,
                NotificationHelper.createForegroundServiceNotification(getApplicationContext(), NOTIFY_ID,
                        "次ページが未DLのため読み上げ停止", title, null, null, true));
    }

    public long getEpId() {
        return epId;
    }

    /**
     * Returns the engine's live state rather than the isSpeaking field, and false before the
     * service is ready or after stopService.
     */
    public boolean isSpeaking() {
        if (!isReady()) {
            return false;
        }
        return ttsUtil.isSpeaking();
    }

    public boolean isReady() {
        return isReady;
    }

    @Override
    public void onDestroy() {
        Log.d("ttsS", "onDestroy");
        super.onDestroy();
    }

    /**
     * Clears isReady first so that later speakNextText calls are refused. It then releases the
     * wake lock, drops the foreground notification, releases and forgets ttsUtil, and stops the
     * service.
     */
    public void stopService() {
        Log.d("ttsS", "stopService");
        isReady = false;
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        stopForeground(true);
        NotificationHelper.cancel(getApplicationContext(), NOTIFY_ID);
        if (ttsUtil != null) {
            ttsUtil.releaseResource();
            ttsUtil = null;
        }
        stopSelf();
    }

    public void speak(int ind) {
        // 指定位置の文から読み上げ
        currentTextIndex = ind;
        // Item ind is stepped back and re-advanced, so speech starts at ind, or at the first
        // non-empty item after it.
        speakCurrentText();
    }

    // 一時停止
    public void pause() {
        // Only the engine is paused; currentTextIndex is left unchanged.
        ttsUtil.pause();
        setSpeaking(false);
    }

    public void checkChangedDefaultEngine() {
        if (ttsUtil != null) {
            ttsUtil.checkChangedDefaultEngine();
        }
    }

    /**
     * Opens the database and asks getDestEpisode for the episode after epId under the stored list
     * mode and keyword, then swaps in that episode's items. The database instance is closed in
     * finally, but only if it was opened.
     */
    public void moveToNextPage() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Episode ep = Episode.findById(db, epId);
            // 一覧画面と同じ条件で次ページ取得
            Episode destEp = EpisodeWebViewClient.getDestEpisode(db, true, ep, episodeListActivityMode, episodeListActivityKeyword);
            // No next episode: the flag is set directly rather than through setSpeaking, so the
            // stopped notification is posted once, and the UI gets noNext.
            if (destEp == null) {
                notificationPausing();
                this.isSpeaking = false;
                sendToActivityNoNext();
                return;
            }
            // 未DL
            if (StringUtil.isEmpty(destEp.getPage_data())) {
                notificationPausingByNotDL();
                this.isSpeaking = false;
                return;
            }
            FetchTarget ft = FetchTarget.findById(db, destEp.fetch_target_id);
            Context context = getApplicationContext();
            String fileContent = ttsUtil.getText(context, ft, destEp);
            items = ttsUtil.createItems(fileContent);
            // epId switches to the destination only after the destination's items are loaded.
            epId = destEp.id;

            // 読込済にする
            destEp.unreadToRead(db, ft, ttsUtil.targetSiteLogic.isUpdateFtUnreadOnReadEp());
            notificationPlaying();

            // Index 0 followed by speakCurrentText starts at the first non-empty item of the new
            // episode.
            currentTextIndex = 0;
            isReady = true;
            speakCurrentText();
            // Runs after speaking starts, so the position broadcast for the new page comes before
            // the movePageId broadcast.
            onPageMoved();
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbHelper);
            }
        }
    }

    private void onPageMoved() {
        isPageMoved = true;
        // Both static movePageId fields receive the new id before the broadcast is sent.
        EpisodeActivity.movePageId = TextToSpeechFragment.movePageId = epId;
        sendToActivityMovePage();
        Log.d("ttsS", "onPageMoved " + TextToSpeechFragment.movePageId);
    }

    public boolean isPageMoved() {
        return isPageMoved;
    }
}
