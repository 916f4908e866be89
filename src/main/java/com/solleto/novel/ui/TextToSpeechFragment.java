/*
 * Shows one episode's text as a scrolling list of items and drives a bound TTSService that reads
 * them aloud, marking the item being spoken. The episode id from the arguments goes to getText,
 * which loads the Episode and FetchTarget and turns the page HTML into speech text. loadData
 * converts that to plain text, splits it into items and installs a fresh adapter. Tapping an item
 * calls startSpeakFrom. Progress comes back as TTS_SIGNAL broadcasts: the receiver moves the
 * marker, resets the play button, reloads on a page move and closes on error. The receiver is
 * registered in onCreate and unregistered in onDestroy. The service is bound in onStart and
 * unbound on close or destroy, and ttsService stays null until the connection callback runs.
 */
package com.solleto.novel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.ad.BannerManager;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.job.TTSService;
import com.solleto.novel.logic.EpisodeViewerLogic;
import com.solleto.novel.ui.placeholder.PlaceholderContent;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.TextToSpeechUtil;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class TextToSpeechFragment extends Fragment {
    /**
     * Action the receiver is registered for; its extras "position", "stopped", "noNext",
     * "movePageId" and "error" are each handled independently.
     */
    public static final String TTS_SIGNAL = "com.solleto.novel.TTS_SIGNAL";
    public static long movePageId = -1;
    private static final String TAG = "TextToSpeechFragment";
    private static final String ARG_EP_ID = "ep_id";
    private static final String ARG_AD = "ad";
    private static final String ARG_TITLE = "title";
    /**
     * Assigned only in onServiceConnected, so it is null until the bind started in onStart
     * completes; callers guard against null before using it.
     */
    private TTSService ttsService;

    private Button playBtn;
    private boolean showAd;
    private String title;
    /**
     * Replaced by a new instance every time loadData runs.
     */
    TextToSpeechRecyclerViewAdapter adapter;
    private int mColumnCount = 1;
    private OnCloseListener onCloseListener;
    private OnNextListener onNextListener;
    /**
     * Index of the item last started or reported; it serves as the previous marker to clear and as
     * the resume point for unpause.
     */
    Integer speakItemPosition = 0;
    private long epId;
    private boolean isDebug = false;
    RecyclerView recyclerView;
    Drawable border;
    /**
     * Set when the episode text could not be loaded; onStart then closes the fragment through the
     * listener.
     */
    private boolean isError = false;
    private boolean isBound = false;
    /**
     * Set just before leaving for the system TTS settings, so that onResume knows to check for a
     * changed engine.
     */
    private boolean moveToSettings = false;
    TextView titleView;


    private ServiceConnection ttsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            TTSService.LocalBinder tBinder = (TTSService.LocalBinder) binder;
            ttsService = tBinder.getService();
            isBound = true;

            // Copies the stored auto-next choice into the service on each connect, so it matches
            // the checkbox in openMenu.
            PreferenceValues prefValues = PreferenceValues.getInstance(getContext());
            ttsService.isAutoNextPage = prefValues.getTTSAutoNext();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };


    public TextToSpeechFragment() {
        isDebug = DevelopUtil.isDeveloper();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the binder arrives later and asynchronously
     * in ttsServiceConnection.
     */
    private void bindService() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TTSService.class);
        context.bindService(intent, ttsServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 読み上げ位置を表すマーカーを変更する
     */
    private void changeSpeakPositionMarker(int position, Integer previousPosition) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Adapter and RecyclerView updates must run on the UI thread, so all of the work is posted
        // there.
        getActivity().runOnUiThread(() -> {
            // previousPosition is null for the first marker after layout, when there is nothing to
            // clear; moving from 3 to 4 clears item 3, sets item 4 and rebinds both.
            if (previousPosition != null) {
                PlaceholderContent.PlaceholderItem item = adapter.getItem(previousPosition);
                if (item != null) {
                    item.isSpeaking = false;
                    adapter.notifyItemChanged(previousPosition);
                }
            }

            // getItem returns null past the end of the list, so an out-of-range position changes
            // no row but still goes on to scroll.
            PlaceholderContent.PlaceholderItem item = adapter.getItem(position);
            if (item != null) {
                item.isSpeaking = true;
                adapter.notifyItemChanged(position);
            }

            // GridLayoutManager extends LinearLayoutManager, so this cast holds for either manager
            // chosen in onCreateView.
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (lm != null) {
                View view = lm.findViewByPosition(position);
                if (view != null) {
                    Rect rect = new Rect();
                    view.getLocalVisibleRect(rect);
                    // A clipped row has a visible rect smaller than its full size. For example, a
                    // 200px row with its top 50px hidden gives rect.top 50 and is scrolled to the
                    // top, while a fully visible row is left in place.
                    if (rect.top != 0 || rect.left != 0 ||
                            rect.bottom != view.getHeight() || rect.right != view.getWidth()) {
                        lm.scrollToPositionWithOffset(position, 0);
                    }
                } else {
                    // No view means the row is not laid out, which is usually because it is off
                    // screen, so the list scrolls to it unconditionally.
                    lm.scrollToPositionWithOffset(position, 0);
                }
            }

            // Switches the play button to its stop label, even when the marker is only being
            // placed after layout.
            onSpeakStarted();
        });
    }

    /**
     * 読み上げ用のテキストを取得し、タイトルを設定する
     */
    private String getText(long epId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getContext());
        SQLiteDatabase connection = null;
        // Any exception thrown in this block propagates to loadData, which treats it as a load
        // failure.
        try {
            connection = databaseHelper.getWritableDatabase();
            Episode episode = Episode.findById(connection, epId);
            FetchTarget fetchTarget = FetchTarget.findById(connection, episode.fetch_target_id);
            String html = episode.getPage_data();
            HtmlEditUtils utils = new HtmlEditUtils();
            String strToSpeak;
            strToSpeak = utils.getHtmlForTextToSpeech(getContext(), html, episode.url, fetchTarget);

            // Side effect: the title field is refreshed, and the header is also updated when the
            // view already exists.
            title = EpisodeViewerLogic.makeTitle(getContext(), episode);
            if (title != null && titleView != null) {
                titleView.setText(title);
            }
            return strToSpeak;
        } finally {
            // Closes through DatabaseHelper.closeInstance only when a database was actually
            // obtained.
            if (connection != null) {
                DatabaseHelper.closeInstance(databaseHelper);
            }
        }

    }

    /**
     * データの読み込みと、画面への表示を行う
     */
    private void loadData(Context context) {
        // With epId -1 nothing is loaded and the RecyclerView keeps whatever adapter it had.
        if (epId != -1) {
            Log.d(TAG, "loadData:" + epId);
            String textToSpeak = "";
            boolean isTextLoadError = false;
            try {
                textToSpeak = getText(epId);
            } catch (Exception ex) {
                isTextLoadError = true;
            }

            // On failure textToSpeak is still "", and it continues through item creation; the
            // isError flag makes onStart close the fragment.
            if (isTextLoadError) {
                isError = true;
                Toast.makeText(context, "読み上げ画面の初期化に失敗", Toast.LENGTH_SHORT).show();
            }
            // Strips the HTML markup, so the list shows the same plain text that the items carry.
            textToSpeak = HtmlCompat.fromHtml(textToSpeak,
                    HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
            List<PlaceholderContent.PlaceholderItem> items = PlaceholderContent.createItems(textToSpeak);

            adapter = new TextToSpeechRecyclerViewAdapter(items, (v, position) -> {
                startSpeakFrom(position);
            });
            // The border is loaded once and reused by every adapter created on later reloads.
            if (this.border == null) {
                this.border = ResourcesCompat.getDrawable(getResources(), R.drawable.simple_border, null);
            }
            adapter.setBorderDrawable(this.border);
            // A one-shot layout listener places the marker only after the rows exist, so
            // findViewByPosition can find them. It removes itself so that later layouts do not
            // scroll again.
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(TAG, "onGlobalLayout");
                    changeSpeakPositionMarker(speakItemPosition, null);
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Packs the episode id, ad flag and title into arguments that onCreate reads back.
     */
    @SuppressWarnings("unused")
    public static TextToSpeechFragment newInstance(long epId, boolean showAd, String title) {
        TextToSpeechFragment fragment = new TextToSpeechFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_EP_ID, epId);
        args.putBoolean(ARG_AD, showAd);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing once detached. The service is stopped and unbound, and the listener told, only
     * when a close listener is set; without one, the fragment is only removed.
     */
    private void onCloseFragment(TextToSpeechFragment fragment) {
        if (this.isAdded()) {
            getParentFragmentManager().beginTransaction()
                    .remove(fragment).commit();
            if (onCloseListener != null) {
                if (ttsService != null) {
                    ttsService.stopService();
                }
                unbindService();
                onCloseListener.onClose();
            }
        }
    }

    /**
     * Clearing isBound makes a second call, such as close followed by onDestroy, a no-op;
     * unbinding an unbound connection makes Context.unbindService throw.
     */
    private void unbindService() {
        if (isBound) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            context.unbindService(ttsServiceConnection);
            isBound = false;
        }
    }

    public void close() {
        onCloseFragment(this);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the extra is absent. Otherwise the marker moves from the stored position to
            // the new one, and then the new one is stored.
            int position = intent.getIntExtra("position", -1);
            if (position != -1) {
                changeSpeakPositionMarker(position, speakItemPosition);
                speakItemPosition = position;
            }

            boolean stopped = intent.getBooleanExtra("stopped", false);
            if (stopped) {
                onSpeakStopped();
            }

            boolean noNext = intent.getBooleanExtra("noNext", false);
            if (noNext) {
                Toast.makeText(context, "最後のページです", Toast.LENGTH_SHORT).show();
            }

            // The service has moved to another episode, so the list is rebuilt for that episode.
            long evtEpId = intent.getLongExtra("movePageId", -1);
            if (evtEpId != -1) {
                epId = evtEpId;
                loadData(context);
            }

            boolean isError = intent.getBooleanExtra("error", false);
            if (isError) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        }
    };

    /**
     * Requires a connected service; the play button checks this before calling.
     */
    public boolean isSpeaking() {
        return ttsService.isSpeaking();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments written by newInstance.
        if (getArguments() != null) {
            epId = getArguments().getLong(ARG_EP_ID);
            showAd = getArguments().getBoolean(ARG_AD);
            title = getArguments().getString(ARG_TITLE);
        }
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // fragment lifetime, not only while it is visible.
        Context context = getContext();
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TTS_SIGNAL);
            BroadcastUtil.registerReceiver(context, receiver, filter);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Context context = view.getContext();
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // When the view is recreated after the service has already changed page, that page is
        // shown instead of the argument episode. Its id is published to
        // EpisodeActivity.movePageId.
        if (ttsService != null && ttsService.isPageMoved()) {
            Log.d(TAG, "onCreateView : page moved");
            epId = ttsService.getEpId();
            EpisodeActivity.movePageId = epId;
        }
        // titleView is not looked up yet, so getText only updates the title field; the header text
        // is set from it further down.
        loadData(context);

        Button btn = (Button) view.findViewById(R.id.tts_close_btn);
        btn.setOnClickListener(v -> {
            onCloseFragment(this);
        });

        playBtn = (Button) view.findViewById(R.id.btn_play);
        // Toggles between pause and resume. Both an unbound and a not-ready service give the same
        // "preparing" toast.
        playBtn.setOnClickListener(v -> {
            if (ttsService == null) {
                Toast.makeText(getContext(), "読み上げ準備中です", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ttsService.isReady()) {
                Toast.makeText(getContext(), "読み上げ準備中です", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isSpeaking()) {
                pause();
            } else {
                unpause();
            }
        });

        Button setting = (Button) view.findViewById(R.id.btn_setting);
        setting.setOnClickListener(v -> {
            openMenu();
        });

        btn = (Button) view.findViewById(R.id.tts_next_btn);
        // The page change is not applied here. The fragment reloads when the receiver gets a
        // movePageId extra, or when onResume sees that the service's page moved.
        btn.setOnClickListener(v -> {
            if (ttsService != null) {
                ttsService.moveToNextPage();
            }
        });


        titleView = (TextView) view.findViewById(R.id.tts_top_title);
        if (title != null) {
            titleView.setText(title);
        }

        // The banner appears only when requested and when the AdMob setup has completed.
        if (showAd && WebNovelApplication.initializedAdMob) {
            Log.d("debug", "show ad at fragment");
            BannerManager bannerManager = new BannerManager(getActivity(), BannerManager.ActivityType.EP_PAGE);
            bannerManager.setMainLayout((ViewGroup) view);
            bannerManager.initDisplayArea();
            bannerManager.resume();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService();
        // receiver is nulled after unregistering so it is never unregistered twice.
        if (receiver != null) {
            Context context = getContext();
            if (context != null) {
                BroadcastUtil.unregisterReceiver(context, receiver);
                receiver = null;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (ttsService != null && ttsService.isPageMoved()) {
            Log.d(TAG, "onResume : page moved DO");
            // Compares ids so that resuming on the same page does not rebuild the list.
            if (epId != ttsService.getEpId()) {
                epId = ttsService.getEpId();
                EpisodeActivity.movePageId = epId;
                loadData(getContext());
            }
        }

        // Returning from the system TTS settings turns off the engine check and lets the service
        // react to a changed default engine.
        if (moveToSettings) {
            moveToSettings = false;
            TextToSpeechUtil.setEnableCheckEngine(false);
            if (ttsService != null) {
                ttsService.checkChangedDefaultEngine();
            }
        }
    }


    public void onSpeakStarted() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            playBtn.setText(R.string.text_to_speech_stop);
        });
    }

    public void onSpeakStopped() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            playBtn.setText(R.string.text_to_speech_play);
        });
    }

    @Override
    public void onStart() {
        // Binds on every start while unbound, so the service is reconnected after an unbind.
        super.onStart();
        if (isError) {
            onCloseListener.onClose();
        }
        if (!isBound) {
            bindService();
        }
    }

    /**
     * Opens a dialog with a link to the TTS settings and an auto-next checkbox. The checkbox saves
     * the preference and copies it into a connected service, so the change applies without
     * rebinding.
     */
    public void openMenu() {
        Context context = getContext();
        PreferenceValues prefValues = PreferenceValues.getInstance(getContext());
        View contentView = getLayoutInflater().inflate(R.layout.tts_menu, null);
        contentView.findViewById(R.id.tts_menu_open_tts_setting).setOnClickListener(v -> {
            openTTSSettings();
        });
        CheckBox chkBox = ((CheckBox) contentView.findViewById(R.id.autoNext));
        chkBox.setChecked(prefValues.getTTSAutoNext());
        chkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefValues.setTTSAutoNext(isChecked);
            if (ttsService != null) {
                ttsService.isAutoNextPage = prefValues.getTTSAutoNext();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.show();
    }

    public void openTTSSettings() {
        // The flag is set before leaving so that onResume can handle the return from settings.
        moveToSettings = true;
        TextToSpeechUtil.setEnableCheckEngine(true);
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Assumes a connected service, as the only caller checks first. The button label is updated
     * here rather than waiting for a "stopped" broadcast.
     */
    public void pause() {
        Log.d(TAG, "pause");
        ttsService.pause();
        onSpeakStopped();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    /**
     * Keeps the old position before overwriting it, so the marker can be cleared. For example,
     * while speaking item 2, tapping item 7 sets pre to 2, speaks from 7 and moves the marker from
     * 2 to 7.
     */
    public void startSpeakFrom(int position) {
        if (ttsService != null) {
            if (!ttsService.isReady()) {
                Toast.makeText(getContext(), "読み上げ準備中です", Toast.LENGTH_SHORT).show();
                return;
            }

            Integer preSpeakPosition = speakItemPosition;
            speakItemPosition = position;
            ttsService.speak(position);
            changeSpeakPositionMarker(position, preSpeakPosition);
        } else {
            Log.d(TAG, "ttsS not connected");
        }
    }

    /**
     * Restarts speech from the start of the stored item.
     */
    public void unpause() {
        Log.d(TAG, "unpause");
        startSpeakFrom(speakItemPosition);
        onSpeakStarted();
    }

    /**
     * Invoked on the close button, on an "error" broadcast, and in onStart after a load failure.
     */
    public interface OnCloseListener {
        void onClose();
    }

    public interface OnNextListener {
        void onNext();
    }
}
