/*
 * Lets the user edit word-replacement settings for the pixiv series an episode belongs to, then
 * saves them on the episode's fetch target. onCreate loads the episode and its FetchTarget using
 * the ep_id extra. Only pixiv show.php pages go on to checkPixivSetting, which reads the series
 * metadata from the stored page HTML. It builds the input views on an io thread and adds them on
 * the main thread. save turns the inputs in exEdits into NameSetting entries, stores them under
 * the series id and sets the static isChanged flag; each failure path in the shown code shows a
 * toast and finishes.
 */
package com.solleto.novel.ui;

import io.reactivex.rxjava3.core.Single;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.dream.NameSetting;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class NameSettingActivity extends AppCompatActivity {
    private static String TAG = NameSettingActivity.class.getSimpleName();

    /**
     * The flag is static, so it outlives this activity. It is set to true only after a save that
     * stored at least one setting.
     */
    public static boolean isChanged = false;

    private Episode ep;
    private FetchTarget ft;
    private NetworkUtil.PixivMetaData meta;
    /**
     * The same list is passed to getDreamInputView and later read by save, so both work on the
     * same inputs.
     */
    private List<FetchActivity.ParamInput> exEdits = new ArrayList<>();

    private void checkPixivSetting(Episode ep) {
        String html = ep.getPage_data();

        // page_data holds the downloaded page. Without it there is no HTML to read the series
        // settings from.
        if (null == html) {
            Toast.makeText(this, "未ダウンロードのため処理できません", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        org.jsoup.nodes.Document pd = org.jsoup.Jsoup.parse(html);

        String url = ep.url;
        String ua = WebNovelApplication.getUA();
        // 設定の読み取り
        meta = NetworkUtil.getPixivMetaPreloadData(pd, url);

        // A missing meta, a missing series id or a page marked not replaceable all mean there is
        // nothing to edit.
        if (null == meta || null == meta.seriesId || !meta.isReplaceable) {
            Toast.makeText(this, "単語変換設定が存在しません", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Single s = Single.create(
                emitter -> {
                    // Any settings already saved for this series are looked up so the inputs can
                    // be built from them.
                    Map<String, List<NameSetting>> map = this.ft.getExtraNameSettingsMulti();
                    List<NameSetting> eSettings = null != map ? map.get(meta.seriesId) : null;
                    FetchActivity.DreamInputView view = FetchActivity.getDreamInputView(this, ua, meta.seriesId, exEdits, eSettings);
                    // When the view is null the Single never emits, so the subscriber does
                    // nothing; only the toast and finish run.
                    if (null == view) {
                        runOnUiThread(() -> Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show());
                        finish();
                        return;
                    }
                    emitter.onSuccess(view);
                });

        // The view is built on an io thread, but adding its views to scroll_box has to happen on
        // the main thread.
        s.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((r) -> {
                    FetchActivity.DreamInputView view = (FetchActivity.DreamInputView) r;
                    LinearLayout scroll = this.findViewById(R.id.scroll_box);
                    for (View v : view.addList) {
                        scroll.addView(v);
                    }
                    scroll.setPadding(0, 16, 0, 16);
                });
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a list, possibly empty, with one
     * NameSetting for each input that has non-empty text.
     */
    public static List<NameSetting> getExParamInNameSetting(List<FetchActivity.ParamInput> exEdits) {
        // 抽出
        if (null == exEdits || exEdits.isEmpty()) {
            return null;
        }

        // 変更
        List<NameSetting> list = new ArrayList<>();
        for (FetchActivity.ParamInput geti : exEdits) {
            EditText e = geti.editText;
            String textW = e.getText() + "";

            // For the input named "p", an empty field falls back to its hint, so the default shown
            // to the user is saved as a real value.
            if (geti.name.equals("p") && StringUtil.isEmpty(textW)) {
                CharSequence ch = e.getHint();
                textW = ch.toString();
            }

            // Inputs left empty are dropped, so the saved set holds only the words the user filled
            // in.
            if (StringUtil.isEmpty(textW)) {
                continue;
            }
            NameSetting s = new NameSetting();
            s.targetWord = geti.name;
            s.value = textW;

            try {
                // The target word is URL-decoded as UTF-8; for example, "a%20b" and "a+b" both
                // become "a b".
                String decoded = URLDecoder.decode(s.targetWord,"UTF-8");
                s.targetWord = decoded;
            } catch (UnsupportedEncodingException e2) {
                throw new RuntimeException(e2);
            }

            list.add(s);
        }
        return list;
    }

    private void save() {
        // 保存のみ
        List<NameSetting> set = getExParamInNameSetting(exEdits);
        // When no input is filled in, nothing is stored, isChanged is left alone and the activity
        // stays open.
        if (set == null || set.isEmpty()) {
            return;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String code = meta.seriesId;
            // The settings are attached to ft under the series id before ft.update writes the row.
            GetIndexPixiv.setNameSetting(ft, code, set);
            ft.update(db);
        } finally {
            // The helper instance is closed only when a database was actually opened.
            if (null != db) {
                DatabaseHelper.closeInstance(helper);
            }
        }

        NameSettingActivity.isChanged = true;
        finish();
    }

    public void cancel() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name_setting_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            Toast.makeText(this, "パラメータが不正です", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // -1 is the default when ep_id is absent, and it is treated as an invalid id below.
        long epId = bundle.getLong("ep_id", -1);

        if (epId == -1) {
            Toast.makeText(this, "パラメータが不正です", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Button btn = findViewById(R.id.save_button);
        btn.setOnClickListener((v) -> {
            save();
        });

        findViewById(R.id.cancel_button).setOnClickListener((v) -> {
            cancel();
        });

        // エピソードを読み取り、小説データを構築せよ
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            ep = Episode.findById(db, epId);
            if (null == ep) {
                Toast.makeText(this, "パラメータが不正です", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // 小説を取得
            ft = FetchTarget.findById(db, ep.fetch_target_id);

            if (null == ft) {
                Toast.makeText(this, "小説データが見つかりません", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // 小説の種類を取得
            String epUrl = ep.url;
            // Only URLs containing both pixiv.net and show.php are supported. Any other page shows
            // a toast and finishes.
            if (epUrl.contains("pixiv.net") && epUrl.contains("show.php")) {
                checkPixivSetting(ep);
                // Returning here still runs the finally block, so the database is closed once
                // checkPixivSetting has started.
                return;
            }

            Toast.makeText(this, "未対応のページです", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show();
            finish();
        } finally {
            if (null != db) {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

}
