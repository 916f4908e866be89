/*
 * Activity that repairs, converts and restores the app's SQLite database and the storage of
 * episode bodies. onCreate runs reloadFixedDbView first, because it opens the database and sets
 * isBrokenDb. changeButtonVisibility then reads that flag and the stored conversion status to
 * choose which buttons to show. Long jobs run inside RxJava Single or Completable sources on the
 * io scheduler and hand a String back to the main thread for a dialog. Conversions run by
 * DBConvertIS are not watched through their Single; checkProgress polls DBConvertIS.progressData
 * every 500 ms. A repaired copy is kept as fixeddb.db plus fixeddb.log next to the live database,
 * and import and delete act only when both files exist.
 */
package com.solleto.novel.ui;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.DBConvertIS;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.logic.DataFixTool;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.MessageProgress;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each button handler takes a View so the layout can bind it by name. Fields such as dirDataList,
 * selectedItem, existsDbSize and allEpFileSize are written by one step and read by a later dialog
 * or worker.
 */
public class FixDbActivity extends AppCompatActivity {

    /**
     * Public and static, so it can be set without an instance. onCreate clears it after applying
     * the theme. onResume, if it is set, applies the theme again, clears it and recreates the
     * activity.
     */
    public static boolean changeTheme = false;

    /**
     * Request code passed to startActivityForResult by fixLoadBkZip; onActivityResult compares
     * against it to start the ZIP restore.
     */
    private static final int REQUEST_CODE_FIX_LOAD_BK_ZIP = 1001;
    private static final String TAG = "FixDbActivity";
    private ProgressBar progressBar;
    private View progressBarLayout;
    private TextView progressBarMsg;
    /**
     * Read from the "allowBack" intent extra, defaulting to false. It controls whether the action
     * bar shows an up arrow and which origin label fixDbLogic attaches to its diagnostic report.
     */
    private boolean allowBack = false;
    /**
     * Free bytes on the target directory. convertChangeDirRetry writes it on the io thread and its
     * main-thread callback reads it.
     */
    private long usableSpace;
    /**
     * Total bytes of episode files. It is set to 0 in calcDbSizeAndGetStorageList when the
     * database is not in file mode, so the recommended free space is then just the database size.
     */
    private long allEpFileSize;
    /**
     * Created on first use by getHandler and bound to the main looper; checkProgress reposts
     * itself through it.
     */
    private Handler handler = null;
    /**
     * Set to true only in the SQLiteException branch of reloadFixedDbView and never reset in this
     * class. Once true, changeButtonVisibility hides the conversion and backup buttons and returns
     * early.
     */
    private boolean isBrokenDb = false;
    private long existsDbSize;
    /**
     * Candidate directories for episode data. It is filled by refreshDbModeInfo,
     * calcDbSizeAndGetStorageList or selectEpDataFileDir. fixLoadBkZipProcess scans it to place
     * its temporary database.
     */
    private List<DirData> dirDataList;
    /**
     * The currently chosen storage directory. The selection dialogs set it to the preselected
     * entry before showing, so pressing the positive button without tapping a row still yields a
     * value.
     */
    private DirData selectedItem;
    /**
     * True between onResume and onPause. checkProgress uses it to decide whether to show reserved
     * messages once a conversion ends.
     */
    private boolean isActive = false;

    /**
     * Adapter that lets FileUtil.readZipBkFile report progress onto this screen's bar and text.
     * Message text is posted to the main looper, so a worker thread can call setMessage. setMax
     * and setProgress act on the bar directly on the calling thread.
     */
    public class FixMessageProgress implements MessageProgress {

        /**
         * Built with getMainLooper from the enclosing activity, so instances must be created while
         * the activity exists.
         */
        private Handler mainHandler = new Handler(getMainLooper());
        private ProgressBar progressBar;
        private TextView messageView;

        public FixMessageProgress(ProgressBar progressBar, TextView messageView) {
            this.progressBar = progressBar;
            this.messageView = messageView;
        }

        /**
         * Resets the bar to 0 of 100 before showing the text. A later setMax call from the worker
         * replaces the 100.
         */
        public void show(String msg) {
            setMax(100);
            setProgress(0);
            setMessage(msg);
        }

        @Override
        public void setMax(int max) {
            progressBar.setMax(max);
        }

        @Override
        public void setMessage(String msg) {
            mainHandler.post(() -> messageView.setText(msg));
        }

        @Override
        public void setProgress(int value) {
            progressBar.setProgress(value);
        }

        public void dismiss() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the theme is applied before setContentView so the inflated views use
        // it, and reloadFixedDbView runs before changeButtonVisibility because the latter depends
        // on isBrokenDb.
        super.onCreate(savedInstanceState);
        PreferenceValues prefValues = PreferenceValues.getInstance(getApplicationContext());
        DevelopUtil.setTheme(prefValues, this);
        // Clears the flag because the theme has just been applied, so onResume will not recreate
        // the activity right away.
        changeTheme = false;

        setContentView(R.layout.activity_fix_db_open);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBarMsg = findViewById(R.id.progress_bar_msg);

        Intent intent = this.getIntent();
        allowBack = intent.getBooleanExtra("allowBack", false);
        String msg = intent.getStringExtra("msg");

        // A launcher may pass a "msg" extra, which is shown once as an alert when it is not empty.
        if (StringUtil.isNotEmpty(msg)) {
            DialogUtils.alert(this, null, msg);
        }

        ActionBar actionBar = getSupportActionBar();
        // The up arrow appears only when allowBack is true; onOptionsItemSelected handles the home
        // item by finishing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(allowBack);
            actionBar.setDisplayShowHomeEnabled(allowBack);
        }

