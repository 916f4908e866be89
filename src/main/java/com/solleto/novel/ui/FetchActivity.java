/*
 * Lets the user register one web novel from a URL that arrives as shared text or as a "url" extra.
 * The URL is trimmed, normalized and checked against the local FetchTarget table and the
 * no-registration lists before anything is saved. syosetu.com URLs take an online-only path that
 * reads metadata from NarouApi and inserts the row directly. Other URLs first run site-specific
 * preparers on an IO scheduler, which can add extra parameter fields to exEdits or send the user
 * to BrowserActivity. createNovel then inserts the row and enqueues a RegistWorker. The worker's
 * progress and result come back through WorkManager LiveData and UpdateReceiver into postRegist,
 * and execRegist guards against a second registration while one is running.
 */
package com.solleto.novel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solleto.novel.NgUrlKicker;
import com.solleto.novel.NoRegistUrlManager;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.RegistWorker;
import com.solleto.novel.logic.CheckLogic;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.logic.GetIndexForestPage;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.GetIndexSelector;
import com.solleto.novel.logic.NarouApi;
import com.solleto.novel.logic.dream.NameSetting;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.RegistPermissionControl;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UiUtils;
import com.solleto.novel.util.UrlFixUtil;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.google.gson.Gson;

public class FetchActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, AppCompatCallback{

    /**
     * Log tag for the receiver and the permission check; observeUpdateWorkerContainsContinue
     * declares its own local TAG that hides this one.
     */
    private static String TAG = "FetchActivity";
    /**
     * Root Firestore collection that registNovelCommit writes registration counts under.
     */
    private static String collectionName = "regist";
    /**
     * Double-run guard: createNovel and createNovelForOnlineMode set it just before inserting, and
     * postRegist or the online error handler clear it again.
     */
    public boolean execRegist = false;
    public static int NOTIFY_ID = 700;
    /**
     * Static copy of the last index HTML, written from the IO thread by prepareHameln and
     * prepareNaro only when the page needs no age check.
     */
    public static String indexPageHtml;

    /**
     * Null until onCreate reads the intent; after validation it holds the trimmed, fixed URL used
     * by every preparer and by createNovel.
     */
    String url;//小説概要（インデックス）ページのURL
    /**
     * Pairs each extra request-parameter name with the field the user types into. The dream
     * preparers fill it, prepareUranai replaces it, and getExParam or the Pixiv name settings read
     * it at registration time.
     */
    private List<ParamInput> exEdits = new ArrayList<>();
    /**
     * Set by preparePixiv on the IO thread and passed to GetIndexPixiv.setNameSetting in
     * createNovel.
     */
    String seriesId = null;//Pixiv限定
    private boolean isHide = false;//このアクティビティが画面から隠れたときtrue

    /**
     * Static mobile user-agent string assigned in onCreate; it is passed to GetIndexSelector when
     * deciding whether to hide the extra input fields.
     */
    public static String userAgent;
    private GestureDetector gestureDetector;
    /**
     * Progress dialog shown while RegistWorker runs; it is non-null only between showWaitDialog
     * and postRegist or onDestroy.
     */
    private ProgressDialog waitDialog;

    /**
     * These radio buttons are created only for pictbland detail pages and stay null otherwise,
     * which is why createNovel null-checks them.
     */
    private RadioButton paramRadioButton0;
    private RadioButton paramRadioButton1;
    private RadioButton paramRadioButton2;
    private CheckBox paramCheckBox1;
    private CheckBox paramCheckBox2;

    /**
     * Consumed once by onResume so that preparePixiv runs again after the user returns from the
     * login browser.
     */
    private boolean onBackPreparePixiv = false;//戻ってきたと時にPixiv固有の処理

    /**
     * Written only by prepareUranai on the IO thread; it stays null when the fetch throws, and the
     * main-thread callback checks for that.
     */
    private org.jsoup.nodes.Document doc;

    /**
     * Request code 120 comes from checkNotificationPermission. Registration continues with
     * createNovel whether or not the notification permission was granted, because it only improves
     * progress display.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 120:
                int grantRet;
                if(grantResults.length > 0) grantRet = grantResults[0];
                createNovel(url);
                return;
        }
    }

    /**
     * Background task that sends debug captures of a Pixiv page instead of registering it. The
     * params array is positional: index 0 is ignored (the caller passes null), then the activity,
     * the message text and the URL. It fetches the page once with OkHttp and a PC user agent, then
     * again through a WebView.
     */
    public static class SendPixivDataTask2 extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // Casts depend on the exact argument order used by the add-button handler in onCreate.
            Activity activity = (Activity)params[1];
            String msg = (String)params[2];
            String url = (String)params[3];

            DatabaseHelper dbHelper = null;
            SQLiteDatabase db = null;

            //押下不可
            final View processProgressBar = activity.findViewById(R.id.progress_circle_abs);
            // doInBackground runs off the UI thread, so the progress circle is toggled through the
            // main-thread helper.
            DevelopUtil.setVisibilityOnMain(processProgressBar, true);

            try {
                dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                db = dbHelper.getWritableDatabase();
                if(!WebNovelApplication.checkedPixivLogin){
                    NovelListActivity.checkLoginPixiv(activity, activity, false);
                }

                //固定URL
                try{
                    // A failure of this first fetch is itself sent as test data under the same
                    // document name, so the WebView step still runs afterward.
                    String pixivViewCode1 = NetworkUtil.getOkHttpPublic(url, DevelopUtil.getPcModeUA());
                    NetworkUtil.sendTestData(activity, "send3.1", url, pixivViewCode1, msg, url, null);
                    DevelopUtil.sleep(1000L);
                }catch(Exception e){
                    NetworkUtil.sendTestData(activity, "send3.1", url, e.getMessage(), msg, url, null);
                }

                //webView
                NetworkUtil.sendMsg = msg;
                // These static fields carry the message and document name for the WebView load;
                // the finally block clears them whether the send succeeded or failed.
                NetworkUtil.sendDocName = "send3";
                NetworkUtil.getFromWebViewPublic(url, activity, true, 0);
                // Turning the debug flag off makes the next press of the add button fall through
                // to normal registration.
                PreferenceUtils.getPreferences(activity).edit().putBoolean("PREF_DEBUG_SEND_FLAG", false).apply();
                String completeMsg = "完了しました\nデバッグデータ送信機能は自動で解除されます";
                DialogUtils.alert(activity, "送信", completeMsg, true);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                String errMsg2 = "エラーが発生しました";
                errMsg2 += "\n設定画面のボタンをもう一度押すと送信を中止できます";
                DialogUtils.alert(activity, "送信", errMsg2);
            } finally {
                NetworkUtil.sendMsg = null;
                NetworkUtil.sendDocName = null;

                // The helper is closed only if a database was actually opened.
                if(db != null){
                    DatabaseHelper.closeInstance(dbHelper);
                }
                //押下不可解除
                DevelopUtil.setVisibilityOnMain(processProgressBar, false);
            }

