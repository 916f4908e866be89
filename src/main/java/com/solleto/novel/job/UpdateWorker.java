/*
 * Runs table-of-contents updates for saved novels as WorkManager work: one novel when an ID is
 * given, otherwise a list of novels chosen by group or by auto-update target, plus an optional
 * pass through the Narou novel API. doWork copies the input Data into fields, sets a deadline, and
 * hands the fetching to ListUpdateDialog or ListUpdateDialogForLoop through one shared
 * ProgressManager. That manager's cancel check combines the notification's cancel button, a
 * WorkManager stop and the deadline. A run that stops early saves its partial counts as JSON in
 * preferences, and after a deadline it also enqueues a follow-up run with the same parameters,
 * which merges those counts and clears them when it finishes. The static request builders create
 * the network-constrained, expedited requests that start this worker.
 */
package com.solleto.novel.job;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.file.ThreadSafeFileManager;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.ui.SettingsActivity;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;
import com.solleto.novel.util.WorkerProgressManager;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 目次更新を行うWorker
 * 1つの作品の目次更新と、定期自動更新・複数作品の更新を処理する
 */
public class UpdateWorker extends Worker {
	private static final String TAG = "UpdateWorker";
	// 1つの作品の更新
	public static final String WORKER_TAG_FOR_SINGLE = "com.solleto.novel.UpdateWorker";
	// 複数作品の更新
	public static final String WORKER_TAG_FOR_MULTI_API = "com.solleto.novel.UpdateWorkerA"; // なろう小説API
	/**
	 * Tag for multi-novel and auto-update runs; the Narou-API-only request carries the separate
	 * API tag above instead.
	 */
	public static final String WORKER_TAG_FOR_MULTI = "com.solleto.novel.UpdateWorkerM";
	public static final String UNIQUE_WORK_NAME_FOR_MULTI = "MultiUpdate";
	/**
	 * File that receives one JSON array per line, [log, msg], for each result message a
	 * multi-novel run reports.
	 */
	public static final String LOG_FILE_NAME = "updwk.log";
	
	// 作品ID
	private long ftId;
	// 呼び出し元
	CallFrom callFrom;
	/**
	 * Raw enum name from the input, kept as a string so continuation requests can pass it on
	 * unchanged.
	 */
	private String callFromName;
	
	// DLするかしないかのフラグ
	private boolean download;
	
	// 改稿しかないページをDLするかどうか
	private boolean downloadUpdatedEp;
	// 継続中かどうかのフラグ
	private boolean isContinue;
	/**
	 * When true, a successful single update also checks for and downloads revised episodes before
	 * reporting.
	 */
	private boolean forceCheckUpdatedEp;
	/**
	 * Passed to ListUpdateDialog for single-novel runs and carried into continuation requests.
	 */
	private boolean forceAllIndexPage;
	// グループ更新のグループ（なければnull）
	private String group;
	/**
	 * True only for requests built by getRequestForNarouAPI; it skips the regular per-site update
	 * loop.
	 */
	private boolean isOnlyNarouAPI;
	
	// 開始時間
	private Date startTime;
	// 処理の終了期限
	private Date limitTime;
	
	/**
	 * Input Data keys; an absent long ID reads as -1, which selects the multi-novel path.
	 */
	static final String PARAM_FT_ID = "FT_ID";
	static final String PARAM_CALL_FROM = "CALL_FROM";
	static final String PARAM_DOWNLOAD = "DOWNLOAD";
	static final String PARAM_DOWNLOAD_UPDATED_PAGE = "DOWNLOAD_UPDATED_PAGE";
	static final String PARAM_CONTINUE = "CONTINUE";
	private static final String PARAM_CHECK_UPDATED_EP = "PARAM_CHECK_UPDATED_EP";
	private static final String PARAM_FORCE_ALL_INDEX_PAGE = "PARAM_FORCE_ALL_INDEX_PAGE";
	static final String PARAM_GROUP = "GROUP";
	private static final String PARAM_ONLY_NAROU_API = "PARAM_ONLY_NAROU_API";
	