        reloadFixedDbView();
        changeButtonVisibility();
        refreshDbModeInfo();
    }

    /**
     * Shows the current database format and where episode data lives. The directory list is
     * fetched off the main thread. The path in WebNovelApplication.dataFileDir is then matched
     * against it: 0 for internal storage, 1 for SD card, and -1 (label "unknown") when no entry
     * matches. The loop does not break, so if two entries share the path, the last one decides.
     */
    private void refreshDbModeInfo() {
        // Read before the background work starts, so the labels reflect the mode at the time of
        // the call, not any change made while the list loads.
        boolean isDBWithFile = WebNovelApplication.isDbWithFile();

        Completable.fromAction(
                ()-> {
                    dirDataList = FileUtil.getDataDirList(this);
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( () -> {
                    // Runs on the main thread (observeOn), so touching the TextViews below is
                    // allowed. dirDataList was filled by the io step just before.
                    String path = WebNovelApplication.dataFileDir;

                    int storageType = -1;
                    for (final DirData e: dirDataList) {
                        if (e.getPath().equals(path)) {
                            storageType = e.isSdCard() ? 1 : 0;
                        }
                    }

                    TextView idbModeView = findViewById(R.id.dbMode);
                    TextView dataFileDirView = findViewById(R.id.dataFileDirText);
                    idbModeView.setText("現在のDB形式 = " + (isDBWithFile ? "新形式" : "旧形式"));
                    if(isDBWithFile) {
                        if (storageType == 0) {
                            dataFileDirView.setText("保存先 = 内部ストレージ");
                        } else if (storageType == 1) {
                            dataFileDirView.setText("保存先 = SDカード");
                        } else {
                            dataFileDirView.setText("保存先 = 不明");
                        }
                        dataFileDirView.setVisibility(View.VISIBLE);
                    } else {
                        // In the older mode the label is fixed to internal storage and storageType
                        // is ignored.
                        dataFileDirView.setText("保存先 = " + "内部ストレージ");
                        dataFileDirView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds the conversion buttons from the stored conversion status. It is called again after
     * conversions and after import, so it first hides all three conversion buttons and then shows
     * only the one for the matching branch.
     */
    private void changeButtonVisibility() {
        // Broken-database path: these four buttons are hidden and the status is never consulted,
        // so no resume button is offered for a database that cannot be opened.
        if (isBrokenDb) {
            findViewById(R.id.btnConvertDbToFile).setVisibility(View.GONE);
            findViewById(R.id.btnConvertRetry).setVisibility(View.GONE);
            findViewById(R.id.btnCheckDbFile).setVisibility(View.GONE);
            findViewById(R.id.btnLoadBk).setVisibility(View.GONE);
            return;
        }

        // Developer buttons are only turned on here and never turned off, so a later call on a
        // non-developer build leaves them as the layout defines them.
        if (DevelopUtil.isDeveloper()) {
            // 開発者向けボタン
            findViewById(R.id.btnCheckDbFile).setVisibility(View.VISIBLE);
            findViewById(R.id.btnLoadBk).setVisibility(View.VISIBLE);
            findViewById(R.id.btnVacuumDb).setVisibility(View.VISIBLE);
            findViewById(R.id.btnDevInfo).setVisibility(View.VISIBLE);
        }

        PreferenceValues prefValues = PreferenceValues.getInstance(this);
        // DB変換処理のステータスを取得
        String dbConvertStatus = prefValues.getDbConvertStatus();
        Log.d("file", "dbConvertStatus=" + dbConvertStatus);

        // 中断した処理の再開ボタン
        Button convertBtn = findViewById(R.id.btnConvertRetry);
        // DB形式変換ボタン
        findViewById(R.id.btnConvertDbToFile).setVisibility(View.GONE);
        convertBtn.setVisibility(View.GONE);
        // 旧形式への変換ボタン
        findViewById(R.id.btnConvertDbToOld).setVisibility(View.GONE);

        // Exact statuses "11" and "14" both offer to resume the DB-to-file conversion. They differ
        // only in the reason label passed to convertDbToFileRetry for its prompt.
        if ("11".equals(dbConvertStatus)) {
            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("DB形式を新形式に変換（中断した処理を再開）");
            convertBtn.setOnClickListener(
                    v -> convertDbToFileRetry("容量不足")
            );

        } else if("14".equals(dbConvertStatus)) {
            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("DB形式を新形式に変換（中断した処理を再開）");
            convertBtn.setOnClickListener(
                    v -> convertDbToFileRetry("キャンセル操作")
            );

        } else if(dbConvertStatus.startsWith("21")) {
            // Prefix "21" carries the previous data directory after a colon. For "21:/a/b" the
            // regex group yields "/a/b", which becomes the source and the current dataFileDir the
            // target.
            String dataFileDir = StringUtil.getMatchString(dbConvertStatus, "21:(.*)");

            // With no directory after the colon, the resume cannot be built. The status is
            // cleared, a backup restore is recommended, and the method calls itself once so the
            // buttons reflect the cleared status.
            if (StringUtil.isEmpty(dataFileDir)) {
                Toast.makeText(this, "DB変換処理の再開に必要なパラメータが不足しています", Toast.LENGTH_SHORT).show();
                DialogUtils.alert(this, "",
                        "DB変換処理の再開に必要なパラメータが不足しています。\n"
                                + "変換処理が正常に完了していないため、バックアップからの復元を推奨します。");
                // エラー状態のため、ステータスを忘れさせる
                prefValues.setDbConvertStatus(null);
                changeButtonVisibility();
                return;
            }

            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("本文データ保存先を変更（中断した処理を再開）");
            // The lambda reads WebNovelApplication.dataFileDir when clicked, not when this
            // listener is set.
            convertBtn.setOnClickListener(
                    v -> convertChangeDirRetry(dataFileDir, WebNovelApplication.dataFileDir, "容量不足")
            );

        } else if(dbConvertStatus.startsWith("24")) {
            // Same layout as the "21" case, with "24:" as the prefix, so "24:/a/b" yields "/a/b".
            String dataFileDir = StringUtil.getMatchString(dbConvertStatus, "24:(.*)");
            if (StringUtil.isEmpty(dataFileDir)) {
                Toast.makeText(this, "DB変換処理の再開に必要なパラメータが不足しています", Toast.LENGTH_SHORT).show();
                DialogUtils.alert(this, "",
                        "DB変換処理の再開に必要なパラメータが不足しています。\n"
                                + "変換処理が正常に完了していないため、バックアップからの復元を推奨します。");
                // エラー状態のため、ステータスを忘れさせる
                prefValues.setDbConvertStatus(null);
                changeButtonVisibility();
                return;
            }

            // Apart from the prefix, this branch differs from the "21" branch only in the reason
            // label given to convertChangeDirRetry.
            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("本文データ保存先を変更（中断した処理を再開）");
            convertBtn.setOnClickListener(
                    v -> convertChangeDirRetry(dataFileDir, WebNovelApplication.dataFileDir, "キャンセル操作")
            );

        } else if(dbConvertStatus.startsWith("12")) {
            // Status "12" shows the button disabled and without a listener, as a notice only.
            // changeToFixDb clears exactly "12" after a successful import.
            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("データベースが破損しています。データベースの修復を実行してください。\n" +
                    "変換処理も修復処理と同時に実行されます。");
            convertBtn.setEnabled(false);

        } else if(dbConvertStatus.startsWith("13")) {
            // Prefix "13" resumes the DB-to-file conversion like "11" and "14", with its own
            // reason label.
            convertBtn.setVisibility(View.VISIBLE);
            convertBtn.setText("DB形式を新形式に変換（中断した処理を再開）");
            convertBtn.setOnClickListener(
                    v -> convertDbToFileRetry("DB破損")
            );

        } else {
            // With no pending status, only the conversion opposite to the current mode is offered:
            // back to the old format when data lives in files, otherwise to the new format.
            if (WebNovelApplication.isDbWithFile()) {
                findViewById(R.id.btnConvertDbToOld).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnConvertDbToFile).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the writable database both to find its directory and to test whether it can be read at
     * all. A readable database enables import and delete only when both fixeddb.db and fixeddb.log
     * exist next to it. An unreadable one disables and hides the repair controls and marks
     * isBrokenDb.
     */
    public void reloadFixedDbView() {
        TextView fixedDbFileSize = findViewById(R.id.fixedDbFileSize);
        View changeToFixDb = findViewById(R.id.changeToFixDb);
        View deleteFixDb = findViewById(R.id.deleteFixDb);

        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        SQLiteDatabase db = null;
        try {
            // Opening is the probe: a SQLiteException thrown here is what sends the screen into
            // the broken-database state.
            db = helper.getWritableDatabase();
            File dbFile = new File(db.getPath());

            // 修復済みDBのチェック
            String dbPath = dbFile.getParent() + "/fixeddb.db";
            String logPath = dbFile.getParent() + "/fixeddb.log";
            File fixedDbFile = new File(dbPath);
            File logFile = new File(logPath);
            // The log is written only when fixDbLogic finishes with a usable copy, so requiring
            // both files keeps a half-written copy from being offered for import.
            if(fixedDbFile.exists() && logFile.exists()) {
                // The size shown is the repaired copy's length as reported by File.length.
                fixedDbFileSize.setText("修復済DB一時ファイル：" + StringUtil.getSizeText(fixedDbFile.length()));
                changeToFixDb.setEnabled(true);
                deleteFixDb.setEnabled(true);
            } else {
                fixedDbFileSize.setText("修復済DB一時ファイル：なし");
                changeToFixDb.setEnabled(false);
                deleteFixDb.setEnabled(false);
            }


        } catch (SQLiteException e) {
            ((TextView)findViewById(R.id.messageFixMode))
                    .setText("【エラー】\n" +
                            "データベースが完全に破損しており、一切読み取りできない状態です。修復はできません。"+
                            "データベースを初期化してください。"
                    );
            // Reached when the database cannot be opened. All repair actions are disabled and
            // hidden, leaving reset as the way forward.
            View btnFixDb = findViewById(R.id.btnFixDb);
            View btnFixNoUseData = findViewById(R.id.btnFixNoUseData);
            btnFixDb.setEnabled(false);
            changeToFixDb.setEnabled(false);
            deleteFixDb.setEnabled(false);
            btnFixNoUseData.setEnabled(false);
            changeToFixDb.setVisibility(View.GONE);
            deleteFixDb.setVisibility(View.GONE);
            btnFixDb.setVisibility(View.GONE);
            btnFixNoUseData.setVisibility(View.GONE);
            isBrokenDb = true;

        } finally {
            // The shared instance is closed only when getWritableDatabase succeeded; after a
            // failed open there is nothing to close.
            if (db != null) {
                helper.closeInstance(helper);
            }
        }
    }

    /**
     * Asks for confirmation, then builds a repaired copy in the background with fixDbLogic. It
     * takes the backup guard so it cannot overlap other backup-class jobs. When done, it releases
     * the guard, refreshes the fixed-copy status and shows the returned text.
     */
    public void fixDb(View v) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("データベース破損の修復を試みる")
                .setMessage("アプリが異常終了する原因となる破損したデータを取り除いたデータベースを新しく作成します。\n"
                                + "現在のデータベースのサイズと同量の空き容量が本体ストレージに必要です。\n"
                                + "データ量によっては数分～数十分ほど処理に時間がかかります。\n"
                                + "自動更新、自動ダウンロードが実行中ではない事を確認してから実行してください。\n"
                                + "このボタンでは修復済DBを作成するだけです。DBの入れ替えは下のボタンで実行します。\n"
                        + "※「データベースが破損しています」というメッセージが頻繁に表示される場合に実行してください。"
                )
                .setPositiveButton("実行", (dialog, which) -> {
                    // beginBackup returning false means another guarded job holds the slot, so the
                    // repair is refused with a message. The slot is released by destroyBeginBackup
                    // in the result callback.
                    if (!ListUpdateDialogForLoop.beginBackup()) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_backup));
                        return;
                    }
                    showProgress();
                    // fixDbLogic reports every handled outcome through onSuccess with a message.
                    // The subscriber takes only a success consumer, so results and failures both
                    // arrive as text.
                    Single.create(callback -> {
                                fixDbLogic(progressBar, callback, this);
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                ListUpdateDialogForLoop.destroyBeginBackup();
                                String msg = (String) result;

                                dismissProgress();
                                // Refreshing after the run enables import and delete when the run
                                // left both fixeddb files in place.
                                reloadFixedDbView();
                                //ダイアログを表示
                                DialogUtils.alert(this, null,
                                        msg);
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Builds a repaired copy of the live database. It checks free space against the current file
     * size, deletes any earlier fixeddb pair and creates a new database file. It then has
     * helper.exportDBWithSql copy the data into it and writes fixeddb.log only when the export
     * code is 1 or 0. The emitter is given a message for the dialog in every handled case.
     */
    public void fixDbLogic(ProgressBar progressBar, SingleEmitter listener, Context context) {
        // Tab-separated diagnostic trace: target path, row counts before and after, resulting
        // size, and any exception. It is sent by NetworkUtil.sendTestData after the try block.
        StringBuilder trackBuilder = new StringBuilder();

        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                File dbFile = new File(db.getPath());

                // The copy needs free space at least equal to the live file. For a 500 MB database
                // and 300 MB usable space, the method reports the required size and returns. That
                // return leaves the method, so this case sends no trace.
                var dbSize = dbFile.length();
                var freeSize =  dbFile.getUsableSpace();
                if(dbSize > freeSize) {
                    listener.onSuccess("本体ストレージの空き容量が不足しています。\n必要な空き容量: " + StringUtil.getSizeText(dbSize));
                    return;
                }

                String dbPath = dbFile.getParent() + "/fixeddb.db";
                String logPath = dbFile.getParent() + "/fixeddb.log";

                // DB再作成
                trackBuilder.append("TEST2PATH=").append(dbPath).append("\t");
                // Counts from the live database, recorded before export so the trace can set them
                // beside the counts of the copy.
                long ftCountORG = FetchTarget.countAll(db);
                long epCountORG = Episode.countAll(db);
                // The bar's maximum is the fetch-target count, cast to int.
                progressBar.setMax((int) ftCountORG);
                // 古いファイルを削除
                new File(dbPath).delete();
                new File(logPath).delete();

                // 新DB作成
                DatabaseHelper helper2 = new DatabaseHelper(context, dbPath);
                SQLiteDatabase db2 = helper2.getWritableDatabase();

                // 現DBとの接続を切る
                helper2.forceCloseInstance();

                StringBuilder logMsg = new StringBuilder();
                // The return code picks the branch below. logMsg collects the notes
                // exportDBWithSql writes about data it could not carry over.
                int ret = helper.exportDBWithSql(db2, progressBar,
                        context,  trackBuilder, logMsg);

                // Counts from the copy, taken before db2 is closed, so the trace shows how many
                // rows survived the export.
                long ftCount2 = FetchTarget.countAll(db2);
                long epCount2 = Episode.countAll(db2);
                trackBuilder.append(String.format("count=%s,%s,%s,%s\t", ftCountORG, epCountORG, ftCount2, epCount2));
                db2.close();
                helper2.close();

                var sizeAfterFix = new File(dbPath).length();
                // The %,3d format groups digits with commas and pads to a width of 3, so 1234567
                // prints as "1,234,567".
                trackBuilder.append(String.format("DBサイズ = %,3d", sizeAfterFix)).append("\t");

                // Both sizes go into the user message. For example, a 10,485,760-byte live file
                // and an 8,388,608-byte copy show as two lines with comma-grouped byte counts.
                String sizeInfo = String.format("\nDB容量(現在)=%,d\nDB容量(修復)=%,d\n", dbSize, sizeAfterFix);

                // Code 1 means a copy was produced. The header adds a "data was lost" lead-in only
                // when logMsg already holds notes, then the size lines are added. The whole text
                // goes to fixeddb.log, which enables import, and to the dialog.
                if (ret == 1) {
                    if (logMsg.length() > 0) {
                        logMsg.insert(0, "修復済DBの作成に成功しました。"
                                + "続いて「修復済DBをインポート」を実行してください。"
                                + "\n\nただし、以下のデータは失われました。\n");
                    } else {
                        logMsg.insert(0, "修復済DBの作成に成功しました。"
                                + "続いて「修復済DBをインポート」を実行してください。"
                                + "\n");
                    }
                    logMsg.append(sizeInfo);
                    DevelopUtil.writeFile(logPath, logMsg.toString());
                    listener.onSuccess(logMsg.toString());

                } else if (ret == 0) {
                    logMsg.append("DBに異常が見つかりませんでした。\n");
                    trackBuilder.append("DBに異常が見つかりませんでした。").append("\t");

                    DevelopUtil.writeFile(logPath, logMsg.toString());
                    listener.onSuccess("DBに異常が見つかりませんでした。\n" + sizeInfo);
                } else {
                    trackBuilder.append("DB修復に失敗しました").append("\t");
                    listener.onSuccess("DB修復に失敗しました。");
                }
            } finally {
                if (db != null) {
                    helper.closeInstance(helper);
                }
            }

        } catch (Exception e) {
            // Any exception from opening, counting or export lands here. It is added to the trace
            // and turned into a message advising a reset, so the Single never signals an error.
            e.printStackTrace();
            trackBuilder.append(e.getClass()).append("\t");
            trackBuilder.append(e.getMessage()).append("\t");
            listener.onSuccess("DB修復に失敗しました。申し訳ございませんがデータベースを初期化してください。");
        }
        // Labels the report by how the screen was reached, using allowBack as the only signal.
        String point = allowBack ? "設定から" : "起動失敗から";
        NetworkUtil.sendTestData(context, "DBErrTest1", "test2", trackBuilder.toString(),
                point, "", null);
    }

    /**
     * Checks on the main thread that both fixeddb files exist. It shows the saved repair log
     * inside the confirmation, then swaps the database in the background. Success is judged from
     * the returned text, which leads to a restart; anything else is shown as an alert.
     */
    public void changeToFixDb(View v) {
        File dbFile = new File(DatabaseHelper.getDbPath(this));
        String dbPath = dbFile.getParent() + "/fixeddb.db";
        String logPath = dbFile.getParent() + "/fixeddb.log";
        File fixedDbFile = new File(dbPath);
        File logFile = new File(logPath);
        if (!fixedDbFile.exists() || !logFile.exists()) {
            Toast.makeText(this, "ファイルが存在しません", Toast.LENGTH_SHORT).show();
            return;
        }

        String log = DevelopUtil.readFile(logPath);
        // Developer builds also copy the repair log to the clipboard before the dialog opens.
        if (DevelopUtil.isDeveloper()) {
            DevelopUtil.copyToClipboard(this, "", log);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("修復済DBをインポート")
                .setMessage("現在のDBを修復済DBに入れ替えます。\n"
                        + "現在のDBは上書きされます。\n"
                        + "念の為、可能ならバックアップを作成しておいてください。\n"
                        + "自動更新、自動ダウンロードが実行中ではない事を確認してから実行してください。\n"
                        + "\n=== 修復時のログ ===\n\n"
                        + log)
                .setPositiveButton("実行", (dialog, which) -> {
                    showProgress();
                    Single.create(callback -> {
                                execChangeToFixedDb(progressBar, callback, this);
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                dismissProgress();
                                String msg = (String)result;
                                // Success is detected by the substring "成功" in the returned text.
                                // The default success message from execChangeToFixedDb contains
                                // it, so any message containing it is treated as success.
                                if (msg.contains("成功")) {
                                    PreferenceValues prefValues = PreferenceValues.getInstance(this);
                                    // Only the exact "12" status is cleared; other pending
                                    // statuses survive the import.
                                    if (prefValues.getDbConvertStatus().equals("12")) {
                                        prefValues.setDbConvertStatus(null);
                                    }
                                    // The database was replaced underneath the app, so the app
                                    // restarts through restartApp rather than staying on this
                                    // screen.
                                    restartApp("インポートに成功しました。アプリを再起動します。");
                                } else {
                                    DialogUtils.alert(this, null, msg);
                                }
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Replaces the live database file with the repaired copy through DatabaseHelper.importDB. The
     * shared connection is forced closed before the existence check, right before the import and
     * again after it, so no connection stays open across the swap. An empty return from importDB
     * counts as success; any other text is passed on as the error.
     */
    public static void execChangeToFixedDb(ProgressBar progressBar, SingleEmitter listener, Context context) {
        try {
            String dbPath0 = DatabaseHelper.getDbPath(context);

            // Closing happens before the files are checked, so even the "file missing" path leaves
            // the shared connection closed.
            DatabaseHelper.forceCloseInstance();

            File dbFile = new File(dbPath0);
            String dbPath = dbFile.getParent() + "/fixeddb.db";
            String logPath = dbFile.getParent() + "/fixeddb.log";


            File fixedDbFile = new File(dbPath);
            File logFile = new File(logPath);

            // Both files must exist, matching the checks in reloadFixedDbView and changeToFixDb.
            if (!fixedDbFile.exists() || !logFile.exists()) {
                listener.onSuccess("ファイルが存在しません。");
                return;
            }

            DatabaseHelper.forceCloseInstance();
            // Arguments are the source copy path and the live path that will be overwritten;
            // progressBar is passed for progress reporting.
            String ret = DatabaseHelper.importDB(context, dbPath, progressBar, dbPath0);

            DatabaseHelper.forceCloseInstance();
            if (StringUtil.isNotEmpty(ret)) {
                listener.onSuccess(ret);
            } else {
                listener.onSuccess("インポートに成功しました。");
            }
        } catch (Exception e) {
            // Any exception becomes a generic failure message, so the caller's success-only
            // subscriber still receives a result.
            e.printStackTrace();
            listener.onSuccess("インポートに失敗しました。");
        }
    }

    /**
     * After confirmation, deletes fixeddb.db and fixeddb.log on the io thread when both exist and
     * reports a message. The result callback refreshes the fixed-copy status so the import and
     * delete buttons turn off.
     */
    public void deleteFixDb(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("修復済DBを削除")
                .setMessage("修復済DBを削除します。")
                .setPositiveButton("実行", (dialog, which) -> {
                    showProgress();
                    Single.create(callback -> {
                                try {
                                    // The path comes from DatabaseHelper.getDbPath rather than
                                    // from an open connection, so deletion works without opening
                                    // the database.
                                    File dbFile = new File(DatabaseHelper.getDbPath(this));
                                    String dbPath = dbFile.getParent() + "/fixeddb.db";
                                    String logPath = dbFile.getParent() + "/fixeddb.log";
                                    File fixedDbFile = new File(dbPath);
                                    File logFile = new File(logPath);

                                    if(!fixedDbFile.exists() || !logFile.exists()) {
                                        callback.onSuccess("ファイルが存在しません。");
                                        return;
                                    }

                                    fixedDbFile.delete();
                                    logFile.delete();

                                    callback.onSuccess("削除完了");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onSuccess("エラーが発生しました");
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                dismissProgress();
                                reloadFixedDbView();
                                DialogUtils.alert(this, null, (String) result);
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Runs SQLite VACUUM on the io thread, which rebuilds the file to reclaim free pages. The
     * shared instance is closed in finally. Both the success and the error consumers hide the
     * progress overlay; neither shows a dialog.
     */
    public void vacuum(View v) {
        showProgress();
        Completable.fromAction(
                () -> {
                    DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                    SQLiteDatabase db = null;
                    try {
                        db = helper.getWritableDatabase();
                        db.execSQL("VACUUM");
                        Log.d("debug", "VACUUM end");
                    } finally {
                        if (db != null) {
                            helper.closeInstance(helper);
                        }
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( () -> {
                    dismissProgress();
                }, e -> {
                    e.printStackTrace();
                    dismissProgress();
                });
    }

    /**
     * 目次の並び順の欠損を修正する（QUICK修正）
     * @param v
     */
    public void fixOrder(View v) {
        // Runs DataFixTool.fixSort on each fetch target under the multi-update guard. The titles
        // of targets where it returned a positive count are listed in the result. The guard is
        // released in the result callback after the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("目次の並び順を修正")
                .setMessage("目次の並び順を修正します。\n" +
                        "対応サイト：アルファポリス、カクヨム、エブリスタ")
                .setPositiveButton("実行", (dialog, which) -> {
                    // beginMultiUpdate returning false means a bulk update is already running; the
                    // fix is refused rather than run against the same rows.
                    if (!ListUpdateDialogForLoop.beginMultiUpdate(getApplicationContext())) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_multi_update));
                        return;
                    }
                    showProgress();
                    Single.create(callback -> {
                        try {
                            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                            SQLiteDatabase db = helper.getWritableDatabase();

                            ArrayList<FetchTarget> searchAll = FetchTarget.searchAll(db);
                            progressBar.setMax(searchAll.size());

                            StringBuilder build = new StringBuilder();
                            // Progress is set before each target is processed, starting at 0, so
                            // the bar shows finished targets and stops at size minus one.
                            int _i = 0;
                            for (FetchTarget ft : searchAll) {
                                progressBar.setProgress(_i++);

                                // sort(目次の並び順の欠損を修正)
                                int sortCount = DataFixTool.fixSort(db, ft);
                                // Only targets with a positive return are listed. For three
                                // targets returning 0, 2 and 0, the result names just the second
                                // one.
                                if (sortCount > 0) {
                                    build.append("■").append(ft.getTitle()).append("\n");
                                }
                            }

                            if (build.length() > 0) {
                                build.insert(0, "完了しました。\n【修正対象】\n");
                                callback.onSuccess(build.toString());
                            } else {
                                callback.onSuccess("修正対象はありませんでした。");
                            }

                        } catch (SQLiteDatabaseCorruptException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.recordException(e);
                            callback.onSuccess("DBが破損しています。修復をお試しください。");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.recordException(e);
                            callback.onSuccess("エラーが発生しました");
                        }})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissProgress();
                        DialogUtils.alert(this, null, (String)result);
                        ListUpdateDialogForLoop.destroyBeginMultiUpdate();
                    });
                })
                .setNegativeButton("キャンセル",
                    (dialog, which) -> {
                    })
                .show();
    }

    /**
     * 不要データの解消を図る（クリーニング）
     * @param v
     */
    public void fixNoUseData(View v) {
        // Cleanup run under the multi-update guard. Two whole-database deletions run first, then
        // three fixes run per fetch target. Each nonzero counter becomes one result line, followed
        // by the file size before and after. The dialog text is also sent as debug data in the
        // result callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("過去の不具合等で発生した不要データの削除、データ修正、並び順の修正等を実行します。" +
                        "データ量に応じて時間がかかる可能性があります。")
                .setPositiveButton("実行", (dialog, which) -> {
                    if (!ListUpdateDialogForLoop.beginMultiUpdate(getApplicationContext())) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_multi_update));
                        return;
                    }
                    showProgress();
                    Single.create(callback -> {
                            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                            SQLiteDatabase db = null;
                            try {
                                db = helper.getWritableDatabase();
                                File dbFile = new File(db.getPath());
                                // The size is captured before any deletion. The same File object
                                // is read again afterwards, so the two numbers compare one path.
                                String sizeBefore = StringUtil.getCommmaNumberText(dbFile.length());
                                Log.d("DbFix", "before=" + sizeBefore);

                                ArrayList<FetchTarget> searchAll = FetchTarget.searchAll(db);
                                progressBar.setMax(searchAll.size());

                                StringBuilder build = new StringBuilder();
                                // These two passes act on the whole database before the per-target
                                // loop, and their counts are reported as separate lines.
                                int cacheCount = DataFixTool.deleteAllInvisibleAndCachedEpisodes(db);
                                int noFtCount = DataFixTool.deleteEpHavingNoFt(db);
                                int _i = 0;
                                int invisibleCount = 0;
                                int unreadCount = 0;
                                int sortCount = 0;
                                // invisibleCount and unreadCount add up the counts DataFixTool
                                // returns, while sortCount counts targets whose sort fix returned
                                // a positive value. With five targets each reordered twice, the
                                // sort line shows 5, not 10.
                                for (FetchTarget ft : searchAll) {
                                    progressBar.setProgress(_i++);
                                    invisibleCount += DataFixTool.deleteAlwaysInvisibleData(db, ft);
                                    unreadCount += DataFixTool.fixUnreadAndSize(db, ft);
                                    if (DataFixTool.fixSort(db, ft) > 0) {
                                        sortCount++;
                                    }
                                }

                                // Every counter is optional in the output. When all five are zero,
                                // build stays empty and the no-change message is returned instead
                                // of the size lines.
                                if (cacheCount > 0) {
                                    build.append("■不要なキャッシュ削除 : ").append(cacheCount).append("\n");
                                }
                                if (noFtCount > 0) {
                                    build.append("■不要なデータ削除A : ").append(noFtCount).append("\n");
                                }
                                if (invisibleCount > 0) {
                                    build.append("■不要なデータ削除B : ").append(invisibleCount).append("\n");
                                }
                                if (unreadCount > 0) {
                                    build.append("■件数・未読件数修正 : ").append(unreadCount).append("\n");
                                }
                                if (sortCount > 0) {
                                    build.append("■目次並び順修正 : ").append(sortCount).append("\n");
                                }

                                if (build.length() > 0) {
                                    build.insert(0, "完了しました。\n【修正結果】\n");
                                    // The size lines are added only in the changed case, and only
                                    // after the header has been inserted at position 0.
                                    build.append("DB容量(処理前)=").append(sizeBefore).append("バイト\n");
                                    String sizeAfter = StringUtil.getCommmaNumberText(dbFile.length());
                                    callback.onSuccess(build.append("DB容量(処理後)=").append(sizeAfter)
                                            .append("バイト\n").toString());
                                } else {
                                    callback.onSuccess("修正対象はありませんでした。");
                                }

                            } catch (SQLiteDatabaseCorruptException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.recordException(e);
                                callback.onSuccess("DBが破損しています。修復をお試しください。");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.recordException(e);
                                callback.onSuccess("エラーが発生しました");
                            } finally {
                                // The shared instance is closed only if the open succeeded,
                                // matching the other handlers in this class.
                                if (db != null) {
                                    helper.closeInstance(helper);
                                }
                            }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                dismissProgress();
                                String msg = (String) result;
                                DialogUtils.alert(this, null, msg);
                                ListUpdateDialogForLoop.destroyBeginMultiUpdate();

                                // ログ送信
                                Map<String,Object> logData = DevelopUtil.getDebugParamBase(this);
                                logData.put("log", msg);
                                DevelopUtil.sendDebugData(this, "debug/dbClean1", logData);
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();

    }



    /**
     * Explains the restore and opens the system document picker. Any MIME type is allowed, so the
     * file is not filtered to ZIP here. The pick returns to onActivityResult under
     * REQUEST_CODE_FIX_LOAD_BK_ZIP.
     */
    public void fixLoadBkZip(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("本文データの分離（新形式への変換）が不完全なバックアップファイルを対象に、変換処理も実行しながら復元処理を行います。\n"
                        + "ZIP形式のバックアップファイルを選択してください。\n"
                )
                .setPositiveButton("実行", (dialog, which) -> {

                    // ファイル選択ダイアログを表示
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, REQUEST_CODE_FIX_LOAD_BK_ZIP);

                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Shown when the chosen directory has less free space than recommended. OK continues exactly
     * as the enough-space branch in changeStorageDirSelection does: a directory move when the
     * stored mode is file mode, otherwise the DB-to-file conversion.
     */
    private void showDialogEnoughFree(final String path) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setMessage("本文データの保存先に十分な空き容量が無いため、変換処理が失敗する可能性があります。\n"
                        + "処理を継続しても構いませんか？")
                .setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                    PreferenceValues prefValues = PreferenceValues.getInstance(this);
                    // The old directory comes from preferences rather than from
                    // WebNovelApplication.dataFileDir, so the move starts from the stored setting.
                    String dataFileDirOld = prefValues.getDataFileDir();
                    int dbMode = prefValues.getDbMode();

                    if (dbMode == WebNovelApplication.DB_MODE_DATA_AT_FILE) {
                        convertDataFileDirChange(dataFileDirOld, path);
                    } else {
                        convertDbToFileProcess(path);
                    }
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }


    /**
     * DB（旧）をDB（新）（DB→ファイル）に変換実行の注意喚起・保存先選択のダイアログを表示する
     * @param view
     *
     */
    public void convertDbToFile(View view) {
        // Warns about conversion to the new format and, on OK, starts measuring and storage
        // selection with channgeFromFile false, so picking the current directory is allowed.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setMessage("データベースを新形式に変換しますか？\n"
                        + "（１）新形式ではDB破損が起こり難い事を期待していますが実際の利用状況を計測するまで確実ではありません。\n"
                        + "（２）新形式ではストレージの使用量が削減される事が期待されます。（環境によりますが約4割削減）\n"
                        + "（３）新形式では保存データの大部分を占める本文データをSDカードに移動する事ができます。その他のデータは本体に残ります。\n"
                        + "（４）変換処理が正常に完了できなかった場合にデータが失われる可能性がありますので、事前にバックアップを作成しておく"
                        + "事を強く推奨します。")
                        .setPositiveButton("OK",
                        (dialog, which) -> {
                            calcDbSizeAndGetStorageList(false);
                        })
                        .setNegativeButton("キャンセル",
                                (dialog, which) -> {
                                })
                        .show();
    }

    /**
     * Entry point for moving episode files. It passes true to calcDbSizeAndGetStorageList, which
     * makes choosing the current directory an error in the selection dialog.
     */
    public void changeEpFileDir(View view) {
        Log.d("file", "path = " + WebNovelApplication.dataFileDir);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setMessage("本文データの保存先を変更しますか？\n"
                        + "（１）変換処理が正常に完了できなかった場合にデータが失われる可能性がありますので、事前にバックアップを作成しておく事を強く推奨します。")
                .setPositiveButton("OK",
                        (dialog, which) -> {
                            calcDbSizeAndGetStorageList(true);
                        })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Measures the database file, the episode files (file mode only) and the candidate directories
     * on the io thread. It then opens the storage selection on the main thread. The flag only
     * passes through to changeStorageDirSelection.
     */
    public void calcDbSizeAndGetStorageList(boolean channgeFromFile) {
        showProgressCircle("データサイズを計測中...");

        Completable.fromAction(
                () -> {
                    String dbPath = DatabaseHelper.getDbPath(this);
                    // The database file length is one part of the recommended free space; the
                    // other is the episode total.
                    existsDbSize = new File(dbPath).length();
                    if (WebNovelApplication.isDbWithFile()) {
                        allEpFileSize = FileUtil.getAllEpFileSize();
                    } else {
                        allEpFileSize = 0;
                    }
                    dirDataList = FileUtil.getDataDirList(this);

                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( () -> {
                    // Runs on the main thread after the measurements, so existsDbSize,
                    // allEpFileSize and dirDataList are all set when the dialog reads them.
                    changeStorageDirSelection(channgeFromFile);
                });
    }

    /**
     * 保存先を選択後に次の処理を実行する
     * @param channgeFromFile
     */
    private void changeStorageDirSelection(boolean channgeFromFile) {
        // Hides the measuring spinner, then builds a single-choice list of directories with the
        // current one preselected, falling back to index 0 when none matches. It shows the
        // recommended free space, which is the database size plus the episode file size.
        dismissProgress();
        if (dirDataList == null || dirDataList.size() == 0) {
            Toast.makeText(this, "保存先候補の取得に失敗", Toast.LENGTH_SHORT).show();
            return;
        }

        int checkedIndex = 0;
        String curDataFileDir = WebNovelApplication.dataFileDir;
        // Unlike refreshDbModeInfo, this loop stops at the first matching path.
        for (int i = 0; i < dirDataList.size(); i++) {
            String checkPath = dirDataList.get(i).getPath();
            if (checkPath.equals(curDataFileDir)) {
                checkedIndex = i;
                break;
            }
        }
        selectedItem = dirDataList.get(checkedIndex);

        ArrayAdapter<DirData> adapter = new ArrayAdapter<>(this,
                R.layout.my_select_dialog_singlechoice, dirDataList);

        // For a 200 MB database and 800 MB of episode files, the title asks for about 1 GB free.
        long requiredSize = existsDbSize + allEpFileSize;
        Log.d("file", String.format("size db=%,d, file=%,d", existsDbSize, allEpFileSize));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("本文データ保存先を選択\n(推奨空き容量 "
                        + StringUtil.getSizeText(requiredSize)
                        +  ")")
                .setSingleChoiceItems(adapter, checkedIndex,
                        (dialog, id) -> {
                            selectedItem = adapter.getItem(id);
                            Log.d("file", selectedItem.toString());
                        }
                )
                .setPositiveButton("決定", (dialog, id) -> {
                    String path = selectedItem.getPath();
                    Log.d("file", path);

                    // When the user only wants to move files, choosing the directory already in
                    // use does nothing and shows a notice. The conversion path allows it.
                    if(channgeFromFile && path.equals(WebNovelApplication.dataFileDir)) {
                        DialogUtils.alert(this, "", "保存先が変更されていません。");
                        return;
                    }

                    // Too little free space only adds a confirmation through showDialogEnoughFree;
                    // it does not block the operation.
                    if (selectedItem.getFree() < requiredSize) {
                        showDialogEnoughFree(path);
                    } else {
                        PreferenceValues prefValues = PreferenceValues.getInstance(this);
                        String dataFileDirOld = prefValues.getDataFileDir();
                        int dbMode = prefValues.getDbMode();

                        // The stored mode, not the channgeFromFile flag, decides between moving
                        // files and converting the database.
                        if (dbMode == WebNovelApplication.DB_MODE_DATA_AT_FILE) {
                            convertDataFileDirChange(dataFileDirOld, path);
                        } else {
                            convertDbToFileProcess(path);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After confirmation, takes the backup guard and starts DBConvertIS in MODE_CONVERT with the
     * target path inside a Single on the io thread. The Single never emits, and its subscriber is
     * empty. checkProgress polling the shared progress data detects the end, and that polling
     * starts right away on the main thread.
     */
    private void convertDbToFileProcess(final String path) {
        Log.d("file", "DB形式変換 : " + path);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("DB形式を新形式に変換します。データ量に応じて長時間かかる事が予想されます。")
                .setCancelable(false)
                .setPositiveButton("実行", (dialog, which) -> {
                    if (!ListUpdateDialogForLoop.beginBackup()) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_backup));
                        return;
                    }
                    showProgressForConvert();
                    // Called on the main thread before the worker starts and before the first
                    // poll, since both read DBConvertIS.progressData.
                    DBConvertIS.initProgress();
                    Single.create(callback -> {
                                new DBConvertIS().start(this, DBConvertIS.MODE_CONVERT, path,
                                        null, null);
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                            });
                    checkProgress();
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Same flow as convertDbToFileProcess, but in MODE_CHANGE_DIR, with the new path and the old
     * directory as the last two arguments. The conversion path argument is null in this mode.
     */
    private void convertDataFileDirChange(final String dataFileDir, final String path) {
        Log.d("file", "EPフォルダ変更");

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("本文データの格納場所を移動します。データ量に応じて長時間かかる事が予想されます。")
                .setCancelable(false)
                .setPositiveButton("実行", (dialog, which) -> {
                    if (!ListUpdateDialogForLoop.beginBackup()) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_backup));
                        return;
                    }
                    showProgressForConvert();
                    DBConvertIS.initProgress();
                    Single.create(callback -> {
                                new DBConvertIS().start(this, DBConvertIS.MODE_CHANGE_DIR, null,
                                        path, dataFileDir);
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                            });
                    checkProgress();
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Resume path for an interrupted directory move. It measures the episode files under the old
     * directory and the usable space at the target on the io thread. The confirmation shows both
     * and adds a warning line when space is short. OK restarts the move with the same source and
     * target.
     */
    public void convertChangeDirRetry(String dataFileDirOld, final String path, final String reason) {
        showProgressCircle("データサイズを計測中...");

        Completable.fromAction(
                () -> {
                    allEpFileSize = FileUtil.getAllEpFileSize(new File(dataFileDirOld));
                    usableSpace = new File(path).getUsableSpace();
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( () -> {
                    dismissProgress();
                    Log.d("file", "path = " + WebNovelApplication.dataFileDir);

                    String extMsg = "";
                    // For 3 GB of files and 2 GB free, the warning line is added, but the user may
                    // still continue.
                    if (usableSpace < allEpFileSize) {
                        extMsg = "\n\n※空き容量が足らないため処理を完了できない可能性があります。";
                    }
                    String msg = String.format("前回実行した本文データ保存先変更の処理が%sにより中断しています。再開しますか？\n\n"
                                    + "必要空き容量 %s\n保存先の空き容量 %s%s",
                            reason, StringUtil.getSizeText(allEpFileSize),
                            StringUtil.getSizeText(usableSpace), extMsg);

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setCancelable(false)
                            .setMessage(msg)
                            .setPositiveButton("OK",
                                    (dialog, which) -> {
                                        convertDataFileDirChange(dataFileDirOld, path);
                                    })
                            .setNegativeButton("キャンセル",
                                    (dialog, which) -> {
                                    })
                            .show();
                });
    }

    /**
     * 前回処理を強制終了されているDB変換処理を再開する
     * @param reason
     *
     */
    public void convertDbToFileRetry(final String reason) {
        // Resume path for an interrupted DB-to-file conversion. It skips storage selection and
        // converts into the current WebNovelApplication.dataFileDir; the reason only fills the
        // prompt.
        Log.d("file", "path = " + WebNovelApplication.dataFileDir);
        String msg = String.format("前回実行したデータベースを新形式に変換する処理が%sにより中断しています。再開しますか？\n"
                + "（１）変換処理が正常に完了できなかった場合にデータが失われる可能性がありますので、事前にバックアップを作成しておく事を強く推奨します。", reason);

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("OK",
                        (dialog, which) -> {
                            convertDbToFileProcess(WebNovelApplication.dataFileDir);
                        })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * After confirmation, takes the backup guard and runs convertDbToOld on the io thread. An
     * empty result means success. Buttons and mode labels are refreshed either way, and the text
     * is shown as an error otherwise. The guard is released inside convertDbToOld, not here.
     */
    public void convertDbToOld(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("DB形式を旧形式に変換します。データ量に応じて長時間かかる事が予想されます。")
                .setPositiveButton("実行", (dialog, which) -> {
                    if (!ListUpdateDialogForLoop.beginBackup()) {
                        DialogUtils.alert(this, null, getString(R.string.in_progress_backup));
                        return;
                    }
                    showProgress();
                    Single.create(callback -> {
                            callback.onSuccess(convertDbToOld());
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                String msg = (String) result;
                                dismissProgress();
                                changeButtonVisibility();
                                refreshDbModeInfo();
                                if (StringUtil.isEmpty(msg)) {
                                    DialogUtils.alert(this, "", "完了しました");
                                    Log.d("file", "変換完了");
                                } else {
                                    DialogUtils.alert(this, "エラー", msg);
                                }
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Switches the stored mode to data-in-database and asks DataFixTool to move episode data back
     * into the database, reporting through progressBar and progressBarMsg. A null result becomes
     * "", which the caller treats as success. The finally block releases the backup guard and
     * closes the shared instance.
     */
    private String convertDbToOld() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            PreferenceValues prefValues = PreferenceValues.getInstance(this);
            // The mode is set before the conversion runs, so it is already changed if the
            // conversion throws partway.
            WebNovelApplication.setDbMode(this, WebNovelApplication.DB_MODE_DATA_AT_DB, prefValues);

            DataFixTool dft = new DataFixTool();
            String result = dft.convertDbToEpDataAtDb(db, this, progressBar, progressBarMsg);

            return result != null ? result : "";
        } finally {
            ListUpdateDialogForLoop.destroyBeginBackup();
            if (db != null) {
                helper.closeInstance(helper);
            }
        }
    }

    /**
     * Same overlay as showProgress plus a cancel button that signals DBConvertIS. dismissProgress
     * hides the button again.
     */
    private void showProgressForConvert() {
        showProgress();

        Button btn = findViewById(R.id.cancelBtn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(v -> cancelConvert());

    }

    private void cancelConvert() {
        DBConvertIS.progressData.cancel();
    }

    /**
     * Shows the determinate bar and hides the spinner; progress starts at 0 with a default wait
     * message.
     */
    private void showProgress() {
        progressBar.setProgress(0);
        progressBarMsg.setText("しばらくお待ち下さい");

        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar_spin).setVisibility(View.GONE);
    }

    /**
     * Spinner variant for steps with no measurable progress: the bar is reset and hidden, and the
     * spinner shows the given text.
     */
    private void showProgressCircle(String msg) {
        // プログレスダイアログを表示
        progressBar.setProgress(0);
        progressBarMsg.setText(msg);
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.progress_bar_spin).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the shared overlay and the cancel button. onResume uses this overlay's visibility to
     * tell whether polling is already running.
     */
    private void dismissProgress() {
        progressBarLayout.setVisibility(View.GONE);
        // キャンセルボタン
        findViewById(R.id.cancelBtn).setVisibility(View.GONE);
    }

    /**
     * Polls every 500 ms on the main looper by posting itself again until DBConvertIS reports it
     * has finished. Each unfinished tick copies progress into the bar. On finish it hides the
     * overlay and rebuilds the buttons and mode labels. Reserved messages and Crashlytics settings
     * are applied only when the activity is resumed. The posts go to the main looper, so polling
     * continues while the activity is paused.
     */
    private void checkProgress() {
        getHandler().postDelayed(()->{
            if (DBConvertIS.progressData.isFinish()) {
                dismissProgress();
                changeButtonVisibility();
                refreshDbModeInfo();
                if (isActive) {
                    PreferenceValues prefValues = PreferenceValues.getInstance(this);
                    // 予約済みメッセージを表示
                    DevelopUtil.showReservedMsg(this, prefValues);

                    // Crashlyticsに渡すデータの設定
                    WebNovelApplication.setCrashlyticsDataUserSetting(this, prefValues, FirebaseCrashlytics.getInstance());

                }
            } else {
                updateProgress();
                checkProgress();
            }
        }, 500);
    }

    /**
     * Copies the shared DBConvertIS progress into the bar and message. It runs on the main thread
     * from checkProgress.
     */
    private void updateProgress() {
        DBConvertIS.ProgressData progressData = DBConvertIS.progressData;
        progressBar.setProgress(progressData.getProgress());
        progressBar.setMax(progressData.getMax());
        progressBarMsg.setText(progressData.getProgressBarMsg());
    }

    /**
     * Lazily creates one main-looper Handler so every checkProgress repost goes through the same
     * instance.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        return handler;
    }

    /**
     * Warns that all data will be lost and calls resetDb only on the positive button.
     */
    public void confirmResetDb(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle("初期化")
                .setMessage("////// 警告 //////\n"
                        + "データベースを初期化します。\n"
                        + "全てのデータが失われます。\n"
                        + "////// 警告 //////")
                .setPositiveButton("データベースを初期化する", (dialog, which) -> {
                    resetDb();
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        });
        builder.show();
    }

    /**
     * DBリセット実行
     */
    private void resetDb() {
        // Deletes the database file under DatabaseHelper.sLock after forcing the shared connection
        // closed. It then clears the conversion status, sets file mode and cleans the data
        // directory. The worker emits "OK" or "ERROR", and the main thread restarts the app or
        // shows a toast depending on that text.
        Single.create(callback -> {
                    try {
                        synchronized (DatabaseHelper.sLock) {
                            // synchronized(DatabaseHelper.sLock)のスコープ内で接続を強制Closeする
                            DatabaseHelper.forceCloseInstance();

                            // deleteDatabase returns false when the file could not be deleted. In
                            // that case the preferences and data directory are left untouched.
                            boolean success = deleteDatabase("webnovel.db");
                            if (!success) {
                                Log.d("reset", "既存のデータベース削除に失敗しました");
                                callback.onSuccess("ERROR");
                            } else {
                                PreferenceValues prefValues = PreferenceValues.getInstance(this);
                                // DB変換処理のステータスを消す
                                prefValues.setDbConvertStatus(null);

                                // DBモードはファイルシステム
                                WebNovelApplication.setDbMode(this, WebNovelApplication.DB_MODE_DATA_AT_FILE, prefValues);

                                // dataファイルディレクトリはクリーンな状態にする
                                FileUtil.cleanDataFileDir(WebNovelApplication.dataFileDir);

                                Log.d("reset", "既存のデータベース削除に成功しました");
                                callback.onSuccess("OK");
                            }
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        callback.onSuccess("ERROR");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        callback.onSuccess("ERROR");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    String msg = (String) result;
                    if(msg.equals("OK")) {
                        restartApp("初期化が完了しました。アプリを再起動します。");
                    } else {
                        Toast.makeText(this, "初期化に失敗しました", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // アプリ再起動
    private void restartApp(String s) {
        // Restarts only after the user dismisses the alert. NEW_TASK combined with CLEAR_TASK
        // starts NovelListActivity in a fresh task with every existing activity removed, this one
        // included.
        DialogUtils.alertThenExec(this, null, s,
                (dialog, which) -> {
                    Intent intent = new Intent(this, NovelListActivity.class);
                    // タスクをクリアしてアプリを再起動
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
    }

    /**
     * Walks every episode in pages keyed by the last seen id. It starts from -1 and stops at the
     * first empty page. Each fetched episode's stored page type is checked against where its data
     * actually is: text column, blob column or data file. Unfetched ones are split by whether
     * their target has automatic updates on. Returns a six-line summary of the counts.
     */
    private String checkDbAndFilesProcess() {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            StringBuilder msg2 = new StringBuilder();
            // Local handler shadowing the field; setProgress posts bar updates through it to the
            // main thread.
            Handler handler = new Handler(getMainLooper());
            List<Episode> dataList = null;
            long id = -1;
            int current = 0;
            long epCount = 0;
            long oldDataCount = 0;
            long errDataCount = 0;
            long unfetchCount = 0;
            long unfetchCount2 = 0;
            long newDataCount = 0;
            long errCount = 0;

            long ftCount = FetchTarget.countAll(db);
            long allEpCount = Episode.countAll(db);
            // The bar maximum includes fetch targets, but current counts only episodes.
            int max = (int) (ftCount + allEpCount);

            // Cache of the owning target. It is looked up again only when the episode's
            // fetch_target_id differs from the cached one, so episodes of one target in a row cost
            // one lookup.
            FetchTarget ft = null;
            do {
                // Each call returns the page after id. The loop sets id to the last episode seen,
                // so the next call continues from there.
                dataList = Episode.debugSearchAllEp(db, id);
                for(Episode ep : dataList) {
                    id = ep.id;
                    current++;

                    boolean isErrData = false;
                    if (ep.is_fetched == 1) {
                        // Elements 4 and 5 of the array are read as booleans for text-column data
                        // and blob data.
                        Object[] epData = Episode.checkDataById(db, id);
                        boolean hasPD = (boolean) epData[4];
                        boolean hasBd = (boolean) epData[5];

                        // Type 0 is consistent only with text data present, no blob and no data
                        // file. Text present also counts as old-format data.
                        if (ep.page_data_type == 0) {
                            if (hasPD) oldDataCount++;

                            if (!hasPD) {
                                Log.d(TAG, Episode.getDebugId(ep) + " text but no text");
                                isErrData = true;
                            }
                            if (hasBd) {
                                Log.d(TAG, Episode.getDebugId(ep) + " text but has blob");
                                isErrData = true;
                            }
                            // A failed file lookup raises errCount (check failures) and does not
                            // mark the episode inconsistent.
                            try {
                                File file
                                        = FileUtil.getEpDataFileObject(ep.fetch_target_id, ep.id);
                                if (file != null && file.exists()) {
                                    Log.d(TAG, Episode.getDebugId(ep) + " text but has file");
                                    isErrData = true;
                                }
                            } catch (Exception e) {
                                Log.d(TAG, Episode.getDebugId(ep) + " text but error : " + e.getMessage());
                                errCount++;
                            }
                        } else if (ep.page_data_type == 1) {
                            if (hasBd) oldDataCount++;

                            if (hasPD) {
                                Log.d(TAG, Episode.getDebugId(ep) + " blob but has text");
                                isErrData = true;
                            }

                            if (!hasBd) {
                                Log.d(TAG, Episode.getDebugId(ep) + " blob but no blob");
                                isErrData = true;
                            }

                            try {
                                File file
                                        = FileUtil.getEpDataFileObject(ep.fetch_target_id, ep.id);
                                if (file != null && file.exists()) {
                                    Log.d(TAG, Episode.getDebugId(ep) + " blob but has file");
                                    isErrData = true;
                                }
                            } catch (Exception e) {
                                Log.d(TAG, Episode.getDebugId(ep) + " blob but error : " + e.getMessage());
                                errCount++;
                            }
                        } else if (ep.page_data_type == 3) {
                            if (hasPD) {
                                Log.d(TAG, Episode.getDebugId(ep) + " file but has text");
                                isErrData = true;
                            }
                            if (hasBd) {
                                Log.d(TAG, Episode.getDebugId(ep) + " file but has blob");
                                isErrData = true;
                            }

                            try {
                                File file
                                        = FileUtil.getEpDataFileObject(ep.fetch_target_id, ep.id);
                                if (file != null && file.exists()) {
                                    newDataCount++;
                                } else {
                                    Log.d(TAG, Episode.getDebugId(ep) + " file but no file");
                                    isErrData = true;
                                }
                            } catch (Exception e) {
                                Log.d(TAG, Episode.getDebugId(ep) + " file but error : " + e.getMessage());
                                errCount++;
                            }
                        }
                    } else {
                        // 未取得
                        if (ft == null || ft.id != ep.fetch_target_id) {
                            ft = FetchTarget.findById(db, ep.fetch_target_id);
                        }
                        // A missing target (null) falls into the not-auto-updated count.
                        if (ft != null && ft.enable_update == 1) {
                            unfetchCount2++;
                        } else {
                            unfetchCount++;
                        }
                    }

                    if(isErrData) {
                        errDataCount++;
                    }
                }

                // Called once per page with the cumulative count. Because setProgress only posts
                // on multiples of 100, the bar moves only when a page ends on such a count.
                setProgress(handler, current, max);

                // The break comes after the progress call, so the final empty page still passes
                // through setProgress.
                if (dataList.size() <= 0) {
                    break;
                }

            } while (true);

            Log.d(TAG, String.format("epCount = %s , oldData = %s , errData = %s ",
                    epCount, oldDataCount, errDataCount));

            msg2.append(String.format("旧形式のデータ = %s件\n", oldDataCount));
            msg2.append(String.format("新形式のデータ = %s件\n", newDataCount));
            msg2.append(String.format("不整合データ = %s件\n", errDataCount));
            msg2.append(String.format("チェック失敗 = %s件\n", errCount));
            msg2.append(String.format("未DL = %s件\n", unfetchCount2));
            msg2.append(String.format("未DL(自動更新対象外) = %s件", unfetchCount));

            return msg2.toString();

        } finally {
            if (db != null) {
                helper.closeInstance(helper);
            }
        }
    }

    /**
     * Posts a bar and text update to the main thread only when _i is a multiple of 100. For 250
     * items updated one at a time, it posts at 100 and 200, so the final count is not shown. The
     * values are captured in the lambda, so later changes do not affect a pending post.
     */
    private void setProgress(Handler handler, int _i, int allCount) {
        if (_i % 100 == 0) {
            handler.post(() -> {
                progressBar.setProgress(_i);
                progressBar.setMax(allCount);
                progressBarMsg.setText(_i + "/" + allCount);
            });
        }
    }

    /**
     * Runs checkDbAndFilesProcess on the io thread behind a spinner and shows its summary. The
     * process throws rather than returning text on failure, and the subscriber has no error
     * consumer.
     */
    public void checkDbAndFile(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("DB整合性チェック")
                .setMessage("本文データの分離（新形式への変換）状態、本文データファイルの存在チェックを行います。\n")
                .setPositiveButton("実行", (dialog, which) -> {
                    showProgressCircle("しばらくお待ち下さい");
                    Single.create(callback -> {
                                callback.onSuccess(checkDbAndFilesProcess());
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                String msg = (String) result;
                                DialogUtils.alert(this, "", msg);
                                dismissProgress();
                            });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Deletes episode data files under the internal files directory and under every external files
     * directory, leaving the database rows as they are.
     */
    public void deleteEpDataFile(View view) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("")
                .setMessage("全ての本文データファイルを強制削除します（DBはそのまま）")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    showProgress();
                    Completable.fromAction(
                            () -> {
                                FileUtil util = new FileUtil();
                                util.deleteAllEpFile(FileUtil.getInternalFileDir(this));
                                for(File dir : FileUtil.getExternalFilesDirs(this)) {
                                    util.deleteAllEpFile(dir);
                                }
                            }
                            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( () -> {
                        dismissProgress();
                        DialogUtils.alert(this, "", "完了しました");
                    });
                })
                .setNegativeButton("キャンセル",
                        (dialog, which) -> {
                        })
                .show();
    }

    /**
     * Any result other than RESULT_OK returns at once, so cancelled results never reach super. A
     * successful ZIP pick first asks for the episode storage directory and then starts
     * fixLoadBkZipProcess with the item chosen there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent resultIntent) {
        Log.i("onActivityResult", "requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (resultCode) {
            case RESULT_OK:
                break ;
            default:
                return ;
        }

        if(requestCode == REQUEST_CODE_FIX_LOAD_BK_ZIP) {
            Uri file = resultIntent.getData();
            // 保存先選択
            selectEpDataFileDir((dialogInterface, i) -> {
                // The listener runs when the positive button is pressed, so selectedItem holds the
                // row chosen in the dialog at that moment.
                fixLoadBkZipProcess(file, selectedItem);
            });
            return;
        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * Restores a ZIP backup while converting it to the file format. It deletes the current
     * database and extracts the backup into temp.db on the directory with the most free space,
     * writing episode files into the chosen directory. It then copies targets and episodes from
     * temp.db into a fresh live database. The empty string signals success; any other text is an
     * error message. A debug log of every step is sent from the finally block.
     */
    private void fixLoadBkZipProcess(final Uri file, DirData dirData) {
        Single.create(callback -> {
            // The guard is taken inside the worker, so a refusal comes back as a message through
            // onSuccess rather than a dialog on the click.
            if (!ListUpdateDialogForLoop.beginBackup()) {
                callback.onSuccess(getString(R.string.in_progress_backup));
                return;
            }
            StringBuilder bd = new StringBuilder();

            /**
             * 既存のデータベース削除
             */
            synchronized (DatabaseHelper.sLock) {
                DatabaseHelper.forceCloseInstance();

                File curDb = getDatabasePath("webnovel.db");
                if (curDb.exists()) {
                    if (!deleteDatabase("webnovel.db")) {
                        String msg = "既存のデータベース削除に失敗しました";
                        Log.d("reset", msg);

                        // This early return and the guard refusal above both happen before the
                        // outer try, so neither sends the debug log.
                        callback.onSuccess(msg);
                        ListUpdateDialogForLoop.destroyBeginBackup();
                        return;
                    } else {
                        PreferenceValues prefValues = PreferenceValues.getInstance(this);
                        // DB変換処理のステータスを消す
                        prefValues.setDbConvertStatus(null);

                        // DBモードはファイルシステム
                        WebNovelApplication.setDbMode(this, WebNovelApplication.DB_MODE_DATA_AT_FILE, prefValues);

                        // dataファイルディレクトリはクリーンな状態にする
                        FileUtil.cleanDataFileDir(WebNovelApplication.dataFileDir);

                        Log.d("reset", "既存のデータベース削除に成功しました");
                        bd.append("DB削除: OK").append("\n");
                    }
                }
            }

            boolean isDeveloper = DevelopUtil.isDeveloper();

            // ProgressBarのhandler
            Handler handler = new Handler(getMainLooper());
            FileUtil util = new FileUtil();
            PreferenceValues prefValues = PreferenceValues.getInstance(this);
            // The worker is off the main thread, so the spinner is shown through runOnUiThread.
            runOnUiThread(()->{
                // プログレスダイアログを表示
                showProgressCircle("しばらくお待ち下さい");
            });

            try {
                // Try-with-resources closes the cursor, stream and descriptor in reverse order,
                // including on the exception path.
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(file, "r");
                     FileInputStream fs = new FileInputStream(pfd.getFileDescriptor());
                     var cursor = getContentResolver().query(file, null, null, null, null)) {
                    cursor.moveToFirst();
                    // ファイルのサイズは使ってない
                    var fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));

                    /**
                     * 本文データの保存先
                     */
                    String dataFileDir = selectedItem.getPath();
                    File dataDir = util.getEpDataDir(dataFileDir);
                    bd.append("dataFileDir: ").append(dataFileDir).append("\n");
                    prefValues.setDataFileDir(dataFileDir);
                    WebNovelApplication.setDbMode(this, WebNovelApplication.DB_MODE_DATA_AT_FILE, prefValues);

                    // 空き容量が最大の保存先に一時DBを置く
                    DirData tempDir = null;
                    long maxFree = 0;
                    for(DirData data : dirDataList) {
                        bd.append("DirData: ").append(data.getPath()).append(" : ").append(data.getFree()).append("\n");
                        if (data.getFree() > maxFree) {
                            maxFree = data.getFree();
                            tempDir = data;
                        }
                    }
                    var tempDB = new File(tempDir.getFile(), "temp.db");
                    var tempDBPath = tempDB.getPath();
                    bd.append("tempDbPath: ").append(tempDBPath).append("\n");

                    // 一時ファイルにDBデータを復元し、本文データを新形式に変換する
                    MessageProgress mProgress = new FixMessageProgress(progressBar, progressBarMsg);
                    // A return of 0 means extraction succeeded; anything else skips the copy and
                    // reports the code in the log.
                    int ret = util.readZipBkFile(this,
                            fs, tempDBPath, dataDir.getPath(), mProgress);
                    // 本文データをベースDBに登録
                    if (ret == 0) {
                        bd.append("ZIP解凍: OK");
                        bd.append("\n");
                        // The live database was deleted above, so this open gives an empty
                        // database that receives the copied rows.
                        var helper = DatabaseHelper.getInstance(getApplicationContext());
                        var newDB = helper.getWritableDatabase();
                        SQLiteDatabase tempDB2 = null;
                        try {
                            // temp.db is opened read-only; it is only a source.
                            tempDB2 = SQLiteDatabase.openDatabase(tempDBPath, null,
                                    (SQLiteDatabase.OPEN_READONLY));
                            bd.append("新DB open: OK").append("\n");

                            int progressCount = 0;
                            long ftCount_ = FetchTarget.countAll(tempDB2);
                            long epCount_ = Episode.countAll(tempDB2);
                            int maxCount = (int)(ftCount_ + epCount_);
                            // ft
                            var fts2 = FetchTarget.searchAll(tempDB2);
                            long ftCnt = 0;
                            // All fetch targets are inserted before any episode.
                            for (var ft2 : fts2) {
                                FetchTarget.insertFetchTarget(newDB, ft2);

                                ftCnt++;
                                progressCount++;
                                setProgress(handler, progressCount, maxCount);
                            }
                            bd.append("ftCnt:").append(ftCnt).append("\n");
                            bd.append("新DB ft insert: OK").append("\n");

                            // ep
                            var eps2 = Episode.debugSearchAllEp(tempDB2, -1L);
                            long id = -1;
                            long epCnt = 0;
                            long epConvertCnt = 0;
                            long epFileErrCnt = 0;
                            long epNotFetchedCnt = 0;
                            do {
                                if (eps2.size() <= 0)
                                    break;

                                for(var ep : eps2) {
                                    // LastIdを更新
                                    id = ep.id;

                                    if (ep.is_fetched == 1) {
                                        // Fetched episodes not yet of type 3 load their page data
                                        // from temp.db before insert and count as converted. The
                                        // static FileUtil.LAST_SAVE_FILE_IS_ERR is read right
                                        // after each insert to count file-save failures.
                                        if (ep.page_data_type != 3) {
                                            ep.loadPageData(tempDB2);
                                            Episode.insert(newDB, ep);
                                            epConvertCnt++;
                                            // ファイルエラーがある場合
                                            if (FileUtil.LAST_SAVE_FILE_IS_ERR) {
                                                epFileErrCnt++;
                                            }
                                        } else {
                                            // Episodes already of type 3 are flagged with
                                            // forcepageDataTypeToFile before insert and are not
                                            // counted as converted.
                                            ep.forcepageDataTypeToFile = true;
                                            Episode.insert(newDB, ep);
                                        }
                                    } else {
                                        // 未取得
                                        epNotFetchedCnt++;
                                        Episode.insert(newDB, ep);
                                    }

                                    epCnt++;
                                    progressCount++;
                                    setProgress(handler, progressCount, maxCount);
                                }

                                // Fetches the next page after the last id seen; the check at the
                                // top of the loop ends it on an empty page.
                                eps2 = Episode.debugSearchAllEp(tempDB2, id);
                            } while(true);

                            bd.append("epCnt:").append(epCnt).append("\n");
                            bd.append("epConvertCnt:").append(epConvertCnt).append("\n");
                            bd.append("epFileErrCnt:").append(epFileErrCnt).append("\n");
                            bd.append("epNotFetchedCnt:").append(epNotFetchedCnt).append("\n");

                        } finally {
                            // The shared live connection and the read-only temp connection are
                            // both closed even if a copy step throws.
                            if (newDB != null) {
                                helper.closeInstance(helper);
                            }
                            if (tempDB2 != null) {
                                tempDB2.close();
                            }
                        }
                        bd.append("新DB ep insert: OK").append("\n");
                        // temp.db is deleted only on this success path; after a failed extraction
                        // or an exception it stays on disk.
                        tempDB.delete();
                        bd.append("temp.db delete: OK").append("\n");
                        bd.append("dbMode(a):").append(prefValues.getDbMode()).append("\n");
                        bd.append("dataFileDir(a):").append(prefValues.getDataFileDir()).append("\n");
                        // 設定を戻す
                        prefValues.setDataFileDir(dataFileDir);
                        WebNovelApplication.setDbMode(this, WebNovelApplication.DB_MODE_DATA_AT_FILE, prefValues);

                        // 終了処理
                        callback.onSuccess("");

                    } else {
                        bd.append("ZIPファイルの解凍に失敗").append(ret).append("\n");
                        callback.onSuccess("ZIPファイルの解凍に失敗しました");

                    }

                }
                catch (Exception e) {
                    bd.append("exception:").append(e.getMessage()).append("\n");
                    callback.onSuccess("エラーが発生しました");
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.recordException(e);
                }

            } finally {
                // Runs on every path that reaches the outer try: the guard is released and the
                // step log is sent with line feeds converted.
                ListUpdateDialogForLoop.destroyBeginBackup();
                String logMsg = bd.toString();
                Log.d("FixDb", logMsg);

                // ログ通知
                Map<String, Object> logData = DevelopUtil.getDebugParamBase(this);
                logData.put("desc", "ZIP復元＆変換");
                logData.put("log", DevelopUtil.convertLineFeedForFirestore(logMsg));
                DevelopUtil.sendDebugData(this, "debug/fixLoadZip", logData);
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    String msg = (String) result;

                    // 終了処理
                    if (StringUtil.isEmpty(msg)) {
                        restartApp("復元が完了しました。アプリを再起動します。");
                    } else {
                        DialogUtils.alert(this, "", msg);
                    }
                    dismissProgress();
                });
    }

    /**
     * Loads candidate directories on the io thread, then shows a single-choice list with the
     * current directory preselected. The caller's listener becomes the positive button. The list
     * and the preselected item are stored in dirDataList and selectedItem, which
     * fixLoadBkZipProcess reads afterwards.
     */
    private void selectEpDataFileDir(DialogInterface.OnClickListener listener) {
        showProgress();
        Single.create(callback -> {
            List<DirData> result = FileUtil.getDataDirList(this);
            callback.onSuccess(result);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgress();
                    List<DirData> dirDataList_ = (List<DirData>)result;
                    if (dirDataList_ == null || dirDataList_.size() == 0) {
                        Toast.makeText(this, "保存先候補の取得に失敗", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int checkedIndex = 0;
                    String curDataFileDir = WebNovelApplication.dataFileDir;
                    for (int i = 0; i < dirDataList_.size(); i++) {
                        String checkPath = dirDataList_.get(i).getPath();
                        if (checkPath.equals(curDataFileDir)) {
                            checkedIndex = i;
                            break;
                        }
                    }
                    selectedItem = dirDataList_.get(checkedIndex);
                    dirDataList = dirDataList_;

                    ArrayAdapter<DirData> adapter = new ArrayAdapter<>(this,
                            R.layout.my_select_dialog_singlechoice, dirDataList);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("本文データ保存先を選択")
                            .setSingleChoiceItems(adapter, checkedIndex,
                                    (dialog, id) -> {
                                        // idには、選択したリスト番号が入っています。
                                        selectedItem = adapter.getItem(id);
                                        Log.d("file", selectedItem.toString());
                                    }
                            )
                            .setPositiveButton("決定", listener);
                    AlertDialog alert = builder.create();
                    alert.show();
                });
    }

    /**
     * Runs on every return to the screen. It shows reserved messages, refreshes Crashlytics user
     * settings, recreates the activity when changeTheme is set and marks the activity active.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("file", "fixDb resume");

        PreferenceValues prefValues = PreferenceValues.getInstance(this);
        // 予約済みメッセージを表示
        DevelopUtil.showReservedMsg(this, prefValues);
        // Crashlyticsに渡すデータの設定
        WebNovelApplication.setCrashlyticsDataUserSetting(this, prefValues, FirebaseCrashlytics.getInstance());

        if (changeTheme) {
            DevelopUtil.setTheme(prefValues, this);
            changeTheme = false;
            recreate();
        }
        isActive = true;

        // When a conversion is still running but the overlay is hidden, as after recreate, the
        // cancel overlay is shown again and polling restarts. A visible overlay means polling is
        // already active, which avoids a second loop.
        if (DBConvertIS.isProcessing && progressBarLayout.getVisibility() == View.GONE) {
            Log.d("file", "checkProgressの再開");
            showProgressForConvert();
            checkProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a conversion finishing while paused does not show reserved messages on a
        // hidden screen.
        isActive = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("file", "fixDb restart");

        PreferenceValues prefValues = PreferenceValues.getInstance(this);
    }


    @Override
    public void onBackPressed() {
        Log.d("debug", "onBackPressed");
        // Back is ignored while DBConvertIS reports a conversion in progress, so the screen cannot
        // be left mid-conversion by the back key.
        if (DBConvertIS.isProcessing) {
            return ;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int groupId = item.getGroupId();

        // The home item appears only when allowBack enabled the up arrow in onCreate; pressing it
        // just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
