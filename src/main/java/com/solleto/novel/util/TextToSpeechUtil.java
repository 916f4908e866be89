/*
 * Reads episode text aloud in Japanese through one Android TextToSpeech engine held behind a
 * lazily created singleton. getText loads an episode and its fetch target and turns the stored
 * page HTML into speech text. speakText speaks at once when the engine is ready; otherwise it runs
 * init, whose callback sets the language and calls speakText again. The engine, its ready flag and
 * the singleton are static and shared until releaseResource clears them.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.TargetSiteLogic;
import com.solleto.novel.ui.placeholder.PlaceholderContent;

import java.util.List;
import java.util.Locale;

public class TextToSpeechUtil {

    public static class OnSpeakFinishedListener {

        public void onSuccess() {
        }

        public void onError() {
        }
    }

    /**
     * Attached to the engine once per init. speakText swaps in a new target before each utterance,
     * so only the most recent caller receives onSuccess or onError.
     */
    private static class SpeakListener extends UtteranceProgressListener {
        private OnSpeakFinishedListener listener;
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }

        @Override
        public void onError(String utteranceId) {
            if (this.listener != null) {
                this.listener.onError();
            }
        }

        public void setOnDoneListener(OnSpeakFinishedListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Title of the episode most recently passed to getText(Context, FetchTarget, Episode); null
     * until then.
     */
    String title;

    /**
     * Creates the instance on first use. After releaseResource sets it back to null, the next call
     * builds a fresh instance with empty engine-change state.
     */
    public static TextToSpeechUtil getInstance() {
        if (TextToSpeechUtil.instance == null) {
            TextToSpeechUtil.instance = new TextToSpeechUtil();
        }
        return TextToSpeechUtil.instance;
    }

    public static boolean isEnableCheckEngine() {
        return TextToSpeechUtil.enableCheckEngine;
    }

    public static void setEnableCheckEngine(boolean enableCheckEngine) {
        TextToSpeechUtil.enableCheckEngine = enableCheckEngine;
    }

    private static TextToSpeech textToSpeech = null;
    private static boolean isInitialized = false;
    private static TextToSpeechUtil instance = null;
    /**
     * Remembered engine name. Empty means nothing has been recorded yet, which
     * checkChangedDefaultEngine treats as a first sighting rather than a change.
     */
    private String defaultEngineName = "";
    private boolean isChangedDefaultEngine = false;
    private static boolean enableCheckEngine = false;
    public TargetSiteLogic targetSiteLogic = new TargetSiteLogic();

    /**
     * Example: with nothing remembered, current engine A is recorded without setting the flag; a
     * later B sets the flag and records B. With no engine the current name is empty, so a
     * remembered name then counts as a change.
     */
    public void checkChangedDefaultEngine() {
        final String defaultEngineName = getDefaultEngineName();
        if (this.defaultEngineName.equals(defaultEngineName) == false) {
            if (this.defaultEngineName.isEmpty() == false) {
                this.isChangedDefaultEngine = true;
            }
            this.defaultEngineName = defaultEngineName;
        }
    }

    SpeakListener speakListener;

    /**
     * Parses the HTML in legacy mode to drop the markup, then hands the plain text to
     * PlaceholderContent.createItems.
     */
    public List<PlaceholderContent.PlaceholderItem> createItems(String htmlString) {
        return PlaceholderContent.createItems(HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
    }

    public String getDefaultEngineName() {
        if (textToSpeech == null) {
            return "";
        } else {
            return textToSpeech.getDefaultEngine();
        }
    }

    /**
     * The finally block closes the helper even when a lookup throws, but only if a database was
     * obtained. targetSiteLogic is pointed at the episode's fetch target before conversion.
     */
    public String getText(Context context, long episodeId) {
        String text = null;
        final DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = dbh.getWritableDatabase();
            final Episode ep = Episode.findById(db, episodeId);
            final FetchTarget ft = FetchTarget.findById(db, ep.fetch_target_id);
            targetSiteLogic.setFt(ft);
            text = getText(context, ft, ep);
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbh);
            }
        }
        return text;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Shuts down any existing engine and marks the engine not ready, so a speakText call made
     * before onInit runs goes back through init. The callback speaks str only after Japanese is
     * accepted; each failure path shows a toast and calls listener.onError instead.
     */
    public void init(Context context, String str, final OnSpeakFinishedListener listener) {
        final Context ct = context;
        final PreferenceValues pref = PreferenceValues.getInstance(context);
        this.targetSiteLogic.refreshPref(pref);
        final String text = str;
        isInitialized = false;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    if (TextToSpeechUtil.textToSpeech != null) {
                        List<TextToSpeech.EngineInfo> engines = TextToSpeechUtil.textToSpeech.getEngines();
                        for (TextToSpeech.EngineInfo engineInfo : engines) {
                            Log.i("TTS", "Engine: " + engineInfo.name);
                        }

                        // Records the default engine here so checkChangedDefaultEngine has a
                        // baseline for this engine.
                        final String defaultEngine = TextToSpeechUtil.textToSpeech.getDefaultEngine();
                        defaultEngineName = defaultEngine;
                        Log.i("TTS", "DefEngine: " + defaultEngine);

                        final int result = TextToSpeechUtil.textToSpeech.setLanguage(Locale.JAPANESE);
                        // Missing voice data and an unsupported language both count as failure;
                        // any other result, including a country or variant match, proceeds.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "Japanese language is not supported");
                            Toast.makeText(ct, "読み上げ機能が日本語に対応していない", Toast.LENGTH_SHORT).show();
                            listener.onError();
                        } else {
                            // Set before speakText so that call takes the speaking branch instead
                            // of re-entering init.
                            isInitialized = true;
                            speakText(ct, text, listener);
                        }
                    } else {
                        Toast.makeText(ct, "読み上げ機能の初期化に失敗", Toast.LENGTH_SHORT).show();
                        listener.onError();
                    }
                } else {
                    Toast.makeText(ct, "読み上げ機能の初期化に失敗", Toast.LENGTH_SHORT).show();
                    listener.onError();
                }
            }
        });
        // Created right after the engine so it already exists when the later onInit callback
        // reaches speakText, which sets its target.
        speakListener = new SpeakListener();
        textToSpeech.setOnUtteranceProgressListener(speakListener);

    }

    /**
     * Re-checks the engine only while the static enableCheckEngine flag is on; otherwise returns
     * the last stored result, which stays true until releaseResource.
     */
    public boolean isChangedDefaultEngine() {
        if (isEnableCheckEngine()) {
            checkChangedDefaultEngine();
        }
        return isChangedDefaultEngine;
    }

    public boolean isSpeaking() {
        if (textToSpeech == null) {
            return false;
        } else {
            return textToSpeech.isSpeaking();
        }
    }


    /**
     * stop() halts the current utterance and drops queued ones but leaves the engine ready, so the
     * next speakText speaks directly.
     */
    public void pause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }



    /**
     * Does nothing when no engine exists. Otherwise it also clears the singleton, so callers must
     * get a new instance through getInstance afterwards.
     */
    public void releaseResource() {
        if (textToSpeech != null) {
            Log.d("tts", "releaseResource");
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
            instance = null;
            speakListener = null;
            isInitialized = false;
            isChangedDefaultEngine = false;
            defaultEngineName = "";
        }
    }

    /**
     * Needs init to have run first, because speakListener is only created there.
     */
    public void setOnFinishedLister(OnSpeakFinishedListener listener) {
        speakListener.setOnDoneListener(listener);
    }

    /**
     * QUEUE_FLUSH replaces whatever is being spoken, and every utterance uses the same id. An
     * exception while speaking goes to listener.onError and is recorded with Crashlytics.
     */
    public void speakText(Context context, String text, OnSpeakFinishedListener listener) {
        if (!isInitialized) {
            init(context, text, listener);
        } else {
            try {
                speakListener.setOnDoneListener(listener);
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts1");

            } catch (Exception e) {
                listener.onError();
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    /**
     * Combines the episode's stored page data and URL with the fetch target to build the speech
     * text, and stores the episode title for getTitle.
     */
    public String getText(Context context, FetchTarget ft, Episode ep) {
        final String pageData = ep.getPage_data();
        this.title = ep.getTitle();
        final HtmlEditUtils edit = new HtmlEditUtils();
        return edit.getHtmlForTextToSpeech(context, pageData, ep.url, ft);
    } }