	/**
	 * Broadcast action sent by the progress notification's cancel button; the receiver also checks
	 * its NOTIFY_ID extra.
	 */
	private static final String CANCEL_ACTION = "com.solleto.novel.CANCEL_UPD";
	private static final String PROGRESS = "PROGRESS";
	/**
	 * Progress notification ID; onFinish cancels it, and the receiver acts only on cancel
	 * broadcasts carrying this ID.
	 */
	int notifyId = ListUpdateDialog.NOTIFY_ID;

	/**
	 * Result messages use the next ID, so cancelling the progress notification in onFinish leaves
	 * the result visible.
	 */
	int notifyIdResult = notifyId + 1;
	/**
	 * At most one of these is set per run: listUpdateDialog for a single novel, task for several.
	 */
	ListUpdateDialog listUpdateDialog;
	ListUpdateDialogForLoop task;
	BroadcastReceiver receiver;
	// 通知タイトル
	String title = "目次更新";
	/**
	 * Text for the first notification, shown before any progress is known.
	 */
	final String starting = "準備中...";
	public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Returns success for most endings, including bad parameters, a missing novel, a lost SD card
	 * and a run saved for continuation, so WorkManager does not retry them. It returns failure
	 * only when the single-novel index update ends by deadline or system stop, and it rethrows
	 * unexpected exceptions after notifying. The outer finally always releases the wake lock and
	 * runs onFinish.
	 */
	@NonNull
	@SuppressLint("RestrictedApi")
	@Override
	public ListenableWorker.Result doWork() {
		PowerManager.WakeLock wakelock = null;
		Context context = getApplicationContext();
		try {
			startTime = new Date();
			
			// Below API 34 the worker runs in the foreground with a 7-day deadline (604800 s).
			// From API 34 on it posts an ordinary notification with a cancel button and allows
			// only 540 s, about 9 minutes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				Log.d("SDK34", "SDK < 34");
				setForegroundAsync(createForegroundInfo(starting));
				limitTime = TimeUtil.getOffsetDateBySecond(startTime, 60 * 60 * 24 * 7); // 7日
			} else {
				Log.d("SDK34", "SDK >= 34");
				NotificationHelper.notifyWithCancelBtn(context, notifyId, title, starting, CANCEL_ACTION);
				limitTime = TimeUtil.getOffsetDateBySecond(startTime, 540); // 9分
			}
			
			// broadcast
			setReceiver();
			Data inputData = getInputData();
			ftId = inputData.getLong(PARAM_FT_ID, -1);
			callFromName = inputData.getString(PARAM_CALL_FROM);
			download = inputData.getBoolean(PARAM_DOWNLOAD, false);
			downloadUpdatedEp = inputData.getBoolean(PARAM_DOWNLOAD_UPDATED_PAGE, false);
			isContinue = inputData.getBoolean(PARAM_CONTINUE, false);
			forceCheckUpdatedEp = inputData.getBoolean(PARAM_CHECK_UPDATED_EP, false);
			forceAllIndexPage = inputData.getBoolean(PARAM_FORCE_ALL_INDEX_PAGE, false);
			group = inputData.getString(PARAM_GROUP);
			isOnlyNarouAPI = inputData.getBoolean(PARAM_ONLY_NAROU_API, false);
			
			// Without a caller name the path cannot be chosen; valueOf below also needs the exact
			// name of a CallFrom constant.
			if(callFromName == null) {
				showResultNotification("パラメータが不正です");
				return ListenableWorker.Result.success();
			}
			callFrom = CallFrom.valueOf(callFromName);
			
			boolean isAutoUpdate = false;
			
			if(callFrom == CallFrom.AutoUpdate) {
				SettingsActivity.checkAndSetLogIgnoringBatteryOpt(context);
				isAutoUpdate = true;
				// 自動更新サービス
				PreferenceValues prefs = PreferenceValues.getInstance(context);
				// Optional wake lock for 30 minutes (60*1000*30 = 1,800,000 ms); the timeout
				// releases it even if the finally block is not reached.
				if (prefs.isEnableKeepWakeup()) {
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					int term = 60 * 1000 * 30;
					wakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WebNovel:MyTag");
					wakelock.acquire(term);
				}
				// SDカードの喪失チェック
				if(!WebNovelApplication.checkSdCardLostForJob()) {
					BackgroundUpdate.logger.add(context, "SDカード喪失で中断");
					showResultNotification(context.getString(R.string.card_lossed));
					return ListenableWorker.Result.success();
				}
				ListUpdateDialogForLoop.beginMultiUpdate(context);
			}
			SQLiteDatabase db = null;

			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
			try {
				db = dbHelper.getWritableDatabase();

				// Shared with whichever update object runs below; its cancel checker returns true
				// on a cancel press, a system stop or the deadline.
				progressManager = new ProgressManager(notifyId, CANCEL_ACTION, title);
				progressManager.setWorker(this);
				progressManager.setCancelChecker(() -> {
					return isCancelled();
				});
				WebNovelApplication.pixivApiStop = false;
				Log.d(TAG, "UpdateWorker start!");
				// -1 is both the missing-key default and the value every multi request stores, so
				// any real ID selects the single-novel path.
				if (ftId != -1) {
					FetchTarget ft = FetchTarget.findById(db, ftId);
					if (ft == null) {
						showResultNotification("データが見つかりません");
						return ListenableWorker.Result.success();
					}
					listUpdateDialog = new ListUpdateDialog(null, WebNovelApplication.getUA(), ft, context, download);
					listUpdateDialog.notifyId = notifyId;
					listUpdateDialog.isSingleTarget = true;
					listUpdateDialog.setProgressManager(progressManager);
					listUpdateDialog.forceCheckUpdatedEp = forceCheckUpdatedEp;
					listUpdateDialog.forceAllIndexPage= forceAllIndexPage;
					final int num = 1;
					final int total = 1;
					progressManager.setFtProgress(num, total);
					progressManager.setFtTitle(ft.getTitle());
					progressManager.notifyUpdate(context);
					
					PreferenceValues prefs = PreferenceValues.getInstance(context);
					// -1 means the index has not been updated yet. A value saved by an interrupted
					// run of the same novel is reused, so a continuation goes straight to
					// downloading.
					int result = -1;
					int kaikoDLCount = 0;
					ResultInfo info = getResultInfoSingle();
					if (info != null) {
						result = info.updateResult;
					}
					
					// 前回の途中経過がなければ目次を更新する
					if (result == -1) {
						listUpdateDialog.update(ft, db);
						result = listUpdateDialog.result;
					}
					// Result 2 turns off the download step; any other value keeps the requested
					// download setting.
					if (result == 2) {
						download = false;
					}
					
					// 制限時間切れたらここで終わる
					if (!isSystemCancel() && isTimeout()) {
						resultNotify("制限時間内に完了しませんでした", context);
						return ListenableWorker.Result.failure();
					}
					
					if(isSystemCancel()) {
						// worker終了
						WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG_FOR_SINGLE);
						resultNotify("処理時間が長いため強制終了されました", context);
						return ListenableWorker.Result.failure();
					}
					
					if (download) {
						// 継続実行用に更新結果を保存
						if (getResultInfoSingle() == null) {
							info = new ResultInfo();
							info.ftId = ftId;
							info.updateResult = result;
							prefs.setUpdateResultInfo(new Gson().toJson(info));
						}
						listUpdateDialog.sendMessageUpdResult(ft);

						progressManager.changeProcessName("ダウンロード");
						listUpdateDialog.doDownload(db, ft, ft.getTitle() + " DL中");
						if (downloadUpdatedEp) {
							try {
								// Downloads revised episodes through DownloadWorker. On any
								// exception it reports an error broadcast, clears the saved
								// progress and ends with success.
								kaikoDLCount = DownloadWorker.downloadUpdatedEp(context, db, progressManager, ft);
							} catch (Exception e) {
								e.printStackTrace();
								FirebaseCrashlytics.getInstance().recordException(e);
								BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH", "エラーが発生しました");
								prefs.setUpdateResultInfo("");
								return ListenableWorker.Result.success();
							}
						}
						
						// Interrupted during downloads: the counts saved by earlier runs are
						// merged into the dialog and the revision counts are summed, then the
						// totals are saved again, so progress builds up across runs. Example: 5
						// revised downloads saved before plus 3 now stores kaikoCnt 8.
						if (isSystemCancel() || isTimeout()) {
							info = getResultInfoSingle();
							if (info != null) {
								listUpdateDialog.mergeResultInfo(info);
								result = listUpdateDialog.result;
								kaikoDLCount += info.kaikoCnt;
							}
							info = new ResultInfo();
							info.ftId = ftId;
							info.errorLogMsg = listUpdateDialog.errorLogMsg;
							info.updatedEpCount = listUpdateDialog.updatedEpCount;
							info.newPageCount = listUpdateDialog.newPageCount;
							info.downloadCount = listUpdateDialog.downloadCount;
							info.kaikoCnt = kaikoDLCount;
							info.updateResult = result;
							prefs.setUpdateResultInfo(new Gson().toJson(info));
							// Only a timeout queues a continuation. After a system stop the saved
							// progress stays until a later single run of the same novel reads it.
							if (!isSystemCancel() && isTimeout()) {
								// 継続
								execContinueDl();
							}
							return ListenableWorker.Result.success();
						}
					}

					// A finished continuation merges the counts from earlier runs so the final
					// message covers the whole job.
					info = getResultInfoSingle();
					if (info != null) {
						listUpdateDialog.mergeResultInfo(info);
						result = listUpdateDialog.result;
						kaikoDLCount += info.kaikoCnt;
					}
					DevelopUtil.refreshDownloadCount(context, db);
					String message = listUpdateDialog.errorLogMsg;

					// An error log replaces the summary. Otherwise result 0 gives a new-page
					// count, or a revision report when forceCheckUpdatedEp is set, and any other
					// result gives an empty message.
					if (!StringUtil.isNotEmpty(message)) {
						if(result == 0) {
							if(!forceCheckUpdatedEp) {
								message = "新しいページ数：" + listUpdateDialog.newPageCount;
							} else {
								if(listUpdateDialog.updatedEpCount > 0) {
									message = "改稿を検出しました：" + listUpdateDialog.updatedEpCount + "件";
									try {
										// Each listed exception stops the revision download
										// partway; episodes fetched before it have already been
										// saved, and the reason is appended to the message.
										downloadUpdatedEp(db, progressManager, ftId);
									} catch (NetworkErrorException e) {
										message += "\nダウンロード：通信エラーで中断";
									} catch (NoLoginException e) {
										message += "\nダウンロード：ログイン状態エラーで中断";
									} catch (NoConnectionException e) {
										message += "\nダウンロード：回線切断で中断";
									} catch (FileNotFoundException e) {
										message += "\nダウンロード：404エラーで中断";
									}
								} else {
									message = "改稿はありませんでした";
								}
								if (listUpdateDialog.newPageCount > 0) {
									message += "\n新しいページ数：" + listUpdateDialog.newPageCount;
								}
							}
						} else {
							message = "";
						}
					}
					// The revision count is appended even to an empty message. For example, result
					// 1 with 2 revised downloads yields "\n(改稿DL 2件)", which is then shown.
					if (kaikoDLCount > 0) {
						message += "\n(改稿DL " + kaikoDLCount + "件)";
					}

					resultNotify(message, context);
					// Clearing the saved progress marks the job complete, so the next single run
					// starts with a fresh index update.
					prefs.setUpdateResultInfo("");
				}
				// 複数作品の更新
				else {
					boolean disableUpdateForMulti = PreferenceValues.getInstance(context).disableUpdateForMulti;
					// 定期自動更新時は常にtrue
					if(isAutoUpdate) {
						disableUpdateForMulti = true;
					}
					Log.d(TAG, "onlyAutoUpdate=" + disableUpdateForMulti);
					// A stored progress ID of 0 or more means an earlier multi run stopped
					// partway, so this run resumes even if the request did not say so.
					long updateId = PreferenceUtils.getPreferences(context).getLong("PREF_UPDATE_PROGRESS", -1);
					if(updateId > -1) {
						isContinue = true;
					}
					
					ArrayList<FetchTarget> ftList;
					if(group != null) {
						ftList = FetchTarget.searchAllWithSubDirNovels(db, group, disableUpdateForMulti);
					} else {
						ftList = FetchTarget.searchAllWithAutoTarget(db, disableUpdateForMulti);
					}

					task = new ListUpdateDialogForLoop(null, DevelopUtil.getMobileModeUA(), ftList, null, download,
							getApplicationContext());
					task.hasMultiNovels = true;
					task.isJob = true;
					task.notifyId = notifyId;
					task.showNotice = true;
					task.isAutoUpdate = isAutoUpdate;
					task.isProgressContinue = isContinue;
					task.setProgressManager(progressManager);
					
					PreferenceValues pref = PreferenceValues.getInstance(context);
					// Restores only the finished-update flag here; the saved counts are merged
					// later, after the new work has run.
					ListUpdateDialogForLoop.ResultInfo mResultInfo = getResultInfo();
					if (mResultInfo != null) {
						task.isFinishUpdate = mResultInfo.isFinishUpdate;
					}
					
					ThreadSafeFileManager logger = new ThreadSafeFileManager(context, LOG_FILE_NAME);
					Gson gson = new Gson();
					// Each result message is written to the log file as a JSON pair so the lines
					// can be read back without escaping problems.
					task.setOnAddResultMsg((log, msg) -> {
						logger.appendLine(gson.toJson(new String[] {log, msg}));
					});
					
					// Normal path: per-site updates first, then the Narou API pass, skipped if the
					// run is already stopped or past its deadline. An API failure is written to
					// the error log and does not stop the run.
					if(!isOnlyNarouAPI) {
						task.updateAll();
						// Read right after the per-site updates, before the API pass, to decide
						// whether a later run still has site updates left.
						boolean isFinishUpdate = task.isFinishUpdate;
						if (!isSystemCancel() && !isTimeout()) {
							try {
								task.updateByNarouAPI(context, group, disableUpdateForMulti);
							} catch (Exception e) {
								task.errorLogMsg += "なろう小説APIへのアクセスに失敗しました\n";
								e.printStackTrace();
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}
						// Completed: earlier saved counts are merged before finishProcess so the
						// summary covers every run, and the NovelList screen is notified only when
						// it is showing.
						if (!isSystemCancel() && !isTimeout()) {
							mResultInfo = getResultInfo();
							if (mResultInfo != null) {
								task.mergeResultInfo(mResultInfo);
							}
							task.finishProcess(null);
							if (task.updatedBgUpdResultMsg) {
								boolean foundNew = false;
								if(task.newPageCountSummary > 0) {
									foundNew = true;
								}
								if(CallFrom.NoveliList == callFrom && NovelListActivity.isShowing) {
									task.sendMessageUpdResult(foundNew);
								}
							}
							pref.setMultiUpdateResultInfo("");
						} else {
							// worker終了、途中経過を保存
							mResultInfo = getResultInfo();
							if (mResultInfo != null) {
								task.mergeResultInfo(mResultInfo);
							}
							pref.setMultiUpdateResultInfo(new Gson().toJson(task.getResultInfo()));
							if (!isFinishUpdate) {
								isContinue = true;
							}
							if(!isSystemCancel() && isTimeout()) {
								execContinueMulti();
							}
						}
					} else {
						// API-only path: the per-site loop and the deadline checks are skipped,
						// and the summary notice is suppressed for auto-updates.
						try {
							task.updateByNarouAPI(context, group, disableUpdateForMulti);
						} catch (Exception e) {
							task.errorLogMsg += "なろう小説APIへのアクセスに失敗しました\n";
							e.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(e);
						}
						if (isAutoUpdate) {
							task.showNotice = false;
						}
						task.finishProcess(null);
						if (task.updatedBgUpdResultMsg) {
							boolean foundNew = false;
							if(task.newPageCountSummary > 0) {
								foundNew = true;
							}
							if(CallFrom.NoveliList == callFrom && NovelListActivity.isShowing) {
								task.sendMessageUpdResult(foundNew);
							}
						}
						pref.setMultiUpdateResultInfo("");
					}
				}
			
			} catch(SQLiteBlobTooBigException blobEx) {
				// Both catch blocks post a result notification and rethrow, so the work fails
				// while the finally block still closes the database and saves the Pixiv API
				// status.
				showResultNotification(title + "で続行不可能なエラーが発生しました(破損データを検出)");
				throw blobEx;
			} catch (Exception e) {
				showResultNotification(title + "で続行不可能なエラーが発生しました\n" + e.getLocalizedMessage());
				throw e;
			} finally {
				// The shared helper is closed only if a database was opened; otherwise
				// getWritableDatabase threw first.
				if(db != null) {
					DatabaseHelper.closeInstance(dbHelper);
				}
				GetIndexPixiv.savePixivApiStatus(context);
			}
			return ListenableWorker.Result.success();
		} finally {
			// Release the lock
			try {
				if (wakelock != null && wakelock.isHeld()) {
					wakelock.release();
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			}
			onFinish();
		}
	}

	
	/**
	 * Gives WorkManager the same cancellable progress notification when it asks for foreground
	 * details, through a future that is already complete.
	 */
	@androidx.annotation.NonNull
	@Override
	public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
		SettableFuture<ForegroundInfo> future = SettableFuture.create();
		future.set(createForegroundInfo(starting));
		return future;
	}

	/**
	 * Set only by the cancel-button receiver; read from the worker thread, so a set value may not
	 * be seen at once.
	 */
	boolean isCancelled = false;	// キャンセルされているかどうかのフラグ
	
	/**
	 * True on a cancel press, a WorkManager stop or a passed deadline; this is the check handed to
	 * ProgressManager.
	 */
	public boolean isCancelled() {
		if(isCancelled) {
			return true;
		}
		if(isSystemCancel()) {
			return true;
		}
		if(isTimeout()) {
			return true;
		}
		return false;
	}
	public boolean isSystemCancel() {
		if(isStopped()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares against limitTime, which doWork sets first, so it is usable only after that point.
	 */
	public boolean isTimeout() {
		Date now = new Date();
		if (now.after(limitTime)) {
			return true;
		}
		return false;
	}

	ProgressManager progressManager;
	
	/**
	 * Empty messages are dropped. Otherwise the message goes as a broadcast to the screen that
	 * started the run if that screen is showing, or else becomes a result notification.
	 */
	private void resultNotify(String message, Context context) {
		if(StringUtil.isNotEmpty(message)) {
			if(CallFrom.EpisodeList.equals(callFrom) && EpisodeListActivity.isShowing) {
				BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH", message);
			} else if(CallFrom.NoveliList == callFrom && NovelListActivity.isShowing) {
				BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_UNREAD", message);
			} else {
				showResultNotification(message);
			}
		}
	}
	
	private void sendResultToNovelList(String message) {
		WorkerProgressManager.sendResult(progressManager, message);
	}
	
	/**
	 * Runs on every exit from doWork: it removes the progress notification, stops the single-novel
	 * dialog, unregisters the receiver and ends the multi-update state begun for auto-updates.
	 */
	private void onFinish() {
		NotificationHelper.cancel(getApplicationContext(), notifyId);
		if(listUpdateDialog != null) {
			listUpdateDialog.setCancel();
		}
		if(receiver != null) {
			Log.d(TAG, "unregister receiver");
			BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
			receiver = null;
		}
		ListUpdateDialogForLoop.destroyBeginMultiUpdate();
	}
	
	@Override
	public void onStopped() {
		Log.d(TAG, "onStopped");
		super.onStopped();
	}
	
	/**
	 * The receiver ignores cancel broadcasts for other notification IDs. A match sets the flag,
	 * cancels the running dialog or loop and the progress manager, and shows "停止中..." until the
	 * loop notices.
	 */
	private void setReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals(CANCEL_ACTION)) {
					// キャンセルボタン
					int receiveNotifyId = intent.getIntExtra("NOTIFY_ID", -1);
					// 自身のものであればcancel
					if(receiveNotifyId == notifyId) {
						isCancelled = true;
						if(listUpdateDialog != null) {
							listUpdateDialog.setCancel();
						}
						if(task != null) {
							task.setCancel();
						}
						if(progressManager != null) {
							progressManager.cancel();
						}
						NotificationHelper.notify(context, notifyId, title, "停止中...");
					}
						
				}
			}
		};
		Context context = getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CANCEL_ACTION);
		BroadcastUtil.registerReceiver(context, receiver, filter);
	}
	
	/**
	 * The notification holds two cancel routes: the app's CANCEL_ACTION button and WorkManager's
	 * own cancel intent for this work ID.
	 */
	private ForegroundInfo createForegroundInfo(String text) {
		Context context = getApplicationContext();
		PendingIntent intent = WorkManager.getInstance(context).createCancelPendingIntent(getId());
		
		Notification notification = NotificationHelper.getNotifyWithCancelBtn(context, notifyId, title, text, CANCEL_ACTION, intent);
		
		return new ForegroundInfo(notifyId, notification);
	}
	
	/**
	 * Posted under notifyIdResult, so onFinish's cancel of the progress notification does not
	 * remove it.
	 */
	private void showResultNotification(String message) {
		Context context = getApplicationContext();
		NotificationHelper.notifyResult(context, notifyIdResult, title, message);
		Log.d(TAG, "notify " + notifyIdResult + " " + message);
	}
	
	/**
	 * Decides where results are sent; EpisodeList and NoveliList are routed to their screens when
	 * those are showing.
	 */
	public enum CallFrom {
		NoveliList, EpisodeList, FetchActivity, AutoUpdate
	}
	
	/**
	 * Saved as JSON in preferences between single-novel runs; -1 in ftId or updateResult means
	 * unset, and kaikoCnt counts revised episodes downloaded so far.
	 */
	public static class ResultInfo {
		public long ftId = -1;
		public String errorLogMsg = "";
		public int updateResult = -1;
		public int updatedEpCount = 0;
		public int newPageCount = 0;
		public int downloadCount = 0;
		public int kaikoCnt;
	}
	
	/**
	 * Returns null when nothing is stored, the stored value is empty or it belongs to another novel.
	 * A value stored without ftId (-1, from an older version) is read as before.
	 */
	private ResultInfo getResultInfoSingle() {
		Context context = getApplicationContext();
		PreferenceValues prefs = PreferenceValues.getInstance(context);
		String strUpdateResult = prefs.getUpdateResultInfo();
		ResultInfo info = null;
		if(StringUtil.isNotEmpty(strUpdateResult)) {
			info = new Gson().fromJson(strUpdateResult, ResultInfo.class);
			if(info != null && info.ftId != -1 && info.ftId != ftId) {
				info = null;
			}
		}
		return info;
	}
	
	/**
	 * Unlike the single-novel version, it does not check which novels or group the saved
	 * multi-update state belongs to.
	 */
	private ListUpdateDialogForLoop.ResultInfo getResultInfo() {
		Context context = getApplicationContext();
		PreferenceValues prefs = PreferenceValues.getInstance(context);
		String str = prefs.getMultiUpdateResultInfo();
		ListUpdateDialogForLoop.ResultInfo info = null;
		if(StringUtil.isNotEmpty(str)) {
			info = new Gson().fromJson(str, ListUpdateDialogForLoop.ResultInfo.class);
		}
		return info;
	}

	/**
	 * Refetches each episode marked as revised, stopping before the next one on cancel. Afterwards
	 * a read episode is set to is_updated 2 and an unread one to 0, each saved at once, so an
	 * exception partway keeps the earlier ones. Returns the number fetched.
	 */
	private int downloadUpdatedEp(SQLiteDatabase db, ProgressManager progressManager, long ftId)
			throws NetworkErrorException, NoLoginException, NoConnectionException, FileNotFoundException {
		ArrayList<Episode> updateList = Episode.findAllUpdatedEp(db, ftId);
		int count = 0;
		Context context = getApplicationContext();
		int max = updateList.size();
		for (int i = 0; i < updateList.size(); i++) {
			Episode ep = updateList.get(i);
			if (progressManager.isCanceled() || isCancelled) {
				break;
			}
			progressManager.notifyDownload(context, count, max);
			Fetch.fetchPageSync(db, ep, WebNovelApplication.getUA(), context);
			if (ep.is_read == 1) {
				ep.is_updated = 2;
			} else {
				ep.is_updated = 0;
			}
			ep.update(db);
			count++;
		}
		return count;
	}
	
	// 続きの処理をENQUEUE
	private void execContinueDl() {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		WorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(UpdateWorker.PARAM_FT_ID, ftId)
						.putString(UpdateWorker.PARAM_CALL_FROM, callFromName)
						.putBoolean(UpdateWorker.PARAM_DOWNLOAD, download)
						.putBoolean(UpdateWorker.PARAM_DOWNLOAD_UPDATED_PAGE, downloadUpdatedEp)
						.putBoolean(UpdateWorker.PARAM_CHECK_UPDATED_EP, forceCheckUpdatedEp)
						.putBoolean(UpdateWorker.PARAM_FORCE_ALL_INDEX_PAGE, forceAllIndexPage)
						.build())
				.addTag(WORKER_TAG_FOR_SINGLE)
				.setConstraints(constraints).build();

		WorkManager.getInstance(getApplicationContext()).enqueue(request);
	}
	// 複数ダウンロード続きの処理をENQUEUE
	private void execContinueMulti() {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		WorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(UpdateWorker.PARAM_FT_ID, -1)
						.putString(UpdateWorker.PARAM_CALL_FROM, callFromName)
						.putBoolean(UpdateWorker.PARAM_DOWNLOAD, download)
						.putString(UpdateWorker.PARAM_GROUP, group)
						.putBoolean(UpdateWorker.PARAM_CONTINUE, isContinue)
						.build())
				.addTag(WORKER_TAG_FOR_MULTI)
				.setConstraints(constraints).build();
		
		WorkManager.getInstance(getApplicationContext()).enqueue(request);
	}

	/**
	 * Minimal single-novel request; the revision and index flags default to false.
	 */
	public static WorkRequest getRequest(long ftId, CallFrom callFrom, boolean download) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		WorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(PARAM_FT_ID, ftId)
						.putString(PARAM_CALL_FROM, callFrom.name())
						.putBoolean(PARAM_DOWNLOAD, download)
						.build())
				.addTag(WORKER_TAG_FOR_SINGLE)
				.setConstraints(constraints).build();
		
		return request;
	}
	/**
	 * Full single-novel request; checkUpdatedEp maps to PARAM_CHECK_UPDATED_EP and
	 * downloadUpdatedEp to PARAM_DOWNLOAD_UPDATED_PAGE.
	 */
	public static WorkRequest getRequest(long ftId, CallFrom callFrom, boolean download, boolean checkUpdatedEp, boolean downloadUpdatedEp, boolean forceAllIndexPage) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		WorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(PARAM_FT_ID, ftId)
						.putString(PARAM_CALL_FROM, callFrom.name())
						.putBoolean(PARAM_DOWNLOAD, download)
						.putBoolean(PARAM_DOWNLOAD_UPDATED_PAGE, downloadUpdatedEp)
						.putBoolean(PARAM_CHECK_UPDATED_EP, checkUpdatedEp)
						.putBoolean(PARAM_FORCE_ALL_INDEX_PAGE, forceAllIndexPage)
						.build())
				.addTag(WORKER_TAG_FOR_SINGLE)
				.setConstraints(constraints).build();
		
		return request;
	}
	
	// 定期自動更新ワーカー
	public static OneTimeWorkRequest getRequestForAutoUpdate() {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(PARAM_FT_ID, -1)
						.putString(PARAM_CALL_FROM, CallFrom.AutoUpdate.name())
						.putBoolean(PARAM_DOWNLOAD, false) // DLするかしないか
						.build())
				// Workerを識別するためタグを設定
				.addTag(WORKER_TAG_FOR_MULTI)
				.setConstraints(constraints)
				.build();
		
		return request;
	}
	
	// 複数作品の更新
	public static OneTimeWorkRequest getRequestForMulti(CallFrom callFrom, boolean download, String group, boolean isContinue) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(PARAM_FT_ID, -1)
						.putString(PARAM_CALL_FROM, callFrom.name())
						.putBoolean(PARAM_DOWNLOAD, download) // DLするかしないか
						.putString(PARAM_GROUP, group)
						.putBoolean(PARAM_CONTINUE, isContinue) // 継続かどうか
						.build())
				// Workerを識別するためタグを設定
				.addTag(WORKER_TAG_FOR_MULTI)
				.setConstraints(constraints)
				.build();
		
		return request;
	}
	
	// なろう小説APIのダウンロード
	public static OneTimeWorkRequest getRequestForNarouAPI(CallFrom callFrom) {
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
				.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
				.setInputData(new Data.Builder()
						.putLong(PARAM_FT_ID, -1)
						.putString(PARAM_CALL_FROM, callFrom.name())
						.putBoolean(PARAM_ONLY_NAROU_API, true) // 小説家になろう小説APIのみDLするか
						.build())
				// Workerを識別するためタグを設定
				.addTag(WORKER_TAG_FOR_MULTI_API)
				.setConstraints(constraints)
				.build();
		
		return request;
	}
}
