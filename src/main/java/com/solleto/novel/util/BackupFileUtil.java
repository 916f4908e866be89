/*
 * Marks episodes whose body data is judged missing as not fetched, after a restore or before a
 * backup. Each check loads episodes in batches into a queue, resets is_fetched, writes them back
 * and tallies them per fetch target. writeCountedError turns that tally into titled lines in
 * errorLog, and the result is true only when errorLog is empty. setProgressManager must be called
 * first, because every check reports to progress.
 */
package com.solleto.novel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class BackupFileUtil {

  /**
   * Set to false by countError, then overwritten from the errorLog length at the end of each check
   * run.
   */
  private boolean result = true;
  StringBuilder errorLog = new StringBuilder();
  private String lastErrorType = "";
  private long lastErrorFtId = -1;
  /**
   * Episode count per fetch target id; read by writeCountedError.
   */
  private Map<Long, Integer> lostDataErrorCount = new HashMap<Long, Integer>();
  Progress progress;

  private Queue<Episode> checkError1(SQLiteDatabase dbObj) {
    ArrayDeque<Episode> fixedErrorList = new ArrayDeque<Episode>();

    long lastFetchTargetId = -1;
    // The queue is refilled after each batch from the id of the last handled episode, and the loop
    // stops once a refill leaves it empty.
    Episode.findError1(dbObj, fixedErrorList, lastFetchTargetId);
    while (!fixedErrorList.isEmpty()) {
      // 進捗管理
      progress.setMax(fixedErrorList.size());

      Episode ep = fixedErrorList.poll();
      int i = 0;
      while (ep != null) {
        // 進捗管理
        progress.setProgress(i);

        countError("本文データが見つからないエラー", ep);

        // 未取得に戻す
        ep.is_fetched = 0;
        ep.update(dbObj);
        // Stores the episode id, not its fetch target id, as the start point for the next search.
        lastFetchTargetId = ep.id;

        ep = fixedErrorList.poll();
        i++;
      }
      Episode.findError1(dbObj, fixedErrorList, lastFetchTargetId);
    }
    return fixedErrorList;
  }

  private void checkError2(SQLiteDatabase dbObj) {
    ArrayDeque<Episode> fixedErrorList = new ArrayDeque<Episode>();

    long lastFetchTargetId = -1;
    Episode.findError2(dbObj, fixedErrorList, lastFetchTargetId);
    while (!fixedErrorList.isEmpty()) {
      // 進捗管理
      progress.setMax(fixedErrorList.size());

      Episode ep = fixedErrorList.poll();
      int i = 0;
      while (ep != null) {
        // 進捗管理
        progress.setProgress(i);

        countError("本文データが見つからないエラー", ep);

        // 未取得に戻す
        ep.is_fetched = 0;
        ep.update(dbObj);
        lastFetchTargetId = ep.id;

        ep = fixedErrorList.poll();

        i++;
      }

      Episode.findError2(dbObj, fixedErrorList, lastFetchTargetId);
    }
  }

  /**
   * 本文データファイルが存在しないエピソードを未取得に戻す。
   */
  private void checkError3(SQLiteDatabase dbObj) {
    ArrayDeque<Episode> fixedErrorList = new ArrayDeque<Episode>();

    // Unlike checks 1 and 2, the maximum is set once from the total count, and i keeps rising
    // across batches.
    long fileCount = com.solleto.novel.db.Episode.findEpWithFileCount(dbObj);
    progress.setMax((int) fileCount);
    progress.setProgress(0);

    long lastFetchTargetId = -1;
    Episode.findError3(dbObj, fixedErrorList, lastFetchTargetId);
    int i = 0;
    while (!fixedErrorList.isEmpty()) {
      Episode ep = fixedErrorList.poll();
      while (ep != null) {
        // 進捗管理
        progress.setProgress(i);
        i++;

        // Only episodes whose data file is missing are reset, but every episode advances
        // lastFetchTargetId.
        if (!FileUtil.existsEpDataFile(ep)) {
          // 取得済ファイルがないエラーは 未取得に戻す
          countError("本文データが見つからないエラー", ep);
          ep.is_fetched = 0;
          ep.update(dbObj);
        }
        lastFetchTargetId = ep.id;

        ep = fixedErrorList.poll();
      }

      Episode.findError3(dbObj, fixedErrorList, lastFetchTargetId);
    }
  }

  public void addError(String msg) {
    errorLog.append(msg).append("\n");
  }

  /**
   * 内部でDBConnectionを取得するので、復元完了後に呼び出すこと。
   */
  public boolean checkDatabase(Context context) {
    Date startDate = new Date();

    DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());

    SQLiteDatabase dbObj = null;

    try {
      dbObj = helper.getWritableDatabase();

      // Order matters: the checks fill lostDataErrorCount before writeCountedError turns it into
      // log text.
      checkError1(dbObj);
      checkError2(dbObj);
      checkError3(dbObj);

      // チェックが終わったら、エラーの合計件数をエラーログに書き込む。
      writeCountedError(dbObj, "本文データの欠損を検出したため、DL済から未DLに修正したデータが存在します。");
    } finally {
      // closeInstance runs only when a database was opened; if getWritableDatabase throws, the
      // exception propagates.
      if (dbObj != null) {
        DatabaseHelper.closeInstance(helper);
      }
    }

    // Any text in errorLog, including text from addError or from earlier runs, makes the result
    // false.
    int errorCount = errorLog.length();
    result = (errorCount == 0);

    // 経過時間計算
    Date endDate = new Date();
    StringUtil.getElapsedTimeBySec(startDate, endDate);

    return result;
  }

  public boolean checkDatabasePreWriteBk(Context context) {
    Date startDate = new Date();

    DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());

    SQLiteDatabase dbObj = null;

    try {
      dbObj = helper.getWritableDatabase();

      // Counts from these checks stay in lostDataErrorCount; nothing is written to errorLog here.
      checkError1(dbObj);
      checkError2(dbObj);
    } finally {
      if (dbObj != null) {
        DatabaseHelper.closeInstance(helper);
      }
    }

    int errorCount = errorLog.length();
    result = (errorCount == 0);

    // 経過時間計算
    Date endDate = new Date();
    StringUtil.getElapsedTimeBySec(startDate, endDate);

    return result;
  }

  public void countError(String errorType, Episode ep) {
    // Keyed by fetch target, so episodes of the same work add up: three missing episodes of one
    // target become one line with 3.
    long id = ep.fetch_target_id;
    if (lostDataErrorCount.containsKey(id)) {
      int current = lostDataErrorCount.get(id);
      current++;
      lostDataErrorCount.put(id, current);
    } else {
      lostDataErrorCount.put(id, 1);
    }
    result = false;
  }

  public String getErrorLog() {
    return errorLog.toString();
  }

  public boolean getResult() {
    return result;
  }

  public void setProgressManager(Progress progress) {
    this.progress = progress;
  }

  public void writeCountedError(SQLiteDatabase dbObj, String headerMessage) {
    // Writes nothing, not even the header, when no errors were counted.
    if (lostDataErrorCount.isEmpty()) {
      return;
    }

    errorLog.append(headerMessage).append("\n");

    for (Map.Entry<Long, Integer> entry : lostDataErrorCount.entrySet()) {
      Long id = entry.getKey();
      FetchTarget ft = com.solleto.novel.db.FetchTarget.findById(dbObj, id);
      // Used when no fetch target is found for the id.
      String title = "[不明]";
      if (ft != null) {
        title = ft.getTitle();
      }
      int count = entry.getValue();
      // Lines come in HashMap iteration order, not sorted by id.
      errorLog.append(title).append(" : ").append(count).append("件").append("\n");
    }
    errorLog.append("\n");
  }
}
