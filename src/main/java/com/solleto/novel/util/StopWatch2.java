/*
 * Measures time from construction under a tag, logging any number of intermediate checks and one
 * final stop. When DevelopUtil.isDeveloper() is true, each check and stop line is also appended to
 * a static log shared by all instances, which showMsgLog shows in an alert.
 */
package com.solleto.novel.util;

import android.app.Activity;
import android.util.Log;

import com.solleto.novel.logic.DialogUtils;

import java.util.Date;

/**
 * ストップウォッチ2
 *
 * 時間計測し、出力文字列とともにログを出力するサービスクラス
 */
public class StopWatch2 {

    private Date endTime;
    private String msg;

    /**
     * Static, so it accumulates across every instance; nothing here clears it.
     */
    private static String msgLog = "";
    /**
     * Elapsed milliseconds recorded by stop; 0 until then.
     */
    private long log;
    private Date startTime;
    /**
     * Guards stop so endTime, log and msg are set only once.
     */
    private boolean running = true;

    private String tag;

    /**
     * コンストラクタ
     * @param tag タグ
     */
    public StopWatch2(String tag) {
        super();
        this.tag = tag;

        start();
    }

    public static String getMsgLog() {
        return msgLog;
    }

    /**
     * ログ履歴を表示する。
     * @param activity activity
     */
    public static void showMsgLog(Activity activity) {
        DialogUtils.alert(activity, "計測ログ", msgLog);
    }

    private void start() {
        startTime = new Date();
    }

    /**
     * 途中経過を出力する。
     * @param message 追加情報
     */
    public void check(String message) {
        String elapsedTimeByMilliSec = StringUtil.getElapsedTimeByMilliSec(startTime, new Date());

        final String value = tag + " " + message + " = " + elapsedTimeByMilliSec;
        Log.d("計測", value);
        if (DevelopUtil.isDeveloper()) {//リリース時は無駄な処理は行わない
            msgLog += value + "\n";
        }
    }

    public long getLog() {
        return log;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 処理速度を取得する
     * @param byteCount 転送ﾊﾞｲﾄ数
     * @return 処理速度
     */
    public String getSpeedPerSec(long byteCount) {
        // 2,000,000 bytes over 500 ms gives 2,000,000 / 0.5 = "4,000,000.00 / sec."; the clock
        // keeps running, so later calls use a longer span.
        final double d = byteCount / ((double) StringUtil.getElapsedTimeByMilliSecLong(startTime, new Date()) / 1000d);
        return String.format("%,.2f / sec.", d);// 1秒あたりのサイズ
    }


    /**
     * 計測完了
     */
    public void stop() {
        if (!running) {
            return;
        }
        endTime = new Date();
        log = StringUtil.getElapsedTimeByMilliSecLong(startTime, endTime);
        String elapsedTimeByMilliSec = StringUtil.getElapsedTimeByMilliSec(startTime, endTime);
        msg = tag + " = " + elapsedTimeByMilliSec;

        Log.d("計測", msg);
        running = false;
        if (DevelopUtil.isDeveloper()) {//リリース時は無駄な処理は行わない
            msgLog += msg + "\n";
        }
    }

}
