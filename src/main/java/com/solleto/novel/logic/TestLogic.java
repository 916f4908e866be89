/*
 * Runs a developer diagnostic that fetches one sample page through several HTTP paths (a WebView,
 * OkHttp, and HttpURLConnection with the app's user agent and with a fixed one), plus two other
 * pages, and records which attempts succeed. Each attempt has its own try block, so one failure
 * doesn't stop the rest, and every outcome is appended to errorStr. The collected HTML and the
 * summary are sent with DevelopUtil.sendDebugData, and a message is then emitted to the callback.
 */
package com.solleto.novel.logic;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.Activity;
import android.util.Log;

import com.solleto.novel.StreamCharDetecter;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;

import java.io.InputStream;
import java.util.Map;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TestLogic {

  /**
   * The work runs on the RxJava IO scheduler, and callback receives the message string on the
   * Android main thread.
   */
  public static void test_1_alice(final Activity activity, Consumer callback) {
    Single.create(emitter -> {
        String html1 = "";
        String html2 = "";
        // Collects a success token or the exception class and message for each attempt, in order,
        // for example success2w followed by r1= and the error.
        String errorStr = "";

        String ua = WebNovelApplication.getUA();

        try {
          // The WebView-based fetch needs the activity; its HTML is kept in html2.
          String res2 = NetworkUtil.getFromWebViewPublic("https://alicex.jp/sampleuser/novel/10/138/", activity, false, 0);
          html2 = res2;
          errorStr += "success2w ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r2w=" + e.getClass() + " : " + e.getMessage();
        }

        try {
          // OKHttp
          String res1 = NetworkUtil.getOkHttpPublic("https://alicex.jp/sampleuser/novel/10/138/", ua);
          html1 = res1;
          errorStr += "success1 ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r1=" + e.getClass() + " : " + e.getMessage();
        }

        try {
          // URLConnection
          InputStream is2 = NetworkUtil.openUrlHttpUrlConnectionDebug("https://alicex.jp/sampleuser/novel/10/138/", ua);
          String res2 = StreamCharDetecter.getStringWithDomainCheck(is2, "https://alicex.jp/sampleuser/novel/10/138/");
          // Overwrites the OkHttp result, so html1 holds the HttpURLConnection HTML when this step
          // succeeds and the OkHttp HTML otherwise.
          html1 = res2;
          is2.close();
          errorStr += "success2 ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r2=" + e.getClass() + " : " + e.getMessage();
        }

        try {
          // URLConnection 固定UA
          InputStream is2 = NetworkUtil.openUrlHttpUrlConnectionDebug("https://alicex.jp/sampleuser/novel/10/138/",
                  "Mozilla/5.0 (Linux; Android 5.0.2; C6833 Build/14.5.A.0.270) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.99 Mobile Safari/537.36");
          // This result and those of the next two fetches are read only to confirm that they
          // succeed; their text is discarded.
          String res2 = StreamCharDetecter.getStringWithDomainCheck(is2, "https://alicex.jp/sampleuser/novel/10/138/");
          is2.close();
          errorStr += "success3 ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r3=" + e.getClass() + " : " + e.getMessage();
        }

        try {
          // 別ページ1
          InputStream is2 = NetworkUtil.openUrlHttpUrlConnectionDebug("https://alicex.jp/sampleuser2/novel/1/1/", ua);
          String res2 = StreamCharDetecter.getStringWithDomainCheck(is2, "https://alicex.jp/sampleuser2/novel/1/1/");
          is2.close();
          errorStr += "success4 ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r4=" + e.getClass() + " : " + e.getMessage();
        }

        try {
          // 別ページ2
          InputStream is2 = NetworkUtil.openUrlHttpUrlConnectionDebug("https://ncode.syosetu.com/n4238ia/", ua);
          String res2 = StreamCharDetecter.getStringWithDomainCheck(is2, "https://ncode.syosetu.com/n4238ia/");
          is2.close();
          errorStr += "success5 ";
        } catch (Exception e) {
          e.printStackTrace();
          errorStr += "r5=" + e.getClass() + " : " + e.getMessage();
        }

        // The base debug parameters are extended with both HTML bodies and the result summary
        // before sending.
        try {
          Map<String, Object> map = DevelopUtil.getDebugParamBase(activity);
          map.put("html1", html1);
          map.put("html2", html2);
          map.put("res", errorStr);
          DevelopUtil.sendDebugData(activity, "debug/testAlice1", map);
        } catch (Exception e) {
          e.printStackTrace();
          // On a send failure this message is emitted first, and the later onSuccess call is
          // ignored because a Single delivers only one value.
          emitter.onSuccess("結果の送信に失敗しました");
        }
        Log.d("test", "res=" + errorStr);
        // Reached in both cases, so the callback sees the completion message only when sending
        // succeeded.
        emitter.onSuccess("完了しました");
    })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback);
  }

}