            return null;
        }
    }

    /**
     * Set to true once the syosetu.com online-only layout has been set up.
     */
    private boolean isOnlineMode = false;
    /**
     * Switches the screen to online-only registration. It hides the scraping options, warns about
     * an existing row with the same URL and keeps the add button disabled until the block-list
     * check allows it. The click handler re-checks connectivity, input and the block list before
     * calling createNovelForOnlineMode.
     */
    private void registForOnlineMode(){
        isOnlineMode = true;
        ((TextView)findViewById(R.id.target_url)).setText(url + "を取得します。");
        TextView resultMsg = ((TextView)findViewById(R.id.regist_msg));
        resultMsg.setVisibility(View.VISIBLE);
        findViewById(R.id.http_username).setVisibility(View.GONE);
        findViewById(R.id.http_pass).setVisibility(View.GONE);
        findViewById(R.id.target_link).setVisibility(View.GONE);
        findViewById(R.id.regist_short_novel).setVisibility(View.GONE);
        findViewById(R.id.param_text).setVisibility(View.GONE);
        findViewById(R.id.fetch_condition).setVisibility(View.GONE);
        findViewById(R.id.max_link_text).setVisibility(View.GONE);

        //データ
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        // Duplicate rules: an online-mode row with the same URL blocks registration and closes the
        // screen. Rows of other kinds only produce the info message. With rows [legacy, online],
        // sameUrlExists becomes true first and then the alert fires, so both appear.
        SQLiteDatabase db = null;
        boolean sameUrlExists = false;
        try {
            db = dbHelper.getWritableDatabase();
            initSelectFolder(db);
            //重複チェック
            List<FetchTarget> sameUrlFtList = FetchTarget.searchByUrl(db, url);
            // The break stops the scan at the first online-mode row, so sameUrlExists only
            // reflects the rows that came before it.
            for(FetchTarget ft : sameUrlFtList){
                if(ft.isOnlineMode()){
                    //重複あり
                    DialogUtils.alertThenExec(this, "", "この小説は既に登録されています", (dialog, which) -> {
                        finish();
                    });
                    break;
                }
                //オンライン専用データ以外に同じURLあり
                sameUrlExists = true;
            }
            if(sameUrlExists){
                TextView infoMsg = ((TextView)findViewById(R.id.infoMessage));
                infoMsg.setText("Ver2.546以前に同じURLが既に登録されていますが、オンライン専用データとして追加登録も可能です。");
                infoMsg.setVisibility(View.VISIBLE);
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbHelper);
            }
        }

        // The button starts disabled. It is enabled only when the asynchronous block-list check
        // returns false; a blocked key or a failed lookup both report true and leave it disabled.
        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setEnabled(false);
        // The block list is queried with this fixed key instead of the novel URL, so one list
        // entry covers every online-only registration.
        String unRegistUrl = "https://syosetu.com_online";
        isNoRegistUrlCheckOnly(unRegistUrl, aBoolean -> {
            if(aBoolean){
                //登録禁止URL
                Log.d("debug", "no_regist");
            }else{
                Log.d("debug", "can_regist_online");
                addButton.setEnabled(true);
            }
        });

        // The block list is checked again on click because the button may have been enabled long
        // before the user presses it.
        addButton.setOnClickListener(view -> {
            if(!DevelopUtil.isConnected(this)){
                DialogUtils.alert(this, "エラー", getString(R.string.no_connect_err));
                return;
            }
            //入力チェック
            if(!checkBeforeRegist()) return;
            // Shows progress_circle_abs; dismissProgressBar in the error path hides it again.
            showProgressBar();

            //登録禁止かどうか
            isNoRegistUrlCheckOnly(unRegistUrl, aBoolean -> {
                if(!aBoolean) {
                    //非同期呼び出しのためUIスレッドから呼び出し
                    //小説登録
                    createNovelForOnlineMode(url);
                }
            });
        });
    }

    /**
     * Runs the NarouApi lookup and the insert on the IO scheduler, then shows the resulting
     * message on the main thread. API failures are emitted as messages, not errors, so the user
     * sees them and the screen closes on OK. Thrown exceptions reset execRegist and re-enable the
     * button.
     */
    private void createNovelForOnlineMode(String argUrl){
        Single.create(single -> {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
            SQLiteDatabase db = null;
            String checkedUrl = argUrl;
            try {
                db = dbHelper.getWritableDatabase();
                NarouApi api = new NarouApi();
                NarouApi.NarouResponseItem ni = api.fetchSingleData(argUrl);

                // A null item or null ncode means the API did not find the novel under this host.
                if(ni == null || ni.ncode == null){
                    if(NarouApi.getType(argUrl) == NarouApi.TargetType.NORMAL) {
                        String novel18Url = StringUtil.getNarouCode(argUrl);
                        novel18Url = "https://novel18.syosetu.com/"+novel18Url+"/";

                        ni = api.fetchSingleData(novel18Url);
                        if(ni == null || ni.ncode == null){
                            single.onSuccess("なろう小説APIから小説情報を取得できませんでした。");
                            return;
                        }
                        checkedUrl = novel18Url;
                    }else{
                        single.onSuccess("なろう小説APIから小説情報を取得できませんでした。");
                        return;
                    }
                }

                //登録
                FetchTarget ft = new FetchTarget();
                ft.url = checkedUrl;
                // Fixed type code for rows created by this path; fetch_condition stays empty
                // because no scraping rule is used.
                ft.target_type = "OL";
                ft.fetch_condition = "";
                ft.setTitle(ni.title);
                // Size and unread both start at the API's episode count, so a novel with 12
                // episodes is saved with 12 unread. Short novels also get sort "S".
                ft.size = ni.general_all_no;
                if(ni.isShortNovel()){
                    ft.unread = ni.general_all_no;
                    ft.sort = "S";
                }else{
                    ft.unread = ni.general_all_no;
                }
                ft.userName = ni.writer;
                ft.setUpdate_date(new SQLiteDate(ni.getLastUpdate()));

                // An empty group name leaves the row's group unset.
                String groupName = ((EditText) findViewById(R.id.input_group)).getText().toString();
                if (StringUtil.isNotEmpty(groupName)) {
                    ft.setGroup(groupName);
                }

                //二重実行対策
                if (execRegist) {
                    // When a registration is already running, the emitter returns without
                    // emitting, so neither subscriber callback runs for this call.
                    Log.d("test", "stop 二重起動");
                    return;
                }
                execRegist = true;

                // The guard is set before the insert so that a concurrent second click cannot
                // insert the same row twice.
                FetchTarget.insertFetchTarget(db, ft);
                NovelListActivity.removeCacheFlag = true;

                String msg = "登録が完了しました\n\n" + ni.title;
                single.onSuccess(msg);
            }finally{
                if(db != null){
                    DatabaseHelper.closeInstance(dbHelper);
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
            // Both the success text and the API failure text reach this point, and either one
            // closes the activity when the dialog is confirmed.
            String msg = (String)(o);
            //結果表示
            DialogUtils.alertThenExec(this, "", msg, (dialog, which) -> {
                finish();
            });
        }, throwable -> {
            // execRegist is reset so that another press of the add button can retry.
            throwable.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(throwable);
            execRegist = false;
            dismissProgressBar();
            DialogUtils.alert(this, "エラー", "登録が失敗しました");
        });
    }

    /**
     * Reads and validates the URL, then branches: syosetu.com goes to online mode, and everything
     * else gets duplicate warnings, field visibility, the NG check and the deferred site
     * preparers. Every rejection path shows a dialog or toast and then finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ブラウザ・シェアなど異なる入力元からの入力チェック
        Intent intent = getIntent();
        String action = intent.getAction();
        url = null;
        // A share from a browser delivers the URL inside EXTRA_TEXT; any other launch reads the
        // "url" extra.
        if(Intent.ACTION_SEND.equals(action)) {
            if (intent.getExtras() != null) {
                CharSequence c = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT);
                if (c != null) {
                    url = c.toString();
                    FirebaseCrashlytics.getInstance().log("Add Novel(ACTION_SEND) " + url);
                }
            }
        }else{
            //通常経路
            url = getIntent().getStringExtra("url");
            FirebaseCrashlytics.getInstance().log("Add Novel(Add Button) " + url);
        }
        // A missing URL ends the activity before the receiver is registered or the layout is set.
        if(url == null){
            Toast.makeText(this, "URLが取得できませんでした", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // レシーバーの初期化
        initReceiver();

        url = url.trim();
        while (url.endsWith("//")){
            url = url.substring(0, url.length() - 1);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("登録URL", url);

        PreferenceValues pv = PreferenceValues.getInstance(this.getApplicationContext());
        DevelopUtil.setTheme(pv, this);

        setContentView(R.layout.fetch_layout);

        userAgent = DevelopUtil.getMobileModeUA();
        gestureDetector = new GestureDetector(this, this);

        // Any value without a dot is treated as not a URL, for example "abc" becomes null and the
        // error dialog opens.
        url = UrlFixUtil.getUrl(url);
        if(url != null && !url.contains(".")){
            url = null;
        }
        // The error dialog cannot be cancelled, so its OK button is the only way out, and that
        // button finishes the activity.
        if(url == null){

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert );
            dialog.setTitle( "エラー" );
            dialog.setMessage(R.string.input_err_url);
            dialog.setCancelable(false);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    FetchActivity.this.finish();
                }
            });
            dialog.show();

            return;
        }

        // Normalization must happen before the host checks below, so that the online-mode test and
        // the duplicate queries see the canonical URL.
        fixUrl();//URL修正

        //なろうはオンライン専用データとして登録する
        if (url.contains(".syosetu.com")) {
            // Returning here skips the normal add-button wiring and all duplicate and preparer
            // setup for syosetu.com URLs.
            registForOnlineMode();
            return;
        }

        ((TextView)findViewById(R.id.target_url)).setText(url + "を取得します。");

        // Click flow: connectivity check, optional debug send, input validation, progress circle,
        // then the asynchronous block-list check in isNoRegistUrl, which leads to createNovel.
        findViewById(R.id.add_button).setOnClickListener(v -> {

            //接続確認
            if(!DevelopUtil.isConnected(FetchActivity.this)){
                DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.no_connect_err));
                return;
            }
            SharedPreferences sp = PreferenceUtils.getPreferences(FetchActivity.this);
            // With the debug send preference on, Pixiv URLs are only captured and sent, never
            // registered.
            if(sp.getBoolean("PREF_DEBUG_SEND_FLAG", false)){
                if(url.contains("pixiv.net")){
                    String errMsg = "デバッグ用データを送信します\n登録はされません";
                    Toast.makeText(FetchActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    // The first argument fills the ignored index 0 of the task's params.
                    new SendPixivDataTask2().execute(null, FetchActivity.this, "msg", url);
                    return;
                }
            }

            //入力チェック
            if(!checkBeforeRegist()) return;
            // Shows progress_circle_abs; postRegist hides it through dismissProgressBar.
            showProgressBar();

            // The boolean result is not used; the outcome of the check arrives later on the main
            // thread.
            isNoRegistUrl(url);
        });

        //前回入力値
        DatabaseHelper dbHelper3 = DatabaseHelper.getInstance(this.getApplicationContext());
        // Starts with an exact URL match. Some sites then get a looser LIKE match, because links
        // that differ only in query or path details point to the same work. A duplicate only
        // produces a warning and does not block registration.
        SQLiteDatabase db3 = null;
        boolean sameUrlExists = false;
        try {
            db3 = dbHelper3.getWritableDatabase();
            sameUrlExists = FetchTarget.searchByUrl(db3, url).size() > 0;

            //Pixiv見る目的でリンクを作っているなど、クエリパラメータが違うだけで同じURLの場合は思い切って重複と判定（システムとしては登録してしまうが警告だけ出す）
            if(url.contains("pixiv")){
                // Pattern example: a series URL whose digit run n is returned by the helper gives
                // "%pixiv%series%n%". "show" is tested before "series", so a show.php link gives
                // "%pixiv%show%n%".
                String num = StringUtil.getMatchStringWithoutGroup(url, "\\d+");
                String pixivSql = "%pixiv%";
                if(url.contains("show")){
                    pixivSql += "show%";
                }else if(url.contains("series")){
                    pixivSql += "series%";
                }else if(url.contains("member")){
                    pixivSql += "member%";
                }
                // Without a digit run no LIKE query is made, and only the exact match counts.
                if(num != null){
                    pixivSql += num + "%";
                    Log.d("debug", "★重複チェック：" + pixivSql);
                    List<FetchTarget> ftl = FetchTarget.searchByUrlLike2(db3, pixivSql);
                    if(ftl.size() > 0){
                        sameUrlExists = true;
                        Log.d("debug", "★重複チェック：" + pixivSql + "=>DUP!!");
                    }
                }
            }else if(url.contains("estar.jp")){
                // estar.jp uses the site plus digit run, for example "%estar.jp%n%", with no path
                // part.
                String num = StringUtil.getMatchStringWithoutGroup(url, "\\d+");
                String estarSql = "%estar.jp%";
                if(num != null){
                    estarSql += num + "%";
                    Log.d("debug", "★重複チェック：" + estarSql);
                    List<FetchTarget> ftl = FetchTarget.searchByUrlLike2(db3, estarSql);
                    if(ftl.size() > 0){
                        sameUrlExists = true;
                        Log.d("debug", "★重複チェック：" + estarSql + "=>DUP!!");
                    }
                }
            }else if(url.contains("https://blove.jp/novel/")){
                String blovePat = "https://blove.jp/novel/[^/]+";
                String blovePat2 = StringUtil.getMatchStringWithoutGroup(url, blovePat);
                List<FetchTarget> beforestList = FetchTarget.searchByUrlLike(db3, blovePat2);
                if(beforestList.size() > 0){
                    sameUrlExists = true;
                }
            }else{
                // For other sites, a row saved under the address the URL had before a known author
                // move also counts as a duplicate.
                String oldUrl = UrlFixUtil.getOldAddress(url);//作者更新による変更URL
                if(oldUrl != null){
                    List<FetchTarget> ftl = FetchTarget.searchByUrl(db3, oldUrl);
                    if(ftl.size() > 0){
                        sameUrlExists = true;
                    }
                }
            }
            // The info message is shown only for duplicates and hidden otherwise, so a stale
            // message from the layout never stays visible.
            TextView forestDup = (TextView) findViewById(R.id.infoMessage);
            if(sameUrlExists){
                Log.d("DEBUG", url + " is Dup★");
                Toast.makeText(this, "同じURLが既に登録されています。", Toast.LENGTH_SHORT).show();
                forestDup.setText("同じURLが既に登録されています。");
                forestDup.setVisibility(View.VISIBLE);
            }else{
                forestDup.setVisibility(View.GONE);
            }

            // The folder selector needs the open database, so it is filled before the finally
            // block closes it.
            initSelectFolder(db3);
        } finally {
            if (db3 != null) {
                DatabaseHelper.closeInstance(dbHelper3);
            }
        }

        //以下のサイトでは追加設定を非表示
        if( (url.contains(".syosetu.com/"))
            || (url.contains(       "kakuyomu.jp/"))
            || (url.contains(".alphapolis.co.jp/"))
            || (url.contains(".mai-net.net/"))
            || (url.contains("syosetu.org/"))
            || (url.contains(".akatsuki-novels.com/"))
            || (url.contains(".pixiv.net/"))
            || (url.contains(".berrys-cafe.jp/"))
            || (url.contains("estar.jp/"))
            || (url.contains(".maho.jp/"))
            || (url.contains("sstokosokuho.com/"))
            || (url.contains("uranai.nosv.org/"))
            || (url.contains("silufenia.com/"))
            || (url.contains("tugikuru.jp"))
            || (GetIndexSelector.getGetter(url, userAgent, false, false, null, false, true, false) != null)
        ){
            // Sites in the list above, or any URL that GetIndexSelector has a getter for, are
            // handled by built-in parsing, so the manual scraping fields are hidden.
            findViewById(R.id.http_username).setVisibility(View.GONE);
            findViewById(R.id.http_pass).setVisibility(View.GONE);
            findViewById(R.id.target_link).setVisibility(View.GONE);
            findViewById(R.id.regist_short_novel).setVisibility(View.GONE);
            findViewById(R.id.param_text).setVisibility(View.GONE);
            findViewById(R.id.fetch_condition).setVisibility(View.GONE);
        }

        //NGURLキッカーでチェック
        if(!NgUrlKicker.checkTargetUrl(url)){
            // A URL rejected by NgUrlKicker ends setup here; the dialog closes the screen on OK.
            DialogUtils.alertThenExec(this, "", "このURLは登録できません", (dialog, which) -> {
                finish();
            });
            return;
        }

        // For mbbook.jp the link-text field is prefilled with "次" so that following "next" links
        // is the default rule.
        if(url.contains("mbbook.jp")) {
            ((TextView) findViewById(R.id.target_link)).setText("次");
        }

        // The default fetch condition is derived from the URL and its current directory.
        TextView fc = (EditText)findViewById(R.id.fetch_condition);
        fc.setText(UrlFixUtil.getDefaultFetchCondition(url, UrlFixUtil.getCurrentDir(url)));

        //フォレストの入力チェックは非同期で処理
        Completable.fromAction(() -> {}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete().subscribe(()->{
            // The empty Completable only moves these calls to a later main-thread pass after
            // onCreate has returned. Each preparer starts its own IO work, and several can run at
            // once for one URL.
            if(GetIndexForestPage.isMatch(url)){
                prepareForest();
            }
            if(url.contains("nanos.jp")){
                prepareNanos();
            }
            // estar.jp is checked only while the cached login state is not known to be true,
            // whether it is null or false.
            if(url.contains("estar.jp") && !Boolean.TRUE.equals(WebNovelApplication.estarLoginCheck)){
                prepareEstar();
            }
            // Pixiv glossary settings exist only for single-novel or series pages.
            if(url.contains("pixiv.net") && (url.contains("show.php") || url.contains("/series/"))){
                preparePixiv();
            }

            if(url.contains("syosetu.org")){
                prepareHameln();
            }

            if(url.contains("uranai.nosv.org")){
                prepareUranai();
            }
        });

        //PictBLand
        if(url.contains("pictbland.net")
                && url.contains("/items/detail/")) {
            // Builds the follow-mode choice for pictbland detail pages, defaulting to "specified
            // page only". createNovel maps the second and third buttons to target types N1 and N2.
            LinearLayout ll = (LinearLayout) findViewById(R.id.addEditLayout);
            RadioGroup newRadioGroup = new RadioGroup(this);
            paramRadioButton0 = new RadioButton(this);
            paramRadioButton0.setText("指定ページのみ");
            newRadioGroup.addView(paramRadioButton0);
            paramRadioButton1 = new RadioButton(this);
            paramRadioButton1.setText("著者の「次へ」リンクを辿る");
            newRadioGroup.addView(paramRadioButton1);
            paramRadioButton2 = new RadioButton(this);
            paramRadioButton2.setText("シリーズの「次へ」リンクを辿る");
            newRadioGroup.addView(paramRadioButton2);
            newRadioGroup.check(paramRadioButton0.getId());
            ll.addView(newRadioGroup);
        }
    }

    /**
     * The receiver is unregistered once and then nulled. A still-open wait dialog is dismissed so
     * it is not left attached to the destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( receiver != null) {
            BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }

        if(waitDialog != null){
            waitDialog.dismiss();
            waitDialog = null;
            Log.d("debug", "waitDialogを破棄");
            finish();
        }
    }

    /**
     * True between onPause and onResume.
     */
    public boolean isHide(){
        return isHide;
    }

    //戻ってきたとき
    @Override
    protected void onResume(){
        super.onResume();
        isHide = false;
        // The flag is cleared before the re-run, so returning to the screen a second time does not
        // repeat the Pixiv check.
        if(onBackPreparePixiv) {
            onBackPreparePixiv = false;
            preparePixiv();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        isHide = true;
    }

    /**
     * Handles broadcasts sent with RECEIVER_ACTION. Messages that carry progress text only update
     * the wait dialog. Otherwise a result code other than the default -1 hands message, code and
     * row id to postRegist.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra keys here must match the ones the sender uses; a missing key falls back to
            // null or -1.
            Bundle extras = intent.getExtras();
            String msg = extras.getString("com.solleto.novel.TEXT");
            long ftId = extras.getLong("com.solleto.novel.FT_ID", -1);
            int resultCd = extras.getInt("com.solleto.novel.RESULT_CD", -1);
            String progressText = extras.getString("com.solleto.novel.PROGRESS");
            Log.d(TAG, "fetch receiver received : " + msg + ":" + ftId + ":" + resultCd + ":" + progressText);

            // Progress messages return early, so a single broadcast never carries both progress
            // and a final result.
            if(StringUtil.isNotEmpty(progressText)) {
                if(waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.setMessage(progressText);
                }
                return;
            }

            // A code of -1 means the broadcast had no result code, so it is ignored.
            if (resultCd != -1) {
                postRegist(msg, resultCd, ftId);
            }
        }
    }

    /**
     * Posts failure details for one URL to Firestore under debug/rgstErr/<versionCode>/<urlKey>;
     * developer builds skip it. Every exception is reported to Crashlytics, so the caller's dialog
     * flow never breaks.
     */
    public void registErrorData(FetchTarget ft, String errMsg2){
        if(!DevelopUtil.isDeveloper()) {
            try {
                String urlKey = ft.url.replaceFirst("^https*://", "").replaceFirst("/$", "").replaceAll("/", "\\|");

                Map<String, Object> postsData = DevelopUtil.getDebugParamBase(this);
                postsData.put("url", ft.url);
                postsData.put("count", 1);
                postsData.put("title", ft.getTitle());
                postsData.put("domain", ft.getUrlPrefixDomain());
                // The application-wide error text is read and then cleared, so the same text is
                // not attached to a later report.
                postsData.put("errMsg", WebNovelApplication.debugErrMsg);
                WebNovelApplication.debugErrMsg = null;
                postsData.put("errMsg2", errMsg2);

                FirebaseFirestore db = WebNovelApplication.getFirestore(this);

                // The version code becomes a path segment, which groups reports by app build.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                int versionCode = packageInfo.versionCode;
                final String DEBUG_DOC_ROOT = "debug/rgstErr";

                //登録実行
                db.document(DEBUG_DOC_ROOT).get().addOnCompleteListener(task -> {
                    // The write runs in the completion listener of the root-document read, which
                    // fires whether that read succeeded or failed.
                    try {
                        db.document(DEBUG_DOC_ROOT + "/" + versionCode + "/" + urlKey).set(postsData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Records an anonymous registration count per URL in Firestore, unless the analytics
     * preference is off or this is a developer build. regist/<urlKey> holds a running count, and
     * regist/<urlKey>/users/<instanceId> marks that this install has already been counted.
     */
    public void registNovelCommit(FetchTarget ft){

        if (!PreferenceUtils.getPreferences(this).getBoolean("enableGoogleAnalytics", true)) {
            Log.d("debug", "[opt-out]send regist data.");
            return;
        }
        if(DevelopUtil.isDeveloper()){
            Log.d("debug", "[dev-stop]send regist data.");
            return;
        }

        try {
            Log.d("debug", "send regist data.");
            String instanceId = PreferenceValues.getInstance(this).getInstanceId();

            Map<String, Object> instancePostsData = new HashMap<>();
            instancePostsData.put("registDate", FieldValue.serverTimestamp());
            instancePostsData.put("title", ft.getTitle());
            instancePostsData.put("url", ft.url);

            String urlKey = ft.url.replaceFirst("^https*://", "").replaceFirst("/$", "").replaceAll("/", "\\|");

            Map<String, Object> urlKeyPostsData = new HashMap<>();
            urlKeyPostsData.put("url", ft.url);//何のURLか識別のため
            urlKeyPostsData.put("count", 1);
            urlKeyPostsData.put("lastRegist", FieldValue.serverTimestamp());
            urlKeyPostsData.put("title", ft.getTitle());
            urlKeyPostsData.put("domain", ft.getRegistDataDomain());

            FirebaseFirestore firestore = WebNovelApplication.getFirestore(this);

            String domain = ft.getRegistDataDomain();
            // The user property is set before any document writes, so it is updated even when the
            // counting below is skipped.
            WebNovelApplication.getFirebase(this).setUserProperty("last_regist_domain", domain);

            //登録実行
            final String DATABASE_ROOT = collectionName;

            // If this install's user document already exists, nothing is written and the count is
            // not raised a second time.
            firestore.document(DATABASE_ROOT + "/" + urlKey + "/users/" + instanceId).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d("debug", "二重登録です");
                    } else {
                        // Read-then-write count: an existing count of 4 is saved as 5, and a
                        // missing document starts at 1. The two set calls then write the aggregate
                        // and this install's marker.
                        firestore.document(DATABASE_ROOT + "/" + urlKey).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        try {
                                            DocumentSnapshot doc2 = task.getResult();
                                            if (doc2.exists()) {
                                                // The stored count comes back as a Long; any failure
                                                // here, including a missing field, goes to the catch
                                                // below.
                                                Long count = (Long) doc2.get("count");
                                                urlKeyPostsData.put("count", (count + 1));
                                            } else {
                                                urlKeyPostsData.put("count", 1);
                                            }

                                            firestore.document(DATABASE_ROOT + "/" + urlKey).set(urlKeyPostsData);
                                            firestore.document(DATABASE_ROOT + "/" + urlKey + "/users/" + instanceId).set(instancePostsData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            String eMessage = e.getMessage();
                                            // Exceptions whose message contains "offline", or that
                                            // have no message, are not sent to Crashlytics.
                                            if(eMessage != null && !eMessage.contains("offline")) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Describes one dream-setting input: a label, an optional hint, and the request-parameter
     * name; addInput fills editText.
     */
    public static class ParamInputModel {
        String desc;
        String hint = null;
        String name;
        EditText editText = null;

        public ParamInputModel(String desc, String name) {
            this.desc = desc;
            this.name = name;
        }
    }

    /**
     * Builds one row with the label at child 0 and the text field at child 1. Callers read the
     * field back with getChildAt(1), so the order of the addView calls must stay as it is. postfix
     * becomes the hint when it is not null.
     */
    private LinearLayout createNewOptionEntry(String optionName, String postfix){

        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout childParam = new LinearLayout(this);
        childParam.setLayoutParams(lprams);

        ViewGroup.LayoutParams tvParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(this);
        textView.setText(optionName);

        // A shared layout is inflated so these fields look the same as the other name fields.
        EditText edittext = (EditText) getLayoutInflater().inflate(R.layout.part_name_edittext, null);

        edittext.setLayoutParams(tvParams);
        if(postfix != null) edittext.setHint(postfix);
        edittext.setMaxLines(1);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        edittext.setMaxEms(20);
        edittext.setMinEms(10);
        childParam.addView(textView);
        childParam.addView(edittext,lprams);

        return childParam;
    }

    /**
     * Collects label and input views in display order inside addList. Callers append them to
     * addEditLayout on the main thread.
     */
    public static class DreamInputView{
        Activity act;
        List<View> addList = new ArrayList<>();

        public DreamInputView(Activity activity){
            this.act = activity;
        }

        /**
         * Adds the label text, then a single-line field limited to 25 characters, and stores the
         * field on the model so the caller can pair it with the parameter name.
         */
        private void addInput(ParamInputModel model){
            addText(model.desc);

            EditText edittext = (EditText) act.getLayoutInflater().inflate(R.layout.part_name_edittext, null);

            if(model.hint != null) edittext.setHint(model.hint);
            edittext.setMaxLines(1);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            edittext.setMaxEms(25);
            edittext.setMinEms(25);
            edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            addList.add(edittext);
            model.editText = edittext;
        }

        /**
         * The text is trimmed, so leading and trailing whitespace from scraped pages is not
         * displayed.
         */
        public void addText(String text){
            TextView textView = (TextView) act.getLayoutInflater().inflate(R.layout.part_text, null);
            textView.setText(text.trim());
            addList.add(textView);
        }
    }

    /**
     * When the check result is a String, it is treated as the URL of a dream-setting page, and the
     * user is offered to open it in BrowserActivity. The instruction names the button to press.
     * Any other type of result does nothing.
     */
    private void afterCheckDream(Object checkResult, String bookDreamSettingName){
        if(checkResult instanceof String){
            String dreamSettingPageUrl = (String) checkResult;

            String confirmMsg = "「" + bookDreamSettingName + "」を押して設定を完了してから画面上部の「←」で登録画面に戻ってください";
            DialogUtils.alert(this, "夢小説設定", "目次の中に名前設定ページを発見しました。\n内部ブラウザで設定しますか？", (dialog1, which) -> {
                closeProgressBar();
                //アプリ内ブラウザ
                Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                intent.putExtra("url",dreamSettingPageUrl);
                intent.putExtra("msg",confirmMsg);
                startActivity(intent);
            }, (dialog12, which) -> {
                closeProgressBar();
            });
        }

    }

    /**
     * Builds inputs from a Pixiv series glossary. Only items whose id appears in
     * body.replaceeItemIds get a field. It returns null when that list is empty, and it appends
     * one ParamInput per field to paramInputList. Missing keys in the JSON cause a runtime
     * exception that reaches the caller's error path.
     */
    public static DreamInputView getDreamInputView(Activity activity, String ua, String seriesId, List<ParamInput> paramInputList, List<NameSetting> nameSetting) throws UnsupportedEncodingException {
        // The series id is placed directly in the ajax path, for example series 123 requests
        // /ajax/novel/series/123/glossary?lang=ja.
        String pixivCode = NetworkUtil.getOkHttpForJson("https://www.pixiv.net/ajax/novel/series/"+ seriesId +"/glossary?lang=ja", ua, "https://www.pixiv.net/");
        Gson gson = new Gson();

        // Gson is parsed into raw Maps and Lists, so every access below is an unchecked cast.
        Map map = gson.fromJson(pixivCode, Map.class);
        Map body = (Map) map.get("body");

        List replaceeItemId = (List) body.get("replaceeItemIds");//変換するID
        // An empty replaceable list means the series has nothing to convert, and no view is built.
        if(replaceeItemId.size() == 0) {
            return null;
        }

        DreamInputView diView = new DreamInputView(activity);

        diView.addText("単語を変換");
        // Every category is scanned, and each matching item becomes one label and field pair.
        List categories = (List) body.get("categories");
        for(Object catObj : categories){
            Map cat = (Map) catObj;

            List items = (List) cat.get("items");
            for(Object itemsObj : items){
                Map item = (Map) itemsObj;

                String id = (String) item.get("id");
                // The id check is a List.contains on the JSON values, so ids must be strings on
                // both sides to match.
                if(replaceeItemId.contains(id)){
                    String name = (String) item.get("name");
                    String overview = (String) item.get("overview");
                    Log.d("name", "設定項目: " + id +" : " + name + " : " + overview);

                    //設定値を作る
                    name = URLEncoder.encode(name, "UTF-8");

                    // The label uses the raw name followed by its overview on a new line. The
                    // parameter name is the UTF-8 URL-encoded name, for example "A B" becomes
                    // "A+B".
                    ParamInputModel input = new ParamInputModel(((String) item.get("name")) + "\n" + overview, name);
                    diView.addInput(input);
                    paramInputList.add(new ParamInput(input.name, input.editText));

                    //名前設定を表示に反映
                    if(nameSetting != null){
                        // Prefill compares the raw, unencoded name with each targetWord. When
                        // several settings match, the last one with a value wins.
                        String paramText = (String) item.get("name");
                        if(paramText != null) {
                            for(NameSetting ns : nameSetting){
                                if (paramText.equals(ns.targetWord)) {
                                    if(ns.value != null) input.editText.setText(ns.value);
                                }
                            }
                        }
                    }
                }
            }
        }

        return diView;
    }

    /**
     * Must be called while the database is open; the selector wires the spinner and the group text
     * field together.
     */
    private void initSelectFolder(SQLiteDatabase db){
        Spinner spinner = (Spinner) findViewById(R.id.folder_list);
        EditText et = (EditText) findViewById(R.id.input_group);

        UiUtils.getFolderSelector(this, db, et, spinner);
    }

    /**
     * Turns a Forest name-setting page into inputs and registers each field in exEdits. It returns
     * null when GetIndexForestPage finds no fields. It is called from the IO thread inside
     * prepareForest.
     */
    private DreamInputView checkDreamInputForest(org.jsoup.nodes.Document docu, boolean isPdrm, String urlParam){
        List<ParamInputModel> models = GetIndexForestPage.analyzeNamePage(this, docu, url, urlParam);
        if(models.size() > 0){
            DreamInputView diView = new DreamInputView(this);
            // For a pdrm page, a note explains that only the first page's settings are captured.
            if(isPdrm){
                diView.addText("【注意事項】\n目次に含まれる最初のページのドリーム設定です。\nページ毎に設定内容が異なる場合は個別に登録してください。");
            }
            for(ParamInputModel model : models){
                diView.addInput(model);
                exEdits.add(new ParamInput(model.name, model.editText));
            }
            return diView;
        }
        return null;
    }

    /**
     * The dialog uses a horizontal style with max 1, so it acts as an indeterminate box whose
     * message is later replaced with worker progress. It cannot be dismissed by the user; its
     * cancel button asks RegistWorker to cancel instead.
     */
    private void showWaitDialog(){
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle("目次ページを取得・解析中");
        waitDialog.setMessage("しばらくお待ち下さい");
        waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        waitDialog.setMax(1);
        waitDialog.setProgress(0);
        waitDialog.setCancelable(false);
        waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", (dialog, which) -> {
            RegistWorker.sendCancel(FetchActivity.this);
        });

        // Showing can fail if the window is gone; the failure is ignored so registration
        // continues.
        try {
            waitDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Fetches a syosetu.org index page once to find problems before registration. A blocked URL, a
     * load failure and an age gate each emit a message. A normal page stores its HTML and
     * completes. Other exceptions go to prepareError.
     */
    private void prepareHameln(){
        openProgressBar();
        Maybe.create(observableEmitter -> {
            String ua = WebNovelApplication.getUA();
            String html;
            // Only NoRegistException and FileNotFoundException are caught here; anything else
            // thrown by loadUrl reaches the error callback.
            try {
                html = NetworkUtil.loadUrl(url, ua, FetchActivity.this);
            } catch (NoRegistException e) {
                //登録禁止URL
                observableEmitter.onSuccess("登録禁止");
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                html = getString(R.string.load_err);
                observableEmitter.onSuccess(html);
                return;
            }

            // The age gate is detected by a phrase in the page body, and the user is offered the
            // in-app browser to pass it.
            if (html.contains("あなたは18歳以上")) {
                observableEmitter.onSuccess("年齢確認");
            } else {
                // Stored only when the page is readable, before completing.
                indexPageHtml = html;
                observableEmitter.onComplete();
            }
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
              // The emitted marker strings act as result codes and must match the ones set in the
              // emitter exactly.
              String msg = (String) o;
              if ("年齢確認".equals(msg)) {
                  DialogUtils.alert(FetchActivity.this, "", "年齢確認が必要です。内部ブラウザで年齢確認操作を行ってください。", (dialog, which) -> {
                      //内部ブラウザを表示
                      Intent intent = new Intent(this, BrowserActivity.class);
                      intent.putExtra("url",url);
                      intent.putExtra("msg","ログイン操作が完了したら画面上部の「←」で戻ってください");
                      startActivity(intent);
                  }, (dialog, which) -> {
                      finish();
                  });
              }else if("登録禁止".equals(msg)){
                  // The blocked message depends on whether a registration request may be sent for
                  // this URL.
                  if(RegistPermissionControl.canRequest(this, url)){
                      DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.out_of_service_err), true);
                  }else{
                      DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.no_regist_err), true);
                  }
              }else{
                  DialogUtils.alert(FetchActivity.this, "エラー", msg, true);
              }
              // Runs after every message branch, so the overlay opened by openProgressBar is
              // always closed.
              closeProgressBar();
          }, throwable -> {
              prepareError(throwable);
          }, () -> {
              closeProgressBar();
          });
    }

    /**
     * Same flow as prepareHameln, detecting the age gate by its page title. Calling onComplete
     * after onSuccess has no effect, because a Maybe ends at its first terminal signal.
     */
    private void prepareNaro(){
        openProgressBar();
        Maybe.create(observableEmitter -> {
            String ua = WebNovelApplication.getUA();
            try {
                String html = NetworkUtil.loadUrl(url, ua, FetchActivity.this);
                if (html.contains("<title>年齢確認</title>")) {
                    observableEmitter.onSuccess("年齢確認");
                } else {
                    indexPageHtml = html;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                observableEmitter.onSuccess(getString(R.string.load_err));
            }
            observableEmitter.onComplete();
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
              String msg = (String) o;
              if ("年齢確認".equals(msg)) {
                  DialogUtils.alert(FetchActivity.this, "", "年齢確認が必要です。内部ブラウザで年齢確認操作を行ってください。", (dialog, which) -> {
                      //内部ブラウザを表示
                      Intent intent = new Intent(this, BrowserActivity.class);
                      intent.putExtra("url",url);
                      intent.putExtra("msg","ログイン操作が完了したら画面上部の「←」で戻ってください");
                      startActivity(intent);
                  }, (dialog, which) -> {
                      finish();
                  });
              }else{
                  DialogUtils.alert(FetchActivity.this, "エラー", msg, true);
              }
              closeProgressBar();
          }, throwable -> {
              prepareError(throwable);
          }, () -> {
              closeProgressBar();
          });
    }
    /**
     * Checks a Forest index in order: a bookDream link emits that URL; otherwise a name page in
     * the index yields inputs; otherwise the first pdrm page is fetched and analyzed. If none
     * match, it completes. A URL result offers the browser and a view result adds the fields.
     */
    private void prepareForest(){
        openProgressBar();
        Maybe.create(observableEmitter -> {
            //ドリームページ(bookdream)のURLを取得する
            String bookDreamUrl;
            String html = NetworkUtil.getHttpUrlConnectionPublic(url, DevelopUtil.getMobileModeUA());
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            // The first link whose href contains action=bookDream wins; it takes priority over any
            // fields in the index page itself.
            org.jsoup.nodes.Node a = doc.getElementsByAttributeValueContaining("href", "action=bookDream").first();

            if(a != null){
                String link = a.attr("href");
                //プレフィックスをつける必要がある
                bookDreamUrl = UrlFixUtil.getFullPath(url, link);

                // The relative href is made absolute against the index URL before it is emitted.
                observableEmitter.onSuccess(bookDreamUrl);
                return;
            }

            //単語を変換あるか
            final String urlParam = url;
            // The index URL itself is the base passed for resolving the fields' parameters.
            DreamInputView res = checkDreamInputForest(doc, false, urlParam);
            if(res != null){
                observableEmitter.onSuccess(res);
                return;
            }

            //pdrm最初のページ
            org.jsoup.nodes.Node a2 = doc.getElementsByAttributeValueContaining("href", "action=pdrm").first();
            // The pdrm page is fetched only when the index has no usable fields, and its own URL
            // becomes the base.
            if (a2 != null) {
                String link2 = a2.attr("href");
                String url2 = UrlFixUtil.getFullPath(url, link2);
                String html2 = NetworkUtil.getHttpUrlConnectionPublic(url2, DevelopUtil.getMobileModeUA());
                org.jsoup.nodes.Document doc2 = org.jsoup.Jsoup.parse(html2);

                //単語を変換あるか
                DreamInputView res2 = checkDreamInputForest(doc2, true, url2);
                // When the pdrm page also has no fields, the flow falls through to onComplete.
                if (res2 != null) {
                    observableEmitter.onSuccess(res2);
                    return;
                }
            }

            //終了
            observableEmitter.onComplete();
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
            // The views were built on the IO thread but are attached here on the main thread.
            if(o instanceof DreamInputView){
                DreamInputView diView = (DreamInputView) o;
                LinearLayout ll = (LinearLayout)findViewById(R.id.addEditLayout);

                for(View v2 : diView.addList){
                    ll.addView(v2);
                }

                // Padding is added only when fields were added, to separate them from the form
                // above.
                ll.setPadding(0, 16,0, 16);
                closeProgressBar();
                return;
            }

            // This local url is the dream page, not the index, and it hides the field of the same
            // name.
            String url = (String) o;
            DialogUtils.alert(FetchActivity.this, "夢小説設定", "目次の中にドリーム設定ページを発見しました。\n内部ブラウザで設定しますか？", (dialog, which) -> {
                closeProgressBar();
                //アプリ内ブラウザ
                Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("msg","「読む」を押して設定を完了してから画面上部の「←」で登録画面に戻ってください");
                startActivity(intent);
            }, (dialog, which) -> {
                closeProgressBar();
            });
        }, throwable -> {
            // Forest errors are only shown in a toast and are not sent to Crashlytics, unlike the
            // other preparers.
            throwable.printStackTrace();
            closeProgressBar();
            Toast.makeText(FetchActivity.this, "ドリーム設定検証エラー", Toast.LENGTH_SHORT).show();
        }, () -> {
            closeProgressBar();
        });
    }

    /**
     * Loads a Pixiv show.php or series page and, when the series has a replaceable glossary, adds
     * the name fields. A missing login is emitted as a value, so the user can open the Pixiv login
     * in the browser and have this check run again from onResume.
     */
    private void preparePixiv(){
        openProgressBar();
        Maybe.create(observableEmitter -> {
            String ua = WebNovelApplication.getUA();
            org.jsoup.nodes.Document doc = null;

            // A FileNotFoundException becomes a connection-error message, and a missing login
            // becomes the exception object; the subscriber tells them apart by type.
            try {
                doc = org.jsoup.Jsoup.parse(NetworkUtil.loadUrl(url, ua, this));
            } catch (FileNotFoundException e) {
                //無視
                observableEmitter.onSuccess(getString(R.string.connect_err));
                return;
            } catch (NoLoginException e) {
                observableEmitter.onSuccess(e);
                return;
            }

            // Stays null, so no previous name settings are prefilled here.
            List<NameSetting> nsl = null;

            // For a single novel, the series id comes from the page's preload metadata, and fields
            // are built only when that series is marked replaceable.
            if(url.contains("show.php")) {
                NetworkUtil.PixivMetaData data = NetworkUtil.getPixivMetaPreloadData(doc, url);
                if (data != null && data.seriesId != null && data.isReplaceable) {
                    this.seriesId = data.seriesId;
                    DreamInputView res = getDreamInputView(this, ua, this.seriesId, exEdits, nsl);
                    if (res != null) {
                        observableEmitter.onSuccess(res);
                    }
                }
            }else if(url.contains("/series/")){
                // For a series URL the id is the digits after /series/, for example
                // "/novel/series/42" gives "42".
                this.seriesId = StringUtil.getMatchString(url, "/series/(\\d+)");
                DreamInputView res = getDreamInputView(this, ua, this.seriesId, exEdits, nsl);
                if (res != null) {
                    observableEmitter.onSuccess(res);
                }
            }
            // When a view was emitted just before, this onComplete is ignored, because the Maybe
            // has already ended.
            observableEmitter.onComplete();
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
            // A view result adds the fields and closes the overlay; the other branches leave
            // closing to the dialogs and to the user's choice.
            if (o instanceof DreamInputView) {
                DreamInputView diView = (DreamInputView) o;
                LinearLayout ll = (LinearLayout) findViewById(R.id.addEditLayout);

                for (View v2 : diView.addList) {
                    ll.addView(v2);
                }

                ll.setPadding(0, 16, 0, 16);
                closeProgressBar();
                return;
            } else if (o instanceof NoLoginException) {
                DialogUtils.alert(FetchActivity.this, "エラー", "Pixivにログインしていないと参照できないページのため登録に失敗しました\n内部ブラウザからPixivにログインする必要があります\n内部ブラウザでPixivを開きますか？", (dialog, which) -> {
                    // Set before the browser opens, so that onResume repeats the glossary check
                    // once the user has logged in.
                    onBackPreparePixiv = true;
                    //Pixivログイン後に処理を行うため戻ってきた時にpreparePixiv()を再度呼ぶ
                    Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                    intent.putExtra("url", "https://www.pixiv.net");
                    intent.putExtra("msg", "ログイン操作が完了したら画面上部の「←」で戻ってください");
                    startActivity(intent);
                }, (dialog, which) -> {
                    finish();
                });
            } else {
                // Any String result is shown as an error message.
                DialogUtils.alert(FetchActivity.this, "エラー", (String) o, true);
            }
        }, throwable -> {
            prepareError(throwable);
        }, () -> {
            closeProgressBar();
        });
    }

    /**
     * Checks whether an estar.jp work is a star-bonus title and whether the user is logged in. A
     * locked title without a login emits the URL so the user can log in through the browser. Every
     * outcome re-enables the add button.
     */
    private void prepareEstar(){
        findViewById(R.id.processlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.add_button).setEnabled(false);
        Maybe.create(observableEmitter -> {
            String html = NetworkUtil.loadUrl(url, WebNovelApplication.getUA(), this);
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html);
            String errMsg = null;
            boolean errFlag = false;

            // Any element with class "message" whose text matches the star-bonus phrase sets
            // errFlag.
            for (org.jsoup.nodes.Element ele : (Iterable<org.jsoup.nodes.Element>) doc.getElementsByClass("message")) {
                String eleContent = ele.text();

                String regex = "この作品は.*スター特典.*です";
                String match = StringUtil.getMatchStringWithoutGroup(eleContent, regex);
                if (match != null) {
                    Log.d("estar", "スター特典です");
                    errFlag = true;
                }
            }

            // Login is detected by this signed-in user pattern inside the raw HTML; when it is
            // found, errFlag is ignored and the work is treated as reachable.
            String msg = "selfUser:\\{authUser:\\{userId:\"\\d+\",isMember:d";
            if (StringUtil.getMatchStringWithoutGroup(html, msg) != null) {
                // The result is cached in the application, so onCreate skips this check on later
                // visits once a login has been seen.
                WebNovelApplication.estarLoginCheck = true;
            } else {
                // Only a bonus-locked page without a login emits a value; every other case
                // completes silently.
                if (errFlag) {
                    errMsg = url;
                    WebNovelApplication.estarLoginCheck = false;
                    observableEmitter.onSuccess(errMsg);
                    return;
                }
            }
            observableEmitter.onComplete();
        })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
            if (o instanceof String) {
                String url = (String) o;
                DialogUtils.alert(FetchActivity.this, "スター特典", "この小説はスター特典です。アクセス権を持つユーザでログインする必要があります。\n内部ブラウザでログインしますか？", (dialog, which) -> {
                    findViewById(R.id.processlayout).setVisibility(View.GONE);
                    findViewById(R.id.add_button).setEnabled(true);

                    //内部ブラウザ
                    Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("msg", "ログインを完了してから画面上部の「←」で登録画面に戻ってください");
                    startActivity(intent);
                }, (dialog, which) -> {
                    findViewById(R.id.processlayout).setVisibility(View.GONE);
                    findViewById(R.id.add_button).setEnabled(true);
                });
            }
        }, throwable -> {
            throwable.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(throwable);
            findViewById(R.id.processlayout).setVisibility(View.GONE);
            findViewById(R.id.add_button).setEnabled(true);
            Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show();
        }, () -> {
            findViewById(R.id.processlayout).setVisibility(View.GONE);
            findViewById(R.id.add_button).setEnabled(true);
        });
    }

    /**
     * Scrapes the character-name form of a uranai.nosv.org page and rebuilds exEdits from it. It
     * adds a name field, one field per "pe" input, and a button that opens the surname and
     * nickname settings page. Network failures only log and leave doc null, which the main-thread
     * callback reports in a toast.
     */
    private void prepareUranai(){
        findViewById(R.id.processlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.add_button).setEnabled(false);

        Completable.fromAction(() -> {
            try {
                Log.d("debug", "★占い start");
                // Exceptions are caught inside the action, so the error path of the Completable is
                // never used for fetch failures.
                doc = org.jsoup.Jsoup.parse(NetworkUtil.getOkHttpPublic(url, WebNovelApplication.getUA()));
                Log.d("debug", "★占い end");
            } catch (Exception e) {
                Log.d("debug", "★占い err");
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete().subscribe(() -> {
            // A null document means the fetch failed, so no fields are added.
            if (doc == null) {
                findViewById(R.id.processlayout).setVisibility(View.GONE);
                findViewById(R.id.add_button).setEnabled(true);
                Toast.makeText(this, "エラーが発生しました", Toast.LENGTH_SHORT).show();
                return;
            }
            LinearLayout ll = (LinearLayout) findViewById(R.id.addEditLayout);
            // Replacing the list discards any inputs that other preparers added earlier.
            exEdits = new ArrayList<>();
            TextView titleView = new TextView(this);
            titleView.setText("●登場人物設定");
            titleView.setTextSize(20.0F);
            ll.addView(titleView);

            //名前
            org.jsoup.nodes.Element nameInput = doc.getElementById("nm");
            // The name field's request name comes from its name attribute and its hint from its
            // current value. A saved dream name from the preferences, when set, fills the field.
            if (nameInput != null) {
                String paramName = nameInput.attr("name");
                String placeholder = nameInput.val();
                String dreamName = PreferenceValues.getInstance(this).getDreamName();
                LinearLayout entry = createNewOptionEntry("●お名前", placeholder);
                ll.addView(entry);
                // The field sits at child 1 of the row built by createNewOptionEntry.
                EditText nameEdit = (EditText) entry.getChildAt(1);
                if (!StringUtil.isEmpty(dreamName)) {
                    nameEdit.setText(dreamName);
                }
                exEdits.add(new ParamInput(paramName, nameEdit));
            }

            //その他の登場人物（プレースホルダがない場合はスクリプトのwatermarkから取得）
            String script = doc.getElementsByTag("script").html();
            // Only inputs whose name starts with "pe" are taken from each ppblock; the label text
            // becomes the row title.
            for (org.jsoup.nodes.Element block : (Iterable<org.jsoup.nodes.Element>) doc.getElementsByClass("ppblock")) {
                org.jsoup.nodes.Element input = block.getElementsByTag("input").first();
                if (input != null) {
                    String paramName = input.attr("name");
                    if (paramName.startsWith("pe")) {
                        String label = block.getElementsByTag("label").first().text();
                        String placeholder = input.attr("placeholder");
                        String inputId = input.id();
                        // With no placeholder, the hint comes from the page script. For id pe1,
                        // the script text "pe1').watermark('Taro'" gives "Taro".
                        if (StringUtil.isEmpty(placeholder)) {
                            placeholder = StringUtil.getMatchString(script, inputId + "'\\)\\.watermark\\('(.*?)'");
                        }
                        LinearLayout entry = createNewOptionEntry(label, placeholder);
                        ll.addView(entry);
                        Log.d("debug", "createNewOptionEntry");
                        exEdits.add(new ParamInput(paramName, (EditText) entry.getChildAt(1)));
                    }
                }
            }

            //苗字・あだ名の設定画面
            org.jsoup.nodes.Element settingLink = doc.getElementsByAttributeValueStarting("href", "/urepl.php?convex").first();
            // The settings button appears only when a link starting with /urepl.php?convex exists,
            // and it uses the link text as its caption when that text is not empty.
            if (settingLink != null) {
                Button button = new Button(this);
                String linkText = settingLink.text();
                button.setText(StringUtil.isEmpty(linkText) ? "苗字、あだ名の設定画面を開く" : linkText);
                button.setOnClickListener(v -> {
                    String fullPath = UrlFixUtil.getFullPath(url, settingLink.attr("href"));
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("url", fullPath);
                    intent.putExtra("msg", "「設定する」を押して設定を完了してから画面上部の「←」で登録画面に戻ってください");
                    startActivity(intent);
                });
                ll.addView(button);
                TextView noteView = new TextView(this);
                // Tells the user that comma-separated conversion rules cannot be entered here.
                noteView.setText("※カンマ区切りの変換ルールは未対応");
                noteView.setTextSize(12.0F);
                ll.addView(noteView);
            }
            findViewById(R.id.processlayout).setVisibility(View.GONE);
            findViewById(R.id.add_button).setEnabled(true);
        });
    }

    /**
     * Shared error handler for the preparers. A lost connection closes the screen without a
     * report; any other error is sent to Crashlytics with the URL, and the form is unlocked again.
     */
    private void prepareError(Throwable exception){
        exception.printStackTrace();

        if(exception instanceof NoConnectionException){
            //非接続
            DialogUtils.alertThenExec(FetchActivity.this, "", getString(R.string.no_connect_err), (dialog, which) -> {
                finish();
            });
            return;
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("fetchurl", url);
        crashlytics.recordException(exception);

        findViewById(R.id.processlayout).setVisibility(View.GONE);
        findViewById(R.id.add_button).setEnabled(true);
        DialogUtils.alert(FetchActivity.this, "登録前処理エラー", exception.getMessage());
    }
    /**
     * Looks for a nanos.jp dream page: a link whose href contains /dream gives its absolute URL,
     * and failing that, a form whose action contains /dream gives the index URL itself. Either
     * result offers the in-app browser; otherwise the check completes.
     */
    private void prepareNanos(){
        findViewById(R.id.processlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.add_button).setEnabled(false);

        Maybe.create(observableEmitter -> {
            //ドリームページのURLを取得する
            String bookDreamUrl;
            String html = NetworkUtil.getHttpUrlConnectionPublic(url, DevelopUtil.getMobileModeUA());
            org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(html);
            // Links are checked before forms, so a page with both opens the linked page.
            org.jsoup.nodes.Node a1 = doc.getElementsByAttributeValueContaining("href", "/dream").first();

            if (a1 != null) {
                String link = a1.attr("href");

                //プレフィックスをつける必要がある
                bookDreamUrl = UrlFixUtil.getFullPath(url, link);

                observableEmitter.onSuccess(bookDreamUrl);
                return;
            }

            org.jsoup.nodes.Node a2 = doc.getElementsByAttributeValueContaining("action", "/dream").first();
            if (a2 != null) {
                // The form lives on the index page, so the browser is opened on the index URL
                // itself.
                observableEmitter.onSuccess(url);
                return;
            }

            observableEmitter.onComplete();
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(o -> {
            // Only String results exist here; both dialog buttons unlock the form again.
            if (o instanceof String) {
                String url = (String) o;
                DialogUtils.alert(FetchActivity.this, "夢小説設定", "目次の中に名前設定ページを発見しました。\n内部ブラウザで設定しますか？", (dialog, which) -> {
                    findViewById(R.id.processlayout).setVisibility(View.GONE);
                    findViewById(R.id.add_button).setEnabled(true);

                    //内部ブラウザ
                    Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("msg", "「設定」を押して設定を完了してから画面上部の「←」で登録画面に戻ってください");
                    startActivity(intent);
                }, (dialog, which) -> {
                    findViewById(R.id.processlayout).setVisibility(View.GONE);
                    findViewById(R.id.add_button).setEnabled(true);
                });
            }
        }, throwable -> {
            throwable.printStackTrace();

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("fetchurl", url);
            crashlytics.recordException(throwable);

            findViewById(R.id.processlayout).setVisibility(View.GONE);
            findViewById(R.id.add_button).setEnabled(true);
            DialogUtils.alert(FetchActivity.this, "名前設定検証エラー", throwable.getMessage());
        }, () -> {
            findViewById(R.id.processlayout).setVisibility(View.GONE);
            findViewById(R.id.add_button).setEnabled(true);
        });
    }

    // プログレスバー表示（controllView:処理中CircleView）
    private void showProgressBar(){
        // This pair drives progress_circle_abs during registration, while openProgressBar and
        // closeProgressBar drive processlayout for the preparers. Mixing the pairs leaves one
        // overlay visible.
        View controllView = findViewById(R.id.progress_circle_abs);
        DevelopUtil.setVisibilityOnMain(controllView, true);

        //押下不可
        View button = findViewById(R.id.add_button);
        button.setEnabled(false);
    }
    //プログレスバー非表示
    private void closeProgressBar(){
        // Hides the preparer overlay and re-enables the add button.
        View controllView = findViewById(R.id.processlayout);
        controllView.setVisibility(View.GONE);

        //押下解除
        View button = findViewById(R.id.add_button);
        button.setEnabled(true);
    }

    /**
     * Returning null lets the framework choose how to present the action mode, or not start it at
     * all.
     */
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    private void openProgressBar() {
        // Shows the overlay used by the preparers and locks the add button until a matching
        // closeProgressBar.
        View controllView = findViewById(R.id.processlayout);
        controllView.setVisibility(View.VISIBLE);

        //押下不可
        View button = findViewById(R.id.add_button);
        button.setEnabled(false);
    }

    //プログレスバー非表示（controllView:処理中CircleView）
    public void dismissProgressBar(){
        // Hides the registration circle and re-enables the add button; the online-mode error path
        // and postRegist call it.
        View controllView = findViewById(R.id.progress_circle_abs);
        controllView.setVisibility(View.GONE);

        //押下解除
        View button = findViewById(R.id.add_button);
        button.setEnabled(true);
    }

    //登録処理の結果を受けての処理
    private void postRegist(String msg, int result, long ftId){
        // Every result, success or failure, clears the guard so that the user can register again.
        execRegist = false;
        if(waitDialog != null && waitDialog.isShowing()){
            try{
                waitDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        waitDialog = null;
        dismissProgressBar();

        // Code 9 is handled first: it shows a message if one came with it, otherwise it closes the
        // screen.
        if(result == 9) {
            if (StringUtil.isNotEmpty(msg)) {
                DialogUtils.alert(FetchActivity.this, "", msg, true);
            }else {
                finish();
            }
            return;
        }

        // The row is read back by id to decide between success handling and the error reports.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = null;
        FetchTarget ft;
        try {
            db = dbHelper.getWritableDatabase();
            ft = FetchTarget.findById(db, ftId);
        }finally{
            if(db != null){
                DatabaseHelper.closeInstance(dbHelper);
            }
        }

        // Success means an empty message and a row that still exists. It records the registration
        // count when online, then moves on to the download choice.
        if(StringUtil.isEmpty(msg) && ft != null){

            if (DevelopUtil.isConnected(this)) {
                registNovelCommit(ft);
            }

            //ダウンロード
            popupDownloadConfirmDialog(FetchActivity.this, ft);
            return;
        }

        // When offline, the connection error is shown regardless of the code. For example, code 4
        // with no connection shows no_connect_err and sends no debug data.
        if (!DevelopUtil.isConnected(this)) {
            DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.no_connect_err), true);

        } else if(result == 1){
            DialogUtils.alert(FetchActivity.this, "エラー", "Pixivにログインしていないと参照できないページのため登録に失敗しました\n内部ブラウザからPixivにログインする必要があります\n内部ブラウザでPixivを開きますか？", (dialog, which) -> {
                Intent intent = new Intent(FetchActivity.this, BrowserActivity.class);
                intent.putExtra("url","https://www.pixiv.net");
                intent.putExtra("msg","ログイン操作が完了したら画面上部の「←」で戻ってください");
                startActivity(intent);
            }, (dialog, which) -> {
                finish();
            });

        } else if(result == 2){
            DialogUtils.alert(FetchActivity.this, "エラー", "登録が許可されていないページです", true);
        }else if(result == 3){
            DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.connect_err), true);
        }else if(result == 4){
            Log.d("test", "result=4");
            DialogUtils.alert(FetchActivity.this, "エラー", getString(R.string.load_err), true);

            // Code 4 also sends the network work log and the success count since the last error as
            // "errorData1".
            Map<String, Object> postsData = DevelopUtil.getDebugParamBase(this);
            postsData.put("workLog",NetworkUtil.workLog);
            postsData.put("type", "Fetch");
            postsData.put("successCountAfterLastError", NetworkUtil.successCountAfterLastError);
            NetworkUtil.sendTestData(this, "errorData1", url, "", "", null, postsData);
        }else if(result == 5){
            DialogUtils.alert(FetchActivity.this, "エラー", "年齢確認が完了していません", true);
        }else if(result == 9){
            finish();
        }else if(result == 99){
            DialogUtils.alert(FetchActivity.this, "エラー", "処理時間が長いため強制終了されました", true);
        }else{
            DialogUtils.alert(FetchActivity.this, "エラー", "登録が失敗しました", true);

            // Any unlisted code shows a general failure and reports the row to Firestore when
            // online.
            if (DevelopUtil.isConnected(this)) {
                if(ft != null){
                    registErrorData(ft, msg);
                }
            }
        }

        return;
    }

    /**
     * Validates the form before registration and returns false after showing an error dialog.
     */
    private boolean checkBeforeRegist(){
        //入力チェック
        TextView paramView2 = ((TextView)findViewById(R.id.target_link));
        String maxLink = paramView2.getText().toString();
        if(!StringUtil.isEmpty(maxLink) && StringUtil.isEmpty("9999")){
            DialogUtils.alert(FetchActivity.this, "エラー", "「リンクを辿る最大の数」を入力してください。");
            return false;
        }

        // An empty group skips validation. Otherwise CheckLogic returns an error text for an
        // invalid name, or null when the name is valid.
        EditText paramView3 = ((EditText)findViewById(R.id.input_group));
        String groupParam = paramView3.getText().toString();
        if(StringUtil.isNotEmpty(groupParam)){
            String groupParamCheckResult = CheckLogic.checkInputGroup(groupParam);
            if(groupParamCheckResult != null){
                DialogUtils.alert(FetchActivity.this, "エラー", groupParamCheckResult);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the block list on the IO scheduler and continues on the main thread. Its return value
     * is always false; the real outcome is either the blocked dialog, which closes the screen, or
     * the call to createNovel.
     */
    private boolean isNoRegistUrl(String url){
        Single.create(single -> {
            if(NoRegistUrlManager.isNoRegistUrl(FetchActivity.this, url)){
                single.onSuccess(-1);
            }else{
                single.onSuccess(0);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(integer -> {
            // With a new notification explanation shown, createNovel is deferred to
            // onRequestPermissionsResult with code 120 once the user answers the system prompt.
            if(((Integer) integer) == -1){
                //登録禁止URL
                DialogUtils.alertThenExec(this, "", getString(R.string.no_regist_err), (dialog, which) -> {
                    finish();
                });
            }else{

                //非同期呼び出しのためUIスレッドから呼び出し
                if(!checkNotificationPermission(this)){
                    return;
                }
                //小説登録
                createNovel(url);
            }
        }, throwable -> {
            throwable.printStackTrace();
            DialogUtils.alert(this, "エラー", "管理データの取得に失敗しました", true);
        });

        // Callers must not rely on this value.
        return false;
    }
    /**
     * Same block-list lookup, but the outcome goes to the listener: true when the URL is blocked
     * or the lookup failed, false only when registration is allowed.
     */
    private void isNoRegistUrlCheckOnly(String url, OnFinishedCheckListener onFinishedCheckListener){
        Single.create(single -> {
            if(NoRegistUrlManager.isNoRegistUrl(FetchActivity.this, url)){
                single.onSuccess(-1);
            }else{
                single.onSuccess(0);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(integer -> {
            if(((Integer) integer) == -1){
                //登録禁止URL
                DialogUtils.alertThenExec(this, "", getString(R.string.no_regist_err), (dialog, which) -> {
                    finish();
                });
                // When blocked, the closing dialog is shown and the listener is still told.
                onFinishedCheckListener.onFinishedCheck(true);
            }else{
                onFinishedCheckListener.onFinishedCheck(false);
            }
        }, throwable -> {
            throwable.printStackTrace();
            DialogUtils.alert(this, "エラー", "管理データの取得に失敗しました", true);
            onFinishedCheckListener.onFinishedCheck(true);
        });
    }
    /**
     * Despite its name, isError is also true when the URL is simply blocked.
     */
    interface OnFinishedCheckListener {
        void onFinishedCheck(boolean isError);
    }

    //登録実行
    public void createNovel(String url){
        // Builds the row from the form: the link text field becomes target_link, max_link is
        // always 9999 and the short-novel box sets type "2". Then it inserts the row, enqueues
        // RegistWorker and starts watching worker progress.
        String epRegex = ((TextView)findViewById(R.id.target_link)).getText().toString();
        FetchTarget ft = new FetchTarget();
        ft.url = url;
        ft.target_link = epRegex;
        ft.max_link = Integer.valueOf("9999");
        if(((CheckBox)findViewById(R.id.regist_short_novel)).isChecked()){
            ft.target_type = "2";
        }
        //pictbland.net
        if(url.contains("pictbland.net")) {
            // The pictbland radio choice overrides the short-novel type, and the default first
            // button keeps it.
            if (this.paramRadioButton1 != null && this.paramRadioButton1.isChecked()) {
                ft.target_type = "N1";
            }else if(this.paramRadioButton2 != null && this.paramRadioButton2.isChecked()) {
                ft.target_type = "N2";
            }
        }

        String groupName = ((EditText)findViewById(R.id.input_group)).getText().toString();
        if(StringUtil.isNotEmpty(groupName)){
            ft.setGroup(groupName);
        }

        //二重実行対策
        if(execRegist){
            // The guard is checked only after the form has been read, so a duplicate click still
            // rebuilds the object but never inserts it.
            Log.d("test", "stop 二重起動");
            return;
        }
        execRegist = true;

        // The dialog opens before the insert, so the user sees progress while the database work
        // runs.
        String fetchCond = String.valueOf( ((EditText)findViewById(R.id.fetch_condition)).getText() );
        showWaitDialog();

        //データ
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ft.fetch_condition = fetchCond;
            // Pixiv rows store name settings gathered from exEdits; other sites store the encoded
            // query string from getExParam.
            if (ft.url.contains("pixiv.net")) {
                List<NameSetting> nsl = NameSettingActivity.getExParamInNameSetting(exEdits);
                GetIndexPixiv.setNameSetting(ft, seriesId, nsl);
            }else{
                String exParam = getExParam();
                ft.param = exParam;
            }
            // ft.id is used below to build the worker request, so the insert has to come first.
            FetchTarget.insertFetchTarget(db, ft);
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbHelper);
            }
        }

        WorkRequest registWorkRequest = RegistWorker.getRequest(ft.id, RegistWorker.CallFrom.FetchActivity);
        WorkManager.getInstance(getApplicationContext()).enqueue(registWorkRequest);
        // Raised after enqueueing the work.
        NovelListActivity.removeCacheFlag = true;

        //ワーカーの進捗を監視
        observeUpdateWorkerContainsContinue();
    }

    /**
     * Joins the extra fields as name=value pairs with "&", encoded in the site's charset. It
     * returns null when there are no fields or when encoding throws, and an empty string when
     * every field is blank.
     */
    public String getExParam(){

        if(exEdits == null || exEdits.isEmpty()){
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();
            List<ParamInput> tmp = exEdits;
            for(FetchActivity.ParamInput pi : tmp){
                EditText e = pi.editText;
                String val = String.valueOf(e.getText());

                // For the field named "p", an empty value falls back to its hint. With p empty and
                // hint "Taro", and pe1 set to "a b" on a Pixiv URL, the result is
                // "p=Taro&pe1=a+b".
                if(pi.name.equals("p")){
                    if (StringUtil.isEmpty(val)) {
                        val = e.getHint().toString();
                    }
                }
                if (!StringUtil.isEmpty(val)) {
                    if(sb.length() > 0){
                        sb.append("&");
                    }
                    // The default is EUC-JP; Forest pages use Shift_JIS and Pixiv uses UTF-8.
                    String enc = "EUC-JP";
                    if(GetIndexForestPage.isMatch(url)){
                        enc = "Shift_JIS";
                    }else if(url.contains("pixiv.net")){
                        enc = "UTF-8";
                    }

                    sb.append(pi.name).append("=").append(URLEncoder.encode(val, enc));
                }
            }
            String paramStr = sb.toString();
            Log.d("param", "★パラメータ>>" + paramStr);

            return paramStr;
        }catch (Exception e){
            // Any exception is reported, and null is returned so registration goes ahead without
            // extra parameters.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A request-parameter name paired with the field whose text is read when registration starts.
     */
    public static class ParamInput{

        String name;
        EditText editText;

        ParamInput(String name, EditText editText){
            this.name = name;
            this.editText = editText;
        }
    }

    /**
     * These gesture callbacks all leave events unconsumed by returning false or doing nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // レシーバーの初期化
    UpdateReceiver receiver = null;
    /**
     * Registers UpdateReceiver for RECEIVER_ACTION. If registration throws, the field is set to
     * null so that onDestroy does not try to unregister it.
     */
    private void initReceiver() {
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        try {
            BroadcastUtil.registerReceiver(getApplicationContext(), receiver, filter);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            receiver = null;
        }
    }

    /**
     * Broadcast action that the sender must use for UpdateReceiver to get results and progress.
     */
    public static final String RECEIVER_ACTION = "com.solleto.novel.FETCH_ACTIVITY";


    /**
     * Completes a successful registration. Rows that need no download, or single Pixiv novels,
     * only show a done message. Otherwise the saved preference either starts the download at once
     * or lets the user choose between download and closing the screen.
     */
    public void popupDownloadConfirmDialog(FetchActivity activity, FetchTarget ft){
        WebNovelApplication.isChangedFetchTargetData = true;

        //ダウンロードが不要なほう
        if(!ft.needDownloadOnPostRegist()){
            String doneMsg = "登録が完了しました。";
            DialogUtils.alert(activity, "完了", doneMsg, true);
            return;
        }

        if(ft.url.contains("pixiv.net/novel/show.php")){
            String doneMsg = "登録が完了しました。";
            DialogUtils.alert(activity, "完了", doneMsg, true);
            return;
        }

        // With the preference set, the download starts without asking, and the screen closes.
        PreferenceValues pref = PreferenceValues.getInstance(activity);
        boolean needDlLoop = pref.getRegistWithDl();
        if(needDlLoop){
            execDownload(ft);
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle( "確認" );
        dialog.setMessage("登録が完了しました。続けて全てのページをダウンロードしますか？");
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            execDownload(ft);
        }).setNegativeButton("キャンセル", (dialog12, which) -> {
            FetchActivity.this.finish();
        });
        dialog.setCancelable(false);
        AlertDialog al = dialog.create();
        // A failure to show the dialog is only logged, and the activity stays open.
        try {
            al.show();
        }catch (Exception e){
            Log.e("エラー", "ダイアログ表示失敗");
        }
    }

    private void execDownload(FetchTarget ft){
        // The forced multi-update flag and an empty result text are set before the DownloadWorker
        // is enqueued.
        ListUpdateDialogForLoop.setBeginMulitiUpdateForce();
        PreferenceValues.getInstance(this).setDlResultInfo("");

        final long ftId = ft.id;
        WorkRequest dlWorkReuqest = DownloadWorker.getRequest(ftId, DownloadWorker.CallFrom.FetchActivity);
        WorkManager.getInstance(getApplicationContext()).enqueue(dlWorkReuqest);

        // The screen closes right after enqueueing, and the download continues in WorkManager.
        finish();
    }

    private void fixUrl(){
        //それぞれの対応の必要があれば追記
        if(url == null) return;
        if(url.contains("akatsuki-novels")) {
            String code = StringUtil.getMatchStringForGrp(url, "/novels/view/(\\d+)", 1);
            if (code == null) {
                code = StringUtil.getMatchStringForGrp(url, "/stories/index/novel_id~(\\d+)", 1);
            }
            if (code != null) {
                url = "https://www.akatsuki-novels.com/stories/index/novel_id~" + code;
                Log.d("urlfix", "url fix " + url);
            }
        }else if(url.contains("pixiv.net") && url.contains("#")) {
            // A Pixiv show.php link loses its trailing page anchor, so "show.php?id=5#2" keeps
            // "show.php?id=5".
            String pixivUrl = StringUtil.getMatchString(url, "(.*/show.php\\?id=.*)#\\d+");
            if (StringUtil.isNotEmpty(pixivUrl)) {
                url = pixivUrl;
            }
        }else if(url.contains("syosetu.com")) {
            // syosetu.com links lose their s and p query parameters, and an episode link is
            // reduced to the work's ncode index URL.
            url = StringUtil.deleteUrlParameter(url, "s");
            url = StringUtil.deleteUrlParameter(url, "p");

            int episodeNo = StringUtil.getNarouEpNo(url);
            if(episodeNo > 0){
                url = "https://ncode.syosetu.com/"+ StringUtil.getNarouCode(url) +"/";
            }
        }
        // Analytics parameters are removed from every URL, whichever branch ran.
        url = StringUtil.removeAnalyticsParam(url);
    }

    /**
     * Returns false only on API 33 and later, with the permission missing and the explanation not
     * yet shown. It then shows the explanation once and requests the permission with code 120.
     * After that first time it returns true even when the permission was refused.
     */
    public static boolean checkNotificationPermission(Activity activity){
        Log.d(TAG, "checkNotificationPermission");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if(result != PackageManager.PERMISSION_GRANTED){
                PreferenceValues pref = PreferenceValues.getInstance(activity);
                if(pref.getExplainPostNotificationPermission()){
                    String title = "";
                    String msg = "バックグラウンドでのダウンロード処理状況と結果の表示、及び、キャンセル操作のために通知機能を利用します。\n"
                            +"この後表示するダイアログで権限を許可してください。\n"
                            +"許可しない場合も処理自体は行われますが、許可して頂く事を推奨致します。";
                    DialogUtils.alertThenExec(activity, title, msg, (dialog, which) -> {
                        int requestCode = 120;
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                    });
                    // The flag is cleared at once, so the explanation never appears a second time.
                    pref.setExplainPostNotificationPermission(false);
                    return false;
                }
            }
        }
        return true;
    }

    //進捗表示
    private void readWorkInfo(Data progressData){

        // Progress data without the progress key changes nothing.
        if(progressData == null) return;

        String progressText = progressData.getString("com.solleto.novel.PROGRESS");
        if(StringUtil.isNotEmpty(progressText)){
            if(waitDialog != null && waitDialog.isShowing()) {
                waitDialog.setMessage(progressText);
                Log.d(TAG, "progressText: " + progressText);
            }
            return;
        }
    }
    //進捗の監視
    private void observeUpdateWorker(WorkRequest workRequest, WorkManager workManager){

        // Observation is bound to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        workManager
          .getWorkInfoByIdLiveData(workRequest.getId())
          .observe(this, workInfo -> {
              if(workInfo != null) {
                  readWorkInfo(((WorkInfo) workInfo).getProgress());
              }
          });
    }
    //進捗の監視（完了済みは除く）
    private void observeUpdateWorkerContainsContinue(){

        // Watches every work item carrying the RegistWorker tag, not only the one just enqueued.
        final String TAG = "com.solleto.novel.RegistWorker";
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        workManager
          .getWorkInfosByTagLiveData(TAG)
          .observe(this, workInfoList -> {

              if(workInfoList != null && !workInfoList.isEmpty()){
                  for(WorkInfo info : workInfoList){
                      // Items that have already succeeded are skipped. When several remain, each
                      // one updates the dialog, so the last item in the list sets the message
                      // shown.
                      if( info.getState() == WorkInfo.State.SUCCEEDED ){
                          continue;
                      }

                      readWorkInfo(info.getProgress());
                  }
              }
          });
    }

}
