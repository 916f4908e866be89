/*
 * Guides the user through repairing broken fetch targets with dialogs, running each database step
 * on the IO scheduler and handling its outcome on the main thread. showConfirm must run first
 * because it stores the progress and finish callbacks that checkFt and fixFt call later. Each
 * background step takes the DatabaseHelper instance and closes it in finally once a database was
 * obtained. Any exception thrown inside Single.create reaches the error handler.
 */
package com.solleto.novel.logic;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Flow: showConfirm, then checkFt lists broken targets, then fixFt deletes them on OK. Every
 * cancel and fixFt outcome calls onFinished; a checkFt error shows an alert and calls onFinished.
 */
public class DbCheck{
    /**
     * Set by showConfirm; null until then.
     */
    private OnFinishedListener onFinishedListener;
    private ShowProgressCallback showProgressCallback;
    /**
     * Runs after the user accepts the list from checkFt. It emits "OK" only after every id has
     * been processed, so the success alert is never shown when a deletion throws.
     */
    private void fixFt(Activity activity, List<ErrorData> errList){
        Single.create((callback) -> {
            DatabaseHelper helper = DatabaseHelper.getInstance(activity);
            SQLiteDatabase db = null;
            try{
                db = helper.getWritableDatabase();
                for(ErrorData err : errList){
                    Log.d("debug", "delete " + err.id +" : " + err.title);
                    FetchTarget.deleteAllEpisodeByDeleteSql(db, err.id);
                }
                callback.onSuccess("OK");
            }finally {
                if(db != null){
                    DatabaseHelper.closeInstance(helper);
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (res) -> {
                          // onFinished is the alert's click handler, so finishing waits for the
                          // user's click on the completion message.
                          DialogUtils.alertThenExec(activity, "","破損データの削除が完了しました。", (dialogInterface, i) -> {
                              onFinishedListener.onFinished();
                          });
                        },(throwable)->{
                            // On error the alert is shown and onFinished is called at once,
                            // without waiting for the user.
                            DialogUtils.alert(activity, "", "エラーが発生しました。\n\n" + throwable.getLocalizedMessage());
                            onFinishedListener.onFinished();
                        }
                );
    }

    /**
     * Collects the ids that FetchTarget.checkErrorIds flags, together with their titles, then asks
     * whether to delete them.
     */
    public void checkFt(Activity activity){
        Single.create((callback) -> {
            DatabaseHelper helper = DatabaseHelper.getInstance(activity);
            SQLiteDatabase db = null;
            List<ErrorData> errList;
            try{
                db = helper.getWritableDatabase();
                List<Long> list = FetchTarget.checkErrorIds(db);
                errList = new ArrayList<>();
                for(long ftId : list){
                    String title = FetchTarget.getTitleFromErrorRow(db, ftId);
                    errList.add(new ErrorData(ftId, title));
                }
                callback.onSuccess(errList);
            }finally{
                if(db != null){
                    DatabaseHelper.closeInstance(helper);
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (result) -> {
                            // The Single is untyped, so the list emitted above is cast back here.
                            List<ErrorData> errList = (List<ErrorData>) result;
                            StringBuilder sb = new StringBuilder();
                            sb.append("以下の小説データが破損しています。次の処理でこれらのデータを完全に削除します。");
                            sb.append("\n\n");
                            sb.append("キャンセルした場合はこのままアプリを起動しますが、破損データへのアクセスが発生するとアプリが強制終了します。");
                            sb.append("\n\n");
                            // Each title gets its own line; an empty list still shows the prompt,
                            // with no titles.
                            for(ErrorData err : errList){
                                sb.append(err.title).append("\n");
                            }

                            DialogUtils.alert(activity, "", sb.toString(),"OK",
                                    (dialog, which) -> {
                                        showProgressCallback.show("削除中...");
                                        fixFt(activity, errList);
                                    },
                                    "キャンセル",
                                    (dialog, which) -> {
                                        // Cancelling skips deletion and ends the flow.
                                        onFinishedListener.onFinished();
                                    }
                                    );

                        },(throwable)->{
                            DialogUtils.alert(activity, "", "エラーが発生しました。\n\n" + throwable.getLocalizedMessage());
                            onFinishedListener.onFinished();
                        }
                );
    }

    /**
     * Entry point: stores both callbacks, then asks before starting the check; cancelling calls
     * onFinished without touching the database.
     */
    public void showConfirm(Activity activity, ShowProgressCallback showProgressCallback, OnFinishedListener onFinishedListener){
        this.showProgressCallback = showProgressCallback;
        this.onFinishedListener = onFinishedListener;

        DialogUtils.alert(activity, "", "データベースの破損を検出しました。破損データを特定するためチェック処理を開始します。完了までアプリを閉じずにお待ち下さい。" +
                        "\n\n" +
                        "キャンセルした場合はこのままアプリを起動しますが、破損データへのアクセスが発生するとアプリが強制終了します。",
                "OK",
                (dialog, which)->{
                    this.showProgressCallback.show("チェック中...");
                    checkFt(activity);
                },
                "キャンセル",
                (dialog, which) -> {
                  this.onFinishedListener.onFinished();
                });
    }


    public interface ShowProgressCallback{
        public void show(String title);
    }
    public interface OnFinishedListener{
        public void onFinished();
    }
    /**
     * Pairs a broken fetch target id with its title for display and deletion; the boxed id is
     * unboxed, so a null id would throw.
     */
    public static class ErrorData{
        public ErrorData(Long id, String title){
            this.id = id;
            this.title = title;
        }
        public long id;
        public String title;
    }
}
