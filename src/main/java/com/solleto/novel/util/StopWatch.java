/*
 * Times named sections and appends one "name = elapsed" line per stop to an output string, shown
 * by log or an alert dialog. Start times live in a map keyed by name, so restarting a name
 * overwrites its start, and stopping an unknown name adds nothing. When disabled, start, stop and
 * showResult do nothing, while log still prints.
 */
package com.solleto.novel.util;

import android.app.Activity;
import android.util.Log;

import com.solleto.novel.logic.DialogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * ストップウォッチ
 *
 * 時間計測し文字列に格納するサービスクラス
 */
public class StopWatch {

    private Map<String, Date> startTime = new HashMap<>();

    private String output = "";

    /**
     * 計測を有効にするかどうか。
     */
    private boolean enabled;

    public StopWatch() {
        super();
        enabled = true;
    }

    public StopWatch(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public void clear() {
        startTime.clear();
        output = "";
    }

    public String getOutput() {
        return output;
    }

    public void log() {
        Log.d("計測", output);
    }

    public void showResult(Activity activity) {
        if (!enabled) {
            return;
        }
        Log.d("計測", output);
        DialogUtils.alert(activity, "計測", output);
    }

    public void start(String name) {
        if (!enabled) {
            return;
        }
        startTime.put(name, new Date());
    }

    public void stop(String name) {
        if (!enabled) {
            return;
        }
        // The entry is not removed, so stopping twice appends two lines measured from the same
        // start; start at t and stop at t+250 adds "load = 250ミリ秒".
        if (startTime.containsKey(name)) {
            String elapsedTimeByMilliSec = StringUtil.getElapsedTimeByMilliSec(startTime.get(name), new Date());
            output = output + name + " = " + elapsedTimeByMilliSec + "\n";
        }
    }

}
