/*
 * Runs a database migration that moves episode data into files, either by converting the database
 * or by relocating the data folder. Progress is published through a static ProgressData that
 * callers can read. start picks the mode, opens the shared database and hands off to convert or
 * changeDataFileDir. Those methods record the new folder and DB mode in preferences, delegate the
 * work to DataFixTool, and leave a result message for a later dialog. The static isProcessing flag
 * and progressData are shared by every instance.
 */
package com.solleto.novel.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.logic.DataFixTool;
import com.solleto.novel.util.StringUtil;

public class DBConvertIS {

	public static ProgressData progressData = new ProgressData();
	public static int NOTIFY_ID = 1500;
	private int notifyId = NOTIFY_ID;
	private String notifyTitle = "DB変換";
	private Context context;

	public static final String EXTRA_DIR = "dataFileDir";
	public static final String EXTRA_DIR_OLD = "dataFileDirOld";
	public static final String EXTRA_MODE = "mode";

	public static final int MODE_CONVERT = 0;
	public static final int MODE_CHANGE_DIR = 2;

	/**
	 * DB変更中の排他制御
	 */
	public static boolean isProcessing = false;

	public static class ProgressData {
		private String progressBarMsg = "";
		private boolean isFinish = false;
		private boolean isCancel = false;
		private String headMsg = "";
		private long all;
		private long cnt;

		public int getProgress() {
			return (int) cnt;
		}

		public int getMax() {
			return (int) all;
		}

		public String getProgressBarMsg() {
			return progressBarMsg;
		}

		public boolean isFinish() {
			return isFinish;
		}

		public boolean isCancel() {
			return isCancel;
		}

		public void init() {
			progressBarMsg = "準備中...";
			isFinish = false;
			isCancel = false;
		}

		public void finish() {
			progressBarMsg = "";
			isFinish = true;
		}

		public void cancel() {
			isCancel = true;
		}

		public void setHeadMsg(String s) {
			headMsg = s;
		}

		/**
		 * The division is skipped when all is 0. With cnt 250 and all 1000 in an English locale,
		 * the text is the head message followed by 250 / 1,000 (25%).
		 */
		public void setProgressBarMsg(long cnt, long all) {
			this.cnt = cnt;
			this.all = all;

			if (all == 0) {
				progressBarMsg = String.format("%s\n%,d / %,d", headMsg, cnt, all);
			} else {
				progressBarMsg = String.format("%s\n%,d / %,d (%d%s)", headMsg, cnt, all, cnt * 100 / all, "%");
			}
		}

	}

	public static void initProgress() {
		progressData.init();
	}

	/**
	 * EP.dataFileを新しいフォルダへ移動します。
	 */
	public void changeDataFileDir(SQLiteDatabase db, PreferenceValues pv, String dir, String dirOld) {
		if (StringUtil.isEmpty(dir) || StringUtil.isEmpty(dirOld)) {
			Log.d("file", "パラメータ不足");
			return;
		}
		// The new folder and the file-based DB mode are stored before DataFixTool runs, so they
		// stay set even when the conversion returns an error.
		pv.setDataFileDir(dir);
		WebNovelApplication.setDbMode(context, WebNovelApplication.DB_MODE_DATA_AT_FILE, pv);

		DataFixTool dft = new DataFixTool();
		String errMsg = dft.changeEpDataFileDir(db, context, progressData, dirOld);

		// A non-empty string from DataFixTool means failure; in either case a message is reserved
		// in preferences for display later.
		if (StringUtil.isNotEmpty(errMsg)) {
			Log.d("file", "変換エラー");
			pv.setReservedDialogMsg(errMsg);
		} else {
			Log.d("file", "変換完了");
			pv.setReservedDialogMsg("データベースの変換が完了しました");
		}
	}

	public void convert(SQLiteDatabase db, PreferenceValues pv, String dir) {
		if (StringUtil.isEmpty(dir)) {
			Log.d("file", "パラメータ不足");
			return;
		}
		pv.setDataFileDir(dir);
		WebNovelApplication.setDbMode(context, WebNovelApplication.DB_MODE_DATA_AT_FILE, pv);

		DataFixTool dft = new DataFixTool();
		String errMsg = dft.convertDbToEpDataAtFile(db, context, progressData);

		if (StringUtil.isNotEmpty(errMsg)) {
			Log.d("file", "変換エラー");
			pv.setReservedDialogMsg(errMsg);
		} else {
			Log.d("file", "変換完了");
			pv.setReservedDialogMsg("データベースの変換が完了しました");
		}
	}

	/**
	 * extraDir is used only in MODE_CONVERT, and extraDirn and extraDiro only in MODE_CHANGE_DIR;
	 * any other mode just logs.
	 */
	public void start(Context context, int mode, String extraDir, String extraDirn, String extraDiro) {
		if (isProcessing) {
			Log.d("file", "stop begin by isProcessing is true");
			return;
		}

		// convert and changeDataFileDir read this field, so it must be set before they run.
		this.context = context;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		SQLiteDatabase db = null;
		try {
			isProcessing = true;
			progressData.setHeadMsg("アプリを開いたままお待ち下さい");
			db = dbHelper.getWritableDatabase();
			PreferenceValues pv = PreferenceValues.getInstance(context);

			if (mode == MODE_CONVERT) {
				convert(db, pv, extraDir);
			} else if (mode == MODE_CHANGE_DIR) {
				changeDataFileDir(db, pv, extraDirn, extraDiro);
			} else {
				Log.d("file", "パラメータ不足");
			}
		} finally {
			isProcessing = false;
			progressData.finish();

			ListUpdateDialogForLoop.destroyBeginBackup();

			if (db != null) {
				DatabaseHelper.closeInstance(dbHelper);
			}
		}
	}
}
